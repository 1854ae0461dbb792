/*
 * Holds the session state of a connection to a non-SQL partition and runs the logon in its
 * constructor. It checks the character set, takes the shared packet pool, then runs
 * GenericLogonController with itself as the GenericTeradataConnection, so the logon states read
 * and write the fields here. The network IO is created on the first getIO() call, and session
 * numbers live on that IO. close() runs GenericLogoffController over the same IO before closing
 * it. Accessor methods check that the connection is open and return fixed answers, while creation
 * and transaction methods throw TJ406.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.AuthMechanism;
import com.norsarel.teradata.TeraConnection;
import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc_4.LogonInformation;
import com.norsarel.teradata.jdbc_4.io.NetworkFactoryRegistry;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.io.TDPacketPool;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.AssignRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.ConfigRspParcel;
import com.norsarel.teradata.jdbc_4.parcel.LogonSequenceNumberParcel;
import com.norsarel.teradata.jdbc_4.util.CharSetNames;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ietf.jgss.Oid;

/**
 * A session on a partition other than DBC/SQL (FASTLOAD, MONITOR, DBCCONS). It logs on through
 * the Generic* states of this package and holds the session state those states and the
 * partition's statements use, the way TDSession does for DBC/SQL. Of java.sql.Connection it
 * offers only what the partition's statements need; the subclasses hand out the statement.
 */
public abstract class PartitionConnection extends TeraConnection implements GenericTeradataConnection
{
	/**
	 * Shared by all instances; it maps the CHARSET parameter to a Java charset name, and null
	 * means the name is unknown.
	 */
	private static CharSetNames charSetNames = new CharSetNames();

	private String machineName;
	private URLParameters urlParams;
	private Log log;
	private TDPacketPool packetPool;
	private TDNetworkIOIF io;
	/**
	 * Set true before the logon runs and back to false if the logon fails or on close;
	 * abortIfClosed() and isClosed() read it.
	 */
	private boolean connected = false;
	/**
	 * Starts at 1, so the first getRequestNum() returns 2.
	 */
	private long requestNum = 1;
	/**
	 * Starts at 0, so the first getAuthenticationNonce() returns 1.
	 */
	private long authenticationNonce;
	private boolean encryptPassword = false;
	private GenericTeraEncrypt myEncrypt;
	private AuthMechanism authMethod;
	private Oid serverDefaultAuthMethodOid;
	/**
	 * Filled by addServerAuthMech() during logon; getServerAuthMechs() hands out this same list,
	 * not a copy.
	 */
	private ArrayList serverAuthMechs = new ArrayList();
	private boolean usingClientDefaultMech = false;
	private boolean UTF_CredentialSupported = false;
	private ConfigRspParcel configRsp;
	private AssignRspParcel assignRsp;
	private LogonSequenceNumberParcel logonSeqNumParcel;

	protected PartitionConnection(String machineName, LogonInformation logonInformation, URLParameters urlParams)
			throws SQLException
	{
		// The log is named after this object's toString() and takes its level from the URL
		// parameters before anything else can log.
		log = new Log(this.toString());
		log.setLogLevel(urlParams.getLogLevel());
		this.machineName = machineName;
		this.urlParams = urlParams;
		// An unknown CHARSET fails with TJ302 before any packet or socket is taken.
		if (charSetNames.getMappedName(urlParams.getCharSet()) == null)
			throw ErrorFactory.makeDriverJDBCException("TJ302", urlParams.getCharSet());
		packetPool = TDPacketPool.getInstance(log);
		// connected is true during the logon, so the states see an open connection; the catch
		// below resets it.
		connected = true;
		try
		{
			new GenericLogonController(logonInformation, this).run();
		}
		catch (SQLException e)
		{
			connected = false;
			// io is non-null only if the logon reached getIO(), so a socket is closed only when
			// one was opened; the same exception is then rethrown.
			if (io != null)
				io.close();
			throw e;
		}
	}

	protected void abortIfClosed() throws SQLException
	{
		if (!connected)
			throw ErrorFactory.makeDriverJDBCException("TJ408");
	}

