/*
 * Converts between Java primitive values and big-endian byte sequences: get methods read at an
 * offset in an array, put methods either write in place or return a new array of the value's size.
 * Wider types are built from narrower ones (a long from two ints, an int from two shorts), and
 * float and double pass through their IEEE bit patterns.
 */
package com.norsarel.teradata.jdbc_4.util;

import java.math.BigInteger;

/**
 * Big-endian (network order) conversions between Java values and bytes, as the LAN header, the
 * packet streams and the parameter data use them.
 */
public class ByteConverter {

	public static short getShort(byte[] b, int off) {
		// Masking each byte with 0xFF stops sign extension, so bytes 0x12 and 0xFE at off give
		// 0x12FE.
		return (short) (((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF));
	}

	public static int getUnsignedShort(byte[] b, int off) {
		return getShort(b, off) & 0xFFFF;
	}

	public static char getChar(byte[] b, int off) {
		return (char) getShort(b, off);
	}

	public static int getInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8)
				| (b[off + 3] & 0xFF);
	}

	public static long getLong(byte[] b, int off) {
		// The low half is masked to 32 bits so that a negative int such as 0x80000000 does not
		// fill the high word with ones.
		return ((long) getInt(b, off) << 32) | (getInt(b, off + 4) & 0xFFFFFFFFL);
	}

	public static float getFloat(byte[] b, int off) {
		return Float.intBitsToFloat(getInt(b, off));
	}

	public static double getDouble(byte[] b, int off) {
		return Double.longBitsToDouble(getLong(b, off));
	}

	/** A 16-byte two's complement integer, as DECIMAL(38) values travel. */
	public static BigInteger get16ByteBigInteger(byte[] b, int off) {
		// Exactly 16 bytes from off are copied, and BigInteger reads them as signed, so a leading
		// 0xFF byte gives a negative value.
		byte[] v = new byte[16];
		System.arraycopy(b, off, v, 0, 16);
		return new BigInteger(v);
	}

	public static void putShort(byte[] b, int off, short value) {
		b[off] = (byte) (value >> 8);
		b[off + 1] = (byte) value;
	}

	public static void putChar(byte[] b, int off, char value) {
		putShort(b, off, (short) value);
	}

	public static void putInt(byte[] b, int off, int value) {
		putShort(b, off, (short) (value >> 16));
		putShort(b, off + 2, (short) value);
	}

	public static void putLong(byte[] b, int off, long value) {
		putInt(b, off, (int) (value >> 32));
		putInt(b, off + 4, (int) value);
	}

	public static void putFloat(byte[] b, int off, float value) {
		putInt(b, off, Float.floatToIntBits(value));
	}

	public static void putDouble(byte[] b, int off, double value) {
		putLong(b, off, Double.doubleToLongBits(value));
	}

	public static byte[] putBoolean(boolean value) {
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	public static byte[] putByte(byte value) {
		return new byte[] { value };
	}

	public static byte[] putShort(short value) {
		byte[] b = new byte[2];
		putShort(b, 0, value);
		return b;
	}

	public static byte[] putInt(int value) {
		byte[] b = new byte[4];
		putInt(b, 0, value);
		return b;
	}

	public static byte[] putLong(long value) {
		byte[] b = new byte[8];
		putLong(b, 0, value);
		return b;
	}

	public static byte[] putFloat(float value) {
		byte[] b = new byte[4];
		putFloat(b, 0, value);
		return b;
	}

	public static byte[] putDouble(double value) {
		byte[] b = new byte[8];
		putDouble(b, 0, value);
		return b;
	}

	/**
	 * The value as a big-endian two's complement integer of exactly size bytes, sign-extended on
	 * the left.
	 */
	public static byte[] bigIntToByteArray(BigInteger value, int size) {
		return bigIntToByteArray(value, new byte[size]);
	}

	/** The same, written in place over the whole of b. */
	public static byte[] bigIntToByteArray(BigInteger value, byte[] b) {
		byte[] v = value.toByteArray();
		int size = b.length;
		// Shorter values are padded on the left with 0xFF when negative and 0 otherwise, which
		// keeps the sign: -1 gives {0xFF}, pad 3 for size 4, so FF FF FF FF; 128 gives {0x00,
		// 0x80}, pad 2, so 00 00 00 80.
		byte fill = (byte) (value.signum() < 0 ? 0xFF : 0);
		int pad = size - v.length;
		// When v is longer than b, pad is negative and only the last size bytes of v, the
		// low-order ones, are copied.
		for (int i = 0; i < size; i++)
			b[i] = i < pad ? fill : v[i - pad];
		return b;
	}
}
