package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.SQLException;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
/**
 * Translates the JDBC escape clauses of a SQL text into native SQL:
 * {fn ...} scalar functions, {d '...'}, {t '...'} and {ts '...'} literals,
 * {oj ...} outer joins, {call ...} procedure calls and {escape '...'} LIKE
 * escape characters. Escapes may be nested; braces inside quoted literals,
 * quoted names and comments are left alone.
 */
//-----------------------------------------------------------------------------
public class EscapeUtil
{

/**
 * Converters tried in turn for a {fn ...} escape; the first that knows the
 * function name gives the native SQL.
 */
private static final ConvertScalarFunction[] CONVERTERS = {
	new ConvertNoArgScalarFunction(),
	new ConvertOneArgScalarFunction(),
	new ConvertTwoArgScalarFunction(),
	new ConvertMultiArgScalarFunction(),
};


//----------------------------------------------------------------------------
/**
 * Returns the native SQL, or the text unchanged when escape processing is off.
 */
//----------------------------------------------------------------------------
public static String nativeSQL(String sql,
							   boolean escapeProcessing,
							   LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	if (!escapeProcessing)
		return sql;
	return nativeSQL(sql, localEscapeFunctions);
}


//----------------------------------------------------------------------------
/**
 * Returns the native SQL for a text that may hold escape clauses.
 *
 * @throws SQLException TJ384 if the curly braces do not match
 */
//----------------------------------------------------------------------------
public static String nativeSQL(String sql, LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	if (sql == null
		|| (sql.indexOf(EscapeConstants.BEGIN_ESCAPE) == -1 && sql.indexOf(EscapeConstants.END_ESCAPE) == -1))
		return sql;

	StringBuffer out = new StringBuffer(sql.length());
	translate(sql, 0, out, false, localEscapeFunctions);
	return out.toString();
}


//----------------------------------------------------------------------------
/**
 * Copies sql from start into out, translating each escape clause. Inside an
 * escape it stops at the closing brace and returns its index; at the top
 * level it returns the length of sql.
 */
//----------------------------------------------------------------------------
private static int translate(String sql, int start, StringBuffer out, boolean inEscape,
							 LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	int len = sql.length();
	int i = start;

	while (i < len)
	{
		char c = sql.charAt(i);

		if (c == '\'' || c == '"')
		{
			// quoted literal or name, up to the matching quote
			int end = sql.indexOf(c, i + 1);
			end = (end == -1) ? len : end + 1;
			out.append(sql, i, end);
			i = end;
		}
		else if (c == '-' && i + 1 < len && sql.charAt(i + 1) == '-')
		{
			// comment to the end of the line
			int end = sql.indexOf('\n', i);
			end = (end == -1) ? len : end + 1;
			out.append(sql, i, end);
			i = end;
		}
		else if (c == '/' && i + 1 < len && sql.charAt(i + 1) == '*')
		{
			int end = sql.indexOf("*/", i + 2);
			end = (end == -1) ? len : end + 2;
			out.append(sql, i, end);
			i = end;
		}
		else if (c == '{')
		{
			StringBuffer body = new StringBuffer();
			int end = translate(sql, i + 1, body, true, localEscapeFunctions);
			out.append(convertEscape(body.toString(), localEscapeFunctions));
			i = end + 1;
		}
		else if (c == '}')
		{
			if (!inEscape)
				throw ErrorFactory.makeDriverJDBCException("TJ384");
			return i;
		}
		else
		{
			out.append(c);
			i++;
		}
	}

	if (inEscape)
		throw ErrorFactory.makeDriverJDBCException("TJ384");
	return len;
}


//----------------------------------------------------------------------------
/**
 * Converts the text between one pair of curly braces (already free of
 * nested escapes).
 *
 * @throws SQLException TJ385 for an unknown escape clause
 */
//----------------------------------------------------------------------------
private static String convertEscape(String body, LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	String text = body.trim();
	int k = 0;
	while (k < text.length() && Character.isLetter(text.charAt(k)))
		k++;
	String keyword = text.substring(0, k).toUpperCase();
	String rest = text.substring(k).trim();

	// the keyword must be followed by white space or a quote
	if (k < text.length() && !Character.isWhitespace(text.charAt(k)) && text.charAt(k) != '\'')
		keyword = "";

	if (EscapeConstants.SCALAR_FUNCTION.equals(keyword))
	{
		return convertScalarFunction(rest, localEscapeFunctions);
	}
	else if (EscapeConstants.DATE_LITERAL.equals(keyword))
	{
		return convertLiteral(keyword, EscapeConstants.DATE, rest);
	}
	else if (EscapeConstants.TIME_LITERAL.equals(keyword))
	{
		return convertLiteral(keyword, EscapeConstants.TIME, rest);
	}
	else if (EscapeConstants.TIMESTAMP_LITERAL.equals(keyword))
	{
		return convertLiteral(keyword, EscapeConstants.TIMESTAMP, rest);
	}
	else if (EscapeConstants.OUTER_JOIN.equals(keyword))
	{
		return rest;
	}
	else if (EscapeConstants.CALL.equals(keyword))
	{
		return EscapeConstants.CALL + " " + rest;
	}
	else if (EscapeConstants.ESCAPE.equals(keyword))
	{
		return EscapeConstants.ESCAPE + " " + rest;
	}
	throw ErrorFactory.makeDriverJDBCException("TJ385", EscapeConstants.BEGIN_ESCAPE + body + EscapeConstants.END_ESCAPE);
}


//----------------------------------------------------------------------------
/**
 * {d 'x'} gives DATE 'x', and so on for TIME and TIMESTAMP.
 *
 * @throws SQLException TJ381 if the value is not in single quotes, TJ382 if
 *         it is empty
 */
//----------------------------------------------------------------------------
private static String convertLiteral(String keyword, String nativeKeyword, String value)
	throws SQLException
{
	if (value.length() < 2
		|| !value.startsWith(EscapeConstants.SINGLE_QUOTE)
		|| !value.endsWith(EscapeConstants.SINGLE_QUOTE))
		throw ErrorFactory.makeDriverJDBCException("TJ381", keyword);
	if (value.substring(1, value.length() - 1).trim().length() == 0)
		throw ErrorFactory.makeDriverJDBCException("TJ382", keyword);
	return nativeKeyword + " " + value;
}


//----------------------------------------------------------------------------
/**
 * Converts the text after "fn". A function no converter knows is passed on
 * as written.
 *
 * @throws SQLException TJ383 if the escape is empty, TJ386 if it does not
 *         start with a function name
 */
//----------------------------------------------------------------------------
private static String convertScalarFunction(String text, LocalEscapeFunctions localEscapeFunctions)
	throws SQLException
{
	if (text.length() == 0)
		throw ErrorFactory.makeDriverJDBCException("TJ383");

	int k = 0;
	while (k < text.length() && (Character.isLetterOrDigit(text.charAt(k)) || text.charAt(k) == '_'))
		k++;
	if (k == 0)
		throw ErrorFactory.makeDriverJDBCException("TJ386", text);

	String name = text.substring(0, k);
	String args = text.substring(k);
	String upperName = name.toUpperCase();

	for (int i = 0; i < CONVERTERS.length; i++)
	{
		String nativeSQL = CONVERTERS[i].processTokens(upperName,
				new StringTokenizer(args, EscapeConstants.ESCAPE_TOKENS, true), localEscapeFunctions);
		if (nativeSQL != null)
			return nativeSQL;
	}
	return name + args;
}


} // class EscapeUtil
