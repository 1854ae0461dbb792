package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.util.ByteConverter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * containst information on parameter
 */

public class PreparedParameter{

    private Object value; // the original data type
    private int outParamSqlType; // store sql type of output parameter
    private byte[] binaryValue; // the byte stream of value in appropriate datatype
    private int sqlType;
    private boolean nullValue=false;
    private int prec;
    private int scale;
    private int length;
    /**
     * Starts at NONE so that the first setParamType call adopts its argument as is.
     */
    private int paramType=4;
	private String outParamName=null;

	public static final int IN=1; 
	public static final int OUT=2; 
	public static final int INOUT=3;
	public static final int NONE=4; // just to signify no value for paramType

	static Class timeClass;
	static Class timestampClass;

	public PreparedParameter()
	{
	}
    
	public PreparedParameter(int paramType)
	{
		this.paramType =paramType;
	}
	
	public PreparedParameter(Object value,byte[] binaryValue,int iSqlType, boolean nullValue, int prec, int scale)
    {
        this.value =value;
        this.sqlType =iSqlType;
        this.nullValue =nullValue;
        this.prec =prec;
        this.scale =scale;
        this.binaryValue =binaryValue;
        this.length =binaryValue!=null?binaryValue.length:0;
		setParamType(IN);
    }
    
	/**
	 * Takes length as given rather than from the array, so copy keeps a length that was set or
	 * grown separately.
	 */
	public PreparedParameter(Object value,byte[] binaryValue,int iSqlType, boolean nullValue, int prec, int scale, int paramType, String outParamName, int length)
    {
        this.value =value;
        this.sqlType =iSqlType;
        this.nullValue =nullValue;
        this.prec =prec;
        this.scale =scale;
        this.binaryValue =binaryValue;
        this.length =length;
		this.paramType=paramType;
        this.outParamName =outParamName;
    }

	public void setNewValues(Object value,byte[] binaryValue,int iSqlType, boolean nullValue, int prec, int scale)
    {
        this.value =value;
        this.sqlType =iSqlType;
        this.nullValue =nullValue;
        this.prec =prec;
        this.scale =scale;
        this.binaryValue =binaryValue;
        this.length =binaryValue!=null?binaryValue.length:0;
		// A parameter that was OUT becomes INOUT here rather than IN.
		setParamType(IN);
    }

	/**
	 * value must be a BigDecimal and binaryValue must be non-null. Raising the scale moves the
	 * point right, so 123 at scale 1 becomes 12300 at scale 3.
	 */
	public void resetDecimal(int scale) {
		// rescale the decimal value to the given scale and re-encode its binary form
        if (scale < this.scale)
            value =ComUtil.adjustScale((BigDecimal)value, this.scale, scale);
        else
            value =((BigDecimal)value).movePointRight(scale - this.scale);
        // Updated only after the old scale has set the shift.
        this.scale =scale;
        // The existing array is rewritten in place, so length stays the same and any copy sharing
        // the array sees the change.
        if (binaryValue.length == 16)
            ByteConverter.bigIntToByteArray(((BigDecimal)value).toBigInteger(), binaryValue);
        else
            ByteConverter.putLong(binaryValue, 0, ((BigDecimal)value).longValue());        
	}
    
