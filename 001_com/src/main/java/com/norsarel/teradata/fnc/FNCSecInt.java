/*
 * Serves calls made by Java user-defined functions by swapping request blocks with another process
 * through a shared byte buffer held in the UDFParmPassMem object. Each service method reserves
 * space with shmalloc and writes its arguments at fixed offsets, whose widths depend on
 * UDFParmPassMem.CPlatform and its size constants. It then calls shrequest, which stores a class
 * and kind code, signals the semaphore and blocks until the other side answers. Results are read
 * back from the same offsets and the space is released with shfree. Because shmalloc and shfree
 * only move a single free mark, blocks must be released in the reverse order of their allocation,
 * as the methods here do. Many methods first check the calling function's type and call
 * ForcedError when it may not use them.
 */
package com.norsarel.teradata.fnc;

public class FNCSecInt
{
	/**
	 * Size in bytes of each data type descriptor that the trace-write request returns;
	 * FNC_Trace_Write_V steps through the descriptors by this amount.
	 */
	private static final int		sz_evlrepresent_t	= 8;
	/**
	 * Fixed part of the trace-write call block; FNC_Trace_Write_V adds one descriptor size for
	 * each field after the first.
	 */
	private static final int		sz_fncarglenblk_t	= 16;
	private static final int		TBL_LASTROW		= 1;
	/**
	 * Wrapper over the shared buffer; every offset used by this class is a position inside
	 * udf.Buffer, and shrequest checks this field for null after waking to detect an aborted
	 * server thread.
	 */
	public UDFParmPassMem			udf				= null;	/* UDFParmPassMem Object 				*/
	/**
	 * Semaphore handle passed to JServer both to signal a request and to wait for its answer.
	 */
	public byte[]					SemID			= null;	/* Semaphore ID 						*/

	/* feature fnc initialization */
	protected FNCSecInt(UDFParmPassMem udf, byte[] semid)
	{
		// Only keeps both references; nothing is sent until a service method calls shrequest.
		this.udf 		= udf;
		this.SemID		= semid;
	}										
	
	/* shared memory allocation routine */							
	public int shmalloc(int size)
	{
		// Reserves a block at the current free mark. The block is a pointer-sized header holding
		// its total size, followed by the caller's space, with the total rounded up to a multiple
		// of 8.
		int freepos, allocsize;										

		freepos = udf.getfreespace();							
		// Example with CPointerSz 8: size 10 gives 18, which is not a multiple of 8, so allocsize
		// becomes 18 + 6 = 24; size 16 gives 24 directly.
		if( (size + UDFParmPassMem.CPointerSz) % 8 == 0)
			allocsize = size + UDFParmPassMem.CPointerSz;	
		else							
			allocsize = size + UDFParmPassMem.CPointerSz + 
					(8 - (size + UDFParmPassMem.CPointerSz) % 8);	
	
		udf.Buffer.position(freepos);
		// The header width follows the platform: an int when CPlatform is 0, otherwise a long, so
		// shfree must read it back the same way.
		if ( UDFParmPassMem.CPlatform == 0)				
			udf.Buffer.putInt((int)allocsize);			
		else
			udf.Buffer.putLong(allocsize);			
	
		// Moving the free mark is the whole allocation; there is no free list, so the next
		// shmalloc starts right after this block.
		udf.putfreespace(freepos + allocsize);					
		
		if ( Loader.debug ) {						
			Loader.log("JFNC shmalloc: reqSize = " + size);					
			Loader.log("JFNC shmalloc: allocSize = " + allocsize);				
			Loader.log("JFNC shmalloc: freespace from " + freepos + " to " + (freepos + allocsize));	
		}										

		// Callers get the offset just past the header; shfree steps back CPointerSz from this
		// value to find the size.
		return (freepos + UDFParmPassMem.CPointerSz);						
	}

	/* free the memory at given position */
	public void shfree(int freeposition)						
	{									
		// Releases a block by lowering the free mark by the size stored in its header. The
		// position passed in is used only to find that header, so blocks must be released newest
		// first.
		int size;								
															
		// move the position to the header and read the block size
		udf.Buffer.position(freeposition - UDFParmPassMem.CPointerSz);							
		if ( UDFParmPassMem.CPlatform == 0)
			size = udf.Buffer.getInt();
		else
			size = (int)udf.Buffer.getLong();	
														
		if ( Loader.debug ) {									
			Loader.log("JFNC shmfree: free-pos = " + freeposition);				
			Loader.log("JFNC shmfree: free-size = " + size);				
		}										

		// Example: shmalloc(10) at free mark 100 makes a 24-byte block and returns 108 with the
		// mark at 124; shfree(108) reads 24 and sets the mark back to 100.
		freeposition = udf.getfreespace() - size;					
		udf.putfreespace(freeposition);							

		return;										
	}	

	/* returns the requested size, limited to the free shared memory */
	public int shmavail(int size)
	{
		// Free space is the fixed segment size minus the current free mark; the LOB read and
		// append methods use the smaller of this and their request as the chunk size.
		int freespaceavail = UDFParmPassMem.UDFServSFMemSize - udf.getfreespace();

		if ( Loader.debug ) {					
			Loader.log("JFNC shmvail: size = " + size + " avail = " + freespaceavail);				
		}									

		// Example: a segment size of 4096 with the mark at 1000 leaves 3096, so a request for 5000
		// gets 3096 and one for 200 gets 200.
		if (freespaceavail < size)					
			return (freespaceavail);				
		else													
			return (size);										
	}											

	/* the main serving function */
	public void shrequest(int class_type, short kind, int data_off)
	{									
		/* put the offset if the data is available; class 5 requests
		   with a data block are not sent */	

		if (data_off != 0) {					
			// A nonzero data_off with class 5 sends nothing and returns at once; with any other
			// class the offset is stored so the other process can find the request block.
			if (class_type == 5)					
				return;									
			udf.putReqDataOffset(data_off);
		}							

		// The class and kind codes select the service; each public method here uses its own fixed
		// pair.
		udf.putServerReqCodeCls(class_type);						
		udf.putServerReqCodeKind(kind);							

		/* initializing the return error code */				
		udf.putReqErrorCode(0);											
		// The error code is cleared and the command status set before signalling, so values left
		// by an earlier request cannot be taken for this reply.
		udf.putSecCmdStat(3);							

		if ( Loader.debug ) {								
			Loader.log("JFNC shrequest: class = " + class_type + " kind = " + kind);	
		}								

		/* wake up the other process waiting on the semphore */	
		JServer.event_req_set(SemID);							

		/* and wait for a response from that process */		
		JServer.event_wait(SemID);							

		/* the server thread may have been aborted while waiting */
		if ( udf == null ) {
			if ( Loader.debug ) {
				Loader.log("JFNC shrequest detect that ServerThread was aborted");
			}
			// Throwing an Error rather than an Exception passes through callers that catch only
			// Exception; the reply cannot be read once udf is gone.
			throw new java.lang.Error("JFNC shrequest detect that ServerThread was aborted");
		}	

		// Nothing is returned; callers read the status and error code from udf after this call, as
		// the table and phase methods do with getReqErrorCode.
		if (udf.getSecCmdStat() != 2)			
			return;								

		if (udf.getReqErrorCode() != 0)
			return;

		return;									
	}


	/**
	 * Force Errors 
	 * 
	 * @param fname null terminated name of the offending call
	 */
	public void ForcedError(byte[] fname)					
	{											
		int fname_loff;										

		// Writes the name as a zero-terminated byte string into a fresh block and sends it as
		// class 2, kind 12; the caller then checks getReqErrorCode to decide whether to abandon
		// its own call.
		fname_loff = shmalloc(fname.length + 1); // +1 for null terminated	
		
		udf.Buffer.position(fname_loff);											
		udf.Buffer.put(fname);
		udf.Buffer.put((byte) 0); // Null Terminated
		
		if (Loader.debug) {										
			Loader.log("JFNC ForceError fname = " + new String(fname));		
		}											

		shrequest(2, (short) 12, fname_loff);
		// Freed right after the request because it is the newest block, which keeps to shfree's
		// newest-first rule.
		shfree(fname_loff);
		return;
	}
	
