package stubs.fnc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one request of the database node to the fnc server: a Java routine, its
 * arguments, the frame the node builds for it in the exec file (hybrid mode) and the request
 * bytes of in-process mode (the layout UDFParmPassMem.packJavaStatck produces and
 * JXSPExecution.processit reads), and the reply read back.
 */
public class FncCall {
	public static final byte UDF = 0x10, AGGR = 0x11, TBL = 0x1A, SP = 0x1B;
	/** Argument kinds: IN primitive, OUT primitive, IN object, OUT object. */
	public static final int IN = 0, OUT = 2, IN_OBJ = 3, OUT_OBJ = 5;
	/** Size of the aggregate context block ahead of the out data (LINUX64). */
	static final int CTX = 72;

	/** One argument: EvlUDFArg id {kind, 0, slot size} and repr {0, type, data size, charset, scale}. */
	public static class Arg {
		final int kind, type, dataSize, charset, slot;
		final byte[] value;

		Arg(int kind, int type, int dataSize, int charset, int slot, byte[] value) {
			this.kind = kind;
			this.type = type;
			this.dataSize = dataSize;
			this.charset = charset;
			this.slot = slot;
			this.value = value;
		}

		boolean in() {
			return kind == IN || kind == IN_OBJ;
		}
	}

	private static byte[] le(int v) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}

	public static Arg intIn(int v) {
		return new Arg(IN, 11, 4, 0, 8, le(v));
	}

	/** INTEGER IN passed as Integer; null is SQL NULL. */
	public static Arg integerIn(Integer v) {
		return new Arg(IN_OBJ, 11, 4, 0, 8, v == null ? null : le(v));
	}

	public static Arg intOut() {
		return new Arg(OUT, 11, 4, 0, 8, null);
	}

	public static Arg integerOut() {
		return new Arg(OUT_OBJ, 11, 4, 0, 8, null);
	}

	/** VARCHAR(max) CHARACTER SET LATIN IN. */
	public static Arg varcharIn(String s, int max) {
		byte[] v = null;
		if (s != null) {
			v = new byte[slot(max + 1)];
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(b, 0, v, 0, b.length);
		}
		return new Arg(IN_OBJ, 4, max, 1, slot(max + 1), v);
	}

	public static Arg varcharOut(int max) {
		return new Arg(OUT_OBJ, 4, max, 1, slot(max + 1), null);
	}

	/** The ResultSet[] of a procedure with dynamic result sets. */
	public static Arg resultSets() {
		return new Arg(6, 23, 0, 0, 0, null);
	}

	public static Arg blobIn(int locator) {
		return new Arg(IN_OBJ, 21, 4, 0, 8, le(locator));
	}

	public static Arg clobIn(int locator) {
		return new Arg(IN_OBJ, 22, 4, 1, 8, le(locator));
	}

	/** CLOB CHARACTER SET UNICODE IN (the node's lob holds UTF-16LE). */
	public static Arg unicodeClobIn(int locator) {
		return new Arg(IN_OBJ, 22, 4, 2, 8, le(locator));
	}

	private static int slot(int n) {
		return (n + 7) & ~7;
	}

	public final byte udftype;
	public final String className, method, jars;
	public final List<Arg> args = new ArrayList<>();
	public int phase;
	/** Aggregate/table context reference; in-process it travels as the request's context pointer. */
	public long ctxRef;
	/** The routine's SQL data access (0 none); in-process it opens the default connection. */
	public int dataAccess;

	public FncCall(byte udftype, String className, String method, String jars, Arg... args) {
		this.udftype = udftype;
		this.className = className;
		this.method = method;
		this.jars = jars;
		for (Arg a : args)
			this.args.add(a);
	}

	// Frame layout relative to the frame start F (all offsets below are from F).
	int leadingSlots() {
		return udftype == AGGR ? 2 : 0;
	}

	int objSlot() {
		return leadingSlots() + 2 * args.size();
	}

	int indata() {
		return 8 * (objSlot() + 8);
	}

	int inEnd() {
		int p = indata() + (udftype == AGGR ? 8 : 0);
		for (Arg a : args)
			if (a.in())
				p += a.slot + 8;
		return p;
	}

	int outdata() {
		return slot(inEnd()) + 8;
	}

	int outEnd() {
		int p = outdata() + (udftype == AGGR ? CTX : 0);
		for (Arg a : args)
			if (!a.in())
				p += a.slot + 8;
		return p;
	}

	int bufflen() {
		return outEnd() - outdata();
	}

	/** Where the reply starts, relative to the out data. */
	int replyStart() {
		return udftype == AGGR ? CTX : 0;
	}

	int strings() {
		return slot(outEnd()) + 1024;
	}

	/** End of the frame image; FNC requests are allocated after it. */
	int end() {
		return slot(strings() + className.length() + jars.length() + 12 * args.size() + 16) + 64;
	}

	/**
	 * The frame image: argument data, null indicators, names, reprs and arg ids; pointer slots are
	 * written relative to F and the caller adds the frame's address (0 for in-process).
	 */
	byte[] image() {
		ByteBuffer f = ByteBuffer.allocate(end()).order(ByteOrder.LITTLE_ENDIAN);
		int p = indata() + (udftype == AGGR ? 8 : 0);
		int nIn = 0;
		for (Arg a : args)
			if (a.in()) {
				if (a.value != null)
					f.put(p, a.value, 0, Math.min(a.value.length, a.slot));
				p += a.slot;
				nIn++;
			}
		int ind = inEnd() - 8 * nIn;
		for (Arg a : args)
			if (a.in()) {
				f.putInt(ind, a.value == null ? -1 : 0);
				ind += 8;
			}
		int s = strings();
		int o = objSlot();
		f.putLong(8 * o, outEnd());
		f.putLong(8 * (o + 1), inEnd());
		f.putLong(8 * (o + 4), s);
		f.put(s, className.getBytes(StandardCharsets.ISO_8859_1));
		s += className.length() + 1;
		f.putLong(8 * (o + 5), s);
		f.put(s, jars.getBytes(StandardCharsets.ISO_8859_1));
		s = slot(s + jars.length() + 1);
		f.putLong(8 * (o + 6), s);
		for (Arg a : args) {
			f.put(s + 1, (byte) a.type).putShort(s + 2, (short) a.dataSize).put(s + 4, (byte) a.charset);
			s += 8;
		}
		for (Arg a : args) {
			f.put(s, (byte) a.kind).putShort(s + 2, (short) a.slot);
			s += 4;
		}
		return f.array();
	}

	/** Offset (from F) of the arg ids in the image. */
	int idsOffset() {
		return slot(strings() + className.length() + 1 + jars.length() + 1) + 8 * args.size();
	}

	/** Offsets (from F) of the pointer slots of the image. */
	int[] pointerSlots() {
		int o = objSlot();
		return new int[] { 8 * o, 8 * (o + 1), 8 * (o + 4), 8 * (o + 5), 8 * (o + 6) };
	}

	/** The request bytes of in-process mode, as packJavaStatck packs this frame. */
	byte[] message(String libPath, String fncJar) {
		byte[] img = image();
		boolean aggr = udftype == AGGR;
		byte[][] str = { className.getBytes(StandardCharsets.ISO_8859_1), method.getBytes(StandardCharsets.ISO_8859_1),
				jars.getBytes(StandardCharsets.ISO_8859_1), libPath.getBytes(StandardCharsets.ISO_8859_1),
				fncJar.getBytes(StandardCharsets.ISO_8859_1) };
		int inSize = outEnd() - indata();
		int len = 54 + 12 * args.size() + inSize;
		for (byte[] b : str)
			len += b.length;
		ByteBuffer m = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
		m.put(udftype).put((byte) phase).putLong(ctxRef);
		for (byte[] b : str)
			m.putInt(b.length);
		m.putInt(outdata() - indata()).putInt(inEnd() - indata() - (aggr ? 8 : 0)).putInt(bufflen());
		m.putInt(1).putInt(dataAccess).putInt(args.size());
		for (byte[] b : str)
			m.put(b);
		m.put(img, idsOffset(), 4 * args.size());
		m.put(img, idsOffset() - 8 * args.size(), 8 * args.size());
		int from = indata() + (aggr ? 8 : 0);
		m.put(img, from, outEnd() - from);
		return m.array();
	}

	/** The reply of the server: out data and indicators, then SQLSTATE and message on error. */
	public static class Reply {
		public final byte[] data;
		/** Offset of the SQLSTATE field: the length of the out data and indicators. */
		final int sqlStateOffset;

		Reply(byte[] data, int sqlStateOffset) {
			this.data = data;
			this.sqlStateOffset = sqlStateOffset;
		}

		ByteBuffer buf() {
			return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		}

		public int intAt(int off) {
			return buf().getInt(off);
		}

		public boolean nullAt(int indOff) {
			return buf().getInt(indOff) == -1;
		}

		public String latinAt(int off) {
			int n = off;
			while (n < data.length && data[n] != 0)
				n++;
			return new String(data, off, n - off, StandardCharsets.ISO_8859_1);
		}

		/** The SQLSTATE, or null when the call succeeded. */
		public String sqlState() {
			return data.length >= sqlStateOffset + 5 && data[sqlStateOffset] != 0 ? latinAt(sqlStateOffset).substring(0, 5) : null;
		}

		public String message() {
			return sqlState() == null ? null : latinAt(sqlStateOffset + 8);
		}

		@Override
		public String toString() {
			return sqlState() == null ? "ok" : sqlState() + " " + message();
		}
	}

	/** Reply offset of the value of the i-th non-IN argument and of its indicator. */
	public int outOffset(int i) {
		int p = 0;
		for (Arg a : args)
			if (!a.in()) {
				if (i-- == 0)
					return p;
				p += a.slot;
			}
		throw new IndexOutOfBoundsException();
	}

	public int indOffset(int i) {
		int p = 0, n = 0;
		for (Arg a : args)
			if (!a.in()) {
				p += a.slot;
				n++;
			}
		return p + 8 * i;
	}
}
