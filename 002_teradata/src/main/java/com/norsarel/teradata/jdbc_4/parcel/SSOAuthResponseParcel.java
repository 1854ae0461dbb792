package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * The server's list of authentication methods, the reply to SSOAuthMethodParcel.
 * Body: u16 count, count x u8 method.
 */
public class SSOAuthResponseParcel extends Parcel
{
	private byte[] methods;

	public SSOAuthResponseParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
		methods = new byte[data.getUnsignedShort()];
		data.get(methods);
	}

	public byte[] getMethods ()
	{
		return methods;
	}
}