	/**
	 * Returns true if the current function is not allowed to make a call
	 * restricted to the given version, udf type and parameter style masks.
	 */
	public boolean FNCAssert(int vtype, int udftype, int paramstype)	
	{										
		// Compares the current function's version type, udf type, parameter style and execute mode
		// with bit masks supplied by the caller; true means the call is not permitted.
		int  vtype_, udftype_, paramstype_, execmode;						

		vtype_ = udf.getvtype();
		udftype_ = udf.getEVLOpnFrameOp_udftype();
		paramstype_ = udf.getEVLOpnFrameOp_paramstyle();
		execmode = udf.getEVLOpnFrameOp_executemode();					
		
		if (Loader.debug) {
			Loader.log("JFNC FNCAssert: vtype = " + vtype_);
			Loader.log("JFNC FNCAssert: udftype = " + udftype_);	
			Loader.log("JFNC FNCAssert: paramstype = " + paramstype_);
			Loader.log("JFNC FNCAssert: executemode = " + execmode);	
		}	

		/* check the version type */					
		if (vtype_ == 1 && (( vtype & 1) == 0))					
			return true;							
		// Version type 1 needs bit 1 of vtype and version type 2 needs bit 2; any other version
		// type passes this check.
		if (vtype_ == 2 && ((vtype & 2) == 0))				
			return true;							

		/* check the udftype */							
		switch (udftype_) {	
			// Each listed udf type needs its own bit in the mask, and a type not listed fails
			// outright. Example: the mask 23 (0x17) used by FNC_Trace_Write_V holds bits 1, 2, 4
			// and 0x10, so types 16, 17, 18, 19, 25 and 26 pass while 27 fails.
			case 16:						
			case 25:					
				if ((udftype & 2) == 0)					
					return true;								
				break;									

			case 17:						
				if ((udftype & 1) == 0)					
					return true;								
				break;									

			case 18:						
				if ((udftype & 0x10) == 0)				
					return true;								
				break;

			// Type 19 passes when either bit 0x10 or bit 1 is set, so it fails only when both are
			// missing.
			case 19:
				if ((((udftype & 0x10) == 0) &&
						(udftype & 1) == 0))
					return true;
				break;

			case 26:					
				if ((udftype & 4) == 0)					
					return true;								
				break;				

			case 27:					
				if ((udftype & 8) == 0)					
					return true;								
				break;

			default:									
				return true;															
		} // end of udftype switch	

		/* check the params style type */						
		if ((paramstype_ == 83) && ((paramstype & 2) == 0))				
			return true;							
		// Parameter styles 83, 71 and 74 need bits 2, 1 and 4 of the mask; other styles pass.
		// Example: the mask 6 used by the table methods lets 83 and 74 through but rejects 71.
		if ((paramstype_ == 71) && ((paramstype & 1) == 0))			
			return true;							
		if ((paramstype_ == 74) && ((paramstype & 4) == 0))			
			return true;							

		/* check the execute mode */							
		if (((paramstype & 0x40) != 0) && (execmode == 0))
			return true;											
		// Bit 0x40 rejects calls when the execute mode is 0 and bit 0x80 rejects them when it is
		// nonzero; the masks 7 and 6 passed by the callers here set neither bit, so for them this
		// step never fails.
		if (((paramstype & 0x80) != 0) && (execmode != 0))				
			return true;			

		return false;										
	}


	/* calculate the move amount */
	public int CalcMoveAmt(byte[] type, byte[] data)
	{
		// Works out how many bytes of a trace field to copy from its 8-byte type descriptor. Byte
		// 1 holds the kind, bytes 2 and 3 a little-endian length, and for character kinds bytes 4
		// and 5 a little-endian character type.
		int len = 0;
		int chartype = 0;

		switch (type[1] & 0xff) {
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
			// Example: type[2] = 0x10 and type[3] = 0x01 give 16 + 256 = 272.
			len = (int) ((type[2] & 0xff) + ((type[3] & 0xff) << 8));
			if ( Loader.debug ) {
				Loader.log("JFNC CalcMoveAmt: evlkind = EVL_NUMTIMEINTERV "
						+ " len = " + len);
			}
			return len;

		case 3:
			if ( Loader.debug ) {
				Loader.log("JFNC CalcMoveAmt: evlkind = EVLCHARFIX");
			}
			len = (int) ((type[2] & 0xff) + ((type[3] & 0xff) << 8));
			chartype = (int) ((type[4] & 0xff) + ((type[5] & 0xff) << 8));
			if ( Loader.debug ) {
				Loader.log("JFNC CalcMoveAmt: charlen = " + len);
			}
			switch (chartype) {
			case 1: 
			case 3: 
			case 5: 
				if ( Loader.debug ) {
					Loader.log("JFNC CalcMoveAmt: chartype = EVLLATIN1"); 
				}
				// For these character types the whole supplied array is copied, whatever the
				// declared length.
				return data.length;
			case 2:  
				if ( Loader.debug ) {
					Loader.log("JFNC CalcMoveAmt: chartype = EVLUNICODE");
				}
				return data.length;
			case 4: 
				if ( Loader.debug ) {
					Loader.log("JFNC CalcMoveAmt: chartype = EVLGRAPHIC"); 
				}
				// Graphic fixed characters use the declared length plus one.
				return len + 1;
			}
			/* unknown character type: continue as a variable character field */

		case 4:
			if ( Loader.debug ) {
				Loader.log("JFNC CalcMoveAmt: evlkind = EVLCHARVAR");
			}
			len = (int) ((type[2] & 0xff) + ((type[3] & 0xff) << 8));
			chartype = (int)	((type[4] & 0xff) + ((type[5] & 0xff) << 8));
			if ( Loader.debug ) {
				Loader.log("JFNC CalcMoveAmt: charlen = " + len);
			}
			switch (chartype) {
			case 1:
			case 3:
			case 5:
				if ( Loader.debug ) {
					Loader.log("JFNC CalcMoveAmt: chartype = EVLLATIN1");
				}
				return data.length;
			case 2: 
				if ( Loader.debug ) {
					Loader.log("JFNC CalcMoveAmt: chartype = EVLUNICODE"); 
				}
				return data.length;
			case 4: 
				if ( Loader.debug ) {
					Loader.log("JFNC CalcMoveAmt: chartype = EVLGRAPHIC");
				}
				// Graphic variable fields carry their own length in the first four data bytes,
				// little-endian, and 8 is added, so data must hold at least four bytes.
				len = (int) ((data[0] & 0xff) + ((data[1] & 0xff) << 8)
						+ ((data[2] & 0xff) << 16)
						+ ((data[3] & 0xff) << 24));
				return len + 8;
			}
			/* unknown character type: continue as a fixed byte field */

		case 5:
			len = (int) ((type[2] & 0xff) + ((type[3] & 0xff) << 8));
			if ( Loader.debug ) {
				Loader.log("JFNC CalcMoveAmt: evlkind = EVLBYTEFIX "
						+ " len = " + len);
			}
			return len;

		case 6:
			// Variable byte fields use the same rule: a length of 100 in the first four data bytes
			// yields 108.
			len = (int) ((data[0] & 0xff) + ((data[1] & 0xff) << 8)
					+ ((data[2] & 0xff) << 16) + ((data[3] & 0xff) << 24));
			if ( Loader.debug ) {
				Loader.log("JFNC CalcMoveAmt: evlkind = EVLBYTEVAR "
						+ " len = " + len + "8");
			}
			return len + 8;

		default:
			// An unknown kind gives 0, so FNC_Trace_Write_V copies nothing for that field and
			// leaves its data offset where it was.
			return 0;
		}
	}


