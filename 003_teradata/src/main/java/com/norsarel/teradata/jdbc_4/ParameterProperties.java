package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.ComUtil;
import com.norsarel.teradata.PreparedParameter;
import com.norsarel.teradata.StatementParameters;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoField;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoXField;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;

/**********************************************************************
 This helper class holds the parameter sets of a request and
 the meta-information (DataInfo) describing the parameters.

***********************************************************************/
public class ParameterProperties
{
  private DataInfoField [] dataInfoFields;
  private int numberOfParams;
  private int numberOfOutParams = 0;
  private int parameterSetIndex = 0;
  private ArrayList parameterSets;

  public ParameterProperties(int numberOfParams)
  {
    this.numberOfParams = numberOfParams;
  }

  public int getNumberOfParams()
  {
    // Out parameters are not counted. For example, 5 parameters with 2 out gives 3.
    return(numberOfParams - getNumberOfOutParams());
  }

  public void addParameterSet(ParameterSet paramSet)
  {
    if(parameterSets == null)
    {
      parameterSets = new ArrayList();
    }
    parameterSets.add(paramSet);
  }

  public ParameterSet getParameterSet(int paramSetIndex) throws JDBCException
  {
    if(paramSetIndex < 0 || paramSetIndex >= numberOfParamSets())
    {
      throw ErrorFactory.makeDriverJDBCException("TJ371", paramSetIndex,
                                                 numberOfParamSets());
    }
    return( (ParameterSet) parameterSets.get(paramSetIndex));
  }

  public ParameterSet getParameterSet() throws JDBCException
  {
    return(getParameterSet(parameterSetIndex));
  }

  public ArrayList getParameterSets()
  {
    return(parameterSets);
  }

  // ParameterSetIndex indicates which ParameterSet is currently being used
  public int getParameterSetIndex()
  {
    return(parameterSetIndex);
  }

  public void setNextParameterSet()
  {
    parameterSetIndex++;
  }

  public void resetParameterSetIndex()
  {
    parameterSetIndex = 0;
  }

  public int numberOfParamSets()
  {
    if(parameterSets != null)
    {
      return(parameterSets.size());
    }
    return(0);
  }

  public int numberOfParamSetsLeft()
  {
    if(parameterSets != null)
    {
      // For example, 4 sets with the index at 1 leaves 3.
      return(parameterSets.size() - parameterSetIndex);
    }
    return(0);
  }

  // data size of the given parameter set including its null indicator bits
  public int getDataSize(int paramSetIndex) throws JDBCException
  {
    // Payload of every parameter plus one null-indicator bit per parameter, rounded up to whole
    // bytes.
    return ((getParameterSet(paramSetIndex)).getDataSize() +
            (getParameterSet(paramSetIndex)).getNullIndicatorBitsSize());
  }

  public int getDataSize() throws JDBCException
  {
    return(getDataSize(parameterSetIndex));
  }

  public DataInfoField[] getDataInfoFields()
  {
    return dataInfoFields;
  }

  public void setDataInfoFields(DataInfoField[] dataInfoFields)
  {
    this.dataInfoFields = dataInfoFields;
  }

  public void clear()
  {
    clearDataInfoFields();
    // After this numberOfParamSets() returns 0, and DataInfo must be set again before the
    // accessors report real values.
    parameterSets = null;
    resetParameterSetIndex();
  }

  public void clearDataInfoFields()
  {
    dataInfoFields = null;
  }

  public int getDataInfoType(int paramNumber)
  {
    // With no DataInfo yet, the getters return 0, or -1 for length. Positions are 1-based.
    if(dataInfoFields == null)
    {
      return(0);
    }
    return(dataInfoFields[paramNumber - 1].getType());
  }

  public void setDataInfoType(int paramNumber, int type)
  {
    dataInfoFields[paramNumber - 1].setType(type);
  }

  public int getDataInfoScale(int paramNumber)
  {
    if(dataInfoFields == null)
    {
      return(0);
    }
    return(dataInfoFields[paramNumber - 1].getScale());
  }

