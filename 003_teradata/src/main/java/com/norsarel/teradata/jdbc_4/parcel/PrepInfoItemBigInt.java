package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class PrepInfoItemBigInt extends PrepInfoItem {

	/**
	 * Creates a reference to big integer. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            Teradata data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemBigInt(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// The 8-byte value is read even when asText is true, so the stream moves past it before
		// null is returned.
		Object o = new Long(ts.getLong());
		return (asText) ? null : o;
	}
}
