/*
 * Encodes and decodes the binary argument and result values of a Java UDF call on in-memory byte
 * streams. It covers little-endian integers, decimals, floating point, dates, times, timestamps,
 * intervals, strings and LOB locators. Each read consumes exactly its slot, and UDFArg_t supplies
 * the slot size, type, char set and precision, so values must be read in stream order to stay
 * aligned. The LOB methods also build request buffers whose first byte is an FNC_OP ordinal and
 * pass them to FNCcall. Encoding failures are reported by writing zero filler in place of the
 * value and setting SQLState and ErrMsg on the JXSPExecution.
 */
package com.norsarel.teradata.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.util.Calendar;

public class Parcel {
  /**
   * Exactly one of in and out is set, by the matching constructor, so an instance either decodes
   * or encodes; a reader called on an output parcel, or a writer on an input parcel, dereferences
   * null.
   */
  ByteArrayInputStream in;
  ByteArrayOutputStream out;
  /**
   * Archive name passed to Loader.loadClass when putJdbcBlob and putJdbcClob look up the driver's
   * LOB classes by reflection.
   */
  private static final String DriverFile = "terajdbc4.jar";
  /**
   * Used by putErrStr: messages of 200 characters or more are cut to 199 characters and written
   * with a limit of 200.
   */
  public static final int MAXERRORMSG = 200;
/* data type  constant */
  static final int PclArr = 0x80;   /* bit set for array */
  static final int PclJar = 1;
  static final int PclClass = 2;
  static final int PclMethod = 3;
  static final int PclArgCount = 5;
  static final int PclExecute = 0x13;
  static final int Pclint = 0xb;
  static final int Pclintarr = PclArr | Pclint;
  static final int PclFinish = 999;
  static final int PclcharFix = 3;
  static final int PclcharFixarr = PclArr | PclcharFix;
  static final int PclcharVar = 4;
  static final int PclcharVararr = PclArr | PclcharVar;
  static final int PclbyteFix = 5;
  static final int PclbyteFixarr = PclArr | PclbyteFix;
  static final int PclbyteVar = 6;
  static final int PclbyteVararr = PclArr | PclbyteVar;
  static final int Pclint8  = 8;
  static final int Pclint8arr = PclArr | Pclint8;
  static final int Pclint16  = 9;
  static final int Pclint16arr = PclArr | Pclint16;
  static final int Pclint64  = 0xa;
  static final int Pclint64arr = PclArr | Pclint64;
  static final int Pcldec  = 0xc;
  static final int Pcldecarr = PclArr | Pcldec;
  static final int Pcldate = 0xd;
  static final int Pcldatearr = PclArr | Pcldate;
  static final int Pcltime = 0xe;
  static final int Pclansitime = 0x11;
  static final int Pclansitimearr = PclArr | Pclansitime;
  static final int Pclansitimestamp = 0x12;
  static final int Pclansitimestamparr = PclArr | Pclansitimestamp;
  static final int PclInterval = 0x13;
  static final int PclIntervalarr = PclArr | PclInterval;
  static final int Pcldec128 = 0x14;
  static final int Pcldec128arr = PclArr | Pcldec128;
  static final int PclFloat = 1;
  static final int PclFloatarr  = PclArr | PclFloat;
  /* BLOB, CLOB */
  static final int PclBlob = 0x15;
  static final int PclBlobarr  = PclArr | PclBlob;
  static final int PclClob = 0x16;
  static final int PclClobarr  = PclArr | PclClob;
  /* Teradata ResultSet */
  static final int PclResultSet = 0x17;
  static final int PclResultSetArray  = PclArr | PclResultSet;
  
  /**
   * Byte counts for the descriptor and the LOB request buffers: an 80-byte identifier read back
   * from the locator request, an 8-byte repr block, 4-byte ints and 52 bytes copied out of a
   * driver locator.
   */
  static final int sizeofJdbcOID  = 80;
  static final int sizeofRepr  = 8;
  static final int sizeofInt  = 4;
  static final int sizeofHLAOID = 52;
  static final int sizeofjlong = 8;  

  /**
   * Bytes available in the input stream when initSize() last ran; getBuffSize subtracts the
   * current count from it.
   */
  int initSize = 0;

  /* enum for FNC function operation */
  public enum FNC_OP  {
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
    /***
     *   Table UDF management. Operations.
     **/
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
    FNC_GetJavaUDFOutputLobCrtContext_OP
    
  } 
   
  
  /**
   * Keeps one argument's descriptor in a 12-byte block. Bytes 0..3 come from setEvlUDFArg: kind at
   * 0 and slot size little-endian at 2..3. Bytes 4..11 are the repr from setRepr: type at 5, data
   * size at 6..7, char set, precision or zone at 8, and scale or range at 9. Locator, null
   * indicator and primitive flag are held outside the block.
   */
  public class UDFArg_t{
    byte data[];
    int locator=0;
    int NullIndicator=0;
    boolean isPrimitive=false;
    
    public UDFArg_t(){
      this.data = new byte[12];
    }
    
    
    /**
     * Copies buff into data from offset 4; a buff longer than 8 bytes runs past the 12-byte array
     * and throws ArrayIndexOutOfBoundsException.
     */
    public void setRepr(byte[] buff){
      for(int i=0;i<buff.length;i++){
        this.data[sizeofInt+i] = buff[i];
        if(Loader.debug){
          Loader.log("Bytes " + buff[i]);
        }
      }
    }
    /**
     * Returns a new array holding bytes 4..11, which the JDBC LOB readers place into their locator
     * request.
     */
    public byte[] getEvlRepr(){
      byte[] buff = new byte[sizeofRepr];
      
      for(int i=0;i<buff.length;i++){
        buff[i] = (byte)this.data[sizeofInt+i];
      }
      return buff;
    }
    
    /**
     * Byte 8 is read as char set for character and CLOB values; getPrecision and getTimezone read
     * the same byte.
     */
    public int getCharSet(){
      return this.data[sizeofRepr];
    }
    
    /**
     * Example: base type PclcharVar 4 with kind 1 gives 0x84, PclcharVararr, which getString also
     * trims like a scalar varchar.
     */
    public int getType(){
      // kinds other than 0 and 3 are arrays; kind 6 is a result set array
      if(this.data[0]!=0 && this.data[0]!=3){
        if(this.data[0]==6) return PclResultSetArray;
        return this.data[5] | PclArr;
      }
      return this.data[5];
    }
 
    /**
     * For Java SQL type codes 26 and 27 the kind-aware getType applies, so array and result set
     * codes can come back; any other code gets the raw base type from byte 5.
     */
    public int getReturnType(int javeSqlType){
      if((javeSqlType==27)|| (javeSqlType==26)) {
         return getType();
      } else {
      	 return this.data[5];
      }
    }
    
    public int getKind(){
      return (int)this.data[0];
    }
    public void setKind(byte kind){
      this.data[0]=kind;
    }
    
    /**
     * Little-endian 16-bit value from header bytes 2..3, masked so each byte is unsigned: 0x10,
     * 0x01 give 272.
     */
    public int getSize(){
      return (this.data[2]&0xff)<<0|(this.data[3]&0xff)<<8;
    }
    
