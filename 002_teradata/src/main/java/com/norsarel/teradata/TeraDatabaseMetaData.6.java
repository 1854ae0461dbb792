package com.norsarel.teradata;
import com.norsarel.teradata.jdbc_3.dbmetadata.IndexInfoRow;
import com.norsarel.teradata.jdbc_3.dbmetadata.IndexInfoRows;
import com.norsarel.teradata.jdbc_3.dbmetadata.TypeInfoRow;
import com.norsarel.teradata.jdbc_3.dbmetadata.TypeInfoRows;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalResultSet;
import com.norsarel.teradata.jdbc_4.ResultSetRow;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**

  The TeraDatabaseMetaData object contains information about the server.
 */

public class TeraDatabaseMetaData implements DatabaseMetaData
{

	/**
	 * Every metadata method casts this to TeraLocalConnection to reach the session, so it must
	 * hold that subtype before any call.
	 */
	private TeraConnection connection = null;
	/**
	 * These table names are concatenated directly into the getUDTs query text.
	 */
	private String dbc_tables = "DBC.TABLES";
	private String dbc_columns = "DBC.COLUMNS";

    /**
      Gets type information for this driver. 
      
      @return ResultSet The ResultSet type information.
      @throw SQLException
    */
	public ResultSet getTypeInfo()
	 throws SQLException     
	{
			// The type list depends on the DBC release and on whether the session supports large
			// DECIMAL and BIGINT.
			TypeInfoRows     tr = new TypeInfoRows(getDBCRelease(),
			((TeraLocalConnection)connection).getTDSession().isLargeDecimalAndBigIntSupported());
			TeraResultSetMetaData rsmd = new TeraResultSetMetaData(((TeraLocalConnection)connection).getTDSession());
			
			for (int i = 0; i < tr.getColCount(); i++)
			{
				addColumnInfo(rsmd, tr.getTypeInfoCol(i));
			}
    
			// This ResultSet contains a list of all the data types 
			com.norsarel.teradata.jdbc_4.ResultSet rs = com.norsarel.teradata.jdbc_4.ResultSet.createResultSet(null,null,((TeraLocalConnection)connection).getTDSession().getLog());
			rs.setMetaData(rsmd); 
			
			// set the number of rows to help suggest array size
			if (getDBCRelease() < 30)
				rs.setNumberOfRows(10);
			else if (getDBCRelease() < 51)
				rs.setNumberOfRows(31);
		    else if(((TeraLocalConnection)connection).getTDSession().isLargeDecimalAndBigIntSupported())
		    	rs.setNumberOfRows(36);
			else if (getDBCRelease() < 61)
				rs.setNumberOfRows(33);
			else
				rs.setNumberOfRows(35);
			
			
			// The values are added in the order of the 18 columns defined by
			// DatabaseMetaData.getTypeInfo. This order must match the column metadata added from
			// TypeInfoRows above.
			for (int i=0; i < tr.getRowCount(); i++)
			{
			    TypeInfoRow row = tr.getTypeInfoRow(i);
			    ResultSetRow rsr = new ResultSetRow();
			    rsr.addValue(row.getTypeName());
			    rsr.addValue(row.getDataType());
			    rsr.addValue(row.getPrecision());
			    rsr.addValue(row.getLiteralPrefix());
			    rsr.addValue(row.getLiteralSuffix());
			    rsr.addValue(row.getCreateParams());
			    rsr.addValue(row.getNullable());
			    rsr.addValue(row.getCaseSensitive());
			    rsr.addValue(row.getSearchable());
			    rsr.addValue(row.getUnsignedAttribute());
			    rsr.addValue(row.getFixedPrecScale());
			    rsr.addValue(row.getAutoIncrement());
			    rsr.addValue(row.getLocalTypeName());
			    rsr.addValue(row.getMinimumScale());
			    rsr.addValue(row.getMaximumScale());
			    rsr.addValue(row.getSqlDataType());
			    rsr.addValue(row.getSqlDatetimeSub());
			    rsr.addValue(row.getNumPrecRadix());
			  	
			  	rs.addResultSetRow(rsr);
			}
		
			// Returning the ResultSet with the result
			TeraLocalResultSet h = new TeraLocalResultSet();
			h.setResultSet(rs);
			return h;
	}
	    
