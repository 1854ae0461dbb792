/*
 * Implements java.sql.Clob over an integer lob locator, sending every native operation either to
 * the thread's FNCSecInt object (its _V methods) or, when fnc is null, to a new FNCcall instance.
 * Reading works through one forward-only native read context: open() sets a character range, then
 * getSubString and position move cur_pos forward. The bytes most recently read are cached in
 * buffer, which covers the inclusive character positions buf_beg_pos..buf_end_pos. Moving
 * backwards needs a fresh open. Positions are 1-based characters, each one byte for LATIN and two
 * UTF-16LE bytes for UNICODE. Writes append through setString, and serialization carries only the
 * charset and the lob's persistent reference.
 */
package com.pribedex.fnc;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * The cursor, context and buffer fields are plain mutable fields with no synchronization, so an
 * instance holds exactly one read position at a time.
 */
public class Clob implements java.sql.Clob, java.io.Serializable {
    
    private static final long serialVersionUID= 1L;
    
    /**
     * The handle given to every native call. It stays -1 until a constructor or readObject sets
     * it, either directly or by converting a persistent reference through LobRef2Loc.
     */
    transient private int    LobLocatorPtr = -1;
    /**
     * Chosen again in every constructor and in readObject. It is non-null only when
     * JServer.on_hybrid is set and the current thread supplies an object. Every native call
     * branches on it.
     */
    transient private FNCSecInt fnc = null;
    /**
     * Id of the open native read context. Any negative value means none is open, and getSubString
     * and position then open one on demand.
     */
    transient private int    ctxid = -1;

    // if lob_open is requested, below fields keep the information of the request.
    transient private long   RequestedLobStart = -1;
    /**
     * Character range granted by the last open. Reads are clipped at RequestedLobStart +
     * RequestedLobLength, and available() measures against it. close() resets it to -1 and 0.
     */
    transient private long   RequestedLobLength = 0;
    
    // buffer section. Lob data read through FNC is kept here to minimize the
    // JAVA <=> FNC boundary crossing while moving through the lob.
    
    transient private long   buf_beg_pos = -1;
    /**
     * Inclusive character positions held in buffer, -1 when empty. While buffer holds data, the
     * native context stands at buf_end_pos+1, so anything after that must be read and anything
     * before buf_beg_pos needs a reopen.
     */
    transient private long   buf_end_pos = -1;
    /**
     * Raw lob bytes, two per character for UNICODE. In position it is also used as scratch for
     * skipped data before being reset.
     */
    transient private byte[] buffer = null;
    /**
     * Next character position to hand out. It can sit inside the cached buffer, behind the native
     * context's own position.
     */
    transient private long   cur_pos = -1;
    private static final long MaxLobLen = 2097088000L;
    /**
     * Upper bound in bytes for one chunk read by getSubString or by a fresh position window. For
     * example, 64000 bytes is 32000 UNICODE characters.
     */
    private static final long MaxBufSz = 64000L;

    // Possible Character Sets
    private static final int EVLLATIN1 = 1;
    /**
     * Only EVLLATIN1 and EVLUNICODE are accepted by open, length, getSubString, position and
     * setString. Any other code makes them throw ERRUDFJAVACLOBCHARSET.
     */
    private static final int EVLUNICODE = 2;
    private static final int EVLSJIS = 3;
    private static final int EVLGRAPHIC = 4;
    private static final int EVLKANJI1 = 5;
    
    // Character set used by data transfer area (dta)
    private int LobCharSet = EVLLATIN1;

    //   Error Code of Wrapper class
    protected static final int ERRUDFJAVALOBGET              = 7851;
    /**
     * Each code is passed as the vendor code of an SQLException, together with the matching STR_
     * message below. The SQLState used is "22023" for bad arguments, "0A000" for unsupported
     * methods and "TS000" for all other errors.
     */
    protected static final int ERRUDFJAVALOBWRT              = 7852;
    protected static final int ERRUDFJAVACLOBCHARSET         = 7853;
    protected static final int ERRUDFJAVALOBREF              = 7854;
    protected static final int ERRUDFJAVALOBLOC              = 7855;
    protected static final int ERRUDFJAVAJVMOUTOFMEM         = 7856;
    protected static final int ERRUDFJAVALOBACCESS           = 7857;
    protected static final int ERRUDFJAVALOBFUNCNOTSUP       = 7858;
    protected static final int ERRUDFJAVALOBFUNCINVPARAM     = 7859;
    protected static final int ERRUDFJAVALOBCRTWITHNOLOBOUT  = 7862;
    protected static final int ERRUDFJAVALOBCRTWRNUDFTYPE    = 7863;
    protected static final int ERRUDFJAVALOBCRTWRNAGGRINVP   = 7864;
    protected static final int ERRUDFJAVALOBCRTCTXNOTAVAIL   = 7865;
    protected static final int ERRUDFJAVALOBCRTWRNLOBTYPE    = 7866;

    //   Error Message of Wrapper class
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
    protected static final String STR_ERRUDFJAVALOBCRTWRNUDFTYPE   = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called from a Java XSP/UDF which is neither a scalar UDF nor an aggregate UDF.";
    protected static final String STR_ERRUDFJAVALOBCRTWRNAGGRINVP = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called in a Java aggregate UDF but the call is not in the AGR_FINAL phase.";
    protected static final String STR_ERRUDFJAVALOBCRTCTXNOTAVAIL = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() failed because its calling context is unknown due to Java UDF subsystem errors.";
    protected static final String STR_ERRUDFJAVALOBCRTWRNLOBTYPE = "Blob.getUDFOutputBlob() or Clob.getUDFOutputClob() was called to get a lob object which is not of the correct lob type for return.";
    
