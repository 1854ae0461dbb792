/*
 * Exposes a Clob as a byte InputStream. It reads characters through getSubString at the Clob's
 * current location and encodes them as US-ASCII. Every read is bounded by the window that ends at
 * reqlobpos plus reqloblen, and at that end reads yield -1. Mark and reset work as a pair: mark
 * records the location and a readlimit, each read lowers the remaining limit, and reset reopens
 * the Clob at the marked point while the limit is still non-negative. A null clob field marks the
 * stream closed, and every method except mark and markSupported then throws IOException.
 */
package com.pribedex.fnc;

import java.io.IOException;
import java.io.InputStream;

public class ClobAsciiInputStream extends InputStream {
    private Clob clob = null;
    /**
     * Clob location saved by the last accepted mark; reset reopens from here.
     */
    private long markpoint;
    /**
     * Bytes still allowed before the mark expires; -1 means no mark, and once reads drive it below
     * zero reset refuses.
     */
    private int markreadlimit = -1;
    /** The readlimit given to the last accepted mark call. */
    private int marklimit = -1;

    public ClobAsciiInputStream(Clob clob) {
	if(Loader.debug) Loader.log("ClobAsciiInputStream constructor");
	this.clob = clob;
    }

    public void close() throws java.io.IOException {
	if (Loader.debug) Loader.log("ClobAsciiInputStream.close");
	if (clob == null) throw new java.io.IOException("Try to close a Closed ClobAsciiInputStream.");
	clob.close();
	clob = null;
    }

    public long size() throws java.io.IOException {
	if (Loader.debug) Loader.log("ClobAsciiInputStream.size");
	if (clob == null) throw new java.io.IOException("Size of a Closed ClobAsciiInputStream.");
	return clob.reqloblen();
    }

    public int available() throws java.io.IOException {
	if (Loader.debug) Loader.log("ClobAsciiInputStream.available");
	if (clob == null) throw new java.io.IOException("Call available on a Closed ClobAsciiInputStream.");
	return (int) clob.available();
    }

    public int read(byte[] b, int first, int subsize) throws IOException, NullPointerException, IndexOutOfBoundsException {
	if (Loader.debug) Loader.log("ClobAsciiInputStream.read");
	if (clob == null) throw new java.io.IOException("Read from a Closed ClobAsciiInputStream.");
	if (b == null) throw (new NullPointerException());
	if ((first < 0) || (subsize < 0) || ((first+subsize) > b.length))
	    throw (new IndexOutOfBoundsException());

	if (subsize == 0) return 0;

	// At or past the window end the stream is exhausted; the zero-length check above comes first,
	// so an empty request returns 0 even at the end.
	if (clob.location() >= (clob.reqlobpos() + clob.reqloblen()))
	    return -1;

	int size = subsize;
	// Clamp to what is left in the window. Example: reqlobpos 1 and reqloblen 10 give end 11; at
	// location 8 a request for 5 becomes 11 - 8 = 3.
	if ((clob.location() + subsize) > (clob.reqlobpos() + clob.reqloblen()))
	    size = (int) ((clob.reqlobpos() + clob.reqloblen()) - clob.location());

	try {
	    String rtn = clob.getSubString(clob.location(),size);
	    if (rtn == null) return -1;
	    byte[] temp = rtn.getBytes("US-ASCII");
	    // A string of any length other than size fails the read rather than copying a partial or
	    // overflowing range.
	    if((temp == null) || (size != temp.length))
		    throw (new IOException("ClobAsciiInputStream.read() Failed."));
	    System.arraycopy(temp, 0, b, first, size);
            // Only a live mark is counted down; at -1 (no mark) the value is left as is.
            if(this.markreadlimit >= 0) {
                this.markreadlimit -= size;
            }
	    return size;
	}
	catch (Exception e) {
	    // Every failure in the block, including the length check, surfaces as this one
	    // IOException.
	    throw (new IOException("ClobAsciiInputStream.read() Failed."));
	}
    }

    public int read(byte[] b) throws IOException {
	if (Loader.debug) Loader.log("ClobAsciiInputStream.read");
	if (clob == null) throw new java.io.IOException("Read from a Closed ClobAsciiInputStream.");
	// b.length is read after the closed check, so a null array fails here with
	// NullPointerException.
	return read(b, 0, b.length);
    }

    public int read() throws IOException {
	if (Loader.debug) Loader.log("ClobAsciiInputStream.read");
	if (clob == null) throw new java.io.IOException("Read from a Closed ClobAsciiInputStream.");

	if (clob.location() >= (clob.reqlobpos() + clob.reqloblen()))
	    return -1;

	try {
	    String rtn = clob.getSubString(clob.location(),1);
	    if (rtn == null) return -1;
	    byte[] temp = rtn.getBytes("US-ASCII");
	    if(temp == null)
		    throw (new NullPointerException());
            if(this.markreadlimit >= 0) {
                this.markreadlimit--;
            }
	    // The byte is widened to int; US-ASCII encoding gives values 0 to 127, so the result stays
	    // non-negative.
	    return (int) temp[0];
	}
	catch (Exception e) {
	    throw (new IOException("ClobAsciiInputStream.read() Failed."));
	}
    }

    public long skip(long n) throws IOException {
	if (Loader.debug) Loader.log("ClobAsciiInputStream.skip");
	if (clob == null) throw new java.io.IOException("Skip operation on a Closed ClobAsciiInputStream.");
	try {
	    // Negative counts skip nothing.
	    if (n < 0) return 0;
	    long rem = (clob.reqlobpos() + clob.reqloblen()) - clob.location();
	    // Clamp n to the bytes left, with a negative remainder becoming 0. Example: end 11,
	    // location 8, skip(5) clamps to 3.
	    if (n > rem) n = Math.max(rem, 0);
	    // Skipping reads into a throwaway array, so it counts down a live mark like any read; an n
	    // of 0 reads nothing and returns 0.
	    long ret = read(new byte[(int) n]);
	    return ((ret != -1) ? ret : 0);
	}
	catch (Exception e) {
	    throw (new IOException("ClobAsciiInputStream.skip() Failed."));
	}
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readlimit){
        if(Loader.debug) Loader.log("ClobAsciiInputStream.mark");
        if (this.clob == null)
            return;
        // A readlimit below 1 leaves any earlier mark in place.
        if(readlimit < 1)
            return;
        this.markpoint = this.clob.location();
        this.markreadlimit = readlimit;
        this.marklimit = readlimit;
    }

    public void reset() throws IOException {
        if (Loader.debug) Loader.log("ClobAsciiInputStream.reset");
        if (clob == null) throw new java.io.IOException("Reset a Closed ClobAsciiInputStream.");
        // Throws when no mark was ever accepted or when reads have used up more than its
        // readlimit.
        if (this.markreadlimit < 0) throw new java.io.IOException("Mark is not set or Readlimit is over.");

        try {
            // Repositions by reopening the Clob at the marked point. The mark stays set after a
            // reset, with its full readlimit.
            this.clob.open(this.markpoint, (this.clob.reqlobpos() + this.clob.reqloblen()) - this.markpoint);
            this.markreadlimit = this.marklimit;
        }
        catch (Exception e) {
            throw (new IOException("ClobReader.reset() : Failed"));
        }
        return;
    }


}
