/*
 * Adapts the engine result set to java.sql.ResultSet. Most members first call rs(), which raises
 * TJ189 when there is no engine set or it is closed. Navigation, metadata and row updates are then
 * passed through unchanged. Reads fetch the column object through value() and convert it in
 * private helpers for numbers, dates, times, timestamps and hex; LOBs come out inside the driver's
 * public Blob and Clob wrappers. Label forms resolve the column with findColumn and then call the
 * index form.
 */
package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The driver's java.sql.ResultSet over an engine result set (jdbc_4.ResultSet). The engine
 * holds the rows as objects; the typed getters convert them. Without an engine result set (the
 * gateway form) every access fails as a closed result set.
 */
public class TeraResultSet implements ResultSet
{
	/**
	 * Not set anywhere in this class; while it is null, rs() fails and isClosed reports true.
	 */
	protected com.norsarel.teradata.jdbc_4.ResultSet resultSet;

	/**
	 * Returned by getStatement and read by encoding() for the connection's Java encoding; when it
	 * is null, strings are encoded with the platform default.
	 */
	protected TeraStatement teraStatement;

	/**
	 * Set for result sets that answer DatabaseMetaData queries.
	 */
	private boolean metadataRS = false;

	/**
	 * Leaves resultSet null, so members that go through rs() raise TJ189 until a subclass sets it.
	 */
	public TeraResultSet()
	{
	}

	/**
	 * Only stored and read back here; nothing in this class branches on it.
	 */
	public void setMetadataRS(boolean metadataRS)
	{
		this.metadataRS = metadataRS;
	}

	public boolean isMetadataRS()
	{
		return metadataRS;
	}

	/**
	 * The same TJ189 error, with an empty first argument, covers both a missing and a closed
	 * engine set.
	 */
	protected com.norsarel.teradata.jdbc_4.ResultSet rs() throws SQLException
	{
		if (resultSet == null || resultSet.isClosed())
			ComUtil.ThrowExcp(189, ErrorMessage.Format2(ErrorMessage.messages.getString("TJ189"), "", "TeraResultSet"));
		return resultSet;
	}

	protected SQLException notSupported(String method)
	{
		return new SQLFeatureNotSupportedException(ComUtil.ERROR_PREFIX
				+ ErrorMessage.Format2(ErrorMessage.messages.getString("TJ215"), getClass().getName(), method));
	}

	/**
	 * The raw column value; wasNull() reflects it.
	 */
	protected Object value(int columnIndex) throws SQLException
	{
		// The index is checked against the engine's column count first, so an out-of-range index
		// gives TJ127 before the engine is asked for a value.
		com.norsarel.teradata.jdbc_4.ResultSet r = rs();
		if (columnIndex < 1 || columnIndex > r.getMetaData().getColumnCount())
			throw ErrorFactory.makeDriverJDBCException("TJ127", columnIndex);
		return r.getObject(columnIndex);
	}

	/**
	 * Needs a non-null value because it reads the value's class; every caller checks for null
	 * before reaching it. SQLState 22018 is the standard code for an invalid character value for
	 * cast.
	 */
	private SQLException conversion(Object o, String target)
	{
		return new SQLException(ComUtil.ERROR_PREFIX + "Cannot convert " + o.getClass().getName()
				+ " value \"" + o + "\" to " + target, "22018");
	}

	/**
	 * BigDecimal, BigInteger and the integral boxes convert exactly. Strings are trimmed before
	 * parsing, and booleans give 1 or 0. Anything else, or an unparsable string, fails with 22018.
	 */
	private BigDecimal toBigDecimal(Object o, String target) throws SQLException
	{
		if (o instanceof BigDecimal)
			return (BigDecimal) o;
		if (o instanceof BigInteger)
			return new BigDecimal((BigInteger) o);
		// new BigDecimal(double) keeps the exact binary value, so 0.1f becomes
		// 0.100000001490116119384765625 rather than 0.1.
		if (o instanceof Double || o instanceof Float)
			return new BigDecimal(((Number) o).doubleValue());
		if (o instanceof Number)
			return BigDecimal.valueOf(((Number) o).longValue());
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		if (o instanceof String)
		{
			try
			{
				return new BigDecimal(((String) o).trim());
			}
			catch (NumberFormatException e)
			{
				throw conversion(o, target);
			}
		}
		throw conversion(o, target);
	}

