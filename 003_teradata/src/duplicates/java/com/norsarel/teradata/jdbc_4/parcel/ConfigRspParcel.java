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
 * This class is a specialized response parcel that when
 * sent into the constructor will deconstruct itself and
 * place the important characteristic data into memory.
 *
 * <p>
 * It carries the information about the destination
 * database into the driver.
 */
public class ConfigRspParcel extends Parcel
{
	/**
	 * Signifies the offset of the first session number.
	 */
	public static final int FIRSTSESSIONNO = 4;
	/**
	 * Signifies the offset of the first request number.
	 */
	public static final int FIRSTREQNO = FIRSTSESSIONNO + 2 + 2;
	/**
	 * Signifies the offset of the max session count.
	 */
	public static final int MAXSESSCNT = FIRSTREQNO + 2 + 2;
	/**
	 * Signifies the offset of the processor count.
	 */
	public static final int PROCCOUNT = MAXSESSCNT + 2;
	/**
	 * The length in bytes of each InfoFunction Peice of data.
	 */
	public static final int IFPRECSIZE = 2 + 2;
	/**
	 * The length in bytes of each AMP config peice of data.
	 */
	public static final int AMPRECSIZE = 2;
	/**
	 * The length in bytes of each CNS peice of data.
	 */
	public static final int CHARSETRECSIZE = 4 + 26;

	/**
	 * Item code for 64K segment support and database limits.
	 */
	public static final int SIXTYFOURKSUPPORT = 1 + 6;
	/**
	 * Item code for LOB, APH & Extended Response support.
	 */
	public static final int LOB_SUPPORT = 1 + 10;

	// Item code for SQL capabilities.
	public static final int SQL_CAPABILITIES = 2 + 8;
	// Item code for the DBS release and version.
	public static final int DBS_RELEASEVERSION = 2 + 11;
	// Item code for SIP support.
	public static final int SIP_SUPPORT = 2 + 12;

	/**
	 * The default transaction semantics for the
	 * current configuration.
	 */
	private char defaultTransactionSemantics;
	/**
	 * The default Character set code gleaned from the
	 * AMP configuration.
	 */
	private byte defaultTDCharSetCode;
	/**
	 * The count of the AMPs discovered in the AMP
	 * configuration.
	 */
	private short ampCount;
	/**
	 * A map containing the Charset information for the destination database.
	 * <p>Map&lt;String csetName, Byte csetCode&gt;
	 */
	private HashMap mapCharSetNameToCode = new HashMap();

