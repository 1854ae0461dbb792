package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfo;
import com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRows;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalResultSet;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * JDBC database metadata for Teradata: builds the SQL and result sets for tables,
 * table types, schemas, catalogs and columns, and matches column name patterns.
 */
public class TeraDatabaseMetaData implements DatabaseMetaData
{
	
 	/**
 	 * Every query method uses this, so it must be set before use. getTableTypes and getColumns
 	 * also cast it to TeraLocalConnection.
 	 */
 	private TeraConnection   connection = null;

	// dictionary views used by the metadata queries
	private String dbc_databases = "DBC.DATABASES";
	private String dbc_tables = "DBC.TABLES";
	private String dbc_columns = "DBC.COLUMNS";
	
	/**
	 * buildGetTables - assemble the SQL
	 * @param  catalog      - Just the database [may have wild-cards]
	 * @param  tableName    - the table name    [may have wild-cards]
	 * @param  types        - An array of table types
	 */
	protected 
	String buildGetTables(String catalog, String tableName, String[]types)
		throws SQLException
	{
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(" SELECT CAST(NULL AS VARCHAR(100)) AS \"TABLE_CAT\", CAST(DATABASENAME AS VARCHAR(100)) AS \"TABLE_SCHEM\", CAST(TABLENAME AS VARCHAR(100)) AS \"TABLE_NAME\", CASE TABLEKIND WHEN 'T' THEN 'TABLE' ELSE 'VIEW' END \"TABLE_TYPE\", CAST(COMMENTSTRING AS VARCHAR(256)) AS \"REMARKS\", CAST(NULL AS VARCHAR(100)) AS \"TYPE_CAT\", CAST(NULL AS VARCHAR(100)) AS \"TYPE_SCHEM\", CAST(NULL AS VARCHAR(100)) AS \"TYPE_NAME\", CAST(NULL AS VARCHAR(100)) AS \"SELF_REFERENCING_COL_NAME\", CAST(NULL AS VARCHAR(100)) AS \"REF_GENERATION\"");
		
		sBuffer.append(" FROM ");
		sBuffer.append(dbc_tables);
		sBuffer.append(" WHERE");
		
		// A null catalog adds no database condition, and an empty one restricts to the current
		// user's database. Single quotes are doubled so the name stays one SQL literal.
		sBuffer.append( ( catalog != null && !catalog.equals("") ) ? 
						(" UPPER(TRIM(DATABASENAME)) LIKE UPPER(TRIM('" + catalog.replaceAll("'", "''") + "'))" ) : "" );
		
		sBuffer.append( ( catalog != null && catalog.equals("") ) ? 
						(" UPPER(TRIM(DATABASENAME)) = UPPER(TRIM(USER)) " ) : "" );

		// This AND is added only when a catalog was given, empty or not, and a non-empty table
		// name follows.
		sBuffer.append( ( catalog != null ) && ( tableName != null ) && ( ! tableName.equals("") ) ? 
						" AND " : "" );
		
		sBuffer.append( ( tableName != null ) && ( tableName != null ) && ( !tableName.equals("") ) ? 
						(" UPPER(TRIM(TABLENAME)) LIKE UPPER(TRIM('" + tableName.replaceAll("'", "''") + "'))" ) : "" );
		
		// Whatever came before is closed with AND so the table-type condition can follow. With a
		// null catalog and no table name, WHERE is followed directly by the type condition.
		sBuffer.append( (catalog != null || ( tableName != null && ! tableName.equals ("")) )
						 ? " AND " : "" ); 

		sBuffer.append( buildTableType(types, catalog) );
		sBuffer.append(" ORDER BY TABLEKIND, DATABASENAME, TABLENAME;");	
		
		return sBuffer.toString();
	}
		