    /**
      Gets indexinfo for a table. Throws an error if schema or table contains a semicolon. 
      
      @param catalog Ignored.
      @param schema
      @param table Queries index info for a given table.
      @param unique Checks if it is a unique key or index.
      @param approximate 
      @return ResultSet with information pertinent to the table index.
      @throw SQLException was thrown, et al.
    */
     public ResultSet getIndexInfo(
      String catalog, 
      String schema,
      String table, 
      boolean unique, 
      boolean approximate) throws SQLException
	 {
		// Must check parameters in order to avoid sql injection
		if (schema != null && schema.indexOf(';') >=0 || table != null && table.indexOf(';') >=0)
			throw ErrorFactory.makeDriverJDBCException("TJ376");
		
		// catalog is not passed on. Only schema and table identify the object.
		return buildIndexInfo(schema,table, unique, approximate);
	 }
	 
    /**
      Builds indexinfo for a table. 
      Issues HELP STATISTICS first and falls back to HELP INDEX
      only if HELP STATISTICS returns no result.
      @param schema
      @param table Queries index info for a given table.
      @param unique Checks if it is a unique key or index.
      @param approximate 
      @return ResultSet with information pertinent to the table index.
      @throw SQLException was thrown, et al.
    */ 
     private ResultSet buildIndexInfo(
      String schema,
      String table, 
      boolean unique, 
      boolean approximate) throws SQLException
     {
        IndexInfoRows    iir = new IndexInfoRows();
		TeraResultSetMetaData rsmd = new TeraResultSetMetaData(((TeraLocalConnection)connection).getTDSession());
	
		for (int i = 0; i < iir.getColCount(); i++)
		{
			addColumnInfo(rsmd, iir.getIndexInfoCol(i));
		}

		// This ResultSet contains the index information
		com.norsarel.teradata.jdbc_4.ResultSet rs = com.norsarel.teradata.jdbc_4.ResultSet.createResultSet(null,null,((TeraLocalConnection)connection).getTDSession().getLog());
		rs.setMetaData(rsmd); 
        java.sql.ResultSet helprs = null ;		
        try
        {
            // Want to use HELP STATS as the default choice
			helprs = submitIndexInfo("HELP STATISTICS ", schema, table);
			
					
			// use stats info if we have it, otherwise use index info
			if (helprs != null)
			{
				// set the number of rows to help suggest array size
				rs.setNumberOfRows(retrieveStatsInfo(helprs,schema, table, iir));	
			}
			else
			{
				helprs = submitIndexInfo("HELP INDEX ", schema, table);
			    rs.setNumberOfRows(retrieveIndexInfo(helprs,schema, table, unique, approximate, iir));	
			}
        }
        finally
        {
	   		// The retrieve methods close helprs themselves on success. This close covers the
	   		// exception path, and closing an already closed JDBC ResultSet has no effect.
	   		try{if (helprs != null) helprs.close();}catch(SQLException se) {}
        }
	   
		// The values are added in the order of the 13 columns defined by
		// DatabaseMetaData.getIndexInfo, matching the column metadata taken from IndexInfoRows.
		for (int i=0; i < iir.getRowCount(); i++)
		{
			IndexInfoRow row = iir.getIndexInfoRow(i);
			ResultSetRow rsr = new ResultSetRow();
			rsr.addValue(row.getTableCat()); 
			rsr.addValue(row.getTableSchem()); 
			rsr.addValue(row.getTableName()); 
			rsr.addValue(row.getNonUnique()); 
			rsr.addValue(row.getIndexQualifier()); 
			rsr.addValue(row.getIndexName()); 
			rsr.addValue(row.getType()); 
			rsr.addValue(row.getOrdinalPosition());					
			rsr.addValue(row.getColumnName()); 
			rsr.addValue(row.getAscOrDesc()); 
			rsr.addValue(row.getCardinality()); 
			rsr.addValue(row.getPages()); 
			rsr.addValue(row.getFilterCondition()); 
			
			rs.addResultSetRow(rsr);
		}
		
        // Returning the ResultSet with the result
		TeraLocalResultSet h = new TeraLocalResultSet();
		h.setResultSet(rs);
		return h;
     }