    /**
     * Copies only the four header bytes; getRepr fills bytes 4..11 separately, so the descriptor
     * is complete only after both have run.
     */
    public void setEvlUDFArg(byte data[]){
      this.data[0] = data[0];
      this.data[1] = data[1];
      this.data[2] = data[2];
      this.data[3] = data[3];
      if(Loader.debug){
        Loader.log("EvlUDFArg Bytes " + this.data[0]);
        Loader.log("EvlUDFArg Bytes " + this.data[1]);
        Loader.log("EvlUDFArg Bytes " + this.data[2]);
        Loader.log("EvlUDFArg Bytes " + this.data[3]);
      }
    }
    
    /**
     * Byte length of the value's slot in the input stream, from repr bytes 6..7; readers skip up
     * to it so the next argument starts at its own slot.
     */
    public int getDataSize(){
      return (this.data[6]&0xff)<<0|(this.data[7]&0xff)<<8;
    }
    
    /**
     * Byte 9 is read as scale for decimals and, through getRange, as the interval range code.
     */
    public int getScale(){
      return (int)this.data[sizeofRepr+1];
    }
    
    public int getPrecision(){
      return (int)this.data[sizeofRepr];
    }
    
    public int getTimezone(){
      return (int)this.data[sizeofRepr];
    }
    
    public int getRange(){
      return (int)this.data[sizeofRepr+1];
    }
    
    /**
     * getBlob and getClob record the incoming locator here so putBlob and putClob can tell whether
     * the result refers to a different LOB.
     */
    public void setLocator(int loc){
      locator = loc;
    }
    
    public int getLocator(){
      return locator;
    }
    public void setNullInd(int nullInd){
      NullIndicator = nullInd;
    }
    
    public int getNullInd(){
      return NullIndicator;
    }
    
    public void setIsPrimitive(boolean isPrimitive){
      this.isPrimitive = isPrimitive;
    }
    
    public boolean getIsPrimitive(){
      return isPrimitive;
    }
    
  }
  
  /**
   * Input parcel: only the read, skip, mark and reset methods apply.
   */
  public Parcel(ByteArrayInputStream in){
    this.in = in;
  }
  
  /**
   * Call before decoding so getBuffSize can report how many bytes have been consumed since.
   */
  public void initSize(){
    this.initSize = in.available();
  }
  
  public int getBuffSize(){
    return this.initSize-in.available();
  }

  public Parcel(ByteArrayOutputStream out){
    this.out = out;
  }

  /**
   * Reads one unsigned byte as the next parcel code, or -1 at end of stream.
   */
  public int getNextParcel(){
    int ret;
    ret = in.read();
    if(Loader.debug){
      Loader.log("Parcel: " + ret);
    }
    
    return ret;
  }
  
  /**
   * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a code above 255 such as
   * PclFinish 999 goes out as 999 & 0xff = 231.
   */
  public void putParcel(int parcelNo){
    out.write(parcelNo);
    if(Loader.debug){
      Loader.log("output Parcel: " + parcelNo);
    }
  }
  
  /**
   * Reads a 4-byte little-endian length and that many bytes, then skips the rest of the slot; e.g.
   * slot size 10 and length 6 read 6 bytes and skip 4. A zero or negative length returns a
   * one-byte zero array and skips the whole slot size.
   */
  public byte[] getVarByte(UDFArg_t arg) throws IOException{
    byte b[];
    int totallen;
    
    totallen = getInt();
    
    if(Loader.debug)  Loader.log("getVarbyte len= "+totallen);	
    
    if(totallen > 0)	{
      b = new byte[totallen];
      try{
        in.read(b);
      }catch(IOException e){
        throw e;
      }
      
      if(Loader.debug){
        for(int i=0; i<3 && i<totallen; i++)	{
          Loader.log("varbyte[i]= "+b[i]);		
        }
      }
      
      skip(arg.getDataSize()-totallen);
    } else {
      b = new byte[1];
      skip(arg.getDataSize()); 
    }
    return b;
  }
  

  /**
   * ByteArrayInputStream.read copies only what remains; any shortfall stays zero and is not
   * reported.
   */
  public byte[] getByteData(int len)  throws IOException{
    byte b[] = new byte[len];

    try {
      in.read(b);
    } catch (IOException e){
      throw e;
    }

    if(Loader.debug)  Loader.log("byte: "+b);
    return b;
  }

  public UDFArg_t getUDFArg_t(){
    return new UDFArg_t();
  }

  /**
   * Reads the 8-byte repr block that follows the header and stores it in arg at offset 4.
   */
  public void getRepr(UDFArg_t arg) throws IOException{
    byte []b = new byte[sizeofRepr];
    try  {
      in.read(b);
      arg.setRepr(b);
    } catch (IOException e){
      Loader.log(e);
      throw e;
    }
  }
  
  /**
   * Assembles four bytes little-endian: 0x04, 0x03, 0x02, 0x01 give 0x01020304. The top byte's
   * high bit becomes the int sign.
   */
  public int getInt() throws IOException{
    int ret;
    byte b[] = new byte[sizeofInt];
    try {
      in.read(b);
    } catch (IOException e){
      throw e;
    }
    ret = (b[0]&0xff)<<0|(b[1]&0xff)<<8|(b[2]&0xff)<<16|(b[3]&0xff)<<24;

    if(Loader.debug){
      for(int i=0; i<sizeofInt; i++)	{
        Loader.log("getInt byte[i]= "+b[i]);
      }	
      Loader.log("Int: " + ret);
    }

    return ret;
  }


  /**
   * i=0 with j=24 puts val>>24 into b[3], and i=3 with j=0 puts the low byte into b[0], so
   * 0x01020304 goes out as 04 03 02 01, the inverse of getInt.
   */
  public void putInt(int val) throws IOException{
    byte []b = new byte[sizeofInt];
    byte mask = (byte)0xff;
    
    for(int i=0, j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
      b[sizeofInt-i-1] = (byte)((val>>j)&mask);
    }
       	
    if(Loader.debug){
      Loader.log("Int: " + val);
      for(int i=0; i<sizeofInt; i++)	{
        Loader.log("putInt byte[i]= "+b[i]);
      }	
      
    }
    	
   try {
     out.write(b);
   } catch (IOException e){
      Loader.log(e);
      throw e;
   }
    if(Loader.debug) Loader.log("putInt done.");
  }
  
  /**
   * Always writes exactly len bytes: a longer value is cut and a shorter one zero-filled, e.g. 3
   * bytes with len 5 write the 3 bytes and then two zeros.
   */
  public void putByteData(byte[] value, int len) throws IOException{
    int mlen =  value.length > len ? len : value.length;
    byte b[] = new byte[len];

    if(Loader.debug) Loader.log("putByteData mlen="+mlen);
    try {
      for(int i=0; i<mlen; i++){
        b[i]= value[i];
      }
      out.write(b);
    } catch (IOException e){
      Loader.log(e);
      throw e;
    }
  }
    
