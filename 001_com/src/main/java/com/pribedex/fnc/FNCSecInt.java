/*
 * Serves the function-side API calls by writing request blocks into the shared byte buffer held by
 * udf and handing them to a server thread. Each service method takes a block with shmalloc and
 * lays out its arguments at fixed offsets sized by the platform constants in UDFParmPassMem. It
 * then posts a class and kind code through shrequest, which signals the semaphore and blocks until
 * the server thread answers, reads results from the same block and releases it with shfree.
 * Allocation is a bump pointer kept in udf's free-space mark, so blocks are released in reverse
 * order of allocation, as the methods here do when they free. Many methods first check, through
 * FNCAssert or the udftype, that the current invocation permits the call, and send a forced-error
 * request naming the API when it does not.
 */
package com.pribedex.fnc;

// Secondary 를 implement 하는 부분. 
public class FNCSecInt {
  /**
   * Size in bytes of one argument length block in the reply to the trace-write setup request;
   * FNC_Trace_Write_V reads one block of this size per argument and steps by it.
   */
  private static final int    sz_evlrepresent_t = 8;
  private static final int    sz_fncarglenblk_t = 16;
  private static final int    TBL_LASTROW       = 1;
  /**
   * Shared parameter memory: its Buffer carries every request and reply, and its free-space mark
   * is the allocation pointer moved by shmalloc and shfree.
   */
  public UDFParmPassMem       udf               = null;
  /**
   * Semaphore identifier passed to JServer both to post a request and to wait for its answer.
   */
  public byte[]               SemID             = null;
  
  /**
   * Binds the instance to one shared memory area and one semaphore; both are used on nearly every
   * call.
   */
  protected  FNCSecInt (UDFParmPassMem udf, byte[] SemID) {
    this.udf = udf;
    this.SemID = SemID;
  }
  
  /**
   * Bump-allocates a block in the shared buffer: a size header of CPointerSz bytes is written at
   * the current free mark, the total is rounded up to a multiple of 8, and the mark is advanced.
   * For alloc_sz 13 with an 8-byte pointer width, 13 + 8 = 21 rounds to 24; the header lands at
   * free_pos and the caller gets free_pos + 8, where its data begins.
   */
  public int shmalloc(int alloc_sz) {
    int free_pos;
    int free_sz;
    
    free_pos = udf.getfreespace();
    free_sz = alloc_sz + UDFParmPassMem.CPointerSz;
    if (free_sz % 8 != 0)
      free_sz += (8 - free_sz % 8);
    
    // The header stores the rounded total, not the requested size, so shfree can roll the mark
    // back by exactly what was taken.
    udf.Buffer.position(free_pos);
    // Platform 0 stores the header as an int and any other platform as a long, the same choice
    // shfree makes when reading it.
    if (UDFParmPassMem.CPlatform == 0)
      udf.Buffer.putInt(free_sz);
    else
      udf.Buffer.putLong(free_sz);
    udf.putfreespace(free_pos + free_sz);
    
    if (Loader.debug) {
      Loader.log("JFNC shmalloc: reqSize = " + alloc_sz);
      Loader.log("JFNC shmalloc: allocSize = " + free_sz);
      Loader.log("JFNC shmalloc: freespace from " + free_pos + " to " + (free_pos + free_sz));
    }
    
    return (free_pos + UDFParmPassMem.CPointerSz);
  }
  
  /**
   * Releases a block by reading the size header just before free_pos and lowering the free mark by
   * that amount. The mark returns to the block's start only when it is the most recently allocated
   * block still live, so callers release blocks in reverse order of allocation.
   */
  public void shfree(int free_pos) {
    int free_sz;
    
    udf.Buffer.position(free_pos - UDFParmPassMem.CPointerSz);
    if (UDFParmPassMem.CPlatform == 0)
      free_sz = udf.Buffer.getInt();
    else
      free_sz = (int)udf.Buffer.getLong();
    
    if (Loader.debug) {
      Loader.log("JFNC shmfree: free-pos = " + free_pos);
      Loader.log("JFNC shmfree: free-size = " + free_sz);
    }
    
    udf.putfreespace(udf.getfreespace() - free_sz);
  }
  
  /**
   * Returns Mem_sz clamped down to the bytes left between the free mark and UDFServSFMemSize; the
   * LOB read and append loops use it to size their transfer buffer. With 1000 bytes left, a
   * request for 4096 yields 1000 and a request for 200 yields 200; the shmalloc header and 8-byte
   * rounding are not subtracted.
   */
  public int shmavail(int Mem_sz) {
    int spare_sz = UDFParmPassMem.UDFServSFMemSize - udf.getfreespace();
    if (Loader.debug) {
      Loader.log("JFNC shmvail: size = " + Mem_sz + " avail = " + spare_sz);
    }
    if (spare_sz < Mem_sz)
      return spare_sz;
    else
      return Mem_sz;
  }
  
  /**
   * Posts one request to the server thread and blocks until it is answered. ClassV and Kind select
   * the service, and RqVar is the offset of the request block, with 0 meaning no block. A nonzero
   * block with class 5 returns at once without posting anything. Results come back in udf's buffer
   * and error code, which callers inspect after return.
   */
  public void shrequest(int ClassV, short Kind, int RqVar) {
    int no_param = 0;

    if (RqVar != no_param) {
      if (ClassV == 5)
        return;
      udf.putReqDataOffset(RqVar);
    }
    
    udf.putServerReqCodeCls(ClassV);
    udf.putServerReqCodeKind(Kind);
    
    // The error code is cleared and the command status set to 3 before signalling, so a nonzero
    // error code read afterwards was not left over from an earlier request.
    udf.putReqErrorCode(0);
    udf.putSecCmdStat(3);
    
    if (Loader.debug) {
      Loader.log("JFNC shrequest: class = " + ClassV + " kind = " + Kind);
    }
    
    // Throw this request to ServerThread
    JServer.event_req_set(SemID);
    
    // Wait for ServerThread to answer the request
    JServer.event_wait(SemID);
    
    // Checked after the wait: a null udf on waking is treated as the server thread having been
    // aborted, and an Error is thrown instead of reading the reply.
    if (udf == null) { 
      if (Loader.debug) {
        Loader.log("JFNC shrequest detect that ServerThread was aborted");
      }
      throw new java.lang.Error("JFNC shrequest detect that ServerThread was aborted");
    }

    if (udf.getSecCmdStat() != 2)
      return;
    
    if (udf.getReqErrorCode() != 0)
      return;
  }
  
  // A general function
  public void ForcedError(byte[] fncname) {
    int rtx_pos;
    
    // Sends the API name as a NUL-terminated byte string in a block one byte longer than the name,
    // as class 2 kind 12. Callers read udf's error code afterwards and return their failure value
    // only when it is nonzero; otherwise they carry on.
    rtx_pos = shmalloc(fncname.length + 1);
    udf.Buffer.position(rtx_pos);
    udf.Buffer.put(fncname);
    udf.Buffer.put((byte)0);
    if (Loader.debug) {
      Loader.log("JFNC ForceError fname = " + new String(fncname));
    }
    shrequest(2, (short) 12, rtx_pos);
    shfree(rtx_pos);
  }
  
