package com.norsarel.teradata.jdbc_4.util;

/**
 * Widens the unsigned fields of the wire format, which Java reads into signed types.
 */
public class UnsignedConversions {

	public static int convertUnsignedShort(short value) {
		return value & 0xFFFF;
	}

	public static int convertUnsignedShort(int value) {
		return value & 0xFFFF;
	}

	public static short convertUnsignedByte(byte value) {
		return (short) (value & 0xFF);
	}
}
