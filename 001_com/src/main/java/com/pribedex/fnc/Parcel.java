/*
 * Encodes and decodes a little-endian binary message, one field at a time, for exchange between
 * Java routines and their host. A Parcel built on a ByteArrayInputStream only reads and one built
 * on a ByteArrayOutputStream only writes; get calls and put calls share that one stream position,
 * so they must follow the message's field order. UDFArg_t holds a 12-byte argument descriptor
 * whose type, size, charset and precision bytes steer getString, getVarByte, getInterval and the
 * LOB readers. The LOB methods pack an FNC_OP code and locators into a request array and pass it
 * to FNCcall or, in hybrid mode, to the thread's FNCSecInt.
 */
package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.util.Calendar;

public class Parcel  {

	/**
	 * Jar name handed to loader.loadClass when putJdbcBlob and putJdbcClob fetch the driver's LOB
	 * class to read its locator.
	 */
	private static final String DriverFile = "terajdbc4.jar";

	/**
	 * Length cap used by putErrStr: a message of 200 or more characters is cut to its first 199
	 * and written with a maxlen of 200.
	 */
	public static final int MAXERRORMSG = 200;
	
	// media coding conventions

	static final int PclArr     = 0x80 ;

	/**
	 * Some codes share values across groups (PclJar and PclFloat are both 1, PclArgCount and
	 * PclbyteFix are both 5), so what a value means depends on where it is read.
	 */
	static final int PclJar = 0x1  ;
	static final int PclClass    = 0x2  ;
	static final int PclMethod    = 0x3  ;
	static final int PclArgCount = 0x5  ;
	static final int PclExecute  = 0x13 ;
	static final int Pclint      = 0x0b ;
	/**
	 * Each array code is its scalar code plus PclArr (0x80), so Pclintarr is 0x8b;
	 * UDFArg_t.getType ORs the same bit onto a scalar type byte.
	 */
	static final int Pclintarr   = PclArr + Pclint ;
	static final int PclFinish = 999;

	static final int PclcharFix  = 3   ;
	static final int PclcharFixarr  = PclArr + PclcharFix ;
	static final int PclcharVar  = 4   ;
	static final int PclcharVararr  = PclArr + PclcharVar ;
	static final int PclbyteFix  = 5   ;
	static final int PclbyteFixarr  = PclArr + PclbyteFix ;
	static final int PclbyteVar  = 6   ;
	static final int PclbyteVararr  = PclArr + PclbyteVar ;

	static final int Pclint8   = 8   ;
	static final int Pclint8arr = PclArr + Pclint8 ;
	static final int Pclint16  = 9   ;
	static final int Pclint16arr   = PclArr + Pclint16 ;
	static final int Pclint64  = 10  ;
	static final int Pclint64arr   = PclArr + Pclint64 ;

	static final int Pcldec    = 12  ;
	static final int Pcldecarr = PclArr + Pcldec ;
	static final int Pcldate   = 13  ;
	static final int Pcldatearr   = PclArr + Pcldate ;
	static final int Pcltime   = 14  ;

	static final int Pclansitime                 = 17  ;
	static final int Pclansitimearr              = PclArr + Pclansitime ;
	static final int Pclansitimestamp            = 18  ;
	static final int Pclansitimestamparr         = PclArr + Pclansitimestamp ;
	static final int PclInterval                 = 19  ;
	static final int PclIntervalarr              = PclArr + PclInterval ;
	static final int Pcldec128             = 20  ;
	static final int Pcldec128arr         = PclArr + Pcldec128 ;
	static final int PclFloat = 1;
	static final int PclFloatarr         = PclArr + PclFloat ;
	static final int PclBlob = 21;
	static final int PclBlobarr         = PclArr + PclBlob ;
	static final int PclClob = 22;
	static final int PclClobarr         = PclArr + PclClob ;
	static final int PclResultSet = 23;
	static final int PclResultSetArray         = PclArr + PclResultSet ;

	//Context

	static final int sizeofJdbcOID =   80;
	/**
	 * sizeofRepr matches the 8 bytes getEvlRepr returns; sizeofJdbcOID and sizeofHLAOID set the
	 * widths of the LOB request arrays built below.
	 */
	static final int sizeofRepr =   8;
	static final int sizeofInt =   4;
	static final int sizeofHLAOID =   52;
	static final int sizeofjlong =   8;



	/**
	 * The ordinal of each constant is written as byte 0 of a request array (FNC_LobCopy_OP is 17,
	 * FNC_JavaClientLobCopy_OP is 18), so reordering or inserting constants changes every code
	 * after that point.
	 */
	public enum FNC_OP
	{
		FNC_JSPLobOutPara_OP,
		FNC_JavaClientLocReq_OP,
		FNC_Trace_Write_OP,
		FNC_Trace_String_OP,
		FNC_UserAccount_OP,
		FNC_UserName_OP,
		FNC_UserId_OP,
		FNC_StatementNo_OP,
		FNC_Host_OP,
		FNC_SessionNo_OP,
		FNC_RequestNo_OP,
		FNC_GetPhase_OP,
		FNC_GetPhaseEx_OP,
		FNC_GetLobLength_OP,
		FNC_LobLoc2Ref_OP,
		FNC_LobRef2Loc_OP,
		FNC_LobClose_OP,
		FNC_LobCopy_OP,
		FNC_JavaClientLobCopy_OP,
		FNC_LobOpen_OP,
		FNC_LobRead_OP,
		FNC_LobAppend_OP,
		FNC_initTblCtx_OP,
		FNC_TblsetObject_OP,
		FNC_TblgetObject_OP,
		FNC_CtxsetObject_OP,
		FNC_CtxgetObject_OP,
		FNC_TblGetCtx_OP,
		FNC_GetContext_OP,
		FNC_AMPInfo_OP,
		FNC_TblGetNodeData_OP,
		FNC_initCtx_OP,
		FNC_Default_Connect_OP,
		FNC_ReadPipe_OP,
		FNC_WritePipe_OP,
		FNC_TblFirstParticipant_OP,
		FNC_TblOptOut_OP,
		FNC_TblAbort_OP,
		FNC_TblGetColDefs_OP,
		FNC_TblGetColDef_OP,
		FNC_TblControl_OP,
		FNC_TblsetCtrlCtx_OP,
		FNC_TblgetCtrlCtx_OP,
		FNC_GetQueryBand_OP,
		FNC_GetQueryBandPairs_OP,
		FNC_GetQueryBandValue_OP,
		FNC_GetJavaUDFOutputLobCrtContext_OP,
	} ;


	/**
	 * Count of bytes available when initSize() ran; getBuffSize subtracts the current count from
	 * it.
	 */
	int initSize = 0;
	/**
	 * Input Stream
	 */
	ByteArrayInputStream in;

	/**
	 * Output Stream 
	 */
	ByteArrayOutputStream out;	

	/**
	 * Class to represent the UDFArg
	 */
	public class UDFArg_t {
		/**
		 * Layout: bytes 0-3 come from setEvlUDFArg (0 is the kind, 2-3 a little-endian size),
		 * bytes 4-11 come from setRepr (5 the type, 6-7 the data size, 8 the charset, precision or
		 * zone, 9 the scale or range).
		 */
		byte[] data = new byte[12];

		/**
		 * Set when a LOB is read and compared by putBlob/putClob so that a copy is requested only
		 * if the returned LOB has a different locator.
		 */
		int locator = 0;

		int NullIndicator = 0 ;

		boolean isPrimitive=false;

		/**
		 * Copies repr into data[4..], so repr may hold at most 8 bytes; getRepr always passes
		 * exactly 8.
		 */
		public void setRepr(byte[] repr){

			int i ;
			for (i=0; i < repr.length; i++ )
			{
				data[i+4] = repr[i] ;
				if (Loader.debug)
					Loader.log("Bytes "+ repr[i]);
			}	

		}