  /**
   * Writes the kept byte count as a 4-byte prefix and then a full len-byte slot, so the slot width
   * stays fixed while the reader learns the payload size.
   */
  public void putVarByte(byte []value, int len) throws IOException
  {
    int mlen =  value.length > len ? len : value.length;
    byte b[] = new byte[len];
       
    try {
	 putInt(mlen);
	 for(int i=0; i<mlen; i++){
         b[i] = value[i];
	 }
	 out.write(b);
   } catch (IOException e){
      throw e;
   }
  }


  /**
   * Precision up to 18 fits a long through getDec; larger precision reads 16 little-endian
   * two's-complement bytes. E.g. unscaled 12345 with scale 2 gives 123.45.
   */
  public BigDecimal getBigDecimal(int prec, int scale) throws IOException
  {
    long         tmplong;	
    BigDecimal   ln= null;

    if(prec<=18){
      tmplong = getDec(prec);
      ln = BigDecimal.valueOf(tmplong,scale);
    } else{
      byte b[] = new byte[16];
      try{
      in.read(b);
      }catch(IOException e){
          throw e;
      }
      //long[16] long: little endian
      //bigDecimal: big endian: switch
      byte reverse[] = new byte[b.length];
      for (int i=0;i<reverse.length;i++)  //for bytes in the array
      {
        reverse[i] = b[(reverse.length-1)-i];  //reverse 
      }
      ln = new BigDecimal(new BigInteger(reverse),scale);
    }
    if(Loader.debug)  Loader.log("getBigDecimal.floatvalue: "+ln.floatValue());
    return ln;
  }
  
  /**
   * Width follows precision: 1 byte up to 2 digits, 2 for 3..4, 4 for 5..9, 8 for 10..18,
   * otherwise 16. Bytes are summed little-endian into the long.
   */
  public long getDec(int prec) throws IOException{
    long dec, tmp;
    int  declen, i, shift;
    byte b[];

    dec = 0;
    if( prec<= 2)
      declen = 1;
    else if( prec<= 4 && prec>=3)
      declen = 2;
    else if( prec<= 9 && prec>=5)
      declen = 4;
    else if( prec<= 18 && prec>=10)
      declen = 8;
    else
      declen = 16;
    
    b = new byte[declen];
    try{
    in.read(b);
    }catch(IOException e){
          throw e;
    }
    dec = 0 ;
    for(i=0,shift=0; i<declen; i++, shift=shift+8){
      tmp = b[i];		
      tmp = tmp & 0xff;	
      tmp = tmp << shift;
      dec += tmp;	
    }
    // sign-extend two's complement values shorter than a long
    if(declen < 8 && (b[declen-1] & 0x80) != 0)
      dec -= 1L << (8*declen);

    if(Loader.debug)  Loader.log("dec.len,unscaled: "+declen+","+dec);
    return dec;
  }

  /**
   * Writes the value in the width getDec reads for prec. If it has more integer digits than
   * prec-scale, size zero bytes are written instead and jxp gets SQLState 39001 with code1 in
   * ErrMsg; e.g. prec 5 scale 2 allows 3 digits, while 1234.5 has 4.
   */
  public void putDec(JXSPExecution jxp, BigDecimal val, int prec, int scale, int code1, int size) throws IOException
  {
    int  declen;
    
    if(Loader.debug)  Loader.log("putDec.floatvalue: "+val.floatValue());
    
    if(val.precision() - val.scale() > prec - scale){
      try{
        byte b[] = new byte[size];
        out.write(b);
      }
      catch(IOException e){
        throw e;
      }
      
      //Message len too large
      jxp.SQLState="39001";
      jxp.ErrMsg="NCR:D:"+code1;
      
    }
    else{
      // Rescales with half-up rounding so the unscaled integer matches the column scale: 1.235 at
      // scale 2 becomes 1.24, unscaled 124.
      if(val.scale()!=scale)
        val=val.setScale(scale,BigDecimal.ROUND_HALF_UP);
    
      if(prec<=2)
        declen = 1;
      else if( prec<= 4 && prec>=3)
        declen = 2;
      else if( prec<= 9 && prec>=5)
        declen = 4;
      else if( prec<= 18 && prec>=10)
        declen = 8;
      else
        declen = 16;
      
      // toByteArray is big-endian and minimal, so its bytes are reversed into the little-endian
      // buffer; unused high bytes stay zero for positive values.
      BigInteger bi= val.unscaledValue();
      byte bibyte[] = bi.toByteArray();
      int len = bibyte.length;
      byte b[] = new byte[declen];
      for(int i=0;i<len;i++){
        b[i] = bibyte[len-1-i];
      }
      // sign-extend negative values into the unused high bytes
      if(bi.signum() < 0){
        for(int i=len;i<declen;i++)
          b[i] = (byte)0xff;
      }
      
      try{
        out.write(b);
      }
      catch(IOException e)
      {
        throw e;
      }
    }
  }
  
  /**
   * Reads the layout putTimestamp writes: microseconds within the minute (getDec with precision 8
   * picks width 4), a 2-byte little-endian year, then month, day, hour and minute bytes. Two zone
   * bytes follow only when no_timezone is 1, and all fields go to Timestamp.getSqlTimestamp.
   */
  public java.sql.Timestamp getTimestamp(int no_timezone) throws IOException{
    int usecs = 0;
    int Yr;
    int Mo,Day,Hr,Min;
    short TimeZoneHr, TimeZoneMin;
    usecs = (int)getDec(8);
    byte b[] = getByteData(2);
    Yr = (b[0]&0xff)<<0|((b[1]&0xff)<<8);
    Mo = getByteData(1)[0]&0xff;
    Day = getByteData(1)[0]&0xff;
    Hr = getByteData(1)[0]&0xff;
    Min = getByteData(1)[0]&0xff;
   

    /* get TZ bytes only when no_timezone is 1 */
    TimeZoneHr = 0;
    TimeZoneMin= 0;
    if (no_timezone == 1) {
      TimeZoneHr = (short)(getByteData(1)[0]&0xff);
      TimeZoneMin = (short)(getByteData(1)[0]&0xff);
    }

    java.sql.Timestamp sqlTimestamp = Timestamp.getSqlTimestamp(Yr,Mo,Day ,Hr,Min,usecs,TimeZoneHr,TimeZoneMin);
    if(Loader.debug)  Loader.log("sql.Timestamp: "+sqlTimestamp);
    return sqlTimestamp;
  }


