package com.norsarel.teradata.jdbc_4.io;

/**
 * Holds the byte array a network read fills (TDNetworkIOIF.read). The reader replaces the array
 * with a larger one when a message does not fit.
 */
public interface BufferContainer {

	byte[] getBuffer();

	void setBuffer(byte[] buffer);
}
