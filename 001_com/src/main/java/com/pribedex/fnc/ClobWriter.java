/*
 * Adapts a Clob to a character Writer: every write and append form ends in clob.setString with
 * position 1 and an offset and length into a String. The char-array and int overloads build a
 * String first, and the append forms call the write methods, so the bounds and closed checks live
 * in the write paths. A null clob field marks the writer closed, after which close, flush, write
 * and append all throw IOException.
 */
package com.pribedex.fnc;

import java.io.IOException;
import java.io.Writer;

public class ClobWriter extends Writer {
    private Clob clob = null;

    public ClobWriter(Clob clob) {
	if(Loader.debug) Loader.log("ClobWriter constructor");
	this.clob = clob;
    }

    public void close() throws IOException {
	if (Loader.debug) Loader.log("ClobWriter.close");
	if (clob == null) throw new IOException("Try to close a Closed Writer");
	// Only the reference is dropped; the Clob is not closed here.
	clob = null;
    }

    public void flush() throws IOException {
	if (Loader.debug) Loader.log("ClobWriter.flush");
	// Nothing is buffered, so flush only checks that the writer is open.
	if (clob == null) throw new IOException("Try to flush a Closed Writer");
    }

    public void write(String str, int off, int len)
    throws IOException, NullPointerException, IndexOutOfBoundsException {
	if (Loader.debug) Loader.log("ClobWriter.write");
	if (clob == null) throw new IOException("Try to write a Closed Writer");
	if (str == null) throw new NullPointerException();
	// A negative offset or length, or a range past the end of str, is rejected before the Clob is
	// touched.
	if ((off < 0) || (len < 0) || ((off+len) > str.length()))
	    throw new IndexOutOfBoundsException();

	try {
	    clob.setString(1L,str,off,len);
	}
	catch (Exception e) {
	    // Any failure from setString is rethrown as this IOException.
	    throw new IOException("ClobWriter.write : write failed");
	}
    }

    public void write(String str)
    throws IOException, NullPointerException {
	if (Loader.debug) Loader.log("ClobWriter.write");
	if (clob == null) throw new IOException("Try to write a Closed Writer");
	if (str == null) throw new NullPointerException();

	try {
	    clob.setString(1L,str,0,str.length());
	}
	catch (Exception e) {
	    throw new IOException("ClobWriter.write : write failed");
	}
    }

    public void write(char[] cbuf, int off, int len)
    throws IOException, NullPointerException, IndexOutOfBoundsException {
	if (Loader.debug) Loader.log("ClobWriter.write");
	if (clob == null) throw new IOException("Try to write a Closed Writer");
	if (cbuf == null) throw new NullPointerException();
	if ((off < 0) || (len < 0) || ((off+len) > cbuf.length))
	    throw new IndexOutOfBoundsException();

	try {
	    // Only the requested range is copied, so setString receives offset 0 and the full copied
	    // length.
	    String a = new String (cbuf, off, len);
	    clob.setString(1L,a,0,a.length());
	}
	catch (Exception e) {
	    throw new IOException("ClobWriter.write : write failed");
	}
    }

    public void write(char[] cbuf)
    throws IOException, NullPointerException {
	if (Loader.debug) Loader.log("ClobWriter.write");
	if (clob == null) throw new IOException("Try to write a Closed Writer");
	if (cbuf == null) throw new NullPointerException();

	try {
	    String a = new String (cbuf);
	    clob.setString(1L,a,0,a.length());
	}
	catch (Exception e) {
	    throw new IOException("ClobWriter.write : write failed");
	}
    }

    public void write(int c) throws IOException {
	if (Loader.debug) Loader.log("ClobWriter.write");
	if (clob == null) throw new IOException("Try to write a Closed Writer");
	try {
                char[] tmp = new char[1];
                // The int is narrowed to its low 16 bits, the single UTF-16 unit that
                // Writer.write(int) writes.
                tmp[0] = (char)c;
		String a = new String (tmp);
		clob.setString(1L,a,0, 1);
	}
	catch (Exception e) {
	    throw new IOException("ClobWriter.write : write failed");
	}
    }

   public java.io.Writer append(CharSequence csq)
   throws IOException, NullPointerException {
	if (Loader.debug) Loader.log("ClobWriter.append");
	if (clob == null) throw new IOException("Try to append a Closed Writer");
	if (csq == null) throw new NullPointerException();

	try {
		// Any exception from the write, including one from toString, is rewrapped as IOException.
		write(csq.toString());
	}
	catch (Exception e) {
	    throw new IOException("ClobWriter.append : append failed");
	}
	// Returns this so calls can be chained.
	return this;
    }

   public java.io.Writer append(CharSequence csq, int start, int end)
   throws IOException, NullPointerException {
	if (Loader.debug) Loader.log("ClobWriter.append");
	if (clob == null) throw new IOException("Try to append a Closed Writer");
	if (csq == null) throw new NullPointerException();

	try {
		// Takes characters start through end-1; bad indices from subSequence are also reported as
		// IOException rather than IndexOutOfBoundsException.
		write(csq.subSequence(start,end).toString());
	}
	catch (Exception e) {
	    throw new IOException("ClobWriter.append : append failed");
	}
	return this;
    }

   public java.io.Writer append(char c) throws IOException {
	if (Loader.debug) Loader.log("ClobWriter.append");
	if (clob == null) throw new IOException("Try to append a Closed Writer");
	try {
		// c widens to int and goes through write(int), which narrows it back unchanged.
		write(c);
	}
	catch (Exception e) {
	    throw new IOException("ClobWriter.append : append failed");
	}
	return this;
    }

}
