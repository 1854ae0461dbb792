package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;

import java.sql.SQLException;

/**
 * <p>
 * The PrepInfo parcel (flavor 86) describes the columns of the records that follow it. Its
 * PrepInfoItems decode those records. The body is a u16 column count, then for each column:
 * u16 data type, u16 data length (DECIMAL: precision &lt;&lt; 8 | scale), u8 extended info
 * (1 = case sensitive), u8 server character set code, and three strings, column name, format and
 * title, each a u16 byte count and the bytes in the session character set.
 * </p>
 * DataInfo, DataInfoX and StatementInfo parcels extend this class and read their own bodies: the
 * stream constructor reads only the header for any flavor other than its own.
 */
public class PrepInfoParcel extends Parcel
{
	protected PrepInfoItem[] items = new PrepInfoItem[0];

	public PrepInfoParcel(String charSet, Log log)
	{
		super(charSet, log);
		setFlavor(PrepInfo);
	}

	public PrepInfoParcel(TDPacketStream in, String charSet, Log log)
		throws SQLException
	{
		super(charSet, log);
		initResponseParcel(in, charSet);

		if (trueFlavor(flavor) != PrepInfo) return;

		readPrepInfoItems(in, in.getUnsignedShort(), false);
	}

	/**
	 * Reads count column descriptions; extended lengths are u64, otherwise u16.
	 */
	protected void readPrepInfoItems(TDPacketStream in, int count, boolean extendedLength)
		throws SQLException
	{
		items = new PrepInfoItem[count];
		for (int i = 0; i < count; i++)
		{
			short type = in.getShort();
			long len = extendedLength ? in.getLong() : in.getUnsignedShort();
			PrepInfoItem item = createPrepInfoItem(log, type, decimalShift());
			item.setDataLen(len);
			item.setColumnExtInfo(in.get());
			item.setColumnServerCharSet(in.get());
			item.setColumnName(in.getString(in.getUnsignedShort(), charSetName));
			item.setColumnFormat(in.getString(in.getUnsignedShort(), charSetName));
			item.setColumnTitle(in.getString(in.getUnsignedShort(), charSetName));
			item.setCharSetName(charSetName);
			items[i] = item;
		}
	}

	/**
	 * Makes the item that decodes values of the given type code. Nullable and parameter codes map
	 * to the same item as their base type; an unknown code gives an ambiguous item.
	 */
	protected PrepInfoItem createPrepInfoItem(Log log, short type, int shift)
	{
		switch (JDBC4Constants.getTDBasicType(type))
		{
		case PrepInfoItem.TD_INTEGER:
			return new PrepInfoItemInteger(log, type);
		case PrepInfoItem.TD_SMALLINT:
			return new PrepInfoItemSmallInt(log, type);
		case PrepInfoItem.TD_BYTEINT:
			return new PrepInfoItemByteInt(log, type);
		case PrepInfoItem.TD_BIGINT:
			return new PrepInfoItemBigInt(log, type);
		case PrepInfoItem.TD_DECIMAL:
			return new PrepInfoItemDecimal(log, type, shift);
		case PrepInfoItem.TD_FLOAT:
			return new PrepInfoItemFloat(log, type);
		case PrepInfoItem.TD_DATE_INTEGER:
		case PrepInfoItem.TD_DATE_ANSI:
			return new PrepInfoItemDate(log, type);
		case PrepInfoItem.TD_TIME:
			return new PrepInfoItemTime(log, type);
		case PrepInfoItem.TD_TIMESTAMP:
			return new PrepInfoItemTimestamp(log, type);
		case PrepInfoItem.TD_VARCHAR:
		case PrepInfoItem.TD_LONGVARCHAR:
		case PrepInfoItem.TD_VARGRAPHIC:
		case PrepInfoItem.TD_LONGVARGRAPHIC:
			return new PrepInfoItemVarChar(log, type);
		case PrepInfoItem.TD_BYTE:
			return new PrepInfoItemByte(log, type);
		case PrepInfoItem.TD_VARBYTE:
		case PrepInfoItem.TD_LONGVARBYTE:
			return new PrepInfoItemVarByte(log, type);
		case PrepInfoItem.TD_BLOB:
		case PrepInfoItem.TD_BLOB_DEFERRED:
		case PrepInfoItem.TD_BLOB_LOCATOR:
		case PrepInfoItem.TD_CLOB:
		case PrepInfoItem.TD_CLOB_DEFERRED:
		case PrepInfoItem.TD_CLOB_LOCATOR:
			return new PrepInfoItemLob(log, type);
		case PrepInfoItem.TD_AMBIGUOUS:
		case PrepInfoItem.TD_STRUCT:
			return new PrepInfoItemAmbiguous(log, type);
		default:
			// CHAR, GRAPHIC, the time zone types and the intervals travel as fixed-length text.
			if (JDBC4Constants.getTDBasicType(type) != 0)
				return new PrepInfoItemChar(log, type);
			return new PrepInfoItemAmbiguous(log, type);
		}
	}

	/**
	 * Bits the DECIMAL precision is shifted by in a data length; the scale takes the low bits.
	 */
	protected int decimalShift()
	{
		return 8;
	}

	public PrepInfoItemIterator getPrepInfoItemIterator()
	{
		return new PrepInfoItemIterator();
	}

	/**
	 * Walks the items in column order. Every call of getPrepInfoItemIterator starts over.
	 */
	public class PrepInfoItemIterator
	{
		private int index = 0;

		public int count() { return items != null ? items.length : 0; }
		public boolean hasNext() { return index < count(); }
		public PrepInfoItem next() { return hasNext() ? items[index++] : null; }
	}

	public String formatPrepInfoItems()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; items != null && i < items.length; i++)
		{
			PrepInfoItem item = items[i];
			sb.append(item.getClass().getName());
			sb.append(" DataType: ").append(item.getDataType());
			sb.append(" DataLen: ").append(item.getLongDataLen());
			sb.append(" Name: ").append(item.getColumnName());
			sb.append('\n');
		}
		return sb.toString();
	}

	public String toString()
	{
		return this.getClass().getName() + " *************************\n" + formatPrepInfoItems();
	}
}
