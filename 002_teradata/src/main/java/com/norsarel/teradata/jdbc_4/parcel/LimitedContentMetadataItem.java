package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;

import java.sql.SQLException;

/**
 * Metadata item of the limited layout (2). Its body is u16 dataType, u64 maxDataLengthInBytes,
 * u16 totalNumberOfDigits, u16 numberOfIntervalDigits, u16 numberOfFractionalDigits: the type
 * fields of the full layout in the same order, without the names and flags.
 */
public class LimitedContentMetadataItem extends MetadataItem
{
	protected short dataType;
	protected long  maxDataLengthInBytes;
	protected short totalNumberOfDigits;
	protected short numberOfIntervalDigits;
	protected short numberOfFractionalDigits;

	public LimitedContentMetadataItem (short contentType, short layoutType, short length)
	{
		super(contentType, layoutType, length);
	}

	public void extractData (TDPacketStream data, String charSet)
		throws SQLException
	{
		dataType                = data.getShort();
		maxDataLengthInBytes    = data.getLong();
		totalNumberOfDigits     = data.getShort();
		numberOfIntervalDigits  = data.getShort();
		numberOfFractionalDigits= data.getShort();
	}

	/**
	 * The data length a PrepInfoItem of this type takes: for DECIMAL the precision shifted left by
	 * shift bits with the scale in the low bits (as PrepInfoItemDecimal reads it), otherwise the
	 * maximum length in bytes.
	 */
	public long getPrepInfoDataLength (int shift)
	{
		if (JDBC4Constants.getTDBasicType(dataType) == PrepInfoItem.TD_DECIMAL)
			return ((long) totalNumberOfDigits << shift) | numberOfFractionalDigits;
		return maxDataLengthInBytes;
	}

	public String toString ()
	{
		String s = super.toString();
		String newline = System.getProperty("line.separator");
		s  += "dataType                 : " + dataType                + newline;
		s  += "maxDataLengthInBytes     : " + maxDataLengthInBytes    + newline;
		s  += "totalNumberOfDigits      : " + totalNumberOfDigits     + newline;
		s  += "numberOfIntervalDigits   : " + numberOfIntervalDigits  + newline;
		s  += "numberOfFractionalDigits : " + numberOfFractionalDigits+ newline;
		return s;
	}

	public short getDataType() {
		return dataType;
	}

	public void setDataType(short dataType) {
		this.dataType = dataType;
	}

	public long getMaxDataLengthInBytes() {
		return maxDataLengthInBytes;
	}

	public void setMaxDataLengthInBytes(long maxDataLengthInBytes) {
		this.maxDataLengthInBytes = maxDataLengthInBytes;
	}

	public short getTotalNumberOfDigits() {
		return totalNumberOfDigits;
	}

	public void setTotalNumberOfDigits(short totalNumberOfDigits) {
		this.totalNumberOfDigits = totalNumberOfDigits;
	}

	public short getNumberOfIntervalDigits() {
		return numberOfIntervalDigits;
	}

	public void setNumberOfIntervalDigits(short numberOfIntervalDigits) {
		this.numberOfIntervalDigits = numberOfIntervalDigits;
	}

	public short getNumberOfFractionalDigits() {
		return numberOfFractionalDigits;
	}

	public void setNumberOfFractionalDigits(short numberOfFractionalDigits) {
		this.numberOfFractionalDigits = numberOfFractionalDigits;
	}
}
