package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dbserver.DbServer;

/** D7: scrollable result sets over a result larger than one reply, and updatable result sets. */
public class DriverResultSetTest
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
	public void scrollingMovesOverAResultLargerThanOneReply() throws Exception
	{
		try (Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{
			st.executeUpdate("CREATE TABLE scrolled (id INTEGER, pad VARCHAR(100))");
			st.executeUpdate("INSERT INTO scrolled SELECT X, REPEAT('y', 90) FROM SYSTEM_RANGE(1, 3000)");
			try (ResultSet rs = st.executeQuery("SELECT id, pad FROM scrolled ORDER BY id"))
			{
				assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
				assertTrue(rs.last());
				assertEquals(3000, rs.getRow());
				assertEquals(3000, rs.getInt(1));
				assertTrue(rs.first());
				assertEquals(1, rs.getInt(1));
				assertTrue(rs.absolute(2500));
				assertEquals(2500, rs.getInt(1));
				assertTrue(rs.relative(-2000));
				assertEquals(500, rs.getInt(1));
				assertTrue(rs.previous());
				assertEquals(499, rs.getRow());
				assertTrue(rs.absolute(-1));
				assertEquals(3000, rs.getInt(1));
				rs.afterLast();
				assertTrue(rs.previous());
				assertEquals(3000, rs.getInt(1));
				rs.beforeFirst();
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
				assertFalse(rs.absolute(3001));
				assertTrue(rs.isAfterLast());
			}
		}
	}

	@Test
	public void updatableResultSetChangesTheTable() throws Exception
	{
		try (Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE))
		{
			st.executeUpdate("CREATE TABLE editable (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(20))");
			st.executeUpdate("INSERT INTO editable VALUES (1, 'one')");
			st.executeUpdate("INSERT INTO editable VALUES (2, 'two')");
			st.executeUpdate("INSERT INTO editable VALUES (3, 'three')");
			try (ResultSet rs = st.executeQuery("SELECT id, name FROM editable ORDER BY id"))
			{
				assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
				assertTrue(rs.absolute(2));
				rs.updateString(2, "TWO");
				rs.updateRow();
				rs.moveToInsertRow();
				rs.updateInt(1, 4);
				rs.updateString(2, "four");
				rs.insertRow();
				rs.moveToCurrentRow();
				assertTrue(rs.first());
				rs.deleteRow();
			}
			StringBuilder b = new StringBuilder();
			try (Statement q = con.createStatement(); ResultSet rs = q.executeQuery("SELECT id, name FROM editable ORDER BY id"))
			{
				while (rs.next())
					b.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
			}
			assertEquals("2TWO 3three 4four ", b.toString());
		}
	}

	@Test
	public void updatableQueryWithoutKeyIsDowngradedWithTJ500() throws Exception
	{
		try (Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE))
		{
			st.executeUpdate("CREATE TABLE keyless (id INTEGER, name VARCHAR(20))");
			st.executeUpdate("INSERT INTO keyless VALUES (1, 'one')");
			con.clearWarnings();
			try (ResultSet rs = st.executeQuery("SELECT id, name FROM keyless"))
			{
				assertEquals(ResultSet.CONCUR_READ_ONLY, rs.getConcurrency());
				SQLWarning w = con.getWarnings();
				assertTrue(String.valueOf(w), w != null && w.getMessage().contains("lacks unique index columns"));
				assertTrue(rs.next());
				rs.updateString(2, "uno");
				fail("updated a read-only result set");
			}
			catch (SQLException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains("not updatable"));
			}
		}
	}
}