  /**
   * Reports whether the current invocation is not permitted for the caller's API, with true
   * meaning a mismatch. ArgV holds allowed vtype values as bits 1 and 2, MethodV allowed udftypes
   * as bits, and EtraV allowed parameter styles plus execute-mode limits. For FNCAssert(1, 4, 6):
   * vtype 2 fails at once; only udftype 26 passes MethodV 4; paramstyle 71 fails because bit 1 of
   * 6 is clear; bits 0x40 and 0x80 are clear, so execute mode never causes failure.
   */
  public boolean FNCAssert(int ArgV, int MethodV, int EtraV) {
    int vtype;
    byte udftype;
    byte paramstype;
    byte executemode;
    
    vtype = udf.getvtype();
    udftype = udf.getEVLOpnFrameOp_udftype();
    paramstype = udf.getEVLOpnFrameOp_paramstyle();
    executemode = udf.getEVLOpnFrameOp_executemode();
    
    if (Loader.debug) {
      Loader.log("JFNC FNCAssert: vtype = " + vtype);
      Loader.log("JFNC FNCAssert: udftype = " + udftype);
      Loader.log("JFNC FNCAssert: paramstype = " + paramstype);
      Loader.log("JFNC FNCAssert: executemode = " + executemode);
    }
    
    // A vtype other than 1 or 2 passes this check without regard to ArgV.
    if (vtype == 1) {
      if ((ArgV & 1) == 0)
        return true;
    } else if (vtype == 2) {
      if ((ArgV & 2) == 0)
        return true;
    }
    
    // Each listed udftype needs its own MethodV bit; type 19 is accepted when either bit 0x10 or
    // bit 1 is set, and an unlisted udftype always counts as a mismatch.
    switch (udftype) {
    case 16:
    case 25:
      if ((MethodV & 2) == 0) 
        return true;
      break ;
    case 17:
      if ((MethodV & 1) == 0) 
        return true;
      break ;
    case 18:
      if ((MethodV & 0x10) == 0) 
        return true;
      break ;
    case 19:
      if (((MethodV & 0x10) == 0) &&  
          ((MethodV & 1) == 0))
        return true;
      break ;
    case 26:
      if ((MethodV & 4) == 0) 
        return true;
      break ;
    case 27:
      if ((MethodV & 8) == 0) 
        return true;
      break ;
    default :
      return true;
    }
    // Only three paramstyle values are tied to EtraV bits; any other style passes these checks.
    if ((paramstype == 83) && ((EtraV & 2) == 0))
      return true;
    if ((paramstype == 71) && ((EtraV & 1) == 0))
      return true;
    if ((paramstype == 74) && ((EtraV & 4) == 0))
      return true;
    // Bit 0x40 rejects execute mode 0, and bit 0x80 rejects any nonzero execute mode.
    if (((EtraV & 0x40) != 0) && (executemode == 0) ) {
      return true;
    }
    if (((EtraV  & 0x80) != 0) && (executemode != 0) ) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns how many bytes of an argument value to copy, from its 8-byte length block lenblk (kind
   * in byte 1, 16-bit little-endian length in bytes 2 and 3, character type in bytes 4 and 5) and,
   * for some kinds, a 32-bit little-endian length prefix in the first four bytes of value. The
   * caller rounds the result up to 8 and copies no more than value.length. Unknown kinds return 0.
   */
  public int CalcMoveAmt(byte[] lenblk, byte[] value) {
    int MoveAmt;
    int evlkind;
    int charlen;
    int chartype;
    
    evlkind = lenblk[1] & 0xff;
    switch (evlkind) {
    case 1:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 17:
    case 18:
    case 19:
      // Fixed-size kinds use the length from the block; bytes 0x10 and 0x01 give 16 + 256 = 272.
      MoveAmt = (lenblk[2] & 0xff) + ((lenblk[3] & 0xff) << 8);
      if (Loader.debug) {
        Loader.log("JFNC CalcMoveAmt: evlkind = EVL_NUMTIMEINTERV " + " len = " + MoveAmt);
      }
      return (MoveAmt);
    case 6: // EVLBYTEVAR
      // Kind 6 reads the length from the value's own prefix and adds 8, so a prefix of 20 yields
      // 28; value must have at least four bytes.
      MoveAmt = (value[0] & 0xff) + ((value[1] & 0xff) << 8) + 
                ((value[2] & 0xff) << 16) + ((value[3] & 0xff) << 24);
      if (Loader.debug) {
        Loader.log("JFNC CalcMoveAmt: evlkind = EVLBYTEVAR " + " len = " + MoveAmt + 8);
      }
      MoveAmt += 8;
      return (MoveAmt);
    case 3: // EVLCHARFIX
      if (Loader.debug) {
        Loader.log("JFNC CalcMoveAmt: evlkind = EVLCHARFIX");
      }
      charlen = (lenblk[2] & 0xff) + ((lenblk[3] & 0xff) << 8);
      chartype = (lenblk[4] & 0xff) + ((lenblk[5] & 0xff) << 8);
      if (Loader.debug) {
        Loader.log("JFNC CalcMoveAmt: charlen = " + charlen);
      }
      switch (chartype) {
      case 1:
      case 3:
      case 5:
        if (Loader.debug) {
          Loader.log("JFNC CalcMoveAmt: chartype = EVLLATIN1");
        }
        return (value.length);
      case 2:
        if (Loader.debug) {
          Loader.log("JFNC CalcMoveAmt: chartype = EVLUNICODE");
        }
        return (value.length);
      case 4:
        if (Loader.debug) {
          Loader.log("JFNC CalcMoveAmt: chartype = EVLGRAPHIC");
        }
        // Fixed character type 4 copies the declared length plus one byte.
        return (charlen + 1);
      default :
        break ;
      }
      // an unknown character type is handled as EVLCHARVAR
    case 4: // EVLCHARVAR
      if (Loader.debug) {
        Loader.log("JFNC CalcMoveAmt: evlkind = EVLCHARVAR");
      }
      // Reached directly for kind 4 or by falling through from kind 3 with an unknown character
      // type; the length and type are decoded again from the same block.
      charlen = (lenblk[2] & 0xff) + ((lenblk[3] & 0xff) << 8);
      chartype = (lenblk[4] & 0xff) + ((lenblk[5] & 0xff) << 8);
      if (Loader.debug) {
        Loader.log("JFNC CalcMoveAmt: charlen = " + charlen);
      }
      
      switch (chartype) {
      case 1:
      case 3:
      case 5:
        if (Loader.debug) {
          Loader.log("JFNC CalcMoveAmt: chartype = EVLLATIN1");
        }
        return (value.length);
      case 2:
        if (Loader.debug) {
          Loader.log("JFNC CalcMoveAmt: chartype = EVLUNICODE");
        }
        return (value.length);
      case 4:
        if (Loader.debug) {
          Loader.log("JFNC CalcMoveAmt: chartype = EVLGRAPHIC");
        }
        // Varying character type 4 takes the 32-bit prefix from the value plus 8, the same rule as
        // kind 6.
        MoveAmt = (value[0] & 0xff) + ((value[1] & 0xff) << 8) + 
                  ((value[2] & 0xff) << 16) + ((value[3] & 0xff) << 24);
        MoveAmt += 8;
        return (MoveAmt);
      default :
        break ;
      }
      // an unknown character type is handled as EVLBYTEFIX
    case 5: // EVLBYTEFIX
      // Reached for kind 5 or by falling through from an unknown character type, and returns the
      // block length.
      MoveAmt = (lenblk[2] & 0xff) + ((lenblk[3] & 0xff) << 8);
      if (Loader.debug) {
        Loader.log("JFNC CalcMoveAmt: evlkind = EVLBYTEFIX " + " len = " + MoveAmt);
      }
      return (MoveAmt);
    default :
      return (0);
    }
  }
  
  /**
   * Fetches session details with class 2 kind 1 and returns them as seven objects: account bytes,
   * user-name bytes, an Integer, two Shorts and two Integers, read in that order from the reply
   * block. The debug log labels the numbers user id, statement number, host, session number and
   * request number.
   */
  public Object[] FNC_DbsInfo() {
    int RequestReply_pos1;
    int RequestReply_sz1;
    
    int CHARLength;
    short chartype;
    Object dinfo[] = new Object[7];

    
    chartype = udf.getEVLOpnFrameOp_chartype();
    
    // Character types 2 and 4 use 120 bytes for the two name fields together and others 60, so
    // each field is CHARLength / 2 bytes, 60 or 30.
    if ((chartype == 2) || 
        (chartype == 4)) {
      CHARLength = 120;
    } else {
      CHARLength = 60;
    }
    
    // The block holds the two name fields, two shorts and three ints, the same items read back
    // below.
    RequestReply_sz1 = CHARLength + UDFParmPassMem.CShortSz * 2 + 
                       UDFParmPassMem.CIntSz * 3; 
    
    RequestReply_pos1 = shmalloc(RequestReply_sz1);
    shrequest(2, (short) 1, RequestReply_pos1);
    
    // Nothing is written into the block before the request; reads start at its beginning, so the
    // reply fills the block in place.
    udf.Buffer.position(RequestReply_pos1);
    
    byte AcctString_buf[] = new byte[CHARLength / 2];
    udf.Buffer.get(AcctString_buf);
    dinfo[0] = AcctString_buf; 
    
    byte UserName_buf[] = new byte[CHARLength / 2];
    udf.Buffer.get(UserName_buf);
    dinfo[1] = UserName_buf;
    
    dinfo[2] = new Integer(udf.Buffer.getInt());
    dinfo[3] = new Short(udf.Buffer.getShort());
    dinfo[4] = new Short(udf.Buffer.getShort());
    dinfo[5] = new Integer(udf.Buffer.getInt());
    dinfo[6] = new Integer(udf.Buffer.getInt());
      
    if (Loader.debug) {
      String dev1 = new String((byte[])dinfo[0]);
      Loader.log("user account : " + dev1);
      dev1 = new String((byte[])dinfo[1]);
      Loader.log("user name : " + dev1);
      Loader.log("user id : "   + dinfo[2]);
      Loader.log("stmt # : "    + dinfo[3]);
      Loader.log("host : "      + dinfo[4]);
      Loader.log("sess # : "    + dinfo[5]);     
      Loader.log("req # : "     + dinfo[6]);     
    }
    
    shfree(RequestReply_pos1);
    return dinfo;
  }
  
  /**
   * Requests the trace string with class 2 kind 2 into a 514-byte block and returns all 514 bytes,
   * including whatever follows the terminator, leaving the caller to find the end. Returns null,
   * after releasing the block, when the request sets an error code.
   */
  public byte[] FNC_Trace_String_V() {
    
    byte traceString[];
    int RequestReply_sz2;
    int RequestReply_pos2;
    
    RequestReply_sz2 = 514;
    RequestReply_pos2 = shmalloc(RequestReply_sz2);
    
    shrequest(2, (short) 2, RequestReply_pos2);
    
    if (udf.getReqErrorCode() != 0) {
      shfree(RequestReply_pos2);
      return null;
    }
    
    traceString = new byte[RequestReply_sz2];

    udf.Buffer.position(RequestReply_pos2);
    udf.Buffer.get(traceString);
    if (Loader.debug) {
      String dev;
      
      try {
        int len;
        // Only for the debug log: character type 2 text ends at the first pair of zero bytes and
        // is decoded as UTF-16LE, while other text ends at the first zero byte and is converted
        // through TeraTranslate.LatinToUnicode. An empty string logs as null.
        if (udf.getEVLOpnFrameOp_chartype() == 2) {
          len= 0;
          // Steps two bytes at a time; the largest len tested is 512, so len + 1 stays inside the
          // 514-byte array.
          while ((len < RequestReply_sz2) && 
                 ((traceString[len] != 0 ) || (traceString[len + 1] != 0))){
            len += 2;
          }
          
          if (len == 0) {
            dev = "null";
            Loader.log("JFNC_FNC_Trace_String_V : " + dev);
          } else {
            dev = new String(traceString, 0, len, "UTF-16LE");
            Loader.log(dev);
          }
        } else {
          len= 0;
          while ((len < RequestReply_sz2) && (traceString[len] != 0 )) {
            len += 1;
          }
          if (len == 0) {
            dev = "null";
            Loader.log("JFNC_FNC_Trace_String_V : " + dev);
          } else {
            byte[] UniCode = TeraTranslate.LatinToUnicode(traceString, 0, len);
            Loader.log("JFNC_FNC_Trace_String_V : " +  
                            new String(UniCode, 0, len, "UTF-16LE"));
          }
        }
      } catch (Exception e) {
        Loader.log("JFNC_FNC_Trace_String_V : Exception = " + 
                            e.getMessage());
      }
    } 
    shfree(RequestReply_pos2);
    return traceString;
  }   
  
  /**
   * Writes trace output with two requests. Kind 3 sends the input count and gets back an argument
   * count, a buffer size and one length block per argument; kind 4 then sends an argument block
   * whose pointer slots hold the buffer offsets of values copied into a data buffer. Nothing is
   * written when both trace id words are zero.
   */
  public void FNC_Trace_Write_V(int number_of_inputs, byte[][] arraybuf) {
    int RequestReply_sz3;
    int RequestReply_pos3;
    int i;
    int argsIOPtr_sz;
    int buffer_pos;
    int buffer_sz;
    int MoveAmt;
    int AlignedAmt;
    int argptr_pos;
    byte fnc_arg_len_blk[] = new byte[sz_evlrepresent_t];
    int fnc_arg_len_blk_off;
    String FNCName;
    
    FNCName = new String("DbsInfo.traceWrite");
    
    // FNCAssert(1, 23, 7) allows vtype 1 only, every listed udftype except 27, and all three
    // paramstyles tied to bits 1, 2 and 4.
    if (FNCAssert(1, 23, 7)) {
      ForcedError(FNCName.getBytes());
      if (udf.getReqErrorCode() != 0)
        return;
    }
    
    int[] traceid;
    traceid = udf.getEVLOpnFrameOp_tracedbid();
    if ((traceid[0] == 0) && (traceid[1] == 0)) 
      return;
    
    if (Loader.debug) {
      Loader.log("traceid[0] = " + traceid[0] +
                 "   traceid[1] = " + traceid[1]);
    }
    // The setup block takes two leading ints plus one 8-byte length block per input, which the
    // loop reads back after the request: 16 + 8 * (n - 1) is 32 bytes for three inputs.
    RequestReply_sz3 = 16 + 8 * (number_of_inputs - 1);
    RequestReply_pos3 = shmalloc(RequestReply_sz3);
    
    udf.Buffer.position(RequestReply_pos3);
    // The input count goes in the first int, and the second is zeroed before the request.
    udf.Buffer.putInt(number_of_inputs);
    udf.Buffer.putInt(0);
    shrequest(2, (short) 3, RequestReply_pos3);
    
    // The reply holds the argument count and the size of the argument buffer
    udf.Buffer.position(RequestReply_pos3);
    int fnc_argptr_offs = udf.Buffer.getInt();
    
    buffer_sz = udf.Buffer.getInt();
    
    // The argument block holds the count, an extra int on platforms other than 0, one more pointer
    // width, and one pointer slot per returned argument.
    if (UDFParmPassMem.CPlatform == 0) {
      argsIOPtr_sz = UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz + 
                     fnc_argptr_offs * UDFParmPassMem.CPointerSz;
    } else {
      argsIOPtr_sz = UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz + 
                     fnc_argptr_offs * UDFParmPassMem.CPointerSz;
    }
    
    // The argument block is allocated before the data buffer, and both are released below, in
    // reverse order, ahead of the setup block.
    buffer_pos = shmalloc(argsIOPtr_sz);
    // argsIOPtr holds the data buffer of buffer_sz bytes, and buffer_ptr walks it as values are
    // copied.
    int argsIOPtr = shmalloc(buffer_sz);
    int buffer_ptr = argsIOPtr;
    
    udf.Buffer.position(buffer_pos);
    udf.Buffer.putInt(fnc_argptr_offs);
    
    if (UDFParmPassMem.CPlatform == 0) {
      argptr_pos = buffer_pos + UDFParmPassMem.CIntSz;
    } else {
      argptr_pos = buffer_pos + UDFParmPassMem.CIntSz * 2;
    }
    
    // Length blocks start two ints into the setup reply and follow one per argument.
    fnc_arg_len_blk_off = RequestReply_pos3 + UDFParmPassMem.CIntSz * 2;
    
    // The loop runs over the argument count read from the reply, not number_of_inputs, so arraybuf
    // needs at least that many entries.
    for (i = 0; i < fnc_argptr_offs; i++) {
      if (arraybuf[i] != null) {
        udf.Buffer.position(argptr_pos);
        
        if (UDFParmPassMem.CPlatform == 0) {
          udf.Buffer.putInt(buffer_ptr);
        } else {
          udf.Buffer.putLong(buffer_ptr);
        }
        udf.Buffer.position(fnc_arg_len_blk_off);
        udf.Buffer.get(fnc_arg_len_blk);
        
        // Each copy starts on an 8-byte boundary: a MoveAmt of 13 advances buffer_ptr by 16, while
        // the copy itself is cut to the array length when CalcMoveAmt asks for more.
        MoveAmt = CalcMoveAmt(fnc_arg_len_blk, arraybuf[i]);
        
        AlignedAmt = MoveAmt;
        if ((AlignedAmt % 8) != 0) {
          AlignedAmt = AlignedAmt + 8 - (AlignedAmt % 8);
        }
        udf.Buffer.position(buffer_ptr);
        if (MoveAmt > arraybuf[i].length) {
          MoveAmt = arraybuf[i].length;
        }
        udf.Buffer.put(arraybuf[i], 0, MoveAmt);
        buffer_ptr += AlignedAmt;
      } else {
        // A null argument gets a zero pointer and takes no data space, but its length block is
        // still stepped over.
        udf.Buffer.position(argptr_pos);
        if (UDFParmPassMem.CPlatform == 0) {
          udf.Buffer.putInt(0);
        } else {
          udf.Buffer.putLong(0);
        }
        
      }
      fnc_arg_len_blk_off +=  fnc_arg_len_blk.length;
      argptr_pos += UDFParmPassMem.CPointerSz;
    }
    // The second request is posted with the argument block's offset.
    shrequest(2, (short) 4, buffer_pos);
    
    shfree(argsIOPtr);
    shfree(buffer_pos);
    shfree(RequestReply_pos3);
  }
  
  /**
   * Writes trace output with caller-supplied lengths in one request, class 2 kind 13. The request
   * block holds the count, a pointer to an int array of lengths and one pointer slot per input;
   * values are copied into a data buffer with each start rounded to 8 bytes. When vtype is 1 the
   * call is handed to FNC_Trace_Write_V and the lengths are ignored.
   */
  public void FNC_Trace_Write_DL_V(int number_of_inputs, byte[][] arraybuf,
                                      int[] arraybuflen) {
    int RequestReply_sz3;
    int RequestReply_pos3;
    int lengths_pos3;
    int i;
    int buffer_sz;
    int lenbuf_off;
    int lenbuf_sz;
    
    if (udf.getvtype() == 1) {
      FNC_Trace_Write_V(number_of_inputs, arraybuf);
      return;
    }
    
    lenbuf_sz = 0;
    // Total data space is each length rounded up to 8: lengths 5 and 16 need 8 + 16 = 24 bytes.
    for (i = 0; i < number_of_inputs; i++) {
      if ((arraybuflen[i] % 8) != 0) {
        lenbuf_sz += (arraybuflen[i] +  8 - (arraybuflen[i] % 8));
      } else {
        lenbuf_sz += arraybuflen[i];
      }
    }
    
    // A total above 65536 or below zero returns before any block is allocated or any request is
    // sent.
    if ((lenbuf_sz > 65536) || (lenbuf_sz < 0))
      return;
    
    if (UDFParmPassMem.CPlatform == 0) {
      RequestReply_sz3 =
          UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz * 2 + 
          UDFParmPassMem.CPointerSz * number_of_inputs;
    } else {
      RequestReply_sz3 = 
          UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz *2 + 
          UDFParmPassMem.CPointerSz * number_of_inputs;
    }
    RequestReply_pos3 = shmalloc(RequestReply_sz3);
    
    // The lengths array holds one int per input, recorded for null entries too.
    lengths_pos3 = shmalloc(UDFParmPassMem.CIntSz * number_of_inputs);
    lenbuf_off = lengths_pos3;
    
    // The lengths array's offset goes after the count, one int further on platforms other than 0.
    if (UDFParmPassMem.CPlatform == 0) {
      udf.Buffer.position(RequestReply_pos3 + UDFParmPassMem.CIntSz);
      udf.Buffer.putInt(lengths_pos3);
    } else {
      udf.Buffer.position(RequestReply_pos3 + UDFParmPassMem.CIntSz * 2);
      udf.Buffer.putLong(lengths_pos3);
    }

    // buffer_sz starts as the data buffer's offset and then serves as the running write offset;
    // buffer_start keeps the start for release.
    buffer_sz = shmalloc(lenbuf_sz);
    int buffer_start = buffer_sz;
    int buffer_pos;
    
    udf.Buffer.position(RequestReply_pos3);
    udf.Buffer.putInt(number_of_inputs);
    
    // Per-input pointer slots start right after the lengths pointer.
    if (UDFParmPassMem.CPlatform == 0) {
      buffer_pos = RequestReply_pos3 + UDFParmPassMem.CIntSz + 
                   UDFParmPassMem.CPointerSz;
    } else {
      buffer_pos = RequestReply_pos3 + UDFParmPassMem.CIntSz * 2 + 
                   UDFParmPassMem.CPointerSz;
    }
    
    for (i = 0; i < number_of_inputs; i++) {
      if (arraybuf[i] != null) {
        udf.Buffer.position(buffer_pos);
        if (UDFParmPassMem.CPlatform == 0) {
          udf.Buffer.putInt(buffer_sz);
        } else {
          udf.Buffer.putLong(buffer_sz);
        }
        int tmpBufLen;
        if ((arraybuflen[i] % 8) == 0) {
          tmpBufLen = arraybuflen[i];
        }
        else {
          tmpBufLen = arraybuflen[i] + 8 - (arraybuflen[i] % 8);
        }

        udf.Buffer.position(buffer_sz);
        // Exactly arraybuflen[i] bytes are copied, so each non-null array must be at least that
        // long; the next value starts after the rounded length.
        udf.Buffer.put(arraybuf[i], 0, arraybuflen[i]);
        udf.Buffer.position(lenbuf_off);
        udf.Buffer.putInt(arraybuflen[i]);
        
        buffer_sz += tmpBufLen;
      } else {
        // A null input gets a zero pointer, but its length is still recorded below.
        udf.Buffer.position(buffer_pos);
        if (UDFParmPassMem.CPlatform == 0) {
          udf.Buffer.putInt(0);
        } else {
          udf.Buffer.putLong(0);
        }
        udf.Buffer.position(lenbuf_off);
        udf.Buffer.putInt(arraybuflen[i]);
      }
      buffer_pos += UDFParmPassMem.CPointerSz;
      lenbuf_off += UDFParmPassMem.CIntSz;
    }
    
    shrequest(2, (short) 13, RequestReply_pos3);
    
    // Released in reverse order of allocation: data buffer, lengths array, then request block.
    shfree(buffer_start);
    
    shfree(lengths_pos3);
    shfree(RequestReply_pos3);
    return;
  }
  
  /**
   * Reserves size bytes of the interim area, zero-fills them and returns their offset, or 0 when
   * the call is not permitted or size is out of range. The context at getFncCtxOffset holds a
   * capacity int after two ints and a pointer; size must not exceed it, and on success that int is
   * overwritten with size.
   */
  public int FNC_DefMem_V(int size) {
    // FNCAssert(1, 1, 7) passes only vtype 1 with udftype 17 or 19.
    if (FNCAssert(1, 1, 7)) {
      ForcedError((new String("Context.initCtx")).getBytes());
      if (udf.getReqErrorCode() != 0)
        return 0;
    }
    
    // Sizes outside 0 to 64000 return 0 before anything is read or written.
    if ((size > 64000) ||   (size < 0))
      return (0);
    
    int id1_iterim = udf.getFncCtxOffset();
    udf.Buffer.position(id1_iterim + UDFParmPassMem.CIntSz * 2 +
                        UDFParmPassMem.CPointerSz);
    
    if (size  > udf.Buffer.getInt())
      return (0);
    
    udf.Buffer.position(id1_iterim + UDFParmPassMem.CIntSz * 2 +
                        UDFParmPassMem.CPointerSz);
    // After this the stored value is the granted size, so a later call is checked against it
    // rather than the earlier value.
    udf.Buffer.putInt(size);
    
    int[] iterim;
    iterim = udf.getInterim();
    udf.Buffer.position(iterim[0]);
    byte[] dev = new byte[size];
    // A new Java byte array is all zeros, so writing it clears the reserved bytes.
    udf.Buffer.put(dev);
    if (Loader.debug) {
      Loader.log("JFNC_DefMem : ");
      Loader.log("iterim[0] = " + iterim[0]);
      Loader.log("iterim1len = " + size);
    }
    return (iterim[0]);
  }
  
  /**
   * Gets a LOB length with class 3 kind 1. Platform 2 reads an 8-byte length two ints into the
   * block; other platforms read an int one int in and widen it.
   */
  public long FNC_GetLobLength_V(int inputLocator) {
    int RequestReply_pos3;
    long    rtx_long;
    int RequestReply_length3;
    
    if (UDFParmPassMem.CPlatform == 2) {
      RequestReply_length3 = UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CLongSz;
    } else {
      RequestReply_length3 = UDFParmPassMem.CIntSz + UDFParmPassMem.CLongSz;
    }
    
    RequestReply_pos3 = shmalloc(RequestReply_length3);
    
    udf.Buffer.position(RequestReply_pos3);
    udf.Buffer.putInt(inputLocator);
    shrequest(3, (short) 1, RequestReply_pos3);
    
    if (UDFParmPassMem.CPlatform == 2) {
      udf.Buffer.position(RequestReply_pos3 + UDFParmPassMem.CIntSz * 2);
      rtx_long = udf.Buffer.getLong();
    } else {
      udf.Buffer.position(RequestReply_pos3 + UDFParmPassMem.CIntSz);
      rtx_long = (long)udf.Buffer.getInt();
    }
    
    if (Loader.debug) {
      Loader.log("JFNC_GetLobLength : locator = " + inputLocator);
      Loader.log("JFNC_GetLobLength : lob len = " + rtx_long);
    }
    
    shfree(RequestReply_pos3);
    return (rtx_long);
  }
  
  /**
   * Opens a LOB with class 3 kind 2. The block holds the locator, a context id read back from the
   * second int, then position, length and result length, as longs on platform 2 and ints
   * elsewhere; the result is read two ints plus two long widths in. The context id goes to
   * CtxId[0] and the result length is returned.
   */
  public long FNC_LobOpen_V(int inputLocator, int[] CtxId, long pos, long len) {
    long outLen;
    int RequestReply_pos3;
    
    RequestReply_pos3 = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CLongSz * 3);
    udf.Buffer.position(RequestReply_pos3);
    udf.Buffer.putInt(inputLocator);
    
    udf.Buffer.position(RequestReply_pos3 + UDFParmPassMem.CIntSz * 2);
    if (UDFParmPassMem.CPlatform == 2) {
      udf.Buffer.putLong(pos);
      udf.Buffer.putLong(len);
    } else {
      // On platforms other than 2, only the low 32 bits of pos and len are sent.
      udf.Buffer.putInt((int)pos);
      udf.Buffer.putInt((int)len);
    }

    shrequest(3, (short) 2, RequestReply_pos3);
    
    udf.Buffer.position(RequestReply_pos3 + UDFParmPassMem.CIntSz);
    CtxId[0] = udf.Buffer.getInt();
    
    udf.Buffer.position(RequestReply_pos3 + UDFParmPassMem.CIntSz * 2 +
                        UDFParmPassMem.CLongSz * 2);
    
    if (UDFParmPassMem.CPlatform == 2) {
      outLen = udf.Buffer.getLong();
    }else {
      outLen = (long)udf.Buffer.getInt();
    }
    
    if (Loader.debug) {
      Loader.log("JFNC_LobOpen : locator = " + inputLocator);
      Loader.log("JFNC_LobOpen : ctxid   = " + CtxId[0]);
      Loader.log("JFNC_LobOpen : lob len = " + outLen);
    }
    
    shfree(RequestReply_pos3);
    return (outLen);
  }
  
