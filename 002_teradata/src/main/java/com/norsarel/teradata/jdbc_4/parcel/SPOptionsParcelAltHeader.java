/*
 * A SPOptionsParcel with the alternate-header flag in its flavor and the alternate header length.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * SPOptionsParcel with the alternate header.
 */
public class SPOptionsParcelAltHeader extends SPOptionsParcel
{
	public SPOptionsParcelAltHeader (String charSet, Log log)
	{
		super(charSet, log, true);
	}
}
