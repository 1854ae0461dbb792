package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Names the largest response message the driver accepts. Body: u16 maximum message size
 * (unsigned); the Big variants carry a u32 instead.
 */
public class ResponseParcel extends Parcel
{
	protected int maxMsgSize = 65104;

	public ResponseParcel (String charSet, Log log)
	{
		this(charSet, log, Response, false);
	}

	protected ResponseParcel (String charSet, Log log, short flavor, boolean altHeader)
	{
		super(charSet, log);
		setFlavor(altHeader ? (short) (flavor | ALT_HEADER_FLAG) : flavor);
		setAltHeader(altHeader);
		setLength((altHeader ? ALT_HEADER_LENGTH : HEADER_LENGTH) + sizeFieldLength());
		createBuffer(getLength());
	}

	/** Bytes of the size field: 2, or 4 in the Big variants. */
	protected int sizeFieldLength()
	{
		return 2;
	}

	public void setMaxMsgSize(int maxMsgSize)
	{
		this.maxMsgSize = maxMsgSize;
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		if (sizeFieldLength() == 4)
			buffer.putInt(maxMsgSize);
		else
			buffer.putShort((short) maxMsgSize);
		buffer.flip();
		return buffer;
	}
}
