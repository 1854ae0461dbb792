package com.norsarel.teradata.jdbc_4.io;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A connection to the database's gateway: whole messages are written and read through it, under
 * its read and write locks.
 */
public interface TDNetworkIOIF {

	String getOriginalHostName();

	InetAddress getRemoteAddress();

	int getRemotePort();

	InetAddress getLocalAddress();

	int getLocalPort();

	String getConnectionID();

	void setSessionNum(int num);

	int getSessionNum();

	int read(BufferContainer cont, int timeout, boolean suppressLogging) throws IOException;

	void write(byte data[]) throws IOException;

	void write(byte data[], int pos, int len) throws IOException;

	void close();

	void acquireReadLock();

	void acquireWriteLock();

	void releaseReadLock();

	void releaseWriteLock();
}
