package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class PrepInfoItemByteInt extends PrepInfoItem {

	/**
	 * Creates a reference to a byte integer. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            database data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemByteInt(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// The 1-byte value is read even when asText is true, so the stream moves past it before
		// null is returned.
		Object ans = new Integer(ts.get());

		return asText ? null : ans;
	}
}