  /**
   * Builds 10 bytes, or 12 when no_timezone is 1, from the default-zone Calendar view of ts.
   */
  public void putTimestamp(java.sql.Timestamp ts,int no_timezone) throws IOException{
    byte[] b;
    int micro_sec;
    if(Loader.debug)  Loader.log("putTimestamp="+ts.toString());     
    
    Calendar cal = Calendar.getInstance();
    cal.setTime(ts);
    
    // first get Yr,Mo,Day,Hr,min, sec and setup:
    short sYr = (short)cal.get(cal.YEAR);
    byte sMo = (byte)(cal.get(cal.MONTH)+1);
    byte sDay = (byte)cal.get(cal.DATE);
    byte sHr = (byte)cal.get(cal.HOUR_OF_DAY);
    byte sMin = (byte)cal.get(cal.MINUTE);   
    // Seconds and nanos combine into microseconds: 12 seconds with 500000000 nanos give 12000000 +
    // 500000 = 12500000.
    micro_sec = cal.get(cal.SECOND)*1000000; 

    micro_sec = micro_sec + ts.getNanos()/1000;    

    if(no_timezone==0)
      b = new byte[10];
    else
      b = new byte[12];
    
    byte mask = (byte)0xff;
    
    // Same little-endian loop as putInt, filling b[0..3].
    for(int i=0, j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
      b[sizeofInt-i-1] = (byte)((micro_sec>>j)&mask);
    }
    
    // Year goes little-endian into b[4..5], the order getTimestamp reads it back in.
    b[5] = (byte)((sYr>>8)&0xff);

    b[4] = (byte)(sYr&0xff);
    b[6] = sMo;
    b[7] = sDay;
    b[8] = sHr;
    b[9] = sMin;

    if(no_timezone==1){
      // These fixed values are written whatever the zone of ts.
      b[10] = 16;  // tzhr
      b[11] = 0;// tzmin
    }
    
    try{
      out.write(b);
    } catch(IOException e)
    {
      throw e;
    }
  }
  
  /**
   * Like getTimestamp without the date: 4-byte microseconds, hour and minute, with two zone bytes
   * only when no_timezone is 1.
   */
  public java.sql.Time getTime(int no_timezone) throws IOException{
    int usecs = 0;
    int Hr,Min;
    short TimeZoneHr,TimeZoneMin;

    usecs = (int)getDec(8);
    Hr = getByteData(1)[0]&0xff;
    Min = getByteData(1)[0]&0xff;

    /* get TZ bytes only when no_timezone is 1 */
    TimeZoneHr = 0;
    TimeZoneMin= 0;
    if (no_timezone == 1)  {
      TimeZoneHr = (short)(getByteData(1)[0]&0xff);
      TimeZoneMin = (short)(getByteData(1)[0]&0xff);
    }
    
    java.sql.Time sqlTime = Time.getSqlTime(Hr,Min,usecs,TimeZoneHr,TimeZoneMin);
	if(Loader.debug) Loader.log("sql.Time: "+sqlTime);
    return sqlTime;
  }


  /**
   * Unlike putTimestamp, the sub-second part comes from Calendar milliseconds, so microseconds are
   * multiples of 1000: 7.250 seconds give 7250000.
   */
  public void putTime(java.sql.Time t,int no_timezone) throws IOException{
    byte[] b;
    int micro_sec;
    if(Loader.debug)  Loader.log("putTime="+t.toString());     
    
    Calendar cal = Calendar.getInstance();
    cal.setTime(t);
    
    // first get Hr,min, sec and setup:
    byte sHr = (byte)cal.get(cal.HOUR_OF_DAY);
    byte sMin = (byte)cal.get(cal.MINUTE);   
    micro_sec = cal.get(cal.SECOND)*1000000+cal.get(cal.MILLISECOND)*1000; 

    // 6 bytes without a zone, 8 with one.
    if(no_timezone==0)
      b = new byte[6];
    else
      b = new byte[8];
    byte mask = (byte)0xff;
    
    for(int i=0, j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
      b[sizeofInt-i-1] = (byte)((micro_sec>>j)&mask);
    }
    
    b[4] = sHr;
    b[5] = sMin;

    if(no_timezone == 1){
      b[6]=16;
      b[7]=0;
    }
    
    try{
      out.write(b);
    } catch(IOException e)
    {
      throw e;
    }
  }
  
  /**
   * The stored int is (year-1900)*10000 + month*100 + day; adding 19000000 gives an eight-digit
   * year-month-day number, which % and / split. Date.valueOf accepts the unpadded month and day.
   */
  public java.sql.Date getDate() throws IOException{
    int raw, Yr,Mo,Day;

    Date ret = null;
    
    raw = getInt();
    raw += 19000000;
    Day = raw%100;
    Mo = (raw/100)%100;
    Yr = raw/10000;
    ret = Date.valueOf(new String(Yr+"-"+Mo+"-"+Day));
    if(Loader.debug)  Loader.log("sql.Date: "+ret);
    return ret;
  }

  /**
   * Inverse of getDate: the year less 1900, times 10000, plus month*100 and the day of month, sent
   * through putInt.
   */
  public void putDate(java.sql.Date d) throws IOException{
    int yr;
    
    if(Loader.debug)  Loader.log("putDate="+d.toString());
    
    Calendar cal = Calendar.getInstance();
    cal.setTime(d);
    
    // first get Yr,Mo and day and setup:
    yr = cal.get(cal.YEAR)-1900;
    
    yr = yr*10000 + (cal.get(cal.MONTH)+1)*100+cal.get(cal.DATE);
    
    putInt(yr);
  }

  
  
  /**
   * Reads the whole slot of getDataSize bytes first, so the stream advances by the slot size even
   * for shorter values. Char set 1 is translated through TeraTranslate into UTF-16LE before
   * decoding; char set 2 is decoded as UTF-16LE directly.
   */
  public String getString(UDFArg_t arg) throws IOException{
    int len = arg.getDataSize();
    int charSet = arg.getCharSet();
    String ret=null; 
    
    
    if(Loader.debug)  Loader.log("String length= "+len+",CharSet="+charSet);
    
    try{
    byte b[] = new byte[len];
    in.read(b);
    
    if(arg.getType()==PclcharVar || arg.getType()==PclcharVararr){ // remove padding on var char, store length
      // Varchars are cut at the first zero byte (Latin) or the first zero code unit (UTF16); fixed
      // chars keep the whole slot, padding included.
      int tlen=0;
      byte arraystream[];
      if(charSet==1){ /* Latin */
        while((tlen<len) && (b[tlen]!=0))  tlen=tlen+1;  // compute the length of string, padding was \00
      }
      else if(charSet==2){ /* UTF16 */
        while((tlen<len) && ((b[tlen]!=0)||(b[tlen+1]!=0))) tlen=tlen+2;
      }
      else{// not supported
        // Any other char set returns null after the slot has been consumed; a fixed char matches
        // no case in the switch below and also returns null.
        return ret;
      }
      arraystream = new byte[tlen];
      for( int i=0; i<arraystream.length;i++)
       arraystream[i]=b[i];
      b = arraystream;
      len = b.length;
      
    }

    switch(charSet){
      case 1: /* Latin */
        byte chars[]; 
        chars = TeraTranslate.LatinToUnicode(b, 0, len); 
        
        ret = new String(chars, "UTF-16LE");
        break;
      case 2: /* UTF16 */
        ret = new String(b, "UTF-16LE");
        break;
    }
    }
    catch(IOException e)  { Loader.log(e);throw e;}
    if(Loader.debug)  { Loader.log("String (" + ret + ")"); }
    return ret;
  }


  /**
   * E.g. a 250-character message keeps its first 199 characters and is written with a limit of
   * 200, so it does not reach putStr's overflow path.
   */
  public int putErrStr(JXSPExecution jxp, String message) throws IOException 
  {
    if(message.length()< Parcel.MAXERRORMSG)
       return putStr(jxp,message, 1, message.length());
    else {
       return putStr(jxp,message.substring(0, Parcel.MAXERRORMSG-1), 1, Parcel.MAXERRORMSG);
    }
}