  public void setDataInfoAdjustedScale(int paramNumber, boolean isExtended,
                                       boolean isWide)
  {
    // All sets share one DataInfo, so changing scale here affects every parameter set for this
    // column.
    int scale         = getDataInfoScale(paramNumber);
    int sigDigits     = getDataInfoSignificantDigits(paramNumber);
    int prec          = getDataInfoPrec(paramNumber);
    // Limit is 38 digits when wide and 18 otherwise.
    int maxDigits     = isWide ? 38 : 18;

    // Trims scale so scale plus significant digits fits the digit limit. For example, a wide
    // column with scale 30 and 10 significant digits gives 40 > 38, so scale becomes 28 and the
    // length is re-encoded from the unchanged precision.
    if( (scale + sigDigits) > maxDigits)
    {
      scale = maxDigits - sigDigits;
      setDataInfoScale(paramNumber, scale);
      setDataInfoLength(paramNumber, setDecLength(prec, scale, isExtended));
    }
  }

  /**
   * Returns the length encoding for a DECIMAL of the given precision and scale. In the
   * non-extended form precision is cast to short and scale to byte before encoding.
   */
  private long setDecLength(int prec, int scale, boolean isExtended)
  {
    long decLength;
    if(isExtended)
    {
      decLength = ComUtil.makeDataInfoXDecLength(prec, scale);
    }
    else
    {
      decLength = ComUtil.makeDataInfoDecLength( (short) prec, (byte) scale);
    }
    return(decLength);
  }

  public void setDataInfoScale(int paramNumber, int scale)
  {
    dataInfoFields[paramNumber - 1].setScale(scale);
  }

  public void setDataInfoSignificantDigits(int paramNumber,
                                           int significantDigits)
  {
    dataInfoFields[paramNumber - 1].setSignificantDigits(significantDigits);
  }

  public int getDataInfoSignificantDigits(int paramNumber)
  {
    if(dataInfoFields == null)
    {
      return(0);
    }
    return(dataInfoFields[paramNumber - 1].getSignificantDigits());
  }

  public int getDataInfoPrec(int paramNumber)
  {
    if(dataInfoFields == null)
    {
      return(0);
    }
    return(dataInfoFields[paramNumber - 1].getPrecision());
  }

  public void setDataInfoPrec(int paramNumber, int prec)
  {
    dataInfoFields[paramNumber - 1].setPrecision(prec);
  }

  public long getDataInfoLength(int paramNumber)
  {
    if(dataInfoFields == null)
    {
      return( -1);
    }
    return(dataInfoFields[paramNumber - 1].getLength());
  }

  public void setDataInfoLength(int paramNumber, long length)
  {
    dataInfoFields[paramNumber - 1].setLength(length);
  }

  /**
   * paramNumber is 1-based. The field array is allocated lazily with numberOfParams slots, and
   * calling again for the same position replaces the earlier field.
   */
  public void setDataInfoField(int paramNumber, int typeValue, long len,
                               int prec, int scale, int sigDig,
                               boolean isExtended) throws JDBCException
  {
    // Checked with the 0-based index, so position 0 or above numberOfParams throws TJ169 before
    // anything is allocated.
    verifyParameter(paramNumber - 1);
    if(dataInfoFields == null)
    {
      dataInfoFields = new DataInfoField[numberOfParams];
    }

    if(isExtended)
    {
      dataInfoFields[paramNumber - 1] = new DataInfoXField(typeValue, len,
          prec, scale);
    }
    else
    {
      dataInfoFields[paramNumber - 1] = new DataInfoField(typeValue, len,
          prec, scale);
    }

    dataInfoFields[paramNumber - 1].setSignificantDigits(sigDig);
  }

  /**
   * The size of the first field is multiplied by the parameter count, so every field is taken to
   * have that size. Requires setDataInfoField to have filled position 1 whenever numberOfParams is
   * above zero.
   */
  public int getDataInfoSize()
  {
    if(numberOfParams > 0)
    {
      return(numberOfParams * dataInfoFields[0].getSize());
    }
    return(0);
  }

  private void verifyParameter(int paramNumber) throws JDBCException
  {
    if(paramNumber >= numberOfParams || paramNumber < 0)
    {
      throw ErrorFactory.makeDriverJDBCException("TJ169", paramNumber);
    }
  }

