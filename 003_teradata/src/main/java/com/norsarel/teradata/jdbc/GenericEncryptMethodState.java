/*
 * Asks the server which SSO authentication methods it offers, and moves on to
 * GenericEncryptContextState only if a returned method byte equals 8. One request holding an
 * SSOAuthMethodParcel is sent, and the reply is read back into the same controller packet.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOAuthMethodParcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOAuthResponseParcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class GenericEncryptMethodState implements TDParcelState
{
	private GenericLogonController controller;
	protected Log log;

	public GenericEncryptMethodState(GenericLogonController controller,
               Log log)
	{
		this.controller = controller;
		this.log = log;
	}

	public TDParcelState action() throws SQLException 
	{
		TDParcelState rtnState;
		TDPacket pkt;
		Parcel prcl;
		byte[] oids;
		int i;
		boolean tdgssFound = false;
		TDNetworkIOIF io = controller.getNetworkIO();

		pkt = controller.getPacket();
		pkt.clear();
		pkt.setInitParcelPosition();
		pkt.setLANKind((byte) 11);
		pkt.setByteVar((byte) 7);
		pkt.setAuthentication(controller.getGenericTeradataConnection().getAuthenticationNonce());
		pkt.setSessionNumber(controller.getGenericTeradataConnection().getSessionNum());
		pkt.addParcel(new SSOAuthMethodParcel(log));
		pkt.toStream();
		
		log.debug(pkt.getBuffer());
		pkt.getBuffer().writeStream(io, controller.getGenericTeradataConnection().getTeraEncrypt());

		/*
		 * Get Response from server.
		 */
		pkt.clear();
		pkt.getBuffer().readStream(io, controller.getGenericTeradataConnection().getTeraEncrypt());
    	pkt.initParcelFactory(controller.getGenericTeradataConnection().getCharSet());

		// Every parcel in the reply must be flavor 131, or TJ305 is thrown; if several 131 parcels
		// arrive, each is scanned and a match in any one is enough.
		while ((prcl = pkt.nextParcel()) != null)
		{
			switch (prcl.getFlavor())
			{
				case 131:
				oids = ((SSOAuthResponseParcel)prcl).getMethods();
				for (i = 0; i < oids.length; i++) {
					// The scan stops at the first byte equal to 8; for methods {3, 8, 5} it stops
					// at index 1.
					if (oids[i] == 8) {
						tdgssFound = true;
						break;
					}
				}
				break;
				
				default:
					throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(prcl.getFlavor()));
			}
		}
				
		// No matching byte, including a reply with no parcels at all, fails with TJ317.
		if (!tdgssFound) { 
       		throw ErrorFactory.makeDriverJDBCException("TJ317");
		}

		rtnState = new GenericEncryptContextState(controller, log);
		
		return rtnState;
	}

	/**
	 * Unused parcel entry point; always returns null.
	 */
	public TDParcelState action(Parcel prcl) throws JDBCException
	{
		TDParcelState rtnState = null;
		return rtnState;
	}
}
