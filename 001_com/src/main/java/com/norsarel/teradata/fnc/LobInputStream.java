package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over a Blob's requested range, from reqlobpos for reqloblen bytes. Once closed,
 * blob is null and every call except mark and markSupported throws IOException.
 */
public class LobInputStream extends InputStream {
    
    private Blob blob = null;
    private long markpoint;
    /**
     * -1 means no mark. Each read lowers it by the count read, and reset() refuses once it is
     * negative.
     */
    private int markreadlimit = -1;
    /** The readlimit given to the last accepted mark call. */
    private int marklimit = -1;
    
	public LobInputStream(Blob blob_) {
		if (Loader.debug) Loader.log("LobInputStream constructor");
		blob = blob_;
	}
	
	public long size() throws IOException
	{
		if (Loader.debug) Loader.log("LobInputStream.size()");
		if(blob == null) {
			throw new IOException("Size of a Closed LobInputStream.");
		}
		return blob.reqloblen();
	}
	
	/*
     * Closes this input stream and the underlying blob.
     *
     * Once this stream has been closed, further read(), available(), reset(),
     * or skip() calls will throw an IOException. Closing a previously closed
     * stream throws an IOException as well.
     */
	public void close() throws IOException
	{
		if (Loader.debug) Loader.log("LobInputStream.close()");
		if(blob == null) {
			throw new IOException("Try to close a Closed LobInputStream.");
		}
		blob.close();
		blob = null;
	}
	
	/*
     * Returns an estimate of the number of bytes that can be read (or skipped
     * over) from this input stream without blocking by the next invocation of
     * a method for this input stream. The next invocation might be the same
     * thread or another thread. A single read or skip of this many bytes will
     * not block, but may read or skip fewer bytes.
     *
     * Note that while some implementations of {@code InputStream} will return
     * the total number of bytes in the stream, many will not.  It is
     * never correct to use the return value of this method to allocate
     * a buffer intended to hold all data in this stream.
     */
	public int available() throws IOException
	{
		if (Loader.debug) Loader.log("LobInputStream.available()");
		if(blob == null) {
			throw new IOException("Call available on a Closed LobInputStream.");
		}
		return (int)blob.available();
	}
	
	/*
     * Reads at most length bytes from this stream and stores them in the byte
     * array buffer starting at offset.
     *
     * Returns the number of bytes actually read or -1 if the end of the stream
     * has been reached.
    */
	public int read(byte[] buffer, int offset, int len) throws IOException, NullPointerException, IndexOutOfBoundsException
	{
		if (Loader.debug) Loader.log("LobInputStream read bytes");
		if(blob == null) {
			throw new IOException("Read from a Closed LobInputStream.");
		}
		if (buffer == null) {
            throw new NullPointerException();
        }
		if (offset < 0 || len < 0 || offset + len > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
		if (len == 0) {
            return 0;
        }
		// End of stream is the first position past the requested range, reqlobpos + reqloblen.
		if (blob.location() >= blob.reqlobpos() + blob.reqloblen()) return -1;
		
		int count;
		// Clamp the read to what is left of the range. E.g. pos 100, len 50 and location 140 with
		// a request of 20 gives count 10.
		if (blob.location() + len > blob.reqlobpos() + blob.reqloblen())
			count = (int)(blob.reqlobpos() + blob.reqloblen() - blob.location());
		else
			count = len;
		// Any exception inside, including the one thrown for a short result, is replaced by a new
		// IOException that carries no cause.
		try {
			byte[] resultBytes = blob.getBytes(blob.location(), count);
			// A null or short result counts as a failure, not as a partial read.
			if (resultBytes != null && resultBytes.length == count) {
				System.arraycopy(resultBytes, 0, buffer, offset, count); 
				if (this.markreadlimit >= 0)
					markreadlimit -= count;
				return count;
			}
			else {
				throw new IOException("LobInputStream.read() Failed.");
			} 
		}
		catch (Exception e) {
			throw new IOException("LobInputStream.read() Failed.");
		}
	}
	
	/*
     * Reads at most length bytes from this stream and stores them in the byte
     * array buffer starting at position 0.
     */
	public int read(byte[] buffer) throws IOException
	{
		if(blob == null) {
			throw new IOException("Read from a Closed LobInputStream.");
		}
		return this.read(buffer, 0, buffer.length);
	}
	
	/*
     * Reads a single byte from this stream and returns it as an integer in the
     * range from 0 to 255. Returns -1 if the end of the stream has been
     * reached.
     */
	public int read() throws IOException
	{
		if(blob == null) {
			throw new IOException("Read from a Closed LobInputStream.");
		}
		byte[] buffer = new byte[1];
		if (this.read(buffer, 0, 1) == -1) {
			return -1;
		}
		// Mask so byte 0xFF becomes 255 rather than -1, which would read as end of stream.
		return buffer[0] & 0xFF;
	}
	
	/**
	 * Skips by reading up to len bytes into a scratch array. Returns the count read, or 0 at end
	 * of stream or for a negative len.
	 */
	public long skip(long len) throws IOException
	{
		if(blob == null) {
			throw new IOException("Skip on a Closed LobInputStream.");
		}
		try {
			if (len < 0) {
	            return 0;
	        }
			
			long remaining = blob.reqlobpos() + blob.reqloblen() - blob.location();
			if (remaining <= 0) {
				return 0;
			}
			byte[] nullbuf = new byte[(int)Math.min(Math.min(len, remaining), Integer.MAX_VALUE)];
			long iret = this.read(nullbuf);
			if (iret != -1) return iret;
			else return 0;
		} catch (Exception e) {
			throw new IOException("LobInputStream.skip() Failed.");
		}
	}
	
	public boolean markSupported()
	{
		return true;
	}
	
	/**
	 * Ignored on a closed stream or when readlimit is below 1; any earlier mark then stays in
	 * place.
	 */
	public void mark(int readlimit)
	{
		if(blob == null) {
			return;
		}
		if (readlimit < 1) {
			return;
		}
		markpoint = blob.location();
		markreadlimit = readlimit;
		marklimit = readlimit;
	}
	
	public void reset() throws IOException
	{
		if(blob == null) {
			throw new IOException("Reset a Closed LobInputStream.");
		}
		if (this.markreadlimit < 0) {
			throw new IOException("Mark is not set or Readlimit is over.");
		}
		try {
			// Repositions by reopening the blob at the marked location, up to the old window end,
			// and restores the full readlimit of the mark.
			blob.open(markpoint, blob.reqlobpos() + blob.reqloblen() - markpoint);
			markreadlimit = marklimit;
		} catch (Exception e) {
			throw new IOException("LobInputStream.reset() Failed.");
		}
	}

} // End of LobInputStream class.