	/**
	 * Builds the TABLEKIND condition for the requested table types.
	 * @param types the requested table types, or null for all
	 * @param databaseNamePumped the database name given by the caller
	 */
	private 
	String buildTableType(String[] types, String databaseNamePumped)
		throws SQLException 
	{
		String bT = "";

		boolean system   		= false;
		boolean table    		= false;
		boolean view     		= false;
		boolean other 			= false;
		boolean dbcSmart 		= false;
		
		// A null array means every type, unknown ones included.
		if (types == null)
		{
			table = true;
			system = true;
			view = true;
			other = true;
		}
		else
		{
			for(int a = 0; a < types.length; a++)
			{
				if ((types[a]).equalsIgnoreCase("TABLE"))
				{
					table = true;
				}
				else if ((types[a]).equalsIgnoreCase("SYSTEM TABLE"))
				{
					system = true;
				}
				else if ((types[a]).equalsIgnoreCase("VIEW"))
				{
					view = true;
				}
				else 
				{
					other = true;
				}	
			}
		}	
		
		// A catalog naming DBC, ignoring case and blanks, returns here before every other rule. So
		// for DBC the catch-all below is never reached, and a request for unknown types alone
		// gives TABLEKIND 'S'.
		if (databaseNamePumped != null
			&& databaseNamePumped.trim().equalsIgnoreCase("DBC") 
			&& system == true)
		{
			bT = " (TABLEKIND = 'T' OR TABLEKIND = 'V') ";
			return bT;
		}
		else if (databaseNamePumped != null
			&& databaseNamePumped.trim().equalsIgnoreCase("DBC") 
			&& system == false)
		{
			bT = " TABLEKIND = 'S' ";	
			return bT;
		}
		
		// This applies when a catalog other than DBC is named and only SYSTEM TABLE was asked for.
		if (databaseNamePumped != null
			&& !databaseNamePumped.trim().equalsIgnoreCase("DBC") 
			&& system == true
			&& table == false
			&& view == false)
		{
			bT = " TABLEKIND = 'S' ";	
			return bT;
		}

		if (system == true)
		{
			// When SYSTEM TABLE is requested, this opens two parentheses and closes only one. The
			// outer one stays open so that TABLE and VIEW terms can join with OR, and it is closed
			// at the end. With SYSTEM TABLE and TABLE the result is "((DATABASENAME = 'DBC' AND
			// (TABLEKIND = 'T' OR TABLEKIND = 'V')) OR TABLEKIND = 'T' )".
			bT = " ((DATABASENAME = 'DBC' AND (TABLEKIND = 'T' OR TABLEKIND = 'V')) ";
			dbcSmart = true;
		}
		
		if (system == false)
		{
			// Without SYSTEM TABLE the DBC database is excluded. TABLE plus VIEW then gives
			// "DATABASENAME <> 'DBC' AND ( TABLEKIND = 'T' OR TABLEKIND = 'V' )". An empty types
			// array leaves only the exclusion.
			bT += " DATABASENAME <> 'DBC' ";
			if (table == true || view == true)
			{
				bT += " AND ";
			}
				
		}
		
		if (table == true)
		{
			if (dbcSmart == false)
			{
				bT += " ( ";
				dbcSmart = true;
			}
			else
			{
				bT += " OR ";
			}

			bT += " TABLEKIND = 'T' ";
		}

		if (view == true)
		{
			if (dbcSmart == false) 
			{
				bT += " ( ";
				dbcSmart = true;
			}
			else 
			{
				bT += " OR ";
			}
			
			bT += " TABLEKIND = 'V' ";
		}

		// CATCHALL: only unknown types were requested
		if (other == true && system == false && table == false && view == false)
		{
			// This replaces everything built above, and is reached only when no known type was
			// asked for.
			bT = " TABLEKIND = 'Z' ";
			return bT;
		}

		if (dbcSmart == true)
		{
			bT += ") ";	
		}
		
		return bT;
	}

	/** 
	 * getName30 - pads a name with blanks up to 30 characters
	 * unless it ends with the '%' wildcard.
	 */
	private
	String getName30(String a1)
	{
		String temp = a1;

		// a1 must be non-null and non-empty. "EMP" gets 27 blanks to reach length 30, while "EMP%"
		// and names of 30 or more characters are returned unchanged.
		char last = a1.charAt(a1.length() - 1);
		if (last != '%')
		{	
			for(int a = a1.length(); a < 30; a++)
			{
				temp += " ";
			}
		}

		return temp;
	}

