/*
 * Builds indicator-mode data rows with the 8-byte alternate header, so the length field takes 4
 * bytes.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * IndicDataParcel with the alternate header.
 */
public class IndicDataParcelAltHeader extends IndicDataParcel
{
	public IndicDataParcelAltHeader (int numBytes, String charSet, Log log)
	{
		super(numBytes, charSet, log, true);
	}
}
