package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The client's configuration, sent in the CFG message (LAN kind 0x0A).
 * Body: the feature entries one after another, each u16 type, u16 entry length (header
 * included), entry body; the entries are the added feature parcels as they stream.
 */
public class ClientConfigParcel extends Parcel
{
	private ArrayList features = new ArrayList();

	public ClientConfigParcel (Log log)
	{
		super(log);
		setFlavor(ClientConfig);
		setLength(HEADER_LENGTH);
	}

	public void addFeature(Parcel feature)
	{
		features.add(feature);
		setLength(getLength() + feature.getLength());
	}

	public TDPacketStream toStream() throws JDBCException
	{
		createBuffer(getLength());
		super.toStream();
		for (Iterator it = features.iterator(); it.hasNext(); )
		{
			buffer.putStream(((Parcel) it.next()).toStream());
		}
		buffer.flip();
		return buffer;
	}
}
