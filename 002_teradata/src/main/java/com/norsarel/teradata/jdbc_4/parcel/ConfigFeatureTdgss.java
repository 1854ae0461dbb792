package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Feature entry of a ClientConfigParcel telling that the client supports TDGSS security.
 * Entry: u16 type 2 (as GtwConfigParcel.PCLGTWCONFIGTDGSS), u16 entry length 5, u8 1.
 */
public class ConfigFeatureTdgss extends Parcel
{
	public ConfigFeatureTdgss (Log log)
	{
		super(log);
		setFlavor(ConfigFeatureTdgss);
		setLength(HEADER_LENGTH + 1);
		createBuffer(getLength());
	}

	public TDPacketStream toStream() throws JDBCException
	{
		super.toStream();
		buffer.put((byte) 1);
		buffer.flip();
		return buffer;
	}
}