	/**
	 * Lists every database as a schema.
	 */
	public 
	ResultSet getSchemas() throws SQLException
	{
		Statement stmt = connection.createStatement();

		java.sql.ResultSet rs = stmt.executeQuery (
						" SELECT  TRIM(DATABASENAME) AS TABLE_SCHEM" +
						",  CAST(null AS varchar(30))  AS TABLE_CATALOG " +
						"  FROM " + dbc_databases +
						" ORDER BY DATABASENAME");
							
		((TeraResultSet)rs).setMetadataRS(true);
		return rs;
	}
	//-------------------------------------------------------------------
	// Returns a Empty RS for "TABLE_CAT"
	//-------------------------------------------------------------------
	public 
	ResultSet getCatalogs() throws SQLException
	{
		// Empty resultset first column TABLE_CAT	
		Statement stmt = this.connection.createStatement();
		// The condition 1 = 0 yields no rows but keeps the one-column TABLE_CAT shape.
		ResultSet rs = stmt.executeQuery("select cast(null as VARCHAR(30)) as TABLE_CAT where 1 = 0");

		((TeraResultSet)rs).setMetadataRS(true);
		return rs;
	}
	
	//-------------------------------------------------------------------
	// ColumnProperties for MetaData Columns
	//-------------------------------------------------------------------
	/**
	 * This converts info to ColumnProperties and adds to the rset.
	 */
	private
	void addColumnInfo(TeraResultSetMetaData rsmd,
					   ColumnInfo cInfo)
	{
		com.norsarel.teradata.jdbc_4.ColumnProperties cp = new com.norsarel.teradata.jdbc_4.ColumnProperties();
		rsmd.addColumnProperties(cp);

		cp.setPrecision(cInfo.getPrecision());
		cp.setScale(cInfo.getScale());
		cp.setColumnName(cInfo.getColumnName());
		cp.setColumnLabel(cInfo.getColumnName());
		cp.setNullable(cInfo.getNullable());
		cp.setColumnType(cInfo.getColumnType());
		cp.setTdType(cInfo.getTdType());
		cp.setColumnDisplaySize(cInfo.getColumnDisplaySize());
	}
	
	//-------------------------------------------------------------------
	// Table Type Row  - Just one column.
	//-------------------------------------------------------------------	
	private
	void addTableTypeRow(com.norsarel.teradata.jdbc_4.ResultSet rs, 
						 Object value)
	{
		com.norsarel.teradata.jdbc_4.ResultSetRow row = new com.norsarel.teradata.jdbc_4.ResultSetRow();
		row.addValue(value);
		rs.addResultSetRow(row);   
	}
	
	//-------------------------------------------------------------------
	// Table Type. 
	// What kind of tables are available, in alphabetical order.
	//-------------------------------------------------------------------
	/**
	 * Get the table types available in this database.
	 */
	public 
	ResultSet getTableTypes() throws SQLException
	{
		// Define the column properties
		com.norsarel.teradata.jdbc_4.ColumnProperties cp = new com.norsarel.teradata.jdbc_4.ColumnProperties();
		cp.setColumnName("TABLE_TYPE");
		cp.setColumnLabel("TABLE_TYPE");
		cp.setColumnType(Types.VARCHAR);
		cp.setTdType(448); // Teradata VARCHAR data type code
		cp.setColumnDisplaySize(16);
		
		// Define the ResultSetMetaData
		TeraResultSetMetaData rsmd = new TeraResultSetMetaData(
			((TeraLocalConnection)this.connection).getTDSession());
		rsmd.addColumnProperties(cp);
		
		// Add the ResultSetMetaData to the ResultSet
		com.norsarel.teradata.jdbc_4.ResultSet rs = com.norsarel.teradata.jdbc_4.ResultSet.createResultSet(null, null, ((TeraLocalConnection)this.connection).getTDSession().getLog());
		rs.setMetaData(rsmd);
		
		// Constant number of rows
		rs.setNumberOfRows(4);
		
		// Fill in the ResultSet data
		addTableTypeRow(rs, "GLOBAL TEMPORARY");
		addTableTypeRow(rs, "SYSTEM TABLE");
		addTableTypeRow(rs, "TABLE");
		addTableTypeRow(rs, "VIEW");
				
		// Wrap our implementation in a fully compliant one.
		TeraLocalResultSet jdbcRS = new TeraLocalResultSet();
		jdbcRS.setResultSet(rs);		
		
		return jdbcRS;
	}

