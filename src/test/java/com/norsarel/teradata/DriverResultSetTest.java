/*
 * Exercises the driver's result-set features against tables each test creates. It covers scrolling
 * both ways over 3000 rows, changes made through an updatable result set and checked with a
 * separate query, and the fall back to read-only when a query has no key. It also checks an
 * integer date read as a java.sql.Date, and BLOB and CLOB values read and written through the
 * driver's Blob and Clob. The class setup replaces the inherited shared connection with one that
 * names a LOB temp table, so every test here runs on that connection. Small helpers build
 * repeatable byte and character data of a given length and drain streams and readers, so large LOB
 * contents can be compared whole.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * D7: scrollable result sets over a result larger than one reply, and updatable result sets. D9: BLOB
 * and CLOB columns read through the driver's Blob and Clob, written through them with LOB_TEMP_TABLE,
 * and LOB parameters.
 */
public class DriverResultSetTest extends StandInServerTest
{
	/**
	 * Length of the large BLOB and CLOB values, in bytes and characters, that are written as
	 * streams and read back.
	 */
	private static final int BIG = 100000;

	/** The shared connection names the LOB_TEMP_TABLE that Blob and Clob writes go through. */
	@BeforeClass
	public static void createLobTempTable() throws Exception
	{
		// JUnit runs a superclass @BeforeClass before this one, so con is already open here and
		// must be closed before it is replaced.
		con.close();
		con = DriverManager.getConnection(url() + ",LOB_TEMP_TABLE=lob_temp", "tester", "secret");
		try (Statement st = con.createStatement())
		{
			// Created through the new connection, so the table named in LOB_TEMP_TABLE exists
			// before any test writes through a Blob or Clob.
			st.executeUpdate("CREATE TABLE lob_temp (id INTEGER NOT NULL PRIMARY KEY, bval BLOB, cval CLOB)");
		}
	}

