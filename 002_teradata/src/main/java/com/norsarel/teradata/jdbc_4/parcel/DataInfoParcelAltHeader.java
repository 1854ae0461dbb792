package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * DataInfo parcel with the alternate header (flavor 0x8047, u16 0, u32 length). The body is that
 * of DataInfoParcel; the header takes 4 bytes more.
 */
public class DataInfoParcelAltHeader extends DataInfoParcel
{
	public DataInfoParcelAltHeader(int numFields, String charSet, Log log)
	{
		super(numFields, charSet, log);
		this.setFlavor((short) (DataInfo | ALT_HEADER_FLAG));
		this.setAltHeader(true);
		int len = ALT_HEADER_LENGTH + 2 + (numFields * DataInfoField.SIZE);
		setLength(len);
		createBuffer(len);
	}
}
