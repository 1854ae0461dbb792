/*
 * Decodes a configuration response parcel from a TDPacketStream into fields that the rest of the
 * driver reads through getters. The constructor reads the fixed front part in order: it skips the
 * IFP and AMP records, collects the default charset code, builds the charset name-to-code map and
 * reads the default transaction semantics. It then passes the same stream to
 * determineFeatureSupport, which reads tagged feature items until the parcel's declared length is
 * reached. A feature field keeps its initial value when its item is absent or too short. Many
 * metadata values are fixed defaults that parsing never touches.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
*
* <code>ConfigRspParcel</code> 
* 
*/
public class ConfigRspParcel extends Parcel {

	/* Parcel specific content offsets */

	public static final int FIRSTSESSIONNO		= 4;
	public static final int FIRSTREQNO			= 8;
	public static final int MAXSESSCNT			= 12;
	/**
	 * Offset from the parcel start (flavorPosition) where the constructor jumps to read the count
	 * of IFP records.
	 */
	public static final int PROCCOUNT			= 14;
	/**
	 * Each IFP record is skipped as 4 bytes, so 3 records move the stream 12 bytes.
	 */
	public static final int IFPRECSIZE			= 4;
	/**
	 * Bytes per AMP record; the constructor skips ampCount records at two bytes apiece.
	 */
	public static final int AMPRECSIZE			= 2;
	/**
	 * Width of the name field inside each charset record, read as ASCII and trimmed; a code byte
	 * and one skipped byte come before it.
	 */
	public static final int CHARSETRECSIZE		= 30;  // single record size

	
	// Config IO feature tags
	
	public static final int SIXTYFOURKSUPPORT = 7; // segment sizes and database limits
	
	/**
	 * Tags compared with the tag short of each feature item in determineFeatureSupport; items with
	 * any other tag, including SIP_SUPPORT, are skipped by their length.
	 */
	public static final int LOB_SUPPORT = 11; // LOB, APH and extended response support

	public static final int SQL_CAPABILITIES = 10;  // array, out param argument,
													// large decimal and generated keys
													// support
		
	public static final int DBS_RELEASEVERSION = 13; // Node DBS Release and 
													  // version info
													  
											 
	public static final int SIP_SUPPORT = 14;
	
   	/**
   	 * Read as the seventh byte after the charset records and cast to char, so the raw byte value
   	 * becomes the character code.
   	 */
   	private char defaultTransactionSemantics;
   
	/**
    *
	* values indicate allowed default charsets
   */
	private byte defaultTDCharSetCode;	
   
   	// holds map of available TD charset names to byte values
   	private HashMap mapCharSetNameToCode = new HashMap();

	// Config IO

	private short ampCount;
	/**
	 * Both stay zero unless a SIXTYFOURKSUPPORT item is present.
	 */
	private short	maximumNumberOfSegments	= 0;
	private int 	maximumSegmentSize		= 0;

	/**
	 * Raw flag bytes from the LOB_SUPPORT and SQL_CAPABILITIES items; each stays zero when its
	 * item is missing or, for the optional LOB bytes, when the item is too short to hold it.
	 */
	private byte		lobSupport;
	private byte		aphSupport;
	private byte		extendedRspSupport;
	private byte		positioningSupport;
	private byte		msrPositioningSupport;
	private byte		udtSupport;
	private byte		enhancedStatementStatusSupport;
	private byte		aphResponseSupport;
	private byte		arraySupport;
	private byte		outParamArgSupport;
	private byte		generatedKeysSupport;
	private byte		largeDecimalBIGINT;
	private byte		dynamicResultSetsSupport = (byte)0; 
	
	/**
	 * Filled only by a DBS_RELEASEVERSION item; the lengths are the fixed widths of the two ASCII
	 * fields, and the version starts right after the 30-byte release.
	 */
	private String  	dbsRelease = null;
	private int  		dbsReleaseLength = 30;
	private String  	dbsVersion = null;
	private int 		dbsVersionLength = 32;

