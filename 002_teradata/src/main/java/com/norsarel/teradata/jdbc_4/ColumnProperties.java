package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.FormatChecker;
import com.norsarel.teradata.jdbc_4.parcel.FullContentMetadataItem;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoItem;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoItemByteInt;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoItemDecimal;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoItemInteger;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoItemSmallInt;
import com.norsarel.teradata.jdbc_4.util.ColumnDisplaySizes;
import com.norsarel.teradata.jdbc_4.util.FeatureSupport;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * The column properties associated with a ResultSetMetaData.
 *
 */
public class ColumnProperties {

	private int precision;
	private int scale;
	private String columnName;
	private String actualColumnName;	// the REAL column name
	private String columnFormat;
	private int columnType, nullable, tdType;

	// result set meta data parameters
	private String columnTypeName, columnClassName, schemaName, tableName;
	private boolean autoIncrement, currency, signed, searchable,
			readOnly, writable, definitelyWritable, keyColumn, unique;
	private int columnDisplaySize;
	private String columnLabel;
	
	/**
	 * Copied unchanged from whichever item initialized this object; zero until then.
	 */
	private byte columnExtInfo;

	// accessors and mutators
	public boolean isAutoIncrement() { return autoIncrement; }
	public boolean isSigned() { return signed; }
	public boolean isSearchable() { return searchable; }
	public boolean isReadOnly() { return readOnly; }
	public boolean isWritable() { return writable; }
	public boolean isDefinitelyWritable() { return definitelyWritable; }
	public boolean isKeyColumn() { return keyColumn; }
	public boolean isUnique() { return unique; }
	public int getColumnDisplaySize() { return columnDisplaySize; }
	public void setColumnDisplaySize(int columnDisplaySize) {
		this.columnDisplaySize = columnDisplaySize;
	}
	
	public byte getColumnExtInfo() {
		return columnExtInfo;
	}

