/*
 * Builds a request-text segment marker under the 8-byte alternate header; its body stays three
 * bytes.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * MultiTSRParcel with the alternate header.
 */
public class MultiTSRParcelAltHeader extends MultiTSRParcel
{
	public MultiTSRParcelAltHeader (String charSet, Log log)
	{
		super(charSet, log, true);
	}
}
