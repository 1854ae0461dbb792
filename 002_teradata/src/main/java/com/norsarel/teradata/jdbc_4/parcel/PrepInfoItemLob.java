package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.interfaces.Lob;
import com.norsarel.teradata.jdbc_4.Blob;
import com.norsarel.teradata.jdbc_4.Clob;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;

import java.sql.SQLException;

public class PrepInfoItemLob extends PrepInfoItem {

	/**
	 * Creates a reference to a large object locator. <br>
	 *
	 * @param log
	 *            logger used for debugging.
	 * @param dataType
	 *            database data type code.
	 * @see com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem
	 */
	public PrepInfoItemLob(Log log, short dataType) {
		super(log, dataType);
	}

	public Object produce(TDPacketStream ts, boolean asText) throws SQLException {

		// The value is a u64 LOB length, a u16 locator length and the locator bytes, read even
		// when asText is true. BLOB types give a Blob and CLOB types a Clob; the result set binds
		// the session to it later.
		long length = ts.getLong();
		byte[] locator = new byte[ts.getUnsignedShort()];
		ts.get(locator);
		if (asText)
			return null;

		Lob lob;
		if (JDBC4Constants.isCharType(getDataType()))
			lob = new Clob(log);
		else
			lob = new Blob();
		lob.setLength(length);
		lob.setLocator(locator);
		return lob;
	}
}
