/*
 * Adapts a Clob to a byte OutputStream: each write decodes the given bytes as US-ASCII into a
 * String and passes it to clob.setString at position 1. A null clob field marks the stream closed,
 * and every method then throws IOException; flush does nothing but that check.
 */
package com.pribedex.fnc;

import java.io.IOException;
import java.io.OutputStream;

public class ClobAsciiOutputStream extends OutputStream {
    private Clob clob = null;

    public ClobAsciiOutputStream(Clob clob) {
	if(Loader.debug) Loader.log("Clob AsciiOutputStream constructor");
	this.clob = clob;
    }

    public void close() throws IOException {
	if (Loader.debug) Loader.log("ClobAsciiOutputStream.close");
	if (clob == null) throw new IOException("Try to Close a Closed AsciiOutputStream");
	// Only the reference is dropped; the Clob itself is not closed here, unlike in the input
	// stream.
	clob = null;
    }

    public void write(byte[] b, int first, int subsize) throws IOException, NullPointerException, IndexOutOfBoundsException {
	if (Loader.debug) Loader.log("ClobAsciiOutputStream.write");
	if (clob == null) throw new IOException("Try to write a Closed AsciiOutputStream");
	if (b == null) throw (new NullPointerException());
	if ((first < 0) || (subsize < 0) || ((first+subsize) > b.length))
	    throw (new IndexOutOfBoundsException());

	try {
	    // Bytes outside 0 to 127 are not valid US-ASCII and decode to the replacement character.
	    String a = new String(b, first, subsize, "US-ASCII");
	    clob.setString(1L,a);
	}
	catch (Exception e) {
	    // Failures from decoding or from setString all surface as this IOException.
	    throw new IOException("ClobAsciiOutputStream.write : write failed");
	}
    }

    public void write(byte[] b) throws IOException, NullPointerException {
	if (Loader.debug) Loader.log("ClobAsciiOutputStream.write");
	if (clob == null) throw new IOException("Try to write a Closed AsciiOutputStream");
	if (b == null) throw (new NullPointerException());

	try {
	    String a = new String(b, 0, b.length, "US-ASCII");
	    clob.setString(1L,a);
	}
	catch (Exception e) {
	    throw new IOException("ClobAsciiOutputStream.write : write failed");
	}
    }

    public void write(int b) throws IOException {
	if (Loader.debug) Loader.log("ClobAsciiOutputStream.write");
	if (clob == null) throw new IOException("Try to write a Closed AsciiOutputStream");
	try {
                byte[] tmp = new byte[1];
                // Only the low eight bits of b are kept, as OutputStream.write(int) specifies.
                tmp[0] = (byte)b;
	    String a = new String(tmp, 0, 1, "US-ASCII");
	    clob.setString(1L,a);
	}
	catch (Exception e) {
	    throw new IOException("ClobAsciiOutputStream.write : failed");
	}
    }

    public void flush() throws IOException {
	if (Loader.debug) Loader.log("ClobAsciiOutputStream.flush");
	if (clob == null) throw new IOException("Try to flush a Closed AsciiOutputStream");
    }
}
