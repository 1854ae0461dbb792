/*
 * Opens sessions beside the shared con and checks what each one answers: MONITOR and DBCCONS
 * partitions, and FastLoad connections with one or two data sessions. partitions lists the
 * partition of every session the monitor reports, which lets a test count the sessions a
 * connection opened. count reads a table through con to see what a FastLoad commit made visible.
 * Rows the target refuses are reported through chained exceptions and a warning.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertArrayEquals;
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

import org.junit.Test;

import com.norsarel.teradata.jdbc.console.ConsoleConnection;
import com.norsarel.teradata.jdbc.fastload.FastLoadManagerPreparedStatement;
import com.norsarel.teradata.jdbc_4.util.Errors;

/** D15, D16 and D17: FastLoad, monitor and console sessions against the stand-in server. */
public class DriverPartitionTest extends StandInServerTest
{
	/** MONITOR SESSION's partitions, one per logged-on session, in session order. */
	private static String partitions(Connection monitor) throws SQLException
	{
		// In each row, column 2 is the user and column 3 is the partition. Every session must
		// belong to TESTER, and each partition is followed by a blank, which the expected strings
		// keep.
		PreparedStatement sessions = monitor.prepareStatement("monitor session");
		assertTrue(sessions.execute());
		ResultSet rs = sessions.getResultSet();
		String partitions = "";
		while (rs.next())
		{
			assertEquals("TESTER", rs.getString(2));
			partitions += rs.getString(3) + " ";
		}
		return partitions;
	}

