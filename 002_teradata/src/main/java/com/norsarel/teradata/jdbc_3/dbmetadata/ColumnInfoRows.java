/*
 * Pairs a fixed column layout with a growing list of ColumnInfoRow objects; every instance shares
 * the layout through the static COLUMNS array. Callers add rows one at a time and read them back
 * by zero-based index in the order they were added. Nothing sorts or removes rows, and duplicates
 * are kept.
 */
package com.norsarel.teradata.jdbc_3.dbmetadata;

import java.util.ArrayList;

/**
 * The columns and rows of DatabaseMetaData.getColumns (22 columns, JDBC 3 order).
 */
public class ColumnInfoRows
{
	/**
	 * Array position is the zero-based index getColInfoCol uses, so the order must match the
	 * getter order of ColumnInfoRow. An index outside 0 to 21 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final ColumnInfo[] COLUMNS = {
		ColumnInfo.varchar("TABLE_CAT", 30, true),
		ColumnInfo.varchar("TABLE_SCHEM", 30, true),
		ColumnInfo.varchar("TABLE_NAME", 30, false),
		ColumnInfo.varchar("COLUMN_NAME", 30, false),
		ColumnInfo.smallint("DATA_TYPE", false),
		ColumnInfo.varchar("TYPE_NAME", 60, false),
		ColumnInfo.integer("COLUMN_SIZE", true),
		ColumnInfo.integer("BUFFER_LENGTH", true),
		ColumnInfo.integer("DECIMAL_DIGITS", true),
		ColumnInfo.integer("NUM_PREC_RADIX", true),
		ColumnInfo.integer("NULLABLE", false),
		ColumnInfo.varchar("REMARKS", 255, true),
		ColumnInfo.varchar("COLUMN_DEF", 255, true),
		ColumnInfo.integer("SQL_DATA_TYPE", true),
		ColumnInfo.integer("SQL_DATETIME_SUB", true),
		ColumnInfo.integer("CHAR_OCTET_LENGTH", true),
		ColumnInfo.integer("ORDINAL_POSITION", false),
		ColumnInfo.varchar("IS_NULLABLE", 3, false),
		ColumnInfo.varchar("SCOPE_CATLOG", 30, true),
		ColumnInfo.varchar("SCOPE_SCHEMA", 30, true),
		ColumnInfo.varchar("SCOPE_TABLE", 30, true),
		ColumnInfo.smallint("SOURCE_DATA_TYPE", true),
	};

	private ArrayList rows = new ArrayList();

	public int getColCount()
	{
		return COLUMNS.length;
	}

	public ColumnInfo getColInfoCol(int col)
	{
		return COLUMNS[col];
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public ColumnInfoRow getColumnRow(int row)
	{
		return (ColumnInfoRow) rows.get(row);
	}

	public void addColumnRow(ColumnInfoRow row)
	{
		rows.add(row);
	}
}