	/**
	 * Maximum number of parcel segments
	 */
	private short maximumNumberOfSegments = 0;
	/**
	 * Maximum size of each parcel segment
	 */
	private int maximumSegmentSize = 0;
	/**
	 * LOB support flag
	 */
	private byte lobSupport;
	/**
	 * APH support flag
	 */
	private byte aphSupport;
	/**
	 * Extended response support flag
	 */
	private byte extendedRspSupport;
	/**
	 * Positioning request support flag
	 */
	private byte positioningSupport;
	/**
	 * UDT support flag
	 */
	private byte udtSupport;
	/**
	 * Enhanced statement status support flag
	 */
	private byte enhancedStatementStatusSupport;
	/**
	 * APH response support flag
	 */
	private byte aphResponseSupport;
	/**
	 * Array support flag
	 */
	private byte arraySupport;
	/**
	 * OUT parameter support flag
	 */
	private byte outParamArgSupport;
	/**
	 * Generated keys support flag
	 */
	private byte generatedKeysSupport;
	/**
	 * Large Decimal and Big Int capabilities
	 */
	private byte largeDecimalBIGINT;
	/**
	 * Database release information
	 */
	private String dbsRelease = null;
	/**
	 * Database release information length
	 */
	private int dbsReleaseLength = 30;
	/**
	 * Database version information
	 */
	private String dbsVersion = null;
	/**
	 * Database version information length
	 */
	private int dbsVersionLength = 32;
	/**
	 * Null Collation
	 */
	private int nullCollation = 1;
	/**
	 * DBMS name
	 */
	private String DBMS = "Teradata";
	/**
	 * Unquoted identifier case
	 */
	private int unquotedIdentifierCase = 2;
	/**
	 * Quoted identifier case
	 */
	private int quotedIdentifierCase = 2;
	/**
	 * Identifier quoting character
	 */
	private String identifierQuote = "\"";
	/**
	 * Special characters
	 */
	private String specialChars = "#$";
	/**
	 * Extended SQL grammar support flag
	 */
	private boolean supportsExtendedSQLGrammar = false;
	/**
	 * ANSI92 intermediate SQL grammar support flag
	 */
	private boolean supportsANSI92IntermSQLGrammar = false;
	/**
	 * ANSI92 full SQL grammar support flag
	 */
	private boolean supportsANSI92FullSQLGrammar = false;
	/**
	 * Integrity enhancement facility flag
	 */
	private boolean supportsIntegrityEnhancementFacility = false;
	/**
	 * Cursor commit behavior
	 */
	private int cursorCommitBehavior = 1;
	/**
	 * Binary literal max number of characters
	 */
	private int maxBinLiteralChars = 62000;
	/**
	 * Character literal max number of characters
	 */
	private int maxCharLiteralChars = 31000;
	/**
	 * Column name max number of characters
	 */
	private int maxColNameChars = 30;
	/**
	 * Number of columns in a GROUP BY
	 */
	private int maxColGrpBy = 0;
	/**
	 * Number of columns per index
	 */
	private int maxColperIdx = 64;
	/**
	 * Number of columns in an ORDER BY
	 */
	private int maxColOrdrBy = 0;
	/**
	 * Number of columns in intermediate/final SELECT list
	 */
	private int maxColInSel = 0;
	/**
	 * Number of columns per table
	 */
	private int maxColinTbl = 2000;
	/**
	 * Maximum number of driver connections
	 */
	private int maximumDriverConnections = 0;
	/**
	 * Cursor name max number of characters
	 */
	private int maxCursorNameChars = 18;
	/**
	 * Index maximum number of bytes
	 */
	private int maxIdxBytes = 64000;
	/**
	 * Schema name max number of characters
	 */
	private int maxSchemaNameChars = 30;
	/**
	 * Procedure name max number of characters
	 */
	private int maxProcedureNameChars = 30;
	/**
	 * Row maximum number of bytes
	 */
	private int maxRowBytes = 64256;
	/**
	 * Whether the row maximum includes LOBs
	 */
	private boolean maxRowBytesIncludesLOBs = false;
	/**
	 * Maximum number of characters in a SQL statement
	 */
	private int maxStatementChars = 1048076;
	/**
	 * Maximum number of requests in MultiStatement
	 */
	private int maxRequests = 16;
	/**
	 * Maximum number of request bytes in MultiStatement
	 */
	private int maxRequestBytes = 0;
	/**
	 * Table name max number of characters
	 */
	private int maxTblNameChars = 30;
	/**
	 * Number of tables in a SELECT statement
	 */
	private int maxTblinSel = 0;
	/**
	 * User name max number of characters
	 */
	private int maxUsrNameChars = 30;
	/**
	 * Transaction default isolation level
	 */
	private int transactionIsolationDefault = Connection.TRANSACTION_SERIALIZABLE;
	/**
	 * Transaction isolation levels supported by this Teradata release
	 */
	private int supportedTransactionIsolationLevels = Connection.TRANSACTION_SERIALIZABLE;
	/**
	 * Transaction capability of this server
	 */
	private int transactionCapability = Connection.TRANSACTION_READ_COMMITTED;
	/**
	 * Maximum LOB length
	 */
	private long maxLobBytes = 0;
	/**
	 * Maximum Response length
	 */
	private int maxResponseBytes = 0;
	/**
	 * Maximum Stored Procedure parameters
	 */
	private int maxSPParams = 0;
	/**
	 * Maximum Object name length
	 */
	private int maxObjectNameChars = 0;
	/**
	 * Maximum fields in a USING row
	 */
	private int maxFieldsUsingRow = 0;
	/**
	 * Maximum USING data bytes
	 */
	private int maxUsingDataBytes = 0;
	/**
	 * Maximum  Decimal digits
	 */
	private int maxDecimal = 0;
	/**
	 * Maximum  bytes per column in a Row
	 */
	private int maxColBytes = 0;
	/**
	 * Maximum  VARCHAR characters
	 */
	private int maxVarcharChars = 0;
	/**
	 * Maximum  CHAR characters
	 */
	private int maxCharChars = 0;
	/**
	 * Maximum  GRAPHIC characters
	 */
	private int maxGraphicChars = 0;
	/**
	 * Maximum  VARGRAPHIC characters
	 */
	private int maxVargraphicChars = 0;
	/**
	 * Maximum  VARBYTE bytes
	 */
	private int maxVarbyteBytes = 0;
	/**
	 * Maximum  BYTE bytes
	 */
	private int maxByteBytes = 0;
	/**
	 * Maximum  Parameters specifiable in a request
	 */
	private int maxParamsInRequest = 0;
	/**
	 * Maximum  TIME(n) precision
	 */
	private int maxTimeScale = 0;
	/**
	 * Maximum  TIMESTAMP(n) precision
	 */
	private int maxTimeStampScale = 0;
	/**
	 * Maximum  INTERVAL SECOND(n,m) precision
	 */
	private int maxIntervalToSecondScale = 0;
	/*
	 * StatementInfo parcel support
	 */
	private byte statementInfoSupport = 0;

