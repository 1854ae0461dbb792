package com.norsarel.teradata.fnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dbserver.DbServer;
import stubs.fnc.FncCall;
import stubs.fnc.FncCall.Reply;
import stubs.fnc.FncHost;
import stubs.fnc.NodeData;

/**
 * A Java procedure's SQL through its default connection (jobs F4/D20): the node stand-in calls it
 * in-process, the fnc server loads the driver from the node's terajdbc4.jar and the node relays
 * the driver's pipe to a session of the stand-in database server logged on as the caller. Runs
 * where the JVM holds the fnc server without the driver, as on a node (the build's
 * fnc-default-connection test run).
 */
public class FncDefaultConnectionTest {
	private static DbServer database;
	private static FncHost host;
	private static String jar;

	@BeforeClass
	public static void startNode() throws Exception {
		Assume.assumeTrue("the driver must come from its jar alone",
				ClassLoader.getSystemResource("com/norsarel/teradata/TeraDriver.class") == null);
		Path work = Paths.get("target/fnc-sp-test").toAbsolutePath();
		NodeData node = new NodeData();
		database = new DbServer(0, Collections.singletonMap(node.user, ""));
		node.database = database;
		host = FncHost.inProcess(work, node);
		jar = host.installJar(FncServerTest.userJar(work), "sp", 1);
	}

	@AfterClass
	public static void stopDatabase() throws Exception {
		if (database != null)
			database.close();
	}

	private static FncCall sp(String method, FncCall.Arg... args) {
		FncCall c = new FncCall(FncCall.SP, "fncudf.Sp", method, jar, args);
		c.dataAccess = 1;
		return c;
	}

	@Test
	public void f4ProcedureSqlRunsInTheCallersSession() throws Exception {
		FncCall fill = sp("fill", FncCall.intIn(4), FncCall.intOut());
		Reply r = host.inProcess(fill);
		assertEquals(r.toString(), null, r.sqlState());
		assertEquals(10, r.intAt(fill.outOffset(0)));
	}

	@Test
	public void f4DynamicResultSetIsHandedOnFromTheDefaultConnectionOnly() throws Exception {
		FncCall squares = sp("squares", FncCall.intIn(3), FncCall.intOut(), FncCall.resultSets());
		Reply r = host.inProcess(squares);
		assertEquals(r.toString(), null, r.sqlState());
		assertEquals(1, r.intAt(squares.outOffset(0)));
		// the driver refuses another connection's result set (8026), which the server reports in its own words
		r = host.inProcess(sp("foreign", FncCall.intIn(database.getPort()), FncCall.intOut(), FncCall.resultSets()));
		assertEquals("39001", r.sqlState());
		assertTrue(r.message(), r.message().contains("The result set can only be returned from default local connection."));
	}

	@Test
	public void f4SqlErrorComesBackWithTheServersCode() throws Exception {
		Reply r = host.inProcess(sp("missing", FncCall.intIn(0), FncCall.intOut()));
		assertEquals("39001", r.sqlState());
		assertTrue(r.message(), r.message().contains("[Error 3807]"));
	}
}
