package com.norsarel.teradata.jdbc_4.util;

import java.sql.BatchUpdateException;
import java.sql.SQLException;

/**
 * A failed batch: the SQLException that ended it, together with the update counts known so far.
 * The failure is kept as the cause, its message, SQL state and code are taken over, and its own
 * chain of next exceptions follows this one.
 */
public class JDBCBatchUpdateException extends BatchUpdateException {

	public JDBCBatchUpdateException(SQLException cause, int[] updateCounts) {
		super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), updateCounts, cause);
		setNextException(cause.getNextException());
	}
}
