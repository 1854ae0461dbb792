package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOAuthMethodParcel;
import com.norsarel.teradata.jdbc_4.parcel.SSOAuthResponseParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Asks the database for the list of supported SSO methods and checks
 * that method 8 is among them before moving on to the encryption context.
 */
public class EncryptMethodState implements TDParcelState
{

    private LogonController controller;
    protected Log log;

    public EncryptMethodState(LogonController controller, Log l)
    {
        this.controller = controller;
        this.log = l;
    }

    public TDParcelState action() throws SQLException
    {
        TDNetworkIOIF networkIO = controller.getNetworkIO();
        SSOAuthResponseParcel ssoMethodParcel = null;
        String host_charset = "ASCII";
        Parcel p = null;
        boolean bValidatedMethod = false;

        TDPacket packet = controller.getPacket();

        // Make a new packet 
        packet.clear();
        packet.setInitParcelPosition();
        packet.setLANKind((byte)0x0B);
        packet.setByteVar((byte)0x07);

        long nonce = controller.getSession().getAuthenticationNonce();
        packet.setAuthentication(nonce);

        packet.setSessionNumber(controller.getSession().getSessionNum());
        packet.addParcel(new SSOAuthMethodParcel(log));

        packet.toStream();  // set the message length and any other field values that might need to be calculated first

        log.debug(packet.getBuffer());

        // Write the packet to the output stream
        packet.getBuffer().writeStream(networkIO, controller.getSession().getTeraEncrypt());
        packet.clear();

        // Read the response from the input stream
        packet.getBuffer().readStream(networkIO, controller.getSession().getTeraEncrypt());
        packet.initParcelFactory(controller.getSession().getCharSet());

        // Read the remaining parcels which should hold the response.
        while ((p=packet.nextParcel()) != null)
        {
            switch (p.getFlavor())
            {
                case 0x83: // SSOAuthMethod Response Parcel
                    ssoMethodParcel = (SSOAuthResponseParcel)p;

                    // loop through methods list and see if method 8 is supported
                    byte[] methods = ssoMethodParcel.getMethods();
                    for (int i=0; i<methods.length; i++)
                    {
                        if (methods[i] == 8)
                        {
                            bValidatedMethod = true;
                            break;
                        }
                    }
                    break;
                default:
                    throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(p.getFlavor()));
            }
        }

        if (!bValidatedMethod)
            throw ErrorFactory.makeDriverJDBCException("TJ317");
        else
            return new EncryptContextState(controller, log);
    }


    public TDParcelState action(Parcel p) throws JDBCException
    {
        return null;
    }
}
