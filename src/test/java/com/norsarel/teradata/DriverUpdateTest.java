package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dbserver.DbServer;

/** D4: update counts, a request of several statements, and an SQL error. */
public class DriverUpdateTest
{
	private static DbServer server;
	private static Connection con;

	@BeforeClass
	public static void start() throws Exception
	{
		Class.forName("com.norsarel.teradata.TeraDriver");
		server = new DbServer(0, Collections.singletonMap("TESTER", "secret"));
		con = DriverManager.getConnection("jdbc:teradata://127.0.0.1/DBS_PORT=" + server.getPort(), "tester", "secret");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		con.close();
		server.close();
	}

	@Test
	public void executeUpdateGivesTheRowCount() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			assertEquals(0, st.executeUpdate("CREATE TABLE counted (x INTEGER)"));
			assertEquals(3, st.executeUpdate("INSERT INTO counted SELECT X FROM SYSTEM_RANGE(1, 3)"));
			assertEquals(2, st.executeUpdate("UPDATE counted SET x = x * 10 WHERE x > 1"));
			assertEquals(1, st.executeUpdate("DELETE FROM counted WHERE x = 1"));
		}
	}

	@Test
	public void multiStatementRequestGivesEachResult() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE multi (x INTEGER)");
			assertFalse(st.execute("INSERT INTO multi VALUES (1);INSERT INTO multi VALUES (2);"
					+ "SELECT SUM(x) FROM multi;UPDATE multi SET x = x + 1"));
			assertEquals(1, st.getUpdateCount());
			assertFalse(st.getMoreResults());
			assertEquals(1, st.getUpdateCount());
			assertTrue(st.getMoreResults());
			try (ResultSet rs = st.getResultSet())
			{
				assertTrue(rs.next());
				assertEquals(3, rs.getInt(1));
			}
			assertFalse(st.getMoreResults());
			assertEquals(2, st.getUpdateCount());
			assertFalse(st.getMoreResults());
			assertEquals(-1, st.getUpdateCount());
		}
	}

	@Test
	public void sqlErrorCarriesTheServersCodeAndMessage() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeQuery("SELECT * FROM no_such_table");
			fail("query of a missing table succeeded");
		}
		catch (SQLException e)
		{
			assertEquals(3807, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_TABLE"));
		}
	}
}
