package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class PrepInfoItemInteger extends PrepInfoItem {

	/**
	 * Creates a reference to an Integer. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            Teradata data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemInteger(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// The 4-byte value is read even when asText is true, so the stream moves past it before
		// null is returned.
		Object ans = new Integer(ts.getInt());

		return asText ? null : ans;

	}
}
