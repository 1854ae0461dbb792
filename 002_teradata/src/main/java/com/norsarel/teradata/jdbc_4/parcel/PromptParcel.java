package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * The database waits for data (console prompt mode); the answer goes in a DataParcel.
 * Body: the prompt text (parcel charset), possibly empty; the driver skips it by the length.
 */
public class PromptParcel extends Parcel
{
	public PromptParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
	}
}
