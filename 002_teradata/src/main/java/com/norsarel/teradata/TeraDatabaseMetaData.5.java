package com.norsarel.teradata;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers DatabaseMetaData calls by building SQL against the DBC dictionary views and running it
 * on the owning connection. Catalog arguments are ignored, and TABLE_CAT is always NULL.
 */
public class TeraDatabaseMetaData implements DatabaseMetaData {

	/**
	 * This must be assigned before any query method runs; otherwise createStatement throws
	 * NullPointerException.
	 */
	private TeraConnection connection = null;

	/**
	 * These dictionary view names are shared by every query builder in this class, so a change
	 * here affects all of them at once.
	 */
	private String dbc_tables = "DBC.TABLES";

	private String dbc_columns = "DBC.COLUMNS";

	private String dbc_allRights = "DBC.AllRights";

	private String dbc_indices = "DBC.INDICES";

	private String dbc_allRiParents = "DBC.All_RI_Parents";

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

		if (getDBCRelease() < 61) {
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

}
