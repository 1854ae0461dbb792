package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * A record sent in parts (flavor 144), decoded like a RecordParcel. LOB data replies are not
 * built through this class: the LOB sub-states read the 144 bodies in place.
 */
public class MultiPartRecordParcel extends RecordParcel
{
	public MultiPartRecordParcel(TDPacketStream buf,
			PrepInfoParcel.PrepInfoItemIterator items, String charSet, Log log)
		throws SQLException
	{
		super(buf, null, items, charSet, log);
	}
}
