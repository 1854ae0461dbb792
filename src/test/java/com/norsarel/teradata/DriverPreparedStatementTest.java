/*
 * Runs prepared and plain statements over the shared con, and each test creates its own table. The
 * tests cover parameter metadata, typed round trips that include nulls, prepared batches with and
 * without a failing row, generated keys, and JDBC escape syntax with two driver functions. They
 * also end a slow SELECT SLEEP(20) by query timeout and by cancel. After each of those,
 * assertConnectionUsable runs one more query to show the connection still works.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/**
 * D5, D6, D8, D12, D14: prepared statements with parameters and their metadata, prepared batches,
 * generated keys, escapes, query timeout and cancel; the user name.
 */
public class DriverPreparedStatementTest extends StandInServerTest
{
	@Test
	public void preparedParametersAndTheirMetadata() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE events (id INTEGER NOT NULL, name VARCHAR(20), amount DECIMAL(8,2),"
					+ " d DATE, t TIME, ts TIMESTAMP(3))");
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO events VALUES (?, ?, ?, ?, ?, ?)"))
		{
			// Parameter metadata is available before any value is set; DECIMAL(8,2) reports
			// precision 8 and scale 2.
			ParameterMetaData pmd = ps.getParameterMetaData();
			assertEquals(6, pmd.getParameterCount());
			assertEquals(Types.INTEGER, pmd.getParameterType(1));
			assertEquals("INTEGER", pmd.getParameterTypeName(1));
			assertEquals("VARCHAR", pmd.getParameterTypeName(2));
			assertEquals(8, pmd.getPrecision(3));
			assertEquals(2, pmd.getScale(3));
			assertEquals(Types.DATE, pmd.getParameterType(4));

			ps.setInt(1, 1);
			ps.setString(2, "first");
			ps.setBigDecimal(3, new java.math.BigDecimal("12.50"));
			ps.setDate(4, Date.valueOf("2026-01-02"));
			ps.setTime(5, Time.valueOf("10:11:12"));
			// The column is TIMESTAMP(3), so the .345 milliseconds must come back exactly in the
			// select below.
			ps.setTimestamp(6, Timestamp.valueOf("2026-01-02 10:11:12.345"));
			assertEquals(1, ps.executeUpdate());

			ps.setInt(1, 2);
			// Every nullable column gets setNull with its own type; id is NOT NULL and keeps a
			// value.
			ps.setNull(2, Types.VARCHAR);
			ps.setNull(3, Types.DECIMAL);
			ps.setNull(4, Types.DATE);
			ps.setNull(5, Types.TIME);
			ps.setNull(6, Types.TIMESTAMP);
			assertEquals(1, ps.executeUpdate());
		}
		// One statement runs twice with different ids: row 1 must read back each value as it was
		// set, and row 2 must read null in every column.
		try (PreparedStatement ps = con.prepareStatement("SELECT name, amount, d, t, ts FROM events WHERE id = ?"))
		{
			ps.setInt(1, 1);
			try (ResultSet rs = ps.executeQuery())
			{
				assertTrue(rs.next());
				assertEquals("first", rs.getString(1));
				assertEquals(new java.math.BigDecimal("12.50"), rs.getBigDecimal(2));
				assertEquals(Date.valueOf("2026-01-02"), rs.getDate(3));
				assertEquals(Time.valueOf("10:11:12"), rs.getTime(4));
				assertEquals(Timestamp.valueOf("2026-01-02 10:11:12.345"), rs.getTimestamp(5));
				assertFalse(rs.next());
			}
			ps.setInt(1, 2);
			try (ResultSet rs = ps.executeQuery())
			{
				assertTrue(rs.next());
				assertNull(rs.getString(1));
				assertNull(rs.getBigDecimal(2));
				assertNull(rs.getDate(3));
				assertNull(rs.getTime(4));
				assertNull(rs.getTimestamp(5));
			}
		}
	}

	@Test
	public void preparedBatchGivesOneCountARow() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE batched (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(10))");
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO batched VALUES (?, ?)"))
		{
			for (int i = 1; i <= 3; i++)
			{
				ps.setInt(1, i);
				ps.setString(2, "row" + i);
				ps.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
		}
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*), MAX(name) FROM batched"))
		{
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
			assertEquals("row3", rs.getString(2));
		}
	}

	@Test
	public void booleanAsBitIsOneOrZero() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE flags (id INTEGER NOT NULL, flag INTEGER)");
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO flags VALUES (?, ?)"))
		{
			ps.setInt(1, 1);
			// setObject with Types.BIT must store Boolean.TRUE as 1 and FALSE as 0 in the INTEGER
			// column.
			ps.setObject(2, Boolean.TRUE, Types.BIT);
			assertEquals(1, ps.executeUpdate());
			ps.setInt(1, 2);
			ps.setObject(2, Boolean.FALSE, Types.BIT);
			assertEquals(1, ps.executeUpdate());
		}
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT flag FROM flags ORDER BY id"))
		{
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void preparedBatchWithADuplicateKeyFails() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE unique_rows (id INTEGER NOT NULL PRIMARY KEY)");
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO unique_rows VALUES (?)"))
		{
			// rows cleared from the batch are neither sent nor counted
			for (int id : new int[] { 7, 8 })
			{
				ps.setInt(1, id);
				ps.addBatch();
			}
			// After clearBatch the batch holds ids 1, 2 and 1, so its third row repeats the key of
			// its first.
			ps.clearBatch();
			for (int id : new int[] { 1, 2, 1 })
			{
				ps.setInt(1, id);
				ps.addBatch();
			}
			ps.executeBatch();
			fail("a batch with a duplicate key succeeded");
		}
		catch (BatchUpdateException e)
		{
			assertEquals(2801, e.getErrorCode());
			// One count per batched row, all EXECUTE_FAILED: the two valid rows are reported as
			// failed too, not as 1.
			assertArrayEquals(new int[] { Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED },
					e.getUpdateCounts());
		}
		// the failed request is undone as a whole
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM unique_rows"))
		{
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void generatedKeysComeBack() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE keyed (id INTEGER GENERATED ALWAYS AS IDENTITY, name VARCHAR(10), d DATE)");
			// The identity column gives the first insert key 1, so the prepared insert below must
			// get 2.
			assertEquals(1, st.executeUpdate("INSERT INTO keyed (name) VALUES ('a')", Statement.RETURN_GENERATED_KEYS));
			try (ResultSet rs = st.getGeneratedKeys())
			{
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}
		}
		// Naming the column id asks for that column only: the key result has a single column,
		// readable by the name id.
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO keyed (name, d) VALUES (?, ?)", new String[] { "id" }))
		{
			// Parameter metadata must still see the DATE type of d, although the statement was
			// prepared to return generated keys.
			assertEquals(Types.DATE, ps.getParameterMetaData().getParameterType(2));
			ps.setString(1, "b");
			ps.setDate(2, Date.valueOf("2026-05-06"));
			assertEquals(1, ps.executeUpdate());
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				assertTrue(rs.next());
				assertEquals(2, rs.getInt("id"));
				assertEquals(1, rs.getMetaData().getColumnCount());
			}
		}
	}

	@Test
	public void escapesAreComputed() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE lefts (x INTEGER, name VARCHAR(10))");
			st.executeUpdate("CREATE TABLE rights (x INTEGER, y INTEGER)");
			st.executeUpdate("INSERT INTO lefts VALUES (1, 'a_1'), (2, 'b_2'), (3, 'cc')");
			st.executeUpdate("INSERT INTO rights VALUES (1, 10)");
			// Each escape is translated before the server sees it: fn calls, d, t and ts literals,
			// the oj outer join and the LIKE escape character !. The pattern _!_% means any one
			// character, then a literal underscore, then anything, so a_1 and b_2 match and cc
			// does not. b_2 has no partner in rights, so its r.y is null.
			try (ResultSet rs = st.executeQuery("SELECT {fn UCASE(l.name)}, {fn SUBSTRING(l.name, 2, 2)}, {fn ABS(-4)}, r.y,"
					+ " {d '2026-03-04'}, {t '05:06:07'}, {ts '2026-03-04 05:06:07'}, {fn TERADATA_AMP_COUNT()}"
					+ " FROM {oj lefts l LEFT OUTER JOIN rights r ON l.x = r.x} WHERE l.name LIKE '_!_%' {escape '!'} ORDER BY l.x"))
			{
				assertTrue(rs.next());
				assertEquals("A_1", rs.getString(1));
				assertEquals("_1", rs.getString(2));
				assertEquals(4, rs.getInt(3));
				assertEquals(10, rs.getInt(4));
				assertEquals(Date.valueOf("2026-03-04"), rs.getDate(5));
				assertEquals(Time.valueOf("05:06:07"), rs.getTime(6));
				assertEquals(Timestamp.valueOf("2026-03-04 05:06:07"), rs.getTimestamp(7));
				assertEquals(2, rs.getInt(8)); // the AMPs the config reply announces
				assertTrue(rs.next());
				assertEquals("B_2", rs.getString(1));
				assertNull(rs.getObject(4));
				assertFalse(rs.next());
			}
		}
		// a session that starts a logon sequence gets its number from the server
		String url = url() + ",CONNECT_FUNCTION=1";
		try (Connection first = DriverManager.getConnection(url, "tester", "secret");
				Connection second = DriverManager.getConnection(url, "tester", "secret"))
		{
			// Two connections made with the same URL must each get a positive number, and the two
			// numbers must differ.
			long a = logonSequenceNumber(first), b = logonSequenceNumber(second);
			assertTrue(a > 0);
			assertTrue(a != b);
		}
	}

	private static long logonSequenceNumber(Connection c) throws SQLException
	{
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT {fn TERADATA_LOGON_SEQUENCE_NUMBER()}"))
		{
			assertTrue(rs.next());
			return rs.getLong(1);
		}
	}

	@Test(timeout = 15000)
	public void queryTimeoutEndsASlowStatement() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			// A one-second timeout against a 20-second sleep. If the timeout never fires, the
			// test's own 15-second limit fails the test; the server's code is checked as 802.
			st.setQueryTimeout(1);
			st.executeQuery("SELECT SLEEP(20)");
			fail("the slow statement was not timed out");
		}
		catch (SQLException e)
		{
			assertEquals(802, e.getErrorCode());
		}
		assertConnectionUsable();
	}

	@Test(timeout = 15000)
	public void cancelEndsARunningStatement() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			// Cancels from another thread after half a second, while executeQuery blocks the test
			// thread; any failure in the canceller is thrown only on that thread.
			Thread canceller = new Thread(() -> {
				try
				{
					Thread.sleep(500);
					st.cancel();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			canceller.start();
			try
			{
				st.executeQuery("SELECT SLEEP(20)");
				fail("the cancelled statement ran to its end");
			}
			catch (SQLException e)
			{
				assertEquals(751, e.getErrorCode());
			}
			// join makes sure cancel has returned before try-with-resources closes the statement.
			canceller.join();
		}
		assertConnectionUsable();
	}

	/**
	 * SLEEP(0) returns 0 at once, so this fails only if the timeout or cancel left the connection
	 * unable to run a query.
	 */
	private static void assertConnectionUsable() throws SQLException
	{
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT SLEEP(0)"))
		{
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void userNameIsTheLoggedOnUser() throws SQLException
	{
		// The user logged on as tester, and the name comes back in upper case as TESTER.
		assertEquals("TESTER", con.getMetaData().getUserName());
	}
}
