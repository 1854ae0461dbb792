/*
 * Gives byte-level access to a C parameter-passing structure held in a shared buffer obtained from
 * JServer, reading and writing each field at a fixed byte offset. The static initializer reads the
 * platform code and a function path from system properties and sets the C type sizes for that
 * platform. It then walks the structure field by field, rounding offsets up for alignment, to fill
 * the P_ offset fields that every accessor uses. The constructor obtains the little-endian buffer
 * and writes its native base address into the header, and the inner Pointer class turns native
 * addresses stored in the buffer into buffer offsets by subtracting that base. Each accessor moves
 * the buffer's single position before it reads or writes; packJavaStatck combines many of them to
 * assemble one message from the UDF frame, and putArgsOut writes results back into the frame.
 */
package com.norsarel.teradata.fnc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

/**
 * Instance methods depend on the offsets and sizes in the static fields below, which the static
 * initializer fixes once per JVM, while Buffer and ServBaseAddr belong to each instance.
 */
public class UDFParmPassMem {

	/**
	 * Initialized to true and assigned nowhere else in this class; when false, the constructor
	 * only opens and closes the file, so Buffer and ServBaseAddr stay null and any accessor would
	 * throw NullPointerException.
	 */
	private static boolean PNET_MAPPING = true;
	public static final byte SEC_NONE = 0;
	public static final byte SEC_XCMD = 1;
	public static final byte SEC_CONT = 2;
	public static final byte SEC_RQST = 3;
	public static final byte SEC_RESP = 4;
	public static final byte SEC_ERRO = 5;
	public static final byte SEC_FAIL = 6;
	public static final byte SEC_BADX = 7;
	public static final byte SEC_DIED = 8;

	public static final int UDF_OP_NULL = 0;
	public static final int UDF_OP_INIT = 1;
	public static final int UDF_OP_EXECUTE = 2;
	public static final int UDF_OP_OPEN = 3;
	public static final int UDF_OP_CLOSE = 4;
	public static final int UDF_OP_RELEASE_JAR = 5;
	public static final int UDF_OP_ABORT_THREAD = 6;
	public static final int UDF_OP_INIT_HYBRID = 7;
	
	public static final int ERRDISHOSTABORT = 3110;


	public static final int SRV_NULL = 0;
	public static final int SRV_INT = 1;
	public static final int SRV_FNC = 2;
	public static final int SRV_LOB = 3;
	public static final int SRV_UDT = 4;
	public static final int SRV_APP = 5;

	public static final int FNCNULL = 0;
	public static final int FNCDBSInfo = 1;
	public static final int FNCTrcStr = 2;
	public static final int FNCTrcWrtI = 3;
	public static final int FNCTrcWrtX = 4;
	public static final int FNCTblControl = 5;
	public static final int FNCTblAllocCtrlCtx = 6;
	public static final int FNCTblAllocCtx = 7;
	public static final int FNCTblOptOut = 8;
	public static final int FNCTblAbort = 9;
	public static final int FNCTblGetNodeData = 10;
	public static final int FNCTblFirstParticipant = 11;
	public static final int FNCErrorExit = 12;
	public static final int FNCTrcWrtPEX = 13;
	public static final int FNCCallSP = 14;
	public static final int FNCDfltCnct = 15;
	public static final int FNCTblGetColDef = 16;
	public static final int FNCGetQueryBand = 17;
	public static final int FNCGetQueryBandPairs = 18;
	public static final int FNCGetQueryBandValue = 19;
	public static final int FNCPMAPIMsg = 20;
	public static final int FNCPMAPISend = 21;
	public static final int FNCPMAPIReceive = 22;
	public static final int FNCGetTDWMGDOSize = 23;
	public static final int FNCReadTDWMGDO = 24;
	public static final int FNCTblGetPhase = 25;
	public static final int FNCTblGetPhaseEx = 26;

	public static final int FNCLobNull = 0;
	public static final int FNCLobGetLength = 1;
	public static final int FNCLobOpen = 2;
	public static final int FNCLobRead = 3;
	public static final int FNCLobClose = 4;
	public static final int FNCLobAppend = 5;
	public static final int FNCLobCopy = 6;
	public static final int FNCJSPLobOutPara = 7;
	public static final int FNCJavaClientLobCopy = 8;
	public static final int FNCLobLoc2Ref = 9;
	public static final int FNCLobRef2Loc = 10;
	public static final int FNCJavaClientLocReq = 11;

	// Processor types for which a copy of UDF dispatch is meant

	public static final int FIGPROCTYPESAMP = 1;
	public static final int FIGPROCTYPESIFP = 2;
	public static final int FIGPROCTYPESGTW = 3;
	public static final int FIGPROCTYPESRSG = 4;
	public static final int FIGNULLPROCTYPES = 0;

	public static final int FNCAMP = 1;
	public static final int FNCPE = 2;

	/**
	 * Powers of two, so several of these kinds can be OR-ed into one int mask and tested with a
	 * bitwise AND; for example FNCSCLR | FNCTABL is 6.
	 */
	public static final int FNCAGR = 1;
	public static final int FNCSCLR = 2;
	public static final int FNCTABL = 4;
	public static final int FNCXSP = 8;
	public static final int FNCSTAT = 16;

	/**
	 * Also powers of two, from 1 to 128, so all eight flags fit together in the low byte of one
	 * int mask without overlapping.
	 */
	public static final int FNCGEN = 1;
	public static final int FNCSQL = 2;
	public static final int FNCJAVA = 4;
	public static final int FNCPRM1 = 8;
	public static final int FNCPRM2 = 16;
	public static final int FNCPRM3 = 32;
	public static final int FNCPROTC = 64;
	public static final int FNCNOTPRO = 128;

	public static final int EvlUDFNotProtected = 0;
	public static final int EvlUDFProtected = 1;
	public static final int EvlUDFSecureDefiner = 2;
	public static final int EvlUDFSecureInvoker = 3;

	public static final int EVLOLDINTEGER = 0;
	public static final int EVLREAL = 1;
	public static final int EVLOLDDECIMAL = 2;
	public static final int EVLCHARFIX = 3;
	public static final int EVLCHARVAR = 4;
	public static final int EVLBYTEFIX = 5;
	public static final int EVLBYTEVAR = 6;
	public static final int EVLOLDDATE = 7;
	public static final int EVLINTEGER8 = 8;
	public static final int EVLINTEGER16 = 9;
	public static final int EVLINTEGER64 = 10;
	public static final int EVLINTEGER = 11;
	public static final int EVLDECIMAL = 12;
	public static final int EVLDATE = 13;
	public static final int EVLTIME = 14;
	public static final int EVLGRAPHC = 15;
	public static final int EVLVARGRAPHIC = 16;
	public static final int EVLANSITIME = 17;
	public static final int EVLANSITIMESTAMP = 18;
	public static final int EVLANSIINTERVAL = 19;
	public static final int EVLBLOB = 21;
	public static final int EVLCLOB = 22;
	public static final int EVLUDT = 23;
	public static final int EVLBLOBLOCATOR = 24;
	public static final int EVLCLOBLOCATOR = 25;
	/**
	 * Equal to EVLCLOBLOCATOR, the largest kind value in this group; EVLDECIMAL128 below fills the
	 * gap at 20 between EVLANSIINTERVAL and EVLBLOB.
	 */
	public static final int EVLKINDTOPVAL = 25;
	public static final int EVLDECIMAL128 = 20;
	/**
	 * Set to 255, outside the 0 to 25 range the kind values above use, so it cannot collide with
	 * any of them.
	 */
	public static final int UNKNOWN_TYPE = 255;

	public static final int EVLNONCHAR = 0;
	public static final int EVLLATIN1 = 1;
	public static final int EVLUNICODE = 2;
	public static final int EVLSJIS = 3;
	public static final int EVLGRAPHIC = 4;
	public static final int EVLKANJI1 = 5;

	public static final int EvlLobNone = 0;

	public static final int TBL_MODE_VARY = 1;
	public static final int TBL_MODE_CONST = 2;

	/**
	 * The aggregate values (1 to 5), the OA values (10 and 11) and the table values (20 to 26)
	 * occupy disjoint ranges, so any one phase value belongs to exactly one of these groups.
	 */
	public static final int AGR_INIT = 1;
	public static final int AGR_DETAIL = 2;
	public static final int AGR_COMBINE = 3;
	public static final int AGR_FINAL = 4;
	public static final int AGR_NODATA = 5;

	public static final int OA_INIT = 10;
	public static final int OA_DETAIL = 11;

	public static final int TBL_PRE_INIT = 20;
	public static final int TBL_INIT = 21;
	public static final int TBL_BUILD = 22;
	public static final int TBL_FINI = 23;
	public static final int TBL_END = 24;
	public static final int TBL_ABORT = 25;
	public static final int TBL_POST_END = 26;

	public static final int SYSMAXUDFFILENAME = 34;
	public static final int SYSMAXUDFMASKSTRLEN = 256;
	public static final int MAXINTERIMSIZE = 64000;
	public static final int QRYBANDMAXCONCATLEN = 4105;
	public static final int QRYBANDUNIMAXCONCATLEN = 8210;
	public static final int QRYBANDMAXVALLEN = 256;

	/**
	 * Base of the cfunction field length: the layout reserves FNCMAXNAMELEN + 4 + 1 = 35 bytes for
	 * it, and getEVLOpnFrameOp_cfunction reads FNCMAXNAMELEN + 5 = 35 bytes.
	 */
	public static final int FNCMAXNAMELEN = 30;

	public static final int OK = 0;

	/**
	 * packJavaStatck, putArgsOut and getLobOutputRepr treat 0x10, 0x18, 0x19, 0x1A and 0x1B as one
	 * group; 0x11, 0x12, 0x13 and any unlisted value take the other branch, where the frame
	 * carries extra leading pointer slots or a context block.
	 */
	public static final byte MgcTTUDF = 0x10;
	public static final byte MgcTTUDFAggr = 0x11;
	public static final byte MgcTTUDFStat = 0x12;
	public static final byte MgcTTUDFAggrStat = 0x13;
	public static final byte MgcTTUDT = 0x18;
	public static final byte MgcTTUDM = 0x19;
	public static final byte MgcTTUDFTblFnc = 0x1A;
	public static final byte MgcTTExtSP = 0x1B;
		
	public static final byte StyleJava = 0x4a;
	
	/**
	 * 256 * 1024; the static initializer subtracts CPointerSz from it to get UDFServSFMemSize.
	 */
	public static final int Num_256K = 262144;
	/**
	 * Values accepted for the ParmPassMemPltInfo system property; the static switch sets the
	 * platform sizes for each of them, and any other value leaves the 32-bit defaults below in
	 * place.
	 */
	public static final int WIN32=0;
	public static final int WIN64=1;
	public static final int LINUX64=2;
	
	/**
	 * Defaults describe 4-byte longs and pointers; the static switch overwrites CLongSz and
	 * CPointerSz for WIN64 and LINUX64, while CCharSz, CShortSz and CIntSz are not touched by it.
	 */
	public static int CPlatform=0;
	public static int CCharSz=1;
	public static int CShortSz=2;
	public static int CIntSz=4;
	public static int CLongSz=4;
	public static int CPointerSz=4;
	/**
	 * Filled by the static initializer from the ParmPassMemJavFncPath property using the platform
	 * default charset; packJavaStatck appends these bytes to every message.
	 */
	public static byte[] JavFncPath=null;
	
