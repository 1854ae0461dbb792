package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.TeraEncrypt;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Sends the assign request (LAN kind 1), which asks the database for a session. The request carries
 * no parcels; the reply is read by AssignRspState.
 */
public class AssignState implements TDParcelState
{
    private LogonController controller;
    protected Log log;

    public AssignState(LogonController con, Log lo)
    {
        controller = con;
        log = lo;
    }

    public TDParcelState action() throws SQLException
    {
        TDSession session = controller.getSession();
        TDNetworkIOIF io = controller.getNetworkIO();

        // With a mechanism chosen the security context exists before the reply is read, so an SSO
        // token in the assign reply has a place to go (AssignRspState).
        if (session.hasAuthMethod() && session.getTeraEncrypt() == null)
            session.setTeraEncrypt(new TeraEncrypt(session));

        TDPacket packet = controller.getPacket();
        packet.setInitParcelPosition();
        packet.setLANKind((byte) 1);
        packet.setHostCharSet(session.getTdSessionCharSetCode());
        packet.setAuthentication(session.getAuthenticationNonce());
        packet.toStream();
        log.debug(packet.getBuffer());

        packet.getBuffer().writeStream(io, session.getTeraEncrypt());

        return new AssignRspState(controller, log);
    }

    public TDParcelState action(Parcel aParcel) throws JDBCException
    {
        return null;
    }
}
