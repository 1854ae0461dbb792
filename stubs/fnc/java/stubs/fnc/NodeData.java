package stubs.fnc;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for what the database node holds for the requests it sends to the fnc server: the
 * session (account, user, ids, host, request number), the query band, the LOBs behind
 * locators, the AMP/node configuration, the trace output and the aggregate group storage. It
 * answers the server's FNC requests: in hybrid mode from the shared exec file (SecCmdStat 3,
 * class/kind as FNCSecInt sends them), in-process through FNCcall (request bytes, Parcel.FNC_OP
 * ordinal first).
 */
public class NodeData {
	public String account = "ACCT_DEV";
	public String user = "DBC_TESTER";
	public int userId = 1017;
	public short statementNo = 1;
	public short hostNo = 52;
	public int sessionNo = 40061;
	/** Request number of the current call; the host advances it per request it sends. */
	public int requestNo = 0;
	public String queryBand = "App=fnctest;Job=nightly;";
	public int nodeId = 1;
	public int ampId = 3;
	/** AMPs of the node configuration: {node id, AMP id} each. */
	public int[][] amps = { { 1, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 4 }, { 2, 5 } };
	/** Table-function phase and mode answered to Tbl.getPhase. */
	public int tblPhase = 0;
	public int tblMode = 2;
	/** The database server whose session, logged on as user, is a Java procedure's default connection. */
	public stubs.dbserver.DbServer database;
	private DefaultConnection pipes;

	/** Size of the VARCHAR column of the node's trace table. */
	static final int TRACE_COL = 256;

	public final Map<Integer, byte[]> lobs = new HashMap<>();
	public final List<String> forcedErrors = new ArrayList<>();
	public final List<byte[]> trace = new ArrayList<>();
	/** Aggregate storage (interim 1) per context reference, in-process mode. */
	final Map<Long, byte[]> ctxStore = new HashMap<>();
	private final Map<Integer, int[]> lobCtx = new HashMap<>();
	private int nextLocator = 100, nextCtx = 1;

	public synchronized int newLob(byte[] data) {
		lobs.put(nextLocator, data.clone());
		return nextLocator++;
	}

	public synchronized byte[] lob(int loc) {
		return lobs.get(loc);
	}

	public synchronized List<String> traceText() {
		List<String> l = new ArrayList<>();
		for (byte[] b : trace)
			l.add(new String(b, StandardCharsets.ISO_8859_1));
		return l;
	}

	public boolean lowestAmp() {
		for (int[] a : amps)
			if (a[0] == nodeId && a[1] < ampId)
				return false;
		return true;
	}

	private int nodeCount() {
		return (int) java.util.Arrays.stream(amps).mapToInt(a -> a[0]).distinct().count();
	}

