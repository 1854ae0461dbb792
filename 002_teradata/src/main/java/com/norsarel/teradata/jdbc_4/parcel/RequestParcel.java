/*
 * Builds an outgoing request parcel from request text, either a String encoded in the parcel's
 * character set or raw bytes. Each setRequestText sets the length to 4 plus the text's byte count
 * and allocates a buffer of that size, so one must run before toStream, which writes the header,
 * then the text, and flips the buffer for reading.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.UnsupportedEncodingException;

/**
 * Request text parcel. Body: the request text in the parcel's character set.
 */
public class RequestParcel extends Parcel
{
	protected byte[] requestText = new byte[0];

	public RequestParcel (String charSet, Log log)
	{
		super(charSet, log);
		setFlavor(Request);
		setLength(4);
	}

	public void setRequestText(String text) throws JDBCException
	{
		try
		{
			requestText = text.getBytes(getCharSetName());
		}
		catch(UnsupportedEncodingException e)
		{
			throw ErrorFactory.makeDriverJDBCException("TJ309", e.getMessage());
		}
		setLength(4 + requestText.length);
		createBuffer(getLength());
	}

	public void setRequestText(byte[] requestBuffer)
	{
		requestText = requestBuffer;
		setLength(4 + requestText.length);
		createBuffer(getLength());
	}

	/**
	 * Copies only the slice, so later changes to requestBuffer leave the parcel unchanged.
	 */
	public void setRequestText(byte[] requestBuffer, int start, int length)
	{
		requestText = new byte[length];
		System.arraycopy(requestBuffer, start, requestText, 0, length);
		setLength(4 + requestText.length);
		createBuffer(getLength());
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		buffer.put(requestText);
		buffer.flip();
		return buffer;
	}
}
