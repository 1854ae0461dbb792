package com.norsarel.teradata.fnc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.fnc.FncCall;
import stubs.fnc.FncCall.Reply;
import stubs.fnc.FncHost;
import stubs.fnc.NodeData;

/**
 * The fnc server's jobs as the node stand-in (stubs/fnc) drives them: one hybrid server of this
 * JVM (JServer.main, control and exec files, libjil events) and in-process calls through
 * Loader.ProcessRequest. Each routine job runs in both modes: executor 0, then in-process (-1).
 */
public class FncServerTest {
	/**
	 * Each value is passed as the mode argument to host.run, aggregate and table; 0 only works
	 * because startServer has already started executor 0.
	 */
	private static final int[] MODES = { 0, -1 };
	private static FncHost host;
	private static NodeData node;
	private static Path work;
	private static String jar;

	@BeforeClass
	public static void startServer() throws Exception {
		// userJar writes udf-classes and udf.jar here, and f5 installs that same udf.jar again
		// under another name.
		work = Paths.get("target/fnc-test").toAbsolutePath();
		node = new NodeData();
		host = FncHost.startHybrid(work, node);
		// The returned name is what every call passes as its jar; f5 expects this install, as
		// "udf" version 1, to be held under the loader key jarlib_udf_001.
		jar = host.installJar(userJar(work), "udf", 1);
		// A start that succeeds returns 0, as each startExecutor check in this class expects.
		assertEquals(0, host.startExecutor(0));
	}

	@AfterClass
	public static void stopServer() {
		FncHost.shutdown();
	}

