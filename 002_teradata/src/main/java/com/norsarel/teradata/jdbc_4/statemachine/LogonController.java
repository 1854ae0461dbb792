/*
 * Drives a session logon in three steps. First, the InitDBConfigState chain runs until a state
 * returns null. Then an auth mechanism is chosen and stored on the session. Finally, the
 * AssignState chain runs. States reach the session, packet and io through this controller, and
 * ConnectState reads the credentials through getLogon. The packet is returned to the session in
 * the finally block, even when a chain throws.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.AuthMechanism;
import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.TeraEncrypt;
import com.norsarel.teradata.jdbc_4.LogonInformation;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.ietf.jgss.Oid;

/**
 * Runs the logon of a session: configuration exchange, choice of auth mechanism, then the
 * AssignState chain. All of it happens under the io lock.
 */
public class LogonController extends StateController
{
    private LogonInformation logon;

    static final String LINE_SEP = System.getProperty("line.separator");

    public LogonController(LogonInformation logon, TDSession session) throws JDBCException
    {
        super(session);
        this.logon = logon;
    }

    public void run() throws SQLException
    {
        TDParcelState state = null;

        synchronized (io)
        {
            try
            {
            state = new InitDBConfigState(this, log);
            // The mechanism choice below starts only after this chain has ended.
            while (state != null)
                state = state.action();

            // An explicit mechanism name takes precedence. Without one, the client default is used
            // if the server lists mechanisms.
            String authMechName = session.getlogmech();

            // Null when the client has no default mechanism; this, together with the logmech name,
            // decides which branch runs.
            Oid clientDefaultMech = TeraEncrypt.getClientDefaultMech(log);
            if (authMechName != null || clientDefaultMech != null)
            {
                Oid newAuthMethod;

                // Worked case: with no logmech name, a client default D, and a server that lists
                // mechanisms, D becomes the candidate. If the server lists none, the session's
                // auth method is cleared and no candidate is checked. Because this branch is
                // reached only when D is non-null, the client-default flag is always set here.
                if (authMechName == null)
                {
                    if (session.serverHasAuthMechs())
                    {
                        newAuthMethod = clientDefaultMech;
                    }
                    else
                    {
                        // The serverHasAuthMechs check below is false in this case, so the null
                        // candidate is never compared.
                        newAuthMethod = null;
                        session.setAuthMethod(null);
                    }
                    if (clientDefaultMech != null)
                        session.setUsingClientDefaultMech(true);
                }
                else
                {
                    // An explicit name that maps to no Oid fails with TJ335 before the server list
                    // is consulted.
                    newAuthMethod = TeraEncrypt.getOidForName(authMechName);
                    if (newAuthMethod == null)
                        throw ErrorFactory.makeDriverJDBCException("TJ335", authMechName);
                }

                // The candidate must match the Oid of one server mechanism; the first match is
                // stored as a new AuthMechanism built from the candidate Oid.
                if (session.serverHasAuthMechs())
                {
                    AuthMechanism authMech;
                    Iterator iter;

                    ArrayList authMechs = session.getServerAuthMechs();
                    boolean found = false;
                    iter = authMechs.iterator();
                    while (iter.hasNext())
                    {
                        authMech = (AuthMechanism) iter.next();
                        if (newAuthMethod.equals(authMech.getOid()))
                        {
                            found = true;
                            session.setAuthMethod(new AuthMechanism(newAuthMethod));
                            break;
                        }
                    }
                    // No match: TJ341 carries a message listing each server mechanism's user name
                    // and name.
                    if (!found)
                    {
                        // The message lists every server mechanism, one per line.
                        StringBuffer sb = new StringBuffer(1000);
                        sb.append(LINE_SEP);
                        sb.append(ErrorMessage.Format1(ErrorMessage.messages.getString("TJ340"), authMechName));
                        sb.append(LINE_SEP);
                        sb.append(ErrorMessage.messages.getString("TJ337"));
                        iter = authMechs.iterator();
                        while (iter.hasNext())
                        {
                            authMech = (AuthMechanism) iter.next();
                            sb.append(LINE_SEP);
                            sb.append(authMech.getUserName());
                            sb.append("  ");
                            sb.append(authMech.getName());
                        }
                        throw ErrorFactory.makeDriverJDBCException("TJ341", new String(sb));
                    }
                }
            }
            else
            {
                // Neither a name nor a client default: the server default is used.
                if (session.serverHasAuthMechs())
                {
                    // authMechName is always null on this path. A server that lists mechanisms but
                    // has no default Oid fails with TJ333.
                    if (session.getServerDefaultAuthMethodOid() == null)
                        throw ErrorFactory.makeDriverJDBCException("TJ333", authMechName);
                    session.setAuthMethod(new AuthMechanism(session.getServerDefaultAuthMethodOid()));
                }
            }

            // AssignState starts the chain that ends with the connect request, which is encrypted
            // when a security context exists.
            state = new AssignState(this, log);
            while (state != null)
                state = state.action();

            }
            finally
            {
                // Returned whether or not the state chains complete without exception.
                session.returnPacket(packet);
            }
        }
    }

    /**
     * @return the logon information
     */
    public LogonInformation getLogon()
    {
        // Read by ConnectState for the user name, password and account of the Logon parcel.
        return logon;
    }
}
