package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * This class is a Java wrapper of the Teradata API of a BLOB.
 *
 * <p>A BLOB value is represented by a handle in a Java application, which
 * points to a BLOB where the actual data resides on a server.
 *
 * <p>Writable instances for returning from a UDF are obtained via
 * {@link #getUDFOutputBlob()}.
 *
 * <p>For each <code>Blob</code> value created, a Java program obtains from an internal FNC library 
 * a locator for its <code>Blob</code> value, which points to an actual <code>Blob</code> where 
 * the data is stored for this <code>Blob</code> value.
 */
public class Blob implements java.sql.Blob, Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * -1 means no locator; the other transient fields describe only the read state of an open
   * context.
   */
  private transient int     LobLocatorRef      = -1;           // Handle of Teradata Lob object

  private transient FNCSecInt fnc                  = null;         // Security layer interface, used only when running hybrid
  private transient int     ctxid              = -1;           // Map to Teradata Lob Context ID

  /**
   * RequestedLobStart/RequestedLobLength describe the window granted by open(): positions start ..
   * start+length-1.
   */
  private transient long RequestedLobStart = -1;          // Requested starting position (1-based)
  private transient long RequestedLobLength = 0;          // Open length fetched, which is what we
                                                                              // can request data out of the lob

  private transient long buf_beg_pos = -1, buf_end_pos = -1; // Physical begining & end of the rebuffered data.
                                                                              // They have the same meaning as in standard JDBC
                                                                              // functions like position(), and getBytes() ((1-based).

  private transient byte[]  buffer             = null;         // buffer within current work loc/len
  private transient long cur_pos = -1;               // current position of the LOB (1-based).

  /**
   * Also used as the "to the end" length when opening for reads.
   */
  private static final long MaxLobLen      = 2097088000;   // maximum length of a lob
  private static final long MaxBufSz       = 64000;        // size of the internal read buffer


  /**
   * Constructs a BLOB given a locator
   */
  protected Blob(int loc) {
    LobLocatorRef = loc;
    // Every native call below branches on fnc: null uses FNCcall, otherwise the per-thread
    // FNCSecInt.
    if ( JServer.on_hybrid ) fnc = ServerThread.getThreadFNCSecInt();
    else fnc = null;        

    if (Loader.debug)
      Loader.log ("Blob Constructor(Locator) : "+LobLocatorRef);
  }
	
  /*
   * Function to give us access to the locator's value, if needed
   */	
  protected int Locator() {
    		if (Loader.debug) 
      Loader.log ("Blob.Locator() : "+LobLocatorRef);
    		return LobLocatorRef;
  }

  /**
   * Constructs a BLOB given a persistent reference
   */
  protected Blob(byte[] pry) {

    if (Loader.debug) 
      Loader.log ("Blob Constructor(Persistent Ref): "+pry.length);

    if ( JServer.on_hybrid ) fnc = ServerThread.getThreadFNCSecInt();
    else fnc = null;

    if ( fnc == null ) LobLocatorRef = new FNCcall().FNC_LobRef2Loc(pry);
    else LobLocatorRef = fnc.FNC_LobRef2Loc_V (pry);
  }

  /*
   * Function to give us access to the global reference's value, if needed
   */			
  protected byte[] getGblRef() {
    if (fnc == null)
      return new FNCcall().FNC_LobLoc2Ref (LobLocatorRef);
    else return fnc.FNC_LobLoc2Ref_V (LobLocatorRef);
  }

  /**
   * Get a writable Blob object for returning in an XSP/Java function
   */
  public static java.sql.Blob getUDFOutputBlob()  throws SQLException {
    // Built on locator 0; the checks below decide whether it may be handed back.
    Blob b = new Blob (0);
    if ( b.fnc != null ) {
      byte udftype = b.fnc.udf.getEVLOpnFrameOp_udftype();
      // Only udftype 16 or 17 may get an output lob; 17 must also be in phase 4.
      if ( !( udftype == 16 || udftype == 17 ) ) {
        throw new SQLException (
            "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF "+
            "which is neither a scalar UDF nor an aggregate UDF.", "TS000", 7863);
      }

      int resultLobKind = b.fnc.udf.getEVLOpnFrameOp_lobinfo_resultlobtype();
      if ( udftype == 17 ) {
        if (b.fnc.udf.getPhase() != 4) {
          throw new SQLException (
              "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF "+
              "but the call is not in the AGR_FINAL phase.", "TS000", 7864);
        }
        if (resultLobKind == 0) {
          throw new SQLException (
              "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't "+
              "return a lob.", "TS000", 7862);
        }
      }
      else {
        if (resultLobKind == 0) {
          throw new SQLException (
              "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't "+
              "return a lob.", "TS000", 7862);
        }
      }
      byte[] lobkind = new byte[1];
      short[] lobreprlen = new short[1]; 
      b.fnc.udf.getLobOutputRepr (lobkind, lobreprlen);
      // The reported lob kind must be 21, or the object is refused.
      if (lobkind[0] != 21) {
        throw new SQLException (
            "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which "+
            "is not of the correct lob type for return.", "TS000", 7866);
      }
    }
    else {
      byte[] udftype = new byte[1];
      byte[] phase = new byte[1];
      int[] resultLobKind = new int[1];
      byte[] lobkind  = new byte[1];
      int[] lobCreateCtx = new int[1];

      // One native call fills all the single-element arrays; flag 0 means they cannot be relied
      // on, so it is checked first.
      int flag = new FNCcall().FNC_GetJavaUDFOutputLobCrtContext (udftype, phase,
          resultLobKind, lobkind, lobCreateCtx);

      if (flag == 0) {
        throw new SQLException (
            "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() failed because the context of the calling "+
            "is unknown due to Java UDF subsystem error.", "TS000", 7865);
      }

      if ( !( udftype[0] == 16 || udftype[0] == 17 ) ) {
        throw new SQLException (
            "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF "+
            "which is neither a scalar UDF nor an aggregate UDF.", "TS000", 7863);
      }
      if ( udftype[0] == 17 ) {
        if (phase[0] != 4) {
          throw new SQLException (
              "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF "+
              "but the call is not in the AGR_FINAL phase.", "TS000", 7864);
        }
        if (resultLobKind[0] == 0) {
          throw new SQLException (
              "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't "+
              "return a lob.", "TS000", 7862);
        }
      }
      else {
        if (resultLobKind[0] == 0) {
          throw new SQLException (
              "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java UDF which doesn't "+
              "return a lob.", "TS000", 7862);
        }
      }
      if (lobkind[0] != 21) {
        throw new SQLException (
            "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which "+
            "is not of the correct lob type for return.", "TS000", 7866);
      }
    }
    return b;
  }
	
  /*
   * Customized method for serialization of objects of class BLOB
   */
  private void writeObject (ObjectOutputStream stream) throws IOException {
    byte loc[] = null;
    if (fnc == null) loc = new FNCcall().FNC_LobLoc2Ref (LobLocatorRef);
    else loc = fnc.FNC_LobLoc2Ref_V (LobLocatorRef);
    stream.write (loc);
  }
	
  /*
   *  Customized method for de-serialization of objects of class BLOB
   */
  private void readObject (ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // the size holding the locator should be same as the size holding the persistent reference
    byte[] ref = new byte[64]; 
    // Transient fields are not restored by default serialization, so the locator is rebuilt from
    // the reference, and read state starts closed.
    stream.read (ref);

    if ( JServer.on_hybrid ) fnc = ServerThread.getThreadFNCSecInt();
    else fnc = null;

    if (fnc == null) LobLocatorRef = new FNCcall().FNC_LobRef2Loc (ref);
    else LobLocatorRef = fnc.FNC_LobRef2Loc_V (ref);
    // Initialize current Blob states
    ctxid = -1;
    RequestedLobStart = -1;
    RequestedLobLength = 0;
    cur_pos = -1;

    resetBuffer();
  }


  /**
   * Get a locator for this <code>Blob</code> value
   */
  protected byte[] toLocator() {
    if (Loader.debug)
      Loader.log("BlobPersistentRef2Locator: "+LobLocatorRef);
    byte[] globref = null;
    if ( fnc == null )
      globref = new FNCcall().FNC_LobLoc2Ref (LobLocatorRef);
    else globref = fnc.FNC_LobLoc2Ref_V (LobLocatorRef);
    return globref;
  }

  private final void resetBuffer() {        // reset buffer states
    buffer = null;
    buf_beg_pos = -1;
    buf_end_pos = -1;
  }
  
  /**
   * Return an InputStream object containing bytes in this BLOB, starting from the first byte.
   */
  public InputStream getBinaryStream() throws SQLException {
    return getBinaryStream (1, MaxLobLen);
  }
   
  /*
   * For internal XSP/Java use: Constructs an InputStream with specified start position and length.
   */
  public InputStream getBinaryStream (long LobStart, long LobLength) throws SQLException {
    if (Loader.debug) 
      Loader.log ("Blob.getBinaryStream( "+LobStart+" , "+LobLength+" ) ");
    // A separate Blob on the same locator gives the stream its own context and buffer, so this
    // object's position is not disturbed.
    Blob newblob = new Blob (LobLocatorRef);
    newblob.open (LobStart, LobLength);
    InputStream iostrm = new LobInputStream (newblob);
    return iostrm;
  }

  /**
   * Get an array of bytes reflecting the desired data in this <code>Blob</code> object.
   *
   * <p>The array's first byte is in at position <code>pos</code>, and it contains up to the lower
   * of <code>len</code> or the number of bytes on the server between the specified position
   * in this <code>Blob</code> object.
   *
   * <p>The method internally calls FNC_LobRead API to do the data transfer job, keeping an
   * internal buffer so that sequential reads need not re-open the lob ( see open() ).
   *
   * @param pos The first byte of the <code>Blob</code> is at position 1.
   * @param len The number of consecutive bytes to be copied.
   */
  public byte[] getBytes (long pos, int len) throws SQLException {
    if (Loader.debug) 
      Loader.log ("Blob.getBytes(): ctxid = " + ctxid);
    // pos is 1-based; len is only bounded above.
    if (pos < 1 || len > MaxLobLen)
      throw new SQLException ("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.",
         "22023", 7859);
    long[] ActRtnNum = new long[1];
    int flag;

    long temp_endpos;
    // Check to see if request is for current work buffer reads
    if ( ctxid >= 0 && pos >= cur_pos) {    // Lob open and the start position among the available position
      if ( pos == cur_pos) {        // No repositioning is needed to access sequentially
        if (pos > length() || len == 0)
          return (null);
      }
      else {
        if ( pos <  RequestedLobStart + RequestedLobLength ) { // Check that we will not read beyond the end
          boolean doRead = false;
          byte[] gap_buf = null;  // bytes in a LOB between buffered bytes and pos:
          // The native read only moves forward, so skipping ahead means reading and discarding
          // bytes. While a buffer is held, the native position is buf_end_pos+1, so the gap runs
          // from there up to pos-1. For example, with buffer 1..64000 and pos 70000, 5999 bytes
          // (64001..69999) are read and thrown away.
          if ( buffer != null && pos > buf_end_pos+1 ) {      
            gap_buf = new byte [(int)(pos - buf_end_pos - 1)];
            if (gap_buf == null) {
              this.close();
              throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
            }
            doRead = true;
          }
          else {
            // With no buffer the native position already equals cur_pos, so the gap is pos -
            // cur_pos.
            if ( buffer == null ) {
              gap_buf = new byte [(int)(pos - cur_pos)];
              if (gap_buf == null) {
                this.close();
                throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
              }
              doRead = true;
            }
          }

          if (doRead) { // The buffered data is not immediately contiguous before the read operation.
            if (Loader.debug)
              Loader.log ("FNC_LOBREAD repos: ctxid = "+ctxid);
            // Read the bytes in the LOB that are between the buffered bytes and wanted position into the gap buffer:
            if ( fnc == null ) flag = new FNCcall().FNC_LobRead (ctxid, gap_buf, ActRtnNum);
            else flag = fnc.FNC_LobRead_V (ctxid, gap_buf, gap_buf.length, ActRtnNum);

            if (Loader.debug) Loader.log ("FNC_LOBREAD finished: N = " + ActRtnNum[0]);

            // A short read is treated as failure. The context is closed first so it is not left
            // open when the exception escapes.
            if ( flag != 0 ||
                gap_buf.length != ActRtnNum[0]) { // close the lob before throwing
              this.close();
              throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
                  "TS000", 7851);
            }

            // The buffered data is now replaced and no more contiguous, so reset the buffer:
            resetBuffer();
            cur_pos = pos;
          }
          else
            cur_pos = pos;

          // The skip may have passed the lob end, or nothing was asked for.
          if (cur_pos > this.length() || len == 0) return (null);    // Due to current repositioning, this may happen

        }
        else {                    // Start lies beyond the requested lob range
          // Past the window nothing can be read; cur_pos is parked at the window end and null is
          // returned.
          cur_pos = RequestedLobStart + RequestedLobLength;
          resetBuffer();
          return (null);
        }
      }
    } 
    else {                    // clean open
      // Opens to the end of the lob; open() closes any earlier context itself.
      this.open(pos, MaxLobLen);
      if(pos > this.length() || len == 0) return (null);
    }
    // Assembled for the requested area
    // The following code is needed to cap things up at the end of the available LOC
    if (cur_pos + len > RequestedLobStart + RequestedLobLength)
      temp_endpos = (RequestedLobStart + RequestedLobLength);
    else
      temp_endpos = cur_pos + len;

    byte[] result = new byte[(int)(temp_endpos - cur_pos)];    // return value

    if (result == null) {
      this.close();
      throw new SQLException ("Java XSP/UDF failed because available JVM heap memory" +
        " has run out.", "TS000", 7856);
    }

    // Serve what the buffer already covers before reading more. When pos is just past the buffer,
    // this copy is skipped and the loop reads fresh data.
    if ( buffer != null && cur_pos >= buf_beg_pos && cur_pos <= buf_end_pos ) { 
      if(cur_pos < temp_endpos && cur_pos < buf_end_pos+1) {

        long byte_sz = temp_endpos - cur_pos;
        if (byte_sz > buf_end_pos+1-cur_pos) byte_sz = buf_end_pos+1-cur_pos;

        System.arraycopy (buffer, (int)(cur_pos - buf_beg_pos), result, 0, (int)(byte_sz));
        cur_pos += byte_sz;
      }
    }

    if (cur_pos == temp_endpos) { // The request was served entirely from the buffer

      // Unread buffered bytes are kept for the next sequential call.
      if (cur_pos <= buf_end_pos)
        return (result);

      // else the buffer is used up
      resetBuffer();
      return (result);
    }

    // Read the rest of the requested range through freshly filled buffers:
    while (cur_pos < temp_endpos) {

      // Each refill reads at most MaxBufSz bytes.
      int Act_BufSz = (int)MaxBufSz;    // For Blob/Clob to read and buffer bytes
      // In case requested length is the same as or smaller than a MaxBufSz
      if (Act_BufSz > (RequestedLobStart + RequestedLobLength - cur_pos))
        Act_BufSz = (int)(RequestedLobStart + RequestedLobLength - cur_pos);

      buffer = null;    
      buffer = new byte[Act_BufSz];
      if (buffer == null) {
        this.close();
        throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
      }

      if (Loader.debug)
        Loader.log ("FNC_LOBREAD buf: ctxid = "+ctxid);
      if ( fnc == null ) flag = new FNCcall().FNC_LobRead (ctxid, buffer, ActRtnNum);
      else flag = fnc.FNC_LobRead_V (ctxid, buffer, buffer.length, ActRtnNum);

      if (Loader.debug) Loader.log ("FNC_LOBREAD finished N = " + ActRtnNum[0]);

      if ( flag != 0 ||
          buffer.length != ActRtnNum[0]) {
        this.close();
        throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
            "TS000", 7851);
      }

      // Well, buffer is read out, assign the buf_beg_pos & buf_end_pos value again
      buf_beg_pos = cur_pos;
      buf_end_pos = cur_pos + Act_BufSz - 1;

      if (cur_pos < temp_endpos && cur_pos < buf_end_pos+1) {

        long byte_sz = temp_endpos - cur_pos;
        if (byte_sz > buf_end_pos+1-cur_pos) byte_sz = buf_end_pos+1-cur_pos;

        // result[0] stands for pos; on every path cur_pos equals pos before the first copy, so
        // cur_pos - pos is the offset already filled.
        System.arraycopy (buffer, 0, result, (int)(cur_pos - pos), (int)(byte_sz));
        cur_pos += byte_sz;
      }
    }

    // Invariant kept by every method: with buffer null, the native read position equals cur_pos;
    // with buffer set, it equals buf_end_pos+1. Dropping a fully consumed buffer here keeps the
    // first case true.
    if (cur_pos > buf_end_pos) {
      resetBuffer();
    }
    return (result);
  }

  /**
   * Get the number of bytes in this <code>Blob</code> object.
   */
  public long length() throws SQLException {
    // Asked of the native layer on every call, never cached.
    if ( fnc == null ) return new FNCcall().FNC_GetLobLength (LobLocatorRef);
    else return fnc.FNC_GetLobLength_V (LobLocatorRef);
  }

  /**
   * Determine if the given byte sequence is within this <code>Blob</code> object
   * starting at or after <code>pos</code>.
   *
   * @param pattern The byte sequence to be searched for. 
   * @param start   The position from which the search is started. 
   */
  public long position (byte[] pattern, long start) throws SQLException {
    long ActRtnNum[] = new long[1];
    int flag;
    long ActBufSz;
    byte[] result;

    if (Loader.debug)
      Loader.log ("Blob.position(byteArray)");

    if ( pattern == null || start < 1 )   throw new SQLException (
        "Java XSP/UDF called a Java Blob/Clob method with invalid parameters.",
        "22023", 7859);
    // Returns -1 for an empty pattern, or one longer than the bytes from start to the end. For
    // example, length 10, start 8 allows at most 3 bytes. cur_pos is left at length()+1.
    if (pattern.length == 0 || pattern.length > length() - start + 1) {
      resetBuffer();
      cur_pos = length()+1;
      return -1;
    }

    ActBufSz = MaxBufSz;

    // The buffer is made at least twice the pattern length so each refill still advances by more
    // than the kept overlap. The size never drops below the buffer already held.
    if ( pattern.length > ActBufSz ) ActBufSz = 2 * pattern.length;
    if ( buffer != null && buffer.length > ActBufSz ) ActBufSz = buffer.length;

    // 1. first make sure the current buffer is in the correct position
    if ( ctxid < 0 ) open (start, MaxLobLen);
    else { // we need to make sure the 'start' is between the current buf_beg:buf_end
      // and the next read would get to buffer underflows'' position
      if (buffer == null) {    // then current phyical position in transit.
        if ( start > cur_pos ) {
          //read to the current position
          buffer = new byte [(int)(start - cur_pos)];
          if (buffer == null) {
            this.close();
            throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
          }
          if ( fnc == null ) flag = new FNCcall().FNC_LobRead (ctxid, buffer, ActRtnNum);
          else flag = fnc.FNC_LobRead_V (ctxid, buffer, buffer.length, ActRtnNum);
          if ( flag != 0 ||
              buffer.length != ActRtnNum[0]) {
            this.close();
            throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
                "TS000", 7851);
          }
          resetBuffer();
          cur_pos = start;
        }
        else {
          // you've got to re-open here
          if ( start < cur_pos ) 
            this.open (start, MaxLobLen);
          // else- do nothing
        }
      } 
      else    { // buffer != null
        // then there is something in the buffer
        if (start < buf_beg_pos) {
          this.open (start, MaxLobLen);
        }
        else { // start >= buf_beg_pos
          // Start directly after the buffer already matches the native position, so only the
          // buffer is dropped.
          if (start == buf_end_pos +1) {
            resetBuffer();
            cur_pos = start; // match up exactly
          } else {    
            if (start > buf_end_pos +1) {
              buffer = new byte [(int)(start - buf_end_pos - 1)];
              if (buffer == null) {
                this.close();
                throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
              }
              if ( fnc == null ) flag = new FNCcall().FNC_LobRead (ctxid, buffer, ActRtnNum);
              else flag = fnc.FNC_LobRead_V (ctxid, buffer, buffer.length, ActRtnNum);
              if ( flag != 0 ||
                  buffer.length != ActRtnNum[0]) {
                this.close();
                throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
                    "TS000", 7851);
              }
              resetBuffer();
              cur_pos = start; // match up exactly
            }
            else {    // start  within [ buf_beg_pos, buf_end_pos ]
              // The whole pattern fits in the buffer from start, so the search can begin there
              // without reading.
              if ( start + pattern.length - 1 <= buf_end_pos ) {
                cur_pos = start;
              } 
              else {
                // The pattern may run past the buffer, so a new buffer is built from start. It
                // keeps the buffered tail and reads on, up to ActBufSz. With buffer 1..64000,
                // start 63990 and a long enough lob, 11 bytes are kept and 63989 are read, giving
                // 63990..127989.
                long remain = length() - start + 1;
                if ( remain > ActBufSz ) remain = ActBufSz;
                result = new byte [(int)remain];        // The number of bytes to hold from start on
                if (result == null) {
                  this.close();
                  throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
                }

                System.arraycopy (buffer, (int)(start - buf_beg_pos), result, 0, (int)(buf_end_pos - start+1));
                // now read in the buffer for the later part

                if ( remain > buf_end_pos - start + 1 ) {
                  buffer = new byte [(int)(remain - buf_end_pos + start - 1)];
                  if (buffer == null) {
                    this.close();
                    throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
                  }
                  if ( fnc == null ) flag = new FNCcall().FNC_LobRead (ctxid, buffer, ActRtnNum);
                  else flag = fnc.FNC_LobRead_V (ctxid, buffer, buffer.length, ActRtnNum);

                  if ( flag != 0 ||
                      buffer.length != ActRtnNum[0]) {
                    this.close();
                    throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
                        "TS000", 7851);
                  }
                  System.arraycopy (buffer, 0, result, (int)(buf_end_pos - start+1), buffer.length);
                }
                buffer = result;
                buf_beg_pos = start;
                buf_end_pos = buf_beg_pos + buffer.length - 1;
                cur_pos = buf_beg_pos;
              }
            }
          }
        }
      }
    }

    long lobLength = length();
    // Nothing buffered: read from cur_pos, at most ActBufSz bytes, and record their positions.
    if (buffer == null) {
      // to read out available length 'remain' ( I mean all of them)
      long remain = lobLength - cur_pos + 1;
      if (remain > ActBufSz) remain = ActBufSz;
      buffer = new byte [(int)remain];
      if (buffer == null) {
        this.close();
        throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
      }

      if ( fnc == null ) flag = new FNCcall().FNC_LobRead (ctxid, buffer, ActRtnNum);
      else flag = fnc.FNC_LobRead_V (ctxid, buffer, buffer.length, ActRtnNum);
      if ( flag != 0 ||
          buffer.length != ActRtnNum[0]) {
        this.close();
        throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
            "TS000", 7851);
      }
      buf_beg_pos = cur_pos;
      buf_end_pos = buf_beg_pos + buffer.length -1;
    }
    // 2. Buffer must not be null now, then go on to search
    int retval;

    while (true) {
      // The search starts at cur_pos's offset inside the buffer, not at its first byte.
      retval = searchPattern (buffer, pattern, (int)(cur_pos - buf_beg_pos));

      if (retval >= 0) {
        // Converts the array index to a 1-based lob position. cur_pos stays on the match, so
        // repeating the call with the same start finds it again.
        cur_pos = retval + buf_beg_pos;
        return cur_pos;            // matched, return that position
      }

      // unmatched
      if (buf_end_pos >= lobLength) {
        cur_pos = lobLength + 1;
        retval = -1;
        resetBuffer();
        break;            // Exhausted, finished with an end_of_data cur_pos
      }
      // Remaining length, counted from the bytes kept from the last round
      long nextSz = lobLength - ( buf_end_pos - pattern.length + 2 ) + 1;

      if (nextSz < pattern.length) { // Case of remaining length smaller than pattern.
        cur_pos = lobLength + 1;
        retval = -1;
        resetBuffer();
        break;            // Exhausted, finished with an end_of_data cur_pos
      }

      if (nextSz > ActBufSz) nextSz = ActBufSz;

      result = new byte [(int)nextSz];
      if (result == null) {
        this.close();
        throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
      }

      // Retain the remaining (pattern.length - 1) Bytes left from last round
      System.arraycopy (buffer, buffer.length - pattern.length + 1, result, 0, pattern.length - 1);
      // Size of the newly read part
      int u;
      u = ( (int)(nextSz -  pattern.length + 1) );
      buffer = null;
      buffer = new byte [u];
      if (buffer == null) {
        this.close();
        throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
      }
      
      if ( fnc == null ) flag = new FNCcall().FNC_LobRead (ctxid, buffer, ActRtnNum);
      else flag = fnc.FNC_LobRead_V (ctxid, buffer, buffer.length, ActRtnNum);
      if ( flag != 0 ||
          buffer.length != ActRtnNum[0]) {
        this.close();
        throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while reading lob data.",
            "TS000", 7851);
      }
      
      System.arraycopy (buffer, 0, result, pattern.length - 1, buffer.length);
      buffer = result;
      // The new buffer begins at the first kept overlap byte.
      buf_beg_pos = buf_end_pos - pattern.length + 2;
      buf_end_pos = buf_beg_pos + buffer.length - 1;
      cur_pos = buf_beg_pos;
    }
    return retval; // -1: pattern not found
  }

  /**
   * Not supported; always throws an SQLException.
   */
  public long position (java.sql.Blob b, long start) throws SQLException {
    if (Loader.debug)
      Loader.log ("Unsupported Blob.position()");
    		throw new SQLException ("Java XSP/UDF was calling a Blob/Clob method which is not supported in this release.", "0A000", 7858);
  }

  /**
   * Get a <code>java.io.OutputStream</code> object to which bytes may be written.
   * 
   * <p>The data written to the stream is appended to this lob ( see LobOutputStream ).
   */
  public OutputStream setBinaryStream (long pos) throws SQLException {
    if (Loader.debug)
      Loader.log ("Blob.setBinaryStream()");
    // pos is only validated; the stream appends at the end of the lob.
    if (pos < 1) throw new SQLException (
       "Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);

    OutputStream newoutstream = new LobOutputStream (this);

    return newoutstream;
  }

  /**
   * Write into a <code>Blob</code> value, with data taken from an array of bytes.
   * 
   * <p>This method internally calls setBytes (pos,bytes,0,bytes.length);
   *
   * @param pos   Must be at least 1; the data is appended to the lob.
   * @param bytes Data to be written with.
   */
  public int setBytes (long pos, byte[] bytes) throws SQLException {
    if (Loader.debug)
      Loader.log ("Blob.setbytes(array)");

    // pos is only validated; setBytes appends rather than writing at pos.
    if ( bytes == null || pos < 1 )
      throw new SQLException ( "Java XSP/UDF called a Java Blob/Clob method with " +
          "invalid parameters.", "22023", 7859);
    // Backstage call into setBytes method with offset and length
    return setBytes(pos, bytes, 0,bytes.length);
  }

  /**
   * Write into a <code>Blob</code> value, with data taken from an array of bytes,
   * starting from desired offset, up to desired length.
   *
   * <p>This method internally uses FNC_LobAppend().
   * @param pos   Must be at least 1; the data is appended to the lob.
   * @param bytes Data to be written with.
   * @param off   The offset in this array of the first byte to be written.
   * @param len   The number of bytes to be written.
   */
  public int setBytes (long pos, byte[] bytes, int off, int len) throws SQLException {
    if (Loader.debug)
      Loader.log ("Blob.setbytes(array with off/len) : "+off+" / "+len);

    if ( bytes == null || pos < 1 || off < 0 || len < 0 || off+len > bytes.length )
      throw new SQLException (
          "Java XSP/UDF called a Java Blob/Clob method with invalid parameters.",
          "22023", 7859);

    long ActRtnNum[] = new long[1];

    int flag;
    byte[] local_array;
    
    // When len equals bytes.length, the bounds check forces off to 0, so the array can be passed
    // without copying.
    if ( len == 0 || len == bytes.length ) {
      
      // just conduct the transfer without the redundant manipulation
      if (Loader.debug) Loader.log ("wrap_lob_append LOC = "+LobLocatorRef);

      if ( fnc == null ) flag = new FNCcall().FNC_LobAppend (LobLocatorRef, bytes, len, ActRtnNum);
      else flag = fnc.FNC_LobAppend_V (LobLocatorRef, bytes, len, ActRtnNum);

      if (Loader.debug) Loader.log ("lob_append status & written = "+flag+" & "+ActRtnNum[0]);
            
    } 
    else {
      
      // Copy out the part that needs to be written
      local_array = null;
      local_array = new byte[(int)len];

      if (local_array == null) {
          throw new SQLException ("Java XSP/UDF failed because available JVM heap memory has run out.", "TS000", 7856);
      }

      System.arraycopy (bytes, off, local_array,
          0,
          len);
      if (Loader.debug)
        Loader.log ("wrap_lob_append LOC = "+LobLocatorRef);

      if ( fnc == null ) flag = new FNCcall().FNC_LobAppend (LobLocatorRef, local_array, len, ActRtnNum);
      else flag = fnc.FNC_LobAppend_V (LobLocatorRef, local_array, len, ActRtnNum);

      if (Loader.debug) Loader.log ("lob_append status & written = "+flag+" & "+ActRtnNum[0]);

      local_array = null;
    }
    
    // If requested length is equal to what we actually got written, nothing goes wrong!
    if ( len != ActRtnNum[0] || flag != 0 )
      throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed while writing " +
          "data into a lob.", "TS000", 7852);

    if (Loader.debug)
      Loader.log ("Blob.setbytes() with "+ActRtnNum[0]+"bytes.");

    return (int)ActRtnNum[0];
  }

  /**
   * Not supported; always throws an SQLException.
   *
   * @param   len The truncated length.
   */
  /**
   * Releases the open LOB context; the same as close.
   */
  public void free () {
    close();
  }

  public void truncate (long len )  throws  SQLException {
    if (Loader.debug)
      Loader.log ("Unsupported Blob.truncate()");
    		throw new SQLException ("Java XSP/UDF was calling a Blob/Clob method which is not supported in this release.", "0A000", 7858);
  }

  /*
   *  Internal xsp/Java use: Open a BLOB as an input stream, or to be sequentially accessed
   *  @param LobStart   where the lob is going to start reading bytes (1-based)
   *  @param LobLength  how many Bytes are requested from the lob
   */
  protected long open (long LobStart, long LobLength) throws SQLException {
    if (Loader.debug)
      Loader.log ("Blob Open");
    // LobLength 0 is accepted; a negative one or a start below 1 is not.
    if (LobLength > MaxLobLen ||  LobLength < 0 ||  LobStart < 1)
      throw new SQLException ("Java XSP/UDF called a Java Blob/Clob method with invalid parameters.", "22023", 7859);

    long ActRtnNum = 0;

    int[] temp = new int[1];
    // The native open takes a 0-based offset, hence LobStart-1.
    if (fnc == null) ActRtnNum = new FNCcall().FNC_LobOpen (LobLocatorRef, temp,
        LobStart-1, LobLength);
    else ActRtnNum = fnc.FNC_LobOpen_V (LobLocatorRef, temp,
        LobStart-1, LobLength);

    if (ActRtnNum == -1) {
      if (Loader.debug) Loader.log("Blob.Open Failed.");
      throw new SQLException ("Java Blob/Clob methods in a Java XSP/UDF failed to open a lob " +
          "for read and write.", "TS000", 7857);
    }
    // The old context is closed only after the new open succeeded, so a failed open leaves the
    // earlier state untouched.
    if (ctxid >= 0) {
      if ( fnc == null ) new FNCcall().FNC_LobClose(ctxid);
      else fnc.FNC_LobClose_V (ctxid);      
    }

    ctxid = temp[0]; // A new context id is always given after open()
    if (Loader.debug)
      Loader.log ("Blob Open for ( startpos = "+LobStart+
          ",  length = "+ActRtnNum+",  ctxid = "+ctxid+" ) ");

    RequestedLobStart = LobStart;
    // Holds the length the open reported, not the one passed in, so window checks follow what the
    // lob can actually supply.
    RequestedLobLength = ActRtnNum;
    resetBuffer();
    
    cur_pos = LobStart;    // Put new values

    return RequestedLobLength;
  }

  /*
   * Internal xsp/Java use: Close a BLOB as an input stream, or to be sequentially accessed
   */
  protected void close () {
    if (Loader.debug)
      Loader.log ("Blob.close(" + ctxid +")");
    if (ctxid >= 0) {
      if ( fnc == null ) new FNCcall().FNC_LobClose (ctxid);
      else fnc.FNC_LobClose_V (ctxid);
    }
    // Afterwards ctxid is -1, so calling close again makes no native call.
    ctxid = -1;
    RequestedLobStart = -1;
    RequestedLobLength = 0;
    resetBuffer();
    cur_pos = -1;                    // invalid indicator
  }

  /*
   * Internal xsp/Java use: Return how many Bytes of the requested range are left after the current position.
   */
  protected long available() {
    // Bytes of the window after cur_pos; with start 10, length 100 and cur_pos 30, this is 80.
    return RequestedLobLength - ( cur_pos - RequestedLobStart );
  }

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
   * Plain byte-by-byte scan from pos; returns the array index of the first match or -1. Candidates
   * whose end would pass the array are never tried.
   */
  private int searchPattern (byte[] largeArray, byte[] pattern, int pos) {
    boolean found = false;

    for (int j = pos; j < largeArray.length - pattern.length + 1; j++) {
      found = true;    
      for (int k = 0; k < pattern.length; k++) {
        if (largeArray[j + k] != pattern[k]) {
          found = false;
          break;
        }
      }

      if (found) {
        // return the index of the largeArray 
        return j;
      }
    }
    return -1;
  }
}
