package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * Ends the StatementInfo parcels of a statement. No body.
 */
public class StatementInfoEndParcel extends Parcel
{
	public StatementInfoEndParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
	}
}
