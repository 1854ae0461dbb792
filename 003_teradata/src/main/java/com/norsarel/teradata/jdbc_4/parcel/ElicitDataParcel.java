package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * This class represents the parcel
 * sent from the database asking
 * driver to reply with more data.
 * the database holds the prepared
 * request pending.
 * <p>
 * This has a token value in it
 * and we need to grab it for dispatch.
 */
public class ElicitDataParcel extends Parcel
{
	/**
	 * token id.
	 */
	private int token;

	/**
	 * Constructs the ElicitDataParcel from the
	 * stream passed in.  This simply requires
	 * snarfing the statement id token from the
	 * stream.
	 */
	public ElicitDataParcel(TDPacketStream in, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(in, charSet);
		// The 4-byte token directly follows the header that initResponseParcel consumed.
		token = in.getInt();
	}
	public ElicitDataParcel(TDPacketStream in, Log log)
		throws SQLException
	{
		this(in,"ASCII",log);
	}
	public ElicitDataParcel(Log log)
	{
		// Builds a parcel without a stream, so token stays 0.
		super(log);
	}

	/**
	 * Get the token from the parcel as embedded in the response.
	 */
	public int getToken() { return token; }
}