    /**
     * Makes no native call: the locator is stored as given, and the read context is opened only
     * later.
     */
    protected Clob(int loc, int PrmLobChset) {
        this.LobLocatorPtr = loc;
        this.LobCharSet = PrmLobChset; 
        if (JServer.on_hybrid)
            fnc = ServerThread.getThreadFNCSecInt();
        else
            fnc = null;
        if (Loader.debug)
          Loader.log("ClobConstructor: "+ this.LobLocatorPtr+" with charset ="+getCharSetName());
    }
    
    
    /**
     * Same as the constructor above, but with LATIN as the charset. getUDFOutputClob uses it with
     * locator 0 and replaces the charset afterwards.
     */
    protected Clob(int loc) {
        this.LobLocatorPtr = loc;
        this.LobCharSet = EVLLATIN1; 
        if (JServer.on_hybrid)
            fnc = ServerThread.getThreadFNCSecInt();
        else
            fnc = null;
        if (Loader.debug)
          Loader.log("ClobConstructor: "+ this.LobLocatorPtr+" with charset ="+getCharSetName());
    }
    
    // Get character set value of Dta
    protected String getCharSetName() {
        
        // Used by the constructors' debug logging. Codes other than the two supported ones get a
        // fallback text instead of an exception.
        switch (LobCharSet) {
          case EVLLATIN1:
              return new String("LATIN");
          case EVLUNICODE:
              return new String("UNICODE");
          default:
              return new String("Invalid Character Set");
        }
    }

    protected int Locator() {
        if (Loader.debug)
            Loader.log("Clob.Locator : "+ LobLocatorPtr);
        return LobLocatorPtr;
    }
    
    //  Objects used to create Clobs
    protected Clob(byte[] ref) {
        // char set keeps its default EVLLATIN1
        if (Loader.debug)
          Loader.log("ClobConstructor(Persistent Ref): "+ ref.length);
        // Converts the persistent reference to a locator with one native call. The charset stays
        // at its EVLLATIN1 default.
        if (JServer.on_hybrid)
            fnc = ServerThread.getThreadFNCSecInt();
        else
            fnc = null;
        if (fnc == null)
            LobLocatorPtr = new FNCcall().FNC_LobRef2Loc(ref);
        else LobLocatorPtr = fnc.FNC_LobRef2Loc_V(ref);
    }
    
    /**
     * Despite the name, returns the persistent reference bytes for the current locator, the
     * inverse of the byte[] constructors. The result matches getGblRef.
     */
    protected byte[] toLocator() {
    	if (Loader.debug)
    		Loader.log("ClobLocator2Ref: "+ LobLocatorPtr);
    	if (fnc==null)
            return new FNCcall().FNC_LobLoc2Ref(LobLocatorPtr);
    	else return fnc.FNC_LobLoc2Ref_V(LobLocatorPtr);
    }
    
    // For to create Clob object with character set.
    protected Clob(byte[] ref,
                      int prmEvlCharSet) {
        // Converts the reference first, then stores the charset given by the caller.
        if (JServer.on_hybrid)
            fnc = ServerThread.getThreadFNCSecInt();
        else
            fnc = null;
        if (fnc == null)
            LobLocatorPtr = new FNCcall().FNC_LobRef2Loc(ref);
        else LobLocatorPtr = fnc.FNC_LobRef2Loc_V(ref);
        LobCharSet = prmEvlCharSet;
    }

    /**
     * Same native conversion as toLocator, without the debug log.
     */
    protected byte[] getGblRef() {
        if (fnc == null)
            return new FNCcall().FNC_LobLoc2Ref(LobLocatorPtr);
        else return fnc.FNC_LobLoc2Ref_V(LobLocatorPtr);
    }

    // Get character set value of this Clob
    protected int getCharSet() {
            // Returns the raw code. No check is made here.
            return LobCharSet;
    }

    // Set character set value of this Clob
    protected void setCharset(int evlCharSet) {
            // Accepts any value. An unsupported code is only rejected later by open, length,
            // getSubString, position or setString.
            LobCharSet = evlCharSet;
    }

