// Stand-in for the database's parameter descriptions of an INSERT: a parameter marker that is a
// whole value of INSERT INTO t [(columns)] VALUES (...) describes the column it fills (database,
// table and column name), as StatementInfo carries it; the driver's FastLoad builds its USING
// clause and target table from these names. H2's own catalog gives the names and column order.
package stubs.dbserver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InsertTargets
{
	private InsertTargets() {}

	private static final Pattern INSERT = Pattern.compile(
			"(?is)\\s*INS(?:ERT)?\\s+(?:INTO\\s+)?((?:\"[^\"]+\"|\\w+)(?:\\s*\\.\\s*(?:\"[^\"]+\"|\\w+))?)\\s*(?:\\(([^)]*)\\))?\\s*VALUES\\s*\\((.*)\\)\\s*");

	/** Names the parameters of an INSERT after the columns their markers fill; other statements are left as they are. */
	static void name(Connection db, String sql, List<Wire.Column> parameters) throws SQLException
	{
		Matcher m = INSERT.matcher(sql);
		if (!m.matches())
			return;
		List<String> table = parts(m.group(1), '.');
		String schema = table.size() > 1 ? table.get(0) : db.getSchema(), name = table.get(table.size() - 1);
		List<String> columns = new ArrayList<String>();
		String tableName = null;
		try (ResultSet rs = db.getMetaData().getColumns(null, schema, name, null))
		{
			while (rs.next())
			{
				schema = rs.getString("TABLE_SCHEM");
				tableName = rs.getString("TABLE_NAME");
				columns.add(rs.getString("COLUMN_NAME"));
			}
		}
		if (tableName == null)
			return;
		if (m.group(2) != null)
			columns = parts(m.group(2), ',');
		int marker = 0;
		List<String> values = parts(m.group(3), ',');
		for (int i = 0; i < values.size() && marker < parameters.size(); i++)
		{
			String v = values.get(i);
			if (v.equals("?") && i < columns.size())
			{
				Wire.Column c = parameters.get(marker);
				c.schema = schema;
				c.table = tableName;
				c.name = columns.get(i);
			}
			marker += v.replaceAll("'[^']*'", "").chars().filter(ch -> ch == '?').count();
		}
	}

	/** Splits on sep outside quotes and parentheses; unquoted names upper-cased, quoted ones as written. */
	private static List<String> parts(String s, char sep)
	{
		List<String> r = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		int depth = 0;
		char quote = 0;
		for (char c : (s + sep).toCharArray())
		{
			if (quote != 0 && c == quote)
				quote = 0;
			else if (quote == 0 && (c == '\'' || c == '"'))
				quote = c;
			else if (quote == 0 && c == '(')
				depth++;
			else if (quote == 0 && c == ')')
				depth--;
			else if (quote == 0 && depth == 0 && c == sep)
			{
				String p = cur.toString().trim();
				r.add(p.startsWith("\"") ? p.substring(1, p.length() - 1) : p.toUpperCase(java.util.Locale.ROOT));
				cur.setLength(0);
				continue;
			}
			cur.append(c);
		}
		return r;
	}
}