	/**
	 * Equals Num_256K minus CPointerSz, for example 262140 on WIN32 and 262136 on the 64-bit
	 * platforms; the thread count, VPROC count and the list that getNextVPROC walks sit just below
	 * this offset.
	 */
	public static int UDFServSFMemSize;
	/**
	 * Lengths of the raw byte arrays that getSecSrvEvnt and getSemID copy from the start of the
	 * frame; the static switch replaces these defaults per platform.
	 */
	public static int eventObjSize=72;
	public static int semIdSize=8;
	
	/**
	 * Byte offsets from the start of the buffer, computed by the static initializer; each accessor
	 * positions the buffer at one of them before reading or writing.
	 */
	static public int P_ErrorReturn;
	static public int P_PipeSeqNo;
	static public int P_SecCmdStat;
	static public int P_OsErrorCode;
	static public int P_OperationCode;
	static public int P_ServerReqCode;
	static public int P_AppReqCode;
	static public int P_ReqErrorCode;
	static public int P_OpCodeDataOffset;
	static public int P_AuxDataOffset;
	static public int P_ReqDataOffset;
	static public int P_AppReqDataOffset;
	static public int P_ExactInfo;
	static public int P_AbortPosted;
	static public int P_FreeMallocs;
	static public int P_PipeReqActive;
	static public int P_AppCat;
	static public int P_LibHandle;
	static public int P_JarName;
	static public int P_FunctionAddr;
	static public int P_executiontime;
	static public int P_prfgrp;
	static public int P_ServBaseAddr;
	static public int P_Interim;
	static public int P_freespace;
	static public int P_UDFMallocList;
	static public int P_UDFCurMalloc;
	static public int P_NodeNum;
	static public int P_vtype;
	static public int P_EVLOpnFrameOp;
	static public int P_udfargsoffset;
	static public int P_Pin;
	static public int P_Pout;
	static public int P_fpustatusw;
	static public int P_SrvUid;
	static public int P_SrvIndex;
	static public int P_JVersion;
	static public int P_JBaseDebugPort;
	static public int P_MallocLimit;
	static public int P_JLogPath;
	static public int P_JJvmPath;
	static public int P_JEnvFile;
	static public int P_JavaLibraryPath;
	static public int P_UDFServerMemPath;
	static public int P_SecSrvIndex;
	static public int P_VprocId;
	static public int P_HybridServerPid;
	static public int P_JSVServerMemPath;
	static public int P_dummy;
	static public int P_UDFFrame;
	
	/**
	 * Offsets of the fields inside the nested frame-op structure starting at P_EVLOpnFrameOp,
	 * computed in the nested block at the end of the static initializer.
	 */
	static public int P_EVLOpnFrameOp_op;
	static public int P_EVLOpnFrameOp_udftype;
	static public int P_EVLOpnFrameOp_oplen;
	static public int P_EVLOpnFrameOp_dbid;
	static public int P_EVLOpnFrameOp_udfid;
	static public int P_EVLOpnFrameOp_librevision;
	static public int P_EVLOpnFrameOp_framesize;
	static public int P_EVLOpnFrameOp_outdataoffset;
	static public int P_EVLOpnFrameOp_indataoffset;
	static public int P_EVLOpnFrameOp_lobinfo;
	static public int P_EVLOpnFrameOp_udfindex;
	static public int P_EVLOpnFrameOp_numargs;
	static public int P_EVLOpnFrameOp_numoutargs;
	static public int P_EVLOpnFrameOp_numlocators;
	static public int P_EVLOpnFrameOp_numrsltlocators;
	static public int P_EVLOpnFrameOp_numUdts;
	static public int P_EVLOpnFrameOp_GenFlags;
	
	static public int P_EVLOpnFrameOp_phase;
	static public int P_EVLOpnFrameOp_paramstyle;
	static public int P_EVLOpnFrameOp_appcat;
	static public int P_EVLOpnFrameOp_dataaccess;
	static public int P_EVLOpnFrameOp_executemode;
	static public int P_EVLOpnFrameOp_chartype;
	
	static public int P_EVLOpnFrameOp_fncctxoffset;
	static public int P_EVLOpnFrameOp_nameoffset;
	static public int P_EVLOpnFrameOp_spfcnameoffset;
	static public int P_EVLOpnFrameOp_packoffset;
	static public int P_EVLOpnFrameOp_traceoffset;
	static public int P_EVLOpnFrameOp_extoffset;
	static public int P_EVLOpnFrameOp_tracedbid;
	static public int P_EVLOpnFrameOp_traceid;
	static public int P_EVLOpnFrameOp_authorizationid;
	static public int P_EVLOpnFrameOp_authversion;
	static public int P_EVLOpnFrameOp_retnull;
	static public int P_EVLOpnFrameOp_cfunction;
	static public int P_EVLOpnFrameOp_argsoffset;
	static public int P_EVLOpnFrameOp_udtReservedBytes;
	static public int P_EVLOpnFrameOp_unused;
	
	
	/**
	 * Scratch values for the static offset computation; structsz is reused for the ServerReqCode
	 * size, the frame-op size and the lobinfo size in turn.
	 */
	static private int structsz = 0;
	static private int nextoffset = 0;
	
	/**
	 * Platform size (40, 56 or 72 bytes) of the context block that putArgsOut skips for library
	 * types outside the MgcTT group; 0 when the platform code is not recognized.
	 */
	static int sizeofContxt;
	
	/**
	 * Holds a native address as a 9-byte big-endian array whose first byte stays zero, so new
	 * BigInteger(val) reads it as a non-negative number even when the address has its top bit set.
	 * It is an inner class, so every Pointer reads and writes through the enclosing instance's
	 * Buffer.
	 */
	public class Pointer {
		/**
		 * val[8] is the least significant byte; only the low CPointerSz bytes are exchanged with
		 * the buffer.
		 */
		public byte[] val;
		public Pointer() {
			val = new byte[9];
		}
		/**
		 * Splits the long into big-endian bytes 1 to 8; for example 0x1234 gives val[7] = 0x12 and
		 * val[8] = 0x34, with all other bytes zero.
		 */
		public Pointer(long value) {
			val=new byte[9];
			val[8]=(byte) ((long)value & 0x00FF);
			val[7]=(byte)(((long)value >> 8) & 0x00FF);
			val[6]=(byte)(((long)value >> 16) & 0x00FF);
			val[5]=(byte)(((long)value >> 24) & 0x00FF);
			val[4]=(byte)(((long)value >> 32) & 0x00FF);
			val[3]=(byte)(((long)value >> 40) & 0x00FF);
			val[2]=(byte)(((long)value >> 48) & 0x00FF);
			val[1]=(byte)(((long)value >> 56) & 0x00FF);	
			val[0]=0;
		}
		/**
		 * The int is widened to long with sign extension, so a negative value fills bytes 1 to 8
		 * with 0xFF; -1 then reads back through BigInteger as 2^64 - 1 rather than -1, while
		 * putPointer writes the same all-0xFF pattern a C side sees as -1.
		 */
		public Pointer(int value) {
			long lvalue=value;
			val=new byte[9];
			val[8]=(byte) ((long)lvalue & 0x00FF);
			val[7]=(byte)(((long)lvalue >> 8) & 0x00FF);
			val[6]=(byte)(((long)lvalue >> 16) & 0x00FF);
			val[5]=(byte)(((long)lvalue >> 24) & 0x00FF);
			val[4]=(byte)(((long)lvalue >> 32) & 0x00FF);
			val[3]=(byte)(((long)lvalue >> 40) & 0x00FF);
			val[2]=(byte)(((long)lvalue >> 48) & 0x00FF);
			val[1]=(byte)(((long)lvalue >> 56) & 0x00FF);	
			val[0]=0;
		}
		/**
		 * Zeroes all nine bytes; packJavaStatck calls it before reusing one Pointer for a new
		 * slot.
		 */
		public void resetPointer(){
			for( int i=0; i<9; i++){
				val[i]=0;
			}
		}
		/**
		 * The buffer is little-endian, so the first byte read is the least significant and lands
		 * in val[8], the next in val[7], and so on. For example, with 4-byte pointers the memory
		 * bytes 78 56 34 12 become val[5..8] = 12 34 56 78, the value 0x12345678. Each get
		 * advances the position, so consecutive calls read consecutive pointer slots.
		 */
		public void getPointer() {
			for( int i=1; i<=CPointerSz; i++){
				val[9-i]=Buffer.get();
			}
			// Clears every byte above the CPointerSz bytes just read, including the sign guard
			// val[0], so stale bytes from earlier use cannot survive.
			for( int j=9-CPointerSz-1; j>=0; j--){
				val[j]=(byte)(0);
			}
		}
		
		/**
		 * Mirror of getPointer: writes the low CPointerSz bytes least significant first at the
		 * current position, which the caller must set beforehand, and advances past them.
		 */
		public void putPointer() {
			for( int i=1; i<=CPointerSz; i++){
				Buffer.put(val[9-i]);
			}
		}
		
		/**
		 * Returns this address minus temp, truncated to int, which turns a stored pointer into a
		 * buffer offset when temp is ServBaseAddr; for example 0x10000400 minus base 0x10000000
		 * gives 1024. A zero pointer returns 0 instead of a large negative difference.
		 */
		public int diffPointer(Pointer temp) {
			BigInteger bigint = new BigInteger(val);
			if(bigint.longValue()==0){
				return 0;
			}else{
				return bigint.subtract(new BigInteger(temp.val)).intValue();
			}
		}
		
		/**
		 * Subtracts through BigInteger and right-aligns the result bytes into val, zero-filling
		 * the leading bytes.
		 */
		public void subPointer(int value) {
			Pointer temp = new Pointer(value);
			BigInteger bigint = new BigInteger(temp.val);
			byte[] bigintsub = new BigInteger(val).subtract(bigint).toByteArray();
			// toByteArray returns the minimal two's-complement form, so the result is shorter than
			// nine bytes for small values and is padded at the front to keep val[8] least
			// significant.
			int padLen=9-bigintsub.length;
			for( int j=0; j<padLen; j++){
				val[j]=(byte)(0);
			}
			for( int j=padLen; j<9; j++){
				val[j]=bigintsub[j-padLen];
			}
		}
		
		/**
		 * Adds value as an unsigned 9-byte quantity built by Pointer(int); for example 0xFF plus 1
		 * gives toByteArray [0x01, 0x00], padLen 7, so val[7] = 1 and val[8] = 0.
		 */
		public void incPointer(int value) {
			Pointer temp = new Pointer(value);
			BigInteger bigint = new BigInteger(temp.val);
			byte[] bigintadd = new BigInteger(val).add(bigint).toByteArray();
			int padLen=9-bigintadd.length;
			for( int j=0; j<padLen; j++){
				val[j]=(byte)(0);
			}
			for( int j=padLen; j<9; j++){
				val[j]=bigintadd[j-padLen];
			}
		}		

		/**
		 * Copies all nine bytes, so afterwards the two pointers share no array and can be changed
		 * independently.
		 */
		public void copyPointer(Pointer temp) {
			for( int j=0; j<9; j++){
				val[j]=(byte)(temp.val[j]);
			}
		}
		
		public long getAddressInLong() {
			return getLongVal();
		}

