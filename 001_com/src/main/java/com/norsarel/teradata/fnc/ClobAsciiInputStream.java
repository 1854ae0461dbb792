/*
 * Reads a Clob as US-ASCII bytes inside the window that starts at reqlobpos() and spans
 * reqloblen() characters. Each chunk is pulled with getSubString at the Clob's current location().
 * Every read path checks the window end first and clamps the request to it, then copies the
 * encoded bytes out. mark records location() and a character budget that each read and skip
 * spends, and reset reopens the Clob at the marked point and restores the budget. After close the
 * Clob is released and every operation except markSupported and mark throws IOException.
 */
package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.InputStream;

public class ClobAsciiInputStream extends InputStream {

    /* Ascii StreamReader */
    private com.norsarel.teradata.fnc.Clob clob;
    /**
     * Clob location captured by mark; reset reopens from here to the window end.
     */
    private long markpoint;
    /**
     * Characters left before the mark lapses, or -1 when no mark is set. Reading exactly readlimit
     * leaves 0 and reset still works, but mark(4) followed by reading 5 leaves -1 and reset is
     * refused.
     */
    private int markreadlimit = -1;
    /* If markreadlimit is disabled, markreadlimit will have minus */
    /** The readlimit given to the last accepted mark call. */
    private int marklimit = -1;


    public ClobAsciiInputStream(com.norsarel.teradata.fnc.Clob argClob) {
        this.clob = null;
        if(Loader.debug) Loader.log("ClobAsciiInputStream constructor");
        this.clob = argClob;
    }

    public void close() throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.close");
        if(this.clob == null) throw new IOException("Try to close a Closed ClobAsciiInputStream.");
        // Closing the stream also closes the Clob, and a second close throws.
        this.clob.close();
        this.clob = null;
    }

    public long size() throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.size");
        if(this.clob == null) throw new IOException("Size of a Closed ClobAsciiInputStream.");
        // This is the window length, not what remains past location().
        return this.clob.reqloblen();
    }

    public int available() throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.available");
        if(this.clob == null) throw new IOException("Call available on a Closed ClobAsciiInputStream.");
        int available;
        available = (int)this.clob.available();
        return available;
    }

    public int read(byte[] buf, int offset, int length) throws IOException , NullPointerException, IndexOutOfBoundsException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.read");
        if(this.clob == null) throw new IOException("Read from a Closed ClobAsciiInputStream.");
        if(buf == null) throw new NullPointerException();
        if((offset < 0) || (length < 0) || (offset + length > buf.length)) throw new IndexOutOfBoundsException();


        String constr=null;
        byte[] data;
        
        int count = 0;
        if(length == 0) return 0;
        // The window ends at reqlobpos() + reqloblen(): with reqlobpos 1 and reqloblen 10 it ends
        // at 11, so location 11 reports end of stream.
        if(this.clob.location() >= (this.clob.reqlobpos() + this.clob.reqloblen())) return -1 ;
        
        if((this.clob.location() + length) > (this.clob.reqlobpos() + this.clob.reqloblen())){
            // Clamp to what is left: at location 8 in that window a request for 5 shrinks to 11 -
            // 8 = 3.
            length = (int)(this.clob.reqlobpos() + this.clob.reqloblen() - this.clob.location());
        }

        try {
         	constr = this.clob.getSubString(this.clob.location(), length);
            if( constr == null)
            {
                return -1;
            }
            data = constr.getBytes("US-ASCII");
            // Each character must encode to exactly one byte; any other length is reported as a
            // failure instead of copying a partial chunk.
            if(data == null || length != data.length) throw new IOException("ClobAsciiInputStream.read() Failed.");
            System.arraycopy(data,0 , buf , offset , length);
            count = length;
            
           if(this.markreadlimit >= 0) this.markreadlimit = this.markreadlimit - count;
            return count;
        } catch(Exception e) {
            // Any failure in the try, including the length mismatch above, surfaces as a new
            // IOException without its cause.
            throw new IOException("ClobAsciiInputStream.read() Failed.");
        }
    }

    public int read(byte[] buf) throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.read");
        if(this.clob == null) throw new IOException("Read from a Closed ClobAsciiInputStream.");
        return read(buf , 0 , buf.length);
    }

    /**
     * Like read(byte[], int, int), this form reports end of stream at the window end; it also
     * treats a null substring as end of stream. An empty substring makes data[0] fail, and that is
     * reported as an IOException.
     */
    public int read() throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.read");
        if(this.clob == null) throw new IOException("Read from a Closed ClobAsciiInputStream.");

        String constr = null;
        byte[] data = null;

        if(this.clob.location() >= (this.clob.reqlobpos() + this.clob.reqloblen())) return -1 ;

        try {
            constr = this.clob.getSubString(this.clob.location() , 1);
            if(constr == null)
            {
                return -1;
            }
            data = constr.getBytes("US-ASCII");
            if(data == null) throw new NullPointerException();
            // US-ASCII encoding turns unmappable characters into '?', so the byte is 0..127 and
            // cannot be mistaken for -1.
            int count = (int)data[0];
            if(this.markreadlimit >= 0) this.markreadlimit--;
            return count;
        } catch(Exception e) {
            throw new IOException("ClobAsciiInputStream.read() Failed.");
        }
    }

    public long skip(long skip) throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.skip");
        if(this.clob == null) throw new IOException("Skip operation on a Closed ClobAsciiInputStream.");
        try {
            if(skip < 0) {
                // A negative count skips nothing, which InputStream.skip permits.
                long zeroreturn = 0;
                return zeroreturn;
            }
            int tempSkip;
            long remaining = this.clob.reqlobpos() + this.clob.reqloblen() - this.clob.location();
            // Clamps the request to what is left and to int range; a negative remainder gives 0,
            // and skip 10 with 3 left reads 3.
            tempSkip = (int)Math.max(0, Math.min(skip, Math.min(remaining, Integer.MAX_VALUE)));
            byte[] skipbuffer = new byte[tempSkip];
            // Skipping goes through read, so it spends the mark budget like a read; a zero-length
            // buffer makes read return 0.
            long postion = read(skipbuffer);
			// end of stream skips nothing
			if(postion != -1 )
				return postion;
			else
            	return 0;
        } catch(Exception e) {
            throw new IOException("ClobAsciiInputStream.skip() Failed.");
        }
    }

    public void reset() throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.reset");
        if(this.clob == null) throw new IOException("Reset a Closed ClobAsciiInputStream.");
        // Reset works only while a mark is set and fewer than readlimit characters have been read
        // since; it reopens the Clob from the marked location and restores the full readlimit.
        if(this.markreadlimit < 0) throw new IOException("Mark is not set or Readlimit is over.");
        try {
            clob.open(this.markpoint , this.clob.reqlobpos() + this.clob.reqloblen() - this.markpoint);
            this.markreadlimit = this.marklimit;
        } catch(Exception e) {
            throw new IOException("ClobReader.reset() : Failed");
        }
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(int readlimit) {
        if(Loader.debug) Loader.log("ClobAsciiInputStream.mark");
        if(this.clob == null) return;
        // Limits below 1 and a closed stream are ignored without error and leave any earlier mark
        // in place.
        if(readlimit < 1) return;
        this.markpoint = this.clob.location();
        this.markreadlimit = readlimit;
        this.marklimit = readlimit;
    }
}
