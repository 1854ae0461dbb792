package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * Logon sequence number of the session, sent with the connect reply. Body: u64 number.
 */
public class LogonSequenceNumberParcel extends Parcel
{
	private long logonSequenceNumber;

	public LogonSequenceNumberParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
		logonSequenceNumber = data.getLong();
	}

	public long getLogonSequenceNumber ()
	{
		return logonSequenceNumber;
	}
}
