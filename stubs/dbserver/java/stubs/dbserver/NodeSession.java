// Stand-in for the database session that a node hands a Java stored procedure as its default
// connection: a Session of this server, already logged on as the procedure's caller, fed message
// by message with the bytes the node relays from the procedure's pipe (stubs.fnc). Its first
// message is the config reply, which the driver reads instead of logging on.
package stubs.dbserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public final class NodeSession
{
	private final ByteArrayOutputStream replies = new ByteArrayOutputStream();
	private final Session session;
	private boolean open = true;

	/** A session of server logged on as caller; requestNo goes into the config reply's header. */
	public NodeSession(DbServer server, String caller, int requestNo) throws IOException, SQLException
	{
		session = new Session(server, caller, requestNo, replies);
	}

	/** Takes one message of the procedure's driver and returns what the session answers (maybe nothing). */
	public synchronized byte[] exchange(byte[] message) throws IOException, SQLException
	{
		if (open)
			open = session.take(new ByteArrayInputStream(message));
		return replies();
	}

	/** The replies not yet handed on (after the constructor: the config reply). */
	public synchronized byte[] replies()
	{
		byte[] r = replies.toByteArray();
		replies.reset();
		return r;
	}
}
