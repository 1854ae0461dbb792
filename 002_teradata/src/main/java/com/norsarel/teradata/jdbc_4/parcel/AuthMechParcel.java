package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

import java.sql.SQLException;

/**
 * One authentication mechanism the server offers, sent with the config reply.
 * Body: u8 default flag (1 = the server's default mechanism), u8 reserved, u16 OID length,
 * the OID in dotted form ("1.3.6.1...", ASCII).
 */
public class AuthMechParcel extends Parcel
{
	private boolean defaultMechanism;
	private String mechOidString;
	private Oid mechOid;

	public AuthMechParcel (TDPacketStream data, String charSet, Log log)
		throws SQLException
	{
		super(log);
		initResponseParcel(data, charSet);
		defaultMechanism = data.get() == 1;
		data.get();
		mechOidString = data.getString(data.getUnsignedShort(), "ASCII");
		try
		{
			mechOid = new Oid(mechOidString);
		}
		catch (GSSException e)
		{
			throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(getFlavor()));
		}
	}

	public Oid getMechOid ()
	{
		return mechOid;
	}

	public String getMechOidString ()
	{
		return mechOidString;
	}

	public boolean isDefaultMechanism ()
	{
		return defaultMechanism;
	}
}
