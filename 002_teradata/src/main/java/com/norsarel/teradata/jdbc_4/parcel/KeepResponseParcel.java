package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * Response parcel asking the database to keep the response (so that later CONTINUE requests
 * and LOB fetches can reach it). Body as ResponseParcel: u16 maximum message size.
 */
public class KeepResponseParcel extends ResponseParcel
{
	public KeepResponseParcel (String charSet, Log log)
	{
		super(charSet, log, KeepResponse, false);
	}

	protected KeepResponseParcel (String charSet, Log log, boolean altHeader)
	{
		super(charSet, log, KeepResponse, altHeader);
	}
}
