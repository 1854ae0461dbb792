/*
 * Logs a session off by running its states one after another while holding the io object's
 * monitor, then gives the controller's reused packet back to the session.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Runs the logoff of a session: LogOffState sends the request, LogOffRspState reads the reply.
 */
public class LogoffController extends StateController
{
    public LogoffController(TDSession session) throws JDBCException
    {
        super(session);
    }

    public void run() throws SQLException
    {
        TDParcelState state = new LogOffState(this, log);

        synchronized (io)
        {
            try
            {
                while (state != null)
                    state = state.action();
            }
            finally
            {
                // This sits in finally, so the packet goes back to the session even when a state
                // throws.
                session.returnPacket(packet);
            }
        }
    }
}
