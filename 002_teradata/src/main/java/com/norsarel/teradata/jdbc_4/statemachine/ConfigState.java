/*
 * Reads one configuration response packet and stores what it carries in the session. action()
 * clears the controller's shared packet, reads a stream into it, sets up parcel parsing with the
 * session character set, then walks every parcel. A ConfigRsp parcel is saved together with the
 * packet's session number, request number and authentication nonce, two other flavors are ignored,
 * and any other flavor raises TJ305. It always returns null, so the controller's state loop ends
 * after this one state.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ConfigRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the configuration response sent back by the gateway.
 */
public class ConfigState implements TDParcelState
{
    private Iterator charSets;
    private ConfigController controller;
    private HashMap     charSetMap;
    protected Log   log;

    public ConfigState ( ConfigController con, Log lo)
    {
        controller     = con;
        log = lo;
    }
    public TDParcelState action() throws SQLException {
        
        JDBCException driv = null;
        
        // Read the response packet from the network
        TDPacket packet = controller.getPacket();
        TDNetworkIOIF net  = controller.getNetworkIO();
        packet.clear();
        try {
            packet.getBuffer().rewind();
            packet.getBuffer().readStream(net , controller.getSession().getTeraEncrypt());
        }
        catch (JDBCException e) 
        {
        	log.error("ConfigState.action: ", e);
            throw e;
        }
        
        // The parcel factory is set up after the read and before nextParcel(), and it takes the
        // session character set.
        packet.initParcelFactory(controller.getSession().getCharSet());
        log.debug(packet.getBuffer());
        Parcel parcel;
        while ((parcel = packet.nextParcel()) != null)
        {
            switch (parcel.getFlavor())
            {
            // We got a ConfigRsp. Save it in the session together with the packet header values.
            case 43:
                ConfigRspParcel crp = (ConfigRspParcel) parcel;
                controller.getSession().setConfigResponse(crp);
                controller.getSession().setSessionNum(packet.getLANSessionNumber());
                controller.getSession().setCurrentRequestNum(packet.getRequestNumber());
                controller.getSession().setAuthenticationNonce(packet.getAuthentication());
                break;
            // Nothing to do for these parcels
            case 165:
            case 167:
                break;
            default:
                // An unexpected flavor stops the loop at once; values already stored from an
                // earlier ConfigRsp parcel stay set in the session.
                driv = ErrorFactory.makeDriverJDBCException ( "TJ305", Integer.toString( parcel.getFlavor() ));
                throw driv;
            }
        }
        // Send back upstairs
        return null;
    }

    /**
     * Not used by this state; it always returns null.
     */
    public TDParcelState action(Parcel aParcel)
    {
        return null;
    }
}
