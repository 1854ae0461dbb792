package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * Start of a successful statement's response.
 * Body: u16 statement number, u32 activity count, u16 warning code, u16 field count,
 * u16 activity type, u16 warning length (unsigned), warning text (parcel charset).
 */
public class SuccessParcel extends Parcel
{
	private short statementNumber;
	private int activityCount;
	private short warningCode;
	private short fieldCount;
	private short activityType;
	private String warningMessage;

	public SuccessParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
		statementNumber = data.getShort();
		activityCount = data.getInt();
		warningCode = data.getShort();
		fieldCount = data.getShort();
		activityType = data.getShort();
		int L = data.getUnsignedShort();
		// Without a warning the message stays null, which callers test for.
		if (L > 0)
			warningMessage = data.getString(L, getCharSetName());
	}

	public SuccessParcel (TDPacketStream data, Log log)
		throws SQLException
	{
		this(data, "ASCII", log);
	}

	public short getStatementNumber ()
	{
		return statementNumber;
	}

	public int getActivityCount ()
	{
		return activityCount;
	}

	public short getWarningCode ()
	{
		return warningCode;
	}

	public short getFieldCount ()
	{
		return fieldCount;
	}

	public short getActivityType ()
	{
		return activityType;
	}

	public String getWarningMessage ()
	{
		return warningMessage;
	}
}