  /**
   * len is the column limit in bytes, halved to characters for char set 2, so 20 bytes allow 10
   * UTF-16 characters. Returns the bytes written, or on overflow the count of zero bytes written
   * in place of the value.
   */
  public int putStr(JXSPExecution jxp, String str, int charSet, int len) throws IOException {
    byte padding[] = new byte[2];
    byte arr[];
    int resultLen = 0;
    
    padding[0] = 0; 
    padding[1] = 0;
    
    // Char sets above 2 write nothing and return 0.
    if (charSet > 2) {
      return 0;
    }
    else {	/* character set specified */
      if(charSet ==2)	{
        len = len/2; /* UTF16: len is in bytes, two per char */
      }
      
      int nlen = str.length();    // number of chars of Latin or UTF16 strings
      // An over-long string is replaced by len zero bytes, after the halving for char set 2, and
      // flagged with SQLState 39001.
      if(nlen >  len){
          padding(len);
          jxp.SQLState = "39001";
          jxp.ErrMsg = "NCR:F:";
          return(len);
      }
    
      if(Loader.debug)  Loader.log("putStr CharSet="+charSet+",length="+str.length() + "("+str+"),nlen="+nlen);
    
      try {
        switch(charSet){
          case 1: /* Latin */
            {
              // Latin bytes come from encoding to UTF-16LE and translating through TeraTranslate,
              // then one zero terminator follows; nlen+1 counts one output byte per character.
              arr = str.getBytes("UTF-16LE");
              byte arrarr[] = TeraTranslate.UnicodeToLatin(arr, 0, 2*nlen);
              out.write(arrarr);
              out.write(padding[0]);
              resultLen = nlen+1;
            }
            break;
          
          case 2: /* UTF16 */
              // Two bytes per character plus a 2-byte zero terminator: 3 characters give 8 bytes.
              out.write(str.getBytes("UTF-16LE"),0,2*nlen);
              out.write(padding);
              resultLen = 2*nlen+2;
            break;
              
          // Reached only for char set 0 or below; nothing is written and -1 is returned.
          default:
            resultLen = (-1);
            break;
        }
      }
      catch(IOException e){throw e;}
      
    }
    return resultLen; 
  }

  /**
   * At end of stream read returns -1, which this cast turns into the byte -1.
   */
  public byte getByte() throws IOException{
    return (byte)in.read();
  }

  public void putByte(byte val) throws IOException{
    byte[] b = new byte[1];
    b[0] = val;
    if(Loader.debug)  Loader.log("putByte="+val);
    try{
    out.write(b);
    }catch(IOException e){
         throw e;
    }
  }
  
  /**
   * Little-endian; the cast keeps the sign, so 0xFF, 0xFF read as -1.
   */
  public short getShort() throws IOException{
    short ret;
    byte b[] = new byte[2];
    
    try{
      in.read(b);
    } catch(IOException e){ throw e;}
    
    ret = (short)((b[0]&0xff)<<0|(b[1]&0xff)<<8);
    
    if(Loader.debug) Loader.log("Short: " + ret);
    
    return ret;
  }

  /**
   * Low byte first, mirroring getShort.
   */
  public void putShort(short val) throws IOException{
    if(Loader.debug)  Loader.log("putShort: " + val);
    
    byte b[] = new byte[2];
    b[0] = (byte)(val>>0);
    b[1] = (byte)(val>>8);
    
    try{
      out.write(b);
    } catch(IOException e)
    {
      throw e;
    }
  }

    /**
     * Eight little-endian bytes form the IEEE 754 bit pattern; masking with 0xffL keeps each byte
     * unsigned before it is shifted past 32 bits.
     */
    public double getDouble() throws IOException{
	  double ret;
      byte b[] = new byte[8];
      try{
         in.read(b);
      }catch(IOException e){ throw e;}
      long tret = (b[0]&0xffL)<<0|(b[1]&0xffL)<<8|(b[2]&0xffL)<<16|(b[3]&0xffL)<<24|(b[4]&0xffL)<<32|(b[5]&0xffL)<<40|(b[6]&0xffL)<<48|(b[7]&0xffL)<<56;
	  ret = Double.longBitsToDouble(tret);
      if(Loader.debug) Loader.log("getDouble: " + ret);
      
      return ret;
  }

	/**
	 * Inverse of getDouble; doubleToLongBits maps every NaN to one canonical pattern.
	 */
	public void putDouble(double d) throws IOException{
      if(Loader.debug)  Loader.log("putDouble: " + d);
    
      byte b[] = new byte[8];
	  long lBits =  Double.doubleToLongBits(d);
      b[0] = (byte)(lBits>>0);
      b[1] = (byte)(lBits>>8);
      b[2] = (byte)(lBits>>16);
      b[3] = (byte)(lBits>>24);
      b[4] = (byte)(lBits>>32);
      b[5] = (byte)(lBits>>40);
      b[6] = (byte)(lBits>>48);
      b[7] = (byte)(lBits>>56);
    
      try{
         out.write(b);
	    }catch(IOException e){
         throw e;
      }
    }

  /**
   * Same little-endian assembly as getDouble, returned as the integer itself.
   */
  public long getLong() throws IOException{
    long ret;
    byte b[] = new byte[8];
    try{
    in.read(b);
    }catch(IOException e){throw e;}
    ret = (b[0]&0xffL)<<0|(b[1]&0xffL)<<8|(b[2]&0xffL)<<16|(b[3]&0xffL)<<24|(b[4]&0xffL)<<32|(b[5]&0xffL)<<40|(b[6]&0xffL)<<48|(b[7]&0xffL)<<56;
    if(Loader.debug){
       Loader.log("getLong: " + ret);
	   for(int i=0; i<b.length; i++)
          Loader.log("getLong b[]"+b[i]);
	}  
    return ret;
  }

  /**
   * For the low 8 bits kept here, >>> and >> agree, so the order matches putDouble: least
   * significant byte first.
   */
  public void putLong(long num) throws IOException{
    if(Loader.debug)  Loader.log("putLong: " + num);
    
    byte b[] = new byte[8];
    b[0] = (byte)(num>>>0);
    b[1] = (byte)(num>>>8);
    b[2] = (byte)(num>>>16);
    b[3] = (byte)(num>>>24);
    b[4] = (byte)(num>>>32);
    b[5] = (byte)(num>>>40);
    b[6] = (byte)(num>>>48);
    b[7] = (byte)(num>>>56);
    if(Loader.debug){
     for(int i=0; i<b.length; i++)
	  Loader.log("putLong b[]"+b[i]);
	}  
    try{
      out.write(b);
    }
      catch(IOException e){throw e;}
  }

