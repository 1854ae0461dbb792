/*
 * Builds the getTypeInfo rows once, in the constructor, and exposes them by zero-based index next
 * to a static eighteen-column layout shared by all instances. Two inputs drive the list. The
 * release number turns on groups of types at 30, 51 and 61. The large DECIMAL/BIGINT flag adds
 * BIGINT and widens NUMERIC and DECIMAL from 18 to 38 digits. Rows come out in the order the add
 * calls run, so moving a call reorders the result; no sort follows.
 */
package com.norsarel.teradata.jdbc_3.dbmetadata;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;

/**
 * The columns and rows of DatabaseMetaData.getTypeInfo (18 columns). The types offered depend on
 * the database release (DBCRelease of TeraDatabaseMetaData) and on large DECIMAL/BIGINT support:
 * 10 types before release 30, 31 before 51, 33 before 61, 35 from 61 on, 36 with BIGINT.
 */
public class TypeInfoRows
{
	/**
	 * The searchability codes are narrowed to short once, because that is the type TypeInfoRow
	 * stores them in.
	 */
	private static final short SEARCH = (short) DatabaseMetaData.typeSearchable;
	private static final short PRED_BASIC = (short) DatabaseMetaData.typePredBasic;
	private static final short PRED_NONE = (short) DatabaseMetaData.typePredNone;

	private static final ColumnInfo[] COLUMNS = {
		ColumnInfo.varchar("TYPE_NAME", 60, false),
		ColumnInfo.integer("DATA_TYPE", false),
		ColumnInfo.integer("PRECISION", true),
		ColumnInfo.varchar("LITERAL_PREFIX", 10, true),
		ColumnInfo.varchar("LITERAL_SUFFIX", 10, true),
		ColumnInfo.varchar("CREATE_PARAMS", 30, true),
		ColumnInfo.smallint("NULLABLE", false),
		ColumnInfo.bool("CASE_SENSITIVE", false),
		ColumnInfo.smallint("SEARCHABLE", false),
		ColumnInfo.bool("UNSIGNED_ATTRIBUTE", false),
		ColumnInfo.bool("FIXED_PREC_SCALE", false),
		ColumnInfo.bool("AUTO_INCREMENT", false),
		ColumnInfo.varchar("LOCAL_TYPE_NAME", 60, true),
		ColumnInfo.smallint("MINIMUM_SCALE", true),
		ColumnInfo.smallint("MAXIMUM_SCALE", true),
		ColumnInfo.integer("SQL_DATA_TYPE", true),
		ColumnInfo.integer("SQL_DATETIME_SUB", true),
		ColumnInfo.integer("NUM_PREC_RADIX", true),
	};

	/**
	 * Each name becomes its own row with Types.OTHER, precision 4 and maximum scale 6. These
	 * thirteen rows make up most of the 21 rows added at release 30.
	 */
	private static final String[] INTERVALS = {
		"INTERVAL YEAR", "INTERVAL YEAR TO MONTH", "INTERVAL MONTH", "INTERVAL DAY",
		"INTERVAL DAY TO HOUR", "INTERVAL DAY TO MINUTE", "INTERVAL DAY TO SECOND", "INTERVAL HOUR",
		"INTERVAL HOUR TO MINUTE", "INTERVAL HOUR TO SECOND", "INTERVAL MINUTE",
		"INTERVAL MINUTE TO SECOND", "INTERVAL SECOND",
	};

	private ArrayList rows = new ArrayList();

