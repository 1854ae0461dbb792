package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.UnsupportedEncodingException;

/**
 * This parcel is basically a container for preping the information that 
 * will be going into a data parcel that will be sent along with a request.
 */
public class DataParcel extends Parcel
{
	// This represents the information that is sent as the data parcel
	protected String dataParcelInfo = null;
	// This term explicitly notes whether or not the data parcel consists of 
	// the parcel itself followed by a data length value.
	private boolean dataParcelInfoNeedsLength = false;
	
	/**
	 * Constructs the actual data parcel data structure and fills it
	 * with the data neeeded when the request is called.
	 */
	public DataParcel(String charSet, Log log, String dataParcelInfo,
		boolean needsLength)
	{
		super(charSet, log);
		// Define the Parcel Type
		setFlavor((short) 3);
		this.dataParcelInfo = dataParcelInfo;
		this.dataParcelInfoNeedsLength = needsLength;
	}
	
	/**
	 * Puts the buffer into the stream so that the request can be sent along its way.
	 */
	public TDPacketStream toStream() throws JDBCException
	{
		byte b[] = null;
		
		try
		{
			// The length below counts encoded bytes in the parcel's character set, not string
			// characters.
			b = dataParcelInfo.getBytes(getCharSetName());
		}
		catch (UnsupportedEncodingException e)
		{
			throw ErrorFactory.makeDriverJDBCException("TJ309", e.getMessage());
		}

		// 4 header bytes, an optional 2-byte length, then the data. For example, 10 data bytes
		// with the length prefix make 16.
		if (dataParcelInfoNeedsLength)
			setLength(4 + 2 + b.length);
		else
			setLength(4 + b.length);

		createBuffer(getLength());

		// pack off the parcelHeader
		parcelHeaderToStream();
		
		if (dataParcelInfoNeedsLength)
		{
			byte b2[] = new byte[2];
			// The prefix holds the encoded byte count, written before the data.
			ByteConverter.putShort(b2, 0, (short) b.length);
			buffer.put(b2);
		}
		
		buffer.put(b);
		buffer.flip();

		return buffer;
	}
}
