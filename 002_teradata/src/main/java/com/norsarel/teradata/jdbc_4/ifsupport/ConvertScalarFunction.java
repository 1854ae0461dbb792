package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
/**
 * Base of the converters that turn a {fn ...} scalar function into native SQL.
 * Each subclass handles a set of function names and returns null for any other
 * name. The tokens are the text after the function name, split on
 * EscapeConstants.ESCAPE_TOKENS with the delimiters returned.
 */
//-----------------------------------------------------------------------------
public abstract class ConvertScalarFunction
{

public abstract String processTokens(String name,
									 StringTokenizer tokens,
									 LocalEscapeFunctions localEscapeFunctions)
	throws SQLException;


//----------------------------------------------------------------------------
/**
 * Reads the parenthesised, comma separated argument list that follows a
 * function name. Commas inside nested parentheses or quotes do not split.
 * An empty list "()" gives no arguments.
 *
 * @throws SQLException TJ377 if there is no argument list, TJ386 if other
 *         text stands before or after it or a parenthesis is unmatched
 */
//----------------------------------------------------------------------------
protected List getArguments(String name, StringTokenizer tokens)
	throws SQLException
{
	List args = new ArrayList();
	StringBuffer current = new StringBuffer();
	int depth = 0;
	boolean started = false;
	boolean ended = false;
	String quote = null;

	while (tokens.hasMoreTokens())
	{
		String t = tokens.nextToken();

		if (quote != null)
		{
			// inside a quoted literal or name everything is kept as is
			current.append(t);
			if (quote.equals(t))
				quote = null;
			continue;
		}
		if (EscapeConstants.IGNORE_DELIMS.indexOf(t) != -1 && (!started || ended))
		{
			continue;
		}
		if (!started)
		{
			if (!EscapeConstants.BEGIN_PAREN.equals(t))
				throw ErrorFactory.makeDriverJDBCException("TJ386", name);
			started = true;
			depth = 1;
			continue;
		}
		if (ended)
		{
			throw ErrorFactory.makeDriverJDBCException("TJ386", name);
		}
		if (EscapeConstants.SINGLE_QUOTE.equals(t) || EscapeConstants.DOUBLE_QUOTE.equals(t))
		{
			quote = t;
			current.append(t);
		}
		else if (EscapeConstants.BEGIN_PAREN.equals(t))
		{
			depth++;
			current.append(t);
		}
		else if (EscapeConstants.END_PAREN.equals(t))
		{
			depth--;
			if (depth == 0)
			{
				args.add(current.toString().trim());
				ended = true;
			}
			else
			{
				current.append(t);
			}
		}
		else if (EscapeConstants.COMMA.equals(t) && depth == 1)
		{
			args.add(current.toString().trim());
			current = new StringBuffer();
		}
		else
		{
			current.append(t);
		}
	}

	if (!started)
		throw ErrorFactory.makeDriverJDBCException("TJ377", name);
	if (!ended)
		throw ErrorFactory.makeDriverJDBCException("TJ386", name);

	// "()" is a call without arguments
	if (args.size() == 1 && ((String) args.get(0)).length() == 0)
		args.clear();

	return args;
}


//----------------------------------------------------------------------------
/**
 * Reads the arguments and checks their number.
 *
 * @throws SQLException TJ377 for a wrong number of arguments, TJ378 for an
 *         empty argument
 */
//----------------------------------------------------------------------------
protected List getArguments(String name, StringTokenizer tokens, int min, int max)
	throws SQLException
{
	List args = getArguments(name, tokens);

	for (int i = 0; i < args.size(); i++)
	{
		if (((String) args.get(i)).length() == 0)
			throw ErrorFactory.makeDriverJDBCException("TJ378", String.valueOf(i + 1), name);
	}
	if (args.size() < min || args.size() > max)
		throw ErrorFactory.makeDriverJDBCException("TJ377", name);

	return args;
}


} // class ConvertScalarFunction