  /**
   * The range code picks the field layout and text form, mirroring putInterval. The precision byte
   * packs two digit counts: 0x26 = 38 gives pdigit 2 and fdigit 6. Seconds arrive as an int of
   * microseconds, and trailing fields are shown positive because the leading field carries the
   * sign.
   */
  public String getInterval(JXSPExecution jxp, UDFArg_t arg) throws IOException{
    String val="";
    short yr,mo,dy;
    int sec;
    double sc;
    int type = arg.getRange();
    int ndigit = arg.getPrecision();
    int fdigit = ndigit%16;
    int pdigit = ndigit/16;
    
    if(Loader.debug)  Loader.log("Interval Type: "+type);
    try{
    switch(type){
      case 0:  /* year */
      case 17: /* month */
      case 34: /* day */
      case 51: /* hour */
      case 68: /* minute */
        yr = getShort();
        val = Short.toString(yr);
        break;
      case 1: /* year to month */
        yr = getShort();
        mo = getShort();
        if(mo<0) mo = (short)(-1*mo);
        val = String.format("%1$d-%2$02d", new Short(yr), new Short(mo));
        break;
      case 35: /* day to hour */
        yr=getShort();
        mo=getShort();
        if(mo<0) mo = (short)(-1*mo);        
        val = String.format("%1$d %2$02d", new Short(yr), new Short(mo));
        break;
      case 36: /* day to minute */
        yr = getShort();
        mo = getShort();
        dy = getShort();
        // Two filler bytes follow the three shorts, matching putInterval's padding(2); skipping
        // them keeps the stream aligned.
        skip(2L);
        if(mo<0) mo = (short)(-1*mo);
        if(dy<0) dy = (short)(-1*dy);
        val = String.format("%1$d %2$02d:%3$02d", new Short(yr),new Short(mo),new Short(dy));
        break;
        case 37: /* day to second */
        sec = getInt();
        yr = getShort();
        mo = getShort();
        dy = getShort();
        if(mo<0) mo = (short)(-1*mo);
        if(sec<0) sec = -1*sec;
        if(dy<0) dy = (short)(-1*dy);

        Object arr[] = new Object[4];
        arr[0]=new Short(yr);
        arr[1]=new Short(mo);
        arr[2]=new Short(dy);
        arr[3]=new Double((sec/(double)1E6));
        
        String str;
        // Width fdigit+3 covers two second digits, the point and the fraction: fdigit 6 and
        // 5250000 microseconds use %09.6f and print 05.250000. With no fraction the width is 2 and
        // no point is printed.
        if(fdigit>0)
          str = String.format("%1$d %2$02d:%3$02d:%4$0"+(fdigit+3)+"."+(fdigit+0)+"f",arr);
      	else 
          str = String.format("%1$d %2$02d:%3$02d:%4$0"+(fdigit+2)+"."+(fdigit+0)+"f",arr);
      	val = str;
        break;
      case 52: /* hour to minute */
        yr = getShort();
        mo = getShort();
        if(mo<0) mo = (short)(-1*mo);
        val = String.format("%1$d:%2$02d", new Short(yr),new Short(mo));
        break;
      case 53: /* hour to second */
        yr = getShort();
        mo = getShort();
        sec = getInt();
        if(mo<0) mo = (short)(-1*mo);
        if(sec<0) sec = -1*sec;
        Object larr[] = new Object[3];
        larr[0]=new Short(yr);
        larr[1]=new Short(mo);
      	larr[2]=new Double((sec/(double)1E6));

      	String wstr;
      	if(fdigit>0)
          wstr = String.format("%1$d:%2$02d:%3$0"+(fdigit+3)+"."+(fdigit+0)+"f",larr);
      	else 
          wstr = String.format("%1$d:%2$02d:%3$0"+(fdigit+2)+"."+(fdigit+0)+"f",larr);
      	val = wstr;
       break;
    case 69: /* minute to second */
      sec = getInt();
      yr = getShort();
      if(sec<0) sec = -1*sec;
      Object marr[] = new Object[2];
      marr[0]=new Short(yr);
      marr[1]=new Double((sec/(double)1E6));
      String xstr;
      if(fdigit>0)
          xstr = String.format("%1$d:%2$0"+(fdigit+3)+"."+(fdigit+0)+"f",marr);
      	else 
          xstr = String.format("%1$d:%2$0"+(fdigit+2)+"."+(fdigit+0)+"f",marr);
      	val = xstr;
      break;
    // Whole seconds come from the short and the fraction from the int, e.g. 12 and 500000 give
    // 12.5; pdigit sets the total width.
    case 85: /* second */
      sec = getInt();
      sc = sec/1E6;
      yr = getShort();
      sc += yr ;
      val = String.format("%1$0"+pdigit+"."+fdigit+"f",new Double(sc));
      break;
    // Unknown range codes skip the whole slot and return an empty string with SQLState 39001 set
    // on jxp.
    default:
      //Skip to end or error.
      skip(arg.getDataSize());				
      jxp.SQLState="39001";
      jxp.ErrMsg="NCR:3:Error 3 encountered.";        
    }
    }
    catch(IOException e){Loader.log(e); throw e; }
    if(Loader.debug)  Loader.log("Interval String (" + val + ")");
    return val;
  }