    /**
      Submits a HELP statement for a table.
      @param sql The HELP statement prefix.
      @param schema
      @param table Queries index info for a given table.
      @return ResultSet of the HELP statement, or null if it failed with one of the tolerated error codes.
      @throw SQLException from executeQuery for any other error
    */ 	
    private java.sql.ResultSet submitIndexInfo(
        String sql,
        String schema,
      String table) throws SQLException
    {
        java.sql.ResultSet helprs = null;
        String tmp;
		// An empty or null schema leaves the table unqualified, so it resolves against the
		// session's default database.
		if(schema != null && !schema.equals(""))
			tmp = sql + quoteIdentifier(schema) + "." + quoteIdentifier(table);
		else
			tmp = sql + quoteIdentifier(table);
			
		try
		{
            java.sql.Statement stmt = connection.createStatement();
			helprs = stmt.executeQuery(tmp);
		}
		catch ( SQLException se ) // Just return null for these errors
		{
		    // These error codes make the method return null instead of throwing. A null result
		    // from HELP STATISTICS is what makes buildIndexInfo fall back to HELP INDEX. Every
		    // other code propagates to the caller.
		    if (se.getErrorCode() == 3869 || se.getErrorCode() == 3720 || se.getErrorCode() == 3823 || se.getErrorCode() == 5341 || se.getErrorCode() == 3624)
			{
			}
			else
				throw se;
		}
		return helprs;
    }
    
    
    //*****************************************************************
    //*
    //*              r e t r i e v e I n d e x  I n f o ()
    //*
    //*   Retrieves index information and constructs the result set for 
    //*   the getIndexInfo() call.
    //*  
    //*   If unique is true, only unique indexes are retrieved
    //*   If approximate is true, approximate information is retrieved
    //*
    //*****************************************************************
    private int retrieveIndexInfo(java.sql.ResultSet helpResultSet, String schema, String table, 
                                  boolean unique, boolean approximate ,IndexInfoRows indexInfoRows) throws SQLException
    {
        short oridinal = 1;
        boolean initialOuterPassComplete = false;
        String colNames = null;
        String colName = null;
        int colNameLength = 0;
        int offset = 0;
        int comma = 0;
        boolean done =  false;
        boolean lastToken = false;
        int recordCount = 0;
        int ascending = 0;

        
        try
        {
            while (helpResultSet.next()) 
            {
                oridinal = 1; 
    
                // special marker row
                // for unique these are the only ones we need.
                // for non-unique we still want the first one,
                // but others don't provide any useful info.
                if (initialOuterPassComplete == false)
                { 
                    if (unique && helpResultSet.getString(1).compareToIgnoreCase("Y") == 0)
                    {	
	                    IndexInfoRow indexInfoRow = new IndexInfoRow(schema, table,null);
	        				indexInfoRows.addIndexInfoRow(indexInfoRow);
		        			setIndexInfoRow(helpResultSet,indexInfoRow,schema,table,approximate,null, (short) 0 ,true);
		        			recordCount++;
	                        initialOuterPassComplete = true;
                    }
                    else if (unique == false) 
                    {
	                     IndexInfoRow indexInfoRow = new IndexInfoRow(schema, table,null);
	        				indexInfoRows.addIndexInfoRow(indexInfoRow);
		        			setIndexInfoRow(helpResultSet,indexInfoRow,schema,table,approximate,null, (short) 0 ,true);
		        			recordCount++;
	                        initialOuterPassComplete = true;
                    }
                }

                // A null column 3 leaves colNames holding the previous row's value.
                if (helpResultSet.getString(3) != null)
                    colNames = helpResultSet.getString(3).trim();

                // parse the list of columns and generate indexinfo for each
                if (colNames != null)
                {
                    comma = colNames.indexOf(",");
                    if (comma == -1)
                    {
                        if (unique && helpResultSet.getString(1).compareToIgnoreCase("Y") == 0)
                        {	
                           		IndexInfoRow indexInfoRow = new IndexInfoRow(schema, table,"A");
        						indexInfoRows.addIndexInfoRow(indexInfoRow);
        						setIndexInfoRow(helpResultSet,indexInfoRow,schema,table,approximate,colNames, oridinal++ ,false);
                        }
                        else if (unique == false) 
                        {
                           		IndexInfoRow indexInfoRow = new IndexInfoRow(schema, table,"A");
        						indexInfoRows.addIndexInfoRow(indexInfoRow);
        						setIndexInfoRow(helpResultSet,indexInfoRow,schema,table,approximate,colNames, oridinal++ ,false);
                        }
                    }
                    else
			        {
                        offset = 0;
                        lastToken = false;
                        done = false;
                        // Splits a comma-separated column list without trimming each token. For
                        // "a,b,c" the first two passes take "a" and "b" up to each comma, then the
                        // last pass takes "c" after the final comma. With a trailing comma, as in
                        // "a,b,", offset reaches the string length, so the loop breaks without
                        // emitting an empty name.
                        while (!done)
                        {
                            // loop through each token
                            if (lastToken == false)
                            {
                                colName  = colNames.substring(offset, comma);
                                offset = comma + 1;
                                comma = colNames.indexOf(",", offset);
                                if (comma == -1)
                                {
                                    lastToken = true;
                                }
                            }
                            else
                            {
                                colNameLength = colNames.length();
                                if (colNameLength > offset)
                                {
                                    // last column name after the final comma
                                    colName = colNames.substring(offset);
                                    done = true;	
                                }
                                else 
                                    break;
                            }

                            if (unique && helpResultSet.getString(1).compareToIgnoreCase("Y") == 0)
                            {	
                           		IndexInfoRow indexInfoRow = new IndexInfoRow(schema, table,"A");
			        		    indexInfoRows.addIndexInfoRow(indexInfoRow);
			        		    setIndexInfoRow(helpResultSet,indexInfoRow,schema,table,approximate,colName, oridinal++ ,false);
                            }
                            else if (unique == false) 
                            {
                           		IndexInfoRow indexInfoRow = new IndexInfoRow(schema, table,"A");
			        		    indexInfoRows.addIndexInfoRow(indexInfoRow);
			        		    setIndexInfoRow(helpResultSet,indexInfoRow,schema,table,approximate,colName, oridinal++ ,false);
                            }
                        }
                    }
                }
                // oridinal starts at 1 for each HELP row and is bumped once per column row added,
                // so oridinal - 1 is the number of column rows this HELP row produced.
                recordCount += oridinal -1;
            }
            helpResultSet.close();
        }
        catch (Exception e)
        {
            ComUtil.ThrowExcp(222, ErrorMessage.Format2(ErrorMessage.messages.getString("TJ214"), 
                                                              String.valueOf(oridinal), String.valueOf(ascending)) + e.getMessage());
        }
        return recordCount;
    }
    