	/** Compiles the routines under src/test/resources/fncudf into the user jar. */
	static Path userJar(Path work) throws Exception {
		// Package-private so that FncDefaultConnectionTest can build the same jar into its own
		// work directory.
		Path src = Paths.get("src/test/resources/fncudf"), classes = work.resolve("udf-classes");
		Files.createDirectories(classes);
		// Compiling against the location JServer was loaded from lets the routines see the
		// com.norsarel.teradata.fnc types, such as Context and Phase.
		String cp = new File(JServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> args;
		try (Stream<Path> s = Files.list(src)) {
			// Files.list does not descend into subdirectories, so only files directly under fncudf
			// are compiled.
			args = s.map(Path::toString).collect(Collectors.toList());
		}
		// Options go ahead of the source paths; for example the argument list becomes -d, the
		// classes path, -cp, cp, -nowarn, and then one path per source file.
		args.addAll(0, Arrays.asList("-d", classes.toString(), "-cp", cp, "-nowarn"));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// With null streams javac uses System.in, out and err, and a result other than 0 fails the
		// whole class setup.
		assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
		Path out = work.resolve("udf.jar");
		try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(out));
				Stream<Path> s = Files.walk(classes)) {
			// Only regular files become entries, so directories get none; the stream is cast to
			// Iterable so that it can be walked with for-each.
			for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
				// The entry name is the path relative to classes, which gives the package path,
				// for example fncudf/Udf.class.
				j.putNextEntry(new JarEntry(classes.relativize(p).toString()));
				Files.copy(p, j);
				j.closeEntry();
			}
		}
		return out;
	}

	private static FncCall udf(String method, FncCall.Arg... args) {
		return new FncCall(FncCall.UDF, "fncudf.Udf", method, jar, args);
	}

	/**
	 * Each Svc routine reports through one VARCHAR(100) output, which the tests read with
	 * latinAt(0).
	 */
	private static FncCall svc(String method, FncCall.Arg in) {
		return new FncCall(FncCall.UDF, "fncudf.Svc", method, jar, in, FncCall.varcharOut(100));
	}

	@Test
	public void f1StartExecutorAndAbortRunningCall() throws Exception {
		assertEquals(0, host.startExecutor(2));
		// send is followed by a 300 ms sleep so that the 20000 spin is already running when abort
		// reaches executor 2.
		host.send(2, udf("spin", FncCall.intIn(20000), FncCall.intOut()));
		Thread.sleep(300);
		assertEquals(0, host.abort(2));
		assertArrayEquals(new int[] { 3110, UDFParmPassMem.SEC_FAIL }, host.execStatus(2));
		// a server that is not running cannot be aborted
		assertEquals(-1, host.abort(9));
		// the executor starts again on the same file and serves calls
		assertEquals(0, host.startExecutor(2));
		assertEquals(42, host.call(2, udf("add1", FncCall.intIn(41), FncCall.intOut())).intAt(0));
	}

	@Test
	public void f2ScalarFunctions() throws Exception {
		for (int mode : MODES) {
			assertEquals(42, host.run(mode, udf("add1", FncCall.intIn(41), FncCall.intOut())).intAt(0));
			FncCall greet = udf("greet", FncCall.varcharIn("world", 20), FncCall.varcharOut(40));
			assertEquals("hello world", host.run(mode, greet).latinAt(0));
			// Latin 0x1a (U+FFFD in the routine) goes back as 0x1a
			assertEquals("hello a\u001a",
					host.run(mode, udf("greet", FncCall.varcharIn("a\u001a", 20), FncCall.varcharOut(40))).latinAt(0));
			// A null INTEGER input must come back with the null indicator set at indOffset(0); the
			// call with 21 checks that the indicator is cleared and the value is 42.
			FncCall twice = udf("twice", FncCall.integerIn(null), FncCall.integerOut());
			Reply r = host.run(mode, twice);
			assertTrue(r.nullAt(twice.indOffset(0)));
			r = host.run(mode, udf("twice", FncCall.integerIn(21), FncCall.integerOut()));
			assertEquals(42, r.intAt(0));
			assertFalse(r.nullAt(twice.indOffset(0)));
		}
	}

	@Test
	public void f2AggregateOverGroups() throws Exception {
		// A LinkedHashMap keeps the groups in insertion order. Group a gives sum 6 and count 3, so
		// 6 * 100 + 3 = 603; group b gives 30 * 100 + 2 = 3002.
		Map<String, int[]> groups = new LinkedHashMap<>();
		groups.put("a", new int[] { 1, 2, 3 });
		groups.put("b", new int[] { 10, 20 });
		for (int mode : MODES) {
			Map<String, Integer> r = host.aggregate(mode, "fncudf.Agg", "sumCount", jar, groups);
			assertEquals(Integer.valueOf(603), r.get("a"));
			assertEquals(Integer.valueOf(3002), r.get("b"));
		}
	}

	@Test
	public void f2TableFunctionRows() throws Exception {
		for (int mode : MODES) {
			// Returns one Reply per row; an input of 4 yields the squares 1, 4, 9 and 16.
			List<Reply> rows = host.table(mode, "fncudf.Tfn", "squares", jar, FncCall.intIn(4), FncCall.integerOut());
			assertEquals(Arrays.asList(1, 4, 9, 16), rows.stream().map(r -> r.intAt(0)).collect(Collectors.toList()));
		}
	}

	@Test
	public void f2ProcedureOutParameter() throws Exception {
		for (int mode : MODES) {
			// For an SP call the output is read at outOffset(0) instead of offset 0; here 6 * 7 =
			// 42.
			FncCall area = new FncCall(FncCall.SP, "fncudf.Udf", "area", jar, FncCall.intIn(6), FncCall.intIn(7),
					FncCall.intOut());
			Reply r = host.run(mode, area);
			assertEquals(null, r.sqlState());
			assertEquals(42, r.intAt(area.outOffset(0)));
			assertFalse(r.nullAt(area.indOffset(0)));
		}
	}

	@Test
	public void f2UserExceptionComesBackAsItsSqlState() throws Exception {
		for (int mode : MODES) {
			// An uncaught routine exception comes back as 38000, and its message names the
			// exception class and text. limit instead sets its own state, 38U01, and its message
			// is checked exactly.
			Reply r = host.run(mode, udf("boom", FncCall.intIn(5), FncCall.intOut()));
			assertEquals("38000", r.sqlState());
			assertTrue(r.message(), r.message().contains("IllegalStateException (bad value 5)"));
			r = host.run(mode, udf("limit", FncCall.intIn(7), FncCall.intOut()));
			assertEquals("38U01", r.sqlState());
			assertEquals("over the limit 7", r.message());
		}
	}

	@Test
	public void f2UnknownMethodIs39001() throws Exception {
		for (int mode : MODES) {
			Reply r = host.run(mode, udf("nosuch", FncCall.intIn(1), FncCall.intOut()));
			assertEquals("39001", r.sqlState());
			assertTrue(r.message(), r.message().endsWith(":8"));
			// a jar the node does not have
			r = host.run(mode, new FncCall(FncCall.UDF, "fncudf.Udf", "add1", "jarlib_gone_001.jar", FncCall.intIn(1),
					FncCall.intOut()));
			assertEquals("39001", r.sqlState());
			assertTrue(r.message(), r.message().endsWith(":" + JXSPExecution.ErrMissJar));
		}
	}

	@Test
	public void f3ServicesAnsweredByTheNode() throws Exception {
		for (int mode : MODES) {
			// The expected text is the node's user, session, host and request numbers joined by
			// '/'.
			Reply r = host.run(mode, svc("session", FncCall.intIn(0)));
			assertEquals(node.user + "/" + node.sessionNo + "/" + node.hostNo + "/" + node.requestNo, r.latinAt(0));

			// The trace size is taken before the call so that the check reads only the line this
			// call added.
			int traced = node.trace.size();
			r = host.run(mode, svc("band", FncCall.varcharIn("Job", 20)));
			assertEquals("nightly|" + node.queryBand, r.latinAt(0));
			assertTrue(node.traceText().toString(), node.traceText().get(traced).contains("tracing Job"));
			// a name not in the band is empty in both modes; the band's pairs and their number
			assertEquals("|" + node.queryBand, host.run(mode, svc("band", FncCall.varcharIn("Nope", 20))).latinAt(0));
			assertEquals("2|{App=fnctest, Job=nightly}", host.run(mode, svc("pairs", FncCall.intIn(0))).latinAt(0));
			// a name with an empty value is a pair
			String band = node.queryBand;
			// The band is restored in finally so that the next mode and later tests see the
			// original value.
			node.queryBand = "App=fnctest;Job=;";
			try {
				assertEquals("2|{App=fnctest, Job=}", host.run(mode, svc("pairs", FncCall.intIn(0))).latinAt(0));
			} finally {
				node.queryBand = band;
			}

			List<Reply> amp = host.table(mode, "fncudf.Tfn", "amp", jar, FncCall.intIn(0), FncCall.varcharOut(40));
			assertEquals(1, amp.size());
			assertEquals("1:3:false:6:2", amp.get(0).latinAt(0));

			// newLob returns an id; after the call the node's LOB holds 10 bytes, the original
			// five followed by them reversed.
			int blob = node.newLob(new byte[] { 1, 2, 3, 4, 5 });
			assertEquals("5:1:5", host.run(mode, svc("blob", FncCall.blobIn(blob))).latinAt(0));
			assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 5, 4, 3, 2, 1 }, node.lob(blob));

			int clob = node.newLob("abc".getBytes("ISO-8859-1"));
			assertEquals("3:abc", host.run(mode, svc("clob", FncCall.clobIn(clob))).latinAt(0));
			assertEquals("abc!", new String(node.lob(clob), "ISO-8859-1"));

			// a blob skipped to its end; a UNICODE clob read again after free, and searched
			FncCall reread = new FncCall(FncCall.UDF, "fncudf.Svc", "reread", jar,
					FncCall.blobIn(node.newLob(new byte[] { 1, 2, 3, 4, 5 })),
					FncCall.unicodeClobIn(node.newLob("hello".getBytes("UTF-16LE"))), FncCall.varcharOut(100));
			assertEquals("5:hello:hello:4", host.run(mode, reread).latinAt(0));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void f5ReleaseJarAndCleanUp() throws Exception {
		// Installing the same udf.jar under "rel" gives it a separate loader, jarlib_rel_001, that
		// can be dropped without touching the udf one.
		String rel = host.installJar(work.resolve("udf.jar"), "rel", 1);
		assertEquals(0, host.startExecutor(1));
		FncCall add1 = new FncCall(FncCall.UDF, "fncudf.Udf", "add1", rel, FncCall.intIn(1), FncCall.intOut());
		assertEquals(2, host.call(1, add1).intAt(0));
		assertArrayEquals(new int[] { 0, UDFParmPassMem.SEC_RESP }, host.releaseJar(1, rel));
		// a hybrid server keeps the jar's resources after the release
		assertEquals(2, host.call(1, add1).intAt(0));

		// Loaders is a private static map, so it is read by reflection; its keys are loader names
		// such as jarlib_rel_001.
		Field f = Loader.class.getDeclaredField("Loaders");
		f.setAccessible(true);
		Map<String, ?> loaders = (Map<String, ?>) f.get(null);
		assertTrue(loaders.containsKey("jarlib_rel_001"));
		host.dropJar(rel);
		// Once rel has been dropped, cleanup removes its loader, while the still-installed udf jar
		// keeps its own.
		Loader.CleanUpOldJars();
		assertFalse(loaders.containsKey("jarlib_rel_001"));
		assertTrue(loaders.containsKey("jarlib_udf_001"));
	}
}
