package com.norsarel.teradata;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * The data source a connection pool uses: the same properties as TeraDataSource, handing out
 * each physical connection as a PooledConnection.
 */
public class TeraConnectionPoolDataSource extends TeraDataSource implements ConnectionPoolDataSource
{
	public TeraConnectionPoolDataSource()
	{
		super();
	}

	public PooledConnection getPooledConnection() throws SQLException
	{
		return new TeraPooledConnection(getConnection());
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException
	{
		return new TeraPooledConnection(getConnection(user, password));
	}
}
