/*
 * Builds and sends one logoff request holding a LogOffParcel, stamped with the connection's
 * session number, request number and authentication nonce. It only writes; GenericLogOffRspState,
 * which it returns, reads the reply into the same packet.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.LogOffParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

public class GenericLogOffState implements TDParcelState
{
	private GenericLogoffController controller;
	protected Log log;

	public GenericLogOffState(GenericLogoffController controller,
                Log log)
	{
		this.controller = controller;
	       this.log = log;
	}

	public TDParcelState action(Parcel prcl) throws JDBCException
	{
		return null;
	}

	public TDParcelState action() throws JDBCException
	{
		// The controller keeps a single packet, so the response state later reads into the very
		// buffer written here.
		TDPacket pkt = controller.getPacket();
		TDNetworkIOIF io = controller.getNetworkIO();

		pkt.clear();
		pkt.setInitParcelPosition();
		pkt.setLANKind((byte) 8);
		pkt.setSessionNumber(controller.getGenericTeradataConnection().getSessionNum());
		pkt.setRequestNumber(controller.getGenericTeradataConnection().getRequestNum());
		pkt.setHostCharSet((byte) -65);
		pkt.setAuthentication(controller.getGenericTeradataConnection().getAuthenticationNonce());
		pkt.addParcel(new LogOffParcel(log));
		pkt.toStream();
		log.debug(pkt.getBuffer());

		try
		{
			pkt.getBuffer().writeStream(io, controller.getGenericTeradataConnection().getTeraEncrypt());
		}
		catch (JDBCException je)
		{
			throw je;
		}

		// Returning the response state rather than null keeps GenericLogoffController's loop going
		// for one more step.
		return new GenericLogOffRspState(controller, log);
	}

}
