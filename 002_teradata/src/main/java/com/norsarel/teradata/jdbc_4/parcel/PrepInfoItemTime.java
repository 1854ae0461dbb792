package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class PrepInfoItemTime extends PrepInfoItem {

	/**
	 * Creates a reference to a Time. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            database data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemTime(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// The value travels as dataLen characters, "HH:MM:SS" optionally followed by a fraction
		// such as ".123456". The text is read even when asText is true and parsed only when it is
		// not null. The fraction is kept to the millisecond.
		String s = ts.getString(getDataLen(), getCharSetName());
		if (asText)
			return null;

		return new Time(Timestamp.valueOf("1970-01-01 " + s.trim()).getTime());
	}
}
