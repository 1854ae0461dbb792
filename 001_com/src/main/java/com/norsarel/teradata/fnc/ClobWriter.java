/*
 * Writes characters into a Clob. Every write and append form ends in setString at position 1,
 * passing either the caller's offset and length or a String built from the chars with offset 0.
 * The append forms convert their argument to a String, go through write(String) and return this
 * for chaining. close drops the Clob reference without closing it, and from then on every method
 * throws IOException.
 */
package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.Writer;

public class ClobWriter extends Writer {

    private Clob clob;

    public ClobWriter(Clob argClob) {
        this.clob = null;
        if(Loader.debug) Loader.log("ClobWriter constructor");
        this.clob = argClob;
    }

    public void close() throws IOException {
        if(Loader.debug) Loader.log("ClobWriter.close");
        if(this.clob == null) throw new IOException("Try to close a Closed Writer");
        this.clob = null;
    }

    /**
     * No buffering is done, so flush only checks that the writer is open.
     */
    public void flush() throws IOException {
        if(Loader.debug) Loader.log("ClobWriter.flush");
        if(this.clob == null) throw new IOException("Try to flush a Closed Writer");
    }

    public void write(String writebuf , int basepos , int length) throws IOException , NullPointerException , IndexOutOfBoundsException {
        if(Loader.debug) Loader.log("ClobWriter.write");
        if(this.clob == null) throw new IOException("Try to write a Closed Writer");
        if(writebuf == null) throw new NullPointerException();
        // Bounds are checked before the try, so an out-of-range slice fails with
        // IndexOutOfBoundsException and not the IOException the try would produce.
        if((basepos < 0) || (length < 0) || (basepos + length > writebuf.length())) throw new IndexOutOfBoundsException();
        try {
            // The slice goes to setString as an offset and length, so no substring is copied
            // first.
            this.clob.setString(1 , writebuf , basepos , length );
        } catch (Exception e) {
            throw new IOException("ClobWriter.write : write failed");
        }
    }

    public void write(String writebuf) throws IOException , NullPointerException {
        if(Loader.debug) Loader.log("ClobWriter.write");
        if(this.clob == null) throw new IOException("Try to write a Closed Writer");
        if(writebuf == null) throw new NullPointerException();
        try {
            this.clob.setString(1 , writebuf , 0 , writebuf.length());
        } catch (Exception e) {
            throw new IOException("ClobWriter.write : write failed");
        }
    }

    public void write(char[] cbuf, int stpos, int length) throws IOException , NullPointerException , IndexOutOfBoundsException {
        if(Loader.debug) Loader.log("ClobWriter.write");
        if(this.clob == null) throw new IOException("Try to write a Closed Writer");
        if(cbuf == null) throw new NullPointerException();
        if((stpos < 0) || (length <0) || (stpos + length > cbuf.length)) throw new IndexOutOfBoundsException();
        try {
            // The char slice is copied into a String first, so setString gets offset 0 and the
            // slice length.
            String writebuf = new String(cbuf , stpos , length);
            this.clob.setString(1 , writebuf , 0 , writebuf.length());
        } catch (Exception e) {
            throw new IOException("ClobWriter.write : write failed");
        }
    }

    public void write(char[] cbuf) throws IOException , NullPointerException {
        if(Loader.debug) Loader.log("ClobWriter.write");
        if(this.clob == null) throw new IOException("Try to write a Closed Writer");
        if(cbuf == null) throw new NullPointerException();
        try {
            String writebuf = new String(cbuf);
            this.clob.setString(1 , writebuf , 0 , writebuf.length());
        } catch (Exception e) {
            throw new IOException("ClobWriter.write : write failed");
        }
    }

    public void write(int c) throws IOException {
        if(Loader.debug) Loader.log("ClobWriter.write");
        if(this.clob == null) throw new IOException("Try to write a Closed Writer");
        try {
            char[] cbuf = new char[1];
            // The cast keeps only the low 16 bits of c, as Writer.write(int) specifies.
            cbuf[0] = (char)c;
            String writebuf = new String(cbuf);
            this.clob.setString(1 , writebuf , 0, 1);
        } catch (Exception e) {
            throw new IOException("ClobWriter.write : write failed");
        }
    }

    public java.io.Writer append(CharSequence charSequence) throws IOException , NullPointerException{
        if(Loader.debug) Loader.log("ClobWriter.append");
        if(this.clob == null) throw new IOException("Try to append a Closed Writer");
        // A null sequence is rejected outright, whereas Writer.append would write "null".
        if (charSequence == null) throw new NullPointerException();
        try {
            String seq = charSequence.toString();
            // An IOException from write is caught below and replaced by one naming append.
            write(seq);
        } catch (Exception e) {
            throw new IOException("ClobWriter.append : append failed");
        }
        return this;
    }

    public java.io.Writer append(CharSequence charSequence , int stpos , int edpos) throws IOException, NullPointerException{
        if(Loader.debug) Loader.log("ClobWriter.append");
        if(this.clob == null) throw new IOException("Try to append a Closed Writer");
        if (charSequence == null) throw new NullPointerException();
        try {
            // subSequence takes an end index, not a length, so stpos 2 and edpos 5 write three
            // characters; bad indices throw inside the try and come out as IOException.
            CharSequence subseq = charSequence.subSequence(stpos , edpos);
            String seq = subseq.toString();
            write(seq);
        } catch (Exception e) {
            throw new IOException("ClobWriter.append : append failed");
        }
        return this;
    }

    public java.io.Writer append(char characters) throws IOException  {
        if(Loader.debug) Loader.log("ClobWriter.append");
        if(this.clob == null) throw new IOException("Try to append a Closed Writer");
        try {
            // The char widens to int, so this goes through write(int) and writes one character.
            write(characters);
        } catch (Exception e) {
            throw new IOException("ClobWriter.append : append failed");
        }
        return this;
    }
}
