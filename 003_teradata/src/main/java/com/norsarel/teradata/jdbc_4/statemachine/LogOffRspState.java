/*
 * Reads the database's reply to a logoff in a single action() call: it clears the controller's
 * packet, fills it from the network stream using the session's encryption object, then walks every
 * parcel and accepts only flavor 8, throwing TJ305 on any other. It returns null, so no state
 * follows.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class LogOffRspState implements TDParcelState{
	private LogoffController controller;
	
	protected Log log;

	public LogOffRspState(LogoffController controller,Log log) {
		super();
		this.controller = controller;
		this.log = log;
	}

	public TDParcelState action(Parcel currentEvent) throws JDBCException 
	{
		return null;
	}

	public TDParcelState action() throws SQLException {
		Parcel currentEvent = null;
		TDPacket pi = controller.getPacket();
		TDNetworkIOIF tni = controller.getNetworkIO();
		// Clearing first keeps bytes from an earlier exchange out of this parse.
		pi.clear();
		try {
			pi.getBuffer().readStream(tni, controller.getSession().getTeraEncrypt());
		} catch (JDBCException e1) {
            throw e1;
		}
		// The parcel factory must get the session character set before nextParcel() can decode
		// parcels.
		pi.initParcelFactory(controller.getSession().getCharSet());
		log.debug(pi.getBuffer());
		while ((currentEvent = pi.nextParcel()) != null) {
			switch (currentEvent.getFlavor()) {
			case 8:
				break;
			default:
				log.error("LogOffRspState receive an un-expected parcel with flavor: " + currentEvent.getFlavor());
				throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(currentEvent.getFlavor()));
			}
		}
		return null;
	}
}
