/*
 * Supplies the connection options shared by the connection subclasses and answers the JDBC 4
 * members that need no session. The LOB, XML, array and struct factories, setSchema, abort and
 * setNetworkTimeout all throw SQLFeatureNotSupportedException. Client info is rejected on set and
 * empty on get. isValid depends only on the subclass's isClosed.
 */
package com.norsarel.teradata;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Base of the driver's java.sql.Connection. The connection kinds extend it; this class only
 * holds what they share and the JDBC 4 methods the driver does not support.
 */
public abstract class TeraConnection implements Connection
{
	/**
	 * Left null by this class; the subclasses assign it, and statements read it through
	 * getConnectionOptions.
	 */
	protected ConnectionOptions conOptions;

	public ConnectionOptions getConnectionOptions()
	{
		return conOptions;
	}

	/**
	 * Builds the TJ215 error from the runtime class name and the method name but does not throw
	 * it, so call sites read throw notSupported(...).
	 */
	protected SQLFeatureNotSupportedException notSupported(String method)
	{
		return new SQLFeatureNotSupportedException(ComUtil.ERROR_PREFIX
				+ ErrorMessage.Format2(ErrorMessage.messages.getString("TJ215"), getClass().getName(), method));
	}

	public Clob createClob() throws SQLException
	{
		throw notSupported("createClob");
	}

	public Blob createBlob() throws SQLException
	{
		throw notSupported("createBlob");
	}

	public NClob createNClob() throws SQLException
	{
		throw notSupported("createNClob");
	}

	public SQLXML createSQLXML() throws SQLException
	{
		throw notSupported("createSQLXML");
	}

	/**
	 * Sends nothing to the database: the timeout is only checked for sign and is otherwise
	 * ignored, and the answer is the negation of isClosed.
	 */
	public boolean isValid(int timeout) throws SQLException
	{
		if (timeout < 0)
			throw new SQLException(ComUtil.ERROR_PREFIX + "isValid: timeout < 0", "HY000");
		return !isClosed();
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		throw new SQLClientInfoException();
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		throw new SQLClientInfoException();
	}

	public String getClientInfo(String name) throws SQLException
	{
		return null;
	}

	public Properties getClientInfo() throws SQLException
	{
		return new Properties();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		throw notSupported("createArrayOf");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		throw notSupported("createStruct");
	}

	public void setSchema(String schema) throws SQLException
	{
		throw notSupported("setSchema");
	}

	public String getSchema() throws SQLException
	{
		return null;
	}

	public void abort(Executor executor) throws SQLException
	{
		throw notSupported("abort");
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		throw notSupported("setNetworkTimeout");
	}

	public int getNetworkTimeout() throws SQLException
	{
		return 0;
	}

	/**
	 * Only the connection itself can be unwrapped: any class or interface it is an instance of
	 * returns this, and anything else gives an HY000 error.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(ComUtil.ERROR_PREFIX + getClass().getName() + " does not wrap " + iface.getName(), "HY000");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
