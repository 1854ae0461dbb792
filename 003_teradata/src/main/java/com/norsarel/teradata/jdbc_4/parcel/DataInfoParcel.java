package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.ArrayList;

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
public class DataInfoParcel extends PrepInfoParcel
{
	/**
	 * Keeps a running total of the number
	 * of fields present in the DataInfoParcel.
	 */
	protected int fieldCount;
	/**
	 * Holds an array of DataInfoField objects
	 * corresponding to the content of the string.
	 */
	protected DataInfoField [] fields;
	/**
	 * A 4-byte parcel header plus the 2-byte field count. Each field then adds 4 bytes (2 for
	 * type, 2 for length).
	 */
	public static final int LENGTH = 2 + 4; // FieldCount

	/**
	 * Reconsititutes a stream into a DataInfoParcel.
	 * execute similar to the above constructor but the 
	 * encoding type defaults to ascii.
	 */
	public DataInfoParcel(TDPacketStream in, Log log)
		throws SQLException
	{
		this(in,"ASCII",log);
	}

	/**
	 * Reconsititutes a stream into a DataInfoParcel.
	 */
	public DataInfoParcel(TDPacketStream in, String charSet, Log log)
		throws SQLException
	{
		super(in,charSet, log);

		// For any other flavor, fields stays null and initPrepInfoItems is not run here.
		// DataInfoXParcel relies on this to read its own field format.
		if (trueFlavor(super.flavor) != 71) return;

		// Read the field count and the field descriptors.
		fieldCount = in.getShort();
		fields = new DataInfoField[fieldCount];

		for(int i = 0; i < fieldCount; i++)
		{
			DataInfoField field = new DataInfoField();
			field.setType(in.getShort());
			field.setLength(in.getShort());
			fields[i] = field;
		}

		initPrepInfoItems();
	}

	/**
	 * Initialize the PrepInfoItem components.
	 */
	protected void initPrepInfoItems() throws SQLException
	{
		ArrayList itemList = new ArrayList();

		if (fields != null)
		{
			for(int i = 0; i < fieldCount; i++)
			{
				// Fields whose parameter mode is 1 get no PrepInfoItem, so items can be shorter
				// than fields.
				if (JDBC4Constants.getTDTypeParameterMode(fields[i].getType()) != 1)
				{
					PrepInfoItem item = createPrepInfoItem(super.log,(short)fields[i].getType(), decimalShift());
					itemList.add(item);

					item.setDataLen(fields[i].getLength());
					item.setCharSetName(super.charSetName);
				}
			}
		}

		// When fields is null, items becomes an empty array, not null.
		items = (PrepInfoItem [])itemList.toArray(new PrepInfoItem[0]);
	}

	/**
	 * Constructs an empty DataInfoParcel.
	 */
	public DataInfoParcel(Log log)
	{
		this("ASCII", log);
	}

	/**
	 * Constructs an empty DataInfoParcel.
	 */
	public DataInfoParcel(String charSet, Log log)
	{
		super(charSet, log);
		setFlavor((short) 71);
	}

	/**
	 * Constructs an empty DataInfoParcel that
	 * begins muck pre-built in terms of allocated
	 * space.
	 */
	public DataInfoParcel(int numFields,  Log log)
	{
		this(numFields, "ASCII", log);
	}

	/**
	 * Constructs an empty DataInfoParcel that
	 * begins muck pre-built in terms of allocated
	 * space.
	 */
	public DataInfoParcel(int numFields,  String charSet, Log log)
	{
		super(charSet, log);
		setFlavor((short) 71);

		// For example, 3 fields give 6 + 3*4 = 18 bytes.
		int len = LENGTH + (numFields*4);
		fields = new DataInfoField[numFields];
		setLength(len);
		createBuffer(len);
	}

