package stubs.fnc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import stubs.dbserver.NodeSession;

/**
 * Stand-in for the node's side of a Java procedure's default connection, as the in-process fnc
 * server asks for it (JdbcDbs: FNC Default_Connect, ReadPipe, WritePipe): two pipe ids for the
 * procedure's thread, relayed to a session of the stand-in database server (NodeData.database)
 * already logged on as the caller. Default_Connect answers the session's first message (its
 * config reply); each WritePipe is one message of the driver, whose answer ReadPipe hands back.
 */
final class DefaultConnection {
	static final int IN = 3, OUT = 4;

	private final NodeSession session;
	private byte[] pending;

	/** Default_Connect: the pipe ids go back at request bytes 1-8; the session's config reply is the answer. */
	DefaultConnection(NodeData d, byte[] req) throws Exception {
		if (d.database == null)
			throw new IllegalStateException("no database for the default connection");
		session = new NodeSession(d.database, d.user, d.requestNo);
		ByteBuffer.wrap(req).order(ByteOrder.LITTLE_ENDIAN).putInt(1, IN).putInt(5, OUT);
		pending = session.replies();
	}

	byte[] first() {
		byte[] r = pending;
		pending = new byte[0];
		return r;
	}

	/** ReadPipe: fd, length; up to length bytes of the session's answers. */
	byte[] read(ByteBuffer r) {
		if (r.getInt(1) != IN || pending.length == 0)
			throw new IllegalStateException("nothing to read on pipe " + r.getInt(1));
		int n = Math.min(r.getInt(5), pending.length);
		byte[] b = Arrays.copyOf(pending, n);
		pending = Arrays.copyOfRange(pending, n, pending.length);
		return b;
	}

	/** WritePipe: fd, length, data (a whole message of the driver). */
	int[] write(ByteBuffer r, byte[] req) throws Exception {
		if (r.getInt(1) != OUT)
			throw new IllegalStateException("no pipe " + r.getInt(1));
		int n = r.getInt(5);
		byte[] answer = session.exchange(Arrays.copyOfRange(req, 9, 9 + n));
		byte[] all = Arrays.copyOf(pending, pending.length + answer.length);
		System.arraycopy(answer, 0, all, pending.length, answer.length);
		pending = all;
		return new int[] { n };
	}
}