	//-------------------------------------------------------------------
	// One HELP query is run per table found in the given database/schema.
	// columnNamePattern = may have SQL wild cards
	//-------------------------------------------------------------------
	/**
	 * Builds a local result set with one row per matching column.
	 */
	public
	ResultSet getColumns(String catalog, String schemaPattern,
                         String tableNamePattern, String columnNamePattern)
		throws SQLException
	{
		String sqlQuery;

		// Escape embedded single-quotes
		if(schemaPattern != null)
			schemaPattern = schemaPattern.replaceAll("'", "''");
		if(tableNamePattern != null)
			tableNamePattern = tableNamePattern.replaceAll("'", "''");	
		
		// The quotes were doubled above, and buildDatabaseTableSql inserts the patterns as given.
		// catalog is not used.
		sqlQuery = buildDatabaseTableSql(schemaPattern, tableNamePattern);

		// create variable thats hold the result set info
		ColumnInfoRows colInfo = new com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRows();

		// Define the ResultSetMetaData
		TeraResultSetMetaData rsmd = new TeraResultSetMetaData(
			((TeraLocalConnection)this.connection).getTDSession());
		// The result columns come from ColumnInfoRows, and the values added per row below must
		// follow the same order.
		for(int c = 0; c < colInfo.getColCount(); c++)
		{
			addColumnInfo(rsmd, colInfo.getColInfoCol(c));
		}
		
		// Add the ResultSetMetaData to the ResultSet
		com.norsarel.teradata.jdbc_4.ResultSet rs = com.norsarel.teradata.jdbc_4.ResultSet.createResultSet(null, null, ((TeraLocalConnection)this.connection).getTDSession().getLog());
		rs.setMetaData(rsmd);
		
		// Number of column rows found
		rs.setNumberOfRows(retrieveColumns(sqlQuery, colInfo, columnNamePattern));
		
		// Fill in the ResultSet data
		for(int r = 0; r < colInfo.getRowCount(); r++)
		{
		    com.norsarel.teradata.jdbc_4.ResultSetRow row = new com.norsarel.teradata.jdbc_4.ResultSetRow();
		    row.addValue(colInfo.getColumnRow(r).getTableCat());
		    row.addValue(colInfo.getColumnRow(r).getTableSchem());
		    row.addValue(colInfo.getColumnRow(r).getTableName());
		    row.addValue(colInfo.getColumnRow(r).getColumnName());
		    row.addValue(colInfo.getColumnRow(r).getDataType());			
		    row.addValue(colInfo.getColumnRow(r).getTypeName());
		    row.addValue(colInfo.getColumnRow(r).getColumnSize());
		    row.addValue(colInfo.getColumnRow(r).getBufferLength());
		    row.addValue(colInfo.getColumnRow(r).getDecimalDigits());
		    row.addValue(colInfo.getColumnRow(r).getNumPrecRadix());
		    row.addValue(colInfo.getColumnRow(r).getNullable());
		    row.addValue(colInfo.getColumnRow(r).getRemarks());
		    row.addValue(colInfo.getColumnRow(r).getColumnDef());
		    row.addValue(colInfo.getColumnRow(r).getSqlDataType());
		    row.addValue(colInfo.getColumnRow(r).getSqlDatetimeSub());
		    row.addValue(colInfo.getColumnRow(r).getCharOctetLength());
		    row.addValue(colInfo.getColumnRow(r).getOrdinalPosition());
		    row.addValue(colInfo.getColumnRow(r).getIsNullable());
		    row.addValue(colInfo.getColumnRow(r).getScopeCatlog());		    
		    row.addValue(colInfo.getColumnRow(r).getScopeSchema());		    
		    row.addValue(colInfo.getColumnRow(r).getScopeTable());		    
		    row.addValue(colInfo.getColumnRow(r).getSourceDataType());		    
		    rs.addResultSetRow(row);
		}
		
		// Wrap our implementation in a fully compliant one.
		TeraLocalResultSet jdbcRS = new TeraLocalResultSet();
		jdbcRS.setResultSet(rs);		
		
		return jdbcRS;
	}
	
