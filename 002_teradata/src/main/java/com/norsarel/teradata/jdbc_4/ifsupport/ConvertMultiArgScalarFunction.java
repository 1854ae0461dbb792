package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
/**
 * This class handles the scalar functions that take three arguments, or two
 * with an optional third: SUBSTRING, LOCATE, TIMESTAMPADD and TIMESTAMPDIFF.
 */
//-----------------------------------------------------------------------------
public class ConvertMultiArgScalarFunction extends ConvertScalarFunction
{

/**
 * Time intervals of TIMESTAMPADD and TIMESTAMPDIFF; the second entry is the
 * native interval field.
 */
private static final String[][] INTERVALS = {
	{ EscapeConstants.SQL_TSI_YEAR,		EscapeConstants.YEAR },
	{ EscapeConstants.SQL_TSI_MONTH,	EscapeConstants.MONTH },
	{ EscapeConstants.SQL_TSI_DAY,		EscapeConstants.DAY },
	{ EscapeConstants.SQL_TSI_HOUR,		EscapeConstants.HOUR },
	{ EscapeConstants.SQL_TSI_MINUTE,	EscapeConstants.MINUTE },
	{ EscapeConstants.SQL_TSI_SECOND,	EscapeConstants.SECOND },
};

/**
 * Precision of the interval used for TIMESTAMPADD and TIMESTAMPDIFF.
 */
private static final String INTERVAL_PRECISION = "(4)";

public String processTokens(String name,
							StringTokenizer tokens,
							LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	//--------------------------------------------------------------------
	// SUBSTRING(s, start[, length])	SUBSTRING(s FROM start FOR length)
	//--------------------------------------------------------------------
	if (EscapeConstants.SUBSTRING.equals(name))
	{
		List args = getArguments(name, tokens, 2, 3);
		String sql = EscapeConstants.NATIVE_SUBSTRING + args.get(0)
			+ EscapeConstants.NATIVE_SUBSTRING_FROM + args.get(1);
		if (args.size() == 3)
			sql += EscapeConstants.NATIVE_SUBSTRING_FOR + args.get(2);
		return sql + EscapeConstants.END_PAREN;
	}

	//--------------------------------------------------------------------
	// LOCATE(find, s[, start])		INDEX(s, find)
	//--------------------------------------------------------------------
	else if (EscapeConstants.LOCATE.equals(name))
	{
		List args = getArguments(name, tokens, 2, 3);
		if (args.size() == 2)
		{
			return EscapeConstants.NATIVE_LOCATE + args.get(1) + EscapeConstants.COMMA
				+ args.get(0) + EscapeConstants.END_PAREN;
		}
		// search from start on; 0 still means not found
		String index = EscapeConstants.NATIVE_LOCATE + EscapeConstants.NATIVE_SUBSTRING + args.get(1)
			+ EscapeConstants.NATIVE_SUBSTRING_FROM + args.get(2) + EscapeConstants.END_PAREN
			+ EscapeConstants.COMMA + args.get(0) + EscapeConstants.END_PAREN;
		return "(CASE WHEN " + index + " = 0 THEN 0 ELSE " + index + " + " + args.get(2) + " - 1 END)";
	}

	//--------------------------------------------------------------------
	// TIMESTAMPADD(interval, count, ts)	(ts + CAST(count AS INTERVAL field(4)))
	//--------------------------------------------------------------------
	else if (EscapeConstants.TIMESTAMPADD.equals(name))
	{
		List args = getArguments(name, tokens, 3, 3);
		String field = intervalField(name, (String) args.get(0));
		return EscapeConstants.BEGIN_PAREN + args.get(2) + " + " + EscapeConstants.NATIVE_CONVERT
			+ args.get(1) + " " + EscapeConstants.AS + " " + EscapeConstants.INTERVAL + " " + field
			+ INTERVAL_PRECISION + EscapeConstants.END_PAREN + EscapeConstants.END_PAREN;
	}

	//--------------------------------------------------------------------
	// TIMESTAMPDIFF(interval, ts1, ts2)	CAST((ts2 - ts1) field(4) AS INTEGER)
	//--------------------------------------------------------------------
	else if (EscapeConstants.TIMESTAMPDIFF.equals(name))
	{
		List args = getArguments(name, tokens, 3, 3);
		String field = intervalField(name, (String) args.get(0));
		return EscapeConstants.NATIVE_CONVERT + EscapeConstants.BEGIN_PAREN + args.get(2) + " - "
			+ args.get(1) + EscapeConstants.END_PAREN + " " + field + INTERVAL_PRECISION
			+ EscapeConstants.AS_INTEGER + EscapeConstants.END_PAREN;
	}
	return null;
}


//----------------------------------------------------------------------------
/**
 * @throws SQLException TJ387 if the interval is not supported
 */
//----------------------------------------------------------------------------
private String intervalField(String name, String interval) throws SQLException
{
	String upper = interval.trim().toUpperCase();
	for (int i = 0; i < INTERVALS.length; i++)
	{
		if (INTERVALS[i][0].equals(upper))
			return INTERVALS[i][1];
	}
	throw ErrorFactory.makeDriverJDBCException("TJ387", interval, name);
}


} // class ConvertMultiArgScalarFunction
