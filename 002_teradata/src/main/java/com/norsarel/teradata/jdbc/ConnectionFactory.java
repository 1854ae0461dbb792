package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc.console.ConsoleConnection;
import com.norsarel.teradata.jdbc.fastload.FastLoadConnection;
import com.norsarel.teradata.jdbc.fastload.FastLoadManagerConnection;
import com.norsarel.teradata.jdbc.monitor.MonitorConnection;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_4.LogonInformation;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Chooses the kind of connection from the TYPE and PARTITION connection parameters:
 * <ul>
 * <li>the Java stored procedure default connection: a TeraLocalConnection on the thread's
 * streams, whatever TYPE and PARTITION say;</li>
 * <li>TYPE=FASTLOAD: a FastLoadManagerConnection, which opens its own TYPE=DEFAULT connection;</li>
 * <li>TYPE=DEFAULT with PARTITION DBC/SQL (SQL session), FASTLOAD, MONITOR or DBCCONS.</li>
 * </ul>
 * Any other TYPE gives TJ456 and any other PARTITION TJ403.
 */
public class ConnectionFactory
{
	public static final String TYPE_DEFAULT = "DEFAULT";
	public static final String TYPE_FASTLOAD = "FASTLOAD";

	public static final String PARTITION_SQL = "DBC/SQL";
	public static final String PARTITION_FASTLOAD = "FASTLOAD";
	public static final String PARTITION_MONITOR = "MONITOR";
	public static final String PARTITION_CONSOLE = "DBCCONS";

	public static Connection createConnection(String host, String user, String password,
			URLParameters urlParams) throws SQLException
	{
		LogonInformation logon = new LogonInformation(user, password, urlParams.getAccountId());

		if (urlParams.isJavaSPDefaultConnection())
			return new TeraLocalConnection(host, logon, urlParams);

		String type = urlParams.getType();
		if (TYPE_FASTLOAD.equalsIgnoreCase(type))
			return new FastLoadManagerConnection(host, user, password, urlParams);
		if (!TYPE_DEFAULT.equalsIgnoreCase(type))
			throw ErrorFactory.makeDriverJDBCException("TJ456", type);

		String partition = urlParams.getPartition();
		if (PARTITION_SQL.equalsIgnoreCase(partition))
			return new TeraLocalConnection(host, logon, urlParams);
		if (PARTITION_FASTLOAD.equalsIgnoreCase(partition))
			return new FastLoadConnection(host, logon, urlParams);
		if (PARTITION_MONITOR.equalsIgnoreCase(partition))
			return new MonitorConnection(host, logon, urlParams);
		if (PARTITION_CONSOLE.equalsIgnoreCase(partition))
			return new ConsoleConnection(host, logon, urlParams);
		throw ErrorFactory.makeDriverJDBCException("TJ403", partition);
	}
}
