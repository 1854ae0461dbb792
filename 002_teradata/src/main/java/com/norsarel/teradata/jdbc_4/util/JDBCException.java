package com.norsarel.teradata.jdbc_4.util;

import java.sql.SQLException;

/**
 * The SQLException the driver throws; ErrorFactory builds it with the message, SQL state and
 * error code of the driver's or the database's error.
 */
public class JDBCException extends SQLException {

	public JDBCException(String message, String sqlState, int errorCode) {
		super(message, sqlState, errorCode);
	}

	/** Wraps another SQLException, keeping its message, state, code and cause chain. */
	public JDBCException(SQLException cause) {
		super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), cause);
		setNextException(cause.getNextException());
	}
}