		/**
		 * Returns a new array holding bytes 4-11, which getJdbcBlob and getJdbcClob place after
		 * the locator in their request.
		 */
		public byte[] getEvlRepr() {
			byte[] repr =  new byte[8];
			for(int i = 0; i < repr.length; i++){
				repr[i] = data[4+ i];
			}

			return repr;
		}

		/**
		 * Byte 8 is read as a signed byte; getPrecision and getTimezone read the same byte, and
		 * which meaning applies depends on the type.
		 */
		public int getCharSet(){
			return data[8];
		}

		/**
		 * Kinds 0 and 3 return the raw type byte; kind 6 returns PclResultSetArray (0x97); any
		 * other kind gets the array bit, so type 4 becomes 0x84 (PclcharVararr).
		 */
		public int getType(){
			if (data[0] == 0 || data[0] == 3)
				return data[5];
			else if (data[0] == 6)
				return Parcel.PclResultSetArray;
			else
				return (int) (data[5] | PclArr);
		}


		/**
		 * Applies the same kind-based mapping as getType only when funcReturnType is 26 or 27; for
		 * every other return type the raw type byte at data[5] is returned.
		 */
		public int getReturnType(int funcReturnType){
			if (funcReturnType == 26 || funcReturnType == 27)
				if (data[0] == 0 || data[0] == 3)
					return data[5];
				else if (data[0] == 6)
					return Parcel.PclResultSetArray;
				else
					return (int) (data[5] | PclArr);
			else
				return data[5];
		}

		public int getKind(){
			return data[0];
		}

		public void setKind(byte kind ){
			data[0] = kind;
		}

		/**
		 * Unsigned little-endian value of bytes 2-3; for example 0x10, 0x01 gives 16 + 256 = 272.
		 */
		public int getSize(){
			return (data[2] & 0xff) + ((data[3] & 0xff) << 8);
		}

		/**
		 * Only the first four bytes of EvlUDFArg are used, so the argument must have at least
		 * four; the representation half is left as it was.
		 */
		public void setEvlUDFArg(byte [] EvlUDFArg){
			data[0] = EvlUDFArg[0] ;
			data[1] = EvlUDFArg[1] ;
			data[2] = EvlUDFArg[2] ;
			data[3] = EvlUDFArg[3] ;
			if (Loader.debug){
				Loader.log("EvlUDFArg Bytes "+ data[0]);
				Loader.log("EvlUDFArg Bytes "+ data[1]);
				Loader.log("EvlUDFArg Bytes "+ data[2]);
				Loader.log("EvlUDFArg Bytes "+ data[3]);
			}


		}

		/**
		 * Bytes 6-7 as an unsigned little-endian count, which the readers use as the width of the
		 * field's area so that the stream lands on the next field.
		 */
		public int getDataSize(){
			return (data[6] & 0xff) + ((data[7] & 0xff) << 8);
		}

		/**
		 * Byte 9 is shared with getRange; getInterval reads it as the interval kind and the
		 * precision byte as two packed digits.
		 */
		public  int getScale(){
			return data[9];
		}

		public  int getPrecision(){
			return data[8];
		}

		public  int getTimezone(){
			return data[8];
		}

		public  int getRange(){
			return data[9];
		}

		public void setLocator(int locator){
			this.locator = locator;
		}

		public int getLocator(){
			return locator;
		}

		public void setNullInd(int nullIndicator){
			this.NullIndicator = nullIndicator;
		}

		public int getNullInd(){
			return NullIndicator;
		}
		public void setIsPrimitive(boolean b)
		{
			this.isPrimitive = b;
		}

		public boolean getIsPrimitive()
		{
			return this.isPrimitive;
		}
	}


	/**
	 * Construct a Parcel object for message passing, receiving message
	 * @param in input stream for receiving message
	 */
	public Parcel(ByteArrayInputStream in) {
		// The output stream stays null on this instance, so the put methods fail with
		// NullPointerException here.
		this.in = in;						
	}
	
	/**
	 * Call before reading fields so that getBuffSize can measure how far reading has advanced.
	 */
	public void initSize()   {
		initSize = in.available();
	}
	
	/**
	 * Bytes consumed since initSize(); for example 100 available then and 76 now gives 24.
	 */
	public int getBuffSize() {
		return (initSize - in.available());
	}
	
	/**
	 * Construct a parcel object for message passing. sending message
	 * @param out output stream for sending message
	 */
	public Parcel(ByteArrayOutputStream out) {
		// The input stream stays null here, so the get methods and skip, mark and reset cannot be
		// used on this instance.
		this.out = out;
	}	

	/**
	 * Get the next input parcel 
	 * @return int encoding defined for parcel
	 */
	public int getNextParcel() {
		// Returns the next byte as 0-255, or -1 once the stream is exhausted.
		int parcel;
		parcel = in.read();
		if (Loader.debug)
			Loader.log("Parcel: "+ parcel);
		return parcel;
	}
	
	/**
	 * OutputStream.write(int) keeps only the low eight bits, so 999 (PclFinish) goes out as 231.
	 */
	public void putParcel(int val){
		out.write(val);
		if (Loader.debug)
			Loader.log("output Parcel: "+ val);
	}

	/**
	 * Layout: a 4-byte length, then a reserved area of getDataSize() bytes of which the first len
	 * are data; with data size 20 and len 5 it reads 5 and skips 15. A length of zero or less
	 * returns a one-byte zero array and skips the whole area.
	 */
	public byte[] getVarByte(UDFArg_t gparam_t) throws IOException {
		byte[] varbyte = null;
		int len   = getInt();
		if (Loader.debug)
			Loader.log("getVarbyte len= "+ len);
		if (len > 0) {
			varbyte = new byte[len];
			try {
				in.read(varbyte);
			}
			catch(IOException e) {
				throw e;
			}
			if (Loader.debug) {
				for (int i=0; i< 3 && i<len; i++){
					Loader.log("varbyte[i]= "+ varbyte[i]);
				}
			}
			// The skip keeps the stream aligned to the next field even when the value is shorter
			// than its reserved area.
			skip((long) gparam_t.getDataSize() - len );
		} else {
			varbyte = new byte[1];
			skip((long) gparam_t.getDataSize());
		}					
		return varbyte;	
	}

	/**
	 * At the end of the stream read can fill fewer than length bytes, and the rest of buf stays
	 * zero.
	 */
	public byte[] getByteData(int length) throws IOException {
		byte[] buf = new byte[length];
		try {
			in.read(buf);
		}
		catch(IOException e) {
			throw e;
		}
		if (Loader.debug)
			Loader.log("byte: "+  buf);							
		return buf;	
	}

	/**
	 * UDFArg_t is an inner class and needs an enclosing Parcel, so callers get instances through
	 * this method.
	 */
	public Parcel.UDFArg_t getUDFArg_t(){
		return new UDFArg_t();
	}


	/**
	 * Consumes the next 8 bytes and stores them as the descriptor's representation half
	 * (data[4..11]).
	 */
	public void getRepr(UDFArg_t udfarg_t) throws IOException {
		byte[] buff = new byte[8];
		try {
			in.read(buff);
			udfarg_t.setRepr(buff);		 				
		}
		catch(IOException e) {
			Loader.log(e);
			throw e;			
		}			
	}

	/**
	 * Little-endian decode: bytes 01 02 00 00 give 1 + 2*256 = 513, and a high bit set in the last
	 * byte yields a negative int.
	 */
	public int getInt() throws IOException {
		int val ;
		byte[] buff = new byte[4];
		try {
			in.read(buff);
		}
		catch(IOException e) {
			throw e;			
		}
		if (Loader.debug)
			for (int i=0; i< 4; i++)
				Loader.log("getInt byte[i]= "+ buff[i]);
		val =  (buff[0] & 0xff) + ((buff[1] & 0xff) << 8) + ((buff[2] & 0xff) << 16) + ((buff[3] & 0xff) << 24);
		if (Loader.debug)
			Loader.log("Int: "+ val);							
		return val;			
	}


