package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * One client token of the security context exchange (LAN kind 0x0C).
 * Body: u8 method, u8 trip (round number), u32 token length, token.
 */
public class SSORequestParcel extends Parcel
{
	private byte method;
	private byte trip;
	private byte[] authData = new byte[0];

	public SSORequestParcel (String charSet, Log log)
	{
		super(charSet, log);
		setFlavor(SSORequest);
		setLength(HEADER_LENGTH + 6);
	}

	public void setTrip(int trip)
	{
		this.trip = (byte) trip;
	}

	public void setMethod(int method)
	{
		this.method = (byte) method;
	}

	public void setAuthData(byte[] authData)
	{
		this.authData = authData == null ? new byte[0] : authData;
		setLength(HEADER_LENGTH + 6 + this.authData.length);
	}

	public TDPacketStream toStream() throws JDBCException
	{
		createBuffer(getLength());
		super.toStream();
		buffer.put(method);
		buffer.put(trip);
		buffer.putInt(authData.length);
		buffer.put(authData);
		buffer.flip();
		return buffer;
	}
}
