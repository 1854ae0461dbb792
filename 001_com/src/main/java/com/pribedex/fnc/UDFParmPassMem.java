/*
 * Reads and writes a fixed C-style record kept in a memory-mapped shared region, and packs parts
 * of it into one byte message. A static block reads the platform code from a system property and
 * sets the C type sizes for it. From those sizes it computes the byte offset of every field,
 * adding each field's size and rounding up to the next field's alignment. The accessors then move
 * the single shared Buffer cursor to those offsets and read or write little-endian values.
 * Addresses stored in the region are turned into region offsets by subtracting ServBaseAddr, the
 * mapping's base address, which the constructor also writes into its own slot. Most accessors set
 * the cursor themselves, but Pointer.getPointer, Pointer.putPointer, putOffsetAsPointer and
 * getNextVPROC/getNextFD work from wherever the previous call left it.
 */
package com.pribedex.fnc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

public class UDFParmPassMem {
	/**
	 * Chooses the constructor's branch; it is set to true here and no code in this class changes
	 * it.
	 */
	private static boolean PNET_MAPPING = true;

	// //////////////////////////////Addresses///////////////////////////////////////////////
	public static int CPlatform = 0;

	/**
	 * Default C sizes in bytes, equal to the platform 0 values; the static block overwrites them
	 * before any offset is computed, so every P_ offset depends on these.
	 */
	public static int CCharSz = 1;
	public static int CShortSz = 2;
	public static int CIntSz = 4;
	public static int CLongSz = 4;
	public static int CPointerSz = 4;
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

	//// Lob/UDT Server Services Functions /////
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

	// PROCTYPES
	public static final int FIGPROCTYPESAMP = 1;
	public static final int FIGPROCTYPESIFP = 2;
	public static final int FIGPROCTYPESGTW = 3;
	public static final int FIGPROCTYPESRSG = 4;
	public static final int FIGNULLPROCTYPES = 0;

	// Appcat
	public static final int FNCAMP = 1;
	public static final int FNCPE = 2;

	// Phase
	public static final int FNCAGR = 1;
	/**
	 * Each phase value is a distinct bit (1, 2, 4, 8, 16), so several fit together in the single
	 * byte that getEVLOpnFrameOp_phase returns.
	 */
	public static final int FNCSCLR = 2;
	public static final int FNCTABL = 4;
	public static final int FNCXSP = 8;
	public static final int FNCSTAT = 16;

	// GenFlags
	public static final int FNCGEN = 1;
	/**
	 * Flags are distinct bits from 1 to 128, all within the unsigned 16-bit value
	 * getEVLOpnFrameOp_GenFlags returns.
	 */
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

	/**
	 * EVLCLOB (22) is the kind getLobOutputRepr compares with the byte it reads from the last
	 * argument descriptor before it reads a size.
	 */
	public static final int EVLBLOB = 21;
	public static final int EVLCLOB = 22;
	public static final int EVLUDT = 23;
	public static final int EVLBLOBLOCATOR = 24;
	public static final int EVLCLOBLOCATOR = 25;

	/**
	 * Equals the highest kind number, the same value as EVLCLOBLOCATOR; 20 is taken by
	 * EVLDECIMAL128.
	 */
	public static final int EVLKINDTOPVAL = 25;
	public static final int EVLDECIMAL128 = 20;

	// other constants
	public static final int UNKNOWN_TYPE = 0xFF;

	// for charset
	public static final int EVLNONCHAR = 0;
	public static final int EVLLATIN1 = 1;
	public static final int EVLUNICODE = 2;
	public static final int EVLSJIS = 3;
	public static final int EVLGRAPHIC = 4;
	public static final int EVLKANJI1 = 5;

	public static final int EvlLobNone = 0;

	public static final int TBL_MODE_VARY = 1;
	public static final int TBL_MODE_CONST = 2;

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

	/**
	 * SYSMAXUDFFILENAME + 1 gives the 35 bytes the layout reserves for the cfunction field, the
	 * same count getEVLOpnFrameOp_cfunction reads as FNCMAXNAMELEN + 5.
	 */
	public static final int SYSMAXUDFFILENAME = 34;
	/**
	 * Divided by 8 this gives 32, the byte size the static block reserves for the UserInfo field.
	 */
	public static final int SYSMAXUDFMASKSTRLEN = 256;
	public static final int MAXINTERIMSIZE = 64000;
	public static final int QRYBANDMAXCONCATLEN = 4105;
	public static final int QRYBANDUNIMAXCONCATLEN = 8210;
	public static final int QRYBANDMAXVALLEN = 256;
	public static final int FNCMAXNAMELEN = 30;
	public static final int OK = 0;

	/**
	 * Values of the udftype byte. putArgsOut, packJavaStatck and getLobOutputRepr treat 0x10,
	 * 0x18, 0x19, 0x1A and 0x1B alike; any other value, such as 0x11 to 0x13, takes the branch
	 * that adds the context size or two extra frame pointers.
	 */
	public static final byte MgcTTUDF = 0x10;
	public static final byte MgcTTUDFAggr = 0x11;
	public static final byte MgcTTUDFStat = 0x12;
	public static final byte MgcTTUDFAggrStat = 0x13;
	public static final byte MgcTTUDT = 0x18;
	public static final byte MgcTTUDM = 0x19;
	public static final byte MgcTTUDFTblFnc = 0x1A;
	public static final byte MgcTTExtSP = 0x1B;

	public static final byte StyleJava = 0x4A;

	/**
	 * 256 × 1024, the same figure UDFServSFMemSize starts from.
	 */
	public static final int Num_256K = 262144;

	// platform identifiers for CPlatform
	public static final int WIN32 = 0;
	/**
	 * These numbers match the three cases of the CPlatform switch: 0 has 4-byte pointers, 1 has
	 * 8-byte pointers with 4-byte longs, 2 has 8-byte pointers and longs.
	 */
	public static final int WIN64 = 1;
	public static final int LINUX64 = 2;

	// /////////////////////////////////////////////////////////////////////////////////
	// The location(s) in the UDFServSFMemSize area where UDF parameters are
	// passed
	// are defined starting with UDFParmPassMem_t
	// /////////////////////////////////////////////////////////////////////////////////
	public class Pointer { // a replacement for a C pointer, kept as 9 big-endian
		// bytes so that BigInteger treats the address as unsigned
		public byte[] val;

		/**
		 * Pointer keeps an address in 9 bytes, most significant first, with val[0] left 0 by every
		 * constructor so new BigInteger(val) reads it as non-negative even when the top address
		 * bit is set. This form starts at address 0.
		 */
		public Pointer() {
			val = new byte[9];
		}

		/**
		 * Splits the long into val[8] (lowest byte) up to val[1] (highest). Example: 0x12345678
		 * gives val[5..8] = 12 34 56 78 and zeros elsewhere.
		 */
		public Pointer(long i) { // Initialize the pointer from an address value
			val = new byte[9];
			val[0] = (byte) 0;
			val[8] = (byte) (i & 0x00000000000000FF);
			val[7] = (byte) ((i >> 8) & 0x00000000000000FF);
			val[6] = (byte) ((i >> 16) & 0x00000000000000FF);
			val[5] = (byte) ((i >> 24) & 0x00000000000000FF);	
			val[4] = (byte) ((i >> 32) & 0x00000000000000FF);
			val[3] = (byte) ((i >> 40) & 0x00000000000000FF);
			val[2] = (byte) ((i >> 48) & 0x00000000000000FF);
			val[1] = (byte) ((i >> 56) & 0x00000000000000FF);	
			val[0] = 0;
		}

		/**
		 * The int is widened with sign extension, so a negative argument also sets the high bytes
		 * val[1] to val[4] to 0xFF; -1 becomes 2^64 - 1 as an unsigned value, not 2^32 - 1.
		 * incPointer and subPointer build their operand through this constructor.
		 */
		public Pointer(int i) { // Initialize the pointer from an address value
			long l = i;
			val = new byte[9];
			val[0] = (byte) 0;
			val[8] = (byte) (l & 0x00000000000000FF);
			val[7] = (byte) ((l >> 8) & 0x00000000000000FF);
			val[6] = (byte) ((l >> 16) & 0x00000000000000FF);
			val[5] = (byte) ((l >> 24) & 0x00000000000000FF);	
			val[4] = (byte) ((l >> 32) & 0x00000000000000FF);
			val[3] = (byte) ((l >> 40) & 0x00000000000000FF);
			val[2] = (byte) ((l >> 48) & 0x00000000000000FF);
			val[1] = (byte) ((l >> 56) & 0x00000000000000FF);	
			val[0] = 0;
		}

		/**
		 * Zeroes all 9 bytes, including the sign byte, so the pointer reads as address 0.
		 */
		public void resetPointer() {
			for (int j = 0; j < val.length; j++) {
				val[j] = 0x00;
			}
		}

		/**
		 * Reads CPointerSz bytes from the outer Buffer's current position, which the caller must
		 * set first, and advances the cursor by that count. The first byte read goes to val[8], so
		 * little-endian memory becomes big-endian here: bytes 78 56 34 12 give 0x12345678. The
		 * bytes above the pointer width are then cleared so no earlier value survives.
		 */
		public void getPointer() {
			int i = 1;
			while (i <= CPointerSz) {
				val[9 - i] = Buffer.get();
				i++;
			}
			// With CPointerSz 4 this clears val[0] to val[4]; with 8 it clears only val[0].
			for (i = 9 - CPointerSz - 1; i >= 0; i--) {
				val[i] = 0x00;
			}
		}

		/**
		 * Writes the low CPointerSz bytes, least significant first, at the current Buffer
		 * position, mirroring getPointer; higher bytes are dropped.
		 */
		public void putPointer() {
			int i = 1;
			while (i <= CPointerSz) {
				Buffer.put(val[9 - i]);
				i++;
			}
		}

		/**
		 * Returns this address minus other, keeping only the low 32 bits of the difference. A zero
		 * address returns 0 without subtracting, so a null pointer yields offset 0 rather than
		 * minus the base, and callers cannot tell it from a pointer to the base itself.
		 */
		public int diffPointer(Pointer other) {
			BigInteger currentAddr = new BigInteger(this.val);
			if (currentAddr.longValue() == 0)
				return 0;
			BigInteger baseAddr = new BigInteger(other.val);
			return (currentAddr.subtract(baseAddr)).intValue();
		}

		/**
		 * Subtracts i from the address in place; the storing step is the same as in incPointer.
		 */
		public void subPointer(int i) {
			Pointer p = new Pointer(i);
			BigInteger b = new BigInteger(p.val);
			BigInteger currentAddr = new BigInteger(this.val);
			b = currentAddr.subtract(b);
			// toByteArray gives the shortest two's-complement form, usually fewer than 9 bytes, so
			// the result is right-aligned into val with leading zeros. Example: 0x1000 - 0x20 =
			// 0xFE0 gives bytes 0F E0, stored in val[7] and val[8].
			byte[] arr = b.toByteArray();
			if (arr.length == this.val.length) {
				// A 9-byte result replaces the array object itself instead of being copied into
				// it.
				this.val = arr;
			} else { // arr.Length < currentAddr.Length
				int j;
				for (j = 0; j < this.val.length - arr.length; j++) {
					this.val[j] = 0x00;
				}
				for (int k = j; k < this.val.length; k++) {
					this.val[k] = arr[k-j];
				}
			}
		}