	/**
	 * The loop fills out1[3] down to out1[0] with bits 24 down to 0, so byte 0 gets the low byte,
	 * the same little-endian order getInt reads: 513 becomes 01 02 00 00.
	 */
	public void putInt(int val) throws IOException {
		byte[] out1 = new byte[4];
		int idx = 0;
		for (int i=24; i >= 0; i-=8) {
			out1[3-idx] =  (byte) (0xff & (val >> i));
			idx ++;
		}
		if (Loader.debug) {
			Loader.log("Int: "+ val);							
			for (int i=0; i< 4; i++)
				Loader.log("putInt byte[i]= "+ out1[i]);
		}
		try {
			out.write(out1);
		}
		catch(IOException e) {
			Loader.log(e);
			throw e;			
		}
		if (Loader.debug)
			Loader.log("putInt done.");
	}

	/**
	 * Always writes exactly maxlen bytes: a 3-byte value with maxlen 5 goes out as 3 data bytes
	 * and 2 zeros, and a longer value is cut to maxlen.
	 */
	public void putByteData(byte[] val, int maxlen) throws IOException {
		int len = val.length ;
		int mlen = len > maxlen  ? maxlen : len;
		byte[] out1 = new byte[maxlen];
		if (Loader.debug)
			Loader.log("putByteData mlen=" + mlen);
		try {		
			for (int i=0; i< mlen; i++)
				out1[i] =  val[i];
			out.write(out1);
		}
		catch(IOException e) {
			Loader.log(e);
			throw e;			
		}
	}

	/**
	 * Writes the count of bytes kept as a 4-byte int and then a zero-padded maxlen-byte area, the
	 * layout getVarByte reads when maxlen equals the data size.
	 */
	public void putVarByte(byte[] val, int maxlen) throws IOException {
		int len = val.length ;
		int mlen = len > maxlen  ? maxlen : len;
		byte[] out1 = new byte[maxlen];
		try {		
			putInt(mlen);
			for (int i=0; i< mlen; i++)
				out1[i] =  val[i];
			out.write(out1);
		}
		catch(IOException e) {
			throw e;			
		}
	}

	/**
	 * Precision up to 18 is read through getDec as a long; wider values are 16 little-endian
	 * bytes, reversed because BigInteger expects big-endian two's complement. The scale is then
	 * applied, so unscaled 12345 with scale 2 gives 123.45.
	 */
	public BigDecimal getBigDecimal(int precision, int scale) throws IOException {
		BigDecimal val;
		if (precision <= 18) {
			long dec = getDec(precision);
			val = BigDecimal.valueOf(dec, scale);
		} else {
			byte[] buff = new byte[16];
			try {
				in.read(buff);
			}
			catch(IOException e) {
				throw e;			
			}
			int len = buff.length ;
			byte[] out = new byte[len];
			for (int i=0; i< len; i++) 
				out[i] =  buff[len - 1 - i];
			BigInteger num = new BigInteger(out);
			val = new BigDecimal(num, scale);
		}
		if (Loader.debug)
			Loader.log("getBigDecimal.floatvalue: "+ val.floatValue());							
		return val;	
	}
	

	/**
	 * Field width by precision: 1-2 digits use 1 byte, 3-4 use 2, 5-9 use 4, 10-18 use 8, and any
	 * other precision, including zero or negative, falls to the first or last branch. getTimestamp
	 * and getTime pass 8 to read a 4-byte signed count.
	 */
	public long getDec(int precision) throws IOException {
		int literalLen ;
		if (precision <=2)
			literalLen = 1;
		else if (precision <=4 && precision >=3 ) 
			literalLen = 2;
		else if (precision <=9 && precision >= 5)
			literalLen = 4;
		else if (precision <= 18 && precision >=10)
			literalLen = 8;
		else
			literalLen = 16;
		byte[] buff = new byte[literalLen];
		long val = 0; 
		int totalByte = 0;
		try {
			in.read(buff);
		}
		catch(IOException e) {
			throw e;			
		}		
		for (int i=0; i< literalLen; i++) {
			val += ( (0xff & (long)buff[i]) << totalByte);
			totalByte += 8 ;
		}
		// Sign-extends widths under 8 by shifting the value to the top of the long and
		// arithmetic-shifting it back: one byte 0xFF assembles to 255 and becomes -1.
		if (literalLen < 8)
			val = (val << (64 - totalByte)) >> (64 - totalByte);
		if (Loader.debug)
			Loader.log("dec.len,unscaled: "+ literalLen + "," + val);							
		return val;			
	}

	
	/**
	 * Integral digits of val are compared with precision minus scale; 1234.5 (4 digits) into
	 * precision 5, scale 2 (3 digits) overflows, so pad zero bytes are written and jxsp gets the
	 * error state with errNo. Otherwise val is rounded HALF_UP to the target scale (1.235 at scale
	 * 2 becomes 1.24, unscaled 124) and written at getDec's width.
	 */
	public void putDec(JXSPExecution jxsp, BigDecimal val, int precision, int scale, int errNo, int pad) throws IOException {
		
		if (Loader.debug)
			Loader.log("putDec.floatvalue: "+ val.floatValue());							

		int integralScale1 = val.precision() - val.scale();
		int integralScale2 = precision - scale;
		
		if (integralScale1 > integralScale2) {
			byte[] buff = new byte[pad];
			try {
				out.write(buff);
			}
			catch(IOException e) {
				throw e;			
			}
			jxsp.SQLState = "39001";
			jxsp.ErrMsg = "TD:D:" + errNo ;
		} else {
		
		if (val.scale() != scale )
			val = val.setScale(scale, BigDecimal.ROUND_HALF_UP);
		int len;
		if (precision <=2)
			len = 1;
		else if (precision <=4 && precision >=3 ) 
			len = 2;
		else if (precision <=9 && precision >= 5)
			len = 4;
		else if (precision <= 18 && precision >=10)
			len = 8;
		else
			len = 16;
		// toByteArray gives minimal big-endian two's complement, which is reversed into
		// little-endian; for negatives out1 is prefilled with 0xFF so the unused high bytes carry
		// the sign: -1 at width 2 becomes FF FF and 300 becomes 2C 01.
		byte[] buff = val.unscaledValue().toByteArray();
		int lenin = buff.length;
		byte[] out1 = new byte[len];		
		if (val.signum() < 0)
			java.util.Arrays.fill(out1, (byte) 0xff);
		for (int i=0; i< lenin; i++) {
			out1[i] = buff[lenin - 1 - i];
		}
		
		try {
			out.write(out1);
		} catch(IOException e) {
			throw e;			
		}
		}
	}

	
	/**
	 * Layout: a 4-byte signed count of microseconds within the minute, a 2-byte little-endian
	 * year, then one byte each for month, day, hour and minute, and two zone bytes only when
	 * timeStampWithTZ is 1 (10 or 12 bytes).
	 */
	public java.sql.Timestamp getTimestamp(int timeStampWithTZ) throws IOException {
		int micros  = (int) getDec(8);
		
		byte[] buff = new byte[2];
		buff = getByteData(2);
		int year = (buff[0] & 0xff) + ((buff[1] & 0xff) << 8);
		
		int month = 0xff & (int)getByteData(1)[0];
		int day   = 0xff & (int)getByteData(1)[0];
		int hour  = 0xff & (int)getByteData(1)[0];
		int minute= 0xff & (int)getByteData(1)[0];		
		short hourTZ = 0, minuteTZ = 0; 
		if (timeStampWithTZ == 1) {
			hourTZ = (short) (0xff & (int)getByteData(1)[0]);
			minuteTZ = (short) (0xff & (int)getByteData(1)[0]);
		}
		
		java.sql.Timestamp tsWithMs = null;
							
		tsWithMs = Timestamp.getSqlTimestamp(year, month, day, hour,
				minute, micros, hourTZ, minuteTZ);
		
		if (Loader.debug)
			Loader.log("sql.Timestamp: "+ tsWithMs);							
		return tsWithMs;			
	}

