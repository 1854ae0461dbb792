package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;

import java.sql.SQLException;

/**
 * One item of a StatementInfo parcel. The 6-byte item header is u16 content type (1 parameter
 * marker, 2 result set column, 3 result set summary, 4 generated key column, 5 SP parameter,
 * 6 SP column), u16 layout type (1 full, 2 limited) and u16 body length. A layout this class
 * does not know is skipped by its length.
 */
public class MetadataItem
{
	public static final int HEADER_LENGTH = 6;

	private short itemContentType;
	private short itemLayoutType;
	private short itemLength;

	public MetadataItem (short contentType, short layoutType, short length)
	{
		this.itemContentType = contentType;
		this.itemLayoutType = layoutType;
		this.itemLength = length;
	}

	/**
	 * Reads the body through extractData and then moves to the end of the body, so a body longer
	 * than what extractData reads is still passed over whole.
	 */
	public void readItemBody (TDPacketStream data, String charSet)
		throws SQLException
	{
		int start = data.position();
		extractData(data, charSet);
		data.position(start + getItemLength());
	}

	/**
	 * Reads the fields of the body. The base item keeps none.
	 */
	public void extractData (TDPacketStream data, String charSet)
		throws SQLException
	{
	}

	public short getItemContentType()
	{
		return itemContentType;
	}

	public short getItemLayoutType()
	{
		return itemLayoutType;
	}

	/**
	 * The body length, without the header; read as unsigned.
	 */
	public int getItemLength()
	{
		return itemLength & 0xFFFF;
	}

	public int getHeaderLength()
	{
		return HEADER_LENGTH;
	}

	public String toString ()
	{
		String newline = System.getProperty("line.separator");
		return "itemContentType          : " + itemContentType + newline
			+  "itemLayoutType           : " + itemLayoutType  + newline
			+  "itemLength               : " + getItemLength() + newline;
	}
}
