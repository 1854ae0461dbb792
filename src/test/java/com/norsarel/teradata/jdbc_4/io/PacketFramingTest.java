package com.norsarel.teradata.jdbc_4.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoField;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicRequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicRequestParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcelAltHeader;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/**
 * LAN message and parcel framing. Requests are built and written the way SendState and
 * StatementSendState do it (addParcel, toStream, writeStream); replies are read the way the receive
 * states do it (readStream, initParcelFactory, nextParcel).
 */
public class PacketFramingTest {

	private static final int SESSION = 0x01020304, REQUEST = 42;
	private static final long NONCE = 7;
	private static final byte CHARSET = 127;

	private final Log log = new Log("PacketFramingTest");

	@Test
	public void requestHeaderAndStandardParcelHeaders() throws Exception {
		IndicRequestParcel request = new IndicRequestParcel("ASCII", log);
		request.setRequestText("SELECT ?".getBytes("ASCII"));
		DataInfoParcel dataInfo = new DataInfoParcel(1, "ASCII", log);
		dataInfo.setFields(new DataInfoField[] {new DataInfoField(497, 4, 0, 0)});
		ResponseParcel response = new ResponseParcel("ASCII", log);
		response.setMaxMsgSize(65104);

		ByteBuffer m = ByteBuffer.wrap(send(request, dataInfo, response));
		assertEquals(52 + 28, m.limit());
		assertEquals(0x030105, m.getInt(0) >>> 8);  // version 3, request class 1, kind 5 START
		shorts(m, 3, 0);                            // length high half
		shorts(m, 8, 28);                           // length low half: the bytes after the header
		assertEquals(SESSION, m.getInt(20));
		assertEquals(NONCE, m.getLong(24));
		assertEquals(REQUEST, m.getInt(32));
		assertEquals(CHARSET, m.get(37));

		// u16 flavor, u16 length counting the 4-byte header, body; the next parcel follows directly
		shorts(m, 52, 69, 12);
		assertEquals("SELECT ?", new String(m.array(), 56, 8, "ASCII"));
		shorts(m, 64, 71, 10, 1, 497, 4);
		shorts(m, 74, Parcel.Response, 6, 65104);
	}

	@Test
	public void dataInfoCountsOnlyTheFieldsItHolds() throws Exception {
		// Sized for one field and given it; sized for two (as PreparedIndicProtocol sizes it for every
		// parameter) and given one field and one of type 0, which is left out.
		DataInfoParcel added = new DataInfoParcel(1, "ASCII", log);
		added.addField(new DataInfoField(497, 4, 0, 0));
		DataInfoParcel skipped = new DataInfoParcel(2, "ASCII", log);
		skipped.setFields(new DataInfoField[] {new DataInfoField(497, 4, 0, 0), new DataInfoField(0, 0, 0, 0)});
		for (DataInfoParcel dataInfo : new DataInfoParcel[] {added, skipped}) {
			ByteBuffer m = ByteBuffer.wrap(send(dataInfo));
			assertEquals(52 + 10, m.limit());
			shorts(m, 8, 10);
			shorts(m, 52, 71, 10, 1, 497, 4);
		}
	}

