package com.norsarel.teradata;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Describes the characteristics of the Teradata Database
 */

public class TeraDatabaseMetaData implements DatabaseMetaData {

	/**
	 * Starts as null. Every query method and configuration getter goes through this connection.
	 */
	private TeraConnection connection = null;
	/**
	 * Release number compared against thresholds 40, 50 and 60 here, and 61 through getDBCRelease.
	 * While it is still 0, every check takes the older branch: fewer numeric functions, "macro" as
	 * the procedure term, and no stored procedure support.
	 */
	private int DBCRelease = 0;
	/**
	 * Dictionary view names are pasted directly into the generated SQL, so they must stay valid
	 * SQL identifiers.
	 */
	private String dbc_tables = "DBC.TABLES";
	private String dbc_columns = "DBC.COLUMNS";

	/*
	 * Comma-separated list of the math functions, depending on the DBC release.
	 */
	public String getNumericFunctions() throws SQLException {
		String numericFunctions;

		// From release 50 the list adds trigonometric and hyperbolic functions. Earlier releases
		// get only the seven basic functions.
		if (DBCRelease >= 50)
			numericFunctions =
				"ABS(arg)," +
					"ACOS(arg)," +
					"ACOSH(arg)," +
					"ASIN(arg)," +
					"ASINH(arg)," +
					"ATAN(arg)," +
					"ATAN2(x,y)," +
					"ATANH(arg)," +
					"COS(arg)," +
					"COSH(arg)," +
					"EXP(arg)," +
					"LN(arg)," +
					"LOG(arg)," +
					"NULLIFZERO(arg)," +
					"SIN(arg)," +
					"SINH(arg)," +
					"SQRT(arg)," +
					"TAN(arg)," +
					"TANH(arg)," +
					"ZEROIFNULL(arg)";
		else
			numericFunctions =
				"ABS(arg)," +
					"EXP(arg)," +
					"LOG(arg)," +
					"LN(arg)," +
					"SQRT(arg)," +
					"NULLIFZERO(arg)," +
					"ZEROIFNULL(arg)";

		return numericFunctions;
	}

	/**
	 * Some entries are followed by a space after the comma and some are not, so callers splitting
	 * the list must trim each item.
	 */
	public String getStringFunctions() throws SQLException {
		String stringFunctions =
			"TRIM, SUBSTRING, SUBSTR, MSUBSTR, INDEX,MINDEX, VARGRAPHIC, CHAR2HEXINT, UPPER";

		return stringFunctions;
	}

	public String getSystemFunctions() throws SQLException {
		String systemsFunctions =
			"CHARACTERS, BYTES, SUM, CSUM, MSUM, AVERAGE,"
				+ " MAVG, COUNT, MINIMUM, MAXIMUM, MLINREG, QUALIFY, QUANTILE, RANK";

		return systemsFunctions;
	}

	public String getTimeDateFunctions() throws SQLException {
		// Entries contain commas inside parentheses, for example ADD-MONTHS(<date_expr>,
		// <integer_expr>), so splitting this list on every comma breaks entries apart. ATAN2(x,y)
		// in the numeric list has the same problem.
		String timeDateFunctions =
			"EXTRACT(<year/month/day> FROM <date_value>),"
				+ "EXTRACT(<hour/minute/second> FROM <real_value>),"
				+ "ADD-MONTHS(<date_expr>, <integer_expr>)";

		return timeDateFunctions;
	}

	/*
	 * The escape string is read from the message resources.
	 */
	public String getSearchStringEscape() throws SQLException {
		// Callers use this string when writing patterns for the LIKE filters built below, so it
		// must stay in step with the message bundle entry.
		return ErrorMessage.messages.getString("TJ183");
	}

	/*
	 * Gets all the "extra" characters that can be used in unquoted identifier
	 * names (those beyond a-z, A-Z, 0-9 and _).
	 */
	public String getExtraNameCharacters() throws SQLException {
		// Every answer read from the configuration response needs connection to be set and to be a
		// TeraLocalConnection. Otherwise the call fails with a NullPointerException or
		// ClassCastException instead of an SQLException.
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getSpecialChars();
	}