	/**
	 * Fixed metadata answers: no code in this class changes nullCollation through
	 * cursorCommitBehavior after construction.
	 */
	private int nullCollation					= 1;
	private String DBMS							= "Teradata";
	private int unquotedIdentifierCase			= 2;
	private int quotedIdentifierCase			= 2;
	private String identifierQuote				= "\""; // delimiter is quotes
	private String specialChars					= "#$";
	private boolean supportsExtendedSQLGrammar	= false;
	private boolean supportsANSI92IntermSQLGrammar = false;
	private boolean supportsANSI92FullSQLGrammar = false;
	private boolean supportsIntegrityEnhancementFacility = false;
	private int cursorCommitBehavior			= 1;
	
	/**
	 * Defaults that stand until a SIXTYFOURKSUPPORT item longer than 116 bytes replaces them.
	 */
	private int maxBinLiteralChars				= 62000;
	private int maxCharLiteralChars				= 31000;
		
	/**
	 * maxColNameChars and maxColperIdx are fixed; the database-limits block replaces the other
	 * four, and without it maxColGrpBy, maxColOrdrBy and maxColInSel stay 0.
	 */
	private int maxColNameChars					= 30;
	private int maxColGrpBy						= 0;
	private int maxColperIdx					= 64;
	private int maxColOrdrBy					= 0;
	private int maxColInSel						= 0;
	private int maxColinTbl						= 2000;
	
	/**
	 * Of this group only maxRowBytes, maxRequestBytes and maxTblinSel are overwritten by parsing;
	 * the rest keep these values.
	 */
	private int maximumDriverConnections		= 0;
	private int	maxCursorNameChars				= 18;
	private int	maxIdxBytes						= 64000;
	private int	maxSchemaNameChars				= 30;
	private int	maxProcedureNameChars			= 30;
	private int	maxRowBytes						= 64256;
	private boolean maxRowBytesIncludesLOBs			= false;
	private int maxStatementChars				= 1048076;
	private int maxRequests 					= 16;
	private int maxRequestBytes 				= 0;
	private int maxTblNameChars					= 30;
	private int maxTblinSel						= 0;
	private int maxUsrNameChars					= 30;

	/**
	 * The default level never changes; the supported set is recomputed at the end of
	 * determineFeatureSupport.
	 */
	private int transactionIsolationDefault		= Connection.TRANSACTION_SERIALIZABLE; // 8
	private int supportedTransactionIsolationLevels = Connection.TRANSACTION_SERIALIZABLE; // 8 
	private int transactionCapability			= 2;

	/**
	 * All zero until the database-limits block is read; that block reads maxLobBytes as an 8-byte
	 * long.
	 */
	private long maxLobBytes 					= 0L;
	private int maxResponseBytes 				= 0;
	private int maxSPParams 					= 0;
	private int maxObjectNameChars 				= 0;
	private int maxFieldsUsingRow 				= 0;
	private int maxUsingDataBytes 				= 0;
	private int maxDecimal 						= 0;
	private int maxColBytes 					= 0;
	private int maxVarcharChars 				= 0;
	private int maxCharChars 					= 0;
	private int maxGraphicChars 				= 0;
	private int maxVargraphicChars				= 0;
	private int maxVarbyteBytes 				= 0;
	private int maxByteBytes 					= 0;
	private int maxParamsInRequest 				= 0;
	private int maxTimeScale 					= 0;
	private int maxTimeStampScale 				= 0;
	private int maxIntervalToSecondScale 		= 0;
	private byte statementInfoSupport 			= (byte)0;	// default is zero

