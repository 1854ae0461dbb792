package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.PreparedParameter;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * One row of parameter values in indicator mode.
 * Body: the null indicator bytes (bit 0x80 of the first byte is parameter 1), then the bytes of
 * every parameter that is not an OUT parameter, in order; a NULL parameter still takes its bytes.
 */
public class IndicDataParcel extends Parcel
{
	protected PreparedParameter[] parameters = new PreparedParameter[0];
	protected byte[] nullIndicatorBits = new byte[0];

	public IndicDataParcel (int numBytes, String charSet, Log log)
	{
		this(numBytes, charSet, log, false);
	}

	protected IndicDataParcel (int numBytes, String charSet, Log log, boolean altHeader)
	{
		super(charSet, log);
		setFlavor(altHeader ? (short) (IndicData | ALT_HEADER_FLAG) : IndicData);
		setAltHeader(altHeader);
		setLength((altHeader ? ALT_HEADER_LENGTH : HEADER_LENGTH) + numBytes);
		createBuffer(getLength());
	}

	public void setParameters(PreparedParameter[] parameters)
	{
		this.parameters = parameters;
	}

	public void setNullIndicatorBits(byte[] nullIndicatorBits)
	{
		this.nullIndicatorBits = nullIndicatorBits;
	}

	private boolean sent(PreparedParameter p)
	{
		return p.getParamType() != PreparedParameter.OUT && p.getBinaryValue() != null;
	}

	public TDPacketStream toStream() throws JDBCException
	{
		// The length follows the bytes actually written, so the header always matches the body.
		int len = getHeaderLength() + nullIndicatorBits.length;
		for (int i = 0; i < parameters.length; i++)
		{
			if (sent(parameters[i]))
				len += parameters[i].getBinaryValue().length;
		}
		if (len != getLength())
		{
			setLength(len);
			createBuffer(len);
		}
		super.toStream();
		buffer.put(nullIndicatorBits);
		for (int i = 0; i < parameters.length; i++)
		{
			if (sent(parameters[i]))
				buffer.put(parameters[i].getBinaryValue());
		}
		buffer.flip();
		return buffer;
	}
}