	public String getColumnFormat() { return columnFormat; }
	public String getColumnLabel() { return columnLabel; }
	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}
	public String getColumnName() { return columnName; }
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getActualColumnName() { return actualColumnName; }
	public int getColumnType() { return columnType; }
	public void setColumnType(int columnType) {
		// The type name and class name are recomputed with the type so all three stay consistent;
		// this replaces a Teradata type name set by initWithMetadataItem.
		this.columnType = columnType;
		this.columnTypeName = JDBC4Constants.getJavaSQLTypeName(columnType);
		this.columnClassName = JDBC4Constants.getJavaClassName(columnType);
	}
	public String getColumnTypeName() { return columnTypeName; }
	public String getColumnClassName() { return columnClassName; }
	public boolean isCurrency() { return currency; }
	public int getNullable() { return nullable; }
	public void setNullable(int nullable) {
		this.nullable = nullable;
	}
	public int getPrecision() { return precision; }
	public void setPrecision(int precision) {
		this.precision = precision;
	}
	public int getScale() { return scale; }
	public void setScale(int scale) {
		this.scale = scale;
	}
	public String getSchemaName() { return schemaName; }
	public String getTableName() { return tableName; }
	public int getTdType() { return tdType; }
	public void setTdType(int tdType) {
		this.tdType = tdType;
	}

	/**
	 * Inits the column properties based on a PrepInfoItem.
	 *
	 * @param item the PrepInfoItem used to drive the initialization.
	 * @param sessionCharset the session character set is used if a column
	 * display size needs to be determined for character types.
	 * @exception JDBCException if an unsupported datatype is encountered.
	 */
	public void initWithPrepInfoItem (PrepInfoItem item,
			String sessionCharset) throws JDBCException {

		// A null item leaves every property as it was.
		if (item != null) {

			// Must come before the type lookup, which reads the stored column format to pick the
			// Java SQL type.
			this.columnFormat = item.getColumnFormat();
			this.columnName = item.getColumnName();
			this.columnLabel = item.getColumnTitle();
			this.columnType = determineJavaSQLType(item.getDataType());
			this.columnTypeName = JDBC4Constants.getJavaSQLTypeName(columnType);
			this.columnClassName = JDBC4Constants.getJavaClassName(columnType);
			this.nullable = JDBC4Constants.getNullable(item.getDataType());
			// Keeps the raw type even when the Java SQL type was remapped from the format.
			this.tdType = item.getDataType();
			this.columnDisplaySize =
					JDBC4Constants.getDisplaySize(item.getDataType());

			// length of character type differs from byte length
			if (columnDisplaySize == 0
					&& JDBC4Constants.isCharType(item.getDataType())) {
				// Character types with no table size get one from the byte length and the session
				// and server character sets.
				columnDisplaySize = ColumnDisplaySizes.getCharDisplaySize(
						item.getDataLen(), sessionCharset,
						item.getColumnServerCharSet());
			}

			// otherwise, use the data length of the native type
			if (columnDisplaySize == 0)
				columnDisplaySize = item.getDataLen();

			// precision matters for numerical types
			if (item instanceof PrepInfoItemDecimal) {

				// Scale is assigned only here; other item kinds keep whatever scale is already
				// held.
				this.precision = ((PrepInfoItemDecimal)item).getPrecision();
				this.scale = ((PrepInfoItemDecimal)item).getScale();
			}
			else if (item instanceof PrepInfoItemByteInt) {
				// Integer items get fixed precisions of 3, 5 and 10 digits; any other item reports
				// 0.
				this.precision = 3;
			}
			else if (item instanceof PrepInfoItemSmallInt) {
				this.precision = 5;
			}
			else if (item instanceof PrepInfoItemInteger) {
				this.precision = 10;
			}
			else {
				this.precision = 0;
			}
			
			this.columnExtInfo = item.getColumnExtInfo();
		}
	}

	/**
	 * Inits the column properties based on a FullContentMetadataItem.
	 *
	 * @param item the FullContentMetadataItem used to drive the initialization.
	 */
	public void initWithMetadataItem (FullContentMetadataItem item) {

		// Unlike initWithPrepInfoItem, this method has no null check, so the item must not be
		// null.
		this.columnFormat = item.getFormat();
		this.columnName = item.getCustomerVisibleColumnName();
		// Only this path sets the actual column name; the prep-info path never does.
		this.actualColumnName = item.getColumnOrParameterName();
		this.columnLabel = item.getTitle();
		this.columnType = JDBC4Constants.getJavaSQLType(item.getDataType());
		// Here the type name is the Teradata name, not the Java SQL name the other paths use.
		this.columnTypeName = JDBC4Constants.getTDTypeName(item.getDataType());
		this.columnClassName = JDBC4Constants.getJavaClassName(columnType);
		this.tdType = item.getDataType();
		this.tableName = item.getProcedureOrTableName();
		this.schemaName = item.getDatabaseName();
		// A flag is true only for 'Y'; any other character gives false. Read-only, auto-increment
		// and currency are not set here.
		this.signed = item.isSigned() == 'Y';
		this.searchable = item.isSearchable() == 'Y';
		this.writable = item.isWritable() == 'Y';
		this.definitelyWritable = item.isDefinitelyWritable() == 'Y';
		this.keyColumn = item.isKeyColumn() == 'Y';
		this.unique = item.isUnique() == 'Y';
		this.precision = item.getTotalNumberOfDigits();
		this.scale = item.getNumberOfFractionalDigits();
		this.columnExtInfo = item.getColumnExtInfo();

		// for calendar types, add appropriate fields to get display size
		this.columnDisplaySize = JDBC4Constants.getDisplaySize(item.getDataType());
    	if (JDBC4Constants.isTemporalType(item.getDataType())) {

    		int displaySize;    		
    		// A fraction of n digits widens the size by n + 1, and interval digits add on top. For
    		// example, 6 fractional and 2 interval digits add 9, while 0 fractional digits add
    		// nothing for the fraction.
    		if (item.getNumberOfFractionalDigits() > 0)
    		    		displaySize = item.getNumberOfFractionalDigits() + 1;
    		else
    			displaySize = 0;
    		
    		displaySize += item.getNumberOfIntervalDigits();

    		this.columnDisplaySize += displaySize;
    	}

		// length of character type differs from byte length
		if (columnDisplaySize == 0
				&& JDBC4Constants.isCharType(item.getDataType())) {
			// Reached only when the table size plus any temporal additions is still zero.
			columnDisplaySize = (int)item.getMaxNumberOfCharacters();
		}

		// otherwise, use the data length of the native type
		if (columnDisplaySize == 0) {
			columnDisplaySize = (int)item.getMaxDataLengthInBytes();
		}

        // Any value other than 'Y' or 'N' is reported as nullability unknown.
        if (item.isNullable() == 'Y')
        	this.nullable = java.sql.ResultSetMetaData.columnNullable;
        else if (item.isNullable() == 'N')
        	this.nullable = java.sql.ResultSetMetaData.columnNoNulls;
        else
        	this.nullable = java.sql.ResultSetMetaData.columnNullableUnknown;
	}

	/**
	 * Determines the Java SQL type for the column. When feature DR63489 is
	 * supported, a column of type 452 or 453 with a format may be reported
	 * as the type its format denotes.
	 */
	private int determineJavaSQLType (int dataType) {
		// Remapping happens only with the feature on, a non-null format and type 452 or 453;
		// format types other than 2, 3 and 4 keep the original type. Because it reads the stored
		// format, columnFormat must be set first.
		if (FeatureSupport.featureSupported ("DR63489")) {
			if (getColumnFormat() != null) {
				if (dataType == 452
						|| dataType == 453) {
					switch (FormatChecker.getFormatType (getColumnFormat())) {
					case 2:
						dataType = 760;
						break;
					case 3:
						dataType = 764;
						break;
					case 4:
						dataType = 748;
						break;
					}
				}
			}
		}
		return JDBC4Constants.getJavaSQLType(dataType);

	}
}
