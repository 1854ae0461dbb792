/*
 * Builds its session entirely in PartitionConnection, passing the constructor arguments through
 * unchanged. Each prepareStatement call runs abortIfClosed first and then returns a new
 * MonitorPreparedStatement that keeps this connection and, unlike FastLoadConnection, the SQL
 * text.
 */
package com.norsarel.teradata.jdbc.monitor;

import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc.PartitionConnection;
import com.norsarel.teradata.jdbc_4.LogonInformation;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A MONITOR partition session; its requests go through MonitorPreparedStatement.
 */
public class MonitorConnection extends PartitionConnection
{
	public MonitorConnection(String machineName, LogonInformation logonInformation, URLParameters urlParams)
			throws SQLException
	{
		super(machineName, logonInformation, urlParams);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		abortIfClosed();
		return new MonitorPreparedStatement(this, sql);
	}
}