	/**
	 *
	 * @param   data			the input data stream
	 * @param   encoding		the parcel encoding
	 * @param   logger			specifies the  logger for debugging
 	 * @exception               java.sql.SQLException
	 */
	
	
	public ConfigRspParcel (TDPacketStream data, String encoding, Log logger) throws SQLException {
		  // Encoding and logger go to the base class; the stream itself is not kept, only the
		  // values read from it.
		  super(encoding, logger);
		  
		  int		i,
					charsetRecords;
		  Byte CSCodeByte;
		
		  // Kept because the PROCCOUNT jump and the end test of the feature loop are both measured
		  // from the parcel start; for a parcel at stream offset 200, the IFP count is read at
		  // 214.
		  flavorPosition = data.position();
		  setFlavor(data.getShort());
		  setLength(data.getShort());
		  
		  		  
		  // Absolute jump past the header and the fixed fields that lie between it and the IFP
		  // count; none of those fields are kept.
		  data.position(flavorPosition + PROCCOUNT);
		  
		  // now need to get past the ifprecords
		  
		  int ifcount = data.getShort();
		  // Skips ifcount records of IFPRECSIZE bytes; for example, 2 records advance 8 bytes,
		  // which leaves the stream at the AMP count.
		  data.position (data.position() + (ifcount * IFPRECSIZE));
		  
		  // next get ampcount and skip over those records	
		  
		  ampCount = data.getShort();
		  // ampCount is kept for getAMPCount, and its records are skipped at two bytes each, so 10
		  // AMPs skip 20 bytes.
		  data.position (data.position() + (ampCount * 2));
		  
		  /*
			* Read the default charset code and skip the following byte
			*/
			
		  defaultTDCharSetCode = data.get();
		 
		  // The byte after the default charset code is not used, but it must be passed so that the
		  // charset record count is read at the right place.
		  data.position (data.position() + 1);
		  
		  // now get the character sets (to which TD translated data can be translated)
		  
		  charsetRecords = data.getShort();
		 
		  // charsetRecords may be zero, which leaves the map empty so that every
		  // getTDCharSetCodeFromName lookup fails.
		  for (i = 0; i < charsetRecords; i++) {
		  	 CSCodeByte = new Byte(data.get());

		  	 data.get(); // unused C_type

		  	 // The name takes CHARSETRECSIZE bytes whether or not it fills them; the padding is
		  	 // removed next.
		  	 String CSNameUntrimmed = data.getString(CHARSETRECSIZE, "ASCII"); // character default charset
		 
		  	 String CSName = new String(CSNameUntrimmed.trim());
		  	 // Keys are trimmed names, and HashMap.put keeps the last code when a name repeats;
		  	 // later lookups must use the same trimmed, case-exact spelling.
		  	 mapCharSetNameToCode.put((Object)CSName,(Object)CSCodeByte);
		  }
		  
		 // now read the default transaction semantics
 		 defaultTransactionSemantics = (char)data.get(data.position() + 6);		  	 
 		 
		 // Moves past the seven bytes that end with the semantics byte: from position 500, the
		 // byte at 506 is taken and the feature items start at 507.
		 data.position(data.position() + 7);
		  // finally extract feature support
		  
		  determineFeatureSupport(data);
	}

	/**
	 * Convenience form that parses with ASCII as the parcel encoding.
	 */
	public ConfigRspParcel (TDPacketStream data, Log logger) throws SQLException {
		this(data, "ASCII", logger);
	}
	
