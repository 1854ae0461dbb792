/*
 * Carries one getIndexInfo row, with thirteen getters in the order of IndexInfoRows.COLUMNS. The
 * table catalog, index qualifier and filter condition are always null.
 */
package com.norsarel.teradata.jdbc_3.dbmetadata;

import java.sql.DatabaseMetaData;

/**
 * One row of DatabaseMetaData.getIndexInfo. A row made without a sort order is a statistics row
 * (type tableIndexStatistic) until its setters say otherwise.
 */
public class IndexInfoRow
{
	private String tableSchem;
	private String tableName;
	/**
	 * A row for an index column changes these defaults through setNonUnique, setType and
	 * setOrdinalPosition. The index name, column name, cardinality and pages stay null until set.
	 */
	private Boolean nonUnique = Boolean.TRUE;
	private String indexName;
	private Short type = new Short(DatabaseMetaData.tableIndexStatistic);
	private Short ordinalPosition = new Short((short) 0);
	private String columnName;
	private String ascOrDesc;
	private Integer cardinality;
	private Integer pages;

	public IndexInfoRow(String schema, String table)
	{
		// Passes a null sort order, which fits because ASC_OR_DESC is declared nullable in
		// IndexInfoRows.
		this(schema, table, null);
	}

	/**
	 * The sort order can only be given here, since there is no setter for it. IndexInfoRows
	 * declares ASC_OR_DESC as one character wide.
	 */
	public IndexInfoRow(String schema, String table, String ascOrDesc)
	{
		this.tableSchem = schema;
		this.tableName = table;
		this.ascOrDesc = ascOrDesc;
	}

	public String getTableCat() { return null; }
	public String getTableSchem() { return tableSchem; }
	public String getTableName() { return tableName; }
	public Boolean getNonUnique() { return nonUnique; }
	public void setNonUnique(Boolean nonUnique) { this.nonUnique = nonUnique; }
	public String getIndexQualifier() { return null; }
	public String getIndexName() { return indexName; }
	public void setIndexName(String indexName) { this.indexName = indexName; }
	public Short getType() { return type; }
	public void setType(Short type) { this.type = type; }
	public Short getOrdinalPosition() { return ordinalPosition; }
	public void setOrdinalPosition(Short ordinalPosition) { this.ordinalPosition = ordinalPosition; }
	public String getColumnName() { return columnName; }
	public void setColumnName(String columnName) { this.columnName = columnName; }
	public String getAscOrDesc() { return ascOrDesc; }
	public Integer getCardinality() { return cardinality; }
	public void setCardinality(Integer cardinality) { this.cardinality = cardinality; }
	public Integer getPages() { return pages; }
	public void setPages(Integer pages) { this.pages = pages; }
	public String getFilterCondition() { return null; }
}