	/**
	 * Splits val with a Calendar in the JVM's default zone and writes the same 10- or 12-byte
	 * layout that getTimestamp reads.
	 */
	public void putTimestamp(java.sql.Timestamp val, int timeStampWithTZ) throws IOException {
		if (Loader.debug)
			Loader.log("putTimestamp=" + val.toString());
		
		final Calendar localCalendar=java.util.Calendar.getInstance();
		
		localCalendar.setTime(val);
		short year= (short)localCalendar.get(Calendar.YEAR);
		byte month = (byte)(localCalendar.get(Calendar.MONTH)+1);
		byte day   = (byte)localCalendar.get(Calendar.DAY_OF_MONTH);
		byte hour  = (byte)localCalendar.get(Calendar.HOUR_OF_DAY);
		byte minute= (byte)localCalendar.get(Calendar.MINUTE);
		
		// Seconds and sub-second digits form one microsecond count: 45 seconds plus 123456789
		// nanos gives 45,000,000 + 123,456 = 45,123,456.
		int mSeconds = (localCalendar.get(Calendar.SECOND) * 1000000) + (val.getNanos() / 1000);

		byte[] buff;
		if (timeStampWithTZ == 0) 
			buff = new byte[10];
		else
			buff = new byte[12];
						
		int idx = 0;
		// Same little-endian packing as putInt, into bytes 0-3.
		for (int i = 24 ; i >= 0 ; i -= 8) {
			buff[3 - idx] =  (byte) (0xff & (mSeconds >> i));
			idx ++;
		}

		// Year high byte in buff[5] and low byte in buff[4], matching the little-endian read in
		// getTimestamp.
		buff[5] = (byte) (0xff & (year >> 8));
		buff[4] = (byte) (0xff & (year));
		buff[6] = (byte) (month);
		buff[7] = (byte) (day);
		buff[8] = (byte) (hour);
		buff[9] = (byte) (minute);
		if (timeStampWithTZ == 1) {
			buff[10] = (byte) 16;
			buff[11] = (byte) 0;
		}
		
		try {
			out.write(buff);
		}
		catch(IOException e) {
			throw e;			
		}
	}

	/**
	 * Layout: a 4-byte microsecond count, one byte each for hour and minute, and two zone bytes
	 * only when timeWithTZ is 1 (6 or 8 bytes).
	 */
	public java.sql.Time getTime(int timeWithTZ) throws IOException {
		int Micros  = (int) getDec(8);
		int hour  = 0xff & (int)getByteData(1)[0];
		int minute= 0xff & (int)getByteData(1)[0];
		short hourTZ=0, minuteTZ=0;
		if (timeWithTZ == 1) {
			hourTZ = (short) (0xff & (int)getByteData(1)[0]);
			minuteTZ = (short) (0xff & (int)getByteData(1)[0]);
		}

		java.sql.Time tsWithMs = null;
							
		tsWithMs = Time.getSqlTime( hour, minute, Micros, hourTZ, minuteTZ );
						
		if (Loader.debug)
			Loader.log("sql.Time: "+ tsWithMs);							
		return tsWithMs;								
	}

	/**
	 * Takes sub-second digits from Calendar milliseconds, so 30.250 seconds is sent as 30,250,000
	 * microseconds and anything finer than a millisecond is dropped.
	 */
	public void putTime(java.sql.Time tm, int timeWithTZ) throws IOException {
		if (Loader.debug)
			Loader.log("putTime=" + tm.toString());
		
		final Calendar localCalendar=java.util.Calendar.getInstance();
		localCalendar.setTime(tm);
		byte hour  = (byte)localCalendar.get(Calendar.HOUR_OF_DAY);
		byte minute= (byte)localCalendar.get(Calendar.MINUTE);
		int mSeconds = (localCalendar.get(Calendar.SECOND) * 1000000) + (localCalendar.get(Calendar.MILLISECOND) * 1000 );
				
		byte[] buff;
		if (timeWithTZ == 0) 
			buff = new byte[4+2];
		else
			buff = new byte[4+2+2];
			
		int idx = 0;
		for (int i = 24 ; i >= 0 ; i -= 8) {
			buff[3 - idx] =  (byte) (0xff & (mSeconds >> i));
			idx ++;
		}

		buff[4] = (byte) (hour);
		buff[5] = (byte) (minute);
		if (timeWithTZ == 1) {
			buff[6] = (byte) 16;
			buff[7] = (byte) 0;
		}
						
		try {
			out.write(buff);
		}
		catch(IOException e) {
			throw e;			
		}
	}

	/**
	 * The stored int is (year - 1900) * 10000 + month * 100 + day; adding 19000000 turns it into
	 * an eight-digit year-month-day number, whose last two digits are the day, the two before them
	 * the month, and the rest the year.
	 */
	public Date getDate() throws IOException {
		int teradate = getInt() + 19000000;
		int day =  teradate % 100;
		int month = (teradate / 100) % 100;
		int year =  teradate / 10000;
		Date val = Date.valueOf((new String(year + "-" + month + "-" + day )));
		if (Loader.debug)
			Loader.log("sql.Date: "+ val);							
		return val;	
	}

	/**
	 * Inverse of getDate: the year minus 1900 times 10000, plus month times 100 (Calendar months
	 * start at 0, hence the +1), plus the day, written with putInt.
	 */
	public void putDate(java.sql.Date val) throws IOException {
		if (Loader.debug)
			Loader.log("putDate=" + val.toString());
		
		final Calendar localCalendar=java.util.Calendar.getInstance();
		localCalendar.setTime(val);
		int year= localCalendar.get(Calendar.YEAR) - 1900;
		int month = localCalendar.get(Calendar.MONTH) + 1;
		int day   = localCalendar.get(Calendar.DAY_OF_MONTH);		
		int teradate = (year * 10000) + (month * 100) + day; 
		putInt(teradate);
	}

	/**
	 * Always consumes the full data size. For variable character types the text stops at the
	 * terminator: the first zero byte for charset 1, the first aligned zero pair for charset 2;
	 * any other charset returns null for those types. Charset 1 bytes go through LatinToUnicode
	 * and are then decoded as UTF-16LE, and charset 2 bytes are decoded directly; a fixed type
	 * with another charset also returns null.
	 */
	public String getString(UDFArg_t udfarg_t) throws IOException {
		
		int strLen = udfarg_t.getDataSize() ;		
		int CharSet = udfarg_t.getCharSet() ;
		
		if (Loader.debug)
			Loader.log("String length= "+ strLen + ",CharSet="+CharSet);							
		int i = 0;
		String val = null;
		try {
			byte[] buff = new byte[strLen];
			in.read(buff);
			byte[] buff1 = buff;

			if (udfarg_t.getType() == Parcel.PclcharVar || udfarg_t.getType() == Parcel.PclcharVararr ) { 
				if (CharSet == 1) {
					while ( i < strLen && buff[i] != (byte) 0x00 )
						i++;
				} else if (CharSet == 2) {
					while ( i < strLen && !(buff[i] == (byte) 0x00 && buff[i+1] == (byte) 0x00))
						i+=2;					 									
				} else {
					return val;
				}
				buff1 = new byte[i];
				for (int j= 0;  j < buff1.length ; j++)
					buff1[j] = buff[j];
				strLen = buff1.length;
			}
			
			switch (CharSet) {
      case 1 :  byte[] buff2 = TeraTranslate.LatinToUnicode(buff1, 0, strLen) ;
                val = new String(buff2, "UTF-16LE");
                break;
      case 2 :  val = new String(buff1,"UTF-16LE");
                break;
			}				
		}
		catch(IOException e) {
			Loader.log(e);
			throw e;			
		}
		if (Loader.debug)
			Loader.log("String ("+ val + ")");							
		return val;
	}

