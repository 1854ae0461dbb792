package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Stored procedure options of a CREATE/REPLACE PROCEDURE request.
 * Body: u8 print option (1 PRINT, 2 NOPRINT), u8 SPL option (3 SPL, 4 NOSPL), the values of the
 * SP_PRINT / SP_SPL connection parameters.
 */
public class SPOptionsParcel extends Parcel
{
	private byte printOption = 2;
	private byte splOption = 3;

	public SPOptionsParcel (String charSet, Log log)
	{
		this(charSet, log, false);
	}

	protected SPOptionsParcel (String charSet, Log log, boolean altHeader)
	{
		super(charSet, log);
		setFlavor(altHeader ? (short) (SPOptions | ALT_HEADER_FLAG) : SPOptions);
		setAltHeader(altHeader);
		setLength((altHeader ? ALT_HEADER_LENGTH : HEADER_LENGTH) + 2);
		createBuffer(getLength());
	}

	public void setSPPrintOption(int printOption)
	{
		this.printOption = (byte) printOption;
	}

	public void setSPLOption(int splOption)
	{
		this.splOption = (byte) splOption;
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		buffer.put(printOption);
		buffer.put(splOption);
		buffer.flip();
		return buffer;
	}
}
