package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.PreparedParameter;

import java.util.HashMap;

/*
 * ParameterSet holds the array of PreparedParameters that
 * describe a given row of parameter values
 */

public class ParameterSet {
    
    private PreparedParameter[] preparedParameters;

    private int nullIndicatorBitsSize;
    private int numberOfParams;
    private int numberOfOutParams = 0;
    private byte[] nullIndicatorBits;
    private ParameterProperties paramProperties;
    private HashMap deferredLobs;

    //Constructor which builds a new empty Parameter Set from scratch
    public ParameterSet(int numberOfParams, ParameterProperties paramProperties)
    {
      this.numberOfParams       = numberOfParams;
      // One bit per parameter rounded up to whole bytes. For example, 9 parameters need 2 bytes
      // and 8 need 1.
      this.nullIndicatorBitsSize = (numberOfParams + 7) / 8;
      this.deferredLobs = new HashMap();

      this.paramProperties      = paramProperties;

      preparedParameters = new PreparedParameter[numberOfParams];
    }

  /*
   * Constructor that builds a ParameterSet holding copies of the
   * PreparedParameters of the given set
   */

  public ParameterSet(ParameterSet paramSet,
                      ParameterProperties paramProperties) {
      // Only the parameters and out-parameter count are taken over. Null-indicator bits and
      // deferred lobs start empty, and nullIndicatorBitsSize stays 0 until setNullIndicatorBits is
      // called.
      this.paramProperties = paramProperties;
      this.numberOfParams = paramSet.getNumberOfParams();
      this.numberOfOutParams = paramSet.getNumberOfOutParams();
      this.deferredLobs = new HashMap();

      // Copy each of the PreparedParameters into a new array
      preparedParameters = new PreparedParameter[numberOfParams];
      // Every position in the source set must be non-null, since copy() is called on each one.
      for(int i=1; i <= numberOfParams; ++i) {
          preparedParameters[i-1] = paramSet.getPreparedParameter(i).copy();
      }
  }

    /**
         * Finds an unset parameter.  Returns its 1-based position, or 0 if all are set
    */
    public int getUnsetParameter() {
      for(int unSetPrpdParmSetIndex=0; unSetPrpdParmSetIndex<numberOfParams; unSetPrpdParmSetIndex++) {
        PreparedParameter prParam = preparedParameters[unSetPrpdParmSetIndex];
        // A slot filled only by setParamType or setOutParamSqlType already counts as set.
        if(prParam == null) {
          return unSetPrpdParmSetIndex + 1;
        }
      }
      return 0;
    }

    public void clear()
    {
      for(int i=0;i<numberOfParams;i++)
      {
        preparedParameters[i] = null;
      }
      numberOfOutParams = 0;
      // Bits are reset to a fresh all-zero array of the current size, and the parameter objects
      // are dropped.
      this.nullIndicatorBits = new byte[nullIndicatorBitsSize];
    }

    public void setParameterProperties(ParameterProperties paramProperties)
    {
      this.paramProperties = paramProperties;
    }

    public int getNumberOfParams()
    {
      return this.numberOfParams;
    }

    // get number of out parameters
    public int getNumberOfOutParams()
    {
      return numberOfOutParams;
    }

    // Sets the number of out parameter.
    public void setNumberOfOutParams(int outParam)
    {
      this.numberOfOutParams = outParam;
    }

    public PreparedParameter getPreparedParameter(int paramPos)
    {
      return this.preparedParameters[paramPos-1];
    }

    public PreparedParameter[] getPreparedParameters()
    {
      return this.preparedParameters;
    }

    public void setPreparedParameters(PreparedParameter[] preparedParams)
    {
      this.preparedParameters = preparedParams;
    }

    public void setPreparedParameter(int paramPos, PreparedParameter preparedParam)
    {
      this.preparedParameters[paramPos-1] = preparedParam;
    }