	public Object[] FNC_DbsInfo()
	{
		// Returns seven values in order: two byte arrays, then an Integer, two Shorts and two
		// Integers, read one after another from the reply block.
		Object dbsinfo[] = new Object[7];		 			
		int start_offset, len, namelen;					
		short chartype;
	  	
		chartype = udf.getEVLOpnFrameOp_chartype();
		// Character types 2 and 4 double the width of the two name fields from 30 to 60 bytes; the
		// block size is the two names plus two shorts and three ints, matching the reads below.
		if ((chartype != 2) && (chartype != 4)) { 	
			len = 60 + UDFParmPassMem.CShortSz * 2 + UDFParmPassMem.CIntSz * 3;		
			namelen = 30;
		} else {									
			len = 120 + UDFParmPassMem.CShortSz * 2 + UDFParmPassMem.CIntSz * 3;	
			namelen = 60;
		}									
		// The block is sent as class 2, kind 1, and the reply is read from its start.
		start_offset = shmalloc(len);												
		shrequest(2, (short) 1, start_offset);						

		udf.Buffer.position(start_offset);			
		byte[] account = new byte[namelen];
		udf.Buffer.get(account);
		dbsinfo[0] = account;
		
		byte[] userName = new byte[namelen];
		udf.Buffer.get(userName);
		dbsinfo[1] = userName;		
		dbsinfo[2] = new Integer(udf.Buffer.getInt());			
		dbsinfo[3] = new Short(udf.Buffer.getShort());			
		dbsinfo[4] = new Short(udf.Buffer.getShort());			
		dbsinfo[5] = new Integer(udf.Buffer.getInt());			
		dbsinfo[6] = new Integer(udf.Buffer.getInt());			

		if ( Loader.debug ) {																						
			String uaccount = new String((byte[])dbsinfo[0]);												
			Loader.log("user account : " + uaccount);														

			String username = new String((byte[])dbsinfo[1]);										
			Loader.log("user name : " + username);				

			Loader.log("user id : " + dbsinfo[2]);				
			Loader.log("stmt # : " + dbsinfo[3]);				
			Loader.log("host : " + dbsinfo[4]);					
			Loader.log("sess # : " + dbsinfo[5]);				
			Loader.log("req # : " + dbsinfo[6]);
		}													

		shfree(start_offset);											
		return (dbsinfo);											
	}

	public byte[] FNC_Trace_String_V( )
	{
		byte[] outstr;
		int    i;
		int    start_offset;

		// Reserves 514 bytes, room for 257 two-byte units, and sends kind 2; on a nonzero error
		// code the block is released and null returned.
		start_offset = shmalloc(257 * 2);
		shrequest(2, (short) 2, start_offset);			
		if (udf.getReqErrorCode() != 0) {
			shfree(start_offset);
			return null;
		}

		// The full 514 bytes are returned, including anything after the terminator; only the debug
		// output below trims at the terminator.
		outstr = new byte[257*2];	
		udf.Buffer.position(start_offset);	          											
		udf.Buffer.get(outstr);

		if ( Loader.debug ) {														
			try {
				if (udf.getEVLOpnFrameOp_chartype() == 2) {	
					// For character type 2 the terminator is a pair of zero bytes at an even
					// offset, and the text before it is decoded as UTF-16LE.
					for (i = 0; i < 257 * 2; ){										
						if (outstr[i] == 0 && outstr[i + 1] == 0)					
							break;													
						i = i + 2;													
					}																
					if (i == 0)														
					{																
						Loader.log("JFNC_FNC_Trace_String_V : null");			
					}																
					else
						Loader.log(new String(outstr, 0, i, "UTF-16LE"));		
				} else {															
					// Other character types stop at the first zero byte and pass the bytes through
					// TeraTranslate before logging.
					for (i = 0; i < 257 * 2; i++) {									
						if (outstr[i] == 0) break;									
					}																
					if (i == 0)														
					{																
						Loader.log("JFNC_FNC_Trace_String_V : null");			
					}																
					else															
						Loader.log("JFNC_FNC_Trace_String_V : "						
								+ new String(TeraTranslate.LatinToUnicode(outstr, 0, i), 0, i,
										"UTF-16LE"));									
				}														
			} catch (Exception ex) {														
				// A decoding failure only affects the log; the buffer is still released and
				// returned.
				Loader.log("JFNC_FNC_Trace_String_V : Exception = "					
						+ ex.getMessage());										
			}																	
		}

		shfree(start_offset);																
		return (outstr);															
	}


	public void FNC_Trace_Write_V(int cnt, byte[][] cdata)
	{
		// Sends trace data in two requests. Kind 3 reports the field count and gets back the
		// count, the data size and a type descriptor per field. Kind 4 then hands over a pointer
		// table and the field bytes laid out from those descriptors.
		int 	iloop;
		int     dlen_val = 0;
		int     movelen;
		int     msgptr;
		int     msgptr2;
		int     msgptr3;
		int     msgoff;
		int     dataoff;
		int     slotptr;
		int[]   traceid;
		byte[]	dname = new byte[sz_evlrepresent_t];
		int		msglen = 0;

		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x01;   0x017;     0x7      ;
		 */
		if (FNCAssert (1, 23, 7))
		{
			// A forced error that leaves the error code at 0 lets the trace go ahead.
			ForcedError(new String("DbsInfo.traceWrite").getBytes());   
			if (udf.getReqErrorCode() != 0) 
	                	return;
		}

		/* check to see if the tracewrite is enabled or not */
		traceid = udf.getEVLOpnFrameOp_tracedbid();
		// Both trace ids zero means tracing is off, and the method returns before reserving any
		// memory.
		if ((traceid[0] == 0) && (traceid[1] == 0))
			return;

		if ( Loader.debug ) {							
			Loader.log("traceid[0] = " + traceid[0] + "   traceid[1] = " + traceid[1]);  
		}	

		/* Allocate request call block */
		msgptr = shmalloc(sz_fncarglenblk_t + sz_evlrepresent_t * (cnt - 1));

		/* do the putreqmsg call  */
		udf.Buffer.position(msgptr);						
		// The block starts with the field count and a zero; for cnt 3 the block requested is 16 +
		// 8 * 2 = 32 bytes.
		udf.Buffer.putInt(cnt);
		udf.Buffer.putInt(0);
		shrequest(2, (short) 3, msgptr);

		/* get the field count and the data area size */
		udf.Buffer.position(msgptr);
		// The reply replaces cnt and gives the total data size, so the loop below runs over the
		// count the other side returned and indexes cdata with it.
		cnt = udf.Buffer.getInt();
		dlen_val = udf.Buffer.getInt();

		// The message holds the count (two ints wide off platform 0) and one pointer slot per
		// field, plus one more pointer's worth of room.
		if ( UDFParmPassMem.CPlatform == 0 )
			msglen = UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz + (UDFParmPassMem.CPointerSz * cnt);
		else
			msglen = UDFParmPassMem.CIntSz*2 + UDFParmPassMem.CPointerSz + (UDFParmPassMem.CPointerSz * cnt);

		msgptr2 = shmalloc(msglen);

		/* Allocate data area space for the message */
		msgoff = shmalloc(dlen_val);
		// dataoff walks through the data area while msgoff keeps its start for shfree.
		dataoff = msgoff;
		
		udf.Buffer.position(msgptr2);
		udf.Buffer.putInt(cnt);
		// Pointer slots begin right after the count field.
		if ( UDFParmPassMem.CPlatform == 0 )
			slotptr = msgptr2 + UDFParmPassMem.CIntSz;
		else
			slotptr = msgptr2 + UDFParmPassMem.CIntSz*2;

		/* data type descriptors returned by the putreqmsg call */
		msgptr3 = msgptr + (UDFParmPassMem.CIntSz*2);
		// The descriptors written by the kind 3 reply start after the two leading ints of the
		// first block, 8 bytes apart.
		for (iloop = 0; iloop < cnt; iloop++) {
			// A non-null field gets the current data offset in its slot; a null field gets 0 and
			// uses no data space.
			if (cdata[iloop] != null) {
				udf.Buffer.position(slotptr);
				if ( UDFParmPassMem.CPlatform == 0) 
				{
					udf.Buffer.putInt(dataoff);
				} 
				else 
				{
					udf.Buffer.putLong(dataoff);
				}
											
				/* check the data type  */
				udf.Buffer.position(msgptr3);
				udf.Buffer.get(dname);
				
				// Example: a CalcMoveAmt result of 13 copies 13 bytes, or fewer if the array is
				// shorter, and advances dataoff by 16 so every field starts on a multiple of 8.
				dlen_val = CalcMoveAmt(dname, cdata[iloop]);
				movelen = dlen_val;

				if (dlen_val % 8 != 0)
					dlen_val = dlen_val + 8 - (dlen_val % 8);

				udf.Buffer.position(dataoff);
				if (movelen > cdata[iloop].length)
					movelen = cdata[iloop].length;
				udf.Buffer.put(cdata[iloop],0, movelen);
				
				dataoff = dataoff + dlen_val;
			} 
			else 
			{
				udf.Buffer.position(slotptr);
				if ( UDFParmPassMem.CPlatform == 0 ) 
				{
					udf.Buffer.putInt(0);
				} 
				else 
				{
					udf.Buffer.putLong(0);
				}
		
			}
				
			msgptr3 += sz_evlrepresent_t;
			slotptr += UDFParmPassMem.CPointerSz;
		}
		// The second request sends the pointer table; the three blocks are then released newest
		// first.
		shrequest(2, (short) 4, msgptr2);
		shfree(msgoff);
		shfree(msgptr2);
		shfree(msgptr);
		return;
	}