    //*****************************************************************
    //*
    //*		setIndexInfoRow()
    //*
    //*     Sets up an IndexInfoRow object
    //*
    //*****************************************************************
    private int setIndexInfoRow(java.sql.ResultSet helpResultSet,IndexInfoRow row, String schema, String table, 
                            		boolean approximate, String colName, short oridinal ,
					            		boolean initialOuterPass) throws SQLException
    {
    		if (initialOuterPass)
   	        	row.setNonUnique(new Boolean ((boolean)false));
	        else
	        {
	            // Only an exact "N" (case-insensitive, after trimming) in column 1 marks the index
	            // non-unique. Any other value is treated as unique.
	            if (helpResultSet.getString(1).trim().equalsIgnoreCase("N"))
	                row.setNonUnique(new Boolean ((boolean)true));
	            else
   	                row.setNonUnique(new Boolean ((boolean)false));
           	}
	        String sli = helpResultSet.getString(6);
	        if (helpResultSet.wasNull() || initialOuterPass)
       	        row.setIndexName(null);
	        else
    	        row.setIndexName(sli.trim());
    	    // Type 0 is the marker row. "P" in column 2 maps to 1 and anything else maps to 2,
    	    // matching DatabaseMetaData.tableIndexClustered and tableIndexHashed.
    	    if (initialOuterPass)
          		row.setType(new Short ((short)0));
           	else if (helpResultSet.getString(2).compareToIgnoreCase("P") == 0)
           	    row.setType(new Short ((short)1));
           	else
           	    row.setType(new Short ((short)2));
           	    
           	if (initialOuterPass)
            	row.setOrdinalPosition(new Short ((short)0));
           	else
            	row.setOrdinalPosition(new Short (oridinal));
           	    
            if (initialOuterPass)
            	row.setColumnName(null);
            else
            	row.setColumnName(colName);
				
            // use the approximate count from the HELP result if requested, otherwise count the rows
            int count = 0;
            // With approximate set, the count comes from column 5 of the HELP INDEX row. Otherwise
            // an exact COUNT(*) runs for every row built.
            if (approximate)
               	count = helpResultSet.getInt(5);
            else
            	count =  getRowCount(schema,table);	
			
			row.setCardinality(new Integer(count));
			
				// Pages are estimated at 14 rows' worth of bytes per 4096-byte page in int
				// arithmetic. For example, 1000 rows gives 14000 / 4096 = 3, and 200 rows gives 0,
				// which the next check raises to 1. The product wraps once count exceeds
				// 153,391,689.
				count = count* 14 / 4096;
				
				if (count < 1)
					count = 1;
				
			row.setPages(new Integer (count));
			
			return oridinal;
    }


