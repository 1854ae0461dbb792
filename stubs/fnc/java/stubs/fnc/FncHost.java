package stubs.fnc;

import static com.norsarel.teradata.fnc.UDFParmPassMem.*;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import com.norsarel.teradata.fnc.JServer;
import com.norsarel.teradata.fnc.Loader;

/**
 * Stand-in for the database node that hosts the fnc server. Hybrid mode: it writes the start-up
 * block and the control and exec files in the layout UDFParmPassMem reads, sets the system
 * properties JServer reads, calls JServer.main(), does the control handshake (op 7), starts
 * executors (op 1), sends calls (op 2), answers the server's FNC requests (SecCmdStat 3) from
 * its NodeData, aborts a running call (op 6) and releases a jar (op 5). In-process mode: it calls
 * Loader.ProcessRequest with the same request bytes, and answers FNCcall through libjil.
 */
public class FncHost {
	static final int VPROC = 7, THREADS = 4, CTL_EVENT = 0x5100 + VPROC, DBID = 1;
	static final long TIMEOUT = 20000;
	/** Node-owned areas of an exec file: aggregate interim storage, function context, aux block. */
	static final int INTERIM1 = 160000, INTERIM2 = 168000, INTERIM_CAP = 4096, FNCCTX = 176000, AUX = 180000;

	private static FncHost hybrid;

	public final Path work, lib;
	public final NodeData data;
	public final String fncJar;
	private MappedByteBuffer ctl;
	private final Map<Integer, MappedByteBuffer> exec = new HashMap<>();
	private final Map<Integer, Long> base = new HashMap<>();

