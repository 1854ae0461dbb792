package com.norsarel.teradata;

import com.norsarel.teradata.jdbc.ConnectionFactory;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The Teradata JDBC driver. Registers itself with the DriverManager when the
 * class is loaded.
 */
public class TeraDriver implements Driver
{

	/**
	 * Compared with the segment between the first and second colons of a URL.
	 */
	static final String Subprot = "teradata";

	static {
		try {
			// Runs once, when the class is loaded, so loading TeraDriver is enough to make it
			// visible to DriverManager.
			DriverManager.registerDriver(new TeraDriver());
		} catch (SQLException e) {
			ComUtil
					.println(ErrorMessage.messages.getString("TJ114")); //$NON-NLS-1$
		}
	}

	/**
	 * Keyed by Thread. Holds one entry per thread that called setCurrentThreadDefaultConnection;
	 * the entry replaces any earlier one for that thread.
	 */
	private static Hashtable ioTable = new Hashtable();

	public Connection connect(String url,
			Properties connectionProperties) throws SQLException
	{
		/*
		 * Accepted url formats
		 * "jdbc:teradata://host/DBS_PORT=0000,DATABASE=tempdb,CHARSET=ABC"
		 * "jdbc:teradata://dS/DATABASE=tempdb,CHARSET=ABC"
		 */
		boolean javaDefaultConn = false;
		int index = 0;
		int index1 = 0;
		String userName = null;
		String password = null;
		String server = null;

		// Returning null rather than throwing tells DriverManager the URL belongs to another
		// driver.
		if ((index = url.indexOf(":", 0)) == -1) //$NON-NLS-1$
		{
			return null;
		}
		if ((index1 = url.indexOf(":", index + 1)) == -1) //$NON-NLS-1$
		{
			return null;
		}

		String protocol = url.substring(0, index);
		String sub_proto = url.substring(index + 1, index1);
		String parsedURL = url.substring(index1 + 1);

		if (protocol.compareTo("jdbc") != 0) //$NON-NLS-1$
		{
			return null;
		}

		// Only the exact subprotocol "default" followed by "connection" selects the thread's
		// default connection; acceptsURL does not recognise this form, so connect alone handles
		// it.
		if ((protocol.compareTo("jdbc") == 0)
				&& (sub_proto.compareTo("default") == 0)
				&& (parsedURL.startsWith("connection"))) //$NON-NLS-1$
			javaDefaultConn = true;

		if (!javaDefaultConn && (sub_proto.compareTo(Subprot) != 0))
			return null;

		if (parsedURL == null)
		{
			ComUtil.ThrowExcp(0, ErrorMessage.messages.getString("TJ001")); //$NON-NLS-1$
			return null;
		}

		if (!javaDefaultConn && !parsedURL.startsWith("//")) //$NON-NLS-1$
		{
			server = "//localhost" + parsedURL; //$NON-NLS-1$
			ComUtil.ThrowExcp(0, ErrorMessage.messages.getString("TJ001")); //$NON-NLS-1$
			return null;
		}

		// Drops two characters whether or not they are "//". With the default URL,
		// "connection/LOG=debug" becomes "nnection/LOG=debug", so dsn is "nnection" and param is
		// "LOG=debug".
		parsedURL = parsedURL.substring(2);

		String dsn = null;
		String param = ""; //$NON-NLS-1$

		// A slash at position 0 or no slash at all leaves the whole trimmed remainder as dsn with
		// no parameters.
		if ((index = parsedURL.indexOf("/")) > 0) { //$NON-NLS-1$
			dsn = parsedURL.substring(0, index);
			param = parsedURL.substring(index + 1);
		} else {
			dsn = parsedURL.trim();
			param = ""; //$NON-NLS-1$
		}

		// "user" wins over "username" when both are present.
		if (connectionProperties.containsKey("user")) //$NON-NLS-1$
		{
			userName = connectionProperties.getProperty("user"); //$NON-NLS-1$
		} else if (connectionProperties.containsKey("username")) //$NON-NLS-1$
		{
			userName = connectionProperties.getProperty("username"); //$NON-NLS-1$
		}
		if (connectionProperties.containsKey("password")) //$NON-NLS-1$
		{
			password = connectionProperties.getProperty("password"); //$NON-NLS-1$
		}

		URLParameters urlParamsObj = new URLParameters(param);

		// Missing credentials are passed on as empty strings, never null.
		if (userName == null)
			userName = ""; //$NON-NLS-1$
		if (password == null)
			password = ""; //$NON-NLS-1$

		urlParamsObj.setJavaSPDefaultConnection(javaDefaultConn);

		// The password is always logged as a fixed mask.
		ComUtil.println(ErrorMessage.messages.getString("SERVER") + server //$NON-NLS-1$
				+ ErrorMessage.messages.getString("USER") + userName //$NON-NLS-1$
				+ ErrorMessage.messages.getString("PWD") + "********" //$NON-NLS-1$
				+ ErrorMessage.messages.getString("DSN") + dsn //$NON-NLS-1$
				+ ErrorMessage.messages.getString("PARAM") + param); //$NON-NLS-1$

		// Java default connection: reuse the connection bound to this thread
		if (urlParamsObj.isJavaSPDefaultConnection()) {
			CurrentThreadIO currentThreadIO = TeraDriver
					.getCurrentThreadDefaultConnection(Thread.currentThread());
			// First open of the default connection for this thread: only record whether the URL
			// asked for debug logging, then fall through and build a new connection.
			if (currentThreadIO != null
					&& currentThreadIO.getConnection() == null) {
				if (urlParamsObj.getLogLevel().toLowerCase().equals("debug"))
					currentThreadIO.setLogDebug(true);
				else
					currentThreadIO.setLogDebug(false);
			}
			else if (currentThreadIO != null) {
				if (currentThreadIO.getConnection() != null) {
					TeraLocalConnection teraConn = (TeraLocalConnection) currentThreadIO
							.getConnection();
					// The debug flag set on the first open carries over, so later default-URL
					// requests keep debug logging even when their URL omits LOG.
					if (currentThreadIO.getLogDebug()) {
						urlParamsObj.setLogLevel("debug");
					}
					// The stored connection takes on the new URL's parameters and is returned as
					// is; no new connection is made.
					teraConn.changeURLParams(urlParamsObj);
					return currentThreadIO.getConnection();
				}
			}
			else {
				// No entry for this thread means setCurrentThreadDefaultConnection was not called
				// on it.
				if (currentThreadIO == null)
					throw ErrorFactory.makeDriverJDBCException("TJ496");
			}
		}

		// Reached for every jdbc:teradata URL and for the first default-connection open of a
		// thread.
		return ConnectionFactory.createConnection(dsn, userName, password,
				urlParamsObj);
	}

