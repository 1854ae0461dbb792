package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norsarel.teradata.jdbc.console.ConsoleConnection;
import com.norsarel.teradata.jdbc_4.util.Errors;

import stubs.dbserver.DbServer;

/** D16 and D17: monitor and console sessions against the stand-in server. */
public class DriverPartitionTest
{
	private static DbServer server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception
	{
		Class.forName("com.norsarel.teradata.TeraDriver");
		server = new DbServer(0, Collections.singletonMap("TESTER", "secret"));
		url = "jdbc:teradata://127.0.0.1/DBS_PORT=" + server.getPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.close();
	}

	@Test
	public void monitorAnswersVersionAndSessions() throws SQLException
	{
		try (Connection sql = DriverManager.getConnection(url, "tester", "secret");
				Connection monitor = DriverManager.getConnection(url + ",PARTITION=MONITOR", "tester", "secret"))
		{
			PreparedStatement version = monitor.prepareStatement("MONITOR VERSION");
			assertTrue(version.execute());
			ResultSet rs = version.getResultSet();
			assertTrue(rs.next());
			assertEquals(org.h2.engine.Constants.FULL_VERSION, rs.getString(2));

			PreparedStatement sessions = monitor.prepareStatement("monitor session");
			assertTrue(sessions.execute());
			rs = sessions.getResultSet();
			int rows = 0;
			String partitions = "";
			while (rs.next())
			{
				rows++;
				assertEquals("TESTER", rs.getString(2));
				partitions += rs.getString(3) + " ";
			}
			assertEquals(2, rows);
			assertEquals("DBC/SQL MONITOR ", partitions);
		}
	}

	@Test
	public void unknownMonitorRequestGivesTJ527WithTheServersFailure() throws SQLException
	{
		try (Connection monitor = DriverManager.getConnection(url + ",PARTITION=MONITOR", "tester", "secret"))
		{
			monitor.prepareStatement("MONITOR NOTHING").execute();
			fail("an unknown monitor request succeeded");
		}
		catch (SQLException e)
		{
			assertEquals(Errors.getErrorDescriptor("TJ527").getCode(), e.getErrorCode());
			assertEquals(3706, e.getNextException().getErrorCode());
		}
	}

	@Test
	public void consoleUtilityPromptsCountsAndEnds() throws SQLException
	{
		try (Connection sql = DriverManager.getConnection(url, "tester", "secret");
				Connection console = DriverManager.getConnection(url + ",PARTITION=DBCCONS", "tester", "secret"))
		{
			sql.createStatement().executeUpdate("CREATE TABLE counted (id INTEGER)");
			sql.createStatement().executeUpdate("INSERT INTO counted VALUES (1)");
			sql.createStatement().executeUpdate("INSERT INTO counted VALUES (2)");
			Statement st = console.createStatement();

			ResultSet rs = st.executeQuery("START ROWCOUNT");
			assertTrue(rs.next());
			assertTrue(rs.next());
			assertEquals("  COUNTED", rs.getString(1));
			assertTrue(((ConsoleConnection) console).getPromptMode());

			rs = st.executeQuery("counted");
			assertTrue(rs.next());
			assertEquals("COUNTED: 2 row(s)", rs.getString(1));

			rs = st.executeQuery("quit");
			assertTrue(rs.next());
			assertFalse(rs.next());
			assertFalse(((ConsoleConnection) console).getPromptMode());
		}
	}
}
