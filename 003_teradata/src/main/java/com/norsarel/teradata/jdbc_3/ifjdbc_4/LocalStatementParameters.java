/*
 * Collects bound parameter values for a prepared statement run through a local session, and turns
 * them into ParameterSets registered on the statement's ParameterProperties. For one execution,
 * buildStatement checks the current set and attaches null-indicator bits and deferred LOBs in
 * getData. It then merges each parameter's type, length, precision, scale and significant digits
 * into the shared column info and adds the set. For batches, addBatchData repeats this for each
 * row, and buildBatchStatement later re-encodes the earlier rows so their time and decimal values
 * match the widest column info. LOB streams wait in deferredLobs under tokens issued by the
 * session.
 */
package com.norsarel.teradata.jdbc_3.ifjdbc_4;

import com.norsarel.teradata.ComUtil;
import com.norsarel.teradata.ConnectionOptions;
import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.PreparedParameter;
import com.norsarel.teradata.StatementParameters;
import com.norsarel.teradata.jdbc_4.Blob;
import com.norsarel.teradata.jdbc_4.Clob;
import com.norsarel.teradata.jdbc_4.ParameterProperties;
import com.norsarel.teradata.jdbc_4.ParameterSet;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalStatementParameters extends StatementParameters 
{
  private PreparedStatement prepStmt;
  /**
   * Maps each Integer token from the session to the Blob or Clob that addLob registered; getData
   * hands this map to every ParameterSet it processes.
   */
  private HashMap deferredLobs = new HashMap();

  LocalStatementParameters(String sql, ConnectionOptions conOptions, PreparedStatement prepStmt)
  {
    super(sql, conOptions);
    // The first set is created with no ParameterProperties; getData attaches one later if the
    // statement has none yet.
    super.setCurrentParamSet(new ParameterSet(getNumOfParams(), null));
    this.prepStmt = prepStmt;
  }

  /**
   * Out parameters are resolved first: as OUT-only arguments when the connection supports them,
   * otherwise through replaceOutParams, so getSql returns the text to send. With zero parameters
   * no set is built and only the SQL is returned.
   */
  protected String buildStatement(PreparedStatement stmt) throws SQLException {
    //build SQL statement
    if (stmt.getConnection().outParamArgSupported())
      setOutOnlyParams();
    else
      replaceOutParams();

    //process parameter data
    if (getNumOfParams() > 0) {
      ParameterSet current = getCurrentParamSet();
      getData(stmt, current);
      setDataInfo(stmt);
      // Runs after setDataInfo so validation sees the merged column info, and before the set is
      // added to the statement.
      stmt.getParameterProperties().validateAndAdjustParameterSet(current, this, conOptions.getURLParams().getJavaEnCoding());
      stmt.getParameterProperties().addParameterSet(current);
    }
    return getSql();
  }
  
  /**
   * Adds one more ParameterSet, built from the current set, for each row. getUnsetParameter
   * returns non-zero when a parameter is unbound, and that value goes into the TJ184 error.
   */
  public void addBatchData(PreparedStatement stmt) throws SQLException {
    //process parameter data
    if (getNumOfParams() > 0) {
      //Make sure all parameters are set
      int unset = getCurrentParamSet().getUnsetParameter();
      if (unset != 0)
        throw ErrorFactory.makeDriverJDBCException("TJ184", unset);
      //Create a new Parameter Set from the current one
      ParameterSet next = new ParameterSet(getCurrentParamSet(), stmt.getParameterProperties());
      getData(stmt, next);
      setDataInfo(stmt);
      stmt.getParameterProperties().addParameterSet(next);
      clearNullIndicatorBits();
    }
  }

  /**
   * Clears the bound values and the statement's ParameterProperties so the next batch starts
   * without earlier merged widths; when prepStmt or its properties are null, only the parameters
   * are cleared.
   */
  public void clearBatchData() {
      clearParameters();
      if (prepStmt != null && prepStmt.getParameterProperties() != null)
          prepStmt.getParameterProperties().clear();
  }

  /**
   * Called once at execute time, after all rows were added: adjustParameters runs over the
   * collected sets, then calculateDataInfo aligns each row with the merged column info.
   */
  public String buildBatchStatement(PreparedStatement stmt) throws SQLException {
      //process parameter data
      if (getNumOfParams() > 0) {
          stmt.getParameterProperties().adjustParameters(this, conOptions.getURLParams().getJavaEnCoding());
          calculateDataInfo();
      }
      return getSql();
  }

  
  /**
   * When no column info exists yet, it is seeded from this object's per-parameter info. Each later
   * set only widens it through the setDataInfo helpers, which write to prepStmt's properties, so
   * stmt and prepStmt must be the same statement. Parameters are numbered from 1.
   */
  protected void setDataInfo(PreparedStatement stmt) throws SQLException {
    boolean lobSupported = stmt.getConnection().isLobSupported();
    ParameterProperties pp = stmt.getParameterProperties();
    if (pp.getDataInfoFields() == null) {
      for (int i=1; i<= getNumOfParams(); i++) {
        pp.setDataInfoField(i, getDataInfoField(i).getType(), 
                getDataInfoField(i).getLength(), getDataInfoField(i).getPrecision(), 
                getDataInfoField(i).getScale(), getDataInfoField(i).getSignificantDigits(), lobSupported);
      }
    }
    else {
      stmt.getParameterProperties().getDataInfoFields();
      for (int i=1; i<= getNumOfParams(); i++) {
        // The type is merged before the sizes; an incompatible type throws partway through the
        // loop, leaving the columns already processed merged.
        setDataInfoType(i, getColDataType(i));
        setDataInfoSignificantDigits(i, getSignificantDigits(i));
        setDataInfoPrec(i, getColPrecision(i));
        setDataInfoLength(i, getColDataLength(i));
        setDataInfoScale(i, getColScale(i));
      }
    }
  }

  
  /**
   * Keeps the largest length seen across sets: a stored 10 and a new 25 give 25, and a later 5
   * leaves 25. Scale, precision and significant digits follow the same max rule below.
   */
  private void setDataInfoLength (int colNo, long length) {
    ParameterProperties pp = prepStmt.getParameterProperties();
    if  (pp.getDataInfoLength(colNo) < length)  
      pp.setDataInfoLength(colNo, length);
  }
  
  
  private void setDataInfoType (int colNo, int dataType)  throws SQLException {
    ParameterProperties pp = prepStmt.getParameterProperties();
    // teraTypesMatch returns the combined type to store, or a negative value when the stored and
    // new types cannot be combined; the result is narrowed to short before the check.
    short tmpInt = (short) ComUtil.teraTypesMatch (pp.getDataInfoType(colNo), dataType);
    if (tmpInt >= 0) 
      pp.setDataInfoType(colNo, tmpInt);
    else
      ComUtil.ThrowExcp (257,  
              ErrorMessage.Format3 (ErrorMessage.messages.getString ("TJ229"), 
                      String.valueOf (colNo), 
                      String.valueOf (dataType), 
                      String.valueOf (pp.getDataInfoType(colNo))
              ));
  }
  
  
  private void setDataInfoScale (int colNo, int dataScale)  {
    ParameterProperties pp = prepStmt.getParameterProperties();
    if  (pp.getDataInfoScale (colNo) < dataScale)
      pp.setDataInfoScale (colNo, dataScale);
    // The adjusted scale is recomputed on every call, even when the stored scale did not grow,
    // using the connection's LOB and large decimal/BIGINT support flags.
    pp.setDataInfoAdjustedScale(colNo, conOptions.isLobSupported(), conOptions.isLargeDecimalAndBigIntSupported());
  }

  
  private void setDataInfoPrec (int colNo, int bytesPerRow)  {
    ParameterProperties pp = prepStmt.getParameterProperties();
    if  (pp.getDataInfoPrec(colNo) < bytesPerRow)
      pp.setDataInfoPrec(colNo, bytesPerRow);
  }
  
  
  private void setDataInfoSignificantDigits (int colNo, int significantDigits)  {
    ParameterProperties pp = prepStmt.getParameterProperties();
    if  (pp.getDataInfoSignificantDigits(colNo) < significantDigits)
      pp.setDataInfoSignificantDigits(colNo, significantDigits);
  }
  
  /**
   * Requires every parameter to be bound, else TJ184. On first use it creates ParameterProperties
   * and attaches them to both the statement and the set. It then stamps the set with the out-only
   * count, fresh null-indicator bits and the shared LOB map.
   */
  protected void getData(PreparedStatement stmt, ParameterSet params) throws SQLException {

    if (getNumOfParams() > 0) {
      //Make sure all parameters are set
      int unset = params.getUnsetParameter();
      if (unset != 0)
        throw ErrorFactory.makeDriverJDBCException("TJ184", unset);
      
      ParameterProperties pp = stmt.getParameterProperties();
      
      if (pp == null){
          /* parameter properties for statement has not been constructed, so create one. */
          pp = new ParameterProperties(getNumOfParams());
          stmt.setParameterProperties(pp);
          params.setParameterProperties(pp);
      }

      pp.setNumberOfOutParams(this.getNumOfOutOnlyParams());
      // The bits are recomputed from params before they are copied onto it, so the nulls reflect
      // this set's values.
      this.recalculateNullIndicatorBits(params);
      params.setNullIndicatorBits(this.getNullIndicatorBits());
      params.setDeferredLobs(deferredLobs);
    }

  }
  
  
  /**
   * Gives consecutive out positions to parameters whose type in the current set is 2 or 3: types
   * 1, 2, 1, 3 for parameters 1 to 4 give parameter 2 out position 1 and parameter 4 out position
   * 2.
   */
  protected void setOutParams() throws SQLException
  {
    int numOfParams = getNumOfParams();
    int outParam = 1;
    ParameterSet lastParamSet = getCurrentParamSet();
    for (int i = 1; i <= numOfParams; i++)
    {
      //now go thru current parameter set and add to outparam collection if OUT/INOUT
      if (lastParamSet.getParamType(i) == 2 ||
          lastParamSet.getParamType(i) == 3)
        setOutParam(i, outParam++);
    }
  }
  
  /**
   * After the inherited check, maps a parameter number to the out position assigned by
   * setOutParams.
   */
  protected int verifyOutParam(int parameterNum) throws SQLException
  {
    super.verifyOutParam(parameterNum);
    int ans = getOutParam(parameterNum);
    return ans;
  }

  /**
   * Returns a token instead of the stream; the Blob wraps the stream with the given length and is
   * stored under that token.
   */
  public int addLob(InputStream inputStream, long length){
      com.norsarel.teradata.jdbc_4.Blob b = new com.norsarel.teradata.jdbc_4.Blob(inputStream);
      b.setLength(length);
      return addLob(b);
  }

  /**
   * The connection must be a TeraLocalConnection, since its session supplies the Clob's log and
   * the token.
   */
  public int addLob(Reader reader, long length){
      TDSession localSession = ((com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection)(con)).getTDSession();
      com.norsarel.teradata.jdbc_4.Clob c = new com.norsarel.teradata.jdbc_4.Clob(reader, localSession.getLog());
      c.setLength(length);
      return addLob(c);
    }

  /**
   * The session issues the token; if it repeats one, HashMap.put replaces the earlier LOB under
   * it.
   */
  private int addLob(Object blob){
      TDSession localSession = ((com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection)(con)).getTDSession();
      Integer token = localSession.getLobToken();
      deferredLobs.put(token, blob);
      return token.intValue();
  }

  /**
   *
   * change the precision and scale of the data
   */
  protected void calculateDataInfo()
  throws SQLException {

      // With no properties there are no parameter sets to adjust.
      ParameterProperties pp = prepStmt.getParameterProperties();

      if (pp == null) {
          return;
      }

      // Column info holds the maximum over all sets, so rows added before a wider row can keep a
      // smaller precision or scale, and each such parameter is re-encoded to the column value.
      // Column info is 1-based, hence j + 1.
      ArrayList parameterSets = pp.getParameterSets();
      for (int i=0; i<parameterSets.size(); i++) {
          PreparedParameter[] paras = ((ParameterSet)parameterSets.get(i)).getPreparedParameters();
          for (int j=0; j<paras.length; j++) {
              PreparedParameter para = paras[j];
              int paraType = para.getSqlType();
              switch (paraType) {
              case 452:
              case 453:
                  int columnprec =  pp.getDataInfoPrec(j + 1);
                  // Types 452 and 453 are reset even when the value is null, while 484 and 485
                  // skip null values. For example, a value bound with scale 2 in a column merged
                  // to scale 4 is reset to scale 4 by resetDecimal.
                  if (para.getPrec() != columnprec) {
                      para.resetTimeAndTimestamp(columnprec, conOptions.getURLParams().getJavaEnCoding());
                  }
                  break;
              case 484:
              case 485:
                  if (para.getValue() != null) {
                      int currentScale = pp.getDataInfoScale(j + 1);
                      if (para.getScale() != currentScale) {
                          para.resetDecimal(currentScale);
                      }
                  }
              }
          }
      }
  }
}
