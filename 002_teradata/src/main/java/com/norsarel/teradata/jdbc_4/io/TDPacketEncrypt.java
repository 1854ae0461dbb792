package com.norsarel.teradata.jdbc_4.io;

import java.sql.SQLException;

/**
 * Encrypts and decrypts the part of a message that follows the first 24 bytes of the LAN header,
 * for a session with an established security context (TDPacketStream1_3Impl.encryptIt/decryptIt).
 */
public interface TDPacketEncrypt {

	byte[] encrypt(byte[] data, int offset, int length) throws SQLException;

	byte[] decrypt(byte[] data, int offset, int length) throws SQLException;
}
