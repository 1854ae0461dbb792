package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
}