	private static int count(String table) throws SQLException
	{
		// Reads through the shared con, not the FastLoad connection, so the count is what another
		// session sees.
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void monitorAnswersVersionAndSessions() throws SQLException
	{
		try (Connection monitor = DriverManager.getConnection(url() + ",PARTITION=MONITOR", "tester", "secret"))
		{
			PreparedStatement version = monitor.prepareStatement("MONITOR VERSION");
			assertTrue(version.execute());
			ResultSet rs = version.getResultSet();
			assertTrue(rs.next());
			// The second column must equal the full version of the H2 engine, and only two
			// sessions are listed: the DBC/SQL session of con and this MONITOR one.
			assertEquals(org.h2.engine.Constants.FULL_VERSION, rs.getString(2));
			assertEquals("DBC/SQL MONITOR ", partitions(monitor));
		}
	}

	@Test
	public void unknownMonitorRequestGivesTJ527WithTheServersFailure() throws SQLException
	{
		try (Connection monitor = DriverManager.getConnection(url() + ",PARTITION=MONITOR", "tester", "secret"))
		{
			monitor.prepareStatement("MONITOR NOTHING").execute();
			fail("an unknown monitor request succeeded");
		}
		catch (SQLException e)
		{
			// The driver's TJ527 error comes first, and the server's own failure, code 3706, is
			// chained behind it as the next exception.
			assertEquals(Errors.getErrorDescriptor("TJ527").getCode(), e.getErrorCode());
			assertEquals(3706, e.getNextException().getErrorCode());
		}
	}

	@Test
	public void consoleUtilityPromptsCountsAndEnds() throws SQLException
	{
		con.createStatement().executeUpdate("CREATE TABLE counted (id INTEGER)");
		con.createStatement().executeUpdate("INSERT INTO counted VALUES (1)");
		con.createStatement().executeUpdate("INSERT INTO counted VALUES (2)");
		try (Connection console = DriverManager.getConnection(url() + ",PARTITION=DBCCONS", "tester", "secret"))
		{
			Statement st = console.createStatement();
			// The reply is lines of text, one per row, with COUNTED on its own indented line, and
			// the console is left in prompt mode so the next request is read as a table name.
			ResultSet rs = st.executeQuery("START ROWCOUNT");
			String lines = "";
			while (rs.next())
				lines += rs.getString(1) + "\n";
			assertTrue(lines, lines.contains("\n  COUNTED\n"));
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

	@Test
	public void fastLoadSharesBatchedRowsBetweenTwoDataSessions() throws SQLException
	{
		con.createStatement().executeUpdate("CREATE TABLE loaded (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(20))");
		try (Connection fastLoad = DriverManager.getConnection(url() + ",TYPE=FASTLOAD,SESSIONS=2", "tester", "secret");
				Connection monitor = DriverManager.getConnection(url() + ",PARTITION=MONITOR", "tester", "secret"))
		{
			// With autocommit off, the executed batch stays invisible to con until commit: 0 rows
			// before it and 5 after.
			fastLoad.setAutoCommit(false);
			PreparedStatement ps = fastLoad.prepareStatement("INSERT INTO loaded VALUES (?, ?)");
			assertTrue(ps instanceof FastLoadManagerPreparedStatement);
			for (int i = 1; i <= 5; i++)
			{
				ps.setInt(1, i);
				ps.setString(2, "row " + i);
				ps.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, ps.executeBatch());
			// this class's, the application, monitor and control sessions, and two data sessions
			assertEquals("DBC/SQL DBC/SQL MONITOR DBC/SQL FASTLOAD FASTLOAD ", partitions(monitor));
			assertEquals(0, count("loaded"));

			fastLoad.commit();
			assertEquals(5, count("loaded"));

			// a statement that is not an INSERT runs as an ordinary prepared statement
			PreparedStatement update = fastLoad.prepareStatement("UPDATE loaded SET name = ? WHERE id = ?");
			assertFalse(update instanceof FastLoadManagerPreparedStatement);
			update.setString(1, "changed");
			update.setInt(2, 3);
			assertEquals(1, update.executeUpdate());
		}
	}

	@Test
	public void fastLoadRowTheTargetRefusesGoesToTheErrorTable() throws SQLException
	{
		con.createStatement().executeUpdate("CREATE TABLE unique_ids (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(20))");
		try (Connection fastLoad = DriverManager.getConnection(url() + ",TYPE=FASTLOAD,SESSIONS=1", "tester", "secret"))
		{
			fastLoad.setAutoCommit(false);
			PreparedStatement ps = fastLoad.prepareStatement("INSERT INTO unique_ids (id, name) VALUES (?, ?)");
			// Id 1 appears twice, so the third row breaks the primary key: two rows reach
			// UNIQUE_IDS and one goes to the error table named below.
			int[] ids = { 1, 2, 1 };
			for (int id : ids)
			{
				ps.setInt(1, id);
				ps.setString(2, "id " + id);
				ps.addBatch();
			}
			ps.executeBatch();
			try
			{
				fastLoad.commit();
				fail("a duplicate row was not reported");
			}
			catch (SQLException e)
			{
				String found = "";
				// Walks the exception chain and keeps the text after " : " of each TJ472 or TJ473
				// error, one per line. The first line gives the error-table row count, and later
				// lines give the refused row's column values.
				for (SQLException x = e; x != null; x = x.getNextException())
					if (x.getErrorCode() == Errors.getErrorDescriptor("TJ472").getCode()
							|| x.getErrorCode() == Errors.getErrorDescriptor("TJ473").getCode())
						found += x.getMessage().substring(x.getMessage().indexOf(" : ") + 3) + "\n";
				assertTrue(found, found.startsWith("A row count of 1 was found in FastLoad table \"TESTER\".\"UNIQUE_IDS_ERR_2\""));
				assertTrue(found, found.contains("\nID=1\nNAME=id 1\n"));
			}
			// A TJ476 warning is left on the prepared statement even though commit threw.
			assertEquals(Errors.getErrorDescriptor("TJ476").getCode(), ps.getWarnings().getErrorCode());
		}
		// Checked after the FastLoad connection is closed: both distinct ids stayed in the table.
		assertEquals(2, count("unique_ids"));
	}
}
