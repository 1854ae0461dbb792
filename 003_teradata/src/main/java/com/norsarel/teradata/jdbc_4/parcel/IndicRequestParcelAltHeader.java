/*
 * Builds an indicator-mode request parcel with the alternative header, overriding the parent's
 * flavor. Each setRequestText form stores the text bytes, sets the length to 8 plus their count
 * and allocates a buffer of that size.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.UnsupportedEncodingException;

//This class encapsulates Request Parcel with Indicator mode data and alternative
//header structure
public class IndicRequestParcelAltHeader extends IndicRequestParcel
{
	public IndicRequestParcelAltHeader (Log log)
	{
		this("ASCII", log);
	}

	public IndicRequestParcelAltHeader (String charSet, Log log)
	{
		super(charSet, log);
		// Set after super() so it replaces the flavor the parent constructor assigned.
		this.setFlavor((short) -32699);
		this.setAltHeader(true);
	}

	public void setRequestText(String text) throws JDBCException
	{
		try
		{
			requestText = text.getBytes(super.getCharSetName());
			// setLength must come first, as the buffer size is read back through getLength; 10
			// text bytes give 18.
			this.setLength(8 + requestText.length); //Magic value
			this.createBuffer(this.getLength());
		}
		catch(UnsupportedEncodingException e1)
		{
			throw ErrorFactory.makeDriverJDBCException("TJ309",e1.getMessage());
		}
	}

	public void setRequestText(byte[] requestBuffer)
	{
		requestText = requestBuffer;
		this.setLength(8 + requestText.length); //Magic value
		this.createBuffer(this.getLength());
	}


	/**
	 * Copies the slice, unlike the array form, which keeps the caller's array.
	 */
	public void setRequestText(byte[] requestBuffer, int start, int length)
	{
		requestText = new byte[length];
		System.arraycopy(requestBuffer, start, requestText, 0, length);
		this.setLength(8 + requestText.length); //Magic value
		this.createBuffer(this.getLength());
	}

}