	/* *******************************************************************
	 *
	 *					Constructors
	 *
	 * ******************************************************************* */
	/**
	 * Constructs the ConfigRspParcel...
	 *
	 * @param in - TDPacketStream which is used to pull out
	 *			the elements required.
	 * @param encoding - String name of the encoding.
	 * @exception SQLException - If the builty turns ugly.
	 */
	public ConfigRspParcel(TDPacketStream in, String encoding, Log log)
		throws SQLException
	{
		super(encoding,log);

		// Remember where the parcel starts; offsets are relative to it.
		flavorPosition = in.position();
		// Parcel header: flavor and length
		setFlavor(in.getShort());
		// This length, counted from flavorPosition, marks the end of the parcel for the item loop
		// in determineFeatureSupport. That loop runs only while more than 4 bytes remain before
		// the end.
		setLength(in.getShort());
		// Move to the count of InfoFunction records
		in.position(flavorPosition+14);
		// Pull out the total number of items...
		short ifcnt = in.getShort();
		// truncate this requesting portion of the response stream...
		in.position(in.position()+(ifcnt*ConfigRspParcel.IFPRECSIZE));
		// Now grab all of the AMP configuration entries...
		ampCount = (short)(in.getShort());
		// Skips the AMP entries, AMPRECSIZE bytes each. For example, 4 AMPs skip 8 bytes.
		in.position(in.position()+(ampCount*ConfigRspParcel.AMPRECSIZE));
		// default TD character...
		defaultTDCharSetCode = in.get();
		// One byte after the default character set code is skipped without being read.
		in.position(in.position()+1);
		// pull out the CharSet encoding names.
		short total = in.getShort();
		// Each record is one code byte, one unread byte and a CHARSETRECSIZE (30) byte name. When
		// total is zero or negative, no records are read and the map stays empty.
		for(int i=0;i<total;i++)
		{
			Byte num = new Byte(in.get());
			in.get();                        // does not appear to be used
			// Trimming removes the name padding, so lookups in getTDCharSetCodeFromName must use
			// the unpadded name.
			String charSetName =
				in.getString(ConfigRspParcel.CHARSETRECSIZE,"ASCII").trim();

			// If a name appears twice, the later record's code replaces the earlier one.
			mapCharSetNameToCode.put(charSetName,num);
		}

		// The transaction semantics byte lies 6 bytes ahead; skip past it
		defaultTransactionSemantics = (char)in.get(in.position()+6);
		// The semantics byte was read by index. This skips the six bytes before it and the byte
		// itself, leaving the position at the first feature item.
		in.position(in.position()+7);
		// Must run last, because the item list starts where the fixed part above ends.
		determineFeatureSupport(in);
	}
	
