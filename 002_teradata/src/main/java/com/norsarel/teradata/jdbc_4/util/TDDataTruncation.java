package com.norsarel.teradata.jdbc_4.util;

import java.sql.DataTruncation;

/**
 * A DataTruncation that carries the driver's formatted message, SQL state and error code
 * (ErrorFactory.makeTDDataTruncation). Callers pass the length of the value as dataType and the
 * largest length allowed as dataSize; they become getDataSize() and getTransferSize().
 */
public class TDDataTruncation extends DataTruncation {

	private final String message;
	private final String sqlState;
	private final int errorCode;

	public TDDataTruncation(String message, String sqlState, int errorCode, int index, boolean parameter,
			boolean read, int dataType, int dataSize) {
		super(index, parameter, read, dataType, dataSize);
		this.message = message;
		this.sqlState = sqlState;
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public String getSQLState() {
		return sqlState;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
