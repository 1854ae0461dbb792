package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_3.util.TeraMap;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Static helpers shared by the statement classes: errors, trace output, the database type codes
 * of parameters and the DataInfo length encodings.
 */
public class ComUtil
{
	public static final String ERROR_PREFIX = "[NCR][Teradata JDBC Driver]:";

	public static TeraMap teraMap = new TeraMap();

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Trace output goes to the DriverManager log writer, when one is set.
	 */
	public static void println(String msg)
	{
		PrintWriter pw = DriverManager.getLogWriter();
		if (pw != null)
		{
			pw.println(msg);
			pw.flush();
		}
	}

	public static void ThrowExcp(int errorCode, String msg) throws SQLException
	{
		throw new SQLException(ERROR_PREFIX + msg, "HY000", errorCode);
	}

	public static void ThrowExcp(String msg) throws SQLException
	{
		throw new SQLException(ERROR_PREFIX + msg, "HY000");
	}

	/**
	 * Maps a java.sql.Types value to the nullable database type used to send a NULL of that type.
	 * The codes match the ones the setters use for non-null values (DATE goes as INTEGER,
	 * TIME and TIMESTAMP as CHAR), so that rows of a batch keep one type per column.
	 */
	public static int TeraNullColType(int type, boolean largeDecimalAndBigInt) throws SQLException
	{
		switch (type)
		{
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			return 757;
		case Types.SMALLINT:
			return 501;
		case Types.INTEGER:
		case Types.DATE:
			return 497;
		case Types.BIGINT:
			return largeDecimalAndBigInt ? 601 : 485;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 485;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return 481;
		case Types.CHAR:
		case Types.TIME:
		case Types.TIMESTAMP:
			return 453;
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
		case Types.NULL:
		case Types.OTHER:
		case Types.JAVA_OBJECT:
			return 449;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 689;
		default:
			ThrowExcp(256, ErrorMessage.Format1(ErrorMessage.messages.getString("TJ231"), type));
			return 0;
		}
	}

	/**
	 * Number of data bytes of a NULL of the given (non-nullable) database type. Variable length
	 * types carry only their two-byte length prefix.
	 */
	public static int TeraNullLength(int teraType, boolean largeDecimalAndBigInt)
	{
		switch (teraType)
		{
		case 756:
			return 1;
		case 500:
			return 2;
		case 496:
			return 4;
		case 600:
		case 480:
			return 8;
		case 484:
			return largeDecimalAndBigInt ? 16 : 8;
		case 452:
			return 1;
		default:
			return 2;
		}
	}

	/**
	 * Digits left of the decimal point; 0 for values between -1 and 1.
	 */
	public static int getSignificantDigits(BigDecimal x)
	{
		BigInteger bi = x.abs().toBigInteger();
		if (bi.signum() == 0)
			return 0;
		return bi.toString().length();
	}

	/**
	 * DataInfo decimal length: total digits in the high byte, fractional digits in the low byte.
	 */
	public static int makeDataInfoDecLength(short precision, byte scale)
	{
		return ((precision & 0xFF) << 8) | (scale & 0xFF);
	}

	/**
	 * DataInfoX decimal length: total digits in the high four bytes, fractional digits in the low
	 * four bytes.
	 */
	public static long makeDataInfoXDecLength(int precision, int scale)
	{
		return (((long) precision) << 32) | (scale & 0xFFFFFFFFL);
	}

	/**
	 * Lowers the scale of an unscaled decimal value: value holds the digits at oldScale and the
	 * result the digits at newScale, rounded half up.
	 */
	public static BigDecimal adjustScale(BigDecimal value, int oldScale, int newScale)
	{
		return value.movePointLeft(oldScale - newScale).setScale(0, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Merges the type already recorded for a parameter column with the type of a new row. Equal
	 * types, or the nullable and non-nullable form of one type, match (giving the nullable form);
	 * anything else gives -1.
	 */
	public static int teraTypesMatch(int existingType, int newType)
	{
		if (existingType == newType)
			return newType;
		if ((existingType | 1) == (newType | 1))
			return newType | 1;
		return -1;
	}

	/**
	 * Maps the Nullable column of HELP TABLE/HELP COLUMN (Y or N) to the DatabaseMetaData constant.
	 */
	public static Integer getNullable(String nullable)
	{
		if (nullable != null)
		{
			nullable = nullable.trim();
			if (nullable.equalsIgnoreCase("Y"))
				return new Integer(DatabaseMetaData.columnNullable);
			if (nullable.equalsIgnoreCase("N"))
				return new Integer(DatabaseMetaData.columnNoNulls);
		}
		return new Integer(DatabaseMetaData.columnNullableUnknown);
	}

	public static String getIsNullable(String nullable)
	{
		if (nullable != null)
		{
			nullable = nullable.trim();
			if (nullable.equalsIgnoreCase("Y"))
				return "YES";
			if (nullable.equalsIgnoreCase("N"))
				return "NO";
		}
		return "";
	}

	public static void byte2hex(byte b, StringBuffer buf)
	{
		buf.append(HEX[(b >> 4) & 0x0F]);
		buf.append(HEX[b & 0x0F]);
	}
}