		/**
		 * Returns the low CPointerSz bytes least significant first, the same byte order putPointer
		 * writes into the buffer.
		 */
		public byte[] getAddressInByteAry() {
			byte[] addr = new byte[CPointerSz];
			for( int j=1; j<=CPointerSz; j++){
				addr[j-1]=(byte)val[9-j];
			}
			return addr;
		}
		
		
		/**
		 * These narrowings keep only the low-order bits of the 9-byte value; for example getIntVal
		 * of 0x1_0000_0005 yields 5.
		 */
		public byte getByteVal() {
			return new BigInteger(val).byteValue();
		}
		public int getIntVal() {
			return new BigInteger(val).intValue();
		}
		public long getLongVal() {
			return new BigInteger(val).longValue();
		}
	};
	
	/**
	 * Reads the two pointer-sized Interim slots and returns the low 32 bits of each. Non-WIN32
	 * platforms read them as two pointers, while WIN32 reads two 4-byte ints; both consume 2 *
	 * CPointerSz bytes, which matches P_freespace = P_Interim + 2 * CPointerSz.
	 */
	public int[] getInterim(){
		int[] interim = new int[2];
		Buffer.position(P_Interim);
		if(CPlatform!=WIN32){
			Pointer temp1=new Pointer();
			Pointer temp2=new Pointer();
			// The second getPointer relies on the first having left the position at the start of
			// the next slot.
			temp1.getPointer();
			temp2.getPointer();
			interim[0]=temp1.getIntVal();
			interim[1]=temp2.getIntVal();	
		}else{
			interim[0]=Buffer.getInt();
			interim[1]=Buffer.getInt();
		}
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.Interim: Position = " + P_Interim);
			Loader.log("\nInterim1 = " +interim[0]);
			Loader.log("\nInterim2 = " +interim[1]);
		}
		return interim;		
	}
	
	/**
	 * Takes the base address from the header slot rather than from ServBaseAddr, adds offset, and
	 * writes the resulting native pointer at buffer offset address; for example base
	 * 0x7f0000000000 and offset 0x200 store 0x7f0000000200.
	 */
	public void putOffsetAsAddress(int offset, int address){
		Pointer temp=new Pointer();
		Buffer.position(P_ServBaseAddr);
		temp.getPointer();
		temp.incPointer(offset);
		Buffer.position(address);
		temp.putPointer();		
	}
	
	/**
	 * Reloads ServBaseAddr from the header slot where the constructor wrote it.
	 */
	public void getServBaseAddr(){
		Buffer.position(P_ServBaseAddr);
		ServBaseAddr.getPointer();
	}
	
	/**
	 * 4-byte field interpreted relative to P_UDFFrame by putArgsOut and packJavaStatck.
	 */
	public int getEVLOpnFrameOp_outdataoffset(){
		int outdataoffset = 0;
		Buffer.position(P_EVLOpnFrameOp_outdataoffset);
		outdataoffset = Buffer.getInt();
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_outdataoffset: Position = " + P_EVLOpnFrameOp_outdataoffset + " GetVal = " + outdataoffset);
		}
		return outdataoffset;	
	}	

	public int getEVLOpnFrameOp_indataoffset(){
		int indataoffset = 0;
		Buffer.position(P_EVLOpnFrameOp_indataoffset);
		indataoffset = Buffer.getInt();
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_indataoffset: Position = " + P_EVLOpnFrameOp_indataoffset + " GetVal = " + indataoffset);
		}
		return indataoffset;	
	}	
	
	/**
	 * The slot is pointer-sized, 4 bytes on WIN32 and 8 elsewhere, and the cast keeps its low 32
	 * bits; packJavaStatck uses the result directly as a buffer position, so it is treated as an
	 * offset rather than an address.
	 */
	public int getudfargsoffset(){
		int udfargsoffset=0;
		Buffer.position(P_udfargsoffset);
		if(CPlatform==WIN32){
			udfargsoffset=Buffer.getInt();
		}else{
			udfargsoffset=(int) Buffer.getLong();
		}
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.udfargsoffset: Position = " + P_udfargsoffset + " GetVal = " + udfargsoffset);
		}

		return udfargsoffset;		
	}
	
	/**
	 * Reads the second pointer slot of the frame (P_UDFFrame + CPointerSz) and converts it to a
	 * buffer offset by subtracting the base; a zero pointer yields 0.
	 */
	public int getFncCtxOffset(){
		Pointer temp = new Pointer();
		Buffer.position(P_UDFFrame+CPointerSz);
		temp.getPointer();
		return (temp.diffPointer(ServBaseAddr));
	}
        /**
         * Shared by every accessor and by Pointer; because each method sets the position itself, a
         * caller must not expect the position left by one call to survive another call.
         */
        public MappedByteBuffer Buffer = null;
     
        /**
         * Capacity of the buffer, set only on the mapping path of the constructor.
         */
        public int BufferSize;
        public String FileName = null;
 
      
       
       
        /**
         * Native base address of the buffer, captured in the constructor; every pointer-to-offset
         * conversion subtracts it, so those conversions need a constructor that took the mapping
         * path.
         */
        public Pointer ServBaseAddr;
        /**
         * Delegates with a size of 0.
         */
        public UDFParmPassMem(String fname){
        this(fname,0);
        }
        /**
         * Maps the shared buffer and records its base address in the header. Every exception is
         * logged and rethrown as IllegalStateException, so no object is built without its
         * mapping.
         */
        public UDFParmPassMem (String fname, int size) {
 
                FileName = fname;
                if(Loader.debug)
		    Loader.log("UDFParmPassMem " +FileName);
 		try{
                    // The non-mapping branch only checks that the file can be opened read-write,
                    // then returns without setting Buffer, ServBaseAddr or BufferSize.
                    if(!PNET_MAPPING)
                    {
                        RandomAccessFile obj = new RandomAccessFile(FileName, "rw");
 			if(Loader.debug) 
			    Loader.log("open complete 1.5");
			if (obj != null) {
				obj.close();
			}
			return;
                    } 
		     // Little-endian order matches the byte order Pointer.getPointer and putPointer assume
		     // and that packShort, packInt and packLong produce.
		     Buffer = JServer.newSharedBuffer(fname, size);
		     Buffer.order(ByteOrder.LITTLE_ENDIAN);
                     if(Loader.debug)
			 Loader.log("mapped");
                    // ServBaseAddr must be built before the putPointer call below, which writes
                    // its low CPointerSz bytes into the header.
                    long lng_bufbase = JServer.GetBufferAddress(Buffer);
                    ServBaseAddr=new Pointer(lng_bufbase);
                    // Storing the base in the header lets getServBaseAddr and putOffsetAsAddress
                    // later read the same value back from the buffer.
                    Buffer.position(P_ServBaseAddr); 
		    ServBaseAddr.putPointer();
                    if(Loader.debug)
		      Loader.log("Server2 baseAddress = " + lng_bufbase);
		    BufferSize = Buffer.capacity();
                    if(Loader.debug)
                      Loader.printHex(ServBaseAddr.val,ServBaseAddr.val.length);
                }
 		catch (FileNotFoundException e) {
                    // FileNotFoundException has to be caught before IOException, its superclass,
                    // or the IOException handler would make this one unreachable; all three
                    // handlers log and rethrow the same way.
                    if (Loader.debug)  
					Loader.log("UDFParmPassMem -- Exception:");
                    Loader.log(e);
                    throw new IllegalStateException("UDFParmPassMem: cannot map " + FileName, e);
				}
				catch (IOException e) {
                    // Reached for I/O failures other than a missing file.
                    if (Loader.debug)  
					Loader.log("UDFParmPassMem -- Exception:");
                    Loader.log(e);
                    throw new IllegalStateException("UDFParmPassMem: cannot map " + FileName, e);
				}
				catch (Exception e) {
                    // Catches anything else from JServer or the buffer calls, including runtime
                    // exceptions, so a failure still surfaces as IllegalStateException.
                    if (Loader.debug)  
					Loader.log("UDFParmPassMem -- Exception:");
                    Loader.log(e);
                    throw new IllegalStateException("UDFParmPassMem: cannot map " + FileName, e);
				}
				return ;
	}
       
        
	/**
	 * Copies len bytes starting at absolute buffer offset start into out[loc..loc+len-1];
	 * ByteBuffer throws BufferUnderflowException if fewer than len bytes remain.
	 */
	public void getBytes(int start, byte[] out, int loc, int len) {
		Buffer.position(start);
		Buffer.get(out, loc, len);
	}
	
        /**
         * Reads the pointer stored at start and returns it as an offset from the buffer base, or 0
         * when the stored pointer is zero.
         */
        public int getOffsetFromPointer(int start) {
            Pointer temp = new Pointer();
	    Buffer.position(start);
	    temp.getPointer();
            return(temp.diffPointer(ServBaseAddr));
	}  
      	/**
      	 * Converts offset start into a native address and writes it at the current position
      	 * without setting the position, so the caller must position the buffer first.
      	 */
      	public void putOffsetAsPointer(int start) {
		Pointer temp= new Pointer();
		temp.copyPointer(ServBaseAddr);
		temp.incPointer(start);
		temp.putPointer();
	}

    
	/**
	 * Scans forward from start for a terminator and returns the bytes before it. For EVLLATIN1 the
	 * terminator is one zero byte: "AB" followed by 0 counts i = 2 and returns two bytes. Every
	 * other chrsz reads 2-byte units until one is 0x0000, counting two bytes per unit. An
	 * immediate terminator gives an empty array, and a missing one runs past the limit and throws
	 * BufferUnderflowException.
	 */
	public byte[] getCStrBytes(int start, int chrsz) {
		byte[] buf = new byte[2];
		int i = 0;
		Buffer.position(start);
		if (chrsz != EVLLATIN1){
			Buffer.get(buf);
			while(!(buf[0]==0 && buf[1]==0)) {
		   		Buffer.get(buf);
				i=i+2;
			}
		}else{
			byte buf1 = Buffer.get();
			while(buf1!=0) {
			   	buf1=Buffer.get();
				i++;
			}
		}
		byte[] strbytes = new byte[i];
	    	// The scan moved the position past the terminator, so it is reset to start before
	    	// copying the counted bytes.
	    	Buffer.position(start);
		Buffer.get(strbytes);
		return (strbytes);
	} 

        /**
         * Reads a fixed window of size bytes and truncates it at the first zero byte; if none is
         * zero, all size bytes are returned.
         */
        public byte[] getLatinStrBytes(int start, int size) {
                byte[] strbytes = new byte[size];
		int i =0;
	    	Buffer.position(start);
		Buffer.get(strbytes);
		for (i=0; i<size;i++){
			if (strbytes[i]==0){
				break;
			}
		}
		byte[] strbytes1 = new byte[i];	
	        System.arraycopy(strbytes, 0, strbytes1, 0, i);
		return (strbytes1);
	} 
	
	/**
	 * 4-byte int at offset 0 of the structure.
	 */
	public int getErrorReturn(){
		int val = 0;
		Buffer.position(P_ErrorReturn);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.ErrorReturn: Position = " + P_ErrorReturn + " GetVal = " + val);
		}
		return val;	
	}	
	public void putErrorReturn(int val){
		Buffer.position(P_ErrorReturn);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.ErrorReturn: Position = " + P_ErrorReturn + " SetVal = " + val);
		}
	}
	/**
	 * Stored as a 4-byte int, although the SEC_ codes are declared as bytes.
	 */
	public int getSecCmdStat(){
		int val=0;
		Buffer.position(P_SecCmdStat);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.SecCmdStat: Position = " + P_SecCmdStat + " GetVal = " + val);
		}
		return val;	
	}
	public void putSecCmdStat(int val){
		Buffer.position(P_SecCmdStat);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.SecCmdStat: Position = " + P_SecCmdStat + " SetVal = " + val);
		}
	}	
	public int getOsErrorCode(){
		int val=0;
		Buffer.position(P_OsErrorCode);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.OsErrorCode: Position = " + P_OsErrorCode + " GetVal = " + val);
		}
		return val;	
	}	
	public void putOsErrorCode(int val){
		Buffer.position(P_OsErrorCode);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.OsErrorCode: Position = " + P_OsErrorCode + " SetVal = " + val);
		}
	}
	public int getOperationCode(){
		int val=0;
		Buffer.position(P_OperationCode);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.OsErrorCode: Position = " + P_OperationCode + " GetVal = " + val);
		}
		return val;	
	}	
	public void putOperationCode(int val){
		Buffer.position(P_OperationCode);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.OperationCode: Position = " + P_OperationCode + " SetVal = " + val);
		}
	}
	
	/**
	 * ServerReqCode is an int Cls followed by a short Kind at CIntSz; the static initializer
	 * rounds that 6-byte structure up to 8.
	 */
	public int getServerReqCodeCls(){
		int Cls = 0;
		Buffer.position(P_ServerReqCode);
		Cls = Buffer.getInt();
		if(Loader.debug){
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode + " getCls = " + Cls);
		}
		return Cls;	
	}
	/**
	 * Kind sits immediately after the 4-byte Cls.
	 */
	public short getServerReqCodeKind(){
		short Kind = 0;
		Buffer.position(P_ServerReqCode+CIntSz);
		Kind = Buffer.getShort();
		if(Loader.debug){
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode + " getKind = " + Kind);
		}
		return Kind;	
	}

	public void putServerReqCodeCls(int val){
		Buffer.position(P_ServerReqCode);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode + " putCls = " + val);
		}	
	}
	public void putServerReqCodeKind(short val){
		Buffer.position(P_ServerReqCode+CIntSz);
		Buffer.putShort(val);
		if(Loader.debug){
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode + " putKind = " + val);
		}	
	}
	
	/**
	 * Pointer-sized slot: 4 bytes on WIN32, 8 bytes elsewhere, with the cast keeping the low 32
	 * bits.
	 */
	public int getReqDataOffset(){
		int reqdataoffset=0;
		Buffer.position(P_ReqDataOffset);
		if(CPlatform==WIN32){
			reqdataoffset=Buffer.getInt();
		}else{
			reqdataoffset=(int) Buffer.getLong();
		}	
		return reqdataoffset;		
	}
	
	/**
	 * On 64-bit platforms the int is sign-extended into the 8-byte slot, so -1 is written as eight
	 * 0xFF bytes.
	 */
	public void putReqDataOffset(int reqdataoffset){
		Buffer.position(P_ReqDataOffset);
		if(CPlatform==WIN32){
			Buffer.putInt(reqdataoffset);
		}else{
			Buffer.putLong(reqdataoffset);
		}
	}
	
	public int getAppReqDataOffset(){
		int AppReqDataOffset=0;
		Buffer.position(P_AppReqDataOffset);
		if(CPlatform==WIN32){
			AppReqDataOffset=Buffer.getInt();
		}else{
			AppReqDataOffset=(int) Buffer.getLong();
		}	
		return AppReqDataOffset;		
	}
	
	public void putAppReqDataOffset(int AppReqDataOffset){
		Buffer.position(P_AppReqDataOffset);
		if(CPlatform==WIN32){
			Buffer.putInt(AppReqDataOffset);
		}else{
			Buffer.putLong(AppReqDataOffset);
		}
	}
	
	public int getAuxDataOffset(){
		int auxdataoffset=0;
		Buffer.position(P_AuxDataOffset);
		if(CPlatform==WIN32){
			auxdataoffset=Buffer.getInt();
		}else{
			auxdataoffset=(int) Buffer.getLong();
		}	
		return auxdataoffset;		
	}		
	
	public void putAuxDataOffset(int auxdataoffset){
		Buffer.position(P_AuxDataOffset);
		if(CPlatform==WIN32){
			Buffer.putInt(auxdataoffset);
		}else{
			Buffer.putLong(auxdataoffset);
		}
	}

	/**
	 * Fills FNC[0..13] with fourteen values from the structure at startoffset, in the order named
	 * by the trailing comments, so FNC needs at least 14 elements or an
	 * ArrayIndexOutOfBoundsException is thrown. The leading byte and short fields are
	 * zero-extended. The three block addresses are converted to buffer offsets via ServBaseAddr,
	 * and each pointer is realigned to a multiple of CPointerSz measured from the start of the
	 * buffer.
	 */
	public void getFNCTblSrvCtx(int[] FNC, int startoffset){
		Pointer temp=new Pointer();
		int index=0;
		Buffer.position(startoffset);
		FNC[index++]=Buffer.get() & 0x00ff;	//CallContext
		FNC[index++]=Buffer.get() & 0x00ff;	//Request
		FNC[index++]=Buffer.getShort() & 0x00ffff;	//WorkerBlockSize
		FNC[index++]=Buffer.getShort() & 0x00ffff;	//P1
		FNC[index++]=Buffer.getShort() & 0x00ffff;	//P2
				
		FNC[index++]=Buffer.getInt();	//Padding
		// The fixed header is 2*1 + 3*2 + 4 = 12 bytes; with startoffset 0 and 8-byte pointers the
		// InBlock pointer is rounded to 16, with 4-byte pointers it stays at 12.
		int newindex = startoffset+(2*CCharSz+3*CShortSz+CIntSz);
		if(newindex%CPointerSz!=0){
			newindex=newindex+(CPointerSz-newindex%CPointerSz);
		}
	
		Buffer.position(newindex);
		temp.getPointer();
		FNC[index++] = temp.diffPointer(ServBaseAddr);	//InBlock
		
		// newindex mirrors the position the reads have reached, so it can be rounded for the next
		// pointer.
		newindex = newindex + CPointerSz;
		FNC[index++]=Buffer.getInt();	//InBlockSize

		newindex = newindex + CIntSz;
		if(newindex%CPointerSz!=0){
			newindex=newindex+(CPointerSz-newindex%CPointerSz);
		}
	
		Buffer.position(newindex);
		temp.getPointer();
		FNC[index++] = temp.diffPointer(ServBaseAddr) ;	//OutBlock
		
		newindex = newindex + CPointerSz;
		FNC[index++]=Buffer.getInt();	//OutBlockSize

		newindex = newindex + CIntSz;
		if(newindex%CPointerSz!=0){
			newindex=newindex+(CPointerSz-newindex%CPointerSz);
		}
	
		Buffer.position(newindex);
		temp.getPointer();
		FNC[index++] = temp.diffPointer(ServBaseAddr);	//MsgBlock

		// MsgBlockSize and the two handles follow the MsgBlock pointer directly, with no
		// realignment.
		FNC[index++]=Buffer.getInt();	//MsgBlockSize
		FNC[index++]=Buffer.getInt();	//Handle1
		FNC[index++]=Buffer.getInt();	//Handle2
	}

	/**
	 * Pointer-sized slot read as 4 or 8 bytes and narrowed to int, like the other offset slots.
	 */
	public int getfreespace(){
		int freespace=0;
		Buffer.position(P_freespace);
		if(CPlatform==WIN32){
			freespace=Buffer.getInt();
		}else{
			freespace=(int) Buffer.getLong();
		}	
		return freespace;		
	}		

	public void putfreespace(int freespace){
		Buffer.position(P_freespace);
		if(CPlatform==WIN32){
			Buffer.putInt(freespace);
		}else{
			Buffer.putLong(freespace);
		}
	}

