/*
 * Holds the full description of one result column or stored-procedure parameter, extending the
 * limited metadata item with names, title, format, default, flag bytes, type details and the
 * parameter direction. extractData fills every field from a packet stream in one fixed sequence,
 * including the type and length fields inherited from the parent; the getters and setters then
 * read or override them, and toString dumps them as text. getCustomerVisibleColumnName picks the
 * label to show, and getColumnExtInfo folds the case-sensitivity flag into 1 or 0.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;

import java.sql.SQLException;

public class FullContentMetadataItem extends LimitedContentMetadataItem
{
	/**
	 * Values the flag bytes are compared against; in this class only YES is tested, by
	 * getColumnExtInfo.
	 */
	public static final byte  YES              = 'Y';
	public static final byte  NO               = 'N';
	public static final byte  UNKNOWN          = 'U';

    // the SP parameter directions
    public static final byte  IN               = 'I';
    /**
     * BOTH is the in/out code, next to IN and OUT, that the direction byte is expected to carry.
     */
    public static final byte  BOTH             = 'B';
    public static final byte  OUT              = 'O';

	/**
	 * String fields default to empty rather than null, so getCustomerVisibleColumnName can call
	 * length() even before extractData has run.
	 */
	private String databaseName                = "";
	private String procedureOrTableName        = "";
	private String columnOrParameterName       = "";
	private short  columnPositionInTable;
	private String asClauseName                = "";
	private String title                       = "";
	private String format                      = "";
	private String defaultValue                = "";
	/**
	 * Flag bytes hold single characters such as YES, NO or UNKNOWN; the getters return the raw
	 * byte, and toString casts it to char.
	 */
	private byte isIdentityColumn;
	private byte isDefinitelyWritable;
	private byte isNullable;
	private byte mayBeNull;
	private byte isSearchable;
	private byte isWritable;
	private short udtIndicator;
	private String udtTypeName                 = "";
	private String dataTypeMiscInfo            = "";
	private byte charsetCode;
	/**
	 * Kept as long because extractData reads it with getLong, like the inherited maximum byte
	 * length.
	 */
	private long maxNumberOfCharacters;
	private byte isCaseSensitive;
	private byte isSigned;
	private byte isKeyColumn;
	private byte isUnique;
	private byte isExpression;
	private byte isSortable;
    private byte sPParameterDirection;            // Stored Procedure Parameter direction (in,out,inout)

	/**
	 * Only passes the header values to the parent; every column field stays at its default until
	 * extractData is called.
	 */
	public FullContentMetadataItem (short contentType, short layoutType, short length)
	{
		super(contentType, layoutType, length);
	}

	/**
	 * Reads the fields strictly in wire order, each string as a short length followed by that many
	 * bytes decoded in charSet; reordering or dropping any line shifts every later field. The
	 * stream is left just past the direction byte.
	 */
	public void extractData (TDPacketStream data, String charSet)
		throws SQLException
	{
		// Java evaluates the getShort argument before getString runs, so the length prefix is
		// consumed first and then its bytes.
		databaseName            = data.getString(data.getShort(), charSet);
		procedureOrTableName    = data.getString(data.getShort(), charSet);
		columnOrParameterName   = data.getString(data.getShort(), charSet);
		// A plain short between two strings, not a length prefix.
		columnPositionInTable   = data.getShort();
		asClauseName            = data.getString(data.getShort(), charSet);
		title                   = data.getString(data.getShort(), charSet);
		format                  = data.getString(data.getShort(), charSet);
		defaultValue            = data.getString(data.getShort(), charSet);
		// Six one-byte flags follow the strings, then the type code.
		isIdentityColumn        = data.get();
		isDefinitelyWritable    = data.get();
		isNullable              = data.get();
		mayBeNull               = data.get();
		isSearchable            = data.get();
		isWritable              = data.get();
		// dataType and the length and digit fields after it are declared in the parent class and
		// are filled here.
		dataType                = data.getShort();
		udtIndicator            = data.getShort();
		udtTypeName             = data.getString(data.getShort(),charSet);
		dataTypeMiscInfo        = data.getString(data.getShort(),charSet);
		// Eight-byte length; the three digit counts after it are shorts.
		maxDataLengthInBytes    = data.getLong();
		totalNumberOfDigits     = data.getShort();
		numberOfIntervalDigits  = data.getShort();
		numberOfFractionalDigits= data.getShort();
		// The character set code sits between the digit counts and the character maximum.
		charsetCode             = data.get();
		maxNumberOfCharacters   = data.getLong();
		isCaseSensitive         = data.get();
		isSigned                = data.get();
		isKeyColumn             = data.get();
		isUnique                = data.get();
		isExpression            = data.get();
		isSortable              = data.get();
		// The last byte this method consumes.
		sPParameterDirection    = data.get();
	} //extractData()

	/**
	 * Appends one line per field to the parent's text, using the platform line separator; empty
	 * strings print nothing after the colon.
	 */
	public String toString ()
	{
		String s = super.toString();
		String newline = System.getProperty("line.separator");
		s  += "databaseName             : " + databaseName            + newline;
		s  += "procedureOrTableName     : " + procedureOrTableName    + newline;
		s  += "columnOrParameterName    : " + columnOrParameterName   + newline;
		s  += "columnPositionInTable    : " + columnPositionInTable   + newline;
		s  += "asClauseName             : " + asClauseName            + newline;
		s  += "title                    : " + title                   + newline;
		s  += "format                   : " + format                  + newline;
		s  += "defaultValue             : " + defaultValue            + newline;
		// Flag bytes are cast to char so they print as a letter rather than their numeric value.
		s  += "isIdentityColumn         : " + (char) isIdentityColumn       + newline;
		s  += "isDefinitelyWritable     : " + (char) isDefinitelyWritable   + newline;
		s  += "isNullable               : " + (char) isNullable             + newline;
		s  += "mayBeNull                : " + (char) mayBeNull              + newline;
		s  += "isSearchable             : " + (char) isSearchable           + newline;
		s  += "isWritable               : " + (char) isWritable             + newline;
		// udtIndicator and charsetCode print as numbers, not characters.
		s  += "udtIndicator             : " + udtIndicator            + newline;
		s  += "udtTypeName              : " + udtTypeName             + newline;
		s  += "dataTypeMiscInfo         : " + dataTypeMiscInfo        + newline;
		s  += "charsetCode              : " + charsetCode             + newline;
		s  += "maxNumberOfCharacters    : " + maxNumberOfCharacters   + newline;
		s  += "isCaseSensitive          : " + (char) isCaseSensitive        + newline;
		s  += "isSigned                 : " + (char) isSigned               + newline;
		s  += "isKeyColumn              : " + (char) isKeyColumn            + newline;
		s  += "isUnique                 : " + (char) isUnique               + newline;
		s  += "isExpression             : " + (char) isExpression           + newline;
		s  += "isSortable               : " + (char) isSortable             + newline;
		s  += "SPParameterDirection     : " + (char) sPParameterDirection   + newline;

		return s;
	}


	/**
	 * Setters replace parsed values; a later extractData call overwrites them again.
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getProcedureOrTableName() {
		return procedureOrTableName;
	}

	public void setProcedureOrTableName(String procedureOrTableName) {
		this.procedureOrTableName = procedureOrTableName;
	}

	public String getColumnOrParameterName() {
		return columnOrParameterName;
	}

	public void setColumnOrParameterName(String columnOrParameterName) {
		this.columnOrParameterName = columnOrParameterName;
	}

	public short getColumnPositionInTable() {
		return columnPositionInTable;
	}

	public void setColumnPositionInTable(short columnPositionInTable) {
		this.columnPositionInTable = columnPositionInTable;
	}

	public String getAsClauseName() {
		return asClauseName;
	}

	public void setAsClauseName(String asClauseName) {
		this.asClauseName = asClauseName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	//Prefers the AS clause name, then the column name, then the title
	public String getCustomerVisibleColumnName()
	{
		// Empty means absent: with an empty asClauseName and columnOrParameterName "price",
		// "price" is returned; when all three are empty the empty title is returned.
		if(asClauseName.length() > 0)
		{
			return asClauseName;
		}
		else
			if(columnOrParameterName.length() > 0)
			{
				return columnOrParameterName;
			}
			else
			{
				return title;
			}
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public byte isIdentityColumn() {
		return isIdentityColumn;
	}

	public void setIsIdentityColumn(byte isIdentityColumn) {
		this.isIdentityColumn = isIdentityColumn;
	}

	public byte isDefinitelyWritable() {
		return isDefinitelyWritable;
	}

	public void setIsDefinitelyWritable(byte isDefinitelyWritable) {
		this.isDefinitelyWritable = isDefinitelyWritable;
	}

	public byte isNullable() {
		return isNullable;
	}

	public void setIsNullable(byte isNullable) {
		this.isNullable = isNullable;
	}

	public byte getMayBeNull() {
		return mayBeNull;
	}

	public void setMayBeNull(byte mayBeNull) {
		this.mayBeNull = mayBeNull;
	}

	public byte isSearchable() {
		return isSearchable;
	}

	public void setIsSearchable(byte isSearchable) {
		this.isSearchable = isSearchable;
	}

	public byte isWritable() {
		return isWritable;
	}

	public void setIsWritable(byte isWritable) {
		this.isWritable = isWritable;
	}

	public short getUdtIndicator() {
		return udtIndicator;
	}

	public void setUdtIndicator(short udtIndicator) {
		this.udtIndicator = udtIndicator;
	}

	public String getUdtTypeName() {
		return udtTypeName;
	}

	public void setUdtTypeName(String udtTypeName) {
		this.udtTypeName = udtTypeName;
	}

	public String getDataTypeMiscInfo() {
		return dataTypeMiscInfo;
	}

	public void setDataTypeMiscInfo(String dataTypeMiscInfo) {
		this.dataTypeMiscInfo = dataTypeMiscInfo;
	}

	public byte getCharsetCode() {
		return charsetCode;
	}

	public void setCharsetCode(byte charsetCode) {
		this.charsetCode = charsetCode;
	}

	public long getMaxNumberOfCharacters() {
		return maxNumberOfCharacters;
	}

	public void setMaxNumberOfCharacters(long maxNumberOfCharacters) {
		this.maxNumberOfCharacters = maxNumberOfCharacters;
	}

	public byte isCaseSensitive() {
		return isCaseSensitive;
	}

	public void setIsCaseSensitive(byte isCaseSensitive) {
		this.isCaseSensitive = isCaseSensitive;
	}

	public byte getColumnExtInfo() {
		// Any value other than YES, including NO and UNKNOWN, gives 0; a 'Y' byte gives 1.
		return isCaseSensitive == YES ? (byte) 1 : (byte) 0;
	}

	public byte isSigned() {
		return isSigned;
	}

	public void setIsSigned(byte isSigned) {
		this.isSigned = isSigned;
	}

	public byte isKeyColumn() {
		return isKeyColumn;
	}

	public void setIsKeyColumn(byte isKeyColumn) {
		this.isKeyColumn = isKeyColumn;
	}

	public byte isUnique() {
		return isUnique;
	}

	public void setIsUnique(byte isUnique) {
		this.isUnique = isUnique;
	}

	public byte isExpression() {
		return isExpression;
	}

	public void setIsExpression(byte isExpression) {
		this.isExpression = isExpression;
	}

	public byte isSortable() {
		return isSortable;
	}

	public void setIsSortable(byte isSortable) {
		this.isSortable = isSortable;
	}

    /**
     * @return byte IN, OUT, or BOTH (for in/out parameters)
     */
    public byte getSPParameterDirection() {
        return sPParameterDirection;
    }
}
