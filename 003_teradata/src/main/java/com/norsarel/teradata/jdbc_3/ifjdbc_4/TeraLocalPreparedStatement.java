/*
 * Adapts a statement from the local TDSession to the driver's TeraPreparedStatement API. The
 * constructor creates the session statement, callable or prepared according to this object's own
 * type, plus a LocalStatementParameters bound to it. Each execute call has the parameters build
 * the parameter sets and SQL, then runs that SQL on the session statement. For batches, addBatch
 * adds one parameter set per row and counts them, and executeBatch finishes the sets and sends
 * that count. Result sets are wrapped in TeraLocalResultSet, and most other settings pass straight
 * through.
 */
package com.norsarel.teradata.jdbc_3.ifjdbc_4;

import com.norsarel.teradata.ComUtil;
import com.norsarel.teradata.ConnectionOptions;
import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.TeraPreparedStatement;
import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.GeneratedKeys;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class TeraLocalPreparedStatement extends TeraPreparedStatement {
    /**
     * Session statement that execute, result and setting calls are forwarded to.
     */
    protected com.norsarel.teradata.jdbc_4.PreparedStatement prepStmt;
    protected Log log;
    private LocalStatementParameters stmtParams;
    /**
     * Rows added since the last clearBatch, passed to executeBatch as the row count.
     */
    private int numOfBatchStmts = 0;
    
    TeraLocalPreparedStatement(TeraLocalConnection con, String sql, 
    		ConnectionOptions conOptions, int scrollType,
    		int concType, GeneratedKeys generatedKeys)
    throws SQLException {
        super(con, sql, conOptions);
        log = con.getTDSession().getLog();
        // Subclasses that implement CallableStatement get a callable session statement;
        // generatedKeys is passed only in the prepared case.
        prepStmt = this instanceof java.sql.CallableStatement ? con.getTDSession().createCallableStatement(sql, scrollType, concType)
                : con.getTDSession().createPreparedStatement(sql, scrollType, concType, generatedKeys);
        // The parameters hold the same session statement, because their column info helpers write
        // to its ParameterProperties.
        stmtParams = new LocalStatementParameters(sql, conOptions, prepStmt);
        stmtParams.setConnection(con);
        super.setStatementParams(stmtParams);
        // Marker metadata is taken from the session statement once, at construction.
        super.setParameterMarkerMetaData(prepStmt.getParameterMarkerMetaData());
    }

    public ResultSet executeQuery() throws SQLException{
        // buildStatement checks the bound values and adds them as a parameter set before the SQL
        // runs, so a missing value raises TJ184 here. The result set the session statement
        // produced is wrapped, and one is created if there is none.
        String sql = stmtParams.buildStatement(prepStmt);
        prepStmt.executeQuery(sql);
        return internalGetResultSet(false, false);
    }
  
    public ResultSet executeQuery(String sql) throws SQLException {
         // Variants that take SQL text are rejected; this statement runs only its prepared SQL.
         throw new SQLException("[NCR][Teradata JDBC Driver]:"+ErrorMessage.messages.getString("INVALID_METHOD"));
    }
  
    public int executeUpdate() throws SQLException{
        String sql = stmtParams.buildStatement(prepStmt);
        return prepStmt.executeUpdate(sql);
    }
  
    public int executeUpdate(String sql) throws SQLException {
        throw new SQLException("[NCR][Teradata JDBC Driver]:"+ErrorMessage.messages.getString("INVALID_METHOD"));
    }

    public boolean execute() throws SQLException{
        String sql = stmtParams.buildStatement(prepStmt);
        return prepStmt.execute(sql);
    }

    public boolean execute(String sql) throws SQLException {
        throw new SQLException("[NCR][Teradata JDBC Driver]:"+ErrorMessage.messages.getString("INVALID_METHOD"));
    }

    public ResultSet getResultSet() throws SQLException
    {
      // Returns null, rather than creating a result set, when the session statement holds none.
      return internalGetResultSet(true, false);
    }

    /**
     * (true, false) returns null when no result set exists; (false, false) reuses the existing one
     * or builds one; (false, true) always builds a new one from prepStmt with fresh metadata. Each
     * call returns a new wrapper, even when the underlying result set is reused.
     */
    private ResultSet internalGetResultSet(boolean doNotCreateNew, boolean createNew) throws SQLException
    {
        com.norsarel.teradata.jdbc_4.ResultSet rs = prepStmt.getResultSet();
        if (rs == null || createNew) {
            if (doNotCreateNew)
                return null;
            else {
                rs = com.norsarel.teradata.jdbc_4.ResultSet.createResultSet(prepStmt, null, log);
                // Create the metadata once here.
                rs.setMetaData(new TeraResultSetMetaData(((TeraLocalConnection)con).getTDSession()));
            }
        }

        TeraLocalResultSet tRs = new TeraLocalResultSet();

        tRs.setTeraStatement(this);
        tRs.setResultSet(rs);

        return tRs;
    }

    public int getUpdateCount() throws SQLException
    {
      return prepStmt.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        return prepStmt.getMoreResults();
    }
    
    public int getMaxRows() throws SQLException
    {
      return prepStmt.getMaxRows();
    }
    
    public void setMaxRows(int max) throws SQLException
    {
      prepStmt.setMaxRows(max);
    }
    
    public void close() throws SQLException
    {
      // The session statement is closed before the inherited close runs.
      prepStmt.close();
      super.close();
    }
    
    public void cancel() throws SQLException
    {
      prepStmt.cancel();
    }
  
    public PreparedStatement getPreparedStatement(){
        return prepStmt;
    }

    LocalStatementParameters getStatementParameters(){
        return stmtParams;
    }
    
    public void clearBatch() throws SQLException
    {
      // Clears both the parameter data and the row count so the next batch starts empty.
      stmtParams.clearBatchData();
      numOfBatchStmts = 0;
    }

    public void addBatch() throws SQLException
    {
        // Error 257 with TJ170 when the session lacks array support; the row is then neither added
        // nor counted.
        if (!((TeraLocalConnection)getConnection()).getTDSession().arraySupported())
            ComUtil.ThrowExcp (257,
                    ErrorMessage.messages.getString ("TJ170"));
        stmtParams.addBatchData(prepStmt);
        numOfBatchStmts++;
    }

    public int[] executeBatch() throws SQLException
    {
      // Checked again at execute time, with error 256 naming the server version from the
      // connection options.
      if (!((TeraLocalConnection)getConnection()).getTDSession().arraySupported())
        ComUtil.ThrowExcp (256,
            ErrorMessage.Format1(ErrorMessage.messages.getString ("TJ228"), 
                                         conOptions.getTeraVersion()));
      // numOfBatchStmts is not reset here; only clearBatch resets it.
      String sql = stmtParams.buildBatchStatement(prepStmt);
      return prepStmt.executeBatch(sql, numOfBatchStmts);
    }
    
    public ResultSetMetaData getMetaData() throws SQLException {
        return prepStmt.getMetaData();
    }
    
    public int getMaxFieldSize() throws SQLException {
        return prepStmt.getMaxFieldSize();
    }
    
    public void setMaxFieldSize(int max) throws SQLException {
        prepStmt.setMaxFieldSize(max);
    }
    
    public int getQueryTimeout()               {  
        return prepStmt.getQueryTimeout(); 
    }
    
    public void setQueryTimeout(int seconds)   {
        prepStmt.setQueryTimeout(seconds); 
    }
    
    public SQLWarning getWarnings() throws SQLException {
        return prepStmt.getWarnings();
    }
    
    public void clearWarnings() throws SQLException {
        prepStmt.clearWarnings();
    }
    
    public void setFetchDirection(int direction) throws SQLException {
        prepStmt.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {  
        return prepStmt.getFetchDirection(); 
    }
    
    public void setFetchSize(int rows) throws SQLException {
        prepStmt.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return prepStmt.getFetchSize();
    }
    
    public int getResultSetConcurrency()       { 
        return prepStmt.getResultSetConcurrency(); 
    }
    
    public int getResultSetType()              { 
        return prepStmt.getResultSetType(); 
    }

    public ResultSet getGeneratedKeys() throws SQLException{
        // Throws TJ441 when the session's connection does not support generated keys. In the else
        // branch, internalGetResultSet ignores any result set prepStmt already holds and builds a
        // new one.
        if (!prepStmt.getConnection().generatedKeysSupported())
            throw ErrorFactory.makeDriverJDBCException("TJ441");
        // reuse the statement's own result set when its result type is 3, otherwise build a new one
        if (prepStmt.returnGeneratedKeys() && prepStmt.getResults() != null && prepStmt.getResults().getResultType() == 3)
          return internalGetResultSet(false, false);
        else
            return internalGetResultSet(false, true);
    }
}