	/*
	 * Does the database support "ALTER TABLE" with "add column"?
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return true;
	}

	/*
	 * Does the database support "ALTER TABLE" with "drop column"?
	 */
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return true;
	}

	/*
	 * Is column aliasing supported?
	 */
	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	/*
	 * Are concatenations between NULL and non-NULL values NULL? A JDBC-Compliant
	 * driver always returns true
	 */
	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	/*
	 * Is the CONVERT function between SQL types supported?
	 */
	public boolean supportsConvert() throws SQLException {
		return false;
	}

	/*
	 * Is CONVERT between the given SQL types supported?
	 * @param fromType the type to convert from
	 * @param toType the type to convert to
	 * @see Types
	 */
	public boolean supportsConvert(int fromType, int toType)
		throws SQLException {
		// False for every pair of types, matching supportsConvert().
		return false;
	}

	/*
	 * Are table correlation names supported? A JDBC-Compliant driver always
	 * returns true.
	 */
	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	/*
	 * If table correlation names are supported, are they restricted to be
	 * different from the names of the tables?
	 */
	public boolean supportsDifferentTableCorrelationNames()
		throws SQLException {
		return true;
	}

	/*
	 * Are expressions in "ORDER BY" lists supported?
	 */
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	/*
	 * Can an "ORDER BY" clause use columns not in the SELECT?
	 */
	public boolean supportsOrderByUnrelated() throws SQLException {
		// Release 40 is the threshold here. Grouping by unrelated columns needs release 60.
		if (DBCRelease >= 40)
			return true;
		else
			return false;
	}

	/*
	 * Is some form of "GROUP BY" clause supported?
	 */
	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	/*
	 * Can a "GROUP BY" clause use columns not in the SELECT?
	 */
	public boolean supportsGroupByUnrelated() throws SQLException {
		if (DBCRelease >= 60)
			return true;
		else
			return false;
	}

	/*
	 * Can a "GROUP BY" clause add columns not in the SELECT provided it
	 * specifies all the columns in the SELECT?
	 */
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		if (DBCRelease >= 40)
			return true;
		else
			return false;
	}

	/*
	 * Is the escape character in "LIKE" clauses supported?
	 */
	public boolean supportsLikeEscapeClause() throws SQLException {
		return true;
	}

	/*
	 * Are multiple ResultSets from a single execute supported?
	 */
	public boolean supportsMultipleResultSets() throws SQLException {
		return true;
	}

	/*
	 * Can we have multiple transactions open at once (on different
	 * connections)?
	 */
	public boolean supportsMultipleTransactions() throws SQLException {
		return true;
	}

	/*
	 * Can columns be defined as non-nullable? A JDBC-Compliant driver always
	 * returns true.
	 */
	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	/*
	 * Does this driver support the minimum ODBC SAG grammar?
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	/*
	 * Does this driver support the Core ODBC SAG grammar?
	 */
	public boolean supportsCoreSQLGrammar() throws SQLException {
		return true;
	}

	/*
	 * Does this driver support the Extended (Level 2) ODBC SAG grammer?
	 */
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getSupportsExtendedSQLGrammar();
	}

	/*
	 * Does this driver support the ANSI-92 entry level grammar?
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return true;
	}

	/*
	 * Does this driver conform to the ANSI-92 intermediate level grammar?
	 */
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getSupportsANSI92IntermSQLGrammar();
	}

	/*
	 * Does this driver conform to the ANSI-92 full grammar?
	 */
	public boolean supportsANSI92FullSQL() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getSupportsANSI92FullSQLGrammar();
	}

	/*
	 * Does this driver support the SQL Integrity Enhancement Facility.
	 */
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getSupportsIntegrityEnhancementFacility();
	}

	/*
	 * Does this driver support some form of outer join?
	 */
	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	/*
	 * Are full nested outer joins supported?
	 */
	public boolean supportsFullOuterJoins() throws SQLException {
		return true;
	}

	/*
	 * Is there limited support for outer join?
	 */
	public boolean supportsLimitedOuterJoins() throws SQLException {
		return true;
	}

	/*
	 * What's the database vendor's preferred term for "schema"?
	 */
	public String getSchemaTerm() throws SQLException {
		// Matches the query methods, which return DATABASENAME as the schema column.
		return "database";
	}

	/*
	 * What's the database vendor's preferred term for "procedure"?
	 */
	public String getProcedureTerm() throws SQLException {
		// Follows the same release 40 threshold as supportsStoredProcedures and
		// supportsSchemasInProcedureCalls, so the term and the support flags agree.
		if (DBCRelease >= 40)
			return "procedure";
		else
			return "macro";
	}

	/*
	 * What's the database vendor's preferred term for "catalog"?
	 */
	public String getCatalogTerm() throws SQLException {
		// Empty because catalogs are not supported. All the catalog support flags return false,
		// and the catalog columns in query results are null.
		return "";
	}

	/*
	 * Does a catalog appear at the start of a qualified table name? (Otherwise
	 * it appears at the end)
	 */
	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	/*
	 * What's the separator between catalog and table name?
	 */
	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	/*
	 * Can a schema name be used in a data manipulation statement?
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return true;
	}

	/*
	 * Can a schema name be used in a procedure call statement?
	 */
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		if (DBCRelease >= 40)
			return true;
		else
			return false;
	}

	/*
	 * Can a schema name be used in a table definition statement?
	 */
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return true;
	}

	/*
	 * Can a schema name be used in an index definition statement?
	 */
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return true;
	}

	/*
	 * Can a schema name be used in a privilege definition statement?
	 */
	public boolean supportsSchemasInPrivilegeDefinitions()
		throws SQLException {
		return true;
	}

	/*
	 * Can a catalog name be used in a data manipulation statement?
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	/*
	 * Can a catalog name be used in a procedure call statement?
	 */
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	/*
	 * Can a catalog name be used in a table definition statement?
	 */
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	/*
	 * Can a catalog name be used in an index definition statement?
	 */
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	/*
	 * Can a catalog name be used in a privilege definition statement?
	 */
	public boolean supportsCatalogsInPrivilegeDefinitions()
		throws SQLException {
		return false;
	}

	/*
	 * Is positioned DELETE supported?
	 */
	public boolean supportsPositionedDelete() throws SQLException {
		return true;
	}

	/*
	 * Is positioned UPDATE supported?
	 */
	public boolean supportsPositionedUpdate() throws SQLException {
		return true;
	}

	/*
	 * Is SELECT for UPDATE supported?
	 */
	public boolean supportsSelectForUpdate() throws SQLException {
		return true;
	}

	/*
	 * Are stored procedure calls using the stored procedure escape syntax
	 * supported?
	 */
	public boolean supportsStoredProcedures() throws SQLException {
		if (DBCRelease >= 40)
			return true;
		else
			return false;
	}

	/*
	 * Are subqueries in comparison expressions supported? A JDBC-Compliant
	 * driver always returns true.
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return true;
	}

	/*
	 * Are subqueries in 'exists' expressions supported? A JDBC-Compliant driver
	 * always returns true.
	 */
	public boolean supportsSubqueriesInExists() throws SQLException {
		return true;
	}

	/*
	 * Are subqueries in 'in' statements supported? A JDBC-Compliant driver
	 * always returns true.
	 */
	public boolean supportsSubqueriesInIns() throws SQLException {
		return true;
	}

	/*
	 * Are subqueries in quantified expressions supported? A JDBC-Compliant
	 * driver always returns true.
	 */
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return true;
	}

	/*
	 * Are correlated subqueries supported? A JDBC-Compliant driver always
	 * returns true.
	 */
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return true;
	}

	/*
	 * Is SQL UNION supported?
	 */
	public boolean supportsUnion() throws SQLException {
		return true;
	}

	/*
	 * Is SQL UNION ALL supported?
	 */
	public boolean supportsUnionAll() throws SQLException {
		return true;
	}

	/*
	 * Can cursors remain open across commits?
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		// Only code 2 counts as keeping cursors open. The rollback method reads the same code, so
		// the two answers always agree.
		return (((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getCursorCommitBehavior() == 2);
	}

	/*
	 * Can cursors remain open across rollbacks?
	 */
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return (((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getCursorCommitBehavior() == 2);
	}

	/*
	 * Can statements remain open across commits?
	 */
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return true;
	}

	/*
	 * Can statements remain open across rollbacks?
	 */
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return true;
	}

	/*
	 * How many hex chars can you have in an inline BLOB ?
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxBinLiteralChars();
	}

	/*
	 * What's the max length for a character literal?
	 */
	public int getMaxCharLiteralLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxCharLiteralChars();
	}

	/*
	 * What's the limit on column name length?
	 */
	public int getMaxColumnNameLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxColNameChars();
	}

	/*
	 * What's the maximum number of columns in a "GROUP BY" clause?
	 */
	public int getMaxColumnsInGroupBy() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxColGrpBy();
	}

	/*
	 * What's the maximum number of columns allowed in an index?
	 */
	public int getMaxColumnsInIndex() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxColperIdx();
	}

	/*
	 * What's the maximum number of columns in an "ORDER BY" clause?
	 */
	public int getMaxColumnsInOrderBy() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxColOrdrBy();
	}

	/*
	 * What's the maximum number of columns in a "SELECT" list?
	 */
	public int getMaxColumnsInSelect() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxColInSel();
	}

	/*
	 * What's the maximum number of columns in a table?
	 */
	public int getMaxColumnsInTable() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxColinTbl();
	}

	/*
	 * How many active connections can we have at a time to this database?
	 */
	public int getMaxConnections() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaximumDriverConnections();
	}

	/*
	 * What's the limit on cursor name length?
	 */
	public int getMaxCursorNameLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxCursorNameChars();
	}

	/*
	 * Retrieves the maximum number of bytes for an index, including all of the
	 * parts of the index
	 */
	public int getMaxIndexLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxIdxBytes();
	}

	/*
	 * What's the maximum length allowed for a schema name?
	 */
	public int getMaxSchemaNameLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxSchemaNameChars();
	}

	/*
	 * What's the maximum length of a procedure name?
	 */
	public int getMaxProcedureNameLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxProcedureNameChars();
	}

	/*
	 * What's the maximum length of a catalog name? 0 means no limit or unknown.
	 */
	public int getMaxCatalogNameLength() throws SQLException {
		// Kept at 0 because catalog names are not used anywhere in this driver's queries.
		return 0;
	}

	/*
	 * What's the maximum length of a single row?
	 */
	public int getMaxRowSize() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxRowBytes();
	}

	/*
	 * Did getMaxRowSize() include LONG VARCHAR and LONG VARBINARY blobs?
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxRowBytesIncludesLOBs();
	}

	/*
	 * What's the maximum length of a SQL statement?
	 */
	public int getMaxStatementLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxStatementChars();
	}

	/*
	 * How many active statements can we have open at one time to this database?
	 */
	public int getMaxStatements() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxRequests();
	}

	/*
	 * What's the maximum length of a table name?
	 */
	public int getMaxTableNameLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxTblNameChars();
	}

	/*
	 * What's the maximum number of tables in a SELECT?
	 */
	public int getMaxTablesInSelect() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxTblinSel();
	}

	/*
	 * What's the maximum length of a user name?
	 */
	public int getMaxUserNameLength() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getMaxUsrNameChars();
	}

	/*
	 * What's the database's default transaction isolation level?
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		return ((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getTransactionIsolationDefault();
	}

	/*
	 * Are transactions supported? If not, invoking the method commit is a noop
	 * and the isolation level is TRANSACTION_NONE.
	 */
	public boolean supportsTransactions() throws SQLException {
		// The transaction capability code drives five methods. 0 means no transactions, 1 data
		// manipulation only, 2 both definition and manipulation, 3 definition forces a commit, and
		// 4 definition is ignored. Any nonzero code makes this method true, and at most one of the
		// other four.
		return (((TeraLocalConnection) this.connection).getTDSession().getConfigResponse()
		.getTransactionCapability() != 0);
	}

	/*
	 * Does this driver support the given transaction isolation level?
	 * 
	 * @param level the values are defined in java.sql.Connection
	 * @see Connection
	 */
	public boolean supportsTransactionIsolationLevel(int level)
		throws SQLException {

		// The configured levels form a bit mask tested against the java.sql.Connection constants
		// (1, 2, 4, 8). For example, a mask of 10 (2 | 8) reports READ_COMMITTED and SERIALIZABLE
		// as supported. TRANSACTION_NONE is 0, so asking for it always returns false. A level with
		// several bits set is reported as supported if any one of them matches.
		return ((((TeraLocalConnection) this.connection).getTDSession().getConfigResponse().getSupportedTransactionIsolationLevels() & level) != 0);
	}

	/*
	 * Are both data definition and data manipulation statements within a
	 * transaction supported?
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions()
		throws SQLException {
		return (((TeraLocalConnection) this.connection).getTDSession().getConfigResponse()
		.getTransactionCapability() == 2);
	}

	/*
	 * Are only data manipulation statements within a transaction supported?
	 */
	public boolean supportsDataManipulationTransactionsOnly()
		throws SQLException {
		return (((TeraLocalConnection) this.connection).getTDSession().getConfigResponse()
		.getTransactionCapability() == 1);
	}

	/*
	 * Does a data definition statement within a transaction force the
	 * transaction to commit?
	 */
	public boolean dataDefinitionCausesTransactionCommit()
		throws SQLException {
		return (((TeraLocalConnection) this.connection).getTDSession().getConfigResponse()
		.getTransactionCapability() == 3);
	}

	/*
	 * Is a data definition statement in a transaction ignored?
	 */
	public boolean dataDefinitionIgnoredInTransactions()
		throws SQLException {
		return (((TeraLocalConnection) this.connection).getTDSession().getConfigResponse()
		.getTransactionCapability() == 4);
	}

	/*
	 * Get a description of the stored procedures available in a catalog.
	 * <p>Only procedure descriptions matching the schema and procedure name
	 * criteria are returned.  They are ordered by PROCEDURE_SCHEM and
	 * PROCEDURE_NAME.
	 *
	 * <P>Each procedure description has the the following columns:
	 *  <OL>
	 *	<LI><B>PROCEDURE_CAT</B> String => procedure catalog (always null)
	 *	<LI><B>PROCEDURE_SCHEM</B> String => procedure schema
	 *	<LI><B>PROCEDURE_NAME</B> String => procedure name
	 *  <LI> reserved for future use
	 *  <LI> reserved for future use
	 *  <LI> reserved for future use
	 *	<LI><B>REMARKS</B> String => explanatory comment on the procedure
	 *	<LI><B>PROCEDURE_TYPE</B> short => kind of procedure (always
	 *      procedureNoResult)
	 *  </OL>
	 *
	 * @param catalog a catalog name; not used
	 * @param schemaPattern a schema name pattern; "" retrieves those of the
	 *        current user
	 * @param procedureNamePattern a procedure name pattern
	 * @return each row is a procedure description
	 * @see #getSearchStringEscape
	 */
	public ResultSet getProcedures(
		String catalog,
		String schemaPattern,
		String procedureNamePattern)
		throws SQLException {

		ResultSet rs;
		// Single quotes are doubled because the pattern goes inside a quoted SQL literal. For
		// example O'Hara% becomes O''Hara%, so the literal still ends where intended. A null
		// pattern stays null and adds no condition.
		String tmpSchemaPattern = schemaPattern == null ? null : schemaPattern.replaceAll("'", "''");
		String tmpProcedureNamePattern = procedureNamePattern == null ? null : procedureNamePattern.replaceAll("'", "''");
		
		// A null schema pattern adds no filter. An empty one keeps only procedures in the current
		// user's database. Any other pattern is matched with LIKE after TRIM and UPPER on both
		// sides, so "  sales%" also matches SALES_DB. A null or empty procedure name pattern adds
		// no filter. The null VARCHAR columns fill positions 1 and 4 to 6, keeping the column
		// order listed above. PROCEDURE_TYPE is fixed at 1, the value of
		// DatabaseMetaData.procedureNoResult.
		String sql =
			"SELECT " +
			"CAST (null AS VARCHAR(30)) AS PROCEDURE_CAT, " +
			"TRIM (DATABASENAME) AS PROCEDURE_SCHEM, " +
			"TRIM (TABLENAME) AS PROCEDURE_NAME, " +
			"CAST (null AS VARCHAR(30)) AS FUTURE_USE1, " +
			"CAST (null AS VARCHAR(30)) AS FUTURE_USE2, " +
			"CAST (null AS VARCHAR(30)) AS FUTURE_USE3, " +
			"TRIM (COMMENTSTRING) AS REMARKS, " +
			"CAST (1  AS SMALLINT) AS PROCEDURE_TYPE FROM " + dbc_tables + " " +
			"WHERE TABLEKIND = 'P'" +
			((tmpSchemaPattern != null && !tmpSchemaPattern.equals("")) ? " AND UPPER(TRIM(DATABASENAME)) LIKE UPPER(TRIM('" + tmpSchemaPattern + "'))" : "") +
			((tmpSchemaPattern != null && tmpSchemaPattern.equals("")) ? " AND UPPER(TRIM(DATABASENAME)) = UPPER(TRIM(USER))" : "") +
			((tmpProcedureNamePattern != null && !tmpProcedureNamePattern.equals("")) ? " AND UPPER(TRIM(TABLENAME)) LIKE UPPER(TRIM('" + tmpProcedureNamePattern + "'))" : "") +
			" ORDER BY DATABASENAME, TABLENAME";

		// The result set is cast to TeraResultSet and marked as a metadata result, so statements
		// from this connection must return that type or a ClassCastException follows.
		Statement stmt = this.connection.createStatement();
		rs = stmt.executeQuery(sql);
		((TeraResultSet) rs).setMetadataRS(true);
                
		return rs;
	}

	/*
	 * Get a description of a catalog's stored procedure parameters.
	 * <p>Only descriptions matching the schema, procedure and parameter name
	 * criteria are returned.  They are ordered by PROCEDURE_SCHEM,
	 * PROCEDURE_NAME and column id.
	 *
	 * <P>Each row in the ResultSet is a parameter description with the
	 * following fields:
	 *  <OL>
	 *	<LI><B>PROCEDURE_CAT</B> String => procedure catalog (always null)
	 *	<LI><B>PROCEDURE_SCHEM</B> String => procedure schema
	 *	<LI><B>PROCEDURE_NAME</B> String => procedure name
	 *  <LI><B>COLUMN_NAME</B> String => column/parameter name
	 *	<LI><B>COLUMN_TYPE</B> Short => kind of column/parameter:
	 *      <UL>
	 *      <LI> procedureColumnUnknown - nobody knows
	 *      <LI> procedureColumnIn - IN parameter
	 *      <LI> procedureColumnInOut - INOUT parameter
	 *      <LI> procedureColumnOut - OUT parameter
	 *      </UL>
	 *  <LI><B>DATA_TYPE</B> int => SQL type from java.sql.Types
	 *  <LI><B>TYPE_NAME</B> String => SQL type name
	 *  <LI><B>PRECISION</B> int => precision
	 *  <LI><B>LENGTH</B> int => length in bytes of data
	 *  <LI><B>SCALE</B> short => scale
	 *  <LI><B>RADIX</B> short => radix
	 *  <LI><B>NULLABLE</B> short => can it contain NULL?
	 *      <UL>
	 *      <LI> procedureNoNulls - does not allow NULL values
	 *      <LI> procedureNullable - allows NULL values
	 *      <LI> procedureNullableUnknown - nullability unknown
	 *      </UL>
	 *	<LI><B>REMARKS</B> String => comment describing parameter/column
	 *  </OL>
	 *
	 * @param catalog a catalog name; not used
	 * @param schemaPattern a schema name pattern; "" retrieves those of the
	 *        current user
	 * @param procedureNamePattern a procedure name pattern
	 * @param columnNamePattern a column name pattern
	 * @return each row describes a stored procedure parameter or column
	 * @see #getSearchStringEscape
	 */
	public ResultSet getProcedureColumns(
		String catalog,
		String schemaPattern,
		String procedureNamePattern,
		String columnNamePattern)
		throws SQLException {
		
		ResultSet rs;
		String sql = "";
		
		// Quotes are escaped and empty patterns handled as in getProcedures. An empty or null
		// column name pattern adds no filter, while an empty schema pattern still restricts to the
		// current user.
		String tmpSchemaPattern = schemaPattern == null ? null : schemaPattern.replaceAll("'", "''");
		String tmpProcedureNamePattern = procedureNamePattern == null ? null : procedureNamePattern.replaceAll("'", "''");
		String tmpColumnNamePattern = columnNamePattern == null ? null : columnNamePattern.replaceAll("'", "''");
		
	// from release 61 on, user defined types are resolved through DBC.UDTINFO
	if(getDBCRelease() < 61)
                sql =
			"SELECT CAST (NULL AS VARCHAR(30)) AS PROCEDURE_CAT, " +
			"TRIM (c.DATABASENAME) AS PROCEDURE_SCHEM, " +
			"TRIM (c.TABLENAME) AS PROCEDURE_NAME, " +
			"TRIM (COLUMNNAME) AS COLUMN_NAME, " +
			"CAST ((CASE c.SPPARAMETERTYPE " +
			"WHEN 'I' THEN 1 " +
			"WHEN 'O' THEN 4 " +
			"WHEN 'B' THEN 2 " +
			"ELSE 0 " +
			"END) AS SMALLINT) AS COLUMN_TYPE, " +
			"CAST (" + caseJDBCTypes("COLUMNTYPE", null) + " AS INTEGER) AS DATA_TYPE," +
			" CAST (" + caseTeradataTypeNames("COLUMNTYPE", null) + " AS VARCHAR(100)) AS TYPE_NAME," +
			" CAST (DECIMALTOTALDIGITS AS INTEGER) AS \"PRECISION\"," +
			" CAST (COLUMNLENGTH AS INTEGER) AS LENGTH," +
			" CAST (DECIMALFRACTIONALDIGITS AS SMALLINT) AS SCALE," +
			" CAST (10 AS SMALLINT) AS RADIX," +
			" CAST ((CASE NULLABLE" +
			" WHEN 'Y' THEN "+ DatabaseMetaData.procedureNullable + "" +
			" WHEN 'N' THEN "+ DatabaseMetaData.procedureNoNulls + "" +
			" ELSE " + DatabaseMetaData.procedureNullableUnknown +
			" END) AS SMALLINT) AS NULLABLE," +
			" TRIM (c.COMMENTSTRING) AS REMARKS" +
			" FROM " + dbc_columns + " c," + dbc_tables + " t" +
			" WHERE c.DATABASENAME = t.DATABASENAME" +
			" AND c.TABLENAME = t.TABLENAME" +
			" AND t.TABLEKIND = 'P'" +
			((tmpSchemaPattern != null && !tmpSchemaPattern.equals("")) ? " AND UPPER(TRIM(c.DATABASENAME)) LIKE UPPER(TRIM('" + tmpSchemaPattern + "'))" : "") +
			((tmpSchemaPattern != null && tmpSchemaPattern.equals("")) ? " AND UPPER(TRIM(c.DATABASENAME)) = UPPER(TRIM(USER))" : "") +
			((tmpProcedureNamePattern != null && !tmpProcedureNamePattern.equals("")) ? " AND UPPER(TRIM(c.TABLENAME)) LIKE UPPER(TRIM('" + tmpProcedureNamePattern + "'))" : "") +
			((tmpColumnNamePattern != null && !tmpColumnNamePattern.equals("")) ? " AND UPPER(TRIM(COLUMNNAME)) LIKE UPPER(TRIM('" + tmpColumnNamePattern + "'))" : "") +
			" ORDER BY c.DATABASENAME, c.TABLENAME, c.COLUMNID";
		else	
		 sql =
			"SELECT DISTINCT CAST (NULL AS VARCHAR(30)) AS PROCEDURE_CAT, " +
			"TRIM (c.DATABASENAME) AS PROCEDURE_SCHEM, " +
			"TRIM (c.TABLENAME) AS PROCEDURE_NAME, " +
			"TRIM (COLUMNNAME) AS COLUMN_NAME, " +
			"CAST ((CASE c.SPPARAMETERTYPE " +
			"WHEN 'I' THEN 1 " +
			"WHEN 'O' THEN 4 " +
			"WHEN 'B' THEN 2 " +
			"ELSE 0 " +
			"END) AS SMALLINT) AS COLUMN_TYPE, " +
			"CAST (" + caseJDBCTypes("c.COLUMNTYPE", "u.TYPEKIND") + " AS INTEGER) AS DATA_TYPE," +
			" CAST (" + caseTeradataTypeNames("c.COLUMNTYPE", "c.COLUMNUDTNAME") + " AS VARCHAR(100)) AS TYPE_NAME," +
			" CAST (DECIMALTOTALDIGITS AS INTEGER) AS \"PRECISION\"," +
			" CAST (COLUMNLENGTH AS INTEGER) AS LENGTH," +
			" CAST (DECIMALFRACTIONALDIGITS AS SMALLINT) AS SCALE," +
			" CAST (10 AS SMALLINT) AS RADIX," +
			" CAST ((CASE NULLABLE" +
			" WHEN 'Y' THEN "+ DatabaseMetaData.procedureNullable + "" +
			" WHEN 'N' THEN "+ DatabaseMetaData.procedureNoNulls + "" +
			" ELSE " + DatabaseMetaData.procedureNullableUnknown +
			" END) AS SMALLINT) AS NULLABLE," +
			" TRIM (c.COMMENTSTRING) AS REMARKS" +
			" FROM " + dbc_tables + " t, " + dbc_columns + " c LEFT OUTER JOIN DBC.UDTINFO u" +
			" ON c.COLUMNUDTNAME = u.TYPENAME" +
			" WHERE c.DATABASENAME = t.DATABASENAME" +
			" AND c.TABLENAME = t.TABLENAME" +
			" AND t.TABLEKIND = 'P'" +
			((tmpSchemaPattern != null && !tmpSchemaPattern.equals("")) ? " AND UPPER(TRIM(c.DATABASENAME)) LIKE UPPER(TRIM('" + tmpSchemaPattern + "'))" : "") +
			((tmpSchemaPattern != null && tmpSchemaPattern.equals("")) ? " AND UPPER(TRIM(c.DATABASENAME)) = UPPER(TRIM(USER))" : "") +
			((tmpProcedureNamePattern != null && !tmpProcedureNamePattern.equals("")) ? " AND UPPER(TRIM(c.TABLENAME)) LIKE UPPER(TRIM('" + tmpProcedureNamePattern + "'))" : "") +
			((tmpColumnNamePattern != null && !tmpColumnNamePattern.equals("")) ? " AND UPPER(TRIM(COLUMNNAME)) LIKE UPPER(TRIM('" + tmpColumnNamePattern + "'))" : "") +
			" ORDER BY c.DATABASENAME, c.TABLENAME, c.COLUMNID";

		// The result is marked as a metadata result set like the one from getProcedures, and the
		// same TeraResultSet type requirement applies.
		Statement stmt = this.connection.createStatement();
		rs = stmt.executeQuery(sql);
		((TeraResultSet) rs).setMetadataRS(true);
		
		return rs;
	}

	/*
	 * Get a description of tables available in a catalog.
	 *
	 * <P>Only table descriptions matching the schema, table name and type
	 * criteria are returned.
	 *
	 * @param catalog a catalog name; not used
	 * @param schemaPattern a schema name pattern
	 * @param tableNamePattern a table name pattern
	 * @param types a list of table types to include
	 * @return each row is a table description
	 * @see #getSearchStringEscape
	 */
	public ResultSet getTables(
		String catalog,
		String schemaPattern,
		String tableNamePattern,
		String[] types)
		throws SQLException {

		ResultSet resultSet;
		Statement statement;

		// Quotes are escaped here, before buildGetTables, and the types array is passed on
		// unchanged.
		String tmpSchemaPattern = schemaPattern == null ? null : schemaPattern.replaceAll("'", "''");
		String tmpTableNamePattern = tableNamePattern == null ? null : tableNamePattern.replaceAll("'", "''");
			
		// buildGetTables receives patterns that have already been escaped, so it must not double
		// the quotes again.
		String sql = buildGetTables(tmpSchemaPattern, tmpTableNamePattern, types);

		statement = this.connection.createStatement();
		resultSet = statement.executeQuery(sql);
		((TeraResultSet) resultSet).setMetadataRS(true);

		return resultSet;
	}
}
