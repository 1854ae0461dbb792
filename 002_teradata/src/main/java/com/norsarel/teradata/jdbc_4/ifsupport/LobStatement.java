package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.interfaces.Lob;
import com.norsarel.teradata.jdbc_4.ParameterProperties;
import com.norsarel.teradata.jdbc_4.ParameterSet;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.statemachine.LobReceiveController;
import com.norsarel.teradata.jdbc_4.statemachine.StatementCancelState;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorAnalyzer;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Statement used by the driver to retrieve or update a Lob.
 */
public class LobStatement extends PreparedStatement {
	/**
	 * Declared size for the request-ID and deferred-LOB parameters. It is just under
	 * Integer.MAX_VALUE (2147483647), which matches the "almost 2GB" limit on retrieval.
	 */
	protected static final int LOBLENGTH = 2097088000;
	/**
	 * Replaced by each initParameterProperties call. setParameterDirect writes into whichever
	 * instance was made last, so init must run before any parameter is set.
	 */
	private ParameterProperties paramProperties = null;
	LobReceiveController controller;
	
	/*
	 * Set when the statement is created to run an update; closing it then
	 * goes through the superclass.
	 */
	boolean updateLobReq = false;

	/*
	 * Constructor for a statement that retrieves LOB data.
	 */
	public LobStatement(TDSession session) throws SQLException {
		super(session, null, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, null);
		updateLobReq = false;
	}

	/*
	 * Constructor for a statement that runs the given update.
	 */
	public LobStatement(TDSession session, String sql) throws SQLException {
		super(session, sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, null);	
		updateLobReq = true;
	}
	/**
	 * Make a LOB request to retrieve all LOB data. LOBs up to almost 2GB can be retrieved.
	 * @param lobSelect the SQL that selects the LOB
	 * @param reqID the LOB request identifier
	 * @param dataType the parameter data type
	 * @param stream the stream that receives the LOB data
	 * @throws SQLException
	 */
	public void lobRequest(String lobSelect, byte[] reqID,
			short dataType, LobStream stream) throws SQLException {
		// initParameterProperties runs first as an argument, so paramProperties is fresh before
		// the request ID is stored.
		setParameterWithPrefixLength(initParameterProperties(1), 1, dataType,
				reqID, LOBLENGTH);
		setParameterProperties(paramProperties);
		// A leftover controller means an earlier request on this statement. It is closed before a
		// new controller replaces it.
		if (controller != null) {
			close();
		}
		try {
			controller = new LobReceiveController(this, getConnection(), lobSelect, stream);
			controller.setLobSelect((byte)'I');
			executeStatement(controller, 2, (byte) 'E');
		} catch (JDBCException e) {
			// Cleared so a later close finds no controller for a request that never started.
			controller = null;
			throw e;
		}
	}

	/**
	 * Get additional LOB data as required by the user.
	 * @throws SQLException
	 */
	public void lobContinue() throws SQLException {
		// These states reject a continuation with the driver errors shown. Any other state resumes
		// the controller under the session lock.
		switch (getState()) {
        case 5:
        case 6:
        case 10:
        case 11:
			throw ErrorFactory.makeDriverJDBCException("TJ057");
        case 7:
			throw ErrorFactory.makeDriverJDBCException("TJ360");

		default:
			try {
				// The session lock is released in finally even when run() throws. An interrupt
				// ends the call with an error.
				getConnection().acquireSessionLock();
				try {
					controller.run();
				} finally {
					getConnection().releaseSessionLock();
				}
			} catch (InterruptedException e) {
				log.info(e);
				throw ErrorAnalyzer.analyzeInterrupt(getState(), e);
			}
		}
	}

	/**
	 * Single parameter: the request ID, with a 2-byte length prefix.
	 */
	public void updateLob(String sql, byte[] reqID, short dataType)
			throws SQLException {
		setParameterWithPrefixLength(initParameterProperties(1), 1, dataType,
				reqID, LOBLENGTH);
		setParameterProperties(paramProperties);
		executeUpdate(sql);
	}

