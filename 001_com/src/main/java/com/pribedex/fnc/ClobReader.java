/*
 * Exposes a Clob as a character Reader. It fetches text with getSubString from the Clob's current
 * location, limited to the window ending at reqlobpos plus reqloblen. The single-character read
 * and the array overload both funnel into read(char[], int, int). Mark records the location and a
 * readlimit that reads count down, and reset reopens the Clob from the marked point to the window
 * end. A null clob field marks the reader closed, after which every method except markSupported
 * throws IOException.
 */
package com.pribedex.fnc;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class ClobReader extends Reader {
    private Clob clob = null;
    private long markpoint;
    /**
     * -1 until a mark is accepted; the bounded read subtracts what it returns while the value is
     * non-negative, and reset does not consult it.
     */
    private int markreadlimit = -1;

    public ClobReader(Clob clob) {
	if(Loader.debug) Loader.log("ClobReader constructor");
	this.clob = clob;
    }

    public void close() throws java.io.IOException {
	if(Loader.debug) Loader.log("ClobReader.close");
	if (clob == null)
	    throw new java.io.IOException("Try to close a Closed ClobReader.");
	clob.close();
	clob = null;
    }

    public long size() throws java.io.IOException {
	if(Loader.debug) Loader.log("ClobReader.size");
	if (clob == null)
	    throw new java.io.IOException("Size of a Closed ClobReader.");
	return clob.reqloblen();
    }

    public int available() throws java.io.IOException {
	if (Loader.debug) Loader.log("ClobReader.available");
	if (clob == null)
	    throw new java.io.IOException("Call available on a Closed ClobReader.");
	return (int) clob.available();
    }

    public int read(char[] cbuf, int first, int subsize) throws IOException, NullPointerException, IndexOutOfBoundsException {
	if (Loader.debug) Loader.log("ClobReader.read");
	if (clob == null)
	    throw new java.io.IOException("Read from a Closed ClobReader.");
	if (cbuf == null) throw (new NullPointerException());
	if ((first < 0) || (subsize < 0) || ((first+subsize) > cbuf.length))
	    throw (new IndexOutOfBoundsException());

	if (subsize == 0) return 0;

	if (clob.location() >= (clob.reqlobpos() + clob.reqloblen()))
	    return -1;

	int size = subsize;
	// Clamp the request to the remaining window. Example: end 11, location 9 and subsize 4 give
	// size 2.
	if ((clob.location() + subsize) > (clob.reqlobpos() + clob.reqloblen()))
	    size = (int) ((clob.reqlobpos() + clob.reqloblen()) - clob.location());

	try {
	    String rtn = clob.getSubString(clob.location(),size);
	    // A missing or empty string is treated as end of data.
	    if ((rtn == null) || (rtn.length() <= 0))
		return -1;
	    char[] temp = rtn.toCharArray();
	    // A string whose length differs from size fails the read instead of copying too few or too
	    // many characters.
	    if((temp == null) || (rtn.length() != size))
		throw (new IOException("ClobReader.read : read failed"));
	    System.arraycopy(temp, 0, cbuf, first, size);
            if(this.markreadlimit >= 0) {
                this.markreadlimit -= size;
            }
	    return size;
	}
	catch (SQLException e) {
	    if (Loader.debug) Loader.log("ClobReader read(buf) exception");
	    throw (new IOException("ClobReader.read : read failed"));
	}
    }

    public int read(char[] cbuf)
    throws IOException, NullPointerException {
	if (Loader.debug) Loader.log("ClobReader.read");
	if (clob == null)
	    throw new java.io.IOException("Read from a Closed ClobReader.");
	return read(cbuf, 0, cbuf.length);
    }

    public int read() throws IOException {
	if (Loader.debug) Loader.log("ClobReader.read");
	if (clob == null)
	    throw new java.io.IOException("Read from a Closed ClobReader.");

	char[] tmp = new char[1];

	// Delegates to the bounded read, so the window end and the mark count behave as they do for
	// arrays.
	if(read(tmp, 0, 1) == -1) return -1;
	else return (int) tmp[0];	
    }

    public long skip(long n) throws IOException, IllegalArgumentException {
	if (Loader.debug) Loader.log("ClobReader.skip");
	if (clob == null)
	    throw new java.io.IOException("Skip on a Closed ClobReader.");

	// Negative counts are rejected outright, unlike in ClobAsciiInputStream.
	if (n < 0)
	    throw new IllegalArgumentException();

	try {
	    // Returns the number of characters fetched, or 0 when none come back. n is
	    // bounded by what is left in the window and by int range.
	    long left = (clob.reqlobpos() + clob.reqloblen()) - clob.location();
	    if ((n == 0) || (left <= 0))
		return 0;
	    // Skipping fetches the characters and discards them, and it leaves markreadlimit
	    // unchanged.
	    long size = Math.min(Math.min(n, left), (long) Integer.MAX_VALUE);
	    String rtn = clob.getSubString(clob.location(),(int) size);
	    if ((rtn == null) || (rtn.length() <= 0))
		return 0;
	    return (long) rtn.length();
	}
	catch (SQLException e) {
	    throw (new IOException ("ClobReader.skip() : read failed"));
	}
    }

    public boolean ready() throws IOException {
	if (Loader.debug) Loader.log("ClobReader.ready");
	if (clob == null)
	    throw new java.io.IOException("Ready on a Closed ClobReader.");
	// Text is fetched from the Clob on demand, so an open reader always reports ready.
	return true;
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readlimit) throws IOException {
        if(Loader.debug) Loader.log("ClobReader.mark");
        if (this.clob == null)
            throw new java.io.IOException("Mark on a Closed ClobReader.");
        // A readlimit below 1 is ignored, which keeps any earlier mark.
        if(readlimit < 1)
            return;
        this.markpoint = this.clob.location();
        this.markreadlimit = readlimit;
    }

    public void reset() throws IOException {
        if (Loader.debug) Loader.log("ClobReader.reset");
        if (clob == null) throw new java.io.IOException("Reset a Closed ClobReader.");
        try {
            // Reopens with the length from the marked point to the window end, so reads stop at
            // the same end as before. Without a prior mark, markpoint holds its default of 0.
            this.clob.open(this.markpoint, (this.clob.reqlobpos() + this.clob.reqloblen()) - this.markpoint);
        }
        catch (Exception e) {
            throw (new IOException("ClobReader.reset() : Failed"));
        }
        return;
    }


}