	/**
	 * Reads feature items, each made of a tag short, a length short and a body of that many bytes.
	 * Inside a body every value is read at an offset from the body start, and the position moves
	 * only once after the switch, so no case has to consume exactly its own bytes.
	 */
	private void determineFeatureSupport(TDPacketStream data) throws SQLException
	{
		short ParcelTag, ParcelLength;	
			
		// skip to config IO

		while (data.position() + (2+2) < flavorPosition + length) {
			 	 // The loop runs only while more than four bytes remain before flavorPosition +
			 	 // length; with the parcel at 0 and length 60, an item header at 55 is read but
			 	 // one at 56 ends the loop.
			 	 ParcelTag    = data.getShort();
   				 ParcelLength = data.getShort();
   				
   				switch (ParcelTag) {
      				case SIXTYFOURKSUPPORT : 
      					// Offsets count from the body start: the segment count is the short at +2
      					// and the segment size is the int at +4; the first two bytes are not read.
      					maximumNumberOfSegments  = data.getShort(data.position() + 2);   				      					
      					maximumSegmentSize = data.getInt(data.position() + 4);
      					
      					// database limits
      					if( ParcelLength > 116 )
      					{
      						// Read only when the body length exceeds 116; each limit is a 4-byte
      						// int at consecutive offsets from +8, except maxLobBytes, an 8-byte
      						// long at +12 that moves the later ints to +20 onward.
      						maxRowBytes = data.getInt(data.position() + 8);
      						maxLobBytes = data.getLong(data.position() + 12);
      						maxRequestBytes = data.getInt(data.position() + 20);
      						maxResponseBytes = data.getInt(data.position() + 24);
      						maxSPParams	=	data.getInt(data.position() + 28);
		      				maxColGrpBy = data.getInt(data.position() + 32);
		      				maxColOrdrBy = data.getInt(data.position() + 36);
		      				maxColInSel = data.getInt(data.position() + 40);
		      				maxColinTbl = data.getInt(data.position() + 44);
		      				maxObjectNameChars = data.getInt(data.position() + 48);
		      				maxTblinSel = data.getInt(data.position() + 52);
		      				maxFieldsUsingRow = data.getInt(data.position() + 56);
		      				maxUsingDataBytes = data.getInt(data.position() + 60);
		      				maxBinLiteralChars = data.getInt(data.position() + 64);
		      				maxCharLiteralChars = data.getInt(data.position() + 68);
		      				maxDecimal = data.getInt(data.position() + 72);
		      				maxColBytes = data.getInt(data.position() + 76);
		      				maxVarcharChars = data.getInt(data.position() + 80);
		      				maxCharChars = data.getInt(data.position() + 84);
		      				maxGraphicChars = data.getInt(data.position() + 88);
		      				maxVargraphicChars = data.getInt(data.position() + 92);
		      				maxVarbyteBytes = data.getInt(data.position() + 96);
		      				maxByteBytes = data.getInt(data.position() + 100);
		      				maxParamsInRequest = data.getInt(data.position() + 104);
		      				maxTimeScale = data.getInt(data.position() + 108);
		      				maxTimeStampScale = data.getInt(data.position() + 112);
		      				maxIntervalToSecondScale = data.getInt(data.position() + 116);
      					} 			
      				   break;
      				
      				case SQL_CAPABILITIES : 
      					// Bytes +1, +3, +4 and +5 are read whenever this tag appears; bytes +0 and
      					// +2 are ignored.
      					arraySupport  	  = data.get(data.position() + 1);
      					outParamArgSupport  = data.get(data.position() + 3);      				      					
      					largeDecimalBIGINT = data.get(data.position() + 4);
      					generatedKeysSupport = data.get(data.position() + 5);
      					break;	
      					      					
      				case LOB_SUPPORT 	:	      					
      					 // The first three flags are always read; each later flag needs
      					 // ParcelLength above its offset, so an 8-byte body sets positioning
      					 // through statementInfoSupport and leaves dynamicResultSetsSupport and
      					 // msrPositioningSupport at 0.
      					 lobSupport = data.get(data.position());
      					 aphSupport = data.get(data.position() + 1);
      					 extendedRspSupport = data.get(data.position() + 2);
      					 
      					 if (ParcelLength > 3){
	      					 positioningSupport = data.get(data.position() + 3);
      					 }
      					 if (ParcelLength > 4){
      					 	udtSupport = data.get(data.position() + 4);	
      					 }
      					 if (ParcelLength > 5){
      					 	enhancedStatementStatusSupport = data.get(data.position() + 5);
      					 }
      					 if (ParcelLength > 6){
      					 	aphResponseSupport = data.get(data.position() + 6);
      					 }
      					 if (ParcelLength > 7){
      					 	statementInfoSupport = data.get(data.position() + 7);	
      					 }
                         // Byte +8 is not read; dynamic result sets support comes from +9.
                         if (ParcelLength > 9){
                        	 dynamicResultSetsSupport = data.get(data.position() + 9); 
                        	 
                         }
                         if (ParcelLength > 10)
                         {
                               this.msrPositioningSupport = data.get(data.position() + 10);
                         }

      					 // Flags are logged only at debug level, after all optional bytes have
      					 // been taken.
      					 if (log.isDebugEnabled()) {
      					 	log.debug("lobSupport=" + lobSupport + " aphSupport=" + aphSupport + 
      					 	           " extendedRspSupport=" + extendedRspSupport +
      					 	           " positioningSupport=" + positioningSupport + 
      					 	           " udtSupport=" + udtSupport + 
      					 	           " enhancedStatementStatusSupport=" + enhancedStatementStatusSupport +
      					 	           " aphResponseSupport=" + aphResponseSupport +
      					 	           " statementInfoSupport=" + statementInfoSupport + 
      					 	           " dynamicResultSetsSupport=" + dynamicResultSetsSupport +
                                       " msrPositioningSupport=" + msrPositioningSupport);
      					 }
      					 
      					 break;
      				case DBS_RELEASEVERSION	:
						
						// Get node DBS release and version info
						
						try { 
							 	// The release is the first 30 bytes of the body and the version is
							 	// the next 32; both are trimmed of padding.
							 	dbsRelease = data.getString(data.position(), dbsReleaseLength, "ASCII").trim();
							 	dbsVersion = data.getString(data.position() + dbsReleaseLength, dbsVersionLength, "ASCII").trim();
							 }
							 catch (UnsupportedEncodingException e)
							{
							 // On an encoding failure the error is logged and parsing continues,
							 // with dbsRelease possibly still null, which then limits the
							 // supported isolation to serializable.
							 log.error("UnsupportedEncodingException exception when retrieving DBS Release/Version from parcel " +
						         "ConfigRspParcel" + ": " + e);
							}
					 	      					
      					break;
      					
      				}
			   // Always advances by the declared body length, so reads inside cases do not shift
			   // the position and items with unmatched tags are skipped whole; for example, an
			   // item header at 40 with length 12 puts the next header at 56.
			   data.position(data.position() + (int)ParcelLength);
		}
		
		// release info present: serializable and read uncommitted are supported
		if (dbsRelease == null) {
			supportedTransactionIsolationLevels = Connection.TRANSACTION_SERIALIZABLE; // 8
		}
		else {
			// Stored as a bit set, so a level counts as supported when its bit is present.
			supportedTransactionIsolationLevels = Connection.TRANSACTION_SERIALIZABLE | 
								Connection.TRANSACTION_READ_UNCOMMITTED; // 9
		}
		
	}