	/**
	 * Short messages are written with maxlen equal to their own length so they always fit; longer
	 * ones are cut to MAXERRORMSG - 1 characters, so both paths go through putStr's fitting branch
	 * with charset 1.
	 */
	public int putErrStr(JXSPExecution jxsp, String val) throws IOException  {
		if (val.length() < MAXERRORMSG)
			return putStr(jxsp, val, 1, val.length());
		else
			return putStr(jxsp, val.substring(0,MAXERRORMSG-1), 1, MAXERRORMSG);
	}
	
	/**
	 * maxlen counts bytes, so for charset 2 it is halved to characters (100 becomes 50). A fitting
	 * string is written with a terminator and the byte count is returned: len + 1 for charset 1, 2
	 * * len + 2 for charset 2. Charsets above 2 write nothing and return 0; zero or negative
	 * charsets write nothing and return -1.
	 */
	public int putStr(JXSPExecution jxsp, String val, int CharSet, int maxlen) throws IOException  {
		int outlen = 0;
		byte[] eos = new byte[2];
		eos[0] = (byte)0x00;
		eos[1] = (byte)0x00;
		
		if (CharSet > 2)  {
			return 0;
		}
		else {
			if (CharSet == 2)
				maxlen = maxlen/2;			
		}				
		int len = val.length() ;
		if (len <= maxlen) {
			if (Loader.debug)
				Loader.log("putStr CharSet=" + CharSet + ",length=" + val.length() + "(" + val + "),"
					+ "nlen=" + len);
			byte[] buff = null;
			try {
				switch (CharSet) {
				case 1:   buff = val.getBytes("UTF-16LE");
				          // LatinToUnicode's inverse receives all 2 * len bytes of the UTF-16LE
				          // encoding, and only its result is written, followed by one zero byte.
				          buff = TeraTranslate.UnicodeToLatin( buff,  0, 2*len  );
					      out.write(buff);
					      out.write(eos[0]);
					      outlen = len+1;
					      break;				
				case 2:   buff = val.getBytes("UTF-16LE");
					      out.write(buff, 0, 2 * len);
					      out.write(eos);
					      outlen = 2 * len + 2;
					      break;
				default:  outlen = -1;
					      break;
	            }
			}
			catch(IOException e) {
				throw e;			
			}
		} else {
			// An oversized string writes maxlen zero bytes instead of its text, sets the error
			// state on jxsp and returns maxlen.
			if (len > maxlen) {
				padding(maxlen);
				jxsp.SQLState = "39001";
		        jxsp.ErrMsg = "TD:F:";

			}
			outlen = maxlen;			
		}
		return outlen;
	}
	
	/**
	 * At end of stream read gives -1, which the cast turns into the byte 0xFF, the same as a real
	 * 0xFF.
	 */
	public byte getByte() throws IOException {
		return (byte)in.read();			
	}

	public void putByte(byte val) throws IOException {
		byte[] buff = new byte[1];
		buff[0] = val;
		if (Loader.debug)
			Loader.log("putByte=" + val);
		try {
			out.write(buff);
		}
		catch(IOException e) {
			throw e;			
		}
	}
	
	/**
	 * Little-endian: 0x34, 0x12 gives 0x1234 = 4660, and the cast makes FF FF read as -1.
	 */
	public short getShort() throws IOException {
		short val ;
		byte[] buff = new byte[2];
		try {
			in.read(buff);
		}
		catch(IOException e) {
			throw e;			
		}
		 val = (short) ((byteToInt(buff[0])) + (byteToInt(buff[1]) << 8 ));
		if (Loader.debug)
			Loader.log("Short: "+ val);							
		return val;			
	}
	
	/**
	 * Low byte first, matching getShort.
	 */
	public void putShort(short val) throws IOException {
		if (Loader.debug)
			Loader.log("putShort: "+ val);
		int b=0;
		byte[] out = new byte[2];
		out[b++] = (byte) (val >> 0);
		out[b++] = (byte) (val >> 8);
		try {
			this.out.write(out);
		}
		catch(IOException e) {
			throw e;			
		}

	}
	
	/**
	 * Reassembles the 8 little-endian bytes into IEEE 754 bits; putDouble writes the same order.
	 */
	public double getDouble() throws IOException {
		byte[] buff = new byte[8];
		try {
			in.read(buff);
		}
		catch(IOException e) {
			throw e;			
		}
		double val =  Double.longBitsToDouble((buff[0] & 0xffL) + ((buff[1] & 0xffL) << 8*1 ) + ((buff[2] & 0xffL) << 8*2 ) + ((buff[3] & 0xffL) << 8*3 ) 
				 + ((buff[4] & 0xffL) << 8*4) + ((buff[5] & 0xffL) << 8*5 ) + ((buff[6] & 0xffL) << 8*6 ) + ((buff[7] & 0xffL) << 8*7 ) );			
		
		if (Loader.debug)
			Loader.log("getDouble: "+ val);							
		return val;			
	}
	
	/**
	 * doubleToLongBits folds every NaN into one bit pattern, so NaN payloads are not preserved.
	 */
	public void putDouble(double val1) throws IOException {
		if (Loader.debug)
			Loader.log("putDouble: "+ val1);
		int b=0;
		long val= Double.doubleToLongBits(val1);
		byte[] out = new byte[8];
		out[b++] = (byte) (val >> 0);
		out[b++] = (byte) (val >> 8);
		out[b++] = (byte) (val >> 16);
		out[b++] = (byte) (val >> 24);
		out[b++] = (byte) (val >> 32);
		out[b++] = (byte) (val >> 40);
		out[b++] = (byte) (val >> 48);
		out[b++] = (byte) (val >> 56);
		try {
			this.out.write(out);
		}
		catch(IOException e) {
			throw e;			
		}

	}
	
	/**
	 * Little-endian, eight bytes, with masks so that negative bytes do not spread their sign into
	 * higher positions.
	 */
	public long getLong() throws IOException {
		long val;
		byte[] buff = new byte[8];
		try {
			in.read(buff);
		}
		catch(IOException e) {
			throw e;			
		}
		 val =   (0xffL &  (long) buff[0]) +
				((0xffL &  (long) buff[1]) << 8) +
				((0xffL &  (long) buff[2]) << 16) +
				((0xffL &  (long) buff[3]) << 24) +
				((0xffL &  (long) buff[4]) << 32) +
				((0xffL &  (long) buff[5]) << 40) +
				((0xffL &  (long) buff[6]) << 48) +
				((0xffL &  (long) buff[7]) << 56) ;

		if (Loader.debug) {
			Loader.log("getLong: "+ val);	
			for (int i = 0; i < buff.length ; i++)
				Loader.log("getLong b[]" + buff[i]);	
		}

		return val;			
	}
	
