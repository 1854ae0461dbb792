package com.norsarel.teradata;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

/**
 * The in-process streams of a Java stored procedure thread, and the default connection made on
 * them.
 */
public class CurrentThreadIO
{
	private InputStream in;
	private OutputStream out;
	private Connection connection;
	private boolean logDebug = false;

	public CurrentThreadIO(InputStream in, OutputStream out)
	{
		this.in = in;
		this.out = out;
	}

	public InputStream getInputStream()
	{
		return in;
	}

	public OutputStream getOutputStream()
	{
		return out;
	}

	public Connection getConnection()
	{
		return connection;
	}

	public void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	public boolean getLogDebug()
	{
		return logDebug;
	}

	public void setLogDebug(boolean logDebug)
	{
		this.logDebug = logDebug;
	}
}
