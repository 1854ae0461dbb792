package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * Keep-response parcel for sessions with APH responses. Body: u32 maximum message size.
 */
public class BigKeepResponseParcel extends BigResponseParcel
{
	public BigKeepResponseParcel (String charSet, Log log)
	{
		super(charSet, log, BigKeepResponse);
	}
}