	/**
	 * Null reads as 0, as JDBC requires for primitive getters. Boxed Double and Float are
	 * truncated by longValue, so 2.9 gives 2. BigDecimal, BigInteger, strings and booleans go
	 * through toBigDecimal; its longValue also drops the fraction and keeps only the low 64 bits
	 * of larger values.
	 */
	private long toLong(Object o, String target) throws SQLException
	{
		if (o == null)
			return 0;
		if (o instanceof Number && !(o instanceof BigDecimal) && !(o instanceof BigInteger))
			return ((Number) o).longValue();
		return toBigDecimal(o, target).longValue();
	}

	/**
	 * Every Number converts directly, BigDecimal included; only strings and booleans reach
	 * toBigDecimal.
	 */
	private double toDouble(Object o, String target) throws SQLException
	{
		if (o == null)
			return 0;
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		return toBigDecimal(o, target).doubleValue();
	}

	/**
	 * Dates the database sends as integers are (year - 1900) * 10000 + month * 100 + day.
	 */
	private Date toDate(Object o, Calendar cal) throws SQLException
	{
		if (o == null)
			return null;
		if (o instanceof Date)
			return (Date) o;
		if (o instanceof Timestamp)
			return new Date(((Timestamp) o).getTime());
		// BigDecimal is excluded here and falls through to the 22018 error.
		if (o instanceof Number && !(o instanceof BigDecimal))
		{
			int v = ((Number) o).intValue();
			// Integer division truncates toward zero, so a negative encoding needs the correction
			// below. Example: 1240315 gives y = 124 and md = 315, that is 2024-3-15.
			int y = v / 10000;
			int md = v % 10000;
			// Example: 1899-12-31 is encoded as -8769; y starts at 0 and md at -8769, so the
			// correction gives md = 1231 and y = -1, which yields year 1899, month 12, day 31.
			if (md < 0)
			{
				md += 10000;
				y--;
			}
			// Month and day may be single digits here, as in 2024-3-15, which Date.valueOf
			// accepts.
			return Date.valueOf((y + 1900) + "-" + (md / 100) + "-" + (md % 100));
		}
		if (o instanceof String)
		{
			String s = ((String) o).trim();
			try
			{
				// Only the first ten characters are parsed, so the string 2024-03-15 10:20:30
				// yields its date part.
				return Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
			}
			catch (IllegalArgumentException e)
			{
				throw conversion(o, "Date");
			}
		}
		throw conversion(o, "Date");
	}

	private Time toTime(Object o) throws SQLException
	{
		if (o == null)
			return null;
		if (o instanceof Time)
			return (Time) o;
		if (o instanceof Timestamp)
			return new Time(((Timestamp) o).getTime());
		if (o instanceof String)
		{
			String s = ((String) o).trim();
			try
			{
				// A string longer than ten characters with a dash at index 4 is read as a
				// timestamp. At most 26 characters are parsed, which is enough for six fractional
				// digits. The Time made from it carries that timestamp's full instant.
				if (s.length() > 10 && s.charAt(4) == '-')
					return new Time(Timestamp.valueOf(s.substring(0, Math.min(s.length(), 26))).getTime());
				// Other strings are cut to hh:mm:ss, so 10:20:30.5 becomes 10:20:30 and its
				// fractional seconds are lost.
				return Time.valueOf(s.length() > 8 ? s.substring(0, 8) : s);
			}
			catch (IllegalArgumentException e)
			{
				throw conversion(o, "Time");
			}
		}
		throw conversion(o, "Time");
	}