  /**
   * Parses the text getInterval produces and writes its fields in the same order and widths. A
   * negative leading field passes its sign to the later fields, e.g. day to hour "-3 04" is
   * written as shorts -3 and -4. Parse or index failures are caught below and replace the value
   * with size zero bytes.
   */
  public void putInterval(JXSPExecution jxp,String ins, int intervalCode, int code1, int size) throws IOException{
    if(Loader.debug)  Loader.log("putInterval=("+ins+")");
    
    try{
    short yr,mo,dy;
    int sc;
    switch(intervalCode){
    case 0:  /* year */
    case 17: /* month */
    case 34: /* day */
    case 51: /* hour */
    case 68: /* minute */
      yr = Short.parseShort(ins);
      putShort(yr);
      break;
    case 1: /* year to month */
      yr = Short.parseShort(ins.substring(0,ins.lastIndexOf('-')));
      mo = Short.parseShort(ins.substring(ins.lastIndexOf('-')+1));
      if(yr<0) mo = (short)(-1 * mo);
      putShort(yr);
      putShort(mo);
      break;
    case 35: /* day to hour */
      yr = Short.parseShort(ins.substring(0,ins.indexOf(' ')));
      mo = Short.parseShort(ins.substring(ins.indexOf(' ')+1));
      if(yr<0) mo = (short)(-1 * mo);
      putShort(yr);	
      putShort(mo);
      break;
    case 36: /* day to minute */
      yr = Short.parseShort(ins.substring(0,ins.indexOf(' ')));
      mo = Short.parseShort(ins.substring(ins.indexOf(' ')+1, ins.indexOf(':')));
      dy = Short.parseShort(ins.substring(ins.indexOf(':')+1));      
      putShort(yr);
      if(yr<0) {
	    mo = (short)(-1 * mo);
        dy = (short)(-1 * dy);
	  }
      putShort(mo);
      putShort(dy);
      padding(2);
      break;
    case 37: /* day to second */
      yr = Short.parseShort(ins.substring(0,ins.indexOf(' ')));
      mo = Short.parseShort(ins.substring(ins.indexOf(' ')+1, ins.indexOf(':')));
      dy = Short.parseShort(ins.substring(ins.indexOf(':')+1,ins.indexOf(':',ins.indexOf(':')+1)));
      // The seconds text becomes rounded microseconds: 05.25 gives 5250000.
      sc = (int)Math.round(Double.parseDouble(ins.substring(ins.indexOf(':',ins.indexOf(':')+1)+1))*1E6);
      if(yr<0){
        mo = (short)(-1 * mo);
        dy = (short)(-1 * dy);
        sc = -1 * sc;
      }
	  // Day to second writes the microsecond int before the shorts, while hour to second writes it
	  // after; getInterval reads each in that same order.
	  putInt(sc);
      putShort(yr);
      putShort(mo);
      putShort(dy);
      break;
    case 52: /* hour to minute */
      yr = Short.parseShort(ins.substring(0,ins.indexOf(':')));
      mo = Short.parseShort(ins.substring(ins.indexOf(':')+1));
      if(yr<0)
        mo = (short)(-1 * mo);	    
      putShort(yr);
      putShort(mo);
      break;
    case 53: /* hour to second */
      yr = Short.parseShort(ins.substring(0,ins.indexOf(':')));
      mo = Short.parseShort(ins.substring(ins.indexOf(':')+1, ins.indexOf(':',ins.indexOf(':')+1)));
      sc = (int)Math.round(Double.parseDouble(ins.substring(ins.indexOf(':',ins.indexOf(':')+1)+1))*1E6);
      if(yr<0){
        mo = (short)(-1 * mo);
        sc = -1 * sc;
      }
      putShort(yr);
      putShort(mo);
      putInt(sc);
      break;
    case 69: /* minute to second */
      yr = Short.parseShort(ins.substring(0,ins.indexOf(':')));
      sc = (int)Math.round(Double.parseDouble(ins.substring(ins.indexOf(':')+1))*1E6);
      if(yr<0) 
        sc = -1 * sc;
      putInt(sc);
      putShort(yr);
      break;
    case 85: /* second */
	  // With a fraction the value splits into whole seconds and microseconds: 12.5 gives 12500000,
	  // so sc is 500000 and yr is 12.
	  if(ins.indexOf('.') >= 0)	{
	     long lsc = (long)(Double.parseDouble(ins)*1E6);	
         sc = (int)(lsc%1000000);	    
         yr = (short)(lsc/1000000);
      putInt(sc);
      putShort(yr);
      }
      else {
	      putInt(0);
          putShort(Short.parseShort(ins));
      }
      break;
    // Unknown codes write size zero bytes in place of the value.
    default:
      padding(size);
      jxp.SQLState="39001";
      jxp.ErrMsg="NCR:3:Error 3 encountered.";

    }

     }
    catch(IOException e)  {throw e;}
    catch(Exception e){
        padding(size);
        jxp.SQLState="39001";
        jxp.ErrMsg="NCR:E:"+code1;        
    }
  }
  
  /**
   * Reads the 4-byte locator and records it on arg for putBlob. With kind 27 and argument kind 2
   * or 5, null is returned instead of a Blob. Both branches skip getDataSize minus the 4 locator
   * bytes, keeping the next argument aligned.
   */
  public java.sql.Blob getBlob(UDFArg_t arg, int kind) throws IOException{
    int handle = this.getInt();
    arg.setLocator(handle);
    if(Loader.debug)  Loader.log("getBlob.Locator=: "+handle);
    if((kind == 27) && ((arg.getKind()==2)||(arg.getKind()==5))){
      this.skip(arg.getDataSize()-4);
      
      return null;
    }
    else{
      Blob ret = new Blob(handle);
      
      this.skip(arg.getDataSize()-4);
      
      return ret;
    }
  }
  
