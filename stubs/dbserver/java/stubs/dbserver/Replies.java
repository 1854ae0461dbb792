// Stand-in for the database's kept responses: the whole reply of each request stays with the
// session while the driver reads it a message at a time (kind 6 CONTINUE with that request
// number). A reply goes when the driver closes its request (a CONTINUE with no response parcel,
// or an ABORT), once it is fully sent unless the request asked for row positioning (SetPosition),
// and, unless the request asked for keep-response, when the next request starts. A CONTINUE with
// a RowPosition parcel restarts the reply at that row of the statement's rows (statement 0: the
// statement being read).
package stubs.dbserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Replies
{
	private static final class Reply
	{
		final List<byte[]> parcels;
		final boolean kept, positioned;
		int next;   // index of the first parcel not yet sent

		Reply(List<byte[]> parcels, boolean kept, boolean positioned)
		{
			this.parcels = parcels;
			this.kept = kept;
			this.positioned = positioned;
		}
	}

	private final Map<Integer, Reply> replies = new HashMap<Integer, Reply>();

	/** Keeps a new request's reply and returns its first message. */
	List<byte[]> start(Wire.Message m, List<byte[]> parcels)
	{
		for (Iterator<Reply> i = replies.values().iterator(); i.hasNext();)
			if (!i.next().kept)
				i.remove();
		boolean positioned = m.first(Wire.SET_POSITION) != null;
		Reply r = new Reply(parcels, positioned || m.first(Wire.KEEP_RESPONSE) != null
				|| m.first(Wire.BIG_KEEP_RESPONSE) != null, positioned);
		replies.put(m.requestNo, r);
		return take(m.requestNo, r, Wire.maxMessage(m));
	}

	boolean holds(int requestNo)
	{
		return replies.containsKey(requestNo);
	}

	/** The next message of a held reply, from the row a RowPosition parcel names, if any. */
	List<byte[]> next(Wire.Message m)
	{
		Reply r = replies.get(m.requestNo);
		long[] position = Wire.rowPosition(m);
		if (position != null)
			r.next = rowIndex(r, (int) position[0], position[1]);
		return take(m.requestNo, r, Wire.maxMessage(m));
	}

	void drop(int requestNo)
	{
		replies.remove(requestNo);
	}

	/**
	 * One message from r.next: it may end only after a Record, an EndStatement or a piece of LOB data
	 * that more LOB data follows, which is where the driver sends CONTINUE for the rest.
	 */
	private List<byte[]> take(int requestNo, Reply r, int max)
	{
		List<byte[]> message = new ArrayList<byte[]>();
		int size = Wire.HEADER_LENGTH;
		for (; r.next < r.parcels.size(); r.next++)
		{
			byte[] p = r.parcels.get(r.next);
			if (!message.isEmpty() && size + p.length > max && mayEnd(message.get(message.size() - 1), p))
				break;
			message.add(p);
			size += p.length;
		}
		if (r.next == r.parcels.size() && !r.positioned)
			replies.remove(requestNo);
		return message;
	}

	private static boolean mayEnd(byte[] last, byte[] next)
	{
		int f = Wire.flavorOf(last);
		return f == Wire.RECORD || f == Wire.END_STATEMENT
				|| f == Wire.MULTI_PART_RECORD && Wire.flavorOf(next) == Wire.MULTI_PART_RECORD;
	}

	/** Index of the given one-based row of a statement's records (past the last: its EndStatement). */
	private static int rowIndex(Reply r, int statement, long row)
	{
		int current = 0;
		for (int i = 0; i < r.next && i < r.parcels.size(); i++)
			if (Wire.flavorOf(r.parcels.get(i)) == Wire.SUCCESS)
				current = Wire.successStatement(r.parcels.get(i));
		int wanted = statement != 0 ? statement : current;
		long rows = 0;
		boolean in = false;
		for (int i = 0; i < r.parcels.size(); i++)
		{
			int f = Wire.flavorOf(r.parcels.get(i));
			if (f == Wire.SUCCESS)
				in = Wire.successStatement(r.parcels.get(i)) == wanted;
			else if (in && (f == Wire.RECORD && ++rows >= row || f == Wire.END_STATEMENT))
				return i;
		}
		return r.parcels.size();
	}
}