	public boolean acceptsURL(String url) throws SQLException {
		int index = 0;
		int index1 = 0;
		String server = null;
		String dsn = null;
		String param = ""; //$NON-NLS-1$

		if (url == null) {
			return false;
		}
		if ((index = url.indexOf(":", 0)) == -1) //$NON-NLS-1$
		{
			return false;
		}
		// the sub protocol must not be empty
		if ((index1 = url.indexOf(":", index + 1)) == -1 || index1 == index + 1) //$NON-NLS-1$
		{
			return false;
		}
		String protocol = url.substring(0, index);
		String sub_proto = url.substring(index + 1, index1);
		String parsedURL = url.substring(index1 + 1);

		if (protocol.compareTo("jdbc") != 0) //$NON-NLS-1$
		{
			return false;
		}

		if (sub_proto.compareTo(Subprot) != 0) {
			return false;
		}

		if (parsedURL == null) {
			return false;
		}

		if (!parsedURL.startsWith("//")) //$NON-NLS-1$
		{
			return false;
		}

		parsedURL = parsedURL.substring(2);

		// A colon after the slashes (for instance host:port) skips the dsn split, and the URL is
		// still accepted.
		if (parsedURL.indexOf(":") == -1) //$NON-NLS-1$
		{
			if ((index = parsedURL.indexOf("/")) > 0) //$NON-NLS-1$
			{
				server = null;
				dsn = parsedURL.substring(0, index);
				param = parsedURL.substring(index + 1);
			} else {
				// A slash right after "//" leaves no dsn, so the URL is rejected.
				if (index == 0) {
					return false;
				}
				dsn = parsedURL.trim();
				param = ""; //$NON-NLS-1$

			}
		}
		ComUtil.println(ErrorMessage.messages.getString("SERVER") + server //$NON-NLS-1$
				+ ErrorMessage.messages.getString("DSN") + dsn //$NON-NLS-1$
				+ ErrorMessage.messages.getString("PARAM") + param); //$NON-NLS-1$

		return true;
	}

	public DriverPropertyInfo[] getPropertyInfo(String arg1, Properties arg2)
			throws SQLException
	{
		return null;
	}