    //*****************************************************************
    //*
    //*              retrieveStats   Info ()
    //*
    //*   Retrieves information from a statistics query via HELP and 
    //*   constructs an IndexInfoRow object for each row and column returned.
    //*
    //*****************************************************************
    private int retrieveStatsInfo(java.sql.ResultSet helpResultSet, String schema, String table , 
									IndexInfoRows indexInfoRows) throws SQLException
    {
        short oridinal = 1;
        int type = 0;
        String colNames = null;
        String colName = null;
        int offset = 0;
        int comma = -1;
        boolean done =  false;
        boolean lastToken = false;

        try
        {
            while (helpResultSet.next()) 
            {
            	// Each HELP STATISTICS row first yields a row with a null column name and the
            	// table's count, followed by one row per listed column.
            	IndexInfoRow indexInfoRow = new IndexInfoRow(schema, table);
				indexInfoRows.addIndexInfoRow(indexInfoRow);

				indexInfoRow.setColumnName(null);
				
				// the count query does an expensive scan and is run once per row created
				int count = getRowCount(schema,table);
				indexInfoRow.setCardinality(new Integer(count));
				count = count* 14 / 4096;
				if (count < 1)
					count = 1;
                indexInfoRow.setPages(new Integer(count));

                if (helpResultSet.getString(4) != null)
                    colNames = helpResultSet.getString(4).trim();
                // parse the list of columns and generate indexinfo for each
                if (colNames != null)
                {
                    comma = colNames.indexOf(",");
                    if (comma == -1)
                    {
                    	indexInfoRow = new IndexInfoRow(schema, table);
						indexInfoRows.addIndexInfoRow(indexInfoRow);
						indexInfoRow.setColumnName(colNames);
						indexInfoRow.setOrdinalPosition(new Short (oridinal++));

            			count = getRowCount(schema,table);
						indexInfoRow.setCardinality(new Integer(count));
						count = count* 14 / 4096;
						if (count < 1)
							count = 1;
                    	indexInfoRow.setPages(new Integer(count));
                    }
                    else
                    {
                        offset = 0;
                        lastToken = false;
                        done = false;
                        // Uses the same tokenizer as retrieveIndexInfo: tokens up to each comma,
                        // then the remainder after the last comma unless it is empty. Every token
                        // becomes its own row with the next ordinal and a separate COUNT(*).
                        while (!done)
                        {
                            // loop through each token
                            if (lastToken == false)
                            {
                                colName  = colNames.substring(offset, comma);
                                offset = comma + 1;
                                comma = colNames.indexOf(",", offset);
                                if (comma == -1)
                                {
                                    lastToken = true;
                                }
                            }
                            else
                            {
                                int colNamesLength = colNames.length();
                                if (colNamesLength > offset)
                                {
                                    // last column name after the final comma
                                    colName = colNames.substring(offset);
                                    done = true;	
                                }
                                else 
                                    break;
                            }

							indexInfoRow = new IndexInfoRow(schema, table);
							indexInfoRows.addIndexInfoRow(indexInfoRow);
							indexInfoRow.setColumnName(colName);
							indexInfoRow.setOrdinalPosition(new Short (oridinal++));
							
            				count = getRowCount(schema,table);
							indexInfoRow.setCardinality(new Integer(count));
							count = count* 14 / 4096;
							if (count < 1)
								count = 1;
                        	indexInfoRow.setPages(new Integer(count));
                        }
                    }
                }
            }
            helpResultSet.close();
        }
        catch (Exception e)
        {
            ComUtil.ThrowExcp(222, ErrorMessage.Format2(ErrorMessage.messages.getString("TJ214"), 
                                                              String.valueOf(oridinal), String.valueOf(type)) + e.getMessage());
        }
        // oridinal is not reset between HELP rows, so ordinal positions keep increasing across the
        // whole statistics result.
        return oridinal;
    }
    
