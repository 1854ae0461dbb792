package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Sent with a CONTINUE to name the row the next response starts at.
 * Body: u16 statement number, u64 row number.
 */
public class RowPositionParcel extends Parcel
{
	private short statementNumber;
	private long rowNumber;

	public RowPositionParcel (short statementNumber, long rowNumber, Log log)
	{
		super(log);
		setFlavor(RowPosition);
		setLength(HEADER_LENGTH + 2 + 8);
		createBuffer(getLength());
		this.statementNumber = statementNumber;
		this.rowNumber = rowNumber;
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		buffer.putShort(statementNumber);
		buffer.putLong(rowNumber);
		buffer.flip();
		return buffer;
	}
}
