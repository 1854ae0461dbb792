package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Asks the server for its authentication methods (LAN kind 0x0B); the reply is an
 * SSOAuthResponseParcel. No body.
 */
public class SSOAuthMethodParcel extends Parcel
{
	public SSOAuthMethodParcel (Log log)
	{
		super(log);
		setFlavor(SSOAuthMethod);
		setLength(HEADER_LENGTH);
		createBuffer(getLength());
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		buffer.flip();
		return buffer;
	}
}
