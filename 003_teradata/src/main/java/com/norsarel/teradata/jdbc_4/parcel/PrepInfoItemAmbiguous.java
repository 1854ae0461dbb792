package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.SQLException;

/**
 * <p>
 * Reference to an ambiguous parameter.
 */
public class PrepInfoItemAmbiguous extends PrepInfoItem {

	/**
	 * Creates a reference to an ambiguous parameter. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemAmbiguous(Log log, short dataType) {
		super(log, dataType);
	}

	/**
	 * Always fails with TJ558 and consumes nothing from ts, whatever the flag, so no value is ever
	 * produced for an ambiguous item.
	 */
	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		throw ErrorFactory.makeDriverJDBCException("TJ558");

	}
}
