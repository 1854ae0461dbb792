/*
 * Runs the security-context handshake of logon, trading tokens with the server until the
 * connection's GenericTeraEncrypt reports the context established, then returns
 * GenericConnectState. Each round sends the token from initSecContext in an SSORequestParcel. The
 * token in the server's SSOResponseParcel is the input to the next round. The encrypt object is
 * kept on the connection, so it is reused across calls and is the same object handed to
 * writeStream and readStream.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SSORequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOResponseParcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.Errors;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

public class GenericEncryptContextState implements TDParcelState
{
	private GenericLogonController controller;
	/**
	 * Reassigned from the connection on each call to action and null before the first one.
	 */
	private GenericTeraEncrypt myEncrypt = null;
	protected Log log;

	public GenericEncryptContextState(GenericLogonController controller,
               Log log)
	{
		this.controller = controller;
		this.log = log;
	}

	public TDParcelState action() throws JDBCException 
	{
		TDParcelState rtnState;
		TDPacket pkt;
		Parcel prcl;
		TDNetworkIOIF io = controller.getNetworkIO();

    	try {
    		// Reuse the connection's existing security context, or create
    		// one and store it on the connection.
    		
    		myEncrypt = controller.getGenericTeradataConnection().getTeraEncrypt();
    		// Storing a new object on the connection before the first write means every later
    		// getTeraEncrypt call sees this same context.
    		if (myEncrypt == null) {
    			myEncrypt = new GenericTeraEncrypt(
    											controller.getGenericTeradataConnection());
    			controller.getGenericTeradataConnection().setTeraEncrypt(myEncrypt);
    		}
    		
    		byte[] serverToken;
    		byte[] clientToken = null;

    		SSORequestParcel ssorp;
    		SSOResponseParcel ssosp;
    		String charSetIn = "ASCII";
    		
    		// Start with the initial token of the security context.
    		serverToken = myEncrypt.getIntoken();
    		// Runs at least once and repeats until isEstablished is true; each pass takes the
    		// controller's packet again, so the header fields are rebuilt every round.
    		do {
    			clientToken = null;
    			pkt = controller.getPacket();
    			pkt.clear();
    			pkt.setInitParcelPosition();
    			pkt.setLANKind((byte) 12);
    			pkt.setByteVar((byte) 7);
    			pkt.setHostCharSet((byte) -1);
    			pkt.setSessionNumber(controller.getGenericTeradataConnection().getSessionNum());
        		log.debugByteArray("EncryptContextState calling initSecContext with", serverToken);
    			clientToken = myEncrypt.initSecContext(serverToken, 0,
    										serverToken.length);
        		log.debugByteArray("EncryptContextState called initSecContext and got", clientToken);
    			
    			// A null token before the context is established becomes an empty array, so a
    			// request is still sent; a null token once established sends nothing and the loop
    			// ends.
    			if (clientToken == null && !myEncrypt.isEstablished()) {
    				// Allow that sometimes the return token will be null.
    				clientToken = new byte[0];
    			}
    			if (clientToken != null) {
    				pkt.setAuthentication(controller.getGenericTeradataConnection().getAuthenticationNonce());
    				ssorp = new SSORequestParcel(charSetIn, log);
    				// The trip is read before it is incremented, so if it starts at 0 the first
    				// request carries 0 and the second carries 1.
    				ssorp.setTrip(myEncrypt.getTrip());
	    		    myEncrypt.incTrip();   				
    				ssorp.setAuthData(clientToken);
    				ssorp.setMethod(myEncrypt.getSSOAuthMethod());
    				pkt.addParcel(ssorp);
    				pkt.toStream();
    				
    				log.debug(pkt.getBuffer());
    				pkt.getBuffer().writeStream(io, controller.getGenericTeradataConnection().getTeraEncrypt());

    				
    				// Get Response from server.
    				pkt.clear();
    				pkt.getBuffer().readStream(io, controller.getGenericTeradataConnection().getTeraEncrypt());
    				pkt.initParcelFactory(controller.getGenericTeradataConnection().getCharSet());

    				// Only a flavor 134 parcel lets the handshake go on; flavors 9 and 49 become
    				// JDBCExceptions with the server's message and code, and any other flavor
    				// fails with TJ305.
    				while ((prcl = pkt.nextParcel()) != null) {
    					switch (prcl.getFlavor()) {
    						case 134:
    							ssosp = (SSOResponseParcel)prcl;
    							clientToken = ssosp.getAuthData();
    			        		log.debugByteArray("EncryptContextState called getAuthData and got", clientToken);
    			        		// The server's auth data becomes the input token for the next
    			        		// initSecContext call.
    			        		serverToken = clientToken;
    							break;
    						case 9:
    							FailureParcel fp = (FailureParcel)prcl;
    							throw new JDBCException("[NCR] [Teradata DBMS] : "+fp.getMsg(),
                                        					Errors.getSQLState(fp.getCode()), fp.getCode());
    						case 49:
    							ErrorParcel ep = (ErrorParcel)prcl;
    							throw new JDBCException("[NCR] [Teradata DBMS] : "+ep.getMsg(),
                   						Errors.getSQLState(ep.getCode()), ep.getCode());
    						default:
        							throw ErrorFactory.makeIoJDBCException("TJ305", Integer.toString(prcl.getFlavor()), io, null, log);
    					}
    				}
    			}
    		} while (!myEncrypt.isEstablished());
    		if (log.isDebugEnabled()) myEncrypt.showContext();
    	} catch (JDBCException e) {
			// JDBCExceptions pass through unchanged so server errors keep their SQL state, while
			// any other Throwable is wrapped as TJ331.
			throw e;	
    	} catch (Throwable e) {
    		throw ErrorFactory.makeIoJDBCException("TJ331", "GenericEncryptContextState action", io, e, log);
    	}
		
		rtnState = new GenericConnectState(controller, log);
		
		return rtnState;
	}
	
	/**
	 * This state uses no parcel entry point and always returns null here.
	 */
	public TDParcelState action(Parcel prcl) throws JDBCException
	{
		TDParcelState rtnState = null;
		return rtnState;
	}
}
