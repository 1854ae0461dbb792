/*
 * Opens logon by sending a ClientConfigParcel with a ConfigFeatureTdgss feature and storing the
 * server's reply on the connection. Config responses, each server authentication mechanism, the
 * server's default mechanism and the credential-support flag all go to the connection.
 * GenericLogonController then chooses a mechanism from them. Returning null ends the state chain
 * after this single state.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.AuthMechanism;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.AuthMechParcel;
import com.norsarel.teradata.jdbc_4.parcel.ClientConfigParcel;
import com.norsarel.teradata.jdbc_4.parcel.ConfigFeatureTdgss;
import com.norsarel.teradata.jdbc_4.parcel.ConfigRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.GtwConfigParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class GenericInitDBConfigState implements TDParcelState {
	private GenericLogonController controller;
	protected Log log;

	public GenericInitDBConfigState(
		GenericLogonController controller,
		Log log) {
		this.controller = controller;
		this.log = log;
	}

	public TDParcelState action() throws SQLException {
		Parcel prcl;
		// controller.getPacket clears or fetches the packet and starts a new LAN header, so the
		// header fields can be set directly.
		TDPacket pkt = controller.getPacket();
		TDNetworkIOIF io = controller.getNetworkIO();

		pkt.setInitParcelPosition();
		pkt.setLANKind((byte) 10);
		pkt.setByteVar((byte) 7);
		pkt.setHostCharSet((byte) -1);

		ClientConfigParcel ccp = new ClientConfigParcel(log);
		ccp.addFeature(new ConfigFeatureTdgss(log));
		pkt.addParcel(ccp);

		try {
			// toStream serializes the parcel and the result is written at once; failures are
			// logged and rethrown unchanged.
			pkt.toStream().writeStream(
					io,
					controller.getGenericTeradataConnection().getTeraEncrypt());
		} catch (JDBCException je) {
			log.error("Exception!!!", je);
			throw je;
		}

		/**
		 * Read the server's response.
		 */
		pkt.clear();
		try {
			// The packet was just cleared, so the reply replaces the request in the same buffer.
			pkt.getBuffer().readStream(
					io,
					controller.getGenericTeradataConnection().getTeraEncrypt());
		} catch (JDBCException je) {
			log.error("Exception!!!", je);
			throw je;
		}

		pkt.initParcelFactory(
				controller.getGenericTeradataConnection().getCharSet());

		log.debug(pkt.getBuffer());
		while ((prcl = pkt.nextParcel()) != null) {
			switch (prcl.getFlavor()) {
				case 43 :
				{
					ConfigRspParcel crp = (ConfigRspParcel) prcl;
					controller.getGenericTeradataConnection().setConfigResponse(crp);
					break;
				}
				// Each flavor 167 parcel adds one mechanism, so a reply with three gives the
				// connection three server mechanisms; only those flagged default also pass their
				// OID to setServerDefaultAuthMethodOid.
				case 167 :
				{
					AuthMechParcel amp = (AuthMechParcel) prcl;
					AuthMechanism authMech = new AuthMechanism(amp.getMechOid());
					if (log.isDebugEnabled()) {
						log.debug("New Server Mechanism: " + 
										authMech.getUserName() + "   " +
										authMech.getName());
					}
					controller.getGenericTeradataConnection().addServerAuthMech(authMech);
					if (amp.isDefaultMechanism()) {
						controller.getGenericTeradataConnection().
									setServerDefaultAuthMethodOid(amp.getMechOid());
						if (log.isDebugEnabled()) {
							log.debug(" Default Server Mechanism is: " + 
										amp.getMechOidString());
						}
					}
					break;
				}
				case 165 :
				{
					GtwConfigParcel gtp = (GtwConfigParcel) prcl;
					controller.getGenericTeradataConnection().setUTF_CredentialSupported(
							gtp.isUTF_CredentialSupported());
					break;
				}
				// Any flavor other than 43, 167 or 165 aborts logon with TJ305.
				default :
					throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(prcl.getFlavor()));

			}
		}
		return null;
	}

	@Override
	public TDParcelState action(Parcel prcl) throws JDBCException {
		return null;
	}

}
