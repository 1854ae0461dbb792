package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class PrepInfoItemChar extends PrepInfoItem {

	/**
	 * Creates a reference to a char. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            Teradata data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemChar(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// Stays empty when the length is 0, and then nothing is read from ts. Otherwise the string
		// is read even when asText is true.
		String obj = (String) "";
		int dataLen = getDataLen();
		if (dataLen != 0)
			obj = ts.getString(dataLen, getCharSetName());

		return (asText) ? null : obj;

	}
}
