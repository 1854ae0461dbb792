package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.SQLException;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
/**
 * This class handles the scalar functions that take no arguments.
 * 
 */
//-----------------------------------------------------------------------------
public class ConvertNoArgScalarFunction extends ConvertScalarFunction
{


//----------------------------------------------------------------------------
/**
 * This method processes the scalar functions that take no arguments.
 *
 * @param	tokens				the StringTokenizer used to scan the SQL string
 * 
 * @throws	SQLException		thrown if the string cannot be converted
 * 
 * @return	String					the converted string or null
 */
//----------------------------------------------------------------------------
public String processTokens(String name, 
							StringTokenizer tokens,
							LocalEscapeFunctions localEscapeFunctions) 
	throws SQLException
{
		
	//--------------------------------------------------------------------
	// CURDATE		no args
	//--------------------------------------------------------------------
	if (EscapeConstants.CURDATE.equals(name))
	{
		// Each branch hands the remaining tokens to createNativeSQL, which consumes them all and
		// rejects any argument.
		return createNativeSQL(name, EscapeConstants.NATIVE_CURDATE, tokens);	
	}
		
	//--------------------------------------------------------------------
	// CURTIME		no args
	//--------------------------------------------------------------------
	else if (EscapeConstants.CURTIME.equals(name))
	{
		return createNativeSQL(name, EscapeConstants.NATIVE_CURTIME, tokens);	
	}
		
	//--------------------------------------------------------------------
	// NOW			no args
	//--------------------------------------------------------------------
	else if (EscapeConstants.NOW.equals(name))
	{
		return createNativeSQL(name, EscapeConstants.NATIVE_NOW, tokens);	
	}

	//--------------------------------------------------------------------
	// PI			no args
	//--------------------------------------------------------------------
	else if (EscapeConstants.PI.equals(name))
	{
		// PI becomes a numeric literal in the SQL text, not a function call.
		return createNativeSQL(name, EscapeConstants.PI_VALUE, tokens);	
	}

	//--------------------------------------------------------------------
	// DATABASE				no args
	//--------------------------------------------------------------------
	else if (EscapeConstants.DATABASE.equals(name))
	{
		// DATABASE and USER keep the same keyword in native SQL.
		return createNativeSQL(name, "DATABASE", tokens);
	}

	//--------------------------------------------------------------------
	// USER					no args
	//--------------------------------------------------------------------
	else if (EscapeConstants.USER.equals(name))
	{
		return createNativeSQL(name, "USER", tokens);	
	}
	//--------------------------------------------------------------------
	// TERADATA LOGON SEQUENCE NUMBER   no args 
	//--------------------------------------------------------------------
	else if (EscapeConstants.TERADATA_LOGON_SEQUENCE_NUMBER.equals(name)) {
		// This is replaced with whatever string localEscapeFunctions returns, fetched at
		// conversion time.
		return createNativeSQL(name, localEscapeFunctions.getLogonSequenceNumber(), tokens);
	}
	//--------------------------------------------------------------------
	// TERADATA AMP Count   no args 
	//--------------------------------------------------------------------
	else if (EscapeConstants.TERADATA_AMP_COUNT.equals(name)) {
		return createNativeSQL(name, localEscapeFunctions.getAMPCount(), tokens);
	}
	// Null means the name is none of the no-argument functions; the tokens are left untouched.
	return null;
		
}


/**
 * This method is used to verify that no left over tokens exist in a non arg scalar function.
 * If additional tokens are encountered the function is treated as if it were a method call (user defined
 * method call). Such method calls are not supported.
 * @param name
 * @param nativeSQL
 * @param tokens
 * @return
 * @throws SQLException
 */
private String createNativeSQL(String name, String nativeSQL, StringTokenizer tokens) throws SQLException
{
	int lengthLeftOverTokens =0;
	// This drains the tokenizer. Whitespace and parentheses are skipped, so "NOW()" and "NOW ( )"
	// pass, while "NOW(1)" counts one character and fails with TJ377. Parentheses are skipped
	// wherever they appear, so "NOW()()" passes as well.
	while(tokens.hasMoreTokens()){
		//ignore whitespace tokens and count everything else
		String t = tokens.nextToken();
		// indexOf matches only a token made of the whitespace characters in IGNORE_DELIMS.
		if(EscapeConstants.IGNORE_DELIMS.indexOf(t)!=-1 || EscapeConstants.BEGIN_PAREN.equals(t) || EscapeConstants.END_PAREN.equals(t)){
		//whitespace or parens ignore
		}else{
			//count length of everything else
			lengthLeftOverTokens = lengthLeftOverTokens + t.length();
		}
	}
	
	//if anything is left over at all we do not allow it ie we do not support user defined functions in 
	//jdbc escape syntax
	if(lengthLeftOverTokens!=0)
	{
		throw ErrorFactory.makeDriverJDBCException("TJ377", name); 
	}
	return nativeSQL;
	
}





} // class ConvertNoArgScalarFunction
