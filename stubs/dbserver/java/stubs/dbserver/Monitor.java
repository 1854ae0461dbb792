// Stand-in for the database's MONITOR partition: a session logged on with PARTITION=MONITOR sends
// monitor requests (MonitorPreparedStatement: IndicRequest + IndicData + Response) instead of SQL.
// The server answers the two requests below from its own state, as one statement: Success, DataInfo
// (71, the columns, which the driver reads in place of PrepInfo), the Records, EndStatement and
// EndRequest. Any other request fails; the driver reports it as TJ527 with the failure chained.
//   MONITOR VERSION  one row: the release the config reply announces and H2's version
//   MONITOR SESSION  one row per logged-on session: session number, user name, partition
package stubs.dbserver;

import java.nio.charset.Charset;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class Monitor
{
	private Monitor() {}

	/** The reply to one monitor request; the column widths follow the session charset. */
	static List<byte[]> request(DbServer server, String text, Charset cs, int bytesPerChar, int charsetCode)
	{
		String request = text == null ? "" : text.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
		List<Wire.Column> columns = new ArrayList<Wire.Column>();
		List<Object[]> rows = new ArrayList<Object[]>();
		if (request.equals("MONITOR VERSION"))
		{
			columns.add(varchar(30, bytesPerChar, charsetCode));
			columns.add(varchar(32, bytesPerChar, charsetCode));
			rows.add(new Object[] { Wire.RELEASE, org.h2.engine.Constants.FULL_VERSION });
		}
		else if (request.equals("MONITOR SESSION"))
		{
			columns.add(Wire.column(Types.INTEGER, 10, 0, false, bytesPerChar, charsetCode, 18));
			columns.add(varchar(128, bytesPerChar, charsetCode));
			columns.add(varchar(16, bytesPerChar, charsetCode));
			Integer[] numbers = server.live.keySet().toArray(new Integer[0]);
			Arrays.sort(numbers);
			for (Integer no : numbers)
			{
				Session s = server.live.get(no);
				if (s != null)
					rows.add(new Object[] { no, s.user(), s.partition });
			}
		}
		List<byte[]> r = new ArrayList<byte[]>();
		if (columns.isEmpty())
			r.add(Wire.failure(1, 3706, "Syntax error: " + text + " is not a monitor request.", cs));
		else
		{
			r.add(Wire.success(1, rows.size(), 1, columns.size()));
			r.add(Wire.dataInfo(columns));
			for (Object[] row : rows)
				r.add(Wire.record(columns, row, cs));
			r.add(Wire.endStatement(1));
		}
		r.add(Wire.endRequest());
		return r;
	}

	private static Wire.Column varchar(int chars, int bytesPerChar, int charsetCode)
	{
		return Wire.column(Types.VARCHAR, chars, 0, false, bytesPerChar, charsetCode, 18);
	}
}
