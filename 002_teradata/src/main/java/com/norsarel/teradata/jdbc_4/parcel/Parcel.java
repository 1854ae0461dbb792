package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.io.TDPacketStreamFactory;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Base of every parcel. The standard header is a 2-byte flavor and a 2-byte length; the
 * alternate header is the flavor with bit 0x8000 set, 2 zero bytes and a 4-byte length. In both
 * the length covers the whole parcel, header included. Multi-byte values are big-endian.
 */
public class Parcel
{
	// response flavors
	public static final short Data                  = 3;
	public static final short Success               = 8;
	public static final short Failure               = 9;
	public static final short Record                = 10;
	public static final short EndStatement          = 11;
	public static final short EndRequest            = 12;
	public static final short Prompt                = 29;
	public static final short Nop                   = 32;
	public static final short ConfigRsp             = 43;
	public static final short Error                 = 49;
	public static final short DataInfo              = 71;
	public static final short PrepInfo              = 86;
	public static final short LogonSequenceNumber   = 89;
	public static final short AssignRsp             = 101;
	public static final short PrepInfoX             = 125;
	public static final short SSOAuthResponse       = 131;
	public static final short SSOResponse           = 134;
	public static final short MultiPartRecord       = 144;
	public static final short EndMultiPartRecord    = 145;
	public static final short DataInfoX             = 146;
	public static final short ElicitData            = 150;
	public static final short ElicitFile            = 151;
	public static final short ElicitDataReceived    = 152;
	public static final short ErrorInfo             = 164;
	public static final short GtwConfig             = 165;
	public static final short AuthMech              = 167;
	public static final short StatementInfo         = 169;
	public static final short StatementInfoEnd      = 170;
	public static final short ResultSet             = 172;

	// request flavors. 3, 69, 71, 85, 140, 141 and 146 are fixed by their writers; the others are
	// defined here and only here, for the driver and any stand-in server alike.
	public static final short IndicRequest          = 69;
	public static final short Options               = 85;
	public static final short MultiPartData         = 140;
	public static final short EndMultiPartData      = 141;
	public static final short Request               = 201;
	public static final short Response              = 202;
	public static final short KeepResponse          = 203;
	public static final short BigResponse           = 204;
	public static final short BigKeepResponse       = 205;
	public static final short IndicData             = 206;
	public static final short SetPosition           = 207;
	public static final short RowPosition           = 208;
	public static final short MultiTSR              = 209;
	public static final short SPOptions             = 210;
	public static final short LogOff                = 211;
	public static final short ClientConfig          = 212;
	public static final short SSOAuthMethod         = 213;
	public static final short SSORequest            = 214;
	/** Feature type of ConfigFeatureTdgss inside a ClientConfig body (as GtwConfigParcel.PCLGTWCONFIGTDGSS). */
	public static final short ConfigFeatureTdgss    = 2;

	/** Bit set in the flavor of a parcel with the alternate header. */
	public static final int ALT_HEADER_FLAG         = 0x8000;
	public static final int HEADER_LENGTH           = 4;
	public static final int ALT_HEADER_LENGTH       = 8;

	protected short flavor;
	protected int length;
	protected int flavorPosition;
	protected TDPacketStream buffer;
	protected String charSetName = "ASCII";
	protected Log log;
	private boolean altHeader = false;

	public Parcel(Log log)
	{
		this.log = log;
	}

	public Parcel(String charSet, Log log)
	{
		this.log = log;
		if (charSet != null)
			this.charSetName = charSet;
	}

	/** Strips the alternate header bit. */
	public static short trueFlavor(short flavor)
	{
		return (short) (flavor & ~ALT_HEADER_FLAG);
	}

	/**
	 * The header of a parcel read in place. The stream is left just past the header.
	 */
	public static class ParcelHeader
	{
		public short flavor;
		public int length;
		public int headerLength;
		public boolean altHeader;

		public int bodyLength()
		{
			return length - headerLength;
		}
	}

	public static ParcelHeader readParcelHeader(TDPacketStream data, Log log)
		throws SQLException
	{
		ParcelHeader h = new ParcelHeader();
		short f = data.getShort();
		h.altHeader = (f & ALT_HEADER_FLAG) != 0;
		h.flavor = trueFlavor(f);
		if (h.altHeader)
		{
			data.getShort();
			h.length = data.getInt();
			h.headerLength = ALT_HEADER_LENGTH;
		}
		else
		{
			h.length = data.getUnsignedShort();
			h.headerLength = HEADER_LENGTH;
		}
		return h;
	}

	/**
	 * Reads the header of a parcel at the stream position and keeps that position as
	 * flavorPosition. The stream is left at the start of the body.
	 */
	protected void initResponseParcel(TDPacketStream data, String charSet)
		throws SQLException
	{
		setCharSetName(charSet);
		flavorPosition = data.position();
		ParcelHeader h = readParcelHeader(data, log);
		flavor = data.getShort(flavorPosition);
		length = h.length;
		altHeader = h.altHeader;
	}

	public void setFlavor(short flavor)
	{
		this.flavor = flavor;
	}

	/** Returns the flavor without the alternate header bit. */
	public short getFlavor()
	{
		return trueFlavor(flavor);
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	/** Length of the whole parcel, header included. */
	public int getLength()
	{
		return length;
	}

	public int getHeaderLength()
	{
		return isAltHeader() ? ALT_HEADER_LENGTH : HEADER_LENGTH;
	}

	public int bodyLength()
	{
		return length - getHeaderLength();
	}

	public void setAltHeader(boolean altHeader)
	{
		this.altHeader = altHeader;
	}

	public boolean isAltHeader()
	{
		return altHeader || (flavor & ALT_HEADER_FLAG) != 0;
	}

	public String getCharSetName()
	{
		return charSetName;
	}

	public void setCharSetName(String charSetName)
	{
		if (charSetName != null)
			this.charSetName = charSetName;
	}

	protected void createBuffer(int size)
	{
		buffer = TDPacketStreamFactory.getStreamFactory().getStream(size, log);
	}

	/** Writes the header at the buffer position. */
	protected void parcelHeaderToStream()
	{
		if (isAltHeader())
		{
			buffer.putShort((short) (flavor | ALT_HEADER_FLAG));
			buffer.putShort((short) 0);
			buffer.putInt(length);
		}
		else
		{
			buffer.putShort(flavor);
			buffer.putShort((short) length);
		}
	}

	/**
	 * Starts the buffer over and writes the header. Subclasses put their body after it and flip;
	 * a parcel without a body flips here through its own toStream.
	 */
	public TDPacketStream toStream() throws JDBCException
	{
		if (buffer == null)
			createBuffer(length);
		buffer.clear();
		parcelHeaderToStream();
		return buffer;
	}
}