		/**
		 * Adds i to the address in place. Example: 0x10000 + 0x200 = 0x10200, whose 3-byte
		 * toByteArray form fills val[6..8] after six zero bytes.
		 */
		public void incPointer(int i) {
			Pointer p = new Pointer(i);
			BigInteger b = new BigInteger(p.val);
			BigInteger currentAddr = new BigInteger(this.val);
			b = currentAddr.add(b);
			byte[] arr = b.toByteArray();
			if (arr.length == this.val.length) {
				this.val = arr;
			} else { // arr.Length < currentAddr.Length
				int j;
				for (j = 0; j < this.val.length - arr.length; j++) {
					this.val[j] = 0x00;
				}
				for (int k = j; k < this.val.length; k++) {
					this.val[k] = arr[k-j];
				}
			} 
		}

		/**
		 * All 9 bytes are copied, so later changes to either pointer do not affect the other.
		 */
		public void copyPointer(Pointer otherPointer) { // Initalize the pointer
			// with the otherPointer
			for (int i = 0; i < val.length; i++) {
				this.val[i] = otherPointer.val[i];
			}
		}

		/**
		 * The low 64 bits of the unsigned value, as a signed long.
		 */
		public long getAddressInLong() {		
			return this.getLongVal();
		}

		/**
		 * Returns CPointerSz bytes least significant first, the same order putPointer writes into
		 * the region.
		 */
		public byte[] getAddressInByteAry() {
			byte[] barr = new byte[CPointerSz];
			int i = 1;
			while (i <= CPointerSz) {
				barr[i-1] = this.val[9 - i];
				i++;
			}
			return barr;
		}

		/**
		 * byteValue, intValue and longValue keep only the low 8, 32 or 64 bits; getPhase relies on
		 * the byte form to take the low byte of a pointer-sized slot.
		 */
		public byte getByteVal() {
			BigInteger big = new BigInteger(val);
			return big.byteValue();
		}

		public int getIntVal() {
			BigInteger big = new BigInteger(val);
			return big.intValue();
		}
		public long getLongVal() {
			BigInteger big = new BigInteger(val);
			return big.longValue();
		}
	} //public class Pointer {

	/**
	 * The mapped shared region; all accessors go through its one position cursor. Null until the
	 * constructor maps it.
	 */
	public MappedByteBuffer Buffer = null;
	/**
	 * Full capacity of the mapping in bytes, set once after mapping.
	 */
	public int BufferSize;
	public String FileName = null;
	/**
	 * Base address of the mapping; addresses read from the region become offsets by subtracting
	 * it.
	 */
	public Pointer ServBaseAddr;
	/**
	 * Scratch used only while the static block computes offsets: structsz holds a nested block
	 * size, nextoffset the unaligned end of the previous field.
	 */
	private static int structsz;
	private static int nextoffset;
	/**
	 * Extra bytes putArgsOut skips before the output data for udftype values outside the five
	 * listed ones; set per platform to 40, 56 or 72.
	 */
	static int sizeofContxt;

	/**
	 * This initializer runs before the static block, with the default 4-byte pointer size, so the
	 * block recomputes it: 262140 on platform 0 and 262136 on platforms 1 and 2. The two ints just
	 * below this end hold the counts getNumThreads and getNumVPROCs read.
	 */
	public static int UDFServSFMemSize = 256 * 1024 - CPointerSz;

	/**
	 * On 8-byte-pointer platforms each of the two slots is read as a pointer and truncated to its
	 * low 32 bits; on platform 0 each is a plain 4-byte int. Both paths consume 2 × CPointerSz
	 * bytes, the space the layout gives the field.
	 */
	public int[] getInterim() {
		int[] intrm = new int[2];

		Buffer.position((int) P_Interim);
		if (CPlatform != 0) {
			Pointer p_interim1 = new Pointer();
			Pointer p_interim2= new Pointer();
			p_interim1.getPointer();
			p_interim2.getPointer();
			intrm[0] = p_interim1.getIntVal();
			intrm[1] = p_interim2.getIntVal();
		} else {
			intrm[0] = Buffer.getInt();
			intrm[1] = Buffer.getInt();
		}
		
		if (Loader.debug) {
			Loader.log("UDFParmPassMem_t.Interim: Position = " + P_Interim);
			Loader.log("\nInterim1 = " + intrm[0]);
			Loader.log("\nInterim2 = " + intrm[1]);
		}
		return intrm;
	} //public int[] getInterim() {

	// It will put the offset as the address into position which is the address
	// of a pointer
	// The address is the ServBaseAddr plus the given offset
	public void putOffsetAsAddress(int addr, int position) {
		// Uses the base address stored in the region's ServBaseAddr slot, not the ServBaseAddr
		// field, so it relies on the constructor having written that slot. Example: stored base
		// 0x10000 and addr 0x200 write 0x10200 at position in CPointerSz little-endian bytes.
		Pointer pnt = new Pointer();
		Buffer.position((int) P_ServBaseAddr);
		pnt.getPointer();
		pnt.incPointer(addr);
		Buffer.position(position);
		pnt.putPointer();
	} //public void putOffsetAsAddress(int addr, int position) {

	/*
	 * getServBaseAddr
	 * 
	 * Reads the Server Base Address stored in the buffer into ServBaseAddr
	 */
	public void getServBaseAddr() { 
		// Refreshes the existing ServBaseAddr object in place, so the constructor must already
		// have created it.
		Buffer.position((int) P_ServBaseAddr); 
		ServBaseAddr.getPointer();
	}

