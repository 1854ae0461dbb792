package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.jdbc_4.logging.Log;

import java.util.ArrayList;

/**
 * The packets of one session. A returned packet is handed out again by a later request it is big
 * enough for. A size asked for counts the parcels only; the packet also holds the 52-byte LAN
 * header, and it is never smaller than the 64 KB message (65104 + 52 bytes).
 */
public class TDPacketPool {

	private static final int DEFAULT_SIZE = 65104;

	private final Log log;
	private final ArrayList free = new ArrayList();
	private int created = 0;
	private int reused = 0;
	private int returned = 0;

	private TDPacketPool(Log log) {
		this.log = log;
	}

	/** A new, empty pool for a session. */
	public static TDPacketPool getInstance(Log log) {
		return new TDPacketPool(log);
	}

	public TDPacket getTDPacket() {
		return getTDPacket(DEFAULT_SIZE);
	}

	public synchronized TDPacket getTDPacket(int minSize) {
		int capacity = Math.max(minSize, DEFAULT_SIZE) + LanHeader.LANHEADERLENGTH;
		for (int i = 0; i < free.size(); i++) {
			TDPacket packet = (TDPacket) free.get(i);
			if (packet.getBuffer().capacity() >= capacity) {
				free.remove(i);
				packet.clear();
				packet.newLanHeader();
				reused++;
				return packet;
			}
		}
		created++;
		return new TDPacket(capacity, log);
	}

	public synchronized void returnTDPacket(TDPacket packet) {
		if (packet != null && !free.contains(packet)) {
			free.add(packet);
			returned++;
		}
	}

	/** Logs and returns the counts of packets created, reused, returned and free. */
	public synchronized String getPoolStatistics() {
		String stats = "TDPacketPool: created=" + created + " reused=" + reused + " returned=" + returned
				+ " free=" + free.size();
		log.debug(stats);
		return stats;
	}
}
