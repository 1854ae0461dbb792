package com.norsarel.teradata.jdbc_4.logging;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;

/**
 * Takes the bytes of a packet stream for a log dump (Log.debug(TDPacketStream)).
 */
public class TDPacketStreamRenderer {

	/** The bytes from 0 up to the stream's limit; the stream's position is not moved. */
	public static byte[] dump(TDPacketStream stream) {
		if (stream == null)
			return null;
		byte[] bytes = new byte[stream.limit()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = stream.get(i);
		return bytes;
	}
}
