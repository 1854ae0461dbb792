package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;

/**
 * One field of a DataInfoX parcel: a u16 type and a u64 length on the wire.
 */
public class DataInfoXField extends DataInfoField
{
	public static final int SIZE = 10;

	public DataInfoXField()
	{
	}

	public DataInfoXField(int type, long length, int precision, int scale)
	{
		super(type, length, precision, scale);
	}

	public void putBufferLength(TDPacketStream buffer)
	{
		buffer.putLong(getLength());
	}

	public int getSize()
	{
		return SIZE;
	}
}
