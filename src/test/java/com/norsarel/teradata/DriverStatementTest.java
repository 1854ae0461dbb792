/*
 * Runs plain Statement work against the shared connection. One test reads a table with a column of
 * each common type through typed getters and its metadata. Others cover a query whose rows arrive
 * over several replies, update counts for DDL and DML, a request of four statements walked result
 * by result, and a query on a missing table. Each test creates its own table and checks values
 * traced from the rows it inserts.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/** D3 and D4: queries, typed getters, result metadata, a result larger than one reply; update counts, a request of several statements, and an SQL error. */
public class DriverStatementTest extends StandInServerTest
{
	@Test
	public void typedGettersAndMetadata() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE typed (i INTEGER, s SMALLINT, b BIGINT, d DECIMAL(10,2), f FLOAT,"
					+ " c CHAR(5), v VARCHAR(20), dt DATE, tm TIME, ts TIMESTAMP)");
			st.executeUpdate("INSERT INTO typed VALUES (-7, 300, 9000000000, 12345678.91, 1.5, 'ab', 'hello',"
					+ " DATE '2024-02-29', TIME '12:34:56', TIMESTAMP '2024-01-02 03:04:05.678')");
			// NULLS LAST sorts the all-NULL row last, so it is the second row read.
			st.executeUpdate("INSERT INTO typed VALUES (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
			try (ResultSet rs = st.executeQuery("SELECT * FROM typed ORDER BY i NULLS LAST"))
			{
				// Metadata is read before the first next, so it does not need the cursor on a row.
				ResultSetMetaData md = rs.getMetaData();
				assertEquals(10, md.getColumnCount());
				// Unquoted column names are reported in upper case.
				assertEquals("I", md.getColumnName(1));
				int[] types = { Types.INTEGER, Types.SMALLINT, Types.BIGINT, Types.DECIMAL, Types.FLOAT, Types.CHAR,
						Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP };
				for (int i = 0; i < types.length; i++)
					assertEquals("column " + (i + 1), types[i], md.getColumnType(i + 1));
				assertEquals(10, md.getPrecision(4));
				assertEquals(2, md.getScale(4));
				assertEquals(ResultSetMetaData.columnNullable, md.isNullable(1));

				assertTrue(rs.next());
				assertEquals(-7, rs.getInt(1));
				assertEquals(300, rs.getShort(2));
				assertEquals(9000000000L, rs.getLong(3));
				assertEquals(new BigDecimal("12345678.91"), rs.getBigDecimal(4));
				assertEquals(1.5, rs.getDouble(5), 0);
				// CHAR(5) pads 'ab' with three spaces to its full length.
				assertEquals("ab   ", rs.getString(6));
				assertEquals("hello", rs.getString("V"));
				assertEquals("2024-02-29", rs.getDate(8).toString());
				assertEquals("12:34:56", rs.getTime(9).toString());
				assertEquals("2024-01-02 03:04:05.678", rs.getTimestamp(10).toString());

				assertTrue(rs.next());
				// A NULL INTEGER reads as 0, and wasNull right after tells it from a real 0.
				assertEquals(0, rs.getInt(1));
				assertTrue(rs.wasNull());
				assertNull(rs.getBigDecimal(4));
				assertNull(rs.getString(7));
				assertNull(rs.getDate(8));
				assertNull(rs.getTimestamp(10));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	public void resultLargerThanOneReplyIsReadThroughContinue() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE big (id INTEGER, pad VARCHAR(100))");
			// about 100 bytes a row: 3000 rows need five replies of at most 65104 bytes
			assertEquals(3000, st.executeUpdate("INSERT INTO big SELECT X, REPEAT('y', 90) FROM SYSTEM_RANGE(1, 3000)"));
			try (ResultSet rs = st.executeQuery("SELECT id, pad FROM big ORDER BY id"))
			{
				int rows = 0;
				while (rs.next())
				{
					rows++;
					// Ids come back in order from 1 to 3000, so each row's id must equal the
					// running count.
					assertEquals(rows, rs.getInt(1));
					assertEquals(90, rs.getString(2).length());
				}
				assertEquals(3000, rows);
			}
		}
	}

	@Test
	public void executeUpdateGivesTheRowCount() throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			// DDL changes no rows, so it returns 0.
			assertEquals(0, st.executeUpdate("CREATE TABLE counted (x INTEGER)"));
			assertEquals(3, st.executeUpdate("INSERT INTO counted SELECT X FROM SYSTEM_RANGE(1, 3)"));
			// Only x = 2 and x = 3 match x > 1, so two rows change. The delete then finds only x =
			// 1.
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
			// execute returns false because the first result is the first insert's update count,
			// not a result set.
			assertFalse(st.execute("INSERT INTO multi VALUES (1);INSERT INTO multi VALUES (2);"
					+ "SELECT SUM(x) FROM multi;UPDATE multi SET x = x + 1"));
			assertEquals(1, st.getUpdateCount());
			// getMoreResults returns true only when the next result is a result set. For an update
			// count it returns false, and getUpdateCount gives the count.
			assertFalse(st.getMoreResults());
			assertEquals(1, st.getUpdateCount());
			assertTrue(st.getMoreResults());
			try (ResultSet rs = st.getResultSet())
			{
				assertTrue(rs.next());
				// The two inserts added 1 and 2, so the sum is 3.
				assertEquals(3, rs.getInt(1));
			}
			assertFalse(st.getMoreResults());
			// The final update changes both rows.
			assertEquals(2, st.getUpdateCount());
			assertFalse(st.getMoreResults());
			// False together with -1 means no results remain.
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
			// The server's error code and message reach the SQLException, and the message names
			// the table in upper case.
			assertEquals(3807, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_TABLE"));
		}
	}
}
