package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Asks the database to allow row positioning (RowPositionParcel) on the result of this request.
 * No body.
 */
public class SetPositionParcel extends Parcel
{
	public SetPositionParcel (Log log)
	{
		this(log, false);
	}

	protected SetPositionParcel (Log log, boolean altHeader)
	{
		super(log);
		setFlavor(altHeader ? (short) (SetPosition | ALT_HEADER_FLAG) : SetPosition);
		setAltHeader(altHeader);
		setLength(altHeader ? ALT_HEADER_LENGTH : HEADER_LENGTH);
		createBuffer(getLength());
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		buffer.flip();
		return buffer;
	}
}