	@Test
	public void scrollingMovesOverAResultLargerThanOneReply() throws Exception
	{
		try (Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{
			st.executeUpdate("CREATE TABLE scrolled (id INTEGER, pad VARCHAR(100))");
			// Each row carries 90 padding characters so that the 3000 rows take more than one
			// reply.
			st.executeUpdate("INSERT INTO scrolled SELECT X, REPEAT('y', 90) FROM SYSTEM_RANGE(1, 3000)");
			try (ResultSet rs = st.executeQuery("SELECT id, pad FROM scrolled ORDER BY id"))
			{
				assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
				assertTrue(rs.last());
				assertEquals(3000, rs.getRow());
				assertEquals(3000, rs.getInt(1));
				assertTrue(rs.first());
				assertEquals(1, rs.getInt(1));
				// Jumping back and forth across the whole result shows that rows from both its
				// early and late parts stay reachable.
				assertTrue(rs.absolute(2500));
				assertEquals(2500, rs.getInt(1));
				// relative counts from the current row, so 2500 - 2000 gives row 500, and previous
				// then lands on 499.
				assertTrue(rs.relative(-2000));
				assertEquals(500, rs.getInt(1));
				assertTrue(rs.previous());
				assertEquals(499, rs.getRow());
				// A negative absolute counts from the end, so -1 is the last row, 3000.
				assertTrue(rs.absolute(-1));
				assertEquals(3000, rs.getInt(1));
				rs.afterLast();
				assertTrue(rs.previous());
				assertEquals(3000, rs.getInt(1));
				rs.beforeFirst();
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
				// Row 3001 does not exist, so absolute returns false and leaves the cursor after
				// the last row.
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
				// Row 2 is changed in place, and then a row with id 4 is added through the insert
				// row.
				assertTrue(rs.absolute(2));
				rs.updateString(2, "TWO");
				rs.updateRow();
				rs.moveToInsertRow();
				rs.updateInt(1, 4);
				rs.updateString(2, "four");
				rs.insertRow();
				// moveToCurrentRow leaves the insert row and returns to the row that was current
				// before it. first then moves to id 1 for the delete.
				rs.moveToCurrentRow();
				assertTrue(rs.first());
				rs.deleteRow();
			}
			StringBuilder b = new StringBuilder();
			// A fresh statement reads the table itself, so the check sees what the changes did on
			// the server rather than the rows held in the scrollable result.
			try (Statement q = con.createStatement(); ResultSet rs = q.executeQuery("SELECT id, name FROM editable ORDER BY id"))
			{
				while (rs.next())
					b.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
			}
			// Expected result: row 1 deleted, row 2 renamed, row 3 untouched, row 4 inserted.
			assertEquals("2TWO 3three 4four ", b.toString());
		}
	}

	@Test
	public void updatableResultSetOnATwoColumnKeyChangesTheRightRows() throws Exception
	{
		try (Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE))
		{
			// Both rows have a = 1, so only the pair (a, b) tells them apart. A change matched on
			// a alone would hit both rows.
			st.executeUpdate("CREATE TABLE paired (a INTEGER NOT NULL, b INTEGER NOT NULL, name VARCHAR(20), PRIMARY KEY (a, b))");
			st.executeUpdate("INSERT INTO paired VALUES (1, 10, 'one')");
			st.executeUpdate("INSERT INTO paired VALUES (1, 20, 'two')");
			try (ResultSet rs = st.executeQuery("SELECT a, b, name FROM paired ORDER BY b"))
			{
				assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
				assertTrue(rs.absolute(2));
				rs.updateString(3, "TWO");
				rs.updateRow();
				// Ordered by b, the first row is the one with b = 10.
				assertTrue(rs.first());
				rs.deleteRow();
			}
			try (Statement q = con.createStatement(); ResultSet rs = q.executeQuery("SELECT a, b, name FROM paired"))
			{
				assertTrue(rs.next());
				// Exactly one row must remain, b = 20 with its new name. This shows the update and
				// the delete each touched only their own row.
				assertEquals(20, rs.getInt(2));
				assertEquals("TWO", rs.getString(3));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	public void updatableQueryWithoutKeyIsDowngradedWithTJ500() throws Exception
	{
		try (Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE))
		{
			st.executeUpdate("CREATE TABLE keyless (id INTEGER, name VARCHAR(20))");
			st.executeUpdate("INSERT INTO keyless VALUES (1, 'one')");
			// Clearing first makes sure the warning checked below comes from this query.
			con.clearWarnings();
			try (ResultSet rs = st.executeQuery("SELECT id, name FROM keyless"))
			{
				// The table has no unique key, so the requested CONCUR_UPDATABLE falls back to
				// read-only and a warning is placed on the connection.
				assertEquals(ResultSet.CONCUR_READ_ONLY, rs.getConcurrency());
				SQLWarning w = con.getWarnings();
				assertTrue(String.valueOf(w), w != null && w.getMessage().contains("lacks unique index columns"));
				assertTrue(rs.next());
				// An update call on the read-only result set throws, and the catch checks the
				// message.
				rs.updateString(2, "uno");
				fail("updated a read-only result set");
			}
			catch (SQLException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains("not updatable"));
			}
		}
	}

	@Test
	public void integerDateBefore1900ComesBackAsADate() throws Exception
	{
		// a date as the database stores it: (year - 1900) * 10000 + month * 100 + day
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT CAST(-8769 AS INTEGER)"))
		{
			assertTrue(rs.next());
			// By the formula above, 1899-12-31 is (1899 - 1900) * 10000 + 12 * 100 + 31 = -10000 +
			// 1231 = -8769. A year before 1900 gives a negative value.
			assertEquals(Date.valueOf("1899-12-31"), rs.getDate(1));
		}
	}

	/**
	 * Returns n bytes, where byte i is the low eight bits of i * 7; for example, i = 37 gives 259,
	 * stored as 3. The same n always gives the same array, so expected values can be rebuilt.
	 */
	private static byte[] bytes(int n)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	/**
	 * Returns n characters cycling through 'a' to 'z'; for example, index 27 is 'b'.
	 */
	private static String text(int n)
	{
		StringBuilder b = new StringBuilder(n);
		for (int i = 0; i < n; i++)
			b.append((char) ('a' + i % 26));
		return b.toString();
	}

	/**
	 * Reads the stream to its end into one array, then closes it. read returns -1 at the end,
	 * which stops the loop.
	 */
	private static byte[] readAll(InputStream stream) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[5000];
		try (InputStream in = stream)
		{
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Like the stream version, but for characters: reads the reader to its end, then closes it.
	 */
	private static String readAll(Reader reader) throws Exception
	{
		StringBuilder b = new StringBuilder();
		char[] buf = new char[5000];
		try (Reader in = reader)
		{
			for (int n; (n = in.read(buf)) > 0;)
				b.append(buf, 0, n);
		}
		return b.toString();
	}

	@Test
	public void lobColumnsComeBackAsBlobAndClob() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE docs (id INTEGER NOT NULL PRIMARY KEY, b BLOB, c CLOB)");
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO docs VALUES (?, ?, ?)"))
			{
				ps.setInt(1, 1);
				// Row 1 gets small values set directly. Row 2 gets BIG-length values sent as
				// streams with their lengths given.
				ps.setBytes(2, new byte[] { 1, 2, 3 });
				ps.setString(3, "small text");
				assertEquals(1, ps.executeUpdate());
				ps.setInt(1, 2);
				ps.setBinaryStream(2, new ByteArrayInputStream(bytes(BIG)), BIG);
				ps.setCharacterStream(3, new StringReader(text(BIG)), BIG);
				assertEquals(1, ps.executeUpdate());
			}
			try (ResultSet rs = st.executeQuery("SELECT id, b, c FROM docs ORDER BY id"))
			{
				assertTrue(rs.next());
				Blob b = rs.getBlob(2);
				Clob c = rs.getClob(3);
				assertEquals(3, b.length());
				// Blob and Clob positions start at 1, so getBytes(2, 2) takes the second and third
				// bytes, 2 and 3.
				assertArrayEquals(new byte[] { 2, 3 }, b.getBytes(2, 2));
				assertEquals("small text", c.getSubString(1, (int) c.length()));

				assertTrue(rs.next());
				b = rs.getBlob(2);
				c = rs.getClob(3);
				assertEquals(BIG, b.length());
				assertEquals(BIG, c.length());
				assertArrayEquals(bytes(BIG), b.getBytes(1, BIG));
				assertArrayEquals(bytes(BIG), readAll(b.getBinaryStream()));
				// Position 70001 is index 70000 of the String, so both sides cover the same ten
				// characters.
				assertEquals(text(BIG).substring(70000, 70010), c.getSubString(70001, 10));
				assertEquals(text(BIG), readAll(c.getCharacterStream()));
			}
		}
	}

