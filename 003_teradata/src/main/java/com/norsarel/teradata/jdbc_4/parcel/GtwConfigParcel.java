package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class GtwConfigParcel extends Parcel
{
	private int  GtwConfigEx;
	private Vector features = new Vector();

	private byte sso;
	private boolean supportsUTF_Credentials = false;	// UTF credentials not supported unless the gateway reports them

	private static final int LENGTH                  = 200;
	private static final int PCLGTWEXTSELDDEF        = 0x01;

	public static final int   PCLGTWCONFIGSSO        = 0x01;
	public static final int   PCLGTWCONFIGTDGSS      = 0x02;
	public static final int   PCLGTWCONFIGUTF        = 0x03;

	public static final int GTWCONFIG_SSO_ON        = 0x01;
	public static final int GTWCONFIG_SSO_OFF       = 0x02;
	public static final int GTWCONFIG_SSO_ONLY      = 0x03;


	public GtwConfigParcel ( Log log)
	{
		super(log);
		setFlavor((short) 165);
		int L = 8;  //Magic value
		setLength(L);
		// The buffer is allocated at LENGTH bytes, well above the 8-byte header, to leave room for
		// appended feature parcels.
		createBuffer(LENGTH);
		// A parcel built for sending always carries PCLGTWEXTSELDDEF as its config word.
		GtwConfigEx = PCLGTWEXTSELDDEF;
	} //constructor()


	public GtwConfigParcel (TDPacketStream data, Log log)
		throws SQLException
	{
		this(data, "ASCII", log);
	}

	public GtwConfigParcel (TDPacketStream data, String CharSet, Log log)
		throws SQLException
	{
		super(CharSet, log);
		// The flavor position is saved first because the end of the parcel is computed as
		// flavorPosition + length.
		this.flavorPosition = data.position();
		this.setFlavor(data.getShort());
		this.setLength(data.getShort());
		// Feature entries are parsed only when the config word equals PCLGTWEXTSELDDEF. Otherwise
		// sso stays 0 and UTF support stays false.
		if (data.getInt() == PCLGTWEXTSELDDEF)
		{
			int endPos = flavorPosition + this.length;
			determineFeatureSupport( data, endPos );
		}
	} //constructor()

	private void determineFeatureSupport( TDPacketStream data, int endPos )
			throws SQLException
	{
		while (data.position() < endPos)
		{
			// Each entry starts with a two-byte type and a two-byte body length.
			int type = (int) data.getShort();
			int featureLength = data.getUnsignedShort();
			int featureStart = data.position();

			switch (type)
			{
				case PCLGTWCONFIGSSO:
					this.sso = (byte) data.get();
					switch (this.sso)
					{
						case GTWCONFIG_SSO_ON:
						case GTWCONFIG_SSO_OFF:
						case GTWCONFIG_SSO_ONLY:
							break;
						default:
							// unknown SSO value, turn it off
							this.sso = 0;
							break;
					}
					break;
				case PCLGTWCONFIGUTF:
					// The entry's presence alone signals UTF support; its body, if any, is skipped.
					supportsUTF_Credentials = true;
					break;
				// other GtwConfig parcel types not included/supported yet
			}
			// Steps over the whole body, so unknown types and unread bytes do not desync the parse.
			data.position(featureStart + featureLength);
		}
	}

	public int getGtwConfigEx() {
		return GtwConfigEx;
	}


	public TDPacketStream toStream () throws JDBCException
	{
		super.toStream();
		// The config word is written right after the header that super.toStream puts in the
		// buffer.
		buffer.putInt(GtwConfigEx);

		int L = 8;	// sizeof flavor and length (short) plus sizeof GtwConfig (int)

		for(Enumeration e  = features.elements(); e.hasMoreElements();)
		{
			Parcel p = (Parcel) e.nextElement();
			TDPacketStream pdata = p.toStream();
            // Only bytes up to the feature stream's current position are copied, taken from its
            // start after the rewind.
            int position = pdata.position();
            pdata.rewind();
            byte[] b = new byte[position];
            pdata.get(b, 0, position);
			buffer.put(b, 0, position);
			L += b.length;
		}
		// The length covers the header and config word plus every copied feature parcel; for
		// example, one 4-byte feature gives 12.
		this.setLength(L);
		buffer.flip();
		return buffer;
	} //toStream()

	public int getSSO()
	{
		// Returns 0 when no SSO entry was seen or when its value was not recognised.
		return (int)sso;
	}

	public boolean isUTF_CredentialSupported()
	{
		return supportsUTF_Credentials;
	}
}