	/**
	 * execute similar to the above constructor but the 
	 * encoding type defaults to ascii.
	 */
	public ConfigRspParcel(TDPacketStream in, Log log)
		throws SQLException
	{
		this(in,"ASCII", log);
	}

	/**
	 * method to determine if certain features are supported by this version of the Teradata engine.
	 */
	private void determineFeatureSupport(TDPacketStream in) throws SQLException
	{
		// Now grab the remainder data in a "smart" fashion
		while (in.position()+4 < (flavorPosition+length))
		{
			// Every item is a 2-byte code and a 2-byte length, followed by itemlen body bytes. The
			// cases below read the body by offset from the position just after this header.
			short itemcode = in.getShort();
			short itemlen = in.getShort();

			// Unknown item codes fall to default and are skipped using their own length, so
			// parsing continues past them.
			switch (itemcode)
			{
				case ConfigRspParcel.SQL_CAPABILITIES:
					// Only body bytes 1, 3, 4 and 5 are read. Bytes 0 and 2 are ignored.
					arraySupport         = in.get(in.position()+1);
					outParamArgSupport   = in.get(in.position()+3);
					largeDecimalBIGINT   = in.get(in.position()+4);
					generatedKeysSupport = in.get(in.position()+5);
					break;

				case ConfigRspParcel.DBS_RELEASEVERSION:
					try
					{
						// Release is the first 30 body bytes and version is the next 32, so
						// version starts at body offset 30.
						dbsRelease = in.getString(in.position(),dbsReleaseLength,"ASCII").trim();
						dbsVersion = in.getString(in.position()+dbsReleaseLength,dbsVersionLength,"ASCII").trim();
					}
					catch (UnsupportedEncodingException uee)
					{
						// On failure the error is only logged, release and version stay null, and
						// supportedTransactionIsolationLevels is then SERIALIZABLE alone.
						StringBuffer exceptionString = new StringBuffer("UnsupportedEncodingException exception when retrieving DBS Release/Version from parcel ConfigRspParcel: ");
						exceptionString.append(uee);
						String errMsg = exceptionString.toString();
						log.error(errMsg);
					}
					break;

				case ConfigRspParcel.SIXTYFOURKSUPPORT:
					// Body offset 2 holds a short segment count and offset 4 an int segment size.
					// Bytes 0 and 1 are not read.
					maximumNumberOfSegments = in.getShort(in.position()+2);
					maximumSegmentSize = in.getInt(in.position()+4);

					// The limit fields are read only for bodies longer than 116 bytes. Otherwise
					// the defaults given in the field declarations remain.
					if (itemlen > 116)
					{
						maxRowBytes = in.getInt(in.position()+8);
						// This is an 8-byte value, so the next field is at offset 20, not 16.
						maxLobBytes = in.getLong(in.position()+12);
						maxRequestBytes = in.getInt(in.position()+20);
						maxResponseBytes = in.getInt(in.position()+24);
						maxSPParams = in.getInt(in.position()+28);
						maxColGrpBy = in.getInt(in.position()+32);
						maxColOrdrBy = in.getInt(in.position()+36);
						maxColInSel = in.getInt(in.position()+40);
						maxColinTbl = in.getInt(in.position()+44);
						maxObjectNameChars = in.getInt(in.position()+48);
						maxTblinSel = in.getInt(in.position()+52);
						maxFieldsUsingRow = in.getInt(in.position()+56);
						maxUsingDataBytes = in.getInt(in.position()+60);
						
						maxBinLiteralChars = in.getInt(in.position()+64);
						maxCharLiteralChars = in.getInt(in.position()+68);
						
						maxDecimal = in.getInt(in.position()+72);
						maxColBytes = in.getInt(in.position()+76);
						maxVarcharChars = in.getInt(in.position()+80);
						maxCharChars = in.getInt(in.position()+84);
						maxGraphicChars = in.getInt(in.position()+88);
						maxVargraphicChars = in.getInt(in.position()+92);
						maxVarbyteBytes = in.getInt(in.position()+96);
						maxByteBytes = in.getInt(in.position()+100);
						maxParamsInRequest = in.getInt(in.position()+104);
						maxTimeScale = in.getInt(in.position()+108);
						maxTimeStampScale = in.getInt(in.position()+112);
						maxIntervalToSecondScale = in.getInt(in.position()+116);
					}
					break;

				case ConfigRspParcel.LOB_SUPPORT:
					// determine what the characteristic value is
					lobSupport = in.get(in.position());
					aphSupport = in.get(in.position()+1);
					extendedRspSupport = in.get(in.position()+2);
					// Each later flag is read only when the body is long enough to hold it. A
					// shorter body leaves the flag at 0, and its getter then returns false.
					if (itemlen > 3)
						positioningSupport = in.get(in.position()+3);
					if (itemlen > 4)
						udtSupport = in.get(in.position()+4);
					if (itemlen > 5)
						enhancedStatementStatusSupport = in.get(in.position()+5);
					if (itemlen > 6)
						aphResponseSupport = in.get(in.position()+6);
					if (itemlen > 7)
						statementInfoSupport = in.get(in.position()+7);

					if (log.isDebugEnabled()) log.debug("lobSupport="+lobSupport+" aphSupport="+aphSupport+" extendedRspSupport="+extendedRspSupport+" positioningSupport="+positioningSupport+" udtSupport="+udtSupport+" enhancedStatementStatusSupport="+enhancedStatementStatusSupport+" aphResponseSupport="+aphResponseSupport+" statementInfoSupport="+statementInfoSupport);
					break;
				default:
					break;
			}
			// Always advances by the declared itemlen, however many body bytes the case above
			// read.
			in.position(in.position()+itemlen);
		}

		// set the transaction isolation levels as necessary
		supportedTransactionIsolationLevels =
			(dbsRelease == null) ? Connection.TRANSACTION_SERIALIZABLE
				: (Connection.TRANSACTION_SERIALIZABLE | Connection.TRANSACTION_READ_UNCOMMITTED);
	}

