package com.norsarel.teradata.jdbc.fastload;

import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc.ConnectionFactory;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalPreparedStatement;
import com.norsarel.teradata.jdbc_4.MetaDataList;
import com.norsarel.teradata.jdbc_4.ifsupport.EscapeUtil;
import com.norsarel.teradata.jdbc_4.ifsupport.LocalEscapeFunctions;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.FullContentMetadataItem;
import com.norsarel.teradata.jdbc_4.statemachine.ActivityAnalyzer;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastLoadManagerConnection implements Connection, LocalEscapeFunctions
{

	/**
	 * Underlying connection over which all application requests are routed.
	 */
	private Connection appCon = null;

	private String machineName = null;

	/**
	 * The logon values are kept for the life of the connection so that each
	 * FastLoadManagerPreparedStatement is built with the same machine, user and password.
	 */
	private String userName = null;

	private String password = null;

	private URLParameters appUrlParams = null;

	/**
	 * List of FastLoad-able prepared statements associated with this connection.
	 */
	private List fastloads = Collections.synchronizedList(new ArrayList());

	/**
	 * Field set to true while the connection is physically connected (while the close() method hasN'T been called).
	 */
	private boolean connected = false;

	/**
	 * Create a FastLoad manager connection on top of a newly created application connection.
	 * 
	 * @throws SQLException
	 */
	public FastLoadManagerConnection(String machineName, String userName,
			String password, URLParameters appUrlParams) throws SQLException
	{
		// Save values passed in.
		this.machineName = machineName;
		this.userName = userName;
		this.password = password;
		this.appUrlParams = appUrlParams;

		// Force TYPE=DEFAULT for the application connection.
		this.appUrlParams.setType("DEFAULT");

		// Create the application connection.
		this.appCon = ConnectionFactory.createConnection(machineName, userName,
				password, this.appUrlParams);

		// We should now be fully connected, and so set the field to true.
		connected = true;
	}

	private void abortIfClosed() throws SQLException
	{
		if (isClosed())
		{
			SQLException e = ErrorFactory.makeDriverJDBCException("TJ408");
			throw e;
		}
	}

	/**
	 * Chain together SQL exceptions using setNextException, returning the head of the chain.
	 */
	private static SQLException chainSQLExceptions(SQLException previous,
			SQLException next)
	{
		// The first exception stays the head of the chain. setNextException appends to the end, so
		// the order of failures is kept.
		if (previous == null)
			return next;
		previous.setNextException(next);
		return previous;
	}

	/**
	 * Return the Teradata data type to declare in the USING clause for the given column, or null if the
	 * column's data type cannot be FastLoaded.
	 * 
	 * @param columnIndex is the column index starting with 1.
	 * @param item contains the data type, length, and scale of the column.
	 * @param charSet is the session character set.
	 * @param timeScale is the number of fractional second digits for the TIME data type (TNANO=).
	 * @param timestampScale is the number of fractional second digits for the TIMESTAMP data type (TSNANO=).
	 * @return Teradata SQL data type name or null.
	 */
	private String getTeradataTypeCast(int columnIndex, FullContentMetadataItem item, String charSet, int timeScale, int timestampScale)
	{
		String cast = null;

		// Decode data type codes into TD SQL data type names.
		String tdType = JDBC4Constants.getTDTypeName(item.getDataType());

		// BIGINT, BYTEINT, DATE, FLOAT, INTEGER, and SMALLINT casts can be used as is.
		if (tdType.equals("BIGINT") || tdType.equals("BYTEINT") || tdType.equals("DATE") || tdType.equals("FLOAT") || tdType.equals("INTEGER") || tdType.equals("SMALLINT"))
			cast = tdType;
		
		// Convert all BYTE/VARBYTE columns into VARBYTE with the same byte width.
		else if (tdType.endsWith("BYTE"))
			cast = "VARBYTE(" + item.getMaxDataLengthInBytes() + ")";
		
		// Convert all CHAR/VARCHAR and INTERVAL columns into VARCHAR with the same byte width.
		else if (tdType.endsWith("CHAR") || tdType.startsWith("INTERVAL"))
			cast = "VARCHAR(" + item.getMaxDataLengthInBytes() + ")";
		
		// Include Precision and Scale attributes on all DECIMAL columns.
		else if (tdType.equals("DECIMAL"))
			cast = tdType + "(" + ((TeraLocalConnection) appCon).getTDSession().getMaxDecimalPrecision() + "," +
				item.getNumberOfFractionalDigits() + ")";
		
		// TIME and TIMESTAMP values are sent as fixed-width character strings.
		else if (tdType.startsWith("TIME"))
		{
			// Each character of a datetime string takes two bytes under UTF16. Under ASCII and
			// UTF8 the digits and punctuation take one byte each.
			int byteMultiplier = 1;
			if (charSet.equals("UTF16"))
				byteMultiplier = 2;
			if (tdType.startsWith("TIMESTAMP"))
			{
				// timestampScale = 0 means YYYY-MM-DD HH:MM:SS (no fractional second, and no decimal point).
				// When timestampScale > 0, 1 must be added to the string size for the decimal point.
				int timestampMultiple = (timestampScale == 0) ? 0 : 1 + timestampScale;
				// Worked widths: TIMESTAMP(6) gives 19 + 1 + 6 = 26 characters, or 32 with a zone,
				// and doubles to 52 or 64 bytes under UTF16. A scale of 0 gives exactly 19 or 25.
				if (tdType.endsWith("ZONE"))
					cast = "CHAR(" + byteMultiplier * (25 + timestampMultiple) + ")";
				else
					cast = "CHAR(" + byteMultiplier * (19 + timestampMultiple) + ")";
			}
			else
			{
				// timeScale = 0 means HH:MM:SS.  When timeScale > 0, 1 must be added to the string size.
				int timeMultiple = (timeScale == 0) ? 0 : 1 + timeScale;
				// Worked widths: TIME(6) gives 8 + 1 + 6 = 15 characters, or 21 with a zone.
				// TIME(0) gives 8 or 14.
				if (tdType.endsWith("ZONE"))
					cast = "CHAR(" + byteMultiplier * (14 + timeMultiple) + ")";
				else
					cast = "CHAR(" + byteMultiplier * (8 + timeMultiple) + ")";
			}
		}
		
		// Other data types cannot be FastLoaded.
		else
		{
			getLog().info("Cannot FastLoad because a data type of " + tdType + " in column " + columnIndex + " is NOT supported!");
		}

		// A null result is the only signal that a column cannot be FastLoaded. The caller then
		// falls back to the plain statement.
		return cast;
	}

	/**
	 * Convert a name to a Teradata SQL double-quoted delimited identifier, by doubling any double quotation marks found within the name
	 * and surrounding the string in double quotation marks.
	 */
	public static String quoteName(String name)
	{
		// A null name passes through unchanged. For example, a"b becomes "a""b".
		if (name == null)
			return name;
		else
		{
			StringBuffer builder = new StringBuffer();
			builder.append('"');
			builder.append(name.replaceAll("\"", "\"\""));
			builder.append('"');
			return builder.toString();
		}
	}

	/**
	 * Convert a Teradata SQL double-quoted delimited identifier into normal form, by removing the surrounding double quotation marks and replacing any
	 * repeated double quotation marks with just one.
	 */
	public static String unquoteName(String name)
	{
		// Only a leading quote is checked before the first and last characters are stripped. For
		// example, "a""b" becomes a"b. Null, short or unquoted names are returned unchanged.
		if (name == null || name.length() < 2 || !name.startsWith("\""))
			return name;
		else
			return name.substring(1, name.length()-1).replaceAll("\"\"","\"");
	}

	/**
	 * Generate a Teradata CASE expression mapping the data dictionary column type codes into data type codes.
	 */
	private static String caseTeradataTypeCodes(String columnTypeColumn, String charTypeColumn, String nullableColumn)
	{
		StringBuffer builder = new StringBuffer();
		
		// The result is the type code plus one for nullable columns, or zero if the column type isn't recognized.
		builder.append("cast ((coalesce (")
			.append("case ").append(columnTypeColumn)
			.append(" when 'AT' then ").append(760)		// ANSITIME
			.append(" when 'BF' then ").append(692)		// BYTE
			.append(" when 'BO' then ").append(400)		// BLOB
			.append(" when 'BV' then ").append(688)		// VARBYTE
			.append(" when 'CF' then case ").append(charTypeColumn)
			.append(" when 4 then ").append(468)
			.append(" else ").append(452)
			.append(" end")
			.append(" when 'CO' then ").append(416)		// CLOB
			.append(" when 'CV' then case ").append(charTypeColumn)
			.append(" when 4 then ").append(464)
			.append(" else ").append(448)
			.append(" end")
			.append(" when 'D'  then ").append(484)		// DECIMAL
			.append(" when 'DA' then ").append(752)		// DATE
			.append(" when 'DH' then ").append(792)		// DAY TO HOUR
			.append(" when 'DM' then ").append(796)		// DAY TO MINUTE
			.append(" when 'DS' then ").append(800)		// DAY TO SECOND
			.append(" when 'DY' then ").append(788)		// DAY
			.append(" when 'F'  then ").append(480)		// FLOAT
			.append(" when 'GF' then ").append(468)
			.append(" when 'GV' then ").append(464)
			.append(" when 'HM' then ").append(808)		// HOUR TO MINUTE
			.append(" when 'HR' then ").append(804)		// HOUR
			.append(" when 'HS' then ").append(812)		// HOUR TO SECOND
			.append(" when 'I1' then ").append(756)		// BYTEINT
			.append(" when 'I2' then ").append(500)		// SMALLINT
			.append(" when 'I'  then ").append(496)		// INTEGER
			.append(" when 'I8' then ").append(600)		// BIGINT
			.append(" when 'MI' then ").append(816)		// MINUTE
			.append(" when 'MO' then ").append(784)		// MONTH
			.append(" when 'MS' then ").append(820)		// MINUTE TO SECOND
			.append(" when 'SC' then ").append(824)		// SECOND
			.append(" when 'SZ' then ").append(772)		// TIMESTAMP-TIMEZONE
			.append(" when 'TS' then ").append(764)		// TIMESTAMP
			.append(" when 'TZ' then ").append(768)		// TIME-TIMEZONE
			.append(" when 'YM' then ").append(780)		// YEAR TO MONTH
			.append(" when 'YR' then ").append(776)		// YEAR
			.append(" else null end")
			.append(" +").append(" case ").append(nullableColumn)
			.append(" when 'Y' then 1")
			.append(" else 0 end")
			.append(", 0))")
			.append(" as smallint)");	// close of coalesce(); Teradata column type
		return builder.toString();
	}

	/**
	 * Generate a Teradata expression computing a column's maximum length in bytes in the given session
	 * character set, from its stored length and character type.
	 */
	private static String caseMaxLengthInBytes(String charSet, String lengthColumn, String charTypeColumn, String columnTypeColumn)
	{
		StringBuffer builder = new StringBuffer();
		
		// First convert the stored length in bytes into a number of characters:
		builder.append("cast ((")
			.append(lengthColumn)						// bytes
			.append(" / case ").append(charTypeColumn)
			.append(" when 2 then 2")
			.append(" when 4 then 2")
			.append(" else 1");
		builder.append(" end)")
			.append(" * ");								// convert to max bytes per char

		// Then multiply by the maximum number of bytes per character in the session character set:
		if (charSet.equals("UTF8"))
			builder.append("case ").append(charTypeColumn)
				.append(" when 1 then 2")
				.append(" when 2 then 3")
				.append(" else 1 end");
		else if (charSet.equals("UTF16"))
		{
			// Columns with character type 0 need two bytes per character only for the datetime and interval types below.
			builder.append("case ").append(charTypeColumn)
				.append(" when 0 then (")
				.append("case ").append(columnTypeColumn)
				.append(" when 'AT' then 2") // ANSITIME
				.append(" when 'DH' then 2") // DAY TO HOUR
				.append(" when 'DM' then 2") // DAY TO MINUTE
				.append(" when 'DS' then 2") // DAY TO SECOND
				.append(" when 'DY' then 2") // DAY
				.append(" when 'HM' then 2") // HOUR TO MINUTE
				.append(" when 'HR' then 2") // HOUR
				.append(" when 'HS' then 2") // HOUR TO SECOND
				.append(" when 'MI' then 2") // MINUTE
				.append(" when 'MO' then 2") // MONTH
				.append(" when 'MS' then 2") // MINUTE TO SECOND
				.append(" when 'SC' then 2") // SECOND
				.append(" when 'SZ' then 2") // TIMESTAMP-TIMEZONE
				.append(" when 'TS' then 2") // TIMESTAMP
				.append(" when 'TZ' then 2") // TIME-TIMEZONE
				.append(" when 'YM' then 2") // YEAR TO MONTH
				.append(" when 'YR' then 2") // YEAR
				.append(" else 1")
				.append(" end)")			// close of inner CASE
				.append(" else 2 end");
		}
		else
			builder.append("1");
		
		builder.append(" as integer)");
		
		return builder.toString();
	}

	/**
	 * Retrieve metadata for the given table's columns from dbc.columns, and construct a collection of
	 * FullContentMetadataItem objects similar to the collection returned from getParameterMarkerMetaData().
	 */
	private static ArrayList createMetadataItemsFromDataDictionary(Connection connection, String charSet, String databaseName, String tableName)
		throws SQLException
	{
		ArrayList items = new ArrayList();

		// Describe each column on the table.
		PreparedStatement statement = connection.prepareStatement(
			"locking row for access " +
				"select trim(DatabaseName), " +
				"trim(TableName), " +
				"trim(ColumnName), " +
				caseTeradataTypeCodes("ColumnType", "CharType", "Nullable") + ", " +
				caseMaxLengthInBytes(charSet, "ColumnLength", "CharType", "ColumnType") + ", " +
				"DecimalTotalDigits, " +
				"DecimalFractionalDigits from dbc.columns " +
				"where upper(DatabaseName) = upper((coalesce(?, database))) and upper(TableName) = upper(?)"
			);
		try
		{
			statement.setString(1, databaseName);
			statement.setString(2, tableName);
			
			ResultSet results = statement.executeQuery();
			
			// Convert each row into a FullContentMetadataItem.
			while (results.next())
			{
				FullContentMetadataItem item = new FullContentMetadataItem((short) 1, (short) 1, (short) 0);
				item.setDatabaseName(results.getString(1));
				item.setProcedureOrTableName(results.getString(2));
				item.setColumnOrParameterName(results.getString(3));
				item.setDataType(results.getShort(4));
				item.setMaxDataLengthInBytes(results.getInt(5));
				item.setTotalNumberOfDigits(results.getShort(6));
				item.setNumberOfFractionalDigits(results.getShort(7));
				items.add(item);
			}
		}
		finally
		{
			// The statement is closed even when the query or a row conversion throws. The JDBC
			// contract closes the result set along with it.
			statement.close();
		}
			
	  // Return the collection of column descriptors thus constructed.
		return items;
	}

	/**
	 * Parse a simple INSERT statement and build its parameter marker metadata from the data dictionary,
	 * in the order of the statement's column list. Returns null if the statement cannot be handled.
	 */
	private static ArrayList createInsertStatementParameterMarkerMetadata(Log log, Connection connection, String charSet, String sql) throws SQLException
	{
		// Parse simple INSERT statement SQL:
		Matcher matcher = Pattern.compile(
			"(?is)\\s*" +								// ignore possible leading white space (comments are not handled)
			"INSERT\\s+INTO" +							// looking for "INSERT INTO"
			"\\s+(?:([^\"][^\\s.]*|\"(?:\"\"|[^\"])*\")\\s*\\.\\s*)?" +		// capture optional database_name
			"([^\"][^\\s]*|\"(?:\"\"|[^\"])*\")\\s*" +	// capture delimited or undelimited table_name
			"(?:\\((.*)\\))?\\s*" +						// capture optional column_name_list_without_parentheses, ignoring optional whitespace
			"(?:VALUES)?\\s*" +							// recognize but ignore "VALUES"
			"\\([\\s?,]+\\)\\s*" +						// accept just question marks and commas within required parentheses, and ignore any trailing whitespace
			"(?:;\\s*)?" 								// accept either an EOS or a ';' followed by more whitespace
			).matcher(sql);

		// Ensure that the whole string matched this very limited form of INSERT SQL.
		if (!matcher.matches())
		{
			log.info("SQL request did not match regular expression: " + sql);
			return null;	// bail out early
		}

		// Extract the relevant tokens from the statement.
		String databaseName = unquoteName(matcher.group(1));	// may be null!
		String tableName = unquoteName(matcher.group(2));
		String columnsWithoutParentheses = matcher.group(3);	// may also be null!

		// Extract names of specified columns because they don't have to be in column-order!
		ArrayList columnNames = (columnsWithoutParentheses != null) ? new ArrayList() : null;
		// A comma is prepended so the first name, like all later ones, is matched by the comma-led
		// pattern. For example, a, "b c" becomes ,a, "b c", giving A and B C.
		Matcher comma = (columnsWithoutParentheses != null) ? Pattern.compile("\\s*,\\s*([^\"][^\\s,]*|\"(?:\"\"|[^\"])*\")").matcher("," + columnsWithoutParentheses) : null;
		while (columnNames != null && comma != null && comma.find())
			columnNames.add(unquoteName(comma.group(1)).toUpperCase());

		// Retrieve columns from data dictionary for database_name.table_name.
		ArrayList items = createMetadataItemsFromDataDictionary(connection, charSet, databaseName, tableName);
		// Build temporary map from "column_name" to metadata.
		Map map = new LinkedHashMap();	// use linked map to retain order of ArrayList entries
		for (Iterator iterator = items.iterator(); iterator.hasNext(); /**/)
		{
			FullContentMetadataItem item = (FullContentMetadataItem) iterator.next();
			// Get "column_name" from metadata item.
			String columnName = item.getColumnOrParameterName().toUpperCase();
			// Save "column_name" and metadata for future use.
			map.put(columnName, item);
		}

		// Return actual metadata if no column names were supplied.
		if (columnNames == null)
			return items;
		
		// Filter the returned list of metadata, including only the columns specified in the INSERT statement, and in the same order as in the statement's "column_name_list_without_parentheses".
		ArrayList result = new ArrayList();
		for (Iterator iterator = columnNames.iterator(); iterator.hasNext(); /**/)
		{
			String columnName = (String) iterator.next();
			// Get request's "column_name" metadata item from temporary map.
			FullContentMetadataItem item = (FullContentMetadataItem) map.get(columnName);
			// Any listed column that is missing from the table disables FastLoad. No partial list
			// is ever returned.
			if (item == null)
			{
				log.info("Column name " + columnName + " was not found in table's columns: " + map.keySet());
				return null;
			}
			result.add(item);
		}
		
		// Return filtered set of metadata to be used to determine FastLoad specific information.
		return result;
	}

	/**
	 * Wrap the given prepared statement in a FastLoadManagerPreparedStatement if it is an INSERT that can be
	 * FastLoaded; otherwise return the given statement unchanged.
	 */
	private synchronized PreparedStatement prepareStatement(PreparedStatement statement) throws SQLException
	{
		String charSet = getURLParameters().getCharSet();
		// Any other session character set skips FastLoad before any metadata work is done.
		if (!charSet.equals("ASCII") && !charSet.equals("UTF8") && !charSet.equals("UTF16"))
		{
			getLog().info("Cannot FastLoad because character set " + charSet + " is NOT supported!");
			return statement;
		}

		// This cast requires appCon to return TeraLocalPreparedStatement objects. Any other class
		// fails with ClassCastException.
		com.norsarel.teradata.jdbc_4.PreparedStatement teradataStatement = ((TeraLocalPreparedStatement) statement).getPreparedStatement();

		MetaDataList metaDataList = teradataStatement.getMetaDataList();	

		// Don't FastLoad multi-statements.
		if (metaDataList.size() > 1)
		{
			getLog().info("Cannot FastLoad a multi-statement request!");
			return statement;
		}

		// Only INSERT statements can be FastLoaded.
		if (!ActivityAnalyzer.isInsert(metaDataList.getFirstMetaData().getActivityType()))
		{
			getLog().info("Cannot FastLoad because statement is NOT an INSERT!");
			return statement;
		}	

		// Don't FastLoad statements with generated keys!
		if (teradataStatement.returnGeneratedKeys()) 
		{
			getLog().info("Cannot FastLoad because auto-generated key retrieval was requested, but is NOT supported!");
			return statement;
		}

		// Obtain the parameter marker metadata, from the session if supported, otherwise from the data dictionary.
		ArrayList items;
		// Without statement-info support, the metadata comes from parsing the SQL text and
		// querying dbc.columns. Only the narrow INSERT form accepted by that parser can then be
		// FastLoaded.
		if (((TeraLocalConnection) appCon).getTDSession().isStatementInfoSupported())
			items = teradataStatement.getParameterMarkerMetaData();
		else
		{
			items = createInsertStatementParameterMarkerMetadata(getLog(), appCon, charSet, ((TeraLocalPreparedStatement) statement).getOriginalSql());
			if (items == null)
			{
				getLog().info("Cannot FastLoad because metadata could not be obtained for the destination table.");
				return statement;
			}
		}
		
		// Check precision of Time and Timestamp values in metadata, based on application SQL INSERT request column data types.
		int timeNano = getURLParameters().getTimeNano();
		// A negative TNANO or TSNANO means the value was not given. The scale then starts at 6 and
		// is lowered below to the smallest fractional-second precision declared among the columns
		// of that type. For example, TIMESTAMP(3) and TIMESTAMP(6) columns give timestampScale 3.
		int timeScale = (timeNano < 0) ? 6 : timeNano;
		int timestampNano = getURLParameters().getTimestampNano();
		int timestampScale = (timestampNano < 0) ? 6 : timestampNano;

		// This pass must finish before the USING clause is built, because one time scale and one
		// timestamp scale are shared by every column of that type.
		for (int i = 0; i < items.size(); i++)
		{
			FullContentMetadataItem item = (FullContentMetadataItem) items.get(i);
			String tdType = JDBC4Constants.getTDTypeName(item.getDataType());
			short fractionalSecondScale = item.getNumberOfFractionalDigits();	// digits of precision after the decimal point in the fractional seconds "(nnnn)"
			
			if (tdType.startsWith("TIMESTAMP"))
			{
				// An explicit TSNANO equal to or below each column's declared scale is kept as is.
				// One larger than any TIMESTAMP column's scale disables FastLoad for the whole
				// statement.
				if (timestampNano < 0 && fractionalSecondScale < timestampScale)
					timestampScale = fractionalSecondScale;	// consider the TIMESTAMP column's encoded fractional_scale value
				else if (timestampNano >= 0 && timestampScale > fractionalSecondScale)
				{
					getLog().info(	"Cannot FastLoad because TSNANO=" + timestampNano +
							" is greater than the precision of fractional seconds declared for TIMESTAMP(" +
							fractionalSecondScale + ") in column " + (i + 1) + "!");
					return statement;
				}
			}
			else if (tdType.startsWith("TIME"))
			{
				if (timeNano < 0 && fractionalSecondScale < timeScale)
					timeScale = fractionalSecondScale;	// consider the TIME column's encoded fractional_scale value
				else if (timeNano >= 0 && timeScale > fractionalSecondScale)
				{
					getLog().info(	"Cannot FastLoad because TNANO=" + timeNano +
							" is greater than the precision of fractional seconds declared for TIME(" +
							fractionalSecondScale + ") in column " + (i + 1) + "!");
					return statement;
				}
			}
		}

		String databaseName = null;
		String tableName = null;
		String using = "USING ";
		String insert = " INSERT INTO ";
		String values = " VALUES ( ";
		
		// Build the USING clause, the INSERT column list, and the VALUES list, one column at a time.
		for (int i = 0; i < items.size(); i++)
		{
			FullContentMetadataItem item = (FullContentMetadataItem) items.get(i);

			String typeCast = getTeradataTypeCast(i + 1, item, charSet, timeScale, timestampScale);
			// One unsupported column disables FastLoad for the whole statement. Nothing has been
			// added to fastloads yet, so returning here leaves no trace.
			if (typeCast == null)
				return statement;	// data type cannot be FastLoaded

			// The target table name is read only from the first item, so every item is expected to
			// describe the same table.
			if (i == 0)
			{
				// The database and table names are taken from the first column.
				databaseName = item.getDatabaseName();
				tableName = item.getProcedureOrTableName();
				insert += quoteName(databaseName) + "." + quoteName(tableName) + " ( ";
			}
			else
			{
				using += ", ";
				insert += ", ";
				values += ", ";
			}
			String name = item.getColumnOrParameterName();
			// prepend "F_" to name used for the USING fields.
			using += quoteName("F_" + name) + " (" + typeCast + ")";
			insert += quoteName(name);
			values += ":" + quoteName("F_" + name);
		}
		insert += " )";
		values += " )";

		// USING (...) INSERT INTO <table_name> (...) VALUES (...)
		String fastLoadSQL = using + insert + values;
		
		getLog().info("FastLoad " + fastLoadSQL);

		// Create a FastLoadManagerPreparedStatement.
		FastLoadManagerPreparedStatement fpstmt = new FastLoadManagerPreparedStatement(this,
				machineName, userName, password,
				databaseName, tableName, 
				fastLoadSQL, timeScale, timestampScale, statement, items);

		// Save reference to FastLoad prepared statement.
		fastloads.add(fpstmt);

		// Return the FastLoadManagerPreparedStatement instead of the original PreparedStatement.
		return fpstmt;
	}

	/**
	 * Remove from the list a reference to the given fastload statement.
	 */
	protected synchronized void removeStatement(Object s)
	{
		fastloads.remove(s);
	}

	/**
	 * Return the application connection's URLParameters.
	 */
	protected URLParameters getURLParameters()
	{
		return this.appUrlParams;
	}

	protected Log getLog()
	{
		return ((TeraLocalConnection) appCon).getTDSession().getLog();
	}

	private LocalEscapeFunctions getLocalEscapeFunctions()
	{
		return this;
	}

	/**
	 * Return a comma-delimited list of "hashCode" and "LogonSequenceNumber" value pairs of the connected
	 * fastload statements associated with this connection.
	 */
	public synchronized String getLogonSequenceNumber()
	{
		// The result is flat pairs separated by commas, such as h1,lsn1,h2,lsn2. It is empty when
		// no listed statement is connected.
		String logonSequenceNumber = "";
		boolean needName = true;

		// For each connected FastLoadManagerPreparedStatement, get its Logon Sequence Number.
		for (int i = 0; i < fastloads.size(); i++)
		{
			// Get next fastload prepared statement.
			FastLoadManagerPreparedStatement fpstmt = (FastLoadManagerPreparedStatement) fastloads.get(i);
			if (fpstmt.isConnected())
			{
				if (needName)
					needName = false;
				else
					logonSequenceNumber += ",";
				logonSequenceNumber += fpstmt.hashCode() + "," + fpstmt.getLogonSequenceNumber();
			}
		}

		return logonSequenceNumber;
	}


	/** 
	 * Return the AMP count of the application connection's session.
	 */
	public String getAMPCount() {
		return ((TeraLocalConnection) appCon).getTDSession().getAMPCount();
	}

	public void clearWarnings() throws SQLException
	{
		abortIfClosed();
		appCon.clearWarnings();
	}


	/**
	 * Close the application connection underlying the fastload connection, taking care to roll back
	 * and close any open FastLoad requests started on the fastload and application connections.
	 * 
	 * @throws SQLException
	 */
	public synchronized void close() throws SQLException
	{
		if (!connected)
		{
			// A double close invocation should have no effect.
			return;
		}

		// Prepare for local SQL exceptions thrown from the close() methods for each PreparedStatement.
		SQLException se = null;

		// To avoid a ConcurrentModificationException when removing the statement in a finally clause, iterate over a copy of the list.
		List list = new ArrayList(fastloads);

		try
		{
			// Loop over associated PreparedStatements, closing them in order from oldest to newest.
			for (int i = 0; i < list.size(); i++)
			{
				FastLoadManagerPreparedStatement stmt = (FastLoadManagerPreparedStatement) list.get(i);
				// Save the current state of the stmt.
				boolean fastLoading = stmt.isFastLoading();
				try
				{
					// Close the PreparedStatement and underlying fastload request.
					stmt.close();
					if (fastLoading)
					{
						// Close the active fastload request by aborting the request.
						stmt.rollbackFastLoad();
						stmt.closeFastLoad();
					}
				}
				catch (SQLException e)
				{
					// Each failing statement adds a TJ469 marker carrying its index and the list
					// size, followed by its own exception. The remaining statements and
					// appCon.close still run.
					se = chainSQLExceptions(se, ErrorFactory.makeDriverJDBCException("TJ469", i, list.size()));
					// Chain the bound exception.
					se = chainSQLExceptions(se, e);
				}
				finally
				{
					// Only statements that were fast loading are removed here. Others stay in
					// fastloads.
					if (fastLoading)
					{
						// Remove the (now closed) statement.
						removeStatement(stmt);
					}
				}
			}

			// Now close the application connection.
			appCon.close();
		} 
		catch (SQLException e)
		{
			se = chainSQLExceptions(se, e);
		} 
		finally
		{
			// The connection counts as closed even if a close step failed, so a second close()
			// returns at once and does not retry.
			connected = false;
		}

		if (se != null)
		{
			SQLException wrapper = ErrorFactory.makeDriverJDBCException("TJ457");
			// Chain the bound exception to the call stack.
			wrapper.setNextException(se);
			throw wrapper;
		}
	}

	/**
	 * Commit successful FastLoad requests on the underlying application connection, and chain exceptions
	 * before rethrowing them at the end of the method in a wrapper.
	 * 
	 * @throws SQLException
	 *             If this connection is closed.
	 */
	public synchronized void commit() throws SQLException
	{
		abortIfClosed();

		SQLException se = null;

		try
		{
			// End all active FastLoad requests.
			for (int i = 0; i < fastloads.size(); i++)
			{
				try
				{
					// End the active load request.
					FastLoadManagerPreparedStatement stmt = (FastLoadManagerPreparedStatement) fastloads.get(i);
					// A failure in one statement does not stop the others, and appCon.commit still
					// runs after all of them.
					stmt.endFastLoad();
				}
				catch (SQLException e)
				{
					se = chainSQLExceptions(se, ErrorFactory.makeDriverJDBCException("TJ469", i, fastloads.size()));
					// Chain the bound exception.
					se = chainSQLExceptions(se, e);
				}
			}
			// Now that all FastLoad requests have been ended, commit the connection.
			appCon.commit();
		}
		catch (SQLException e)
		{
			se = chainSQLExceptions(se, e);
		}

		if (se != null)
		{
			SQLException wrapper = ErrorFactory.makeDriverJDBCException("TJ458");
			// Chain the bound exception to the call stack.
			wrapper.setNextException(se);
			throw wrapper;
		}
	}

	public Statement createStatement() throws SQLException
	{
		abortIfClosed();
		return appCon.createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		abortIfClosed();
		return appCon.createStatement(resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		abortIfClosed();
		return appCon.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public boolean getAutoCommit() throws SQLException
	{
		abortIfClosed();
		return appCon.getAutoCommit();
	}

	public String getCatalog() throws SQLException
	{
		abortIfClosed();
		return appCon.getCatalog();
	}

	public int getHoldability() throws SQLException
	{
		abortIfClosed();
		return appCon.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		abortIfClosed();
		return appCon.getMetaData();
	}

	public int getTransactionIsolation() throws SQLException
	{
		abortIfClosed();
		return appCon.getTransactionIsolation();
	}

	public Map getTypeMap() throws SQLException
	{
		abortIfClosed();
		return appCon.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		abortIfClosed();
		return appCon.getWarnings();
	}

	/**
	 * This reflects only this wrapper's flag, not the state of appCon.
	 */
	public boolean isClosed() throws SQLException
	{
		return !connected;
	}

	public boolean isReadOnly() throws SQLException
	{
		abortIfClosed();
		return appCon.isReadOnly();
	}

	public String nativeSQL(String sql) throws SQLException
	{
		abortIfClosed();
		// Escape processing uses this object's LocalEscapeFunctions rather than being passed to
		// appCon.
		return EscapeUtil.nativeSQL(sql, getLocalEscapeFunctions());
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		abortIfClosed();
		return appCon.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		abortIfClosed();
		return appCon.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		abortIfClosed();
		return appCon.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		abortIfClosed();
		return prepareStatement(appCon.prepareStatement(sql));
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		abortIfClosed();
		return prepareStatement(appCon.prepareStatement(sql, autoGeneratedKeys));
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		abortIfClosed();
		return prepareStatement(appCon.prepareStatement(sql, columnIndexes));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		abortIfClosed();
		return prepareStatement(appCon.prepareStatement(sql, resultSetType, resultSetConcurrency));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		abortIfClosed();
		return prepareStatement(appCon.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		abortIfClosed();
		return prepareStatement(appCon.prepareStatement(sql, columnNames));
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		abortIfClosed();
		appCon.releaseSavepoint(savepoint);
	}

	/**
	 * Rollback fastload requests and the underlying application connection, and chain exceptions before rethrowing them at the end of the method in a wrapper.
	 * 
	 * @throws SQLException
	 *             If this connection is closed.
	 */
	public synchronized void rollback() throws SQLException
	{
		abortIfClosed();

		SQLException se = null;

		try
		{
			// Roll back all FastLoad requests.
			for (int i = 0; i < fastloads.size(); i++)
			{
				try
				{
					// Abort the active load request.
					FastLoadManagerPreparedStatement stmt = (FastLoadManagerPreparedStatement) fastloads.get(i);
					// As in commit, every statement is attempted, and appCon.rollback runs even
					// after individual failures.
					stmt.rollbackFastLoad();
				}
				catch (SQLException e)
				{
					se = chainSQLExceptions(se, ErrorFactory.makeDriverJDBCException("TJ469", i, fastloads.size()));
					// Chain the bound exception.
					se = chainSQLExceptions(se, e);
				}
			}

			// Now that all FastLoad requests have been rolled back, rollback the connection.
			appCon.rollback();
		}
		catch (SQLException e)
		{
			se = chainSQLExceptions(se, e);
		}

		if (se != null)
		{
			SQLException wrapper = ErrorFactory.makeDriverJDBCException("TJ474");
			// Chain the bound exception to the call stack.
			wrapper.setNextException(se);
			throw wrapper;
		}
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		abortIfClosed();
		appCon.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		abortIfClosed();
		appCon.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalog) throws SQLException
	{
		abortIfClosed();
		appCon.setCatalog(catalog);
	}

	public void setHoldability(int holdability) throws SQLException
	{
		abortIfClosed();
		appCon.setHoldability(holdability);
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		abortIfClosed();
		appCon.setReadOnly(readOnly);
	}

	public Savepoint setSavepoint() throws SQLException
	{
		abortIfClosed();
		return appCon.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		abortIfClosed();
		return appCon.setSavepoint(name);
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		abortIfClosed();
		appCon.setTransactionIsolation(level);
	}

	public void setTypeMap(Map map) throws SQLException
	{
		abortIfClosed();
		appCon.setTypeMap(map);
	}

	// JDBC 4 connection methods, carried out by the application connection.

	public java.sql.Clob createClob() throws SQLException
	{
		abortIfClosed();
		return appCon.createClob();
	}

	public java.sql.Blob createBlob() throws SQLException
	{
		abortIfClosed();
		return appCon.createBlob();
	}

	public java.sql.NClob createNClob() throws SQLException
	{
		abortIfClosed();
		return appCon.createNClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException
	{
		abortIfClosed();
		return appCon.createSQLXML();
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		abortIfClosed();
		return appCon.createArrayOf(typeName, elements);
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		abortIfClosed();
		return appCon.createStruct(typeName, attributes);
	}

	public boolean isValid(int timeout) throws SQLException
	{
		return !isClosed() && appCon.isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException
	{
		appCon.setClientInfo(name, value);
	}

	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException
	{
		appCon.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException
	{
		abortIfClosed();
		return appCon.getClientInfo(name);
	}

	public java.util.Properties getClientInfo() throws SQLException
	{
		abortIfClosed();
		return appCon.getClientInfo();
	}

	public void setSchema(String schema) throws SQLException
	{
		abortIfClosed();
		appCon.setSchema(schema);
	}

	public String getSchema() throws SQLException
	{
		abortIfClosed();
		return appCon.getSchema();
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException
	{
		appCon.abort(executor);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
	{
		abortIfClosed();
		appCon.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException
	{
		abortIfClosed();
		return appCon.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
