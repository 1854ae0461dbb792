package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfo;
import com.norsarel.teradata.jdbc_3.dbmetadata.ColumnInfoRows;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalResultSet;
import java.sql.Types;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import java.util.HashMap;
import java.util.Map;
import com.norsarel.teradata.jdbc_3.dbmetadata.IndexInfoRow;
import com.norsarel.teradata.jdbc_3.dbmetadata.IndexInfoRows;
import com.norsarel.teradata.jdbc_3.dbmetadata.TypeInfoRow;
import com.norsarel.teradata.jdbc_3.dbmetadata.TypeInfoRows;
import com.norsarel.teradata.jdbc_4.ResultSetRow;
import java.sql.Connection;

/**
 * Answers JDBC metadata queries for one connection. The version numbers and the dictionary view
 * names are set only in the constructor, so a later change to the session's view setting is not
 * seen here.
 */
public class TeraDatabaseMetaData implements DatabaseMetaData{

	private TeraResultSet RS			=	new TeraResultSet();

	// reference to connection
	private TeraConnection connection = null;
	
	// version of the connected Database this is dependent on. 
	private int		nDatabaseMajorVersion;
	private int		nDatabaseMinorVersion;
	private int 	DBCRelease;

	/**
	 * Release codes on the same scale as getDBCRelease, so callers can compare against them
	 * directly; for example R62 is 62 and R121 is 121.
	 */
	public static final int R0 = 0;
	public static final int R1 = 10;
	public static final int R2 = 20;
	public static final int R3 = 30;
	public static final int R4 = 40;
	public static final int R5 = 50;
	public static final int R51 = 51;
	public static final int R6 = 60;
	public static final int R61 = 61;
	public static final int R62 = 62;
	
	public static final int R120 = 120;
	public static final int R121 = 121;
	public static final int R122 = 122;
	
	public static final int R130 = 130;
	public static final int R131 = 131;
	public static final int R132 = 132;
	
	public static final int R140 = 140;
	public static final int R141 = 141;
	public static final int R142 = 142;


	public static final int V2DataTypesNo = 10;
	public static final int V2R3DataTypesNo = 31;
	public static final int V2R51DataTypesNo = 33;
	public static final int V2R61DataTypesNo = 35;
	public static final int V2R62DataTypesAndBigIntNo = 36;
	
	// boolean to indicate whether we are using XViews
	boolean usingXviews = false;
	
	// default values for the tables that will be used..
	// changeable if we are going to be using xViews in the interim.
	private String dbc_databases = "DBC.DATABASES";
	private String dbc_tables = "DBC.TABLES";
	private String dbc_columns = "DBC.COLUMNS";
	private String dbc_allRights = "DBC.AllRights";
	private String dbc_indices = "DBC.INDICES";
	private String dbc_allRiParents = "DBC.All_RI_Parents";

	// Access rights violation.
	static final int TDAT_NOACCESS 	          = 3869;
	private static final char UNDERSCORE	        = '_';
	private static final char PERCENT	              = '%';
	
	static final int TDAT_VIEWHASNOINDEXCOLUMN   	= 3720;  // message - 'view has no index columns'
	static final int TDAT_VIEWMADEUPOFSEVERALTABLES	= 3823;  // message - 'view is made up of several tables'
	static final int TDAT_NOSTATSFORVOLATILETABLE	= 5341;  // DBMS message code for missing stat for volatile table
	static final int TDAT_NOSTATSCOLLECTED			= 3624;  // for statistics query
	
	public TeraDatabaseMetaData(TeraConnection con) throws SQLException {
		// Must be assigned first, because the version lookup below reaches the session through
		// this field.
		connection = con;
		
		//Let's find out the version of the connect Database.
		String DBVersion = getDatabaseProductVersion().replaceAll("\\D+", " ").trim();
		String [] DBVersionParts = DBVersion.split(" ");
		
		nDatabaseMajorVersion = Integer.parseInt(DBVersionParts[0]);
		nDatabaseMinorVersion = Integer.parseInt(DBVersionParts[1]);
		
		int DBRelease =  Integer.parseInt(DBVersionParts[2]);
		
		// Below major 12 the code is minor*10 + release, so parts 2, 6, 2 give 62 (R62). From 12
		// on it is major*10 + minor, so parts 12, 0, 1 give 120 (R120).
		if (nDatabaseMajorVersion < 12)
			DBCRelease = nDatabaseMinorVersion * 10 + DBRelease;
		else
			DBCRelease = nDatabaseMajorVersion * 10 + nDatabaseMinorVersion;
		// Do we use xviews?
		if (((TeraLocalConnection) connection).getTDSession().getURLParameters().getuseXviews()){
			// The X suffix moves every dictionary query to the X variant of the view, e.g.
			// DBC.TABLES becomes DBC.TABLESX. The cast above requires the connection to be a
			// TeraLocalConnection; any other TeraConnection type throws ClassCastException.
			usingXviews = true;
			dbc_databases += "X";
			dbc_tables += "X";
			dbc_columns += "X";
			dbc_allRights += "X";
			dbc_allRiParents += "X";
			dbc_indices += "X";
		}
	}

	protected final int getDBCRelease(){
		return DBCRelease;
	}


	/**
	 * Can all the Procedures returned by
	 * getProcedures be called by the current user.
	 * @return true if we are using xviews
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean allProceduresAreCallable() throws SQLException { 
		// Depends only on whether the X views were chosen when this object was built.
		return usingXviews;
	}
	

	/**
	* Can all the Tables returned by
	*  getTables be SELECTed by
	* the current user.
	* @return true if we are using xviews
	* @exception SQLException If a database access error occurs.
	*/
	public boolean allTablesAreSelectable() throws SQLException {
			return usingXviews;
	}
	
	/**
	* What's the url for this database.
	* @return the url prefix
	 * @exception SQLException If a database access error occurs.
	 */
	public String getURL() throws SQLException { 
		// Only the scheme prefix, not the URL this connection was opened with.
		return("jdbc:teradata");
	}

	/**
	* What's our user name as known to
	*  the database.
	* @returns our database user name
	 * @exception SQLException If a database access error occurs.
	 */

	public String getUserName() throws SQLException {
		//  queried from the database
        Statement stmt = null;
		ResultSet rs = null;
		try {
			// A fresh statement is used for each call and closed in the finally block, so none
			// outlives the lookup.
			stmt = connection.createStatement();
			rs = stmt.executeQuery("select user");
			// The result of next() is not checked; if no row comes back, getString throws
			// SQLException.
			rs.next();
			return(rs.getString(1));
		}
		finally {
		    // A failure while closing is swallowed so it cannot replace the returned user name or
		    // an exception already in flight. Under JDBC rules, closing the statement also closes
		    // rs.
		    if(stmt != null) {
		        try {
		            stmt.close();
		        } catch(SQLException e) {
		            // Ignore - just cleaning up
		        }
		    }
		}
	}


	/**
	*
	* Is the database in read-only mode?
	* @returns true if so
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean isReadOnly() throws SQLException {
		return false; // we allow write to teradata.
	}


	/**
	* Are NULL values sorted high?
	*  @return true if so
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean nullsAreSortedHigh() throws SQLException {
		// Null collation code 0 answers true here and code 1 answers true in nullsAreSortedLow;
		// any other code makes both return false.
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getNullCollation() == 0;
		
	}

	/**
	* Are NULL values sorted low?
	 * @exception SQLException If a database access error occurs.
	 */

	public boolean nullsAreSortedLow() throws SQLException {
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getNullCollation() == 1;

	}


	/**
	* Are NULL values sorted at start regardless of sort order.
	* @return true if so
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean nullsAreSortedAtStart() throws SQLException {
		return(false);
	}


	/**
	* Are NULL values sorted at end regardless of sort order?
	* @return true if so
	 * @exception SQLException If a database access error occurs.
 	*/
	public boolean nullsAreSortedAtEnd() throws SQLException {
		return(false);
	}


	/**
	* What's the name of this database product?
	* @return database product name
	 * @exception SQLException If a database access error occurs.
	 */
	public String getDatabaseProductName() throws SQLException {
		return(((TeraLocalConnection)connection).getTDSession().getConfigResponse().getDBMS());
	}


	/**
	* What's the version of this database product?
	* @return database version
	 * @exception SQLException If a database access error occurs.
	 */

	public String getDatabaseProductVersion() throws SQLException {
		return(((TeraLocalConnection)connection).getTDSession().getTeradataDatabaseVersion());
	}

	/**
	* What's the name of this JDBC driver?
	* @return JDBC driver name
	 * @exception SQLException If a database access error occurs.
	 */

	public String getDriverName() throws SQLException {

		return("com.norsarel.teradata.TeraDriver");

	}


	/**
	* What's the version of this JDBC driver?
	* @return JDBC driver version
	 * @exception SQLException If a database access error occurs.
	 */

	public String getDriverVersion() throws SQLException {
		// Keep in step with getDriverMajorVersion (12) and getDriverMinorVersion (0).
		return("12.00.00.00");

	}


	/**
	* What's this JDBC driver's major
	* version number?
	* @return JDBC driver major version
	 */
	public int getDriverMajorVersion(){
		return (12);
	}

 
	/**
	* What's this JDBC driver's minor
	* version number?
	* @return JDBC driver minor version number
	 */
	public int getDriverMinorVersion(){
		return(0);
	}


