/*
 * Carries the values of one getColumns row, with twenty-two getters in the same order as
 * ColumnInfoRows.COLUMNS. The constructor fixes the schema and table, and the caller fills the
 * rest through setters; anything left unset reads as null. Several getters return constants
 * instead of fields. The catalog, buffer length, SQL data type, datetime sub-code and the three
 * scope values are always null, and the radix is always 10.
 */
package com.norsarel.teradata.jdbc_3.dbmetadata;

/**
 * One row of DatabaseMetaData.getColumns.
 */
public class ColumnInfoRow
{
	/**
	 * Only tableSchem and tableName are set at construction and the other fields start null. To
	 * match the non-null columns declared in ColumnInfoRows, a caller sets columnName, dataType,
	 * typeName, nullable, ordinalPosition and isNullable.
	 */
	private String tableSchem;
	private String tableName;
	private String columnName;
	private Short dataType;
	private String typeName;
	private Integer columnSize;
	private Integer decimalDigits;
	private Integer nullable;
	private String remarks;
	private String columnDef;
	private Integer charOctetLength;
	private Integer ordinalPosition;
	private String isNullable;
	private Short sourceDataType;

	/**
	 * The database argument becomes TABLE_SCHEM; there is no catalog, so getTableCat gives null
	 * for every row.
	 */
	public ColumnInfoRow(String database, String table)
	{
		this.tableSchem = database;
		this.tableName = table;
	}

	public String getTableCat() { return null; }
	public String getTableSchem() { return tableSchem; }
	public String getTableName() { return tableName; }
	public String getColumnName() { return columnName; }
	public void setColumnName(String columnName) { this.columnName = columnName; }
	public Short getDataType() { return dataType; }
	public void setDataType(Short dataType) { this.dataType = dataType; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public Integer getColumnSize() { return columnSize; }
	public void setColumnSize(Integer columnSize) { this.columnSize = columnSize; }
	public Integer getBufferLength() { return null; }
	public Integer getDecimalDigits() { return decimalDigits; }
	public void setDecimalDigits(Integer decimalDigits) { this.decimalDigits = decimalDigits; }
	/**
	 * A new Integer on each call, 10 for every column whatever its type.
	 */
	public Integer getNumPrecRadix() { return new Integer(10); }
	public Integer getNullable() { return nullable; }
	public void setNullable(Integer nullable) { this.nullable = nullable; }
	public String getRemarks() { return remarks; }
	public void setRemarks(String remarks) { this.remarks = remarks; }
	public String getColumnDef() { return columnDef; }
	public void setColumnDef(String columnDef) { this.columnDef = columnDef; }
	public Integer getSqlDataType() { return null; }
	public Integer getSqlDatetimeSub() { return null; }
	public Integer getCharOctetLength() { return charOctetLength; }
	public void setCharOctetLength(Integer charOctetLength) { this.charOctetLength = charOctetLength; }
	public Integer getOrdinalPosition() { return ordinalPosition; }
	public void setOrdinalPosition(Integer ordinalPosition) { this.ordinalPosition = ordinalPosition; }
	public String getIsNullable() { return isNullable; }
	public void setIsNullable(String isNullable) { this.isNullable = isNullable; }
	public String getScopeCatlog() { return null; }
	public String getScopeSchema() { return null; }
	public String getScopeTable() { return null; }
	public Short getSourceDataType() { return sourceDataType; }
	public void setSourceDataType(Short sourceDataType) { this.sourceDataType = sourceDataType; }
}
