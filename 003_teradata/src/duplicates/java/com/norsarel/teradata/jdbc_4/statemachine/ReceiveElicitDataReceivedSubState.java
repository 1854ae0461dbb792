/*
 * Handles the parcel that arrives while a send state waits for the database's reply: an error
 * parcel, or a failure parcel in an unexpected statement state, becomes a thrown JDBCException; a
 * flavor 152 parcel hands control back to the stored send state; any other flavor throws TJ305.
 * LobSendState creates this substate after each packet that does not end its LOB, so sending and
 * receiving alternate until the LOB reaches end of file.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.Errors;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class ReceiveElicitDataReceivedSubState implements TDParcelState {
	//Composite state for storing information about query
	private StatementReceiveState compositeState;
	private StatementController controller;
	
	/**
	 * The state to resume when more data is requested; resuming the same LobSendState instance
	 * keeps its LOB and its sent-length flag, so the length prefix is written only once.
	 */
	private SendState sendState;
	
	protected Log log;
	
	public ReceiveElicitDataReceivedSubState(StatementReceiveState plc, SendState sendState) {
		super();
		this.compositeState = plc;
		this.controller = plc.getController();
		this.sendState = sendState;
		this.log = this.controller.getSession().getLog();
	}
	
	public TDParcelState action() throws SQLException {
		Parcel tempParcel = null;
		TDParcelState nextState = null;
		
		//go get the next parcel
		tempParcel = compositeState.getNextParcel();
		// A missing parcel is reported as an I/O failure on the controller's network connection.
		if (tempParcel == null) {
			log.error("Parcel state exception: parcel is null");
			throw ErrorFactory.makeIoJDBCException("TJ330", "ReceiveElicitDataReceivedSubState", controller.getNetworkIO(), null, this.log);
		}
		
		log.debug("Event flavor: " + tempParcel.getFlavor());	
		log.debug("StatementState: " + compositeState.getController().getStatement().getState());
		switch (tempParcel.getFlavor()) {
			case 49:
				ErrorParcel tep = (ErrorParcel) tempParcel;
				log.debug("Error parcel received: " + tep.getMsg());
	            throw new JDBCException("[NCR] [Teradata DBMS] : " + tep.getMsg(), Errors.getSQLState(tep.getCode()), tep.getCode());
			case 9:
				FailureParcel tfp = (FailureParcel) tempParcel;
				log.debug("Failure parcel received: " + tfp.getMsg());
				// Only states 9 and 10 absorb the failure by moving the statement to state 11 and
				// releasing the packet; state 10 also stores TJ057 for later, and any other state
				// throws.
				switch(compositeState.getController().getStatement().getState()) {
					case 9:
						controller.getStatement().setState(11);
						compositeState.setPacketInUse(false);
						break;
					case 10:
						controller.getStatement().setState(11);
						compositeState.setPacketInUse(false);
			            controller.setStoredException(ErrorFactory.makeDriverJDBCException("TJ057"));
						break;
					default:
				        throw new JDBCException("[NCR] [Teradata DBMS] : " + tfp.getMsg(), Errors.getSQLState(tfp.getCode()), tfp.getCode());
				}
				break;
			case 152:
				// Control returns through the composite state's return state, not through the
				// returned value, which stays null.
				compositeState.setReturnState(sendState);
				nextState = null;
				break;
			default:
				log.error("Parcel state exception: " + tempParcel.getFlavor());
				throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(tempParcel.getFlavor()));
		}
		return nextState;
	}
	
	public TDParcelState action(Parcel eventDataReceived) throws JDBCException {
		return null;	
	}
}