public int getReqErrorCode(){
		int val = 0;
		Buffer.position(P_ReqErrorCode);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.ReqErrorCode: Position = " + P_ReqErrorCode + " GetVal = " + val);
		}
		return val;	
	}	
public void putReqErrorCode(int val){
		Buffer.position(P_ReqErrorCode);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.ReqErrorCode: Position = " + P_ReqErrorCode + " SetVal = " + val);
		}
	}

/**
 * Single signed byte; values above 127 come back negative.
 */
public byte getAppCat(){
		byte val = 0;
		Buffer.position(P_AppCat);
		val = Buffer.get();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.AppCat: Position = " + P_AppCat + " GetVal = " + val);
		}
		return val;	
	}

/**
 * The window of 300 bytes matches the 300 * CCharSz the static initializer reserves for JarName.
 */
public byte[] getJarName(){
		byte[] jarname;
		jarname = getLatinStrBytes(P_JarName, 300);
		if(Loader.debug){
			String loginfo = new String(jarname,0,jarname.length);
			Loader.log("UDFParmPassMem_t.JarName: Position = " + P_JarName + " GetVal = " + loginfo);
		}
		return jarname;	
}

public int getexecutiontime(){
		int val = 0;
		Buffer.position(P_executiontime);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.executiontime: Position = " + P_executiontime + " GetVal = " + val);
		}
		return val;	
	}	

public void putexecutiontime(int val){
		Buffer.position(P_executiontime);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.executiontime: Position = " + P_executiontime + " SetVal = " + val);
		}
	}

public int getprfgrp(){
		int val = 0;
		Buffer.position(P_prfgrp);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.prfgrp: Position = " + P_prfgrp + " GetVal = " + val);
		}
		return val;	
	}	

public void putprfgrp(int val){
		Buffer.position(P_prfgrp);
		Buffer.putInt(val);
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.prfgrp: Position = " + P_prfgrp + " SetVal = " + val);
		}
	}

public int getvtype(){
	int val = 0;
	Buffer.position(P_vtype);
	val = Buffer.getInt();
	if(Loader.debug){
			Loader.log("UDFParmPassMem_t.vtype: Position = " + P_vtype + " GetVal = " + val);
		}
		return val;	
}	

/**
 * Reads 4 bytes; where the slot is pointer-sized (every platform except LINUX64) this is its
 * low-order half, since the buffer is little-endian.
 */
public int getPin(){
		int val = 0;
		Buffer.position(P_Pin);
		val = Buffer.getInt();
		if(Loader.debug){
		  Loader.log("UDFParmPassMem_t.Pin: Position = " + P_Pin + " GetVal = " + val);
		}
		return val;	
}

public int getPout(){
		int val = 0;
		Buffer.position(P_Pout);
		val = Buffer.getInt();
		if(Loader.debug){
		  Loader.log("UDFParmPassMem_t.Pout: Position = " + P_Pout + " GetVal = " + val);
		}
		return val;	
}

public int getJVersion(){
		int val = 0;
		Buffer.position(P_JVersion);
		val = Buffer.getInt();
		if(Loader.debug){
			Loader.log("UDFParmPassMem_t.JVersion: Position = " + P_JVersion + " GetVal = " + val);
		}
		return val;	
}	

/**
 * 255-byte window, matching the spacing of the path fields in the layout.
 */
public byte[] getJavaLibraryPath(){
		byte[] JavaLibraryPath;
		JavaLibraryPath = getLatinStrBytes(P_JavaLibraryPath, 255);
		if(Loader.debug){
			String loginfo = new String(JavaLibraryPath,0,JavaLibraryPath.length);
			Loader.log("UDFParmPassMem_t.JavaLibraryPath: Position = " + P_JavaLibraryPath + " GetVal = " + loginfo);
		}
		return JavaLibraryPath;	
}