  // get number of out parameters
  public int getNumberOfOutParams()
  {
    return(numberOfOutParams);
  }

  // Sets the number of out parameter.
  public void setNumberOfOutParams(int outParam)
  {
    numberOfOutParams = outParam;
  }

  /**
   * This method preprocesses the stream based datatypes (CLOB/BLOB/BINARY/VARBINARY) by
   * converting the stream datatype to respective varbyte/varchar datatype
   * or deferring the lob data transmitted seperately.
   *
   */

  public void adjustParameters(StatementParameters statementParameters,String jdbcConnVarCharChar)
      throws SQLException
  {
  // Requires at least one addParameterSet call since construction or the last clear(). Every set
  // is adjusted in turn against the same shared DataInfo fields.
  ArrayList paramSets = getParameterSets();
  for(int i = 0; i < paramSets.size(); i++)
  {
    ParameterSet paramSet = (ParameterSet)paramSets.get(i);
    validateAndAdjustParameterSet(paramSet,statementParameters,jdbcConnVarCharChar);
  }

  }

  /**
   * validates and adjust each parameter set.
   */

   public void validateAndAdjustParameterSet(ParameterSet paramSet, StatementParameters statementParameters, String jdbcConnVarCharChar)
      throws SQLException
 {
  for(int columnNumber =1;columnNumber <= paramSet.getNumberOfParams();columnNumber++)
  {

    PreparedParameter preparedParameter = paramSet.getPreparedParameter(columnNumber);
    int sqlType = preparedParameter.getSqlType();
    // 689 is the VARBYTE and 449 the VARCHAR DataInfo type
    switch(sqlType)
    {
      case 689:
      case 693:
        if (preparedParameter.getOutParamSqlType() == java.sql.Types.BLOB) {
		throw ErrorFactory.makeDriverJDBCException("TJ498", String.valueOf(columnNumber));
	}

        break;
      case 405:
        // A stream of type 405 becomes inline VARBYTE if the out type is a binary type or this
        // column's DataInfo already says VARBYTE. Otherwise it is deferred as a lob.
        if (preparedParameter.getOutParamSqlType() == java.sql.Types.BINARY ||
	    preparedParameter.getOutParamSqlType() == java.sql.Types.VARBINARY ||
	    preparedParameter.getOutParamSqlType() == java.sql.Types.LONGVARBINARY ||
	    getDataInfoType(columnNumber) == 689) {
	  
	    convertStreamToVarByte(preparedParameter, columnNumber);
	}
        else {
	    convertStreamToBlob(preparedParameter, columnNumber, statementParameters); 
	}
	break;
      case 421:
	// A stream of type 421 becomes inline VARCHAR if the out type is a character type or the
	// DataInfo already says VARCHAR. Otherwise it is deferred as a lob.
	if (preparedParameter.getOutParamSqlType() == java.sql.Types.CHAR ||
	    preparedParameter.getOutParamSqlType() == java.sql.Types.VARCHAR ||
	    preparedParameter.getOutParamSqlType() == java.sql.Types.LONGVARCHAR ||
	    getDataInfoType(columnNumber) == 449) {
	    convertStreamToVarChar(preparedParameter, jdbcConnVarCharChar, columnNumber);
	}
        else {
	    convertStreamToClob(preparedParameter, columnNumber, statementParameters);
        }
        break;
      case 449:
      case 453:
        if (preparedParameter.getOutParamSqlType() == java.sql.Types.CLOB) {
		throw ErrorFactory.makeDriverJDBCException("TJ497", String.valueOf(columnNumber));
	}

        break;
      default:
        break;
    }
  }


 }


  /**
   * Read Stream of Clob data and adjust DataInfo accordingly
   * @param preparedParameter PreparedParameter
   * @param columnNumber int
   * @param statementParameters StatementParameters
   * @throws SQLException
   */

