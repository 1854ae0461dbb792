/*
 * Adapts a Blob to OutputStream. Each write overload checks that the stream is open, validates its
 * arguments and passes the bytes to blob.setBytes. Any failure is wrapped in an IOException with a
 * fixed message. A null blob marks the stream closed, so every method throws after close,
 * including a second close.
 */
package com.pribedex.fnc;

import java.io.IOException;
import java.io.OutputStream;

public class LobOutputStream extends OutputStream {

	private Blob blob = null;

	public LobOutputStream(Blob b) {
		if (Loader.debug)
			Loader.log("LobOutputStream constructor");
		blob = b;
	}

	/*
	 * public void close()
	 */
	@Override
	public void close() throws IOException {

		if (Loader.debug)
			Loader.log("LobOutputStream.close");

		if (blob == null) {

			String err = "Try to close a Closed LobOutputStream";
			throw new IOException(err);
		}

		// Only the reference is dropped; no method of the Blob is called here.
		blob = null;
	}

	/*
	 * public void write (byte [], int, int)
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {

		if (Loader.debug)
			Loader.log("LobOutputStream.write");

		if (blob == null) {

			String err = "Write to a Closed LobOutputStream";
			throw new IOException(err);
		}

		if (b == null)
			throw new NullPointerException();

		// The check compares off + len with b.length, so a slice ending exactly at the array's end
		// is accepted.
		if (!(off >= 0 && len >= 0 && off + len <= b.length))
			throw new IndexOutOfBoundsException();

		try {

			// Every write passes position 1 with the caller's slice, and the caught exception is
			// replaced, so its cause is not kept.
			blob.setBytes(1L, b, off, len);
		} catch (Exception e) {

			String err = "LobOutputStream.write() Failed";
			throw new IOException(err);
		}
	}

	/*
	 * public void write (byte [])
	 */
	@Override
	public void write(byte[] b) throws IOException, NullPointerException {

		if (Loader.debug)
			Loader.log("LobOutputStream.write");

		if (blob == null) {

			String err = "Write to a Closed LobOutputStream";
			throw new IOException(err);
		}

		if (b == null)
			throw new NullPointerException();

		try {

			blob.setBytes(1L, b, 0, b.length);
		} catch (Exception e) {

			String err = "LobOutputStream.write() Failed";
			throw new IOException(err);
		}
	}

	/*
	 * public void write (int)
	 */
	@Override
	public void write(int b) throws IOException {

		if (Loader.debug)
			Loader.log("LobOutputStream.write");

		if (blob == null) {

			String err = "Write to a Closed LobOutputStream";
			throw new IOException(err);
		}

		try {

			byte[] by = new byte[1];
			by[0] = (byte) b;
			blob.setBytes(1L, by, 0, 1);
		} catch (Exception e) {

			String err = "LobOutputStream.write() Failed";
			throw new IOException(err);
		}
	}

	/*
	 * public void flush ()
	 */
	@Override
	public void flush() throws IOException {
		// Nothing is buffered here, so flush only reports a closed stream.
		if (Loader.debug) {
			Loader.log("LobOutputStream.flush");
		}
		if (blob == null) {
			String err = "Flush a Closed LobOutputStream";
			throw new IOException(err);
		}
	}

}
