/*
 * Runs SQL text through executeQuery, the only method that talks to the database. It builds one
 * request packet holding the text, or a blank request plus a data parcel when the connection is in
 * prompt mode, then sends it and reads the reply parcels into a local result set with one VARCHAR
 * column. The connection supplies packets, I/O locks, session header fields and the prompt-mode
 * flag, and receiveResults sets that flag according to how each reply ends. The results holder is
 * reset before each execution and read afterwards by getResultSet and getMoreResults. Batch,
 * update and the other execute variants refuse with a driver exception, and most setters only
 * check that the statement is open.
 */
package com.norsarel.teradata.jdbc.console;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalResultSet;
import com.norsarel.teradata.jdbc_4.ColumnProperties;
import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.ResultSetRow;
import com.norsarel.teradata.jdbc_4.ifsupport.Result;
import com.norsarel.teradata.jdbc_4.ifsupport.Results;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.parcel.DataParcel;
import com.norsarel.teradata.jdbc_4.parcel.EndRequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.EndStatementParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.PromptParcel;
import com.norsarel.teradata.jdbc_4.parcel.RecordParcel;
import com.norsarel.teradata.jdbc_4.parcel.RequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.Errors;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class ConsoleStatement implements Statement {

	private ConsoleConnection con = null;
	/**
	 * Null only after close(); abortIfClosed uses this to tell that the statement itself is
	 * closed.
	 */
	private Results results = null;

	public ConsoleStatement(ConsoleConnection con) throws SQLException {
		this.con = con;
		results = new Results(con.getLog());
	}

	private void abortIfClosed() throws SQLException {

		// The connection is checked first, so a statement on a closed connection reports that
		// error even if the statement was also closed.
		if (con.isClosed()) {
			throw ErrorFactory.makeDriverJDBCException("TJ408");
		}
		if (results == null) {
			throw ErrorFactory.makeDriverJDBCException("TJ409");
		}
	}

	/**
	 * Chain an SQL exception to another SQL Exception
	 */
	private static SQLException chainSQLExceptions(SQLException se1, SQLException se2) {
		SQLException rc;

		// With no earlier exception the second one is returned as the head; otherwise se2 becomes
		// the next exception of se1. executeQuery relies on this order by passing its own wrapper
		// exception first and the caught cause second.
		if (se1 == null) {
			rc = se2;
		} else {
			se1.setNextException(se2);
			rc = se1;
		}

		return rc;
	}

	/**
	 * Initialize a request packet
	 */
	private void initReqPacket(TDPacket packet, byte lanKind, int requestNumber) throws SQLException {
		// Packets come from the connection and are reused, so the buffer and header are reset
		// before any parcel is added; otherwise parcels from an earlier request would be sent
		// again.
		packet.clear();
		packet.newLanHeader();
		packet.setInitParcelPosition();

		// Session fields are stamped into the header on every build, so a reused packet carries
		// the connection's current character set, session number, nonce and request number.
		packet.setHostCharSet(con.getTdSessionCharSetCode());
		packet.setSessionNumber(con.getSessionNum());
		packet.setAuthentication(con.getAuthenticationNonce());
		packet.setLANKind(lanKind);
		packet.setRequestNumber(requestNumber);
	}

	/**
	 * Add a Teradata request parcel as a sub-parcel
	 */
	private void initReq(TDPacket packet, String query) throws SQLException {
		RequestParcel mParcel = new RequestParcel(con.getCharSet(), con.getLog());
		mParcel.setRequestText(query);
		packet.addParcel(mParcel);
	}

	/**
	 * Add a Data parcel as a sub-parcel. Used for answering prompts in prompt
	 * mode.
	 */
	private void initData(TDPacket packet, String data) throws SQLException {
		DataParcel mParcel = new DataParcel(con.getCharSet(), con.getLog(), data, true);
		packet.addParcel(mParcel);
	}

	/**
	 * Add a Teradata response parcel as a sub-parcel
	 */
	private void initResp(TDPacket packet) throws SQLException {
		ResponseParcel mParcel = new ResponseParcel(con.getCharSet(), con.getLog());
		mParcel.setMaxMsgSize(65104);
		packet.addParcel(mParcel);
	}

	/**
	 * Buffer up a packet containing SQL. The packet is not sent on the wire.
	 */
	private void bufferMessage(TDPacket packet, String queryToExecute) throws SQLException {
		initReqPacket(packet, (byte) 5, con.getRequestNum());
		// In prompt mode the request text is a single space and the caller's text goes in a data
		// parcel as the answer to the prompt. For example, after a reply that ended in a prompt,
		// executeQuery("x") sends request " " plus data "x".
		if (con.getPromptMode()) {
			initReq(packet, " ");
			initData(packet, queryToExecute);
		} else {
			initReq(packet, queryToExecute);
		}
		initResp(packet);

		// The packet is marked encrypted only when data encryption is on and an authentication
		// method is set.
		if (con.getEncryptData() && con.getAuthMethod() != null)
			packet.setEncrypted();

		// Serializes into the packet buffer only; sendMessage is what puts those bytes on the
		// connection.
		packet.toStream();
	}

	/**
	 * Send a packet over the connection.
	 */
	private void sendMessage(TDPacket packet) throws SQLException {
		con.getLog().debug(packet.getBuffer());
		con.getLog().debug("LAN Header request number: " + packet.getRequestNumber());

		TDNetworkIOIF ioif = null;

		// The write lock wraps the whole buffer write, so concurrent senders on the same
		// connection cannot interleave bytes.
		try {
			ioif = con.getIO();
			ioif.acquireWriteLock();
			packet.getBuffer().writeStream(ioif, con.getTeraEncrypt());
		} finally {
			if (ioif != null)
				ioif.releaseWriteLock();
		}
	}

	/**
	 * Read a packet from the connection.
	 */
	private void receiveMessage(TDPacket packet) throws SQLException {
		// Cleared before reading so the outgoing request bytes are not mixed with the reply.
		packet.clear();

		TDNetworkIOIF ioif = null;

		try {
			ioif = con.getIO();
			ioif.acquireReadLock();
			packet.getBuffer().readStream(ioif, con.getTeraEncrypt());
		} finally {
			if (ioif != null)
				ioif.releaseReadLock();
		}

		// The parcel factory is set after the read so that nextParcel can decode the new bytes
		// with the connection's character set.
		packet.initParcelFactory(con.getCharSet());
	}

	/**
	 * Read the response parcels into a single-column result set, requesting
	 * further packets when the current one runs out of parcels.
	 */
	private boolean receiveResults() throws SQLException {
		TDPacket packet = null;

		try {
			packet = con.getPacket();
			receiveMessage(packet);

			ResultSet rs = ResultSet.createResultSet(null, null, con.getLog());
			rs = ResultSet.createResultSet(null, null, con.getLog());
			// Row count is left unbounded because the number of rows is not known until the reply
			// ends.
			rs.setNumberOfRows(Integer.MAX_VALUE);

			TeraResultSetMetaData rsmd = new TeraResultSetMetaData(null);
			@SuppressWarnings("unused")
			ColumnProperties column0 = new ColumnProperties();

			// The single column is a nameless, non-nullable VARCHAR with display size 64000; every
			// reply row is exposed through this one column.
			ColumnProperties column = new ColumnProperties();
			column.setPrecision(0);
			column.setScale(0);
			column.setColumnName(null);

			column.setColumnLabel(column.getColumnName());

			column.setNullable(java.sql.ResultSetMetaData.columnNoNulls);
			column.setColumnType(java.sql.Types.VARCHAR);
			column.setTdType(448);
			column.setColumnDisplaySize(64000);
			rsmd.addColumnProperties(column);

			rs.setMetaData(rsmd);

			Parcel parcel;
			Object value = null;
			ResultSetRow row;
			SuccessParcel successParcel;
			FailureParcel failureParcel;
			PromptParcel promptParcel;
			RecordParcel recordParcel;
			RecordParcel.RecordParcelColumnValuesIterator iter;
			EndStatementParcel endStatementParcel;
			ErrorParcel errorParcel;
			EndRequestParcel endRequestParcel;

			// Parcels are consumed until a prompt or failure 3187 returns; error parcels, other
			// failures and unknown flavors throw instead.
			while (true) {
				parcel = packet.nextParcel();

				// When the current packet is exhausted, a follow-up request with single-space text
				// is built the same way as a normal request and sent on the same packet; a second
				// empty read is treated as an I/O error.
				if (parcel == null) {
					bufferMessage(packet, " ");
					sendMessage(packet);
					receiveMessage(packet);
					parcel = packet.nextParcel();
				}

				if (parcel == null) {
					con.getLog().error("Did not receive an expected parcel from the database!");
					throw ErrorFactory.makeIoJDBCException("TJ420",
							"MonitorPreparedStatement.receiveResults", con.getIO(), null, con.getLog());
				}

				con.getLog().debug("Parcel flavor: " + parcel.getFlavor());
				switch (parcel.getFlavor()) {
				// Success, end-statement and end-request parcels are cast but otherwise skipped,
				// and the loop moves to the next parcel.
				case 8: // success
					successParcel = (SuccessParcel) parcel;

					break;
				case 10: // record
					recordParcel = (RecordParcel) parcel;

					// Each record parcel becomes one row, with its column values appended in
					// iterator order.
					row = new ResultSetRow();
					iter = recordParcel.getRecordParcelColumnValuesIterator();

					while (iter.hasNext()) {
						row.addValue(iter.next());
					}

					rs.addResultSetRow(row);

					break;
				case 9: // failure
					failureParcel = (FailureParcel) parcel;

					if (failureParcel.getCode() == 3187) {
						// Failure 3187 ends the output and leaves prompt mode
						rs.lastRowFetched();
						results.addResult(null, new Result(rs));
						con.setPromptMode(false);
						return (results.getResultType() == 2);
					}

					// Any other failure code becomes an SQLException whose vendor code is the
					// failure code and whose SQLState is mapped from it.
					con.getLog().debug("Received Failure parcel: " + failureParcel.getMsg());
					throw new SQLException("[NCR] [Teradata DBMS] : " + failureParcel.getMsg(),
							Errors.getSQLState(failureParcel.getCode()), failureParcel.getCode());
				case 11: // end statement
					endStatementParcel = (EndStatementParcel) parcel;

					break;
				case 49: // error
					errorParcel = (ErrorParcel) parcel;

					con.getLog().debug("Received Error parcel: " + errorParcel.getMsg());
					throw new SQLException("[NCR] [Teradata DBMS] : " + errorParcel.getMsg(),
							Errors.getSQLState(errorParcel.getCode()), errorParcel.getCode());
				case 12: // end request
					endRequestParcel = (EndRequestParcel) parcel;

					break;
				case 29: // prompt
					promptParcel = (PromptParcel) parcel;

					// Closes the rows gathered so far into a result and switches the connection
					// into prompt mode, so the next executeQuery answers the prompt through a data
					// parcel. The return is true only when the stored result has type 2, the type
					// getResultSet treats as holding a result set.
					rs.lastRowFetched();
					results.addResult(null, new Result(rs));
					con.setPromptMode(true);
					return (results.getResultType() == 2);
				default:
					// When this throws, or when an error parcel is read, the rows collected so far
					// are not added to results.
					con.getLog().error("Parcel flavor " + parcel.getFlavor() + " is not supported!");
					throw ErrorFactory.makeDriverJDBCException("TJ419", Integer.toString(parcel.getFlavor()));
				}
			}
		} finally {
			if (packet != null) {
				// Runs on every exit, including thrown exceptions, so the connection gets its
				// packet back.
				con.returnPacket(packet);
			}
		}
	}

	public void addBatch(String arg0) throws SQLException {
		// The closed check comes before the unsupported error, so a closed statement reports being
		// closed.
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public void cancel() throws SQLException {
		// Does nothing beyond the closed check; no cancel request is sent.
		abortIfClosed();
	}

	public void clearBatch() throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public void clearWarnings() throws SQLException {
		abortIfClosed();
	}

	public void close() throws SQLException {
		// Only drops the results holder and leaves the connection open; after this every method
		// that calls abortIfClosed throws.
		results = null;
	}

	public boolean execute(String arg0) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public boolean execute(String arg0, int arg1) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public boolean execute(String arg0, int[] arg1) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public boolean execute(String arg0, String[] arg1) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public int[] executeBatch() throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public java.sql.ResultSet executeQuery(String queryToExecute) throws SQLException {
		abortIfClosed();

		SQLException exception = null;
		TDPacket packet = null;
		int packetsReceived = 0;

		results.reinit(); // Always reset statement results prior to execution
		try {
			// This packet carries the request, and receiveResults borrows a separate packet from
			// the connection for the reply.
			packet = con.getPacket();

			bufferMessage(packet, queryToExecute);
			sendMessage(packet);
			receiveResults();
		} catch (SQLException e) {
			// Failures are caught rather than thrown at once so that the finally block returns the
			// packet first.
			exception = chainSQLExceptions(exception, e);
		} finally {
			if (packet != null) {
				con.returnPacket(packet);
			}
		}

		if (exception != null) {
			// The caught cause is chained behind a driver exception, which becomes the head of the
			// chain thrown to the caller.
			exception = chainSQLExceptions(ErrorFactory.makeDriverJDBCException("TJ531"), exception);
			throw exception;
		}
		// May return null when the stored result is not of type 2.
		return getResultSet();
	}

	public int executeUpdate(String arg0) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public int executeUpdate(String arg0, int arg1) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public int executeUpdate(String arg0, int[] arg1) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public int executeUpdate(String arg0, String[] arg1) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public Connection getConnection() throws SQLException {
		// Returns the connection given to the constructor.
		abortIfClosed();
		return con;
	}

	public int getFetchDirection() throws SQLException {
		abortIfClosed();
		// Fixed values are returned whatever the matching setters were given, since those setters
		// store nothing.
		return java.sql.ResultSet.FETCH_FORWARD;
	}

	public int getFetchSize() throws SQLException {
		abortIfClosed();
		return 0;
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public int getMaxFieldSize() throws SQLException {
		abortIfClosed();
		return 0;
	}

	public int getMaxRows() throws SQLException {
		abortIfClosed();
		return 0;
	}

	public boolean getMoreResults() throws SQLException {
		abortIfClosed();
		ResultSet resultSet;

		// A current result of type 2 is closed before advancing; the call is true only when
		// another result exists and it is also of type 2.
		if (results.getResultType() == 2) {
			resultSet = results.getResult().getResultSet();
			resultSet.close();
		}

		if (results.getMoreResults() && (results.getResultType() == 2)) {
			return true;
		}

		return false;
	}

	public boolean getMoreResults(int arg0) throws SQLException {
		abortIfClosed();
		throw ErrorFactory.makeDriverJDBCException("TJ406");
	}

	public int getQueryTimeout() throws SQLException {
		abortIfClosed();
		return 0;
	}

	public java.sql.ResultSet getResultSet() throws SQLException {
		abortIfClosed();
		if (results.getResultType() == 2) {
			ResultSet resultSet;
			resultSet = results.getResult().getResultSet();

			// Each call wraps the stored result set in a new local result set, so two calls give
			// two wrappers over the same rows.
			java.sql.ResultSet res = new TeraLocalResultSet();
			((TeraLocalResultSet) res).setResultSet(resultSet);

			return res;
		}

		return null;
	}

	public int getResultSetConcurrency() throws SQLException {
		abortIfClosed();
		return java.sql.ResultSet.CONCUR_READ_ONLY;
	}

	public int getResultSetHoldability() throws SQLException {
		abortIfClosed();
		return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public int getResultSetType() throws SQLException {
		abortIfClosed();
		return java.sql.ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getUpdateCount() throws SQLException {
		abortIfClosed();
		// Always -1, as this statement reports no update counts.
		return -1;
	}

	public SQLWarning getWarnings() throws SQLException {
		abortIfClosed();
		return null;
	}

	public void setCursorName(String arg0) throws SQLException {
		// Accepts the value after the closed check and ignores it.
		abortIfClosed();
	}

	public void setEscapeProcessing(boolean arg0) throws SQLException {
		abortIfClosed();
	}

	public void setFetchDirection(int arg0) throws SQLException {
		abortIfClosed();
	}

	public void setFetchSize(int arg0) throws SQLException {
		abortIfClosed();
	}

	public void setMaxFieldSize(int arg0) throws SQLException {
		abortIfClosed();
	}

	public void setMaxRows(int arg0) throws SQLException {
		abortIfClosed();
	}

	public void setQueryTimeout(int arg0) throws SQLException {
		abortIfClosed();
	}

	// JDBC 4 statement methods. A statement counts as closed when abortIfClosed refuses it.

	public boolean isClosed() throws SQLException
	{
		// Turns the closed check into a boolean, so a statement whose connection is closed also
		// reads as closed.
		try
		{
			abortIfClosed();
			return false;
		}
		catch (SQLException e)
		{
			return true;
		}
	}

	public void setPoolable(boolean poolable) throws SQLException
	{
		abortIfClosed();
	}

	public boolean isPoolable() throws SQLException
	{
		abortIfClosed();
		return false;
	}

	public void closeOnCompletion() throws SQLException
	{
		// Throws whether or not the statement is open, as no closed check is made first.
		throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion is not supported");
	}

	public boolean isCloseOnCompletion() throws SQLException
	{
		abortIfClosed();
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only interfaces this class itself implements can be unwrapped; there is no wrapped
		// delegate to fall back to.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