  /**
   * Copies only when the result's locator differs from the one recorded for the argument. On the
   * hybrid server the copy goes through the thread's FNCSecInt and is skipped if there is none;
   * otherwise a 9-byte request goes to FNCcall.
   */
  public void putBlob(UDFArg_t arg, java.sql.Blob b) throws IOException{
    int handle = arg.getLocator();
    int newhandle = ((Blob)b).Locator();
    
    if(Loader.debug)  Loader.log("putBlob.oldLocator=: "+handle+",newLocator="+newhandle);
    
    if(handle!=newhandle){
      if(JServer.on_hybrid) {
        FNCSecInt ServerFNCSecInt = ServerThread.getThreadFNCSecInt();
        if(ServerFNCSecInt != null){
          ServerFNCSecInt.FNC_LobCopy_V(handle,newhandle);
          
        }
      }
      else{
        // Byte 0 is the FNC_LobCopy_OP ordinal, bytes 1..4 the old locator and bytes 5..8 the new
        // one, each little-endian: for i=0, j=24 the top byte lands at index 4, and for i=3 the
        // low byte lands at index 1.
        byte[] b1 = new byte[9];
        b1[0] = new Integer(FNC_OP.FNC_LobCopy_OP.ordinal()).byteValue();
        for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
          b1[sizeofInt-i] = (byte)((handle>>j)&0xff);
        }
        
        for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
          b1[2*sizeofInt-i] = (byte)((newhandle>>j)&0xff);
        }
        
        FNCcall call = new FNCcall();
        call.wrapper_FNC_function(b1);
      }
    }
  }
  
  /**
   * Requests an identifier for the incoming locator and has dbs build the Blob from it. Argument
   * kinds 2 and 5 send no request and return null after skipping the slot.
   */
  public java.sql.Blob getJdbcBlob(JdbcDbs dbs, Loader loader, UDFArg_t arg) throws IOException{
    byte[] evlRepr = arg.getEvlRepr();
    int handle = this.getInt();
    arg.setLocator(handle);
    
    if((arg.getKind()==2)||(arg.getKind()==5)){
      this.skip(arg.getDataSize()-4);
      return null;
    }
    else{
      // The 93-byte request has the opcode at 0, the little-endian locator at 1..4, the repr at
      // 5..12 and 80 bytes from 13 on, which are read back as the identifier after the call.
      byte[] b = new byte[sizeofJdbcOID+13];
      byte[] oid = new byte[sizeofJdbcOID];
      
      b[0] = new Integer(FNC_OP.FNC_JavaClientLocReq_OP.ordinal()).byteValue();
      for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
        b[sizeofInt-i] = (byte)((handle>>j)&0xff);
      }
      for(int i=0 ; i< evlRepr.length; i++)   {
        b[sizeofInt+1+i] = evlRepr[i];
      }
      
      FNCcall call = new FNCcall();
      call.wrapper_FNC_function(b);
      
      for(int i=0; i< sizeofJdbcOID; i++)       
        oid[i] = b[sizeofInt+1+sizeofRepr+i];
      
      java.sql.Blob ret = dbs.getJdbcBlob(loader, oid);
      skip(arg.getDataSize()-4);
      return ret;
    }
  }
  
  /**
   * Gets the driver Blob's locator bytes by calling getLocator reflectively on a class loaded from
   * DriverFile, then sends a FNC_JavaClientLobCopy_OP request carrying them with the argument's
   * locator. Reflection failures are logged in debug mode and rethrown.
   */
  public void putJdbcBlob(Loader loader, UDFArg_t arg, java.sql.Blob b) throws Exception{
    byte[] jdbcOID = null;
    
    
    try{
      Class lobClass = loader.loadClass("com.norsarel.teradata.Blob",DriverFile,true);
      Class[] c = new Class[0];
      Method m = lobClass.getDeclaredMethod("getLocator",c);
      Object[] p = new Object[0];
      jdbcOID = (byte[])m.invoke(b, p);
    }
    catch(Exception e){
      if(Loader.debug) Loader.log(e);
      throw e;
    }

    int handle = arg.getLocator();      
    // The 57-byte request holds the opcode, the little-endian locator at 1..4 and the 52 bytes
    // from offset 8 of the driver locator, which therefore must have at least 60 bytes.
    byte[] newb = new byte[sizeofHLAOID+5];
    newb[0] = new Integer(FNC_OP.FNC_JavaClientLobCopy_OP.ordinal()).byteValue();
    for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
      newb[sizeofInt-i] = (byte)((handle>>j)&0xff);
    }

    for(int i=0 ; i < sizeofHLAOID; i++)   {
      newb[sizeofInt+1+i] =  jdbcOID[8+i];
    }
    FNCcall call = new FNCcall();
    call.wrapper_FNC_function(newb);
  }
  
  /**
   * Same flow as getBlob; the Clob also keeps the char set from descriptor byte 8.
   */
  public java.sql.Clob getClob(UDFArg_t arg, int kind) throws IOException{
    int handle = this.getInt();
    arg.setLocator(handle);
    
    if((kind == 27) && ((arg.getKind()==2)||(arg.getKind()==5))){
      this.skip(arg.getDataSize()-4);
      
      return null;
    }
    else{
      int charSet = arg.getCharSet();
      Clob ret = new Clob(handle, charSet);
      this.skip(arg.getDataSize()-4);
      
      return ret;
    }
  }
  
  /**
   * Same locator comparison and copy request as putBlob.
   */
  public void putClob(UDFArg_t arg, java.sql.Clob b) throws IOException{
    int handle = arg.getLocator();
    int newhandle = ((Clob)b).Locator();
    
    if(handle!=newhandle){
      if(JServer.on_hybrid) {
        FNCSecInt ServerFNCSecInt = ServerThread.getThreadFNCSecInt();
        if(ServerFNCSecInt != null){
          ServerFNCSecInt.FNC_LobCopy_V(handle,newhandle);
        }
      }
      else{
        byte[] b1 = new byte[9];
        b1[0] = new Integer(FNC_OP.FNC_LobCopy_OP.ordinal()).byteValue();
        for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
          b1[sizeofInt-i] = (byte)((handle>>j)&0xff);
        }
        
        for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
          b1[2*sizeofInt-i] = (byte)((newhandle>>j)&0xff);
        }
        
        if(Loader.debug)  Loader.log("putClob.oldLocator=: "+handle+",newLocator="+newhandle);
        
        FNCcall call = new FNCcall();
        call.wrapper_FNC_function(b1);
      }
    }
  }
  
  /**
   * Same request layout and read-back as getJdbcBlob, with the identifier passed to
   * dbs.getJdbcClob.
   */
  public java.sql.Clob getJdbcClob(JdbcDbs dbs, Loader loader, UDFArg_t arg) throws IOException{
    byte[] evlRepr = arg.getEvlRepr();
    int handle = this.getInt();
    arg.setLocator(handle);
    
    if(Loader.debug)  Loader.log("getClob.Locator=: "+handle);
    
    if((arg.getKind()==2)||(arg.getKind()==5)){
      this.skip(arg.getDataSize()-4);
      return null;
    }
    else{
      byte[] b = new byte[sizeofJdbcOID+13];
      byte[] oid = new byte[sizeofJdbcOID];
      
      b[0] = new Integer(FNC_OP.FNC_JavaClientLocReq_OP.ordinal()).byteValue();
      for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
        b[sizeofInt-i] = (byte)((handle>>j)&0xff);
      }
      for(int i=0 ; i < evlRepr.length; i++)   {
        b[sizeofInt+1+i] = evlRepr[i];
      }
      
      
      
      if(Loader.debug)  Loader.log("getClob.evlOID[1]=: "+b[1]);      
      
      FNCcall call = new FNCcall();
      call.wrapper_FNC_function(b);
      if(Loader.debug)  Loader.log("after FNC_function.evlOID[1]=: "+b[1]);      
      
      for(int i=0; i<sizeofJdbcOID; i++)       
        oid[i] = b[sizeofInt+1+sizeofRepr+i];
      
      if(Loader.debug)  Loader.log("getClob.evlOID[13]="+b[13]+",getClob.outOID[0]=: "+oid[0]);
      
      java.sql.Clob ret = dbs.getJdbcClob(loader,oid);
      skip(arg.getDataSize()-4);
      return ret;
    }
  }
  
  /**
   * Same as putJdbcBlob for the driver Clob class; sizeofHLAOID + sizeofInt + 1 is the same 57
   * bytes.
   */
  public void putJdbcClob(Loader loader, UDFArg_t arg, java.sql.Clob b) throws Exception{
    byte[] jdbcOID = null;
    
    try{
      Class lobClass = loader.loadClass("com.norsarel.teradata.Clob",DriverFile,true);
      Class[] c = new Class[0];
      Method m = lobClass.getDeclaredMethod("getLocator",c);
      Object[] p = new Object[0];
      jdbcOID = (byte[])m.invoke(b, p);
    }
    catch(Exception e){
      if(Loader.debug) Loader.log(e);
      throw e;
    }
    
    int handle = arg.getLocator();
    
    if(Loader.debug)  Loader.log("putJdbcClob.oldLocator=: "+handle+",jdbcLocator[8]="+jdbcOID[8]);
    
    byte[] newb = new byte[sizeofHLAOID + sizeofInt + 1];
    newb[0] = new Integer(FNC_OP.FNC_JavaClientLobCopy_OP.ordinal()).byteValue();
    for (int i=0,j=(sizeofInt-1)*8; i<sizeofInt; i++, j=j-8){
      newb[sizeofInt-i] = (byte)((handle>>j)&0xff);
    }
    
    for(int i=0 ; i < sizeofHLAOID; i++)   {
      newb[sizeofInt+1+i] = jdbcOID[8+i];
    }
    if(Loader.debug)  Loader.log("before FNC_function.evlOID[5]=: "+newb[5]);
    FNCcall call = new FNCcall();
    call.wrapper_FNC_function(newb);
    if(Loader.debug)  Loader.log("after FNC_function.evlOID[5]=: "+newb[5]);
  }
  
  /**
   * ByteArrayInputStream.skip stops at the bytes left and treats a negative count as zero,
   * returning the number actually skipped.
   */
  public long skip(long len){
    return in.skip(len);
  }

  /**
   * Writes size zero bytes; zero or negative sizes write nothing.
   */
  public void padding(int size) throws IOException{
    if(size>0){
      byte b[] = new byte[size];
      try{
        out.write(b);
      }catch(IOException e){
        throw e;
      }
    }
  }

  /**
   * ByteArrayInputStream ignores the limit; reset returns to the marked position, or to the start
   * if mark was never called.
   */
  public void mark(int i){
    in.mark(i);
  }
  
  public void reset(){
    in.reset();
  }
  
}