	// Getter methods
	/**
	 * The max message size that the target database can handle.
	 *
	 * @return int containing the max that can be handled.
	 */
	public int getMaximumSegmentSize() {return maximumSegmentSize;}
	/**
	 * Maximum number of segments allowed for a parcel.
	 *
	 * @return short the maximum number of segments.
	 */
	public short getMaximumNumberOfSegments() {return maximumNumberOfSegments;}
	/**
	 * Default transaction semantics either ANSI, BTET, etc.
	 *
	 * @return char the transaction semantic name.
	 */
	public char getDefaultTransactionSemantics() {return defaultTransactionSemantics;}

	/**
	 * The "byte" version of the default character set
	 * code.  This is used by the Teradata engine
	 * internally to work with the character encodings
	 * that need to be applied to character data.
	 *
	 * @return byte - the code of the character set.
	 */
	public byte getDefaultTDCharSetCode() {return defaultTDCharSetCode;}
	/**
	 * Indicates to the driver that the db supports LOBs
	 *
	 * @return boolean - True if binary/character LOBs
	 * 					 are supported.
	 */
	public boolean getLOBSupport() {if (lobSupport == (byte) 1) return true; else return false;}
	/**
	 * Indicates to the driver the support status of the APH operation subtype.
	 *
	 * @return boolean - True if supported
	 */
	public boolean getAPHSupport() { if (aphSupport >= (byte) 1) return true; else return false;}

	/**
	 * Indicates to the driver the support status of the extended response to a request & extended parcel format support.
	 *
	 * @return boolean - True if necessary functionality is supported.
	 */
	public boolean getExtendedRspSupport() {if (extendedRspSupport == (byte) 1) return true; else return false;}

