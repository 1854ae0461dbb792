package com.norsarel.teradata.jdbc.fastload;

import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc.PartitionConnection;
import com.norsarel.teradata.jdbc_4.LogonInformation;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A FASTLOAD partition session. FastLoadManagerPreparedStatement opens one per loading session;
 * its only statement is the FastLoadPreparedStatement that sends the rows.
 */
public class FastLoadConnection extends PartitionConnection
{
	public FastLoadConnection(String machineName, LogonInformation logonInformation, URLParameters urlParams)
			throws SQLException
	{
		super(machineName, logonInformation, urlParams);
	}

	/**
	 * The SQL is not used: the INSERT is sent on the control connection.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		abortIfClosed();
		return new FastLoadPreparedStatement(this);
	}
}