	/** 
	 * build Database Table Sql
	 */
	protected
	String buildDatabaseTableSql(String schemaPattern, String tableNamePattern)
		throws SQLException
	{
		// Only kinds T and V are listed, so each row names a table or view to describe.
		String sqlQuery = " SELECT TRIM(DBC.TABLESX.DATABASENAME) (TITLE 'TABLE_SCHEM'), " +
						  "TRIM(DBC.TABLESX.TABLENAME) (TITLE 'TABLE_NAME') " +
						  "FROM DBC.TABLESX " +
						  "WHERE (TABLESX.TABLEKIND = 'T' OR TABLESX.TABLEKIND = 'V')";

		String database = "";
		String table = "";

		// A null schema adds no database condition, and an empty one means the current user's
		// database.
		if (schemaPattern != null && ! schemaPattern.equals (""))
		{
			database = " AND UPPER(TRIM(TABLESX.DATABASENAME)) LIKE UPPER(TRIM('" + schemaPattern + "'))" ;
		}
		else
		if (schemaPattern != null && schemaPattern.equals(""))
		// an empty schema means the current user's database
		{
			database = " AND UPPER(TRIM(TABLESX.DATABASENAME)) = UPPER(TRIM(USER)) " ;
		}

		if (tableNamePattern != null && ! tableNamePattern.equals (""))   // table specified
		{
			table = " AND UPPER(TRIM(TABLESX.TABLENAME)) LIKE UPPER(TRIM('" + tableNamePattern + "'))";
		}

		
		sqlQuery += database + table + " ORDER BY TABLESX.DATABASENAME, TABLESX.TABLENAME;";
		return sqlQuery;
		
	}

	// -------------------------------------------------------------------------
	// Processes the meta-data sql for result set then calls to retrieve columns
	// -------------------------------------------------------------------------
	/**
	 * Process the RS.
	 */
	protected
	int retrieveColumns(String sqlQuery,
					   com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRows colRows,
					   String columnNamePattern)
		throws SQLException
	{
		boolean utFlag = false;
		int rowCount = 0;
		Statement stmt2 = null;
		Statement stmt = null;
		ResultSet helpRS2 = null;

		try
		{
			stmt = this.connection.createStatement();
			
			ResultSet rs = stmt.executeQuery(sqlQuery);
			
			while(rs.next())  //go thru one table at a time
			{  	
				try
				{   
					String database = rs.getString(1);
					String table = rs.getString(2);
					database = database.trim();		
					table = table.trim();				
				
					stmt2 = this.connection.createStatement();
					
					// Double quotes are doubled so the names can be used as quoted identifiers in
					// HELP TABLE.
					String db = database.replaceAll("\"", "\"\"");
					String tbl = table.replaceAll("\"", "\"\"");
					
					// look for UDT columns first
					ResultSet helpRS_get_SU = stmt2.executeQuery( "HELP TABLE \"" + 
																db + "\"" + 
																".\"" + tbl + "\"");
					while(helpRS_get_SU.next())
					{
						if(helpRS_get_SU.getString(2) != null)
						{
							String a = helpRS_get_SU.getString(2);
							if(a.trim().equalsIgnoreCase("UT"))
							{
								utFlag = true;
							}
						}
					}
					
					// The first result set was read to its end by the scan, so the query is run
					// again. The new result set is moved to its first row, which
					// getHelpTableResults expects to be current.
					helpRS2 = stmt2.executeQuery("HELP TABLE \"" + 
											db  + "\"" +
											".\"" + tbl + "\"");
					helpRS2.next();
					if(utFlag == true)
					{   // UDT columns are described through HELP COLUMN
						rowCount += getHelpColumn(database, table, 
							columnNamePattern, colRows);
					}
					else if(helpRS2.getString(13).compareTo("T") == 0)
					{    // get table results
						rowCount += getHelpTableResults(helpRS2, colRows, 
							database, table, columnNamePattern);
					}
					else // query the view
					{
						rowCount += getHelpColumn(database, table,
							columnNamePattern, colRows);	
					}
				}
				catch (SQLException ex)
				{
					// error 3869 is ignored and the table skipped
					if(ex.getErrorCode() == 3869)
					{
						//--- do nothing----
					}
					else
					{
						throw	ex;
					}							
				} 
				finally
				{
					if(stmt2 != null)
						try
						{
							stmt2.close();
						}
						catch (SQLException ignore) { }
				}	
			} // while
		}
		finally
		{
			// Closing the statement also closes the table list result set read from it.
			if(stmt != null)
				try
				{
					stmt.close();
				}
				catch (SQLException ignore) { }
		}
		return rowCount;
	}

