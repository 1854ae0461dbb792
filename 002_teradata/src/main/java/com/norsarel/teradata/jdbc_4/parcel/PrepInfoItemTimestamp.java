package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;
import java.sql.Timestamp;

public class PrepInfoItemTimestamp extends PrepInfoItem {

	/**
	 * Creates a reference to a Timestamp. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            database data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemTimestamp(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// The value travels as dataLen characters, "YYYY-MM-DD HH:MM:SS" optionally followed by a
		// fraction such as ".123456". The text is read even when asText is true and parsed only
		// when it is not null.
		String s = ts.getString(getDataLen(), getCharSetName());
		if (asText)
			return null;

		return Timestamp.valueOf(s.trim());
	}
}
