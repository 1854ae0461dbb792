package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Base for the session's controllers. Holds the session, its io and log, and one packet reused by
 * every state of a conversation.
 */
public abstract class StateController
{
    /**
     * Session that uses this instance to send/receive data.
     */
    protected TDSession session;

    /**
     * One packet is used over and over again during this conversation
     */
    protected TDPacket packet;

    /**
     * the network connection
     */
    protected TDNetworkIOIF io;

    /**
     * Log used to send log messages.
     */
    protected Log log;

    public StateController(TDSession session) throws JDBCException
    {
        this.session = session;
        // io and log are read once; the controller keeps these references for its lifetime.
        this.io = session.getIO();
        log = session.getLog();
    }

    public abstract void run() throws SQLException;

    /**
     * Retrieves one of the session's packets and clears it.
     * @return packet
     */
    public TDPacket getPacket()
    {
        if (packet != null) {
            packet.clear();
        } else {
            packet = session.getPacket();
        }

        packet.newLanHeader();
        return packet;
    }

    /**
     * Retrieves one of the session's packets of the minimum specified size and clears it.
     * @param minSize minimum size for packet
     * @return packet
     */
    public TDPacket getPacket(int minSize)
    {
        if (packet != null) {
            // A packet that is too small is given back before a larger one is requested.
            if (packet.getBuffer().capacity() >= minSize) {
                packet.clear();
            } else {
                session.returnPacket(packet);
                packet = session.getPacket(minSize);
            }
        } else {
            packet = session.getPacket(minSize);
        }

        packet.newLanHeader();
        return packet;
    }

    /**
     * Returns the session that owns this instance.
     * @return session
     */
    public TDSession getSession()
    {
        return session;
    }

    /**
     * Returns the network object.
     * @return network object
     */
    public TDNetworkIOIF getNetworkIO()
    {
        return io;
    }
}