/**
 * The byte is masked to 0..255, so 0xF0 reads as 240 rather than -16; only the low byte of the
 * 2-byte op field is read.
 */
public int getEVLOpnFrameOp_op(){

      int evlopnframeop_op = 0;
		Buffer.position(P_EVLOpnFrameOp_op);
		evlopnframeop_op = Buffer.get();
		evlopnframeop_op = (int)(evlopnframeop_op & 0x00ff);
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_op: Position = " + P_EVLOpnFrameOp_op + " GetVal = " + evlopnframeop_op);
		}
		return evlopnframeop_op;	

    }   

/**
 * Signed byte compared against the MgcTT constants, all below 0x80, so the sign does not affect
 * those comparisons.
 */
public byte getEVLOpnFrameOp_udftype(){

      byte evlopnframeop_udftype = 0;
		Buffer.position(P_EVLOpnFrameOp_udftype);
		evlopnframeop_udftype = Buffer.get();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_udftype: Position = " + P_EVLOpnFrameOp_udftype + " GetVal = " + evlopnframeop_udftype);
		}
		return evlopnframeop_udftype;	

    } 

/**
 * Two 16-bit halves read in address order and zero-extended; packJavaStatck combines them as
 * (dbid[0] << 16) + dbid[1], so halves 0x0001 and 0x0203 give 0x00010203.
 */
public int[] getEVLOpnFrameOp_dbid(){
		int[] evlopnframeop_dbid = new int[2];
		short[] tmp = new short[2]; 
		Buffer.position(P_EVLOpnFrameOp_dbid);
		tmp[0] = Buffer.getShort();
		tmp[1] = Buffer.getShort();
		evlopnframeop_dbid[0]= (int)(tmp[0] & 0x00ffff);
		evlopnframeop_dbid[1]= (int)(tmp[1] & 0x00ffff);
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_dbid: Position = " + P_EVLOpnFrameOp_dbid + " GetVal = " + evlopnframeop_dbid[0] + "," + evlopnframeop_dbid[1]);
		}
		return evlopnframeop_dbid;	
}

public int[] getEVLOpnFrameOp_udfid(){
		int[] evlopnframeop_udfid = new int[2];
		short[] tmp = new short[2]; 
		Buffer.position(P_EVLOpnFrameOp_udfid);
		tmp[0] = Buffer.getShort();
		tmp[1] = Buffer.getShort();
		evlopnframeop_udfid[0]= (int)(tmp[0] & 0x00ffff);
		evlopnframeop_udfid[1]= (int)(tmp[1] & 0x00ffff);
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_udfid: Position = " + P_EVLOpnFrameOp_udfid + " GetVal = " + evlopnframeop_udfid[0] + "," + evlopnframeop_udfid[1]);
		}
		return evlopnframeop_udfid;	
}

public int getEVLOpnFrameOp_framesize(){

      int evlopnframeop_framesize = 0;
		Buffer.position(P_EVLOpnFrameOp_framesize);
		evlopnframeop_framesize = Buffer.getInt();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_framesize: Position = " + P_EVLOpnFrameOp_framesize + " GetVal = " + evlopnframeop_framesize);
		}
		return evlopnframeop_framesize;	

    }

/**
 * Signed short; packJavaStatck multiplies it by the descriptor sizes to size and copy the argument
 * arrays.
 */
public short getEVLOpnFrameOp_numargs(){

      short evlopnframeop_numargs = 0;
		Buffer.position(P_EVLOpnFrameOp_numargs);
		evlopnframeop_numargs = Buffer.getShort();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_numargs: Position = " + P_EVLOpnFrameOp_numargs + " GetVal = " + evlopnframeop_numargs);
		}
		return evlopnframeop_numargs;	

    }

public short getEVLOpnFrameOp_numoutargs(){

      short evlopnframeop_numoutargs = 0;
		Buffer.position(P_EVLOpnFrameOp_numoutargs);
		evlopnframeop_numoutargs = Buffer.getShort();
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_numoutargs: Position = " + P_EVLOpnFrameOp_numoutargs + " GetVal = " + evlopnframeop_numoutargs);
		}
		return evlopnframeop_numoutargs;	

    }

/**
 * Zero-extended, so all 16 flag bits come back as a non-negative int.
 */
public int getEVLOpnFrameOp_GenFlags(){

      int evlopnframeop_genflags = 0;
		Buffer.position(P_EVLOpnFrameOp_GenFlags);
		evlopnframeop_genflags = (int)(Buffer.getShort() & 0x00ffff);

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_GenFlags: Position = " + P_EVLOpnFrameOp_GenFlags + " GetVal = " + evlopnframeop_genflags);
		}
		return evlopnframeop_genflags;	

    }
public byte getEVLOpnFrameOp_phase(){

      byte evlopnframeop_tblphase = 0;
		Buffer.position(P_EVLOpnFrameOp_phase);
		evlopnframeop_tblphase = Buffer.get();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_phase: Position = " + P_EVLOpnFrameOp_phase + " GetVal = " + evlopnframeop_tblphase);
		}
		return evlopnframeop_tblphase;	

    }

/**
 * The int follows a leading pointer inside the lobinfo structure, whose reserved size is 16 bytes
 * on WIN32 and 24 elsewhere.
 */
public int getEVLOpnFrameOp_lobinfo_resultlobtype(){

      int evlopnframeop_resultlobtype = 0;
      int pos=P_EVLOpnFrameOp_lobinfo+CPointerSz;
		Buffer.position(pos);
		evlopnframeop_resultlobtype = Buffer.getInt();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_lobinfo_resultlobtype: Position = " + pos + " GetVal = " + evlopnframeop_resultlobtype);
		}
		return evlopnframeop_resultlobtype;	

    }

public byte getEVLOpnFrameOp_paramstyle(){

      byte evlopnframeop_paramstyle = 0;
		Buffer.position(P_EVLOpnFrameOp_paramstyle);
		evlopnframeop_paramstyle = Buffer.get();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_paramstyle: Position = " + P_EVLOpnFrameOp_paramstyle + " GetVal = " + evlopnframeop_paramstyle);
		}
		return evlopnframeop_paramstyle;	

    }

public byte getEVLOpnFrameOp_appcat(){

      byte evlopnframeop_appcat = 0;
		Buffer.position(P_EVLOpnFrameOp_appcat);
		evlopnframeop_appcat = Buffer.get();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_appcat: Position = " + P_EVLOpnFrameOp_appcat + " GetVal = " + evlopnframeop_appcat);
		}
		return evlopnframeop_appcat;	

    }

public byte getEVLOpnFrameOp_dataaccess(){

      byte evlopnframeop_dataaccess = 0;
		Buffer.position(P_EVLOpnFrameOp_dataaccess);
		evlopnframeop_dataaccess = Buffer.get();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_dataaccess: Position = " + P_EVLOpnFrameOp_dataaccess + " GetVal = " + evlopnframeop_dataaccess);
		}
		return evlopnframeop_dataaccess;	

    }

public byte getEVLOpnFrameOp_executemode(){

      byte evlopnframeop_executemode = 0;
		Buffer.position(P_EVLOpnFrameOp_executemode);
		evlopnframeop_executemode = Buffer.get();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_executemode: Position = " + P_EVLOpnFrameOp_executemode + " GetVal = " + evlopnframeop_executemode);
		}
		return evlopnframeop_executemode;	

    }

public short getEVLOpnFrameOp_chartype(){

      short evlopnframeop_chartype = 0;
		Buffer.position(P_EVLOpnFrameOp_chartype);
		evlopnframeop_chartype = Buffer.getShort();

		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_chartype: Position = " + P_EVLOpnFrameOp_chartype + " GetVal = " + evlopnframeop_chartype);
		}
		return evlopnframeop_chartype;	

    }

public int[] getEVLOpnFrameOp_tracedbid(){
		int[] evlopnframeop_tracedbid = new int[2];
		short[] tmp = new short[2]; 
		Buffer.position(P_EVLOpnFrameOp_tracedbid);
		tmp[0] = Buffer.getShort();
		tmp[1] = Buffer.getShort();
		evlopnframeop_tracedbid[0]= (int)(tmp[0] & 0x00ffff);
		evlopnframeop_tracedbid[1]= (int)(tmp[1] & 0x00ffff);
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_tracedbid: Position = " + P_EVLOpnFrameOp_tracedbid + " GetVal = " + evlopnframeop_tracedbid[0] + "," + evlopnframeop_tracedbid[1]);
		}
		return evlopnframeop_tracedbid;	
}

public int[] getEVLOpnFrameOp_traceid(){
		int[] evlopnframeop_traceid = new int[2];
		short[] tmp = new short[2]; 
		Buffer.position(P_EVLOpnFrameOp_traceid);
		tmp[0] = Buffer.getShort();
		tmp[1] = Buffer.getShort();
		evlopnframeop_traceid[0]= (int)(tmp[0] & 0x00ffff);
		evlopnframeop_traceid[1]= (int)(tmp[1] & 0x00ffff);
		if(Loader.debug){
			Loader.log("EVLOpnFrameOp_traceid: Position = " + P_EVLOpnFrameOp_traceid + " GetVal = " + evlopnframeop_traceid[0] + "," + evlopnframeop_traceid[1]);
		}
		return evlopnframeop_traceid;	
}

/**
 * Reads FNCMAXNAMELEN + 5 = 35 bytes, the space the layout reserves after retnull, and stops at
 * the first zero byte.
 */
public byte[] getEVLOpnFrameOp_cfunction(){
		byte[] CFunctionName;
		CFunctionName = getLatinStrBytes(P_EVLOpnFrameOp_cfunction, (FNCMAXNAMELEN + 5));
		if(Loader.debug){
			String loginfo = new String(CFunctionName,0,CFunctionName.length);
			Loader.log("EVLOpnFrameOp_cfunction: Position = " + P_EVLOpnFrameOp_cfunction + " GetVal = " + loginfo);
		}
		return CFunctionName;	
}	


/**
 * Reads the whole first pointer slot of the frame and keeps only its low byte.
 */
public byte getPhase(){
	Buffer.position(P_UDFFrame);
	Pointer temp= new Pointer();
	byte val;
	temp.getPointer();
	if(Loader.debug){
		Loader.log("getPhase: Position = " + P_UDFFrame + "  Val = " + temp.getByteVal());			
	}
	val=temp.getByteVal();
	return val;
}

/**
 * The byte goes through Pointer(int) and is sign-extended across the slot; phase 21 (TBL_INIT)
 * writes 0x15 followed by zero bytes, while -1 fills the slot with 0xFF.
 */
public void putPhase(byte val){
	Buffer.position(P_UDFFrame);
	Pointer temp= new Pointer(val);
	temp.putPointer();
	if(Loader.debug){
		Loader.log("putPhase: Position = " + P_UDFFrame + "  Val = " + temp.getByteVal());					
	}
}

/**
 * A null array writes nothing. Otherwise the whole array is written into the frame's output area,
 * and ByteBuffer throws BufferOverflowException if it does not fit before the limit.
 */