	/**
	 * The unsigned shift (>>>) and the byte cast keep exactly one byte per position, low byte
	 * first.
	 */
	public void putLong(long val) throws IOException {
		if (Loader.debug)
			Loader.log("putLong: "+ val);
		int b=0;
		byte[] out = new byte[8];
		out[b++] = (byte) (val >>> 0);
		out[b++] = (byte) (val >>> 8);
		out[b++] = (byte) (val >>> 16);
		out[b++] = (byte) (val >>> 24);
		out[b++] = (byte) (val >>> 32);
		out[b++] = (byte) (val >>> 40);
		out[b++] = (byte) (val >>> 48);
		out[b++] = (byte) (val >>> 56);
		if (Loader.debug)
			for (int i = 0; i < out.length ; i++)
				Loader.log("putLong b[]" + out[i]);
		try {
			this.out.write(out);
		}
		catch(IOException e) {
			throw e;			
		}

	}
	
	/**
	 * Masks off sign extension so a byte reads as 0-255.
	 */
	private int byteToInt(byte b) {
		return b & 0xff;
	}

	/**
	 * The range byte selects the field layout. The precision byte packs two digits: pre is the
	 * high nibble and scale the low one, so 0x46 gives pre 4 and scale 6. Leading fields keep
	 * their sign and trailing fields print as absolute values. An unknown range skips the data
	 * area, sets the error state and returns "".
	 */
	public String getInterval(JXSPExecution jxsp, UDFArg_t udfarg_t) throws IOException {

		String val = "";		
		int interval_type = udfarg_t.getRange() ;
		int precision = udfarg_t.getPrecision();
		int pre = precision / 16;
		int scale = precision % 16;
		if (Loader.debug)
			Loader.log("Interval Type: "+ interval_type);							
		String interval = "";
		try {
			switch(interval_type) {
			case 0:  // year
			case 17: // month
			case 34: // day
			case 51: // hour
			case 68: // minute
				val = Short.toString(getShort());				
				break;
			case 1: // year to month
				short year  = getShort();
			    short month = getShort();
			    interval = "%1$d-%2$02d";
			    Short [] args0 = {new Short(year),new Short((short)Math.abs(month))};
				interval = String.format(interval, (Object[])args0);
				val = interval;
				break;
			case 35: // day to hour
				short day  = getShort();
				short hour = getShort();
			    interval = "%1$d %2$02d";
			    Short [] args1 = {new Short(day),new Short((short)Math.abs(hour))};
				interval = String.format(interval, (Object[])args1);
				val = interval;
				break;
			case 36: // day to minute
				day    = getShort();
				hour   = getShort();
				short minute = getShort();
				// This layout carries 2 trailing filler bytes, matched by padding(2) in
				// putInterval.
				skip(2);
			    interval = "%1$d %2$02d:%3$02d";
			    Short [] args2 = {new Short(day),new Short((short)Math.abs(hour)),new Short((short)Math.abs(minute))};
				interval = String.format(interval, (Object[])args2);
				val = interval;
				break;
			case 37: // day to second
				// In this layout the 4-byte microsecond count comes before the day, hour and
				// minute shorts.
				int mSecond = (int)getInt();
				day    = getShort();
				hour   = getShort();
				minute = getShort();
			    // Width is the fraction digits plus a point and two integral digits: scale 6
			    // builds %09.6f, so 5.5 seconds prints as 05.500000.
			    interval = "%1$d %2$02d:%3$02d:%4$0" + ( scale > 0 ? (scale + 3) : (scale + 2) ) + "." +  scale + "f";
			    Object [] args3 = {new Short(day),new Short((short)Math.abs(hour)),new Short((short)Math.abs(minute)),new Double ((double)Math.abs(mSecond/1000000.0))};
				interval = String.format(interval, args3);
				val = interval;
				break;
			case 52: // hour to minute
				hour   = getShort();
				minute = getShort();
			    interval = "%1$d:%2$02d";
			    Short [] args4 = {new Short(hour),new Short((short)Math.abs(minute))};
				interval = String.format(interval, (Object[])args4);
				val = interval;
				break;
			case 53: // hour to second
				hour = getShort();
				minute   = getShort();
				mSecond = getInt();
			    interval = "%1$d:%2$02d:%3$0" + ( scale > 0 ? (scale + 3) : (scale + 2) ) + "." +  scale + "f";
			    Object [] args5 = {new Short(hour),new Short((short)Math.abs(minute)),new Double ((double)Math.abs(mSecond/1000000.0))};
				interval = String.format(interval, args5);
				val = interval;
				break;
			case 69: // minute to second
				mSecond = (int)getInt();
				minute = getShort();
			    interval = "%1$d:%2$0" + ( scale > 0 ? (scale + 3) : (scale + 2) ) + "." +  scale + "f";
			    Object [] args6 = {new Short(minute),new Double ((double)Math.abs(mSecond/1000000.0))};
				interval = String.format(interval, args6);
				val = interval;
				break;
			case 85: // second
				mSecond = (int)getInt();
				short second = getShort();
			    // Here pre sets the total width and scale the fraction digits: pre 2, scale 3
			    // formats 7.25 as 7.250, since a width narrower than the text adds no padding.
			    interval = "%1$0" + pre + "." +  scale + "f";
			    Object [] args7 = {new Double ((double)second  +  ( (double) mSecond / 1000000.0 ))};
			    interval = String.format(interval, args7);
				val = interval;
				break;
			default : skip((long)udfarg_t.getDataSize());
			jxsp.SQLState = "39001";
			jxsp.ErrMsg = "TD:3:Error 3 encountered." ;
			}
		}
		catch(IOException e) {
			Loader.log(e);
			throw e;			
		}		
		if (Loader.debug)
			Loader.log("Interval String ("+ val + ")");							
		return val;	
		
	}