  protected void convertStreamToClob(PreparedParameter preparedParameter, int columnNumber, StatementParameters statementParameters)
      throws SQLException
  {
     // A null reader leaves both the parameter value and the DataInfo length unchanged.
     Reader reader = (Reader) preparedParameter.getValue();
     if(reader == null)
     {
       return;
     }
     // the lob is sent deferred, declare the maximum lob length
     setDataInfoLength(columnNumber,2097088000L);

     //value to be sent is the lob id
     preparedParameter.setBinaryValue(ByteConverter.putInt(statementParameters.addLob(reader, preparedParameter.getLength())));
  }

  /**
   * Read Stream of Blob data and adjust DataInfo accordingly
   * @param preparedParameter PreparedParameter
   * @param columnNumber int
   * @param statementParameters StatementParameters
   * @throws SQLException
   */

  protected void convertStreamToBlob(PreparedParameter preparedParameter, int columnNumber, StatementParameters statementParameters)
      throws SQLException
  {
     // A null stream leaves both the parameter value and the DataInfo length unchanged.
     InputStream inputStream = (InputStream) preparedParameter.getValue();
     if(inputStream == null)
     {
       return;
     }
     // the lob is sent deferred, declare the maximum lob length
     setDataInfoLength(columnNumber,2097088000L);

     //value to be sent is the lob id
     preparedParameter.setBinaryValue(ByteConverter.putInt(statementParameters.addLob(inputStream, preparedParameter.getLength())));
  }

  /**
   * converts the character stream of the parameter into VARCHAR data and
   * adjusts the datatype of the dataInfoField to VARCHAR for this column
   * @param preparedParameter PreparedParameter
   * @param varCharChar String character set of the VARCHAR data
   * @param columnNumber int
   * @throws SQLException
   */
  protected void convertStreamToVarChar(PreparedParameter preparedParameter,
                                        String varCharChar, int columnNumber) throws SQLException
  {
    int updateCount = preparedParameter.getLength();
    Reader reader = (Reader) preparedParameter.getValue();

    //Convert Column type to VARCHAR
    setDataInfoType(columnNumber, 449);

    //If row data is NULL then send a data of length zero to
    //database and return back

    if(reader == null)
    {
      byte[] outputByte = new byte[2];
      preparedParameter.setLength(2);
      preparedParameter.setBinaryValue(outputByte);
      return;
    }

    // updateCount is the declared length in characters. The encoded byte count can differ from it,
    // so all later limits use the encoded length.
    byte[] inputBytes = new byte[updateCount];
    try
    {
      Reader st = new BufferedReader(reader);
      //mark(int) the no. of chars to hold
      st.mark(updateCount);

      // Read the input character stream and converts it to bytes with
      // appropriate character set
      ByteArrayOutputStream out = new ByteArrayOutputStream(updateCount);
      // The charset name comes from the connection. An unknown name throws
      // UnsupportedEncodingException, an IOException, so it ends up as TJ490 below.
      readCharacterStream(columnNumber, st,
          new BufferedWriter(new OutputStreamWriter(out, varCharChar)),
          (long) updateCount);

      //get the data from ByteArrayOutputStream
      inputBytes = out.toByteArray();
      out.close();

      int byteLength = inputBytes.length;
      if(byteLength < 0)
      {
        throw ErrorFactory.makeDriverJDBCException("TJ171", byteLength);
      }

      //if the data length is greater than 64000 then throws
      //error message
      if(byteLength > 64000)
      {
        throw ErrorFactory.makeDriverJDBCException("TJ499",
            String.valueOf(columnNumber),
            String.valueOf(byteLength));
      }

      //add length to the first 2 bytes
      byte[] outputByte = new byte[2 + inputBytes.length];
      ByteConverter.putShort(outputByte, 0, (short) byteLength);
      System.arraycopy(inputBytes, 0, outputByte, 2, inputBytes.length);

      //if length of this data is greater than that of datainfo field then adjust datainfo
      //field to reflect this data length
      if(getDataInfoLength(columnNumber) < byteLength)
      {
        setDataInfoLength(columnNumber, byteLength);
      }

      // The recorded length excludes the 2-byte prefix.
      preparedParameter.setLength(byteLength);
      preparedParameter.setBinaryValue(outputByte);

    }
    catch(IOException ex)
    {
      throw ErrorFactory.makeDriverJDBCException("TJ490",
                                                 Integer.toString(columnNumber),
                                                 ex.getMessage());
    }

  }