   protected boolean isNullValue(int pos) {
        // Bits run from the high bit down, 1-based. For example, pos 10 lands in byte 1 as bit
        // 0x40, and pos 1 in byte 0 as bit 0x80.
        int positionBit = 1 << (7-(pos-1)%8);
        int bytePos = (pos+7)/8 - 1;
        if((nullIndicatorBits[bytePos] & (byte)positionBit) == (byte)positionBit) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isNull(int param) {
      return (preparedParameters[param-1].isNullValue());
    }

    public void setNullIndicatorBits(byte [] nullIndicatorBitsIn)
    {
      // The size is taken from the input rather than the parameter count, and the array is copied.
      this.nullIndicatorBitsSize = nullIndicatorBitsIn.length;
      this.nullIndicatorBits = new byte[this.nullIndicatorBitsSize];
      System.arraycopy(nullIndicatorBitsIn, 0, nullIndicatorBits, 0, nullIndicatorBitsSize);
    }

    public byte[] getNullIndicatorBits()
    {
      return nullIndicatorBits;
    }

    public int getDataSize()
    {
      int length = 0;
      // Every slot must be filled, or this throws NullPointerException.
      for (int i = 0; i < numberOfParams; i++)
      {
        // parameters of param type 2 add no data
        if (preparedParameters[i].getParamType() != 2) {
            length += preparedParameters[i].getBinaryValue().length;
        }
      }
      return length;

    }

    public int getNullIndicatorBitsSize()
    {
      return nullIndicatorBitsSize;
    }

    public HashMap getDeferredLobs()
    {
      return deferredLobs;
    }

    public void setDeferredLobs(HashMap deferredLobs)
    {
      this.deferredLobs = deferredLobs;
    }


    /**
     * Sets the value of a parameter of the PreparedStatement with its
     * required data type and value
     *
     * @param paramPos int
     * @param conversionObj Object
     * @param paramValue byte[]
     * @param datatype int
     * @param timezone boolean
     * @param weekIndex int
     * @param locale int
     */
    public void setParameter(int paramPos,
                             Object conversionObj,
                             byte[] paramValue,
                             int datatype,
                             boolean timezone,
                             int weekIndex,
                             int locale) {

      // An existing object is updated in place rather than replaced.
      PreparedParameter pParam = preparedParameters[paramPos-1];
      if(pParam == null) {
        preparedParameters[paramPos-1] = new PreparedParameter(conversionObj,paramValue,
                                                               datatype,timezone,weekIndex,
                                                               locale);
      }
      else {
        pParam.setNewValues(conversionObj,paramValue,datatype,timezone,weekIndex,locale);
      }
    }

    /**
     * Sets the SQL type of an out parameter, creating the PreparedParameter
     * if it has not been set yet.
     *
     * @param paramPos current column
     * @param type datatype of the out parm
     */
    public void setOutParamSqlType(int paramPos,int type)
    {
      PreparedParameter pParam = preparedParameters[paramPos-1];
      if(pParam == null) {
        pParam = new PreparedParameter();
        preparedParameters[paramPos-1] = pParam;
      }

      pParam.setOutParamSqlType(type);

    }

    /**
     * Precision for the prepredparam is set
     *
     * @param paramPos the columnPosition
     * @param precision int
     */
    public void setPrecision(int paramPos,int precision)
    {
      // Unset positions are ignored here, and likewise in setOutParamName and setBinaryValue.
      if(preparedParameters[paramPos-1] != null)  {
        preparedParameters[paramPos-1].setPrec(precision);
      }
    }

    /**
     * Param type can be adjusted to mode of parameter for a callable statement..ie
     * IN, OUT or INOUT
     *
     * @param paramPos int
     * @param type int one of IN,OUT,INOUT
     */
    public void setParamType(int paramPos,int type)
    {
      if(preparedParameters[paramPos-1] == null) {
        // Creates a placeholder that later setParameter calls update in place.
        preparedParameters[paramPos-1] = new PreparedParameter(type); //null prepared param that will be filled in later
      }
      else {
        preparedParameters[paramPos-1].setParamType(type);
      }
    }

    /**
     * Retrieve the param type - mode
     *
     * @param paramPos int
     * @return int IN, OUT or INOUT
     */
    public int getParamType(int paramPos)
    {
      if(preparedParameters[paramPos-1] != null) {
	return (preparedParameters[paramPos-1]).getParamType();
      }
      else {
        // An unset position reports 4.
        return 4; //default
      }
    }

    /**
     * Sets the name of the output parameter
     *
     * @param paramPos int
     * @param columnName String
     */
    public void setOutParamName(int paramPos,String columnName)
    {
      if(preparedParameters[paramPos-1] != null) {
	(preparedParameters[paramPos-1]).setOutParamName(columnName);
      }
    }

    /**
     * Sets the binary value of the prepared param if it exists
     *
     * @param paramPos int
     * @param value byte[]
     */
    public void setBinaryValue(int paramPos,byte[] value)
    {
      if(preparedParameters[paramPos-1] != null) {
	(preparedParameters[paramPos-1]).setBinaryValue(value);
      }
    }
    /**
     *
     * @param paramPos int
     * @return String name of the OUT parameter for callablestatement use
     */
    public String getOutParamName(int paramPos)
    {
      if(preparedParameters[paramPos-1] != null) {
        return (preparedParameters[paramPos-1]).getOutParamName();
      }
      else {
        return null;
      }
    }


}