public void putArgsOut(byte[] data){
	if(data==null){
		if(Loader.debug){
			Loader.log("putArgsOut:  data= null, size = 0 ");
		}
		return;
	}
	byte JavaLibraryType=getEVLOpnFrameOp_udftype();	
	// outdataoffset is relative to the frame, so P_UDFFrame is added; for example on WIN64 a type
	// 0x11 frame with outdataoffset 200 writes at P_UDFFrame + 200 + 56.
	int pos=P_UDFFrame+getEVLOpnFrameOp_outdataoffset();			
	int len=data.length;
	int off=0;
	
	if( !(JavaLibraryType==MgcTTUDF || JavaLibraryType==MgcTTUDT || JavaLibraryType==MgcTTUDM || JavaLibraryType==MgcTTUDFTblFnc || JavaLibraryType==MgcTTExtSP)){
		pos += sizeofContxt; // other library types carry a context block first
	}
	Buffer.position(pos);
	Buffer.put(data,off,len);	
	if(Loader.debug){
		Loader.log("putArgsOut:  size = " + data.length+"   Position = "+pos);
		Loader.printHex(data, data.length);			
	}
}
	
/**
 * Copies eventObjSize raw bytes from the start of the frame, 72, 80 or 68 depending on the
 * platform.
 */
public byte[] getSecSrvEvnt(){
	byte[] val=new byte[eventObjSize];
	Buffer.position(P_UDFFrame);
	Buffer.get(val);
	return val;
}

/**
 * Same start as getSecSrvEvnt but semIdSize bytes long, so the two views overlap.
 */
public byte[] getSemID(){
	byte[] val=new byte[semIdSize];
	Buffer.position(P_UDFFrame);
	Buffer.get(val);
	return val;
}

/**
 * Reads the same 4-byte prfgrp field as getprfgrp.
 */
public int getPDEResetSem(){
	int resetID=getprfgrp();
	if(Loader.debug){
		Loader.log("resetID = " + resetID );
	}
	return resetID;
} 

public int getSecSrvID(){
	return getHybridThreadId();
}

/**
 * Reads one signed byte of the 4-byte SecSrvIndex slot, its low-order byte since the buffer is
 * little-endian; values above 127 return negative.
 */
public int getHybridThreadId() {
	Buffer.position(P_SecSrvIndex);
	byte val=Buffer.get();
	if(Loader.debug){
		Loader.log("HybridThreadId:  position = "+P_SecSrvIndex+" getVal = "+val);
	}
	return val;
}

/**
 * HybridServerPid is a 4-byte int placed after VprocId and rounded up to a multiple of CIntSz.
 */
public int getHybridServerPid() {
	Buffer.position(P_HybridServerPid);
	return Buffer.getInt();
}

public void putHybridServerPid(int hybridServerPid) {
	Buffer.position(P_HybridServerPid);
	Buffer.putInt(hybridServerPid);
}


/**
 * Little-endian packing into a plain array, matching the buffer's byte order; packInt of
 * 0x01020304 stores 04 03 02 01 at dst[pos..pos+3]. The callers must leave room at pos, or the
 * array write throws.
 */
public void packShort(byte[] dst, int pos, short val){
    dst[pos]=(byte)((val) & 0x00FF);
    dst[pos+1]=(byte)(((val) >> 8) & 0x00FF);
}
public void packInt(byte[] dst, int pos, int val){
    dst[pos]=(byte)((val) & 0x000000FF);
    dst[pos+1]=(byte)(((val) >> 8) & 0x000000FF);
    dst[pos+2]=(byte)(((val) >> 16) & 0x000000FF);
    dst[pos+3]=(byte)(((val) >> 24) & 0x000000FF);
}
public void packLong(byte[] dst, int pos, long val){
    dst[pos]=(byte)((val) & 0x000000FF);
    dst[pos+1]=(byte)(((val) >> 8) & 0x000000FF);
    dst[pos+2]=(byte)(((val) >> 16) & 0x000000FF);
    dst[pos+3]=(byte)(((val) >> 24) & 0x000000FF);
    dst[pos+4]=(byte)(((val) >> 32) & 0x000000FF);
    dst[pos+5]=(byte)(((val) >> 40) & 0x000000FF);
    dst[pos+6]=(byte)(((val) >> 48) & 0x000000FF);
    dst[pos+7]=(byte)(((val) >> 56) & 0x000000FF);
}


/**
 * Builds one byte message from the frame. It holds the library type and phase, 8 bytes copied from
 * the second frame slot, eleven 4-byte ints (five string lengths, output size, two frame-relative
 * offsets, database id, data access, argument count), then five strings without terminators, two
 * argument descriptor arrays and the input data. The frame begins with pointer slots that this
 * method indexes through objectstrptr.
 */
public byte[] packJavaStatck() {
	Pointer temp = new Pointer(); //This object will be used as Pointer to shared memory
	Loader.log("Server3 baseAddress = ");
	if(Loader.debug){
		  Loader.printHex(ServBaseAddr.val,ServBaseAddr.val.length);
	}
	short numargs = getEVLOpnFrameOp_numargs(); //Get number of arguments
	byte JavaLibraryType = getEVLOpnFrameOp_udftype(); //Get Library Type
	int outdatoff=getEVLOpnFrameOp_outdataoffset();
	int indatoff=getEVLOpnFrameOp_indataoffset();
	// Input data runs from indatoff to the end of the frame.
	int indatasz=getEVLOpnFrameOp_framesize()-indatoff;
	// Fixed part: 2 + 8 + 11 * 4 = 54 bytes, plus 4 and 8 bytes per argument for the two
	// descriptor arrays. For example, numargs 2 gives 54 + 8 + 16 = 78 bytes plus indatasz; the
	// string lengths are added when the array is created.
	int Messagesize=2+8+11*CIntSz		//Udf Phase plus udfContext
                            +numargs*(CCharSz+CCharSz+CShortSz)
                            +numargs*(CCharSz+CCharSz+3*CShortSz)
                            +indatasz;
	int objectstrptr=0;
	byte[] cfuncname=null;			
	byte[] spname=null;			
	byte[] JavaLibraryPath=null;
	int offset=0;
	// Types outside the MgcTT group have two extra pointer slots ahead of the per-argument slots,
	// so every later slot index shifts by 2.
	if( JavaLibraryType==MgcTTUDF || JavaLibraryType==MgcTTUDT || JavaLibraryType==MgcTTUDM || JavaLibraryType==MgcTTUDFTblFnc || JavaLibraryType==MgcTTExtSP){
		offset=0;
	}else {
		offset=2;
	}
	// Index of the first pointer slot after the 2 * numargs per-argument slots; for a listed type
	// with numargs 3 it is 6, so the cfunction name pointer (slot +4) sits at P_UDFFrame + 10 *
	// CPointerSz.
	objectstrptr=offset+2*numargs;
	
	temp.resetPointer();
	Buffer.position(P_UDFFrame+(objectstrptr+4)*CPointerSz);
	temp.getPointer();
	// The slot holds a native pointer to a zero-terminated single-byte string; it is converted to
	// a buffer offset before the scan.
	cfuncname=getCStrBytes(temp.diffPointer(ServBaseAddr),EVLLATIN1);
	temp.resetPointer();
	Buffer.position(P_UDFFrame+(objectstrptr+5)*CPointerSz);
	temp.getPointer();
	spname=getCStrBytes(temp.diffPointer(ServBaseAddr),EVLLATIN1);
	byte[] modulename = getEVLOpnFrameOp_cfunction();	
	
	JavaLibraryPath = getJavaLibraryPath();
	// Sized exactly, so each arraycopy and getBytes below must stay within these totals.
	byte[] msg_out = new byte[Messagesize + cfuncname.length + modulename.length +
	spname.length+JavaLibraryPath.length+JavFncPath.length];	

	msg_out[0]=JavaLibraryType; //UDFPackage
	// getPhase moves the buffer position, so the next step sets it again explicitly.
	msg_out[1]=getPhase();//tblphase;

	// Copies the raw little-endian bytes of the second frame slot into msg_out[2..].
	Buffer.position(P_UDFFrame+CPointerSz);
	Buffer.get(msg_out,2,CPointerSz);
	// Zero-fills up to index 10 so the field is 8 bytes wide for 4-byte pointers as well; with
	// 8-byte pointers the loop body does not run, and offset ends at 10 either way.
	for (offset=2+CPointerSz; offset <10; offset++){
		msg_out[offset]=0;
	}
        
	packInt(msg_out, offset, cfuncname.length);
	offset = offset+CIntSz;
	packInt(msg_out, offset, modulename.length);
	offset = offset+CIntSz;
	packInt(msg_out, offset, spname.length);
	offset = offset+CIntSz;
	packInt(msg_out, offset, JavaLibraryPath.length);
	offset = offset+CIntSz;
	packInt(msg_out, offset, JavFncPath.length);
	offset = offset+CIntSz;
	// Size of the region between the input and output data offsets.
	packInt(msg_out, offset, outdatoff-indatoff);//OutdataSZ
	offset = offset+CIntSz;
	temp.resetPointer();
	Buffer.position(P_UDFFrame+(objectstrptr+1)*CPointerSz);
	temp.getPointer();
	// Makes the context pointer relative to the start of the input data. Types outside the MgcTT
	// group subtract another CPointerSz because their input-data copy below skips the first
	// CPointerSz bytes, keeping the offset aligned with what is actually sent.
	int val=temp.diffPointer(ServBaseAddr)-P_UDFFrame-indatoff;
	if( !(JavaLibraryType==MgcTTUDF || JavaLibraryType==MgcTTUDT || JavaLibraryType==MgcTTUDM || JavaLibraryType==MgcTTUDFTblFnc || JavaLibraryType==MgcTTExtSP)){
		val-=CPointerSz;
	}					
	packInt(msg_out, offset, val);//Java context address
	offset = offset+CIntSz;
	temp.resetPointer();
	Buffer.position(P_UDFFrame+(objectstrptr)*CPointerSz);
	temp.getPointer();
	// This offset is taken relative to the output data instead, since it marks the end of the
	// context block written back there.
	packInt(msg_out, offset, temp.diffPointer(ServBaseAddr)-P_UDFFrame-outdatoff);//Obects end of context block
	offset = offset+CIntSz;
	int[] dbid = getEVLOpnFrameOp_dbid();
	// Rebuilds the 32-bit database id from its two 16-bit halves, high half first.
	val=dbid[1]+(dbid[0]<<16);
	packInt(msg_out, offset,val);// Database Id
	offset = offset+CIntSz;
	// The signed byte is widened to int, so values above 127 are packed as negative.
	packInt(msg_out, offset, getEVLOpnFrameOp_dataaccess());
	offset = offset+CIntSz;	
	
	packInt(msg_out, offset,numargs); //numargs
	offset = offset+CIntSz;
	// Strings are copied back to back without terminators; the lengths packed earlier are what let
	// a reader split them apart.
	System.arraycopy(cfuncname,0,msg_out,offset,cfuncname.length); //PackageName
	offset=offset+cfuncname.length;	
	System.arraycopy(modulename,0,msg_out,offset,modulename.length); //ModuleName
	offset=offset+modulename.length;	
	System.arraycopy(spname,0,msg_out,offset,spname.length); //Function Name
	offset=offset+spname.length;	
	System.arraycopy(JavaLibraryPath,0,msg_out,offset,JavaLibraryPath.length); //Java Library Path
	offset=offset+JavaLibraryPath.length;
	System.arraycopy(JavFncPath,0,msg_out,offset,JavFncPath.length); //Java Function Path
	offset=offset+JavFncPath.length;

	// numargs entries of 1 + 1 + 2 = 4 bytes each, copied from the udfargsoffset position.
	int lentemp=numargs*(CCharSz+CCharSz+CShortSz);
	getBytes(getudfargsoffset(),msg_out,offset,lentemp);
	offset=offset+lentemp;
	temp.resetPointer();
	// Second descriptor array: numargs entries of 1 + 1 + 6 = 8 bytes each, located through
	// pointer slot objectstrptr + 6.
	Buffer.position(P_UDFFrame+(objectstrptr+6)*CPointerSz);
	temp.getPointer();
	int startptr=temp.diffPointer(ServBaseAddr);
	lentemp=numargs*(CCharSz+CCharSz+3*CShortSz);
	getBytes(startptr,msg_out,offset,lentemp);
	offset=offset+lentemp;
	// For types outside the MgcTT group the first CPointerSz bytes of the input data are skipped,
	// matching the adjustment made to the context offset above.
	startptr=P_UDFFrame+indatoff;
	if (!(JavaLibraryType==MgcTTUDF || JavaLibraryType==MgcTTUDT || JavaLibraryType==MgcTTUDM || JavaLibraryType==MgcTTUDFTblFnc || JavaLibraryType==MgcTTExtSP)) {
		startptr=startptr+CPointerSz;	
		lentemp=indatasz-CPointerSz;
		getBytes(startptr,msg_out,offset,lentemp);	
	}else {
		lentemp=indatasz;
		getBytes(startptr,msg_out,offset, lentemp);
	}
	
	if (Loader.debug) {	
		Loader.log("Msg packed for JXSP is: ");
		Loader.printHex(msg_out, msg_out.length);
	}
	return msg_out;
}
	