    // 
    // 	getRowCount(String schema, String table)
    //
    //	queries the number of rows for a particular table
    //
    private int getRowCount(String schema, String table) throws SQLException
    {
		int count = 0;
		String count_query ="";
		Statement s = null;
		
		
		if(schema != null && !schema.equals(""))
			count_query = count_query +" LOCKING "+ quoteIdentifier(schema) + "." + quoteIdentifier(table) + " FOR ACCESS SELECT COUNT(*) FROM " + quoteIdentifier(schema) + "." + quoteIdentifier(table);
		else
			count_query = count_query +" LOCKING " + quoteIdentifier(table) + " FOR ACCESS SELECT COUNT(*) FROM " + quoteIdentifier(table);
		try
		{
			s = connection.createStatement();
			ResultSet rs;
			rs = s.executeQuery(count_query);
			rs.next();
			count = rs.getInt(1);
			s.close();
			rs.close();
		}	
		catch (SQLException se)
		{
			// For a tolerated error the method returns 0, so the caller records cardinality 0 and
			// one page.
			if (se.getErrorCode() == 5341) // can't do select count(*) on view
					;
	        else
		 		throw se;
		}
		finally
		{
			if (s !=null) try{s.close();}catch(SQLException se) {}
		}	
		return count;    
    }

    // 
    // 	quoteIdentifier(String name)
    //
    //	returns the trimmed name as a delimited identifier
    //
    private static String quoteIdentifier(String name)
    {
		// Trims the name, doubles each embedded double quote and wraps the result in double
		// quotes, so ab"c becomes "ab""c". A null name throws NullPointerException from trim(), so
		// table must be non-null on every path that reaches here.
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
    }


    public boolean	supportsResultSetType(int type)
    throws SQLException
	{
    	switch (type)
    	{
    	case java.sql.ResultSet.TYPE_FORWARD_ONLY:
    		return true;
    	case java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE:
		// Scrollable result sets depend on the session's positioning support. Updatable ones also
		// need statement info support.
		return ((TeraLocalConnection)this.connection).getTDSession().isPositioningSupported();
    	default:
    		return false;
    	}
	}

    public boolean	supportsResultSetConcurrency(int type,
												 int concurrency)
    throws SQLException
	{
    	switch (type)
    	{
    	case java.sql.ResultSet.TYPE_FORWARD_ONLY:
    		// A FORWARD_ONLY request with any other concurrency falls through the
    		// SCROLL_INSENSITIVE checks, which cannot match either, and ends at the default false.
    		if(concurrency == java.sql.ResultSet.CONCUR_READ_ONLY)
    			return true;
    		if(concurrency == java.sql.ResultSet.CONCUR_UPDATABLE)
    			return ((TeraLocalConnection)this.connection).getTDSession().isStatementInfoSupported();
    	case java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE:
    		if(concurrency == java.sql.ResultSet.CONCUR_READ_ONLY)
        		return ((TeraLocalConnection)this.connection).getTDSession().isPositioningSupported();
    		if(concurrency == java.sql.ResultSet.CONCUR_UPDATABLE)
    			return ((TeraLocalConnection)this.connection).getTDSession().isPositioningSupported() && ((TeraLocalConnection)this.connection).getTDSession().isStatementInfoSupported();
    	default:
    		return false;
    	}
	}

    public boolean	ownDeletesAreVisible(int type)
    throws SQLException
    {
    	// All visibility and detection queries return false for every result set type.
    	return false;
    }

    public boolean	ownInsertsAreVisible(int type)
    throws SQLException
    {
    	return false;
    }

    public boolean	ownUpdatesAreVisible(int type)
    throws SQLException
    {
    	return false;
    }

    public boolean	othersDeletesAreVisible(int type)
    throws SQLException
	{
    	return false;
    }

    public boolean	othersInsertsAreVisible(int type)
    throws SQLException
	{
    	return false;
    }

    
    public boolean	othersUpdatesAreVisible(int type)
    throws SQLException
    {
    	return false;
    }
    
    
    public boolean	deletesAreDetected(int type)
    throws SQLException
	{
    	return false;
    }

    public boolean	insertsAreDetected(int type)
    throws SQLException
	{
    	return false;
    }

