package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

public class PrepInfoItemDate extends PrepInfoItem {

	/**
	 * Creates a reference to a Date. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            Teradata data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemDate(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {
		Date obj = null;

		// Read even when asText is true so the stream stays aligned. 1050315 decodes to
		// 2005-03-15, and mm is reduced by one because Calendar months start at 0.
		int d = ts.getInt();
		if (!asText) {
			Calendar c = Calendar.getInstance();
			// Clearing zeroes the time fields, so the Date is midnight in the default time zone.
			c.clear();
			// value is encoded as (year - 1900) * 10000 + month * 100 + day
			int yy = (d < 0) ? d / 10000 - 1 + 1900 : d / 10000 + 1900;
			d = d % 10000;
			// Negative values borrow because division truncates toward zero. -19899 gives year
			// 1898, remainder -9899, month index 0 and day 1, so 1898-01-01.
			int mm = ((d < 0) ? 100 + d / 100 - 1 : d / 100) - 1;
			d = (d < 0) ? 100 + d % 100 : d % 100;
			c.set(yy, mm, d);
			obj = new Date(c.getTime().getTime());
		}

		return (asText) ? null : obj;

	}
}
