package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class PrepInfoItemVarChar extends PrepInfoItem {

	/**
	 * Creates a reference to a varying length char. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            database data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemVarChar(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// A 2-byte unsigned byte count precedes the string. Both are read even when asText is
		// true; a null value normally carries the count 0.
		int len = ts.getUnsignedShort();
		String obj = (len != 0) ? ts.getString(len, getCharSetName()) : "";

		return (asText) ? null : obj;
	}
}