	/**
	 * A plain 4-byte int; the out and in data offsets count from the start of the UDF frame, as
	 * putArgsOut and packJavaStatck add them to P_UDFFrame.
	 */
	public int getEVLOpnFrameOp_outdataoffset() { // EVLOpnFrameOp_t
		Buffer.position((int) P_EVLOpnFrameOp_outdataoffset);

		int outdataoffset = (int) Buffer.getInt();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_outdataoffset: Position = "
					+ P_EVLOpnFrameOp_outdataoffset + " GetVal = "
					+ outdataoffset);
		return outdataoffset;
	} //public int getEVLOpnFrameOp_outdataoffset() {

	public int getEVLOpnFrameOp_indataoffset() { // EVLOpnFrameOp_t
		Buffer.position((int) P_EVLOpnFrameOp_indataoffset);
		int indataoffset = (int) Buffer.getInt();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_indataoffset: Position = "
					+ P_EVLOpnFrameOp_indataoffset + " GetVal = "
					+ indataoffset);
		return indataoffset;
	} //public int getEVLOpnFrameOp_indataoffset() {

	/**
	 * The field is pointer-wide but holds an offset, not an address, so it is read raw without
	 * subtracting the base: 4 bytes on platform 0, otherwise 8 bytes truncated to int.
	 */
	public int getudfargsoffset() { // UDFParmPassMem_t
		Buffer.position((int) P_udfargsoffset);
		int udfargsoffset;
		if (CPlatform == 0) {
			udfargsoffset = (int) Buffer.getInt();
		} else {
			udfargsoffset = (int) Buffer.getLong();
		}
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.udfargsoffset: Position = "
					+ P_udfargsoffset + " GetVal = " + udfargsoffset);
		return udfargsoffset;
	} //public int getudfargsoffset() {

	/*
	 * getFncCtxOffset
	 *  
	 * @param  - none 
	 * @return - returns the offset(int) of FNCTblSrvCtx 
	 * @decription - GetFncCtxOffset() - get and return the FNCTblSrvCtx offset
	 */
	public int getFncCtxOffset() {	
		Pointer ptr_ContxtPtr = new Pointer();
		Buffer.position((int) (P_UDFFrame + CPointerSz)); // the context
		// pointer follows the first pointer of the UDF frame
		ptr_ContxtPtr.getPointer();
		// A null context pointer gives 0, the same value as a pointer to the base.
		return (int) ptr_ContxtPtr.diffPointer(ServBaseAddr);
	} //public int getFncCtxOffset() {

	/*
	 * Constructs an instance of UDFParmPassMem for the given shared memory file
	 */
	public UDFParmPassMem(String file) {
		// Maps the region from position 0.
		this(file, 0);
	}

	/**
	 * Byte offsets of fields from the start of the mapped region; the static block fills each one
	 * in from the platform sizes.
	 */
	public static int P_ErrorReturn = 0;
	public static int P_PipeSeqNo = 0;
	public static int P_SecCmdStat = 0;
	public static int P_OsErrorCode = 0;
	public static int P_OperationCode = 0;
	public static int P_ServerReqCode = 0;
	public static int P_AppReqCode = 0;
	public static int P_ReqErrorCode = 0;
	public static int P_OpCodeDataOffset = 0;
	public static int P_AuxDataOffset = 0;
	public static int P_ReqDataOffset = 0;
	public static int P_AppReqDataOffset = 0;
	public static int P_ExactInfo = 0;
	public static int P_AbortPosted = 0;
	public static int P_FreeMallocs = 0;
	public static int P_PipeReqActive = 0;
	public static int P_AppCat = 0;
	public static int P_LibHandle = 0;
	public static int P_JarName = 0;
	public static int P_FunctionAddr = 0;
	public static int P_executiontime = 0;
	public static int P_prfgrp = 0;
	public static int P_ServBaseAddr = 0;
	public static int P_Interim = 0;
	public static int P_freespace = 0;
	public static int P_UDFMallocList = 0;
	public static int P_UDFCurMalloc = 0;
	public static int P_NodeNum = 0;
	public static int P_vtype = 0;
	public static int P_EVLOpnFrameOp = 0;
	public static int P_udfargsoffset=0;
	public static int P_Pin=0;
	public static int P_Pout=0;
	public static int P_fpustatusw=0;
	public static int P_SrvUid = 0;
	public static int P_SrvIndex = 0;
	public static int P_JVersion = 0;
	public static int P_JBaseDebugPort = 0;
	public static int P_MallocLimit = 0;
	public static int P_JLogPath = 0;
	public static int P_JJvmPath = 0;
	public static int P_JEnvFile = 0;
	public static int P_JavaLibraryPath = 0;
	public static int P_UDFServerMemPath = 0;
	public static int P_SecSrvIndex = 0;
	public static int P_VprocId = 0;
	public static int P_HybridServerPid = 0;
	public static int P_JSVServerMemPath = 0;
	public static int P_Glop_Info = 0;
	public static int P_UserInfo = 0;
	public static int P_dummy = 0;
	public static int P_UDFFrame = 0;

	/**
	 * Offsets of the sub-fields inside the EVLOpnFrameOp block, still counted from the region
	 * start; the static block starts them at P_EVLOpnFrameOp.
	 */
	public static int P_EVLOpnFrameOp_op = 0;
	public static int P_EVLOpnFrameOp_udftype = 0;
	public static int P_EVLOpnFrameOp_oplen = 0;
	public static int P_EVLOpnFrameOp_dbid = 0;
	public static int P_EVLOpnFrameOp_udfid = 0;
	public static int P_EVLOpnFrameOp_librevision = 0;
	public static int P_EVLOpnFrameOp_framesize = 0;
	public static int P_EVLOpnFrameOp_outdataoffset = 0;
	public static int P_EVLOpnFrameOp_indataoffset = 0;
	public static int P_EVLOpnFrameOp_lobinfo = 0;
	public static int P_EVLOpnFrameOp_udfindex = 0;
	public static int P_EVLOpnFrameOp_numargs = 0;
	public static int P_EVLOpnFrameOp_numoutargs = 0;
	public static int P_EVLOpnFrameOp_numlocators = 0;
	public static int P_EVLOpnFrameOp_numrsltlocators = 0;
	public static int P_EVLOpnFrameOp_numUdts = 0;
	public static int P_EVLOpnFrameOp_GenFlags = 0;
	public static int P_EVLOpnFrameOp_phase = 0;
	public static int P_EVLOpnFrameOp_paramstyle = 0;
	public static int P_EVLOpnFrameOp_appcat = 0;
	public static int P_EVLOpnFrameOp_dataaccess = 0;
	public static int P_EVLOpnFrameOp_executemode = 0;
	public static int P_EVLOpnFrameOp_chartype = 0;
	public static int P_EVLOpnFrameOp_fncctxoffset = 0;
	public static int P_EVLOpnFrameOp_nameoffset = 0;
	public static int P_EVLOpnFrameOp_spfcnameoffset = 0;
	public static int P_EVLOpnFrameOp_packoffset = 0;
	public static int P_EVLOpnFrameOp_traceoffset = 0;
	public static int P_EVLOpnFrameOp_extoffset = 0;
	public static int P_EVLOpnFrameOp_tracedbid = 0;
	public static int P_EVLOpnFrameOp_traceid = 0;
	public static int P_EVLOpnFrameOp_authorizationid = 0;
	public static int P_EVLOpnFrameOp_authversion = 0;
	public static int P_EVLOpnFrameOp_retnull = 0;
	public static int P_EVLOpnFrameOp_cfunction = 0;
	public static int P_EVLOpnFrameOp_argsoffset = 0;
	public static int P_EVLOpnFrameOp_udtReservedBytes = 0;
	public static int P_EVLOpnFrameOp_unused = 0;
	/**
	 * Path bytes taken from a system property and appended as the last string in every message
	 * packJavaStatck builds.
	 */
	public static byte[] JavFncPath = null;
	/**
	 * Byte counts read by getSecSrvEvnt and getSemID; the static block replaces these defaults per
	 * platform.
	 */
	public static int eventObjSize = 72;
	public static int semIdSize = 8;
	static {
		// The property must hold a decimal integer; if it is missing, Integer.parseInt(null)
		// throws NumberFormatException and class initialization fails. The switch handles only 0,
		// 1 and 2; any other value keeps the default sizes.
		CPlatform = Integer.parseInt(System.getProperty("ParmPassMemPltInfo"));
		switch (CPlatform) {
		case 0:
			CCharSz = 1;
			CShortSz = 2;
			CIntSz = 4;
			CLongSz = 4;
			CPointerSz = 4;
			sizeofContxt = 40;
			eventObjSize = 72;
			semIdSize = 8;
			break;
		case 1:
			CCharSz = 1;
			CShortSz = 2;
			CIntSz = 4;
			CLongSz = 4;
			CPointerSz = 8;
			sizeofContxt = 56;
			eventObjSize = 80;
			semIdSize = 16;
			break;
		case 2:
			CCharSz = 1;
			CShortSz = 2;
			CIntSz = 4;
			CLongSz = 8;
			CPointerSz = 8;
			sizeofContxt = 72;
			eventObjSize = 68;
			semIdSize = 4;
			break;
		}
		UDFServSFMemSize = 256 * 1024 - CPointerSz;

		String tmp = System.getProperty("ParmPassMemJavFncPath");
		// String.getBytes uses the platform default charset; a missing property leaves tmp null
		// and this call throws NullPointerException.
		JavFncPath = tmp.getBytes();

		// Each offset is the previous offset plus that field's size, rounded up to the next
		// field's alignment: when nextoffset % align is not 0, add align minus the remainder.
		// Example: PipeSeqNo at 4 is a 2-byte short, so nextoffset is 6, 6 % 4 = 2, and SecCmdStat
		// lands at 8.
		P_ErrorReturn = 0;
		P_PipeSeqNo = P_ErrorReturn + CIntSz;

		nextoffset = P_PipeSeqNo + CShortSz;
		if (nextoffset % CIntSz == 0)
			P_SecCmdStat = nextoffset;
		else
			P_SecCmdStat = nextoffset + (CIntSz - (nextoffset % CIntSz));

		P_OsErrorCode = P_SecCmdStat + CIntSz;
		P_OperationCode = P_OsErrorCode + CIntSz;
		P_ServerReqCode = P_OperationCode + CIntSz;

		// A nested block of an int and a short, 6 bytes, padded to a multiple of the int size,
		// giving 8; ServerReqCode and AppReqCode each take this size.
		structsz = CIntSz + CShortSz;
		if (structsz % CIntSz != 0) {
			structsz += (CIntSz - (structsz % CIntSz));
		}

		nextoffset = P_ServerReqCode + structsz;
		if (nextoffset % CIntSz == 0)
			P_AppReqCode = nextoffset;
		else
			P_AppReqCode = nextoffset + (CIntSz - (nextoffset % CIntSz));

		nextoffset = P_AppReqCode + structsz;
		if (nextoffset % CIntSz == 0)
			P_ReqErrorCode = nextoffset;
		else
			P_ReqErrorCode = nextoffset + (CIntSz - (nextoffset % CIntSz));

		// Pointer-wide fields start on a pointer boundary. Both layouts put OpCodeDataOffset at
		// 40, and four pointer fields later ExactInfo is at 56 on platform 0 and 72 on platform 2.
		nextoffset = P_ReqErrorCode + CIntSz;
		if (nextoffset % CPointerSz == 0)
			P_OpCodeDataOffset = nextoffset;
		else
			P_OpCodeDataOffset = nextoffset
					+ (CPointerSz - (nextoffset % CPointerSz));

		P_AuxDataOffset = P_OpCodeDataOffset + CPointerSz;
		P_ReqDataOffset = P_AuxDataOffset + CPointerSz;
		P_AppReqDataOffset = P_ReqDataOffset + CPointerSz;
		P_ExactInfo = P_AppReqDataOffset + CPointerSz;
		// Four 1-byte fields follow without padding, ending with AppCat.
		P_AbortPosted = P_ExactInfo + CCharSz;
		P_FreeMallocs = P_AbortPosted + CCharSz;
		P_PipeReqActive = P_FreeMallocs + CCharSz;
		P_AppCat = P_PipeReqActive + CCharSz;

		// Example: AppCat at 60 on platform 0 gives LibHandle at 64; on platform 2 AppCat at 76
		// gives 77, 77 % 8 = 5, so LibHandle moves to 80.
		nextoffset = P_AppCat + CCharSz;
		if (nextoffset % CPointerSz == 0)
			P_LibHandle = nextoffset;
		else
			P_LibHandle = nextoffset + (CPointerSz - (nextoffset % CPointerSz));
		P_JarName = P_LibHandle + CPointerSz;

		// JarName is a 300-byte array, the size getJarName reads.
		nextoffset = P_JarName + 300;
		if (nextoffset % CPointerSz == 0)
			P_FunctionAddr = nextoffset;
		else
			P_FunctionAddr = nextoffset
					+ (CPointerSz - (nextoffset % CPointerSz));

		P_executiontime = P_FunctionAddr + CPointerSz;
		P_prfgrp = P_executiontime + CIntSz;

		// ServBaseAddr lands at 380 on platform 0 and 408 on platform 2; the constructor writes
		// the mapping's base address there.
		nextoffset = P_prfgrp + CIntSz;
		if (nextoffset % CPointerSz == 0)
			P_ServBaseAddr = nextoffset;
		else
			P_ServBaseAddr = nextoffset
					+ (CPointerSz - (nextoffset % CPointerSz));

		P_Interim = P_ServBaseAddr + CPointerSz;
		// Interim takes two pointer-sized slots, read by getInterim.
		P_freespace = P_Interim + (2 * CPointerSz);
		P_UDFMallocList = P_freespace + CPointerSz;
		P_UDFCurMalloc = P_UDFMallocList + CPointerSz;
		// UDFCurMalloc is given CIntSz bytes, not a pointer width.
		P_NodeNum = P_UDFCurMalloc + CIntSz;
		P_vtype = P_NodeNum + CIntSz;

		// Example: 412 on platform 0; on platform 2, 460 % 8 = 4 moves EVLOpnFrameOp to 464.
		nextoffset = P_vtype + CIntSz;
		if (nextoffset % CPointerSz == 0)
			P_EVLOpnFrameOp = nextoffset;
		else
			P_EVLOpnFrameOp = nextoffset
					+ (CPointerSz - (nextoffset % CPointerSz));

		// EVLOpnFrameOp_20_16_t
		if (CPlatform == 0)
			structsz = 156;
		else
			structsz = 164;

		// The EVLOpnFrameOp block is taken as a fixed 156 or 164 bytes; its sub-field offsets are
		// computed separately below. Example: 412 + 156 = 568 on platform 0, already aligned; 464
		// + 164 = 628 on platform 2 rounds up to 632.
		nextoffset = P_EVLOpnFrameOp + structsz;
		if(nextoffset%CPointerSz == 0)
			P_udfargsoffset = nextoffset;
		else
			P_udfargsoffset = nextoffset + (CPointerSz - nextoffset%CPointerSz);
		
		// Pin follows the pointer-wide udfargsoffset field.
		P_Pin = P_udfargsoffset + CPointerSz;
		if(Loader.debug)
			Loader.log("Pin = " + P_Pin);
		
		// On platform 2 Pin and Pout take CIntSz bytes each, elsewhere a pointer width; getPin and
		// getPout read 4-byte ints in every case.
		if(CPlatform == 2) {
			P_Pout = P_Pin + CIntSz;
			P_fpustatusw = P_Pout + CIntSz;
		} else {
		P_Pout = P_Pin + CPointerSz;
		P_fpustatusw = P_Pout + CPointerSz;
		}
		
		// fpustatusw is a 2-byte short, so SrvUid then rounds up to a 4-byte boundary.
		nextoffset = P_fpustatusw + CShortSz;
		if (nextoffset % CIntSz == 0)
			P_SrvUid = nextoffset;
		else
			P_SrvUid = nextoffset + (CIntSz - (nextoffset % CIntSz));

		P_SrvIndex = P_SrvUid + CIntSz;
		P_JVersion = P_SrvIndex + CIntSz;
		P_JBaseDebugPort = P_JVersion + CIntSz;

		// MallocLimit aligns to the C long size, 4 or 8 by platform, and takes that many bytes.
		nextoffset = P_JBaseDebugPort + CIntSz;
		if (nextoffset % CLongSz == 0)
			P_MallocLimit = nextoffset;
		else
			P_MallocLimit = nextoffset
					+ (CLongSz - (nextoffset % CLongSz));

		// Five 255-byte path arrays follow back to back with no padding; getLogPath and getMemPath
		// read 256 bytes starting at two of them.
		P_JLogPath = P_MallocLimit + CLongSz;
		P_JJvmPath = P_JLogPath + 255;
		P_JEnvFile = P_JJvmPath + 255;
		P_JavaLibraryPath = P_JEnvFile + 255;
		P_UDFServerMemPath = P_JavaLibraryPath + 255;

		// After the last 255-byte path, SecSrvIndex aligns to 4 bytes.
		nextoffset = P_UDFServerMemPath + 255;
		if (nextoffset % CIntSz == 0)
			P_SecSrvIndex = nextoffset;
		else
			P_SecSrvIndex = nextoffset + (CIntSz - (nextoffset % CIntSz));

		P_VprocId = P_SecSrvIndex + CIntSz;

		// VprocId is a 2-byte short, so HybridServerPid rounds up to the next 4-byte boundary.
		nextoffset = P_VprocId + CShortSz;
		if (nextoffset % CIntSz == 0)
			P_HybridServerPid = nextoffset;
		else
			P_HybridServerPid = nextoffset
					+ (CIntSz - (nextoffset % CIntSz));

		P_JSVServerMemPath = P_HybridServerPid + CIntSz;

		// JSVServerMemPath is 255 bytes; UserInfo only needs 2-byte alignment.
		nextoffset = P_JSVServerMemPath + 255;
		if (nextoffset % CShortSz == 0)
			P_UserInfo = nextoffset;
		else
			P_UserInfo = nextoffset
					+ (CShortSz - (nextoffset % CShortSz));

		// UserInfo spans SYSMAXUDFMASKSTRLEN / 8 = 32 bytes.
		nextoffset = P_UserInfo
				+ (SYSMAXUDFMASKSTRLEN / 8);

		if (nextoffset % CPointerSz == 0)
			P_Glop_Info = nextoffset;
		else
			P_Glop_Info = nextoffset
					+ (CPointerSz - (nextoffset % CPointerSz));

		if (CPlatform == 2) // on Linux the glop info takes 8 more bytes
			nextoffset = P_Glop_Info + 16 + 8;
		else
			nextoffset = P_Glop_Info + 16;

		// P_dummy is one pointer slot, and the UDF frame begins right after it.
		if (nextoffset % CPointerSz == 0)
			P_dummy = nextoffset;
		else
			P_dummy = nextoffset + (CPointerSz - (nextoffset % CPointerSz));

		// Frame-relative offsets such as outdataoffset and indataoffset are added to P_UDFFrame,
		// and the frame starts with pointer-sized slots that packJavaStatck and getLobOutputRepr
		// index.
		P_UDFFrame = P_dummy + CPointerSz;
		// Sub-fields use the same padding rule; op takes a short's width and udftype one char.
		// Example on platform 0 with the block at 412: udftype 414, oplen rounds 415 up to 416,
		// dbid 418, udfid 422, librevision rounds 426 up to 428.
		P_EVLOpnFrameOp_op = P_EVLOpnFrameOp;
		P_EVLOpnFrameOp_udftype = P_EVLOpnFrameOp_op + CShortSz;

		nextoffset = P_EVLOpnFrameOp_udftype + CCharSz;
		if (nextoffset % CShortSz == 0)
			P_EVLOpnFrameOp_oplen = nextoffset;
		else
			P_EVLOpnFrameOp_oplen = nextoffset
					+ (CShortSz - (nextoffset % CShortSz));
		P_EVLOpnFrameOp_dbid = P_EVLOpnFrameOp_oplen + CShortSz;
		// dbid and udfid each span two shorts, which the matching getters read as a pair.
		P_EVLOpnFrameOp_udfid = P_EVLOpnFrameOp_dbid + (2 * CShortSz);

		nextoffset = P_EVLOpnFrameOp_udfid + (2 * CShortSz);
		if (nextoffset % CIntSz == 0)
			P_EVLOpnFrameOp_librevision = nextoffset;
		else
			P_EVLOpnFrameOp_librevision = nextoffset
					+ (CIntSz - (nextoffset % CIntSz));

		P_EVLOpnFrameOp_framesize = P_EVLOpnFrameOp_librevision + CIntSz;
		P_EVLOpnFrameOp_outdataoffset = P_EVLOpnFrameOp_framesize + CIntSz;
		P_EVLOpnFrameOp_indataoffset = P_EVLOpnFrameOp_outdataoffset + CIntSz;

		// The lob info starts pointer-aligned and spans 16 bytes on platform 0, 24 otherwise; the
		// result lob type is read one pointer width into it.
		nextoffset = P_EVLOpnFrameOp_indataoffset + CIntSz;
		if (nextoffset % CPointerSz == 0)
			P_EVLOpnFrameOp_lobinfo = nextoffset;
		else
			P_EVLOpnFrameOp_lobinfo = nextoffset
					+ (CPointerSz - (nextoffset % CPointerSz));

		// lob type + (actual) lob size
		if (CPlatform == 0)
			structsz = 16;
		else
			structsz = 24;

		nextoffset = P_EVLOpnFrameOp_lobinfo + structsz;
		if (nextoffset % CShortSz == 0)
			P_EVLOpnFrameOp_udfindex = nextoffset;
		else
			P_EVLOpnFrameOp_udfindex = nextoffset
					+ (CShortSz - (nextoffset % CShortSz));

		// Six 2-byte counts and flags follow, then four 1-byte fields from phase to executemode.
		P_EVLOpnFrameOp_numargs = P_EVLOpnFrameOp_udfindex + CShortSz;
		P_EVLOpnFrameOp_numoutargs = P_EVLOpnFrameOp_numargs + CShortSz;
		P_EVLOpnFrameOp_numlocators = P_EVLOpnFrameOp_numoutargs + CShortSz;
		P_EVLOpnFrameOp_numrsltlocators = P_EVLOpnFrameOp_numlocators
				+ CShortSz;
		P_EVLOpnFrameOp_numUdts = P_EVLOpnFrameOp_numrsltlocators + CShortSz;
		P_EVLOpnFrameOp_GenFlags = P_EVLOpnFrameOp_numUdts + CShortSz;
		P_EVLOpnFrameOp_phase = P_EVLOpnFrameOp_GenFlags + CShortSz;
		P_EVLOpnFrameOp_paramstyle = P_EVLOpnFrameOp_phase + CCharSz;
		P_EVLOpnFrameOp_appcat = P_EVLOpnFrameOp_paramstyle + CCharSz;
		P_EVLOpnFrameOp_dataaccess = P_EVLOpnFrameOp_appcat + CCharSz;
		P_EVLOpnFrameOp_executemode = P_EVLOpnFrameOp_dataaccess + CCharSz;

		// Example on platform 0: executemode at 478 gives 479, rounded up to chartype at 480.
		nextoffset = P_EVLOpnFrameOp_executemode + CCharSz;
		if (nextoffset % CShortSz == 0)
			P_EVLOpnFrameOp_chartype = nextoffset;
		else
			P_EVLOpnFrameOp_chartype = nextoffset
					+ (CShortSz - (nextoffset % CShortSz));

		// Six 2-byte offsets follow, then tracedbid, traceid and authorizationid of two shorts
		// each.
		P_EVLOpnFrameOp_fncctxoffset = P_EVLOpnFrameOp_chartype + CShortSz;
		P_EVLOpnFrameOp_nameoffset = P_EVLOpnFrameOp_fncctxoffset + CShortSz;
		P_EVLOpnFrameOp_spfcnameoffset = P_EVLOpnFrameOp_nameoffset + CShortSz;
		P_EVLOpnFrameOp_packoffset = P_EVLOpnFrameOp_spfcnameoffset
				+ CShortSz;
		P_EVLOpnFrameOp_traceoffset = P_EVLOpnFrameOp_packoffset + CShortSz;
		P_EVLOpnFrameOp_extoffset = P_EVLOpnFrameOp_traceoffset + CShortSz;
		P_EVLOpnFrameOp_tracedbid = P_EVLOpnFrameOp_extoffset + CShortSz;
		P_EVLOpnFrameOp_traceid = P_EVLOpnFrameOp_tracedbid + (2 * CShortSz);
		P_EVLOpnFrameOp_authorizationid = P_EVLOpnFrameOp_traceid
				+ (2 * CShortSz);
		P_EVLOpnFrameOp_authversion = P_EVLOpnFrameOp_authorizationid
				+ (2 * CShortSz);
		P_EVLOpnFrameOp_retnull = P_EVLOpnFrameOp_authversion + CShortSz;
		P_EVLOpnFrameOp_cfunction = P_EVLOpnFrameOp_retnull + CCharSz;

		// cfunction spans SYSMAXUDFFILENAME + 1 = 35 bytes before argsoffset rounds to 2-byte
		// alignment; on platform 0 cfunction starts at 509 and argsoffset at 544.
		nextoffset = P_EVLOpnFrameOp_cfunction + SYSMAXUDFFILENAME + 1;
		if (nextoffset % CShortSz == 0)
			P_EVLOpnFrameOp_argsoffset = nextoffset;
		else
			P_EVLOpnFrameOp_argsoffset = nextoffset
					+ (CShortSz - (nextoffset % CShortSz));
		P_EVLOpnFrameOp_udtReservedBytes = P_EVLOpnFrameOp_argsoffset
				+ CShortSz;
		// udtReservedBytes spans 8 chars before the unused field.
		P_EVLOpnFrameOp_unused = P_EVLOpnFrameOp_udtReservedBytes + (8 * CCharSz);
	}

	/**
	 * Constructs an instance of UDFParmPassMem by mapping the shared buffer
	 * for the given file
	 */
	public UDFParmPassMem(String file, int pos) {
		// The file name is kept for log and error messages; pos goes to JServer.newSharedBuffer
		// unchanged.
		FileName = file;
		if (Loader.debug)
			Loader.log("UDFParmPassMem " + FileName);
		try {
			// In this branch the file is only opened and closed, so Buffer and ServBaseAddr stay
			// null.
			if (!PNET_MAPPING) {
				RandomAccessFile temp = new RandomAccessFile(FileName, "rw");
				if (Loader.debug)
					Loader.log("open complete 1.5");
				if (temp != null)
					temp.close();

			} else {

				// The byte order is set to little-endian right after mapping; every getInt,
				// getShort and getLong below depends on it, as do Pointer's byte order and the
				// pack methods.
				Buffer = JServer.newSharedBuffer(file, pos);// call JServer
				// native function
				// to create a
				// MappedByteBuffer
				Buffer.order(ByteOrder.LITTLE_ENDIAN);
				if (Loader.debug)
					Loader.log("mapped");
				// Server base address
				long baseAddr = JServer.GetBufferAddress(Buffer);// call
																			// JServer
																			// native
				// function to get
				// the Server Base
				// Address
				ServBaseAddr = new Pointer(baseAddr);	
				Buffer.position((int) P_ServBaseAddr);
				ServBaseAddr.putPointer();
				if (Loader.debug)
					Loader.log("Server2 baseAddress = " + baseAddr);

				BufferSize = Buffer.capacity();

				if (Loader.debug)
					Loader.printHex(ServBaseAddr.val, ServBaseAddr.val.length);
			}
		} catch (FileNotFoundException e) {
			// Failures are logged and rethrown as IllegalStateException, so no object is built
			// without its mapping.
			if (Loader.debug)
				Loader.log("UDFParmPassMem -- Exception:");
			Loader.log(e);
			throw new IllegalStateException("UDFParmPassMem: cannot map " + FileName, e);
		} catch (IOException e) {
			if (Loader.debug)
				Loader.log("UDFParmPassMem -- Exception:");
			Loader.log(e);
			throw new IllegalStateException("UDFParmPassMem: cannot map " + FileName, e);
		} catch (Exception e) {
			if (Loader.debug)
				Loader.log("UDFParmPassMem -- Exception:");
			Loader.log(e);
			throw new IllegalStateException("UDFParmPassMem: cannot map " + FileName, e);
		}
	} //public UDFParmPassMem(String file, int pos) {

	/**
	 * getBytes
	 */
	public void getBytes(int offset, byte[] barr, int dstOffset, int length) {
		// Copies length bytes from offset into barr at dstOffset and leaves the cursor at offset +
		// length; ByteBuffer throws BufferUnderflowException if fewer bytes remain and
		// IndexOutOfBoundsException if the array range is invalid.
		Buffer.position(offset);
		Buffer.get(barr, dstOffset, length);
	} //public void getBytes(int offset, byte[] barr, int dstOffset, int length) {

	/*
	 * getOffsetFromPointer
	 * 
	 * @return offset( int) of a pointer to an address within this UDFParmPassMem.
	 * 
	 * The pointer is read at position; its address is the Server Base Address
	 * plus the returned offset.
	 */
	public int getOffsetFromPointer(int position) {
		Pointer pt_ptr = new Pointer();
		Buffer.position(position);
		pt_ptr.getPointer();
		// A null pointer gives 0, because diffPointer returns early on address 0.
		return (int) pt_ptr.diffPointer(ServBaseAddr);
	} //public int getOffsetFromPointer(int position) {

	/**
	 * Writes at the current Buffer position, which the caller must set; the stored address is
	 * ServBaseAddr plus value. Example: base 0x10000 and value 0x80 store 0x10080 in CPointerSz
	 * bytes.
	 */
	public void putOffsetAsPointer(int value) {
		Pointer pt = new Pointer();
		pt.copyPointer(ServBaseAddr);
		pt.incPointer(value);
		pt.putPointer();
	}

	/**
	 * Finds the terminator first, then re-reads from offset, so the result excludes it. Latin-1
	 * strings end at one zero byte; any other char set is scanned in 2-byte units from offset and
	 * ends at the first 00 00 pair. Example: bytes 41 00 00 00 in 2-byte mode give i = 2 and
	 * return 41 00. The scan stops only at a terminator or at the buffer limit, where get throws
	 * BufferUnderflowException.
	 */
	public byte[] getCStrBytes(int offset, int charSet) {
		// Get a C string from the server
		byte[] nullTest = new byte[2];
		int i = 0;
		Buffer.position(offset);
		if (charSet != EVLLATIN1) {
			Buffer.get(nullTest);
			while (nullTest[0] != 0x00 || nullTest[1] != 0x00) {
				Buffer.get(nullTest);
				i += 2;
			}
		} else {
			byte test = Buffer.get();
			while (test != 0x00) {
				test = Buffer.get();
				i += 1;
			}
		}
		byte[] barr = new byte[i];
		Buffer.position(offset);
		Buffer.get(barr);
		return barr;
	} //public byte[] getCStrBytes(int offset, int charSet) {

	/**
	 * Reads exactly initlen bytes, then keeps those before the first zero byte; if none is zero,
	 * all initlen bytes come back. Example: initlen 5 and bytes 61 62 00 63 64 return 61 62.
	 */
	public byte[] getLatinStrBytes(int offset, int initlen) {
		byte[] barr = new byte[initlen];
		Buffer.position(offset);
		Buffer.get(barr);
		int i = 0;
		while (i < initlen && barr[i] != 0) {
			i++;
		}
		byte[] narr = new byte[i];
		System.arraycopy(barr, 0, narr, 0, i);
		return narr;
	} //public byte[] getLatinStrBytes(int offset, int initlen) {

	/**
	 * The scalar getters and setters below each move to their field's fixed offset and read or
	 * write one little-endian value, logging position and value when Loader.debug is set.
	 */
	public int getErrorReturn() {
		Buffer.position((int) P_ErrorReturn);
		int errRtrn = (int) Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.ErrorReturn: Position = "
					+ P_ErrorReturn + " GetVal = " + errRtrn);

		return errRtrn;
	} //public int getErrorReturn() {

	public void putErrorReturn(int i) {
		Buffer.position((int) P_ErrorReturn);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.ErrorReturn: Position = "
					+ P_ErrorReturn + " SetVal = " + i);
	} //public void putErrorReturn(int i) {

	public int getSecCmdStat() {
		Buffer.position((int) P_SecCmdStat);
		int i = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.SecCmdStat: Position = "
					+ P_SecCmdStat + " GetVal = " + i);
		return i;
	} //public int getSecCmdStat() {

	public void putSecCmdStat(int i) {
		Buffer.position((int) P_SecCmdStat);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.SecCmdStat: Position = "
					+ P_SecCmdStat + " SetVal = " + i);
	} //public void putSecCmdStat(int i) {

	public int getOsErrorCode() {
		Buffer.position((int) P_OsErrorCode);
		int osErr = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.OsErrorCode: Position = "
					+ P_OsErrorCode + " GetVal = " + osErr);
		return osErr;
	} //public int getOsErrorCode() {

	public void putOsErrorCode(int i) {
		Buffer.position((int) P_OsErrorCode);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.OsErrorCode: Position = "
					+ P_OsErrorCode + " SetVal = " + i);
	} //public void putOsErrorCode(int i) {

	public int getOperationCode() {
		Buffer.position((int) P_OperationCode);
		int opCode = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.OperationCode: Position = "
					+ P_OperationCode + " GetVal = " + opCode);
		return opCode;
	} //public int getOperationCode() {

	public void putOperationCode(int i) {
		Buffer.position((int) P_OperationCode);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.OperationCode: Position = "
					+ P_OperationCode + " SetVal = " + i);
	} //public void putOperationCode(int i) {

	/**
	 * ServerReqCode is an 8-byte block: a 4-byte Cls at its start, a 2-byte Kind right after it,
	 * and 2 bytes of padding.
	 */
	public int getServerReqCodeCls() {
		Buffer.position((int) P_ServerReqCode);
		int Cls = Buffer.getInt();
		if (Loader.debug)
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode
					+ " getCls = " + Cls);

		return Cls;
	} //public int getServerReqCodeCls() {

	public short getServerReqCodeKind() {
		Buffer.position((int) P_ServerReqCode + CIntSz);
		short Kind = Buffer.getShort();
		if (Loader.debug)
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode
					+ " getKind = " + Kind);
		return Kind;
	} //public short getServerReqCodeKind() {

	public void putServerReqCodeCls(int i) {
		Buffer.position((int) P_ServerReqCode);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode
					+ " putCls = " + i);
	} //public void putServerReqCodeCls(int i) {

	public void putServerReqCodeKind(short i) {
		Buffer.position((int) P_ServerReqCode + CIntSz);
		Buffer.putShort(i);
		if (Loader.debug)
			Loader.log("ServerReqCode: Position = " + P_ServerReqCode
					+ " putKind = " + i);
	} //public void putServerReqCodeKind(short i) {

	/**
	 * A pointer-wide field holding an offset: 4 bytes on platform 0, otherwise 8 bytes truncated
	 * to int on read, while the put method sign-extends the int to write 8 bytes.
	 * AppReqDataOffset, AuxDataOffset and freespace work the same way.
	 */
	public int getReqDataOffset() {
		Buffer.position((int) P_ReqDataOffset);
		if (CPlatform == 0)
			return (int) Buffer.getInt();
		else
			return (int) Buffer.getLong();
	} //public int getReqDataOffset() {

	public void putReqDataOffset(int offset) {
		Buffer.position((int) P_ReqDataOffset);
		if (CPlatform == 0)
			Buffer.putInt(offset);
		else
			Buffer.putLong(offset);
	} //public void putReqDataOffset(int i) {

	public int getAppReqDataOffset() {
		Buffer.position((int) P_AppReqDataOffset);
		if (CPlatform == 0)
			return (int) Buffer.getInt();
		else
			return (int) Buffer.getLong();

	} //public int getAppReqDataOffset() {

	public void putAppReqDataOffset(int offset) {
		Buffer.position((int) P_AppReqDataOffset);
		if (CPlatform == 0)
			Buffer.putInt(offset);
		else
			Buffer.putLong(offset);
	} //public void putAppReqDataOffset(int i) {

	public int getAuxDataOffset() {
		Buffer.position((int) P_AuxDataOffset);
		if (CPlatform == 0)
			return (int) Buffer.getInt();
		else
			return (int) Buffer.getLong();
	} //public int getAuxDataOffset() {

	public void putAuxDataOffset(int offset) {
		Buffer.position((int) P_AuxDataOffset);
		if (CPlatform == 0)
			Buffer.putInt(offset);
		else
			Buffer.putLong(offset);
	} //public void putAuxDataOffset(int i) {

	/**
	 * Fills result[0..13], so result needs at least 14 elements. It reads two unsigned chars,
	 * three unsigned shorts and an int, then two pointer-and-int pairs, then a third pointer
	 * followed by three ints; each pointer starts on a pointer boundary and becomes an offset from
	 * ServBaseAddr. Example with position 96: the header ends at 108, where the first pointer sits
	 * on platform 0, while platform 2 rounds it up to 112.
	 */
	public void getFNCTblSrvCtx(int[] result, int position) {

		Pointer ptr = new Pointer();
		Buffer.position(position);
		result[0] = Buffer.get() & 0xff;
		result[1] = Buffer.get() & 0xff;
		result[2] = Buffer.getShort() & 0xffff;
		result[3] = Buffer.getShort() & 0xffff;
		result[4] = Buffer.getShort() & 0xffff;
		result[5] = Buffer.getInt();

		// position follows the struct layout separately from the cursor so the padding can be
		// applied; the cursor is reset after each alignment.
		position += (2 * CCharSz) + (3 * CShortSz) + CIntSz;
		if (position % CPointerSz != 0)
			position += (CPointerSz - (position % CPointerSz));
		Buffer.position(position);

		ptr.getPointer();
		result[6] = ptr.diffPointer(ServBaseAddr);
		position += CPointerSz;
		// getPointer already moved the cursor to position + CPointerSz, so the int is read in
		// place.
		result[7] = Buffer.getInt();

		position += CIntSz;
		if (position % CPointerSz != 0)
			position += (CPointerSz - (position % CPointerSz));
		Buffer.position(position);

		ptr.getPointer();
		result[8] = ptr.diffPointer(ServBaseAddr);
		position += CPointerSz;
		result[9] = Buffer.getInt();

		position += CIntSz;
		if (position % CPointerSz != 0)
			position += (CPointerSz - (position % CPointerSz));
		Buffer.position(position);

		// No alignment after this pointer; the three ints follow it directly.
		ptr.getPointer();
		result[10] = ptr.diffPointer(ServBaseAddr);		
		result[11] = Buffer.getInt();
		result[12] = Buffer.getInt();
		result[13] = Buffer.getInt();

	} //public void getFNCTblSrvCtx(int[] result, int position) {

	public int getfreespace() {
		Buffer.position((int) P_freespace);
		if (CPlatform == 0)
			return Buffer.getInt();
		else
			return (int) Buffer.getLong();

	} //public int getfreespace() {

	public void putfreespace(int offset) {
		Buffer.position((int) P_freespace);
		if (CPlatform == 0)
			Buffer.putInt(offset);
		else
			Buffer.putLong(offset);
	} //public void putfreespace(int i) {

	public int getReqErrorCode() {
		Buffer.position((int) P_ReqErrorCode);
		int reqErrCod = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.ReqErrorCode: Position = "
					+ P_ReqErrorCode + " GetVal = " + reqErrCod);
		return reqErrCod;
	} //public int getReqErrorCode() {

	public void putReqErrorCode(int i) {
		Buffer.position((int) P_ReqErrorCode);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.ReqErrorCode: Position = "
					+ P_ReqErrorCode + " SetVal = " + i);
	} //public void putReqErrorCode(int i) {

	/**
	 * One byte, returned signed.
	 */
	public byte getAppCat() {
		Buffer.position((int) P_AppCat);
		byte appCat = Buffer.get();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.AppCat: Position = " + P_AppCat
					+ " GetVal = " + appCat);

		return appCat;
	} //public byte getAppCat() {

	/**
	 * At most 300 bytes, cut at the first zero byte.
	 */
	public byte[] getJarName() {
		byte[] barr = getLatinStrBytes(P_JarName, 300);
		if (Loader.debug) {
			String val = new String(barr, 0, barr.length);
			Loader.log("UDFParmPassMem_t.JarName: Position = " + P_JarName
					+ " GetVal = " + val);
		}
		return barr;
	} //public byte[] getJarName() {

	public int getexecutiontime() {
		Buffer.position((int) P_executiontime);
		int executiontime = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.executiontime: Position = "
					+ P_executiontime + " GetVal = " + executiontime);
		return executiontime;
	} //public int getexecutiontime() {

	public void putexecutiontime(int i) {
		Buffer.position((int) P_executiontime);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.executiontime: Position = "
					+ P_executiontime + " SetVal = " + i);
	} //public void putexecutiontime(int i) {

	public int getprfgrp() {
		Buffer.position((int) P_prfgrp);
		int prfgrp = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.prfgrp: Position = " + P_prfgrp
					+ " GetVal = " + prfgrp);
		return prfgrp;
	} //public int getprfgrp() {

	public void putprfgrp(int i) {
		Buffer.position((int) P_prfgrp);
		Buffer.putInt(i);
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.prfgrp: Position = " + P_prfgrp
					+ " SetVal = " + i);
	} //public void putprfgrp(int i) {

	public int getvtype() {
		Buffer.position((int) P_vtype);
		int vtype = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.vtype: Position = " + P_vtype
					+ " GetVal = " + vtype);
		return vtype;
	} //public int getvtype() {

	/**
	 * Always a 4-byte int, even where the layout gives Pin a pointer's width; getPout does the
	 * same.
	 */
	public int getPin() {
		Buffer.position((int) P_Pin);
		int Pin = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.Pin: Position = " + P_Pin
					+ " GetVal = " + Pin);
		return Pin;
	} //public int getPin() {

	public int getPout() {
		Buffer.position((int) P_Pout);
		int Pout = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.Pout: Position = " + P_Pout
					+ " GetVal = " + Pout);
		return Pout;
	} //public int getPout() {

	public int getJVersion() {
		Buffer.position((int) P_JVersion);
		int jvers = Buffer.getInt();
		if (Loader.debug)
			Loader.log("UDFParmPassMem_t.JVersion: Position = " + P_JVersion
					+ " GetVal = " + jvers);
		return jvers;
	}

	/**
	 * At most 255 bytes, cut at the first zero byte.
	 */
	public byte[] getJavaLibraryPath() {
		byte[] barr = getLatinStrBytes(P_JavaLibraryPath, 255);
		if (Loader.debug) {
			String val = new String(barr, 0, barr.length);
			Loader.log("UDFParmPassMem_t.JavaLibraryPath: Position = "
					+ P_JavaLibraryPath + " GetVal = " + val);
		}
		return barr;
	}

	/**
	 * op has a short's width in the layout, but only its first byte is read and masked to 0..255;
	 * with little-endian order that is the low byte.
	 */
	public int getEVLOpnFrameOp_op() { // EVLOpnFrameOp_t
		Buffer.position((int) P_EVLOpnFrameOp_op);
		int op = Buffer.get() & 0xff;
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_op: Position = " + P_EVLOpnFrameOp_op
					+ " GetVal = " + op);
		return op;
	}

	public byte getEVLOpnFrameOp_udftype() { // EVLOpnFrameOp_t
		Buffer.position((int) P_EVLOpnFrameOp_udftype);
		byte udftype = Buffer.get();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_udftype: Position = "
					+ P_EVLOpnFrameOp_udftype + " GetVal = " + udftype);
		return udftype;
	}

	/**
	 * Each half is read as a short and masked with 0xFFFF, so it comes back unsigned: bytes FF FF
	 * give 65535, not -1. getEVLOpnFrameOp_udfid, getEVLOpnFrameOp_tracedbid and
	 * getEVLOpnFrameOp_traceid work the same way.
	 */
	public int[] getEVLOpnFrameOp_dbid() { // Get the X_DbId in EVLOpnFrameOp_t
		int[] dbid = new int[2];
		short[] dbidShorts = new short[2];
		Buffer.position((int) P_EVLOpnFrameOp_dbid);
		dbidShorts[0] = Buffer.getShort();
		dbidShorts[1] = Buffer.getShort();
		dbid[0] = (int)dbidShorts[0] & 0xFFFF;
		dbid[1] = (int)dbidShorts[1] & 0xFFFF;
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_dbid: Position = "
					+ P_EVLOpnFrameOp_dbid + " GetVal = " + dbid[0] + ","
					+ dbid[1]);
		return dbid;
	}

	public int[] getEVLOpnFrameOp_udfid() {
		int[] udfid = new int[2];
		short[] udfidShorts = new short[2];
		Buffer.position((int) P_EVLOpnFrameOp_udfid);
		udfidShorts[0] = Buffer.getShort();
		udfidShorts[1] = Buffer.getShort();
		udfid[0] = (int)udfidShorts[0] & 0xFFFF;
		udfid[1] = (int)udfidShorts[1] & 0xFFFF;
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_udfid: Position = "
					+ P_EVLOpnFrameOp_udfid + " GetVal = " + udfid[0] + ","
					+ udfid[1]);
		return udfid;
	}

	public int getEVLOpnFrameOp_framesize() {
		Buffer.position((int) P_EVLOpnFrameOp_framesize);
		int frmsz = Buffer.getInt();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_framesize: Position = "
					+ P_EVLOpnFrameOp_framesize + " GetVal = " + frmsz);
		return frmsz;
	}

	/**
	 * Returned signed; packJavaStatck and getLobOutputRepr use it to size and index the frame's
	 * arrays.
	 */
	public short getEVLOpnFrameOp_numargs() {
		Buffer.position((int) P_EVLOpnFrameOp_numargs);
		short numargs = Buffer.getShort();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_numargs: Position = "
					+ P_EVLOpnFrameOp_numargs + " GetVal = " + numargs);
		return numargs;
	}

	public short getEVLOpnFrameOp_numoutargs() {
		Buffer.position((int) P_EVLOpnFrameOp_numoutargs);
		short numoutargs = Buffer.getShort();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_numoutargs: Position = "
					+ P_EVLOpnFrameOp_numoutargs + " GetVal = " + numoutargs);
		return numoutargs;
	}

	/**
	 * Masked to 0..65535 so that bit 15 does not make the value negative.
	 */
	public int getEVLOpnFrameOp_GenFlags() {
		Buffer.position((int) P_EVLOpnFrameOp_GenFlags);
		int gnflg = Buffer.getShort() & 0xffff;
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_GenFlags: Position = "
					+ P_EVLOpnFrameOp_GenFlags + " GetVal = " + gnflg);
		return gnflg;
	}

	public byte getEVLOpnFrameOp_phase() {
		Buffer.position((int) P_EVLOpnFrameOp_phase);
		byte phase = Buffer.get();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_phase: Position = "
					+ P_EVLOpnFrameOp_phase + " GetVal = " + phase);
		return phase;
	}

	public int getEVLOpnFrameOp_lobinfo_resultlobtype() {
		// the result lob type follows the first pointer-sized field of lobinfo
		int position = (int) P_EVLOpnFrameOp_lobinfo + CPointerSz + 0;
		Buffer.position(position);
		int resultlobType = Buffer.getInt();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_lobinfo_resultlobtype: Position = "
					+ position + " GetVal = " + resultlobType);
		return resultlobType;
	}

	public byte getEVLOpnFrameOp_paramstyle() {
		Buffer.position((int) P_EVLOpnFrameOp_paramstyle);
		byte Pstyle = Buffer.get();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_paramstyle: Position = "
					+ P_EVLOpnFrameOp_paramstyle + " GetVal = " + Pstyle);
		return Pstyle;
	}

	public byte getEVLOpnFrameOp_appcat() {
		Buffer.position((int) P_EVLOpnFrameOp_appcat);
		byte Appcat = Buffer.get();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_appcat: Position = "
					+ P_EVLOpnFrameOp_appcat + " GetVal = " + Appcat);
		return Appcat;
	}

	public byte getEVLOpnFrameOp_dataaccess() {
		Buffer.position((int) P_EVLOpnFrameOp_dataaccess);
		byte Dacess = Buffer.get();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_dataaccess: Position = "
					+ P_EVLOpnFrameOp_dataaccess + " GetVal = " + Dacess);
		return Dacess;
	}

	public byte getEVLOpnFrameOp_executemode() {
		Buffer.position((int) P_EVLOpnFrameOp_executemode);
		byte exemd = Buffer.get();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_executemode: Position = "
					+ P_EVLOpnFrameOp_executemode + " GetVal = " + exemd);
		return exemd;
	}

	public short getEVLOpnFrameOp_chartype() {
		Buffer.position((int) P_EVLOpnFrameOp_chartype);
		short chtd = Buffer.getShort();
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_chartype: Position = "
					+ P_EVLOpnFrameOp_chartype + " GetVal = " + chtd);
		return chtd;
	}

	public int[] getEVLOpnFrameOp_tracedbid() { // Get the trace database id in
												// EVLOpnFrameOp_t
		int[] trcid = new int[2];
		short[] trcidShorts = new short[2];
		Buffer.position((int) P_EVLOpnFrameOp_tracedbid);
		trcidShorts[0] = Buffer.getShort();
		trcidShorts[1] = Buffer.getShort();
		trcid[0] = (int)trcidShorts[0] & 0xFFFF;
		trcid[1] = (int)trcidShorts[1] & 0xFFFF;
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_tracedbid: Position = "
					+ P_EVLOpnFrameOp_tracedbid + " GetVal = " + trcid[0] + ","
					+ trcid[1]);
		return trcid;
	}

	public int[] getEVLOpnFrameOp_traceid() {
		int[] trcid1 = new int[2];
		short[] trcidShorts = new short[2];
		Buffer.position((int) P_EVLOpnFrameOp_traceid);
		trcidShorts[0] = Buffer.getShort();
		trcidShorts[1] = Buffer.getShort();
		trcid1[0] = (int)trcidShorts[0] & 0xFFFF;
		trcid1[1] = (int)trcidShorts[1] & 0xFFFF;
		if (Loader.debug)
			Loader.log("EVLOpnFrameOp_traceid: Position = "
					+ P_EVLOpnFrameOp_traceid + " GetVal = " + trcid1[0] + ","
					+ trcid1[1]);
		return trcid1;
	}

	/**
	 * FNCMAXNAMELEN + 5 = 35 bytes, the size of the cfunction field, cut at the first zero byte.
	 */
	public byte[] getEVLOpnFrameOp_cfunction() {
		byte[] barr = getLatinStrBytes(P_EVLOpnFrameOp_cfunction,
				FNCMAXNAMELEN + 5);
		if (Loader.debug) {
			String val = new String(barr, 0, barr.length);
			Loader.log("EVLOpnFrameOp_cfunction: Position = "
					+ P_EVLOpnFrameOp_cfunction + " GetVal = " + val);
		}
		return barr;
	}

	/**
	 * The first pointer-sized slot of the UDF frame holds the phase; only its low byte is
	 * returned.
	 */
	public byte getPhase() {
		Buffer.position((int) P_UDFFrame);
		Pointer phase = new Pointer();
		phase.getPointer();

		if (Loader.debug)
			Loader.log("getPhase: Position = " + P_UDFFrame + "  Val = "
					+ phase.getByteVal());
		return phase.getByteVal();
	}

	public void putPhase(byte phase) {
		Buffer.position((int) P_UDFFrame);
		// The byte is widened with sign extension and written pointer-wide. Example: phase 4 on
		// platform 0 writes 04 00 00 00; a negative byte also fills the higher bytes with FF.
		Pointer phasePtr = new Pointer(phase);
		phasePtr.putPointer();

		if (Loader.debug)
			Loader.log("putPhase: Position = " + P_UDFFrame + "  Val = "
					+ phasePtr.getByteVal());

	}

	/**
	 * A null array writes nothing. Output goes to P_UDFFrame + outdataoffset, moved past
	 * sizeofContxt bytes for udftype values outside the five listed. Example on platform 0 with
	 * outdataoffset 200: MgcTTUDF writes at P_UDFFrame + 200, MgcTTUDFAggr at P_UDFFrame + 240.
	 */
	public void putArgsOut(byte[] javaStack) {
		if (javaStack == null) {
			if (Loader.debug)
				Loader.log("putArgsOut:  data= null, size = 0 ");
			return;
		}

		byte udftype = getEVLOpnFrameOp_udftype();
		int positionInmem = P_UDFFrame + getEVLOpnFrameOp_outdataoffset();
		int size = javaStack.length;
		int udfsub_offset = 0;

		if (udftype != UDFParmPassMem.MgcTTUDF
				&& udftype != UDFParmPassMem.MgcTTUDT
				&& udftype != UDFParmPassMem.MgcTTUDM
				&& udftype != UDFParmPassMem.MgcTTUDFTblFnc
				&& udftype != UDFParmPassMem.MgcTTExtSP)
			positionInmem += sizeofContxt;
		
		Buffer.position(positionInmem);
		Buffer.put(javaStack, udfsub_offset, size);

		if (Loader.debug)
			Loader.log("putArgsOut:  size = " + javaStack.length
					+ "   Position = " + positionInmem);
		if (Loader.debug)
			Loader.printHex(javaStack, javaStack.length);
	}

	/**
	 * Copies eventObjSize bytes starting 4 bytes into the UDF frame, the same position getSemID
	 * copies semIdSize bytes from.
	 */
	public byte[] getSecSrvEvnt() {
		byte[] threadId = new byte[eventObjSize];
		if (Loader.debug) {
			Loader.log("P_JSVServerMemPath = "
					+ P_JSVServerMemPath);
			Loader.log("P_UserInfo = "
					+ P_UserInfo);
			Loader.log("P_Glop_Info = "
					+ P_Glop_Info);
			Loader.log("P_dummy = " + P_dummy);
			Loader.log("UDFFrame = " + P_UDFFrame);
		}
		int position = P_UDFFrame + 4;
		Buffer.position(position);
		Buffer.get(threadId);
		return threadId;
	}

	public byte[] getSemID() {
		byte[] SemID = new byte[semIdSize];
		int position = P_UDFFrame + 4;
		Buffer.position(position);
		Buffer.get(SemID);
		return SemID;
	}

    /**
     * Returns the prfgrp field's value.
     */
    public int getPDEResetSem() {
		int resetID = getprfgrp();	
		if (Loader.debug) {
			Loader.log("resetID = " + resetID);
		}
		return resetID;
	}

	/**
	 * Same value as getHybridThreadId.
	 */
	public int getSecSrvID() {
		return getHybridThreadId();
	}

	/**
	 * Only the first byte of the SecSrvIndex field is read, and it is sign-extended, so the result
	 * lies in -128..127.
	 */
	public int getHybridThreadId() {
		Buffer.position((int) P_SecSrvIndex);
		byte val = (byte) Buffer.get();
		if (Loader.debug)
			Loader.log("HybridThreadId:  position = " + P_SecSrvIndex
					+ " getVal = " + val);
		return val;
	}

	/**
	 * A 4-byte int at HybridServerPid, read and written without logging.
	 */
	public int getHybridServerPid() {
		Buffer.position((int) P_HybridServerPid);
		return (int) Buffer.getInt();
	}

	public void putHybridServerPid(int pid) {
		Buffer.position((int) P_HybridServerPid);
		Buffer.putInt(pid);
	}

	/**
	 * The pack methods write little-endian, the same order as the region. Example: packInt with
	 * 0x01020304 stores 04 03 02 01 at offset.
	 */
	public void packShort(byte[] barr, int offset, short sval) {
		barr[offset] = (byte) (sval & 0x00FF);
		barr[offset+1] = (byte) ((sval >> 8) & 0x00FF);	
	}
	
	public void packInt(byte[] barr, int offset, int ival) {
		barr[offset] = (byte) (ival & 0x000000FF);
		barr[offset+1] = (byte) ((ival >> 8) & 0x000000FF);
		barr[offset+2] = (byte) ((ival >> 16) & 0x000000FF);
		barr[offset+3] = (byte) ((ival >> 24) & 0x000000FF);
	}

	public void packLong(byte[] barr, int offset, long lval) {
		barr[offset] = (byte) (lval & 0x00000000000000FF);
		barr[offset+1] = (byte) ((lval >> 8) & 0x00000000000000FF);
		barr[offset+2] = (byte) ((lval >> 16) & 0x00000000000000FF);
		barr[offset+3] = (byte) ((lval >> 24) & 0x00000000000000FF);
		barr[offset+4] = (byte) ((lval >> 32) & 0x00000000000000FF);
		barr[offset+5] = (byte) ((lval >> 40) & 0x00000000000000FF);
		barr[offset+6] = (byte) ((lval >> 48) & 0x00000000000000FF);
		barr[offset+7] = (byte) ((lval >> 56) & 0x00000000000000FF);	
	}

	/**
	 * Builds one array from the frame in this order: a 10-byte header with udftype, phase and the
	 * raw context pointer; 11 four-byte ints holding lengths, offsets, the database id, data
	 * access and numargs; five variable strings; the argument type entries; the argument
	 * descriptors; and the input data. The string lengths are packed in the same order as the
	 * strings.
	 */
	public byte[] packJavaStatck() {
		Pointer tmpPointer = new Pointer();
		// This line logs even when Loader.debug is not set.
		Loader.log("Server3 baseAddress = ");
		if (Loader.debug)
			Loader.printHex(ServBaseAddr.val, ServBaseAddr.val.length);

		short numargs = getEVLOpnFrameOp_numargs();
		byte udftype = getEVLOpnFrameOp_udftype();
		int outdataoffset = getEVLOpnFrameOp_outdataoffset();
		int indataoffset = getEVLOpnFrameOp_indataoffset();
		// The number of input data bytes, from indataoffset to the end of the frame.
		int size = getEVLOpnFrameOp_framesize() - indataoffset;

		// fixed header, argument types, argument descriptors and input data
		int m_udfsub_data_size = 10 + (11 * CIntSz)
				+ (numargs * (CCharSz + CCharSz + CShortSz))
				+ (numargs * (CCharSz + CCharSz + (3 * CShortSz))) + size;

		// other udf types carry two more pointers ahead of the argument pointers
		int ptrSkip;
		if (udftype != UDFParmPassMem.MgcTTUDF
				&& udftype != UDFParmPassMem.MgcTTUDT
				&& udftype != UDFParmPassMem.MgcTTUDM
				&& udftype != UDFParmPassMem.MgcTTUDFTblFnc
				&& udftype != UDFParmPassMem.MgcTTExtSP) {
			ptrSkip = 2;
		} else {
			ptrSkip = 0;
		}
		// Frame slots are pointer-sized and counted from P_UDFFrame: slot argPtrs holds the output
		// pointer, argPtrs + 1 the input pointer, argPtrs + 4 and + 5 the two name strings,
		// argPtrs + 6 the argument descriptors. Example: numargs 3 with MgcTTUDF gives argPtrs 6,
		// so the column name pointer is slot 10, at P_UDFFrame + 40 on platform 0.
		int argPtrs = ptrSkip + 2 * numargs;

		int mptr = CPointerSz * (argPtrs + 4);
		tmpPointer.resetPointer();
		Buffer.position(mptr + P_UDFFrame);
		tmpPointer.getPointer();
		// The string pointer becomes a region offset and is read as a zero-terminated Latin-1
		// string, without its terminator.
		byte[] columnNameBytes = getCStrBytes(tmpPointer.diffPointer(ServBaseAddr), EVLLATIN1);

		mptr = CPointerSz * (argPtrs + 5);
		tmpPointer.resetPointer();
		Buffer.position(mptr + P_UDFFrame);
		tmpPointer.getPointer();
		byte[] collationNameBytes = getCStrBytes(tmpPointer.diffPointer(ServBaseAddr), EVLLATIN1);

		byte[] cfunctionBytes = getEVLOpnFrameOp_cfunction();
		byte[] javaLibraryPathBytes = getJavaLibraryPath();

		// The fixed part plus the exact lengths of the five byte strings.
		byte[] java_data = new byte[m_udfsub_data_size + (columnNameBytes.length
				+ collationNameBytes.length + cfunctionBytes.length
				+ javaLibraryPathBytes.length + JavFncPath.length)];

		java_data[0] = udftype;
		// getPhase returns the low byte of the frame's first slot.
		java_data[1] = getPhase();

		// Bytes from index 2 take the raw little-endian bytes of the second frame slot.
		Buffer.position(P_UDFFrame + CPointerSz);
		Buffer.get(java_data, 2, CPointerSz);

		int offset;
		// Zero-fills the header to 10 bytes: 4 filler bytes after a 4-byte pointer, none after an
		// 8-byte one.
		for (offset = 2 + CPointerSz; offset < 10; offset++) {
			java_data[offset] = '\0';
		}

		// The header ints start at byte 10 on every platform.
		packInt(java_data, offset, columnNameLenOf(columnNameBytes));
		offset += CIntSz;

		packInt(java_data, offset, cfunctionBytes.length);
		offset += CIntSz;

		packInt(java_data, offset, collationNameBytes.length);
		offset += CIntSz;

		packInt(java_data, offset, javaLibraryPathBytes.length);
		offset += CIntSz;

		packInt(java_data, offset, JavFncPath.length);
		offset += CIntSz;

		// The distance between the output and input data areas in the frame.
		packInt(java_data, offset, outdataoffset - indataoffset);
		offset += CIntSz;

		mptr = CPointerSz * (argPtrs + 1);
		tmpPointer.resetPointer();
		Buffer.position(mptr + P_UDFFrame);
		tmpPointer.getPointer();
		// The input pointer becomes an offset within the input data area; for other udftype values
		// one more pointer width is taken off, matching the pointer skipped when the input data is
		// copied below.
		int offset1 = tmpPointer.diffPointer(ServBaseAddr) - P_UDFFrame - indataoffset;
		if (udftype != UDFParmPassMem.MgcTTUDF
				&& udftype != UDFParmPassMem.MgcTTUDT
				&& udftype != UDFParmPassMem.MgcTTUDM
				&& udftype != UDFParmPassMem.MgcTTUDFTblFnc
				&& udftype != UDFParmPassMem.MgcTTExtSP)
			offset1 -= CPointerSz;
		packInt(java_data, offset, offset1);
		offset += CIntSz;

		mptr = CPointerSz * argPtrs;
		tmpPointer.resetPointer();
		Buffer.position(mptr + P_UDFFrame);
		tmpPointer.getPointer();
		// The output pointer as an offset within the output data area.
		packInt(java_data, offset, tmpPointer.diffPointer(ServBaseAddr) - P_UDFFrame - outdataoffset);
		offset += CIntSz;

		int[] DBID = getEVLOpnFrameOp_dbid();
		// The first 16-bit half becomes the high half. Example: dbid {1, 2} packs 65538.
		packInt(java_data, offset, (DBID[1] + (DBID[0] << 16)));
		offset += CIntSz;

		packInt(java_data, offset, getEVLOpnFrameOp_dataaccess());
		offset += CIntSz;

		// The signed short is widened to int before packing.
		packInt(java_data, offset, numargs);
		offset += CIntSz;

		System.arraycopy(columnNameBytes, 0, java_data, offset, columnNameBytes.length);
		offset += columnNameBytes.length;

		System.arraycopy(cfunctionBytes, 0, java_data, offset, cfunctionBytes.length);
		offset += cfunctionBytes.length;

		System.arraycopy(collationNameBytes, 0, java_data, offset, collationNameBytes.length);
		offset += collationNameBytes.length;

		System.arraycopy(javaLibraryPathBytes, 0, java_data, offset, javaLibraryPathBytes.length);
		offset += javaLibraryPathBytes.length;

		System.arraycopy(JavFncPath, 0, java_data, offset, JavFncPath.length);
		offset += JavFncPath.length;

		// Each argument type entry is two chars and a short, 4 bytes; numargs 3 copies 12 bytes
		// from udfargsoffset.
		int t_args_type_size = (numargs * (CCharSz + CCharSz + CShortSz));
		getBytes(getudfargsoffset(), java_data, offset, t_args_type_size);
		offset += t_args_type_size;

		mptr = CPointerSz * (argPtrs + 6);
		tmpPointer.resetPointer();
		Buffer.position(mptr + P_UDFFrame);
		tmpPointer.getPointer();
		int args_data_offset = tmpPointer.diffPointer(ServBaseAddr);
		// Each descriptor is two chars and three shorts, 8 bytes.
		int datasize = (numargs * (CCharSz + CCharSz + (3 * CShortSz)));
		getBytes(args_data_offset, java_data, offset, datasize);
		offset += datasize;

		offset1 = P_UDFFrame + indataoffset;
		// For other udftype values the input area's first pointer is not copied, so size -
		// CPointerSz bytes are taken and the last CPointerSz bytes of the array stay zero.
		if (udftype != UDFParmPassMem.MgcTTUDF
				&& udftype != UDFParmPassMem.MgcTTUDT
				&& udftype != UDFParmPassMem.MgcTTUDM
				&& udftype != UDFParmPassMem.MgcTTUDFTblFnc
				&& udftype != UDFParmPassMem.MgcTTExtSP) {
			// skip over the server pointer
			getBytes(offset1 + CPointerSz, java_data, offset, size - CPointerSz);
		} else {
			getBytes(offset1, java_data, offset, size);
		}
		
		if (Loader.debug) {
			Loader.log("Msg packed for JXSP is: ");
			Loader.printHex(java_data, java_data.length);
		}

		return java_data;
	}

	/**
	 * Returns the array length, which packJavaStatck packs as the column name length.
	 */
	private static int columnNameLenOf(byte[] columnNameBytes) {
		return columnNameBytes.length;
	}

	/**
	 * Same as putArgsOut.
	 */
	public void putJavaStackForOutput(byte[] javaStack) {
		putArgsOut(javaStack);
	}

	/**
	 * Reads the last argument's descriptor through the descriptor pointer, the same frame slot
	 * packJavaStatck reads at argPtrs + 6. The kind byte at descriptor offset 1 goes to
	 * lobtype[0], and only when it equals EVLCLOB is the short at offset 4 stored in lobSize[0];
	 * otherwise lobSize is left as it was.
	 */
	public void getLobOutputRepr(byte[] lobtype, short[] lobSize) {
		short numargs = getEVLOpnFrameOp_numargs();
		byte udftype = getEVLOpnFrameOp_udftype();
		int position = -1;
		int pos = CPointerSz * (numargs * 2 + 6);
		if (udftype != UDFParmPassMem.MgcTTUDF
				&& udftype != UDFParmPassMem.MgcTTUDT
				&& udftype != UDFParmPassMem.MgcTTUDM
				&& udftype != UDFParmPassMem.MgcTTUDFTblFnc
				&& udftype != UDFParmPassMem.MgcTTExtSP)
			pos += (CPointerSz * 2);
		Pointer tmpPointer = new Pointer();

		tmpPointer.resetPointer();
		Buffer.position(pos + P_UDFFrame);
		tmpPointer.getPointer();
		int qlst = tmpPointer.diffPointer(ServBaseAddr);
		// Descriptors are 8 bytes each; numargs 3 selects the one 16 bytes past the array start.
		qlst += (numargs - 1)
				* (CCharSz + CCharSz + (3 * CShortSz));
		position = qlst + CCharSz;
		Buffer.position(position);
		lobtype[0] = Buffer.get();
		if (lobtype[0] == UDFParmPassMem.EVLCLOB) {
			position = qlst + CCharSz + CCharSz + CShortSz;
			Buffer.position(position);
			lobSize[0] = Buffer.getShort();
		}
	}

	/**
	 * The counts sit at the end of the region: threads in the last 4 bytes before
	 * UDFServSFMemSize, VPROCs in the 4 bytes below that.
	 */
	public int getNumThreads() { 
		Buffer.position(UDFServSFMemSize - 4);
		return Buffer.getInt();
	}

	public int getNumVPROCs() { 
		Buffer.position(UDFServSFMemSize - 8);
		return Buffer.getInt();
	}

	/**
	 * Starts a downward walk: each getNextVPROC or getNextFD call steps back 8 bytes and reads 4,
	 * so each read is 4 bytes below the previous one. Example on platform 0: the first read is at
	 * 262128, past both counts, then 262124, 262120 and so on. The walk uses the shared cursor, so
	 * no other accessor may run between these calls.
	 */
	public void movFirstVprocLoc() {
		Buffer.position(UDFServSFMemSize - 4);
	}

	public int getNextVPROC() {
		Buffer.position(Buffer.position() - 2 * 4);
		return Buffer.getInt();
	}

	public int getNextFD() {
		Buffer.position(Buffer.position() - 2 * 4);
		return Buffer.getInt();
	}

	/**
	 * Reads 256 bytes from JLogPath and keeps those before the first zero byte, decoded with the
	 * platform default charset; an empty string gives null. The scan has no index bound, so those
	 * 256 bytes must hold a zero byte. getConMemPath and getMemPath do the same for their fields.
	 */
	public String getLogPath() {
		int index = 0;
		byte[] logPath = new byte[256];
		getBytes(P_JLogPath, logPath, 0, 256);
		while (logPath[index] != 0x00) {
			index++;
		}

		if (index > 0)
			return new String(logPath, 0, index);
		else
			return null;
	}
	
	public String getConMemPath() {
		int index = 0;
		byte[] rcvPath = new byte[256];
		getBytes(P_JSVServerMemPath, rcvPath, 0, 256);
		while (rcvPath[index] != 0x00) {
			index++;
		}

		if (index > 0)
			return new String(rcvPath, 0, index);
		else
			return null;
	}
	
	public String getMemPath() {
		int index = 0;
		byte[] rcvPath = new byte[256];
		getBytes(P_UDFServerMemPath, rcvPath, 0, 256);
		while (rcvPath[index] != 0x00) {
			index++;
		}

		if (index > 0)
			return new String(rcvPath, 0, index);
		else
			return null;
	}
	
	
	/**
	 * Maps a fixed file and packs one message; the two system properties the static block reads
	 * must be set, or the class does not load.
	 */
	public static void main(String[] args) {
		String fileName = new String("C:\\hyb_016383_000.smf");
		UDFParmPassMem pm = new UDFParmPassMem(fileName);
		pm.packJavaStatck();
	}



} //public class UDFParmPassMem {
