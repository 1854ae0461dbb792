/*
 * Exposes a prepared CALL through the JDBC CallableStatement interface, with parameters addressed
 * by position only. registerOutParameter records in the current ParameterSet which markers are OUT
 * and what SQL type each one has. Each execute form clears any previous OUT wrapper and then runs
 * the inherited execution. The first getter after an execution fetches the out-parameter result
 * set from the underlying prepared statement and wraps it in a TeraLocalResultSet, and every index
 * getter then reads the marker's mapped column from that wrapper. Every by-name form throws
 * SQLFeatureNotSupportedException through byName.
 */
package com.norsarel.teradata.jdbc_3.ifjdbc_4;

import com.norsarel.teradata.ConnectionOptions;
import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.PreparedParameter;
import com.norsarel.teradata.jdbc_4.ParameterSet;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The statement TeraLocalConnection.prepareCall hands out: a prepared CALL whose OUT and INOUT
 * markers are registered with registerOutParameter. After execution the OUT values are read from
 * the one-row result the database returns for them (the statement's out-parameter result set),
 * in marker order. Parameters are addressed by
 * index only; the by-name forms are not supported.
 */
public class TeraLocalCallableStatement extends TeraLocalPreparedStatement implements CallableStatement
{
	/**
	 * Wrapper over the OUT result of the latest execution; it stays null until the first getter
	 * after an execution, and each execute form resets it to null so values never come from an
	 * earlier run.
	 */
	private TeraLocalResultSet outParams;

	/**
	 * Package-private, so only code in this package can create it; it passes the SQL text,
	 * connection options, result set type and concurrency straight to the prepared statement
	 * constructor, with null as the last argument.
	 */
	TeraLocalCallableStatement(TeraLocalConnection con, String sql, ConnectionOptions conOptions,
			int resultSetType, int resultSetConcurrency) throws SQLException
	{
		super(con, sql, conOptions, resultSetType, resultSetConcurrency, null);
	}

	/**
	 * Returns the exception rather than throwing it, so each by-name method can be written as
	 * throw byName(...), which the compiler accepts even in methods that must return a value.
	 */
	private SQLException byName(String method)
	{
		// The message is TJ215 filled with TeraCallableStatement and the method name, after the
		// driver's error prefix.
		return new SQLFeatureNotSupportedException(com.norsarel.teradata.ComUtil.ERROR_PREFIX
				+ ErrorMessage.Format2(ErrorMessage.messages.getString("TJ215"), "TeraCallableStatement", method));
	}

	/**
	 * Records the marker as OUT in the parameter set now being built, together with the SQL type
	 * the caller expects back; out() later looks the same index up again through verifyOutParam.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
	{
		LocalStatementParameters params = getStatementParameters();
		// Checking comes first: the marker type and SQL type are written only after verify
		// returns.
		params.verify(parameterIndex);
		ParameterSet set = params.getCurrentParamSet();
		set.setParamType(parameterIndex, PreparedParameter.OUT);
		set.setOutParamSqlType(parameterIndex, sqlType);
	}

	/**
	 * The scale is accepted but not kept: this overload records exactly what the two-argument form
	 * does, so a DECIMAL registered with scale 2 is stored the same as one registered without a
	 * scale.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
	{
		registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * Likewise the type name is dropped; only the index and the SQL type are recorded.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * Like every by-name method below, this throws SQLFeatureNotSupportedException without looking
	 * at its arguments or the statement's state.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException
	{
		throw byName("registerOutParameter");
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
	{
		throw byName("registerOutParameter");
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
	{
		throw byName("registerOutParameter");
	}

	public boolean execute() throws SQLException
	{
		// The wrapper is cleared before super.execute runs, so the one from an earlier call is
		// gone even when this execution throws, and the next getter fetches this run's OUT result.
		outParams = null;
		return super.execute();
	}

	public int executeUpdate() throws SQLException
	{
		// Same reset as execute, for executeUpdate.
		outParams = null;
		return super.executeUpdate();
	}

	public java.sql.ResultSet executeQuery() throws SQLException
	{
		// The third execute form resets the wrapper the same way.
		outParams = null;
		return super.executeQuery();
	}

	/**
	 * Maps the parameter to its column in the OUT result and positions that result on its row.
	 */
	private int out(int parameterIndex) throws SQLException
	{
		LocalStatementParameters params = getStatementParameters();
		params.setOutParams();
		// verifyOutParam turns the marker index into the column of the OUT result that holds its
		// value; the column is returned even when the wrapper already exists, so only the first
		// getter after an execution pays for building it.
		int column = params.verifyOutParam(parameterIndex);
		// The wrapper is built lazily, once per execution: later getters reuse it and so read from
		// the same row.
		if (outParams == null)
		{
			com.norsarel.teradata.jdbc_4.ResultSet rs = getPreparedStatement().getOutParamResultSet();
			// When the execution left no OUT result, TJ169 is reported through ComUtil.ThrowExcp
			// with code 255, naming the requested parameter.
			if (rs == null)
				com.norsarel.teradata.ComUtil.ThrowExcp(255, ErrorMessage.Format1(ErrorMessage.messages.getString("TJ169"), parameterIndex));
			// the engine has already moved this result set onto its one row
			outParams = new TeraLocalResultSet();
			// Binding the wrapper to this statement and then attaching the engine's result set
			// lets the ordinary result set getters serve OUT values.
			outParams.setTeraStatement(this);
			outParams.setResultSet(rs);
		}
		return column;
	}

	public boolean wasNull() throws SQLException
	{
		// Before any OUT value has been read since the last execution there is no wrapper, and
		// false is returned without querying any result.
		if (outParams == null)
			return false;
		// Otherwise the answer concerns the last value read through the wrapper, whichever getter
		// read it.
		return outParams.wasNull();
	}

	public String getString(int parameterIndex) throws SQLException
	{
		// Every index getter has the same two steps: out() validates the index, maps it to its
		// column and makes sure the wrapper exists, then the result set getter of the same name
		// reads that column, so conversion follows the result set's rules and not the SQL type
		// given at registration.
		int column = out(parameterIndex);
		return outParams.getString(column);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getBoolean(column);
	}

	public byte getByte(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getByte(column);
	}

	public short getShort(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getShort(column);
	}

	public int getInt(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getInt(column);
	}

	public long getLong(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getLong(column);
	}

	public float getFloat(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getFloat(column);
	}

	public double getDouble(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getDouble(column);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getBytes(column);
	}

	public Date getDate(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getDate(column);
	}

	public Time getTime(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getTime(column);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getTimestamp(column);
	}

	public Object getObject(int parameterIndex) throws SQLException
	{
		// getObject returns whatever Java object the result set produces for that column.
		int column = out(parameterIndex);
		return outParams.getObject(column);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getBigDecimal(column);
	}

	public Ref getRef(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getRef(column);
	}

	public java.sql.Blob getBlob(int parameterIndex) throws SQLException
	{
		// LOB getters also just delegate; the Blob or Clob returned is whatever the result set
		// gives for the column.
		int column = out(parameterIndex);
		return outParams.getBlob(column);
	}

	public java.sql.Clob getClob(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getClob(column);
	}

	public Array getArray(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getArray(column);
	}

	public URL getURL(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getURL(column);
	}

	public RowId getRowId(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getRowId(column);
	}

	public NClob getNClob(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getNClob(column);
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getSQLXML(column);
	}

	public String getNString(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getNString(column);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getNCharacterStream(column);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getCharacterStream(column);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
	{
		int column = out(parameterIndex);
		// The scale is handed on to the result set getter, unlike registerOutParameter, which
		// ignores it.
		return outParams.getBigDecimal(column, scale);
	}

	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
	{
		int column = out(parameterIndex);
		// The type map is passed through unchanged to the result set.
		return outParams.getObject(column, map);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException
	{
		int column = out(parameterIndex);
		// The Calendar is passed on with the column; getTime and getTimestamp below do the same.
		return outParams.getDate(column, cal);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getTime(column, cal);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
	{
		int column = out(parameterIndex);
		return outParams.getTimestamp(column, cal);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
	{
		int column = out(parameterIndex);
		// The typed form also delegates, so conversion to type is that of the result set's
		// getObject(int, Class).
		return outParams.getObject(column, type);
	}

	public String getString(String parameterName) throws SQLException
	{
		// By-name getters never read the OUT result: each throws before out() runs, so calling one
		// neither creates nor changes the wrapper.
		throw byName("getString");
	}

	public boolean getBoolean(String parameterName) throws SQLException
	{
		throw byName("getBoolean");
	}

	public byte getByte(String parameterName) throws SQLException
	{
		throw byName("getByte");
	}

	public short getShort(String parameterName) throws SQLException
	{
		throw byName("getShort");
	}

	public int getInt(String parameterName) throws SQLException
	{
		throw byName("getInt");
	}

	public long getLong(String parameterName) throws SQLException
	{
		throw byName("getLong");
	}

	public float getFloat(String parameterName) throws SQLException
	{
		throw byName("getFloat");
	}

	public double getDouble(String parameterName) throws SQLException
	{
		throw byName("getDouble");
	}

	public byte[] getBytes(String parameterName) throws SQLException
	{
		throw byName("getBytes");
	}

	public Date getDate(String parameterName) throws SQLException
	{
		throw byName("getDate");
	}

	public Time getTime(String parameterName) throws SQLException
	{
		throw byName("getTime");
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException
	{
		throw byName("getTimestamp");
	}

	public Object getObject(String parameterName) throws SQLException
	{
		throw byName("getObject");
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException
	{
		throw byName("getBigDecimal");
	}

	public Ref getRef(String parameterName) throws SQLException
	{
		throw byName("getRef");
	}

	public java.sql.Blob getBlob(String parameterName) throws SQLException
	{
		throw byName("getBlob");
	}

	public java.sql.Clob getClob(String parameterName) throws SQLException
	{
		throw byName("getClob");
	}

	public Array getArray(String parameterName) throws SQLException
	{
		throw byName("getArray");
	}

	public URL getURL(String parameterName) throws SQLException
	{
		throw byName("getURL");
	}

	public RowId getRowId(String parameterName) throws SQLException
	{
		throw byName("getRowId");
	}

	public NClob getNClob(String parameterName) throws SQLException
	{
		throw byName("getNClob");
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		throw byName("getSQLXML");
	}

	public String getNString(String parameterName) throws SQLException
	{
		throw byName("getNString");
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException
	{
		throw byName("getNCharacterStream");
	}

	public Reader getCharacterStream(String parameterName) throws SQLException
	{
		throw byName("getCharacterStream");
	}

	public BigDecimal getBigDecimal(String parameterName, int scale) throws SQLException
	{
		throw byName("getBigDecimal");
	}

	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
	{
		throw byName("getObject");
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException
	{
		throw byName("getDate");
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException
	{
		throw byName("getTime");
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
	{
		throw byName("getTimestamp");
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException
	{
		throw byName("getObject");
	}

	public void setURL(String parameterName, URL val) throws SQLException
	{
		// By-name setters are rejected the same way; values are bound by index through the
		// inherited PreparedStatement setters.
		throw byName("setURL");
	}

	public void setNull(String parameterName, int sqlType) throws SQLException
	{
		throw byName("setNull");
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException
	{
		throw byName("setBoolean");
	}

	public void setByte(String parameterName, byte x) throws SQLException
	{
		throw byName("setByte");
	}

	public void setShort(String parameterName, short x) throws SQLException
	{
		throw byName("setShort");
	}

	public void setInt(String parameterName, int x) throws SQLException
	{
		throw byName("setInt");
	}

	public void setLong(String parameterName, long x) throws SQLException
	{
		throw byName("setLong");
	}

	public void setFloat(String parameterName, float x) throws SQLException
	{
		throw byName("setFloat");
	}

	public void setDouble(String parameterName, double x) throws SQLException
	{
		throw byName("setDouble");
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
	{
		throw byName("setBigDecimal");
	}

	public void setString(String parameterName, String x) throws SQLException
	{
		throw byName("setString");
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException
	{
		throw byName("setBytes");
	}

	public void setDate(String parameterName, Date x) throws SQLException
	{
		throw byName("setDate");
	}

	public void setTime(String parameterName, Time x) throws SQLException
	{
		throw byName("setTime");
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException
	{
		throw byName("setTimestamp");
	}

	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
	{
		// Stream setters by name, whether with an int length, a long length or none, all throw.
		throw byName("setAsciiStream");
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
	{
		throw byName("setBinaryStream");
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
	{
		throw byName("setObject");
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
	{
		throw byName("setObject");
	}

	public void setObject(String parameterName, Object x) throws SQLException
	{
		throw byName("setObject");
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
	{
		throw byName("setCharacterStream");
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
	{
		throw byName("setDate");
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
	{
		throw byName("setTime");
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
	{
		throw byName("setTimestamp");
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
	{
		throw byName("setNull");
	}

	public void setRowId(String parameterName, RowId x) throws SQLException
	{
		throw byName("setRowId");
	}

	public void setNString(String parameterName, String value) throws SQLException
	{
		throw byName("setNString");
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
	{
		throw byName("setNCharacterStream");
	}

	public void setNClob(String parameterName, NClob value) throws SQLException
	{
		throw byName("setNClob");
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw byName("setClob");
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
	{
		throw byName("setBlob");
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw byName("setNClob");
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
	{
		throw byName("setSQLXML");
	}

	public void setBlob(String parameterName, java.sql.Blob x) throws SQLException
	{
		// Setting a Blob or Clob by name throws too, so LOB values can only be bound by index.
		throw byName("setBlob");
	}

	public void setClob(String parameterName, java.sql.Clob x) throws SQLException
	{
		throw byName("setClob");
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw byName("setAsciiStream");
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw byName("setBinaryStream");
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
	{
		throw byName("setCharacterStream");
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException
	{
		throw byName("setAsciiStream");
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException
	{
		throw byName("setBinaryStream");
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException
	{
		throw byName("setCharacterStream");
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException
	{
		throw byName("setNCharacterStream");
	}

	public void setClob(String parameterName, Reader reader) throws SQLException
	{
		throw byName("setClob");
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException
	{
		throw byName("setBlob");
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException
	{
		throw byName("setNClob");
	}
}
