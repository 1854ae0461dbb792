package com.norsarel.teradata;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.dbserver.DbServer;

/** The driver tests' stand-in database server (a free port) and one connection to it, shared by the tests of a class. */
public abstract class StandInServerTest
{
	protected static DbServer server;
	protected static Connection con;

	@BeforeClass
	public static void start() throws Exception
	{
		Class.forName("com.norsarel.teradata.TeraDriver");
		server = new DbServer(0, Collections.singletonMap("TESTER", "secret"));
		con = DriverManager.getConnection(url(), "tester", "secret");
	}

	/** The server's URL; options follow after a comma. */
	protected static String url()
	{
		return "jdbc:teradata://127.0.0.1/DBS_PORT=" + server.getPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		con.close();
		server.close();
	}
}