	private Timestamp toTimestamp(Object o) throws SQLException
	{
		if (o == null)
			return null;
		if (o instanceof Timestamp)
			return (Timestamp) o;
		if (o instanceof java.util.Date)
			return new Timestamp(((java.util.Date) o).getTime());
		// Integer-encoded dates go through toDate and become local midnight of that day.
		if (o instanceof Number && !(o instanceof BigDecimal))
			return new Timestamp(toDate(o, null).getTime());
		if (o instanceof String)
		{
			String s = ((String) o).trim();
			try
			{
				// A ten-character string is a bare date and becomes local midnight.
				if (s.length() == 10)
					return new Timestamp(Date.valueOf(s).getTime());
				// a time zone suffix such as +05:00 is not part of the JDBC escape form
				if (s.length() > 19 && (s.lastIndexOf('+') > 18 || s.lastIndexOf('-') > 18))
					s = s.substring(0, Math.max(s.lastIndexOf('+'), s.lastIndexOf('-')));
				// The offset is dropped, not applied. For 2024-03-15 10:20:30.5+05:00 the last +
				// is at index 21, so the string is cut to 2024-03-15 10:20:30.5. The date dashes
				// at indexes 4 and 7 never trigger the cut.
				return Timestamp.valueOf(s);
			}
			catch (IllegalArgumentException e)
			{
				throw conversion(o, "Timestamp");
			}
		}
		throw conversion(o, "Timestamp");
	}

	/**
	 * Keeps the wall-clock fields of d as read in the JVM default zone and reinterprets them in
	 * cal's zone. Example: with the default zone UTC, midnight read through a calendar at UTC+2
	 * yields an instant two hours earlier. A null calendar keeps the instant unchanged.
	 */
	private static long shift(java.util.Date d, Calendar cal)
	{
		if (cal == null)
			return d.getTime();
		Calendar local = Calendar.getInstance();
		local.setTime(d);
		// clear() removes every earlier field but keeps the zone, so only the fields set below
		// count. The caller's calendar is left holding them.
		cal.clear();
		cal.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
				local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
		return cal.getTimeInMillis();
	}

	/**
	 * A null result, from a missing statement or missing options, makes getBytes fall back to the
	 * platform default encoding.
	 */
	private String encoding()
	{
		if (teraStatement != null && teraStatement.conOptions != null)
			return teraStatement.conOptions.getURLParams().getJavaEnCoding();
		return null;
	}

