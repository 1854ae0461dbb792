package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * Response parcel for sessions with APH responses. Body: u32 maximum message size.
 */
public class BigResponseParcel extends ResponseParcel
{
	public BigResponseParcel (String charSet, Log log)
	{
		super(charSet, log, BigResponse, false);
	}

	protected BigResponseParcel (String charSet, Log log, short flavor)
	{
		super(charSet, log, flavor, false);
	}

	protected int sizeFieldLength()
	{
		return 4;
	}
}