	/**
	 * Adds a row for each matching column of a HELP TABLE result.
	 */
	private
	int getHelpTableResults(ResultSet helpRS2,
							com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRows colRows,
							String database, String table, 
							String columnNamePattern)
		throws SQLException
	{
		boolean  firstTime = true;

		// rowCount starts at 1 and doubles as ORDINAL_POSITION, counting only matched columns. For
		// three matches the ordinals are 1, 2 and 3, and 4 - 1 = 3 is returned.
		int rowCount = 1;
		// The caller has already moved helpRS2 onto its first row, so the current row is read
		// before next() is called. The loop acts as a do-while.
		while(firstTime) 
		{
			firstTime = false;
			// A null pattern takes every column. Otherwise both sides are uppercased, so the match
			// ignores case.
			if(columnNamePattern == null || 
			   patternMatch(columnNamePattern.toUpperCase(),
							helpRS2.getString(1).trim().toUpperCase()))
			{   
				// HELP TABLE columns used are: name 1, type 2, remarks 3, nullability 4, lengths 7
				// and 8, decimal digits 9, default 14, UDT name 17.
				com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRow tRow = new com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRow(database, table);
				colRows.addColumnRow(tRow); 
				tRow.setColumnName(helpRS2.getString(1).trim());

				com.norsarel.teradata.jdbc_3.util.TeraMap teraMap = ComUtil.teraMap;
				tRow.setDataType(new Short( (short)teraMap.getSQLType(helpRS2.getString(2)) ));
				if(!(helpRS2.getString(2).compareTo("UT") == 0))
				{
					teraMap = ComUtil.teraMap;
					tRow.setTypeName(teraMap.getTdatSQLType(helpRS2.getString(2)) );				
				}
				else
				{
					// the udt in the form SYSUDTLIB.udtname
					String helpUDT = "SYSUDTLIB." + helpRS2.getString(17);
					tRow.setTypeName(helpUDT);
				}
				teraMap = ComUtil.teraMap;
				tRow.setColumnSize(new Integer((teraMap.getDisplaySize(helpRS2.getString(2),
					helpRS2.getInt(8), helpRS2.getInt(7)))));

				// wasNull must directly follow getInt, so that a SQL NULL gives a null
				// DECIMAL_DIGITS instead of 0.
				int temp_int = helpRS2.getInt(9);
				if (helpRS2.wasNull())
				{
					tRow.setDecimalDigits(null);
				}
				else
				{
					tRow.setDecimalDigits(new Integer(temp_int));
				}				
				tRow.setNullable(new Integer((ComUtil.getNullable(
					helpRS2.getString(4))).intValue()));
				tRow.setRemarks(helpRS2.getString(3));
				tRow.setColumnDef(helpRS2.getString(14));
				temp_int = helpRS2.getInt(7);
				if (helpRS2.wasNull())
				{
					tRow.setCharOctetLength(null);
				}
				else
				{
					tRow.setCharOctetLength(new Integer(temp_int));
				}
				tRow.setOrdinalPosition(new Integer(rowCount++));
				tRow.setIsNullable(ComUtil.getIsNullable(helpRS2.getString(4)));
			} // end if pattern match
			firstTime = helpRS2.next();
		} // end while

		helpRS2.close();
		return rowCount - 1;
	}

