package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * <p>
 * One row of a result (flavor 10). In indicator mode the body starts with ceil(n/8) null
 * indicator bytes for the n columns, the first column in bit 0x80 of the first byte. Every column
 * follows in order as its PrepInfoItem reads it, a NULL column with its bytes still present.
 * </p>
 * Without items (no metadata seen) the whole body is one text value in the session character set.
 * The values are decoded when the parcel is built, so they do not depend on the stream later.
 */
public class RecordParcel extends Parcel
{
	private SuccessParcel successParcel;
	private ArrayList columnValues = new ArrayList();

	public RecordParcel(TDPacketStream buf, SuccessParcel successParcel,
			PrepInfoParcel.PrepInfoItemIterator items, String charSet, Log log)
		throws SQLException
	{
		super(charSet, log);
		this.successParcel = successParcel;
		initResponseParcel(buf, charSet);
		readColumnValues(buf, items);
	}

	private void readColumnValues(TDPacketStream buf, PrepInfoParcel.PrepInfoItemIterator items)
		throws SQLException
	{
		if (items == null)
		{
			columnValues.add(buf.getString(bodyLength(), charSetName));
			return;
		}

		ArrayList itemList = new ArrayList();
		while (items.hasNext())
			itemList.add(items.next());

		byte[] nullIndicators = new byte[(itemList.size() + 7) / 8];
		buf.get(nullIndicators);

		for (int i = 0; i < itemList.size(); i++)
		{
			boolean isNull = (nullIndicators[i / 8] & (0x80 >>> (i % 8))) != 0;
			columnValues.add(((PrepInfoItem) itemList.get(i)).produce(buf, isNull));
		}
	}

	public SuccessParcel getSuccessParcel()
	{
		return successParcel;
	}

	public RecordParcelColumnValuesIterator getRecordParcelColumnValuesIterator()
	{
		return new RecordParcelColumnValuesIterator();
	}

	/**
	 * Walks the column values in order; a NULL column gives null.
	 */
	public class RecordParcelColumnValuesIterator
	{
		private int index = 0;

		public boolean hasNext() { return index < columnValues.size(); }
		public Object next() { return hasNext() ? columnValues.get(index++) : null; }
	}
}
