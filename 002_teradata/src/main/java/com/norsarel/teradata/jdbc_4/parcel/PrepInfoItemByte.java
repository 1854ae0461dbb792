package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class PrepInfoItemByte extends PrepInfoItem {

	/**
	 * Creates a reference to a fixed length byte string. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            database data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemByte(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// dataLen bytes, read even when asText is true.
		byte[] obj = new byte[getDataLen()];
		ts.get(obj);

		return (asText) ? null : obj;
	}
}