	protected SQLException notImplemented()
	{
		return ErrorFactory.makeDriverJDBCException("TJ406");
	}

	// ---------------------------------------------------------------- session state

	public URLParameters getURLParameters()
	{
		return urlParams;
	}

	public String getMachineName()
	{
		return machineName;
	}

	public TDNetworkIOIF getIO() throws JDBCException
	{
		// The first call opens the network IO through the registered factory with the host and DBS
		// port. Later calls, including those during logoff, reuse it.
		if (io == null)
			io = NetworkFactoryRegistry.getRegistry().getNetworkFactory().createTDNetworkIOIF(machineName, urlParams.getDbsPort(), log);
		return io;
	}

	public Log getLog()
	{
		return log;
	}

	public TDPacket getPacket()
	{
		return packetPool.getTDPacket();
	}

	public TDPacket getPacket(int minSize)
	{
		return packetPool.getTDPacket(minSize);
	}

	public void returnPacket(TDPacket packet)
	{
		packetPool.returnTDPacket(packet);
	}

	public String getCharSet()
	{
		// With the translation flag set, the URL's Java encoding overrides the mapped name of the
		// session charset.
		if (urlParams.getCharset_Xlate_Flag())
			return urlParams.getJavaEnCoding();
		return getSessionJavaCharSet();
	}

	public String getSessionJavaCharSet()
	{
		return charSetNames.getMappedName(urlParams.getCharSet());
	}

	public byte getTdSessionCharSetCode() throws JDBCException
	{
		// Reads configRsp, which the logon sets through setConfigResponse() from the config reply,
		// so this must come after that reply.
		return configRsp.getTDCharSetCodeFromName(urlParams.getCharSet());
	}

	public boolean isLargeDecimalAndBigIntSupported()
	{
		return configRsp.isLargeDecimalAndBigIntSupported();
	}

	public byte getMaxDecimalPrecision()
	{
		// 38 digits when the config reply reports large DECIMAL and BIGINT support, 18 otherwise.
		return (byte) (isLargeDecimalAndBigIntSupported() ? 38 : 18);
	}

	public int getSessionNum()
	{
		// The session number is kept on the IO object, so this method and setSessionNum need
		// getIO() to have run.
		return io.getSessionNum();
	}

	public void setSessionNum(int sessionNum)
	{
		io.setSessionNum(sessionNum);
	}

	public synchronized int getRequestNum()
	{
		// Increments before returning, so the stored 1 yields 2 first. The cast keeps only the low
		// 32 bits of the long. If the count ever reaches -1 it restarts at 0.
		requestNum++;
		if (requestNum == -1L)
			requestNum = 0L;
		return (int) requestNum;
	}

	public long getAuthenticationNonce()
	{
		// Each call yields a new value. Past Long.MAX_VALUE the sum turns negative and restarts at
		// 0, so the result is never negative.
		authenticationNonce++;
		if (authenticationNonce < 0)
			authenticationNonce = 0;
		return authenticationNonce;
	}

	public GenericTeraEncrypt getTeraEncrypt()
	{
		return myEncrypt;
	}

	public void setTeraEncrypt(GenericTeraEncrypt encrypt)
	{
		this.myEncrypt = encrypt;
	}

	public boolean getEncryptData()
	{
		return urlParams.getEncryptData();
	}

	public boolean getEncryptPassword()
	{
		return encryptPassword;
	}

	public void setEncryptPassword(boolean encryptPassword)
	{
		this.encryptPassword = encryptPassword;
	}

	public AuthMechanism getAuthMethod()
	{
		return authMethod;
	}

	public void setAuthMethod(AuthMechanism authMethod)
	{
		this.authMethod = authMethod;
	}

	public String getlogmech()
	{
		return urlParams.getLogMech();
	}

	public String getlogdata()
	{
		return urlParams.getLogData();
	}

	public boolean serverHasAuthMechs()
	{
		return serverAuthMechs.size() > 0;
	}

	public ArrayList getServerAuthMechs()
	{
		return serverAuthMechs;
	}

	public void addServerAuthMech(AuthMechanism authMech)
	{
		serverAuthMechs.add(authMech);
	}

