package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * Creates the packet streams that hold LAN headers, parcels and whole messages.
 */
public class TDPacketStreamFactory {

	private static final TDPacketStreamFactory factory = new TDPacketStreamFactory();

	private TDPacketStreamFactory() {
	}

	public static TDPacketStreamFactory getStreamFactory() {
		return factory;
	}

	/** A stream of the given capacity, with limit = capacity and position 0. */
	public TDPacketStream getStream(int size, Log log) {
		return new TDPacketStream1_3Impl(size, log);
	}
}
