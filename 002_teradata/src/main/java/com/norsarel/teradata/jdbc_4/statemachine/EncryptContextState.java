package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.TeraEncrypt;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SSORequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOResponseParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Establishes the security context with the server during the gateway authentication process.
 */
public class EncryptContextState implements TDParcelState
{

    private LogonController controller;
    private TeraEncrypt myEncrypt = null;
    protected Log log;

    public EncryptContextState(LogonController con, Log lo)
    {
        controller = con;
        log = lo;
    }

    /* 
     * Exchanges SSO tokens with the server until the security context is established.
     * @return the ConnectState.
     * @throws JDBCException The server returned an error or failure, or the exchange could not be completed.
     */
    public TDParcelState action() throws JDBCException
    {
        TDNetworkIOIF io = controller.getNetworkIO();
        try
        {
            myEncrypt = controller.getSession().getTeraEncrypt();
            // A newly created context is stored on the session, so later packet reads and writes
            // go through it.
            if (myEncrypt == null)
            { // Create the encryption context if the session has none yet
                myEncrypt = new TeraEncrypt(controller.getSession());
                controller.getSession().setTeraEncrypt(myEncrypt);
            }

            // The SSO request parcel is built in ASCII
            String encode = "ASCII";

            // The first input is the in-token held by the session's context, such as one set from
            // an SSO response in AssignRspState.
            byte[] inout = myEncrypt.getIntoken();

            // Runs at least once and repeats until the context reports itself established.
            do
            {
                TDPacket packet = controller.getPacket();

                packet.clear();

                packet.setInitParcelPosition();
                packet.setLANKind((byte) 12);
                packet.setByteVar((byte) 7);
                packet.setHostCharSet((byte) -1);
                packet.setSessionNumber(controller.getSession().getSessionNum());

                log.debugByteArray("EncryptContextState calling initSecContext with", inout);
                byte[] outToken = myEncrypt.initSecContext(inout, 0, inout.length);
                log.debugByteArray("EncryptContextState called initSecContext and got", outToken);

                // An unfinished context with no token still sends an empty token so the server
                // replies. Once established, a null token sends nothing and the loop ends.
                if (outToken == null && myEncrypt.isEstablished() == false)
                    outToken = new byte[0];

                if (outToken != null)
                {
                    // We got a token back from initSecContext; send it to the server.
                    packet.setAuthentication(controller.getSession().getAuthenticationNonce());

                    SSORequestParcel ssrp = new SSORequestParcel(encode, log);

                    // The trip value is read before it is incremented, so each round trip carries
                    // the next value.
                    ssrp.setTrip(myEncrypt.getTrip());
                    myEncrypt.incTrip();

                    ssrp.setAuthData(outToken);

                    ssrp.setMethod(myEncrypt.getSSOAuthMethod());

                    // Add it to the temporary parcel list
                    packet.addParcel(ssrp);

                    packet.toStream();
                    log.debug(packet.getBuffer());
                    packet.getBuffer().writeStream(io, controller.getSession().getTeraEncrypt());

                    // Read the server's response
                    packet.clear();

                    packet.getBuffer().readStream(io, controller.getSession().getTeraEncrypt());

                    packet.initParcelFactory(controller.getSession().getCharSet());
                    Parcel parcel = null;
                    // A response without an SSO response parcel leaves inout unchanged, so the
                    // next initSecContext call gets the previous token again.
                    while ((parcel = packet.nextParcel()) != null)
                    {
                        switch (parcel.getFlavor())
                        {
                        case 49:
                            // Something has gone wrong, throw an exception
                            ErrorParcel erp = (ErrorParcel) parcel;
                            throw ErrorFactory.makeDatabaseSQLException(erp.getMsg(), erp.getCode());
                        case 9:
                            // Something has gone wrong, throw an exception
                            FailureParcel fp = (FailureParcel) parcel;
                            throw ErrorFactory.makeDatabaseSQLException(fp.getMsg(), fp.getCode());
                        // The server's token becomes the input of the next initSecContext call
                        case 134:
                            SSOResponseParcel ssr = (SSOResponseParcel) parcel;
                            inout = ssr.getAuthData();
                            log.debugByteArray("EncryptContextState called getAuthData and got", inout);
                            break;
                        default:
                            throw ErrorFactory.makeIoJDBCException("TJ305", Integer.toString(parcel.getFlavor()), io, null, log);

                        }
                    }
                }
            }
            while (myEncrypt.isEstablished() == false);

            if (log.isDebugEnabled())
                myEncrypt.showContext();
        }
        catch (JDBCException aJdbcEx)
        {
            throw aJdbcEx;
        }
        catch (Throwable aThEx)
        {
            // Any other throwable is wrapped as TJ331. JDBCExceptions pass through unchanged via
            // the earlier catch.
            throw ErrorFactory.makeIoJDBCException("TJ331", "EncryptContextState action", io, aThEx, log);
        }
        // ConnectState always follows, whether or not tokens were exchanged.
        ConnectState connectState = new ConnectState(controller, log);

        return connectState;

    }

    public TDParcelState action(Parcel aParcel) throws JDBCException
    {
        return null;
    }
}
