/*
 * Builds a small schema once for the class on the shared con, then checks that each
 * DatabaseMetaData method reports it: tables, views, columns, keys, indexes, privileges,
 * procedures, row identifiers, the distinct type and its attribute. The schema holds two tables
 * joined by a foreign key, a view, two rows, a procedure and a domain. The last test checks that
 * patterns matching nothing give empty results rather than errors. Most checks read one named
 * column through column, which also closes the result set.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** D11: DatabaseMetaData over the dictionary views, on tables the test made. */
public class DriverMetaDataTest extends StandInServerTest
{
	/**
	 * Taken once in createTables, after the objects exist, and then shared by every test.
	 */
	private static DatabaseMetaData md;

	@BeforeClass
	public static void createTables() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE parts (id INTEGER NOT NULL PRIMARY KEY, name VARCHAR(30), price DECIMAL(10,2))");
			st.executeUpdate("CREATE TABLE orders (no INTEGER NOT NULL, part_id INTEGER REFERENCES parts(id), qty SMALLINT)");
			st.executeUpdate("CREATE VIEW cheap_parts AS SELECT id, name FROM parts WHERE price < 10");
			// Exactly two rows are inserted, so the statistic row of getIndexInfo must report a
			// cardinality of 2.
			st.executeUpdate("INSERT INTO parts VALUES (1, 'bolt', 0.25)");
			st.executeUpdate("INSERT INTO parts VALUES (2, 'gear', 12.50)");
			st.executeUpdate("CREATE PROCEDURE reprice (IN pct INTEGER, INOUT total DECIMAL(10,2))"
					+ " BEGIN UPDATE parts SET price = price * :pct / 100; END;");
			// This domain over DECIMAL(10,2) is what getUDTs must report as the one DISTINCT type
			// EUROS, and what getAttributes must report as its single attribute.
			st.executeUpdate("CREATE DOMAIN euros AS DECIMAL(10,2)");
		}
		md = con.getMetaData();
	}

	/** Column col of each row, in order. */
	private static List<String> column(ResultSet rs, String col) throws SQLException
	{
		List<String> values = new ArrayList<String>();
		// try-with-resources closes the result set it is given even when getString throws, so
		// callers can pass a metadata call inline.
		try (ResultSet r = rs)
		{
			while (r.next())
				values.add(r.getString(col));
		}
		return values;
	}

	@Test
	public void dictionaryDescribesWhatTheUserCreated() throws SQLException
	{
		assertEquals("TESTER", md.getUserName());
		assertEquals(12, md.getDatabaseMajorVersion()); // the stand-in announces release 12.00.00.00
		assertTrue(md.supportsTransactions());
		assertEquals(md.getResultSetHoldability(), con.getHoldability());
		con.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
		assertEquals("\"", md.getIdentifierQuoteString());
		assertTrue(column(md.getSchemas(), "TABLE_SCHEM").contains("TESTER"));

		// PA% matches only PARTS. The two type filters after it separate the view from the tables,
		// and the TABLE list is expected sorted by name, ORDERS before PARTS.
		assertEquals(List.of("PARTS"), column(md.getTables(null, "TESTER", "PA%", null), "TABLE_NAME"));
		assertEquals(List.of("CHEAP_PARTS"), column(md.getTables(null, "TESTER", "%", new String[] { "VIEW" }), "TABLE_NAME"));
		assertEquals(List.of("ORDERS", "PARTS"), column(md.getTables(null, "TESTER", "%", new String[] { "TABLE" }), "TABLE_NAME"));

		// Columns come in ordinal order. ID is NOT NULL, so it reports columnNoNulls. PRICE
		// reports its DECIMAL(10,2) as COLUMN_SIZE 10 and DECIMAL_DIGITS 2.
		try (ResultSet rs = md.getColumns(null, "TESTER", "PARTS", null))
		{
			assertTrue(rs.next());
			assertEquals("ID", rs.getString("COLUMN_NAME"));
			assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
			assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
			assertTrue(rs.next());
			assertEquals("NAME", rs.getString("COLUMN_NAME"));
			assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
			assertEquals(30, rs.getInt("COLUMN_SIZE"));
			assertEquals(DatabaseMetaData.columnNullable, rs.getInt("NULLABLE"));
			assertTrue(rs.next());
			assertEquals("PRICE", rs.getString("COLUMN_NAME"));
			assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
			assertEquals(10, rs.getInt("COLUMN_SIZE"));
			assertEquals(2, rs.getInt("DECIMAL_DIGITS"));
			assertEquals(3, rs.getInt("ORDINAL_POSITION"));
			assertFalse(rs.next());
		}
		// a view is described through HELP COLUMN
		assertEquals(List.of("ID", "NAME"), column(md.getColumns(null, "TESTER", "CHEAP_PARTS", null), "COLUMN_NAME"));

		assertEquals(List.of("ID"), column(md.getPrimaryKeys(null, "TESTER", "PARTS"), "COLUMN_NAME"));
		// unique=true asks for unique indexes only, so after the statistic row the only entry is
		// the primary key on ID, with NON_UNIQUE false.
		try (ResultSet rs = md.getIndexInfo(null, "TESTER", "PARTS", true, false))
		{
			assertTrue(rs.next()); // the table's own row
			assertEquals(DatabaseMetaData.tableIndexStatistic, rs.getShort("TYPE"));
			assertEquals(2, rs.getInt("CARDINALITY"));
			assertTrue(rs.next());
			assertEquals("ID", rs.getString("COLUMN_NAME"));
			assertFalse(rs.getBoolean("NON_UNIQUE"));
			assertFalse(rs.next());
		}
		// ORDERS.PART_ID references PARTS.ID, so ORDERS imports exactly one key and PARTS exports
		// to ORDERS only.
		try (ResultSet rs = md.getImportedKeys(null, "TESTER", "ORDERS"))
		{
			assertTrue(rs.next());
			assertEquals("PARTS", rs.getString("PKTABLE_NAME"));
			assertEquals("ID", rs.getString("PKCOLUMN_NAME"));
			assertEquals("PART_ID", rs.getString("FKCOLUMN_NAME"));
			assertFalse(rs.next());
		}
		assertEquals(List.of("ORDERS"), column(md.getExportedKeys(null, "TESTER", "PARTS"), "FKTABLE_NAME"));

		assertTrue(column(md.getTypeInfo(), "TYPE_NAME").contains("INTEGER"));
		assertEquals(List.of("REPRICE"), column(md.getProcedures(null, "TESTER", "%"), "PROCEDURE_NAME"));
		// Parameters come in the order they are declared, with their IN and INOUT modes; the
		// DECIMAL(10,2) parameter reports PRECISION 10.
		try (ResultSet rs = md.getProcedureColumns(null, "TESTER", "REPRICE", null))
		{
			assertTrue(rs.next());
			assertEquals("PCT", rs.getString("COLUMN_NAME"));
			assertEquals(DatabaseMetaData.procedureColumnIn, rs.getShort("COLUMN_TYPE"));
			assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
			assertTrue(rs.next());
			assertEquals("TOTAL", rs.getString("COLUMN_NAME"));
			assertEquals(DatabaseMetaData.procedureColumnInOut, rs.getShort("COLUMN_TYPE"));
			assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
			assertEquals(10, rs.getInt("PRECISION"));
			assertFalse(rs.next());
		}
		assertEquals(List.of("DELETE", "INSERT", "SELECT", "UPDATE"),
				column(md.getTablePrivileges(null, "TESTER", "PARTS"), "PRIVILEGE"));
		// the primary key identifies a row; without a unique index every non-null column does
		assertEquals(List.of("ID"), column(md.getBestRowIdentifier(null, "TESTER", "PARTS", 0, false), "COLUMN_NAME"));
		// ORDERS has no primary key and no unique index, and NO is its only NOT NULL column, so NO
		// alone is returned; PART_ID and QTY may be null.
		assertEquals(List.of("NO"), column(md.getBestRowIdentifier(null, "TESTER", "ORDERS", 0, false), "COLUMN_NAME"));
	}

	@Test
	public void distinctTypeAndItsAttribute() throws SQLException
	{
		// Null catalog and schema search every schema; EUROS must be the only type, so a second
		// row fails the test.
		try (ResultSet rs = md.getUDTs(null, null, "%", null))
		{
			assertTrue(rs.next());
			assertEquals("TESTER", rs.getString("TYPE_SCHEM"));
			assertEquals("EUROS", rs.getString("TYPE_NAME"));
			assertEquals(Types.DISTINCT, rs.getInt("DATA_TYPE"));
			assertEquals(Types.DECIMAL, rs.getInt("BASE_TYPE"));
			assertFalse(rs.next());
		}
		try (ResultSet rs = md.getAttributes(null, null, "%", "%"))
		{
			assertTrue(rs.next());
			assertEquals("EUROS", rs.getString("TYPE_NAME"));
			assertEquals("EUROS", rs.getString("ATTR_NAME"));
			assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
			assertEquals(10, rs.getInt("ATTR_SIZE"));
			assertEquals(2, rs.getInt("DECIMAL_DIGITS"));
			assertEquals(DatabaseMetaData.attributeNullable, rs.getInt("NULLABLE"));
			assertEquals(1, rs.getInt("ORDINAL_POSITION"));
			assertFalse(rs.next());
		}
	}

	@Test
	public void patternMatchingNothingGivesAnEmptyResult() throws SQLException
	{
		assertEquals(List.of(), column(md.getUDTs(null, null, "NO_SUCH%", null), "TYPE_NAME"));
		assertEquals(List.of(), column(md.getAttributes(null, null, "NO_SUCH%", "%"), "ATTR_NAME"));
		assertEquals(List.of(), column(md.getTables(null, null, "NO_SUCH%", null), "TABLE_NAME"));
		assertEquals(List.of(), column(md.getColumns(null, "TESTER", "NO_SUCH%", null), "COLUMN_NAME"));
		// '_' stands for exactly one character: neither NAME nor ID matches
		assertEquals(List.of(), column(md.getColumns(null, "TESTER", "PARTS", "NA_"), "COLUMN_NAME"));
		// %_ID needs at least one character before ID, and the column ID has none before it, so
		// nothing matches.
		assertEquals(List.of(), column(md.getColumns(null, "TESTER", "PARTS", "%_ID"), "COLUMN_NAME"));
		assertEquals(List.of(), column(md.getSchemas(null, "NO_SUCH%"), "TABLE_SCHEM"));
	}
}
