/*
 * Wraps a database LOB locator as a java.sql.Clob for Java UDF and XSP code, reading, measuring,
 * searching and appending its characters through native FNC calls. Each native call goes through
 * the thread's FNCSecInt when JServer.on_hybrid is set at construction, or through a new FNCcall
 * otherwise. Reads use a context opened by open() over a window of 1-based character positions.
 * getSubString and position share one cursor (cur_pos) and one byte buffer; because FNC_LobRead
 * takes no position, they move forward by reading and discarding data and move backward by
 * reopening. LATIN data takes one byte per character and UNICODE two, so counts are doubled or
 * halved at each native call.
 */
package com.norsarel.teradata.fnc;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Serialization goes only through writeObject and readObject below, which store the character set
 * and a persistent reference and rebuild the locator from it; all read state is transient and
 * starts over after deserializing.
 */
public class Clob implements java.sql.Clob, java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Handle passed to every native call; it stays -1 only if no constructor or readObject has set
	 * it.
	 */
	private transient int LobLocatorPtr = -1;
	/**
	 * Per-thread FNCSecInt in hybrid mode; null means each native call is made on a fresh FNCcall
	 * instead.
	 */
	private transient FNCSecInt fnc = null;
	/**
	 * Id of the read context from open(); -1 means none is open, and close() releases it only when
	 * it is 0 or more.
	 */
	private transient int ctxid = -1;
	/**
	 * First character (1-based) and character count of the open read window; the count is what
	 * FNC_LobOpen granted, halved for UNICODE.
	 */
	private transient long RequestedLobStart = -1;
	private transient long RequestedLobLength = 0;
	/**
	 * Inclusive character positions held in buffer, both -1 when it is empty; buffer holds two
	 * bytes per character for UNICODE.
	 */
	private transient long buf_beg_pos = -1;
	private transient long buf_end_pos = -1;
	private transient byte buffer[] = null;
	/**
	 * Character position that the next returned data starts at; -1 when no context is open.
	 */
	private transient long cur_pos = -1;
	/**
	 * Used halved as a character bound: the default stream length and the largest length that open
	 * and getSubString accept.
	 */
	private static final long MaxLobLen = 2097088000L;
	/**
	 * Byte size of each read chunk in getSubString and the smallest read window in position.
	 */
	private static final long MaxBufSz = 64000L;
	private static final int EVLLATIN1 = 1;
	private static final int EVLUNICODE = 2;
	private static final int EVLSJIS = 3;
	private static final int EVLGRAPHIC = 4;
	private static final int EVLKANJI1 = 5;
	/**
	 * Only EVLLATIN1 and EVLUNICODE are handled; any other value makes reads, writes, length and
	 * open throw the character-set error.
	 */
	private int LobCharSet = EVLLATIN1;
	
	protected static final int ERRUDFJAVALOBGET = 7851;
	protected static final int ERRUDFJAVALOBWRT = 7852;
	protected static final int ERRUDFJAVACLOBCHARSET = 7853;
	protected static final int ERRUDFJAVALOBREF = 7854;
	protected static final int ERRUDFJAVALOBLOC = 7855;
	protected static final int ERRUDFJAVAJVMOUTOFMEM = 7856;
	protected static final int ERRUDFJAVALOBACCESS = 7857;
	protected static final int ERRUDFJAVALOBFUNCNOTSUP = 7858;
	protected static final int ERRUDFJAVALOBFUNCINVPARAM = 7859;
	protected static final int ERRUDFJAVALOBCRTWITHNOLOBOUT = 7862;
	protected static final int ERRUDFJAVALOBCRTWRNUDFTYPE = 7863;
	protected static final int ERRUDFJAVALOBCRTWRNAGGRINVP = 7864;
	protected static final int ERRUDFJAVALOBCRTCTXNOTAVAIL = 7865;
	protected static final int ERRUDFJAVALOBCRTWRNLOBTYPE = 7866;
	
	protected static final String STR_ERRUDFJAVALOBGET = "Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.";
	protected static final String STR_ERRUDFJAVALOBWRT = "Java Blob/Clob methods in a Java XSP/UDF failed while writing data into a lob.";
	protected static final String STR_ERRUDFJAVACLOBCHARSET = "Java Clob methods in a Java XSP/UDF failed because the character set is not supported.";
	protected static final String STR_ERRUDFJAVALOBREF = "Java XSP/UDF called a Java Blob/Clob method with invalid persistent object references.";
	protected static final String STR_ERRUDFJAVALOBLOC = "Java XSP/UDF called a Java Blob/Clob method with with invalid locators.";
	protected static final String STR_ERRUDFJAVAJVMOUTOFMEM = "Java XSP/UDF failed because available JVM heap memory has run out.";
	protected static final String STR_ERRUDFJAVALOBACCESS = "Java Blob/Clob methods in a Java XSP/UDF failed to open a lob for read and write.";
	protected static final String STR_ERRUDFJAVALOBFUNCNOTSUP = "Java XSP/UDF was calling a Blob/Clob method which is not supported in this release.";
	protected static final String STR_ERRUDFJAVALOBFUNCINVPARAM = "Java XSP/UDF called a Java Blob/Clob method with invalid parameters.";
	protected static final String STR_ERRUDFJAVALOBCRTWITHNOLOBOUT = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob.";
	protected static final String STR_ERRUDFJAVALOBCRTWRNUDFTYPE = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF which is neither a scalar UDF nor an aggregate UDF.";
	protected static final String STR_ERRUDFJAVALOBCRTWRNAGGRINVP = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF but the call is not in the AGR_FINAL phase.";
	protected static final String STR_ERRUDFJAVALOBCRTCTXNOTAVAIL = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() failed because the context of the calling is unknown due to Java UDF subsystem error.";
	protected static final String STR_ERRUDFJAVALOBCRTWRNLOBTYPE = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which is not of the correct lob type for return.";
	
	/**
	 * Fixes fnc before any native call can be made, the same way in every constructor; the
	 * character set defaults to LATIN.
	 */
	protected Clob(int locator)
	{
		LobLocatorPtr = locator;
		LobCharSet = EVLLATIN1;
		if (JServer.on_hybrid)
			fnc = ServerThread.getThreadFNCSecInt();
		else
			fnc = null;
		if (Loader.debug)
		{
			Loader.log( "ClobConstructor: " + LobLocatorPtr +  " with charset =" + getCharSetName() );
		}
	}
	
	protected Clob(int locator, int charSet)
	{
		LobLocatorPtr = locator;
		LobCharSet = charSet;
		if (JServer.on_hybrid)
			fnc = ServerThread.getThreadFNCSecInt();
		else
			fnc = null;
		if (Loader.debug)
		{
			Loader.log( "ClobConstructor: " + LobLocatorPtr +  " with charset =" + getCharSetName() );
		}
	}
	
	/**
	 * Gives a name only for the two handled sets and is used only in debug logging.
	 */
	protected String getCharSetName()
	{
		switch (LobCharSet)
		{
		case EVLUNICODE:
			return new String( "UNICODE" );
		case EVLLATIN1:
			return new String( "LATIN" );
		default:
			return new String( "Invalid Character Set" );
		}
	}
	
	protected int Locator() 
	{	
		if (Loader.debug) Loader.log( "Clob.Locator : " + LobLocatorPtr );
		return LobLocatorPtr;
	}
	
	/**
	 * Turns a persistent reference into a live locator; the character set keeps the field default,
	 * LATIN.
	 */
	protected Clob(byte ref[])
	{
		
		if (Loader.debug)
		{
			Loader.log( "ClobConstructor(Persistent Ref): " + ref.length );
		}
		if (JServer.on_hybrid)
			fnc = ServerThread.getThreadFNCSecInt();
		else
			fnc = null;
		if (fnc == null)
			LobLocatorPtr = new FNCcall().FNC_LobRef2Loc(ref);
		else
			LobLocatorPtr = fnc.FNC_LobRef2Loc_V(ref);
	}
	
	/**
	 * Inverse of the reference constructors: asks the native layer for a persistent reference to
	 * the current locator.
	 */
	protected byte[] toLocator()
	{
		if (Loader.debug)
		{
			Loader.log( "ClobLocator2Ref: " + LobLocatorPtr );
		}
		
		if (fnc == null)
			return new FNCcall().FNC_LobLoc2Ref(LobLocatorPtr);
		else
			return fnc.FNC_LobLoc2Ref_V(LobLocatorPtr);
	}
	
	protected Clob(byte ref[], int charSet)
	{
		if (JServer.on_hybrid)
			fnc = ServerThread.getThreadFNCSecInt();
		else
			fnc = null;
		if (fnc == null)
			LobLocatorPtr = new FNCcall().FNC_LobRef2Loc(ref);
		else
			LobLocatorPtr = fnc.FNC_LobRef2Loc_V(ref);
		LobCharSet = charSet;
	}
	
	/**
	 * Same native call as toLocator, without the debug log.
	 */
	protected byte[] getGblRef() 
	{
		if (fnc == null)
			return new FNCcall().FNC_LobLoc2Ref(LobLocatorPtr);
		else
			return fnc.FNC_LobLoc2Ref_V(LobLocatorPtr);
	}
	
	protected int getCharSet()
	{
		return LobCharSet;
	}

	/**
	 * Not checked here; an unsupported value is rejected by the next read, write or length call.
	 */
	protected void setCharset(int charSet)
	{
		LobCharSet = charSet;
	}
	
	/**
	 * Builds a Clob on locator 0 for the UDF's own LOB result. Both branches check the same rules:
	 * the caller is a scalar or aggregate UDF, an aggregate is in its final phase, the UDF returns
	 * a LOB, and the output LOB type is clob. The character set is then taken from the output
	 * representation, and each failed rule throws its own SQLException.
	 */
	public static java.sql.Clob getUDFOutputClob() throws SQLException
	{
		Clob clob = new Clob(0);
		
		// In hybrid mode the calling context comes from fnc.udf getters.
		if (clob.fnc != null)
		{
			byte udftype = clob.fnc.udf.getEVLOpnFrameOp_udftype();
			// Set to 1 only when the checks pass; every failing path throws first.
			int allowcrt = 0;
			// 16: scalar UDF, 17: aggregate UDF
			if ((udftype == 16) || (udftype == 17))
			{
				int resultLobType = clob.fnc.udf.getEVLOpnFrameOp_lobinfo_resultlobtype();
				if (udftype == 17)
				{
					// 4: final aggregation phase
					if (clob.fnc.udf.getPhase() == 4)
					{
						if (resultLobType != 0)
							allowcrt = 1;
						else
							throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob." , "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
					}
					else
						throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF but the call is not in the AGR_FINAL phase." , "TS000", ERRUDFJAVALOBCRTWRNAGGRINVP);
				}
				else
				{
					if (resultLobType != 0)
						allowcrt = 1;
					else
						throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob." , "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
				}
			}
			else
				throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF which is neither a scalar UDF nor an aggregate UDF." , "TS000", ERRUDFJAVALOBCRTWRNUDFTYPE);
			if (allowcrt != 0)
			{
				byte lobtype[] = new byte [1];
				short charset[] = new short[1];
				// One-element arrays act as out-parameters; the short character-set code widens
				// into the int field.
				clob.fnc.udf.getLobOutputRepr(lobtype, charset);
				// 22: clob lob type
				if (lobtype[0] == 22)
					clob.setCharset(charset[0]);
				else
					throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which is not of the correct lob type for return." , "TS000", ERRUDFJAVALOBCRTWRNLOBTYPE);
			}
		}
		else
		{
			// Without fnc, one native call fills all five one-element out arrays; a nonzero return
			// means the context was available.
			byte udftype[] = new byte [1];
			byte phase[] = new byte [1];
			int rlobtype[] = new int[1];
			byte lobtype[] = new byte [1];
			int charset[] = new int[1];
			if (new FNCcall().FNC_GetJavaUDFOutputLobCrtContext(udftype, phase, rlobtype, lobtype, charset) != 0)
			{
				if ((udftype[0] == 16) || (udftype[0] == 17))
				{
					if (udftype[0] == 17)
					{
						if (phase[0] == 4)
						{
							if (rlobtype[0] == 0)
								throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob." , "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
						}
						else
							throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF but the call is not in the AGR_FINAL phase." , "TS000", ERRUDFJAVALOBCRTWRNAGGRINVP);
					}
					else
					{
						if (rlobtype[0] == 0) /* Not a LOB Return. */
							throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob." , "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
					}
					if (lobtype[0] == 22)
						clob.setCharset(charset[0]);
					else
						throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which is not of the correct lob type for return." , "TS000", ERRUDFJAVALOBCRTWRNLOBTYPE);
				}
				else
					throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF which is neither a scalar UDF nor an aggregate UDF." , "TS000", ERRUDFJAVALOBCRTWRNUDFTYPE);
			}
			else
				throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() failed because the context of the calling is unknown due to Java UDF subsystem error." , "TS000", ERRUDFJAVALOBCRTCTXNOTAVAIL);
		}
		return clob;
	}
	
	/**
	 * Writes the character set, then the raw reference bytes with no length prefix. readObject
	 * reads them back in the same order into a 64-byte array, so the pair matches only for
	 * references of that size.
	 */
	private void writeObject(java.io.ObjectOutputStream s)
			throws java.io.IOException  
		{
		byte ref[] = null;
		s.writeInt(LobCharSet);
		if (fnc == null)
			ref = new FNCcall().FNC_LobLoc2Ref(LobLocatorPtr);
		else
			ref = fnc.FNC_LobLoc2Ref_V(LobLocatorPtr);
		s.write(ref);
	}

	/**
	 * Field order must match writeObject. fnc is chosen for the deserializing thread before the
	 * reference is turned into a locator.
	 */
	private void readObject(java.io.ObjectInputStream s)
			throws java.io.IOException, java.lang.ClassNotFoundException {
		byte ref[] = new byte[64];
		LobCharSet = s.readInt();
		s.read(ref);
		if (JServer.on_hybrid)
			fnc = ServerThread.getThreadFNCSecInt();
		else
			fnc = null;
		if (fnc == null)
			LobLocatorPtr = new FNCcall().FNC_LobRef2Loc(ref);
		else
			LobLocatorPtr = fnc.FNC_LobRef2Loc_V(ref);
		// With ctxid at -1, the next getSubString or position call opens a fresh context before
		// reading.
		ctxid = -1;
		RequestedLobStart = -1;
		RequestedLobLength = 0;
		cur_pos = -1;
		resetBuffer();
	}
	
	/**
	 * Only forgets the buffered bytes; the context and cur_pos are left alone, so the next read
	 * continues from where the context stands.
	 */
	private final void resetBuffer()
	{
		buffer = null;
		buf_beg_pos = -1;
		buf_end_pos = -1;
	}

	/**
	 * Whole-LOB stream starting at character 1, with the largest length open accepts.
	 */
	public java.io.InputStream getAsciiStream() throws SQLException
	{
		return getAsciiStream(1, MaxLobLen/2);
	}
	
	public java.io.Reader getCharacterStream() throws SQLException
	{
		return getCharacterStream(1, MaxLobLen/2);
	}
	
	/**
	 * Uses a second Clob on the same locator and character set, so the stream has its own context
	 * and cursor and does not move this object's getSubString or position state. open throws
	 * before the stream is built if the arguments are out of range.
	 */
	protected java.io.InputStream getAsciiStream(long startpos, long length) throws SQLException
	{
		if (Loader.debug) Loader.log ("Clob.getAsciiStream( " + startpos +  " , " + length + " ) ");
		Clob rdclob;
		rdclob = new Clob(LobLocatorPtr, LobCharSet);
		rdclob.open(startpos, length);
		return new ClobAsciiInputStream(rdclob);
	}

	public java.io.Reader getCharacterStream(long startpos, long length) throws SQLException
	{
		if (Loader.debug) Loader.log ("Clob.getCharacterStream( " + startpos +  " , " + length + " ) ");
		Clob rdclob;
		rdclob = new Clob(LobLocatorPtr, LobCharSet);
		rdclob.open(startpos, length);
		return new ClobReader(rdclob);
	}
	
	/**
	 * Returns up to length characters from startpos, clipped at the end of the open window, or
	 * null when startpos is past the LOB or length is 0. A call at the same or a later position
	 * continues with the current context and buffer; an earlier position reopens it.
	 */
	public String getSubString(long startpos, int length) throws SQLException
	{
		if (Loader.debug)
		{
			Loader.log( "Clob.getSubString(): ctxid = " + ctxid );
		}
		if (LobCharSet != EVLUNICODE && LobCharSet != EVLLATIN1)
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		if (startpos < 1 || length > MaxLobLen/2)
		{
			throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		}
		long N[] = new long[1];
		boolean redo;
		
		// With no context, or on a backward move, the code reopens at startpos; open sets cur_pos
		// there and clears the buffer.
		if (ctxid < 0 || startpos < cur_pos)
		{
			redo = false;
			open(startpos, MaxLobLen/2);
			if (startpos > length())
			{
				return null;
			}
			if ( length == 0 )
			{
				return null;
			}
		}
		else if ( startpos == cur_pos)
		{
			// Continuing exactly where the previous call stopped needs no repositioning.
			redo = false;
			if (startpos > length())
			{
				return null;
			}
			if ( length == 0 )
			{
				return null;
			}
		}
		else if ( startpos >= RequestedLobStart+RequestedLobLength)
		{
			// A start beyond the window parks the cursor at the window's end and returns null
			// without reading.
			cur_pos = RequestedLobStart+RequestedLobLength;
			resetBuffer();
			return null;
		}
		else
			redo = true;
		byte tmp[];
		
		if (redo == true)
		{
			// skip forward by reading and discarding the data before startpos
			byte reposbufr[] = null;
			int fetchreposbuf = 0;
			// The context has already delivered everything up to buf_end_pos, so only the gap
			// after the buffer is discarded. Example: the buffer holds 10..19 and startpos is 25,
			// so 5 characters (20..24) are read, which is 5 bytes for LATIN or 10 for UNICODE. If
			// startpos lies inside the buffer or just after it, no read is needed.
			if (buffer != null)
			{
				if (startpos > buf_end_pos+1)
				{
					if (LobCharSet == EVLUNICODE)
						reposbufr = new byte[(int)(2*(startpos-buf_end_pos-1))];
					else
						reposbufr = new byte[(int)(startpos-buf_end_pos-1)];
					if (reposbufr == null)
					{
						close();
						throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
					}
					fetchreposbuf = 1;
				}
			}
			else if (cur_pos < startpos)
			{
				// With no buffer, the context's next character is cur_pos, so startpos-cur_pos
				// characters are discarded.
				if (LobCharSet == EVLUNICODE)
					reposbufr = new byte[(int)(2*(startpos-cur_pos))];
				else
					reposbufr = new byte[(int)(startpos-cur_pos)];
				if (reposbufr == null)
				{
					close();
					throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
				}
				fetchreposbuf = 1;
			}
			
			if (fetchreposbuf == 1)
			{
				if (Loader.debug)
				{
					Loader.log( "FNC_LOBREAD repos: ctxid = " + ctxid );
				}
				int error;
				if (fnc == null)
					error = new FNCcall().FNC_LobRead(ctxid, reposbufr, N);
				else
					error = fnc.FNC_LobRead_V(ctxid, reposbufr, reposbufr.length, N);
				if (Loader.debug)
				{
					Loader.log( "FNC_LOBREAD finished: N = " + N[0] );
				}
				// A short read counts as failure. The context is closed before throwing, so a
				// later call opens a new one.
				if (error != 0 || reposbufr.length != N[0])
				{
					close();
					throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
				}
				// The discarded bytes are dropped and the buffer cleared, since it no longer
				// adjoins the cursor.
				resetBuffer();
				cur_pos = startpos;
			}
			else
				cur_pos = startpos;
			// Compared with the whole LOB length, not the window.
			if (cur_pos > length())
			{
					return null;
			}
			if ( length == 0 )
			{
				return null;
			}
		}
		int fetchbuf;
		// Number of characters to return, clipped at the window end. Example: with a window of
		// start 1 and length 100, cur_pos 95 and length 10, fetchbuf is 101-95 = 6 and endpos is
		// 101.
		if (cur_pos+length > RequestedLobStart+RequestedLobLength)
			fetchbuf = (int)((RequestedLobStart+RequestedLobLength)-cur_pos);
		else
			fetchbuf = (int)((cur_pos+length)-cur_pos);
		long endpos = cur_pos + fetchbuf;
		// Result bytes: two per character for UNICODE.
		if (LobCharSet == EVLUNICODE)
		{
			tmp = new byte[fetchbuf*2];
		}
		else
		{
			tmp = new byte[fetchbuf];
		}
		if (tmp == null)
		{
			close();
			throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
		}
		int buftocopy;
		// Serves buffered characters first; they go to tmp offset 0 because cur_pos still equals
		// startpos here.
		if (buffer != null && cur_pos >= buf_beg_pos && cur_pos <= buf_end_pos && cur_pos < endpos && cur_pos < buf_end_pos+1)
		{
			buftocopy = fetchbuf;
			if (fetchbuf > buf_end_pos+1-cur_pos)
				buftocopy = (int)(buf_end_pos+1-cur_pos);
			if (LobCharSet == EVLUNICODE)
				System.arraycopy( buffer, (int)(2*(cur_pos-buf_beg_pos)), tmp, 0, 2*buftocopy);
			else
				System.arraycopy( buffer, (int)(cur_pos-buf_beg_pos), tmp, 0, buftocopy);
			cur_pos += buftocopy;
		}
		
		// A buffer that is fully used up is dropped.
		if (cur_pos == endpos && cur_pos > buf_end_pos)
		{
			resetBuffer();
		}
		// Each pass reads to the window end, capped at MaxBufSz bytes, so extra characters stay
		// buffered for the next call. Example: for LATIN with a window of 200000 characters,
		// cur_pos 1 and length 100, one read of 64000 bytes covers 1..64000; 100 characters are
		// copied and cur_pos becomes 101, so a next call at 101 needs no read.
		while (cur_pos < endpos)
		{
			int fetchreadbuf;
			if (LobCharSet == EVLUNICODE)
			{
				fetchreadbuf = 2*(int)((RequestedLobStart+RequestedLobLength)-cur_pos);
			}
			else
			{
				fetchreadbuf = (int)((RequestedLobStart+RequestedLobLength)-cur_pos);
			}
			if (fetchreadbuf > MaxBufSz)
				fetchreadbuf = (int) MaxBufSz;
			
			buffer = new byte[fetchreadbuf];
			if (buffer == null)
			{
				close();
				throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
			}
			if (Loader.debug)
			{
				Loader.log( "FNC_LOBREAD buf: ctxid = " + ctxid );
			}
			int error;
			if (fnc == null)
				error = new FNCcall().FNC_LobRead(ctxid, buffer, N);
			else
				error = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
			if (Loader.debug)
			{
				Loader.log( "FNC_LOBREAD finished N = " + N[0] );
			}
			if (error != 0 || buffer.length != N[0])
			{
				close();
				throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
			}
			// The new buffer begins at cur_pos because the context has delivered everything before
			// it; for UNICODE, 64000 bytes cover 32000 characters.
			buf_beg_pos = cur_pos;
			if (LobCharSet == EVLUNICODE)
			// UTF16 version
			{
				buf_end_pos = cur_pos+fetchreadbuf/2-1;
			}
			else
			{
				buf_end_pos = cur_pos+fetchreadbuf-1;
			}
			if (cur_pos < endpos && cur_pos < buf_end_pos+1)
			{
				buftocopy = (int)(endpos-cur_pos);
				if (buftocopy > buf_end_pos+1-cur_pos)
					buftocopy = (int)(buf_end_pos+1-cur_pos);
				// The destination offset is measured from startpos, which keeps data from the old
				// buffer and from earlier passes in order.
				if (LobCharSet == EVLUNICODE)
					System.arraycopy( buffer, 0, tmp, 2*(int)(cur_pos-startpos), 2*buftocopy);
				else
					System.arraycopy( buffer, 0, tmp, (int)(cur_pos-startpos), buftocopy);
				cur_pos += buftocopy;
				
			}
		}
		// The buffer is dropped once the cursor has passed it.
		if (cur_pos > buf_end_pos)
		{
			resetBuffer();
		}
		
		String newString;
		try
		{
			// UNICODE bytes are decoded directly, while LATIN bytes are first turned into UTF-16LE
			// by TeraTranslate. Any exception, including the SQLException from the default case,
			// is rethrown as the character-set error.
			switch (LobCharSet)
			{
			case EVLUNICODE:
				newString = new String( tmp, "UTF-16LE" );
				break;
			case EVLLATIN1:
				byte realdata[];
				realdata = TeraTranslate.LatinToUnicode(tmp, 0 , tmp.length);
				newString = new String( realdata, "UTF-16LE" );
				break;
			default:
				throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
			}
		}
		catch (Exception e)
		{
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		}
		if (Loader.debug)
		{
			Loader.log( "fncClob getSubString string: " + newString );
		}
		return newString;
	}
	
	/**
	 * Character count: the native byte length, halved for UNICODE (200 bytes give 100). It does
	 * not need an open context.
	 */
	public long length( ) throws SQLException
	{
		long len[] = new long[1];
		switch (LobCharSet)
		{
		case EVLLATIN1:
			if (fnc == null)
				len[0] = new FNCcall().FNC_GetLobLength( LobLocatorPtr );
			else
				len[0] = fnc.FNC_GetLobLength_V(LobLocatorPtr);
			break;
		case EVLUNICODE:
			if (fnc == null)
				len[0] = new FNCcall().FNC_GetLobLength( LobLocatorPtr)/2;
			else
				len[0] = fnc.FNC_GetLobLength_V(LobLocatorPtr)/2;
			break;
		default:
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		}
		return len[0];
	}
	
	/**
	 * Returns the 1-based position of the first match at or after startpos, or -1. After a match,
	 * cur_pos sits on the match and the buffer is kept, so a follow-up search inside it needs no
	 * read. With no match, cur_pos is set past the LOB end.
	 */
	public long position(String searchstr, long startpos) throws SQLException
	{
		long N[] = new long[1];
		if (Loader.debug) Loader.log ("Clob.position(String)");
		if (LobCharSet != EVLUNICODE && LobCharSet != EVLLATIN1)
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		if (searchstr == null) throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		if (startpos < 1) throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		// A pattern longer than what remains cannot match. Example: with length 10 and startpos 8,
		// 3 characters remain, so a 4-character search returns -1.
		if (searchstr.length() > (length( ) - startpos) + 1)
		{
			resetBuffer();
			cur_pos = length() + 1;
			return -1;
		}
		// An empty pattern returns -1, not startpos.
		if (searchstr.length() == 0)
		{
			resetBuffer();
			cur_pos = length() + 1;
			return -1;
		}
		// Byte size of the read window: at least MaxBufSz or the current buffer size, and raised
		// to twice the pattern's bytes when the pattern alone is larger.
		long maxreadbuf = MaxBufSz;
		if (buffer != null && buffer.length > maxreadbuf)
			maxreadbuf = (int)(buffer.length);
		if (LobCharSet == EVLUNICODE)
		{
			if (searchstr.length()*2 > maxreadbuf)
				maxreadbuf = (int)(2*searchstr.length()*2);
		}
		else
		{
			if (searchstr.length() > maxreadbuf)
				maxreadbuf = 2*searchstr.length();
		}
		// Repositions the context so the next character it gives is cur_pos: forward moves discard
		// data and backward moves reopen. With a buffer present, the context stands at
		// buf_end_pos+1.
		if (ctxid < 0)
		{
			open(startpos, MaxLobLen/2);
		}
		else if (buffer == null)
		{
			if (startpos > cur_pos)
			{
				// The buffer field serves as scratch space for the discarded bytes and is cleared
				// right after.
				if (LobCharSet == EVLUNICODE)
					buffer = new byte[(int)(startpos-cur_pos)*2];
				else
					buffer = new byte[(int)(startpos-cur_pos)];
				if (buffer == null)
				{
					close();
					throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
				}
				
				int error;
				if (fnc == null)
					error = new FNCcall().FNC_LobRead(ctxid, buffer, N);
				else
					error = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
				if (error != 0 || buffer.length != N[0])
				{
					close();
					throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
				}
				resetBuffer();
				cur_pos = startpos;
			}
			else if (startpos < cur_pos)
			{
				open(startpos, MaxLobLen/2);
			}
		}
		else if (startpos < buf_beg_pos) 
		{
				// Data before the buffer can only be reached by reopening.
				open(startpos, MaxLobLen/2);
		}
		else if ( startpos == buf_end_pos+1)
		{
			// The context is already at the character right after the buffer.
			resetBuffer();
			cur_pos = startpos;
		}
		
		else if (startpos > buf_end_pos+1)
		{
			// The gap after the buffer is discarded, as in getSubString.
			if (LobCharSet == EVLUNICODE)
				buffer = new byte[(int)(startpos-buf_end_pos-1)*2];
			else
				buffer = new byte[(int)(startpos-buf_end_pos-1)];
			if (buffer == null)
			{
				close();
				throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
			}
			int error;
			if (fnc == null)
				error = new FNCcall().FNC_LobRead(ctxid, buffer, N);
			else
				error = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
			if (error != 0 || buffer.length != N[0])
			{
				close();
				throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
			}
			resetBuffer();
			cur_pos = startpos;
		}
		else if (startpos >= buf_beg_pos && startpos <= buf_end_pos)
		{
			// If the whole pattern fits in the buffer from startpos, the search starts there
			// without reading.
			if ((startpos+searchstr.length()-1) <= buf_end_pos)
			{
				cur_pos = startpos;
			}
			else
			{
				// Otherwise the buffer is rebuilt to start at startpos: its remaining tail plus a
				// fresh read, filling up to maxread bytes, capped by what is left of the LOB.
				long maxread, tmpcurpos;
				if (LobCharSet == EVLUNICODE)
					maxread = 2*(length( ) - startpos + 1);
				else
					maxread = (length( ) - startpos + 1);
				if (maxread > maxreadbuf)
					maxread = maxreadbuf;
				byte tmpbuf[] = new byte[(int)maxread];
				if (tmpbuf == null)
				{
					close();
					throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
				}
				if (LobCharSet == EVLUNICODE)
				{
					System.arraycopy( buffer, (int)(2*(startpos-buf_beg_pos)), tmpbuf, 0, (int)(2*(buf_end_pos-startpos+1)));
					tmpcurpos=(buf_end_pos-startpos+1)*2;
				}
				else
				{
					System.arraycopy( buffer, (int)(startpos-buf_beg_pos), tmpbuf, 0, (int)(buf_end_pos-startpos+1));
					tmpcurpos=buf_end_pos-startpos+1;
				}
				if (maxread > tmpcurpos)
				{
					buffer = new byte[(int)(maxread-tmpcurpos)];
					if (buffer == null)
					{
						close();
						throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
					}
					
					int error;
					if (fnc == null)
						error = new FNCcall().FNC_LobRead(ctxid, buffer, N);
					else
						error = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
					if (error != 0 || buffer.length != N[0])
					{
						close();
						throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
					}
					System.arraycopy( buffer, 0, tmpbuf, (int)(tmpcurpos), (int)(buffer.length));
				}
				buffer = tmpbuf;
				buf_beg_pos = startpos;
				if (LobCharSet == EVLUNICODE)
					buf_end_pos = startpos+buffer.length/2-1;
				else
					buf_end_pos = startpos+buffer.length-1;
				cur_pos = startpos;
			}
		}
		
		// LOB length in characters, used to cap reads and detect the end.
		long lobsz = length();
		
		// An empty buffer is filled from cur_pos, capped at maxreadbuf bytes or the rest of the
		// LOB.
		if (buffer == null)
		{
			long maxread;
			if (LobCharSet == EVLUNICODE)
				maxread = 2*(lobsz - cur_pos + 1);
			else
				maxread = (lobsz - cur_pos + 1);
			if (maxread > maxreadbuf)
				maxread = maxreadbuf;
			buffer = new byte[(int)(maxread)];
			if (buffer == null)
			{
				close();
				throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
			}
			
			int error;
			if (fnc == null)
				error = new FNCcall().FNC_LobRead(ctxid, buffer, N);
			else
				error = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
			if (error != 0 || buffer.length != N[0])
			{
				close();
				throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
			}
			buf_beg_pos = cur_pos;
			if (LobCharSet == EVLUNICODE)
				buf_end_pos = cur_pos+buffer.length/2-1;
			else
				buf_end_pos = cur_pos+buffer.length-1;
		}
		// Ends only by return or throw: each pass searches the buffered characters from cur_pos,
		// then slides the window forward.
		for(;;)
		{
			try
			{
				String lookin;
				long posincurstr;
				// The whole buffer is converted, and offsets are doubled, reading the conversion
				// output as two bytes per Latin byte.
				if (LobCharSet == EVLLATIN1)
				{
					byte realdata[];
					realdata = TeraTranslate.LatinToUnicode(buffer, 0 , buffer.length);
					posincurstr = cur_pos-buf_beg_pos;
					lookin = new String( realdata, 2*(int)posincurstr, 2*(int)(buffer.length-(cur_pos-buf_beg_pos)), "UTF-16LE" );
				}
				else
				{
					posincurstr = cur_pos-buf_beg_pos;
					lookin = new String( buffer, 2*(int)posincurstr, buffer.length-2*(int)posincurstr, "UTF-16LE" );
				}
				
				long foundat;
				foundat = lookin.indexOf(searchstr);
				if (foundat >= 0)
				{
					// foundat is relative to cur_pos, so adding them gives the LOB position.
					cur_pos = foundat+cur_pos;
					return cur_pos;
				}
				// Once the buffer reaches the LOB end, there is nothing more to read.
				if (buf_end_pos >= lobsz)
				{
					resetBuffer();
					cur_pos = lobsz + 1;
					return -1;
				}
				else
				{	
					// keep the last searchstr.length()-1 characters so a match across buffers is found
					long move_sz; 
					// move_sz covers every character from buf_end_pos-len+2 to lobsz, that is, the
					// last len-1 buffered characters plus everything unread, capped at maxreadbuf.
					if (LobCharSet == EVLUNICODE)
					{
						move_sz = (lobsz-(buf_end_pos-searchstr.length()+1+1)+1)*2;
						// Fewer characters than the pattern remain, so no match is possible.
						if (move_sz < 2*searchstr.length())
						{
							resetBuffer();
							cur_pos = lobsz + 1;
							return -1;
						}
						else
						{
							if (move_sz > maxreadbuf)
								move_sz = (long)(maxreadbuf);
							
							byte tmp[];
							tmp = new byte[(int)(move_sz)];
							if (tmp == null)
							{
								close();
								throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
							}
							// The last len-1 characters, at two bytes each, move to the front; the
							// read fills the rest.
							System.arraycopy( buffer, buffer.length-(searchstr.length()-1)*2, tmp, 0, (searchstr.length()-1)*2);
							buffer = new byte[(int)(move_sz-(searchstr.length()-1)*2)];
							if (buffer == null)
							{
								close();
								throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
							}
							
							int error;
							if (fnc == null)
								error = new FNCcall().FNC_LobRead(ctxid, buffer, N);
							else
								error = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
							if (error != 0 || buffer.length != N[0])
							{
								close();
								throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
							}
							System.arraycopy( buffer, 0, tmp, (int)(searchstr.length()-1)*2, (int)(buffer.length));
							buffer = tmp;
							// The new buffer starts len-1 characters before the old end, and
							// cur_pos is set there so those characters are searched again together
							// with the new ones.
							buf_beg_pos = buf_end_pos-searchstr.length()+2;
							buf_end_pos = buf_beg_pos+buffer.length/2-1;
							cur_pos = buf_beg_pos;
						}
					}
					else
					{
						// Example: LATIN with lobsz 100000, buffer 1..64000 and a 5-character
						// pattern gives move_sz = 100000-63997+1 = 36004. Characters 63997..64000
						// are kept and 36000 bytes are read, so the new buffer covers
						// 63997..100000.
						move_sz = (lobsz-(buf_end_pos-searchstr.length()+1+1)+1);
						if (move_sz < searchstr.length())
						{
							resetBuffer();
							cur_pos = lobsz + 1;
							return -1;
						}
						else
						{
							if (move_sz > maxreadbuf)
								move_sz = (long)(maxreadbuf);
							
							byte tmp[];
							tmp = new byte[(int)(move_sz)];
							if (tmp == null)
							{
								close();
								throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
							}
							System.arraycopy( buffer, (int)(buffer.length-searchstr.length()+1), tmp, 0, (int)(searchstr.length()-1));
							buffer = new byte[(int)(move_sz-searchstr.length()+1)];
							if (buffer == null)
							{
								close();
								throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
							}
							
							int error;
							if (fnc == null)
								error = new FNCcall().FNC_LobRead(ctxid, buffer, N);
							else
								error = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
							if (error != 0 || buffer.length != N[0])
							{
								close();
								throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
							}
							System.arraycopy( buffer, 0, tmp, (int)(searchstr.length()-1), (int)(buffer.length));
							buffer = tmp;
							buf_beg_pos = buf_end_pos-searchstr.length()+2;
							buf_end_pos = buf_beg_pos+buffer.length-1;
							cur_pos = buf_beg_pos;
						}
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
				// A decoding failure is reported as the character-set error.
				throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
			}
		}
	}
	
	public long position(java.sql.Clob searchstr, long start) throws SQLException
	{
		if (Loader.debug) Loader.log ("Unsupported Clob.position()");
		// Always rejected, with SQLState 0A000.
		throw new SQLException(STR_ERRUDFJAVALOBFUNCNOTSUP, "0A000", ERRUDFJAVALOBFUNCNOTSUP);
	}
	
	/**
	 * pos is only checked to be at least 1; the stream is built from this object alone.
	 */
	public java.io.OutputStream setAsciiStream(long pos) throws SQLException
	{
		if (Loader.debug) Loader.log ("Clob.setAsciiStream");
		if (pos < 1)
		{
			throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		}
		return new ClobAsciiOutputStream(this);
	}
	
	/**
	 * Same checks as setAsciiStream; pos is not passed on.
	 */
	public java.io.Writer setCharacterStream(long pos) throws SQLException
	{
		if (Loader.debug) Loader.log ("Clob.setCharacterStream");
		if (pos < 1)
		{
			throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		}
		return new ClobWriter(this);
	}
	
	public int setString(long pos, String str) throws SQLException
	{
		if (Loader.debug) Loader.log ("Clob.setString(String)");
		if (LobCharSet != EVLUNICODE && LobCharSet != EVLLATIN1)
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		if (str == null || pos < 1) throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		// Delegates with the whole string, whose null check already ran.
		return setString(pos, str, 0, str.length());
	}
	
	/**
	 * Encodes the substring as UTF-16LE, converts it to Latin for LATIN, and passes it to
	 * FNC_LobAppend; pos is only validated. Returns the bytes written: "abc" gives 6 for UNICODE
	 * and 3 for LATIN. An empty substring returns 0 without a native call.
	 */
	public int setString(long pos, String str, int offset, int len) throws SQLException 
	{
		if (Loader.debug) Loader.log ("Clob.setbytes(array with off/len)" + offset + " " + len);
		if (LobCharSet != EVLUNICODE && LobCharSet != EVLLATIN1)
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		if (str == null || pos < 1 || offset < 0 || len < 0 || offset+len > str.length()) throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		long N[] = new long[1];
		int error;
		byte b[] = null;
		byte unicodeBytes[];
	
		try
		{
			String newstr;
			if (offset == 0 && len == str.length())
				newstr = str;
			else
				newstr = str.substring(offset, offset+len);
			if (newstr == null || newstr.length() == 0)
				return 0;
			unicodeBytes = newstr.getBytes ("UTF-16LE");
			switch (LobCharSet)
			{
			case EVLUNICODE:
				b=unicodeBytes;
				break;
			case EVLLATIN1:
				b= TeraTranslate.UnicodeToLatin(unicodeBytes, 0 , unicodeBytes.length);
				break;
			default:
				throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
			}
			if (b == null)
				return 0;
			if (Loader.debug) Loader.log ("call wrap_lob_append LOC = " + LobLocatorPtr);
			if (fnc == null)
				error = new FNCcall().FNC_LobAppend(LobLocatorPtr, b, b.length, N);
			else
				error = fnc.FNC_LobAppend_V(LobLocatorPtr, b, b.length, N);
			if (Loader.debug) Loader.log ("lob_append status & written = " + error + " & " + N[0]);
			// A partial write counts as failure.
			if (b.length != N[0] || error != 0)
			{
				throw new SQLException(STR_ERRUDFJAVALOBWRT, "TS000", ERRUDFJAVALOBWRT);
			}
			if (Loader.debug) Loader.log ("Clob.setbytes() with " + N[0] + "bytes.");
			return (int)(N[0]);
		}
		catch (java.lang.Exception ex)
		{
			// Every exception, including the SQLExceptions thrown inside the try, becomes the
			// write error, so an unsupported character set surfaces here as a write failure.
			throw new SQLException(STR_ERRUDFJAVALOBWRT, "TS000", ERRUDFJAVALOBWRT);
		}
	}
	
	/**
	 * Releases the open LOB context; the same as close.
	 */
	public void free()
	{
		close();
	}

	public void truncate(long len) throws SQLException
	{
		if (Loader.debug) Loader.log ("Unsupported Clob.truncate()");
		// Always rejected, with SQLState 0A000.
		throw new SQLException(STR_ERRUDFJAVALOBFUNCNOTSUP, "0A000", ERRUDFJAVALOBFUNCNOTSUP);
	}
	
	/**
	 * startByte is a 1-based character position. It becomes a 0-based byte offset, with offset and
	 * length doubled for UNICODE. Example: a UNICODE open(5, 10) asks for offset 8 and 20 bytes,
	 * and if 20 are granted RequestedLobLength is 10. A return of -1 from the native call means
	 * the open failed.
	 */
	protected long open(long startByte, long len) throws SQLException
	{
		if (Loader.debug) Loader.log( "Clob Open" );
		int ctxidtmp[] = new int[1];
		long requestlen = 0;
		if (LobCharSet != EVLUNICODE && LobCharSet != EVLLATIN1)
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		if (len > MaxLobLen/2 || len < 0 || startByte < 1) throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
		
		switch (LobCharSet)
		{
		case EVLLATIN1:
			if (fnc == null)
				requestlen = new FNCcall().FNC_LobOpen(LobLocatorPtr, ctxidtmp, startByte-1, len );
			else
				requestlen = fnc.FNC_LobOpen_V(LobLocatorPtr, ctxidtmp, startByte-1, len );
			break;
		case EVLUNICODE:
			if (fnc == null)
				requestlen = new FNCcall().FNC_LobOpen(LobLocatorPtr, ctxidtmp, 2*(startByte-1), 2*len );
			else
				requestlen = fnc.FNC_LobOpen_V(LobLocatorPtr, ctxidtmp, 2*(startByte-1), 2*len );
			break;
		default:
			throw new SQLException(STR_ERRUDFJAVACLOBCHARSET, "TS000", ERRUDFJAVACLOBCHARSET);
		}
		if (requestlen == -1)
		{
			if (Loader.debug) Loader.log( "Clob.Open() Failed." );
			throw new SQLException(STR_ERRUDFJAVALOBACCESS, "TS000", ERRUDFJAVALOBACCESS);
		}
		// The old context is closed only after the new one opened, so a failed open leaves the
		// previous context and cursor in place.
		if (ctxid >= 0)
		{
			if (fnc == null)
				new FNCcall().FNC_LobClose( ctxid );
			else
				fnc.FNC_LobClose_V( ctxid );
		}
		ctxid = ctxidtmp[0];
		if (Loader.debug) Loader.log( "Clob Open for ( startpos = " + startByte + ",  length = " + requestlen + ",  ctxid = " + ctxid + " ) " ); 
		RequestedLobStart = startByte;
		// The cursor moves to the window start and the old context's buffer is cleared.
		cur_pos = startByte;
		resetBuffer();
		if (LobCharSet == EVLUNICODE)
		{
			RequestedLobLength = requestlen/2;
		}
		else
		{
			RequestedLobLength = requestlen;
		}
		return RequestedLobLength;
	}
	
	/**
	 * Releases the context and resets the cursor and window, so the next read reopens; with no
	 * context, it only resets the fields.
	 */
	protected void close()
	{
		if (Loader.debug) Loader.log( "Clob.close(" + ctxid + ")" );
		
		if (ctxid >= 0)
		{
			if (fnc == null)
				new FNCcall().FNC_LobClose( ctxid );
			else
				fnc.FNC_LobClose_V( ctxid );
		}
		ctxid = -1;
		RequestedLobStart = -1;
		RequestedLobLength = 0;
		resetBuffer();
		cur_pos = -1;
	}
	
	/**
	 * Characters left in the window. Example: with start 1, length 100 and cur_pos 31, 70 remain;
	 * after close the result is 0.
	 */
	protected long available()
	{
		return RequestedLobLength - (cur_pos - RequestedLobStart);
	}
	
	/**
	 * Cursor position as set by the last read or search.
	 */
	protected long location()
	{
		return cur_pos;
	}
	
	/**
	 * Window length in characters, as granted by the last open.
	 */
	protected long reqloblen()
	{
		return RequestedLobLength;
	}
	
	/**
	 * 1-based first character of the window from the last open.
	 */
	protected long reqlobpos()
	{
		return RequestedLobStart;
	}	
}