	/**
	 * Writes two upper-case hex digits per byte, high nibble first: {0x0A, 0xFF} becomes 0AFF.
	 */
	private static String hex(byte[] b)
	{
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++)
			ComUtil.byte2hex(b[i], sb);
		return sb.toString();
	}

	/**
	 * Engine Blob and Clob objects leave this class only inside the driver's public wrappers;
	 * every other value passes through unchanged.
	 */
	private Object wrapLob(Object o)
	{
		if (o instanceof com.norsarel.teradata.jdbc_4.Blob)
			return new com.norsarel.teradata.Blob((com.norsarel.teradata.jdbc_4.Blob) o);
		if (o instanceof com.norsarel.teradata.jdbc_4.Clob)
			return new com.norsarel.teradata.Clob((com.norsarel.teradata.jdbc_4.Clob) o);
		return o;
	}

	// ---------------------------------------------------------------- navigation

	public boolean next() throws SQLException
	{
		// The engine keeps the cursor; this and the other navigation members add nothing but the
		// closed check of rs().
		return rs().next();
	}

	public void close() throws SQLException
	{
		// Skips rs(), so closing a result set that has no engine set raises no TJ189.
		if (resultSet != null)
			resultSet.close();
	}

	public boolean isClosed() throws SQLException
	{
		// Also true when an engine set was never attached.
		return resultSet == null || resultSet.isClosed();
	}

	public boolean wasNull() throws SQLException
	{
		// Asks the engine about the last value fetched through value(). A converting getter such
		// as getInt returns 0 for NULL, and only this call tells that apart from a real 0.
		return rs().wasNull();
	}

	public boolean isBeforeFirst() throws SQLException
	{
		return rs().isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException
	{
		return rs().isAfterLast();
	}

	public boolean isFirst() throws SQLException
	{
		return rs().isFirst();
	}

	public boolean isLast() throws SQLException
	{
		return rs().isLast();
	}

	public void beforeFirst() throws SQLException
	{
		rs().beforeFirst();
	}

	public void afterLast() throws SQLException
	{
		rs().afterLast();
	}

	public boolean first() throws SQLException
	{
		return rs().first();
	}

	public boolean last() throws SQLException
	{
		return rs().last();
	}

	public int getRow() throws SQLException
	{
		return rs().getRow();
	}

	public boolean absolute(int row) throws SQLException
	{
		return rs().absolute(row);
	}

	public boolean relative(int rows) throws SQLException
	{
		return rs().relative(rows);
	}

	public boolean previous() throws SQLException
	{
		return rs().previous();
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		rs().setFetchDirection(direction);
	}

	public int getFetchDirection() throws SQLException
	{
		return rs().getFetchDirection();
	}

	public void setFetchSize(int rows) throws SQLException
	{
		rs().setFetchSize(rows);
	}

	public int getFetchSize() throws SQLException
	{
		return rs().getFetchSize();
	}

	public int getType() throws SQLException
	{
		return rs().getType();
	}

	public int getConcurrency() throws SQLException
	{
		return rs().getConcurrency();
	}

	public int getHoldability() throws SQLException
	{
		// A fixed answer; the engine is not asked.
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public Statement getStatement() throws SQLException
	{
		return teraStatement;
	}

	public SQLWarning getWarnings() throws SQLException
	{
		// No warnings are collected, so this returns null and clearWarnings has nothing to clear.
		return null;
	}

	public void clearWarnings() throws SQLException
	{
	}

	public String getCursorName() throws SQLException
	{
		throw notSupported("getCursorName");
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		return rs().getMetaData();
	}

	/**
	 * Matching ignores case, and names come before labels: every column is checked by name before
	 * any column is checked by label, so a label equal to another column's name resolves to that
	 * column. Among duplicates the first match wins. No match raises TJ049.
	 */
	public int findColumn(String columnLabel) throws SQLException
	{
		ResultSetMetaData md = rs().getMetaData();
		int n = md.getColumnCount();
		for (int i = 1; i <= n; i++)
		{
			if (columnLabel.equalsIgnoreCase(md.getColumnName(i)))
				return i;
		}
		for (int i = 1; i <= n; i++)
		{
			if (columnLabel.equalsIgnoreCase(md.getColumnLabel(i)))
				return i;
		}
		ComUtil.ThrowExcp(49, ErrorMessage.Format1(ErrorMessage.messages.getString("TJ049"), columnLabel));
		// Never reached, because ThrowExcp always throws; the return only satisfies the compiler.
		return 0;
	}

	// ---------------------------------------------------------------- getters by index

	public String getString(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return null;
		// Binary values are shown as upper-case hex, so {0x01, 0xAB} reads as 01AB.
		if (o instanceof byte[])
			return hex((byte[]) o);
		if (o instanceof com.norsarel.teradata.jdbc_4.Clob)
		{
			com.norsarel.teradata.jdbc_4.Clob c = (com.norsarel.teradata.jdbc_4.Clob) o;
			// Reads the whole CLOB from position 1, with its length narrowed to int.
			return c.getSubString(1, (int) c.length());
		}
		// toPlainString avoids exponent notation: 1E+3 reads as 1000.
		if (o instanceof BigDecimal)
			return ((BigDecimal) o).toPlainString();
		return o.toString();
	}

	/**
	 * Null gives false. The strings true, Y, false, N and the empty string are recognised,
	 * ignoring case. Any other value is true when its numeric value is non-zero: "0.0" gives false
	 * and "2" gives true. A non-numeric string fails with 22018.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return false;
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		if (o instanceof String)
		{
			String s = ((String) o).trim();
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y"))
				return true;
			if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("N") || s.length() == 0)
				return false;
		}
		return toBigDecimal(o, "boolean").signum() != 0;
	}

	public byte getByte(int columnIndex) throws SQLException
	{
		// The narrowing cast wraps: 300 becomes 44, and the same wrapping applies to getShort and
		// getInt.
		return (byte) toLong(value(columnIndex), "byte");
	}

	public short getShort(int columnIndex) throws SQLException
	{
		return (short) toLong(value(columnIndex), "short");
	}

	public int getInt(int columnIndex) throws SQLException
	{
		return (int) toLong(value(columnIndex), "int");
	}

	public long getLong(int columnIndex) throws SQLException
	{
		return toLong(value(columnIndex), "long");
	}

	public float getFloat(int columnIndex) throws SQLException
	{
		// Narrowing to float can round: a DECIMAL 0.1 arrives as the nearest float.
		return (float) toDouble(value(columnIndex), "float");
	}

	public double getDouble(int columnIndex) throws SQLException
	{
		return toDouble(value(columnIndex), "double");
	}

	/**
	 * SQL NULL stays null here, unlike the primitive getters, which return 0.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		return o == null ? null : toBigDecimal(o, "BigDecimal");
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		BigDecimal bd = getBigDecimal(columnIndex);
		// Rounds half up to the requested scale, so 2.345 at scale 2 gives 2.35; a larger scale
		// pads with zeros.
		return bd == null ? null : bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public byte[] getBytes(int columnIndex) throws SQLException
	{
		// Byte arrays and BLOB contents come back as they are. Any other value is rendered by
		// getString and encoded in the connection's Java encoding, so the number 42 reads back as
		// the bytes of the characters 4 and 2.
		Object o = value(columnIndex);
		if (o == null)
			return null;
		if (o instanceof byte[])
			return (byte[]) o;
		if (o instanceof com.norsarel.teradata.jdbc_4.Blob)
		{
			com.norsarel.teradata.jdbc_4.Blob b = (com.norsarel.teradata.jdbc_4.Blob) o;
			return b.getBytes(1, (int) b.length());
		}
		String s = getString(columnIndex);
		try
		{
			String enc = encoding();
			return enc == null ? s.getBytes() : s.getBytes(enc);
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding name the JVM does not know surfaces as the 22018 conversion error.
			throw conversion(o, "byte[]");
		}
	}

	public Date getDate(int columnIndex) throws SQLException
	{
		// The index form passes no calendar, so the date is built in the JVM default zone.
		return toDate(value(columnIndex), null);
	}

	public Time getTime(int columnIndex) throws SQLException
	{
		return toTime(value(columnIndex));
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		return toTimestamp(value(columnIndex));
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		Date d = getDate(columnIndex);
		// The calendar forms take the default-zone value and reinterpret its fields in the
		// calendar's zone through shift.
		return d == null ? null : new Date(shift(d, cal));
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		Time t = getTime(columnIndex);
		return t == null ? null : new Time(shift(t, cal));
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
	{
		Timestamp t = getTimestamp(columnIndex);
		if (t == null)
			return null;
		Timestamp r = new Timestamp(shift(t, cal));
		// shift keeps only milliseconds, so the nanoseconds are copied back; 10:20:30.123456789
		// keeps all nine digits.
		r.setNanos(t.getNanos());
		return r;
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return null;
		if (o instanceof com.norsarel.teradata.jdbc_4.Clob)
			return ((com.norsarel.teradata.jdbc_4.Clob) o).getAsciiStream();
		try
		{
			// Non-CLOB values are rendered by getString and encoded as US-ASCII, which writes '?'
			// for characters outside ASCII.
			return new ByteArrayInputStream(getString(columnIndex).getBytes("US-ASCII"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw conversion(o, "InputStream");
		}
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return null;
		try
		{
			// Every value, CLOBs included, is rendered by getString and returned as two big-endian
			// bytes per UTF-16 unit.
			return new ByteArrayInputStream(getString(columnIndex).getBytes("UTF-16BE"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw conversion(o, "InputStream");
		}
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return null;
		if (o instanceof com.norsarel.teradata.jdbc_4.Blob)
			return ((com.norsarel.teradata.jdbc_4.Blob) o).getBinaryStream();
		// Non-BLOB values come from getBytes, so a string arrives in the connection's encoding and
		// a binary value arrives unchanged.
		return new ByteArrayInputStream(getBytes(columnIndex));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return null;
		if (o instanceof com.norsarel.teradata.jdbc_4.Clob)
			return ((com.norsarel.teradata.jdbc_4.Clob) o).getCharacterStream();
		// Non-CLOB values are rendered by getString, so a binary column reads as its hex text.
		return new StringReader(getString(columnIndex));
	}

	public Object getObject(int columnIndex) throws SQLException
	{
		// Returns the engine's object unchanged, except that LOBs come wrapped.
		return wrapLob(value(columnIndex));
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
	{
		// The type map is ignored and no user-defined type mapping takes place.
		return getObject(columnIndex);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		Object o;
		// Each listed class maps to its typed getter, so the same conversions and errors apply;
		// any other class takes the plain getObject value.
		if (type == String.class)
			o = getString(columnIndex);
		else if (type == Integer.class)
			o = new Integer(getInt(columnIndex));
		else if (type == Long.class)
			o = new Long(getLong(columnIndex));
		else if (type == Short.class)
			o = new Short(getShort(columnIndex));
		else if (type == Byte.class)
			o = new Byte(getByte(columnIndex));
		else if (type == Double.class)
			o = new Double(getDouble(columnIndex));
		else if (type == Float.class)
			o = new Float(getFloat(columnIndex));
		else if (type == Boolean.class)
			o = Boolean.valueOf(getBoolean(columnIndex));
		else if (type == BigDecimal.class)
			o = getBigDecimal(columnIndex);
		else if (type == Date.class)
			o = getDate(columnIndex);
		else if (type == Time.class)
			o = getTime(columnIndex);
		else if (type == Timestamp.class)
			o = getTimestamp(columnIndex);
		else if (type == byte[].class)
			o = getBytes(columnIndex);
		else
			o = getObject(columnIndex);
		// Must follow the getter, because it reports the null state of the value just read; for
		// Integer.class a NULL column gives null, not the 0 that getInt returned.
		if (wasNull())
			return null;
		// Only the fallback branch can produce a mismatch: asking for java.util.UUID on a
		// character column yields a String and fails with 22018.
		if (o != null && !type.isInstance(o))
			throw conversion(o, type.getName());
		return type.cast(o);
	}

	/**
	 * A plain byte array is also accepted and wrapped as an in-memory engine Blob; any other value
	 * fails with 22018.
	 */
	public java.sql.Blob getBlob(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return null;
		if (o instanceof com.norsarel.teradata.jdbc_4.Blob)
			return (java.sql.Blob) wrapLob(o);
		if (o instanceof byte[])
			return new com.norsarel.teradata.Blob(new com.norsarel.teradata.jdbc_4.Blob((byte[]) o));
		throw conversion(o, "Blob");
	}

	public java.sql.Clob getClob(int columnIndex) throws SQLException
	{
		Object o = value(columnIndex);
		if (o == null)
			return null;
		// Only engine Clob values qualify; a string column fails with 22018 rather than being
		// wrapped.
		if (o instanceof com.norsarel.teradata.jdbc_4.Clob)
			return (java.sql.Clob) wrapLob(o);
		throw conversion(o, "Clob");
	}

	public Ref getRef(int columnIndex) throws SQLException
	{
		// The unsupported getters throw TJ215 without calling rs(), so they fail the same way on a
		// closed result set.
		throw notSupported("getRef");
	}

	public Array getArray(int columnIndex) throws SQLException
	{
		throw notSupported("getArray");
	}

	public URL getURL(int columnIndex) throws SQLException
	{
		throw notSupported("getURL");
	}

	public RowId getRowId(int columnIndex) throws SQLException
	{
		throw notSupported("getRowId");
	}

	public NClob getNClob(int columnIndex) throws SQLException
	{
		throw notSupported("getNClob");
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		throw notSupported("getSQLXML");
	}

	public String getNString(int columnIndex) throws SQLException
	{
		// National character values are read exactly like ordinary strings.
		return getString(columnIndex);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		return getCharacterStream(columnIndex);
	}

	// ---------------------------------------------------------------- getters by label

	public String getString(String columnLabel) throws SQLException
	{
		// Each label form calls findColumn first, so an unknown label fails with TJ049 before any
		// value is read.
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException
	{
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException
	{
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException
	{
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException
	{
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException
	{
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException
	{
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException
	{
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel));
	}

	public byte[] getBytes(String columnLabel) throws SQLException
	{
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException
	{
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException
	{
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		return getDate(findColumn(columnLabel), cal);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		return getTime(findColumn(columnLabel), cal);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel), cal);
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		return getUnicodeStream(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		return getBinaryStream(findColumn(columnLabel));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		return getCharacterStream(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException
	{
		return getObject(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
	{
		return getObject(findColumn(columnLabel), map);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{
		return getObject(findColumn(columnLabel), type);
	}

	public java.sql.Blob getBlob(String columnLabel) throws SQLException
	{
		return getBlob(findColumn(columnLabel));
	}

	public java.sql.Clob getClob(String columnLabel) throws SQLException
	{
		return getClob(findColumn(columnLabel));
	}

	public Ref getRef(String columnLabel) throws SQLException
	{
		// findColumn runs first, so a bad label gives TJ049 rather than the unsupported-feature
		// error.
		return getRef(findColumn(columnLabel));
	}

	public Array getArray(String columnLabel) throws SQLException
	{
		return getArray(findColumn(columnLabel));
	}

	public URL getURL(String columnLabel) throws SQLException
	{
		return getURL(findColumn(columnLabel));
	}

	public RowId getRowId(String columnLabel) throws SQLException
	{
		return getRowId(findColumn(columnLabel));
	}

	public NClob getNClob(String columnLabel) throws SQLException
	{
		return getNClob(findColumn(columnLabel));
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		return getSQLXML(findColumn(columnLabel));
	}

	public String getNString(String columnLabel) throws SQLException
	{
		return getNString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		return getNCharacterStream(findColumn(columnLabel));
	}

	// ---------------------------------------------------------------- row changes

	public boolean rowUpdated() throws SQLException
	{
		// These three report false without consulting the engine, even for a row just changed
		// through this result set.
		return false;
	}

	public boolean rowInserted() throws SQLException
	{
		return false;
	}

	public boolean rowDeleted() throws SQLException
	{
		return false;
	}

	public void insertRow() throws SQLException
	{
		// Whether a row operation is allowed is decided by the engine set; this class adds only
		// the closed check.
		rs().insertRow();
	}

	public void updateRow() throws SQLException
	{
		rs().updateRow();
	}

	public void deleteRow() throws SQLException
	{
		rs().deleteRow();
	}

	public void refreshRow() throws SQLException
	{
		rs().refreshRow();
	}

	public void cancelRowUpdates() throws SQLException
	{
		rs().cancelRowUpdates();
	}

	public void moveToInsertRow() throws SQLException
	{
		rs().moveToInsertRow();
	}

	public void moveToCurrentRow() throws SQLException
	{
		rs().moveToCurrentRow();
	}

	// ---------------------------------------------------------------- updaters by index

	public void updateNull(int columnIndex) throws SQLException
	{
		rs().updateNull(columnIndex);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException
	{
		// Sent to the engine as the byte 1 or 0, not as a boolean.
		rs().updateByte(columnIndex, (byte) (x ? 1 : 0));
	}

	public void updateByte(int columnIndex, byte x) throws SQLException
	{
		rs().updateByte(columnIndex, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException
	{
		rs().updateShort(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException
	{
		rs().updateInt(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException
	{
		rs().updateLong(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException
	{
		rs().updateFloat(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException
	{
		rs().updateDouble(columnIndex, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
	{
		rs().updateBigDecimal(columnIndex, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException
	{
		rs().updateString(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException
	{
		rs().updateBytes(columnIndex, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException
	{
		rs().updateDate(columnIndex, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException
	{
		rs().updateTime(columnIndex, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
	{
		rs().updateTimestamp(columnIndex, x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		rs().updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		rs().updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
	{
		rs().updateCharacterStream(columnIndex, x, length);
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
	{
		rs().updateObject(columnIndex, x, scaleOrLength);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException
	{
		rs().updateObject(columnIndex, x);
	}

	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException
	{
		rs().updateBlob(columnIndex, x);
	}

	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException
	{
		rs().updateClob(columnIndex, x);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException
	{
		throw notSupported("updateRef");
	}

	public void updateArray(int columnIndex, Array x) throws SQLException
	{
		throw notSupported("updateArray");
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		throw notSupported("updateRowId");
	}

	public void updateNString(int columnIndex, String nString) throws SQLException
	{
		// National strings are written exactly like ordinary strings.
		updateString(columnIndex, nString);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException
	{
		throw notSupported("updateNClob");
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
	{
		throw notSupported("updateSQLXML");
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		// The long lengths here and in the next five forms are narrowed to int, so a length of
		// 2^31 wraps to -2147483648.
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		updateAsciiStream(columnIndex, x, (int) length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		updateBinaryStream(columnIndex, x, (int) length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
	{
		// A BLOB from a stream is written as a binary stream of the given length; no Blob object
		// is created.
		updateBinaryStream(columnIndex, inputStream, (int) length);
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		// A CLOB from a reader is written as a character stream of the given length.
		updateCharacterStream(columnIndex, reader, (int) length);
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw notSupported("updateNClob");
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		// The forms without a length, like the NClob forms, throw TJ215 without calling rs(), even
		// though the matching length forms reach the engine.
		throw notSupported("updateNCharacterStream");
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
	{
		throw notSupported("updateAsciiStream");
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
	{
		throw notSupported("updateBinaryStream");
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		throw notSupported("updateCharacterStream");
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
	{
		throw notSupported("updateBlob");
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException
	{
		throw notSupported("updateClob");
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException
	{
		throw notSupported("updateNClob");
	}

	// ---------------------------------------------------------------- updaters by label

	public void updateNull(String columnLabel) throws SQLException
	{
		// Each label form resolves the column with findColumn before calling the index form.
		updateNull(findColumn(columnLabel));
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException
	{
		updateBoolean(findColumn(columnLabel), x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException
	{
		updateByte(findColumn(columnLabel), x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException
	{
		updateShort(findColumn(columnLabel), x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException
	{
		updateInt(findColumn(columnLabel), x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException
	{
		updateLong(findColumn(columnLabel), x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException
	{
		updateFloat(findColumn(columnLabel), x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException
	{
		updateDouble(findColumn(columnLabel), x);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
	{
		updateBigDecimal(findColumn(columnLabel), x);
	}

	public void updateString(String columnLabel, String x) throws SQLException
	{
		updateString(findColumn(columnLabel), x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException
	{
		updateBytes(findColumn(columnLabel), x);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException
	{
		updateDate(findColumn(columnLabel), x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException
	{
		updateTime(findColumn(columnLabel), x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
	{
		updateTimestamp(findColumn(columnLabel), x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
	{
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
	{
		updateObject(findColumn(columnLabel), x, scaleOrLength);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException
	{
		updateObject(findColumn(columnLabel), x);
	}

	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException
	{
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException
	{
		updateClob(findColumn(columnLabel), x);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException
	{
		updateRef(findColumn(columnLabel), x);
	}

	public void updateArray(String columnLabel, Array x) throws SQLException
	{
		updateArray(findColumn(columnLabel), x);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException
	{
		updateRowId(findColumn(columnLabel), x);
	}

	public void updateNString(String columnLabel, String nString) throws SQLException
	{
		updateNString(findColumn(columnLabel), nString);
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException
	{
		updateNClob(findColumn(columnLabel), nClob);
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
	{
		updateSQLXML(findColumn(columnLabel), xmlObject);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		// Reaches the index form with a length, which narrows the length to int.
		updateNCharacterStream(findColumn(columnLabel), reader, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
	{
		updateBlob(findColumn(columnLabel), inputStream, length);
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		updateClob(findColumn(columnLabel), reader, length);
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		updateNClob(findColumn(columnLabel), reader, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		// The label is resolved first, so a bad label gives TJ049 and a good one then gives TJ215.
		updateNCharacterStream(findColumn(columnLabel), reader);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
	{
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
	{
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		updateCharacterStream(findColumn(columnLabel), reader);
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
	{
		updateBlob(findColumn(columnLabel), inputStream);
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException
	{
		updateClob(findColumn(columnLabel), reader);
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException
	{
		updateNClob(findColumn(columnLabel), reader);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only types this object itself implements can be unwrapped; the engine result set cannot
		// be reached this way.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(ComUtil.ERROR_PREFIX + getClass().getName() + " does not wrap " + iface.getName(), "HY000");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