	public Oid getServerDefaultAuthMethodOid()
	{
		return serverDefaultAuthMethodOid;
	}

	public void setServerDefaultAuthMethodOid(Oid serverAuthMech)
	{
		this.serverDefaultAuthMethodOid = serverAuthMech;
	}

	public boolean getUsingClientDefaultMech()
	{
		return usingClientDefaultMech;
	}

	public void setUsingClientDefaultMech(boolean usingClientDefaultMech)
	{
		this.usingClientDefaultMech = usingClientDefaultMech;
	}

	public boolean isUTF_CredentialSupported()
	{
		return UTF_CredentialSupported;
	}

	public void setUTF_CredentialSupported(boolean utfCredential)
	{
		this.UTF_CredentialSupported = utfCredential;
	}

	public void setConfigResponse(ConfigRspParcel configRsp)
	{
		this.configRsp = configRsp;
	}

	public void setAssignRspParcel(AssignRspParcel assignRsp)
	{
		this.assignRsp = assignRsp;
	}

	public void setLogonSequenceNumberParcel(LogonSequenceNumberParcel logonSeqNumParcel)
	{
		this.logonSeqNumParcel = logonSeqNumParcel;
	}

	// ---------------------------------------------------------------- java.sql.Connection

	/**
	 * Logs the session off and closes the socket.
	 */
	public void close() throws SQLException
	{
		// Closing an already closed connection does nothing.
		if (!connected)
			return;
		try
		{
			// Logoff uses the open IO, so it runs before io.close(). The finally block marks the
			// connection closed whether or not either step throws.
			new GenericLogoffController(this).run();
			io.close();
		}
		finally
		{
			connected = false;
		}
	}

	public boolean isClosed()
	{
		return !connected;
	}

	public Statement createStatement() throws SQLException
	{
		// Statement creation throws TJ406 whether or not the connection is open; none of these
		// creation methods calls abortIfClosed().
		throw notImplemented();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		throw notImplemented();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		throw notImplemented();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		throw notImplemented();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		throw notImplemented();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
	{
		throw notImplemented();
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		throw notImplemented();
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		throw notImplemented();
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		throw notImplemented();
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		throw notImplemented();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		throw notImplemented();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
	{
		throw notImplemented();
	}

	public String nativeSQL(String sql) throws SQLException
	{
		abortIfClosed();
		return sql;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		throw notImplemented();
	}

	public boolean getAutoCommit() throws SQLException
	{
		abortIfClosed();
		// Accessors like this one only check that the connection is open, then return a fixed
		// answer: here, auto-commit is always on.
		return true;
	}

	public void commit() throws SQLException
	{
		throw notImplemented();
	}

	public void rollback() throws SQLException
	{
		throw notImplemented();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		throw notImplemented();
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		throw notImplemented();
	}

	public boolean isReadOnly() throws SQLException
	{
		abortIfClosed();
		return false;
	}

	public void setCatalog(String catalog) throws SQLException
	{
		// Any catalog is accepted and ignored once the open check passes.
		abortIfClosed();
	}

	public String getCatalog() throws SQLException
	{
		abortIfClosed();
		return null;
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		throw notImplemented();
	}

	public int getTransactionIsolation() throws SQLException
	{
		// Even this getter throws TJ406 and does not check whether the connection is open.
		throw notImplemented();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		abortIfClosed();
		return null;
	}

	public void clearWarnings() throws SQLException
	{
		abortIfClosed();
	}

	public Map getTypeMap() throws SQLException
	{
		abortIfClosed();
		// Returns a new empty map on each call, so changes the caller makes are not kept.
		return new HashMap();
	}

	public void setTypeMap(Map map) throws SQLException
	{
		throw notImplemented();
	}

	public void setHoldability(int holdability) throws SQLException
	{
		throw notImplemented();
	}

	public int getHoldability() throws SQLException
	{
		abortIfClosed();
		// Fixed holdability, since setHoldability() is refused.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public Savepoint setSavepoint() throws SQLException
	{
		throw notImplemented();
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		throw notImplemented();
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		throw notImplemented();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		throw notImplemented();
	}
}
