package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Sends the assign request (LAN kind 1) that asks the database for a session. The request carries
 * no parcels; the reply is read by GenericAssignRspState.
 */
public class GenericAssignState implements TDParcelState {
    private GenericLogonController controller;

    protected Log log;

    public GenericAssignState(GenericLogonController controller, Log log) {
        this.controller = controller;
        this.log = log;
    }

    public TDParcelState action() throws SQLException {
        GenericTeradataConnection tc = controller.getGenericTeradataConnection();
        TDNetworkIOIF io = controller.getNetworkIO();

        // With a mechanism chosen the security context exists before the reply is read, so an SSO
        // token in the assign reply has a place to go (GenericAssignRspState).
        if (tc.getAuthMethod() != null && tc.getTeraEncrypt() == null) {
            tc.setTeraEncrypt(new GenericTeraEncrypt(tc));
        }

        TDPacket packet = controller.getPacket();
        packet.setInitParcelPosition();
        packet.setLANKind((byte) 1);
        packet.setHostCharSet(tc.getTdSessionCharSetCode());
        packet.setAuthentication(tc.getAuthenticationNonce());
        packet.toStream();
        log.debug(packet.getBuffer());

        packet.getBuffer().writeStream(io, tc.getTeraEncrypt());

        return new GenericAssignRspState(controller, log);
    }

    /**
     * Always returns null; this state sends from action().
     */
    public TDParcelState action(Parcel parcel) throws JDBCException {
        return null;
    }
}