	/**
	 * Pads fractional seconds from prec up to parmPrec digits; other values are left untouched.
	 * With prec 1 and parmPrec 3, "12:34:56.1+05:30" becomes "12:34:56.100+05:30".
	 */
	public void resetTimeAndTimestamp(int parmPrec, String encoding) throws SQLException
	{
		// only java.sql.Time and java.sql.Timestamp values are padded with trailing zeros
		if(!(timeClass != null ? timeClass : (timeClass = loadClass("java.sql.Time"))).isInstance(value) && !(timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp"))).isInstance(value))
		   return;	
		int fillerPrec = parmPrec - prec;
		try {
	        String fillerString = getTimeAndTimestampTrailingZeros(parmPrec,encoding); 
			// An unsupported encoding already fails in the filler step, so length is unchanged in
			// that case.
			length+=fillerString.getBytes(encoding).length;
			String strValue = new String(binaryValue,encoding);
	        //Assume last six characters as "+/- hh:mm" if strValue has length >5 and the 6th last character is '+' or '-'
	        if(strValue.length() < 6 
                    || (strValue.charAt(strValue.length() - 6)!='+' && strValue.charAt(strValue.length() - 6)!='-'))
                binaryValue = strValue.concat(fillerString).getBytes(encoding);
            else
            {
                StringBuffer strBuffValue = new StringBuffer(strValue);
                // Zeros go before the offset so that the fraction stays joined to the seconds.
                strBuffValue.insert(strValue.length() - 6, fillerString);
                binaryValue = strBuffValue.toString().getBytes(encoding);
            }
		}
        catch(UnsupportedEncodingException e)
        {
			ComUtil.ThrowExcp(251, ErrorMessage.Format1(ErrorMessage.messages.getString("TJ212"),encoding));
        }
	}

	private String getTimeAndTimestampTrailingZeros(int parmPrec, String encoding) throws UnsupportedEncodingException
	{
		char fillerChars[];
		int fillerPrec = parmPrec - prec;
		
		/*
			* 1. Create a new string from binaryValue.
			* 2. If it contains "." prepare a character array of length as filler length,
			*	else prepare one with filler length + 1 . First element of this array is '.'
			* 3. Insert 0's into the whole array.
			*/
		if(new String( binaryValue,encoding ).indexOf(".") >=0)
		{
			// A parmPrec below prec makes this size negative, and the allocation throws
			// NegativeArraySizeException.
			fillerChars= new char[fillerPrec];
			for(int i = 0; i < fillerPrec;i++)
				fillerChars[i] = '0';
		}
		else
		{			
			// Without a fraction a '.' is prepended, so "12:34:56" padded by 2 becomes
			// "12:34:56.00".
			fillerChars= new char[fillerPrec + 1];
			fillerChars[0] = '.';
			for(int i = 1; i <= fillerPrec;i++)
				fillerChars[i] = '0';
		}

		return new String(fillerChars);
	}

	public PreparedParameter copy()
	{
		// value and binaryValue are shared with the copy, not duplicated. outParamSqlType is not
		// passed, so it reads 0 in the copy.
		return new PreparedParameter(value, binaryValue, sqlType, nullValue, prec, scale, paramType, outParamName, length);
	}
    
    public Object getValue()
    {
        return value;
    }

    public byte[] getBinaryValue()
    {
        return binaryValue;
    }

	/**
	 * length is not updated here, unlike in setNewValues.
	 */
	public void setBinaryValue(byte[] binaryValue)
	{
		this.binaryValue=binaryValue;
		setParamType(IN);

	}

    public boolean isNullValue()
    {
        return nullValue;
    }
    
    
    public int getSqlType()
    {
        return sqlType;
    }

	public int getOutParamSqlType()
	{
		return outParamSqlType;
	}

	public void setOutParamSqlType(int iSqlType)
	{
		outParamSqlType =iSqlType;
	}

	
	public void setOutParamName(String oldName)
	{
		outParamName=oldName;
	}

	public String getOutParamName()
	{
		return outParamName;
	}

    
	/**
	 * IN then OUT, OUT then IN, or any INOUT request ends as INOUT. INOUT is never lowered, and
	 * NONE is never set back once another type is held.
	 */
	public void setParamType(int paramType)
	{
		if(this.paramType == paramType) // nothing to do
			return;

		if(this.paramType ==NONE) // initially all pParms will have paramType none; now we have a valid value
			this.paramType =paramType;
		else // an attempt has been made to change paramtype since pparms paramtype initially was none
			if(this.paramType ==IN && paramType==OUT || this.paramType ==OUT && paramType ==IN || paramType ==INOUT)
				this.paramType =INOUT;
	} 
    
	public int getParamType()
	{
		return paramType;
	}

    public void setPrec(int prec)
    {
        this.prec =prec;
    }

    public int getPrec()
    {
        return prec;
    }

    public int getScale()
    {
        return scale;
    }


    public int getLength()
    {
        return length;
    }
    
    public void setLength(int length)
    {
        this.length =length;
    }

	static Class loadClass(String s)
	{
		try {
			return Class.forName(s);
		}
		catch( ClassNotFoundException e ) {

			// Turns the checked exception into an error, so the lazy lookups in
			// resetTimeAndTimestamp need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());

		}
	}

}
