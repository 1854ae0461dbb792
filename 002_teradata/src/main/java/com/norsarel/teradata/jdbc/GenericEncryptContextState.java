/*
 * Runs the token exchange that builds a security context with the database, then hands off to the
 * connect state. action() takes the connection's encryption object, creating and storing one if
 * absent, and starts from the input token left by the assignment-response state. Each round feeds
 * the token to initSecContext, wraps any output in an SSO request parcel carrying the trip count
 * and auth method, sends it on the controller's shared packet, and takes the next input token from
 * the SSO response in the reply. Rounds repeat until the encryption object reports the context
 * established.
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
import com.norsarel.teradata.jdbc_4.util.JDBCException;

public class GenericEncryptContextState implements TDParcelState {
   private GenericLogonController controller;
   /**
    * Refetched from the connection at the start of each action call.
    */
   private GenericTeraEncrypt myEncrypt = null;

   protected Log log;

   public GenericEncryptContextState(GenericLogonController controller,
                              Log log) {
      this.controller = controller;
      this.log = log;
   }

   public TDParcelState action() throws JDBCException {
   TDNetworkIOIF networkIO = controller.getNetworkIO();

      try {
         // Initialize the security context through initSecContext
         myEncrypt = controller.getGenericTeradataConnection().getTeraEncrypt();
         // A newly created object is stored on the connection, so the packet reads and writes
         // below, which fetch it through getTeraEncrypt, use the same instance.
         if ( myEncrypt == null ) {
           myEncrypt = new GenericTeraEncrypt(controller.getGenericTeradataConnection());
           controller.getGenericTeradataConnection().setTeraEncrypt(myEncrypt);
         }
         // Only the outgoing SSO request uses this character set; replies are decoded with the
         // connection's own character set.
         String charSet = "ASCII";

         Parcel newparcel;

         // Start with the token received in the AssignRsp response
         byte[] outToken;
         // Starts from the token stored by GenericAssignRspState; each SSO response in the loop
         // replaces it.
         byte[] inToken = myEncrypt.getIntoken();

         // exchange tokens with the database until the context is established
         do {
            ErrorParcel ep = null;
            FailureParcel f = null;

            // Get the control packet
            TDPacket packet = controller.getPacket();
            // The header is rebuilt every round because the previous round's read overwrote the
            // shared packet.
            packet.clear();
            packet.setInitParcelPosition();
            packet.setLANKind((byte)12);
            packet.setByteVar((byte) 7);
            packet.setHostCharSet((byte) -1);
            packet.setSessionNumber(controller.getGenericTeradataConnection().getSessionNum());

            // Feed the current input token to the security context
            log.debugByteArray("EncryptContextState calling initSecContext with", inToken);
            outToken = myEncrypt.initSecContext(inToken, 0, inToken.length);
            log.debugByteArray("EncryptContextState called initSecContext and got", outToken);

            // send an empty token when none was produced but the context is not yet established
            if( (outToken == null) && (myEncrypt.isEstablished() == false) ){
               outToken = (new String("")).getBytes();
            }

            // only send a request when there is a token to send
            if ( outToken != null ) {
               packet.setAuthentication(controller.getGenericTeradataConnection().getAuthenticationNonce());
               SSORequestParcel sp = new SSORequestParcel( charSet, log );
               // The trip is read before incTrip, so the first request carries the starting trip
               // value and each later request the next one.
               sp.setTrip(myEncrypt.getTrip());
               myEncrypt.incTrip();
               sp.setAuthData(outToken);
               sp.setMethod(myEncrypt.getSSOAuthMethod());
               packet.addParcel(sp);
               packet.toStream();
               log.debug(packet.getBuffer());
               packet.getBuffer().writeStream(networkIO,
                         controller.getGenericTeradataConnection().getTeraEncrypt());


               // Read the response packet
               packet.clear();
               packet.getBuffer().readStream(networkIO,
                         controller.getGenericTeradataConnection().getTeraEncrypt());
               packet.initParcelFactory(controller.getGenericTeradataConnection()
                        .getCharSet());

               // Process the response
               while ((newparcel = packet.nextParcel()) != null) {
                  // Only SSO responses are expected; if a reply held several, the last one becomes
                  // the next input token.
                  switch (newparcel.getFlavor()) {
                     case Parcel.SSOResponse:{
                        SSOResponseParcel sp1 = (SSOResponseParcel) newparcel;
                        inToken = sp1.getAuthData();
                        log.debugByteArray("EncryptContextState called getAuthData and got", inToken);
                        break;
                     }
                     case Parcel.Failure:{
                        f = (FailureParcel) newparcel;
                        throw ErrorFactory.makeDatabaseSQLException(f.getMsg(),
                                 f.getCode());
                     }
                     case Parcel.Error:{
                        ep = (ErrorParcel) newparcel;
                        throw ErrorFactory.makeDatabaseSQLException(ep.getMsg(),
                                 ep.getCode());
                     }
                     default:{
                     // Unknown flavors are reported as TJ305 through the I/O error path, with the
                     // network I/O passed along.
                     throw ErrorFactory.makeIoJDBCException("TJ305",
                              Integer.toString(newparcel.getFlavor()), networkIO,
                              null, log);
                     }
                  }
               }
            }
         }while( myEncrypt.isEstablished() == false );

         // Showing the context is debug output only and does not change the exchange.
         if (log.isDebugEnabled()) {
            myEncrypt.showContext();
         }
      } catch (JDBCException ex){
         throw ex;
      } catch (Throwable ex) {
         throw ErrorFactory.makeIoJDBCException("TJ331",
                  "GenericEncryptContextState action", networkIO, ex, log);
      }

      // The connect state comes next only after the loop has seen the context established.
      return new GenericConnectState(controller, log);
   }

	public TDParcelState action(Parcel parcel) throws JDBCException {
		return null;
	}

}
