package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * One server token of the security context exchange. Same body as SSORequestParcel:
 * u8 method, u8 trip, u32 token length, token.
 */
public class SSOResponseParcel extends Parcel
{
	private byte[] authData;

	public SSOResponseParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
		data.get(); // method
		data.get(); // trip
		authData = new byte[data.getInt()];
		data.get(authData);
	}

	public byte[] getAuthData ()
	{
		return authData;
	}
}
