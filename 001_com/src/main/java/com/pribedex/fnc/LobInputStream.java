package com.pribedex.fnc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the Blob window that starts at reqlobpos() and spans reqloblen() bytes. A null blob marks
 * the stream as closed. After that, every method except mark and markSupported throws IOException.
 */
public class LobInputStream extends InputStream {
	private long markpoint;

	/**
	 * -1 means no mark is set. Each read subtracts the bytes it returned, so reset works only
	 * while the value stays at 0 or above. Reading exactly readlimit bytes leaves 0, which is
	 * still valid.
	 */
	private int markreadlimit = -1;

	/** The readlimit given to the last accepted mark call. */
	private int marklimit = -1;

	private Blob blob = null;

	public LobInputStream(Blob b) {
		if (Loader.debug)
			Loader.log("LobInputStream constructor");
		blob = b;
	};

	/*
	 * public long size();
	 */
	public long size() throws IOException {
		if (Loader.debug)
			Loader.log("LobInputStream.size()");

		long len;
		if (blob == null) {
			String err = "Size of a Closed LobInputStream.";
			throw new IOException(err);
		}
		len = blob.reqloblen();
		return len;
	}

	/*
	 * public void close()
	 */
	@Override
	public void close() throws IOException {

		if (Loader.debug)
			Loader.log("LobInputStream.close()");

		if (blob == null) {

			String err = "Try to close a Closed LobInputStream.";
			throw new IOException(err);
		}
		// A second close throws, because blob is already null.
		blob.close();
		blob = null;
		return;
	}

	/*
	 * public int available()
	 */

	@Override
	public int available() throws IOException {

		if (Loader.debug)
			Loader.log("LobInputStream.available()");

		if (blob == null) {

			String err = "Call available on a Closed LobInputStream.";
			throw new IOException(err);
		}
		return (int) blob.available();
	}

	/*
	 * public int read (byte [], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {

		if (Loader.debug)
			Loader.log("LobInputStream read bytes");

		byte[] ret;
		if (blob == null) {

			String err = "Read from a Closed LobInputStream.";
			throw new IOException(err);
		}

		if (b == null)
			throw new NullPointerException();

		if (!(off >= 0 && len >= 0 && off + len <= b.length))
			throw new IndexOutOfBoundsException();

		// Read 0 byte
		if (len == 0)
			return 0;

		// read past EOF
		if (blob.location() >= blob.reqlobpos() + blob.reqloblen())
			return -1;

		// read crosses EOF
		int realreadlen = len;
		// Clamps the read to the bytes left before the window end. With reqlobpos 1 and reqloblen
		// 100, location 95 and len 10 read 6 bytes.
		if (blob.location() + len > blob.reqlobpos() + blob.reqloblen()) {

			realreadlen = (int) (blob.reqlobpos() + blob.reqloblen() - blob
					.location());
		}

		// Any failure, including the length check below, surfaces as the same IOException without
		// its cause.
		try {

			ret = blob.getBytes(blob.location(), realreadlen);
			// A null or short result counts as a failure, not as a partial read.
			if (ret == null || ret.length != realreadlen) {

				String err = "LobInputStream.read() Failed.";
				throw new IOException(err);
			}
			System.arraycopy(ret, 0, b, off, realreadlen);
			// update readlimit
			if (markreadlimit >= 0)
				markreadlimit -= realreadlen;
		} catch (Exception e) {

			String err = "LobInputStream.read() Failed.";
			throw new IOException(err);
		}
		return realreadlen;
	}

	/*
	 * public int read(bytes[])
	 */

	@Override
	public int read(byte[] b) throws IOException {

		if (blob == null) {
			String err = "Read from a Closed LobInputStream.";
			throw new IOException(err);
		}
		return read(b, 0, b.length);
	}

	/*
	 * public int read()
	 */

	@Override
	public int read() throws IOException {

		if (blob == null) {
			String err = "Read from a Closed LobInputStream.";
			throw new IOException(err);
		}

		byte[] b = new byte[1];
		if (read(b, 0, 1) == -1)
			return -1;

		// The mask gives 0..255, so a 0xFF byte cannot be mistaken for -1 at end of stream.
		return b[0] & 0xFF;
	}

	/*
	 *
	 * public long skip()
	 */
	@Override
	public long skip(long n) throws IOException {
		if (blob == null) {
			String err = "Skip on a Closed LobInputStream.";
			throw new IOException(err);
		}
		try {
			// A negative n skips nothing. Otherwise n bytes are read into a throwaway buffer, and
			// the count actually read is returned, or 0 at end.
			if (n < 0)
				return 0;
			long rem = (blob.reqlobpos() + blob.reqloblen()) - blob.location();
			if (n > rem)
				n = Math.max(rem, 0);
			byte[] b = new byte[(int) n];
			long ret = read(b);
			if (ret != -1)
				return ret;
			return 0;
		} catch (Exception e) {
			String err = "LobInputStream.skip() Failed.";
			throw new IOException(err);
		}
	}

	/**
	 * Returns to the marked position. Fails when no mark is set or more than
	 * readlimit bytes were read since the mark.
	 */
	@Override
	public void reset() throws IOException {
		if (blob == null) {
			String err = "Reset a Closed LobInputStream.";
			throw new IOException(err);
		}
		if (markreadlimit < 0) {
			String err = "Mark is not set or Readlimit is over.";
			throw new IOException(err);
		}
		try {
			// Reopens at the marked location, up to the old window end, and restores the full
			// readlimit of the mark.
			blob.open(markpoint, (blob.reqlobpos() + blob.reqloblen()) - markpoint);
			markreadlimit = marklimit;
		} catch (Exception e) {
			String err = "LobInputStream.reset() Failed.";
			throw new IOException(err);
		}

	}

	/*
	 * public boolean markSupported ()
	 */
	@Override
	public boolean markSupported() {
		return true;
	}

	/*
	 * public void mark(int readlimit)
	 */
	@Override
	public void mark(int readlimit) {
		if (blob == null)
			return;
		// A readlimit below 1 keeps any earlier mark.
		if (readlimit < 1)
			return;
		markpoint = blob.location();
		markreadlimit = readlimit;
		marklimit = readlimit;
	}

}