    public boolean	updatesAreDetected(int type)
    throws SQLException
	{
    	return false;
    }

    
    public boolean supportsBatchUpdates()
    throws SQLException
	{
    	return true;
	}
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int maxSize[])
    throws SQLException
    {

        String localSchemaPattern;
        String localTypeName;
        // Must check 'pattern' parameters in order to avoid sql injection
        if(schemaPattern != null)
            localSchemaPattern = schemaPattern.replaceAll("'", "''"); 
        else
            localSchemaPattern = null;
        if(typeNamePattern != null)
            localTypeName = typeNamePattern.replaceAll("'", "''"); 
        else
            localTypeName = null;
            
        Statement sStmt = connection.createStatement();

        // Check for schemaPattern and typeNamePattern to be combined together in typeNamePattern
        if(localTypeName != null)
        {
            // A type name of the form S.T is split at its first dot, and S replaces any
            // schemaPattern that was passed. For example, "X.Y%" queries schema X with type
            // pattern "Y%".
            int dot = localTypeName.indexOf(".");  // Returns -1 when pattern has no "."
            if( dot != -1 )
            {
                localSchemaPattern = localTypeName.substring(0, dot);
                localTypeName = localTypeName.substring(dot+1);
            }
        }
        
        String sSqlString = "" ;
        
        // Before release 61 the query returns no rows (where 1 = 0) but keeps the same seven
        // column names and types, so callers see a consistent shape.
        sSqlString = (getDBCRelease() >= 61) ? 
            "select distinct cast (null as varchar(30)) as TYPE_CAT, " +
            "trim (t.DatabaseName) as TYPE_SCHEM, " +
            "trim (t.TableName) as TYPE_NAME, " +
             "cast ((CASE u.TypeKind WHEN 'D' THEN " +
                 "(CASE WHEN c1.ColumnType IS NULL THEN " +
                      caseJavaClassNames("c.ColumnType") +
                 " ELSE " +
                      caseJavaClassNames("c1.ColumnType") +
                 " END)" +
                 " WHEN 'S' THEN " +
                 caseJavaClassNames("c1.ColumnType") +
                 " ELSE NULL" +
            " END) as varchar(30)) as CLASS_NAME," +
            " cast (" + caseUDTSQLTypes("u.TypeKind") +
            " as int) as DATA_TYPE," +
            " cast (t.CommentString as varchar(256)) as REMARKS," +
            " cast (" + caseUDTSrcType2("u.TypeKind", "c.ColumnType") +
            " as smallint) as BASE_TYPE" +
            " from " + dbc_tables + " t, DBC.UDTInfo u, " + dbc_columns + " c" +
               " left outer join ((" + dbc_columns + " c1 join " + dbc_columns +
               " c2 on c1.TableName=c2.TableName" +
               " and c1.ColumnName in ('RETURN','RETURN0')" +
               " and c1.ColumnType <> 'UT')" +
               " join (DBC.UDTTransform r join DBC.UDFInfo f on r.FromSQLRoutineId=f.FunctionId)" +
               " on c1.TableName=f.FunctionName)" +
               " on c.TableName=c2.ColumnUDTName" +
            " where (t.DatabaseName = c.DatabaseName and t.TableName = c.TableName" +
               " and t.TableName = u.TypeName and t.TableKind = 'U')" +
            ((localSchemaPattern != null) ? " and upper(trim(t.DatabaseName)) like " + "upper(trim('"+localSchemaPattern+"'))" : "")  +
            ((localTypeName != null)   ? " and upper(trim(t.TableName)) like " + "upper(trim('"+localTypeName +"'))" +
            " and " + buildTypeString(maxSize) : "")  +
            " order by DATA_TYPE, TYPE_SCHEM, TYPE_NAME"
            :
            "select  CAST(NULL AS VARCHAR(30)) AS TYPE_CAT,  " +
            "CAST(NULL AS VARCHAR(30)) AS TYPE_SCHEM,  " +
            "CAST(NULL AS VARCHAR(30)) AS TYPE_NAME, " +
            "CAST(NULL AS VARCHAR(30)) AS CLASS_NAME,  " +
            "CAST(NULL AS INT) AS DATA_TYPE,  " +
            "CAST(NULL AS VARCHAR(30)) AS REMARKS,  " +
            "CAST (NULL AS SMALLINT) AS BASE_TYPE   where 1 = 0";

        ResultSet tRes = sStmt.executeQuery(sSqlString); 
        ((TeraResultSet)tRes).setMetadataRS(true);
        return tRes;
    }    
}
