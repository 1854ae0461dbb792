/*
 * Exposes a LOB locator as a java.sql.Blob, reading it forward through an opened read context and
 * writing to it by appending. Each LOB operation goes through fnc when JServer.on_hybrid held at
 * construction or deserialization, and otherwise through a new FNCcall instance. open fixes a
 * 1-based range and a context id. getBytes and position then move cur_pos forward over that range,
 * keeping one chunk in buffer with inclusive bounds buf_beg_pos..buf_end_pos, and a backward seek
 * reopens the range. Serialization carries the persistent reference bytes rather than the locator,
 * and the read state is rebuilt empty on load.
 */
package com.pribedex.fnc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class Blob implements java.sql.Blob, Serializable {
    
    private static final long serialVersionUID = 1L;
    /**
     * Locator handed to every LOB call; it stays -1 only if no constructor or deserialization has
     * set it.
     */
    private transient	int		LobLocatorRef = -1;
    /**
     * Set from the server thread in hybrid mode and null otherwise; null selects the FNCcall path
     * in every method below.
     */
    private transient	FNCSecInt	fnc = null;
    /**
     * Id of the open read context, or -1 when none is open; getBytes and position reopen when it
     * is negative.
     */
    private transient	int		ctxid = -1;
    /**
     * 1-based start and the length returned by the open call for the current read range; start +
     * length is the first position past the range.
     */
    private transient	long		RequestedLobStart = -1;
    private transient	long		RequestedLobLength = 0;
    /**
     * Inclusive 1-based LOB positions held in buffer, both -1 when buffer is null.
     */
    private transient	long		buf_beg_pos = -1;
    private transient	long		buf_end_pos = -1;
    private transient	byte[]		buffer = null;
    /**
     * Next 1-based position the read context will serve to a caller.
     */
    private transient	long		cur_pos = -1;

    /**
     * Upper bound for requested lengths, also used as the length when a whole LOB is opened from a
     * position.
     */
    private static final long MaxLobLen = 2097088000;
    /**
     * Default read chunk of 64000 bytes used by getBytes and position.
     */
    private static final long MaxBufSz = 64*1000;

    /**
     * Wraps an existing locator without opening it; the first read opens lazily.
     */
    protected Blob(int locator) {
	LobLocatorRef = locator;
	if (JServer.on_hybrid)
            fnc = ServerThread.getThreadFNCSecInt();
	else
	    fnc = null;
	if (Loader.debug)
	    Loader.log("Blob Constructor(Locator) : "+ LobLocatorRef);
    }

    protected int Locator() {
	if (Loader.debug)
	    Loader.log("Blob.Locator() : "+ LobLocatorRef);
        return LobLocatorRef;
    }

    /**
     * Rebuilds a locator from persistent reference bytes; fnc must be chosen first because it
     * decides which conversion call is used.
     */
    protected Blob(byte[] ref)  {
	if (Loader.debug)
	    Loader.log("Blob Constructor(Persistent Ref): "+ ref.length);
	if (JServer.on_hybrid)
            fnc = ServerThread.getThreadFNCSecInt();
	else
	    fnc = null;
	if (fnc == null) {
	    LobLocatorRef = (new FNCcall()).FNC_LobRef2Loc(ref);
	} else {
	    LobLocatorRef = fnc.FNC_LobRef2Loc_V(ref);
	}
    }

    /**
     * Converts the locator back to its persistent reference bytes, the inverse of the byte[]
     * constructor.
     */
    protected byte[] getGblRef() {
	if (fnc == null) {
	    return (new FNCcall()).FNC_LobLoc2Ref(LobLocatorRef);
	} else {
	    return fnc.FNC_LobLoc2Ref_V(LobLocatorRef);
	}
    }

    /**
     * Builds the Blob a scalar or aggregate UDF returns, over locator 0, after checking the
     * calling context in a fixed order: UDF kind, then the aggregate phase, then whether a LOB is
     * declared as result, then the LOB type. Either path throws on the first failed check, so the
     * returned Blob is only reached when all pass.
     */
    static public java.sql.Blob getUDFOutputBlob() throws SQLException {
	// Constructing first is needed because fnc, chosen in the constructor, selects which way the
	// context is queried.
	Blob		myBlob = new Blob(0);
	int		udf_type;
	int		lob_type;

	/* get locator and find type using existing routines */
	if (myBlob.fnc != null) {

	    /* UDF_TYPE_SCALAR = 16; UDF_TYPE_AGR = 17 */
	    if (((udf_type = myBlob.fnc.udf.getEVLOpnFrameOp_udftype()) == 16) || (udf_type == 17)) {
		// The result LOB type is read before the kind-specific checks, though only the zero test
		// uses it.
		lob_type = myBlob.fnc.udf.getEVLOpnFrameOp_lobinfo_resultlobtype();
		if (udf_type == 17) {
		    /* AGR_FINAL */
		    if (myBlob.fnc.udf.getPhase() != 4) {
			throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF but the call is not in the AGR_FINAL phase.", "TS000", 7864);
		    }
		    /*
		     * Also, only if this is specified in RETURNS should
		     * the call be allowed. Else, it is an error
		     * LOB_TYPE_UNKNOWN = 0; BLOB_LLOB_TBL = 21
		     */
		    if (lob_type == 0) {
			throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob.", "TS000", 7862);
		    }
		} else {
		    /* only if this is specified in RETURNS should the call be allowed. Else, it is an error */
		    /* LOB_TYPE_UNKNOWN = 0; BLOB_LLOB_TBL = 21 */
		    if (lob_type == 0) {
			throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob.", "TS000", 7862);
		    }
		}
		// One-element arrays act as output parameters filled by getLobOutputRepr; only the type
		// byte is checked.
		byte[] resultType = new byte[1];
		short[] resultScale = new short[1];
		myBlob.fnc.udf.getLobOutputRepr(resultType,resultScale);
		if (resultType[0] != 21) {
		    throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which is not of the correct lob type for return.", "TS000", 7866);
		}
	    } else {
		throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF which is neither a scalar UDF nor an aggregate UDF.", "TS000", 7863);
	    }
	} else {
	    // Without fnc, one FNCcall fills all context values at once through these one-element
	    // output arrays; a zero return means the context could not be read.
	    byte[] udfType = new byte[1];
	    byte[] phase = new byte[1];
	    int[] returnsType = new int[1];
	    byte[] lobType = new byte[1];
	    int[] lobCreateContext = new int[1];

	    if ((new FNCcall()).FNC_GetJavaUDFOutputLobCrtContext(udfType,phase,returnsType,lobType,lobCreateContext) == 0) {
		throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() failed because its calling context is unknown due to Java UDF subsystem errors.", "TS000", 7865);
	    }
	    if ((udfType[0] != 16) && (udfType[0] != 17)) {
		throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF which is neither a scalar UDF nor an aggregate UDF.", "TS000", 7863);
	    } else {
		if (udfType[0] == 17) {
		    /* AGR_FINAL */
		    if (phase[0] != 4) {
			throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF but the call is not in the AGR_FINAL phase.", "TS000", 7864);
		    }
		    /*
		     * Also, only if this is specified in RETURNS should
		     * the call be allowed. Else, it is an error
		     * LOB_TYPE_UNKNOWN = 0; BLOB_LLOB_TBL = 21
		     */
		    if (returnsType[0] == 0) {
			throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob.", "TS000", 7862);
		    }
		} else {
		    /* only if this is specified in RETURNS should the call be allowed. Else, it is an error */
		    /* LOB_TYPE_UNKNOWN = 0; BLOB_LLOB_TBL = 21 */
		    if (returnsType[0] == 0) {
			throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't return a lob.", "TS000", 7862);
		    }
		}

		if (lobType[0] != 21) {
		    throw new SQLException("Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which is not of the correct lob type for return.", "TS000", 7866);
		}
	    }
	}

	return myBlob;
    }

    /**
     * Writes only the persistent reference bytes; all fields are transient, so locator and read
     * state are not serialized.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
	byte[] lob_info = null;

	if (fnc == null) {
	    lob_info = (new FNCcall()).FNC_LobLoc2Ref(LobLocatorRef);
	} else {
	    lob_info = fnc.FNC_LobLoc2Ref_V(LobLocatorRef);
	}
	s.write(lob_info);
    } 

    /**
     * Restores the locator from a 64-byte reference and leaves the object unopened with no buffer,
     * like a freshly built Blob.
     */
    private void readObject(ObjectInputStream s) throws IOException,
	    ClassNotFoundException {
	byte[] lob_info = null;

	// The reference is read into a fixed 64-byte array.
	lob_info = new byte[64];
	s.read(lob_info);
	// fnc is chosen again on the deserializing thread because transient fields come back as their
	// default values.
	if (JServer.on_hybrid)
            fnc = ServerThread.getThreadFNCSecInt();
	else
	    fnc = null;
	if (fnc == null) {
	    LobLocatorRef = (new FNCcall()).FNC_LobRef2Loc(lob_info);
	} else {
	    LobLocatorRef = fnc.FNC_LobRef2Loc_V(lob_info);
	}
	ctxid = -1;
	RequestedLobStart = -1;
	RequestedLobLength = 0;
	cur_pos = -1;
	resetBuffer();
    } 
 
    /**
     * Returns the persistent reference bytes for the locator, the same result as getGblRef.
     */
    protected byte[] toLocator() {
	if (Loader.debug)
	    Loader.log("BlobPersistentRef2Locator: "+ LobLocatorRef);
	if (fnc == null) {
	    return (new FNCcall()).FNC_LobLoc2Ref(LobLocatorRef);
	} else {
	    return fnc.FNC_LobLoc2Ref_V(LobLocatorRef);
	}
    }

    /**
     * Drops the cached chunk; callers adjust cur_pos themselves.
     */
    private final void resetBuffer() {
	buffer = null;
	buf_beg_pos = -1;
	buf_end_pos = -1;
    }

    /**
     * Streams from position 1 with the maximum length, so the open call decides the real range
     * length.
     */
    public InputStream getBinaryStream() throws SQLException {
	return getBinaryStream(1, MaxLobLen);
    }

    public InputStream getBinaryStream(long pos, long len) throws SQLException {
	if (Loader.debug)
	    Loader.log("Blob.getBinaryStream( "+pos+" , "+len+" ) ");
	// A separate Blob on the same locator owns the stream's context and buffer, so reads through
	// the stream do not move this object's cur_pos or buffer.
	Blob innerBlob = new Blob(LobLocatorRef);
	innerBlob.open(pos, len);
	return new LobInputStream(innerBlob);
    }
    
    /**
     * Reads up to len bytes from pos, clipped to the end of the opened range, returning null
     * instead of throwing when pos lies past the LOB or len is 0. Forward requests reuse the open
     * context and buffer; a request before cur_pos reopens at pos. Example: getBytes(1,100) then
     * getBytes(101,50) reads one 64000-byte chunk for the first call and serves the second
     * entirely from buffer.
     */
    public byte[] getBytes(long pos, int len) throws SQLException { 
	byte[] ret = null;
	byte[] b = null;
	long[] count = new long[1];
	long my_request_size;
	int status;

	if (Loader.debug)
	    Loader.log("Blob.getBytes(): ctxid = "+ctxid);
	/* verify input validity */
	if ((pos < 1) || (len > MaxLobLen)) {
	    throw new SQLException("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);
	}

	/* not yet open or reading backwards: reopen at the requested position */
	if ((ctxid < 0) || (pos < cur_pos)) {
	    // The read context only moves forward, so an earlier position needs a fresh open starting
	    // there.
	    open(pos, MaxLobLen);
	    /* return null for out of valid range requests but no exception */
	    if ((pos > length()) || (len == 0)) {
		return ret;
	    }
	} else if (pos == cur_pos) {
	    if ((pos > this.length()) || (len == 0)) {
	        return ret;
	    }
	} else {
	    /* return null for out of valid range requests but no exception */
	    if (pos >= (RequestedLobStart+RequestedLobLength)) {
		// Park cur_pos at the end of the range so later forward calls also fall into this branch.
		cur_pos = RequestedLobStart + RequestedLobLength;
		resetBuffer();
		return ret;
	    }
	    boolean need_read = false;
	    // The stream has already delivered up to buf_end_pos, so only the gap after the buffer has
	    // to be skipped; a pos inside or just after the buffer needs no read.
	    if ((buffer != null) && (pos > (buf_end_pos+1))) {
		b = new byte[(int)(pos-buf_end_pos-1)];
		if (b == null) {
		    this.close();
		    throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
			                 "TS000", 7856);
		}
		need_read = true;
	    } else if (buffer == null) {
		// Without a buffer the stream sits at cur_pos, so pos - cur_pos bytes are read and
		// discarded.
		b = new byte[(int)(pos-cur_pos)];
		if (b == null) {
		    this.close();
		    throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
				    		 "TS000", 7856);
		}
		need_read = true;
	    }

	    /* skip forward over the data before the requested position */
	    if (need_read) {
		if (Loader.debug)
		    Loader.log("FNC_LOBREAD repos: ctxid = "+ctxid);
		if (fnc == null) {
		    status = (new FNCcall()).FNC_LobRead(ctxid, b, count);
		} else {
		    status = fnc.FNC_LobRead_V(ctxid, b, b.length, count);
		}
		if (Loader.debug)
		    Loader.log("FNC_LOBREAD finished: N = "+count[0]);
		// A short read or nonzero status closes the context before throwing, so the next call
		// starts from a fresh open.
		if ((status != 0) || (b.length != count[0])) {
		    this.close();
		    throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
				    	     "TS000", 7851);
		}
		/* the buffered data lies before the new position, drop it */
		resetBuffer();
		// The skipped bytes lie before pos, so any old buffer no longer matches the stream
		// position.
		cur_pos = pos;
	    } else {
		cur_pos = pos;
	    }
	    /* return null for out of valid range requests but no exception */
	    if ((cur_pos > length()) || (len == 0)) {
		return ret;
	    }
	} /*pos >= cur_pos*/

	/* calc return size to be <= len */
	long ret_size = len;
	// Clip to the end of the range: start 1, length 150, cur_pos 101, len 100 gives ret_size 50.
	if ((cur_pos+ret_size) > (RequestedLobStart+RequestedLobLength)) {
	    ret_size = (RequestedLobStart+RequestedLobLength)-cur_pos;
	}
	// ret_end is exclusive; ret[i] holds the byte at pos + i.
	long ret_end = cur_pos+ret_size;

	/* create reponse buffer */
	ret = new byte[(int)ret_size];
	if (ret == null) {
	    this.close();
	    throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
				    	     "TS000", 7856);
	}

	/* copy what is already in the local buffer first */
	if ((buffer != null) && (cur_pos >= buf_beg_pos) && (cur_pos <= buf_end_pos)) {
	  // Copies as much of the request as the buffer holds from cur_pos, at most through
	  // buf_end_pos.
	  if ((cur_pos < ret_end) && (cur_pos < (buf_end_pos+1))) {
		my_request_size = (ret_end-cur_pos);
		if (my_request_size > ((buf_end_pos+1)-cur_pos)) {
			my_request_size = ((buf_end_pos+1)-cur_pos);
		}
		// Starts at ret[0] because this copy always comes first and begins at pos.
		System.arraycopy(buffer,(int)(cur_pos-buf_beg_pos),ret,0,(int)my_request_size);
		cur_pos = cur_pos+my_request_size;
	  }
	}

	/* read ret from i/o where cur_pos > buf_end_pos */
	if (cur_pos == ret_end) {
	    /* check if ptr is exactly after buffer here before freeing */
	    if (cur_pos > (buf_end_pos)) {
		/* data has been output and nothing to be appended to buffer, free it up */
		resetBuffer();
	    }
	    return ret;
	}
	// Each pass replaces buffer with the next chunk. Example: getBytes(1,100000) on a large range
	// reads 1..64000 into ret[0..63999], then 64001..128000 and copies 36000 bytes, ending with
	// cur_pos 100001 and the chunk kept for later calls.
	do {

	    /* read remaining from i/o into buffer, at most 64000 bytes at a time */
	    long itemp=(MaxBufSz);
	    // The last chunk is shortened so it never reads past the opened range.
	    if (itemp > ((RequestedLobStart+RequestedLobLength)-cur_pos)) {
		itemp = ((RequestedLobStart+RequestedLobLength)-cur_pos);
	    }
	    buffer = new byte[(int)itemp];
	    if (buffer == null) {
		this.close();
		throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
				    	     "TS000", 7856);
	    }

	    if (Loader.debug)
		Loader.log("FNC_LOBREAD buf: ctxid = "+ctxid);
	    if (fnc == null) {
		status = (new FNCcall()).FNC_LobRead(ctxid, buffer, count);
	    } else {
		status = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, count);
	    }
	    if (Loader.debug)
		Loader.log("FNC_LOBREAD finished N = "+count[0]);
	    // Every chunk read must return exactly the requested count.
	    if ((status != 0) || (buffer.length != count[0])) {
		this.close();
		throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
				    	 "TS000", 7851);
	    }

	    /* set buf beg and end pos */
	    buf_beg_pos = cur_pos;
	    // buf_end_pos is inclusive, hence the minus one.
	    buf_end_pos = cur_pos+itemp-1; 

	    /* copy the freshly read chunk into the result */
	    if ((cur_pos < ret_end) && (cur_pos < (buf_end_pos+1))) {
		my_request_size = (ret_end-cur_pos);
		if (my_request_size > ((buf_end_pos+1)-cur_pos)) {
		    my_request_size = ((buf_end_pos+1)-cur_pos);
		}
		// cur_pos - pos is the offset in ret that matches the first byte of the new chunk.
		System.arraycopy(buffer,(int)(0),ret,(int)(cur_pos-pos),(int)my_request_size);
		cur_pos = cur_pos+my_request_size;
	    }

	} while (cur_pos < ret_end);

	/* check if ptr is exactly after buffer here before freeing */
	if (cur_pos > (buf_end_pos)) {
	    /* data has been output and nothing to be appended to buffer, free it up */
	    resetBuffer();
	}
	return ret;
    }

    /**
     * Asks for the LOB length on each call; nothing is cached, so getBytes and position query it
     * repeatedly.
     */
    public long length() throws SQLException {
	long	ret;

	if (fnc == null) {
	    ret = (new FNCcall()).FNC_GetLobLength(LobLocatorRef);
	} else {
	    ret = fnc.FNC_GetLobLength_V(LobLocatorRef);
	}

	return ret;
    }

    /**
     * Finds the first 1-based position at or after pos where patinp occurs, or -1, leaving cur_pos
     * at the match or one past the LOB end. It first lines up the read context and buffer with
     * pos, then scans chunk by chunk, carrying the last pattern length - 1 bytes into each next
     * chunk so a match across a chunk boundary is still found.
     */
    public long position(byte[] patinp, long pos) throws SQLException {
	long	lob_len;
	long N;
	long new_beg;
	long response = -1;
	long[] count = new long[1];
	long length_toread;
	long max_bufsize = MaxBufSz;
	byte[] b0;
	int status;

	if (Loader.debug)
	    Loader.log("Blob.position(byteArray)");

	/* validate input */
	if ((patinp == null) || (pos < 1)) {
	    throw new SQLException("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);
	}
	/* return -1 for out of valid range requests but no exception */
	if (patinp.length > (this.length()-pos+1) ||
	    (patinp.length == 0)) {
	    // A miss moves cur_pos past the end, so a following forward getBytes returns null.
	    resetBuffer();
	    cur_pos = this.length()+1;
	    return -1;
	}

	/* chunk size is 64000 bytes, or twice the pattern length for larger patterns */
	if (patinp.length > max_bufsize) {
	  // For a 70000-byte pattern the chunk becomes 140000, leaving room for new bytes beyond the
	  // 69999 carried ones.
	  max_bufsize = 2*patinp.length;
	}
	/* never use a chunk smaller than the current buffer */
	if (buffer != null) {
	  if (buffer.length > max_bufsize) {
	    max_bufsize = buffer.length;
	  }
	}

	// The branches below each leave either buffer null with the stream at cur_pos, or a buffer
	// that starts at cur_pos.
	if (ctxid < 0) {
	    open(pos, MaxLobLen);
	} else if (buffer == null) {
	    /* need to establish correct start position */
	    if (pos > cur_pos) {
		b0 = new byte[(int)(pos-cur_pos)];
		if (b0 == null) {
		    this.close();
		    throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
					 "TS000", 7856);
		}
		if (fnc == null) {
		    status = (new FNCcall()).FNC_LobRead(ctxid, b0, count);
		} else {
		    status = fnc.FNC_LobRead_V(ctxid, b0, b0.length, count);
		}
		if ((status != 0) || (b0.length != count[0])) {
		    this.close();
		    throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
					 "TS000", 7851);
		}
		resetBuffer();
		cur_pos = pos;
	    } else if (pos < cur_pos) {
		open(pos, MaxLobLen);
	    }
	} else if (pos < buf_beg_pos) {
	    // Data before the buffer has already been passed, so only a reopen can reach it.
	    open(pos, MaxLobLen);
	/* repos to flush content */
	} else if (pos == buf_end_pos+1) {
	    // The stream is already at buf_end_pos + 1, so dropping the buffer is enough.
	    resetBuffer();
	    cur_pos = pos;
	} else if (pos > buf_end_pos+1) {
	    // Skips the gap between the buffer end and pos by reading and discarding it.
	    b0 = new byte[(int)(pos-buf_end_pos-1)];
	    if (b0 == null) {
		this.close();
		throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
					 "TS000", 7856);
	    }
	    if (fnc == null) {
		status = (new FNCcall()).FNC_LobRead(ctxid, b0, count);
	    } else {
		status = fnc.FNC_LobRead_V(ctxid, b0, b0.length, count);
	    }
	    if ((status != 0) || (b0.length != count[0])) {
		this.close();
		throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
					 "TS000", 7851);
	    }
	    resetBuffer();
	    cur_pos = pos;
	} else { /* pos >= buf_beg_pos and pos <= buf_end_pos*/
	    // The whole pattern fits in the buffer from pos, so the search can start there without any
	    // read.
	    if ((pos+(patinp.length)-1) <= buf_end_pos) {
		cur_pos = pos;
	    } else {
		lob_len = length();
		length_toread = lob_len-pos+1;
		if (length_toread > max_bufsize) {
		  length_toread = max_bufsize;
		}
		b0 = new byte[(int)length_toread];
		if (b0 == null) {
		    this.close();
		    throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
					 "TS000", 7856);
		}
		new_beg = pos;
		/* copy til end */
		N = (int)(buf_end_pos-new_beg+1);
		// Keeps the buffered bytes from pos onward, e.g. 63990..64000 (11 bytes) when the buffer
		// is 1..64000.
		System.arraycopy(buffer,(int)(new_beg-buf_beg_pos),b0,0,(int)N);
		/* read the rest of the chunk */
		if (length_toread > (buf_end_pos-new_beg+1)) {
		    // Reads only the remainder of the chunk after the kept bytes; with an 11-byte tail and
		    // length_toread 64000 this is 63989 bytes.
		    buffer = new byte[(int)(length_toread-buf_end_pos+new_beg-1)];
		    if (buffer == null) {
			this.close();
			throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
					 "TS000", 7856);
		    }
		    if (fnc == null) {
			status = (new FNCcall()).FNC_LobRead(ctxid, buffer, count);
		    } else {
			status = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, count);
		    }
		    if ((status != 0) || (buffer.length != count[0])) {
			this.close();
			throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
				    	     "TS000", 7851);
		    }
		    System.arraycopy(buffer,(int)0,b0,(int)(buf_end_pos-new_beg+1),(int)(buffer.length-0));
		}
		/* point buffer to new memory block */
		buffer = b0;

		/* reset beg & end pos */
		buf_beg_pos = new_beg;
		// The rebuilt buffer starts at pos, so the search below begins at offset 0.
		buf_end_pos = buf_beg_pos+buffer.length-1;
		cur_pos = buf_beg_pos;
	    }
	} /*i/o*/

	// Read once and used for every end test in the scan loop.
	lob_len = length();

	if (buffer == null) {
	    /* fill the buffer from the current position */
	    length_toread = lob_len-cur_pos+1;
	    if (length_toread > max_bufsize) {
		length_toread = max_bufsize;
	    }
	    buffer = new byte[(int)length_toread];
	    if (buffer == null) {
		this.close();
		throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
					 "TS000", 7856);
	    }
	    if (fnc == null) {
		status = (new FNCcall()).FNC_LobRead(ctxid, buffer, count);
	    } else {
		status = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, count);
	    }
	    if ((status != 0) || (buffer.length != count[0])) {
		this.close();
		throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
				    	 "TS000", 7851);
	    }
	    buf_beg_pos = cur_pos;
	    buf_end_pos = buf_beg_pos+buffer.length-1;
	}

	/* search pattern */
	do {
	    /* search pat */
	    N = searchPattern(buffer, patinp, (int)(cur_pos-buf_beg_pos));
	    // N is an offset into buffer, so adding buf_beg_pos gives the LOB position.
	    if (N >= 0) {
		cur_pos = buf_beg_pos+N;
		response = cur_pos;
		break;
	    } else if (buf_end_pos >= lob_len) {
		// The buffer already reaches the last byte, so nothing is left to read.
		resetBuffer();
		cur_pos = lob_len+1;
		response = -1;
		break;
	    } else if ((lob_len-(buf_end_pos-patinp.length+2)+1) < patinp.length) {
		// Fewer bytes remain from the next chunk start to the LOB end than the pattern is long, so
		// no match can exist.
		resetBuffer();
		cur_pos = lob_len+1;
		response = -1;
		break;
	    } else { /* read another chunk, keeping the last pattern length - 1 bytes */
		// Next chunk starts pattern length - 1 bytes before buf_end_pos + 1. Example: lob_len
		// 64002, buf_end 64000, pattern length 4: start 63998, length 5, 3 carried and 2 read.
		length_toread = (lob_len-(buf_end_pos-patinp.length+2)+1);
		if (length_toread > max_bufsize) {
		    length_toread = max_bufsize;
		}
		b0 = new byte[(int)length_toread];
		if (b0 == null) {
		    this.close();
		    throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
					 "TS000", 7856);
		}
		// The carried bytes move to the front of b0; new bytes follow them.
		System.arraycopy(buffer,(int)(buffer.length-patinp.length+1),b0,(int)0,(int)(patinp.length-1));
		// Only the part not covered by the carried bytes is read from the context.
		buffer = new byte[(int)(length_toread-patinp.length+1)];
		if (buffer == null) {
		    this.close();
		    throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
					 "TS000", 7856);
		}
		if (fnc == null) {
		    status = (new FNCcall()).FNC_LobRead(ctxid, buffer, count);
		} else {
		    status = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, count);
		}
		if ((status != 0) || (buffer.length != count[0])) {
		    this.close();
		    throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
				    	     "TS000", 7851);
		}
		System.arraycopy(buffer,(int)(0),b0,(int)(patinp.length-1),(int)(buffer.length-0));
		buffer = b0;
		// Example: pattern length 4 and buf_end 64000 give a new start of 63998, the first of the
		// three carried bytes.
		cur_pos = (buf_end_pos-patinp.length+2);
		buf_beg_pos = cur_pos;
		buf_end_pos = buf_beg_pos+buffer.length-1;
	    }
	} while (true);

        return response;
   }

    /**
     * Searching for a Blob pattern always throws with SQLState 0A000.
     */
    public long position(java.sql.Blob patinp, long pos) throws SQLException {
	if (Loader.debug)
	    Loader.log("Unsupported Blob.position()");
	throw new SQLException("Java XSP/UDF was calling a Blob/Clob method which is not supported in this release.",
				   "0A000", 7858);
    }

    /**
     * Checks only pos and returns a stream bound to this Blob, so writes through it share this
     * object's locator.
     */
    public OutputStream setBinaryStream(long pos) throws SQLException {
	if (Loader.debug)
	    Loader.log("Blob.setBinaryStream()");
	if (pos < 1) {
	    throw new SQLException("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);
	}
	// pos is not passed to the stream.
	return new LobOutputStream(this);
    }

    /**
     * Writes the whole array; it rejects null before b.length is read.
     */
    public int setBytes(long pos, byte[] b) throws SQLException {   
	if (Loader.debug)
	    Loader.log("Blob.setbytes(array)");
	if ((b == null) || (pos < 1)) {
	    throw new SQLException("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);
	}
	return setBytes(pos, b, 0, b.length);
    }

    /**
     * Appends len bytes of b starting at off to the locator; pos takes part only in the argument
     * check. It returns len when the append reports status 0 and exactly len bytes written, and
     * throws otherwise.
     */
    public int setBytes(long pos, byte[] b, int off, int len) throws SQLException {   
	int ret = -1;
	long[] written = new long[1];
	int status;

	if (Loader.debug)
	    Loader.log("Blob.setbytes(array with off/len) : "+off+" / "+len);
	if ((b == null) || (pos < 1) || (off < 0) || (len < 0) || ((off+len) > b.length)) {
	    throw new SQLException("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);
	}

	byte[] tmpbuf;
	/* need to extract the valid portion when only part of the array is written */
	if ((len != 0) && (len < b.length)) {
	    // A slice is copied because the append call takes the array from index 0; when len equals
	    // b.length, off must be 0, so b is passed as is.
	    tmpbuf = new byte[len];
	    if (tmpbuf == null) {
		throw new SQLException("Java XSP/UDF failed because available JVM heap memory has run out.",
				    	     "TS000", 7856);
	    }
	    System.arraycopy(b,off,tmpbuf,0,len);
	    if (Loader.debug)
		Loader.log("wrap_lob_append LOC = "+this.LobLocatorRef);
	    if (fnc == null) {
		status = (new FNCcall()).FNC_LobAppend(this.LobLocatorRef, tmpbuf, len, written);
	    } else {
		status = fnc.FNC_LobAppend_V(this.LobLocatorRef, tmpbuf, len, written);
	    }
	    if (Loader.debug)
		Loader.log("lob_append status & written = "+status+" & "+written[0]);
	} else {
	    if (Loader.debug)
		Loader.log("wrap_lob_append LOC = "+this.LobLocatorRef);
	    // Also taken for len 0, which passes b with a length of 0.
	    if (fnc == null) {
		status = (new FNCcall()).FNC_LobAppend(this.LobLocatorRef, b, len, written);
	    } else {
		status = fnc.FNC_LobAppend_V(this.LobLocatorRef, b, len, written);
	    }
	    if (Loader.debug)
		Loader.log("lob_append status & written = "+status+" & "+written[0]);
	}
	// A partial write counts as failure even with status 0.
	if ((len == written[0]) && (status == 0)) {
	    if (Loader.debug)
		Loader.log("Blob.setbytes() with "+written[0]+"bytes.");
	    ret = (int)written[0];return ret;
	} else {
	    throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed while writing data into a lob.",
				    	     "TS000", 7852);
	}
    }

    /**
     * Truncation always throws with SQLState 0A000.
     */
    public void truncate(long len) throws SQLException {
	if (Loader.debug)
	    Loader.log("Unsupported Blob.truncate()");
	throw new SQLException("Java XSP/UDF was calling a Blob/Clob method which is not supported in this release.",
				   "0A000", 7858);
    }

    /**
     * Releases only the read context and buffer through close.
     */
    public void free() throws SQLException {
	close();
    }

    /**
     * Opens a read context for len bytes from 1-based pos and returns the range length the open
     * call reports, which becomes RequestedLobLength. Reading starts again at pos with no buffer.
     */
    protected long open(long pos, long len) throws SQLException {
	long	ret = 0;
	int[]	localctx = new int[1];
	if (Loader.debug)
	    Loader.log("Blob Open");

	/* validate input */
	if ((len > MaxLobLen) || (len < 0) || (pos < 1)) {
	    throw new SQLException("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);
	}

	if (fnc == null) {
	    // The open call takes a 0-based offset, so position 1 becomes 0.
	    ret = (new FNCcall()).FNC_LobOpen(this.LobLocatorRef, localctx, (pos-1), len);
	} else {
	    ret = fnc.FNC_LobOpen_V(this.LobLocatorRef, localctx, (pos-1), len);
	}
	// On failure the old context and fields stay untouched, because they are only replaced below.
	if (ret == -1) {
	    if (Loader.debug) {
		Loader.log("Blob.Open Failed.");
	    }
	    throw new SQLException("Java Blob/Clob methods in a Java XSP/UDF failed to open a lob for read and write.",
				    	     "TS000", 7857);
	}
	// The previous context is closed only after the new open succeeded.
	if (ctxid >= 0) {
	    if (fnc == null) {
		(new FNCcall()).FNC_LobClose(ctxid);
	    } else {
		fnc.FNC_LobClose_V(ctxid);
	    }
	}
	ctxid = localctx[0];
	if (Loader.debug)
	    Loader.log("Blob Open for ( startpos = "+pos+",  length = "+ret+",  ctxid = "+ctxid+" ) ");
	// Example: open(101, n) returning 500 gives the range 101..600, with cur_pos 101.
	RequestedLobStart = pos;
	RequestedLobLength = ret;
	resetBuffer();
	cur_pos = RequestedLobStart;
	return RequestedLobLength;
    }
    
    /**
     * Returns to the unopened state; with no open context it only resets fields.
     */
    protected void close() {
	if (Loader.debug)
	    Loader.log("Blob.close("+ctxid+")");
	if (ctxid >= 0) {
	    if (fnc == null) {
		(new FNCcall()).FNC_LobClose(ctxid);
	    } else {
		fnc.FNC_LobClose_V(ctxid);
	    }
	}
	ctxid = -1;
	RequestedLobStart = -1;
	RequestedLobLength = 0;
	resetBuffer();
	cur_pos = -1;
    }

    /**
     * Bytes left in the opened range: start 1, length 1000, cur_pos 101 gives 900.
     */
    protected long available() {
	return RequestedLobLength - (cur_pos - RequestedLobStart);
    }

    /**
     * Next 1-based position to be read.
     */
    protected long location() {
	return cur_pos;
    }

    protected long reqloblen() {
	return RequestedLobLength;
    }

    protected long reqlobpos() {
	return RequestedLobStart;
    }

    /**
     * Naive search returning the first offset at or after startpos where pattern fully matches in
     * mystream, or -1.
     */
    private int searchPattern(byte[] mystream, byte[] pattern, int startpos) {

	int matchpos = -1;
	// Stops where fewer than pattern.length bytes remain, so mystream[i+j] stays in bounds.
	for (int i=startpos; i < (mystream.length-pattern.length+1); i++ ) {
	    boolean found = true;
	    for (int j=0; j < pattern.length; j++ ) {
	        if ( mystream[i+j] != pattern[j]) {
		    found = false;
		    break;
		}
	    }
	    if (found == true ) {
		matchpos = i; 
	        break;
	    }
	}
	return matchpos;
    }
}
