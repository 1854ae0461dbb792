/*
 * Decodes a result-set parcel into a starting row position, a database name and a procedure name,
 * which getters and toString expose.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class 
ResultSetParcel extends Parcel 
{


	/** Create a ResultSetParcel from a buffer
	 *
	 * @param buf buffer containing parcel
	 */
	public 
	ResultSetParcel(TDPacketStream buf, String str_charset, Log log) throws SQLException
	{
		super(str_charset, log);
		initResponseParcel(buf, str_charset);
		// The body fields are read in this fixed order right after initResponseParcel.
		startingRowPosition  =    buf.getLong();        

		// Each name is read as an unsigned short passed to getString as the size, then decoded
		// with the parcel's charset.
		databaseName         =    buf.getString(
							buf.getUnsignedShort(),getCharSetName());

		procedureName        =    buf.getString(
							buf.getUnsignedShort(),getCharSetName());

	}

	public String getDatabaseName() 
	{
		return  databaseName;
	}

	public String getProcedureName() 
	{
		return procedureName;
	}

	public long getStartingRowPosition()
	{
		return startingRowPosition;
	}

	public 
	String toString() 
	{
		StringBuffer result = new StringBuffer();
		result.append(" startingRowPosition = ");
		result.append(startingRowPosition);
		result.append(" databaseName = ");
		result.append(databaseName);
		result.append(" procedureName = ");
		result.append(procedureName);

		return result.toString();
	}

	// attributes
	private long    startingRowPosition;
	private String  databaseName;
	private String  procedureName;

}