	/**
	 * Trace write with explicit data lengths
	 * 
	 * @param cnt
	 * @param cdata
	 * @param cdata_len
	 */
	public void FNC_Trace_Write_DL_V(int cnt, byte[][] cdata, int[] cdata_len)
	{	
		// Like FNC_Trace_Write_V, but the caller supplies each field's byte count, so no
		// descriptor exchange is needed. One kind 13 request carries a count, a pointer to an int
		// array of lengths and a pointer slot per field.
		int 	iloop, msgptr, msgptr1, msgptr2, msgptr_, dataptr;
		int 	msglen, dblk_len, dblk_max;		

		/* version 1 functions use the plain trace write */
		if (udf.getvtype() == 1){
			// Version type 1 ignores cdata_len and takes the descriptor-driven path.
			FNC_Trace_Write_V(cnt, cdata);
			return;
		}	

		dblk_len = 0;						
		dblk_max = 65536; 
		// Every length, null fields included, is rounded up to a multiple of 8 and summed; example
		// lengths 5 and 16 give 8 + 16 = 24.
		for (iloop = 0; iloop < cnt; iloop++) {
			if (cdata_len[iloop] % 8 != 0)
				dblk_len += cdata_len[iloop] + 8 - (cdata_len[iloop] % 8);
			else
				dblk_len += cdata_len[iloop];
		}
		if ((UDFParmPassMem.CPlatform == 0)) {		
			msglen = UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz * 2	
			+ (UDFParmPassMem.CPointerSz * cnt);				
		}
		else														
		{															
			msglen = UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz * 2	
			+ (UDFParmPassMem.CPointerSz * cnt);				
		}															

		// A total above 65536, or one that wrapped negative, drops the trace before any memory is
		// reserved.
		if ((dblk_len > dblk_max) || (dblk_len < 0))			
			return;

		// msglen first serves as the header size here and is reused below as the position of the
		// current pointer slot.
		msgptr = shmalloc(msglen);

		/* array of the data lengths */
		msgptr1 = shmalloc(UDFParmPassMem.CIntSz * cnt);
		msgptr_ = msgptr1;

		// The pointer to the length array sits right after the count field.
		if ( UDFParmPassMem.CPlatform == 0) 				
		{
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);	
			udf.Buffer.putInt(msgptr1);		
		}
		else 
		{
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2);	
			udf.Buffer.putLong(msgptr1);
		}		
	
		msgptr2 = shmalloc(dblk_len);
		dataptr = msgptr2;

		udf.Buffer.position(msgptr);
		udf.Buffer.putInt(cnt);
		// The first slot lies one pointer past the length-array pointer.
		if ((UDFParmPassMem.CPlatform == 0)) {	
			msglen = (msgptr + UDFParmPassMem.CIntSz +	
					UDFParmPassMem.CPointerSz);	
		}											
		else											
		{												
			msglen = (msgptr + UDFParmPassMem.CIntSz * 2 +	
					UDFParmPassMem.CPointerSz);	
		}	
	
		for (iloop = 0; iloop < cnt; iloop++) {
			// Non-null fields get the data position in their slot and their exact bytes copied;
			// null fields get 0 but still record their length in the array.
			if (cdata[iloop] != null) {
				udf.Buffer.position(msglen);
				if ( UDFParmPassMem.CPlatform == 0) {
					udf.Buffer.putInt(dataptr);
				}
				else 
				{
					udf.Buffer.putLong(dataptr);
				}
				
				if (cdata_len[iloop] % 8 == 0)
					dblk_len = cdata_len[iloop];
				else
					dblk_len = cdata_len[iloop] + 8 -
					(cdata_len[iloop] % 8);
			
				udf.Buffer.position(dataptr);
				// cdata_len[iloop] bytes are copied, so each array must hold at least that many.
				udf.Buffer.put(cdata[iloop], 0,cdata_len[iloop]);
			
				udf.Buffer.position(msgptr_);
				udf.Buffer.putInt(cdata_len[iloop]);
			
				dataptr += dblk_len;
			}
			else
			{
				udf.Buffer.position(msglen);
				if ( UDFParmPassMem.CPlatform == 0)
				{
					udf.Buffer.putInt(0);
				}		
				else
				{
					udf.Buffer.putLong(0);
				}
		
				udf.Buffer.position(msgptr_);
				udf.Buffer.putInt(cdata_len[iloop]);
			}
			
			// The slot cursor advances by a pointer width and the length cursor by an int width
			// per field, in step.
			msglen += UDFParmPassMem.CPointerSz;
			msgptr_ += UDFParmPassMem.CIntSz;
		}
			
		// The single request sends the header block; the three blocks are then released newest
		// first.
		shrequest(2, (short) 13, msgptr);
		shfree(msgptr2);
		shfree(msgptr1);
		shfree(msgptr);
		return;
	}													

	public int FNC_DefMem_V(int size)
	{
		// Sets the size of the interim area for the current function. After the permission check,
		// it accepts sizes from 0 to 64000 that do not exceed the int stored at offset 2 * CIntSz
		// + CPointerSz in the function context. It then overwrites that int with the new size,
		// zero-fills the area and returns its offset; a rejection returns 0.
		int 	uloc;
		int 	ctxptr;
		int     iterim[] = new int[2]; 
		int     iterim1len;

		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x01;   0x01;     0x7      ;
		 */
		if (FNCAssert (1, 1, 7))
		{
			// Mask 1 for the udf type lets only types 17 and 19 through.
			ForcedError(new String("Context.initCtx").getBytes());			
			if (udf.getReqErrorCode() != 0) 
				return (0);												
		}

		iterim1len = size;
		if (iterim1len > 64000 || iterim1len < 0) {
	 		return 0;
	 	}
		ctxptr = udf.getFncCtxOffset();
	 		 	 	
		udf.Buffer.position(ctxptr + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);
		// Example: with 1000 stored there, a size of 1200 returns 0 and leaves it unchanged, while
		// 800 replaces it with 800, so a later call can only use up to 800.
		if (iterim1len > udf.Buffer.getInt()){										
			return 0; 
		}	
			
		udf.Buffer.position(ctxptr + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);
		udf.Buffer.putInt(iterim1len);	
		
		iterim = udf.getInterim();
		uloc = iterim[0];
		udf.Buffer.position(uloc);
		/* Initialization the memory */
		byte[] iterim1 = new byte[iterim1len];
		
		// A new Java array is all zeros, so writing it clears the first size bytes at the interim
		// offset.
		udf.Buffer.put(iterim1);
			
		if ( Loader.debug ) {																												
			Loader.log("JFNC_DefMem : ");																		
			Loader.log("iterim[0] = " + iterim[0]);														
			Loader.log("iterim1len = " + iterim1len);																	
		}																							

		return iterim[0];																		
	}	

	/* Returns the lengthof the lob specified by locator */
	public long FNC_GetLobLength_V(int locator)		
	{		
		int		 msgptr;	
		long	 lob_len = 0;														

		// On platform 2 the locator is followed by a padding int and a long length; elsewhere the
		// length is an int right after the locator.
		if ( UDFParmPassMem.CPlatform == 2 )
			msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CLongSz);
		else
			msgptr = shmalloc(UDFParmPassMem.CIntSz + UDFParmPassMem.CLongSz);

		udf.Buffer.position(msgptr);			

		udf.Buffer.putInt(locator);
		
		// Class 3, kind 1 fills the length field with the LOB length.
		shrequest(3, (short) 1, msgptr);
		
		if ( UDFParmPassMem.CPlatform == 2 )
		{
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2);
			lob_len = udf.Buffer.getLong();
		}
		else
		{
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);
		    lob_len = udf.Buffer.getInt(); 		
		}

		if (Loader.debug) {															
			Loader.log("JFNC_GetLobLength : locator = " + locator);															
			Loader.log("JFNC_GetLobLength : lob len = " + lob_len);													
		}																

		shfree(msgptr);
		
		return(lob_len);
	}

	public long FNC_LobOpen_V(int locator, int[] ctxid, long startpos, long offset)
	{
		int		 msgptr;						
		long	 msgoff;												

		// The block holds the locator, a returned context id, the start position and offset (longs
		// on platform 2, ints elsewhere) and, at 2 * CIntSz + 2 * CLongSz, the value this method
		// returns.
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CLongSz * 3);

		udf.Buffer.position(msgptr);						
		udf.Buffer.putInt(locator);
		udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2);				
		if ( UDFParmPassMem.CPlatform == 2 ) {
			udf.Buffer.putLong(startpos);
			udf.Buffer.putLong(offset);
		}
		else														
		{															
			udf.Buffer.putInt((int)startpos);
			udf.Buffer.putInt((int)offset);
		}															

		shrequest(3, (short) 2, msgptr);

		udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);
		// The context id comes back in the int after the locator and is stored in ctxid[0].
		ctxid[0] = udf.Buffer.getInt();
		
		if (UDFParmPassMem.CPlatform == 2 )														
		{															
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2	
					+ UDFParmPassMem.CLongSz * 2);	
			msgoff = udf.Buffer.getLong();
		}
		else															
		{															
			// The returned value is read from the same position on every platform, as an int
			// outside platform 2.
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2	
					+ UDFParmPassMem.CLongSz * 2);
			msgoff = udf.Buffer.getInt(); 
		}

		if (Loader.debug) {															
			Loader.log("JFNC_LobOpen : locator = " + locator);														
			Loader.log("JFNC_LobOpen : ctxid   = " + ctxid[0]);													
			Loader.log("JFNC_LobOpen : lob len = " + msgoff);														
		}														

		shfree(msgptr);
		return msgoff;
	}

	/* Read the char sequence from the current position into 'dest' for 'destlen'
	 * - caller must MAKE sure 'dest' is the size of 'destlen'
	 */
	public int FNC_LobRead_V(int locator, byte[] dest, long destlen, long[] rlength)
	{
		// Reads up to destlen bytes of the LOB into dest in chunks no larger than the free shared
		// space. Returns the last status code and puts the total read in rlength[0].
		int	 msgptr;					
		int	 msgptr_;	
		int rddata_len = 0;
		int requestlen = 0;
		int sharedlen = 0;
		long olength = 0;
		long availspace = 0; 
		int krc;

		// The message block is 20, 32 or 40 bytes for platform 0, platform 1 and any other
		// platform.
		if ( UDFParmPassMem.CPlatform == 0 )
			msgptr = shmalloc(20);
		else
		{
			if ( UDFParmPassMem.CPlatform == 1 )
				msgptr = shmalloc(32);
			else
				msgptr = shmalloc(40);
		}	

		udf.Buffer.position(msgptr);				
		udf.Buffer.putInt(locator);
		olength = destlen;
		// The chunk buffer is sized once, from the free space left after the message block.
		availspace = shmavail((int)olength);
		msgptr_ = shmalloc((int)availspace);

		rlength[0] = rddata_len;
		krc = 0;
		// With destlen 0 the loop never runs and 0 is returned with rlength[0] = 0.
		while ((olength > 0) && (krc == 0))
		{
			// Each pass stores the chunk pointer and the count wanted, which is the smaller of
			// what remains and the chunk size.
			if ( UDFParmPassMem.CPlatform == 0 )
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);
				udf.Buffer.putInt(msgptr_);
				udf.Buffer.putInt((int)Math.min(olength, availspace));
			}
			else
			{
				if ( UDFParmPassMem.CPlatform == 1 )
				{
					udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2);	
					udf.Buffer.putLong(msgptr_);
					udf.Buffer.putInt((int)Math.min(olength, availspace));
				}
				else
				{
					udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2);	
					udf.Buffer.putLong(msgptr_);
					udf.Buffer.putLong(Math.min(olength, availspace));
				}
			}
			shrequest(3, (short) 3, msgptr);

			if ( UDFParmPassMem.CPlatform == 0 )
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz	
						+ UDFParmPassMem.CLongSz * 2);		
			}								
			else														
			{	
				if ( UDFParmPassMem.CPlatform == 1 )
				{
					udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2	
							+ UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz * 2);	
				}									
				else															
				{					
					udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2	
							+ UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz * 2);											
				}							
			}							

			// The status int follows the pointer and two long-sized fields; any nonzero status
			// ends the loop and is returned.
			krc = udf.Buffer.getInt();

			if (krc == 0)
			{
				// On success the number of bytes actually delivered is read from the field just
				// before the status.
				if ( UDFParmPassMem.CPlatform == 0 )
				{
					udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz	
							+ UDFParmPassMem.CPointerSz	+ UDFParmPassMem.CLongSz);		
					sharedlen = udf.Buffer.getInt();
				}							
				else														
				{
					if ( UDFParmPassMem.CPlatform == 1 )
					{
						udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2		
								+ UDFParmPassMem.CPointerSz	+ UDFParmPassMem.CLongSz);		
						sharedlen = udf.Buffer.getInt();
					}								
					else															
					{												
						udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2		
								+ UDFParmPassMem.CPointerSz + UDFParmPassMem.CLongSz);
						sharedlen = (int)udf.Buffer.getLong();		
					}									
				}							
				
				udf.Buffer.position(msgptr_);
				// Bytes are appended to dest at requestlen, so dest must have room for destlen
				// bytes.
				udf.Buffer.get(dest,requestlen,sharedlen);
				requestlen += sharedlen;
				olength = olength - (long)sharedlen;	
				rlength[0] = rlength[0]	+ (long)sharedlen;							
				// A chunk shorter than the buffer marks the end of the data. Example: destlen 1000
				// with a 400-byte buffer asks for 400, 400 and 200; the 200 delivered is below
				// 400, so the loop stops with rlength[0] = 1000.
				if (sharedlen < availspace)												
					break;	

			}
		}							
			
		if (Loader.debug) {											
			Loader.log("JFNC_LobRead : ctxid   = " + locator);															
			Loader.log("JFNC_LobRead : req len = " + olength);														
			Loader.log("JFNC_LobRead : act len = " + rlength[0]);														
		}															

		shfree(msgptr_);
		shfree(msgptr);
		return krc;														
	}

	public void	FNC_LobClose_V(int locator)	
	{															
		int	 msgptr;	

		// Sends only the locator as class 3, kind 4; no reply is read.
		msgptr = shmalloc(UDFParmPassMem.CIntSz);			
	
		udf.Buffer.position(msgptr);			

		udf.Buffer.putInt(locator);															
		shrequest(3, (short) 4, msgptr);					
	
		shfree(msgptr);

		return;
	}

	public int FNC_LobAppend_V(int locator, byte[] data, long destlen, long[] rlength)
	{
		// Writes destlen bytes of data to the LOB in chunks no larger than the free shared space.
		// The chunk pointer is stored once; each pass then fills the chunk, sets its count and
		// sends class 3, kind 5.
		int	 msgptr;					
		int	 msgptr_;	
		int rddata_len = 0;
		int requestlen = 0;
		int sharedlen = 0;
		long olength = 0;
		int availspace = 0;
		int	udf_rc = 0;

		if ( UDFParmPassMem.CPlatform == 0 )
			msgptr = shmalloc(20);			
		else if ( UDFParmPassMem.CPlatform == 1 )
			msgptr = shmalloc(32);
		else
			msgptr = shmalloc(40);			
	
		udf.Buffer.position(msgptr);			

		udf.Buffer.putInt(locator);

		olength = destlen;
		availspace = shmavail((int)olength);
		msgptr_ = shmalloc(availspace);
		if ( UDFParmPassMem.CPlatform == 0 )
		{
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);
			udf.Buffer.putInt(msgptr_);
		}
		else
		{
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2);
			udf.Buffer.putLong(msgptr_);
		}

		rlength[0] = rddata_len;
		udf_rc = 0;
		while ((olength > 0) && (udf_rc == 0))
		{
			// Example: destlen 1000 with 400 bytes available sends 400, 400 and 200, stopping
			// early on a nonzero status.
			sharedlen = (int)olength;
			if (sharedlen>availspace)
				sharedlen = availspace;
			if ( UDFParmPassMem.CPlatform == 0 )
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz);
				udf.Buffer.putInt(sharedlen);
			}
			else if ( UDFParmPassMem.CPlatform == 1 )
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);
				udf.Buffer.putInt(sharedlen);
			}
			else
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);
				udf.Buffer.putLong(sharedlen);
			}	

			udf.Buffer.position(msgptr_);
			udf.Buffer.put(data, requestlen, sharedlen);
			requestlen = requestlen + sharedlen;
			olength = olength - (long)sharedlen;

			shrequest(3, (short) 5, msgptr);

			if ( UDFParmPassMem.CPlatform == 0 )
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz	
						+ UDFParmPassMem.CLongSz * 2);		
			}								
			else	
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz	
						+ UDFParmPassMem.CLongSz * 2);											
			}							

			// A nonzero status ends the loop and becomes the return value.
			udf_rc = udf.Buffer.getInt();

			if ( UDFParmPassMem.CPlatform == 0 )
			{	
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz	
						+ UDFParmPassMem.CPointerSz	+ UDFParmPassMem.CLongSz);		
				sharedlen = udf.Buffer.getInt();
			}							
			else if ( UDFParmPassMem.CPlatform == 1 )
			{
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2		
						+ UDFParmPassMem.CPointerSz	+ UDFParmPassMem.CLongSz);		
				sharedlen = udf.Buffer.getInt();
			}
			else														
			{												
				udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2		
						+ UDFParmPassMem.CPointerSz	+ UDFParmPassMem.CLongSz);		
				sharedlen = (int)udf.Buffer.getLong();
			}							
			
			// rlength[0] adds the count the other side reports for the chunk, which can differ
			// from the count sent.
			rlength[0] = rlength[0]	+ sharedlen;	
		}							
			
		if (Loader.debug) {											
			Loader.log("JFNC_LobRead : locator = " + locator);															
			Loader.log("JFNC_LobRead : req len = " + olength);														
			Loader.log("JFNC_LobRead : act len = " + rlength[0]);												
		}															

		shfree(msgptr_);
		shfree(msgptr);
		return udf_rc;		
	}

	public int FNC_LobCopy_V(int dest_locator,int src_locator)      
	{
		int	 msgptr;														
		int     data1		   = 0;

		// Three ints: destination locator, source locator, and the result read back from the
		// third.
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 3);			
	
		udf.Buffer.position(msgptr);			

		udf.Buffer.putInt(dest_locator);
		udf.Buffer.putInt(src_locator);
		shrequest(3, (short) 6, msgptr);
		udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz * 2);
		data1 = udf.Buffer.getInt();
		if (Loader.debug) {																
			Loader.log("JFNC_LobCopy : dest = " + dest_locator + "   source = " + src_locator);  
			Loader.log("JFNC_LobCopy : retval = " + data1);														
		}        
		shfree(msgptr);																
		return data1;
	}

	public int FNC_JSPLobOutPara_V(int input_locator,int[] output_locator)		
	{
		int     data1 = 0;												
		int	 msgptr;														

		// Sends the input locator as kind 7; the reply puts the output locator in the second int
		// and the return value in the third.
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 3);			
	
		udf.Buffer.position(msgptr);			

		udf.Buffer.putInt(input_locator);															
		shrequest(3, (short) 7, msgptr);
		udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);															
		output_locator[0] = udf.Buffer.getInt();
		data1 = udf.Buffer.getInt();
		shfree(msgptr);																
	
		return data1;
	}

	public byte[] FNC_LobLoc2Ref_V(int locator)    
	{
		int	 msgptr;														

		byte[] memInByte = new byte[64];
		// The 64-byte reference returned after the locator int is copied into a new array.
		msgptr = shmalloc(UDFParmPassMem.CIntSz + 64);			
	
		udf.Buffer.position(msgptr);			

		udf.Buffer.putInt(locator);															
		shrequest(3, (short) 9, msgptr);
		udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);															
		udf.Buffer.get(memInByte);
		shfree(msgptr);																
		return (memInByte);
	}

	public int FNC_LobRef2Loc_V(byte[] ref)    
	{														
		int	 msgptr;
		int  val;

		msgptr = shmalloc(UDFParmPassMem.CIntSz + 64);			
	
		// The reference goes after the first int, and the locator comes back in that first int.
		udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);			

		udf.Buffer.put(ref);															
		shrequest(3, (short) 10, msgptr);

		udf.Buffer.position(msgptr);															
		val = udf.Buffer.getInt();															
		shfree(msgptr);																
		return (val);		
	
	}

	public int FNC_GetPhase_V(int[] phase)									
	{														
		int msgptr;														
		int mode;												

		/*
		 * force an error if not allowed to call this from the current method key
		 * udftype 0x1a
		 */
		if (udf.getEVLOpnFrameOp_udftype() != 26)				
		{												
			// Only udf type 26 may ask for the phase; if the forced error leaves the error code at
			// 0, the request still goes ahead.
			ForcedError(new String("Tbl.getPhase").getBytes()); 
			if (udf.getReqErrorCode() != 0) 
				return (-1);																								
		}												

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);								

		/* move the request/response data block into the shared seg */
		shrequest(2, (short) 25, msgptr);

		// On a request error -1 is returned and phase[0] is left untouched; otherwise the phase is
		// the first int of the reply and the mode the second.
		if (udf.getReqErrorCode() != 0)									
			mode = -1;												
		else															
		{															
			/* get the phase */												
			udf.Buffer.position(msgptr);											
			phase[0] = udf.Buffer.getInt();
			
			/* get the mode */												
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);									
			mode = udf.Buffer.getInt();
		
		}															

		if (Loader.debug) {											
			Loader.log("Mode = " + mode + "  Phase = " + phase[0]);													
		}															
		shfree(msgptr);
		return (mode);														
	}


	public int FNC_GetPhaseEx_V(int[] phase, int iterate)						
	{														
		int msgptr;														
		int mode;												

		/*
		 * force an error if not allowed to call this from the current method key
		 * udftype 0x1a
		 */
		if (udf.getEVLOpnFrameOp_udftype() != 26)				
		{														
			ForcedError(new String("Tbl.getPhaseEx").getBytes()); 
			if (udf.getReqErrorCode() != 0) 
				return (-1);																								

		}														
		/* the iterate flag must be 1 */
		if (iterate != 1)										
		{														
			// An iterate value other than 1 raises the same forced error; the value is then
			// written as the first int of the request.
			ForcedError(new String("Tbl.getPhaseEx").getBytes());
			if (udf.getReqErrorCode() != 0) 
				return (-1);																								

		}														

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);								

		udf.Buffer.position(msgptr);			
		udf.Buffer.putInt(iterate);								

		/* move the request/response data block into the shared seg */
		shrequest(2, (short) 26, msgptr);	

		// Same reply layout as FNC_GetPhase_V: phase in the first int, mode in the second, -1 on
		// error.
		if (udf.getReqErrorCode() != 0)									
			mode = -1;												
		else															
		{															
			/* get the phase */									
			udf.Buffer.position(msgptr);									
			phase[0] = udf.Buffer.getInt();
			
			/* get the mode */										
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);											
			mode = udf.Buffer.getInt();
			
		}														

		if (Loader.debug) {										
			Loader.log("Mode = " + mode + "  Phase = " + phase[0]);				
		}														
		shfree(msgptr);
		return (mode);														
	}

	public int FNC_TblControl_V()								
	{														
		int msgptr;														
		int retval;													

		/*
		 * Force an error if not allowed to call this from the current method key
		 * udftype 0x1a
		 */
		if (udf.getEVLOpnFrameOp_udftype() != 26)					
		{													
			ForcedError(new String("Tbl.control").getBytes()); 
			if (udf.getReqErrorCode() != 0) 
				return (-1);																								

		}										

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);							

		/* move the request/response data block into the shared seg */
		shrequest(2, (short) 5, msgptr);	

		// The result is the second int of the reply, or -1 if the request reported an error.
		if (udf.getReqErrorCode() != 0)									
			retval = -1;												
		else															
		{															
			/* get the return value */										
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);								
			retval = udf.Buffer.getInt();
			
		}															

		if (Loader.debug)				
			Loader.log("retval = " + retval);

		shfree(msgptr);
		return (retval);													
	}
	
	public int FNC_TblAllocCtrlCtx_V(int size)					
	{														
		int  msgptr;														
		int  ctx[];															
	
		// ctx receives 14 ints of the table service context read from the auxiliary data offset;
		// element 6 is the value this method allocates and returns.
		ctx = new int[14];
		/*
		 * Force an error if not allowed to call this from the current method key
		 * udftype 0x1a
		 */
		if (udf.getEVLOpnFrameOp_udftype() != 26)				
		{												
			ForcedError(new String("Tbl.setCtrlCtx").getBytes()); 
			if (udf.getReqErrorCode() != 0) 
				return (0);																								
		}												

		/* If we have already Allocated Table Context Memory, return 0  */
		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										

		// A nonzero element 6 means an allocation already exists, and 0 is returned without a
		// request rather than the existing value.
		if (ctx[6] != 0)												
			return (0);													

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);								

		udf.Buffer.position(msgptr);											
		udf.Buffer.putInt(size);
		
		/* request the control context */
		shrequest(2, (short) 6, msgptr);											

		if (udf.getReqErrorCode() != 0)									
			return (0);													

		/* re-read the table service context */
		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										
		// The context is read again after the request, so element 6 reflects the new allocation.
		return (ctx[6]);
	}


	public int FNC_TblGetCtrlCtx_V()							
	{														
		int    ctx[];													

		ctx = new int[14];
		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			// Mask (1, 4, 6) rejects version type 2, every udf type but 26, and parameter style
			// 71.
			ForcedError(new String("Tbl.getCtrlCtx").getBytes());
			if (udf.getReqErrorCode() != 0) 
				return (0);												
		}											

		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										
		// Element 0 must be 2 and element 1 must not be 20; otherwise a forced error is raised,
		// and if that leaves the error code at 0, element 6 is still returned.
		if ((ctx[0] != 2) || (ctx[1] == 20))				
		{												
			ForcedError(new String("Tbl.getCtrlCtx").getBytes()); 	 
			if (udf.getReqErrorCode() != 0) 
				return (0);																								
		}												

		return (ctx[6]);												
	}

	public int FNC_TblAllocCtx_V(int size)						
	{														
		int    msgptr;														
		int    ctx[];														

		ctx = new int[14];
		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("Tbl.allocCtx").getBytes());					
			if (udf.getReqErrorCode() != 0) 
				return (0);																							
		}															

		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										
		// A nonzero element 8 returns 0 without allocating; after the kind 7 request the refreshed
		// element 8 is returned.
		if (ctx[8] != 0)											
			return (0);												

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);							

		udf.Buffer.position(msgptr);								
		udf.Buffer.putInt(size);					

		/* Allocate memory for the context object  */
		shrequest(2, (short) 7, msgptr);							

		if (udf.getReqErrorCode() != 0)									
			return (0);												

		/* re-read the table service context */
		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										
		return (ctx[8]);											

	}

	public int FNC_TblGetCtx_V()									
	{														
		int    ctx[];													

		ctx = new int[14];
		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("Tbl.getCtxObject").getBytes());		
			if (udf.getReqErrorCode() != 0) 
				return (0);																								
		}												

		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										
		// Reads the context afresh on each call without any request.
		return (ctx[8]);												
	}

	public int FNC_TblGetCtxSize_V()								
	{														
		int    ctx[];													

		ctx = new int[14];
		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("Tbl.getCtxObjectSize").getBytes());	
			if (udf.getReqErrorCode() != 0) 
				return (0);												
		}											

		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										
		// Same context read as FNC_TblGetCtx_V, returning element 7 instead of 8.
		return (ctx[7]);											
	}

	public int FNC_TblOptOut_V()									
	{														
		int    msgptr;														
		int    val;															

		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("Tbl.optOut").getBytes());								
			if (udf.getReqErrorCode() != 0) 
				return (-1);																							
		}																

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);								

		// Kind 8 returns its result in the second int; a request error gives -1.
		shrequest(2, (short) 8, msgptr);									

		if (udf.getReqErrorCode() != 0)									
			val = -1;												
		else															
		{															
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);									
			val = udf.Buffer.getInt(); 
			
		}															
		shfree(msgptr);
		return (val);
	}

	public int	 FNC_TblAbort_V()								
	{														
		int    msgptr;														
		int    val;															

		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */

		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("Tbl.abort").getBytes());								
			if (udf.getReqErrorCode() != 0) 
				return (-1);																							
		}																

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);								

		// Kind 9 uses the same layout as FNC_TblOptOut_V.
		shrequest(2, (short) 9, msgptr);									

		if (udf.getReqErrorCode() != 0)									
			val = -1;												
		else															
		{															
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);									
			val = udf.Buffer.getInt();
			
		}															
		shfree(msgptr);
		return (val);													
	}



	public int FNC_TblGetNodeData_V()								
	{														
		int    msgptr;														
		int    offset;															

		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */

		if (FNCAssert (1, 4, 6))

		{
			ForcedError(new String("NodeInfo.NodeInfo()").getBytes());						
			if (udf.getReqErrorCode() != 0) 
				return (0);												
		}												

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);								

		shrequest(2, (short) 10, msgptr);									

		// The result is a pointer stored at 2 * CIntSz, converted back to a buffer offset; 0
		// signals failure.
		if (udf.getReqErrorCode() != 0)									
			offset = 0;													
		else															
			offset = udf.getOffsetFromPointer(msgptr + UDFParmPassMem.CIntSz*2);
		shfree(msgptr);

		return (offset);													
	}

	public int FNC_TblAMPInfo_V(int[] info)							
	{														
		int    ctx[];													

		ctx = new int[14];
		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("AMPInfo.AMPInfo()").getBytes());					
			if (udf.getReqErrorCode() != 0) 
				return (0);												
		}												

		/* have ctx from the current UDXTblSrv     */
		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										
		// Elements 2 to 4 of the context are copied into info, which needs room for three ints; 1
		// is returned whenever the permission check is passed.
		info[0] = ctx[2];												
		info[1] = ctx[3];												
		info[2] = ctx[4];												
	
		return (1);

	}

	public int FNC_TblFirstParticipant_V()							
	{														
		int    msgptr;														
		int    val;															

		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("Tbl.firstParticipant").getBytes());					
			if (udf.getReqErrorCode() != 0) 
				return (-1);																							
		}																

		/* allocate the message block buffer here   */
		msgptr = shmalloc(UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz);								

		// Kind 11 returns its result in the second int; a request error gives -1.
		shrequest(2, (short) 11, msgptr);									

		if (udf.getReqErrorCode() != 0)									
			val = -1;												
		else															
		{															
			udf.Buffer.position(msgptr + UDFParmPassMem.CIntSz);									
			val = udf.Buffer.getInt();
			
		}															
		shfree(msgptr);
		return (val);														
	}

	public int FNC_TblGetColDef_V()							
	{														
		int    ctx[];													

		ctx = new int[14];
		/*
		 * Force an error if not allowed to call this from the current method key
		 * type            
		 * vtype; udftype; paramstyle
		 * 0x1;   0x4;     0x6      ;
		 */
		if (FNCAssert (1, 4, 6))
		{
			ForcedError(new String("Tbl.getColDef").getBytes());					
			if (udf.getReqErrorCode() != 0) 
				return (0);												
		}											

		udf.getFNCTblSrvCtx(ctx,udf.getAuxDataOffset());										

		if (Loader.debug) {											
			Loader.log("FNC_TblGetColDef : ColDefPtr(off)_10 = " + ctx[10]);									
			Loader.log("FNC_TblGetColDef : ColDefOff_13 = " + ctx[13]);								
		}															

		// Element 10 is returned; element 13 is only logged.
		return (ctx[10]);												
	}

	public short FNC_UDFCharType_V()								
	{															
		return (udf.getEVLOpnFrameOp_chartype());
	}

	public byte[] FNC_GetQueryBand_V(int gqb_outmaxlen)					
	{
		// Fetches the query band text. A block holding a data-area pointer, the requested length,
		// a returned length and the data area is sent as kind 17, and the returned number of bytes
		// is copied out.
		int i;
		byte gqb_outq[] = null;													
		int gqb_len = 0, gqb_reqlen, gqb_offset, gqb_maxlen;							
		short chartype;

		if (Loader.debug) {
			Loader.log("JFNC_GetQueryBand_V");
		}

		if (gqb_outmaxlen == 0)										
			return null;											

		chartype = udf.getEVLOpnFrameOp_chartype();
		// Character types 2 and 4 double the upper limit; example: a request for 10000 bytes with
		// type 2 is cut to 8212.
		if ((chartype == 2) || (chartype == 4))						
			gqb_maxlen = 8212;													
		else															
			gqb_maxlen = 4106;													

		if (gqb_outmaxlen > gqb_maxlen)								
			gqb_reqlen = gqb_maxlen;									
		else															
			gqb_reqlen = gqb_outmaxlen;										
		gqb_offset = shmalloc(UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2 +
				gqb_reqlen);		

		// A zero offset is treated as failure and gives null.
		if (gqb_offset == 0)											
			return null;											

		/* data area offset defn */
		i = gqb_offset + UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz * 2;				
		udf.Buffer.position(gqb_offset);									
		udf.putOffsetAsPointer(i);												

		udf.Buffer.position(gqb_offset + UDFParmPassMem.CPointerSz);							
		udf.Buffer.putInt(gqb_reqlen);											
		shrequest(2, (short) 17, gqb_offset);			

		udf.Buffer.position(gqb_offset + UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz);							
		gqb_len = udf.Buffer.getInt();											
		// Fewer than 4 returned bytes yield just a terminator: two zero bytes for types 2 and 4
		// when the caller allows at least 2, otherwise one zero byte.
		if (gqb_len < 4)													
		{																
			/* short result: return an empty, null terminated string */
			if ((gqb_outmaxlen >= 2) &&								
					((chartype == 2) || (chartype == 4)))			
			{															
				gqb_outq = new byte[2];									
				gqb_outq[0] = 0;									
				gqb_outq[1] = 0;									
			}															
			else if (gqb_outmaxlen >= 1)
			{															
				gqb_outq = new byte[1];								
				gqb_outq[0] = 0;										
			}															
		}																
		else																
		{																
			// Otherwise the array is exactly the returned length, read from the data area.
			gqb_outq = new byte[gqb_len];										
			udf.Buffer.position(i);
			udf.Buffer.get(gqb_outq,0,gqb_outq.length);	
		}																
		shfree(gqb_offset);
		return gqb_outq;
	}

	public byte[] FNC_GetQueryBandPairs_V(byte[] fncs_in, int fncs_insize, int[] fncs_outsize)
	{
		byte fncs_retval[] = null;												
		int fncs_len = 0;													
		int fncs_offset;													
		int i = 0, j;															

		if (Loader.debug) {											
			Loader.log("JFNC_GetQueryBandPairs_V");								
		}															

		/* Initialize */
		fncs_outsize[0] = 0;												

		/* call action requested   */
		fncs_len = fncs_in.length;												

		// The block is a header of three pointers and four ints, followed by the input copy and an
		// output area the same size as the input.
		fncs_offset = shmalloc(UDFParmPassMem.CPointerSz * 2 + UDFParmPassMem.CIntSz * 4 +
				UDFParmPassMem.CPointerSz + fncs_len + fncs_len);				
		if (fncs_offset == 0)										
			return null;

		/* data area offset var defn */
		j = UDFParmPassMem.CPointerSz * 2 + UDFParmPassMem.CIntSz * 4 + UDFParmPassMem.CPointerSz;

		/* copy the input into the data area */
		i = fncs_offset + j;
		udf.Buffer.position(fncs_offset);									
		udf.putOffsetAsPointer(i);												

		udf.Buffer.position(i);												
		udf.Buffer.put(fncs_in,0,fncs_in.length);

		j = j + fncs_len;

		/* populate the return buffer and its size  */
		i = fncs_offset + j;
		// The second pointer names the output area right after the input copy.
		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz);									
		udf.putOffsetAsPointer(i);												

		// fncs_insize goes in the first int and the input's byte length in the second.
		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz * 2);							
		fncs_len = fncs_insize;											
		udf.Buffer.putInt(fncs_len);										

		fncs_len = fncs_in.length;										
		udf.Buffer.putInt(fncs_len);										

		shrequest(2, (short) 18, fncs_offset);	

		// The reply puts the output size for the caller in the fourth int and the number of bytes
		// to copy in the third.
		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz * 2 + UDFParmPassMem.CIntSz * 3);				
		fncs_outsize[0] = udf.Buffer.getInt();											

		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz * 2 + UDFParmPassMem.CIntSz * 2);				
		fncs_len = udf.Buffer.getInt();												

		/* create an array with the return data and set it as return pointer    */
		fncs_retval = new byte[fncs_len];													

		if (fncs_retval != null)										
		{																
			// The data are read through the output pointer stored in the header rather than the
			// offset computed earlier.
			i = udf.getOffsetFromPointer(fncs_offset + UDFParmPassMem.CPointerSz);		
			udf.Buffer.position(i);											
			udf.Buffer.get(fncs_retval,0,fncs_retval.length);
		}	

		shfree(fncs_offset);														

		return fncs_retval;
	}

	public byte[] FNC_GetQueryBandValue_V(byte[] fncs_in1, int fncs_insize, byte[] fncs_in2)
	{
		byte fncs_retval[];
		int fncs_len1, fncs_len2;													
		// Looks up one query band value. Two inputs with their lengths, the fncs_insize flag and a
		// pointer to a return area are sent as kind 19, and the zero-terminated result is read
		// back.
		int fncs_bytesize = 1;												
		int fncs_retlen;
		int fncs_hdrlen, fncs_retptr;
		int fncs_offset;													
		int i, j;
		short chartype;

		chartype = udf.getEVLOpnFrameOp_chartype();
		// Character types 2 and 4 use 2-byte units, so the return area is 514 bytes instead of
		// 257.
		if ((chartype == 2) || (chartype == 4))				
			fncs_bytesize = 2;											

		fncs_len1 = fncs_in1.length;
		fncs_len2 = fncs_in2.length;
		/* room for the returned value and its terminator */
		fncs_retlen = 256 * fncs_bytesize + fncs_bytesize;

		/* header size and position of the return pointer in the header */
		if ( UDFParmPassMem.CPlatform == 0 )
		{
			// Header: pointer to the first input, its length, the flag, pointer to the second
			// input, its length (followed by a padding int off platform 0), then the return
			// pointer at fncs_retptr.
			fncs_hdrlen = UDFParmPassMem.CPointerSz + 2 * UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz
					+ UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz;
			fncs_retptr = UDFParmPassMem.CPointerSz + 2 * UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz
					+ UDFParmPassMem.CIntSz;
		}
		else
		{
			fncs_hdrlen = UDFParmPassMem.CPointerSz + 2 * UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz
					+ UDFParmPassMem.CIntSz * 2 + UDFParmPassMem.CPointerSz;
			fncs_retptr = UDFParmPassMem.CPointerSz + 2 * UDFParmPassMem.CIntSz + UDFParmPassMem.CPointerSz
					+ UDFParmPassMem.CIntSz * 2;
		}

		fncs_offset = shmalloc(fncs_hdrlen + fncs_len1 + fncs_len2 + fncs_retlen);
		if (fncs_offset == 0)
			return null;

		/* populate the first input and its length */
		i = fncs_offset + fncs_hdrlen;
		udf.Buffer.position(fncs_offset);
		udf.putOffsetAsPointer(i);
		udf.Buffer.position(i);
		udf.Buffer.put(fncs_in1,0,fncs_in1.length);
		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz);
		udf.Buffer.putInt(fncs_len1);

		/* populate the second input and its length */
		j = fncs_hdrlen + fncs_len1;
		i = fncs_offset + j;
		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz + 2 * UDFParmPassMem.CIntSz);
		udf.putOffsetAsPointer(i);
		udf.Buffer.position(i);
		udf.Buffer.put(fncs_in2,0,fncs_in2.length);
		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz * 2 + 2 * UDFParmPassMem.CIntSz);
		udf.Buffer.putInt(fncs_len2);

		/* populate the retval data area pointer*/			
		i = fncs_offset + (j + fncs_len2);
		// The return area follows the second input copy.
		udf.Buffer.position(fncs_offset + fncs_retptr);		
		udf.putOffsetAsPointer(i);

		/* iterate is same as the flag parameter   */
		udf.Buffer.position(fncs_offset + UDFParmPassMem.CPointerSz + UDFParmPassMem.CIntSz);							
		udf.Buffer.putInt(fncs_insize);											

		// After the reply, the value is read from the return area as a zero-terminated string with
		// a unit width of 1 or 2, chosen by character type.
		shrequest(2, (short) 19, fncs_offset);		

		/* read the null terminated value */
		if ((chartype != 2) && (chartype != 4))
			fncs_retval = udf.getCStrBytes(i, 1);
		else
			fncs_retval = udf.getCStrBytes(i, 2);

		shfree(fncs_offset);
		return (fncs_retval);											

	}

}
