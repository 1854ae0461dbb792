/*
 * Translates a type code from HELP output into three things used for column metadata: a
 * java.sql.Types value, a type name and a size. Every method first passes the code through norm,
 * so surrounding spaces and letter case do not matter. It then compares the code for exact
 * equality against a fixed set, and the object keeps no state. For example, " cv " becomes "CV",
 * which gives Types.VARCHAR, "VARCHAR" and, for the size, the maxLength argument.
 */
package com.norsarel.teradata.jdbc_3.util;

import java.sql.Types;

/**
 * Maps the two-letter type codes of HELP TABLE and HELP COLUMN to java.sql.Types, to database
 * type names and to column sizes.
 */
public class TeraMap
{
	/**
	 * A null code becomes a value that matches none of the branches, so it takes each method's
	 * fallback.
	 */
	private static String norm(String helpType)
	{
		return helpType == null ? "" : helpType.trim().toUpperCase();
	}

	public int getSQLType(String helpType)
	{
		String t = norm(helpType);
		if (t.equals("CF")) return Types.CHAR;
		if (t.equals("CV")) return Types.VARCHAR;
		if (t.equals("D")) return Types.DECIMAL;
		if (t.equals("N")) return Types.NUMERIC;
		if (t.equals("DA")) return Types.DATE;
		if (t.equals("F")) return Types.FLOAT;
		if (t.equals("I")) return Types.INTEGER;
		if (t.equals("I1")) return Types.TINYINT;
		if (t.equals("I2")) return Types.SMALLINT;
		if (t.equals("I8")) return Types.BIGINT;
		if (t.equals("BF")) return Types.BINARY;
		if (t.equals("BV")) return Types.VARBINARY;
		if (t.equals("BO")) return Types.BLOB;
		if (t.equals("CO")) return Types.CLOB;
		// Time and timestamp codes share one SQL type whether or not they carry a zone; only the
		// name and size methods tell them apart.
		if (t.equals("AT") || t.equals("TZ")) return Types.TIME;
		if (t.equals("TS") || t.equals("SZ")) return Types.TIMESTAMP;
		if (t.equals("UT") || t.equals("UD")) return Types.DISTINCT;
		if (t.equals("US")) return Types.STRUCT;
		// Interval, period and unknown codes all end up here, even though getTdatSQLType names the
		// interval and period codes.
		return Types.OTHER;
	}

	public String getTdatSQLType(String helpType)
	{
		String t = norm(helpType);
		if (t.equals("CF")) return "CHAR";
		if (t.equals("CV")) return "VARCHAR";
		if (t.equals("D")) return "DECIMAL";
		if (t.equals("N")) return "NUMBER";
		if (t.equals("DA")) return "DATE";
		if (t.equals("F")) return "FLOAT";
		if (t.equals("I")) return "INTEGER";
		if (t.equals("I1")) return "BYTEINT";
		if (t.equals("I2")) return "SMALLINT";
		if (t.equals("I8")) return "BIGINT";
		if (t.equals("BF")) return "BYTE";
		if (t.equals("BV")) return "VARBYTE";
		if (t.equals("BO")) return "BLOB";
		if (t.equals("CO")) return "CLOB";
		if (t.equals("AT")) return "TIME";
		if (t.equals("TZ")) return "TIME WITH TIME ZONE";
		if (t.equals("TS")) return "TIMESTAMP";
		if (t.equals("SZ")) return "TIMESTAMP WITH TIME ZONE";
		if (t.equals("YR")) return "INTERVAL YEAR";
		if (t.equals("YM")) return "INTERVAL YEAR TO MONTH";
		if (t.equals("MO")) return "INTERVAL MONTH";
		if (t.equals("DY")) return "INTERVAL DAY";
		if (t.equals("DH")) return "INTERVAL DAY TO HOUR";
		if (t.equals("DM")) return "INTERVAL DAY TO MINUTE";
		if (t.equals("DS")) return "INTERVAL DAY TO SECOND";
		if (t.equals("HR")) return "INTERVAL HOUR";
		if (t.equals("HM")) return "INTERVAL HOUR TO MINUTE";
		if (t.equals("HS")) return "INTERVAL HOUR TO SECOND";
		if (t.equals("MI")) return "INTERVAL MINUTE";
		if (t.equals("MS")) return "INTERVAL MINUTE TO SECOND";
		if (t.equals("SC")) return "INTERVAL SECOND";
		if (t.equals("PD")) return "PERIOD(DATE)";
		if (t.equals("PT")) return "PERIOD(TIME)";
		if (t.equals("PZ")) return "PERIOD(TIME WITH TIME ZONE)";
		if (t.equals("PS")) return "PERIOD(TIMESTAMP)";
		if (t.equals("PM")) return "PERIOD(TIMESTAMP WITH TIME ZONE)";
		// An unmatched code comes back as the code itself, trimmed and upper-cased.
		return t;
	}

	/**
	 * COLUMN_SIZE: digits for numeric types, characters for date and time types, the maximum
	 * length for character and byte types.
	 */
	public int getDisplaySize(String helpType, int totalDigits, int maxLength)
	{
		String t = norm(helpType);
		// Only D and N use totalDigits, so D with 18 digits gives a size of 18. The fixed sizes
		// below equal the PRECISION values that TypeInfoRows gives for the same type names.
		if (t.equals("D") || t.equals("N")) return totalDigits;
		if (t.equals("I")) return 10;
		if (t.equals("I1")) return 3;
		if (t.equals("I2")) return 5;
		if (t.equals("I8")) return 19;
		if (t.equals("F")) return 15;
		if (t.equals("DA")) return 10;
		if (t.equals("AT")) return 15;
		if (t.equals("TZ")) return 21;
		if (t.equals("TS")) return 26;
		if (t.equals("SZ")) return 32;
		// Character, byte, LOB, interval, period and unknown codes all take maxLength.
		return maxLength;
	}
}