	/**
	 * Indicates to the driver the support status of the positioned request support for the database.
	 *
	 * @return boolean - True if supported
	 */
	public boolean getPositioningSupport() { return positioningSupport==(byte)1; }

	/**
	 * Returns the Array support status of the database.
	 *
	 * @return boolean - True if array support is supported by the target database.
	 */
	public boolean getArraySupport() {
		// Only the value 1 counts. Other nonzero values read as false, unlike the >= 1 tests used
		// for APH and large decimal.
		if (arraySupport == (byte) 1) return true;
		else return false;
	}

	/**
	 * Returns the OUT parameter support status of the database.
	 *
	 * @return boolean - True if OUT parameter support is supported by the target database.
	 */
	public boolean getOutParamArgSupport() { return outParamArgSupport == (byte) 1; }

	/**
	 * Returns the support for the generation of keys from IU operations against the target database.
	 *
	 * @return boolean - True if the generated keys are supported.
	 */
	public boolean getGeneratedKeysSupport() { return generatedKeysSupport == (byte) 1; }

	/**
	 * Determines if support for BigInts and Large Decimal columns is possible.
	 *
	 * @return boolean - True if they are.
	 */
	public boolean isLargeDecimalAndBigIntSupported()
	{
		// Any positive byte counts. Because byte is signed, raw values 0x80 to 0xFF are negative
		// and read as false.
		if (largeDecimalBIGINT>=(byte)1) return true;
		else return false;
	}

	/**
	 * Returns support status of APH response in nAPH responses.
	 *
	 * @return boolean - True if the support is indicated.
	 */
	public boolean getAPHResponseSupport() { return aphResponseSupport>=(byte)1; }

	/**
	 * The "byte" version of the character set code,
	 * looked up by character set name.
	 *
	 * @return byte - the physical byte representing the
	 * 	Character set.  Used in internal operations.
	 */
	public byte getTDCharSetCodeFromName(String charSetName) throws JDBCException
	{
		// The lookup is exact and case-sensitive against the trimmed names stored by the
		// constructor.
		if (mapCharSetNameToCode.containsKey(charSetName))
		{
			return ((Byte)mapCharSetNameToCode.get(charSetName)).byteValue();
		}

		// An unknown name throws TJ311 instead of returning a default code.
		throw ErrorFactory.makeDriverJDBCException("TJ311",charSetName);
	}

	/**
	 * Supplies the full DBS Release level to driver clients.
	 */
	public String getTeradataDatabaseRelease() { return dbsRelease; }

	/**
	 * Supplies the full DBS Version level to driver clients.
	 */
	public String getTeradataDatabaseVersion() { return dbsVersion; }

	/**
	 * Getters from here on return the values in the field declarations. Only fields assigned in
	 * the SIXTYFOURKSUPPORT branch are replaced from the parcel.
	 */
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

	public boolean getMaxRowBytesIncludesLOBs(){ return maxRowBytesIncludesLOBs; }

	public int getMaxStatementChars() { return maxStatementChars; }

	public int getMaxRequests() { return maxRequests; }

	public int getMaxTblNameChars() { return maxTblNameChars; }

	public int getMaxTblinSel() { return maxTblinSel; }

	public int getMaxUsrNameChars() { return maxUsrNameChars; }

	public int getTransactionIsolationDefault() { return transactionIsolationDefault; }

	/**
	 * Either SERIALIZABLE alone (8), or SERIALIZABLE | READ_UNCOMMITTED (8 | 1 = 9) when a release
	 * string was read.
	 */
	public int getSupportedTransactionIsolationLevels() { return supportedTransactionIsolationLevels; }

	public int getTransactionCapability() { return transactionCapability; }
	
	/**
	 * Indicates that StatementInfo parcels are supported.
	 *
	 * @return boolean True if they are.
	 */
	public boolean isStatementInfoSupported() { return statementInfoSupport >= (byte)1; }

	/**
	 * Returns the AMP count.
	 *
	 * @return short containing the number of AMPs in the configuration.
	 */
	public short getAMPCount() { return ampCount; }
}