	@Test
	public void alternateHeaders() throws Exception {
		// Text over the 65104 limit: StatementSendState.altHeaderRequired switches to the AltHeader classes.
		byte[] text = new byte[70000];
		Arrays.fill(text, (byte) 'x');
		IndicRequestParcel request = new IndicRequestParcelAltHeader("ASCII", log);
		request.setRequestText(text);
		ResponseParcel response = new ResponseParcelAltHeader("ASCII", log);
		response.setMaxMsgSize(65104);

		byte[] sent = send(request, response);
		ByteBuffer m = ByteBuffer.wrap(sent);
		int len = 8 + 70000 + 8 + 2;        // 70018 = 1 * 65536 + 4482
		assertEquals(52 + len, sent.length);
		shorts(m, 3, 1);
		shorts(m, 8, 4482);
		// u16 flavor | 0x8000, u16 0, u32 length counting the 8-byte header
		shorts(m, 52, 0x8045, 0);
		assertEquals(70008, m.getInt(56));
		int r = 52 + 70008;
		shorts(m, r, Parcel.Response | 0x8000, 0);
		assertEquals(10, m.getInt(r + 4));
		shorts(m, r + 8, 65104);
		// The reading side joins both halves again (its buffer grows past the default size).
		assertEquals(len, receive(sent).getLanMsgLength());

		// A reply parcel with the alternate header, followed by one with the standard header.
		TDPacket reply = receive(message(parcel(9, true, failure(3807, "no table")), parcel(12, false, new byte[0])));
		FailureParcel f = (FailureParcel) reply.nextParcel();
		assertEquals(9, f.getFlavor());
		assertEquals(8 + 8 + 8, f.getLength());
		assertEquals(3807, f.getCode());
		assertEquals("no table", f.getMsg());
		assertEquals(12, reply.nextParcel().getFlavor());
		assertNull(reply.nextParcel());
	}

	@Test
	public void messageShorterThanItsLengthFailsOnTheParcelThatOverruns() throws Exception {
		byte[] full = message(parcel(9, false, failure(3807, "a message of 26 characters")), parcel(12, false, new byte[0]));
		// The stream stops 10 bytes short of the end of the Failure text, though the LAN header counts it all.
		TDPacket reply = receive(Arrays.copyOf(full, full.length - 14));
		assertEquals(1178, assertThrows(JDBCException.class, reply::nextParcel).getErrorCode());   // TJ491
	}

	private byte[] send(Parcel... parcels) throws Exception {
		// StateController.getPacket, SendState.initHeader, StatementSendState.initPacket, then the parcels
		TDPacket packet = TDPacketPool.getInstance(log).getTDPacket(80000);
		packet.newLanHeader();
		packet.setInitParcelPosition();
		packet.setHostCharSet(CHARSET);
		packet.setSessionNumber(SESSION);
		packet.setAuthentication(NONCE);
		packet.setLANKind((byte) 5);
		packet.setRequestNumber(REQUEST);
		for (Parcel p : parcels)
			packet.addParcel(p);
		packet.toStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		packet.getBuffer().writeStream(new TDNetworkIO1_3Impl(out, null, log), null);
		return out.toByteArray();
	}

	private TDPacket receive(byte[] message) throws Exception {
		TDPacket packet = TDPacketPool.getInstance(log).getTDPacket();
		packet.getBuffer().readStream(new TDNetworkIO1_3Impl(null, new ByteArrayInputStream(message), log), null);
		packet.initParcelFactory("ASCII");
		return packet;
	}

	private static byte[] failure(int code, String msg) {
		return ByteBuffer.allocate(8 + msg.length()).putShort((short) 1).putShort((short) 0).putShort((short) code)
				.putShort((short) msg.length()).put(msg.getBytes()).array();
	}

	private static byte[] parcel(int flavor, boolean alt, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate((alt ? 8 : 4) + body.length);
		(alt ? b.putShort((short) (flavor | 0x8000)).putShort((short) 0).putInt(b.capacity())
				: b.putShort((short) flavor).putShort((short) b.capacity())).put(body);
		return b.array();
	}

	private static byte[] message(byte[]... parcels) {
		int len = 0;
		for (byte[] p : parcels)
			len += p.length;
		ByteBuffer b = ByteBuffer.allocate(52 + len);
		b.put(0, (byte) 3).put(1, (byte) 2).put(2, (byte) 5).putShort(3, (short) (len >>> 16)).putShort(8, (short) len);
		b.position(52);
		for (byte[] p : parcels)
			b.put(p);
		return b.array();
	}

	private static void shorts(ByteBuffer m, int offset, int... expected) {
		for (int i = 0; i < expected.length; i++)
			assertEquals("u16 at " + (offset + 2 * i), expected[i], m.getShort(offset + 2 * i) & 0xFFFF);
	}
}
