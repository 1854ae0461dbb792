/*
 * Pairs a static thirteen-column layout, shared by all instances, with the IndexInfoRow objects
 * added to it. Rows come back by zero-based index in insertion order, with no sorting and no
 * duplicate check.
 */
package com.norsarel.teradata.jdbc_3.dbmetadata;

import java.util.ArrayList;

/**
 * The columns and rows of DatabaseMetaData.getIndexInfo (13 columns).
 */
public class IndexInfoRows
{
	/**
	 * Position here is the index getIndexInfoCol uses and must match the getter order of
	 * IndexInfoRow; an index past 12 throws ArrayIndexOutOfBoundsException.
	 */
	private static final ColumnInfo[] COLUMNS = {
		ColumnInfo.varchar("TABLE_CAT", 30, true),
		ColumnInfo.varchar("TABLE_SCHEM", 30, true),
		ColumnInfo.varchar("TABLE_NAME", 30, false),
		ColumnInfo.bool("NON_UNIQUE", false),
		ColumnInfo.varchar("INDEX_QUALIFIER", 30, true),
		ColumnInfo.varchar("INDEX_NAME", 30, true),
		ColumnInfo.smallint("TYPE", false),
		ColumnInfo.smallint("ORDINAL_POSITION", false),
		ColumnInfo.varchar("COLUMN_NAME", 30, true),
		ColumnInfo.varchar("ASC_OR_DESC", 1, true),
		ColumnInfo.integer("CARDINALITY", true),
		ColumnInfo.integer("PAGES", true),
		ColumnInfo.varchar("FILTER_CONDITION", 255, true),
	};

	private ArrayList rows = new ArrayList();

	public int getColCount()
	{
		return COLUMNS.length;
	}

	public ColumnInfo getIndexInfoCol(int col)
	{
		return COLUMNS[col];
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public IndexInfoRow getIndexInfoRow(int row)
	{
		return (IndexInfoRow) rows.get(row);
	}

	public void addIndexInfoRow(IndexInfoRow row)
	{
		rows.add(row);
	}
}
