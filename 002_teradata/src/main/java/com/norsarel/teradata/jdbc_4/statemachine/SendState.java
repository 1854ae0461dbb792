package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Base for the states that send a request of a statement. initPacket fills the header fields every
 * request shares; the subclass sets kind and request number, adds its parcels and calls sendPacket.
 */
public abstract class SendState implements TDParcelState
{
    protected StatementController controller;
    protected TDPacket packet;
    protected Log log;

    public SendState(StatementController controller)
    {
        this.controller = controller;
        this.log = controller.getSession().getLog();
    }

    protected void initPacket() throws JDBCException
    {
        packet = controller.getPacket();
        initHeader();
    }

    protected void initPacket(int minSize) throws JDBCException
    {
        packet = controller.getPacket(minSize);
        initHeader();
    }

    private void initHeader() throws JDBCException
    {
        TDSession session = controller.getSession();
        packet.setInitParcelPosition();
        packet.setHostCharSet(session.getTdSessionCharSetCode());
        packet.setSessionNumber(session.getSessionNum());
        packet.setAuthentication(session.getAuthenticationNonce());
    }

    /**
     * Writes the packet under the write lock; the reply is read by the state returned next.
     */
    protected void sendPacket() throws JDBCException
    {
        TDSession session = controller.getSession();
        TDNetworkIOIF io = controller.getNetworkIO();

        // Encryption is applied only when data encryption is on and an authentication method is set.
        if (session.getEncryptData() && session.getAuthMethod() != null)
            packet.setEncrypted();
        packet.toStream();
        log.debug(packet.getBuffer());

        io.acquireWriteLock();
        try
        {
            packet.getBuffer().writeStream(io, session.getTeraEncrypt());
        }
        finally
        {
            io.releaseWriteLock();
        }
    }
}
