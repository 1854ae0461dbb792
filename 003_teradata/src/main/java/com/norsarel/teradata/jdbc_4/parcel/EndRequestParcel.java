/*
 * Parses a body-less response parcel, reading only the shared header through initResponseParcel
 * with the ASCII character set.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class EndRequestParcel extends Parcel
{
	public EndRequestParcel (TDPacketStream data, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, "ASCII");
	}
}