  /**
   * Reads up to reqLen bytes from an opened LOB into readBuf in chunks no larger than the space
   * shmavail reports, using an I/O block of 20, 32 or 40 bytes by platform and one transfer
   * buffer. Each round sends class 3 kind 3, reads a status and the byte count delivered, and
   * appends that many bytes. Returns the last status; actLen[0] gets the total copied.
   */
  public int FNC_LobRead_V(int inputCtxid, byte[] readBuf, long reqLen, long[] actLen) {
    long rlen; // remaining length
    int status;
    int readBuf_off;
    long alen; // available length
    int ReplyBuffer_pos3;
    int IOB_pos;
    int IOB_sz;
    
    if (UDFParmPassMem.CPlatform == 0) {
      IOB_sz = 20;
    } else if (UDFParmPassMem.CPlatform == 1) {
      IOB_sz = 32;
    } else {
      IOB_sz = 40;
    }
    
    IOB_pos = shmalloc(IOB_sz);
    udf.Buffer.position(IOB_pos);
    udf.Buffer.putInt(inputCtxid);
    
    // The transfer buffer is the smaller of reqLen and the remaining shared space, and keeps that
    // size for the whole read.
    alen = (long)shmavail((int)reqLen);
    ReplyBuffer_pos3 = shmalloc((int)alen);
    
    // The I/O block holds the context id, the transfer buffer's offset in a pointer slot, then the
    // length fields; platform 2 writes the buffer size as a long.
    if (UDFParmPassMem.CPlatform == 0) {
      udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz);
      udf.Buffer.putInt(ReplyBuffer_pos3);
      udf.Buffer.putInt((int)alen);
    } else if (UDFParmPassMem.CPlatform == 1) {
      udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2);
      udf.Buffer.putLong(ReplyBuffer_pos3);
      udf.Buffer.putInt((int)alen);
    } else {
      udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2);
      udf.Buffer.putLong(ReplyBuffer_pos3);
      udf.Buffer.putLong(alen);
    }
    
    status = 0;
    rlen = reqLen;
    actLen[0] = 0;
    readBuf_off = 0;
    
    while ((rlen > 0) && (status == 0)) {
      // Asks for a full chunk or the remainder: reqLen 10000 with a 4000-byte buffer asks for
      // 4000, 4000, then 2000.
      long tmpRlen = (rlen > alen) ? alen : rlen;
      if (UDFParmPassMem.CPlatform == 0) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz);
        udf.Buffer.putInt((int)tmpRlen);
      } else if (UDFParmPassMem.CPlatform == 1) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);
        udf.Buffer.putInt((int)tmpRlen);
      } else {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);
        udf.Buffer.putLong(tmpRlen);
      }
      shrequest(3, (short) 3, IOB_pos);
      
      // The status sits two long widths past the length field, and the delivered count one long
      // width past it.
      if (UDFParmPassMem.CPlatform == 0) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz + 
                            UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz * 2);
      } else {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2 + 
                            UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz * 2);
      }
      
      status = udf.Buffer.getInt();
      
      if (status == 0) {
        int tmpAlen;
        if (UDFParmPassMem.CPlatform == 0) {
          udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz + 
                              UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz);
          tmpAlen = udf.Buffer.getInt();
        }else if (UDFParmPassMem.CPlatform == 1) {
          udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2 + 
                              UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz);
          tmpAlen = udf.Buffer.getInt();
        } else {
          udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2 + 
                              UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz);
          tmpAlen = (int)udf.Buffer.getLong();
        } 
        
        // Delivered bytes are copied from the transfer buffer at the running offset, so readBuf
        // must hold reqLen bytes.
        udf.Buffer.position(ReplyBuffer_pos3);
        udf.Buffer.get(readBuf, readBuf_off, tmpAlen);
        
        readBuf_off += tmpAlen;
        rlen -= tmpAlen;
        actLen[0] += tmpAlen;
        
        // A delivery shorter than the transfer buffer ends the loop even while rlen is still
        // positive; in the example above the final 2000-byte chunk ends it this way too.
        if (tmpAlen < alen)
          break;
      }
    }
    
    if (Loader.debug) {
      Loader.log("JFNC_LobRead : ctxid   = " + inputCtxid);
      Loader.log("JFNC_LobRead : req len = " + rlen);
      Loader.log("JFNC_LobRead : act len = " + actLen[0]);
    }
    
    // Released in reverse order of allocation.
    shfree(ReplyBuffer_pos3);
    shfree(IOB_pos);
    return (status);
  }
  
  /**
   * Closes the LOB context with class 3 kind 4; the block carries only the context id, and nothing
   * is read back.
   */
  public void FNC_LobClose_V(int inputCtxid) {
    int RequestReply_pos;
    
    int RequestReply_sz3;
    RequestReply_sz3 = UDFParmPassMem.CIntSz;
    RequestReply_pos = shmalloc(RequestReply_sz3);
    
    udf.Buffer.position(RequestReply_pos);
    
    udf.Buffer.putInt(inputCtxid);
    shrequest(3, (short) 4, RequestReply_pos);
    
    shfree(RequestReply_pos);
  }
  
  /**
   * Appends reqLen bytes from writeBuf to an opened LOB chunk by chunk through one transfer buffer
   * sized by shmavail, with class 3 kind 5. Each chunk is copied in before its request, and the
   * count the reply reports is added to actLen[0]. The loop stops once all bytes are sent or the
   * status turns nonzero, and that status is returned.
   */
  public int FNC_LobAppend_V(int inputCtxid, byte[] writeBuf, long reqLen, long[] actLen) {
    long wlen; // remaining length
    int status;
    int writeBuf_off;
    long alen; // available length
    int ReplyBuffer_pos;
    int IOB_pos;
    int IOB_sz;
    
    if (UDFParmPassMem.CPlatform == 0) {
      IOB_sz = 20;
    }else if (UDFParmPassMem.CPlatform == 1) {
      IOB_sz = 32;
    }else {
      IOB_sz = 40;
    }
    IOB_pos = shmalloc(IOB_sz);
    udf.Buffer.position(IOB_pos);
    udf.Buffer.putInt(inputCtxid);
    
    alen = (long)shmavail((int)reqLen);
    ReplyBuffer_pos = shmalloc((int)alen);
    
    if (UDFParmPassMem.CPlatform == 0) {
      udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz);
      udf.Buffer.putInt(ReplyBuffer_pos);
    }else {
      udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz * 2);
      udf.Buffer.putLong(ReplyBuffer_pos);
    }
    
    status = 0;
    wlen = reqLen;
    actLen[0] = 0;
    writeBuf_off = 0;
    
    while ((wlen > 0) && (status == 0)) {
      long tmpAlen;
      if (wlen > alen) {
        tmpAlen = alen;
      }else {
        tmpAlen = wlen;
      }

      if (UDFParmPassMem.CPlatform == 0) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz);
        udf.Buffer.putInt((int)tmpAlen);
	  }else if (UDFParmPassMem.CPlatform == 1) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz*2 + UDFParmPassMem.CPointerSz);
        udf.Buffer.putInt((int)tmpAlen);
	  }else {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz*2 + UDFParmPassMem.CPointerSz);
        udf.Buffer.putLong(tmpAlen);
	  }

      udf.Buffer.position(ReplyBuffer_pos);
      udf.Buffer.put(writeBuf, writeBuf_off, (int)tmpAlen);
      
      // The offset and remaining length advance by the chunk sent, not by the count reported,
      // which only feeds actLen.
      writeBuf_off += tmpAlen;
      wlen -= tmpAlen;
      
      shrequest(3, (short) 5, IOB_pos);
      
      if (UDFParmPassMem.CPlatform == 0) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz * 2);
	  }else if (UDFParmPassMem.CPlatform == 1) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz*2 + UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz * 2);
	  }else {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz*2 + UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz * 2);
	  }
      // Status and reported count are read at the same offsets FNC_LobRead_V uses.
      status = udf.Buffer.getInt();
    
      if (UDFParmPassMem.CPlatform == 0) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz );
        tmpAlen = (long)udf.Buffer.getInt();
	  }else if (UDFParmPassMem.CPlatform == 1) {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz*2 + UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz);
        tmpAlen = (long)udf.Buffer.getInt();
	  }else {
        udf.Buffer.position(IOB_pos + UDFParmPassMem.CIntSz*2 + UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz);
        tmpAlen = udf.Buffer.getLong();
	  }

      actLen[0] += tmpAlen;
    }
    
    if (Loader.debug) {
      Loader.log("JFNC_LobRead : locator = " + inputCtxid);
      Loader.log("JFNC_LobRead : req len = " + wlen);
      Loader.log("JFNC_LobRead : act len = " + actLen[0]);
    }
    
    shfree(ReplyBuffer_pos);
    shfree(IOB_pos);
    return (status);
  } 
  
  /**
   * Copies one LOB to another with class 3 kind 6; the block holds destination and source
   * locators, and the third int carries the returned value.
   */
  public int FNC_LobCopy_V(int DestLocator, int SrcLocator) {
    int RequestReply_pos;
    int retval;    
    int RequestReply_sz;
    
    RequestReply_sz = UDFParmPassMem.CIntSz * 3;
    RequestReply_pos = shmalloc(RequestReply_sz);
    
    udf.Buffer.position(RequestReply_pos);
    udf.Buffer.putInt(DestLocator);
    udf.Buffer.putInt(SrcLocator);
    shrequest(3, (short) 6, RequestReply_pos);

    udf.Buffer.position(RequestReply_pos + UDFParmPassMem.CIntSz * 2);
    retval = udf.Buffer.getInt();
    if (Loader.debug) {
      Loader.log("JFNC_LobCopy : dest = " + DestLocator + "   source = " + SrcLocator);
      Loader.log("JFNC_LobCopy : retval = " + retval);
    }
   
    shfree(RequestReply_pos);
    return (retval);
  }

  /**
   * Sends RemLocator with class 3 kind 7 and reads back two ints: a locator into LocatorObject[0]
   * and the return value.
   */
  public int FNC_JSPLobOutPara_V(int RemLocator, int[] LocatorObject) {
    int RequestReply_pos;
    int retval;    
    int RequestReply_sz;
    
    RequestReply_sz = UDFParmPassMem.CIntSz * 3;
    RequestReply_pos = shmalloc(RequestReply_sz);
    
    udf.Buffer.position(RequestReply_pos);
    udf.Buffer.putInt(RemLocator);
    shrequest(3, (short) 7, RequestReply_pos);

    udf.Buffer.position(RequestReply_pos + UDFParmPassMem.CIntSz);
    LocatorObject[0] = udf.Buffer.getInt();
    retval = udf.Buffer.getInt();
   
    shfree(RequestReply_pos);
    return (retval);
  }

  /**
   * Converts a locator to a 64-byte reference with class 3 kind 9; the reference is read from just
   * after the locator int, and all 64 bytes are returned.
   */
  public byte[] FNC_LobLoc2Ref_V(int locator) {
    int RequestReply_pos;
    int RequestReply_sz;
    byte[] ret_refstr = new byte[64];
    
    RequestReply_sz = UDFParmPassMem.CIntSz + 64;
    RequestReply_pos = shmalloc(RequestReply_sz);
    
    udf.Buffer.position(RequestReply_pos);
    udf.Buffer.putInt(locator);
    shrequest(3, (short) 9, RequestReply_pos);
    
    udf.Buffer.position(RequestReply_pos + UDFParmPassMem.CIntSz);
    udf.Buffer.get(ret_refstr);
   
    shfree(RequestReply_pos);
    return (ret_refstr);
  }
  
  /**
   * The reverse of FNC_LobLoc2Ref_V, with class 3 kind 10: the reference is written after an int
   * slot and the locator is read from that slot. refstr should be at most 64 bytes to stay inside
   * the block.
   */
  public int FNC_LobRef2Loc_V(byte[] refstr) {
    int RequestReply_pos;
    int RequestReply_sz;
    int ret_locator;
    
    RequestReply_sz = UDFParmPassMem.CIntSz + 64;
    RequestReply_pos = shmalloc(RequestReply_sz);
    
    udf.Buffer.position(RequestReply_pos + UDFParmPassMem.CIntSz);
    udf.Buffer.put(refstr);

    shrequest(3, (short) 10, RequestReply_pos);
    
    udf.Buffer.position(RequestReply_pos);
    ret_locator = udf.Buffer.getInt();
   
    shfree(RequestReply_pos);
    return (ret_locator);
  }
  
  /**
   * Gets a phase and a mode with class 2 kind 25; the phase goes to p[0] and the mode is returned.
   * When the request sets an error code, -1 is returned and p[0] keeps its earlier value.
   */
  public int FNC_GetPhase_V(int[] p) {
    int RequestReply_sz;
    int RequestReply_pos5;
    int mode;
    
    // Only udftype 26 may call this; for other types a forced error is sent, -1 is returned if it
    // set an error code, and otherwise the call goes on.
    if (udf.getEVLOpnFrameOp_udftype() != 26) {
      ForcedError((new String("Tbl.getPhase")).getBytes());
      if (udf.getReqErrorCode() != 0)
        return (-1);
    }
    
    RequestReply_sz = UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);
    
    shrequest(2, (short) 25, RequestReply_pos5);
    
    if (udf.getReqErrorCode() != 0) {
      mode = -1;
    } else {
      udf.Buffer.position(RequestReply_pos5);
      p[0] = udf.Buffer.getInt();
      udf.Buffer.position(RequestReply_pos5 + UDFParmPassMem.CIntSz);
      mode = udf.Buffer.getInt();
    }
    
    if (Loader.debug) {
      Loader.log("Mode = " + mode + "  Phase = " + p[0]);
    }
    shfree(RequestReply_pos5);
    return (mode);
  }
  
  public int FNC_GetPhaseEx_V(int[] p,  int phaseType) {
    int RequestReply_sz;
    int RequestReply_pos5;
    int mode;
    
    if (udf.getEVLOpnFrameOp_udftype() != 26) {
      ForcedError(new String("Tbl.getPhaseEx").getBytes());
      if (udf.getReqErrorCode() != 0)
        return (-1);
    }
    
    // Only phase type 1 is accepted, checked the same way as the udftype; the type is then passed
    // in the block's first int.
    if (phaseType != 1) {
      ForcedError(new String("Tbl.getPhaseEx").getBytes());
      if (udf.getReqErrorCode() != 0)
        return (-1);
    }
    
    RequestReply_sz = UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);
    
    udf.Buffer.position(RequestReply_pos5);
    udf.Buffer.putInt(phaseType);
    
    
    shrequest(2, (short) 26, RequestReply_pos5);
    
    if (udf.getReqErrorCode() != 0) {
      mode = -1;
    } else {
      udf.Buffer.position(RequestReply_pos5);
      p[0] = udf.Buffer.getInt();
      udf.Buffer.position(RequestReply_pos5 + UDFParmPassMem.CIntSz);
      mode = udf.Buffer.getInt();
    }
    
    if (Loader.debug) {
      Loader.log("Mode = " + mode +"  Phase = " + p[0]);
    } 
    
    shfree(RequestReply_pos5);
    return (mode);
  }
  
  /**
   * Sends class 2 kind 5 and returns the reply's second int, or -1 when an error code is set.
   */
  public int FNC_TblControl_V() {
    int RequestReply_sz1;
    int RequestReply_pos1;
    
    if (udf.getEVLOpnFrameOp_udftype() != 26) {
      ForcedError(new String("Tbl.control").getBytes());
      if (udf.getReqErrorCode() != 0)
        return (-1);
    }
    
    RequestReply_sz1 = UDFParmPassMem.CIntSz * 2 +
                       UDFParmPassMem.CPointerSz;
    RequestReply_pos1 = shmalloc(RequestReply_sz1);
    
    shrequest(2, (short) 5, RequestReply_pos1);
    
    int ret;
    if (udf.getReqErrorCode() != 0) {
      ret = -1;
    } else {
      udf.Buffer.position(RequestReply_pos1 + UDFParmPassMem.CIntSz);
      ret = udf.Buffer.getInt();
    }

    if (Loader.debug) {
      Loader.log("retval = " + ret);
    }

    shfree(RequestReply_pos1);
    return (ret);
  }
  
  /**
   * Requests a control context with class 2 kind 6 and returns its handle from word 6 of the
   * 14-int context read at the aux data offset. Returns 0 without a request when word 6 is already
   * nonzero, and 0 when the request sets an error code.
   */
  public int FNC_TblAllocCtrlCtx_V(int requestv) {
    int Id1[] = new int[14];
    int ret;
    int RequestReply_sz;
    int RequestReply_pos5;
    
    if (udf.getEVLOpnFrameOp_udftype() != 26) {
      ForcedError(new String("Tbl.setCtrlCtx").getBytes()); 
      if (udf.getReqErrorCode() != 0)
        return (0);
    }
    
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    if (Id1[6] != 0) {
      return 0;
    }
    
    RequestReply_sz = UDFParmPassMem.CIntSz * 2 +
                      UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);
    
    udf.Buffer.position(RequestReply_pos5);
    udf.Buffer.putInt(requestv);

    shrequest(2, (short) 6, RequestReply_pos5);    
    
    if (udf.getReqErrorCode() != 0)    
      return (0);      
    
    // The context is read again after the request, so the handle returned is the one the request
    // left there.
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    ret = Id1[6];

    return (ret);
  }  
  
  /**
   * Returns word 6 of the context without a request. After FNCAssert(1, 4, 6), word 0 must be 2
   * and word 1 must not be 20, or a forced error is sent.
   */
  public int FNC_TblGetCtrlCtx_V() {
    int Id1[]=new int[14];
    int hand;
    
    if (FNCAssert(1, 4, 6)) {
      ForcedError(new String("Tbl.getCtrlCtx").getBytes()); 
      if (udf.getReqErrorCode() != 0)
        return (0);
    } 
    
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    if ((Id1[0] != 2) || (Id1[1] == 20)) {
      ForcedError(new String("Tbl.getCtrlCtx").getBytes());
      if (udf.getReqErrorCode() != 0)
        return (0);
    }
    hand = Id1[6];
    return (hand);
  } 
  
  /**
   * Same pattern as FNC_TblAllocCtrlCtx_V on word 8, with class 2 kind 7 and size in the first
   * int, but gated by FNCAssert(1, 4, 6) instead of the udftype.
   */
  public int FNC_TblAllocCtx_V(int size) {
    int Id1[] = new int[14];
    int ret;
    int RequestReply_sz;
    int RequestReply_pos5;
    
    if (FNCAssert(1, 4, 6)) {
      ForcedError(new String("Tbl.allocCtx").getBytes());
      if (udf.getReqErrorCode() != 0)
        return (0);
    }

    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    if (Id1[8] != 0) { 
      return 0;
    }
    
    RequestReply_sz = UDFParmPassMem.CIntSz * 2 +
                      UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);
    
    udf.Buffer.position(RequestReply_pos5);
    udf.Buffer.putInt(size);

    shrequest(2, (short) 7, RequestReply_pos5);

    if (udf.getReqErrorCode() != 0)
      return (0);
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    ret = Id1[8];
    
    return (ret);
  }  

  /**
   * Returns word 8 of the context, the handle FNC_TblAllocCtx_V reads after its request.
   */
  public int FNC_TblGetCtx_V() {
    int Id1[]=new int[14];
    int hand;
            
    if (FNCAssert(1, 4, 6)) {
      ForcedError(new String("Tbl.getCtxObject").getBytes()); 
      if (udf.getReqErrorCode() != 0)
        return (0);
    } 
 
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    hand = Id1[8];
    return (hand);
  } 
  
  /**
   * Returns word 7 of the context as the size.
   */
  public int FNC_TblGetCtxSize_V() {
    int Id1[]=new int[14];
    int size;
    
    if (FNCAssert(1, 4, 6)) {
      ForcedError(new String("Tbl.getCtxObjectSize").getBytes()); 
      if (udf.getReqErrorCode() != 0)
        return (0);
    }     
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    size = Id1[7];
    return (size);
  } 
  
  /**
   * Sends class 2 kind 8 and returns the reply's second int, or -1 when an error code is set.
   */
  public int FNC_TblOptOut_V() {
    int RequestReply_sz;
    int ret;
    int RequestReply_pos5;
    
    if (FNCAssert(1, 4, 6)) {
      ForcedError((new String("Tbl.optOut")).getBytes());
      if (udf.getReqErrorCode() != 0)
        return (-1);
    }

    RequestReply_sz = UDFParmPassMem.CIntSz * 2 +
                      UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);

    shrequest(2, (short) 8, RequestReply_pos5);
    
    if (udf.getReqErrorCode() != 0)
      ret = -1;
    else {
      udf.Buffer.position(RequestReply_pos5 + UDFParmPassMem.CIntSz);
      ret = udf.Buffer.getInt();
    }
   
    shfree(RequestReply_pos5);
    return (ret);
  }
  
  /**
   * Same as FNC_TblOptOut_V but with kind 9.
   */
  public int FNC_TblAbort_V() {
    int RequestReply_sz;
    int ret;
    int RequestReply_pos5;
    
    if (FNCAssert(1, 4, 6)) {
      ForcedError((new String("Tbl.abort")).getBytes());
      if (udf.getReqErrorCode() != 0)
        return (-1);
    }

    RequestReply_sz = UDFParmPassMem.CIntSz * 2 +
                      UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);

    shrequest(2, (short) 9, RequestReply_pos5);
    
    if (udf.getReqErrorCode() != 0)
      ret = -1;
    else {
      udf.Buffer.position(RequestReply_pos5 + UDFParmPassMem.CIntSz);
      ret = udf.Buffer.getInt();
    }

    shfree(RequestReply_pos5);
    return (ret);
  }
  
  /**
   * Sends class 2 kind 10 and returns the offset converted from the pointer two ints into the
   * reply, or 0 on an error code; the block is released on both paths.
   */
  public int FNC_TblGetNodeData_V() {
    int RequestReply_sz;
    int RequestReply_pos5;
    int serverCtxOffset;
    if (FNCAssert(1, 4, 6)) {
      ForcedError((new String("NodeInfo.NodeInfo()")).getBytes());
      if (udf.getReqErrorCode() != 0)
        return (0);
    }
    
    RequestReply_sz = UDFParmPassMem.CIntSz * 2 +
                      UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);

    shrequest(2, (short) 10, RequestReply_pos5);
    
    if (udf.getReqErrorCode() != 0) {
      shfree(RequestReply_pos5);
      return (0);
    } else {
      serverCtxOffset = udf.getOffsetFromPointer(RequestReply_pos5 + UDFParmPassMem.CIntSz*2);
      shfree(RequestReply_pos5);
      return serverCtxOffset;
    }
  }

  /**
   * Copies words 2, 3 and 4 of the context into AMPInfo, which needs three entries, and returns 1;
   * 0 is returned only when a forced error sets an error code.
   */
  public int FNC_TblAMPInfo_V(int[] AMPInfo) {
    int Id1[] = new int[14];

    if (FNCAssert(1, 4, 6)) {
      ForcedError((new String("AMPInfo.AMPInfo()")).getBytes());
      if (udf.getReqErrorCode() != 0)
        return (0);
    } 
    
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    AMPInfo[0] = Id1[2];
    AMPInfo[1] = Id1[3];
    AMPInfo[2] = Id1[4];
    return 1;
  }
  
  /**
   * Same as FNC_TblOptOut_V but with kind 11.
   */
  public int FNC_TblFirstParticipant_V() {
    int RequestReply_sz;
    int ret;
    int RequestReply_pos5;
    
    if (FNCAssert(1, 4, 6)) {
      ForcedError((new String("Tbl.firstParticipant")).getBytes());
      if (udf.getReqErrorCode() != 0)
        return (-1);
    }

    RequestReply_sz = UDFParmPassMem.CIntSz * 2 +
                      UDFParmPassMem.CPointerSz;
    RequestReply_pos5 = shmalloc(RequestReply_sz);

    shrequest(2, (short) 11, RequestReply_pos5);
    
    if (udf.getReqErrorCode() != 0)
      ret = -1;
    else {
      udf.Buffer.position(RequestReply_pos5 + UDFParmPassMem.CIntSz);
      ret = udf.Buffer.getInt();
    }

    shfree(RequestReply_pos5);
    return (ret);
  }
  
  /**
   * Returns word 10 of the context; word 13 is only logged.
   */
  public int FNC_TblGetColDef_V() {
    int Id1[] = new int[14];
    
    if (FNCAssert(1, 4, 6)) {
      ForcedError((new String("Tbl.getColDef")).getBytes()); 
      if (udf.getReqErrorCode() != 0)
        return (0);
    }
    
    udf.getFNCTblSrvCtx(Id1, udf.getAuxDataOffset());
    
    if (Loader.debug) {
      Loader.log("FNC_TblGetColDef : ColDefPtr(off)_10 = " + Id1[10]);
      Loader.log("FNC_TblGetColDef : ColDefOff_13 = " + Id1[13]);
    }
    return  (Id1[10]);
  } 
  
  /**
   * Returns the character type from the operation frame, the value that selects one- or two-byte
   * text elsewhere here.
   */
  public short FNC_UDFCharType_V() {
    short chartype;
    chartype = udf.getEVLOpnFrameOp_chartype();
    return (chartype);
  }
  
  /**
   * Fetches the query band with class 2 kind 17, asking for at most maxLength bytes and never more
   * than the per-charset cap. The block holds a pointer to the data area, the requested length,
   * the returned length, then the data. Returns null for maxLength 0.
   */
  public byte[] FNC_GetQueryBand_V(int maxLength) {
    final int minReturnLength = 4;
    int chartype;

    byte[] queryBand = null;
    int reqLength;
    int outLen;
    int Len_QueryBandvals;
    int RequestReply_pos;
    int RequestReply_sz;
    int data_off;
    
    if (Loader.debug) {
      Loader.log("JFNC_GetQueryBand_V");
    }
    
    if (maxLength == 0) {
      return null;
    }
    
    chartype = udf.getEVLOpnFrameOp_chartype();
    
    // Character types 2 and 4 allow 8212 bytes and others 4106; with type 2 and maxLength 10000
    // the request asks for 8212.
    if ((chartype == 2) || 
        (chartype == 4)) {
      Len_QueryBandvals = 8212;
    } else {
      Len_QueryBandvals = 4106;
    }
    
    if (maxLength > Len_QueryBandvals)
      reqLength = Len_QueryBandvals;
    else
      reqLength = maxLength;

    RequestReply_sz = UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2 + reqLength;

    RequestReply_pos = shmalloc(RequestReply_sz);
    if (RequestReply_pos == 0) {
      return null;
    }
    
    // The data area starts right after the header, and its offset is stored as a pointer at the
    // block start.
    data_off = RequestReply_pos + UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2;
    udf.Buffer.position(RequestReply_pos);
    udf.putOffsetAsPointer(data_off);
    udf.Buffer.position(RequestReply_pos + UDFParmPassMem.CPointerSz);
    udf.Buffer.putInt(reqLength);
    
    shrequest(2, (short) 17, RequestReply_pos);
    
    udf.Buffer.position(RequestReply_pos + UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz);
    outLen = udf.Buffer.getInt();

    // A reply under 4 bytes is returned as an empty string: two zero bytes for character types 2
    // and 4 when maxLength is at least 2, else one zero byte when maxLength is at least 1, else
    // null.
    if (outLen < minReturnLength) {
      if (((chartype == 2) || 
           (chartype == 4)) && (maxLength >= 2)) {
        queryBand = new byte[2];
        queryBand[0] = 0;
        queryBand[1] = 0;
      } else {
        if (maxLength >=  1) {
          queryBand = new byte[1];
          queryBand[0] = 0;
        }
      }
    }
    else {
      // Otherwise exactly outLen bytes are copied from the data area.
      queryBand = new byte[outLen];
      udf.Buffer.position(data_off);
      udf.Buffer.get(queryBand, 0, queryBand.length);
    }
    
    shfree(RequestReply_pos);
    return queryBand;
  }
  
  /**
   * Fetches query band pairs with class 2 kind 18. rs_pairs is copied into the block with a result
   * area of the same size after it, and the header holds pointers to both, bufLength, the input
   * size, and two ints read back after the request: the result length and pairsLength[0]. The
   * result is read from wherever the result pointer points after the request.
   */
  public byte[] FNC_GetQueryBandPairs_V(byte[] rs_pairs, int bufLength, int[] pairsLength) {
    byte[] qbpairs = null;
    int    outLen;
    
    int RequestReply_pos24;
    int RequestReply_sz24;
    int buf_pos;
    int rs_data_pos;
    int qbpair_sz;
    int argv_off;
    
    if (Loader.debug) {
      Loader.log("JFNC_GetQueryBandPairs_V");
    }
    
    pairsLength[0] = 0;
    qbpair_sz = rs_pairs.length;
    
    // Block size is a header of three pointer widths and four ints, then rs_pairs.length bytes for
    // the input and as many again for the result.
    RequestReply_sz24 = 
        2 * UDFParmPassMem.CPointerSz + 4 * UDFParmPassMem.CIntSz + 
        UDFParmPassMem.CPointerSz + qbpair_sz + qbpair_sz;
    RequestReply_pos24 = shmalloc(RequestReply_sz24);
    if (RequestReply_pos24 == 0) {
      return null;
    }
    
    argv_off = 
        2 * UDFParmPassMem.CPointerSz + 4 * UDFParmPassMem.CIntSz + 
        UDFParmPassMem.CPointerSz;
    buf_pos = RequestReply_pos24 + argv_off;
    udf.Buffer.position(RequestReply_pos24);
    udf.putOffsetAsPointer(buf_pos);
    udf.Buffer.position(buf_pos);
    udf.Buffer.put(rs_pairs, 0, rs_pairs.length);
    
    rs_data_pos = RequestReply_pos24 + argv_off + qbpair_sz;
    udf.Buffer.position(RequestReply_pos24 + UDFParmPassMem.CPointerSz);
    udf.putOffsetAsPointer(rs_data_pos);
    udf.Buffer.position(RequestReply_pos24 + UDFParmPassMem.CPointerSz * 2);
    udf.Buffer.putInt(bufLength);
    udf.Buffer.putInt(qbpair_sz);    
    
    shrequest(2, (short) 18, RequestReply_pos24);
    
    // pairsLength comes from the fourth header int and the result byte count from the third.
    udf.Buffer.position(RequestReply_pos24 + UDFParmPassMem.CPointerSz * 2 + UDFParmPassMem.CIntSz * 3);
    pairsLength[0] = udf.Buffer.getInt();
    
    udf.Buffer.position(RequestReply_pos24 + UDFParmPassMem.CPointerSz * 2 + UDFParmPassMem.CIntSz * 2);
    outLen = udf.Buffer.getInt();
    
    qbpairs = new byte[outLen];
    if (qbpairs != null) {
    	// The pointer is read back rather than reusing rs_data_pos, so the result is taken from
    	// wherever the reply left it.
    	int rs_data_off = udf.getOffsetFromPointer(RequestReply_pos24 + UDFParmPassMem.CPointerSz);
    	udf.Buffer.position(rs_data_off);
    	udf.Buffer.get(qbpairs, 0, qbpairs.length);
    }
    
    shfree(RequestReply_pos24);
    return qbpairs;
  }
  
  /**
   * Looks up one query band value with class 2 kind 19. The header holds a name pointer and size,
   * bufLength, a value pointer and size, and a result pointer; name, qbvalue and a result area
   * follow. The result is read back as a C string of one- or two-byte characters, chosen by
   * character type.
   */
  public byte[] FNC_GetQueryBandValue_V(byte[] qbname, int bufLength, byte[] qbvalue) {
    int qbname_sz;
    int qbvalue_sz;
    int rsbuf_sz;
    byte ret_byte[] = null;
    int chartype;
    
    int RequestReply_pos19;
    int RequestReply_sz19;
    int buf_pos;
    int rs_data_pos;
    int argv_off, next_off;
    int offset_len;
    int char_size;
    
    chartype = udf.getEVLOpnFrameOp_chartype();
    if ((chartype == 2) || 
        (chartype == 4)) {
      char_size = 2;
    } else {
      char_size = 1;
    }
    
    qbname_sz  = qbname.length; 
    qbvalue_sz = qbvalue.length;
    
    // The result area has room for 256 characters plus a terminator: 257 bytes, or 514 for
    // two-byte types.
    rsbuf_sz   = char_size * 256 + char_size;
    
    // argv_off is where the data area begins, and offset_len is where the result pointer sits, one
    // pointer width earlier; platforms other than 0 add one more int to both.
    if (UDFParmPassMem.CPlatform == 0) {
        argv_off    = UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz +
            					UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz;
        offset_len  = UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz + 
        							UDFParmPassMem.CIntSz;        
    } else {
        argv_off   = UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz +
            					UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz;
        offset_len = UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz + 
        							UDFParmPassMem.CIntSz * 2;
    }
    
    RequestReply_sz19 = argv_off + qbname_sz + qbvalue_sz + rsbuf_sz;
    RequestReply_pos19 = shmalloc(RequestReply_sz19);
     
    if (RequestReply_pos19 == 0) {
      return null;
    }
    
    buf_pos = RequestReply_pos19 + argv_off;
    udf.Buffer.position(RequestReply_pos19);
    udf.putOffsetAsPointer(buf_pos);
    udf.Buffer.position(buf_pos);
    udf.Buffer.put(qbname, 0, qbname.length);
    udf.Buffer.position(RequestReply_pos19 + UDFParmPassMem.CPointerSz);
    udf.Buffer.putInt(qbname_sz);
    
    next_off = buf_pos + qbname_sz;
    udf.Buffer.position(RequestReply_pos19 + UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2);
    udf.putOffsetAsPointer(next_off);
    udf.Buffer.position(next_off);
    udf.Buffer.put(qbvalue, 0, qbvalue.length);
    udf.Buffer.position(RequestReply_pos19 + UDFParmPassMem.CPointerSz * 2 + UDFParmPassMem.CIntSz * 2);
    udf.Buffer.putInt(qbvalue_sz);
    
    rs_data_pos = RequestReply_pos19 + argv_off + qbname_sz + qbvalue_sz;
    udf.Buffer.position(RequestReply_pos19 + offset_len);
    udf.putOffsetAsPointer(rs_data_pos);
    // bufLength fills the int between the name size and the value pointer.
    udf.Buffer.position(RequestReply_pos19 + UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz);
    udf.Buffer.putInt(bufLength);
    
    shrequest(2, (short) 19, RequestReply_pos19);
    
    // Character types 2 and 4 read two-byte characters, matching the char_size used to size the
    // result area.
    if (chartype == 2 || 
            chartype == 4) {
      ret_byte = udf.getCStrBytes(rs_data_pos, 2);
    } else {
      ret_byte = udf.getCStrBytes(rs_data_pos, 1);
    }
    
    shfree(RequestReply_pos19);
    return ret_byte;
  }

}
