package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.LogonInformation;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.LogonDataParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.statemachine.ConnectState;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Sends the connect request (LAN kind 3) with the same parcels as ConnectState: the Logon parcel
 * with the credentials, then the LogonData parcel. Encrypted when a security context exists. The
 * reply is read by GenericConnectRspState.
 */
public class GenericConnectState implements TDParcelState {
    private GenericLogonController controller;

    protected Log log;

    public GenericConnectState(GenericLogonController controller, Log log) {
        this.controller = controller;
        this.log = log;
    }

    public TDParcelState action() throws SQLException {
        GenericTeradataConnection tc = controller.getGenericTeradataConnection();
        TDNetworkIOIF io = controller.getNetworkIO();
        LogonInformation logon = controller.getLogon();

        TDPacket packet = controller.getPacket();
        packet.setInitParcelPosition();
        packet.setLANKind((byte) 3);
        packet.setHostCharSet(tc.getTdSessionCharSetCode());
        packet.setSessionNumber(tc.getSessionNum());
        packet.setRequestNumber(tc.getRequestNum());
        packet.setAuthentication(tc.getAuthenticationNonce());

        ConnectState.LogonParcel lp = new ConnectState.LogonParcel(
                tc.isUTF_CredentialSupported() ? "UTF8" : tc.getCharSet(), log);
        lp.setCredentials(logon.getUserName(), logon.getPassword(), logon.getAccount(), tc.getlogdata());
        lp.setPartition(tc.getURLParameters());
        packet.addParcel(lp);
        packet.addParcel(new LogonDataParcel(io, ConnectState.CONNECTION_TYPE, log));

        if (tc.getTeraEncrypt() != null) {
            packet.setEncrypted();
        }
        packet.toStream();
        // The buffer holds the password, so only the header facts are logged.
        log.debug("GenericConnectState sending connect request, session " + tc.getSessionNum());

        packet.getBuffer().writeStream(io, tc.getTeraEncrypt());

        return new GenericConnectRspState(controller, log);
    }

    /**
     * Always returns null; this state sends from action().
     */
    public TDParcelState action(Parcel parcel) throws JDBCException {
        return null;
    }
}
