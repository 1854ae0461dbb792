/*
 * Holds the option bytes sent with a request and serializes them into a buffer whose size is fixed
 * at construction. Setters overwrite single bytes before toStream is called. toStream writes the
 * base-class output first, then the option bytes in a fixed order, and adds the last option only
 * when the buffer has room. The size comes from standardOptionsParcelLength, which depends on
 * whether the session supports dynamic result sets, plus four bytes for the alternate header.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

public class OptionsParcel extends Parcel {

	private		byte requestMode			= (byte)0x49; // INLINE = F0
	private		byte dBCFunction			= (byte)0x42; // B_MODE = F1
	private 	byte lobSelect				= (byte)0x00; // F2
	private   	byte clobTranslate			= (byte)0x00; // F3
	private 	byte aphResponses			= (byte)0x00; // F4
	private 	byte returnStatementInfo	= (byte)0x00; // F5
	private     byte reserved2 = (byte)0x00; // F6
	private		byte maxDecimalPrecision	= (byte)0x00; // F7
	private 	byte generatedKeys			= (byte)0x00; // F8 - not requested in default case
	private 	byte dynamicResultSetsAllowed = (byte)0x00; // F9 - not allowed in default case	
	private 	byte spReturnResult 			= (byte)0x00; // F10
	
	// result set return targets
	public static final byte RS_RETURNED_TO_SENDER      = (byte)0x00;
	/**
	 * Values meant for spReturnResult, which is written as the optional last option byte.
	 */
	public static final byte RS_RETURNED_TO_CLIENT      = (byte)0x01;
	public static final byte RS_RETURNED_TO_CALLER      = (byte)0x02;
	public static final byte RS_RETURNED_TO_CLIENT_AND_SP     = (byte)0x03;
	public static final byte RS_RETURNED_TO_CALLER_AND_SP     = (byte)0x04;
	
	
	// options parcel constants
	public static final byte B_MODE = (byte)0x42;
	/**
	 * Several constants share a byte value (0x49 for INLINE and INDIC, 0x4C for LOCATOR and
	 * LOCKED, 0x53 for S_MODE and STATIC, 0x43 for USE_CALLSP_RESP and GENKEY_COL); the meaning
	 * depends on which option position the value is stored in.
	 */
	public static final byte E_MODE = (byte)0x45;
	public static final byte P_MODE = (byte)0x50;
	public static final byte S_MODE = (byte)0x53;
	public static final byte INLINE = (byte)0x49;
	public static final byte STATIC = (byte)0x53;
	public static final byte USE_CALLSP_RESP = (byte)0x43;

	public static final byte LOCATOR = (byte)0x4C;
	public static final byte LOCKED = (byte)0x4C;
	public static final byte UNLOCKED = (byte)0x55;
	public static final byte INDIC = (byte)0x49;
	public static final byte MULTIPART_INDIC = (byte)0x4D;
	public static final byte APH_RESPONSES_OK = (byte)0x59;
	//generatedKeys
	public static final byte GENKEY_ROW = (byte)0x52;
	public static final byte GENKEY_COL = (byte)0x43;
	

  /**
   *  This constructor takes in values for the request options parcel
   */
   protected OptionsParcel(String encoding, TDSession session,boolean altheader) {

	super(encoding, session.getLog());

	// 0x8055 is 0x55 with the top bit set, marking the alternate header that setAltHeader also
	// records.
	if (altheader)
		setFlavor((short)0x8055); 
	else
		setFlavor((short)0x55); 
	setAltHeader(altheader);
	// the alternate header adds 4 bytes
	setLength(standardOptionsParcelLength(session) + (altheader?4:0));
	// Allocated with the full parcel length; toStream later uses its capacity to decide whether
	// spReturnResult fits.
	createBuffer(getLength());
  }
    
  public OptionsParcel(String encoding, TDSession session) {
      this (encoding, session, false);
  }
  
  public static int standardOptionsParcelLength(TDSession session)
  {
	  // Base length 14, plus one byte when the session supports dynamic result sets, which makes
	  // room for spReturnResult.
	  int length = 14;
	  if (session.dynamicResultSetsSupported()) length ++;
	
	  return length;
  }
  

  

  public void setDBCFunction(byte dBCFunction) {

	this.dBCFunction = dBCFunction;

  }

public void setRequestMode(byte requestMode) {
	  
	 this.requestMode = requestMode;
	  
  }
  
  public void setLobSelect(byte lobSelect) {

	this.lobSelect  = lobSelect;

  }
  
  public void setClobTranslate(byte clobTranslate) {

 	 this.clobTranslate = clobTranslate;
 
  }

  public void setAPHResponses(byte APHResponses) {
  	
  	this.aphResponses = APHResponses;
  	
  }

  public void setGenKeyType(byte genKeyType) {
  	this.generatedKeys = genKeyType;
  }
  
  public void setMaxDecimalPrecision(byte maxDecimalPrecision) {
	  
	  this.maxDecimalPrecision = maxDecimalPrecision;
	  
  }
  
  public void setReturnStatementInfo (boolean returnStmtInfo){
  	// 0x59 marks a requested option; false clears it to 0.
  	this.returnStatementInfo = (byte) (returnStmtInfo ? 0x59 : 0x00);
  }
    
  public void setDynamicResultSetAllowed (boolean dynamicResultSetsAllowed){
  	this.dynamicResultSetsAllowed = (byte) (dynamicResultSetsAllowed ? 0x59 : 0x00);
  }
  
  public void setSPReturnResult (byte spReturnResult) {
	  this.spReturnResult = spReturnResult;
  }
  
  public TDPacketStream toStream() throws JDBCException  {
	
  	// Base-class serialization runs first so that the option bytes follow it in buffer.
  	super.toStream();
  	
  	buffer.put(requestMode);
	buffer.put(dBCFunction);
	buffer.put(lobSelect); 
	buffer.put(clobTranslate);
 	buffer.put(aphResponses);
 	buffer.put(returnStatementInfo);
 	buffer.put(reserved2);
 	buffer.put(maxDecimalPrecision);
	buffer.put(generatedKeys);
	buffer.put(dynamicResultSetsAllowed);
	// the last option is only sent when the buffer was sized for it
	if(buffer.position() < buffer.capacity()){

		// Reached only when the buffer still has space after the ten bytes above.
		buffer.put(spReturnResult);
	}
	buffer.flip();
	return buffer;
  }
 
}
