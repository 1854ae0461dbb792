/*
 * Reads the server's reply to a logoff request and requires every parcel in it to be flavor 8. It
 * sends nothing itself and follows GenericLogOffState on the same controller packet. Returning
 * null ends the logoff state loop.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class GenericLogOffRspState implements TDParcelState
{
       private GenericLogoffController controller;
	protected Log log;

	public GenericLogOffRspState(GenericLogoffController controller,
                Log log)
	{
		this.controller = controller;
	       this.log = log;
	}

	public TDParcelState action(Parcel prcl) throws JDBCException
	{
		return null;
	}

	public TDParcelState action() throws SQLException
	{
		Parcel prcl;
		TDPacket pkt = controller.getPacket();
		TDNetworkIOIF io = controller.getNetworkIO();

		// Clearing first lets the reply replace the logoff request that the previous state built
		// in this packet.
		pkt.clear();
		try
		{
			pkt.getBuffer().readStream(io, controller.getGenericTeradataConnection().getTeraEncrypt());
		}
		catch (JDBCException je)
		{
			throw je;
		}

       	pkt.initParcelFactory(controller.getGenericTeradataConnection().getCharSet());
        log.debug(pkt.getBuffer());

		while ((prcl = pkt.nextParcel()) != null)
		{
			switch (prcl.getFlavor())
			{
				case 8:
					// normal case
					break;
				// Any other flavor is logged and turned into TJ305, which leaves through
				// GenericLogoffController's finally block, so the packet is still returned.
				default:
					log.error("LogOffRspState receive an un-expected parcel with flavor: " +
									prcl.getFlavor());
					throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(prcl.getFlavor()));
			}
		}

		return null;
	}
}
