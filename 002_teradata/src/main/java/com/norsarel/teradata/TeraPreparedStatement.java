package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.parcel.FullContentMetadataItem;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TeraPreparedStatement extends TeraStatement implements PreparedStatement
{

    ComSvcs ComObj;

    private String SesId = new String("0");

    private String StmtId = new String("0");

    protected boolean convertToString = true;

    protected StatementParameters stmtParams;

	protected ConnectionOptions conOptions;
    
	private FullContentMetadataItem[] parmArray;
   
	public final static int TIME_STRING_LENGTH = 8;
	 
	public final static int TIME_ZONE_STRING_LENGTH = 6;
	
    public TeraPreparedStatement(TeraConnection con, String sql, ConnectionOptions conOpt) 
    {
        // This form creates no StatementParameters. stmtParams stays null until setStatementParams
        // supplies them, and every set and execute method uses it.
        super(con,null, "0", conOpt,0);

        // setting connection options in TeraPreparedStatement as well
        conOptions = conOpt;
    }

	//=================================================================================================================

    public TeraPreparedStatement(TeraConnection con, String sql, ComSvcs ComObj, String SesId, ConnectionOptions conOpt, int parcelMode) 
    {
		super(con,ComObj,SesId,conOpt,parcelMode);
	    
	    this.ComObj = ComObj;
	    this.SesId  = SesId;

        // setting connection options in TeraPreparedStatement as well
        conOptions = conOpt;
        
        // The same StatementParameters object is held here and by the base class, so the
        // parameters set here are the ones the statement is built from.
        stmtParams = new StatementParameters(sql, conOpt);
        // set the connection on the statement parameters
        stmtParams.setConnection(con);
        // add the parsed out stmt params to the TeraStatement
        super.setStatementParams(stmtParams);
    }

	//=================================================================================================================
    // PreparedStatement methods
	
	public void clearParameters() throws SQLException 
	{
		stmtParams.clearParameters();
	}

	//-----------------------------------------------------------------------------------------------------------------

    public ResultSet executeQuery() throws SQLException 
    {
		stmtParams.buildStatement();
		return null;
    }

	//-----------------------------------------------------------------------------------------------------------------
	
    public ResultSet executeQuery(String sql) throws SQLException 
    {
    	// executing a SQL string on a PreparedStatement is not allowed
		throw new SQLException("[NCR][Teradata JDBC Driver]:" +
			ErrorMessage.messages.getString("INVALID_METHOD"));
    }

	//-----------------------------------------------------------------------------------------------------------------
	
    public int executeUpdate() throws SQLException 
    {
    	stmtParams.buildStatement();
    	return 0;

    }

	//-----------------------------------------------------------------------------------------------------------------
	
    public int executeUpdate(String sql) throws SQLException 
    {
        // executing a SQL string on a PreparedStatement is not allowed
		throw new SQLException("[NCR][Teradata JDBC Driver]:" +
			ErrorMessage.messages.getString("INVALID_METHOD"));
    }

	//-----------------------------------------------------------------------------------------------------------------
	// PreparedStatement set methods implementation



    public void setNull(int index, int type) throws SQLException 
    {
		int colType;
		int len;

        byte[] buff = null;


		Object parmValue = null;
    	
		stmtParams.verify(index);

		colType = ComUtil.TeraNullColType(type,conOptions.isLargeDecimalAndBigIntSupported());
		len = ComUtil.TeraNullLength(colType - 1,conOptions.isLargeDecimalAndBigIntSupported());
		
		buff = new byte[len];

        // setting the column length in stmtParams based on the large decimal property
        if (conOptions.isLargeDecimalAndBigIntSupported())
        {
            // With large decimals on, DECIMAL and NUMERIC nulls are described as decimal(38,0),
            // while BIGINT keeps its own length. With it off, BIGINT is also described as
            // decimal(18,0).
            if (type == Types.DECIMAL || type == Types.NUMERIC)
            {
                // decimal and numeric nulls are sent as decimal(38,0)
                setDecimalLength(index,38,0,0);
            }
            else
            {
                stmtParams.setColDataLength(index, len);
            }

        }
        else
        {
            // property is off: decimals and bigInts need the precision and scale set
            if(type == Types.DECIMAL || type == Types.BIGINT || type==Types.NUMERIC)
            {
                // passing 18 and 0 for precision and scale
                setDecimalLength(index,18,0,0);
            }
            else
            {
                stmtParams.setColDataLength(index, len);
            }
        }


		// The null flag is set and a zero-filled buffer of the null type's length is sent.
		stmtParams.setNullValue(index);
		stmtParams.setParameter(index, buff, colType, true);
		
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setNull(int index, int type, String name) throws SQLException 
    {
		setNull(index, type);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setBoolean(int index, boolean x) throws SQLException 
    {
		stmtParams.verify(index);
		
		// store the parameter information
		stmtParams.setColDataLength(index,1); // 1 byte
		stmtParams.setParameter(index,new Boolean(x),ByteConverter.putBoolean(x),757);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setByte(int index, byte x) throws SQLException 
    {
		stmtParams.verify(index);
		
		// store the parameter information
		stmtParams.setColDataLength(index,1); // one byte long
		stmtParams.setParameter(index,new Byte(x),ByteConverter.putByte(x),757);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setShort(int index, short x) throws SQLException 
    {
		stmtParams.verify(index);
		
		// store the parameter information
		stmtParams.setColDataLength(index,2); // a short is 2 bytes long
		stmtParams.setParameter(index,new Short(x),ByteConverter.putShort(x),501);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setInt(int index, int x) throws SQLException 
    {	
		stmtParams.verify(index);
		
		// store the parameter information
		stmtParams.setColDataLength(index,4); // an int is 4 bytes long
		stmtParams.setParameter(index,new Integer(x),ByteConverter.putInt(x),497);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setLong(int index, long x) throws SQLException 
    {	
        if (conOptions.isLargeDecimalAndBigIntSupported())
        {
            stmtParams.verify(index);
            stmtParams.setColDataLength(index,8); // a long is 8 bytes long
            stmtParams.setParameter(index,new Long(x),ByteConverter.putLong(x),600);
        }
        else
        {
            // without BIGINT support the value is sent as decimal(18,0)
            BigInteger bi = new BigInteger(Long.toString(x));        
            // Magnitudes of 10^18 or more have 19 digits and are rejected. This includes
            // Long.MIN_VALUE, whose absolute value BigInteger holds without overflow.
            int significantBi = bi.abs().toString().length();
            
            // if the value is too large for type set the error
            if (significantBi > 18)
            {
                String val = bi.toString();
                throw (ErrorFactory.makeTDDataTruncation("TJ433", index, true, false, val.length(), 0, significantBi));
            }
            stmtParams.verify(index);

            // store the parameter information
            stmtParams.setColDataLength(index, setDecLength(18, 0));
            // The long is written in 8 bytes but described as decimal(18,0).
            stmtParams.setParameter(index,
                    new Long(x),
                    ByteConverter.putLong(x),
                    485,
                    18);
        }
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setFloat(int index, float x) throws SQLException 
    {
		// Going through Float.toString keeps the decimal value the float prints as. Example: 0.1f
		// becomes 0.1 rather than 0.10000000149011612.
		setDouble(index,Double.valueOf(Float.toString(x)));
	}

	//-----------------------------------------------------------------------------------------------------------------
	
	public void setDouble(int index, double x) throws SQLException 
    {
		stmtParams.verify(index);
		
		// store the parameter information
		stmtParams.setColDataLength(index,8); // a double is 8 bytes long
		stmtParams.setParameter(index,new Double(x),ByteConverter.putDouble(x),481);
	}
   
	//-----------------------------------------------------------------------------------------------------------------
	
    public void setBigDecimal(int index, BigDecimal x) throws SQLException 
    {
		// The largest decimal type supported is a decimal(18,n),
		// or decimal(38,n) when large decimals are supported

        int sigDigits = 0;
        
        stmtParams.verify(index);
		
		// check if BigDecimal being set is null
		if (x == null)
		{
            setNull(index,Types.DECIMAL);
            return;
		}

        int point;
        // Zero is sent with scale 0 and no significant digits whatever its own scale, so 0.00 and
        // 0 give the same parameter.
        if (x.compareTo(new BigDecimal(0.0)) == 0)
        {
            // a zero value has no significant fractional digit
            point = 0;
        }
        else
        {
            int maxPrecision = 18;

            if (conOptions.isLargeDecimalAndBigIntSupported())
                maxPrecision = 38;
            
            // get the scale
            point = x.scale();
            
            // If we pass in a negative scale, then we must scale the number
            // in order to be sure of the precision sent to the DB. 
            if (point < 0) 
            {
                // movePointRight(0) returns a scale of at least zero, so a negative scale becomes
                // 0 with the digits written out. Example: 1.2E+3 (unscaled 12, scale -2) becomes
                // 1200 with scale 0.
                x = x.movePointRight(0);
                point = x.scale();
            }
            
            // if the number is less than 1.0 but greater than -1.0 then the
            // precision is the scale, because the leading zeros of the unscaled
            // value are not significant.
            int precision;
            if (x.compareTo(new BigDecimal(1.0)) == -1 && 
                    x.compareTo(new BigDecimal(-1.0)) == 1)
            {
                // Example: 0.0045 has scale 4 and unscaled value 45, so its precision is counted
                // as 4.
                precision = point;
            }
            else
            {
                precision = x.abs().unscaledValue().toString().length();
            }
               
            sigDigits = ComUtil.getSignificantDigits(x);
            
            if(sigDigits > maxPrecision)
            {
                throw (ErrorFactory.makeTDDataTruncation("TJ433", index, true, false,
                        x.abs().unscaledValue().toByteArray().length, 0, precision));
            }
            
            // if the precision is greater than the maximum, drop fractional
            // digits so that the number fits
            if (precision > maxPrecision)
            {
                // Only fractional digits are dropped; integer digits stay. Example: a value below
                // 1 with scale 20 and maxPrecision 18 keeps 18 decimal places, rounded half-up.
                point = maxPrecision - (precision - point);
                if (point < 0) 
                    point = 0;
                x = x.setScale(point, BigDecimal.ROUND_HALF_UP);
            }
            // After this shift x is a whole number holding the unscaled digits, so toBigInteger
            // and longValue below lose nothing.
            x = x.movePointRight(point);
            
            // get the string version of the scaled number
            String bd1 = x.toString();
            int length = bd1.length();
            
            // Since we scaled the number, we've inserted number of extra zeros on
            // the right equal to the original scale. We need to get rid of all the 
            // insignificant zeros and reduce the scale accordingly.
            // ex: 0.000100 after shift should be 1 not 100
            int tp;
            // At most point zeros are stripped, so zeros of the integer part stay. Example:
            // 1200.00 shifts to "120000", two zeros go, leaving 1200 with point 0. 0.000100 shifts
            // to "100" and leaves 1 with point 4.
            for (tp = length; tp > length - point && bd1.charAt(tp - 1) == '0'; tp--)
            {
            }
            if (tp < length)
            {
                x = new BigDecimal(bd1.substring(0, tp));
                point = point - (length - tp);
            }
        }

		// 38-digit values need the 16-byte buffer. 18-digit values fit in a long, whose largest
		// value has 19 digits.
		if (conOptions.isLargeDecimalAndBigIntSupported())
		{
            setDecimalLength(index, 38, point, sigDigits);

			// put the unscaled value into a 16 byte buffer
			stmtParams.setParameter(index,
					x,
					ByteConverter.bigIntToByteArray(x.toBigInteger(), 16),
					485,
					38,
					point);
		}
		else
		{
            setDecimalLength(index, 18, point, sigDigits);

			stmtParams.setParameter(index,
					x,
					ByteConverter.putLong(x.longValue()),
					485,
					18,
					point);
		}

	}

    /**
     * Sets the precision, scale, significant digits and data length
     * of a decimal parameter.
     * 
     * @param index
     * @param precision
     * @param scale
     * @param sigDigits
     */
    private void setDecimalLength(int index, int precision, int scale, int sigDigits)
    {
        // Precision, scale and significant digits are set together with a data length derived from
        // precision and scale.
        stmtParams.setColPrecision(index, precision);
        stmtParams.setColScale(index, scale);
        stmtParams.setSignificantDigits(index,sigDigits);
        stmtParams.setColDataLength(index, setDecLength(precision, scale));
    }

    /**
     * Based on the support for Lob set the decimal data length differently.
     * @param precision
     * @param scale
     * @return the data length for the decimal
     */
    private long setDecLength(int precision, int scale)
    {
        // The short and byte casts keep precision and scale exactly for the values used here,
        // which never exceed 38.
        if (conOptions.isLobSupported())
            return ComUtil.makeDataInfoXDecLength(precision, scale);
        else
            return ComUtil.makeDataInfoDecLength((short) precision, (byte) scale);
    }
    
	//-----------------------------------------------------------------------------------------------------------------
	
    public void setString(int index, String x) throws SQLException 
    {
		byte[] buf;
        
		stmtParams.verify(index); 
		
		//------------------------------------------------------------------------------
		// check if String being set is null
		if (x == null)
		{
            setNull(index,Types.VARCHAR);
		}
		else 
		{
   		
			try {
                byte[] buf2 = x.getBytes(conOptions.getURLParams().getJavaEnCoding());
                int bufLen = buf2.length;
                // The limit applies to the encoded byte count, so in a multibyte encoding fewer
                // than 64000 characters can exceed it. Lengths above 32767 still fit the two-byte
                // prefix because the short cast keeps the low 16 bits.
                if (bufLen > 64000)
                {
                    throw ErrorFactory.makeDriverJDBCException("TJ499", String.valueOf(index), String.valueOf(bufLen));
                }

                // need to put the actual buffer length into the body
                buf = new byte[bufLen + 2];

                // store the length of the variable length character
                ByteConverter.putShort(buf,0,(short)bufLen);
                
                // put the bytes of the orig string
                System.arraycopy(buf2,0,buf,2, buf2.length);
                
				// The data length is the encoded length without the two-byte prefix.
				stmtParams.setColDataLength(index,bufLen);
				stmtParams.setParameter(index, x,buf,449);
			} catch (UnsupportedEncodingException err) {				
				
				ComUtil.ThrowExcp (251, 
					   ErrorMessage.Format1 (ErrorMessage.messages.getString("TJ212"),
					   conOptions.getURLParams().getJavaEnCoding()));
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    protected final byte[] setChar(int index, String x) throws SQLException 
    {
		byte[] buff = null;
        
		//------------------------------------------------------------------------------
		// check if String being set is null
		if (x == null)
		{
			setNull(index,Types.VARCHAR);
			return new byte[0];
		}
		else 
		{
			try {
                buff = x.getBytes(conOptions.getURLParams().getJavaEnCoding());
                stmtParams.setColDataLength(index,buff.length);
			} catch (UnsupportedEncodingException err) {				
				
				ComUtil.ThrowExcp (251, 
					   ErrorMessage.Format1 (ErrorMessage.messages.getString("TJ212"),
                      conOptions.getURLParams().getJavaEnCoding()));
			}
		}
		// return the default encoding buffer
        return buff;
	}

    //-----------------------------------------------------------------------------------------------------------------        
     
    public void setBytes(int index, byte[] x) throws SQLException 
    {

		stmtParams.verify(index); 
        
		//----------------------------------------------------------------------------------------
		// check for
		// set to NULL
		if (x == null)
		{
			setNull(index,Types.VARBINARY);
		}
		else
		{
            int bufLen = x.length;
            // Same 64000-byte limit and two-byte length prefix as setString.
            if (bufLen > 64000)
            {
                throw ErrorFactory.makeDriverJDBCException("TJ499", String.valueOf(index), String.valueOf(x.length));
            }
            // need to put the actual buffer length into the body
            byte[] buf = new byte[bufLen + 2];
            // store the length of the variable length binary
            ByteConverter.putShort(buf,0,(short)bufLen);
            // put the bytes of the orig array
            System.arraycopy(x,0,buf,2, buf.length - 2);

			stmtParams.setColDataLength(index,x.length); // valuelength
			stmtParams.setParameter(index,x,buf,689);
		}
    }

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setDate(int index, Date x) throws SQLException 
    {
		stmtParams.verify(index);
		
		// check if Date being set is null
		if (x == null)
		{
			setNull(index,Types.DATE);
		}
		else
		{
            // dates are sent as (year - 1900) * 10000 + month * 100 + day
            int tdDate = (Integer.valueOf(String.valueOf(x).substring(0, 4)).intValue() - 1900) * 10000 + (Integer.valueOf(String.valueOf(x).substring(5, 7)).intValue()) * 100 + (Integer.valueOf(String.valueOf(x).substring(8, 10)).intValue());
            // The int written is (year - 1900) * 10000 + month * 100 + day. Years from 2000 on
            // give values of a million or more. The fixed substring positions rely on the
            // four-digit yyyy-mm-dd form of java.sql.Date.toString.
            stmtParams.setColDataLength(index,4); // datalength
			stmtParams.setParameter(index,x,ByteConverter.putInt(tdDate),497);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setTime(int index, Time x) throws SQLException 
    {
		setTime(index,x,null);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setTimestamp(int index, Timestamp x) throws SQLException 
    {
		setTimestamp(index,x,null);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setAsciiStream(int i, InputStream x, int length) throws SQLException 
    {	
		if (x == null)
		{
			setCharacterStream(i, null, length);
		}
		else 
		{  
			setCharacterStream(i, getReader(x, "ASCII"), length);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setUnicodeStream(int index, InputStream x, int length) throws SQLException 
    {	
		if (x == null)
		{
            setNull(index, Types.CLOB);
		}
		else
		{
			setCharacterStream(index, getReader(x, "UTF8"), length);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setBinaryStream(int index, InputStream x, int length) throws SQLException 
    {
		if (x == null)
        {
            setNull(index,Types.BLOB);
        }
		else {
        	
			stmtParams.verify (index); 
			
            // A length of zero is accepted; only negative lengths are rejected.
            if (length < 0)
            {
                throw ErrorFactory.makeDriverJDBCException("TJ166",length);
            }
			// The stream is stored with its declared length and is not read here.
			stmtParams.setParameter (index, x, 405, length);
        }
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public Reader getReader(InputStream x, String encoding) throws SQLException 
    {
		try {
			return new InputStreamReader(x, encoding);
		} catch (UnsupportedEncodingException err) {

			ComUtil.ThrowExcp (251, 
					   ErrorMessage.Format1 (ErrorMessage.messages.getString("TJ212"),
					   encoding));

		}
		return null;
	}


	//-----------------------------------------------------------------------------------------------------------------
	
    public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException 
    {
		setObject(index, x, targetSqlType);
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setObject(int index, Object obj, int targetSqlType) throws SQLException 
	{
		// Unlike the two-argument form, null here sends a NULL of targetSqlType.
		if (obj == null)
		  setNull(index, targetSqlType);
		 else
			switch (targetSqlType)
			{

				//-----------------------------------------------------
			  case Types.BIT:
				// the first character of the value is sent as a byte
				String bitStr = obj.toString();
				// BIT sends the first character of toString as one byte, except a Boolean, which
				// sends 1 or 0. Integer 1 gives '1'. An empty string sends 0, and the cast keeps
				// only the low 8 bits of the character.
				if (obj instanceof Boolean)
					setByte(index,(byte)(((Boolean)obj).booleanValue() ? 1 : 0));
				else if (bitStr.length() < 1)
					setByte(index,(byte)0);
				else
					setByte(index,(byte)(bitStr.charAt(0)));
				break;

				//-----------------------------------------------------
			  case Types.VARBINARY:
			  case Types.LONGVARBINARY:
			  case Types.BINARY:
				// Blobs under 64000 bytes, the setBytes limit, are read into memory and bound as
				// bytes. Larger ones go through setBlob.
				if (obj instanceof java.sql.Blob)
				{
					// if length is less than 64KB, then bind it as bytes
					if (((Blob)obj).length() < 64000) {
						try {
							InputStream is = ((Blob)obj).getBinaryStream();
							try {
								byte[] b = new byte[(int)((Blob)obj).length()];
								int off = 0;
								while (off < b.length) {
									int n = is.read(b, off, b.length - off);
									if (n < 0)
										break;
									off += n;
								}
								setBytes(index, b); 
							} finally {
								is.close();
							}
						} catch (IOException ioe) {
							throw new SQLException(ioe.getMessage());
						}
					}
					else {
						// otherwise we will bind this object as java.sql.Blob
						setBlob(index,(java.sql.Blob)obj);
					}
				}
				else if (obj instanceof byte[]) {
					setBytes(index,(byte[])obj);
				} 
				else if (obj instanceof Serializable) {
	                // Other serializable objects are sent as their Java serialization bytes, so
	                // the 64000-byte limit of setBytes applies to the serialized form.
	                try {
	                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	                    ObjectOutputStream oOut = new ObjectOutputStream(bOut);
	                    oOut.writeObject(obj);
	                    oOut.flush();
	        			setBytes(index, bOut.toByteArray());
	                } catch (IOException e) {
	                    throw new SQLException(e.getMessage());
	                }
				} else
					throw new SQLException("[NCR][Teradata JDBC Driver]:" +
					ErrorMessage.messages.getString("TJ167"));
				break;

				//-----------------------------------------------------
			  case Types.LONGVARCHAR:
			  case Types.CHAR:
				// sets string and creates string buffer
				String tempStr = obj.toString();
				setString(index, tempStr);
				break;

				//-----------------------------------------------------
			  case Types.VARCHAR:
				tempStr = obj.toString();
				setString (index, tempStr);
				break;

				//-----------------------------------------------------
			  // want the representation of the Object as a date or time.
			  case Types.DATE:
			  case Types.TIME:
				// The value's toString must match yyyy-MM-dd or HH:mm:ss, as java.sql.Date and
				// Time print; a ParseException is rethrown as SQLException. SimpleDateFormat is
				// lenient by default, so out-of-range fields roll over rather than fail.
				tempStr = obj.toString();
				String format;
				if (targetSqlType == Types.DATE)
					format = "yyyy-MM-dd";
				else
					format = "HH:mm:ss";
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
					if (targetSqlType == Types.DATE)
						setDate (index, new java.sql.Date(sdf.parse(tempStr).getTime()));
					else
						setTime (index, new java.sql.Time(sdf.parse(tempStr).getTime()));
				} catch (ParseException pe) {
					throw new SQLException(pe.getMessage());
				}
				break;

				//-----------------------------------------------------
			  case Types.TIMESTAMP:
				// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. Otherwise it
				// throws IllegalArgumentException, not SQLException.
				setTimestamp (index, Timestamp.valueOf(obj.toString()));
				break;

				//-----------------------------------------------------
			  case Types.NUMERIC:
			  case Types.DECIMAL:
				// The numeric targets parse toString. Malformed text raises the unchecked
				// NumberFormatException rather than SQLException.
				setBigDecimal (index, new BigDecimal(obj.toString()));
				break;

				//-----------------------------------------------------
			  case Types.DOUBLE:
			  case Types.REAL:
			  case Types.FLOAT:
				setDouble (index, Double.valueOf(obj.toString()).doubleValue());
				break;

			  //-----------------------------------------------------
			  case Types.INTEGER:
				setInt (index, Integer.parseInt(obj.toString()));
				break;

			  //-----------------------------------------------------
			  case Types.TINYINT:
			  case Types.SMALLINT:
				// TINYINT is bound as a two-byte short.
				setShort (index, Short.parseShort(obj.toString()));
				break;

			  //-----------------------------------------------------
			  case Types.BIGINT:
				setLong (index, Long.parseLong(obj.toString()));
				break;

				//-----------------------------------------------------
			  case Types.CLOB:
				if (obj instanceof java.sql.Clob) {
					setClob(index,(java.sql.Clob)obj);
				} else if (obj instanceof byte[]) {
					setString(index, new String((byte[])obj));
				} else if (obj instanceof Serializable) {
	                try {
	                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	                    ObjectOutputStream oOut = new ObjectOutputStream(bOut);
	                    oOut.writeObject(obj);
	                    oOut.flush();
	        			setString(index, new String(bOut.toByteArray()));
	                } catch (IOException e) {
	                    throw new SQLException(e.getMessage());
	                }
	            } else {
					ComUtil.ThrowExcp (ErrorMessage.Format1 (ErrorMessage.messages.getString("TJ220"),
											  "setObject",
											  obj.getClass().getName()));
				} 
				break;

				//-----------------------------------------------------
			  case Types.BLOB:
				if (obj instanceof java.sql.Blob)
				{
					// bind this object as java.sql.Blob
					setBlob(index,(java.sql.Blob)obj);
				}
				else if (obj instanceof byte[]) {
					setBytes(index,(byte[])obj);
				} else if (obj instanceof Serializable) {
	                try {
	                    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	                    ObjectOutputStream oOut = new ObjectOutputStream(bOut);
	                    oOut.writeObject(obj);
	                    oOut.flush();
	        			setBytes(index, bOut.toByteArray());
	                } catch (IOException e) {
	                    throw new SQLException(e.getMessage());
	                }
	            }
				else
					ComUtil.ThrowExcp (ErrorMessage.Format1 (ErrorMessage.messages.getString("TJ219"),
											  "setObject",
											  obj.getClass().getName()));
				break;

				//-----------------------------------------------------
			  case Types.OTHER:
			  case Types.JAVA_OBJECT:
			  case Types.DISTINCT:
			  case Types.STRUCT:
			  case Types.ARRAY:
			  case Types.REF:
				// these types are not supported
				throw new SQLException("[NCR][Teradata JDBC Driver]:" +
				ErrorMessage.messages.getString("TJ168"));

				//-----------------------------------------------------
			  default:
				ComUtil.ThrowExcp (256, ErrorMessage.Format1 (ErrorMessage.messages.getString("TJ306"), targetSqlType));
				break;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
    /**
	 * Sets the value of a parameter using an object; use the java.lang
	 * equivalent objects for integral values. The SQL type is chosen
	 * from the class of the given object.
	 *
	 * @param index
	 *            The first parameter is 1, the second is 2, ...
	 * @param obj
	 *            the object containing the input parameter value
	 * @exception SQLException
	 *                if the object is null or of an unsupported class
	 */
    public void setObject(int index, Object obj) throws SQLException 
    {		
		// Check to see what is is in the object
		if (obj == null) 
		{
			// A null is refused because no SQL type can be chosen from it; setNull must be used
			// instead.
			throw ErrorFactory.makeDriverJDBCException("TJ374");
		}

		// java.sql.Time and Timestamp do not extend java.sql.Date, so testing Date first does not
		// capture them.
		if (obj instanceof Date) {
			setDate(index, (Date)obj);
		} else if (obj instanceof String) {
			setString(index, obj.toString());
		} else if (obj instanceof Short) {
			setShort(index, ((Short)obj).shortValue());
		} else if (obj instanceof Long) {
			setLong(index, ((Long)obj).longValue());
		} else if (obj instanceof Integer) {
			setInt(index, ((Integer)obj).intValue());
		} else if (obj instanceof Byte) {
			setByte(index, ((Byte)obj).byteValue());
		} else if (obj instanceof BigDecimal) {
			setBigDecimal(index, (BigDecimal)obj);
		} else if (obj instanceof Boolean) {
		    setBoolean(index, ((Boolean)obj).booleanValue());
        } else if (obj instanceof Time) {
			setTime(index, (Time)obj);
		} else if (obj instanceof Timestamp) {
			setTimestamp(index, (Timestamp)obj);
		} else if (obj instanceof Float) {
			setFloat(index, ((Float)obj).floatValue());
		} else if (obj instanceof Double) {
			setDouble(index, ((Double)obj).doubleValue());
		} else if (obj instanceof java.sql.Blob) {
			setBlob(index, (java.sql.Blob)obj);
		} else if (obj instanceof java.sql.Clob) {
			setClob(index, (java.sql.Clob)obj);
		} else if (obj instanceof byte[]) {
			setBytes(index,(byte[])obj);
		} else {
			// we'll deny all other objects
			ComUtil.ThrowExcp (257, ErrorMessage.Format1 (ErrorMessage.messages.getString("TJ230"),
						obj.getClass().getName()));
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public boolean execute() throws SQLException
	{
		stmtParams.buildStatement();
		return false;
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public boolean execute(String sql) throws SQLException 
    {
		throw new SQLException("[NCR][Teradata JDBC Driver]:" +
			ErrorMessage.messages.getString("INVALID_METHOD"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	// This method is not allowed.
	public void addBatch() throws SQLException {
		throw new SQLException("[NCR][Teradata JDBC Driver]:" +
		ErrorMessage.messages.getString("TJ170"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setCharacterStream(int i, Reader x, int length) throws SQLException 
    {
		if (x == null)
        {
            setNull(i, Types.CLOB);
        }
		else {
			
			stmtParams.verify(i);
            
			if (length < 0)
            {
                throw ErrorFactory.makeDriverJDBCException("TJ171",length);
            }
			// The reader is stored with its declared length and is not read here.
			stmtParams.setParameter(i,x,421,length);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setRef(int i, Ref x) throws SQLException 
    {
		throw new SQLException("[NCR][Teradata JDBC Driver]:" +
			ErrorMessage.messages.getString("TJ172"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Sets the value of a parameter to be an instance of the java.sql.Blob
	 * data type.
	 * 
	 * @param index
	 *            the index of the parameter (the first parameter
	 *            is 1, the second is 2 and so on).
	 * @param x
	 *            the value that should be passed as the SQL BLOB that is stored
	 *            in the database.
	 * @exception SQLException
	 *                is thrown if anything goes wrong.
	 */
    public void setBlob(int index, java.sql.Blob x) throws SQLException 
	{
		// check if blob is null
		if (x == null) 
		{
            setNull(index,Types.BLOB);
		} 
		else 
		{
			// get the byte[] locator from the Blob
			byte[] locator = null;

			// get the tdsession
			TDSession tdSession = ((TeraLocalConnection)con).getTDSession();

			// check if the locator for the Blob is stale.
			if (((Blob)x).isLocatorStale()) {
				// fetch the new locator
				((Blob)x).refreshLocator(tdSession, 408);
			}

			// A stale locator is refreshed before it is read, so the parameter carries a current
			// one. The casts above accept only this driver's Blob and a TeraLocalConnection; other
			// types raise ClassCastException.
			locator = ((Blob)x).getLocator();

            byte[] newBuff = getLocatorWithLength(locator);
			
			stmtParams.setColDataLength(index,2097088000L);
			stmtParams.setParameter(index,x,newBuff,409);
		}
    }

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setClob(int index, java.sql.Clob x) throws SQLException 
    {
		// check if clob is null
		if (x == null) {
            setNull(index,Types.CLOB);
		} else {
			// get the byte[] locator from the clob
			byte[] locator = null;

			// get the tdsession
			TDSession tdSession = ((TeraLocalConnection)con).getTDSession();

			// check if the locator for the clob is stale.
			if (((Clob)x).locatorIsStale()) {
				// we will need to fetch the new locator
				((Clob)x).refreshLocator(tdSession, 424);
			}

			// Same stale-locator refresh as setBlob, and the same casts, which accept only this
			// driver's Clob and a TeraLocalConnection.
			locator = ((Clob)x).getLocator();

            byte[] newBuff = getLocatorWithLength(locator);
			
			stmtParams.setColDataLength(index,2097088000L);
			stmtParams.setParameter(index,x,newBuff,425);

		}
    }

    /**
     * Prefixes the locator with its length as two bytes, most significant first.
     * @param locator
     * @return the locator with its length prepended
     */
    private byte[] getLocatorWithLength(byte[] locator)
    {
        // The length goes in two bytes, high byte first. Example: a 26-byte locator gets the
        // prefix 0x00 0x1A. Only the low 16 bits are written, so a locator must be shorter than
        // 65536 bytes.
        int len = locator.length;
        byte[] newBuff = new byte[len + 2];
        newBuff[1] = (byte)(len & 0xff);
        newBuff[0] = (byte)(len >> 8 );
		System.arraycopy(locator, 0, newBuff, 2, locator.length);
        return newBuff;
    }
    
	//-----------------------------------------------------------------------------------------------------------------
	
    public void setArray(int i, Array x) throws SQLException
    {
		throw new SQLException("[NCR][Teradata JDBC Driver]:" +
			ErrorMessage.messages.getString("TJ174"));
	}

	//-----------------------------------------------------------------------------------------------------------------
	
    public ResultSetMetaData getMetaData() throws SQLException 
    {
		throw new SQLException("[NCR][Teradata JDBC Driver]:" +
			ErrorMessage.messages.getString("TJ175"));
    }

	//-----------------------------------------------------------------------------------------------------------------
	
    public void setDate(int index, Date x, Calendar cal) throws SQLException 
    {
		setDate(index,x);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// set Time with a given time zone
	public void setTime(int index, Time x, Calendar cal) throws SQLException 
    {
    	// verify runs before the null check, so an invalid index is reported even for a null
    	// value.
    	stmtParams.verify(index);
    	
		// check if Time being set is null
		if (x == null) 
		{
            setNull(index,java.sql.Types.TIME);
			return;
		} 
    	// if cal is not null, then we have to provide time zone information
    	else 
    	{
    		// cal only decides whether a zone suffix is appended; its zone is not applied to the
    		// time value itself.
    		boolean timeZone = (cal != null);
	    	int tzLength = timeZone ? TIME_ZONE_STRING_LENGTH : 0;
    	
	    	// get the milliseconds of the time
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(x.getTime());
			int ms = c.get(GregorianCalendar.MILLISECOND);
			// pad the milliseconds to three digits
			String millseconds = String.valueOf(ms);
			if (ms < 10) 
				millseconds = "00"+ms;
			else if (ms< 100)
				millseconds = "0"+ms;
			
			int spec = conOptions.getURLParams().getTimeNano();

			// Milliseconds become nanoseconds for getNanoString. The largest value is 999000000,
			// which fits an int.
			int sfractMilliSeconds = (ms*1000*1000);
			String sfractSeconds = getNanoString(sfractMilliSeconds, spec);
			int sfLength = sfractSeconds.length();
    		// The fraction length counts the dot. Example: spec -1 and 500 ms give "5", so two
    		// characters and "HH:mm:ss.5". Spec 0 leaves "HH:mm:ss" with no dot.
    		int fractionLength = (spec == -1) ? ((sfLength == 0) ? 0 : sfLength + 1) :
    								((spec == 0) ? 0 : spec + 1);

    		// the buffer capacity is the full length of the time string
			StringBuffer tmpBuf = 
    				new StringBuffer(fractionLength + TIME_STRING_LENGTH + tzLength);
    	
			// time with milliseconds
    		String timeString = x.toString() + "." + millseconds;

    		char[] tmpCharArray = timeString.toCharArray();
            int len = tmpCharArray.length;
    		
            // truncate the time string to the fixed length without the time zone
    		if (len > tmpBuf.capacity() - tzLength)
                len = tmpBuf.capacity() - tzLength;
    		tmpBuf.append(tmpCharArray, 0, len);
    	
    		// The initial capacity is the target length of the time string. It is read after at
    		// most capacity minus tzLength characters were appended, so it has not grown yet.
    		// Digits beyond the three millisecond ones are filled with '0'. Example: spec 6 turns
    		// "HH:mm:ss.123" into "HH:mm:ss.123000".
    		int endOfBuffer = tmpBuf.capacity() - tzLength;
    		
    		// pad the buffer with '0' to make it ISO compliant
    		for (int i = len; i < endOfBuffer; i++)
    			tmpBuf.append('0');
    		
    		
    		// append the time zone amount to the output string if cal is not null
			if (timeZone) {
				tmpBuf.append(getTimeZone(cal));
			}
    		
			String tmpString = tmpBuf.toString();
			// The time is sent as encoded characters, and setChar records their byte count as the
			// column data length.
			byte[] tmpBytes = setChar(index, tmpString);
			// note: must pass the original format
    		stmtParams.setParameter(index, x, tmpBytes, 452);
    		// Note this is the precision of the variable length string
    		stmtParams.setParameterPrecision(index, (spec == -1 ? sfLength : spec));
    	}
	}

	//-----------------------------------------------------------------------------------------------------------------
    /**
	 * Take a Timestamp and a Calendar object (time zone included), convert the time
	 *  zone to a String and add to the end of a time stamp
	 */
    public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException 
	{
    	stmtParams.verify(index);
    	
		// check if Timestamp being set is null
		if (x == null) 
		{
            setNull(index,java.sql.Types.TIMESTAMP);
            return;
		} 
    	// if cal is not null, then we have to provide time zone information
    	else 
    	{

			// get the fractionalSeconds part of the Timestamp
			int sfractionalSeconds = x.getNanos();
			
            // Timestamp.toString always prints at least one fractional digit after a dot. The
            // prefix taken up to and including the last '.' keeps the dot and drops those digits,
            // which are rebuilt from getNanos.
            String timestampStr = x.toString();
            
            // get the substring of the Timestamp.toString() up to the last '.'
            String dateString = timestampStr.substring(0, timestampStr.lastIndexOf((int)'.')+1);
            
            // get the precision for the timestamp if available
    		// An empty or invalid ConnectionOptions will have a default value of -1
            int timestampPrecision = conOptions.getURLParams().getTimestampNano();

			String sfractionalString = getNanoString(sfractionalSeconds, timestampPrecision);
			int sfLength = sfractionalString.length();

			// appending fractional time to the timestamp string
            int dateLength = dateString.length();
            // An empty fraction comes from spec -1 with zero or sub-microsecond nanoseconds. The
            // dot left by the prefix is then removed.
            if (sfLength > 0)
            {
            	// add the fractional nanoseconds
                dateString = dateString.concat(sfractionalString);
            } else if(dateString.charAt(dateLength-1) == '.') {
                // truncate the trailing '.'
                dateString = dateString.substring(0, dateLength-1);
            }

			if (cal != null)
			{
				dateString = dateString.concat(getTimeZone(cal));
			}

			byte[] tmpBytes = setChar(index, dateString);
    		// must pass the original formattedString
            stmtParams.setParameter(index, x, tmpBytes, 452);
    		// With precision -1 the precision sent is the number of fraction digits actually
    		// produced.
    		stmtParams.setParameterPrecision(index, (timestampPrecision == -1 ? sfLength : timestampPrecision));
    	} 
		
	}

    
    
	//-----------------------------------------------------------------------------------------------------------------
    // NON THE JDBC API METHODS
	//-----------------------------------------------------------------------------------------------------------------
	private final String getNanoString(int fractNanos, int spec) {
		// Turns a nanosecond count into fractional-second digits. Leading zeros are counted in
		// padding and put back at the end. At most six digits are returned in all. With spec -1
		// trailing zeros are dropped; otherwise the result is padded or cut to spec digits.
		int padding = 0;
		if (fractNanos != 0)
		{
			// padding is the number of leading zeros the nine-digit nanosecond field would have.
			// Example: 1500000 ns has 7 digits, so padding is 2, and with spec -1 the result is
			// "0015".
			padding = 9 - String.valueOf(fractNanos).length();
			// if the leading zeroes are more than 5, then the value for the sfractSeconds
			// will be 0, so padding is reset to 0 as well.
			if (padding > 5) 
			{
				// More than five leading zeros means the value is under 1000 ns. That cannot show
				// within six digits, so it is treated as zero.
				padding = 0;
				fractNanos = 0;
			}
		}
		
		String sfractSeconds = String.valueOf(fractNanos);
		int length =  sfractSeconds.length();
		int charPos=0;
		
		// With spec -1 and zero nanoseconds the walk passes every digit and charPos ends at -1. An
		// empty string is then returned, which callers read as "no fraction".
		if (spec == -1)
		{
			charPos =  sfractSeconds.length() - 1;
			// drop the trailing zeros
			for ( ; charPos >=0; charPos--) 
			{
				if (sfractSeconds.charAt(charPos) == '0')
				{
					// continue walking to the left to find last zero in the sequence
					continue;
				}
	
				break;
			}
			
		}else{
			// pad the digits with zeros up to the requested precision
			if (length + padding < spec)
			{
				int dif = spec - length;
				for (int l =0; l < dif; l++) 
				{
					sfractSeconds = sfractSeconds.concat("0");
				}
			}
			
			// the leading zero padding can't exceed the requested precision
			if (spec < padding)
			{
				padding = spec;
			}
			// Example: spec 3 and 1500000 ns give padding 2, charPos 0, the digit "1" and the
			// result "001".
			charPos =  spec - padding -1;
		}
		
		// at most 6 fractional digits are kept, including the padding
		if (charPos + padding > 5) 
		{
			// truncating the remainder from charPos
			charPos = 5 - padding;
		}
		// get the string to the last significant digit
		sfractSeconds = sfractSeconds.substring(0, charPos+1);
		
		// prepend the padding for leading zeros that were considered insignificant
		// by Java when manipulating them.
		StringBuffer sb = new StringBuffer(sfractSeconds);
		for (int j=0; j < padding; j++) 
		{
			sb.insert(0, '0');
		}
		sfractSeconds = sb.toString();
		return sfractSeconds;
	}
	/**
	 *  Gets a string representation of the time zone.
	 */
	public static final String getTimeZone(Calendar cal) {
		// The result is a sign, two hour digits, a colon and two minute digits, six characters to
		// match TIME_ZONE_STRING_LENGTH, as long as the offset is under 100 hours.
		StringBuffer result = new StringBuffer(TIME_ZONE_STRING_LENGTH);

		char plusMinus = '+';
		// getRawOffset excludes daylight saving time, so the suffix is always the zone's standard
		// offset.
		int amountFromUTC = cal.getTimeZone().getRawOffset();

		int amountFromUTCMinutes = amountFromUTC / 60000;
		int amountFromUTCminute = amountFromUTCMinutes % 60;
		// Example: -210 minutes gives -210 % 60 = -30, made positive as 30, and hour 3, so the
		// result is "-03:30". +330 minutes gives "+05:30".
		amountFromUTCminute *= (amountFromUTCMinutes < 0) ? -1 : 1;
		int amountFromUTChour = (amountFromUTCMinutes / 60) * ((amountFromUTCMinutes < 0) ? -1 : 1);

		// determine if the time is before or after zulu time
		plusMinus = (amountFromUTCMinutes < 0) ? '-' : '+';

		// the numbers need to be rightJustified by 2 positions
		result.append(plusMinus); 

		if (amountFromUTChour < 10) {
			result.append('0');
		}
    	
		result.append(String.valueOf(amountFromUTChour)).append(':');

		if (amountFromUTCminute < 10) {
			result.append('0');
		}
		
		result.append(String.valueOf(amountFromUTCminute));
    	
		return result.toString();

	}

	protected void setStatementParams(StatementParameters stmtParams2) {
		stmtParams = stmtParams2;
	}

	/**
	 * Method to return the original un-altered prepared statement to the 
	 * application.
	 * 
	 * @return - A copy of the original un-altered prepared statement
	 */
	public String getOriginalSql()
	{
		return stmtParams.getOriginalSql();
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	public void setURL(int index, URL y) throws SQLException
	{
		// This method is not implemented.
		ComUtil.ThrowExcp (254, 
		 ErrorMessage.Format2 (ErrorMessage.messages.getString("TJ215"), "TeraPrepareStatement",
                "setURL"));
	}

	public ParameterMetaData getParameterMetaData() throws SQLException{
		return new TeraParameterMetaData(this);	
	}


	/**
	 * Returns the ColumnMetaData for a given ParameterMarker
	 * 
	 * @param parameterIndex
	 * @return the metadata, or null if there is no parameter metadata
	 * @throws SQLException if the index is out of range
	 */
	protected FullContentMetadataItem getParameterMarkerMetaData(int parameterIndex) throws SQLException{
		// Without parameter metadata null is returned and the index is not checked.
		if(parmArray == null)
			return null;
		
		// Parameter indexes are 1-based, so valid values run from 1 to the array length.
		if(parameterIndex < 1 || parameterIndex > parmArray.length)
			throw ErrorFactory.makeDriverJDBCException("TJ169", Integer.toString(parameterIndex));
		
		return parmArray[parameterIndex-1];

	}
	
	protected void  setParameterMarkerMetaData(ArrayList parmArrayList)
	{
		// A null list leaves any earlier metadata in place.
		if(null == parmArrayList)
			return;
		
		int size = parmArrayList.size();
		parmArray = new FullContentMetadataItem[size];
		
		for(int i=0; i < size; i++){
			// Each element must be a FullContentMetadataItem, or the cast raises
			// ClassCastException.
			parmArray[i] = (FullContentMetadataItem)parmArrayList.get(i);
		}
		
	}

	
	/**
	 * Returns the number of parameters in the array
	 * @return - The total number of parameters marker in this PreparedStatement.
	 */
	protected int getNumberOfParameters(){
		return (null == parmArray) ? 0 : parmArray.length;
	}
	
	/**
	 * Checks if the PreparedStatement has column meta data information
	 * 
	 * @return - If the null == parmArray return false else return true.
	 */
	protected boolean hasParameterMetaData(){
		return (null == parmArray) ? false : true;
	}

	// JDBC 4 setters: the long lengths go to the int forms; forms without a length and the
	// national character, ROWID and XML types are not supported.

	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException
	{
		setAsciiStream(parameterIndex, x, (int) length);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException
	{
		setBinaryStream(parameterIndex, x, (int) length);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException
	{
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException
	{
		setBinaryStream(parameterIndex, inputStream, (int) length);
	}

	public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException
	{
		setCharacterStream(parameterIndex, reader, (int) length);
	}

	public void setNString(int parameterIndex, String value) throws SQLException
	{
		setString(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException
	{
		setCharacterStream(parameterIndex, value, (int) length);
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream without a length is not supported");
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream without a length is not supported");
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream without a length is not supported");
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream without a length is not supported");
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setBlob without a length is not supported");
	}

	public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setClob without a length is not supported");
	}

	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
	}

	public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
	}

	public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setRowId is not supported");
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException("setSQLXML is not supported");
	}
}
