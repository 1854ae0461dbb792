package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

/**
 * <p>
 * This class represents the parcel that is sent in with the
 * request for a prepared statement.  This parcel is used to
 * indicate the "fields" or "metadata" regarding the data
 * types of the data that is supplied alongside the query.
 * The target database uses these types to determine the
 * correct "using" record layout.
 * </p>
 */
public class DataInfoXParcel extends DataInfoParcel
{
	/**
	 * A 4-byte header plus a 4-byte field count. Each field adds 10 bytes (2 for type, 8 for
	 * length), so 2 fields need 28.
	 */
	public static final int LENGTH = 4 + 4; // FieldCount

	public DataInfoXParcel(TDPacketStream in, Log log)
		throws SQLException
	{
		this(in,"ASCII",log);
	}

	public DataInfoXParcel(TDPacketStream in, String charSet, Log log)
		throws SQLException
	{
		// The base constructor reads fields only for flavor 71, so for this parcel it reads only
		// the header.
		super(in, charSet, log);

		// replace fieldCount and fields with XFormatted versions
		fieldCount = in.getInt();
		fields = new DataInfoXField[fieldCount];

		for(int i = 0; i < fieldCount; i++)
		{
			DataInfoXField field = new DataInfoXField();
			field.setType(in.getShort());
			field.setLength(in.getLong());
			fields[i] = field;
		}

		initPrepInfoItems();
	}

	/**
	 * Passed to createPrepInfoItem by initPrepInfoItems in place of the base class value.
	 */
	protected int decimalShift()
	{
		return 32;
	}

	public DataInfoXParcel(Log log)
	{
		this("ASCII", log);
	}

	public DataInfoXParcel(String charSet, Log log)
	{
		super(log);
		setCharSetName(charSet);
		setFlavor((short) 146);
	}

	public DataInfoXParcel(int numFields, String charSet, Log log)
	{
		super(log);
		setCharSetName(charSet);
		setFlavor((short) 146);
		int len = LENGTH + (numFields*10);
		fields = new DataInfoXField[numFields];
		// The length is stored as a short.
		setLength((short) len);
		createBuffer(len);
	}
	
	protected void putFieldCount()
	{
		buffer.putInt( fieldCount );
	}
}