	public int getMajorVersion()
	{
		return 12;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public static void setCurrentThreadDefaultConnection(InputStream in,
	        OutputStream out, String url) throws SQLException
	{
		CurrentThreadIO cio = new CurrentThreadIO(in, out);

		synchronized (ioTable) {
			// The entry must be in the table before the call below, because connect looks it up
			// for this thread and throws if it is missing.
			ioTable.put(Thread.currentThread(), cio);
		}
		cio.setConnection(DriverManager.getConnection(url));
	}

	/**
	 * The fnc server's form (JdbcDbs): the map carries SPReturnResult and, for a debug log, LOG.
	 */
	public static void setCurrentThreadDefaultConnection(InputStream in, OutputStream out, Map map) throws SQLException
	{
		// A map whose LOG is "debug" yields "jdbc:default:connection/LOG=debug"; with no LOG the
		// URL is "jdbc:default:connection".
		setCurrentThreadDefaultConnection(in, out, "jdbc:default:connection" + (map.get("LOG") == null ? "" : "/LOG=" + map.get("LOG")));
	}

	/**
	 * Hands a Java stored procedure's dynamic result sets on (JdbcDbs.processResultSets; requestNo
	 * is one less than the request number of the default connection's config reply): each must be
	 * a result set of this thread's default connection, else error 8026; the procedure's side of
	 * each is then closed.
	 */
	public static void closeDynamicResultSets(java.sql.ResultSet[] resultSets, Integer requestNo) throws SQLException
	{
		CurrentThreadIO cio = getCurrentThreadDefaultConnection(Thread.currentThread());
		// Every entry is checked before any is closed, so one foreign result set leaves all of
		// them open. Null entries are skipped; with no default connection on this thread, any
		// non-null entry fails.
		for (int i = 0; i < resultSets.length; i++)
			if (resultSets[i] != null && (cio == null || resultSets[i].getStatement().getConnection() != cio.getConnection()))
				throw ErrorFactory.makeDatabaseSQLException("The result set is not one of the default connection.", 8026);
		for (int i = 0; i < resultSets.length; i++)
			if (resultSets[i] != null)
				resultSets[i].close();
	}

	public static CurrentThreadIO getCurrentThreadDefaultConnection(Object key)
	{
		return (CurrentThreadIO) ioTable.get(key);
	}

	public static java.sql.Clob createDefaultConnectionClob(byte[] a)
	{
		// the first 8 bytes of the locator hold the length
		long len = ByteConverter.getLong(a, 0);
		// The locator is copied, so later writes to the caller's array do not reach the Clob.
		byte[] bb = new byte[a.length];
		System.arraycopy(a, 0, bb, 0, a.length);
		CurrentThreadIO cio = TeraDriver
				.getCurrentThreadDefaultConnection(Thread.currentThread());
		// Uses the connection stored for the calling thread, so this must run on a thread set up
		// by setCurrentThreadDefaultConnection.
		TeraLocalConnection tconn = (TeraLocalConnection) cio.getConnection();
		com.norsarel.teradata.jdbc_4.Clob clob = new com.norsarel.teradata.jdbc_4.Clob(tconn.getTDSession().getLog());
		clob.setLength(len);
		clob.setLocator(bb);
		clob.setTDSession(tconn.getTDSession());

		return new com.norsarel.teradata.Clob(clob);
	}

	public static byte[] getClobLocator(java.sql.Clob sqlclob) throws SQLException
	{
		// Only a Clob created by this driver passes the cast; any other implementation throws
		// ClassCastException.
		com.norsarel.teradata.Clob clob = (com.norsarel.teradata.Clob) sqlclob;
		clob.length();
		byte[] a = clob.getLocator();
		// Returns a copy, so callers cannot change the Clob's own locator.
		byte[] temp = new byte[a.length];
		System.arraycopy(a, 0, temp, 0, a.length);
		return temp;
	}

	public static java.sql.Blob createDefaultConnectionBlob(byte[] a)
	{
		// the first 8 bytes of the locator hold the length
		long len = ByteConverter.getLong(a, 0);
		// Copied for the same reason as the Clob locator above.
		byte[] bb = new byte[a.length];
		System.arraycopy(a, 0, bb, 0, a.length);
		CurrentThreadIO cio = TeraDriver
				.getCurrentThreadDefaultConnection(Thread.currentThread());
		TeraLocalConnection tconn = (TeraLocalConnection) cio.getConnection();
		com.norsarel.teradata.jdbc_4.Blob blob = new com.norsarel.teradata.jdbc_4.Blob();
		blob.setLength(len);
		blob.setLocator(bb);
		blob.setTDSession(tconn.getTDSession());
		return new com.norsarel.teradata.Blob(blob);
	}

	public static byte[] getBlobLocator(java.sql.Blob sqlblob) throws SQLException
	{

		// As with getClobLocator, only this driver's Blob type is accepted and a copy of its
		// locator is returned.
		com.norsarel.teradata.Blob blob = (com.norsarel.teradata.Blob) sqlblob;
		blob.length();
		byte[] a = blob.getLocator();
		byte[] temp = new byte[a.length];
		System.arraycopy(a, 0, temp, 0, a.length);
		return temp;
	}

	/**
	 * The driver logs through its own Log class, not java.util.logging.
	 */
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
	{
		throw new java.sql.SQLFeatureNotSupportedException("getParentLogger is not supported");
	}
}
