/*
 * Creates stored procedures through the shared connection with plain SQL, then calls them through
 * CallableStatement escapes and checks what comes back. Each test defines its tables and
 * procedures on one Statement and closes it before preparing the call, so the procedure exists
 * when prepareCall runs. The cases cover parameter directions and NULL outputs, a procedure text
 * long enough to be sent in pieces, cursors returned as result sets, a server error raised inside
 * a procedure, and procedure source files the client supplies.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/** D10: stored procedures created the driver's way and called with IN, OUT and INOUT parameters, their dynamic result sets, failures and elicited files. */
public class DriverProcedureTest extends StandInServerTest
{
	@Test
	public void createAndCallWithInOutAndInoutParameters() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			// With a=3 and b=4, t is 7, so c becomes 'sum 7', b is doubled to 8 and d is 3 / 4.0 =
			// 0.75. The body never sets e, so e stays NULL.
			st.executeUpdate("CREATE PROCEDURE addp (IN a INTEGER, INOUT b INTEGER, OUT c VARCHAR(20), OUT d DECIMAL(10,2),"
					+ " OUT e INTEGER) BEGIN DECLARE t INTEGER DEFAULT a + b; SET c = 'sum ' || CAST(t AS VARCHAR(11)); SET b = b * 2;"
					+ " SET d = a / 4.0; END;");
		}
		try (CallableStatement cs = con.prepareCall("{call addp(?,?,?,?,?)}"))
		{
			cs.setInt(1, 3);
			// Parameter 2 is INOUT, so it needs both an input value and a registered output type.
			cs.setInt(2, 4);
			cs.registerOutParameter(2, Types.INTEGER);
			cs.registerOutParameter(3, Types.VARCHAR);
			cs.registerOutParameter(4, Types.DECIMAL);
			cs.registerOutParameter(5, Types.INTEGER);
			cs.execute();
			assertEquals(8, cs.getInt(2));
			assertEquals("sum 7", cs.getString(3));
			assertEquals(new BigDecimal("0.75"), cs.getBigDecimal(4));
			assertFalse(cs.wasNull());
			// A NULL INTEGER output reads as 0, so only wasNull can tell it from a real zero.
			// wasNull must be called right after the getter it refers to.
			assertEquals(0, cs.getInt(5));
			assertTrue(cs.wasNull());
		}
	}

	@Test
	public void longProcedureTextGoesInSegments() throws Exception
	{
		StringBuilder body = new StringBuilder();
		// Each of the 1500 statements adds one to n.
		for (int i = 0; i < 1500; i++)
			body.append("SET n = n + 1; ");
		try (Statement st = con.createStatement())
		{
			// about 22500 characters: more than one segment of the session's maximum
			st.executeUpdate("REPLACE PROCEDURE countp (INOUT n INTEGER) BEGIN " + body + "END;");
		}
		try (CallableStatement cs = con.prepareCall("{call countp(?)}"))
		{
			cs.setInt(1, 7);
			cs.registerOutParameter(1, Types.INTEGER);
			cs.executeUpdate();
			// Starting from 7, the 1500 increments give 1507, which shows every segment of the
			// text reached the server.
			assertEquals(1507, cs.getInt(1));
		}
	}

	@Test
	public void cursorsWithReturnGiveDynamicResultSets() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE parts (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(20))");
			st.executeUpdate("INSERT INTO parts VALUES (1, 'bolt'), (2, 'nut'), (3, 'washer')");
			// The order inside the body matters. big is opened before the row with id lo + 10 is
			// inserted, and total is opened after it. With lo = 2 the first cursor therefore sees
			// ids 2 and 3 only, while the count sees four rows.
			st.executeUpdate("CREATE PROCEDURE partsp (IN lo INTEGER) DYNAMIC RESULT SETS 2 BEGIN"
					+ " DECLARE big CURSOR WITH RETURN ONLY FOR SELECT id, name FROM parts WHERE id >= :lo ORDER BY id;"
					+ " DECLARE total CURSOR WITH RETURN ONLY FOR SELECT COUNT(*) FROM parts;"
					+ " OPEN big; INSERT INTO parts VALUES (:lo + 10, 'spring'); OPEN total; END;");
		}
		try (CallableStatement cs = con.prepareCall("{call partsp(?)}"))
		{
			cs.setInt(1, 2);
			// execute returns true because the first result is the result set from the big cursor.
			assertTrue(cs.execute());
			try (ResultSet rs = cs.getResultSet())
			{
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
				assertEquals("nut", rs.getString(2));
				assertTrue(rs.next());
				// Column labels are matched as the server reports them, here in upper case.
				assertEquals("washer", rs.getString("NAME"));
				assertFalse(rs.next());
			}
			// Each getMoreResults moves to the next cursor in the order they were opened. False
			// after the second means no more results remain.
			assertTrue(cs.getMoreResults());
			try (ResultSet rs = cs.getResultSet())
			{
				assertTrue(rs.next());
				assertEquals(4, rs.getInt(1));
			}
			assertFalse(cs.getMoreResults());
		}
	}

	@Test
	public void failureInsideAProcedureCarriesTheServersCode() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE keyed (id INTEGER NOT NULL PRIMARY KEY)");
			st.executeUpdate("CREATE PROCEDURE keyp (IN k INTEGER) BEGIN INSERT INTO keyed VALUES (:k); END;");
		}
		try (CallableStatement cs = con.prepareCall("{call keyp(?)}"))
		{
			cs.setInt(1, 5);
			// The first insert of key 5 succeeds. The repeated insert breaks the primary key and
			// throws, so fail is reached only if it does not.
			cs.executeUpdate();
			cs.setInt(1, 5);
			cs.executeUpdate();
			fail("a duplicate key was inserted");
		}
		catch (SQLException e)
		{
			// The catch runs after try-with-resources has closed the statement, and the error code
			// is the server's.
			assertEquals(2801, e.getErrorCode());
		}
	}

	@Test
	public void externalProcedureSourceIsElicitedFromTheClient() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			// The EXTERNAL NAME points at a source file that the driver supplies from the client
			// while the statement runs.
			st.executeUpdate("CREATE PROCEDURE extp (INOUT a INTEGER) LANGUAGE C NO SQL PARAMETER STYLE SQL"
					+ " EXTERNAL NAME 'CS!extp!elicit/extp.c'");
			try
			{
				st.executeUpdate("CREATE PROCEDURE extq (INOUT a INTEGER) LANGUAGE C NO SQL PARAMETER STYLE SQL"
						+ " EXTERNAL NAME 'CS!extq!elicit/missing.c'");
				fail("a procedure was created without its source");
			}
			catch (SQLException e)
			{
				// The second definition names a file the client cannot supply, so creation fails
				// with this code.
				assertEquals(5602, e.getErrorCode());
			}
		}
	}
}
