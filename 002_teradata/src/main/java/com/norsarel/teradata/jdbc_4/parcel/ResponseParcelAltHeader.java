package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * ResponseParcel with the alternate header (flavor 0x8000 | Response, 8-byte header).
 */
public class ResponseParcelAltHeader extends ResponseParcel
{
	public ResponseParcelAltHeader (String charSet, Log log)
	{
		super(charSet, log, Response, true);
	}
}