/**
 * Writes through putArgsOut, so the same null handling and output position apply.
 */
public void putJavaStackForOutput(byte[] data){
		putArgsOut(data);
}
	
/**
 * Finds the descriptor of the last argument through the same slot packJavaStatck uses
 * (objectstrptr + 6), stepping 8 bytes per entry. The byte at entry offset 1 goes into amode[0],
 * and only when it equals EVLCLOB (22) is the short at entry offset 4 stored in lobtype[0];
 * otherwise lobtype is left unchanged. With numargs 0, J falls one entry before the start of the
 * array.
 */
public void getLobOutputRepr(byte[] amode, short[] lobtype){
	Pointer temp = new Pointer();
	short numargs = getEVLOpnFrameOp_numargs();
	byte JavaLibraryType = getEVLOpnFrameOp_udftype();	
	int offset=0;
	if( !(JavaLibraryType==MgcTTUDF || JavaLibraryType==MgcTTUDT || JavaLibraryType==MgcTTUDM || JavaLibraryType==MgcTTUDFTblFnc || JavaLibraryType==MgcTTExtSP)){
		offset=2;
	}	
	temp.resetPointer();
	Buffer.position(P_UDFFrame+(offset+(2*numargs)+6)*CPointerSz);
	temp.getPointer();
	// For example, numargs 3 puts J at 2 * 8 = 16 bytes past the start of the descriptor array.
	int J=temp.diffPointer(ServBaseAddr)+(numargs-1)*(CCharSz+CCharSz+3*CShortSz); 
	//Address of the starting block of last argument in SQL Argument descriptor
	Buffer.position(J+CCharSz);
	amode[0]=Buffer.get();
	if(amode[0]==EVLCLOB){ //if lob is a CLOB
		Buffer.position(J+2*CCharSz+CShortSz);
		lobtype[0]=Buffer.getShort();
	}
}

/**
 * Both counts are 4-byte ints just below UDFServSFMemSize: threads at size - 4, VPROCs at size -
 * 8.
 */
public int getNumThreads() {
	Buffer.position(UDFServSFMemSize-4);
	return Buffer.getInt();
} 
public int getNumVPROCs() {
	Buffer.position(UDFServSFMemSize-8);
	return Buffer.getInt();
} 
/**
 * Sets the starting point for the backward walk done by getNextVPROC and getNextFD.
 */
public void movFirstVprocLoc() {
	Buffer.position(UDFServSFMemSize-4);
}   
/**
 * Steps back 8 and reads 4, so each call reads 4 bytes lower than the previous one; after
 * movFirstVprocLoc on a 64-bit platform (size 262136) the reads come from 262124, 262120, 262116
 * and so on. getNextFD shares the same position, so mixing the two calls walks one sequence.
 */
public int getNextVPROC() {
	Buffer.position(Buffer.position()-8);
	return Buffer.getInt();
}
public int getNextFD() {
	Buffer.position(Buffer.position()-8);
	return Buffer.getInt();
}
/**
 * Reads 256 bytes at P_JLogPath and returns the text before the first zero byte, decoded with the
 * platform default charset, or null when the first byte is zero. If none of the 256 bytes is zero,
 * the scan runs past the array and throws ArrayIndexOutOfBoundsException.
 */
public String getLogPath() {
	int count = 0;
	byte[] logpath = new byte[256];
	getBytes(P_JLogPath, logpath, 0, 256);
	while(logpath[count]!=0) {
		count++;
	}
	String retlogpath = null;
	if (count>0){
		retlogpath = new String (logpath,0,count);	
	}
	return retlogpath;
}

/**
 * Same scan as getLogPath, applied to the field at P_JSVServerMemPath.
 */
public String getConMemPath() {
	int count = 0;
	byte[] conpath = new byte[256];
	getBytes(P_JSVServerMemPath, conpath, 0, 256);
	while(conpath[count]!=0) {
		count++;
	}
	String retconpath = null;
	if (count>0){
		retconpath = new String (conpath,0,count);	
	}
	return retconpath;
}

/**
 * Same scan as getLogPath, applied to the field at P_UDFServerMemPath.
 */
public String getMemPath() {
	int count = 0;
	byte[] smfpath = new byte[256];
	getBytes(P_UDFServerMemPath, smfpath, 0, 256);
	while(smfpath[count]!=0) {
		count++;
	}
	String retsmfpath = null;
	if (count>0){
		retsmfpath = new String (smfpath,0,count);	
	}
	return retsmfpath;
}

/**
 * Maps the file at a fixed literal path with size 0 and builds one message, discarding the result;
 * the static initializer still needs both system properties set.
 */