	/** The value of name in the query band, or null. */
	String bandValue(String band, String name) {
		for (String pair : band.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(name))
				return pair.substring(eq + 1).trim();
		}
		return null;
	}

	/** The name/value pairs of band, NUL-separated as the server's pair readers split them; count[0] their number. */
	String bandPairs(String band, int[] count) {
		StringBuilder s = new StringBuilder();
		for (String pair : band.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				s.append(count[0]++ == 0 ? "" : "\0").append(pair.substring(0, eq).trim()).append('\0')
						.append(pair.substring(eq + 1).trim());
		}
		return s.toString();
	}

	// ---- LOB contexts (open/read/append), shared by both modes ----

	private int open(int loc, long start, long len, int[] ctx) {
		byte[] d = lobs.get(loc);
		if (d == null)
			return -1;
		long avail = Math.max(0, Math.min(len, d.length - start));
		ctx[0] = nextCtx++;
		lobCtx.put(ctx[0], new int[] { loc, (int) start, (int) (start + avail) });
		return (int) avail;
	}

	private int read(int ctx, byte[] dst, int max) {
		int[] c = lobCtx.get(ctx);
		if (c == null)
			return -1;
		byte[] d = lobs.get(c[0]);
		int n = Math.min(max, c[2] - c[1]);
		System.arraycopy(d, c[1], dst, 0, n);
		c[1] += n;
		return n;
	}

	private void append(int loc, byte[] src, int n) {
		byte[] d = lobs.getOrDefault(loc, new byte[0]);
		byte[] r = java.util.Arrays.copyOf(d, d.length + n);
		System.arraycopy(src, 0, r, d.length, n);
		lobs.put(loc, r);
	}

	// ---- hybrid mode: a request block at offset m of the exec file ----

	private static byte[] latin(String s, int len) {
		byte[] r = new byte[len];
		if (s != null) {
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(b, 0, r, 0, Math.min(len, b.length));
		}
		return r;
	}

	/**
	 * Answers one FNC request the server made in the exec file b (mapped at base in the server)
	 * and returns the ReqErrorCode.
	 */
	synchronized int hybrid(ByteBuffer b, long base, int cls, int kind, int m, int aux) {
		if (cls == 2) {
			switch (kind) {
			case 1: // DbsInfo, Latin session (30-byte names)
				b.position(m);
				b.put(latin(account, 30)).put(latin(user, 30));
				b.putInt(userId).putShort(statementNo).putShort(hostNo).putInt(sessionNo).putInt(requestNo);
				return 0;
			case 3: // trace write, step 1: the node's trace table (one VARCHAR LATIN column) and its data size
				b.putInt(m, Math.min(b.getInt(m), 1)).putInt(m + 4, TRACE_COL + 8);
				b.put(m + 8, (byte) 0).put(m + 9, (byte) 4).putShort(m + 10, (short) TRACE_COL).putShort(m + 12, (short) 1);
				return 0;
			case 4: { // trace write, step 2: int cnt, offsets of the field data
				for (int i = 0, cnt = b.getInt(m); i < cnt; i++) {
					int off = (int) b.getLong(m + 8 + 8 * i);
					byte[] d = new byte[off == 0 ? 0 : TRACE_COL];
					b.get(off, d);
					trace.add(cstr(d).getBytes(StandardCharsets.ISO_8859_1));
				}
				return 0;
			}
			case 12: // forced error: a service called where the routine may not use it
				forcedErrors.add(cstr(readC(b, m)));
				return 7504;
			case 13: { // trace write: int cnt, offset of int lengths, offsets of the data
				int cnt = b.getInt(m);
				int lens = (int) b.getLong(m + 8);
				for (int i = 0; i < cnt; i++) {
					int off = (int) b.getLong(m + 16 + 8 * i);
					byte[] d = new byte[off == 0 ? 0 : b.getInt(lens + 4 * i)];
					b.get(off, d);
					trace.add(d);
				}
				return 0;
			}
			case 10: { // node data: a pointer at m+8 to {int nodes, int amps, {short node, short amp}...}
				b.position(aux + 256);
				b.putInt(nodeCount()).putInt(amps.length);
				for (int[] a : amps)
					b.putShort((short) a[0]).putShort((short) a[1]);
				b.putLong(m + 8, base + aux + 256);
				return 0;
			}
			case 17: { // query band: data pointer at m, max length at m+8, length back at m+12
				int dst = (int) (b.getLong(m) - base);
				byte[] q = queryBand.getBytes(StandardCharsets.ISO_8859_1);
				int n = Math.min(q.length, b.getInt(m + 8) - 1);
				b.put(dst, q, 0, n).put(dst + n, (byte) 0);
				b.putInt(m + 12, n);
				return 0;
			}
			case 18: { // query band pairs: band at ptr m (len m+20), out area ptr m+8 (as long); length m+24, count m+28
				byte[] band = new byte[b.getInt(m + 20)];
				b.get((int) (b.getLong(m) - base), band);
				int[] count = new int[1];
				byte[] p = bandPairs(cstr(band), count).getBytes(StandardCharsets.ISO_8859_1);
				int n = Math.min(p.length, band.length);
				b.put((int) (b.getLong(m + 8) - base), p, 0, n);
				b.putInt(m + 24, n).putInt(m + 28, count[0]);
				return 0;
			}
			case 19: { // query band value: band at ptr m (len m+8), name at ptr m+16 (len m+24), value to ptr m+32
				byte[] band = new byte[b.getInt(m + 8)];
				b.get((int) (b.getLong(m) - base), band);
				byte[] name = new byte[b.getInt(m + 24)];
				b.get((int) (b.getLong(m + 16) - base), name);
				String v = bandValue(cstr(band), cstr(name));
				int dst = (int) (b.getLong(m + 32) - base);
				byte[] vb = v == null ? new byte[0] : v.getBytes(StandardCharsets.ISO_8859_1);
				b.put(dst, vb).put(dst + vb.length, (byte) 0);
				return 0;
			}
			case 25: // table phase and mode
				b.putInt(m, tblPhase).putInt(m + 4, tblMode);
				return 0;
			default:
				return 7800 + kind;
			}
		}
		if (cls == 3) {
			switch (kind) {
			case 1: { // length of a locator
				byte[] d = lobs.get(b.getInt(m));
				b.putLong(m + 8, d == null ? -1 : d.length);
				return 0;
			}
			case 2: { // open: ctx id back at m+4, available length at m+24
				int[] ctx = new int[1];
				int avail = open(b.getInt(m), b.getLong(m + 8), b.getLong(m + 16), ctx);
				b.putInt(m + 4, ctx[0]).putLong(m + 24, avail);
				return 0;
			}
			case 3: { // read: data offset at m+8, room at m+16; length back at m+24, rc at m+32
				int dst = (int) b.getLong(m + 8);
				byte[] d = new byte[(int) b.getLong(m + 16)];
				int n = read(b.getInt(m), d, d.length);
				if (n > 0)
					b.put(dst, d, 0, n);
				b.putLong(m + 24, Math.max(n, 0)).putInt(m + 32, n < 0 ? -1 : 0);
				return 0;
			}
			case 4: // close
				lobCtx.remove(b.getInt(m));
				return 0;
			case 5: { // append: data offset at m+8, length at m+16; length back at m+24, rc at m+32
				int n = (int) b.getLong(m + 16);
				byte[] d = new byte[n];
				b.get((int) b.getLong(m + 8), d);
				append(b.getInt(m), d, n);
				b.putLong(m + 24, n).putInt(m + 32, 0);
				return 0;
			}
			default:
				return 7900 + kind;
			}
		}
		return 7999;
	}

	private static byte[] readC(ByteBuffer b, int m) {
		int n = 0;
		while (b.get(m + n) != 0)
			n++;
		byte[] d = new byte[n];
		b.get(m, d);
		return d;
	}

	private static String cstr(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n, StandardCharsets.ISO_8859_1);
	}

	// ---- in-process mode: FNCcall request bytes ----

	/** The UTF-16LE text at off of req, up to 00 00. */
	private static String utf16z(byte[] req, int off) {
		int n = off;
		while (n + 1 < req.length && (req[n] != 0 || req[n + 1] != 0))
			n += 2;
		return new String(req, off, n - off, StandardCharsets.UTF_16LE);
	}

	synchronized Object inProcess(byte[] req) {
		ByteBuffer r = ByteBuffer.wrap(req).order(ByteOrder.LITTLE_ENDIAN);
		switch (req[0]) {
		case 2: // Trace_Write: a serialized Object[] of TraceObj
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(req, 1, req.length - 1))) {
				for (Object o : (Object[]) in.readObject()) {
					Object v = o == null ? null : ((com.norsarel.teradata.fnc.TraceObj) o).getTraceObjObject();
					trace.add(v instanceof byte[] ? cstr((byte[]) v).getBytes(StandardCharsets.ISO_8859_1)
							: String.valueOf(v).getBytes(StandardCharsets.ISO_8859_1));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return null;
		case 4:
			return account;
		case 5:
			return user;
		case 6:
			return new int[] { userId };
		case 7:
			return new int[] { statementNo };
		case 8:
			return new int[] { hostNo };
		case 9:
			return new int[] { sessionNo };
		case 10:
			return new int[] { requestNo };
		case 11: // GetPhase: phase back at 1
			r.putInt(1, tblPhase);
			return new int[] { tblMode };
		case 13: {
			byte[] d = lobs.get(r.getInt(1));
			return new long[] { d == null ? -1 : d.length };
		}
		case 16:
			lobCtx.remove(r.getInt(1));
			return null;
		case 19: { // LobOpen: loc, ctxid, start, length; ctx id back at 5
			int[] ctx = new int[1];
			int avail = open(r.getInt(1), r.getLong(9), r.getLong(17), ctx);
			r.putInt(5, ctx[0]);
			return new int[] { avail };
		}
		case 20: { // LobRead: ctx, length, buffer (filled up to its size); length back at 5, data at 13
			byte[] d = new byte[req.length - 13];
			int n = read(r.getInt(1), d, d.length);
			if (n > 0)
				System.arraycopy(d, 0, req, 13, n);
			r.putLong(5, Math.max(n, 0));
			return new int[] { n < 0 ? -1 : 0 };
		}
		case 21: { // LobAppend: loc, buflen, actual, data; actual back at 9
			int n = r.getInt(5);
			byte[] d = new byte[n];
			System.arraycopy(req, 17, d, 0, n);
			append(r.getInt(1), d, n);
			r.putLong(9, n);
			return new int[] { 0 };
		}
		case 25: { // Ctx setObject: ctxRef, which, data
			byte[] d = new byte[req.length - 13];
			System.arraycopy(req, 13, d, 0, d.length);
			byte[] cur = ctxStore.get(r.getLong(1));
			if (cur == null || d.length > cur.length)
				return new int[] { -1 };
			ctxStore.put(r.getLong(1), java.util.Arrays.copyOf(d, cur.length));
			return new int[] { 0 };
		}
		case 26: // Ctx getObject: ctxRef, which, property
			return ctxStore.get(r.getLong(1));
		case 29: { // AMPInfo: node, AMP, lowest as u16
			ByteBuffer o = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
			o.putShort((short) nodeId).putShort((short) ampId).putShort((short) (lowestAmp() ? 1 : 0));
			return o.array();
		}
		case 30: { // node data
			ByteBuffer o = ByteBuffer.allocate(8 + 4 * amps.length).order(ByteOrder.LITTLE_ENDIAN);
			o.putInt(nodeCount()).putInt(amps.length);
			for (int[] a : amps)
				o.putShort((short) a[0]).putShort((short) a[1]);
			return o.array();
		}
		case 31: // initCtx: ctxRef, length
			ctxStore.put(r.getLong(1), new byte[r.getInt(9)]);
			return new int[] { 0 };
		case 32: // Default_Connect
		case 33: // ReadPipe
		case 34: // WritePipe
			try {
				if (req[0] == 32)
					pipes = new DefaultConnection(this, req);
				return req[0] == 32 ? pipes.first() : req[0] == 33 ? pipes.read(r) : pipes.write(r, req);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		case 43: // GetQueryBand
			return queryBand;
		case 44: { // GetQueryBandPairs: type, flag 1 when a band in UTF-16LE follows; count back at 5
			int[] count = new int[1];
			String p = bandPairs(r.getInt(5) == 0 ? queryBand : utf16z(req, 9), count);
			r.putInt(5, count[0]);
			return p;
		}
		case 45: { // GetQueryBandValue: type, name in UTF-16LE ending 00 00; a missing name is empty, as in hybrid
			String v = bandValue(queryBand, utf16z(req, 5));
			return v == null ? "" : v;
		}
		default:
			throw new UnsupportedOperationException("FNC op " + req[0]);
		}
	}
}