	/** 
	 * Adds a row for each matching column returned by HELP COLUMN.
	 */
	private
	int getHelpColumn(String database, String table,
					  String columnNamePattern, 
					  com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRows colRows)
		throws SQLException
	{
		boolean  firstTime = true;
		int rowCount = 1;

		Statement stmt2 = null;
		try
		{
			stmt2 = this.connection.createStatement();

			// This loop always runs exactly once, because firstTime is cleared before the query.
			while(firstTime)
			{ 
				firstTime = false;
				// HELP COLUMN lays its columns out differently: nullability 3, lengths 5 and 6,
				// decimal digits 7, UDT name 19.
				java.sql.ResultSet helpRS2 = stmt2.executeQuery("HELP COLUMN " + 
									database + "." + table + ".*" );
				while(helpRS2.next())
				{
					if(columnNamePattern == null || 
					   patternMatch(columnNamePattern.toUpperCase(), 
									helpRS2.getString(1).trim().toUpperCase()))
					{
						com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRow tRow = new com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRow (database, table);
						colRows.addColumnRow(tRow);               
						tRow.setColumnName(helpRS2.getString(1).trim());
						
						com.norsarel.teradata.jdbc_3.util.TeraMap teraMap = ComUtil.teraMap;
						tRow.setDataType(new Short(
							(short)(teraMap.getSQLType(helpRS2.getString(2)))));
						if(!((helpRS2.getString(2).compareTo("UD") == 0) || 
							 (helpRS2.getString(2).compareTo("US") == 0)))
						{
							teraMap = ComUtil.teraMap;
							tRow.setTypeName(teraMap.getTdatSQLType(helpRS2.getString(2)) );				
						}
						else
						{
							String helpUDT = helpRS2.getString(19);
							tRow.setTypeName(helpUDT);
						}
						teraMap = ComUtil.teraMap;
						tRow.setColumnSize(new Integer((teraMap.getDisplaySize(helpRS2.getString(2),
							helpRS2.getInt(6), helpRS2.getInt(5)))));
						
						int temp_int = helpRS2.getInt(7);
						if (helpRS2.wasNull())
						{
							tRow.setDecimalDigits(null);
						}
						else
						{
							tRow.setDecimalDigits(new Integer(temp_int));
						}
						tRow.setNullable(new Integer((ComUtil.getNullable(
							helpRS2.getString(3))).intValue()));
						temp_int = helpRS2.getInt(5);
						if (helpRS2.wasNull())
						{
							tRow.setCharOctetLength(null);
						}
						else
						{
							tRow.setCharOctetLength(new Integer(temp_int));
						}
						tRow.setOrdinalPosition(new Integer(rowCount++));
						tRow.setIsNullable(ComUtil.getIsNullable(helpRS2.getString(3)));
						
						// for a distinct UDT the SourceDataType is looked up
						if(helpRS2.getString(2).compareTo("UD") == 0)  // UDT
						{
						    String sourceDataTypeStr = null;
							String typeName = "";
							typeName = helpRS2.getString(19);  // the UDT name is in col 19
							if(typeName != null)
							{
								int dotPos = typeName.trim().indexOf(".");
								int foundQual;
								if(dotPos == -1)
								{  // not found
									foundQual = 0;
								}
								else
								{  // found
									foundQual = 1;
								}
								if(foundQual ==1)
								{ 
									// The text after the first dot is kept, so "SYSUDTLIB.MONEY"
									// becomes "MONEY".
									typeName = typeName.substring(dotPos+1).trim();  // strip down to just the udt name   		
								}	
								else
								{
									typeName = typeName.trim(); // in case someone pumped short name
								}	
								
							}
							if(typeName != null && !typeName.equals(""))  // Get the SourceDataType
							{
								Statement udtStmt=null;
								try
								{
															
									udtStmt = this.connection.createStatement();
									// LIKE can return names other than the exact one, since '_'
									// and '%' in a UDT name act as wild cards. The loop below
									// therefore checks for an equal name, ignoring case.
									String udtSQl = "select trim(c.TableName) as UDTName, ColumnType " +
													"from "+ dbc_columns +" c join DBC.UDTInfo u on c.TableName="+
													"u.TypeName where "+
													"u.TypeKind='D' and "+
													"upper(trim(c.TableName)) like upper(trim('"+typeName.replaceAll("'", "''")+"'))";
									ResultSet udtRS = udtStmt.executeQuery(udtSQl);
									
									while(udtRS.next())//iterate until you find a match on TypeName
									{
										if(udtRS.getString(1) != null)
										{
											if(typeName.equalsIgnoreCase(udtRS.getString(1).trim()))
											{
												if(udtRS.getString(2) != null)
												{
													// a match then get the ColumnType
													sourceDataTypeStr = udtRS.getString(2);
													// The first equal name with a non-null ColumnType
													// wins.
													break;
												}
											}
										}
										
									}
									udtRS.close();										
								}
								catch (SQLException ex)
								{
									// As in retrieveColumns, error 3869 leaves SOURCE_DATA_TYPE
									// null, and other errors propagate.
									if(ex.getErrorCode() == 3869) 
									{ 
										//--- do nothing----
									}
									else
									{
										throw	ex;
									}							
								} 
								finally
								{
									if(udtStmt != null)
										try
										{
											udtStmt.close();
										}
										catch (SQLException ignore) { }
								}
							}
					
							// SOURCE_DATA_TYPE stays null when no source type was found
							if(sourceDataTypeStr != null)
							{
								com.norsarel.teradata.jdbc_3.util.TeraMap temp_TeraMap = ComUtil.teraMap;
								tRow.setSourceDataType(new Short((short)temp_TeraMap.getSQLType(sourceDataTypeStr)));
							}
						} // end SourceDataType check					
					}// end if pattern match
				}  // end while
			} // end while (firstTime)
		}
		finally
		{
			if(stmt2 != null)
				try
				{
					stmt2.close();
				}
				catch (SQLException ignore) { }
		}
		return rowCount -1;
	}
	