	private FncHost(Path work, NodeData data) throws IOException {
		this.work = work.toAbsolutePath();
		this.lib = this.work.resolve("lib");
		this.data = data;
		Files.createDirectories(lib.resolve("tdbs_" + DBID));
		this.fncJar = fncJar(this.work.resolve("fnc.jar")).toString();
		System.setProperty("ParmPassMemPltInfo", "2");
		System.setProperty("ParmPassMemJavFncPath", fncJar);
		FncNode.data = data;
		// the node names its driver jar to the server (in-process JDBC): the build's, beside the server's classes
		try {
			Method m = Loader.class.getDeclaredMethod("SetJDBCdirect", String.class);
			m.setAccessible(true);
			m.invoke(null, Paths.get(JServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
					.resolveSibling("terajdbc4.jar").toString());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** A node host for in-process calls only. */
	public static FncHost inProcess(Path work, NodeData data) throws IOException {
		return new FncHost(work, data);
	}

	/** The jar of the fnc classes the server preloads Tbl/Phase/Context from (javFncPath). */
	static Path fncJar(Path out) throws IOException {
		Path src;
		try {
			src = Paths.get(JServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (!Files.isDirectory(src))
			return src;
		Path pkg = src.resolve("com/norsarel/teradata/fnc");
		try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(out)); Stream<Path> s = Files.list(pkg)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				j.putNextEntry(new JarEntry(src.relativize(p).toString().replace('\\', '/')));
				Files.copy(p, j);
				j.closeEntry();
			}
		}
		return out;
	}

	/** Installs a user jar the way the node keeps them: lib/tdbs_<db>/jarlib_<name>_<version>.jar. */
	public String installJar(Path jar, String name, int version) throws IOException {
		String f = String.format("jarlib_%s_%03d.jar", name, version);
		Files.copy(jar, lib.resolve("tdbs_" + DBID).resolve(f), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** The node drops an installed jar from disk. */
	public void dropJar(String file) throws IOException {
		Files.deleteIfExists(lib.resolve("tdbs_" + DBID).resolve(file));
	}

	// ---------------------------------------------------------------- hybrid mode

	private static MappedByteBuffer map(Path p) throws IOException {
		try (FileChannel c = FileChannel.open(p, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
			MappedByteBuffer m = c.map(FileChannel.MapMode.READ_WRITE, 0, Num_256K);
			m.order(ByteOrder.LITTLE_ENDIAN);
			return m;
		}
	}

	private static void cstr(ByteBuffer b, int pos, String s) {
		byte[] x = s.getBytes(StandardCharsets.ISO_8859_1);
		b.put(pos, x).put(pos + x.length, (byte) 0);
	}

	/**
	 * Starts the hybrid server of this JVM (once): start-up block, control file, JServer.main()
	 * and the control handshake (op 7).
	 */
	public static synchronized FncHost startHybrid(Path work, NodeData data) throws Exception {
		if (hybrid != null)
			return hybrid;
		FncHost h = new FncHost(work, data);
		Path w = h.work;
		for (String d : new String[] { "exec", "con", "log" })
			Files.createDirectories(w.resolve(d));
		MappedByteBuffer mem = map(w.resolve("mem.smf"));
		cstr(mem, P_JLogPath, w.resolve("log") + "/");
		cstr(mem, P_UDFServerMemPath, w.resolve("exec") + "/");
		cstr(mem, P_JSVServerMemPath, w.resolve("con") + "/");
		int s = UDFServSFMemSize;
		mem.putInt(s - 8, 1).putInt(s - 4, THREADS).putInt(s - 12, VPROC).putInt(s - 16, 0);
		h.ctl = map(w.resolve(String.format("con/hyb_%06djc.smf", VPROC)));
		h.ctl.putInt(P_OperationCode, UDF_OP_INIT_HYBRID).putInt(P_HybridServerPid, (int) ProcessHandle.current().pid());
		h.ctl.putInt(P_UDFFrame, CTL_EVENT);
		System.setProperty("memfile", w.resolve("mem.smf").toString());
		System.setProperty("memfd", "0");
		// the launcher's debug switch: with it the server logs to JLogPath instead of closing stdout/stderr
		JServer.debug = true;
		stdout = System.out;
		stderr = System.err;
		Thread t = new Thread(() -> {
			try {
				JServer.main();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "node-jserver");
		t.setDaemon(true);
		t.start();
		FncNode.signal(CTL_EVENT);
		if (!FncNode.await(CTL_EVENT, TIMEOUT) || h.ctl.getInt(P_SecCmdStat) != SEC_RESP)
			throw new IllegalStateException("hybrid server did not start");
		hybrid = h;
		return h;
	}

	private int control(int op, int secSrv) throws InterruptedException {
		synchronized (ctl) {
			ctl.put(P_SecSrvIndex, (byte) secSrv);
			ctl.putInt(P_ErrorReturn, 0).putInt(P_SecCmdStat, 0).putInt(P_OperationCode, op);
			FncNode.signal(CTL_EVENT);
			if (!FncNode.await(CTL_EVENT, TIMEOUT))
				throw new IllegalStateException("no control reply to op " + op);
			return ctl.getInt(P_ErrorReturn);
		}
	}

	static int execEvent(int secSrv) {
		return 0x6100 + secSrv;
	}

	/** Starts executor secSrv (op 1); returns the control's ErrorReturn. */
	public int startExecutor(int secSrv) throws Exception {
		MappedByteBuffer e = exec.get(secSrv);
		if (e == null) {
			e = map(work.resolve(String.format("exec/sec_%06d_%03d.smf", VPROC, secSrv)));
			exec.put(secSrv, e);
		}
		FncNode.drain(execEvent(secSrv));
		e.putLong(P_ServBaseAddr, 0);
		e.putLong(P_UDFFrame, execEvent(secSrv));
		int rc = control(UDF_OP_INIT, secSrv);
		base.put(secSrv, e.getLong(P_ServBaseAddr));
		return rc;
	}

	/** Aborts the call running on executor secSrv (op 6); returns the control's ErrorReturn. */
	public int abort(int secSrv) throws InterruptedException {
		return control(UDF_OP_ABORT_THREAD, secSrv);
	}

	/** ErrorReturn and SecCmdStat of executor secSrv's file. */
	public int[] execStatus(int secSrv) {
		ByteBuffer e = exec.get(secSrv);
		return new int[] { e.getInt(P_ErrorReturn), e.getInt(P_SecCmdStat) };
	}

	/** Releases a jar on executor secSrv (op 5); returns {ErrorReturn, SecCmdStat}. */
	public int[] releaseJar(int secSrv, String jarName) throws InterruptedException {
		MappedByteBuffer e = exec.get(secSrv);
		e.put(P_JarName, new byte[300]);
		cstr(e, P_JarName, jarName);
		e.putInt(P_SecCmdStat, 0).putInt(P_OperationCode, UDF_OP_RELEASE_JAR);
		FncNode.signal(execEvent(secSrv));
		serve(secSrv, e);
		return execStatus(secSrv);
	}

	/** Writes the frame of call c into executor secSrv's file and signals op 2. */
	public void send(int secSrv, FncCall c) {
		MappedByteBuffer e = exec.get(secSrv);
		long b = base.get(secSrv);
		int F = P_UDFFrame;
		data.requestNo++;
		e.put(F, new byte[c.end() + 2048]);
		e.put(F, c.image());
		for (int slot : c.pointerSlots())
			e.putLong(F + slot, b + F + e.getLong(F + slot));
		e.putLong(F, c.phase);
		e.putLong(F + 8, c.udftype == FncCall.AGGR ? b + FNCCTX : 0);
		e.putShort(P_EVLOpnFrameOp_op, (short) 0).put(P_EVLOpnFrameOp_udftype, c.udftype);
		e.putShort(P_EVLOpnFrameOp_dbid, (short) 0).putShort(P_EVLOpnFrameOp_dbid + 2, (short) DBID);
		e.putInt(P_EVLOpnFrameOp_framesize, c.outEnd()).putInt(P_EVLOpnFrameOp_outdataoffset, c.outdata())
				.putInt(P_EVLOpnFrameOp_indataoffset, c.indata());
		e.putShort(P_EVLOpnFrameOp_numargs, (short) c.args.size()).putShort(P_EVLOpnFrameOp_GenFlags, (short) 0);
		e.put(P_EVLOpnFrameOp_paramstyle, StyleJava).put(P_EVLOpnFrameOp_dataaccess, (byte) 0)
				.put(P_EVLOpnFrameOp_executemode, (byte) 0).putShort(P_EVLOpnFrameOp_chartype, (short) EVLLATIN1);
		e.put(P_EVLOpnFrameOp_cfunction, new byte[FNCMAXNAMELEN + 5]);
		cstr(e, P_EVLOpnFrameOp_cfunction, c.method);
		e.put(P_JavaLibraryPath, new byte[255]);
		cstr(e, P_JavaLibraryPath, lib + "/");
		e.putLong(P_udfargsoffset, F + c.idsOffset());
		e.putLong(P_freespace, F + c.end());
		e.putInt(P_vtype, 1);
		// the request writes to the node's trace table (tracing on)
		e.putShort(P_EVLOpnFrameOp_tracedbid, (short) 0).putShort(P_EVLOpnFrameOp_tracedbid + 2, (short) 1);
		e.putLong(P_Interim, INTERIM1).putLong(P_Interim + 8, INTERIM2);
		// the table-function service context: AMP of this request
		e.putLong(P_AuxDataOffset, AUX);
		e.put(AUX, (byte) 2).put(AUX + 1, (byte) 0).putShort(AUX + 2, (short) data.nodeId)
				.putShort(AUX + 4, (short) data.ampId).putShort(AUX + 6, (short) (data.lowestAmp() ? 1 : 0));
		e.putInt(P_ErrorReturn, 0).putInt(P_SecCmdStat, 0).putInt(P_OperationCode, UDF_OP_EXECUTE);
		FncNode.signal(execEvent(secSrv));
	}

	/** Answers FNC requests of executor secSrv until its response (SecCmdStat 4). */
	private void serve(int secSrv, MappedByteBuffer e) throws InterruptedException {
		while (true) {
			if (!FncNode.await(execEvent(secSrv), TIMEOUT))
				throw new IllegalStateException("no reply from executor " + secSrv);
			if (e.getInt(P_SecCmdStat) != SEC_RQST)
				return;
			int rc = data.hybrid(e, base.get(secSrv), e.getInt(P_ServerReqCode), e.getShort(P_ServerReqCode + 4),
					(int) e.getLong(P_ReqDataOffset), AUX);
			e.putInt(P_ReqErrorCode, rc).putInt(P_SecCmdStat, SEC_CONT);
			FncNode.signal(execEvent(secSrv));
		}
	}

	/** Waits for the reply of the call sent to secSrv, serving its FNC requests. */
	public FncCall.Reply await(int secSrv, FncCall c) throws InterruptedException {
		MappedByteBuffer e = exec.get(secSrv);
		serve(secSrv, e);
		int sqlStateOffset = c.bufflen() - c.replyStart();
		byte[] r = new byte[sqlStateOffset + 8 + 256];
		e.get(P_UDFFrame + c.outdata() + c.replyStart(), r);
		return new FncCall.Reply(r, sqlStateOffset);
	}

	/** One call on executor secSrv (op 2) and its reply. */
	public FncCall.Reply call(int secSrv, FncCall c) throws InterruptedException {
		send(secSrv, c);
		return await(secSrv, c);
	}

	// ---------------------------------------------------------------- in-process mode

	private static Loader inProcessLoader;

	/** One call through Loader.ProcessRequest (the node's JNI entry of in-process mode). */
	public synchronized FncCall.Reply inProcess(FncCall c) throws Exception {
		data.requestNo++;
		FncNode.data = data;
		boolean hyb = JServer.on_hybrid;
		// the run mode of the calling node; this stand-in serves both modes in one JVM
		JServer.on_hybrid = false;
		try {
			if (inProcessLoader == null)
				inProcessLoader = new Loader();
			Method m = Loader.class.getDeclaredMethod("ProcessRequest", byte[].class);
			m.setAccessible(true);
			byte[] r = (byte[]) m.invoke(inProcessLoader, (Object) c.message(lib + "/", fncJar));
			return new FncCall.Reply(r, c.bufflen() - c.replyStart());
		} finally {
			JServer.on_hybrid = hyb;
		}
	}

	// ---------------------------------------------------------------- multi-call jobs

	/** Where a call goes: an executor index, or -1 for in-process. */
	public FncCall.Reply run(int secSrv, FncCall c) throws Exception {
		return secSrv < 0 ? inProcess(c) : call(secSrv, c);
	}

	/**
	 * An aggregate over groups of INTEGER rows: AGR_INIT with a group's first row, AGR_DETAIL with
	 * each further row, AGR_FINAL once; the node keeps each group's interim storage between calls.
	 * Returns the final value per group (null for SQL NULL).
	 */
	public Map<String, Integer> aggregate(int secSrv, String cls, String method, String jars, Map<String, int[]> groups)
			throws Exception {
		Map<String, Integer> out = new LinkedHashMap<>();
		long ref = 0;
		for (Map.Entry<String, int[]> g : groups.entrySet()) {
			ref++;
			byte[] state = null;
			int[] rows = g.getValue();
			FncCall.Reply r = null;
			for (int i = 0; i <= rows.length; i++) {
				FncCall c = new FncCall(FncCall.AGGR, cls, method, jars, FncCall.intIn(i < rows.length ? rows[i] : 0),
						FncCall.integerOut());
				c.phase = i == 0 ? AGR_INIT : i < rows.length ? AGR_DETAIL : AGR_FINAL;
				c.ctxRef = ref;
				if (secSrv < 0) {
					r = inProcess(c);
				} else {
					MappedByteBuffer e = exec.get(secSrv);
					e.putInt(FNCCTX + 16, state == null ? INTERIM_CAP : state.length).putInt(FNCCTX + 32, 0);
					e.put(INTERIM1, new byte[INTERIM_CAP]);
					if (state != null)
						e.put(INTERIM1, state);
					r = call(secSrv, c);
					state = new byte[e.getInt(FNCCTX + 16)];
					e.get(INTERIM1, state);
				}
				if (r.sqlState() != null)
					throw new IllegalStateException("aggregate " + g.getKey() + ": " + r);
			}
			out.put(g.getKey(), r.nullAt(8) ? null : r.intAt(0));
		}
		return out;
	}

	/**
	 * A table function with one IN argument and one output column: TBL_INIT, TBL_BUILD until the
	 * function reports no more rows (SQLSTATE 02000, which the server passes in its message),
	 * TBL_END. Returns the reply of each row.
	 */
	public List<FncCall.Reply> table(int secSrv, String cls, String method, String jars, FncCall.Arg in, FncCall.Arg column)
			throws Exception {
		List<FncCall.Reply> rows = new ArrayList<>();
		for (int phase : new int[] { TBL_INIT, TBL_BUILD, TBL_END }) {
			data.tblPhase = phase;
			while (true) {
				FncCall.Reply r = run(secSrv, new FncCall(FncCall.TBL, cls, method, jars, in, column));
				if (r.sqlState() != null) {
					if (phase == TBL_BUILD && r.message().contains("02000"))
						break;
					throw new IllegalStateException("table function: " + r);
				}
				if (phase != TBL_BUILD)
					break;
				rows.add(r);
			}
		}
		return rows;
	}

	/**
	 * The node's end of the server JVM: the server only lets its control threads end the JVM, so
	 * the node lifts that guard before its own exit, and takes back the streams the server logged to.
	 */
	@SuppressWarnings("removal")
	public static void shutdown() {
		System.setSecurityManager(null);
		if (stdout != null) {
			System.setOut(stdout);
			System.setErr(stderr);
		}
	}

	/** The JVM's streams before the server redirected them to its log. */
	private static PrintStream stdout, stderr;

	/**
	 * java -cp target/classes:target/test-classes -Djava.library.path=target/native stubs.fnc.FncHost
	 * user.jar class method int [workdir]: runs the INTEGER function in hybrid and in-process mode.
	 * With -sp first (and target/fnc-server.jar in place of target/classes, the driver being in
	 * target/terajdbc4.jar only): runs the procedure (INTEGER IN, INTEGER OUT) in-process, its SQL
	 * going through its default connection to a stand-in database server on a free port.
	 */
	public static void main(String[] a) throws Exception {
		if (a.length == 5 && a[0].equals("-sp")) {
			NodeData data = new NodeData();
			data.database = new stubs.dbserver.DbServer(0, java.util.Collections.singletonMap(data.user, ""));
			FncHost h = inProcess(Paths.get("target/fnc-host"), data);
			FncCall c = new FncCall(FncCall.SP, a[2], a[3], h.installJar(Paths.get(a[1]), "user", 1),
					FncCall.intIn(Integer.parseInt(a[4])), FncCall.intOut());
			c.dataAccess = 1;
			FncCall.Reply r = h.inProcess(c);
			System.out.println("in-process " + a[3] + "(" + a[4] + ") = " + (r.sqlState() == null ? r.intAt(0) : r));
			System.exit(0);
		}
		if (a.length < 4) {
			System.err.println("usage: FncHost <user.jar> <class> <method> <int> [workdir]");
			System.exit(2);
		}
		PrintStream out = System.out;
		Path work = Paths.get(a.length > 4 ? a[4] : "target/fnc-host");
		NodeData data = new NodeData();
		FncHost h = startHybrid(work, data);
		out.println("hybrid server started, handshake done");
		String jar = h.installJar(Paths.get(a[0]), "user", 1);
		out.println("executor 0 start: " + h.startExecutor(0));
		FncCall c = new FncCall(FncCall.UDF, a[1], a[2], jar, FncCall.intIn(Integer.parseInt(a[3])), FncCall.intOut());
		FncCall.Reply r = h.call(0, c);
		out.println("hybrid " + a[2] + "(" + a[3] + ") = " + (r.sqlState() == null ? r.intAt(0) : r));
		r = h.inProcess(c);
		out.println("in-process " + a[2] + "(" + a[3] + ") = " + (r.sqlState() == null ? r.intAt(0) : r));
		out.println("server log: " + work.resolve("log"));
	}
}