	@Test
	public void writingThroughBlobAndClobGoesToTheLobTempTable() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE originals (id INTEGER NOT NULL PRIMARY KEY, b BLOB, c CLOB)");
			st.executeUpdate("CREATE TABLE copies (id INTEGER NOT NULL PRIMARY KEY, b BLOB, c CLOB)");
			st.executeUpdate("INSERT INTO originals VALUES (1, X'0102030405', 'abcdefgh')");
			try (ResultSet rs = st.executeQuery("SELECT b, c FROM originals"))
			{
				assertTrue(rs.next());
				Blob b = rs.getBlob(1);
				Clob c = rs.getClob(2);
				// setBytes returns the count written. The bytes 01 02 03 04 05 become 01 09 08 04
				// 05, and truncate(4) keeps 01 09 08 04.
				assertEquals(2, b.setBytes(2, new byte[] { 9, 8 }));
				b.truncate(4);
				// Writing 'XYZ' at position 3 of 'abcdefgh' gives 'abXYZfgh', and truncating to 6
				// leaves 'abXYZf'.
				assertEquals(3, c.setString(3, "XYZ"));
				c.truncate(6);
				assertEquals(4, b.length());
				assertEquals("abXYZf", c.getSubString(1, 6));
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO copies VALUES (?, ?, ?)"))
				{
					ps.setInt(1, 1);
					// The changed Blob and Clob themselves are passed as parameters to insert the
					// copy.
					ps.setBlob(2, b);
					ps.setClob(3, c);
					assertEquals(1, ps.executeUpdate());
				}
			}
			try (ResultSet rs = st.executeQuery("SELECT o.b, o.c, k.b, k.c FROM originals o, copies k"))
			{
				assertTrue(rs.next());
				// The original row is unchanged: the edits went through the LOB temp table and
				// reached only the copy.
				assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, rs.getBlob(1).getBytes(1, 5));
				assertEquals("abcdefgh", rs.getClob(2).getSubString(1, 8));
				assertArrayEquals(new byte[] { 1, 9, 8, 4 }, rs.getBlob(3).getBytes(1, 4));
				assertEquals("abXYZf", rs.getClob(4).getSubString(1, 6));
			}
		}
	}
}
