/*
 * Sends the client's capabilities during logon and records what the database returns. action()
 * builds a ClientConfig parcel that carries a TDGSS feature, writes it, and reads the reply into
 * the same packet. It then walks each reply parcel and stores authentication mechanisms, the
 * config response and gateway UTF credential support on the session. Any other parcel flavor ends
 * logon with TJ305.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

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
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Configures the database for the client platform.
 * Sends a ClientConfig parcel which indicates to the database the 
 * capabilities of the client.
 */
public class InitDBConfigState implements TDParcelState 
{

	private LogonController controller;
	private Iterator charSets;
	private HashMap charSetMap;
	
    protected Log log;
    
	public InitDBConfigState(LogonController controller, Log l)
	{
		this.controller = controller;
        this.log = l;
	}
	
	/**
	 * Sends the client configuration and records the configuration,
	 * gateway and authentication mechanism parcels returned by the database.
	 */
	public TDParcelState action() throws SQLException 
	{
		Parcel p = null;
		ClientConfigParcel clientConfigParcel;
		TDPacket packet = controller.getPacket();
		TDNetworkIOIF networkIO = controller.getNetworkIO();

		// Header fields are set before the parcel is added, so that toStream() writes them along
		// with it.
		packet.setInitParcelPosition();
		packet.setLANKind((byte)0x0A);
		packet.setByteVar((byte)0x07);
		packet.setHostCharSet((byte)0xFF);
		
		clientConfigParcel = new ClientConfigParcel(log);
		clientConfigParcel.addFeature(new ConfigFeatureTdgss(log));

		packet.addParcel(clientConfigParcel);
		
		try 
		{
			// toStream() fills in the computed lengths before the write, and the session's
			// encryption setting is applied on the wire.
			packet.toStream().writeStream(networkIO, controller.getSession().getTeraEncrypt());
		}
		catch (JDBCException jdbce)
		{
			log.error("Exception!!!", jdbce);
			throw jdbce;
		}

		// Read the response from the input stream
		packet.clear();
		
		try 
		{
			// The reply is read into the buffer that was just cleared, so parsing starts from the
			// response and not from the sent request.
			packet.getBuffer().readStream(networkIO, controller.getSession().getTeraEncrypt());
		} 
		catch (JDBCException jdbce)
		{
			log.error("Exception!!!", jdbce);
			throw jdbce;
		}
		// The parcel factory must get the session charset after the read and before nextParcel()
		// is called.
		packet.initParcelFactory(controller.getSession().getCharSet());
		
        log.debug(packet.getBuffer());
		while ((p=packet.nextParcel()) != null)
		{
			AuthMechanism am;
					
			switch(p.getFlavor())
			{
			// Several mechanism parcels may arrive, and each one is added; only the one flagged as
			// default also sets the default OID.
			case 0x0A7: //167
				//ENHANCED_AUTHENTICATION
				AuthMechParcel amp = (AuthMechParcel) p;
				am = new AuthMechanism(amp.getMechOid());
                if (log.isDebugEnabled()){log.debug("New Server Mechanism: " + am.getUserName() + "   " + am.getName());}
				controller.getSession().addServerAuthMech(am);
				if(amp.isDefaultMechanism())
				{
					controller.getSession().setServerDefaultAuthMethodOid(amp.getMechOid() );
                    if (log.isDebugEnabled()){log.debug(" Default Server Mechanism is: " + amp.getMechOidString() );}
				}
			break;

			case 0x2B: //43
				//CONFIG
				ConfigRspParcel crp = (ConfigRspParcel) p;
				controller.getSession().setConfigResponse(crp);
			break;

			case 0x0A5:
				GtwConfigParcel gtwcp = (GtwConfigParcel) p;
				controller.getSession().setUTF_CredentialSupported(gtwcp.isUTF_CredentialSupported());
			
			break;
			default:
				throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(p.getFlavor()));
			}
		}// while parcels
		// No next state is chosen here, so null is returned.
		return null;
	}


	/**
	 * The parcel-driven entry does no work; all processing happens in action().
	 */
	public TDParcelState action(Parcel p) throws JDBCException 
	{
		return null;
	}
}