    //  Create output clob which has no specified input for of JAVA UDF 
    public static java.sql.Clob getUDFOutputClob() throws SQLException {
        
        // Built before any check, on locator 0, and returned with that locator and the charset
        // reported for the UDF's result. Checks run in this order: UDF type must be scalar (16) or
        // aggregate (17); an aggregate must be in phase 4; the lob result type must be non-zero;
        // the return representation must be 22. Each failure throws with SQLState "TS000".
        Clob clob = new Clob(0);

        // Two sources give the same checks. A thread FNC object is queried through its udf member;
        // otherwise a single native call fills one-element arrays with all five values.
        if (clob.fnc != null) {
            // the calling UDF context is taken from the thread FNC object
            
            int udf_type = (int) clob.fnc.udf.getEVLOpnFrameOp_udftype();
            //next statement is technically unnecessary, it merely silences a
            // warning, we don't really need to initialize
            int udf_phase = 0;
            // For example, udf_type 16 or 17 passes, while any other value throws
            // ERRUDFJAVALOBCRTWRNUDFTYPE.
            if ((udf_type != 16 /* scalar */) &&
                (udf_type != 17 /* aggregate */)
                ) { //wrong UDF type
                throw new SQLException(STR_ERRUDFJAVALOBCRTWRNUDFTYPE,
                                       "TS000", ERRUDFJAVALOBCRTWRNUDFTYPE);
            }

            // Read before the phase check but used only after it. For aggregates its value is
            // meaningful at the final phase, which the phase check guarantees.
            int lobout_type = (int) clob.fnc.udf.getEVLOpnFrameOp_lobinfo_resultlobtype();

            if (udf_type == 17 /* aggregate */) {
                udf_phase = (int) clob.fnc.udf.getPhase();
                if (udf_phase != 4 /* AGR_FINAL */) { //wrong phase
                    throw new SQLException(STR_ERRUDFJAVALOBCRTWRNAGGRINVP,
                                           "TS000", ERRUDFJAVALOBCRTWRNAGGRINVP);
                }
            }

            // Both branches apply the same test, so any accepted UDF type with lobout_type 0
            // throws ERRUDFJAVALOBCRTWITHNOLOBOUT.
            if (udf_type == 17 /* aggregate */) {
                //lobout_type, at final phase, indicates the type of final
                // result for current agg udf.
                if (lobout_type == 0 /* no lob result */)
                    throw new SQLException(STR_ERRUDFJAVALOBCRTWITHNOLOBOUT,
                                           "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
            } else {
                if (lobout_type == 0 /* no lob result */)
                    throw new SQLException(STR_ERRUDFJAVALOBCRTWITHNOLOBOUT,
                                           "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
            }

            // One-element arrays act as out-parameters that getLobOutputRepr fills.
            byte retlobtype[] = new byte[1];
            short charset[] = new short[1];
            clob.fnc.udf.getLobOutputRepr(retlobtype, charset);
            if (retlobtype[0] != 22 /* UDFRET_CLOB */) {
                throw new SQLException(STR_ERRUDFJAVALOBCRTWRNLOBTYPE,
                                       "TS000", ERRUDFJAVALOBCRTWRNLOBTYPE);
            }

            // The short is widened to int. Its value is not checked here, so an unsupported
            // charset shows up only on first use.
            clob.setCharset(charset[0]);
            return clob;
        } else {
            // no FNC object in the current thread, so the calling UDF
            // context is requested from FNC
            byte udf_type[] = new byte[1];
            byte udf_phase[] = new byte[1];
            int lobout_type[] = new int[1];
            byte retlobtype[] = new byte[1];
            int charset[] = new int[1];
            // A return of 0 means the calling UDF context could not be found, and nothing else in
            // the arrays is then used.
            int found = (new FNCcall()).FNC_GetJavaUDFOutputLobCrtContext
                (udf_type, udf_phase, lobout_type, retlobtype, charset);
            if (found == 0) {
                //can not get calling UDF info, hence error out
                throw new SQLException(STR_ERRUDFJAVALOBCRTCTXNOTAVAIL,
                                       "TS000", ERRUDFJAVALOBCRTCTXNOTAVAIL);
            }
            if ((udf_type[0] != 16 /* scalar */) &&
                (udf_type[0] != 17 /* aggregate */)
                ) { //wrong UDF type
                throw new SQLException(STR_ERRUDFJAVALOBCRTWRNUDFTYPE,
                                       "TS000", ERRUDFJAVALOBCRTWRNUDFTYPE);
            } else if (udf_type[0] == 17 /* aggregate */) {
                if (udf_phase[0] != 4 /* AGR_FINAL */) { //wrong phase
                    throw new SQLException(STR_ERRUDFJAVALOBCRTWRNAGGRINVP,
                                           "TS000", ERRUDFJAVALOBCRTWRNAGGRINVP);
                }
            }
            if (udf_type[0] == 17 /* aggregate */) {
                //lobout_type, at final phase, indicates the type of final
                // result for current agg udf.
                if (lobout_type[0] == 0 /* no lob result */)
                    throw new SQLException(STR_ERRUDFJAVALOBCRTWITHNOLOBOUT,
                                           "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
            } else {
                if (lobout_type[0] == 0 /* no lob result */)
                    throw new SQLException(STR_ERRUDFJAVALOBCRTWITHNOLOBOUT,
                                           "TS000", ERRUDFJAVALOBCRTWITHNOLOBOUT);
            }
            // Same representation check as the thread-object path. After it, the charset from the
            // out-array becomes the Clob's charset.
            if (retlobtype[0] != 22 /* UDFRET_CLOB */) {
                throw new SQLException(STR_ERRUDFJAVALOBCRTWRNLOBTYPE,
                                       "TS000", ERRUDFJAVALOBCRTWRNLOBTYPE);
            }
            clob.setCharset(charset[0]);
            return clob;
        }
    }
    
    // Objects used to translate object to and from SQLData
    private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException {
      byte[] b = null;
      s.writeInt(LobCharSet);
      if (fnc==null)
        b = new FNCcall().FNC_LobLoc2Ref(LobLocatorPtr);
      else b = fnc.FNC_LobLoc2Ref_V(LobLocatorPtr);
      // readObject reads back exactly 64 bytes, so this format relies on the reference being that
      // long.
      s.write(b);
    }
    
    /**
     * Java sets transient fields to 0 or null during deserialization, not to their initializers.
     * Without the resets below, ctxid 0 would look like an open context. fnc is taken from the
     * deserializing thread, not the one that wrote the object.
     */
    private void readObject(java.io.ObjectInputStream s) throws java.io.IOException, ClassNotFoundException {
      byte [] ref = new byte[64];
      this.LobCharSet = s.readInt();
      s.read(ref);
      if (JServer.on_hybrid)
          fnc = ServerThread.getThreadFNCSecInt();
      else
          fnc = null;
      if (fnc == null)
      LobLocatorPtr = new FNCcall().FNC_LobRef2Loc(ref);
      else LobLocatorPtr = fnc.FNC_LobRef2Loc_V(ref);
      this.ctxid   =-1;
      this.RequestedLobStart = -1;
      this.RequestedLobLength= 0;
      this.cur_pos = -1;
      resetBuffer();
  }

  /**
   * Drops only the cache. cur_pos and the native context are left alone, so the next read refills
   * from the context's current position.
   */
  private final void resetBuffer() {
      buffer = null;
      buf_beg_pos = -1;
      buf_end_pos = -1;
  }
  
  
// open, close, and available are added as extensions of the clob class.
// they are not part of the standards
    public java.io.InputStream getAsciiStream() throws SQLException {
    // Opens from character 1 with the largest length open accepts. The native open decides how
    // much is actually granted.
    return getAsciiStream(1, 1048544000L);
  }

    public java.io.Reader getCharacterStream() throws SQLException {
    return getCharacterStream(1, 1048544000L);
  }

    
// wrapper to call the open
  protected java.io.InputStream getAsciiStream(long start, long length) throws SQLException {

    if (Loader.debug)   
      Loader.log("Clob.getAsciiStream( " + start + " , " + length + " ) ");
      
      // Uses a separate Clob that shares the locator and charset but has its own context and
      // cursor, so reading the stream never moves this object's cursor. Open errors surface here
      // as SQLException, before the stream exists.
      Clob clob_ = new Clob( this.LobLocatorPtr, this.LobCharSet);      
      clob_.open(start, length);
      return new ClobAsciiInputStream(clob_);
  }

  public java.io.Reader getCharacterStream(long start, long length) throws SQLException {
    if (Loader.debug)    
      Loader.log("Clob.getCharacterStream( " + start + " , " + length + " ) ");
      
      Clob clob_ = new Clob( this.LobLocatorPtr, this.LobCharSet );
      clob_.open(start, length);
    return new ClobReader(clob_);
  }
    
  /**
   * Returns null, not an empty string, when the start lies past the lob or past the opened range,
   * or when length is 0. Reads that move forward reuse the context and cache; a start before the
   * cursor reopens the lob.
   */
  public String getSubString(long start, int length)
      throws SQLException {

    if (Loader.debug)  
        Loader.log("Clob.getSubString(): ctxid = "+ctxid);
    
    if ((LobCharSet != EVLUNICODE) && (LobCharSet != EVLLATIN1)) {
        throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
    }
    
    // start is a 1-based character position. length is a character count limited to the same cap
    // that open enforces.
    if ((start < 1) || (length > 1048544000L)) {
        throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
    }
    
    int return_code = 0;
    long[] N = new long[1];
    long end;
    String string = null;
    byte[] tb = null;
    
    // open lob if it's not open, cur_pos > start
    //   when cur_pos is set to -1 or cursor is closed, position is still 0
    if ((ctxid < 0) || (start < cur_pos)) {
        open(start, 1048544000L);
        // length() is a native call that returns characters. For a 10-character lob, start 11
        // gives null.
        if (start > length()) 
            return null;
        else if (length == 0)
            return null;             
    }    
    else {
        // Already positioned: no skip needed, only the end-of-lob and zero-length checks.
        if (start == cur_pos) {
            if (start > length())
                return null;
            else if (length == 0)
                return null;
        }
        else {
            // A start past the opened range moves the cursor to the range end and empties the
            // cache before returning null.
            if (start >= (RequestedLobStart + RequestedLobLength)) {
                cur_pos = RequestedLobStart + RequestedLobLength;
                resetBuffer();
                return null;
            }

            // Skipping forward means reading and discarding bytes into temp_buf. For example, with
            // no buffer, cur_pos 5 and start 9, the skip reads 4 bytes for LATIN or 8 for UNICODE.
            int flag = 0;        // 0: no lob seek needed. 1: some lob seek needed.
            byte[] temp_buf = null;
            // move current position to requested position
            if (buffer == null) {
                if (cur_pos < start) {
                    // may need to get to fnc to move current position
                    if (this.LobCharSet == EVLUNICODE)
                        temp_buf = new byte[(int) ((start - this.cur_pos)*2)];
                    else
                        temp_buf = new byte[(int) (start - this.cur_pos)];
                    if (temp_buf == null) {
                        close();
                        throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                    }
                    flag = 1;
                }
            }
            else {
                // With a buffer, the context is at buf_end_pos+1, so only the gap beyond it is
                // read. For example, with the buffer at 1..100 and start 150, it reads 49
                // characters (101..149). A start inside the buffer or at 101 needs no read.
                if (start > (buf_end_pos+1)) {
                    // need to get to fnc to move current position
                    if (LobCharSet == EVLUNICODE)
                        temp_buf = new byte[(int) ((start - buf_end_pos -1)*2)];
                    else
                        temp_buf = new byte[(int) (start - buf_end_pos -1)];
                    if (temp_buf == null) {
                        close();
                        throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                    }
                    flag = 1;
                }
            }
            
            // lob seek, the lob seek only restarts from begining of lob
            if (flag == 1) {
                if (Loader.debug)
                    Loader.log("FNC_LOBREAD repos: ctxid = "+ ctxid);
                
                if (fnc==null)    
                    return_code = new FNCcall().FNC_LobRead(ctxid, temp_buf, N);
                else return_code = fnc.FNC_LobRead_V(ctxid, temp_buf, temp_buf.length, N);
                if (Loader.debug)
                    Loader.log("FNC_LOBREAD finished: N = "+ N[0]);
                   
                // A short read counts as a failure just like a non-zero return. The context is
                // closed first, so the object is left closed, not half-positioned.
                if ((return_code != 0) || (temp_buf.length != N[0])) {
                    close();
                    throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
                }
                // After the skip, the old cache no longer lines up with the new cursor, so it is
                // dropped.
                resetBuffer();
                cur_pos = start;
            }
            else
                cur_pos = start;
            
            if (cur_pos > length()) 
                return null;
            else if (length == 0)
                return null;
        }
    }

    // end is exclusive and clipped to the opened range. For example, with range start 1 and length
    // 10, cur_pos 8 and length 5: 13 is clipped to 11, giving 3 characters.
    end = cur_pos + length;
    if (end > (RequestedLobStart + RequestedLobLength))
        end = RequestedLobStart + RequestedLobLength;

    // now cur_pos <= end, else, code should not reach here
    if (this.LobCharSet == EVLUNICODE)
        tb = new byte[(int) ((end - cur_pos)*2)];
    else
        tb = new byte[(int) (end - cur_pos)];

    if (tb == null) {
        close();
        throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
    }

    // fill up from current buffer
    if ((buffer != null) && (cur_pos >= buf_beg_pos) && (cur_pos <= buf_end_pos)) {
        if ((cur_pos < end) && (cur_pos < buf_end_pos+1)) {
            long len = end - cur_pos;
            if (len > (buf_end_pos+1-cur_pos))
                len = buf_end_pos+1-cur_pos;

            if (LobCharSet == EVLUNICODE)
                System.arraycopy(buffer, (int) ((cur_pos - buf_beg_pos)*2), tb, 0, (int) (len*2));
            else
                System.arraycopy(buffer, (int) (cur_pos - buf_beg_pos), tb, 0, (int) len);

            cur_pos += len;   // update current position
        }
    }

    // if no more valid data, reset buffer
    if ((cur_pos == end) && (cur_pos > buf_end_pos)) 
        // no more available data, set it to reload new data next time
        resetBuffer();        // relocate the starting position

    // Each chunk covers the rest of the opened range, capped at MaxBufSz bytes. It may run past
    // end; the excess stays cached for the next call. For example, with 100000 LATIN characters
    // left it reads 64000 bytes, i.e. positions cur_pos..cur_pos+63999.
    while (cur_pos < end) {
        // need to use lob read to get more data
        int buf_len;
        if (LobCharSet == EVLUNICODE)
            buf_len = (int) ((RequestedLobStart + RequestedLobLength - cur_pos) * 2);
        else
            buf_len = (int) (RequestedLobStart + RequestedLobLength - cur_pos);
        if (buf_len > MaxBufSz)
            buf_len = (int) MaxBufSz;
        int used;
        if (LobCharSet == EVLUNICODE)
            used = buf_len / 2;
        else 
            used = buf_len;
        
        // reinitialize buffer
        buffer = new byte[buf_len];
        if (buffer == null) {
            close();
            throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
        }

        if (Loader.debug)
            Loader.log("FNC_LOBREAD buf: ctxid = "+ ctxid);
        
        if (fnc==null)
            return_code = new FNCcall().FNC_LobRead(ctxid, buffer, N);
        else return_code = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
        if (Loader.debug)
            Loader.log("FNC_LOBREAD finished N = "+ N[0]);
            
        // The native read must fill the whole chunk. Because chunk size never exceeds the opened
        // range, a shortfall is treated as an error, not as end of data.
        if ((return_code != 0) || (buffer.length != N[0])) {
            // read lob wragget error, serious internal error
            close();
            throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
        }

        // The chunk starts at cur_pos, so its bytes are copied from offset 0 to the result slot at
        // cur_pos - start.
        buf_beg_pos = cur_pos;
        buf_end_pos = cur_pos + used - 1;

        // fill up result
        if ((cur_pos < end) && (cur_pos < buf_end_pos+1)) {
            long len = end - cur_pos;
            if (len > (buf_end_pos+1-cur_pos))
                len = buf_end_pos+1-cur_pos;
            if (LobCharSet == EVLUNICODE)
                System.arraycopy(buffer, 0, tb, (int)((cur_pos - start)*2), (int)(len*2));
            else
                System.arraycopy(buffer, 0, tb, (int) (cur_pos - start), (int) len);
            cur_pos += len;
        }
    }
    // reset buffer if reach the end of buffer
    if (cur_pos > buf_end_pos)
        resetBuffer();        // relocate the starting position

    // LATIN bytes are translated to UTF-16LE code units, then decoded; UNICODE bytes are decoded
    // directly. Any exception, including the SQLException from the default branch, becomes
    // ERRUDFJAVACLOBCHARSET.
    try {
        switch (LobCharSet){
            case EVLLATIN1: 
              {
                byte[] ucs2 = TeraTranslate.LatinToUnicode(tb, 0, tb.length);
                string = new String(ucs2, "UTF-16LE");
              }
              break;
            case EVLUNICODE: 
              string = new String(tb, "UTF-16LE");
              break;
            default:
              throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);      
        }        
    } catch (Exception e) {
        throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
    }
            
    if (Loader.debug)
        Loader.log("fncClob getSubString string: " + string);

    return string;
  }
  
  /**
   * Returns characters: the native byte length is halved for UNICODE. For example, 200 bytes gives
   * 100. Each call is a native call.
   */
  public long length() throws SQLException {
      
      switch (LobCharSet){
          case EVLUNICODE:        
              if (fnc==null)
                  return new FNCcall().FNC_GetLobLength(LobLocatorPtr)/2;
              else return fnc.FNC_GetLobLength_V(LobLocatorPtr)/2;
          case EVLLATIN1:
              if (fnc==null)
                  return new FNCcall().FNC_GetLobLength(LobLocatorPtr);
              else return fnc.FNC_GetLobLength_V(LobLocatorPtr);
          default:
              throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
      }        
  }

  // search method 
  public long position(String search, long start) throws SQLException {
      
      // Returns the 1-based position of the first match at or after start, or -1. The lob is
      // scanned in windows of at most max_search_len bytes. When there is no match, the last
      // search.length()-1 characters are carried into the next window, so matches across chunk
      // edges are found. After -1, cur_pos is set past the lob's end.
      int return_code = 0;
      int pos_equal = 0;
      long[] N = new long[1];
      
      if (Loader.debug)
          Loader.log("Clob.position(String)");
          
      if ((LobCharSet != EVLUNICODE) && (LobCharSet != EVLLATIN1)) {
          throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
      }
      
      if ((search == null) || (start < 1)) {
          throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
      }
      
      // An empty or too-long pattern cannot match. For example, with length 10, start 8 and a
      // 4-character search, 4 > 3 returns -1 with no read.
      if ((search.length() > (length()-start+1)) || (search.length() == 0)) {
          resetBuffer();        // relocate the starting position
          cur_pos = length() + 1;
          return -1;
      }
          
      // Window size in bytes: at least MaxBufSz or the current buffer, and doubled beyond the
      // pattern's size when the pattern would not fit. For example, a 70000-character LATIN
      // pattern gives 140000 bytes.
      int max_search_len = (int) MaxBufSz;
      if (buffer != null && buffer.length > max_search_len)
          max_search_len = buffer.length;
      
      if (LobCharSet == EVLUNICODE) {
          if ((search.length()*2) > max_search_len)
              max_search_len = search.length()*2*2;
      }
      else {
          if (search.length() > max_search_len)
              max_search_len = search.length()*2;
      }
      
      // Positioning follows the same rules as getSubString: reopen to go backwards, read and
      // discard to skip forward, or reuse the cache when start falls within it.
      if (ctxid < 0) 
          open(start, 1048544000L);
      else {             // move current position to start
              if (buffer == null) {
                  // With no cache the context is at cur_pos. The gap is read into buffer only to
                  // be thrown away, then the cache is reset.
                  if (start > cur_pos) {
                      if (this.LobCharSet == EVLUNICODE)
                          buffer = new byte[(int) (start - this.cur_pos)*2];
                      else
                          buffer = new byte[(int) (start - this.cur_pos)];
                      if (buffer == null) {
                          close();
                          throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                      }
                      
                      if (fnc==null)
                          return_code = new FNCcall().FNC_LobRead(ctxid, buffer, N);
                      else return_code = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
                      if ((return_code != 0) || (buffer.length != N[0])) {
                          // read lob wragget error, serious internal error
                          close();
                          throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
                      }

                      resetBuffer();        // relocate the starting position
                      cur_pos = start;
                  }
                  else if (start < cur_pos)
                      // can not roll back, have to reopen lob
                      open(start, 1048544000L);
              }
              else {
                  // The cache cannot rewind below its first character, and neither can the
                  // context, so the lob is reopened at start.
                  if (start < buf_beg_pos) 
                      // can not roll back, have to reopen lob
                      open(start, 1048544000L);
                  else if (start == (buf_end_pos+1)) {
                      // no buffer available
                      resetBuffer();        // relocate the starting position
                      cur_pos = start;
                  }
                  else if (start > (buf_end_pos+1)) {
                      if (LobCharSet == EVLUNICODE)
                          buffer = new byte[(int) (start - buf_end_pos - 1)*2];
                      else
                          buffer = new byte[(int) (start - buf_end_pos - 1)];
                      if (buffer == null) {
                          close();
                          throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                      }

                      if (fnc==null)
                          return_code = new FNCcall().FNC_LobRead(ctxid, buffer, N);
                      else return_code = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
                      
                      if ((return_code != 0) || (buffer.length != N[0])) {
                          // read lob wragget error, serious internal error
                          close();
                          throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
                      }

                      resetBuffer();        // relocate the starting position
                      cur_pos = start;
                  }
                  else {       // start pos in [buf_beg_pos, buf_end_pos]
                      // Start falls inside the cache. If the pattern fits in what is left, the
                      // cache is reused. Otherwise a new window is built from the cache tail plus
                      // a fresh read. For example, with a LATIN cache at 1..100, start 90 and a
                      // 20-character pattern: 11 bytes are copied and the rest is read.
                      if (start + search.length()-1 <= buf_end_pos)    // no need to get more data
                          cur_pos = start;
                      else {
                          long total2;
                          if (LobCharSet == EVLUNICODE)
                              total2 = (length() - start +1)*2;
                          else
                              total2 = length() - start +1;
                          if (total2 > max_search_len)
                              total2 = max_search_len;
                          byte[] tmp_tb = new byte[(int) total2];
                          if (tmp_tb == null) {
                              close();
                              throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                          }
                          
                          // first fill from buffer
                          if (LobCharSet == EVLUNICODE)
                              System.arraycopy(buffer, (int) ((start - buf_beg_pos)*2), tmp_tb, 0, (int) ((buf_end_pos - start + 1)*2) );
                          else
                              System.arraycopy(buffer, (int) (start - buf_beg_pos), tmp_tb, 0, (int) (buf_end_pos - start + 1));
                              
                          // second fill from more data
                          long first_len24;
                          if (LobCharSet == EVLUNICODE)
                              first_len24 = (buf_end_pos - start + 1)*2;
                          else
                              first_len24 = (buf_end_pos - start + 1);
                              
                          if (total2 > first_len24) {
                              buffer = new byte[(int) (total2 - first_len24)];
                              if (buffer == null) {
                                  close();
                                  throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                              }

                              if (fnc==null)
                                  return_code = new FNCcall().FNC_LobRead(ctxid, buffer, N);
                              else return_code = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
                              
                              if ((return_code != 0) || (buffer.length != N[0])) {
                                  // read lob wragget error, serious internal error
                                  close();
                                  throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
                                	}
                              // The fresh bytes follow the cache tail, so the new window holds
                              // contiguous characters starting at start.
                              System.arraycopy(buffer, 0, tmp_tb, (int) first_len24, buffer.length);
                          }
                          
                          buffer = tmp_tb;
                          buf_beg_pos = start;
                          if (LobCharSet == EVLUNICODE)
                              buf_end_pos = start + buffer.length/2 - 1;
                          else
                              buf_end_pos = start + buffer.length - 1;
                          cur_pos = start;
                      }
                  }
              }
      }
      // Read once and kept as the scan limit for the whole loop.
      long len = length();
      // Fills a first window from cur_pos up to the lob's end or max_search_len bytes, whichever
      // is smaller.
      if (buffer == null) {
          long total2;
          if (LobCharSet == EVLUNICODE)
              total2 = (len - cur_pos +1)*2;
          else
              total2 = len - cur_pos + 1;
          if (total2 > max_search_len)
              total2 = max_search_len;

          buffer = new byte[(int) total2];
          if (buffer == null) {
              close();
              throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
          }

          if (fnc==null)
              return_code = new FNCcall().FNC_LobRead(ctxid, buffer, N);
          else return_code = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
          
          if ((return_code != 0) || (buffer.length != N[0])) {
              // read lob wragget error, serious internal error
              close();
              throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
          }

          buf_beg_pos = cur_pos;
          if (LobCharSet == EVLUNICODE)
              buf_end_pos = cur_pos + buffer.length/2 - 1;
          else
              buf_end_pos = cur_pos + buffer.length - 1;
      }
      
      // Decodes the window from cur_pos on, so indexOf returns a character offset relative to
      // cur_pos.
      while (true) {
          String compstring;
        try {
            if (LobCharSet == EVLLATIN1) {
                byte[] ucs2 = TeraTranslate.LatinToUnicode(buffer, 0, buffer.length);
                compstring = new String(ucs2, 
                                        (int) (cur_pos - buf_beg_pos)*2, 
                                        (int) ((buffer.length - (cur_pos - buf_beg_pos))*2), 
                                        "UTF-16LE");
            }
            else compstring = new String(buffer, (int) ((cur_pos - buf_beg_pos)*2), 
                    (int) (buffer.length - (cur_pos - buf_beg_pos)*2), "UTF-16LE");
            pos_equal = compstring.indexOf(search);
        } catch (UnsupportedEncodingException e) {
            throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
        }

        if (pos_equal >= 0) {      // Found an equality case
            // For example, cur_pos 50 with a match at offset 3 returns 53, and the cursor is left
            // at the match.
            cur_pos = pos_equal + cur_pos;
            return cur_pos;
        }
        else {         // not found an equality case
            // The window already reaches the lob's last character, so there is nothing left to
            // read.
            if (buf_end_pos >= len) {
                resetBuffer();        // relocate the starting position
                cur_pos = len + 1;
                return -1;
            }
            else {
                // The next window starts at buf_end_pos - search.length() + 2. For example, with a
                // window ending at 100 and a 5-character pattern it starts at 97, repeating
                // 97..100. If fewer characters than the pattern remain from there, no match is
                // possible.
                long total2;
                if (LobCharSet == EVLUNICODE)
                    total2 = (len - (buf_end_pos - search.length() +2) +1)*2;
                else
                    total2 = len - (buf_end_pos - search.length() +2) +1;
                if (LobCharSet == EVLUNICODE) {
                    if (total2 < search.length() * 2) {
                    resetBuffer();        // relocate the starting position
                    cur_pos = len + 1;
                    return -1;  
                }
                } else if (total2 < search.length()) {
                    resetBuffer();        // relocate the starting position
                    cur_pos = len + 1;
                    return -1;
            }
                if (total2 > max_search_len)
                    total2 = max_search_len;
                byte[] tmp_tb = new byte[(int) total2];
                if (tmp_tb == null) {
                    close();
                    throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                }

                // The overlap goes to the front of the new window, and the native read supplies
                // only the remaining bytes, continuing from buf_end_pos+1.
                if (LobCharSet == EVLUNICODE) {
                    System.arraycopy(buffer, buffer.length - (search.length() - 1) *2, tmp_tb, 0, (search.length()-1)*2);
                    buffer = new byte[(int) (total2 - (search.length() -1)*2)];
                }
                else {
                    System.arraycopy(buffer, buffer.length - search.length() + 1, tmp_tb, 0, search.length()-1);
                    buffer = new byte[(int) (total2 - search.length() + 1)];
                }
                if (buffer == null) {
                    close();
                    throw new SQLException(STR_ERRUDFJAVAJVMOUTOFMEM, "TS000", ERRUDFJAVAJVMOUTOFMEM);
                }

                if (fnc == null)
                    return_code = new FNCcall().FNC_LobRead(ctxid, buffer, N);
                else return_code = fnc.FNC_LobRead_V(ctxid, buffer, buffer.length, N);
                
                if ((return_code != 0) || (buffer.length != N[0])) {
                    // read lob wragget error, serious internal error
                    close();
                    throw new SQLException(STR_ERRUDFJAVALOBGET, "TS000", ERRUDFJAVALOBGET);
                }

                if (LobCharSet == EVLUNICODE)
                    System.arraycopy(buffer, 0, tmp_tb, (search.length()-1)*2, buffer.length);
                else
                    System.arraycopy(buffer, 0, tmp_tb, search.length()-1, buffer.length);
                buffer = tmp_tb;
                // The window now begins at the overlap, and the next scan starts there.
                buf_beg_pos = buf_end_pos - search.length() + 2;
                if (LobCharSet == EVLUNICODE)
                    buf_end_pos = buf_beg_pos + buffer.length/2 - 1;
                else
                    buf_end_pos = buf_beg_pos + buffer.length - 1;
                cur_pos = buf_beg_pos;
            }
        }
      }
  }
  
    
  // search method 
  public long position(java.sql.Clob pattern, long start) throws SQLException {
    if (Loader.debug)
        Loader.log("Unsupported Clob.position()");
    // Always throws, with SQLState "0A000".
    throw new SQLException(STR_ERRUDFJAVALOBFUNCNOTSUP, "0A000", ERRUDFJAVALOBFUNCNOTSUP);
  }    
    
  public java.io.OutputStream setAsciiStream(long pos) throws SQLException {
      if (Loader.debug)
        Loader.log("Clob.setAsciiStream");
    // pos must be at least 1. The stream is built on this instance itself, unlike the read
    // streams, which use a separate Clob.
    if (pos < 1) {
        throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
    }
    return new ClobAsciiOutputStream(this);
  }
  
  public java.io.Writer setCharacterStream(long pos) throws SQLException {
    if (Loader.debug)  
        Loader.log("Clob.setCharacterStream");
    if (pos < 1) {
        throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
    }
    return new ClobWriter(this);
  }
  
  // accept characters, no position is required. 
  public int setString(long pos, String str) throws SQLException {
    if (Loader.debug)
        Loader.log("Clob.setString(String)");
        
    // The charset is checked before the arguments. The whole string is passed on, so an empty
    // string returns 0.
    if ((LobCharSet != EVLUNICODE) && (LobCharSet != EVLLATIN1))
        throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
    if ((str == null) || (pos < 1))
        throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
        
    return setString(pos, str, 0, str.length());
  }
  
  // accept characters, no position is required. 
  public int setString(long pos, String str, int offset, int len) throws SQLException {
    if (Loader.debug)
        Loader.log("Clob.setbytes(array with off/len)"+offset+" "+len);
    
    if ((LobCharSet != EVLUNICODE) && (LobCharSet != EVLLATIN1))
        throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
    // offset and len must select a range inside str. For example, a 5-character string allows
    // offset 3 with len 2 but not len 3.
    if ((str == null) || (pos < 1) || (offset < 0) || (len < 0) || ((offset + len) > str.length()))
        throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
        
    String subbuffer=null;
    byte[] buffer = null;
    
    // The bytes are appended through LobAppend on the locator; pos takes part only in the checks
    // above. Every exception raised in this block, including the charset error, is rethrown as
    // ERRUDFJAVALOBWRT.
    try{ 
            if (offset==0 && len==str.length())
                subbuffer = str;
            else
                subbuffer = str.substring(offset,offset + len);
            // An empty selection leaves buffer null, so 0 is returned without a native call.
            if (subbuffer != null && subbuffer.length() != 0) {
                byte ucs2[] = subbuffer.getBytes("UTF-16LE");
                switch (LobCharSet){
                    case EVLLATIN1: 
                        // LATIN stores one byte per character, translated from the UTF-16LE bytes.
                        buffer = TeraTranslate.UnicodeToLatin(ucs2, 0, ucs2.length);
                        break;
                    case EVLUNICODE: 
                        buffer = ucs2;
                        break;
                    default:
                        throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);      
              }        
            }
            if (buffer == null) return 0;
         
            int status = 0;
            long one_json_buf_wrote[] = new long[1];
            if (Loader.debug)  
                Loader.log("call wrap_lob_append LOC = "+LobLocatorPtr); 
            if (fnc==null)
                status = (new FNCcall()).FNC_LobAppend(LobLocatorPtr, buffer, buffer.length, one_json_buf_wrote);
            else status = (fnc).FNC_LobAppend_V(LobLocatorPtr, buffer, buffer.length, one_json_buf_wrote);
            if (Loader.debug)  
                Loader.log("lob_append status & written = "+status + " & " +one_json_buf_wrote[0]);
            // A partial write counts as a failure. The return value is bytes written, so "abc"
            // gives 3 for LATIN and 6 for UNICODE.
            if (buffer.length != one_json_buf_wrote[0] || (status != 0))  {
                throw new SQLException(STR_ERRUDFJAVALOBWRT, "TS000", ERRUDFJAVALOBWRT);
            }
            if (Loader.debug)  
                 Loader.log("Clob.setbytes() with "+one_json_buf_wrote[0]+"bytes.");
            return(int)one_json_buf_wrote[0];
        } 
        catch (Exception ex) {
            throw new SQLException(STR_ERRUDFJAVALOBWRT, "TS000", ERRUDFJAVALOBWRT);
        }      
    }
  
  public void free() throws SQLException {
    // Only the read context is released. The locator stays set, so a later getSubString or
    // position reopens the lob.
    close();
  }

  // not supported, always throws an exception
  public void truncate(long len) throws SQLException {
    if (Loader.debug)
        Loader.log("Unsupported Clob.truncate()");
    throw new SQLException(STR_ERRUDFJAVALOBFUNCNOTSUP, "0A000", ERRUDFJAVALOBFUNCNOTSUP);  
  }
  
    /**
     * Opens the native read context on a byte range, with both offset and length doubled for
     * UNICODE. The previous context is closed only after the new open succeeds. For example,
     * UNICODE start 3 and length 10 request byte offset 4 and 20 bytes; a return of 20 sets
     * RequestedLobLength to 10.
     */
    protected long open(long start, long length) throws SQLException {
      if (Loader.debug)    
          Loader.log("Clob Open");
    int[] context = new int[1];
    long Lobval_Len = 0;
        
    if ((LobCharSet != EVLUNICODE) && (LobCharSet != EVLLATIN1))
        throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);
    if ((length > 1048544000L) || (length < 0) || (start < 1))
        throw new SQLException(STR_ERRUDFJAVALOBFUNCINVPARAM, "22023", ERRUDFJAVALOBFUNCINVPARAM);
        
    switch (LobCharSet){
      case EVLLATIN1: 
          if (fnc == null)
              Lobval_Len = new FNCcall().FNC_LobOpen(LobLocatorPtr, context, start - 1, length);
          else Lobval_Len = fnc.FNC_LobOpen_V(LobLocatorPtr, context, start - 1, length);
          break;
      case EVLUNICODE: 
          if (fnc == null)
              Lobval_Len = new FNCcall().FNC_LobOpen(LobLocatorPtr, context, (start - 1)*2, length*2);
          else Lobval_Len = fnc.FNC_LobOpen_V(LobLocatorPtr, context, (start - 1)*2, length*2);
          break;
      default:
          throw new SQLException(STR_ERRUDFJAVACLOBCHARSET,"TS000",ERRUDFJAVACLOBCHARSET);      
    }        

    // if open is successful, close the old context first
    if (Lobval_Len == -1) {
    	if (Loader.debug)
    		Loader.log("Clob.Open() Failed.");
        throw new SQLException(STR_ERRUDFJAVALOBACCESS,"TS000",ERRUDFJAVALOBACCESS);
    }
    else {
        // Closed only now, so a failed open never leaves the object without its earlier context.
        if (ctxid >= 0) {
            if (fnc == null)
                         new FNCcall().FNC_LobClose(ctxid);
            else fnc.FNC_LobClose_V(ctxid);
        }
    }

    ctxid = context[0];
    
    if (Loader.debug)
        Loader.log("Clob Open for ( startpos = " + start + ",  length = " + Lobval_Len + ",  ctxid = "+ctxid+" ) ");
        
    // The cursor returns to the range start and the cache is dropped, because the new context
    // begins reading there.
    RequestedLobStart = start;
    cur_pos = start;
    resetBuffer();        // relocate the starting position

    if (LobCharSet == EVLUNICODE)
        RequestedLobLength = Lobval_Len / 2;
    else
        RequestedLobLength = Lobval_Len;
    return RequestedLobLength;
  }
  
  /**
   * Releases the FNC context and clears range, buffer and cursor; a second call makes no native
   * call.
   */
  protected void close() {
      if (Loader.debug)
          Loader.log("Clob.close("+ctxid+")");
        if (ctxid >= 0) {
            if (fnc==null)
                new FNCcall().FNC_LobClose(ctxid);
            else fnc.FNC_LobClose_V(ctxid);
        }
        ctxid = -1;
        RequestedLobStart = -1;
        RequestedLobLength= 0;
        resetBuffer();
        cur_pos = -1;
  }
  protected long available() {
    // Characters left in the opened range. For example, with start 1, length 100 and cur_pos 41,
    // the result is 60. After close it is 0 - (-1 - -1) = 0.
    return (RequestedLobLength  - (cur_pos- RequestedLobStart));
  }

  protected long location() {
    // Returns the next character position, or -1 when no context is open.
    return cur_pos;
  }

  protected long reqloblen() {
    return RequestedLobLength;
  }

  protected long reqlobpos() {
    return RequestedLobStart;
  }
}