  /**
   * converts the binary stream of the parameter into VARBYTE data and
   * adjusts the datatype of the dataInfoField to VARBYTE for this column
   * @param preparedParameter PreparedParameter
   * @param columnNumber int
   * @throws SQLException
   */
  protected void convertStreamToVarByte(PreparedParameter preparedParameter,
                                        int columnNumber) throws SQLException
  {
    int updateCount = preparedParameter.getLength();
    InputStream inputStream = (InputStream) preparedParameter.getValue();

    //Convert Column type to VARBYTE
    setDataInfoType(columnNumber, 689);

    //if data is null then send row data as 2 bytes with value zero

    if(inputStream == null)
    {
      byte[] outputByte = new byte[2];
      preparedParameter.setLength(2);
      preparedParameter.setBinaryValue(outputByte);
      return;
    }

    try
    {
      byte[] inputBytes = null;
      PushbackInputStream in = null;
      // A zero declared length skips reading entirely. PushbackInputStream rejects a buffer size
      // of 0, so it cannot be built here.
      if(updateCount == 0)
      {
        inputBytes = new byte[0];
      }
      else
      {
        in = new PushbackInputStream(inputStream, updateCount);
        ByteArrayOutputStream out = new ByteArrayOutputStream(updateCount);
        readBinaryStream(columnNumber, in, out, (long) updateCount);
        inputBytes = out.toByteArray();
        // The declared length is replaced by the bytes actually read. This can be fewer if the
        // stream ended early.
        updateCount = inputBytes.length;
        if(updateCount > 64000)
        {
          throw ErrorFactory.makeDriverJDBCException("TJ499",
              String.valueOf(columnNumber),
              String.valueOf(updateCount));
        }
      }

      //first two byte to contain byte length
      byte[] outputByte = new byte[2 + updateCount];
      ByteConverter.putShort(outputByte, 0, (short) updateCount);
      System.arraycopy(inputBytes, 0, outputByte, 2, updateCount);

      //set datainfo and preparedparameter field

      if(getDataInfoLength(columnNumber) < updateCount)
      {
        setDataInfoLength(columnNumber, updateCount);
      }

      preparedParameter.setLength(updateCount);
      preparedParameter.setBinaryValue(outputByte);

    }
    catch(IOException ex)
    {
      throw ErrorFactory.makeDriverJDBCException("TJ490",
                                                 Integer.toString(columnNumber),
                                                 ex.getMessage());
    }

  }

  // copies at most maxLength chars; returns true if the end of the stream was reached
  private boolean readCharacterStream(int columnNumber, Reader reader,
                                      BufferedWriter writer, long maxLength)
      throws IOException, SQLException
  {
    long count = 0L;
    int ch;
    // Counts characters, not encoded bytes, and stops once maxLength characters are written. The
    // flush is needed before the caller reads the byte buffer.
    if(maxLength <= 0L)
    {
      writer.flush();
      return(false);
    }
    for(ch = reader.read(); ch != -1; ch = reader.read())
    {
      writer.write(ch);
      count += 1L;
      if(count >= maxLength)
      {
        break;
      }
    }
    writer.flush();
    return(ch == -1);
  }

  // copies up to maxLength bytes; returns true if the end of the stream was reached
  private boolean readBinaryStream(int columnNumber, PushbackInputStream in,
                                   ByteArrayOutputStream out, long maxLength)
      throws IOException, SQLException
  {
    long count = 0L;
    // Buffer is sized to the declared length. Each read asks for at most the remaining length, and
    // the loop stops once the running total reaches maxLength.
    byte[] buffer = new byte[(int) maxLength];
    int bytesRead;
    for(bytesRead = in.read(buffer, 0, (int) (maxLength - count)); bytesRead != -1;
        bytesRead = in.read(buffer, 0, (int) (maxLength - count)))
    {
      out.write(buffer, 0, bytesRead);
      count += (long) bytesRead;
      if(count >= maxLength)
      {
        break;
      }
    }
    out.flush();
    return(bytesRead == -1);
  }

}
