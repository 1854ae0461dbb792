package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * The extended PrepInfo parcel (flavor 125). Its body is that of PrepInfoParcel with a u32 column
 * count and u64 data lengths; a DECIMAL length is precision &lt;&lt; 32 | scale.
 */
public class PrepInfoXParcel extends PrepInfoParcel
{
	public PrepInfoXParcel(String charSet, Log log)
	{
		super(charSet, log);
		setFlavor(PrepInfoX);
	}

	public PrepInfoXParcel(TDPacketStream in, String charSet, Log log)
		throws SQLException
	{
		// The base constructor reads only the header for this flavor.
		super(in, charSet, log);

		if (trueFlavor(flavor) != PrepInfoX) return;

		readPrepInfoItems(in, in.getInt(), true);
	}

	protected int decimalShift()
	{
		return 32;
	}
}
