/*
 * Builds a keep-response parcel under the 8-byte alternate header: flavor with bit 0x8000, then a
 * 4-byte length.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * KeepResponseParcel with the alternate header.
 */
public class KeepResponseParcelAltHeader extends KeepResponseParcel
{
	public KeepResponseParcelAltHeader (String charSet, Log log)
	{
		super(charSet, log, true);
	}
}
