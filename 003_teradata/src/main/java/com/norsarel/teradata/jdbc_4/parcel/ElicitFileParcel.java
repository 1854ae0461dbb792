/*
 * Builds a 4-byte outgoing parcel of flavor 151, or parses an incoming one whose body holds three
 * one-byte codes, a reserved byte, then a length-prefixed file name. toStream flips the buffer
 * before returning it, and getFileName is null on outgoing instances.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;
import com.norsarel.teradata.jdbc_4.util.UnsignedConversions;

import java.sql.SQLException;

public class ElicitFileParcel extends Parcel
{
	/**
	 * Left at zero and null when the outgoing constructors are used.
	 */
	byte sourceLang           = 0;
	byte fileType             = 0;
	byte fileSupplied         = 0;
	short fileNameLength      = 0;
	String fileName = null;

	public ElicitFileParcel (Log log)
	{
		this("ASCII", log);
	}

	public ElicitFileParcel (String charSet, Log log)
	{
		super(charSet, log);
		setFlavor((short) 151);
		int L = 4;//Magic value
		setLength(L);
		createBuffer(L);
	}

	public ElicitFileParcel ( TDPacketStream data, Log log)
		throws SQLException
	{
		this(data, "ASCII", log);
	}

	public ElicitFileParcel ( TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
		sourceLang    = data.get();
		fileType      = data.get();
		fileSupplied  = data.get();
		// The reserved byte must still be consumed so the name-length short is read from the right
		// offset.
		data.get();//Skip 1 reserved byte
		fileNameLength = data.getShort();
		fileName      = data.getString(UnsignedConversions.convertUnsignedShort(fileNameLength), getCharSetName());
	}

	public TDPacketStream toStream () throws JDBCException
	{
		super.toStream();
		buffer.flip();
		return buffer;
	}

	public String getFileName ()
	{
		return fileName;
	}
}
