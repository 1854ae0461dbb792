/*
 * Writes bytes into a Clob by decoding them as US-ASCII and handing the text to setString with
 * position 1 on every call. All three write forms share that route. close only drops the reference
 * and leaves the Clob open; after it every call throws IOException.
 */
package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.OutputStream;

public class ClobAsciiOutputStream extends OutputStream {

    /* Ascii Stream Writer */
    private com.norsarel.teradata.fnc.Clob clob;

    public ClobAsciiOutputStream(com.norsarel.teradata.fnc.Clob argClob) {
        this.clob = null;
        if(Loader.debug) Loader.log("Clob AsciiOutputStream constructor");
        this.clob = argClob;
    }

    public void close() throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiOutputStream.close");
        if(this.clob == null) throw new IOException("Try to Close a Closed AsciiOutputStream");
        this.clob = null;
    }

    public void write(byte[] buf, int offset, int length) throws IOException , NullPointerException, IndexOutOfBoundsException {
        if(Loader.debug) Loader.log("ClobAsciiOutputStream.write");
        if(this.clob == null) throw new IOException("Try to write a Closed AsciiOutputStream");
        if(buf == null) throw new NullPointerException();
        if((offset < 0) || (length < 0) || ((offset + length) > buf.length)) throw new IndexOutOfBoundsException();

        try {
            // Bytes above 127 do not map in US-ASCII and decode to the replacement character
            // U+FFFD instead of failing.
            String constr = new String(buf , offset , length, "US-ASCII");
            this.clob.setString(1 , constr);
        } catch (Exception e) {
            // Any failure, including one from setString, is rewrapped without its cause.
            throw new IOException("ClobAsciiOutputStream.write : write failed");
        }
    }

    /**
     * A null buf is rejected before conversion, and the whole array is decoded as one string.
     */
    public void write(byte[] buf) throws IOException , NullPointerException {
        if(Loader.debug) Loader.log("ClobAsciiOutputStream.write");
        if(this.clob == null) throw new IOException("Try to write a Closed AsciiOutputStream");
        if(buf == null) throw new NullPointerException();

        try {
            String constr = new String(buf , 0 , buf.length, "US-ASCII");
            this.clob.setString(1 , constr);
        } catch (Exception e) {
            throw new IOException("ClobAsciiOutputStream.write : write failed");
        }
    }

    public void write(int b) throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiOutputStream.write");
        if(this.clob == null) throw new IOException("Try to write a Closed AsciiOutputStream");
        try {
            byte[] data = new byte[1];
            // Only the low 8 bits of b are kept, as OutputStream.write(int) specifies.
            data[0] = (byte)b;
            String constr = new String(data, 0, 1, "US-ASCII");
            this.clob.setString(1 , constr);
        } catch(Exception e) {
            throw new IOException("ClobAsciiOutputStream.write : failed");
        }
    }

    /**
     * Nothing is buffered here, so flush only checks that the stream is still open.
     */
    public void flush() throws IOException {
        if(Loader.debug) Loader.log("ClobAsciiOutputStream.flush");
        if(this.clob == null) throw new IOException("Try to flush a Closed AsciiOutputStream");
    }
} /* Class ClobAsciiOutputStream*/