	/**
	 * Three parameters: the request ID, the inline bytes, then the request ID again. The inline
	 * bytes get inlineLength where the others get dataType. A null inline throws
	 * NullPointerException.
	 */
	public void updateLob(String sql, byte[] reqID, short dataType, byte[] inline,
			int inlineLength) throws SQLException {
		ParameterSet temp = initParameterProperties(3);
		setParameterWithPrefixLength(temp, 1, dataType, reqID, LOBLENGTH);
		setParameterWithPrefixLength(temp, 2, inlineLength, inline, inline.length);
		setParameterWithPrefixLength(temp, 3, dataType, reqID, LOBLENGTH);
		setParameterProperties(paramProperties);
		executeUpdate(sql);
	}

	/**
	 * The deferred LOB is registered under id. Parameter 2 carries that id as int bytes, with no
	 * length prefix.
	 */
	public void updateLob(String sql, byte[] reqID, short dataType, Lob dLob, Integer id, int dLobLen) throws SQLException {
		ParameterSet paramSet = initParameterProperties( 2 );
		HashMap entry = new HashMap(1);
		entry.put(id, dLob);
		paramSet.setDeferredLobs(entry);
		setParameterWithPrefixLength(paramSet, 1, dataType, reqID, LOBLENGTH);
		setParameterDirect(paramSet, 2, dLobLen, ByteConverter.putInt(id.intValue()), LOBLENGTH);
		setParameterProperties(paramProperties);
		executeUpdate(sql);
	}

	/*
	 * Release resources when closing.
	 */
	synchronized public void internalClose(boolean finalize)
			throws SQLException {
		// Update statements have no controller to drain, so they close the ordinary way.
		if (updateLobReq == true)
		{	// Statement created for an update; close it the ordinary way.
			super.internalClose(finalize);
			return;
		}
		if (finalize) {
			setIsFinalized(true);
		}
		int state = getState();
		log.debug("Closing the lob statement, state is: " + state);
		// 0 and 7 need nothing. State 1 without a controller is marked 7 directly. States 2 and 3
		// are cancelled first. 5, 6, 10 and 11 return. All others drain the controller below.
		switch (state) {
        case 0:
		case 7:
			return;
        case 1:
			if( controller == null ) {
				setState(7);
			    return;
		    }
			break;
        case 2:
        case 3:
			cancel();
			break;
        case 5:
        case 6:
        case 10:
        case 11:
			return;
        default:
			break;
		}
		// Checked again because cancel() may have moved the state to 11.
		if (getState() == 11) {
			return;
		}
		try {
			getConnection().acquireSessionLock();
			try
			{
				acquireStatementStateLock();
				// Running a cancel state on the controller ends the outstanding LOB response while
				// both locks are held.
				controller.setHistoricalState(new StatementCancelState(controller));
				controller.run();
			}
			finally
			{
				// Set to 7 even if run() throws, and before the locks are released, so the next
				// lock holder sees the statement closed.
				setState(7);
				releaseStatementStateLock();
				controller.getSession().releaseSessionLock();
			}
		} catch (InterruptedException ie) {
			log.info(ie);
			throw ErrorAnalyzer.analyzeInterrupt(getState(), ie);
		}
	}

	/**
	 * Creates a new ParameterProperties with one ParameterSet of count parameters. It also sets a
	 * single zero byte of null-indicator bits; the callers here pass at most three parameters.
	 */
	private ParameterSet initParameterProperties(int count) {
		paramProperties = new ParameterProperties(count);
		ParameterSet result = new ParameterSet(count, paramProperties);
		paramProperties.addParameterSet(result);
		byte[] theNullIndicator = new byte[1];
		theNullIndicator[0] = 0;
		result.setNullIndicatorBits(theNullIndicator);
		return result;
	}

	private void setParameterWithPrefixLength(ParameterSet temp,
			int paramNumber, int type, byte[] value, int size)
			throws JDBCException {
		// Prepends a 2-byte length. A 16-byte value becomes 18 bytes with 16 in the first two.
		// Lengths over 32767 do not fit the short cast.
		byte[] newValue = new byte[value.length + 2];
		ByteConverter.putShort(newValue, 0, (short) value.length);
		System.arraycopy(value, 0, newValue, 2, value.length);

		setParameterDirect(temp, paramNumber, type, newValue, size);
	}

	private void setParameterDirect(ParameterSet temp, int paramNumber, int type,
			byte[] value, int size) throws JDBCException {
		temp.setParameter(paramNumber, value, value, type, false, 0, 0);
		paramProperties.setDataInfoField(paramNumber, type, size, 0,
				0,
				0,
				true);
	}
}