public static void main(String[] args) {
	String fname = new String("C:\\hyb_016383_000.smf");
	new UDFParmPassMem(fname).packJavaStatck();
}


        /**
         * Runs once when the class loads. The platform sizes must be set before any offset is
         * derived from them, and the frame-op offsets need P_EVLOpnFrameOp, so the order of these
         * steps matters.
         */
        static 
	{
		// A missing property makes Integer.parseInt throw NumberFormatException, which fails class
		// initialization, so the class cannot be used at all.
		CPlatform=Integer.parseInt(System.getProperty("ParmPassMemPltInfo"));
		
		switch(CPlatform){
			case WIN32: {CLongSz=4;CPointerSz=4; sizeofContxt=40; eventObjSize=72; semIdSize=8; break;}
			case WIN64: {CLongSz=4;CPointerSz=8; sizeofContxt=56; eventObjSize=80; semIdSize=16; break;}
			case LINUX64: {CLongSz=8;CPointerSz=8;sizeofContxt=72; eventObjSize=68; semIdSize=4; break;}					
			default: break;
		}

		
		UDFServSFMemSize=Num_256K-CPointerSz;
		// A missing ParmPassMemJavFncPath property makes getBytes throw NullPointerException
		// during class initialization.
		JavFncPath=System.getProperty("ParmPassMemJavFncPath").getBytes();

		// Calculate address offsets for all the fields in UDFParmPassMem_t
		// to facilitate direct read / write operation from this class.

		P_ErrorReturn = 0x00;
		// The doubled semicolon is an empty statement and has no effect.
		P_PipeSeqNo = P_ErrorReturn + CIntSz;;

		nextoffset=P_PipeSeqNo+CShortSz;
		// This test-and-round step recurs throughout the block: an offset that is not a multiple
		// of the alignment is raised to the next multiple. Here P_PipeSeqNo is 4, plus the 2-byte
		// field gives 6, 6 % 4 = 2, so P_SecCmdStat becomes 6 + 2 = 8.
		if (nextoffset%CIntSz == 0){
			P_SecCmdStat = nextoffset;
		} else {
			P_SecCmdStat =nextoffset+(CIntSz-nextoffset%CIntSz);
		}
		P_OsErrorCode = P_SecCmdStat + CIntSz;
		P_OperationCode = P_OsErrorCode + CIntSz;
		P_ServerReqCode = P_OperationCode + CIntSz;

		// Cls plus Kind is 6 bytes, rounded to 8; with P_ServerReqCode at 20, AppReqCode lands at
		// 28 and ReqErrorCode at 36.
		structsz=CIntSz+CShortSz ;	// Size of ServerReqCode_t 
		if (structsz%CIntSz != 0){
			structsz = structsz + (CIntSz-structsz%CIntSz);
		}

		nextoffset=P_ServerReqCode+structsz;

		if (nextoffset%CIntSz == 0){
			P_AppReqCode=nextoffset;
		} else {
			P_AppReqCode= nextoffset+(CIntSz-nextoffset%CIntSz);;
		}
		nextoffset=P_AppReqCode+structsz;
		if (nextoffset%CIntSz == 0){
			P_ReqErrorCode=nextoffset;
		} else {
			P_ReqErrorCode= nextoffset+(CIntSz-nextoffset%CIntSz);;
		}
		nextoffset = P_ReqErrorCode + CIntSz;
		// nextoffset is 40 here, already a multiple of both 4 and 8, so P_OpCodeDataOffset is 40
		// on every platform.
		if (nextoffset%CPointerSz == 0){
			P_OpCodeDataOffset = nextoffset;
		} else {
			P_OpCodeDataOffset=nextoffset+(CPointerSz-(nextoffset%CPointerSz));
		}

		// Four consecutive pointer-sized slots: on WIN32 they start at 40, 44, 48 and 52; on
		// 64-bit platforms at 40, 48, 56 and 64.
		P_AuxDataOffset = P_OpCodeDataOffset + 1 * CPointerSz ;
		P_ReqDataOffset = P_AuxDataOffset + 1 * CPointerSz ;
		P_AppReqDataOffset = P_ReqDataOffset + 1 * CPointerSz ;
		P_ExactInfo = P_AppReqDataOffset + 1 * CPointerSz ;
		P_AbortPosted = P_ExactInfo + CCharSz;
		P_FreeMallocs = P_AbortPosted + CCharSz;
		P_PipeReqActive = P_FreeMallocs + CCharSz;
		P_AppCat = P_PipeReqActive + CCharSz;

		// After four one-byte flags, WIN32 reaches 61 and rounds to P_LibHandle 64, while 64-bit
		// platforms reach 77 and round to 80.
		nextoffset = P_AppCat + CCharSz;
		if (nextoffset%CPointerSz == 0){
			P_LibHandle = nextoffset;
		} else {
			P_LibHandle=nextoffset+(CPointerSz-nextoffset%CPointerSz);;
		}
		P_JarName = P_LibHandle + 1 * CPointerSz;
		// JarName reserves a fixed 300 bytes, the same length getJarName reads.
		nextoffset = P_JarName + 300*CCharSz;//Size of JarName buffer
		if (nextoffset%CPointerSz == 0){
			P_FunctionAddr = nextoffset;
		} else {
			P_FunctionAddr=nextoffset+(CPointerSz-nextoffset%CPointerSz);;
		}

		P_executiontime= P_FunctionAddr + 1 * CPointerSz;
		P_prfgrp=P_executiontime + CIntSz;
    
    nextoffset = P_prfgrp + CIntSz;
		if (nextoffset%CPointerSz == 0){
			P_ServBaseAddr=nextoffset;
		} else {
			P_ServBaseAddr= nextoffset +(CPointerSz-nextoffset%CPointerSz);
		}
		// Interim takes two pointer slots, which getInterim reads as a pair.
		P_Interim = P_ServBaseAddr + 1 * CPointerSz;	
		P_freespace = P_Interim + 2 * CPointerSz ;
		P_UDFMallocList = P_freespace + 1 * CPointerSz ;
		P_UDFCurMalloc = P_UDFMallocList + 1 * CPointerSz ;
		P_NodeNum = P_UDFCurMalloc + CIntSz;

		P_vtype = P_NodeNum + CIntSz;
		nextoffset =P_vtype+CIntSz;
		if (nextoffset%CPointerSz == 0){
			P_EVLOpnFrameOp=nextoffset;
		} else {
			P_EVLOpnFrameOp=nextoffset+(CPointerSz-nextoffset%CPointerSz);;
		}
		// Platform-dependent size reserved for the whole nested frame-op structure; its individual
		// fields are laid out in the nested block below, starting from P_EVLOpnFrameOp.
		if (CPlatform==WIN32){
			structsz=144;
		} else {
			structsz=152;
		}
		nextoffset=P_EVLOpnFrameOp+structsz;
		if (nextoffset%CPointerSz == 0){
			P_udfargsoffset=nextoffset;
		} else {
			P_udfargsoffset=nextoffset+(CPointerSz-nextoffset%CPointerSz);;
		}
		P_Pin = P_udfargsoffset + CPointerSz;
		// On LINUX64 Pin and Pout are 4-byte ints; on the other platforms each takes a
		// pointer-sized slot.
		if (CPlatform==LINUX64){
			P_Pout = P_Pin + CIntSz;
			P_fpustatusw = P_Pout + CIntSz;
		} else {
			P_Pout = P_Pin + CPointerSz;
			P_fpustatusw = P_Pout + CPointerSz;
		}		
		nextoffset = P_fpustatusw + CShortSz;
		if (nextoffset%CIntSz == 0){			
			P_SrvUid =nextoffset;
		} else {
			P_SrvUid = nextoffset+(CIntSz-nextoffset%CIntSz);;
		}
		P_SrvIndex = P_SrvUid + CIntSz;
		P_JVersion = P_SrvIndex + CIntSz;

		P_JBaseDebugPort = P_JVersion + CIntSz;
		nextoffset = P_JBaseDebugPort + CIntSz;
		// MallocLimit aligns to CLongSz, which is 8 only on LINUX64, so this is the one field
		// whose padding follows the C long size.
		if (nextoffset%CLongSz == 0){			
			P_MallocLimit =nextoffset;
		} else {
			P_MallocLimit = nextoffset+(CLongSz-nextoffset%CLongSz);;
		}
		// Each path field reserves 255 bytes with no alignment between them; the string readers
		// stop at the first zero byte inside their window.
		P_JLogPath = P_MallocLimit + CLongSz;
		P_JJvmPath = P_JLogPath + 255;
		P_JEnvFile = P_JJvmPath + 255;

		P_JavaLibraryPath = P_JEnvFile + 255;
		P_UDFServerMemPath = P_JavaLibraryPath + 255;
		// After the last path field the offset is usually odd, so it is rounded up to a multiple
		// of CIntSz for SecSrvIndex.
		nextoffset = P_UDFServerMemPath + 255;
		if (nextoffset%CIntSz == 0){			
			P_SecSrvIndex = nextoffset;
		} else {				
			P_SecSrvIndex = nextoffset+(CIntSz-nextoffset%CIntSz);
		}

		P_VprocId = P_SecSrvIndex + CIntSz ;
		nextoffset = P_VprocId +CShortSz;
		if (nextoffset%CIntSz == 0){			
			P_HybridServerPid = nextoffset;
		} else {				
			P_HybridServerPid = nextoffset+(CIntSz-nextoffset%CIntSz);
		}
		// Another 255-byte path, followed by a pointer-aligned dummy slot that positions the
		// frame.
		P_JSVServerMemPath = P_HybridServerPid + CIntSz ;
		nextoffset = P_JSVServerMemPath +255;
		if (nextoffset%CPointerSz == 0){			
			P_dummy = nextoffset;
		} else {				
			P_dummy = nextoffset+(CPointerSz-nextoffset%CPointerSz);
		}
		
		
		// The frame starts one pointer slot after P_dummy; getPhase, putPhase, putArgsOut and
		// packJavaStatck all address the frame from here.
		P_UDFFrame = P_dummy + 1 * CPointerSz ;
	

	{
		// EVLOpnFrameOp
		P_EVLOpnFrameOp_op = P_EVLOpnFrameOp;

		// op occupies CShortSz bytes, although getEVLOpnFrameOp_op reads only its first, low-order
		// byte.
		P_EVLOpnFrameOp_udftype = P_EVLOpnFrameOp_op + CShortSz;
		
		// udftype is a single byte, so oplen is padded to the next 2-byte boundary.
		nextoffset=P_EVLOpnFrameOp_udftype+CCharSz;
		if (nextoffset%CShortSz == 0){			
			P_EVLOpnFrameOp_oplen =nextoffset;
		} else {
			P_EVLOpnFrameOp_oplen = nextoffset+(CShortSz-nextoffset%CShortSz);
		}
		// dbid and udfid are each two shorts, read as pairs by their getters.
		P_EVLOpnFrameOp_dbid = P_EVLOpnFrameOp_oplen + CShortSz;
		P_EVLOpnFrameOp_udfid = P_EVLOpnFrameOp_dbid + 2 * CShortSz;

		// After udfid the offset is rounded to a multiple of CIntSz for the four consecutive int
		// fields.
		nextoffset = P_EVLOpnFrameOp_udfid + 2 * CShortSz;
		if (nextoffset%CIntSz == 0){			
			P_EVLOpnFrameOp_librevision =nextoffset;
		} else {
			P_EVLOpnFrameOp_librevision = nextoffset+(CIntSz-nextoffset%CIntSz);
		}
		P_EVLOpnFrameOp_framesize = P_EVLOpnFrameOp_librevision + CIntSz;
		P_EVLOpnFrameOp_outdataoffset=P_EVLOpnFrameOp_framesize + CIntSz;
		P_EVLOpnFrameOp_indataoffset = P_EVLOpnFrameOp_outdataoffset+ CIntSz;

		nextoffset = P_EVLOpnFrameOp_indataoffset + CIntSz;
		if (nextoffset%CPointerSz == 0){			
			P_EVLOpnFrameOp_lobinfo =nextoffset;
		} else {
			P_EVLOpnFrameOp_lobinfo = nextoffset +(CPointerSz-nextoffset%CPointerSz);;
		}
		// The lobinfo structure reserves 16 bytes on WIN32 and 24 elsewhere;
		// getEVLOpnFrameOp_lobinfo_resultlobtype reads the int that follows its first pointer.
		if (CPlatform==WIN32){
			structsz=16;
		} else {
			structsz=24;
		}
		nextoffset=P_EVLOpnFrameOp_lobinfo+structsz;
		if (nextoffset%CShortSz == 0){			
			P_EVLOpnFrameOp_udfindex =nextoffset;
		} else {
			P_EVLOpnFrameOp_udfindex = nextoffset+(CShortSz-nextoffset%CShortSz);;
		}
		// Argument counts and GenFlags are six consecutive shorts following udfindex.
		P_EVLOpnFrameOp_numargs=P_EVLOpnFrameOp_udfindex+CShortSz;
		P_EVLOpnFrameOp_numoutargs=P_EVLOpnFrameOp_numargs+CShortSz;
		P_EVLOpnFrameOp_numlocators=P_EVLOpnFrameOp_numoutargs+CShortSz;
		P_EVLOpnFrameOp_numrsltlocators=P_EVLOpnFrameOp_numlocators+CShortSz;
		P_EVLOpnFrameOp_numUdts=P_EVLOpnFrameOp_numrsltlocators+CShortSz;
		P_EVLOpnFrameOp_GenFlags=P_EVLOpnFrameOp_numUdts+CShortSz;
		
		// phase through executemode are single bytes, after which chartype is padded to a 2-byte
		// boundary.
		P_EVLOpnFrameOp_phase=P_EVLOpnFrameOp_GenFlags+CShortSz;		
		P_EVLOpnFrameOp_paramstyle=P_EVLOpnFrameOp_phase+CCharSz;
		P_EVLOpnFrameOp_appcat=P_EVLOpnFrameOp_paramstyle+CCharSz;
		P_EVLOpnFrameOp_dataaccess=P_EVLOpnFrameOp_appcat+CCharSz;
		P_EVLOpnFrameOp_executemode=P_EVLOpnFrameOp_dataaccess+CCharSz;
		nextoffset=P_EVLOpnFrameOp_executemode+CCharSz;
		if (nextoffset%CShortSz == 0){			
			P_EVLOpnFrameOp_chartype =nextoffset;
		} else {
			P_EVLOpnFrameOp_chartype = nextoffset+(CShortSz-nextoffset%CShortSz);;
		}
		// Seven consecutive 2-byte offset fields, then the trace ids as two pairs of shorts.
		P_EVLOpnFrameOp_fncctxoffset=P_EVLOpnFrameOp_chartype+CShortSz;
		P_EVLOpnFrameOp_nameoffset=P_EVLOpnFrameOp_fncctxoffset+CShortSz;
		P_EVLOpnFrameOp_spfcnameoffset=P_EVLOpnFrameOp_nameoffset+CShortSz;
		P_EVLOpnFrameOp_packoffset=P_EVLOpnFrameOp_spfcnameoffset+CShortSz;
		P_EVLOpnFrameOp_traceoffset=P_EVLOpnFrameOp_packoffset+CShortSz;
		P_EVLOpnFrameOp_extoffset=P_EVLOpnFrameOp_traceoffset+CShortSz;
		P_EVLOpnFrameOp_tracedbid=P_EVLOpnFrameOp_extoffset+CShortSz;
		P_EVLOpnFrameOp_traceid=P_EVLOpnFrameOp_tracedbid+2*CShortSz;
		P_EVLOpnFrameOp_authorizationid=P_EVLOpnFrameOp_traceid+2*CShortSz;
		P_EVLOpnFrameOp_authversion=P_EVLOpnFrameOp_authorizationid+2*CShortSz;
		P_EVLOpnFrameOp_retnull=P_EVLOpnFrameOp_authversion+CShortSz;
		// The cfunction name starts right after the one-byte retnull field, with no padding in
		// between.
		P_EVLOpnFrameOp_cfunction=P_EVLOpnFrameOp_retnull+CCharSz;
		// Reserves FNCMAXNAMELEN + 4 + 1 = 35 bytes for the name, then pads argsoffset to an even
		// offset.
		nextoffset=P_EVLOpnFrameOp_cfunction+(FNCMAXNAMELEN + 4)+1;
		if (nextoffset%CShortSz == 0){			
			P_EVLOpnFrameOp_argsoffset =nextoffset;
		} else {
			P_EVLOpnFrameOp_argsoffset = nextoffset+(CShortSz-nextoffset%CShortSz);;
		}
		P_EVLOpnFrameOp_udtReservedBytes=P_EVLOpnFrameOp_argsoffset+CShortSz;
		P_EVLOpnFrameOp_unused=P_EVLOpnFrameOp_udtReservedBytes+8*CCharSz;
	}
	}
}
