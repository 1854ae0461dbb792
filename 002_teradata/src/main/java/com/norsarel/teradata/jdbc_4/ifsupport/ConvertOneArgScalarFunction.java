/*
 * Looks up the function name, which comes upper-cased, in a table of one-argument escape
 * functions. On a match it reads exactly one argument and appends it, plus a closing parenthesis,
 * to the table's native prefix. A name not in the table gives null, so EscapeUtil tries the next
 * converter.
 */
package com.norsarel.teradata.jdbc_4.ifsupport;

import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
/**
 * This class handles the scalar functions that take one argument and map
 * onto a native function or EXTRACT: {fn UCASE(x)} becomes UPPER(x),
 * {fn YEAR(d)} becomes EXTRACT(YEAR FROM d).
 */
//-----------------------------------------------------------------------------
public class ConvertOneArgScalarFunction extends ConvertScalarFunction
{

/**
 * Each second entry is the native text up to where the argument goes, so appending the argument
 * and END_PAREN completes the call.
 */
private static final String[][] FUNCTIONS = {
	{ EscapeConstants.SECOND,		EscapeConstants.NATIVE_SECOND },
	{ EscapeConstants.MINUTE,		EscapeConstants.NATIVE_MINUTE },
	{ EscapeConstants.HOUR,			EscapeConstants.NATIVE_HOUR },
	{ EscapeConstants.DAYOFMONTH,	EscapeConstants.NATIVE_DAYOFMONTH },
	{ EscapeConstants.WEEK,			EscapeConstants.NATIVE_WEEK },
	{ EscapeConstants.MONTH,		EscapeConstants.NATIVE_MONTH },
	{ EscapeConstants.YEAR,			EscapeConstants.NATIVE_YEAR },
	{ EscapeConstants.LENGTH,		EscapeConstants.NATIVE_LENGTH },
	{ EscapeConstants.LTRIM,		EscapeConstants.NATIVE_LTRIM },
	{ EscapeConstants.RTRIM,		EscapeConstants.NATIVE_RTRIM },
	{ EscapeConstants.LCASE,		EscapeConstants.NATIVE_LCASE },
	{ EscapeConstants.UCASE,		EscapeConstants.NATIVE_UCASE },
};

public String processTokens(String name,
							StringTokenizer tokens,
							LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	for (int i = 0; i < FUNCTIONS.length; i++)
	{
		if (FUNCTIONS[i][0].equals(name))
		{
			// The name is already matched, so a bad argument list throws rather than falling
			// through: {fn UCASE(a, b)} fails with TJ377, and {fn UCASE()} also fails with TJ377.
			List args = getArguments(name, tokens, 1, 1);
			return FUNCTIONS[i][1] + args.get(0) + EscapeConstants.END_PAREN;
		}
	}
	return null;
}


} // class ConvertOneArgScalarFunction
