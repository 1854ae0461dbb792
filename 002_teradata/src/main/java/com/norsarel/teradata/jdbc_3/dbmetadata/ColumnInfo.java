/*
 * Holds the fixed description of one result column: its name, its java.sql.Types code, an int kept
 * as tdType, precision, scale, nullability and display size. Values are set once in the
 * constructor and only read afterwards, since there are no setters. The package-private factories
 * build the columns used by ColumnInfoRows, IndexInfoRows and TypeInfoRows. From a single boolean,
 * each factory chooses the tdType and the ResultSetMetaData nullability constant, and it fixes the
 * sizes itself.
 */
package com.norsarel.teradata.jdbc_3.dbmetadata;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * Description of one column of a result set the driver builds itself for DatabaseMetaData.
 */
public class ColumnInfo
{
	private String columnName;
	private int columnType;
	private int tdType;
	private int precision;
	private int scale;
	private int nullable;
	private int columnDisplaySize;

	public ColumnInfo(String columnName, int columnType, int tdType, int precision, int scale,
			int nullable, int columnDisplaySize)
	{
		this.columnName = columnName;
		this.columnType = columnType;
		this.tdType = tdType;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.columnDisplaySize = columnDisplaySize;
	}

	/** A VARCHAR column of the given width. */
	static ColumnInfo varchar(String name, int width, boolean nullable)
	{
		// Each factory uses a tdType one above its non-null value when the column is nullable,
		// here 449 against 448. Precision and display size both take the width, so
		// varchar("REMARKS", 255, true) gives 255 and 255.
		return new ColumnInfo(name, Types.VARCHAR, nullable ? 449 : 448, width, 0,
				nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls, width);
	}

	/** A SMALLINT column. */
	static ColumnInfo smallint(String name, boolean nullable)
	{
		// Display size is one more than precision here: 5 digits in 6 characters, and likewise 10
		// and 11 for integer.
		return new ColumnInfo(name, Types.SMALLINT, nullable ? 501 : 500, 5, 0,
				nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls, 6);
	}

	/** An INTEGER column. */
	static ColumnInfo integer(String name, boolean nullable)
	{
		return new ColumnInfo(name, Types.INTEGER, nullable ? 497 : 496, 10, 0,
				nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls, 11);
	}

	/** A BOOLEAN column (sent as BYTEINT). */
	static ColumnInfo bool(String name, boolean nullable)
	{
		return new ColumnInfo(name, Types.BOOLEAN, nullable ? 757 : 756, 1, 0,
				nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls, 5);
	}

	public String getColumnName()
	{
		return columnName;
	}

	public int getColumnType()
	{
		return columnType;
	}

	public int getTdType()
	{
		return tdType;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}

	public int getNullable()
	{
		return nullable;
	}

	public int getColumnDisplaySize()
	{
		return columnDisplaySize;
	}
}
