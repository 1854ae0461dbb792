/*
 * Reads a Clob as characters within the window that starts at reqlobpos() and spans reqloblen(),
 * fetching each chunk with getSubString at location(). The single-character read delegates to the
 * array read. That read checks the window end, clamps the request and treats a null or empty
 * substring as end of stream. mark stores location() and a readlimit, and reset reopens the Clob
 * from the stored point to the window end. close closes and releases the Clob, after which every
 * method except markSupported throws IOException.
 */
package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class ClobReader extends Reader {

    private Clob clob;
    private long markpoint;
    /**
     * Count of characters still covered by the mark, or -1 when none is set; reads subtract from
     * it, but reset does not consult it.
     */
    private int markreadlimit = -1;

    public ClobReader(Clob argClob) {
        this.clob = null;
        if(Loader.debug) Loader.log("ClobReader constructor");
        this.clob = argClob;
    }

    public void close() throws IOException {
        if(Loader.debug) Loader.log("ClobReader.close");
        if(this.clob == null) throw new IOException("Try to close a Closed ClobReader.");
        this.clob.close();
        this.clob = null;
    }

    public long size() throws IOException {
        if(Loader.debug) Loader.log("ClobReader.size");
        if(this.clob == null) throw new IOException("Size of a Closed ClobReader.");
        // Returns the window length regardless of how much has been read.
        return this.clob.reqloblen();
    }

    public int available() throws IOException {
        if(Loader.debug) Loader.log("ClobReader.available");
        if(this.clob == null) throw new IOException("Call available on a Closed ClobReader.");
        int available;
        available = (int)this.clob.available();
        return available;
    }

    public int read(char[] cbuf, int offset, int length) throws IOException , NullPointerException, IndexOutOfBoundsException
    {
        if(Loader.debug) Loader.log("ClobReader.read");
        if (this.clob == null) throw new IOException("Read from a Closed ClobReader.");
        if(cbuf == null) throw new NullPointerException();
        if((offset < 0) || (length < 0) || (offset + length > cbuf.length)) throw new IndexOutOfBoundsException();
        String conStr;
        char[] readbuf;
        int count;
        if(length == 0) return 0;
        // The window ends at reqlobpos() + reqloblen(): with reqlobpos 1 and reqloblen 10,
        // location 11 reports end of stream.
        if(this.clob.location() >= (this.clob.reqlobpos() + this.clob.reqloblen())) return -1 ;
        if((this.clob.location() + length) > (this.clob.reqlobpos() + this.clob.reqloblen())){
            // At location 8 in that window a request for 5 becomes 11 - 8 = 3.
            length = (int)(this.clob.reqlobpos() + this.clob.reqloblen() - this.clob.location());
        }

        try {
            conStr = this.clob.getSubString(this.clob.location() , length);
            // return -1 if the substring is null or empty
            if ((null != conStr) && (0 < conStr.length())) {
	            readbuf = conStr.toCharArray();
	            // A substring of any length other than the clamped one is an error, so the copy
	            // below never reads past readbuf.
	            if (null == readbuf || conStr.length() != length) {
	                throw new IOException("ClobReader.read : read failed");
	            }
		        System.arraycopy(readbuf , 0 , cbuf , offset, length);
	            count = length;
	            if(this.markreadlimit >= 0) {
	                this.markreadlimit = this.markreadlimit - count;
	            }
	            return count;
        	} /* conStr != null */
        	else {
	        	/* Reached end of stream..so return -1*/
            	return -1;
	        }
        } catch (SQLException e) {
                // Only SQLException is rewrapped here; the IOException above propagates as thrown.
                if(Loader.debug) Loader.log("ClobReader read(buf) exception");
            throw new IOException("ClobReader.read : read failed");
        }
    }

    public int read(char[] cbuf) throws IOException , NullPointerException{
        if(Loader.debug) Loader.log("ClobReader.read");
        if(this.clob == null) throw new IOException("Read from a Closed ClobReader.");
        // A null cbuf fails with NullPointerException on cbuf.length before the three-argument
        // checks run.
        return read(cbuf , 0 , cbuf.length);
    }

    public int read() throws IOException {
        if(Loader.debug) Loader.log("ClobReader.read");
        if(this.clob == null) throw new IOException("Read from a Closed ClobReader.");
        char[] readbuf = new char[1];
        int count = read(readbuf , 0 , 1);
        // -1 comes straight from the array read; otherwise the char value 0..65535 is returned,
        // which never collides with -1.
        if(count == -1) return -1;
        return (int)readbuf[0];
    }

    /**
     * Returns how many characters getSubString produced from location(), at most what is left in
     * the window, or 0 when it produced none. A negative count is rejected before the Clob is
     * touched. The mark limit is not reduced.
     */
    public long skip(long skip) throws IOException , IllegalArgumentException {
        if(Loader.debug) Loader.log("ClobReader.skip");
        if(this.clob == null) throw new IOException("Skip on a Closed ClobReader.");
        if(skip < 0) throw new IllegalArgumentException();
        String constr;
        try {
            long remaining = this.clob.reqlobpos() + this.clob.reqloblen() - this.clob.location();
            if((skip == 0) || (remaining <= 0)) return 0;
            constr = this.clob.getSubString(this.clob.location() , (int)Math.min(skip, Math.min(remaining, Integer.MAX_VALUE)));
            // return 0 if the substring is null or empty
            if(null != constr && constr.length() > 0) {
                return (long)constr.length();
            }
            else {
                return 0;
            }	
        } catch (SQLException e) {
            throw new IOException("ClobReader.skip() : read failed");
        }
    }

    public boolean ready() throws IOException{
        if(Loader.debug) Loader.log("ClobReader.ready");
        if(this.clob == null) throw new IOException("Ready on a Closed ClobReader.");
        // Reports true whenever the reader is open, without asking the Clob.
        return true;
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readlimit) throws IOException {
        if(Loader.debug) Loader.log("ClobReader.mark");
        if(this.clob == null)throw new IOException("Mark on a Closed ClobReader.");
        // A limit below 1 is ignored and leaves any earlier mark in place.
        if(readlimit < 1) return;
        this.markpoint = this.clob.location();
        this.markreadlimit = readlimit;
    }

    public void reset() throws IOException{
        if(Loader.debug) Loader.log("ClobReader.reset");
        if(this.clob == null) throw new IOException("Reset a Closed ClobReader.");
        try {
            // Without a prior mark, markpoint still holds its default 0, and the reopen starts
            // there.
            this.clob.open(this.markpoint , this.clob.reqlobpos() + this.clob.reqloblen() - this.markpoint);
        } catch(Exception e) {
            throw new IOException("ClobReader.reset() : Failed");
        }
    }
}