	/**
	 * Parses the text forms produced by getInterval back into the same byte layouts, giving
	 * trailing fields the sign of the leading one, so -3-05 writes year -3 and month -5.
	 * IOExceptions propagate; any other exception (bad number, missing separator) writes pad zero
	 * bytes and sets the error state with errNo.
	 */
	public void putInterval(JXSPExecution jxsp, String val, int interval_type, int errNo, int pad ) throws IOException {
		if (Loader.debug)
			Loader.log("putInterval=(" + val + ")");
		try {
		    int minute=0, mSecond=0;
		    short short1 = 0, short2 = 0, second = 0;
		    switch(interval_type) {
			case 0:  // year
			case 17: // month
			case 34: // day
			case 51: // hour
			case 68: // minute
				putShort(Short.parseShort(val)); break;
			case 1: // year to month
				// lastIndexOf keeps a leading minus sign with the year, since the separator is the
				// last hyphen.
				short1 = Short.parseShort(val.substring(0,val.lastIndexOf('-'))) ;
		    	short2 = Short.parseShort(val.substring(val.lastIndexOf('-')+1));
		    	if (short1 < 0) {
			        short2 *= -1;			    		
		    	}
			    putShort(short1);
			    putShort(short2);
			    break;
			case 35: // day to hour
				short1 = Short.parseShort(val.substring(0,val.indexOf(' '))) ;
			    short2 = Short.parseShort(val.substring(val.indexOf(' ')+1));
			    if (short1 < 0) {
			        short2 *= -1;			    		
		    	}
			    putShort(short1);
			    putShort(short2);
			    break;
			case 36: // day to minute
				short1 = Short.parseShort(val.substring(0,val.indexOf(' '))) ;
				short2 = Short.parseShort(val.substring(val.indexOf(' ')+1,val.indexOf(':'))) ;
				minute = Short.parseShort(val.substring(val.indexOf(':')+1)) ;
				putShort(short1);
				if (short1 < 0) {
			        short2 *= -1;
			        minute *= -1;			    		
		    	}
			    putShort(short2);
			    putShort((short)minute);
			    padding(2);
			    break;
			case 37: // day to second
			    short1 = Short.parseShort(val.substring(0,val.indexOf(' '))) ;
				short2 = Short.parseShort(val.substring(val.indexOf(' ')+1,val.indexOf(':'))) ;
				int second1 = val.indexOf(':',val.indexOf(':')+1);
				minute = Short.parseShort(val.substring(val.indexOf(':')+1,second1)) ;
				// Seconds text becomes rounded microseconds: 05.5 gives 5,500,000.
				mSecond = (int)Math.round(Double.parseDouble(val.substring(second1+1)) * 1000000.0);
				if (short1 < 0) {
			        short2 *= -1;
			        minute *= -1;			    		
			        mSecond *= -1;
		    	}
				putInt(mSecond);
			    putShort(short1);
			    putShort(short2);
			    putShort((short)minute);
			    break;
			case 52: // hour to minute
				short1 = Short.parseShort(val.substring(0,val.indexOf(':'))) ;
				minute = Short.parseShort(val.substring(val.indexOf(':')+1)) ;
				if (short1 < 0) {
					minute *= -1;			    		
		    	}
			    putShort(short1);
			    putShort((short)minute);
			    break;
			case 53: // hour to second
				short1= Short.parseShort(val.substring(0,val.indexOf(':'))) ;
				int index = val.indexOf(':',val.indexOf(':')+1);
				minute = Short.parseShort(val.substring(val.indexOf(':')+1,index)) ;
				mSecond = (int)Math.round(Double.parseDouble(val.substring(index+1)) * 1000000.0);
				if (short1 < 0) {
			        minute *= -1;
			        mSecond *= -1;			    		
		    	}
				putShort(short1);
			    putShort((short)minute);
			    putInt(mSecond);
			    break;
			case 69: // minute to second
				minute= Short.parseShort(val.substring(0,val.indexOf(':'))) ;
				mSecond = (int)Math.round(Double.parseDouble(val.substring(val.indexOf(':')+1)) * 1000000.0);
				if (minute < 0) {
					mSecond *= -1;			    		
		    	}
				putInt(mSecond);
			    putShort((short)minute);			    
			    break;
			case 85: // second
				if (val.indexOf('.') >= 0) { 
					double second2 = Double.parseDouble(val)  ;					
					// Splits the scaled product by integer division and remainder: 12.345678 gives
					// second 12 and mSecond 345678; the long cast truncates rather than rounds.
					second = (short)((int)((long)(second2 * 1000000.0) / (long) 1000000));
					mSecond = (int)((long)(second2 * 1000000.0) % (long)1000000);
					putInt(mSecond);
					putShort(second);								
				} else {
					mSecond = 0;
					putInt(mSecond);
					putShort(Short.parseShort(val));	    					
				}				
				break;
			// An unknown kind still writes pad bytes so the output keeps the width the receiver
			// expects.
			default : padding(pad);
			jxsp.SQLState = "39001";
			jxsp.ErrMsg = "TD:3:Error 3 encountered." ;
			}
		}
		catch(IOException e) {
			throw e;			
		}
		catch(Exception e) {
			padding(pad);
			jxsp.SQLState = "39001";
		    jxsp.ErrMsg = "TD:E:"+ errNo;
		}
	}

	
	/**
	 * The field is a 4-byte locator followed by the rest of the data area, which is skipped. The
	 * locator is kept in udfarg_t for putBlob. With EvlOutType 27 and kind 2 or 5 the method
	 * returns null, but the stream still advances past the field.
	 */
	public java.sql.Blob getBlob(UDFArg_t udfarg_t, int EvlOutType) throws IOException {
		int locator = getInt();		
		udfarg_t.setLocator(locator);
		if (Loader.debug)
			Loader.log("getBlob.Locator=: "+ locator);
		Blob result;
		if (EvlOutType == 27 && (udfarg_t.getKind() == 2 || udfarg_t.getKind() == 5)) {
			skip(udfarg_t.getDataSize() - 4);
			return null;
		}
			
		result = new Blob(locator);
		skip(udfarg_t.getDataSize() - 4);
		return result;		
	}

	
	/**
	 * Does nothing when the Blob being returned has the locator that was read. Otherwise, in
	 * hybrid mode the copy goes to the thread's FNCSecInt (nothing happens if there is none); else
	 * a 9-byte request holds FNC_LobCopy_OP at byte 0, the old locator little-endian in bytes 1-4
	 * and the new one in bytes 5-8. The cast requires this package's Blob class.
	 */
	public void putBlob(UDFArg_t udfarg_t, java.sql.Blob paraClob) throws IOException {
		int oldLocator = udfarg_t.getLocator();
		int newLocator = ((Blob)paraClob).Locator();
		if (Loader.debug)
			Loader.log("putBlob.oldLocator=: "+ oldLocator + ",newLocator=" + newLocator);
		if (oldLocator != newLocator) {
			if (JServer.on_hybrid)
			{
				FNCSecInt fnc0 = ServerThread.getThreadFNCSecInt() ;
				if (fnc0 != null){					
					fnc0.FNC_LobCopy_V(oldLocator, newLocator );							
				}			
			}
			else
			{
				byte[] request = new byte[9];
				request[0] = new Integer(Parcel.FNC_OP.FNC_LobCopy_OP.ordinal()).byteValue();
				int idx = 0;
				for (int i=24; i >= 0 ; i-=8) {
					request[4 - idx] =  (byte) (0xff & (oldLocator >> i));
					idx ++;
				}
				idx = 0;
				for (int i=24; i >= 0 ; i-=8) {
					request[8 - idx] =  (byte) (0xff & (newLocator >> i));
					idx ++;
				}
				FNCcall FNCFn = new FNCcall();	
				FNCFn.wrapper_FNC_function(request) ;
			}
		}
		
	}

	/**
	 * Kinds 2 and 5 return null after skipping the field. Otherwise the request is 93 bytes: the
	 * op at byte 0, the little-endian locator at bytes 1-4, the 8 representation bytes at 5-12,
	 * and 80 bytes from 13 on, which are read back from the same array after the call and handed
	 * to roles.getJdbcBlob.
	 */
	public java.sql.Blob getJdbcBlob(JdbcDbs roles, Loader loader, UDFArg_t udfarg_t) throws IOException {
		byte [] repr = udfarg_t.getEvlRepr();
		int locator = getInt();		
			
		udfarg_t.setLocator(locator);
				
		if (udfarg_t.getKind() == 2 || udfarg_t.getKind() == 5) {
			skip(udfarg_t.getDataSize() - 4);
			return null;
		}
		else {
			
			byte[] request = new byte[5 + sizeofRepr + sizeofJdbcOID];
			byte[] outOID =  new byte[sizeofJdbcOID];
			
			request[0] = new Integer(Parcel.FNC_OP.FNC_JavaClientLocReq_OP.ordinal()).byteValue();
			
			int idx = 0;
			for (int i=24; i >= 0 ; i-=8) {
				request[4 - idx] =  (byte) (0xff & (locator >> i));
				idx ++;
			}

			for (int i=0; i < sizeofRepr; i++) {
				request[5 + i] =  repr[i];
			}
			
			FNCcall FNCFn = new FNCcall();	
			FNCFn.wrapper_FNC_function(request) ;
			
			for (int i=0; i < sizeofJdbcOID; i++) {
				outOID[i] =  request[13 + i];
			}
		
			java.sql.Blob Value;

			Value = roles.getJdbcBlob(loader, outOID);

			skip(udfarg_t.getDataSize() - 4);
			return Value;
		}

	}