	// lob & extended response Accessor 
	public int getMaximumSegmentSize() {return maximumSegmentSize;} 
	/**
	 * Zero when no SIXTYFOURKSUPPORT item was seen.
	 */
	public short getMaximumNumberOfSegments() {return maximumNumberOfSegments;} 
	
	// Default Transaction semantics
	public char getDefaultTransactionSemantics () { return defaultTransactionSemantics; }

	// Client Charset Utility Methods
	public byte getDefaultTDCharSetCode()   { return defaultTDCharSetCode;}

	/**
	 * True only when the flag byte is exactly 1; any other value, including 2, gives false.
	 */
	public boolean getLOBSupport()			{ if (lobSupport == 1 )return true; else return false;
											  }
	
	/**
	 * Any flag value from 1 to 127 counts as support; bytes 0x80 and above are negative in Java
	 * and give false.
	 */
	public boolean getAPHSupport() 			{ return (aphSupport >= 1); }
	
	public boolean getExtendedRspSupport() 	{ if (extendedRspSupport == 1 )return true;
							  				  else return false;
											}
						 
	/**
	 * Based on the flag at LOB item byte +10, not on positioningSupport at +3, which
	 * getPositioningSupport reports.
	 */
	public boolean getStatementPositioningSupport() 
                                                {
                                                    return	(this.msrPositioningSupport >= 1 );
                                                }
    public boolean getPositioningSupport() 
	{
	    return	positioningSupport >= 1;
	}

	/**
	 * Exact match on 1, as for getOutParamArgSupport and getGeneratedKeysSupport.
	 */
	public boolean getArraySupport()		{ if (arraySupport == 1 )return true;
											  else return false;
											}
	
	public boolean getOutParamArgSupport()	{ return (outParamArgSupport == 1) ;
											}
											