	/**
	 * Matches a text against a SQL LIKE pattern with the
	 * '%' and '_' wild cards.
	 */
	protected
	boolean patternMatch(String p, String t)
	{
		// an empty or missing pattern, or a missing text, matches
		if(p == null || p.equals("") || t == null)
		{
			return true;
		}

		// a pattern with no wild card needs a literal match
		if(p.indexOf('_') == -1 &&
		   p.indexOf('%') == -1 )
		{
			if(p.equals(t))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		switch(p.charAt(0))
		{
			case '%':
				// Scan to the next unmatched char.
				while(p.length() > 0 && (p.charAt(0) == '%' || p.charAt(0) == '_'))
					p = p.substring(1);

				// if no more chars left, matched.
				if(p.length() <= 0)
					return true;

				// Now scan forward from the input data for our unmatched pattern.
				String location = new String();

				// location collects the literal run up to the next wild card or the end, and p
				// keeps the rest. For p "%AB%" and t "XABY": location is "AB" and p is "%". "AB"
				// is found at 1, t becomes "Y", and "%" matches it.
				while(p.length() > 0 && p.charAt(0) != '%' && p.charAt(0) != '_')
				{
					// scan forward until we reach % or _ or pattern end
					location += p.charAt(0);
					p = p.substring(1);
				}

				// Each pass moves past one occurrence of the chunk, so later occurrences are tried
				// when the rest fails to match.
				while(t.length() > 0)
				{
					// search for first occurance of location
					int found = t.indexOf(location, 0);

					// not found = No match
					if (found == -1) return false;
	
					// cut off the data up through this chunk and call recursively
					t = t.substring(found + location.length());

					// Note: This call does not bump the input pattern.
					if(patternMatch(p, t))
						return true;
				}
				// could not find chunk, so must be no match
				return false;

			// '_' consumes exactly one character, so empty text fails.
			case '_':
				/* they've got to have one character */
				if(t.length() == 0)
	    			return false;
				/* Now the rest of the input matches the rest of the pattern. */
				return patternMatch(p.substring(1), t.substring(1));

			default:
				/* Are the left most chars of both the same? */
				if (t.length() > 0 && p.substring(0,1).equals(t.substring(0,1)))
				{
					return patternMatch(p.substring(1), t.substring(1));
				}
				else
				{
					return false;
				}
		}
	}

	public 
	ResultSet getColumnPrivileges(String catalog,
                                  String schema,
                                  String table,
                                  String columnNamePattern)
		throws SQLException
	{

		Statement stmt = this.connection.createStatement();

		// catalog is not passed on; the SQL is built from schema, table and the column pattern.
		ResultSet rs = stmt.executeQuery(getColumnPrivilegesSQL(schema, table, columnNamePattern));

		((TeraResultSet)rs).setMetadataRS(true);
		return rs;
	}

}
