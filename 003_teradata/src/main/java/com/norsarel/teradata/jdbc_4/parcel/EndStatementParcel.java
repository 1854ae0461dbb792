/*
 * Parses a response parcel whose body is a single two-byte statement number, read right after the
 * shared header and kept as a signed short.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class EndStatementParcel extends Parcel
{
	private short statementNumber;

	EndStatementParcel (TDPacketStream data, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, "ASCII");
		statementNumber = data.getShort();
	}

	public short getStatementNumber ()
	{
		return statementNumber;
	}
}
