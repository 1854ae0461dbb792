/*
 * Checks that Record parcels are decoded into Java values for eleven SQL types. A reply message is
 * built by hand: a DataInfo parcel that lists each column's type and length, two Record parcels
 * and one closing parcel. It is placed in a TDPacket whose parcel factory reads it. The rows are
 * read in order with nextParcel, and the column iterator produces the values. The second row shows
 * that a set null-indicator bit turns the column into null even though its bytes are present.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream1_3Impl;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Record decoding of each SQL type: a reply message holding a DataInfo parcel and Record parcels
 * is read through TDPacket's parcel factory, and the column values are taken the way
 * ReceiveRecordSubState takes them.
 */
public class RecordDecodingTest {

	// INTEGER, SMALLINT, BYTEINT, BIGINT, DECIMAL(10,2), FLOAT, CHAR(3), VARCHAR(10), DATE, TIME, TIMESTAMP(6)
	private static final short[] TYPES = {497, 501, 757, 601, 485, 481, 453, 449, 753, 761, 765};
	/**
	 * The DECIMAL entry packs precision in the high byte and scale in the low byte: (10 << 8) | 2
	 * = 2562. TIMESTAMP(6) is 26 characters.
	 */
	private static final short[] LENGTHS = {4, 2, 1, 8, (10 << 8) | 2, 8, 3, 10, 4, 8, 26};

	private final Log log = new Log("RecordDecodingTest");

	@Test
	public void decodesEveryTypeAndNullIndicators() throws Exception {
		// The DataInfo body is a u16 column count followed by a type and length pair per column: 2
		// + 11 * 4 = 46 bytes.
		ByteBuffer dataInfo = ByteBuffer.allocate(2 + TYPES.length * 4).putShort((short) TYPES.length);
		for (int i = 0; i < TYPES.length; i++)
			dataInfo.putShort(TYPES[i]).putShort(LENGTHS[i]);

		// The reading order is fixed: flavor 71 (DataInfo), two flavor 10 records, then flavor 11.
		// The assertions below take nextParcel in exactly this order.
		TDPacket packet = packet(parcel(71, dataInfo),
				parcel(10, row(new byte[] {0, 0}, "hello")),
				// columns 1 (INTEGER), 8 (VARCHAR) and 11 (TIMESTAMP) NULL; their bytes are still sent
				parcel(10, row(new byte[] {(byte) 0x81, 0x20}, "")),
				parcel(11, ByteBuffer.allocate(2).putShort((short) 1)));

		assertEquals(71, packet.nextParcel().getFlavor());
		List<Object> first = values((RecordParcel) packet.nextParcel());
		List<Object> second = values((RecordParcel) packet.nextParcel());
		assertEquals(11, packet.nextParcel().getFlavor());

		// DECIMAL 123.45 is the long 12345 at scale 2. DATE 1050315 reads as (2005 - 1900) * 10000
		// + 3 * 100 + 15, giving 2005-03-15.
		Object[] expected = {7, -2, 5, 1234567890123L, new BigDecimal("123.45"), 2.5, "abc", "hello",
				Date.valueOf("2005-03-15"), Time.valueOf("13:45:30"), Timestamp.valueOf("2005-03-15 13:45:30.25")};
		assertArrayEquals(expected, first.toArray());

		// 0x81 sets the bits for columns 1 and 8, and 0x20 in the second byte sets column 11,
		// counting from the high bit.
		expected[0] = null;
		expected[7] = null;
		expected[10] = null;
		assertArrayEquals(expected, second.toArray());
	}

	private static ByteBuffer row(byte[] nullIndicators, String varchar) throws Exception {
		// Two indicator bytes cover the 11 columns at one bit each. The 256-byte buffer is large
		// enough, and parcel later flips it to the bytes actually written.
		ByteBuffer b = ByteBuffer.allocate(256).put(nullIndicators);
		b.putInt(7).putShort((short) -2).put((byte) 5).putLong(1234567890123L).putLong(12345).putDouble(2.5);
		b.put("abc".getBytes("ASCII"));
		// A VARCHAR carries a u16 length before its bytes, so the empty string in the second row
		// is only the length 0.
		b.putShort((short) varchar.length()).put(varchar.getBytes("ASCII"));
		b.putInt(1050315);
		b.put("13:45:30".getBytes("ASCII"));
		b.put("2005-03-15 13:45:30.250000".getBytes("ASCII"));
		return b;
	}

	private static ByteBuffer parcel(int flavor, ByteBuffer body) {
		body.flip();
		// The parcel length counts its own 4-byte header. The cast to ByteBuffer is needed where
		// flip returns Buffer.
		return (ByteBuffer) ByteBuffer.allocate(4 + body.remaining())
				.putShort((short) flavor).putShort((short) (4 + body.remaining())).put(body).flip();
	}

	private TDPacket packet(ByteBuffer... parcels) throws Exception {
		int len = 0;
		for (ByteBuffer p : parcels)
			len += p.remaining();
		ByteBuffer msg = ByteBuffer.allocate(52 + len);
		// The 52-byte LAN header splits the body length into a high u16 at offset 3 and a low u16
		// at offset 8.
		msg.put(0, (byte) 3).put(1, (byte) 2).put(2, (byte) 5).putShort(3, (short) (len >>> 16)).putShort(8, (short) len);
		msg.position(52);
		for (ByteBuffer p : parcels)
			msg.put(p);

		// Filling and flipping the stream takes the place of a network read, leaving it positioned
		// for parsing from the start.
		TDPacketStream1_3Impl stream = new TDPacketStream1_3Impl(msg.capacity(), log);
		stream.put(msg.array());
		stream.flip();
		TDPacket packet = new TDPacket(msg.capacity(), log);
		packet.setBuffer(stream);
		// The parcel factory must be set up before nextParcel is called.
		packet.initParcelFactory("ASCII");
		return packet;
	}

	private static List<Object> values(RecordParcel record) {
		List<Object> values = new ArrayList<Object>();
		for (RecordParcel.RecordParcelColumnValuesIterator iter = record.getRecordParcelColumnValuesIterator(); iter.hasNext();)
			values.add(iter.next());
		return values;
	}
}
