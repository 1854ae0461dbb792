/*
 * A SetPositionParcel with the flagged flavor and alternate header length; still no body.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * SetPositionParcel with the alternate header.
 */
public class SetPositionParcelAltHeader extends SetPositionParcel
{
	public SetPositionParcelAltHeader (Log log)
	{
		super(log, true);
	}
}