	/**
	 * The driver's getLocator result must hold at least 60 bytes: bytes 8-59 (52 of them) go into
	 * the request after FNC_JavaClientLobCopy_OP and the stored locator, giving a 57-byte request.
	 */
	public void putJdbcBlob(Loader loader, UDFArg_t udfarg_t, java.sql.Blob Value) throws Exception {
				
		byte [] HLAOID = null ;
			
		try{
			// The driver class is loaded reflectively through the loader from DriverFile. Failures
			// are logged in debug mode and rethrown.
			HLAOID = (byte[])loader.loadClass("com.pribedex.jdbc.Blob", DriverFile, true).getDeclaredMethod("getLocator").invoke(Value);
		}
		catch(Exception e) {
			if (Loader.debug)
				Loader.log(e);
			throw e;
		}
		
		int locator = udfarg_t.getLocator();

		byte[] request = new byte[5 + sizeofHLAOID];
		
		request[0] = new Integer(Parcel.FNC_OP.FNC_JavaClientLobCopy_OP.ordinal()).byteValue();
		
		int idx = 0;
		for (int i=24; i >= 0 ; i-=8) {
			request[4 - idx] =  (byte) (0xff & (locator >> i));
			idx ++;
		}
		
		idx = 0;
		for (int i=0; i < sizeofHLAOID; i++) {
			request[5 + idx] =  HLAOID[8 + i];
			idx++;
		}
		FNCcall FNCFn = new FNCcall();	
		FNCFn.wrapper_FNC_function(request) ;
	}

	/**
	 * Same field layout and null rule as getBlob; the charset byte from the descriptor is also
	 * passed to the Clob.
	 */
	public java.sql.Clob getClob(UDFArg_t udfarg_t, int EvlOutType) throws IOException {
		int locator = getInt();		
		udfarg_t.setLocator(locator);
		Clob result;
		
		if (EvlOutType == 27 && (udfarg_t.getKind() == 2 || udfarg_t.getKind() == 5)) {
			skip(udfarg_t.getDataSize() - 4);
			return null;
		}
		else {
			int CharSet = udfarg_t.getCharSet() ;
			
			result = new Clob(locator, CharSet);

			skip(udfarg_t.getDataSize() - 4);
			return result;
		}		
	}

	
	/**
	 * Same copy decision and 9-byte request as putBlob; the cast requires this package's Clob
	 * class.
	 */
	public void putClob(UDFArg_t udfarg_t, java.sql.Clob paraClob) throws IOException {
		int oldLocator = udfarg_t.getLocator();
		int newLocator = ((Clob)paraClob).Locator();
		if (oldLocator != newLocator) {
			if (JServer.on_hybrid)
			{
				FNCSecInt fnc0 = ServerThread.getThreadFNCSecInt() ;
				if (fnc0 != null){					
					fnc0.FNC_LobCopy_V(oldLocator, newLocator );						
				}			
			}
			else
			{
				byte[] request = new byte[9];
				request[0] = new Integer(Parcel.FNC_OP.FNC_LobCopy_OP.ordinal()).byteValue();
				int idx = 0;
				for (int i=24; i >= 0 ; i-=8) {
					request[4 - idx] =  (byte) (0xff & (oldLocator >> i));
					idx ++;
				}
				idx = 0;
				for (int i=24; i >= 0 ; i-=8) {
					request[8 - idx] =  (byte) (0xff & (newLocator >> i));
					idx ++;
				}

				if (Loader.debug)
					Loader.log("putClob.oldLocator=: "+ oldLocator + ",newLocator=" + newLocator);

				FNCcall FNCFn = new FNCcall();	
				FNCFn.wrapper_FNC_function(request) ;
			}
		}
		
	}

	/**
	 * Builds the same 93-byte request as getJdbcBlob and reads bytes 13-92 back after the call to
	 * build the value through roles.getJdbcClob.
	 */
	public java.sql.Clob getJdbcClob(JdbcDbs roles, Loader loader, UDFArg_t udfarg_t) throws IOException {
		
		byte[] repr = udfarg_t.getEvlRepr();
		int locator = getInt();		

		udfarg_t.setLocator(locator);
			
		if (Loader.debug)
			Loader.log("getClob.Locator=: "+ locator);
		
		if (udfarg_t.getKind() == 2 || udfarg_t.getKind() == 5) {
			skip(udfarg_t.getDataSize() - 4);
			return null;
		}
		else {
			
			byte[] request = new byte[5 + sizeofRepr + sizeofJdbcOID];
			byte[] outOID =  new byte[sizeofJdbcOID];
			
			request[0] = new Integer(Parcel.FNC_OP.FNC_JavaClientLocReq_OP.ordinal()).byteValue();
			
			int idx = 0;
			for (int i=24; i >= 0 ; i-=8) {
				request[4 - idx] =  (byte) (0xff & (locator >> i));
				idx ++;
			}


			for (int i = 0; i < sizeofRepr; i++) {
				request[5 + i] =  repr[i];
			}
			if (Loader.debug)
				Loader.log("getClob.evlOID[1]=: "+ request[1]);
			FNCcall FNCFn = new FNCcall();	
			FNCFn.wrapper_FNC_function(request) ;
			if (Loader.debug)
				Loader.log("after FNC_function.evlOID[1]=: "+ request[1]);
			
			for (int i=0; i < sizeofJdbcOID; i++) {
				outOID[i] =  request[13 + i];
			}
			if (Loader.debug)
				Loader.log("getClob.evlOID[13]=" + request[13] + ",getClob.outOID[0]=: "+ outOID[0]);

			java.sql.Clob Value;

			Value = roles.getJdbcClob(loader, outOID);

			skip(udfarg_t.getDataSize() - 4);
			return Value;
		}
	}

	/**
	 * Mirrors putJdbcBlob with the driver's Clob class: bytes 8-59 of its locator go into a
	 * 57-byte request that also carries the stored locator.
	 */
	public void putJdbcClob(Loader loader, UDFArg_t udfarg_t, java.sql.Clob Value) throws Exception {
		byte [] HLAOID = null ;
			
		try{
			HLAOID = (byte[])loader.loadClass("com.pribedex.jdbc.Clob", DriverFile, true).getDeclaredMethod("getLocator").invoke(Value);
		}
		catch(Exception e) {
			if (Loader.debug)
				Loader.log(e);
			throw e;
		}
		
		int OldLocator = udfarg_t.getLocator();
		if (Loader.debug)
			Loader.log("putJdbcClob.oldLocator=: "+ OldLocator + ",jdbcLocator[8]=" + HLAOID[8]);
		byte[] request = new byte[5 + sizeofHLAOID];
		
		request [0] = new Integer(Parcel.FNC_OP.FNC_JavaClientLobCopy_OP.ordinal()).byteValue();
		
		int idx = 0;
		for (int i=24; i >= 0 ; i-=8) {
			request[4 - idx] =  (byte) (0xff & (OldLocator >> i));
			idx ++;
		}
		
		idx = 0;
		for (int i=0; i < sizeofHLAOID; i++) {
			request[5 + idx] =  HLAOID[8 + i];
			idx++;
		}
		if (Loader.debug)
			Loader.log("before FNC_function.evlOID[5]=: "+ request[5]);
		FNCcall FNCFn = new FNCcall();	
		FNCFn.wrapper_FNC_function(request) ;
		if (Loader.debug)
			Loader.log("after FNC_function.evlOID[5]=: "+ request[5]);
	}

	/**
	 * ByteArrayInputStream.skip stops at the end of the buffer and skips nothing for a negative
	 * length, as when getDataSize() - 4 is below zero.
	 */
	public long skip(long len) {
		return in.skip(len); 
	}

	/**
	 * Writes out_len zero bytes so the output keeps its field width; zero or negative lengths
	 * write nothing.
	 */
	public void padding(int out_len) throws IOException {		
		
		if (out_len > 0) {
			byte[] buff = new byte[out_len];
			try {
				out.write(buff);
		    } catch(IOException e) {
				throw e;			
			}
		}
		
	}
		
	/**
	 * ByteArrayInputStream ignores readAhead; reset returns to the last mark, or to the start if
	 * mark was never called, so a caller can read ahead and rewind.
	 */
	public void mark(int readAhead) {
		in.mark(readAhead);
	}

	public  void reset()  {
		in.reset();
	}
}
