package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Marks one segment of a request text sent over several requests (CREATE/REPLACE PROCEDURE).
 * Body: u16 sequence number (from 1), u8 last segment (1) or more to come (0).
 */
public class MultiTSRParcel extends Parcel
{
	private short sequenceNumber;
	private boolean isLast;

	public MultiTSRParcel (String charSet, Log log)
	{
		this(charSet, log, false);
	}

	protected MultiTSRParcel (String charSet, Log log, boolean altHeader)
	{
		super(charSet, log);
		setFlavor(altHeader ? (short) (MultiTSR | ALT_HEADER_FLAG) : MultiTSR);
		setAltHeader(altHeader);
		setLength((altHeader ? ALT_HEADER_LENGTH : HEADER_LENGTH) + 3);
		createBuffer(getLength());
	}

	public void setSequenceNumber(short sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public void setIsLast(boolean isLast)
	{
		this.isLast = isLast;
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		buffer.putShort(sequenceNumber);
		buffer.put((byte) (isLast ? 1 : 0));
		buffer.flip();
		return buffer;
	}
}
