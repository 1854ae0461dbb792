package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that hands every write straight to Blob.setBytes with position argument 1. Nothing
 * is kept here between calls.
 */
public class LobOutputStream extends OutputStream {
    
    private Blob blob = null;

	public LobOutputStream(Blob blob_) {
		if (Loader.debug) Loader.log("LobOutputStream constructor");
		blob = blob_;
	}
	
	/*
     * Closes this output stream.
     *
     * Once this stream has been closed, further write() or flush() calls will
     * throw an IOException. Closing a previously closed stream throws an
     * IOException as well.
     */
	public void close() throws IOException
	{
		if (Loader.debug) Loader.log("LobOutputStream.close");
		if(blob == null) {
			throw new IOException("Try to close a Closed LobOutputStream");
		}
		// The blob is dropped but not closed, unlike in LobInputStream. Later calls see null and
		// throw.
		blob = null;
	}
	
	/*
     * Writes length bytes from the specified byte array to this stream.
     * Starting from the specified position in the buffer.
     */
	public void write(byte[] buffer, int offset, int len) throws IOException, NullPointerException, IndexOutOfBoundsException
	{
		if (Loader.debug) Loader.log("LobOutputStream.write");
		if(blob == null) {
			throw new IOException("Write to a Closed LobOutputStream");
		}
		if (buffer == null) {
            throw new NullPointerException();
        }
		// Bounds are checked before the blob is called, so a bad range never reaches setBytes.
		if (offset < 0 || len < 0 || offset + len > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
		// Any failure from setBytes is rethrown as an IOException without its cause.
		try {
			blob.setBytes(1, buffer, offset, len);
		}
		catch (Exception e) {
			throw new IOException("LobOutputStream.write() Failed");
		}
	}
	
	/*
     * Writes the entire byte array to this stream.
     *
     * It is equivalent to:
     *    write(buffer, 0, buffer.length).
     */
	public void write(byte[] buffer) throws IOException, NullPointerException
	{
		if (Loader.debug) Loader.log("LobOutputStream.write");
		if(blob == null) {
			throw new IOException("Write to a Closed LobOutputStream");
		}
		if (buffer == null) {
            throw new NullPointerException();
        }
		try {
			blob.setBytes(1, buffer, 0, buffer.length);
		}
		catch (Exception e) {
			throw new IOException("LobOutputStream.write() Failed");
		}
	}
	
	/*
     * Writes a single byte to this stream.  Only the least significant byte of
     * the integer oneByte is written to the stream. The high three bytes of
     * oneByte are ignored.
     */
	public void write(int oneByte) throws IOException
	{
		if (Loader.debug) Loader.log("LobOutputStream.write");
		if(blob == null) {
			throw new IOException("Write to a Closed LobOutputStream");
		}
		try {
			byte[] buffer = new byte[1];
			// The cast keeps only the low eight bits; e.g. 0x1FF is written as 0xFF.
			buffer[0] = (byte)oneByte;
			blob.setBytes(1, buffer, 0, 1);
		}
		catch (Exception e) {
			throw new IOException("LobOutputStream.write() Failed");
		}
	}
	
	/*
     * Nothing is buffered here; only checks that the stream is still open.
     */
	public void flush() throws IOException
	{
		if (Loader.debug) Loader.log("LobOutputStream.flush");
		if(blob == null) {
			throw new IOException("Flush a Closed LobOutputStream");
		}
	}

} // End of LobOutputStream class.
