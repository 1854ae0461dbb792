package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.EndStatementParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.RecordParcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * State to receive batch RS errors - scans ahead for the end statement parcel
 */
public class ReceiveBatchRSErrorSubState implements TDParcelState {
	//Composite state for storing information about query
	private StatementReceiveState compositeState;
	
	//the current event that triggered us to this state
	private Parcel currentEvent;
	
	//the return substate for this cs
	private TDParcelState returnSubState;
	
	//logger for this state
	protected Log log;

	/**
	 * Creates the Record based RS Error substate
	 * 
	 * @param plc		composite receive state for this statemachine
	 * @param parcel	the record parcel that triggered this state
	 */
	public ReceiveBatchRSErrorSubState(StatementReceiveState plc, RecordParcel parcel) {
		super();
		this.compositeState = plc;
		this.currentEvent = parcel;
		this.log = this.compositeState.getController().getSession().getLog();
	}
	
	/**
	 * Creates the DataInfo based RS Error substate
	 * 
	 * @param plc		composite receive state for this statemachine
	 * @param parcel	the data info parcel that triggered this state
	 */
	public ReceiveBatchRSErrorSubState(StatementReceiveState plc, DataInfoParcel parcel) {
		super();
		this.compositeState = plc;
		this.currentEvent = parcel;
		this.log = this.compositeState.getController().getSession().getLog();
	}
	
	/**
	 * Creates the RS Error substate without a triggering parcel
	 * 
	 * @param plc		composite receive state for this statemachine
	 */
	public ReceiveBatchRSErrorSubState(StatementReceiveState plc) {
		super();
		this.compositeState = plc;
		// With no triggering parcel, currentEvent stays null.
		this.currentEvent = null;
		this.log = this.compositeState.getController().getSession().getLog();
	}	
	
	/**
	 * Moves on to the end substate if an end statement parcel is found,
	 * otherwise continues receiving parcels
	 */
	public TDParcelState action() throws SQLException {
		// Each call scans for an end statement parcel. When none has arrived yet, the continue
		// substate brings control back here after more parcels come in.
		EndStatementParcel esp = null;

		//try to get the next end statement parcel
		esp = (EndStatementParcel) compositeState.scanForEndParcel(true);
		
		//we have one...
		if (esp != null) {
			//... so set to to return as a return State
			this.returnSubState = new ReceiveEndSubState(this.compositeState,esp);
		} 
		else
		{
			//... or set to get some more parcels then
			this.returnSubState = new ReceiveContinueSubState(compositeState,this);
		}
		return this.returnSubState;
	}

	/**
	 * Parcels are pulled through the composite state, so this variant returns null.
	 */
	public TDParcelState action(Parcel currentEvent) throws JDBCException 
	{
		return null;
	}

	
}