	/**
	 * Adds a new field (DataInfoField) to
	 * this parcel.  Fields of type 0 are ignored.
	 */
	public void addField(DataInfoField field)
	{
		// The constructor's length already counts numFields fields, so no add grows it. A type 0
		// field uses no slot. At most numFields other fields fit in the array.
		if (field.getType() == 0) return;

		fields[fieldCount++] = field;
	}

	/**
	 * Return the fields in this DataInfoParcel.
	 *
	 * @return DataInfoField[] array of fields.
	 */
	public DataInfoField [] getFields() { return fields; }

	/**
	 * Copies the fields with a positive type into
	 * this DataInfoParcel's field array.
	 */
	public void setFields(DataInfoField [] fieldsAry)
	{
		int fieldsIdx = 0;
		for (int i=0; i<fieldsAry.length; i++)
		{
			// Only positive types are copied, packed to the front. Slots after the last copied one
			// keep their previous contents.
			if (fieldsAry[i].getType() > 0)
			{
				fields[fieldsIdx++] = fieldsAry[i];
			}
		}
	}

	/**
	 * Returns an empty DataInfoFieldIterator to jump through
	 * the various and numerous fields located in this
	 * parcel.
	 *
	 * @return DataInfoFieldIterator used to walk through
	 * 	the fields in this parcel.
	 */
	public DataInfoFieldIterator getDataInfoFieldIterator()
	{ return new DataInfoFieldIterator(); }

	/**
	 * Inner class to walk through the fields in the DataInfoParcel.
	 */
	public class DataInfoFieldIterator
	{
		private int index = 0;

		public int count() { return fields!=null?fields.length:0; }
		public boolean hasNext()
		{ return fields!=null?index<fields.length:false; }
		public DataInfoField next()
		{ if(!hasNext()) return null; else return fields[index++]; }
	}

	/**
	 * Convert the parcel to a TDPacketStream.
	 * <br>
	 * The inherited toStream writes the header data for the
	 * parcel. This is followed by this parcel's fieldCount,
	 * then by the data type and datalen of each field.
	 * The last step is to flip the buffer and return
	 * the TDPacketStream.
	 *
	 * @return TDPacketStream converted parcel.
	 * @throws JDBCException - CharSet converter exception
	 */
	public TDPacketStream toStream() throws JDBCException
	{
		// The count written is the number of filled leading slots, so trailing slots left empty by
		// skipped fields are not written out, and the length drops by their size.
		fieldCount = 0;
		while (fieldCount < fields.length && fields[fieldCount] != null)
			fieldCount++;
		setLength(getLength() - (fields.length - fieldCount)
				* (fields instanceof DataInfoXField[] ? DataInfoXField.SIZE : DataInfoField.SIZE));

		if (buffer==null)
			createBuffer(getLength());

		super.toStream();

		putFieldCount();

		for (int i=0; i<fieldCount; i++)
		{
			DataInfoField field = fields[i];
			field.putBufferType(buffer);
			field.putBufferLength(buffer);
		}

		// Flipping sets the limit to the bytes written and rewinds, so the stream is read from the
		// start.
		buffer.flip();						// the buffer is ready to pass

		return buffer;
	}

	protected void putFieldCount()
	{
		buffer.putShort((short) fieldCount);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append(" *************************\n");
		sb.append("fieldCount: ");
		sb.append(fieldCount);
		sb.append('\n');

		DataInfoFieldIterator itr = getDataInfoFieldIterator();

		while (itr.hasNext())
		{
			DataInfoField field = itr.next();
			sb.append(field.getClass().getName());
			sb.append(" *********************\n");
			sb.append("DataType: ");
			sb.append(field.getType());
			sb.append('\n');
			sb.append("DataLen: ");
			sb.append(field.getLength());
			sb.append('\n');
			sb.append(field.getClass().getName());
			sb.append(" END ****************\n");
		}

		sb.append(formatPrepInfoItems());

		sb.append(this.getClass().getName());
		sb.append(" END *******************\n");
		return sb.toString();
	}
}
