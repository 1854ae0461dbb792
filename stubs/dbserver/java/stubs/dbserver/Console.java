// Stand-in for the database's console partition (DBCCONS): a session logged on with
// PARTITION=DBCCONS sends text (ConsoleStatement: Request, or in prompt mode a blank Request and a
// Data parcel with the answer) and gets the utility's output lines back as Records without
// metadata, which the driver shows as rows of one VARCHAR column. The stand-in offers one utility:
//   START ROWCOUNT  lists the tables of the session's database, then prompts for a table name;
//                   each name answered gets its row count and the prompt again; QUIT ends the
//                   utility with failure 3187, which takes the driver out of prompt mode.
// Everything it prints comes from H2's catalog and tables.
package stubs.dbserver;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Console
{
	static final int UTILITY_ENDED = 3187;
	private static final String PROMPT = "Table name, or QUIT:";

	private boolean running;   // ROWCOUNT started and waiting at its prompt

	/** The reply to one console request: text, or the answer to the prompt (data). */
	List<byte[]> request(Connection db, String text, String data, Charset cs)
	{
		String input = (data != null ? data : text == null ? "" : text).trim();
		List<byte[]> r = new ArrayList<byte[]>();
		r.add(Wire.success(1, 0, 0, 1));
		try
		{
			if (!running)
			{
				if (!input.replaceAll("\\s+", " ").equalsIgnoreCase("START ROWCOUNT"))
					return failure(3706, "The console knows no utility " + input + "; it offers START ROWCOUNT.", cs);
				running = true;
				try (PreparedStatement ps = db.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
						+ " WHERE TABLE_SCHEMA = CURRENT_SCHEMA ORDER BY TABLE_NAME"); ResultSet rs = ps.executeQuery())
				{
					r.add(Wire.text(Wire.RECORD, "ROWCOUNT: tables in " + db.getSchema() + ":", cs));
					while (rs.next())
						r.add(Wire.text(Wire.RECORD, "  " + rs.getString(1), cs));
				}
			}
			else if (input.equalsIgnoreCase("QUIT"))
			{
				running = false;
				r.add(Wire.text(Wire.RECORD, "ROWCOUNT: ended", cs));
				r.add(Wire.failure(1, UTILITY_ENDED, "The utility has ended.", cs));
				r.add(Wire.endRequest());
				return r;
			}
			else
				r.add(Wire.text(Wire.RECORD, input.toUpperCase(Locale.ROOT) + ": " + count(db, input) + " row(s)", cs));
		}
		catch (SQLException e)
		{
			r.add(Wire.text(Wire.RECORD, input.toUpperCase(Locale.ROOT) + ": " + Session.message(e), cs));
		}
		r.add(Wire.text(Wire.PROMPT, PROMPT, cs));
		return r;
	}

	private static long count(Connection db, String table) throws SQLException
	{
		try (PreparedStatement ps = db.prepareStatement("SELECT COUNT(*) FROM " + DbServer.quote(table));
				ResultSet rs = ps.executeQuery())
		{
			rs.next();
			return rs.getLong(1);
		}
	}

	private static List<byte[]> failure(int code, String message, Charset cs)
	{
		List<byte[]> r = new ArrayList<byte[]>();
		r.add(Wire.failure(1, code, message, cs));
		r.add(Wire.endRequest());
		return r;
	}
}
