package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * This parcel is a special response signaling
 * that the receipt of the parcel on the database
 * has come and went.  This in and of itself is
 * not all that special since all parcels are
 * received (hopefullly).
 * 
 * This response however
 * is the means, used by the driver, to clean
 * up the prepared statement in the session and to
 * alleviate the session of the prepared statement
 * and the memory allocated to hold the data necessary
 * for the request, itself.
 */
public class ElicitDataReceivedParcel extends Parcel
{
	/**
	 * The constructor merely snarfs up the incoming
	 * stream...
	 */
	public ElicitDataReceivedParcel(TDPacketStream in,
	String charSet,
	Log log)
		throws SQLException
	{
		super(log);
		// Only the header is consumed. This parcel carries no body fields for the driver to keep.
		initResponseParcel(in, charSet);
	}
	
	public ElicitDataReceivedParcel(TDPacketStream in,
		Log log) 
		throws SQLException
	{
		this(in,"ASCII",log);
	}
}
