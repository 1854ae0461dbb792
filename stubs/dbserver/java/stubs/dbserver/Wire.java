// Stand-in for the database gateway's wire format: the 52-byte LAN header, the parcel framing and
// the layout of every parcel the stand-in database server reads or writes. It is the one place in
// the stand-in that knows a flavor or a byte offset. The layouts follow the driver's own readers and
// writers (com.norsarel.teradata.jdbc_4.io.LanHeader, jdbc_4.parcel.*), but nothing here uses the
// driver's classes: the server is a separate program.
// It also holds the server's side of the logon security (Security): the AuthMech (167) offer, the
// X25519 token exchange (SSORequest 214 / SSOResponse 134) and the AES/GCM framing of encrypted
// messages (header byte 1 bit 0x80, as TDPacketStream1_3Impl.encryptIt/decryptIt frame them), all on
// the JDK's own javax.crypto.
package stubs.dbserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Wire
{
	private Wire() {}

	// LAN header (LanHeader.java)
	static final int HEADER_LENGTH = 52;
	/** Bytes 0-23 of an encrypted message stay clear; the rest of the header and the parcels are encrypted. */
	static final int CLEAR_LENGTH = 24, ENCRYPTED_HEADER = HEADER_LENGTH - CLEAR_LENGTH;
	static final int ENCRYPTED_FLAG = 0x80;
	static final byte VERSION = 3;
	static final byte CLASS_RESPONSE = 2;
	static final int KIND_ASSIGN = 1, KIND_CONNECT = 3, KIND_START = 5, KIND_CONTINUE = 6, KIND_ABORT = 7,
			KIND_LOGOFF = 8, KIND_CONFIG = 10, KIND_AUTHMETHODS = 11, KIND_SSO = 12, KIND_ELICIT = 13;

	// response flavors (ParcelFactory.nextParcel)
	static final int SUCCESS = 8, FAILURE = 9, RECORD = 10, END_STATEMENT = 11, END_REQUEST = 12,
			CONFIG_RSP = 43, ERROR = 49, DATA_INFO = 71, PREP_INFO = 86, ASSIGN_RSP = 101, PREP_INFO_X = 125,
			SSO_RESPONSE = 134, DATA_INFO_X = 146, AUTH_MECH = 167, STATEMENT_INFO = 169, STATEMENT_INFO_END = 170,
			MULTI_PART_RECORD = 144, END_MULTI_PART_RECORD = 145, ELICIT_DATA = 150, ELICIT_DATA_RECEIVED = 152;
	// deferred LOB data the driver sends in kind-13 messages (LobSendState)
	static final int MULTI_PART_DATA = 140, END_MULTI_PART_DATA = 141;
	static final int LOGON_SEQUENCE_NUMBER = 89;
	// request flavors: 3, 69, 71, 85 and 146 are fixed by the driver's writers, the rest by
	// jdbc_4.parcel.Parcel's constants
	static final int DATA = 3, INDIC_REQUEST = 69, OPTIONS = 85, REQUEST = 201, RESPONSE = 202,
			KEEP_RESPONSE = 203, BIG_RESPONSE = 204, BIG_KEEP_RESPONSE = 205, INDIC_DATA = 206,
			SET_POSITION = 207, ROW_POSITION = 208, LOGOFF = 211, CLIENT_CONFIG = 212, SSO_REQUEST = 214, LOGON = 215;
	static final int ALT_FLAG = 0x8000;

	/** Largest reply when the request names no size (ResponseParcel's usual 65104, header included). */
	static final int DEFAULT_MAX_MESSAGE = 65104;

	// ------------------------------------------------------------------ messages

	/** One message as read: the header fields the server uses and the parcels after it. */
	static final class Message
	{
		int kind;
		int sessionNo;
		long authentication;
		int requestNo;
		int hostCharSet;
		boolean encrypted;   // came with bit 0x80; the reply goes back encrypted too
		final List<Parcel> parcels = new ArrayList<Parcel>();

		Parcel first(int flavor)
		{
			for (Parcel p : parcels)
				if (p.flavor == flavor)
					return p;
			return null;
		}
	}

	/** One parcel as read: true flavor and body (the bytes after the standard or alternate header). */
	static final class Parcel
	{
		final int flavor;
		final byte[] body;

		Parcel(int flavor, byte[] body)
		{
			this.flavor = flavor;
			this.body = body;
		}

		ByteBuffer in()
		{
			return ByteBuffer.wrap(body);
		}
	}

	/**
	 * Reads one message, or returns null at a clean end of stream, and decrypts it when it came
	 * encrypted; security is the session's established context, or null before the token exchange
	 * (an encrypted message is then refused).
	 */
	static Message read(InputStream input, Security security) throws IOException
	{
		DataInputStream in = new DataInputStream(input);
		byte[] h = new byte[HEADER_LENGTH];
		int first = in.read();
		if (first < 0)
			return null;
		h[0] = (byte) first;
		in.readFully(h, 1, HEADER_LENGTH - 1);
		ByteBuffer hb = ByteBuffer.wrap(h);
		int length = (hb.getShort(3) & 0xFFFF) << 16 | (hb.getShort(8) & 0xFFFF);
		byte[] body = new byte[length];
		in.readFully(body);
		boolean encrypted = (h[1] & ENCRYPTED_FLAG) != 0;
		if (encrypted)
		{
			if (security == null)
				throw new IOException("encrypted message before the security exchange");
			// [24, 52 + length) is IV || ciphertext || tag of the header tail and the parcels
			byte[] sealed = new byte[ENCRYPTED_HEADER + length];
			System.arraycopy(h, CLEAR_LENGTH, sealed, 0, ENCRYPTED_HEADER);
			System.arraycopy(body, 0, sealed, ENCRYPTED_HEADER, length);
			byte[] plain = security.decrypt(sealed);
			if (plain.length < ENCRYPTED_HEADER)
				throw new IOException("encrypted message too short");
			System.arraycopy(plain, 0, h, CLEAR_LENGTH, ENCRYPTED_HEADER);
			body = java.util.Arrays.copyOfRange(plain, ENCRYPTED_HEADER, plain.length);
		}

		Message m = new Message();
		m.encrypted = encrypted;
		m.kind = h[2] & 0xFF;
		m.sessionNo = hb.getInt(20);
		m.authentication = hb.getLong(24);
		m.requestNo = hb.getInt(32);
		m.hostCharSet = h[37] & 0xFF;
		ByteBuffer b = ByteBuffer.wrap(body);
		while (b.remaining() >= 4)
		{
			int start = b.position();
			int f = b.getShort() & 0xFFFF;
			int len, hdr;
			if ((f & ALT_FLAG) != 0)
			{
				b.getShort();
				len = b.getInt();
				hdr = 8;
			}
			else
			{
				len = b.getShort() & 0xFFFF;
				hdr = 4;
			}
			if (len < hdr || start + len > body.length)
				throw new IOException("bad parcel length " + len + " for flavor " + (f & ~ALT_FLAG));
			byte[] pb = new byte[len - hdr];
			b.get(pb);
			m.parcels.add(new Parcel(f & ~ALT_FLAG, pb));
		}
		return m;
	}

	/**
	 * Writes a reply: the response header (request number, session, nonce and charset echoed) and
	 * the parcels; the reply to an encrypted request is encrypted with security.
	 */
	static void write(OutputStream out, Message request, int sessionNo, boolean inTransaction, List<byte[]> parcels,
			Security security) throws IOException
	{
		int length = 0;
		for (byte[] p : parcels)
			length += p.length;
		ByteBuffer h = ByteBuffer.allocate(HEADER_LENGTH);
		h.put(0, VERSION);
		h.put(1, CLASS_RESPONSE);
		h.put(2, (byte) request.kind);
		h.putShort(3, (short) (length >>> 16));
		h.put(5, (byte) (inTransaction ? 1 : 0));
		h.putShort(8, (short) length);
		h.putInt(20, sessionNo);
		h.putLong(24, request.authentication);
		h.putInt(32, request.requestNo);
		h.put(36, (byte) 0); // no encryption
		h.put(37, (byte) request.hostCharSet);
		ByteArrayOutputStream all = new ByteArrayOutputStream(HEADER_LENGTH + length);
		all.write(h.array());
		for (byte[] p : parcels)
			all.write(p);
		byte[] message = all.toByteArray();
		if (request.encrypted && security != null)
		{
			byte[] sealed = security.encrypt(message, CLEAR_LENGTH, message.length - CLEAR_LENGTH);
			byte[] clear = java.util.Arrays.copyOf(message, CLEAR_LENGTH);
			clear[1] |= ENCRYPTED_FLAG;
			int sealedLength = sealed.length - ENCRYPTED_HEADER;
			ByteBuffer.wrap(clear).putShort(3, (short) (sealedLength >>> 16)).putShort(8, (short) sealedLength);
			message = new byte[CLEAR_LENGTH + sealed.length];
			System.arraycopy(clear, 0, message, 0, CLEAR_LENGTH);
			System.arraycopy(sealed, 0, message, CLEAR_LENGTH, sealed.length);
		}
		out.write(message);
		out.flush();
	}

	// ------------------------------------------------------------------ request parcels

	/**
	 * Options (85): F1 is the mode ('B','E' execute; 'S','P' prepare only), F2 the LOB select ('S'
	 * LOB columns as locators, 'I' the request fetches one LOB's data), F5 'Y' asks for StatementInfo,
	 * F8 for generated keys ('C' the identity columns, 'R' the whole row).
	 */
	static final class Options
	{
		byte mode = 'B';
		byte lobSelect;
		boolean statementInfo;
		int maxDecimalPrecision;
		boolean dynamicResultSets;   // F9 'Y': the client takes a procedure's dynamic result sets
		byte generatedKeys;

		static Options of(Parcel p)
		{
			Options o = new Options();
			if (p != null)
			{
				if (p.body.length > 1)
					o.mode = p.body[1];
				if (p.body.length > 2)
					o.lobSelect = p.body[2];
				if (p.body.length > 5)
					o.statementInfo = p.body[5] == 'Y';
				if (p.body.length > 7)
					o.maxDecimalPrecision = p.body[7];
				if (p.body.length > 8)
					o.generatedKeys = p.body[8];
				if (p.body.length > 9)
					o.dynamicResultSets = p.body[9] == 'Y';
			}
			return o;
		}

		boolean prepareOnly()
		{
			return mode == 'S' || mode == 'P';
		}
	}

	/** RowPosition (208) of a CONTINUE: {u16 statement number, u64 one-based row}, or null when it has none. */
	static long[] rowPosition(Message m)
	{
		Parcel p = m.first(ROW_POSITION);
		return p == null ? null : new long[] { p.in().getShort() & 0xFFFF, p.in().getLong(2) };
	}

	/** IndicRequest (69) or Request (201): the request text in the session charset. */
	static String requestText(Message m, Charset cs)
	{
		Parcel p = m.first(INDIC_REQUEST);
		if (p == null)
			p = m.first(REQUEST);
		return p == null ? null : new String(p.body, cs);
	}

	/** Response parcels: the largest reply the driver takes, header included (u16, or u32 for the Big ones). */
	static int maxMessage(Message m)
	{
		for (Parcel p : m.parcels)
		{
			if (p.flavor == RESPONSE || p.flavor == KEEP_RESPONSE || p.flavor == BIG_RESPONSE || p.flavor == BIG_KEEP_RESPONSE)
			{
				ByteBuffer b = p.in();
				int size = p.body.length >= 4 ? b.getInt() : p.body.length >= 2 ? b.getShort() & 0xFFFF : 0;
				return size > HEADER_LENGTH ? size : DEFAULT_MAX_MESSAGE;
			}
		}
		return DEFAULT_MAX_MESSAGE;
	}

	static boolean hasResponseParcel(Message m)
	{
		for (Parcel p : m.parcels)
			if (p.flavor == RESPONSE || p.flavor == KEEP_RESPONSE || p.flavor == BIG_RESPONSE || p.flavor == BIG_KEEP_RESPONSE)
				return true;
		return false;
	}

	/** DataInfo (71: u16 count, count x (u16 type, u16 length)) or DataInfoX (146: u32 count, count x (u16 type, u64 length)). */
	static List<long[]> dataInfo(Message m)
	{
		List<long[]> fields = new ArrayList<long[]>();
		Parcel p = m.first(DATA_INFO);
		boolean x = false;
		if (p == null)
		{
			p = m.first(DATA_INFO_X);
			x = true;
		}
		if (p == null)
			return null;
		ByteBuffer b = p.in();
		long n = x ? b.getInt() & 0xFFFFFFFFL : b.getShort() & 0xFFFF;
		for (long i = 0; i < n; i++)
		{
			int type = b.getShort() & 0xFFFF;
			long len = x ? b.getLong() : b.getShort() & 0xFFFF;
			fields.add(new long[] { type, len });
		}
		return fields;
	}

	/** The IndicData (206) parcels: one row of parameter values each. */
	static List<Parcel> indicData(Message m)
	{
		List<Parcel> rows = new ArrayList<Parcel>();
		for (Parcel p : m.parcels)
			if (p.flavor == INDIC_DATA)
				rows.add(p);
		return rows;
	}

	/**
	 * Decodes one IndicData row against the DataInfo fields: ceil(n/8) null bytes (0x80 of byte 0 =
	 * parameter 1), then each value in order, NULLs taking their bytes too.
	 */
	static Object[] parameters(Parcel row, List<long[]> fields, Charset cs)
	{
		ByteBuffer b = row.in();
		int n = fields.size();
		byte[] nulls = new byte[(n + 7) / 8];
		b.get(nulls);
		Object[] values = new Object[n];
		for (int i = 0; i < n; i++)
		{
			int type = (int) fields.get(i)[0] & ~1;
			long len = fields.get(i)[1];
			Object v;
			switch (type)
			{
				case 496: v = b.getInt(); break;
				case 500: v = b.getShort(); break;
				case 756: v = b.get(); break;
				case 600: v = b.getLong(); break;
				case 480: v = b.getDouble(); break;
				case 484:
				{
					int precision = (int) (len >>> (precisionInHighWord(len) ? 32 : 8));
					int scale = (int) (len & 0x7F);
					BigInteger unscaled;
					if (precision <= 2) unscaled = BigInteger.valueOf(b.get());
					else if (precision <= 4) unscaled = BigInteger.valueOf(b.getShort());
					else if (precision <= 9) unscaled = BigInteger.valueOf(b.getInt());
					else if (precision <= 18) unscaled = BigInteger.valueOf(b.getLong());
					else
					{
						byte[] raw = new byte[16];
						b.get(raw);
						unscaled = new BigInteger(raw);
					}
					v = new BigDecimal(unscaled, scale);
					break;
				}
				case 752: v = date(b.getInt()); break;
				case 404: case 420: v = new Lobs.Deferred(b.getInt(), type == 420); break;
				case 408: case 424:
				{
					byte[] raw = new byte[b.getShort() & 0xFFFF];
					b.get(raw);
					v = new Lobs.Locator(raw, 0);
					break;
				}
				case 452: case 692:
				{
					byte[] raw = new byte[(int) len];
					b.get(raw);
					v = type == 452 ? new String(raw, cs) : raw;
					break;
				}
				case 448: case 688: default:
				{
					byte[] raw = new byte[b.getShort() & 0xFFFF];
					b.get(raw);
					v = type == 688 ? raw : new String(raw, cs);
					break;
				}
			}
			values[i] = (nulls[i / 8] & (0x80 >>> (i % 8))) != 0 ? null : v;
		}
		return values;
	}

	/** A parameter as H2 takes it for a target of the given JDBC type: the driver sends a DATE as its INTEGER form. */
	static Object parameter(Object v, int targetType)
	{
		return targetType == java.sql.Types.DATE && v instanceof Integer ? date((Integer) v) : v;
	}

	private static boolean precisionInHighWord(long len)
	{
		return len > 0xFFFFFFFFL;
	}

	private static java.sql.Date date(int d)
	{
		if (d == 0)
			return null; // the bytes of a NULL date (no month 0 exists)
		int y = d / 10000 + 1900, md = d % 10000;
		if (d < 0)
		{
			y = d / 10000 - 1 + 1900;
			md = 10000 + d % 10000;
		}
		return java.sql.Date.valueOf(java.time.LocalDate.of(y, md / 100, md % 100));
	}

	// ------------------------------------------------------------------ logon replies

	/** AMPs the config reply announces: a FastLoad opens at most this many data sessions (H2 serves them all). */
	static final int AMPS = 2;

	/** Charsets the server offers: TD code, TD name, Java charset. */
	static final Object[][] CHARSETS = {
		{ 127, "ASCII", "ISO-8859-1" },
		{ 63, "UTF8", "UTF-8" },
		{ 61, "UTF16", "UTF-16BE" },
		{ 64, "LATIN1_0A", "ISO-8859-1" },
		{ 65, "LATIN9_0A", "ISO-8859-15" },
		{ 66, "LATIN1252_0A", "windows-1252" },
		{ 67, "KANJISJIS_0S", "MS932" },
		{ 68, "KANJIEUC_0U", "EUC-JP" },
		{ 69, "EBCDIC037_0E", "IBM037" },
	};

	static Charset charsetFor(int code, Charset current)
	{
		for (Object[] c : CHARSETS)
			if ((Integer) c[0] == code)
				return Charset.forName((String) c[2]);
		return current;
	}

	/**
	 * ConfigRsp (43), standard header, as ConfigRspParcel reads it: 10 unread bytes, u16 IFP count (0),
	 * u16 AMP count (AMPS) + 2 bytes each, u8 default charset, u8 pad, u16 charset count, (u8 code, u8 type,
	 * 30-byte name) each, 6 unread bytes, u8 transaction semantics, then items (u16 tag, u16 len, body).
	 */
	static byte[] configRsp(char transactionSemantics, boolean statementInfo)
	{
		Out o = new Out();
		o.zeros(10);
		o.u16(0);
		o.u16(AMPS).zeros(2 * AMPS);
		o.u8(127).u8(0);
		o.u16(CHARSETS.length);
		for (Object[] c : CHARSETS)
			o.u8((Integer) c[0]).u8(0).fixed(((String) c[1]).getBytes(StandardCharsets.US_ASCII), 30, (byte) ' ');
		o.zeros(6);
		o.u8(transactionSemantics);
		// LOB_SUPPORT (11): lob, aph, extRsp, positioning, udt, enhStatus, aphResponses, statementInfo, 0, dynamicRS, msrPositioning
		o.u16(11).u16(11).u8(1).u8(0).u8(1).u8(1).u8(0).u8(0).u8(0).u8(statementInfo ? 1 : 0).u8(0).u8(1).u8(0);
		// SQL_CAPABILITIES (10): -, array, -, outParamArg, largeDecimal/BIGINT, generatedKeys
		o.u16(10).u16(6).u8(0).u8(1).u8(0).u8(1).u8(1).u8(1);
		// SIXTYFOURK (7): 2 unread bytes, u16 maximum number of segments, u32 maximum segment size
		// (characters) of a CREATE PROCEDURE text; a segment fits one message in any session charset
		o.u16(7).u16(8).u16(0).u16(Procedures.MAX_SEGMENTS).u32(Procedures.MAX_SEGMENT_SIZE);
		// DBS_RELEASEVERSION (13): 30-byte release, 32-byte version
		o.u16(13).u16(62).fixed(RELEASE.getBytes(StandardCharsets.US_ASCII), 30, (byte) ' ')
				.fixed(RELEASE.getBytes(StandardCharsets.US_ASCII), 32, (byte) ' ');
		return parcel(CONFIG_RSP, o);
	}

	/** The database release the config reply and MONITOR VERSION name (major.minor.maintenance.patch): stored procedures included. */
	static final String RELEASE = "12.00.00.00";

	/** The credentials of a connect request. */
	static final class Logon
	{
		String user, password, account, logData;
		char transactionSemantics;   // 'T', 'A', or 0 when the request does not say
		String partition = "DBC/SQL";
		int connectFunction;
		long logonSequenceNumber;
	}

	/**
	 * Logon (215, ConnectState.LogonParcel): u16-counted user, password, account and LOGDATA in
	 * the session charset. A byte after them, when present, is the transaction semantics ('T'/'A');
	 * then the u16-counted partition, u16 connect function and u32 logon sequence number.
	 */
	static Logon logon(Message m, Charset cs)
	{
		Parcel p = m.first(LOGON);
		if (p == null)
			return null;
		ByteBuffer b = p.in();
		Logon l = new Logon();
		l.user = str(b, cs);
		l.password = str(b, cs);
		l.account = str(b, cs);
		l.logData = str(b, cs);
		if (b.hasRemaining())
			l.transactionSemantics = (char) b.get();
		if (b.remaining() >= 2)
		{
			l.partition = str(b, cs).toUpperCase(java.util.Locale.ROOT);
			l.connectFunction = b.getShort() & 0xFFFF;
			l.logonSequenceNumber = b.getInt() & 0xFFFFFFFFL;
		}
		return l;
	}

	private static String str(ByteBuffer b, Charset cs)
	{
		byte[] v = new byte[b.getShort() & 0xFFFF];
		b.get(v);
		return new String(v, cs);
	}

	/** LogonSequenceNumber (89), in the connect reply of a session that starts a logon sequence: u64 number. */
	static byte[] logonSequenceNumber(long number)
	{
		return parcel(LOGON_SEQUENCE_NUMBER, new Out().u64(number));
	}

	/** AssignRsp (101), standard header: unread bytes up to 76, 6-char release, 14-char version, u16 host id. */
	static byte[] assignRsp()
	{
		Out o = new Out();
		o.zeros(72);
		o.fixed("H2    ".getBytes(StandardCharsets.US_ASCII), 6, (byte) ' ');
		o.fixed(org.h2.engine.Constants.VERSION.getBytes(StandardCharsets.US_ASCII), 14, (byte) ' ');
		o.u16(1);
		return parcel(ASSIGN_RSP, o);
	}

	// ------------------------------------------------------------------ console

	static final int PROMPT = 29;

	/** A console line: a Record (10) with no metadata, or a Prompt (29); the body is the text in the session charset. */
	static byte[] text(int flavor, String text, Charset cs)
	{
		return parcel(flavor, new Out().bytes(text.getBytes(cs)));
	}

	/** The answer to a prompt: Data (3, ConsoleStatement's DataParcel), u16 length + text; null when absent. */
	static String data(Message m, Charset cs)
	{
		Parcel p = m.first(DATA);
		return p == null ? null : str(p.in(), cs);
	}

	// ------------------------------------------------------------------ logon security

	/** The one mechanism the stand-in offers: TD1 of the driver's TDGSS configuration. */
	static final String TD1_OID = "1.3.6.1.4.1.99999.1.1";

	/** AuthMech (167), as AuthMechParcel reads it: u8 default flag (1 = default), u8 0, u16 n, OID as n ASCII chars. */
	static byte[] authMech(String oid, boolean isDefault)
	{
		byte[] text = oid.getBytes(StandardCharsets.US_ASCII);
		return parcel(AUTH_MECH, new Out().u8(isDefault ? 1 : 0).u8(0).u16(text.length).bytes(text));
	}

	/** One security token: SSORequest (214) and SSOResponse (134) share the body u8 method, u8 trip, u32 n, n token bytes. */
	static final class Token
	{
		int method, trip;
		byte[] data;
	}

	/** The SSORequest of a kind-12 message, or null when it has none. */
	static Token ssoRequest(Message m)
	{
		Parcel p = m.first(SSO_REQUEST);
		if (p == null)
			return null;
		ByteBuffer b = p.in();
		Token t = new Token();
		t.method = b.get() & 0xFF;
		t.trip = b.get() & 0xFF;
		t.data = new byte[b.getInt()];
		b.get(t.data);
		return t;
	}

	static byte[] ssoResponse(int method, int trip, byte[] token)
	{
		return parcel(SSO_RESPONSE, new Out().u8(method).u8(trip).u32(token.length).bytes(token));
	}

	/**
	 * The server's side of one session's security context. Tokens are X25519 public keys in X.509
	 * (SubjectPublicKeyInfo) form; s = the X25519 shared secret; the key is the first 16 bytes of
	 * SHA-256(0x01 || s). A sealed message is IV (12 random bytes) || AES/GCM ciphertext || 128-bit
	 * tag, one key both ways.
	 */
	static final class Security
	{
		private static final int IV_LENGTH = 12, TAG_BITS = 128, KEY_BYTES = 16;
		private final javax.crypto.spec.SecretKeySpec key;
		private final byte[] token;
		private final java.security.SecureRandom random = new java.security.SecureRandom();

		/** Agrees on a key with the client's token; token() is the server's to send back. */
		Security(byte[] clientToken) throws java.security.GeneralSecurityException
		{
			java.security.KeyPair pair = java.security.KeyPairGenerator.getInstance("X25519").generateKeyPair();
			java.security.PublicKey peer = java.security.KeyFactory.getInstance("X25519")
					.generatePublic(new java.security.spec.X509EncodedKeySpec(clientToken));
			javax.crypto.KeyAgreement ka = javax.crypto.KeyAgreement.getInstance("X25519");
			ka.init(pair.getPrivate());
			ka.doPhase(peer, true);
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
			md.update((byte) 1);
			key = new javax.crypto.spec.SecretKeySpec(md.digest(ka.generateSecret()), 0, KEY_BYTES, "AES");
			token = pair.getPublic().getEncoded();
		}

		byte[] token()
		{
			return token;
		}

		byte[] encrypt(byte[] b, int off, int len) throws IOException
		{
			try
			{
				byte[] iv = new byte[IV_LENGTH];
				random.nextBytes(iv);
				javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
				c.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(TAG_BITS, iv));
				byte[] ct = c.doFinal(b, off, len);
				byte[] sealed = java.util.Arrays.copyOf(iv, IV_LENGTH + ct.length);
				System.arraycopy(ct, 0, sealed, IV_LENGTH, ct.length);
				return sealed;
			}
			catch (java.security.GeneralSecurityException e)
			{
				throw new IOException("encryption failed", e);
			}
		}

		byte[] decrypt(byte[] sealed) throws IOException
		{
			try
			{
				javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
				c.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.GCMParameterSpec(TAG_BITS, sealed, 0, IV_LENGTH));
				return c.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
			}
			catch (java.security.GeneralSecurityException | IllegalArgumentException e)
			{
				throw new IOException("decryption failed", e);
			}
		}
	}

	// ------------------------------------------------------------------ statement replies

	/**
	 * Success (8): u16 statement number, u32 activity count, u16 warning code, u16 field count,
	 * u16 activity type, u16 warning length, warning text.
	 */
	static byte[] success(int statement, long activityCount, int activityType, int fieldCount)
	{
		Out o = new Out();
		o.u16(statement).u32(activityCount).u16(0).u16(fieldCount).u16(activityType).u16(0);
		return parcel(SUCCESS, o);
	}

	/** Activity type of a Success parcel: 1 SELECT, 2 INSERT, 3 UPDATE/MERGE, 5 DELETE, 0 anything else. */
	static int activityType(String sql, boolean resultSet)
	{
		if (resultSet)
			return 1;
		String first = sql.trim().split("\\s+", 2)[0].toUpperCase(java.util.Locale.ROOT);
		switch (first)
		{
			case "INSERT": case "INS": return 2;
			case "UPDATE": case "UPD": case "MERGE": return 3;
			case "DELETE": case "DEL": return 5;
			default: return 0;
		}
	}

	/** Failure (9): u16 statement number, u16 info, u16 code, u16 message length, message. */
	static byte[] failure(int statement, int code, String message, Charset cs)
	{
		byte[] text = message == null ? new byte[0] : message.getBytes(cs);
		if (text.length > 255)
			text = java.util.Arrays.copyOf(text, 255);
		Out o = new Out();
		o.u16(statement).u16(0).u16(code).u16(text.length).bytes(text);
		return parcel(FAILURE, o);
	}

	/** EndStatement (11): u16 statement number. */
	static byte[] endStatement(int statement)
	{
		return parcel(END_STATEMENT, new Out().u16(statement));
	}

	/** EndRequest (12): no body. */
	static byte[] endRequest()
	{
		return parcel(END_REQUEST, new Out());
	}

	/** The statement number of a Success parcel (u16 after the standard header). */
	static int successStatement(byte[] parcel)
	{
		return (parcel[4] & 0xFF) << 8 | (parcel[5] & 0xFF);
	}

	/** MultiPartRecord (144): a piece of LOB data; the first piece starts with u8 null indicator and u64 length. */
	static byte[] multiPartRecord(byte[] piece, long totalLength, boolean first)
	{
		Out o = new Out();
		if (first)
			o.u8(0).u64(totalLength);
		return parcel(MULTI_PART_RECORD, o.bytes(piece));
	}

	/** EndMultiPartRecord (145): no body. */
	static byte[] endMultiPartRecord()
	{
		return parcel(END_MULTI_PART_RECORD, new Out());
	}

	/** ElicitData (150): u32 token of the deferred LOB the server asks for. */
	static byte[] elicitData(int token)
	{
		return parcel(ELICIT_DATA, new Out().u32(token));
	}

	/** ElicitDataReceived (152): no body; asks for the next piece of the LOB. */
	static byte[] elicitDataReceived()
	{
		return parcel(ELICIT_DATA_RECEIVED, new Out());
	}

	/** A column or parameter as the server describes it: TD type code (nullable = odd) and sizes. */
	static final class Column
	{
		int type;          // TD type code, nullable form
		long bytes;        // fixed or maximum length in bytes
		int precision, scale;
		String schema = "", table = "", name = "", title = "";
		boolean nullable = true, signed, key, unique;
		int charsetCode;
		long chars;

		int base()
		{
			return type & ~1;
		}
	}

	/**
	 * StatementInfo (169): items of u16 content type (1 parameter marker, then content for the columns:
	 * 2 result column, 4 generated-key column, 5 procedure parameter, 6 procedure result column), u16 layout type (1 full), u16 body length, then the
	 * full body as FullContentMetadataItem.extractData reads it.
	 */
	static byte[] statementInfo(List<Column> parameters, List<Column> columns, int content, Charset cs)
	{
		Out o = new Out();
		for (Column c : parameters)
			metadataItem(o, 1, c, cs);
		for (Column c : columns)
			metadataItem(o, content, c, cs);
		return parcel(STATEMENT_INFO, o);
	}

	private static void metadataItem(Out o, int content, Column c, Charset cs)
	{
		Out b = new Out();
		b.str(c.schema, cs).str(c.table, cs).str(c.name, cs).u16(0).str(c.name, cs).str(c.title, cs).str("", cs).str("", cs);
		b.u8('N').u8('U').u8(c.nullable ? 'Y' : 'N').u8(c.nullable ? 'Y' : 'N').u8('Y').u8('U');
		b.u16(c.type).u16(0).str("", cs).str("", cs);
		b.u64(c.bytes).u16(c.precision).u16(0).u16(c.scale).u8(c.charsetCode).u64(c.chars);
		b.u8('N').u8(c.signed ? 'Y' : 'N').u8(c.key ? 'Y' : 'N').u8(c.unique ? 'Y' : 'N').u8('N').u8('Y').u8(content == 1 ? 'I' : 'U');
		byte[] body = b.toBytes();
		o.u16(content).u16(1).u16(body.length).bytes(body);
	}

	/** StatementInfoEnd (170): no body. */
	static byte[] statementInfoEnd()
	{
		return parcel(STATEMENT_INFO_END, new Out());
	}

	// ------------------------------------------------------------------ procedures

	// request flavors of MultiTSRParcel and SPOptionsParcel; the elicit-file exchange (ElicitFileParcel,
	// ElicitFileState: MultiPartData and EndMultiPartData under the alternate header)
	static final int MULTI_TSR = 209, SP_OPTIONS = 210, ELICIT_FILE = 151;

	/** MultiTSR (209): u16 sequence number (from 1), u8 1 on the last segment; {sequence, last} or null. */
	static int[] multiTsr(Message m)
	{
		Parcel p = m.first(MULTI_TSR);
		return p == null ? null : new int[] { p.in().getShort() & 0xFFFF, p.body[2] };
	}

	/** SPOptions (210): u8 print (1 PRINT, 2 NOPRINT), u8 SPL (3 SPL, 4 NOSPL); {print, spl} or null. */
	static int[] spOptions(Message m)
	{
		Parcel p = m.first(SP_OPTIONS);
		return p == null ? null : new int[] { p.body[0], p.body[1] };
	}

	/** ElicitFile (151): u8 source language, u8 file type, u8 file supplied, u8 0, u16 n, the file name in n bytes. */
	static byte[] elicitFile(int language, int type, int supplied, String name, Charset cs)
	{
		byte[] text = name.getBytes(cs);
		return parcel(ELICIT_FILE, new Out().u8(language).u8(type).u8(supplied).u8(0).u16(text.length).bytes(text));
	}

	/** The file bytes of a kind-13 message (its MultiPartData bodies) appended to to; true once an EndMultiPartData came. */
	static boolean multiPartData(Message m, ByteArrayOutputStream to)
	{
		for (Parcel p : m.parcels)
			if (p.flavor == MULTI_PART_DATA)
				to.write(p.body, 0, p.body.length);
		return m.first(END_MULTI_PART_DATA) != null;
	}

	/**
	 * PrepInfo (86): u16 count, then per column u16 type, u16 length (DECIMAL: precision << 8 | scale),
	 * u8 extended info, u8 server character type (2 = Unicode for character columns), u16-counted
	 * name, format and title (PrepInfoParcel.readPrepInfoItems).
	 */
	static byte[] prepInfo(List<Column> columns, Charset cs)
	{
		Out o = new Out();
		o.u16(columns.size());
		for (Column c : columns)
		{
			o.u16(c.type).u16(c.base() == 484 ? c.precision << 8 | c.scale : (int) c.bytes);
			o.u8(0).u8(c.charsetCode != 0 ? 2 : 0);
			o.str(c.name, cs).str("", cs).str(c.title, cs);
		}
		return parcel(PREP_INFO, o);
	}

	/** DataInfo (71): u16 count, count x (u16 type, u16 length; DECIMAL length = precision << 8 | scale). */
	static byte[] dataInfo(List<Column> columns)
	{
		Out o = new Out();
		o.u16(columns.size());
		for (Column c : columns)
			o.u16(c.type).u16(c.base() == 484 ? c.precision << 8 | c.scale : (int) c.bytes);
		return parcel(DATA_INFO, o);
	}

	/**
	 * Record (10), indicator mode: ceil(n/8) null bytes (0x80 of byte 0 = column 1), then every
	 * column in order; a NULL still takes its bytes (zeros, or a zero length for VARCHAR/VARBYTE).
	 */
	static byte[] record(List<Column> columns, Object[] values, Charset cs)
	{
		Out o = new Out();
		byte[] nulls = new byte[(columns.size() + 7) / 8];
		for (int i = 0; i < columns.size(); i++)
			if (values[i] == null)
				nulls[i / 8] |= 0x80 >>> (i % 8);
		o.bytes(nulls);
		for (int i = 0; i < columns.size(); i++)
			value(o, columns.get(i), values[i], cs);
		return parcel(RECORD, o);
	}

	private static void value(Out o, Column c, Object v, Charset cs)
	{
		switch (c.base())
		{
			case 496: o.u32(v == null ? 0 : ((Number) v).intValue()); break;
			case 500: o.u16(v == null ? 0 : ((Number) v).shortValue()); break;
			case 756: o.u8(v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).byteValue()); break;
			case 600: o.u64(v == null ? 0 : ((Number) v).longValue()); break;
			case 480: o.u64(Double.doubleToLongBits(v == null ? 0 : ((Number) v).doubleValue())); break;
			case 484:
			{
				BigInteger u = v == null ? BigInteger.ZERO
						: ((BigDecimal) v).setScale(c.scale, RoundingMode.HALF_UP).unscaledValue();
				if (c.precision <= 2) o.u8(u.intValue());
				else if (c.precision <= 4) o.u16(u.intValue());
				else if (c.precision <= 9) o.u32(u.intValue());
				else if (c.precision <= 18) o.u64(u.longValue());
				else
				{
					byte[] raw = u.toByteArray();
					byte[] w = new byte[16];
					java.util.Arrays.fill(w, u.signum() < 0 ? (byte) -1 : 0);
					System.arraycopy(raw, 0, w, 16 - raw.length, raw.length);
					o.bytes(w);
				}
				break;
			}
			case 752:
			{
				java.time.LocalDate d = v == null ? null : ((java.sql.Date) v).toLocalDate();
				o.u32(d == null ? 0 : (d.getYear() - 1900) * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth());
				break;
			}
			case 760: case 764:
			{
				// TIME and TIMESTAMP travel as their character form, fixed length
				text(o, v == null ? "" : temporal(v, c), (int) c.bytes, cs);
				break;
			}
			case 452:
				text(o, v == null ? "" : v.toString(), (int) c.bytes, cs);
				break;
			case 692:
				o.fixed(v == null ? new byte[0] : (byte[]) v, (int) c.bytes, (byte) 0);
				break;
			case 408: case 424:
			{
				// a locator: u64 LOB length, u16-counted locator bytes (PrepInfoItemLob)
				Lobs.Locator l = v == null ? new Lobs.Locator(new byte[0], 0) : (Lobs.Locator) v;
				o.u64(l.length).u16(l.bytes.length).bytes(l.bytes);
				break;
			}
			case 688:
			{
				byte[] raw = v == null ? new byte[0] : (byte[]) v;
				o.u16(raw.length).bytes(raw);
				break;
			}
			case 448: default:
			{
				byte[] raw = v == null ? new byte[0] : v.toString().getBytes(cs);
				o.u16(raw.length).bytes(raw);
				break;
			}
		}
	}

	/** Fixed-length text: padded with blanks in the session charset, cut at n bytes. */
	private static void text(Out o, String s, int n, Charset cs)
	{
		StringBuilder b = new StringBuilder(s);
		while (b.length() < n)
			b.append(' ');
		o.fixed(b.toString().getBytes(cs), n, (byte) ' ');
	}

	/** Character form of a TIME (HH:MM:SS[.f]) or TIMESTAMP (YYYY-MM-DD HH:MM:SS[.f]) with the column's fraction digits. */
	static String temporal(Object v, Column c)
	{
		java.time.LocalTime t = v instanceof java.time.LocalDateTime ? ((java.time.LocalDateTime) v).toLocalTime()
				: (java.time.LocalTime) v;
		StringBuilder r = new StringBuilder();
		if (v instanceof java.time.LocalDateTime)
			r.append(((java.time.LocalDateTime) v).toLocalDate()).append(' ');
		r.append(String.format("%02d:%02d:%02d", t.getHour(), t.getMinute(), t.getSecond()));
		if (c.scale > 0)
			r.append('.').append(String.format("%09d", t.getNano()), 0, Math.min(c.scale, 9));
		return r.toString();
	}

	/**
	 * Describes a column of an H2 result (or a parameter) in the driver's terms: TD type code and
	 * sizes. maxDecimal is the largest DECIMAL precision the driver takes (Options F7, 18 or 38).
	 */
	static Column column(int jdbcType, int precision, int scale, boolean nullable, int bytesPerChar, int charsetCode,
			int maxDecimal)
	{
		Column c = new Column();
		c.nullable = nullable;
		switch (jdbcType)
		{
			case java.sql.Types.INTEGER: c.type = 497; c.bytes = 4; c.precision = 10; c.signed = true; break;
			case java.sql.Types.SMALLINT: c.type = 501; c.bytes = 2; c.precision = 5; c.signed = true; break;
			case java.sql.Types.TINYINT: case java.sql.Types.BOOLEAN: case java.sql.Types.BIT:
				c.type = 757; c.bytes = 1; c.precision = 3; c.signed = true; break;
			case java.sql.Types.BIGINT: c.type = 601; c.bytes = 8; c.precision = 19; c.signed = true; break;
			case java.sql.Types.REAL: case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE:
				c.type = 481; c.bytes = 8; c.precision = 15; c.signed = true; break;
			case java.sql.Types.DECIMAL: case java.sql.Types.NUMERIC:
				c.type = 485;
				c.precision = precision <= 0 || precision > maxDecimal ? maxDecimal : precision;
				c.scale = Math.max(0, Math.min(scale, c.precision));
				c.bytes = c.precision <= 2 ? 1 : c.precision <= 4 ? 2 : c.precision <= 9 ? 4 : c.precision <= 18 ? 8 : 16;
				c.signed = true;
				break;
			case java.sql.Types.CHAR: case java.sql.Types.NCHAR:
				c.type = 453; c.chars = Math.max(1, Math.min(precision, 64000 / bytesPerChar));
				c.bytes = c.chars * bytesPerChar; c.charsetCode = charsetCode; break;
			case java.sql.Types.DATE: c.type = 753; c.bytes = 4; break;
			case java.sql.Types.TIME: case java.sql.Types.TIME_WITH_TIMEZONE:
				c.type = 761; c.scale = Math.max(0, Math.min(scale, 6)); c.bytes = (8 + (c.scale > 0 ? c.scale + 1 : 0)) * bytesPerChar;
				c.precision = c.scale; break;
			case java.sql.Types.TIMESTAMP: case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
				c.type = 765; c.scale = Math.max(0, Math.min(scale, 6)); c.bytes = (19 + (c.scale > 0 ? c.scale + 1 : 0)) * bytesPerChar;
				c.precision = c.scale; break;
			case java.sql.Types.BINARY: c.type = 693; c.bytes = Math.max(1, Math.min(precision, 64000)); break;
			case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY: case java.sql.Types.BLOB:
				c.type = 689; c.bytes = Math.max(1, Math.min(precision, 64000)); break;
			default:
				c.type = 449; c.chars = Math.max(1, Math.min(precision, 64000 / bytesPerChar));
				c.bytes = c.chars * bytesPerChar; c.charsetCode = charsetCode; break;
		}
		if (!nullable)
			c.type &= ~1;
		return c;
	}

	/** Reads column i of the current H2 row in the Java form record() writes for the column's type. */
	static Object fetch(java.sql.ResultSet rs, int i, Column c) throws java.sql.SQLException
	{
		Object v;
		switch (c.base())
		{
			case 496: v = rs.getInt(i); break;
			case 500: v = rs.getShort(i); break;
			case 756: v = rs.getByte(i); break;
			case 600: v = rs.getLong(i); break;
			case 480: v = rs.getDouble(i); break;
			case 484: v = rs.getBigDecimal(i); break;
			case 752: v = rs.getDate(i); break;
			case 760: v = rs.getObject(i, java.time.LocalTime.class); break;
			case 764: v = rs.getObject(i, java.time.LocalDateTime.class); break;
			case 692: case 688: v = rs.getBytes(i); break;
			case 408: case 424: v = rs.getObject(i); break;
			default: v = rs.getString(i); break;
		}
		return rs.wasNull() ? null : v;
	}

	// ------------------------------------------------------------------ encoding helpers

	static byte[] parcel(int flavor, Out body)
	{
		byte[] b = body.toBytes();
		Out o = new Out();
		if (b.length + 4 > 0xFFFF)
			o.u16(flavor | ALT_FLAG).u16(0).u32(b.length + 8);
		else
			o.u16(flavor).u16(b.length + 4);
		return o.bytes(b).toBytes();
	}

	static int flavorOf(byte[] parcel)
	{
		return ((parcel[0] & 0xFF) << 8 | (parcel[1] & 0xFF)) & ~ALT_FLAG;
	}

	/** Big-endian writer. */
	static final class Out
	{
		private final ByteArrayOutputStream b = new ByteArrayOutputStream();

		Out u8(int v) { b.write(v); return this; }
		Out u16(int v) { b.write(v >>> 8); b.write(v); return this; }
		Out u32(long v) { u16((int) (v >>> 16)); return u16((int) v); }
		Out u64(long v) { u32(v >>> 32); return u32(v); }
		Out zeros(int n) { for (int i = 0; i < n; i++) b.write(0); return this; }
		Out bytes(byte[] v) { b.write(v, 0, v.length); return this; }
		Out str(String s, Charset cs) { byte[] v = s.getBytes(cs); return u16(v.length).bytes(v); }

		Out fixed(byte[] v, int n, byte pad)
		{
			b.write(v, 0, Math.min(v.length, n));
			for (int i = v.length; i < n; i++)
				b.write(pad);
			return this;
		}

		byte[] toBytes() { return b.toByteArray(); }
	}
}
