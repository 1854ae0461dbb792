/*
 * Starts two servers of its own, one in the default mode and one set to ANSI transaction
 * semantics, and connects to each with the matching TMODE. A shared helper uses a second
 * connection to check that autocommitted rows are visible and uncommitted rows are not. It also
 * checks that rollback and commit take effect. A further test reads another connection's open work
 * under READ UNCOMMITTED.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;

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

/** D13: autocommit, commit and rollback in TERA and ANSI mode, and the isolation level. */
public class DriverTransactionTest
{
	private static DbServer tera, ansi;

	@BeforeClass
	public static void start() throws Exception
	{
		// Loads the driver class so DriverManager can find it for jdbc:teradata URLs.
		Class.forName("com.norsarel.teradata.TeraDriver");
		// Both servers start with port 0 and accept user TESTER. connect reads each server's port
		// back through getPort.
		tera = new DbServer(0, Collections.singletonMap("TESTER", "secret"));
		ansi = new DbServer(0, Collections.singletonMap("TESTER", "secret"));
		ansi.setTransactionSemantics('A');
	}

	@AfterClass
	public static void stop() throws Exception
	{
		tera.close();
		ansi.close();
	}

	private static Connection connect(DbServer server, String mode) throws SQLException
	{
		return DriverManager.getConnection("jdbc:teradata://127.0.0.1/DBS_PORT=" + server.getPort() + ",TMODE=" + mode,
				"tester", "secret");
	}

	private static int count(Connection con, String table) throws SQLException
	{
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table))
		{
			// COUNT(*) always yields one row, so the result of next is not checked.
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void run(Connection con, String sql) throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate(sql);
		}
	}

	/** Rows of the first connection as the second one sees them, after autocommit, rollback and commit. */
	private static void commitAndRollback(DbServer server, String mode) throws SQLException
	{
		try (Connection con = connect(server, mode); Connection other = connect(server, mode))
		{
			run(con, "CREATE TABLE tx_" + mode + " (x INTEGER)");
			run(con, "INSERT INTO tx_" + mode + " VALUES (1)");
			assertEquals("autocommitted", 1, count(other, "tx_" + mode));

			// Traced: one row was autocommitted. A second row is seen only by its own connection
			// and is then rolled back. A third row is committed, so the other connection ends at
			// 2.
			con.setAutoCommit(false);
			run(con, "INSERT INTO tx_" + mode + " VALUES (2)");
			assertEquals("uncommitted, own view", 2, count(con, "tx_" + mode));
			assertEquals("uncommitted, other view", 1, count(other, "tx_" + mode));
			con.rollback();
			assertEquals("rolled back", 1, count(con, "tx_" + mode));

			run(con, "INSERT INTO tx_" + mode + " VALUES (3)");
			con.commit();
			assertEquals("committed", 2, count(other, "tx_" + mode));
		}
	}

	@Test
	public void teraMode() throws SQLException
	{
		commitAndRollback(tera, "TERA");
	}

	@Test
	public void ansiMode() throws SQLException
	{
		commitAndRollback(ansi, "ANSI");
	}

	@Test
	public void readUncommittedSeesOpenWork() throws SQLException
	{
		try (Connection con = connect(tera, "TERA"); Connection other = connect(tera, "TERA"))
		{
			run(con, "CREATE TABLE dirty (x INTEGER)");
			other.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, other.getTransactionIsolation());
			con.setAutoCommit(false);
			run(con, "INSERT INTO dirty VALUES (1)");
			// The reading connection sees the uncommitted row, and after the rollback the row is
			// gone.
			assertEquals(1, count(other, "dirty"));
			con.rollback();
			assertEquals(0, count(other, "dirty"));
		}
	}
}
