/*
 * Parses a response parcel made of tagged entries, each a two-byte id, a two-byte body length and
 * the body. Only an entry with id 1 and length 4 is kept, as an int buffer size;
 * getRequiredBufferSize fails with TJ323 when none was seen.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;
import com.norsarel.teradata.jdbc_4.util.UnsignedConversions;

import java.sql.SQLException;

public class ErrorInfoParcel extends Parcel
{
	private int m_nRequiredBufferSize = REQ_BUFFER_SIZE_NOT_AVAIL;
	private static final int REQ_BUFFER_SIZE_NOT_AVAIL = -1;
	private static final int PCLBUFFERSIZE = 1; // Message Id


	public ErrorInfoParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		this.initResponseParcel (data, charSet);
		int len;
		int id;
		int startPos;
		// More than four bytes must remain for an entry header; with the parcel ending at 120, an
		// entry starting at 116 is not read.
		while (data.position() + 4 < this.flavorPosition+this.length){
				id = UnsignedConversions.convertUnsignedShort(data.getShort());
				len  = UnsignedConversions.convertUnsignedShort(data.getShort());
				startPos = data.position();
				if (id == PCLBUFFERSIZE && len == 4){
					m_nRequiredBufferSize = data.getInt();
				}
				data.position(startPos + len);
		}
	}

	public int getRequiredBufferSize() throws JDBCException{
		if (m_nRequiredBufferSize == REQ_BUFFER_SIZE_NOT_AVAIL) {
			throw ErrorFactory.makeDriverJDBCException("TJ323");
		}
		return m_nRequiredBufferSize;
	}
}
