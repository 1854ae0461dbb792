package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;

/**
 * One field of a DataInfo parcel: a u16 type and a u16 length on the wire. Precision, scale and
 * significant digits are kept for the caller and are not written; a DECIMAL length already holds
 * precision and scale.
 */
public class DataInfoField
{
	public static final int SIZE = 4;

	private int type;
	private long length;
	private int precision;
	private int scale;
	private int significantDigits;

	public DataInfoField()
	{
	}

	public DataInfoField(int type, long length, int precision, int scale)
	{
		this.type = type;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public long getLength() { return length; }
	public void setLength(long length) { this.length = length; }

	public int getPrecision() { return precision; }
	public void setPrecision(int precision) { this.precision = precision; }

	public int getScale() { return scale; }
	public void setScale(int scale) { this.scale = scale; }

	public int getSignificantDigits() { return significantDigits; }
	public void setSignificantDigits(int significantDigits) { this.significantDigits = significantDigits; }

	public void putBufferType(TDPacketStream buffer)
	{
		buffer.putShort((short) type);
	}

	public void putBufferLength(TDPacketStream buffer)
	{
		buffer.putShort((short) length);
	}

	/**
	 * Bytes the field takes in the parcel.
	 */
	public int getSize()
	{
		return SIZE;
	}
}
