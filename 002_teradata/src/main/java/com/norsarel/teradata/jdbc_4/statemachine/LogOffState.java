/*
 * Builds the logoff request in the controller's reused packet, writes it, and hands the reply to
 * LogOffRspState. LogoffController runs it inside its io lock. The parcel-driven action is a no-op
 * that returns null.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.LogOffParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Builds and sends the logoff request (LAN kind 8). The reply is read by LogOffRspState.
 */
public class LogOffState implements TDParcelState
{
    private LogoffController controller;
    protected Log log;

    public LogOffState(LogoffController controller, Log log)
    {
        this.controller = controller;
        this.log = log;
    }

    public TDParcelState action(Parcel prcl) throws JDBCException
    {
        return null;
    }

    public TDParcelState action() throws JDBCException
    {
        TDSession session = controller.getSession();
        // getPacket clears the controller's single packet, or fetches one from the session, and
        // starts a new LAN header, so no parcels from an earlier request remain.
        TDPacket pkt = controller.getPacket();
        TDNetworkIOIF io = controller.getNetworkIO();

        pkt.setInitParcelPosition();
        pkt.setLANKind((byte) 8);
        pkt.setSessionNumber(session.getSessionNum());
        pkt.setRequestNumber(session.getRequestNum());
        // A fixed host character set value is used here, not the session code that ConnectState
        // and SendState send.
        pkt.setHostCharSet((byte) -65);
        pkt.setAuthentication(session.getAuthenticationNonce());
        pkt.addParcel(new LogOffParcel(log));
        pkt.toStream();
        log.debug(pkt.getBuffer());

        // Unlike SendState, no write lock is taken and setEncrypted is never called;
        // LogoffController already holds the io monitor for the whole exchange.
        pkt.getBuffer().writeStream(io, session.getTeraEncrypt());

        return new LogOffRspState(controller, log);
    }
}
