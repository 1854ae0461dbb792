package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class PrepInfoItemSmallInt extends PrepInfoItem {

	/**
	 * Creates a reference to a small integer. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            database data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemSmallInt(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// The 2-byte value is read even when asText is true, so the stream moves past it before
		// null is returned.
		Object ans = new Integer(ts.getShort());

		return asText ? null : ans;
	}
}