	public boolean getGeneratedKeysSupport()	{ return (generatedKeysSupport == 1) ;
											}
	/**
	 * Any positive byte counts, unlike the exact-1 SQL capability getters.
	 */
	public boolean isLargeDecimalAndBigIntSupported(){
		if(largeDecimalBIGINT>=1)
			return true;
		return false;
	}
    
    public boolean getAPHResponseSupport() { return (aphResponseSupport >= 1 );
											  }
	
	/**
	 * Case-sensitive lookup of a trimmed charset name; an unknown name, or any name when the
	 * response listed no charsets, raises driver error TJ311 carrying the name.
	 */
	public byte getTDCharSetCodeFromName(String CSName) throws JDBCException {
		if (mapCharSetNameToCode.containsKey(CSName) )
			return ((Byte)mapCharSetNameToCode.get(CSName)).byteValue();
		else
			throw ErrorFactory.makeDriverJDBCException("TJ311",CSName);
	}
	
	/**
	 * Null when no DBS_RELEASEVERSION item was parsed or its decoding failed.
	 */
	public String getTeradataDatabaseRelease() {
	   return dbsRelease;
	}
	
	public String getTeradataDatabaseVersion() {
		return dbsVersion;
	}
	
	public int getNullCollation() { return nullCollation; }
	public String getDBMS() { return DBMS; }
	public int getUnquotedIdentifierCase() { return unquotedIdentifierCase; }
	public int getQuotedIdentifierCase() { return quotedIdentifierCase; }
	public String getIdentifierQuote() { return identifierQuote; }
	public String getSpecialChars() { return specialChars; }
	public boolean getSupportsExtendedSQLGrammar() { return supportsExtendedSQLGrammar; }
	public boolean getSupportsANSI92IntermSQLGrammar() { return supportsANSI92IntermSQLGrammar; }
	public boolean getSupportsANSI92FullSQLGrammar() { return supportsANSI92FullSQLGrammar; }
	public boolean getSupportsIntegrityEnhancementFacility() { return supportsIntegrityEnhancementFacility; }
	public int getCursorCommitBehavior() { return cursorCommitBehavior; }
	public int getMaxBinLiteralChars() { return maxBinLiteralChars; }
	public int getMaxCharLiteralChars() { return maxCharLiteralChars; }
	public int getMaxColNameChars() { return maxColNameChars; }
	public int getMaxColGrpBy() { return maxColGrpBy; }
	public int getMaxColperIdx() { return maxColperIdx; }
	public int getMaxColOrdrBy() { return maxColOrdrBy; }
	public int getMaxColInSel() { return maxColInSel; }
	public int getMaxColinTbl() { return maxColinTbl; }
	public int getMaximumDriverConnections() { return maximumDriverConnections; }
	public int getMaxCursorNameChars() { return maxCursorNameChars; }
	public int getMaxIdxBytes() { return maxIdxBytes; }
	public int getMaxSchemaNameChars() { return maxSchemaNameChars; }
	public int getMaxProcedureNameChars() { return maxProcedureNameChars; }
	public int getMaxRowBytes() { return maxRowBytes; }
	public boolean getMaxRowBytesIncludesLOBs() { return maxRowBytesIncludesLOBs; }
	public int getMaxStatementChars() { return maxStatementChars; }
	public int getMaxRequests() { return maxRequests; }
	public int getMaxTblNameChars() { return maxTblNameChars; }
	public int getMaxTblinSel() { return maxTblinSel; }
	public int getMaxUsrNameChars() { return maxUsrNameChars; }
	public int getTransactionIsolationDefault() { return transactionIsolationDefault; }
	public int getSupportedTransactionIsolationLevels() { return supportedTransactionIsolationLevels; }
	public int getTransactionCapability() { return transactionCapability;}
	
	/**
	 * Both are false unless the LOB item was long enough to carry the byte: more than 7 bytes for
	 * statement info, more than 9 for dynamic result sets.
	 */
	public boolean isStatementInfoSupported(){ return statementInfoSupport >= 1;}
	public boolean isDynamicResultSetsSupported(){return dynamicResultSetsSupport >= 1;}
	
	/**
	 * The count read from the front part of the parcel before its AMP records were skipped.
	 */
	public short getAMPCount() {return ampCount;}

}
