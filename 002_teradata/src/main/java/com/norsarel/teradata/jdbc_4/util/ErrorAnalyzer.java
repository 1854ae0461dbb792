package com.norsarel.teradata.jdbc_4.util;

/**
 * Turns what ended a statement's run into the exception the statement throws. An interrupt means
 * that cancel() (state ABORTED) or the query timeout (state TIMEOUT) stopped the calling thread.
 */
public class ErrorAnalyzer {

	/** Statement.StatementState.TIMEOUT and ABORTED. */
	private static final int TIMEOUT = 8;
	private static final int ABORTED = 11;

	/**
	 * TJ159 when the statement timed out; TJ057 when it was cancelled or its thread was
	 * interrupted in any other way.
	 */
	public static JDBCException analyzeInterrupt(int state, InterruptedException e) {
		JDBCException je;
		if (state == TIMEOUT)
			je = ErrorFactory.makeDriverJDBCException("TJ159", "StatementState.TIMEOUT while waiting");
		else
			je = ErrorFactory.makeDriverJDBCException("TJ057");
		je.initCause(e);
		return je;
	}

	/**
	 * A failure of the request itself already carries its final code (TJ159 for a read timeout,
	 * TJ057 for an abort, the database's code otherwise), so it is thrown as it is.
	 */
	public static JDBCException analyzeError(JDBCException e) {
		return e;
	}
}