	public TypeInfoRows(int dbcRelease, boolean largeDecimalAndBigInt)
	{
		// Serves as both the precision and the maximum scale of NUMERIC and DECIMAL. With the flag
		// off, DECIMAL reports precision 18 and scales from 0 to 18.
		int decimalDigits = largeDecimalAndBigInt ? 38 : 18;
		boolean v2r3 = dbcRelease >= 30;
		boolean lobs = dbcRelease >= 51;
		// The flag also turns on DISTINCT and STRUCT below release 61, so a release-30 server with
		// the flag gets 31 + 1 + 2 = 34 rows.
		boolean udts = dbcRelease >= 61 || largeDecimalAndBigInt;

		add("BYTEINT", Types.TINYINT, 3, null, null, null, false, SEARCH, false, true, 0, 0);
		// BIGINT sits right after BYTEINT rather than at the end, so its presence shifts the index
		// of every later row by one.
		if (largeDecimalAndBigInt)
			add("BIGINT", Types.BIGINT, 19, null, null, null, false, SEARCH, false, true, 0, 0);
		if (v2r3)
			add("LONG VARCHAR", Types.LONGVARCHAR, 64000, "'", "'", null, true, SEARCH, false, false, 0, 0);
		add("BYTE", Types.BINARY, 64000, "'", "'XB", "(max length)", false, PRED_BASIC, false, false, 0, 0);
		add("VARBYTE", Types.VARBINARY, 64000, "'", "'XB", "(max length)", false, PRED_BASIC, false, false, 0, 0);
		add("CHAR", Types.CHAR, 64000, "'", "'", "(length)", true, SEARCH, false, false, 0, 0);
		if (v2r3)
			add("NUMERIC", Types.NUMERIC, decimalDigits, null, null, "(precision,scale)", false, SEARCH, false, true, 0, decimalDigits);
		add("DECIMAL", Types.DECIMAL, decimalDigits, null, null, "(precision,scale)", false, SEARCH, false, true, 0, decimalDigits);
		add("INTEGER", Types.INTEGER, 10, null, null, null, false, SEARCH, false, true, 0, 0);
		add("SMALLINT", Types.SMALLINT, 5, null, null, null, false, SEARCH, false, true, 0, 0);
		add("FLOAT", Types.FLOAT, 15, null, null, null, false, SEARCH, false, false, 0, 0);
		if (v2r3)
		{
			add("REAL", Types.REAL, 15, null, null, null, false, SEARCH, false, false, 0, 0);
			add("DOUBLE PRECISION", Types.DOUBLE, 15, null, null, null, false, SEARCH, false, false, 0, 0);
		}
		add("VARCHAR", Types.VARCHAR, 64000, "'", "'", "(max length)", true, SEARCH, false, false, 0, 0);
		add("DATE", Types.DATE, 10, "DATE '", "'", null, false, SEARCH, false, false, 0, 0);
		if (v2r3)
		{
			add("TIME", Types.TIME, 15, "TIME '", "'", "(fractional seconds precision)", false, SEARCH, false, false, 0, 6);
			add("TIME WITH TIME ZONE", Types.TIME, 21, "TIME '", "'", "(fractional seconds precision)", false, SEARCH, false, false, 0, 6);
			add("TIMESTAMP", Types.TIMESTAMP, 26, "TIMESTAMP '", "'", "(fractional seconds precision)", false, SEARCH, false, false, 0, 6);
			add("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP, 32, "TIMESTAMP '", "'", "(fractional seconds precision)", false, SEARCH, false, false, 0, 6);
			// Every interval shares the same prefix, suffix and create-params text; only the name
			// differs.
			for (int i = 0; i < INTERVALS.length; i++)
				add(INTERVALS[i], Types.OTHER, 4, "INTERVAL '", "'", "(precision)", false, SEARCH, false, false, 0, 6);
		}
		if (udts)
		{
			// Both user-defined kinds get precision 0. STRUCT and the LOB types use PRED_NONE, so
			// they are reported as not usable in WHERE clauses.
			add("DISTINCT", Types.DISTINCT, 0, null, null, null, false, PRED_BASIC, false, false, 0, 0);
			add("STRUCT", Types.STRUCT, 0, null, null, null, false, PRED_NONE, false, false, 0, 0);
		}
		if (lobs)
		{
			// Both LOB types report a precision of 2097088000, and CLOB is the only one of the two
			// marked case sensitive.
			add("BLOB", Types.BLOB, 2097088000, null, null, "(max length)", false, PRED_NONE, false, false, 0, 0);
			add("CLOB", Types.CLOB, 2097088000, null, null, "(max length)", true, PRED_NONE, false, false, 0, 0);
		}
	}

	/**
	 * The argument order follows the TypeInfoRow constructor, which narrows minScale and maxScale
	 * to short.
	 */
	private void add(String typeName, int dataType, int precision, String prefix, String suffix,
			String createParams, boolean caseSensitive, short searchable, boolean unsigned,
			boolean fixedPrecScale, int minScale, int maxScale)
	{
		rows.add(new TypeInfoRow(typeName, dataType, precision, prefix, suffix, createParams,
				caseSensitive, searchable, unsigned, fixedPrecScale, minScale, maxScale));
	}

	public int getColCount()
	{
		return COLUMNS.length;
	}

	public ColumnInfo getTypeInfoCol(int col)
	{
		return COLUMNS[col];
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public TypeInfoRow getTypeInfoRow(int row)
	{
		return (TypeInfoRow) rows.get(row);
	}
}
