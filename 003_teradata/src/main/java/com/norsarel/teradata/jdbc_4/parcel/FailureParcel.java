/*
 * Parses a failure response with the same layout as the error parcel: statement number, info and
 * code shorts, a message length, then the message. msgLength keeps the converted length as an int,
 * and msg stays null when it is zero.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.UnsignedConversions;

import java.sql.SQLException;

public class FailureParcel extends Parcel
{
	private short statementNumber;
	private short info;
	private short  code;
	private int msgLength;
	private String msg;

	public FailureParcel(TDPacketStream data, String CharSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, CharSet);
		int L = 0;
		statementNumber = data.getShort();
		info = data.getShort();
		code = data.getShort();
		L = UnsignedConversions.convertUnsignedShort(data.getShort());
		msgLength = L;
		// Only a positive length triggers a string read, so no bytes are consumed for an empty
		// message.
		if (L > 0)
			msg = data.getString(msgLength, getCharSetName());
	}

	public short getStatementNumber ()
	{
		return statementNumber;
	}

	public short getInfo ()
	{
		return info;
	}

	public short getCode ()
	{
		return code;
	}

	public String getMsg ()
	{
		return msg;
	}
}
