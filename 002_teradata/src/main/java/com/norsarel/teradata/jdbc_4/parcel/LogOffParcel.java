/*
 * Builds the parcel that ends a session: a standard 4-byte header alone, with flavor 211 and
 * length 4.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Ends the session (LAN kind 8). No body.
 */
public class LogOffParcel extends Parcel
{
	public LogOffParcel (Log log)
	{
		super(log);
		setFlavor(LogOff);
		setLength(HEADER_LENGTH);
		createBuffer(getLength());
	}

	public TDPacketStream toStream() throws JDBCException
	{
		// The base writes only the header; with no body, the stream is flipped straight after it.
		super.toStream();
		buffer.flip();
		return buffer;
	}
}
