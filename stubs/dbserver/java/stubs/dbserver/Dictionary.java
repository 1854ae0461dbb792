// Stand-in for the database's data dictionary: the DBC views the driver reads (DBC.Databases,
// Tables, Columns, Indices, AllRights, All_RI_Parents, their X variants, UDTInfo, UDFInfo and
// UDTTransform) as H2 views over H2's own INFORMATION_SCHEMA, so that what a user created is what
// they show; the HELP TABLE / COLUMN / INDEX / STATISTICS statements answered from those views, and
// HELP SESSION from what the session's logon recorded;
// and the dialect phrases of the dictionary queries (LOCKING ... FOR ACCESS, (TITLE '...'), USER,
// DATABASE, select-list names in a window's ORDER BY) turned into H2's SQL before H2 runs the text.
package stubs.dbserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Dictionary
{
	private Dictionary() {}

	/** The dictionary's type code of an H2 column (ColumnType), from INFORMATION_SCHEMA.COLUMNS. */
	private static final String TYPE_CODE = "CASE DATA_TYPE WHEN 'INTEGER' THEN 'I' WHEN 'SMALLINT' THEN 'I2'"
			+ " WHEN 'TINYINT' THEN 'I1' WHEN 'BOOLEAN' THEN 'I1' WHEN 'BIGINT' THEN 'I8' WHEN 'DOUBLE PRECISION' THEN 'F'"
			+ " WHEN 'REAL' THEN 'F' WHEN 'NUMERIC' THEN 'D' WHEN 'DECIMAL' THEN 'D' WHEN 'DECFLOAT' THEN 'D'"
			+ " WHEN 'CHARACTER' THEN 'CF' WHEN 'CHARACTER LARGE OBJECT' THEN 'CO' WHEN 'BINARY' THEN 'BF'"
			+ " WHEN 'BINARY VARYING' THEN 'BV' WHEN 'BINARY LARGE OBJECT' THEN 'BO' WHEN 'DATE' THEN 'DA'"
			+ " WHEN 'TIME' THEN 'AT' WHEN 'TIME WITH TIME ZONE' THEN 'TZ' WHEN 'TIMESTAMP' THEN 'TS'"
			+ " WHEN 'TIMESTAMP WITH TIME ZONE' THEN 'SZ' ELSE 'CV' END";

	/**
	 * The schema whose tables stand for the stored procedures (Procedures): table "database.procedure",
	 * a column a parameter of its declared type, the column's comment its mode (I, O or B).
	 */
	static final String PROCEDURES = "SPPARAMETERS";
	private static final String PROCEDURE_DATABASE = "LEFT(TABLE_NAME, LOCATE('.', TABLE_NAME) - 1)",
			PROCEDURE_NAME = "SUBSTRING(TABLE_NAME, LOCATE('.', TABLE_NAME) + 1)";

	/**
	 * Name and body of each view. Lengths follow the server's wire (Wire.column): bytes for numbers,
	 * characters for character and time types; character columns are LATIN (CharType 1).
	 */
	private static final String[][] VIEWS = {
		{ "Databases", "SELECT SCHEMA_NAME AS DatabaseName FROM INFORMATION_SCHEMA.SCHEMATA"
				+ " WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', '" + PROCEDURES + "')" },
		{ "Tables", "SELECT TABLE_SCHEMA AS DatabaseName, TABLE_NAME AS TableName,"
				+ " CASE TABLE_TYPE WHEN 'VIEW' THEN 'V' ELSE 'T' END AS TableKind, REMARKS AS CommentString"
				+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', '" + PROCEDURES + "')"
				+ " UNION ALL SELECT " + PROCEDURE_DATABASE + ", " + PROCEDURE_NAME + ", 'P', REMARKS FROM INFORMATION_SCHEMA.TABLES"
				+ " WHERE TABLE_SCHEMA = '" + PROCEDURES + "'"
				+ " UNION ALL SELECT ROUTINE_SCHEMA, ROUTINE_NAME, CASE ROUTINE_TYPE WHEN 'PROCEDURE' THEN 'P' ELSE 'F' END,"
				+ " REMARKS FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA <> 'INFORMATION_SCHEMA'"
				+ " UNION ALL SELECT DOMAIN_SCHEMA, DOMAIN_NAME, 'U', REMARKS FROM INFORMATION_SCHEMA.DOMAINS" },
		{ "Columns", "SELECT DatabaseName, TableName, ColumnName, ColumnType,"
				+ " CAST(CASE ColumnType WHEN 'I' THEN 4 WHEN 'I2' THEN 2 WHEN 'I1' THEN 1 WHEN 'I8' THEN 8 WHEN 'F' THEN 8"
				+ " WHEN 'DA' THEN 4 WHEN 'D' THEN CASE WHEN p <= 2 THEN 1 WHEN p <= 4 THEN 2 WHEN p <= 9 THEN 4 WHEN p <= 18 THEN 8 ELSE 16 END"
				+ " WHEN 'AT' THEN 8 + f WHEN 'TZ' THEN 14 + f WHEN 'TS' THEN 19 + f WHEN 'SZ' THEN 25 + f"
				+ " ELSE LEAST(n, 2147483647) END AS INTEGER) AS ColumnLength,"
				+ " CASE WHEN ColumnType = 'D' THEN p END AS DecimalTotalDigits,"
				+ " CASE WHEN ColumnType = 'D' THEN s WHEN ColumnType IN ('AT', 'TZ', 'TS', 'SZ') THEN t END AS DecimalFractionalDigits,"
				+ " Nullable, DefaultValue, CommentString, ColumnId, ColumnUDTName, SPParameterType,"
				+ " CASE WHEN ColumnType IN ('CF', 'CV', 'CO') THEN 1 ELSE 0 END AS CharType"
				+ " FROM (SELECT CASE TABLE_SCHEMA WHEN '" + PROCEDURES + "' THEN " + PROCEDURE_DATABASE + " ELSE TABLE_SCHEMA END AS DatabaseName,"
				+ " CASE TABLE_SCHEMA WHEN '" + PROCEDURES + "' THEN " + PROCEDURE_NAME + " ELSE TABLE_NAME END AS TableName,"
				+ " COLUMN_NAME AS ColumnName, "
				+ TYPE_CODE + " AS ColumnType, CHARACTER_MAXIMUM_LENGTH AS n, NUMERIC_PRECISION AS p, NUMERIC_SCALE AS s,"
				+ " DATETIME_PRECISION AS t, CASE WHEN DATETIME_PRECISION > 0 THEN DATETIME_PRECISION + 1 ELSE 0 END AS f,"
				+ " CASE IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END AS Nullable, COLUMN_DEFAULT AS DefaultValue,"
				+ " CASE WHEN TABLE_SCHEMA <> '" + PROCEDURES + "' THEN REMARKS END AS CommentString, ORDINAL_POSITION AS ColumnId,"
				+ " DOMAIN_NAME AS ColumnUDTName, CASE TABLE_SCHEMA WHEN '" + PROCEDURES + "' THEN CAST(REMARKS AS CHAR(1)) END AS SPParameterType"
				+ " FROM (SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION,"
				+ " NUMERIC_SCALE, DATETIME_PRECISION, IS_NULLABLE, COLUMN_DEFAULT, REMARKS, ORDINAL_POSITION, DOMAIN_NAME"
				+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
				// a distinct type (a domain) is a type row in Tables with its one value as its column
				+ " UNION ALL SELECT DOMAIN_SCHEMA, DOMAIN_NAME, DOMAIN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION,"
				+ " NUMERIC_SCALE, DATETIME_PRECISION, 'YES', DOMAIN_DEFAULT, REMARKS, 1, NULL FROM INFORMATION_SCHEMA.DOMAINS) x) c" },
		// K primary key, U unique, S other (secondary) index; one row per index column
		{ "Indices", "SELECT c.TABLE_SCHEMA AS DatabaseName, c.TABLE_NAME AS TableName, c.INDEX_NAME AS IndexName,"
				+ " CASE i.INDEX_TYPE_NAME WHEN 'PRIMARY KEY' THEN 'K' WHEN 'UNIQUE INDEX' THEN 'U' ELSE 'S' END AS IndexType,"
				+ " CASE WHEN c.IS_UNIQUE THEN 'Y' ELSE 'N' END AS UniqueFlag, c.COLUMN_NAME AS ColumnName,"
				+ " c.ORDINAL_POSITION AS ColumnPosition FROM INFORMATION_SCHEMA.INDEX_COLUMNS c JOIN INFORMATION_SCHEMA.INDEXES i"
				+ " ON i.INDEX_SCHEMA = c.INDEX_SCHEMA AND i.INDEX_NAME = c.INDEX_NAME WHERE c.TABLE_SCHEMA <> 'INFORMATION_SCHEMA'" },
		// rights granted in H2, and the rights the owner of a database holds on its tables
		{ "AllRights", "SELECT GRANTEE AS UserName, TABLE_SCHEMA AS DatabaseName, TABLE_NAME AS TableName, 'All' AS ColumnName,"
				+ " CASE PRIVILEGE_TYPE WHEN 'SELECT' THEN 'R' WHEN 'INSERT' THEN 'I' WHEN 'UPDATE' THEN 'U' WHEN 'DELETE' THEN 'D'"
				+ " ELSE PRIVILEGE_TYPE END AS AccessRight, CASE IS_GRANTABLE WHEN 'YES' THEN 'Y' ELSE 'N' END AS GrantAuthority,"
				+ " COALESCE(GRANTOR, TABLE_SCHEMA) AS GrantorName FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES"
				+ " UNION ALL SELECT TABLE_SCHEMA, TABLE_SCHEMA, TABLE_NAME, 'All', r.AccessRight, 'Y', TABLE_SCHEMA"
				+ " FROM INFORMATION_SCHEMA.TABLES, (VALUES ('R'), ('I'), ('U'), ('D')) r(AccessRight)"
				+ " WHERE TABLE_SCHEMA NOT IN ('INFORMATION_SCHEMA', '" + PROCEDURES + "')" },
		{ "All_RI_Parents", "SELECT r.CONSTRAINT_NAME AS IndexName, c.TABLE_SCHEMA AS ChildDB, c.TABLE_NAME AS ChildTable,"
				+ " c.COLUMN_NAME AS ChildKeyColumn, p.TABLE_SCHEMA AS ParentDB, p.TABLE_NAME AS ParentTable,"
				+ " p.COLUMN_NAME AS ParentKeyColumn FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r"
				+ " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE c ON c.CONSTRAINT_SCHEMA = r.CONSTRAINT_SCHEMA"
				+ " AND c.CONSTRAINT_NAME = r.CONSTRAINT_NAME JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE p"
				+ " ON p.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA AND p.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME"
				+ " AND p.ORDINAL_POSITION = c.POSITION_IN_UNIQUE_CONSTRAINT" },
		// H2's domains are its distinct types; it has no structured types and no transforms
		{ "UDTInfo", "SELECT DOMAIN_NAME AS TypeName, 'D' AS TypeKind FROM INFORMATION_SCHEMA.DOMAINS" },
		{ "UDFInfo", "SELECT ROUTINE_NAME AS FunctionName, SPECIFIC_NAME AS FunctionId FROM INFORMATION_SCHEMA.ROUTINES"
				+ " WHERE ROUTINE_TYPE = 'FUNCTION'" },
		{ "UDTTransform", "SELECT SPECIFIC_NAME AS FromSQLRoutineId FROM INFORMATION_SCHEMA.ROUTINES WHERE FALSE" },
	};

	/** The views that USEXVIEWS=ON names, each the same as its plain view. */
	private static final String[] X_VIEWS = { "Databases", "Tables", "Columns", "Indices", "AllRights", "All_RI_Parents" };

	/** Creates the DBC database and its views in a new server's H2 database. */
	static void create(Connection db) throws SQLException
	{
		// the dictionary queries order a SELECT DISTINCT by columns they do not select
		org.h2.engine.Mode.getRegular().allowUnrelatedOrderByExpressionsInDistinctQueries = true;
		try (Statement st = db.createStatement())
		{
			st.execute("CREATE SCHEMA IF NOT EXISTS DBC");
			st.execute("CREATE SCHEMA IF NOT EXISTS " + PROCEDURES);
			for (String[] view : VIEWS)
				st.execute("CREATE VIEW DBC." + view[0] + " AS " + view[1]);
			for (String view : X_VIEWS)
				st.execute("CREATE VIEW DBC." + view + "X AS SELECT * FROM DBC." + view);
		}
	}

	/**
	 * Records a stored procedure in the dictionary (as PROCEDURES describes), replacing an earlier
	 * one of the name; parameters are {name, declared type, mode IN, OUT or INOUT}.
	 */
	static void procedure(Connection db, String key, List<String[]> parameters) throws SQLException
	{
		String table = PROCEDURES + ".\"" + key.replace("\"", "\"\"") + '"';
		StringBuilder columns = new StringBuilder();
		for (String[] p : parameters)
			columns.append(columns.length() == 0 ? "" : ", ").append(DbServer.quote(p[0])).append(' ').append(p[1]);
		try (Statement st = db.createStatement())
		{
			st.execute("DROP TABLE IF EXISTS " + table);
			st.execute("CREATE TABLE " + table + " (" + columns + ")");
			for (String[] p : parameters)
				st.execute("COMMENT ON COLUMN " + table + "." + DbServer.quote(p[0]) + " IS '"
						+ (p[2].equals("INOUT") ? 'B' : p[2].charAt(0)) + "'");
		}
	}

	/**
	 * Records the logged-on user for USER in the session's SQL, and the session's transaction
	 * semantics and character set for HELP SESSION.
	 */
	static void logon(Connection db, String user, boolean ansi, String charset) throws SQLException
	{
		String[][] values = { { "LOGON_USER", user }, { "TRANSACTION_SEMANTICS", ansi ? "ANSI" : "TERA" },
			{ "CHARACTER_SET", charset } };
		for (String[] v : values)
			try (PreparedStatement ps = db.prepareStatement("SET @" + v[0] + " = ?"))
			{
				ps.setString(1, v[1]);
				ps.execute();
			}
	}

	// ------------------------------------------------------------------ dialect

	private static final String NAME = "(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)";
	private static final Pattern LOCKING = Pattern.compile("(?is)\\s*LOCK(?:ING)?\\s+(?:(?:ROW|TABLE|VIEW|DATABASE)\\s+)?"
			+ "(?:" + NAME + "(?:\\s*\\.\\s*" + NAME + ")?\\s+)?FOR\\s+(?:ACCESS|READ|WRITE|EXCLUSIVE)\\s+");
	private static final Pattern TITLE = Pattern.compile("(?i)\\(\\s*TITLE\\s+'((?:[^']|'')*)'\\s*\\)");
	private static final Pattern QUOTED = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"");
	/** USER and DATABASE where a value stands: after an operator, a comma, an opening parenthesis or SELECT. */
	private static final Pattern SESSION_VALUE = Pattern.compile(
			"(?i)(?<=[(,=<>|+]\\s{0,20}|\\bSELECT\\s{1,20})\\b(USER|DATABASE)\\b(?!\\s*[.(])");

	/** The statement in H2's SQL: locking modifiers dropped, titles as column names, session values. */
	static String rewrite(String sql)
	{
		Matcher m = LOCKING.matcher(sql);
		while (m.lookingAt())
			m = LOCKING.matcher(sql = sql.substring(m.end()));
		m = TITLE.matcher(sql);
		StringBuffer titled = new StringBuffer();
		while (m.find())
			m.appendReplacement(titled, Matcher.quoteReplacement(
					" AS \"" + m.group(1).replace("''", "'").replace("\"", "\"\"") + "\""));
		sql = m.appendTail(titled).toString();
		StringBuilder out = new StringBuilder();
		m = QUOTED.matcher(sql);
		int at = 0;
		while (m.find())
		{
			out.append(sessionValues(sql.substring(at, m.start()))).append(m.group());
			at = m.end();
		}
		return windowOrder(out.append(sessionValues(sql.substring(at))).toString());
	}

	private static final Pattern OVER = Pattern.compile("(?i)\\bOVER\\s*\\(([^()]*)\\)");
	private static final Pattern SELECT_LIST = Pattern.compile(
			"(?i)'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|[(),]|\\bSELECT(?:\\s+DISTINCT)?\\b|\\bFROM\\b");
	private static final Pattern ALIASED = Pattern.compile("(?is)\\s*(.*?)\\s+AS\\s+\"?(\\w+)\"?\\s*");
	private static final Pattern WORD = Pattern.compile("(?<![.\\w])\\w+(?![\\w.(])");

	/** A window's ORDER BY naming columns of the select list, which H2 does not resolve there: each as its expression. */
	private static String windowOrder(String sql)
	{
		Matcher over = OVER.matcher(sql);
		if (!over.find())
			return sql;
		Map<String, String> named = new HashMap<String, String>();
		Matcher token = SELECT_LIST.matcher(sql);
		int depth = 0, start = -1;
		while (token.find())
		{
			String t = token.group();
			if (t.equals("(") || t.equals(")"))
				depth += t.equals("(") ? 1 : -1;
			else if (depth == 0 && t.regionMatches(true, 0, "SELECT", 0, 6))
				start = start < 0 ? token.end() : start;
			else if (depth == 0 && start >= 0 && (t.equals(",") || t.equalsIgnoreCase("FROM")))
			{
				Matcher a = ALIASED.matcher(sql.substring(start, token.start()));
				if (a.matches())
					named.put(a.group(2).toUpperCase(), a.group(1));
				if (t.equals(","))
					start = token.end();
				else
					break;
			}
		}
		StringBuffer out = new StringBuffer();
		do
		{
			Matcher w = WORD.matcher(over.group(1));
			StringBuffer body = new StringBuffer();
			while (w.find())
				w.appendReplacement(body, Matcher.quoteReplacement(
						named.containsKey(w.group().toUpperCase()) ? "(" + named.get(w.group().toUpperCase()) + ")" : w.group()));
			over.appendReplacement(out, Matcher.quoteReplacement("OVER (" + w.appendTail(body) + ")"));
		}
		while (over.find());
		return over.appendTail(out).toString();
	}

	private static String sessionValues(String text)
	{
		Matcher m = SESSION_VALUE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, m.group(1).equalsIgnoreCase("USER") ? "@LOGON_USER" : "CURRENT_SCHEMA");
		return m.appendTail(out).toString();
	}

	// ------------------------------------------------------------------ HELP

	private static final Pattern HELP = Pattern.compile("(?is)HELP\\s+(?:SESSION|(TABLE|COLUMN|INDEX|STATISTICS|STATS)\\s+("
			+ NAME + "(?:\\s*\\.\\s*" + NAME + ")*)(?:\\s*\\.\\s*\\*)?)\\s*;?");
	private static final Pattern PART = Pattern.compile(NAME);

	/** HELP TABLE: one row a column, the column's kind of object (T or V) in column 13. */
	private static final String[] HELP_TABLE = { "c.ColumnName", "c.ColumnType", "c.CommentString", "c.Nullable", null,
		null, "c.ColumnLength", "c.DecimalTotalDigits", "c.DecimalFractionalDigits", null, null, null, "t.TableKind",
		"c.DefaultValue", "c.CharType", null, "c.ColumnUDTName" };
	/** HELP COLUMN t.*: the same facts in the order TeraDatabaseMetaData.getHelpColumn reads them. */
	private static final String[] HELP_COLUMN = { "c.ColumnName", "c.ColumnType", "c.Nullable", "c.CommentString",
		"c.ColumnLength", "c.DecimalTotalDigits", "c.DecimalFractionalDigits", "t.TableKind", "c.DefaultValue",
		"c.CharType", null, null, null, null, null, null, null, null, "c.ColumnUDTName" };
	/** HELP INDEX: one row an index; unique flag, P(rimary key) or S(econdary), its columns, count, name. */
	private static final String HELP_INDEX = "SELECT i.UniqueFlag, CASE i.IndexType WHEN 'K' THEN 'P' ELSE 'S' END AS IndexType,"
			+ " LISTAGG(i.ColumnName, ',') WITHIN GROUP (ORDER BY i.ColumnPosition) AS ColumnNames,"
			+ " CAST(NULL AS INTEGER) AS IndexNumber, MAX(t.ROW_COUNT_ESTIMATE) AS ApproximateCount, i.IndexName"
			+ " FROM DBC.Indices i JOIN INFORMATION_SCHEMA.TABLES t ON t.TABLE_SCHEMA = i.DatabaseName"
			+ " AND t.TABLE_NAME = i.TableName WHERE UPPER(i.DatabaseName) = UPPER(COALESCE(?, CURRENT_SCHEMA))"
			+ " AND UPPER(i.TableName) = UPPER(?) GROUP BY i.IndexName, i.UniqueFlag, i.IndexType ORDER BY i.IndexType, i.IndexName";

	/** HELP SESSION: the session's user, database, character set and (column 8) transaction semantics, as logon recorded them. */
	private static final String HELP_SESSION = "SELECT CAST(@LOGON_USER AS VARCHAR(30)) \"User Name\","
			+ " CAST('' AS VARCHAR(30)) \"Account Name\", CAST(CURRENT_DATE AS VARCHAR(10)) \"Logon Date\","
			+ " CAST(LOCALTIME(0) AS VARCHAR(8)) \"Logon Time\", CAST(CURRENT_SCHEMA AS VARCHAR(30)) \"Current DataBase\","
			+ " CAST('ASCII' AS VARCHAR(30)) \"Collation\", CAST(@CHARACTER_SET AS VARCHAR(30)) \"Character Set\","
			+ " CAST(@TRANSACTION_SEMANTICS AS VARCHAR(30)) \"Transaction Semantics\"";

	/**
	 * The statement that runs a request's SQL: for HELP the dictionary query, prepared with the
	 * named object as parameters; else a plain statement.
	 */
	static Statement statement(Connection db, String sql) throws SQLException
	{
		Matcher m = HELP.matcher(sql.trim());
		if (!m.matches())
			return db.createStatement();
		if (m.group(1) == null)
			return db.prepareStatement(HELP_SESSION);
		String kind = m.group(1).toUpperCase();
		if (kind.startsWith("STAT"))
			throw new SQLException("There are no statistics defined for the table.", "42000", 3624);
		List<String> names = new ArrayList<String>();
		Matcher part = PART.matcher(m.group(2));
		while (part.find())
			names.add(part.group().startsWith("\"") ? part.group().substring(1, part.group().length() - 1).replace("\"\"", "\"")
					: part.group());
		String query = kind.equals("INDEX") ? HELP_INDEX : columns(kind.equals("TABLE") ? HELP_TABLE : HELP_COLUMN);
		PreparedStatement ps = db.prepareStatement(query);
		ps.setString(1, names.size() > 1 ? names.get(names.size() - 2) : null);
		ps.setString(2, names.get(names.size() - 1));
		return ps;
	}

	/** Runs the SQL on the statement from statement(): a prepared HELP query runs as it is. */
	static boolean execute(Statement st, String sql) throws SQLException
	{
		return st instanceof PreparedStatement ? ((PreparedStatement) st).execute() : st.execute(sql);
	}

	private static String columns(String[] layout)
	{
		StringBuilder q = new StringBuilder("SELECT ");
		for (int i = 0; i < layout.length; i++)
			q.append(i == 0 ? "" : ", ").append(layout[i] != null ? layout[i] : "CAST(NULL AS VARCHAR(1)) AS Unused" + (i + 1));
		return q.append(" FROM DBC.Columns c JOIN DBC.Tables t ON t.DatabaseName = c.DatabaseName AND t.TableName = c.TableName")
				.append(" WHERE UPPER(c.DatabaseName) = UPPER(COALESCE(?, CURRENT_SCHEMA)) AND UPPER(c.TableName) = UPPER(?)")
				.append(" ORDER BY c.ColumnId").toString();
	}
}