	/**
	*
	* Does the database store tables in a local file?
	*  @return true if so
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean usesLocalFiles() throws SQLException {
		return(false); // no we don't use local files.
	}
	

	/**
	*
	* Does the database use a file for each table?
	*  @return true if the database uses a local file for each table
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean usesLocalFilePerTable() throws SQLException {
		return (false); // we don't use local files.

	}


	/**
	*
	* Does the database treat mixed case unquoted SQL identifiers as
	* case sensitive and as a result store them in mixed case?
	* @return true if so
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		// Unquoted identifier case codes are 3 for case-sensitive mixed, 0 for upper, 1 for lower
		// and 2 for case-insensitive mixed. Each code makes exactly one of these four methods
		// true, and an unknown code makes all four false.
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getUnquotedIdentifierCase() == 3;

	}



	/**
	*
	* Does the database treat mixed case unquoted SQL identifiers as
	* case insensitive and store them in upper case?
	*  @return true if so
	 * @exception SQLException If a database access error occurs.
	 */

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getUnquotedIdentifierCase() == 0;

	}


	/**
	*
	* Does the database treat mixed case unquoted SQL identifiers as
	* case insensitive and store them in lower case?
	* @return true if so */
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getUnquotedIdentifierCase() == 1;

	}


	/**
	*
	* Does the database treat mixed case unquoted SQL identifiers as
	* case insensitive and store them in mixed case?
	*  @return true if so
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getUnquotedIdentifierCase() ==  2;

	}


	/**
	*
	* Does the database treat mixed case quoted SQL identifiers as
	* case sensitive and as a result store them in mixed case?
	*  @return true if so
	 * @exception SQLException If a database access error occurs.
	 */
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		// Quoted identifiers use the same code scheme as the unquoted methods above.
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getQuotedIdentifierCase() ==  3;

	}


	/**
	*
	* Does the database treat mixed case quoted SQL identifiers as
	* case insensitive and store them in upper case?
	* @return true if so */
	public boolean storesUpperCaseQuotedIdentifiers()
        throws SQLException {
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getQuotedIdentifierCase() ==  0;

	}


	/**
	*
	* Does the database treat mixed case quoted SQL identifiers as
	* case insensitive and store them in lower case?
	* @return true if so */
	public boolean storesLowerCaseQuotedIdentifiers()
        throws SQLException {
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getQuotedIdentifierCase() ==  1;

	}


	/**
	*
	* Does the database treat mixed case quoted SQL identifiers as
	* case insensitive and store them in mixed case?
	*  @return true if so */
	public boolean storesMixedCaseQuotedIdentifiers()
        throws SQLException {
		return ((TeraLocalConnection) connection).getTDSession().getConfigResponse().getQuotedIdentifierCase() ==  2;

	}


	/**
	*
	* What's the string used to quote SQL identifiers?
	*  @return the quoting string */
	public String getIdentifierQuoteString()
        throws SQLException {
		return(((TeraLocalConnection) connection).getTDSession().getConfigResponse().getIdentifierQuote());

	}

    // The keyword list returned depends on the release of the database
    public String getSQLKeywords() throws SQLException {
        // The tests must stay in ascending order. Each branch only adds an upper bound, so it
        // relies on the tests above it to exclude lower releases. With the current bounds, 50 and
        // below gets the first list, exactly 51 gets the second, 52 to 62 gets the third, and
        // anything above 62 gets the last. If a larger bound were placed ahead of a smaller one,
        // the later branch could never be reached. No branch throws; the throws clause only
        // follows the interface signature.
        if (DBCRelease <= R5)
        {
                // Keyword list for release 50 and below. Per the JDBC contract, this is a single
                // comma-separated string of upper-case words, listed roughly alphabetically. Every
                // continuation fragment begins with ", ", so the concatenated result has exactly
                // one separator between words and none at either end. A new fragment without that
                // leading ", " would glue its first word onto the last word of the line above, for
                // example "ALWAYSAMP". Callers that split on "," must trim the following space.
                return "ABORT, ABORTSESSION, ABS, ACCESS, ACCESS_LOCK, ACCOUNT, ACOS, ACOSH" +
                        ", ADA, ADD_MONTHS, ADMIN, AFTER, AGGREGATE, ALIAS, ALLOCATION, ALWAYS" +
                        ", AMP, ANALYSIS, ANSIDATE, ARRAY, ASCII, ASENSITIVE, ASIN, ASINH, ASSIGNMENT" +
                        ", ASYMMETRIC, ATAN, ATAN2, ATANH, ATOMIC, ATTR, ATTRIBUTES, ATTRS, AVE, AVERAGE" +
                        ", BEFORE, BINARY, BITVAR, BLOB, BOOLEAN, BREADTH, BT, BUT, BYTE, BYTEINT" +
                        ", BYTES, C, CALL, CALLED, CARDINALITY, CASESPECIFIC, CASE_N, CATALOG_NAME" +
                        ", CD, CHAIN, CHANGERATE, CHAR2HEXINT, CHARACTERS, CHARACTER_SET_CATALOG" +
                        ", CHARACTER_SET_NAME, CHARACTER_SET_SCHEMA, CHARS, CHARSET_COLL, CHECKED" +
                        ", CHECKPOINT, CHECKSUM, CLASS, CLASS_ORIGIN, CLOB, CLUSTER, CM, COBOL" +
                        ", COLLATION_CATALOG, COLLATION_NAME, COLLATION_SCHEMA, COLLECT" +
                        ", COLUMNSPERINDEX, COLUMN_NAME, COMMAND_FUNCTION, COMMAND_FUNCTION_CODE" +
                        ", COMMENT, COMMITTED, COMPLETION, COMPRESS, CONDITION_NUMBER, CONNECTION_NAME" +
                        ", CONSTRAINT_CATALOG, CONSTRAINT_NAME, CONSTRAINT_SCHEMA, CONSTRUCTOR, CONTAINS" +
                        ", CONVERT_TABLE_HEADER, CORR, COS, COSH, COSTS, COVAR_POP, COVAR_SAMP, CS" +
                        ", CSUM, CT, CUBE, CURRENT_PATH, CURRENT_ROLE, CURSOR_NAME, CV, CYCLE" +
                        ", DATA, DATABASE, DATABLOCKSIZE, DATEFORM, DATETIME_INTERVAL_CODE" +
                        ", DATETIME_INTERVAL_PRECISION, DBC, DEFINED, DEFINER, DEGREES, DEL, DEMOGRAPHICS" +
                        ", DENIALS, DEPTH, DEREF, DESTROY, DESTRUCTOR, DETERMINISTIC, DIAGNOSTIC" +
                        ", DICTIONARY, DIGITS, DISABLED, DISPATCH, DO, DUAL, DUMP, DYNAMIC" +
                        ", DYNAMIC_FUNCTION, DYNAMIC_FUNCTION_CODE, EACH, EBCDIC, ECHO, ELSEIF" +
                        ", ENABLED, EQ, EQUALS, ERROR, ERRORFILES, ERRORTABLES, ET, EVERY, EXCL" +
                        ", EXCLUSIVE, EXISTING, EXIT, EXP, EXPIRE, EXPLAIN, FALLBACK, FASTEXPORT" +
                        ", FINAL, FOLLOWING, FORMAT, FORTRAN, FREE, FREESPACE, FUNCTION, G, GE" +
                        ", GENERAL, GENERATED, GIVE, GRANTED, GRAPHIC, GROUPING, GT, HANDLER, HASH" +
                        ", HASHAMP, HASHBAKAMP, HASHBUCKET, HASHROW, HELP, HIERARCHY, HOLD, HOST" +
                        ", IF, IFP, IGNORE, IMPLEMENTATION, INCONSISTENT, INCREMENT, INDEX" +
                        ", INDEXESPERTABLE, INFIX, INITIALIZE, INITIATE, INOUT, INS, INSTANCE" +
                        ", INSTANTIABLE, INSTEAD, INTEGERDATE, INVOKER, ITERATE, JIS_COLL, JOURNAL" +
                        ", K, KANJI1, KANJISJIS, KBYTE, KBYTES, KEEP, KEY_MEMBER, KEY_TYPE" +
                        ", KILOBYTES, KURTOSIS, LARGE, LATERAL, LATIN, LE, LEAVE, LENGTH, LESS" +
                        ", LIMIT, LN, LOADING, LOCALTIME, LOCALTIMESTAMP, LOCATOR, LOCK, LOCKEDUSEREXPIRE" +
                        ", LOCKING, LOG, LOGGING, LOGON, LONG, LOOP, LT, M, MACRO, MAP, MATCHED" +
                        ", MAVG, MAXCHAR, MAXIMUM, MAXLOGONATTEMPTS, MAXVALUE, MCHARACTERS, MDIFF" +
                        ", MERGE, MESSAGE_LENGTH, MESSAGE_OCTET_LENGTH, MESSAGE_TEXT, METHOD" +
                        ", MINCHAR, MINDEX, MINIMUM, MINUS, MINVALUE, MLINREG, MLOAD, MOD" +
                        ", MODE, MODIFIED, MODIFIES, MODIFY, MONITOR, MONRESOURCE, MONSESSION, MORE" +
                        ", MSUBSTR, MSUM, MULTINATIONAL, MULTISET, MUMPS, NAME, NAMED, NCLOB, NE" +
                        ", NEW, NEW_TABLE, NONE, NOWAIT, NULLABLE, NULLIFZERO, NUMBER, OBJECT" +
                        ", OBJECTS, OFF, OLD, OLD_TABLE, OPERATION, OPTIONS, ORDINALITY, OUT, OVER" +
                        ", OVERLAY, OVERRIDE, OVERRIDING, PARAMETER, PARAMETERS, PARAMETER_MODE" +
                        ", PARAMETER_NAME, PARAMETER_ORDINAL_POSITION, PARAMETER_SPECIFIC_CATALOG" +
                        ", PARAMETER_SPECIFIC_NAME, PARAMETER_SPECIFIC_SCHEMA, PARTITION" +
                        ", PARTITIONED, PASCAL, PASSWORD, PATH, PERCENT, PERCENT_RANK, PERM" +
                        ", PERMANENT, PLI, POSTFIX, PRECEDING, PREFIX, PREORDER, PRIVATE, PROFILE" +
                        ", PROPORTIONAL, PROTECTION, QUALIFIED, QUALIFY, QUANTILE, QUERY, RADIANS" +
                        ", RANDOM, RANDOMIZED, RANGE, RANGE_N, RANK, READS, RECALC, RECURSIVE" +
                        ", REF, REFERENCING, REGR_AVGX, REGR_AVGY, REGR_COUNT, REGR_INTERCEPT" +
                        ", REGR_R2, REGR_SLOPE, REGR_SXX, REGR_SXY, REGR_SYY, RELEASE, RENAME" +
                        ", REPEAT, REPEATABLE, REPLACE, REPLACEMENT, REPLICATION, REPOVERRIDE" +
                        ", REQUEST, RESTART, RESTORE, RESULT, RESUME, RET, RETRIEVE, RETURN" +
                        ", RETURNED_LENGTH, RETURNED_OCTET_LENGTH, RETURNED_SQLSTATE, RETURNS" +
                        ", REUSE, REVALIDATE, RIGHTS, ROLE, ROLLFORWARD, ROLLUP, ROUTINE" +
                        ", ROUTINE_CATALOG, ROUTINE_NAME, ROUTINE_SCHEMA, ROW, ROWID, ROW_COUNT" +
                        ", ROW_NUMBER, SAMPLE, SAMPLEID, SAMPLES, SAVEPOINT, SCALE, SCHEMA_NAME" +
                        ", SCOPE, SEARCH, SEARCHSPACE, SECURITY, SEL, SELF, SENSITIVE, SEQUENCE" +
                        ", SERIALIZABLE, SERVER_NAME, SETRESRATE, SETS, SETSESSRATE, SHARE, SHOW" +
                        ", SIMILAR, SIMPLE, SIN, SINH, SKEW, SOUNDEX, SOURCE, SPECCHAR, SPECIFIC" +
                        ", SPECIFICTYPE, SPECIFIC_NAME, SPOOL, SQLEXCEPTION, SQLTEXT, SQLWARNING" +
                        ", SQRT, SS, START, STARTUP, STAT, STATE, STATEMENT, STATIC, STATISTICS, STATS" +
                        ", STDDEV_POP, STDDEV_SAMP, STEPINFO, STRING_CS, STRUCTURE, STYLE, SUBCLASS_ORIGIN" +
                        ", SUBLIST, SUBSCRIBER, SUBSTR, SUMMARY, SUSPEND, SYMMETRIC, SYSTEM, SYSTEMTEST" +
                        ", TABLE_NAME, TAN, TANH, TBL_CS, TERMINATE, TEXT, THAN, THRESHOLD, TITLE" +
                        ", TPA, TRACE, TRANSACTIONS_COMMITTED, TRANSACTIONS_ROLLED_BACK, TRANSACTION_ACTIVE" +
                        ", TRANSFORM, TRANSFORMS, TRANSLATE_CHK, TREAT, TRIGGER, TRIGGER_CATALOG" +
                        ", TRIGGER_NAME, TRIGGER_SCHEMA, TYPE, UC, UNBOUNDED, UNCOMMITTED, UNDEFINED" +
                        ", UNDER, UNDO, UNICODE, UNNAMED, UNNEST, UNTIL, UPD, UPPERCASE, USE" +
                        ", USER_DEFINED_TYPE_CATALOG, USER_DEFINED_TYPE_NAME, USER_DEFINED_TYPE_SCHEMA" +
                        ", VARBYTE, VARGRAPHIC, VARIABLE, VAR_POP, VAR_SAMP, VOLATILE, WAIT, WHILE" +
                        ", WIDTH_BUCKET, WITHOUT, ZEROIFNULL";
            }
        else if (DBCRelease <= R51)
            {
                // List for release 51 only. It is the release-50 list with words such as HIGH,
                // LOW, MEDIUM, ORDERED_ANALYTIC, PROTECTED and TD_GENERAL added. Its fragments
                // follow the same ", " joining rule.
                return "ABORT, ABORTSESSION, ABS, ACCESS, ACCESS_LOCK, ACCOUNT, ACOS, ACOSH" +
                    ", ADA, ADD_MONTHS, ADMIN, AFTER, AGGREGATE, ALIAS, ALLOCATION, ALWAYS" +
                    ", AMP, ANALYSIS, ANSIDATE, ARRAY, ASCII, ASENSITIVE, ASIN, ASINH, ASSIGNMENT" +
                    ", ASYMMETRIC, ATAN, ATAN2, ATANH, ATOMIC, ATTR, ATTRIBUTES, ATTRS, AVE" +
                    ", AVERAGE, BEFORE, BINARY, BITVAR, BLOB, BOOLEAN, BREADTH, BT, BUT, BYTE" +
                    ", BYTEINT, BYTES, C, CALL, CALLED, CARDINALITY, CASESPECIFIC, CASE_N" +
                    ", CATALOG_NAME, CD, CHAIN, CHANGERATE, CHAR2HEXINT, CHARACTERS, CHARACTER_SET_CATALOG" +
                    ", CHARACTER_SET_NAME, CHARACTER_SET_SCHEMA, CHARS, CHARSET_COLL, CHECKED" +
                    ", CHECKPOINT, CHECKSUM, CLASS, CLASS_ORIGIN, CLOB, CLUSTER, CM, COBOL" +
                    ", COLLATION_CATALOG, COLLATION_NAME, COLLATION_SCHEMA, COLLECT" +
                    ", COLUMNSPERINDEX, COLUMN_NAME, COMMAND_FUNCTION, COMMAND_FUNCTION_CODE" +
                    ", COMMENT, COMMITTED, COMPLETION, COMPRESS, CONDITION_NUMBER, CONNECTION_NAME" +
                    ", CONSTRAINT_CATALOG, CONSTRAINT_NAME, CONSTRAINT_SCHEMA, CONSTRUCTOR" +
                    ", CONTAINS, CONVERT_TABLE_HEADER, CORR, COS, COSH, COSTS, COVAR_POP, COVAR_SAMP" +
                    ", CS, CSUM, CT, CUBE, CURRENT_PATH, CURRENT_ROLE, CURSOR_NAME, CV" +
                    ", CYCLE, DATA, DATABASE, DATABLOCKSIZE, DATEFORM, DATETIME_INTERVAL_CODE" +
                    ", DATETIME_INTERVAL_PRECISION, DBC, DEFINED, DEFINER, DEGREES, DEL" +
                    ", DEMOGRAPHICS, DENIALS, DEPTH, DEREF, DESTROY, DESTRUCTOR, DETERMINISTIC" +
                    ", DIAGNOSTIC, DICTIONARY, DIGITS, DISABLED, DISPATCH, DO, DUAL, DUMP" +
                    ", DYNAMIC, DYNAMIC_FUNCTION, DYNAMIC_FUNCTION_CODE, EACH, EBCDIC, ECHO" +
                    ", ELSEIF, ENABLED, EQ, EQUALS, ERROR, ERRORFILES, ERRORTABLES, ET, EVERY" +
                    ", EXCL, EXCLUSIVE, EXISTING, EXIT, EXP, EXPIRE, EXPLAIN, FALLBACK, FASTEXPORT" +
                    ", FINAL, FOLLOWING, FORMAT, FORTRAN, FREE, FREESPACE, FUNCTION, G, GE" +
                    ", GENERAL, GENERATED, GIVE, GRANTED, GRAPHIC, GROUPING, GT, HANDLER, HASH" +
                    ", HASHAMP, HASHBAKAMP, HASHBUCKET, HASHROW, HELP, HIERARCHY, HIGH, HOLD, HOST" +
                    ", IF, IFP, IGNORE, IMPLEMENTATION, INCONSISTENT, INCREMENT, INDEX" +
                    ", INDEXESPERTABLE, INFIX, INITIALIZE, INITIATE, INOUT, INS, INSTANCE" +
                    ", INSTANTIABLE, INSTEAD, INTEGERDATE, INVOKER, ITERATE, JIS_COLL, JOURNAL" +
                    ", K, KANJI1, KANJISJIS, KBYTE, KBYTES, KEEP, KEY_MEMBER, KEY_TYPE, KILOBYTES" +
                    ", KURTOSIS, LARGE, LATERAL, LATIN, LE, LEAVE, LENGTH, LESS, LIMIT, LN" +
                    ", LOADING, LOCALTIME, LOCALTIMESTAMP, LOCATOR, LOCK, LOCKEDUSEREXPIRE" +
                    ", LOCKING, LOG, LOGGING, LOGON, LONG, LOOP, LOW, LT, M, MACRO, MAP, MATCHED" +
                    ", MAVG, MAXCHAR, MAXIMUM, MAXLOGONATTEMPTS, MAXVALUE, MCHARACTERS, MDIFF" +
                    ", MEDIUM, MERGE, MESSAGE_LENGTH, MESSAGE_OCTET_LENGTH, MESSAGE_TEXT, METHOD" +
                    ", MINCHAR, MINDEX, MINIMUM, MINUS, MINVALUE, MLINREG, MLOAD, MOD, MODE" +
                    ", MODIFIED, MODIFIES, MODIFY, MONITOR, MONRESOURCE, MONSESSION, MORE" +
                    ", MSUBSTR, MSUM, MULTINATIONAL, MULTISET, MUMPS, NAME, NAMED, NCLOB, NE" +
                    ", NEW, NEW_TABLE, NONE, NOWAIT, NULLABLE, NULLIFZERO, NUMBER, OBJECT" +
                    ", OBJECTS, OFF, OLD, OLD_TABLE, OPERATION, OPTIONS, ORDERED_ANALYTIC" +
                    ", ORDINALITY, OUT, OVER, OVERLAY, OVERRIDE, OVERRIDING, PARAMETER" +
                    ", PARAMETERS, PARAMETER_MODE, PARAMETER_NAME, PARAMETER_ORDINAL_POSITION" +
                    ", PARAMETER_SPECIFIC_CATALOG, PARAMETER_SPECIFIC_NAME, PARAMETER_SPECIFIC_SCHEMA" +
                    ", PARTITION, PARTITIONED, PASCAL, PASSWORD, PATH, PERCENT, PERCENT_RANK" +
                    ", PERM, PERMANENT, PLI, POSTFIX, PRECEDING, PREFIX, PREORDER, PRIVATE" +
                    ", PROFILE, PROPORTIONAL, PROTECTED, PROTECTION, QUALIFIED, QUALIFY, QUANTILE" +
                    ", QUERY, RADIANS, RANDOM, RANDOMIZED, RANGE, RANGE_N, RANK, READS, RECALC" +
                    ", RECURSIVE, REF, REFERENCING, REGR_AVGX, REGR_AVGY, REGR_COUNT" +
                    ", REGR_INTERCEPT, REGR_R2, REGR_SLOPE, REGR_SXX, REGR_SXY, REGR_SYY, RELEASE" +
                    ", RENAME, REPEAT, REPEATABLE, REPLACE, REPLACEMENT, REPLICATION, REPOVERRIDE" +
                    ", REQUEST, RESTART, RESTORE, RESULT, RESUME, RET, RETRIEVE, RETURN" +
                    ", RETURNED_LENGTH, RETURNED_OCTET_LENGTH, RETURNED_SQLSTATE, RETURNS" +
                    ", REUSE, REVALIDATE, RIGHTS, ROLE, ROLLFORWARD, ROLLUP, ROUTINE, ROUTINE_CATALOG" +
                    ", ROUTINE_NAME, ROUTINE_SCHEMA, ROW, ROWID, ROW_COUNT, ROW_NUMBER, SAMPLE" +
                    ", SAMPLEID, SAMPLES, SAVEPOINT, SCALE, SCHEMA_NAME, SCOPE, SEARCH" +
                    ", SEARCHSPACE, SECURITY, SEL, SELF, SENSITIVE, SEQUENCE, SERIALIZABLE" +
                    ", SERVER_NAME, SETRESRATE, SETS, SETSESSRATE, SHARE, SHOW, SIMILAR, SIMPLE" +
                    ", SIN, SINH, SKEW, SOUNDEX, SOURCE, SPECCHAR, SPECIFIC, SPECIFICTYPE" +
                    ", SPECIFIC_NAME, SPOOL, SQLEXCEPTION, SQLTEXT, SQLWARNING, SQRT, SS" +
                    ", START, STARTUP, STAT, STATE, STATEMENT, STATIC, STATISTICS, STATS" +
                    ", STDDEV_POP, STDDEV_SAMP, STEPINFO, STRING_CS, STRUCTURE, STYLE" +
                    ", SUBCLASS_ORIGIN, SUBLIST, SUBSCRIBER, SUBSTR, SUMMARY, SUSPEND, SYMMETRIC" +
                    ", SYSTEM, SYSTEMTEST, TABLE_NAME, TAN, TANH, TBL_CS, TD_GENERAL, TERMINATE" +
                    ", TEXT, THAN, THRESHOLD, TITLE, TPA, TRACE, TRANSACTIONS_COMMITTED" +
                    ", TRANSACTIONS_ROLLED_BACK, TRANSACTION_ACTIVE, TRANSFORM, TRANSFORMS" +
                    ", TRANSLATE_CHK, TREAT, TRIGGER, TRIGGER_CATALOG, TRIGGER_NAME, TRIGGER_SCHEMA" +
                    ", TYPE, UC, UNBOUNDED, UNCOMMITTED, UNDEFINED, UNDER, UNDO, UNICODE" +
                    ", UNNAMED, UNNEST, UNTIL, UPD, UPPERCASE, USE, USER_DEFINED_TYPE_CATALOG" +
                    ", USER_DEFINED_TYPE_NAME, USER_DEFINED_TYPE_SCHEMA, VARBYTE, VARGRAPHIC" +
                    ", VARIABLE, VAR_POP, VAR_SAMP, VOLATILE, WAIT, WHILE, WIDTH_BUCKET, WITHOUT" +
                    ", ZEROIFNULL";
            }
            else if (DBCRelease <= R62)
            {
                    // List for releases 52 through 62. It is not a superset of the release-51
                    // list. It adds words such as A, AG, BIGINT, CEILING, JAVA, QUEUE and WINDOW,
                    // and it leaves out words such as BITVAR, DICTIONARY and THAN that the earlier
                    // lists return. Editing one list therefore does not carry over to the others.
                    return "A, ABORT, ABORTSESSION, ABS, ACCESS, ACCESS_LOCK, ACCOUNT, ACOS, ACOSH" +
                    ", ADA, ADD_MONTHS, ADMIN, AFTER, AG, AGGREGATE, ALIAS, ALLOCATION, ALWAYS" +
                    ", AMP, ANALYSIS, ANSIDATE, ARGLPAREN, ARRAY, ASCII, ASENSITIVE, ASIN, ASINH" +
                    ", ASSIGNMENT, ASYMMETRIC, ATAN, ATAN2, ATANH, ATOMIC, ATTR, ATTRIBUTE" +
                    ", ATTRIBUTES, ATTRS, AVE, AVERAGE, BEFORE, BERNOULLI, BIGINT, BINARY" +
                    ", BLOB, BOOLEAN, BREADTH, BT, BUT, BYTE, BYTEINT, BYTES, C, CALL, CALLED" +
                    ", CARDINALITY, CASESPECIFIC, CASE_N, CATALOG_NAME, CD, CEIL, CEILING" +
                    ", CHAIN, CHANGERATE, CHAR2HEXINT, CHARACTERISTICS, CHARACTERS, CHARACTER_SET_CATALOG" +
                    ", CHARACTER_SET_NAME, CHARACTER_SET_SCHEMA, CHARS, CHARSET_COLL, CHECKPOINT" +
                    ", CHECKSUM, CLASS, CLASS_ORIGIN, CLOB, CLUSTER, CM, COBOL, COLLATION_CATALOG" +
                    ", COLLATION_NAME, COLLATION_SCHEMA, COLLECT, COLUMNSPERINDEX, COLUMN_NAME" +
                    ", COMMAND_FUNCTION, COMMAND_FUNCTION_CODE, COMMENT, COMMITTED, COMPILE" +
                    ", COMPRESS, CONDITION, CONDITION_NUMBER, CONNECTION_NAME, CONSTRAINT_CATALOG" +
                    ", CONSTRAINT_NAME, CONSTRAINT_SCHEMA, CONSTRUCTOR, CONSUME, CONTAINS" +
                    ", CONVERT_TABLE_HEADER, CORR, COS, COSH, COSTS, COVAR_POP, COVAR_SAMP" +
                    ", CPP, CPUTIME, CS, CSUM, CT, CUBE, CUME_DIST, CURRENT_DEFAULT_TRANSFORM_GROUP" +
                    ", CURRENT_PATH, CURRENT_ROLE, CURRENT_TRANSFORM_GROUP_FOR_TYPE, CURSOR_NAME" +
                    ", CV, CYCLE, DATA, DATABASE, DATABLOCKSIZE, DATEFORM, DATETIME_INTERVAL_CODE" +
                    ", DATETIME_INTERVAL_PRECISION, DBC, DEBUG, DEFAULTS, DEFINED, DEFINER" +
                    ", DEGREES, DEL, DEMOGRAPHICS, DENIALS, DENSE_RANK, DEPTH, DEREF, DERIVED" +
                    ", DETERMINISTIC, DIAGNOSTIC, DIGITS, DISABLED, DISPATCH, DO, DUAL, DUMP" +
                    ", DYNAMIC, DYNAMIC_FUNCTION, DYNAMIC_FUNCTION_CODE, EACH, EBCDIC, ECHO" +
                    ", ELEMENT, ELSEIF, ENABLED, ENCRYPT, EQ, EQUALS, ERROR, ERRORFILES" +
                    ", ERRORTABLES, ET, EVERY, EXCL, EXCLUDE, EXCLUDING, EXCLUSIVE, EXIT" +
                    ", EXP, EXPIRE, EXPLAIN, FALLBACK, FASTEXPORT, FILTER, FINAL, FLOOR" +
                    ", FOLLOWING, FORMAT, FORTRAN, FREE, FREESPACE, FUNCTION, FUSION, G" +
                    ", GE, GENERAL, GENERATED, GIVE, GRANTED, GRAPHIC, GROUPING, GT" +
                    ", HANDLER, HASH, HASHAMP, HASHBAKAMP, HASHBUCKET, HASHROW, HELP" +
                    ", HIERARCHY, HIGH, HOLD, HOST, IF, IFP, IMPLEMENTATION, INCLUDING" +
                    ", INCONSISTENT, INCREMENT, INDEX, INDEXESPERTABLE, INITIATE, INOUT" +
                    ", INS, INSTANCE, INSTANTIABLE, INSTEAD, INTEGERDATE, INTERSECTION" +
                    ", INVOKER, IOCOUNT, ITERATE, JAVA, JIS_COLL, JOURNAL, K, KANJI1" +
                    ", KANJISJIS, KBYTE, KBYTES, KEEP, KEY_MEMBER, KEY_TYPE, KILOBYTES" +
                    ", KURTOSIS, LARGE, LATERAL, LATIN, LE, LEAVE, LENGTH, LIMIT, LN" +
                    ", LOADING, LOCALTIME, LOCALTIMESTAMP, LOCATOR, LOCK, LOCKEDUSEREXPIRE" +
                    ", LOCKING, LOG, LOGGING, LOGON, LONG, LOOP, LOW, LT, M, MACRO" +
                    ", MAP, MATCHED, MAVG, MAXCHAR, MAXIMUM, MAXLOGONATTEMPTS, MAXVALUE" +
                    ", MCHARACTERS, MDIFF, MEDIUM, MEMBER, MERGE, MESSAGE_LENGTH, MESSAGE_OCTET_LENGTH" +
                    ", MESSAGE_TEXT, METHOD, MINCHAR, MINDEX, MINIMUM, MINUS, MINVALUE" +
                    ", MLINREG, MLOAD, MOD, MODE, MODIFIED, MODIFIES, MODIFY, MONITOR" +
                    ", MONRESOURCE, MONSESSION, MORE, MSUBSTR, MSUM, MULTINATIONAL, MULTISET" +
                    ", MUMPS, NAME, NAMED, NCLOB, NE, NESTING, NEW, NEW_TABLE, NONE, NORMALIZE" +
                    ", NORMALIZED, NOWAIT, NULLABLE, NULLIFZERO, NULLS, NUMBER, OA, OBJECT" +
                    ", OBJECTS, OCTETS, OFF, OLD, OLD_TABLE, OPTIONS, ORDERED_ANALYTIC" +
                    ", ORDERING, ORDINALITY, OTHERS, OUT, OVER, OVERLAY, OVERRIDE, OVERRIDING" +
                    ", PARAMETER, PARAMETER_MODE, PARAMETER_NAME, PARAMETER_ORDINAL_POSITION" +
                    ", PARAMETER_SPECIFIC_CATALOG, PARAMETER_SPECIFIC_NAME, PARAMETER_SPECIFIC_SCHEMA" +
                    ", PARTITION, PARTITIONED, PASCAL, PASSWORD, PATH, PERCENT, PERCENTILE_CONT" +
                    ", PERCENTILE_DISC, PERCENT_RANK, PERM, PERMANENT, PLACING, PLI, POWER" +
                    ", PRECEDING, PRINT, PRIVATE, PROFILE, PROTECTED, PROTECTION, QUALIFIED" +
                    ", QUALIFY, QUANTILE, QUERY, QUEUE, RADIANS, RANDOM, RANDOMIZED, RANGE" +
                    ", RANGE_N, RANK, READS, RECALC, RECURSIVE, REF, REFERENCING, REGR_AVGX" +
                    ", REGR_AVGY, REGR_COUNT, REGR_INTERCEPT, REGR_R2, REGR_SLOPE, REGR_SXX" +
                    ", REGR_SXY, REGR_SYY, RELEASE, RENAME, REPEAT, REPEATABLE, REPLACE" +
                    ", REPLACEMENT, REPLCONTROL, REPLICATION, REQUEST, RESTART, RESTORE" +
                    ", RESULT, RESUME, RET, RETRIEVE, RETURN, RETURNED_CARDINALITY, RETURNED_LENGTH" +
                    ", RETURNED_OCTET_LENGTH, RETURNED_SQLSTATE, RETURNS, REUSE, REVALIDATE" +
                    ", RIGHTS, ROLE, ROLLFORWARD, ROLLUP, ROUTINE, ROUTINE_CATALOG, ROUTINE_NAME" +
                    ", ROUTINE_SCHEMA, ROW, ROWID, ROW_COUNT, ROW_NUMBER, SAMPLE, SAMPLEID" +
                    ", SAMPLES, SAVEPOINT, SCALE, SCHEMA_NAME, SCOPE, SCOPE_CATALOG, SCOPE_NAME" +
                    ", SCOPE_SCHEMA, SEARCH, SEARCHSPACE, SECURITY, SEL, SELF, SENSITIVE" +
                    ", SEQUENCE, SERIALIZABLE, SERVER_NAME, SETRESRATE, SETS, SETSESSRATE" +
                    ", SHARE, SHOW, SIMILAR, SIMPLE, SIN, SINH, SKEW, SOUNDEX, SOURCE" +
                    ", SPECCHAR, SPECIFIC, SPECIFICTYPE, SPECIFIC_NAME, SPL, SPOOL" +
                    ", SQLEXCEPTION, SQLTEXT, SQLWARNING, SQRT, SS, START, STARTUP" +
                    ", STAT, STATE, STATEMENT, STATIC, STATISTICS, STATS, STDDEV_POP" +
                    ", STDDEV_SAMP, STEPINFO, STRING_CS, STRUCTURE, STYLE, SUBCLASS_ORIGIN" +
                    ", SUBMULTISET, SUBSCRIBER, SUBSTR, SUMMARY, SUMMARYONLY, SUSPEND" +
                    ", SYMMETRIC, SYSTEM, SYSTEMTEST, TABLESAMPLE, TABLE_NAME, TAN" +
                    ", TANH, TARGET, TBL_CS, TD_GENERAL, TD_INTERNAL, TERMINATE, TEXT" +
                    ", THRESHOLD, TIES, TITLE, TOP, TOP_LEVEL_COUNT, TPA, TRACE" +
                    ", TRANSACTIONS_COMMITTED, TRANSACTIONS_ROLLED_BACK, TRANSACTION_ACTIVE" +
                    ", TRANSFORM, TRANSFORMS, TRANSLATE_CHK, TREAT, TRIGGER, TRIGGER_CATALOG" +
                    ", TRIGGER_NAME, TRIGGER_SCHEMA, TYPE, UC, UDTCASTAS, UDTCASTLPAREN" +
                    ", UDTMETHOD, UDTTYPE, UDTUSAGE, UESCAPE, UNBOUNDED, UNCOMMITTED" +
                    ", UNDEFINED, UNDER, UNDO, UNICODE, UNNAMED, UNNEST, UNTIL, UPD" +
                    ", UPPERCASE, USE, USER_DEFINED_TYPE_CATALOG, USER_DEFINED_TYPE_CODE" +
                    ", USER_DEFINED_TYPE_NAME, USER_DEFINED_TYPE_SCHEMA, VARBYTE, VARGRAPHIC" +
                    ", VAR_POP, VAR_SAMP, VOLATILE, WAIT, WARNING, WHILE, WIDTH_BUCKET" +
                    ", WINDOW, WITHIN, WITHOUT, ZEROIFNULL";
            }
            else
            {
                    // List for any release above 62. It is the release-62 list with JAR and
                    // QUERY_BAND added. Supporting a newer release with a different keyword set
                    // means adding a branch above this one, because this else branch catches every
                    // value greater than 62.
                    return "A, ABORT, ABORTSESSION, ABS, ACCESS, ACCESS_LOCK, ACCOUNT, ACOS, ACOSH" +
                    ", ADA, ADD_MONTHS, ADMIN, AFTER, AG, AGGREGATE, ALIAS, ALLOCATION, ALWAYS" +
                    ", AMP, ANALYSIS, ANSIDATE, ARGLPAREN, ARRAY, ASCII, ASENSITIVE, ASIN, ASINH" +
                    ", ASSIGNMENT, ASYMMETRIC, ATAN, ATAN2, ATANH, ATOMIC, ATTR, ATTRIBUTE" +
                    ", ATTRIBUTES, ATTRS, AVE, AVERAGE, BEFORE, BERNOULLI, BIGINT, BINARY" +
                    ", BLOB, BOOLEAN, BREADTH, BT, BUT, BYTE, BYTEINT, BYTES, C, CALL, CALLED" +
                    ", CARDINALITY, CASESPECIFIC, CASE_N, CATALOG_NAME, CD, CEIL, CEILING" +
                    ", CHAIN, CHANGERATE, CHAR2HEXINT, CHARACTERISTICS, CHARACTERS, CHARACTER_SET_CATALOG" +
                    ", CHARACTER_SET_NAME, CHARACTER_SET_SCHEMA, CHARS, CHARSET_COLL, CHECKPOINT" +
                    ", CHECKSUM, CLASS, CLASS_ORIGIN, CLOB, CLUSTER, CM, COBOL, COLLATION_CATALOG" +
                    ", COLLATION_NAME, COLLATION_SCHEMA, COLLECT, COLUMNSPERINDEX, COLUMN_NAME" +
                    ", COMMAND_FUNCTION, COMMAND_FUNCTION_CODE, COMMENT, COMMITTED, COMPILE" +
                    ", COMPRESS, CONDITION, CONDITION_NUMBER, CONNECTION_NAME, CONSTRAINT_CATALOG" +
                    ", CONSTRAINT_NAME, CONSTRAINT_SCHEMA, CONSTRUCTOR, CONSUME, CONTAINS" +
                    ", CONVERT_TABLE_HEADER, CORR, COS, COSH, COSTS, COVAR_POP, COVAR_SAMP" +
                    ", CPP, CPUTIME, CS, CSUM, CT, CUBE, CUME_DIST, CURRENT_DEFAULT_TRANSFORM_GROUP" +
                    ", CURRENT_PATH, CURRENT_ROLE, CURRENT_TRANSFORM_GROUP_FOR_TYPE, CURSOR_NAME" +
                    ", CV, CYCLE, DATA, DATABASE, DATABLOCKSIZE, DATEFORM, DATETIME_INTERVAL_CODE" +
                    ", DATETIME_INTERVAL_PRECISION, DBC, DEBUG, DEFAULTS, DEFINED, DEFINER" +
                    ", DEGREES, DEL, DEMOGRAPHICS, DENIALS, DENSE_RANK, DEPTH, DEREF, DERIVED" +
                    ", DETERMINISTIC, DIAGNOSTIC, DIGITS, DISABLED, DISPATCH, DO, DUAL, DUMP" +
                    ", DYNAMIC, DYNAMIC_FUNCTION, DYNAMIC_FUNCTION_CODE, EACH, EBCDIC, ECHO" +
                    ", ELEMENT, ELSEIF, ENABLED, ENCRYPT, EQ, EQUALS, ERROR, ERRORFILES" +
                    ", ERRORTABLES, ET, EVERY, EXCL, EXCLUDE, EXCLUDING, EXCLUSIVE, EXIT" +
                    ", EXP, EXPIRE, EXPLAIN, FALLBACK, FASTEXPORT, FILTER, FINAL, FLOOR" +
                    ", FOLLOWING, FORMAT, FORTRAN, FREE, FREESPACE, FUNCTION, FUSION, G" +
                    ", GE, GENERAL, GENERATED, GIVE, GRANTED, GRAPHIC, GROUPING, GT" +
                    ", HANDLER, HASH, HASHAMP, HASHBAKAMP, HASHBUCKET, HASHROW, HELP" +
                    ", HIERARCHY, HIGH, HOLD, HOST, IF, IFP, IMPLEMENTATION, INCLUDING" +
                    ", INCONSISTENT, INCREMENT, INDEX, INDEXESPERTABLE, INITIATE, INOUT" +
                    ", INS, INSTANCE, INSTANTIABLE, INSTEAD, INTEGERDATE, INTERSECTION" +
                    ", INVOKER, IOCOUNT, ITERATE, JAR, JAVA, JIS_COLL, JOURNAL, K, KANJI1" +
                    ", KANJISJIS, KBYTE, KBYTES, KEEP, KEY_MEMBER, KEY_TYPE, KILOBYTES" +
                    ", KURTOSIS, LARGE, LATERAL, LATIN, LE, LEAVE, LENGTH, LIMIT, LN" +
                    ", LOADING, LOCALTIME, LOCALTIMESTAMP, LOCATOR, LOCK, LOCKEDUSEREXPIRE" +
                    ", LOCKING, LOG, LOGGING, LOGON, LONG, LOOP, LOW, LT, M, MACRO" +
                    ", MAP, MATCHED, MAVG, MAXCHAR, MAXIMUM, MAXLOGONATTEMPTS, MAXVALUE" +
                    ", MCHARACTERS, MDIFF, MEDIUM, MEMBER, MERGE, MESSAGE_LENGTH, MESSAGE_OCTET_LENGTH" +
                    ", MESSAGE_TEXT, METHOD, MINCHAR, MINDEX, MINIMUM, MINUS, MINVALUE" +
                    ", MLINREG, MLOAD, MOD, MODE, MODIFIED, MODIFIES, MODIFY, MONITOR" +
                    ", MONRESOURCE, MONSESSION, MORE, MSUBSTR, MSUM, MULTINATIONAL, MULTISET" +
                    ", MUMPS, NAME, NAMED, NCLOB, NE, NESTING, NEW, NEW_TABLE, NONE, NORMALIZE" +
                    ", NORMALIZED, NOWAIT, NULLABLE, NULLIFZERO, NULLS, NUMBER, OA, OBJECT" +
                    ", OBJECTS, OCTETS, OFF, OLD, OLD_TABLE, OPTIONS, ORDERED_ANALYTIC" +
                    ", ORDERING, ORDINALITY, OTHERS, OUT, OVER, OVERLAY, OVERRIDE, OVERRIDING" +
                    ", PARAMETER, PARAMETER_MODE, PARAMETER_NAME, PARAMETER_ORDINAL_POSITION" +
                    ", PARAMETER_SPECIFIC_CATALOG, PARAMETER_SPECIFIC_NAME, PARAMETER_SPECIFIC_SCHEMA" +
                    ", PARTITION, PARTITIONED, PASCAL, PASSWORD, PATH, PERCENT, PERCENTILE_CONT" +
                    ", PERCENTILE_DISC, PERCENT_RANK, PERM, PERMANENT, PLACING, PLI, POWER" +
                    ", PRECEDING, PRINT, PRIVATE, PROFILE, PROTECTED, PROTECTION, QUALIFIED" +
                    ", QUALIFY, QUANTILE, QUERY, QUERY_BAND, QUEUE, RADIANS, RANDOM, RANDOMIZED" +
                    ", RANGE, RANGE_N, RANK, READS, RECALC, RECURSIVE, REF, REFERENCING" +
                    ", REGR_AVGX, REGR_AVGY, REGR_COUNT, REGR_INTERCEPT, REGR_R2, REGR_SLOPE" +
                    ", REGR_SXX, REGR_SXY, REGR_SYY, RELEASE, RENAME, REPEAT, REPEATABLE" +
                    ", REPLACE, REPLACEMENT, REPLCONTROL, REPLICATION, REQUEST, RESTART" +
                    ", RESTORE, RESULT, RESUME, RET, RETRIEVE, RETURN, RETURNED_CARDINALITY" +
                    ", RETURNED_LENGTH, RETURNED_OCTET_LENGTH, RETURNED_SQLSTATE, RETURNS" +
                    ", REUSE, REVALIDATE, RIGHTS, ROLE, ROLLFORWARD, ROLLUP, ROUTINE" +
                    ", ROUTINE_CATALOG, ROUTINE_NAME, ROUTINE_SCHEMA, ROW, ROWID, ROW_COUNT" +
                    ", ROW_NUMBER, SAMPLE, SAMPLEID, SAMPLES, SAVEPOINT, SCALE, SCHEMA_NAME" +
                    ", SCOPE, SCOPE_CATALOG, SCOPE_NAME, SCOPE_SCHEMA, SEARCH, SEARCHSPACE" +
                    ", SECURITY, SEL, SELF, SENSITIVE, SEQUENCE, SERIALIZABLE, SERVER_NAME" +
                    ", SETRESRATE, SETS, SETSESSRATE, SHARE, SHOW, SIMILAR, SIMPLE, SIN" +
                    ", SINH, SKEW, SOUNDEX, SOURCE, SPECCHAR, SPECIFIC, SPECIFICTYPE" +
                    ", SPECIFIC_NAME, SPL, SPOOL, SQLEXCEPTION, SQLTEXT, SQLWARNING" +
                    ", SQRT, SS, START, STARTUP, STAT, STATE, STATEMENT, STATIC, STATISTICS" +
                    ", STATS, STDDEV_POP, STDDEV_SAMP, STEPINFO, STRING_CS, STRUCTURE" +
                    ", STYLE, SUBCLASS_ORIGIN, SUBMULTISET, SUBSCRIBER, SUBSTR, SUMMARY" +
                    ", SUMMARYONLY, SUSPEND, SYMMETRIC, SYSTEM, SYSTEMTEST, TABLESAMPLE" +
                    ", TABLE_NAME, TAN, TANH, TARGET, TBL_CS, TD_GENERAL, TD_INTERNAL" +
                    ", TERMINATE, TEXT, THRESHOLD, TIES, TITLE, TOP, TOP_LEVEL_COUNT" +
                    ", TPA, TRACE, TRANSACTIONS_COMMITTED, TRANSACTIONS_ROLLED_BACK" +
                    ", TRANSACTION_ACTIVE, TRANSFORM, TRANSFORMS, TRANSLATE_CHK, TREAT" +
                    ", TRIGGER, TRIGGER_CATALOG, TRIGGER_NAME, TRIGGER_SCHEMA, TYPE, UC" +
                    ", UDTCASTAS, UDTCASTLPAREN, UDTMETHOD, UDTTYPE, UDTUSAGE, UESCAPE" +
                    ", UNBOUNDED, UNCOMMITTED, UNDEFINED, UNDER, UNDO, UNICODE, UNNAMED" +
                    ", UNNEST, UNTIL, UPD, UPPERCASE, USE, USER_DEFINED_TYPE_CATALOG" +
                    ", USER_DEFINED_TYPE_CODE, USER_DEFINED_TYPE_NAME, USER_DEFINED_TYPE_SCHEMA" +
                    ", VARBYTE, VARGRAPHIC, VAR_POP, VAR_SAMP, VOLATILE, WAIT, WARNING" +
                    ", WHILE, WIDTH_BUCKET, WINDOW, WITHIN, WITHOUT, ZEROIFNULL";
        }
    }

	/*
	 * Comma-separated list of the math functions, depending on the DBC release.
	 */
	public String getNumericFunctions() throws SQLException {
		String numericFunctions;

		// From release 50 the list adds trigonometric and hyperbolic functions. Earlier releases
		// get only the seven basic functions.
		if (DBCRelease >= R5)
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
		if (DBCRelease >= R4)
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
		if (DBCRelease >= R6)
			return true;
		else
			return false;
	}

	/*
	 * Can a "GROUP BY" clause add columns not in the SELECT provided it
	 * specifies all the columns in the SELECT?
	 */
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		if (DBCRelease >= R4)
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
		if (DBCRelease >= R4)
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
		if (DBCRelease >= R4)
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
		if (DBCRelease >= R4)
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
	if(getDBCRelease() < R61)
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
		// user's database. Single quotes arrive already doubled, so the name stays one SQL literal.
		sBuffer.append( ( catalog != null && !catalog.equals("") ) ? 
						(" UPPER(TRIM(DATABASENAME)) LIKE UPPER(TRIM('" + catalog + "'))" ) : "" );
		
		sBuffer.append( ( catalog != null && catalog.equals("") ) ? 
						(" UPPER(TRIM(DATABASENAME)) = UPPER(TRIM(USER)) " ) : "" );

		// This AND is added only when a catalog was given, empty or not, and a non-empty table
		// name follows.
		sBuffer.append( ( catalog != null ) && ( tableName != null ) && ( ! tableName.equals("") ) ? 
						" AND " : "" );
		
		sBuffer.append( ( tableName != null ) && ( tableName != null ) && ( !tableName.equals("") ) ? 
						(" UPPER(TRIM(TABLENAME)) LIKE UPPER(TRIM('" + tableName + "'))" ) : "" );
		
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
					utFlag = false;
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
					if(ex.getErrorCode() == TDAT_NOACCESS)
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
									if(ex.getErrorCode() == TDAT_NOACCESS) 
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
				{
					// each '_' still needs one character of the text
					if(p.charAt(0) == '_')
					{
						if(t.length() == 0)
							return false;
						t = t.substring(1);
					}
					p = p.substring(1);
				}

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
					if(matchRest(p, t))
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
				return matchRest(p.substring(1), t.substring(1));

			default:
				/* Are the left most chars of both the same? */
				if (t.length() > 0 && p.substring(0,1).equals(t.substring(0,1)))
				{
					return matchRest(p.substring(1), t.substring(1));
				}
				else
				{
					return false;
				}
		}
	}

	/**
	 * Matches the rest of a text against the rest of a pattern; an
	 * exhausted pattern matches only an exhausted text.
	 */
	private boolean matchRest(String p, String t)
	{
		return p.length() == 0 ? t.length() == 0 : patternMatch(p, t);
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

	/**
	 * Builds the query describing the access rights on table columns matching the given schema,
	 * table and column name patterns. The rows are ordered by schema, table, column and privilege.
	 * 
	 * @param schema
	 *                   a schema name pattern (nullable)
	 * @param table
	 *                   a table name pattern (nullable)
	 * @param column
	 *                   a column name pattern (nullable)
	 * @return the SQL text
	 */
	private String getColumnPrivilegesSQL(String schema, String table, String column) {
		// Escape single quotes for use in SQL literals
		String _schemaPattern = null;
		String _tableNamePattern = null;
		String _columnNamePattern = null;

		if (schema != null) {
			// Doubling each quote keeps the pattern inside its SQL literal, so O'Brien becomes
			// O''Brien. A null pattern stays null and adds no filter.
			_schemaPattern = schema.replaceAll("'", "''");
		}

		if (table != null) {
			_tableNamePattern = table.replaceAll("'", "''");
		}

		if (column != null) {
			_columnNamePattern = column.replaceAll("'", "''");
		}

		StringBuffer buf = new StringBuffer();

		buf.append("SELECT DISTINCT");
		// write NULL
		buf.append(" CAST (NULL AS VARCHAR(30)) AS TABLE_CAT,");

		// TRIM removes the padding the dictionary stores on names, so callers can compare the
		// returned names directly.
		buf.append(" TRIM (c.DATABASENAME) AS TABLE_SCHEM,");

		buf.append(" TRIM (c.TABLENAME) AS TABLE_NAME,");

		buf.append(" TRIM (c.COLUMNNAME) AS COLUMN_NAME,");

		buf.append(" TRIM (a.GrantorName) AS GRANTOR,");

		buf.append(" TRIM (a.UserName) AS GRANTEE,");

		buf.append(" CAST (");
		// casePrivilegeName maps the stored AccessRight code to a privilege name. The CAST gives
		// the column a fixed VARCHAR type.
		buf.append(casePrivilegeName("a.AccessRight")); //$NON-NLS-1$
		buf.append(" AS VARCHAR(100)) AS PRIVILEGE,");
		buf.append(" CAST (");
		buf.append(caseYesNo("a.GrantAuthority"));
		buf.append(" AS VARCHAR(3)) AS IS_GRANTABLE");

		buf.append(" FROM ");
		buf.append(dbc_columns);
		buf.append(" c");

		buf.append(", ");
		buf.append(dbc_tables);
		buf.append(" t");

		buf.append(", ");
		buf.append(dbc_allRights);
		buf.append(" a");

		buf.append(" WHERE ");

		// Insert the necessary where clause
		buf.append("  (c.DATABASENAME = t.DATABASENAME");
		buf.append(" AND c.TABLENAME = t.TABLENAME");
		buf.append(" AND t.TABLEKIND = 'T') ");

		// " and " is needed only when a schema or table filter follows the closing parenthesis of
		// the join clause.
		buf.append((_schemaPattern != null
				|| _tableNamePattern != null) ? " and " : "");

		// Insert the necessary where clause
		buf.append((_schemaPattern != null) ? " upper(trim(c.DATABASENAME)) like upper(trim('" + _schemaPattern
				+ "'))" : "");

		// This puts a connector between the schema and table filters, and only when both are
		// present.
		buf.append(((_schemaPattern != null
				&& _tableNamePattern != null
				) ? " and" : ""));

		// Insert the necessary where clause
		buf.append((_tableNamePattern != null) ? " upper(trim(c.TABLENAME)) like upper(trim('" + _tableNamePattern
				+ "'))" : "");

		// The rights join below is always added and starts with " and", so it relies on the
		// parenthesised WHERE clause above. When a column pattern is given, the four appends that
		// follow build one balanced group: AND ((a.COLUMNNAME = 'ALL' AND c.COLUMNNAME like p) OR
		// ((a.COLUMNNAME like p) AND ((c.COLUMNNAME = a.COLUMNNAME)))). The group opens in the
		// first append and closes only in the last, so those appends must be edited together. For
		// p = 'ID%', a right granted on ALL yields one row for every column of the table matching
		// ID%. A right on column IDX yields a row only for column IDX. Without a pattern there is
		// no column filter, and every column is paired with every right on its table.
		buf.append(" and upper(trim(a.DATABASENAME)) = upper(trim(c.DATABASENAME)) ");
		buf.append(" and upper(trim(a.TABLENAME)) = upper(trim(c.TABLENAME)) ");

		// a.COLUMNNAME like _columnNamePattern or 'All'
		buf.append((_columnNamePattern != null) ?
		" AND "
					+ "(( upper(trim(a.COLUMNNAME)) = 'ALL'  "
					: "");
		// included only in the presence of _columnNamePattern
		// a right on 'ALL' columns covers every column matching the pattern
		buf.append((_columnNamePattern != null) ? " AND upper(trim(c.COLUMNNAME)) like upper(trim('" + _columnNamePattern
				+ "'))) OR " : "");
		// included only in the presence of _columnNamePattern
		// the specific columns for a particular user/privilege combination
		buf.append((_columnNamePattern != null) ? " (( upper(trim(a.COLUMNNAME)) like upper(trim('" + _columnNamePattern
				+ "'))) " : "");
		// included only in the presence of _columnNamePattern
		// the same column in the 2 tables c and a
		buf.append((_columnNamePattern != null) ?
		" AND "
				+ "( (c.COLUMNNAME = a.COLUMNNAME ))))" : "");

		buf.append(" ORDER BY ");
		buf.append(" c.DATABASENAME, c.TABLENAME, c.COLUMNNAME, PRIVILEGE");

		return buf.toString();
	}

	/**
	 * Get a description of the access rights for each table available in a catalog. Note that a
	 * table privilege applies to one or more columns in the table. It would be wrong to assume that
	 * this privilege applies to all columns (this may be true for some systems but is not true for
	 * all.)
	 * 
	 * <P>
	 * Only privileges matching the schema and table name criteria are returned. They are ordered by
	 * TABLE_SCHEM, TABLE_NAME, and PRIVILEGE.
	 * 
	 * <P>
	 * Each privilige description has the following columns:
	 * <OL>
	 * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
	 * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
	 * <LI><B>TABLE_NAME</B> String => table name
	 * <LI><B>GRANTOR</B> => grantor of access (may be null)
	 * <LI><B>GRANTEE</B> String => grantee of access
	 * <LI><B>PRIVILEGE</B> String => name of access (SELECT, INSERT, UPDATE, REFRENCES, ...)
	 * <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted to grant to others; "NO" if
	 * not; null if unknown
	 * </OL>
	 *
	 * @param catalog
	 *                   ignored
	 * @param schemaPattern
	 *                   a schema name pattern
	 * @param tableNamePattern
	 *                   a table name pattern
	 * @exception SQLException
	 *                      if a database access error occurs
	 * @return ResultSet - each row is a table privilege description
	 */
	public ResultSet getTablePrivileges(String catalog,
			String schemaPattern,
			String tableNamePattern) throws SQLException {
		// Escape single quotes for use in SQL literals
		String _schemaPattern = null;
		String _tableNamePattern = null;

		if (schemaPattern != null) {
			_schemaPattern = schemaPattern.replaceAll("'", "''");
		}

		if (tableNamePattern != null) {
			_tableNamePattern = tableNamePattern.replaceAll("'", "''");
		}

		StringBuffer buf = new StringBuffer();

		buf.append("SELECT DISTINCT");
		// write NULL
		buf.append(" CAST (NULL AS VARCHAR(30)) AS TABLE_CAT,");
		// DATABASENAME AS TABLE_SCHEM,
		buf.append(" TRIM (a.DATABASENAME) AS TABLE_SCHEM,");
		// TABLENAME AS TABLE_NAME,
		buf.append(" TRIM (a.TABLENAME) AS TABLE_NAME,");
		// GrantorName AS GRANTOR,
		buf.append(" TRIM (a.GrantorName) AS GRANTOR,");
		// UserName AS GRANTEE,
		buf.append(" TRIM (a.UserName) AS GRANTEE,");
		// AccessRight AS PRIVILEGE
		buf.append(" CAST (");
		buf.append(casePrivilegeName("a.AccessRight")); //$NON-NLS-1$
		buf.append(" AS VARCHAR(100)) AS PRIVILEGE,");
		// GrantAuthority AS IS_GRANTABLE
		buf.append(" CAST (");
		buf.append(caseYesNo("a.GrantAuthority")); //$NON-NLS-1$
		buf.append(" AS VARCHAR(3)) AS IS_GRANTABLE");
		buf.append(" FROM ");
		buf.append(dbc_allRights);
		buf.append(" a");

		buf.append(", ");
		buf.append(dbc_tables);
		buf.append(" t");

		// Only rights on DBC.TABLES entries of kind 'T' are reported.
		buf.append(" WHERE a.DATABASENAME = t.DATABASENAME");
		buf.append(" AND a.TABLENAME = t.TABLENAME");
		buf.append(" AND t.TABLEKIND = 'T'");

		// Both sides are upper-cased and trimmed, so matching ignores case and trailing padding. %
		// and _ in the patterns act as LIKE wildcards.
		buf.append((_schemaPattern != null) ? " AND UPPER(TRIM(a.DATABASENAME)) LIKE UPPER(TRIM('" + _schemaPattern
				+ "'))" : "");
		buf.append((_tableNamePattern != null) ? " AND UPPER(TRIM(a.TABLENAME)) LIKE UPPER(TRIM('" + _tableNamePattern
				+ "'))" : "");
		// PRIVILEGE is the CASE-derived alias, so ordering uses the translated name rather than
		// the raw AccessRight code.
		buf.append(" ORDER BY a.DATABASENAME, a.TABLENAME, PRIVILEGE");

		// The query text is built by concatenation, with quotes doubled in each literal
		// beforehand.
		Statement s = connection.createStatement();
		ResultSet rs = s.executeQuery(buf.toString());

		((TeraResultSet) rs).setMetadataRS(true);
		return rs;
	}

	/**
	 * Get a description of a table's optimal set of columns that uniquely identifies a row. They are
	 * ordered by SCOPE.
	 * 
	 * <P>
	 * Each column description has the following columns:
	 * <OL>
	 * <LI><B>SCOPE</B> short => actual scope of result
	 * <UL>
	 * <LI> bestRowTemporary - very temporary, while using row
	 * <LI> bestRowTransaction - valid for remainder of current transaction
	 * <LI> bestRowSession - valid for remainder of current session
	 * </UL>
	 * <LI><B>COLUMN_NAME</B> String => column name
	 * <LI><B>DATA_TYPE</B> int => SQL data type from java.sql.Types
	 * <LI><B>TYPE_NAME</B> String => Data source dependent type name
	 * <LI><B>COLUMN_SIZE</B> int => precision
	 * <LI><B>BUFFER_LENGTH</B> int => not used
	 * <LI><B>DECIMAL_DIGITS</B> short => scale
	 * <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column like an Oracle ROWID
	 * <UL>
	 * <LI> bestRowUnknown - may or may not be pseudo column
	 * <LI> bestRowNotPseudo - is NOT a pseudo column
	 * <LI> bestRowPseudo - is a pseudo column
	 * </UL>
	 * </OL>
	 * 
	 * @param catalog
	 *                   String representing a catalog (nullable)
	 * @param schema
	 *                   String representing a schema name (nullable)
	 * @param table
	 *                   String representing a table name
	 * @param scope
	 *                   ignored
	 * @param nullable
	 *                   boolean for should nullable results be included or not
	 * @exception SQLException
	 *                      if no table name is given, if the table name is found in more than one
	 *                      schema while no schema is given, or if a database access error occurs
	 * @return ResultSet representing the optimal set of columns to be used
	 */
	public ResultSet getBestRowIdentifier(String catalog,
			String schema,
			String table,
			int scope,
			boolean nullable
			) throws SQLException {

		// A null or empty table name is rejected with TJ398 before any query runs.
		if (table == null || table.equals("")) {
			throw ErrorFactory.makeDriverJDBCException("TJ398");
		}

		// Without a schema the table name must not be found in more than one schema
		if (schema == null || schema.equals("")) {
			// This maps each table name to the first schema it was seen in. Repeated rows for the
			// same name and schema are tolerated. Only a second, different schema raises TJ397,
			// and the message names both schemas.
			Map table_schema_map = new HashMap();
			// The table name goes to getTables as a pattern with no type filter. The ambiguity
			// check therefore sees every object whose name matches, not only the exact table.
			ResultSet tables_rs = getTables(catalog, schema, table, null);

			try {
				while (tables_rs.next()) {
					// Columns 2 and 3 are TABLE_SCHEM and TABLE_NAME in the standard getTables
					// layout.
					String t_schema = tables_rs.getString(2);
					String t_name = tables_rs.getString(3);
					String prev_schema = (String) table_schema_map.get(t_name);

					if (prev_schema == null) {
						table_schema_map.put(t_name, t_schema);
					} else if (!prev_schema.equals(t_schema)) {
						throw ErrorFactory.makeDriverJDBCException("TJ397", table, prev_schema, t_schema);
					}
				}
			} finally {
				// The tables result set is closed here even when TJ397 is thrown mid-loop.
				tables_rs.close();
			}
		}

		// The ambiguity check has already finished, so an unresolved table name fails before any
		// column query runs.
		Statement s = connection.createStatement();
		ResultSet rs = s.executeQuery(getBestRowIdentifierSQL(schema, table, nullable, true));

		// Fall back to all columns when no unique index column was found
		if (rs.isBeforeFirst() && rs.isLast()) {
			// Running a second query on the same Statement closes the first ResultSet, as JDBC
			// requires. The retry drops the unique-index join, so every column passing the type
			// and nullability filters is offered instead.
			rs = s.executeQuery(getBestRowIdentifierSQL(schema, table, nullable, false));
		}

		((TeraResultSet) rs).setMetadataRS(true);
		return rs;
	}

	/**
	 * Builds the best-row query for getBestRowIdentifier. Schema and table are compared with "="
	 * after UPPER and TRIM, so % and _ match only themselves here. A null schema or table adds no
	 * filter. SCOPE is always 2, which is the JDBC bestRowSession value, whatever scope the caller
	 * passed.
	 */
	private String getBestRowIdentifierSQL(String schema,
			String table,
			boolean nullable,
			boolean use_indices
			) {
		StringBuffer buf = new StringBuffer();
		String _schemaPattern = schema;
		String _tableNamePattern = table;

		if (schema != null) {
			_schemaPattern = _schemaPattern.replaceAll("'", "''");
		}

		if (table != null) {
			_tableNamePattern = _tableNamePattern.replaceAll("'", "''");
		}

		// use_indices restricts the columns to those of unique indices

		if (getDBCRelease() < R61) {
			// Releases below 61 take this branch, which has no UDTINFO join. DATA_TYPE and
			// TYPE_NAME are then derived from COLUMNTYPE alone.
			buf.append("SELECT CAST (2 AS SMALLINT) AS SCOPE,");

			buf.append(" TRIM (c.COLUMNNAME) AS COLUMN_NAME,");

			buf.append(" CAST (");
			buf.append(caseJDBCTypes("c.COLUMNTYPE", null)); //$NON-NLS-1$
			buf.append(" AS INTEGER) AS DATA_TYPE,");

			buf.append(" CAST (");
			buf.append(caseTeradataTypeNames("c.COLUMNTYPE", null)); //$NON-NLS-1$
			buf.append(" AS VARCHAR(100)) AS TYPE_NAME,");

			buf.append(" CAST (");
			buf.append(caseDisplaySize("c.COLUMNTYPE",
					"c.DECIMALTOTALDIGITS",
					"c.COLUMNLENGTH")); //$NON-NLS-1$
			buf.append(" AS INTEGER) AS COLUMN_SIZE,");

			buf.append(" CAST (NULL AS INTEGER) AS BUFFER_LENGTH,");

			buf.append(" CAST (c.DECIMALFRACTIONALDIGITS AS SMALLINT) AS DECIMAL_DIGITS,");

			buf.append(" CAST (");
			buf.append(bestRowNotPseudo); // bestRowNotPseudo interface constant
			buf.append(" AS SMALLINT) AS PSEUDO_COLUMN");

			buf.append(" FROM ");
			buf.append(dbc_columns);
			buf.append(" c");

			buf.append(", ");
			buf.append(dbc_tables);
			buf.append(" t");

			// The i alias exists only when use_indices is set. The i conditions in WHERE and
			// i.IndexType in ORDER BY must be added under the same flag, or the query refers to an
			// unknown table.
			buf.append(
					use_indices
					? new StringBuffer().append(", ").append(dbc_indices).append(" i").toString()
					: ""
					);

			buf.append(" WHERE c.DATABASENAME = t.DATABASENAME");
			buf.append(" AND c.TABLENAME = t.TABLENAME");
			buf.append(" AND t.TABLEKIND = 'T'");

			// Columns of type 'BO' and 'CO' are never offered as row identifiers, in either branch
			// or on the retry.
			buf.append(" AND c.COLUMNTYPE <> 'BO'");
			buf.append(" AND c.COLUMNTYPE <> 'CO'");

			// When use_indices is set, only columns that belong to an index with UniqueFlag 'Y'
			// qualify.
			buf.append(
					use_indices
					? " AND c.DATABASENAME = i.DATABASENAME AND c.TABLENAME = i.TABLENAME AND c.COLUMNNAME = i.COLUMNNAME AND i.UniqueFlag = 'Y'"
					: ""
					);

			// When nullable is false, only columns whose NULLABLE is 'N' remain. This filter also
			// applies to the fallback query.
			buf.append(
					nullable == false
					? " AND c.NULLABLE = 'N'"
					: ""
					);

			buf.append((_schemaPattern != null) ? " AND UPPER(TRIM(c.DATABASENAME)) = UPPER(TRIM('" + _schemaPattern
					+ "'))" : "");
			buf.append((_tableNamePattern != null) ? " AND UPPER(TRIM(c.TABLENAME)) = UPPER(TRIM('"
					+ _tableNamePattern + "'))" : "");

			buf.append(" ORDER BY");
			// Rows are grouped by index type first, then by table and column order. The leading
			// key exists only when the index table is joined.
			buf.append(use_indices ? " i.IndexType," : "");

			buf.append(" c.DATABASENAME, c.TABLENAME, c.COLUMNID");

		} else {
			// Newer releases also resolve user defined types through DBC.UDTINFO
			buf.append("SELECT DISTINCT");

			// DISTINCT collapses rows that the index and UDTINFO joins would otherwise repeat for
			// the same column.
			buf.append(" CAST (2 AS SMALLINT) AS SCOPE,");

			buf.append(" TRIM (c.COLUMNNAME) AS COLUMN_NAME,");

			buf.append(" CAST (");
			buf.append(caseJDBCTypes("c.COLUMNTYPE", "u.TYPEKIND")); //$NON-NLS-1$
			buf.append(" AS INTEGER) AS DATA_TYPE,");

			buf.append(" CAST (");
			buf.append(caseTeradataTypeNames("c.COLUMNTYPE", "c.COLUMNUDTNAME")); //$NON-NLS-1$
			buf.append(" AS VARCHAR(100)) AS TYPE_NAME,");

			buf.append(" CAST (");
			buf.append(caseDisplaySize("c.COLUMNTYPE",
					"c.DECIMALTOTALDIGITS",
					"c.COLUMNLENGTH")); //$NON-NLS-1$
			buf.append(" AS INTEGER) AS COLUMN_SIZE,");

			buf.append(" CAST (NULL AS INTEGER) AS BUFFER_LENGTH,");

			buf.append(" CAST (c.DECIMALFRACTIONALDIGITS AS SMALLINT) AS DECIMAL_DIGITS,");

			buf.append(" CAST (");
			buf.append(bestRowNotPseudo); // bestRowNotPseudo interface constant
			buf.append(" AS SMALLINT) AS PSEUDO_COLUMN");

			buf.append(" FROM ");
			buf.append(dbc_tables);
			buf.append(" t");

			buf.append(
					use_indices
					? new StringBuffer().append(", ").append(dbc_indices).append(" i").toString()
					: ""
					);

			buf.append(", ");
			buf.append(dbc_columns);
			buf.append(" c");

			// This is an outer join, so columns whose COLUMNUDTNAME matches no type name are kept,
			// with the u columns NULL. The ON clause may refer only to c and u, because t and i
			// come in through the comma list.
			buf.append(" LEFT OUTER JOIN DBC.UDTINFO u"); //$NON-NLS-1$
			buf.append(" ON c.COLUMNUDTNAME = u.TYPENAME"); //$NON-NLS-1$

			buf.append(" WHERE c.DATABASENAME = t.DATABASENAME"); //$NON-NLS-1$
			buf.append(" AND c.TABLENAME = t.TABLENAME");

			buf.append(" AND t.TABLEKIND = 'T'");

			buf.append(" AND c.COLUMNTYPE <> 'BO'");
			buf.append(" AND c.COLUMNTYPE <> 'CO'");

			buf.append(
					use_indices
					? " AND c.DATABASENAME = i.DATABASENAME AND c.TABLENAME = i.TABLENAME AND c.COLUMNNAME = i.COLUMNNAME AND i.UniqueFlag = 'Y'"
					: ""
					);

			buf.append(
					nullable == false
					? " AND c.NULLABLE = 'N'"
					: ""
					);

			buf.append((_schemaPattern != null) ? " AND UPPER(TRIM(c.DATABASENAME)) = UPPER(TRIM('" + _schemaPattern
					+ "'))" : "");
			buf.append((_tableNamePattern != null) ? " AND UPPER(TRIM(c.TABLENAME)) = UPPER(TRIM('"
					+ _tableNamePattern + "'))" : "");
			buf.append(" ORDER BY");
			buf.append(use_indices ? "  i.IndexType," : "");
			buf.append(" c.DATABASENAME, c.TABLENAME, c.COLUMNID");
		}

		return buf.toString();
	}

	/**
	 * Get a description of a table's columns that are automatically updated when any value in a row
	 * is updated. No such columns are reported; the result set is always empty.
	 * 
	 * <P>
	 * Each column description has the following columns:
	 * <OL>
	 * <LI><B>SCOPE</B> is not used
	 * <LI><B>COLUMN_NAME</B> String => column name
	 * <LI><B>DATA_TYPE</B> int => SQL data type from java.sql.Types
	 * <LI><B>TYPE_NAME</B> String => Data source dependent type name
	 * <LI><B>COLUMN_SIZE</B> int => precision
	 * <LI><B>BUFFER_LENGTH</B> int => length of column value in bytes
	 * <LI><B>DECIMAL_DIGITS</B> short => scale
	 * <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column like an Oracle ROWID
	 * <UL>
	 * <LI> versionColumnUnknown - may or may not be pseudo column
	 * <LI> versionColumnNotPseudo - is NOT a pseudo column
	 * <LI> versionColumnPseudo - is a pseudo column
	 * </UL>
	 * </OL>
	 * 
	 * @param catalog
	 *                   ignored
	 * @param schema
	 *                   ignored
	 * @param table
	 *                   ignored
	 * @exception SQLException
	 *                      if a database access error occurs
	 * @return ResultSet - each row is a column description.
	 */
	public ResultSet getVersionColumns(String catalog,
			String schema,
			String table) throws SQLException {
		String _schema = null;
		String _table = null;

		if (schema != null) {
			_schema = schema.replaceAll("'", "''");
		}

		if (table != null) {
			_table = table.replaceAll("'", "''");
		}

		// The query has no FROM. The NULL casts fix each column's name and type, and WHERE 1 = 2
		// keeps the result at zero rows.
		Statement s = connection.createStatement();
		// Empty result set with the expected columns
		ResultSet rs = s.executeQuery(" SELECT  CAST(NULL AS SMALLINT) AS SCOPE," + "  CAST(NULL AS VARCHAR(30))  "
				+ "AS COLUMN_NAME,"
				+ " CAST(NULL  AS INT) AS DATA_TYPE,"
				+ " CAST (NULL AS VARCHAR(30))  "
				+ "AS TYPE_NAME,"
				+ " CAST(NULL AS INT) AS COLUMN_SIZE,"
				+ " CAST ( NULL AS INT )  "
				+ "AS BUFFER_LENGTH,"
				+ " CAST ( NULL AS SMALLINT)  "
				+ "AS DECIMAL_DIGITS,"
				+ " CAST (NULL AS SMALLINT) AS PSEUDO_COLUMN  " + "WHERE 1 = 2 ");

		((TeraResultSet) rs).setMetadataRS(true);
		return rs;
	}

	/**
	 * Get a description of a table's primary key columns. They are ordered by TABLE_SCHEM,
	 * TABLE_NAME and KEY_SEQ.
	 * 
	 * <P>
	 * getPrimaryKeys Each primary key column description has the following columns:
	 * <OL>
	 * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
	 * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
	 * <LI><B>TABLE_NAME</B> String => table name
	 * <LI><B>COLUMN_NAME</B> String => column name
	 * <LI><B>KEY_SEQ</B> short => sequence number within primary key
	 * <LI><B>PK_NAME</B> String => primary key name (may be null)
	 * </OL>
	 * 
	 * @param catalog
	 *                   ignored
	 * @param schema
	 *                   a schema name; "" selects the current user's database
	 * @param table
	 *                   a table name
	 * @exception SQLException
	 *                      if a database access error occurs
	 * @return ResultSet - each row is a primary key column description
	 */
	public ResultSet getPrimaryKeys(String catalog,
			String schema,
			String table) throws SQLException {
		// Escape single quotes for use in SQL literals

		String _schema = null;
		String _table = null;

		if (schema != null) {
			_schema = schema.replaceAll("'", "''");
		}

		if (table != null) {
			_table = table.replaceAll("'", "''");
		}

		StringBuffer buf = new StringBuffer();
		buf.append("SELECT");
// write NULL, alias TABLE_CAT
		buf.append(" cast (null as varchar(30)) AS TABLE_CAT,");
// DATABASENAME AS TABLE_SCHEM,
		buf.append(" TRIM (DATABASENAME) AS TABLE_SCHEM,");

		buf.append(" TRIM (TABLENAME) AS TABLE_NAME,");

		buf.append(" TRIM (COLUMNNAME) AS COLUMN_NAME,");

		buf.append(" CAST (COLUMNPOSITION as SMALLINT) as KEY_SEQ,");

		buf.append(" TRIM (INDEXNAME) AS PK_NAME");

		buf.append(" FROM ");
		buf.append(dbc_indices);

		// Only index rows of type 'K' are reported. KEY_SEQ comes from COLUMNPOSITION.
		buf.append(" WHERE INDEXTYPE = 'K'");

		// A non-empty schema filters on that name. An empty schema filters on the current USER. A
		// null schema adds no filter, so keys from every database are returned.
		buf.append((_schema != null && !_schema.equals(""))
				? (" AND UPPER(TRIM(DATABASENAME)) = UPPER(TRIM('" + _schema + "'))") : "");
		buf.append((_schema != null && _schema.equals("")) ? (" AND UPPER(TRIM(DATABASENAME)) = UPPER(TRIM(USER))") : "");
		// A null or empty table adds no filter. Matching is exact after UPPER and TRIM, so
		// wildcards are not expanded.
		buf.append((_table != null && !_table.equals("")) ? (" AND UPPER(TRIM(TABLENAME)) = UPPER(TRIM('"
				+ _table
				+ "'))") : "");

		buf.append(" ORDER BY DATABASENAME, TABLENAME, COLUMNPOSITION");

		Statement s = connection.createStatement();
		ResultSet rs = s.executeQuery(buf.toString());

		((TeraResultSet) rs).setMetadataRS(true);
		return rs;
	}

	/**
	 * Get a description of the primary key columns that are referenced by a table's foreign key
	 * columns (the primary keys imported by a table). They are ordered by PKTABLE_CATALOG,
	 * PKTABLE_SCHEM, PKTABLE_NAME, and KEY_SEQ.
	 * 
	 * <P>
	 * Each primary key column description has the following columns:
	 * <OL>
	 * <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be null)
	 * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema (may be null)
	 * <LI><B>PKTABLE_NAME</B> String => primary key table name
	 * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
	 * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null) being exported (may
	 * be null)
	 * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null) being exported (may
	 * be null)
	 * <LI><B>FKTABLE_NAME</B> String => foreign key table name being exported
	 * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name being exported
	 * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
	 * <LI><B>UPDATE_RULE</B> short => What happens to foreign key when primary is updated:
	 * <UL>
	 * <LI> importedNoAction - do not allow update of primary key if it has been imported
	 * <LI> importedKeyCascade - change imported key to agree with primary key update
	 * <LI> importedKeySetNull - change imported key to NULL if its primary key has been updated
	 * <LI> importedKeySetDefault - change imported key to default values if its primary key has been
	 * updated
	 * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
	 * </UL>
	 * <LI><B>DELETE_RULE</B> short => What happens to the imported key when the primary key is
	 * deleted.
	 * <UL>
	 * <LI> importedKeyNoAction - do not allow delete of primary key if it has been imported
	 * <LI> importedKeyCascade - delete rows that import a deleted key
	 * <LI> importedKeySetNull - change imported key to NULL if its primary key has been deleted
	 * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
	 * <LI> importedKeySetDefault - change imported key to default if its primary key has been
	 * deleted
	 * </UL>
	 * <LI><B>FK_NAME</B> String => foreign key name (may be null)
	 * <LI><B>PK_NAME</B> String => primary key name (may be null)
	 * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key constraints be deferred
	 * until commit
	 * <UL>
	 * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
	 * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
	 * <LI> importedKeyNotDeferrable - see SQL92 for definition
	 * </UL>
	 * </OL>
	 * 
	 * @param catalog
	 *                   ignored
	 * @param schema
	 *                   a schema name
	 * @param table
	 *                   a table name
	 * @exception SQLException
	 *                      if a database access error occurs
	 * @return ResultSet - each row is a primary key column description
	 */
	public ResultSet getImportedKeys(String catalog,
			String schema,
			String table) throws SQLException {
		String _schemaPattern = null;
		String _tableNamePattern = null;

		if (schema != null) {
			_schemaPattern = schema.replaceAll("'", "''");
		}

		if (table != null) {
			_tableNamePattern = table.replaceAll("'", "''");
		}

		StringBuffer buf = new StringBuffer();

		buf.append("select");

		// KEY_SEQ is NULL in every row, so the last sort key does not separate columns of one key.
		buf.append(" cast (null as varchar(30)) as PKTABLE_CAT,"); // catalog

		buf.append(" trim (ParentDB) as PKTABLE_SCHEM,"); // .PKTABLE_SCHEMA

		buf.append(" trim (ParentTable) as PKTABLE_NAME,"); // .PKTABLE_NAME

		buf.append(" trim (ParentKeyColumn) as PKCOLUMN_NAME,"); // .PKCOLUMN_NAME

		buf.append(" cast (null as varchar(30)) as FKTABLE_CAT,"); // catalog

		buf.append(" trim (ChildDB) as FKTABLE_SCHEM,"); // .FKTABLE_SCHEMA

		buf.append(" trim (ChildTable) as FKTABLE_NAME,"); // .FKTABLE_NAME

		buf.append(" trim (ChildKeyColumn) as FKCOLUMN_NAME,"); // .FKCOLUMN_NAME

// write SMALLINT NULL
		buf.append(" cast (null as smallint) as KEY_SEQ,"); // KeyNo

		// 3 is the JDBC importedKeyNoAction value, and it is reported for every relationship
		// regardless of the stored rule.
		buf.append(" cast (3 as smallint) as UPDATE_RULE,"); // importedKeyNoAction.UPDATE_RULE

		buf.append(" cast (3 as smallint) as DELETE_RULE,"); // importedKeyNoAction.DELETE_RULE

		buf.append(" trim (IndexName) as FK_NAME,"); // .FK_NAME

		buf.append(" cast (null as varchar(30)) as PK_NAME,"); // .PK_NAME

		buf.append(" cast (null as smallint) as DEFERRABILITY"); // DEFERRABILITY

		buf.append(" from ");
		buf.append(dbc_allRiParents);

		// Filters apply to the child side, the table that imports the key. " where" appears only
		// if at least one filter is given, and " and" appears only between two filters.
		buf.append((_schemaPattern != null || _tableNamePattern != null) ? " where" : "");

		buf.append((_schemaPattern != null)
				? (" upper(trim(ChildDB)) = upper(trim('" + _schemaPattern + "'))") : "");

		buf.append(((_schemaPattern != null && _tableNamePattern != null) ? " and" : ""));

		buf.append((_tableNamePattern != null)
				? (" upper(trim(ChildTable)) = upper(trim('" + _tableNamePattern + "'))") : "");

		buf.append(" order by PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME, KEY_SEQ");

		Statement s = connection.createStatement();
		ResultSet rs = s.executeQuery(buf.toString());

		((TeraResultSet) rs).setMetadataRS(true);
		return rs;
	}

	/**
	 * Get a description of a foreign key columns that reference a table's primary key columns (the
	 * foreign keys exported by a table). They are ordered by FKTABLE_CATALOG, FKTABLE_SCHEM,
	 * FKTABLE_NAME, and KEY_SEQ.
	 * 
	 * <P>
	 * Each foreign key column description has the following columns:
	 * <OL>
	 * <LI><B>PKTABLE_CAT</B> String => primary key table catalog being imported (may be null)
	 * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema being imported (may be null)
	 * <LI><B>PKTABLE_NAME</B> String => primary key table name being imported
	 * <LI><B>PKCOLUMN_NAME</B> String => primary key column name being imported
	 * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
	 * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
	 * <LI><B>FKTABLE_NAME</B> String => foreign key table name
	 * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
	 * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
	 * <LI><B>UPDATE_RULE</B> short => What happens to foreign key when primary is updated:
	 * <UL>
	 * <LI> importedNoAction - do not allow update of primary key if it has been imported
	 * <LI> importedKeyCascade - change imported key to agree with primary key update
	 * <LI> importedKeySetNull - change imported key to NULL if its primary key has been updated
	 * <LI> importedKeySetDefault - change imported key to default values if its primary key has been
	 * updated
	 * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
	 * </UL>
	 * <LI><B>DELETE_RULE</B> short => What happens to the foreign key when primary is deleted.
	 * <UL>
	 * <LI> importedKeyNoAction - do not allow delete of primary key if it has been imported
	 * <LI> importedKeyCascade - delete rows that import a deleted key
	 * <LI> importedKeySetNull - change imported key to NULL if its primary key has been deleted
	 * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
	 * <LI> importedKeySetDefault - change imported key to default if its primary key has been
	 * deleted
	 * </UL>
	 * <LI><B>FK_NAME</B> String => foreign key name (may be null)
	 * <LI><B>PK_NAME</B> String => primary key name (may be null)
	 * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key constraints be deferred
	 * until commit
	 * <UL>
	 * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
	 * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
	 * <LI> importedKeyNotDeferrable - see SQL92 for definition
	 * </UL>
	 * </OL>
	 * 
	 * @param catalog
	 *                   ignored
	 * @param schema
	 *                   a schema name
	 * @param table
	 *                   a table name
	 * @exception SQLException
	 *                      if a database access error occurs
	 * @return ResultSet - each row is a foreign key column description
	 */
	public ResultSet getExportedKeys(String catalog,
			String schema,
			String table) throws SQLException {
		String _schemaPattern = null;
		String _tableNamePattern = null;

		if (schema != null) {
			_schemaPattern = schema.replaceAll("'", "''");
		}

		if (table != null) {
			_tableNamePattern = table.replaceAll("'", "''");
		}

		StringBuffer buf = new StringBuffer();

		buf.append("select");

		buf.append(" cast (null as varchar(30)) as PKTABLE_CAT,"); // catalog

		buf.append(" trim (ParentDB) as PKTABLE_SCHEM,"); // .PKTABLE_SCHEMA

		buf.append(" trim (ParentTable) as PKTABLE_NAME,"); // .PKTABLE_NAME

		buf.append(" trim (ParentKeyColumn) as PKCOLUMN_NAME,"); // .PKCOLUMN_NAME

		buf.append(" cast (null as varchar(30)) as FKTABLE_CAT,"); // catalog

		buf.append(" trim (ChildDB) as FKTABLE_SCHEM,"); // .FKTABLE_SCHEMA

		buf.append(" trim (ChildTable) as FKTABLE_NAME,"); // .FKTABLE_NAME

		buf.append(" trim (ChildKeyColumn) as FKCOLUMN_NAME,"); // .FKCOLUMN_NAME

// write SMALLINT NULL
		buf.append(" cast (null as smallint) as KEY_SEQ,"); // KeyNo

		buf.append(" cast (3 as smallint) as UPDATE_RULE,"); // importedKeyNoAction.UPDATE_RULE

		buf.append(" cast (3 as smallint) as DELETE_RULE,"); // importedKeyNoAction.DELETE_RULE

		buf.append(" trim (IndexName) as FK_NAME,"); // .FK_NAME

		buf.append(" cast (null as varchar(30)) as PK_NAME,"); // .PK_NAME

		buf.append(" cast (null as smallint) as DEFERRABILITY"); // DEFERRABILITY

		buf.append(" from ");
		buf.append(dbc_allRiParents);

		// Unlike getImportedKeys, filters here apply to the parent side, the table whose key is
		// referenced.
		buf.append((_schemaPattern != null || _tableNamePattern != null) ? " where" : "");

		buf.append((_schemaPattern != null)
				? (" upper(trim(ParentDB)) = upper(trim('" + _schemaPattern + "'))") : "");

		buf.append(((_schemaPattern != null && _tableNamePattern != null) ? " and" : ""));

		buf.append((_tableNamePattern != null)
				? (" upper(trim(ParentTable)) = upper(trim('" + _tableNamePattern + "'))") : "");

		buf.append(" order by FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ");

		Statement s = connection.createStatement();
		ResultSet rs = s.executeQuery(buf.toString());

		((TeraResultSet) rs).setMetadataRS(true);
		return rs;

	}

	/**
	 * Get a description of the foreign key columns in the foreign key table that reference the
	 * primary key columns of the primary key table (describe how one table imports another's key.)
	 * This should normally return a single foreign key/primary key pair (most tables only import a
	 * foreign key from a table once.) They are ordered by PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME,
	 * FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, and KEY_SEQ.
	 * 
	 * <P>
	 * Each foreign key column description has the following columns:
	 * <OL>
	 * <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be null)
	 * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema (may be null)
	 * <LI><B>PKTABLE_NAME</B> String => primary key table name
	 * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
	 * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be null) being exported (may
	 * be null)
	 * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null) being exported (may
	 * be null)
	 * <LI><B>FKTABLE_NAME</B> String => foreign key table name being exported
	 * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name being exported
	 * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
	 * <LI><B>UPDATE_RULE</B> short => What happens to foreign key when primary is updated:
	 * <UL>
	 * <LI> importedNoAction - do not allow update of primary key if it has been imported
	 * <LI> importedKeyCascade - change imported key to agree with primary key update
	 * <LI> importedKeySetNull - change imported key to NULL if its primary key has been updated
	 * <LI> importedKeySetDefault - change imported key to default values if its primary key has been
	 * updated
	 * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
	 * </UL>
	 * <LI><B>DELETE_RULE</B> short => What happens to the foreign key when primary is deleted.
	 * <UL>
	 * <LI> importedKeyNoAction - do not allow delete of primary key if it has been imported
	 * <LI> importedKeyCascade - delete rows that import a deleted key
	 * <LI> importedKeySetNull - change imported key to NULL if its primary key has been deleted
	 * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
	 * <LI> importedKeySetDefault - change imported key to default if its primary key has been
	 * deleted
	 * </UL>
	 * <LI><B>FK_NAME</B> String => foreign key name (may be null)
	 * <LI><B>PK_NAME</B> String => primary key name (may be null)
	 * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key constraints be deferred
	 * until commit
	 * <UL>
	 * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
	 * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
	 * <LI> importedKeyNotDeferrable - see SQL92 for definition
	 * </UL>
	 * </OL>
	 * 
	 * @param pCatalog
	 *                      ignored
	 * @param pSchema
	 *                      the schema name of the table that exports the key
	 * @param pTable
	 *                      the table name that exports the key
	 * @param fCatalog
	 *                      ignored
	 * @param fSchema
	 *                      the schema name of the table that imports the key
	 * @param fTable
	 *                      the table name that imports the key
	 * @exception SQLException
	 *                      if a database access error occurs
	 * @return ResultSet - each row is a foreign key column description
	 */
	public ResultSet getCrossReference(String pCatalog,
			String pSchema,
			String pTable,
			String fCatalog,
			String fSchema,
			String fTable
			) throws SQLException {
		String _pSchemaPattern = null;
		String _pTableNamePattern = null;
		String _fSchemaPattern = null;
		String _fTableNamePattern = null;

		if (pSchema != null) {
			_pSchemaPattern = pSchema.replaceAll("'", "''");
		}

		if (pTable != null) {
			_pTableNamePattern = pTable.replaceAll("'", "''");
		}

		if (fSchema != null) {
			_fSchemaPattern = fSchema.replaceAll("'", "''");
		}

		if (fTable != null) {
			_fTableNamePattern = fTable.replaceAll("'", "''");
		}

		StringBuffer buf = new StringBuffer();

		buf.append("select");

		buf.append(" cast (null as varchar(30)) as PKTABLE_CAT,"); // catalog

		buf.append(" trim (ParentDB) as PKTABLE_SCHEM,"); // .PKTABLE_SCHEMA

		buf.append(" trim (ParentTable) as PKTABLE_NAME,"); // .PKTABLE_NAME

		buf.append(" trim (ParentKeyColumn) as PKCOLUMN_NAME,"); // .PKCOLUMN_NAME

		buf.append(" cast (null as varchar(30)) as FKTABLE_CAT,"); // catalog

		buf.append(" trim (ChildDB) as FKTABLE_SCHEM,"); // .FKTABLE_SCHEMA

		buf.append(" trim (ChildTable) as FKTABLE_NAME,"); // .FKTABLE_NAME

		buf.append(" trim (ChildKeyColumn) as FKCOLUMN_NAME,"); // .FKCOLUMN_NAME

		buf.append(" cast (null as smallint) as KEY_SEQ,"); // KeyNo

		buf.append(" cast (3 as smallint) as UPDATE_RULE,"); // importedKeyNoAction.UPDATE_RULE

		buf.append(" cast (3 as smallint) as DELETE_RULE,"); // importedKeyNoAction.DELETE_RULE

		buf.append(" trim (IndexName) as FK_NAME,"); // .FK_NAME

		buf.append("  cast (null as varchar(30)) as PK_NAME,"); // .PK_NAME

		buf.append("  cast (null as smallint) as DEFERRABILITY"); // DEFERRABILITY

		buf.append(" from ");
		buf.append(dbc_allRiParents);

		// The WHERE keyword and connectors depend on which of the four filters are present. With
		// only fTable, the clause becomes " where  upper(trim(ChildTable)) = ...". With pSchema
		// and fTable, it becomes " where upper(trim(ParentDB)) = ... and  upper(trim(ChildTable))
		// = ...". With no filters there is no WHERE at all.
		buf.append((_pSchemaPattern != null || _pTableNamePattern != null) ? " where" : "");

		buf.append((_pSchemaPattern != null) ? " upper(trim(ParentDB)) = upper(trim('" + _pSchemaPattern + "'))" : "");

		buf.append(((_pSchemaPattern != null && _pTableNamePattern != null) ? " and" : ""));

		buf.append((_pTableNamePattern != null) ? " upper(trim(ParentTable)) = upper(trim('" + _pTableNamePattern
				+ "'))" : "");

		// " where " is opened here only when no parent filter opened it already and a child filter
		// follows.
		buf.append(((_pSchemaPattern == null
				&& _pTableNamePattern == null
				) ? ((_fSchemaPattern != null || _fTableNamePattern != null) ? " where " : "") : ""));

		// This joins the parent and child filter groups, and only when both groups are non-empty.
		buf
				.append(((_pSchemaPattern != null || _pTableNamePattern != null) ? ((_fSchemaPattern != null
						|| _fTableNamePattern != null) ? " and " : "") : ""));

		buf.append((_fSchemaPattern != null) ? " upper(trim(ChildDB)) = upper(trim('" + _fSchemaPattern + "'))" : "");

		buf.append(((_fSchemaPattern != null && _fTableNamePattern != null) ? " and " : ""));

		buf.append((_fTableNamePattern != null) ? " upper(trim(ChildTable)) = upper(trim('" + _fTableNamePattern
				+ "'))" : "");

		buf.append(
				" order by PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME," +
				" FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ"
				);

		Statement s = connection.createStatement();
		ResultSet rs = s.executeQuery(buf.toString());

		((TeraResultSet) rs).setMetadataRS(true);
		return rs;
	}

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
			if (getDBCRelease() < R3)
				rs.setNumberOfRows(V2DataTypesNo);
			else if (getDBCRelease() < R51)
				rs.setNumberOfRows(V2R3DataTypesNo);
		    else if(((TeraLocalConnection)connection).getTDSession().isLargeDecimalAndBigIntSupported())
		    	rs.setNumberOfRows(V2R62DataTypesAndBigIntNo);
			else if (getDBCRelease() < R61)
				rs.setNumberOfRows(V2R51DataTypesNo);
			else
				rs.setNumberOfRows(V2R61DataTypesNo);
			
			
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
        java.sql.Statement helpStmt = null;
        try
        {
            // Want to use HELP STATS as the default choice
			helprs = submitIndexInfo("HELP STATISTICS ", schema, table);
			
					
			// use stats info if we have it, otherwise use index info
			if (helprs != null)
			{
				helpStmt = helprs.getStatement();
				// set the number of rows to help suggest array size
				rs.setNumberOfRows(retrieveStatsInfo(helprs,schema, table, iir));	
			}
			else
			{
				helprs = submitIndexInfo("HELP INDEX ", schema, table);
				if (helprs != null)
					helpStmt = helprs.getStatement();
			    rs.setNumberOfRows(retrieveIndexInfo(helprs,schema, table, unique, approximate, iir));	
			}
        }
        finally
        {
	   		// The retrieve methods close helprs themselves on success. This close covers the
	   		// exception path, and closing an already closed JDBC ResultSet has no effect.
	   		try{if (helprs != null) helprs.close();}catch(SQLException se) {}
	   		try{if (helpStmt != null) helpStmt.close();}catch(SQLException se) {}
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
			
		java.sql.Statement stmt = null;
		try
		{
            stmt = connection.createStatement();
			helprs = stmt.executeQuery(tmp);
		}
		catch ( SQLException se ) // Just return null for these errors
		{
		    if (stmt != null) try { stmt.close(); } catch (SQLException ignore) { }
		    // These error codes make the method return null instead of throwing. A null result
		    // from HELP STATISTICS is what makes buildIndexInfo fall back to HELP INDEX. Every
		    // other code propagates to the caller.
		    if (se.getErrorCode() == TDAT_NOACCESS || se.getErrorCode() == TDAT_VIEWHASNOINDEXCOLUMN || se.getErrorCode() == TDAT_VIEWMADEUPOFSEVERALTABLES || se.getErrorCode() == TDAT_NOSTATSFORVOLATILETABLE || se.getErrorCode() == TDAT_NOSTATSCOLLECTED)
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
            	oridinal = 1;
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
        // Every row added is counted, including the row that opens each statistic.
        return indexInfoRows.getRowCount();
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
			if (se.getErrorCode() == TDAT_NOSTATSFORVOLATILETABLE) // can't do select count(*) on view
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
        sSqlString = (getDBCRelease() >= R61) ? 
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

    public Connection getConnection() throws SQLException
    {
        return connection;
    }

    public boolean supportsSavepoints() throws SQLException
    {
        return false;
    }

    public boolean supportsNamedParameters() throws SQLException
    {
        return false;
    }

    public boolean supportsMultipleOpenResults()
        throws SQLException
    {
        // The connection must be a TeraLocalConnection, or this cast throws ClassCastException.
        // The answer comes from the session's config response, not from a fixed value.
        return ((TeraLocalConnection)connection).getTDSession().getConfigResponse().getStatementPositioningSupport();
    }

    public boolean supportsGetGeneratedKeys()
        throws SQLException
    {
        if(((TeraLocalConnection)connection).getTDSession().generatedKeysSupported())
            return true;
        else
            return false;
    }

    public ResultSet getSuperTypes(String s, String s1, String s2)
        throws SQLException
    {
        s1 = null == s1 ? s1 : s1.replaceAll("'", "''");
        s2 = null == s2 ? s2 : s2.replaceAll("'", "''");
        // WHERE 1 = 0 returns zero rows while keeping the column names and types the JDBC API
        // expects for this call.
        ResultSet resultset = connection.createStatement().executeQuery("select cast(null as VARCHAR(30)) as TYPE_CAT, cast(null as VARCHAR(30)) as TYPE_SCHEM, cast(null as VARCHAR(30)) as TYPE_NAME, cast(null as VARCHAR(30)) as SUPERTYPE_CAT, cast(null as VARCHAR(30)) as SUPERTYPE_SCHEM, cast(null as VARCHAR(30)) as SUPERTYPE_NAME where 1 = 0");
        ((TeraResultSet)resultset).setMetadataRS(true);
        return resultset;
    }

    public ResultSet getSuperTables(String s, String s1, String s2)
        throws SQLException
    {
        s1 = null == s1 ? s1 : s1.replaceAll("'", "''");
        s2 = null == s2 ? s2 : s2.replaceAll("'", "''");
        ResultSet resultset = connection.createStatement().executeQuery("select cast(null as VARCHAR(30)) as TABLE_CAT, cast(null as VARCHAR(30)) as TABLE_SCHEM, cast(null as VARCHAR(30)) as TABLE_NAME, cast(null as VARCHAR(30)) as SUPERTABLE_NAME where 1 = 0");
        ((TeraResultSet)resultset).setMetadataRS(true);
        return resultset;
    }

    public ResultSet getAttributes(String s, String s1, String s2, String s3)
        throws SQLException
    {
        // Doubling single quotes lets each value sit inside a quoted SQL literal, so O'Brien
        // becomes O''Brien. The values are matched with LIKE after upper and trim, so % and _ in
        // them act as wildcards. A null argument adds no filter for that column.
        s1 = null == s1 ? s1 : s1.replaceAll("'", "''");
        s2 = null == s2 ? s2 : s2.replaceAll("'", "''");
        s3 = null == s3 ? s3 : s3.replaceAll("'", "''");
        Statement statement = connection.createStatement();
        // When getDBCRelease() is below 61, the query returns no rows (WHERE 1 = 0) but still has
        // the full getAttributes column layout. Otherwise it reads the dictionary views, keeping
        // only TableKind 'U' tables that pair with a UDTInfo row.
        String s4 = "";
        // ORDINAL_POSITION comes from ROW_NUMBER with no PARTITION BY, so the numbering runs
        // across every row of the result and does not restart for each type. The left outer join
        // brings in c2, the column behind a distinct type (u2.TypeKind = 'D') whose table name
        // equals the column's UDT name. It feeds SOURCE_DATA_TYPE and leaves it NULL when there is
        // no match.
        s4 = s4 + (getDBCRelease() < R61 ? "SELECT CAST(NULL AS VARCHAR(30)) AS TYPE_CAT, " + "CAST(NULL AS VARCHAR(30)) AS TYPE_SCHEM, " + "CAST(NULL AS VARCHAR(30)) AS TYPE_NAME, " + "CAST(NULL AS VARCHAR(30)) AS ATTR_NAME, " + "CAST(NULL AS INTEGER) AS DATA_TYPE, " + "CAST(NULL AS VARCHAR(30)) AS ATTR_TYPE_NAME, " + "CAST(NULL AS INTEGER) AS ATTR_SIZE, " + "CAST(NULL AS INTEGER) AS DECIMAL_DIGITS, " + "CAST(NULL AS INTEGER) AS NUM_PREC_RADIX, " + "CAST(NULL AS INTEGER) AS NULLABLE, " + "CAST(NULL AS VARCHAR(300)) AS REMARKS, " + "CAST(NULL AS VARCHAR(30)) AS ATTR_DEF, " + "CAST(NULL AS INTEGER) AS SQL_DATA_TYPE, " + "CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB, " + "CAST(NULL AS INTEGER) AS CHAR_OCTET_LENGTH, " + "CAST(NULL AS INTEGER) AS ORDINAL_POSITION, " + "CAST(NULL AS VARCHAR(3)) AS IS_NULLABLE, " + "CAST(NULL AS VARCHAR(30)) AS SCOPE_CATALOG, " + "CAST(NULL AS VARCHAR(30)) AS SCOPE_SCHEMA, " + "CAST(NULL AS VARCHAR(30)) AS SCOPE_TABLE, " + "CAST(NULL AS SMALLINT) AS SOURCE_DATA_TYPE " + "WHERE 1 = 0" : new StringBuffer().append("select distinct ").append("cast (null as varchar(30)) as TYPE_CAT, ").append("trim (c.DatabaseName) as TYPE_SCHEM, ").append("trim (c.TableName) as TYPE_NAME, ").append("trim (c.ColumnName) as ATTR_NAME, ").append("cast (").append(caseJDBCTypes("c.ColumnType", "u.TypeKind")).append(" as int) as DATA_TYPE,").append(" trim (").append(caseTeradataTypeNames("c.ColumnType", "c.ColumnUDTName")).append(") as ATTR_TYPE_NAME,").append(" cast (").append(caseDisplaySize("c.ColumnType", "c.DecimalTotalDigits", "c.ColumnLength")).append(" as int) as ATTR_SIZE,").append(" cast (c.DecimalFractionalDigits as int) as DECIMAL_DIGITS,").append(" cast (10 as int) as NUM_PREC_RADIX,").append(" cast (").append(caseAttributeNullable("c.Nullable")).append(" as int) as NULLABLE,").append(" cast (c.CommentString as varchar(256)) as REMARKS,").append(" trim (c.DefaultValue) as ATTR_DEF,").append(" cast (null as int) as SQL_DATA_TYPE,").append(" cast (null as int) as SQL_DATETIME_SUB,").append(" cast (").append(caseCharOctetLength("c.ColumnType", "c.ColumnLength")).append(" as int) as CHAR_OCTET_LENGTH,").append(" cast (ROW_NUMBER() OVER (order by TYPE_SCHEM ASC,").append(" TYPE_NAME ASC, ").append("ATTR_NAME ASC) as int) as ORDINAL_POSITION,").append(" trim (").append(caseIsNullable("c.Nullable")).append(") as IS_NULLABLE,").append(" cast (null as varchar(30)) as SCOPE_CATALOG,").append(" cast (null as varchar(30)) as SCOPE_SCHEMA,").append(" cast (null as varchar(30)) as SCOPE_TABLE,").append(" cast (").append(caseUDTSrcType1("c.ColumnType", "u.TypeKind", "c2.ColumnType")).append(" as smallint)").append(" as SOURCE_DATA_TYPE").append(" from ").append(dbc_tables).append(" t, ").append("DBC.UDTInfo u, ").append(dbc_columns).append(" c").append(" left outer join").append(" (").append(dbc_columns).append(" c2 ").append("join DBC.UDTInfo u2 ").append("on c2.TableName = ").append("u2.TypeName and ").append("u2.TypeKind = 'D')").append(" on c.columnUDTname = c2.tablename").append(" where (c.DatabaseName = t.DatabaseName").append(" and c.TableName = t.TableName").append(" and ((c.TableName = u.TypeName ").append("and c.columntype <> 'UT')").append(" or (c.columnUDTname = u.typename ").append("and c.columntype='UT'))").append(" and t.TableKind = 'U')").append(s1 != null ? (new StringBuffer()).append(" and upper(trim(c.DatabaseName)) ").append("like upper(trim('").append(s1).append("'))").toString() : "").append(s2 != null ? (new StringBuffer()).append(" and upper(trim(c.TableName)) ").append("like upper(trim('").append(s2).append("'))").toString() : "").append(s3 != null ? (new StringBuffer()).append(" and upper(trim(c.ColumnName)) ").append("like upper(trim('").append(s3).append("'))").toString() : "").append(" order by TYPE_SCHEM, TYPE_NAME, ORDINAL_POSITION").toString());
        ResultSet resultset = statement.executeQuery(s4);
        ((TeraResultSet)resultset).setMetadataRS(true);
        return resultset;
    }

    public boolean supportsResultSetHoldability(int i)
        throws SQLException
    {
        // 1 is ResultSet.HOLD_CURSORS_OVER_COMMIT, which is the only holdability reported as
        // supported and the one getResultSetHoldability returns.
        if(i == 1)
            return true;
        else
            return false;
    }

    public int getResultSetHoldability()
        throws SQLException
    {
        return 1;
    }

    public int getDatabaseMajorVersion()
        throws SQLException
    {
        return nDatabaseMajorVersion;
    }

    public int getDatabaseMinorVersion()
        throws SQLException
    {
        return nDatabaseMinorVersion;
    }

    public int getJDBCMajorVersion()
        throws SQLException
    {
        return 2;
    }

    public int getJDBCMinorVersion()
        throws SQLException
    {
        return 1;
    }

    public int getSQLStateType()
        throws SQLException
    {
        // 2 is the SQL:1999 SQLSTATE convention constant.
        return 2;
    }

    public boolean locatorsUpdateCopy()
        throws SQLException
    {
        return true;
    }

    public boolean supportsStatementPooling()
        throws SQLException
    {
        return false;
    }

    public String caseJDBCTypes(String s, String s1)
    {
        // The values are java.sql.Types codes. 'SZ' and 'TS' both give TIMESTAMP (93), and 'AT'
        // and 'TZ' both give TIME (92). For 'UT', the kind column chooses DISTINCT (2001) for 'D'
        // or STRUCT (2002) for 'S'. Any other code gives OTHER (1111).
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AT' THEN ").append(92).append(" WHEN 'BF' THEN ").append(-2).append(" WHEN 'BO' THEN ").append(2004).append(" WHEN 'BV' THEN ").append(-3).append(" WHEN 'CF' THEN ").append(1).append(" WHEN 'CO' THEN ").append(2005).append(" WHEN 'CV' THEN ").append(12).append(" WHEN 'D' THEN ").append(3).append(" WHEN 'DA' THEN ").append(91).append(" WHEN 'F' THEN ").append(6).append(" WHEN 'I1' THEN ").append(-6).append(" WHEN 'I2' THEN ").append(5).append(" WHEN 'I' THEN ").append(4).append(" WHEN 'SZ' THEN ").append(93).append(" WHEN 'TS' THEN ").append(93).append(" WHEN 'TZ' THEN ").append(92).append(" WHEN 'UT' THEN ").append("(CASE ").append(s1).append(" WHEN 'D' THEN ").append(2001).append(" WHEN 'S' THEN ").append(2002).append(" ELSE ").append(1111).append(" END)").append(" ELSE ").append(1111).append(" END)").toString();
    }

    public String caseUDTSQLTypes(String s)
    {
        return (new StringBuffer()).append(" (CASE ").append(s).append(" WHEN 'D' THEN ").append(2001).append(" WHEN 'S' THEN ").append(2002).append(" END) ").toString();
    }

    public String caseUDTSrcType1(String s, String s1, String s2)
    {
        // caseJDBCTypes is called with a null kind, and StringBuffer appends null as the text
        // "null". The nested UT branch therefore compares against SQL NULL and falls to 1111. Only
        // non-UT source columns get a specific code.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'UT' THEN ").append("(CASE ").append(s1).append(" WHEN 'D' THEN ").append(caseJDBCTypes(s2, null)).append(" ELSE NULL END)").append(" ELSE NULL END)").toString();
    }

    public String caseUDTSrcType2(String s, String s1)
    {
        return (new StringBuffer()).append(" (CASE ").append(s).append("  WHEN ").append("'D' THEN ").append(caseJDBCTypes(s1, null)).append("  ELSE NULL").append(" END) ").toString();
    }

    public String caseAttributeNullable(String s)
    {
        // Any flag other than 'Y' or 'N', including NULL, gives 2.
        return (new StringBuffer()).append(" (CASE ").append(s).append("  WHEN 'Y' THEN ").append(1).append("  WHEN 'N' THEN ").append(0).append("  ELSE ").append(2).append(" END) ").toString();
    }

    public String caseIsNullable(String s)
    {
        // An unknown flag yields an empty string here, while caseYesNo yields NULL.
        return (new StringBuffer()).append(" (CASE ").append(s).append("  WHEN 'Y' THEN 'YES'").append("  WHEN 'N' THEN 'NO'").append("  ELSE ''").append(" END) ").toString();
    }

    public String caseCharOctetLength(String s, String s1)
    {
        // Only 'CF' and 'CV' report an octet length, which is the column length. Every other type
        // gives NULL.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'CF' THEN ").append(s1).append(" WHEN 'CV' THEN ").append(s1).append(" ELSE NULL").append(" END)").toString();
    }

    public String buildTypeString(int ai[])
    {
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        String s = "";
        if(ai == null)
        {
            flag = true;
            flag1 = true;
        } else
        {
            // A null array selects both distinct and structured kinds. Codes other than 2001 and
            // 2002 are ignored by the filter, and duplicates change nothing.
            for(int i = 0; i < ai.length; i++)
                if(ai[i] == 2001)
                    flag = true;
                else
                if(ai[i] == 2002)
                    flag1 = true;
                else
                    flag2 = true;

        }
        if(flag && !flag1)
            s = s + "u.TypeKind = 'D'";
        if(!flag && flag1)
            s = s + "u.TypeKind = 'S'";
        if(flag && flag1)
            s = s + "(u.TypeKind = 'D' or u.TypeKind = 'S')";
        // This branch is reached for an empty array or one with neither 2001 nor 2002. The
        // condition can match neither 'D' nor 'S' rows.
        if(!flag && !flag1)
            s = s + "u.TypeKind = ''";
        return s;
    }

    public String caseJavaClassNames(String s)
    {
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AT' THEN ").append("'java.sql.Time'").append(" WHEN 'BO' THEN ").append("'java.sql.Blob'").append(" WHEN 'CF' THEN ").append("'java.lang.String'").append(" WHEN 'CO' THEN ").append("'java.sql.Clob'").append(" WHEN 'CV' THEN ").append("'java.lang.String'").append(" WHEN 'D'  THEN ").append("'java.math.BigDecimal'").append(" WHEN 'DA' THEN ").append("'java.sql.Date'").append(" WHEN 'F'  THEN ").append("'java.lang.Double'").append(" WHEN 'I1' THEN ").append("'java.lang.Integer'").append(" WHEN 'I2' THEN ").append("'java.lang.Integer'").append(" WHEN 'I'  THEN ").append("'java.lang.Integer'").append(" WHEN 'SZ' THEN ").append("'java.sql.Timestamp'").append(" WHEN 'TS' THEN ").append("'java.sql.Timestamp'").append(" WHEN 'TZ' THEN ").append("'java.sql.Time'").append(" ELSE NULL END)").toString();
    }

    public String caseTeradataTypeNames(String s, String s1)
    {
        // Both column expressions are inserted as raw SQL text. 'UT' gives the UDT name prefixed
        // with SYSUDTLIB., and an unlisted code falls back to the trimmed code itself.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AT' THEN ").append("'TIME'").append(" WHEN 'BF' THEN ").append("'BYTE'").append(" WHEN 'BO' THEN ").append("'BLOB'").append(" WHEN 'BV' THEN ").append("'VARBYTE'").append(" WHEN 'CF' THEN ").append("'CHAR'").append(" WHEN 'CO' THEN ").append("'CLOB'").append(" WHEN 'CV' THEN ").append("'VARCHAR'").append(" WHEN 'D' THEN ").append("'DECIMAL'").append(" WHEN 'DA' THEN ").append("'DATE'").append(" WHEN 'DH' THEN ").append("'INTERVAL DAY TO HOUR'").append(" WHEN 'DM' THEN ").append("'INTERVAL DAY TO MINUTE'").append(" WHEN 'DS' THEN ").append("'INTERVAL DAY TO SECOND'").append(" WHEN 'DY' THEN ").append("'INTERVAL DAY'").append(" WHEN 'F' THEN ").append("'FLOAT'").append(" WHEN 'GF' THEN ").append("'GRAPHIC'").append(" WHEN 'GV' THEN ").append("'VARGRAPHIC'").append(" WHEN 'HM' THEN ").append("'INTERVAL HOUR TO MINUTE'").append(" WHEN 'HR' THEN ").append("'INTERVAL HOUR'").append(" WHEN 'HS' THEN ").append("'INTERVAL HOUR TO SECOND'").append(" WHEN 'I1' THEN ").append("'BYTEINT'").append(" WHEN 'I2' THEN ").append("'SMALLINT'").append(" WHEN 'I' THEN ").append("'INTEGER'").append(" WHEN 'MI' THEN ").append("'INTERVAL MINUTE'").append(" WHEN 'MO' THEN ").append("'INTERVAL MONTH'").append(" WHEN 'MS' THEN ").append("'INTERVAL MINUTE TO SECOND'").append(" WHEN 'SC' THEN ").append("'INTERVAL SECOND'").append(" WHEN 'SZ' THEN ").append("'TIMESTAMP WITH TIME ZONE'").append(" WHEN 'TS' THEN ").append("'TIMESTAMP'").append(" WHEN 'TZ' THEN ").append("'TIME WITH TIME ZONE'").append(" WHEN 'YM' THEN ").append("'INTERVAL YEAR TO MONTH'").append(" WHEN 'YR' THEN ").append("'INTERVAL YEAR'").append(" WHEN 'UT' THEN ").append("'SYSUDTLIB.' || ").append(s1).append(" ELSE TRIM (").append(s).append(") END)").toString();
    }

    public String caseDisplaySize(String s, String s1, String s2)
    {
        // These are fixed widths for the integer, float and date codes. For example, 'I2' gives 5.
        // 'D' uses the total decimal digits, and every other code uses the stored column length.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'I1' THEN  3").append(" WHEN 'I2' THEN  5").append(" WHEN 'I'  THEN 10").append(" WHEN 'F'  THEN 15").append(" WHEN 'DA' THEN 10").append(" WHEN 'D' THEN ").append(s1).append(" ELSE ").append(s2).append(" END)").toString();
    }

    public String casePrivilegeName(String s)
    {
        // Both 'R' and 'S' map to SELECT. An unlisted code is returned trimmed rather than as
        // NULL.
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'AE' THEN 'ALTER EXTERNAL PROCEDURE'").append(" WHEN 'AF' THEN 'ALTER FUNCTION'").append(" WHEN 'AN' THEN 'ANY PRIVILEGE'").append(" WHEN 'AP' THEN 'ALTER PROCEDURE'").append(" WHEN 'AS' THEN 'ABORT SESSION'").append(" WHEN 'CA' THEN 'CREATE AUTHORIZATION'").append(" WHEN 'CD' THEN 'CREATE DATABASE'").append(" WHEN 'CE' THEN 'CREATE EXTERNAL PROCEDURE'").append(" WHEN 'CF' THEN 'CREATE FUNCTION'").append(" WHEN 'CG' THEN 'CREATE TRIGGER'").append(" WHEN 'CM' THEN 'CREATE MACRO'").append(" WHEN 'CO' THEN 'CREATE PROFILE'").append(" WHEN 'CP' THEN 'CHECKPOINT'").append(" WHEN 'CR' THEN 'CREATE ROLE'").append(" WHEN 'CT' THEN 'CREATE TABLE'").append(" WHEN 'CU' THEN 'CREATE USER'").append(" WHEN 'CV' THEN 'CREATE VIEW'").append(" WHEN 'D'  THEN 'DELETE'").append(" WHEN 'DA' THEN 'DROP AUTHORIZATION'").append(" WHEN 'DD' THEN 'DROP DATABASE'").append(" WHEN 'DF' THEN 'DROP FUNCTION'").append(" WHEN 'DG' THEN 'DROP TRIGGER'").append(" WHEN 'DM' THEN 'DROP MACRO'").append(" WHEN 'DO' THEN 'DROP PROFILE'").append(" WHEN 'DP' THEN 'DUMP'").append(" WHEN 'DR' THEN 'DROP ROLE'").append(" WHEN 'DT' THEN 'DROP TABLE'").append(" WHEN 'DU' THEN 'DROP USER'").append(" WHEN 'DV' THEN 'DROP VIEW'").append(" WHEN 'E'  THEN 'EXECUTE MACRO'").append(" WHEN 'EF' THEN 'EXECUTE FUNCTION'").append(" WHEN 'I'  THEN 'INSERT'").append(" WHEN 'IX' THEN 'INDEX'").append(" WHEN 'HR' THEN 'HUT RELEASE LOCK'").append(" WHEN 'MR' THEN 'MONITOR RESOURCE'").append(" WHEN 'MS' THEN 'MONITOR SESSION'").append(" WHEN 'PC' THEN 'CREATE PROCEDURE'").append(" WHEN 'PD' THEN 'DROP PROCEDURE'").append(" WHEN 'PE' THEN 'EXECUTE PROCEDURE'").append(" WHEN 'R'  THEN 'SELECT'").append(" WHEN 'RF' THEN 'REFERENCE'").append(" WHEN 'RS' THEN 'RESTORE'").append(" WHEN 'S'  THEN 'SELECT'").append(" WHEN 'SS' THEN 'SET SESSION RATE'").append(" WHEN 'SR' THEN 'SET RESOURCE RATE'").append(" WHEN 'U'  THEN 'UPDATE'").append(" WHEN 'UU' THEN 'UDT USAGE'").append(" WHEN 'UT' THEN 'UDT TYPE'").append(" WHEN 'UM' THEN 'UDT METHOD'").append(" WHEN 'WL' THEN 'WRITE LOCK'").append(" ELSE TRIM (").append(s).append(") END)").toString();
    }

    public String caseYesNo(String s)
    {
        return (new StringBuffer()).append("(CASE ").append(s).append(" WHEN 'Y' THEN 'YES'").append(" WHEN 'N' THEN 'NO'").append(" ELSE NULL END)").toString();
    }

    // JDBC 4 methods

    private SQLException notSupported(String method)
    {
        return new java.sql.SQLFeatureNotSupportedException(ComUtil.ERROR_PREFIX
                + ErrorMessage.Format2(ErrorMessage.messages.getString("TJ215"), "TeraDatabaseMetaData", method));
    }

    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException
    {
        return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        if (schemaPattern == null)
            return getSchemas();
        java.sql.PreparedStatement stmt = connection.prepareStatement(
                        " SELECT  TRIM(DATABASENAME) AS TABLE_SCHEM" +
                        ",  CAST(null AS varchar(30))  AS TABLE_CATALOG " +
                        "  FROM " + dbc_databases +
                        " WHERE DATABASENAME LIKE ?" +
                        " ORDER BY DATABASENAME");
        stmt.setString(1, schemaPattern);
        ResultSet rs = stmt.executeQuery();
        ((TeraResultSet)rs).setMetadataRS(true);
        return rs;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        return false;
    }

    public ResultSet getClientInfoProperties() throws SQLException
    {
        throw notSupported("getClientInfoProperties");
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
    {
        throw notSupported("getFunctions");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
                                        String columnNamePattern) throws SQLException
    {
        throw notSupported("getFunctionColumns");
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
                                      String columnNamePattern) throws SQLException
    {
        throw notSupported("getPseudoColumns");
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException(ComUtil.ERROR_PREFIX + getClass().getName() + " does not wrap " + iface.getName(), "HY000");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
