/*
 * Gathers batched insert rows and loads them into one table over several parallel FastLoad
 * sessions, behind the ordinary PreparedStatement interface. The first setter or addBatch opens a
 * control connection plus one load connection per session, capped at the AMP count. Setters
 * convert each value against the parameter metadata and write it only to statement 0, whose
 * working row the other load statements share. addBatch hands each row to the load statements in
 * turn. executeBatch starts loading, sends the rows through every statement in a buffered
 * pipeline, and puts the per-row counts back into application order. endFastLoad finishes or
 * abortFastLoad undoes the load, each failure step is chained under one wrapping driver exception,
 * and the flags connected, fastloading and closed decide which path each call takes.
 */
package com.norsarel.teradata.jdbc.fastload;

import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc.ConnectionFactory;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.FullContentMetadataItem;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBC4Constants;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * State moves through three flags. connected means the control and load connections exist,
 * fastloading means BEGIN LOADING is in effect on the control session, and closed makes
 * abortIfClosed refuse every later call. The setters, addBatch and executeBatch may open
 * connections; endFastLoad, rollbackFastLoad and close release them.
 */
public class FastLoadManagerPreparedStatement implements PreparedStatement {

/**
 * Typed as Connection but cast to FastLoadManagerConnection wherever URL parameters, the log or
 * removeStatement are needed, so the constructor accepts only that class.
 */
private Connection managerCon                            = null;
/**
 * Supplies result-set and parameter metadata and the fetch and size settings. close() closes it
 * whether or not loading is still in progress.
 */
private PreparedStatement appPstmt                       = null; // used for info
/**
 * One FullContentMetadataItem per parameter, read at index parameterIndex-1. Parameter indexes
 * outside its size skip every type check and conversion.
 */
private ArrayList paramMetaData                          = null;

/**
 * The control session runs all SQL text: BEGIN and END LOADING, the USING insert, DELETE, DROP and
 * the error-table queries. The load connections only carry row data.
 */
private Connection controlCon                            = null;
private Connection[] fastloadCons                        = null;
/**
 * Set right after BEGIN LOADING succeeds, and cleared only in the finally blocks of endFastLoad
 * and rollbackFastLoad. abortFastLoad reads it to choose between probing the table and
 * reconnecting.
 */
private boolean fastloading                              = false;

/**
 * True only once the USING insert has been accepted, so abortFastLoad reads the error tables only
 * for a load that actually got that far.
 */
private boolean checkFastloadErrorTables                 = false;

private String machineName                               = null;
private String userName                                  = null;
private String password                                  = null;
/**
 * tnano and tsnano are not used locally; they are copied into the URL parameters of every load
 * connection.
 */
private int tnano                                        = 0;
private int tsnano                                       = 0;
/**
 * tableName and both error table names are already quoted and qualified when stored, so every SQL
 * string concatenates them directly.
 */
private String tableName                                 = null;
private String tableNameErr1                             = null;
private String tableNameErr2                             = null;
private String beginLoading                              = null;
private String usingInsertValues                         = null;
private Statement controlStmt                            = null;
private PreparedStatement[] fastloadPrepStmts            = null; // size=fastloadCons.length
/**
 * Index of the load statement that receives the next addBatch row. It wraps back to 0 and is reset
 * by clearBatch, which executeBatch relies on to rebuild the original row order.
 */
private int fastloadPrepStmtIndex                        = 0;
/**
 * Rows added since the last clearBatch, across all load statements. It sizes the update-count
 * array that executeBatch returns.
 */
private int numBatchedRows                               = 0;
/**
 * Counts returned update counts that are not 1. The count keeps growing across executeBatch calls
 * and is zeroed only when closeFastLoad runs.
 */
private int updateCountsErrorCount                       = 0;
private int updateCountsErrorCountLimit                  = 0;

/**
 * Rows handed to the server since loading began, summed over executeBatch calls. endFastLoad
 * compares it with the END LOADING count.
 */
private int numBatchedRowsSent                           = 0;
/**
 * Per load statement, how many rows addBatch placed in it. executeBatch sizes its per-statement
 * count arrays and send limits from these values.
 */
private int[] numBatchedRowsInPrepStmt                   = null;

private boolean closed                                   = false;

private boolean connected                                = false;
/**
 * Local warning chain. endFastLoad adds row-count mismatches to it, and getWarnings also moves the
 * control statement's warnings into it.
 */
private SQLWarning sqlWarnings                           = null;

/**
 * Maximum number of rows read from a FastLoad error table when summarizing error table contents in exception messages.
 */
public static final int MAX_FASTLOAD_ERROR_TABLE_ROW_COUNT   = Integer.MAX_VALUE;

/**
 * Maximum number of bytes to print for each column for each row in a FastLoad error table when summarizing error table contents in exception messages.
 */
public static final int MAX_FASTLOAD_ERROR_TABLE_ARRAY_LENGTH       = 64000;


/**
 * Creates a FastLoadManagerPreparedStatement.
 * appPstmt is used to return the metadata and statement attributes.
 */
public FastLoadManagerPreparedStatement(FastLoadManagerConnection managerCon, String machineName, String userName, String password, String dbName, String baseTableName, String usingInsertValues, int tnano, int tsnano, PreparedStatement appPstmt, ArrayList paramMetaData) throws SQLException {

  // The constructor only stores values and builds SQL text, so it opens no connection and cannot
  // fail on the network. Connecting waits for the first call that needs the load statements.
  this.managerCon = managerCon;

  this.machineName = machineName;
  this.userName = userName;
  this.password = password;

  this.tnano = tnano;
  this.tsnano = tsnano;

  // The _ERR_1 and _ERR_2 suffixes are appended to the base name before quoting, so each error
  // table name stays a single quoted identifier in the same database as the target.
  tableName = new StringBuffer().append(FastLoadManagerConnection.quoteName(dbName)).append(".").append(FastLoadManagerConnection.quoteName(baseTableName)).toString();
  tableNameErr1 = new StringBuffer().append(FastLoadManagerConnection.quoteName(dbName)).append(".").append(FastLoadManagerConnection.quoteName(baseTableName + "_ERR_1")).toString();
  tableNameErr2 = new StringBuffer().append(FastLoadManagerConnection.quoteName(dbName)).append(".").append(FastLoadManagerConnection.quoteName(baseTableName + "_ERR_2")).toString();
  // The result reads BEGIN LOADING <table> ERRORFILES <err1>, <err2> WITH INTERVAL. Both
  // beginFastLoad and abortFastLoad reuse this exact text.
  beginLoading = new StringBuffer().append("BEGIN LOADING ").append(tableName).append(" ").append("ERRORFILES ").append(tableNameErr1).append(", ").append(tableNameErr2).append(" WITH INTERVAL").toString();
  this.usingInsertValues = usingInsertValues;

  this.appPstmt = appPstmt;
  this.paramMetaData = paramMetaData;
}

/**
 * The manager connection is checked first, so a statement on a closed connection reports TJ408
 * even when the statement itself is also closed. Nearly every public method calls this first.
 */
private void abortIfClosed() throws SQLException {

  if (managerCon.isClosed() == true) {
    throw ErrorFactory.makeDriverJDBCException("TJ408");
  }
  if (closed == true) {
    throw ErrorFactory.makeDriverJDBCException("TJ409");
  }
}

/**
 * Called on all operations that could result in the start of the FastLoad.
 * Connects to all the FastLoad servers if a connection does not already exist.
 */
private void initializeFastLoad() throws SQLException {

  // A connect failure is wrapped in TJ459 naming the target table. The TJ518 chain from
  // connectFastLoad follows it as the next exception.
  try {
    connectFastLoad();
  }
  catch (SQLException se) {
    SQLException se2 = ErrorFactory.makeDriverJDBCException("TJ459",tableName);
    se2.setNextException(se);
    throw se2;
  }

}

/**
 * Chains sqlEx2 to be the next exception in the chain starting with sqlEx1.
 */
private static SQLException chainSQLExceptions(SQLException sqlEx1, SQLException sqlEx2) {
  // SQLException.setNextException appends at the end of the existing chain. Repeated calls
  // therefore keep the exceptions in the order they happened, with the first one as the head that
  // is returned.
  if (sqlEx1 == null) {
    sqlEx1 = sqlEx2;
  }
  else {
    sqlEx1.setNextException(sqlEx2);
  }
  return sqlEx1;
}

/**
 * Chains 'sqlWarningsToAdd' to the sqlWarnings chain.
 */
private void chainSQLWarnings(SQLWarning sqlWarningsToAdd) {

  // setNextWarning also appends at the tail, so earlier warnings stay first in the chain.
  if (sqlWarnings == null) {
    sqlWarnings = sqlWarningsToAdd;
  }
  else {
    sqlWarnings.setNextWarning(sqlWarningsToAdd);
  }
}

/**
 * Connects to FastLoad servers.
 * Does nothing if already connected.
 */
private void connectFastLoad() throws SQLException {

  // Connecting is idempotent. Once connected is true, later setters and addBatch calls reuse the
  // same sessions until closeFastLoad runs.
  if (connected == false) {

    SQLException sqlEx1 = null;
    int numAmps = 0;
    int numSessions = 0;
    int numConsCreated = 0;
    int numStmtsCreated = 0;

    try {

      // The manager connection's parameters supply the log level, port, character set, governed
      // flag and SESSIONS count for both kinds of new connection.
      URLParameters urlParams = ((FastLoadManagerConnection)managerCon).getURLParameters();

      // With the limit at Integer.MAX_VALUE, the TJ546 check at the end of executeBatch only fires
      // once updateCountsErrorCount reaches that value.
      updateCountsErrorCountLimit = Integer.MAX_VALUE;

      // create control connection and control statement, get the number of AMPs
      URLParameters controlUrlParams = new URLParameters(new StringBuffer()
        .append("LOG=").append(urlParams.getLogLevel()).append(",")
        .append("DBS_PORT=").append(urlParams.getDbsPort()).append(",")
        .append("charset").append("=").append(urlParams.getCharSet()).append(",")
        .append("tmode").append("=").append("tera")
        .append(urlParams.isGoverned() == true ? ",LSS_TYPE=L" : "").append(",")
        .append("CONNECT_FUNCTION").append("=").append(1)
        .toString()
      );

      // The control session is opened with CONNECT_FUNCTION=1 and tmode=tera. It must exist first,
      // because the AMP count and the logon sequence number that the load connections need are
      // read from it.
      controlCon = ConnectionFactory.createConnection(machineName, userName, password, controlUrlParams);
      controlStmt = controlCon.createStatement();
      numSessions = urlParams.getSessions();
      // The AMP count caps the number of load sessions, and the logon sequence number read from
      // the same connection ties each load session to it.
      numAmps = Integer.parseInt(controlCon.nativeSQL("{fn teradata_amp_count()}"));

      // create fastload connections and fastload prepared statements with FastLoad specific connection parameters
      URLParameters fastloadUrlParams = new URLParameters(new StringBuffer()
        .append("LOG=").append(urlParams.getLogLevel()).append(",")
        .append("DBS_PORT=").append(urlParams.getDbsPort()).append(",")
        .append("charset").append("=").append(urlParams.getCharSet()).append(",")
        .append("tnano").append("=").append(tnano).append(",")
        .append("tsnano").append("=").append(tsnano)
        .append(urlParams.isGoverned() == true ? ",LSS_TYPE=L" : "").append(",")
        .append("PARTITION").append("=").append("FASTLOAD").append(",")
        .append("CONNECT_FUNCTION").append("=").append(2).append(",")
        .append("LOGON_SEQUENCE_NUMBER").append("=").append(controlCon.nativeSQL("{fn teradata_logon_sequence_number()}"))
        .toString()
      );

      // The connection count is min(SESSIONS, AMP count). For example, SESSIONS=8 with 4 AMPs
      // gives 4 connections, and SESSIONS=2 with 10 AMPs gives 2.
      fastloadCons = new Connection[numSessions<numAmps ? numSessions : numAmps];
      for (int i=0; i<fastloadCons.length; i++) {
        fastloadCons[i] = ConnectionFactory.createConnection(machineName, userName, password, fastloadUrlParams);
        // These counters only grow after a successful create, so the TJ518 message shows how far
        // setup got before it failed.
        numConsCreated++;
      }

      fastloadPrepStmts = new PreparedStatement[fastloadCons.length];
      for (int i=0; i<fastloadPrepStmts.length; i++) {
        fastloadPrepStmts[i] = fastloadCons[i].prepareStatement(null); // no actual SQL statement needed
        // Statements after the first are tied to statement 0 through shareWorkingRow. Every setter
        // here writes only to statement 0, while addBatch runs on whichever statement is next in
        // rotation.
        if (i>0) {
          ((FastLoadPreparedStatement)fastloadPrepStmts[i]).shareWorkingRow((FastLoadPreparedStatement)fastloadPrepStmts[0]);
        }
        numStmtsCreated++;
      }

      ((FastLoadManagerConnection)managerCon).getLog().info(new StringBuffer()
      .append("FastLoad found ")
      .append(numAmps)
      .append(" AMP(s) in ")
      .append(machineName)
      .append(" and created ")
      .append(numConsCreated)
      .append(" FastLoadConnection(s) and ")
      .append(numStmtsCreated)
      .append(" FastLoadPreparedStatement(s) with SESSIONS=")
      .append(numSessions)
      .append(".")
      .toString()
      );

      // One counter per load statement, all starting at zero. addBatch increments them and
      // executeBatch reads them.
      numBatchedRowsInPrepStmt = new int[fastloadPrepStmts.length];
      for (int i=0; i<numBatchedRowsInPrepStmt.length; i++) {
        numBatchedRowsInPrepStmt[i] = 0;
      }

      // The flag is set only after every connection and statement exists, so a partial setup is
      // never seen as connected outside the catch below.
      connected = true;
    }
    catch (SQLException sqlEx) {
      // The failure that stopped setup becomes the head of the chain, and any close failures
      // follow it.
      sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
      try {
        // Marked connected so closeFastLoad releases whatever was created before the failure.
        connected = true;
        // closeFastLoad skips the null slots left by a partial setup and sets connected back to
        // false, so the next call tries a fresh connect.
        closeFastLoad();
      }
      catch (SQLException closeSqlEx) {
        sqlEx1 = chainSQLExceptions(sqlEx1, closeSqlEx);
      }

      // The wrapper records the AMP count and how many connections and statements existed, e.g. 4
      // AMPs, 2 connections and 0 statements when the third connect failed.
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ518", tableName, String.valueOf(numAmps), String.valueOf(numConsCreated), String.valueOf(numStmtsCreated), String.valueOf(numSessions));
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * Closes connections to FastLoad servers.
 * Does nothing if already closed.
 */
protected void closeFastLoad() throws SQLException {

  // Resources are released in this order: load statements, control statement, load connections,
  // control connection. Each close has its own try, so one failure does not leave the rest open.
  if (connected == true) {

    SQLException sqlEx1 = null;

    try {
      if (fastloadPrepStmts != null) {
        for (int i=0; i<fastloadPrepStmts.length; i++) {
          if (fastloadPrepStmts[i] != null) {
            try {
              fastloadPrepStmts[i].close();
            }
            catch (SQLException sqlEx) {
              // TJ468 names the slot and total count, e.g. statement 2 of 4, and the driver's own
              // exception follows it.
              sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ468",i,fastloadPrepStmts.length));
              sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
            }
          }
        }
      }
      if (controlStmt != null) {
        try {
          controlStmt.close();
        }
        catch (SQLException sqlEx) {
          sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
        }
      }
      if (fastloadCons != null) {
        for (int i=0; i<fastloadCons.length; i++) {
          if (fastloadCons[i] != null) {
            try {
              fastloadCons[i].close();
            }
            catch (SQLException sqlEx) {
              sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ470",i,fastloadCons.length));
              sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
            }
          }
        }
      }
      if (controlCon != null) {
        try {
          controlCon.close();
        }
        catch (SQLException sqlEx) {
          sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
        }
      }
    }
    finally {
      // The finally block clears all handles and flags even when a close failed. The object is
      // then always disconnected, and the error counter restarts with the next connection.
      // fastloading is not touched here.
      connected = false;
      fastloadPrepStmts = null;
      controlStmt = null;
      fastloadCons = null;
      controlCon = null;
      updateCountsErrorCount = 0;
    }

    // Close failures are reported together under TJ519 only after every resource has had its close
    // attempted.
    if (sqlEx1 != null) {
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ519",tableName);
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * Retries (when required) a CREATE or DROP executed on the given statement, then closes the statement.
 */
private void retryExecuteCreateOrDrop(Statement createOrDropStmt, String createOrDropSql) throws SQLException {

  // The statement is executed up to five times. Only error 2631 is retried, with a five-second
  // sleep after each such failure, so five straight 2631 failures take about 25 seconds before the
  // last one is thrown.
  SQLException sqlEx = null;
  try {
    try {
      for (int i=1; i<=5; i++) {
        // Cleared at the start of each attempt, so a success after earlier 2631 failures leaves
        // nothing for the outer finally to throw.
        sqlEx = null;
        try {
          createOrDropStmt.execute(createOrDropSql);
          break;
        }
        catch (SQLException sqlEx1) {
          switch (sqlEx1.getErrorCode()) {
            case 2631: // retryable error
              sqlEx = sqlEx1;
              ((FastLoadManagerConnection)managerCon).getLog().info(new StringBuffer()
              .append("FastLoad is ignoring retryable error ")
              .append(sqlEx1.getErrorCode())
              .append(". Now sleeping for 5 seconds to allow error condition to clear...")
              .toString()
              );
              try {
                // The sleep is the static Thread.sleep on the current thread, and an interrupt
                // only ends the wait early.
                Thread.currentThread().sleep(5000);
              }
              catch (InterruptedException iex) {}
              // This break leaves the switch, not the loop, so the next attempt follows.
              break;
            default:
              // Any other code ends the retries at once. sqlEx is null at this point, so the outer
              // finally does not replace this exception.
              throw sqlEx1;
          }
        }
      }
    }
    finally {
      // The statement is closed on every path, so callers must pass a statement used only for this
      // call; dropFastLoadErrorTables creates a new one each time.
      createOrDropStmt.close();
    }
  }
  finally {
    // Reached with sqlEx set only when all five attempts failed with 2631.
    if (sqlEx != null) {
      throw sqlEx;
    }
  }
}

/**
 * Handles CREATE or DROP executed on controlStmt.
 */
private void executeCreateOrDrop(Statement createOrDropStmt, String createOrDropSql) throws SQLException {

  // Error 3807 is ignored, so dropping an error table that does not exist counts as success. This
  // lets the drops run after every load and abort without checking first.
  try {
    retryExecuteCreateOrDrop(createOrDropStmt, createOrDropSql);
  }
  catch (SQLException sqlEx) {
    switch (sqlEx.getErrorCode()) {
      case 3807: // object does not exist
      break;
      default:
        throw sqlEx;
    }
  }
}

/**
 * Drop the FastLoad error tables.
 */
private void dropFastLoadErrorTables() throws SQLException {

  // Each drop gets its own statement from controlCon because the retry helper closes it;
  // controlStmt stays open for later queries.
  executeCreateOrDrop(controlCon.createStatement(), new StringBuffer().append("DROP TABLE ").append(tableNameErr1).toString());
  executeCreateOrDrop(controlCon.createStatement(), new StringBuffer().append("DROP TABLE ").append(tableNameErr2).toString());
}

/**
 * Return the number of rows in the specified FastLoad error table.
 */
private int getFastLoadErrorTableRowCount(String fastLoadErrorTableName) throws SQLException {

  // Returns -1 when the count query returns no row. Callers treat any non-zero result, -1
  // included, as a reason to report.
  SQLException sqlEx1 = null;
  int rowCount = -1;

  // Produces LOCKING <err> FOR ACCESS SELECT COUNT(*) FROM <err>, counting the rows through an
  // access lock.
  String sql = new StringBuffer()
    .append("LOCKING ")
    .append(fastLoadErrorTableName)
    .append(" FOR ACCESS ")
    .append("SELECT COUNT(*) FROM ")
    .append(fastLoadErrorTableName)
    .toString();

  try {
    ResultSet rs = controlStmt.executeQuery(sql);
    try {
      if (rs.next() == true) {
        rowCount = rs.getInt(1);
      }
    }
    finally {
      // The result set is closed even if reading the count fails, before the failure is wrapped in
      // TJ517.
      rs.close();
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }

  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ517", fastLoadErrorTableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }

  return rowCount;
}

/**
 * Select all rows from the specified FastLoad error table.
 */
private void selectFastLoadErrorTableRows(String sql, String fastLoadErrorTableName) throws SQLException {

  // Each row read becomes a TJ473 exception holding the 1-based row number, the table name and a
  // text dump. If any row or failure was seen, the chain is thrown under TJ475. An empty table
  // returns without throwing.
  SQLException sqlEx1 = null;

  try {
    ResultSet rs = controlStmt.executeQuery(sql);
    try {
      ResultSetMetaData rsmd = rs.getMetaData();
      // rs.next() runs first, so the row limit is checked only after a row has been fetched. With
      // the constant at Integer.MAX_VALUE, every row is read.
      for (int i=1; rs.next()==true && i<=MAX_FASTLOAD_ERROR_TABLE_ROW_COUNT; i++) {
        String[] columnNames = new String[rsmd.getColumnCount()];
        Object[] columnObjects = new Object[rsmd.getColumnCount()];
        for (int j=1; j<=rsmd.getColumnCount(); j++) {
          columnNames[j-1] = rsmd.getColumnName(j);
          columnObjects[j-1] = rs.getObject(j);
        }
        String rowString = null;
        for (int j=0; j<rsmd.getColumnCount(); j++) {
          // Byte columns are dumped through Log.formatPartialByteArray over at most the first
          // 64000 bytes. A null column value is not a byte[] and goes to the string branch
          // instead.
          if (columnObjects[j] instanceof byte[]) {
            byte[] columnByteArray = (byte[]) columnObjects[j];
            int actualArrayLength = columnByteArray==null ? 0 : columnByteArray.length;
            int maxArrayLength = actualArrayLength < MAX_FASTLOAD_ERROR_TABLE_ARRAY_LENGTH ? actualArrayLength : MAX_FASTLOAD_ERROR_TABLE_ARRAY_LENGTH;
            // The first column starts the text and each later column is appended on its own line,
            // so the text begins with a newline.
            if (j==0) {
              rowString = new StringBuffer().append("\n").append(Log.formatPartialByteArray(columnNames[j], columnByteArray, 0, maxArrayLength)).toString();
            }
            else {
              rowString = new StringBuffer().append(rowString).append("\n").append(Log.formatPartialByteArray(columnNames[j], columnByteArray, 0, maxArrayLength)).toString();
            }
          }
          else {
            // String.valueOf turns a null column into "null", and only the first 64000 characters
            // are kept. For example, a 70000-character value shows 64000 characters followed by "
            // (only showing string length 64000 of 70000)".
            String columnString = String.valueOf(columnObjects[j]);
            int stringLength = columnString.length() < MAX_FASTLOAD_ERROR_TABLE_ARRAY_LENGTH ? columnString.length() : MAX_FASTLOAD_ERROR_TABLE_ARRAY_LENGTH;
            String lengthInfo = "";
            // The length note is added only when the text was actually cut. A null column gives
            // the four-character "null", which is never cut.
            if (columnObjects[j] != null && stringLength != 0 && columnString.length() > MAX_FASTLOAD_ERROR_TABLE_ARRAY_LENGTH) {
              lengthInfo = new StringBuffer().append(" (only showing string length ").append(stringLength).append(" of ").append(columnString.length()).append(")").toString();
            }
            if (j==0) {
              rowString = new StringBuffer().append("\n").append(columnNames[j]).append("=").append(columnString.substring(0,stringLength)).append(lengthInfo).toString();
            }
            else {
              rowString = new StringBuffer().append(rowString).append("\n").append(columnNames[j]).append("=").append(columnString.substring(0,stringLength)).append(lengthInfo).toString();
            }
          }
        }
        sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ473", String.valueOf(i), fastLoadErrorTableName, rowString));
      }
    }
    finally {
      rs.close();
    }
  }
  catch (SQLException sqlEx) {
    // A failure of the query or a row read is chained after the row exceptions already built, so
    // the rows read before it are still reported.
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }

  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ475", fastLoadErrorTableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

/**
 * Select all rows from the FastLoad _ERR_1 table.
 */
private void selectFastLoadError1TableRows() throws SQLException {

  // The data parcel is cast to VARBYTE(64000), so it reaches the byte[] branch already cut to the
  // display limit. Its full byte length is selected separately as ActualDataParcelLength.
  String sql = new StringBuffer()
    .append("LOCKING ")
    .append(tableNameErr1)
    .append(" FOR ACCESS ")
    .append("SELECT ErrorCode,ErrorFieldName,BYTES(DataParcel) AS ActualDataParcelLength,CAST(DataParcel AS VARBYTE(")
    .append(MAX_FASTLOAD_ERROR_TABLE_ARRAY_LENGTH)
    .append(")) FROM ")
    .append(tableNameErr1)
    .toString();

  selectFastLoadErrorTableRows(sql, tableNameErr1);
}

/**
 * Select all rows from the FastLoad _ERR_2 table.
 */
private void selectFastLoadError2TableRows() throws SQLException {

  // ERR_2 rows are reported with every column, each shown through the same string or byte
  // formatting.
  String sql = new StringBuffer()
    .append("LOCKING ")
    .append(tableNameErr2)
    .append(" FOR ACCESS ")
    .append("SELECT * FROM ")
    .append(tableNameErr2)
    .toString();

  selectFastLoadErrorTableRows(sql, tableNameErr2);
}

/**
 * If any rows in the FastLoad error tables then report them (and count them) and throw an exception.
 */
private void selectFastLoadErrorTables() throws SQLException {

  // Both tables are checked even when the first has rows. If a count query itself fails, the outer
  // catch skips whatever checks remain.
  SQLException sqlEx1 = null;

  try {

    int rowCount1 = getFastLoadErrorTableRowCount(tableNameErr1);
    if (rowCount1 != 0) {
      // TJ472 carries the row count, the table and the row limit, and it comes before that table's
      // TJ473 row details in the chain.
      sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ472", String.valueOf(rowCount1), tableNameErr1, String.valueOf(MAX_FASTLOAD_ERROR_TABLE_ROW_COUNT)));
      try {
        selectFastLoadError1TableRows();
      }
      catch (SQLException sqlEx) {
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
      }
    }

    int rowCount2 = getFastLoadErrorTableRowCount(tableNameErr2);
    if (rowCount2 != 0) {
      sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ472", String.valueOf(rowCount2), tableNameErr2, String.valueOf(MAX_FASTLOAD_ERROR_TABLE_ROW_COUNT)));
      try {
        selectFastLoadError2TableRows();
      }
      catch (SQLException sqlEx) {
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
      }
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }

  // Thrown unwrapped: endFastLoad and abortFastLoad chain it into their own wrapper exceptions.
  if (sqlEx1 != null) {
    throw sqlEx1;
  }
}

/**
 * Terminates fastloading.
 * Rolls back the state of the FastLoad: ends any pending loading, deletes all loaded rows and drops the error tables.
 */
private void abortFastLoad() throws SQLException {

  // Without an active load, a probe query decides whether the table still needs BEGIN and END
  // LOADING. With an active load, the sessions are replaced first. Either way it ends by dropping
  // the error tables. fastloading is left as it is, and callers reset it.
  if (connected == true) {

    SQLException sqlEx1 = null;

    // when not fastloading, error 2652 on the probe query means the table still has to be taken through BEGIN/END LOADING
    boolean endLoadingOnly = false;
    try {
      if (fastloading == false) {
        try {
          // probe the target table
          controlStmt.executeQuery(new StringBuffer().append("SELECT 1 FROM ").append(tableName).append(" WHERE 1=2").toString());
        }
        catch (SQLException sqlEx) {
          switch (sqlEx.getErrorCode()) {
            case 2652:
              endLoadingOnly = true;
              break;
            default:
              // Any other probe error skips straight to the outer catch, so the error tables are
              // not dropped on that path.
              throw sqlEx;
          }
        }
      }
      else {
        // kill the existing connections and start new ones
        closeFastLoad();
        // The reconnect discards the load sessions of the active load. closeFastLoad also zeroes
        // updateCountsErrorCount.
        connectFastLoad();
      }
      if (fastloading == true || endLoadingOnly == true) {
        // BEGIN LOADING runs in autocommit mode, and END LOADING runs inside an explicit
        // transaction that is committed before autocommit comes back on. This is the same order
        // endFastLoad uses, minus the checkpoint.
        controlCon.setAutoCommit(true);
        controlStmt.execute(beginLoading);
        controlCon.setAutoCommit(false);
        controlStmt.executeUpdate("END LOADING");
        controlCon.commit();
        controlCon.setAutoCommit(true);
        // Error tables are read only for a load whose USING insert had succeeded. A failure to
        // read them is chained, but it does not stop the DELETE and the drops that follow.
        if (checkFastloadErrorTables == true && endLoadingOnly == false) {
          try {
            selectFastLoadErrorTables();
          }
          catch (SQLException sqlEx) {
            sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
          }
        }
        // DELETE <table> ALL removes every row from the target table, including rows that were
        // there before this load.
        controlStmt.executeUpdate(new StringBuffer().append("DELETE ").append(tableName).append(" ALL").toString());
      }
      // clean up: drop any error tables left over
      dropFastLoadErrorTables();
    }
    catch (SQLException sqlEx) {
      sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
    }

    // Everything gathered during the abort is reported under TJ477.
    if (sqlEx1 != null) {
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ477", tableName);
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * Begins fastloading.
 * Does nothing if not connected or already fastloading.
 * Tries to abort the FastLoad if an error occurs.
 */
private void beginFastLoad() throws SQLException {

  // Before starting, abortFastLoad runs with fastloading still false, so it probes the table and
  // clears any half-finished load and old error tables left by earlier work.
  if (connected == true && fastloading == false) {

    SQLException sqlEx1 = null;

    try {

      abortFastLoad();

      try {
        // start loading, start using FastLoad protocol
        controlStmt.executeUpdate("SET SESSION DateForm = IntegerDate");
        controlStmt.execute(beginLoading);
        fastloading = true;
        controlCon.setAutoCommit(false);
        controlStmt.executeUpdate(usingInsertValues);
        // Set only after the USING insert succeeds, so a failed start does not make the abort read
        // error tables.
        checkFastloadErrorTables = true;
      }
      catch (SQLException sqlEx) {
        // The failed step heads the chain, and any failure of the rollback abort follows it.
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
        try {
          // roll back the state of the FastLoad
          abortFastLoad();
        }
        catch (SQLException sqlEx2) {
            sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx2);
        }
      }
    }
    catch (SQLException sqlEx) {
        // Reached when the preparatory abortFastLoad fails; loading is then never started.
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
    }

    // The caller, executeBatch, receives the whole chain under TJ460 and stops before sending any
    // rows.
    if (sqlEx1 != null) {
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ460", tableName);
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * Ends fastloading.
 * Does nothing if not connected and fastloading.
 * Tries to abort the FastLoad if an error occurs.
 */
protected void endFastLoad() throws SQLException {

  // On success this checkpoints, ends loading, commits, reports the error tables, drops them and
  // closes every session, so the next setter reconnects. On failure it aborts the load while
  // fastloading is still true, which replaces the sessions.
  if (connected == true && fastloading == true) {

    SQLException sqlEx1 = null;

    try {

      // end fastloading
      controlStmt.executeUpdate("CHECKPOINT LOADING END");
      controlCon.commit(); // CHECKPOINT commit
      int numLoadedRows = controlStmt.executeUpdate("END LOADING");
      // A difference between rows sent and rows loaded becomes warning TJ476, not an exception.
      // For example, 1000 rows sent and 990 loaded gives a difference of 10.
      if (numLoadedRows != numBatchedRowsSent) {
        chainSQLWarnings(ErrorFactory.makeSQLWarning("TJ476", String.valueOf(numBatchedRowsSent-numLoadedRows), tableName, String.valueOf(numBatchedRowsSent), String.valueOf(numLoadedRows)));
      }
      controlCon.commit();
      controlCon.setAutoCommit(true);
      // Rows found in the error tables are reported as an exception, but the tables are still
      // dropped and the sessions closed before it is thrown.
      try {
        selectFastLoadErrorTables();
      }
      catch (SQLException sqlEx) {
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
      }
      dropFastLoadErrorTables();
      closeFastLoad();

    }
    catch (SQLException sqlEx) {

      sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
      try {
        // roll back the state of the FastLoad
        abortFastLoad();
      }
      catch (SQLException sqlEx2) {
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx2);
      }
    }
    finally {

      // These resets run on success and on failure, so the next executeBatch starts a new load.
      fastloading = false;
      numBatchedRowsSent = 0;
      checkFastloadErrorTables = false;

      // close() skips removeStatement while loading is active, and it happens here instead once
      // the load has ended.
      if (closed == true) {
        ((FastLoadManagerConnection)managerCon).removeStatement(this);
      }
    }

    // The wrapper is TJ461, and it is thrown even after a completed load when only the error-table
    // report failed.
    if (sqlEx1 != null) {
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ461", tableName);
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * Rolls back fastloading.
 * Does nothing if not connected and fastloading.
 */
protected void rollbackFastLoad() throws SQLException {

  // abortFastLoad runs with fastloading still true, so it reconnects, ends loading and deletes all
  // rows. The fresh sessions are kept for reuse unless the statement was closed during the load.
  if (connected == true && fastloading == true) {

    SQLException sqlEx1 = null;

    try {
      abortFastLoad();
      if (closed == true) {
        closeFastLoad();
      }
    }
    catch (SQLException sqlEx) {
      sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
    }
    finally {

      // note: same as endFastLoad()
      fastloading = false;
      numBatchedRowsSent = 0;
      checkFastloadErrorTables = false;

      // As in endFastLoad, removal from the manager connection was deferred by close() while
      // loading was active.
      if (closed == true) {
        ((FastLoadManagerConnection)managerCon).removeStatement(this);
      }
    }

    if (sqlEx1 != null) {
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ478", tableName);
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * Returns the logon sequence number for this statement.
 */
protected String getLogonSequenceNumber() {

  // Returns an empty string before connecting. Once connected, it returns the control session's
  // number, the same one given to every load connection.
  String lsn = "";

  if (connected == true) {
    lsn = ((TeraLocalConnection)controlCon).getTDSession().getLogonSequenceNumber();
  }

  return lsn;
}

/**
 * Returns <b>true</b> if the statement is connected.
 */
protected boolean isConnected() {
  return connected;
}

/**
 * Returns <b>true</b> if the statement is fastloading.
 */
protected boolean isFastLoading() {
  return fastloading;
}

/**
 * Each row goes to the next load statement in turn. For example, with 3 statements, rows 0 to 4 go
 * to statements 0, 1, 2, 0, 1, which leaves per-statement counts of 2, 2 and 1.
 */
public void addBatch() throws SQLException {

  abortIfClosed();
  initializeFastLoad();

  SQLException sqlEx1 = null;

  // The index is saved because the error message must name the statement that failed, while the
  // index may already have moved on.
  int prevFastloadPrepStmtIndex = fastloadPrepStmtIndex;

  try {
    fastloadPrepStmts[fastloadPrepStmtIndex].addBatch();
    numBatchedRowsInPrepStmt[fastloadPrepStmtIndex]++;
    fastloadPrepStmtIndex++;
    if (fastloadPrepStmtIndex >= fastloadPrepStmts.length) {
      fastloadPrepStmtIndex = 0;
    }
    // Incremented only after the underlying addBatch succeeds. A failed row changes neither the
    // totals nor the rotation.
    numBatchedRows++;
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",prevFastloadPrepStmtIndex,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }

  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ462", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void clearParameters() throws SQLException {

  abortIfClosed();

  if (connected == true) { // don't connect just because clearParameters() was called
    SQLException sqlEx1 = null;
    try {
      // Only statement 0 is cleared, the same one every setter writes to.
      fastloadPrepStmts[0].clearParameters();
    }
    catch (SQLException sqlEx) {
      sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
      sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
    }
    if (sqlEx1 != null) {
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ463", tableName);
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * execute, executeQuery and executeUpdate always fail with TJ406; rows can only be sent through
 * addBatch and executeBatch.
 */
public boolean execute() throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ406");
}

public ResultSet executeQuery() throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ406");
}

public int executeUpdate() throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ406");
}

/**
 * Metadata comes from the application's statement, not from the load statements, so it does not
 * open a connection.
 */
public ResultSetMetaData getMetaData() throws SQLException {
  abortIfClosed();
  return appPstmt.getMetaData();
}

public ParameterMetaData getParameterMetaData() throws SQLException {
  abortIfClosed();
  return appPstmt.getParameterMetaData();
}

/**
 * The set of preferred SQL Types:
 *   BINARY/LONGVARBINARY => VARBINARY
 *   CHAR/LONGVARCHAR/OTHER => VARCHAR
 *   NUMERIC => DECIMAL
 *   REAL/DOUBLE => FLOAT
 */
private static int preferredSqlType(int sqlType) {
  // Synonym types are folded together so a user-supplied type and the column type compare equal.
  // For example, NUMERIC and DECIMAL both become DECIMAL, and CHAR and VARCHAR both become
  // VARCHAR. Other types pass through unchanged.
  switch (sqlType) {
    case Types.BINARY:
    case Types.LONGVARBINARY:
      return Types.VARBINARY;
    case Types.LONGVARCHAR:
    case Types.CHAR:
    case Types.OTHER:
      return Types.VARCHAR;
    case Types.NUMERIC:
      return Types.DECIMAL;
    case Types.REAL:
    case Types.DOUBLE:
      return Types.FLOAT;
  }
  return sqlType;
}

/**
 * An ObjectWithAttributes class allows a user's desired target SQL type and scale to be added to an object.
 * The bUserSpecified flags indicate whether or not the user has specified a value; a user specified value must match the parameter metadata.
 * If the user has not specified a value, then the metadata value is used.
 */
private static class ObjectWithAttributes {

  /**
   * The fields are public and changed in place by automaticDataTypeConversion, which fills in the
   * metadata's type and scale wherever the user gave none.
   */
  public Object object;
  public boolean bUserSpecifiedType = false;
  public int targetSqlType;
  public boolean bUserSpecifiedScale = false;
  public int targetScale;

  public ObjectWithAttributes(Object o) {
    object = o;
  }

  public ObjectWithAttributes(Object o, int targetSqlType) {
    this(o);
    bUserSpecifiedType = true;
    this.targetSqlType = targetSqlType;
  }

  /**
   * This form marks both type and scale as user-given, so both are checked against the metadata.
   */
  public ObjectWithAttributes(Object o, int targetSqlType, int targetScale) {
    this(o, targetSqlType);
    bUserSpecifiedScale = true;
    this.targetScale = targetScale;
  }
}

/**
 * SupportedButNull class is for known type supported conversions for null objects.
 * For these conversions, the targetSqlType and targetScale are set to the preferred values based on parameter metadata.
 * The value is then passed to the FastLoad statement as null with these type attributes explicitly set.
 */
private static class SupportedButNull {

    /**
     * A marker returned instead of null. It tells each setter to call setObject(index, null, type,
     * scale) with the type and scale taken from the metadata.
     */
    public int targetSqlType;
    public int targetScale;

  public SupportedButNull(ObjectWithAttributes owa) {
    targetSqlType = owa.targetSqlType;
    targetScale = owa.targetScale;
  }
}

/**
 * The setter that calls the conversion passes one of these. FROM_OBJECT lets the runtime class of
 * the value pick the conversion branch, while the other values force their own branch.
 */
private static final int FROM_OBJECT = 1;
private static final int FROM_STRING = 2;
private static final int FROM_NUMBER = 3;
private static final int FROM_DATE   = 4;
private static final int FROM_TIME   = 5;
private static final int FROM_TIMESTAMP = 6;

/**
 * Returns a SupportedButNull object for a supported null conversion, otherwise the (possibly converted) object to be set.
 */
private Object automaticDataTypeConversion(int fromType, int parameterIndex, Object x) throws SQLException {

  // setObject with a type and setNull arrive already wrapped with a user type. Plain values are
  // wrapped here with no user type or scale.
  ObjectWithAttributes owa;
  if (x instanceof ObjectWithAttributes) {
    owa = (ObjectWithAttributes)x;
  }
  else {
    owa = new ObjectWithAttributes(x);
  }

  Object useMe = owa.object;

  // An index outside the metadata skips every check. The value goes on unchanged, and the load
  // statement handles the index itself.
  if (parameterIndex < 1 || parameterIndex > paramMetaData.size()) {
    return useMe;
  }

  // adjust targetSqlType and targetScale to match parameter metadata and defaults
  FullContentMetadataItem fcmi = (FullContentMetadataItem)paramMetaData.get(parameterIndex-1);
  // The column's data type is mapped to a java.sql.Types code and then folded, so it can be
  // compared with the folded user type.
  int normalizedSQLType = JDBC4Constants.getJavaSQLType(fcmi.getDataType());
  normalizedSQLType = preferredSqlType(normalizedSQLType);
  if (owa.bUserSpecifiedType) {
    owa.targetSqlType = preferredSqlType(owa.targetSqlType);
    // For example, Types.CHAR given for a VARCHAR column passes after folding, but Types.INTEGER
    // for a DECIMAL column throws TJ532.
    if (owa.targetSqlType != normalizedSQLType) {
      throw ErrorFactory.makeDriverJDBCException("TJ532", String.valueOf(parameterIndex), String.valueOf(owa.targetSqlType), String.valueOf(normalizedSQLType), tableName);
    }
  }
  else {
    owa.targetSqlType = normalizedSQLType;
  }
  if (owa.bUserSpecifiedScale) {
    // A user scale is checked only on DECIMAL columns. For example, scale 2 on a column with 3
    // fractional digits throws TJ533.
    if (normalizedSQLType == Types.DECIMAL && owa.targetScale != fcmi.getNumberOfFractionalDigits()) {
      throw ErrorFactory.makeDriverJDBCException("TJ533", String.valueOf(parameterIndex), String.valueOf(owa.targetScale), String.valueOf(fcmi.getNumberOfFractionalDigits()), tableName);
    }
  }
  else {
    owa.targetScale = fcmi.getNumberOfFractionalDigits();
  }

  // conversions from String, Number, Date, Time and Timestamp values to the target SQL type
  try {
    // Every null reaching this branch, setNull included, becomes a SupportedButNull whatever the
    // column type is.
    if (fromType == FROM_OBJECT && useMe == null) {
      useMe = new SupportedButNull(owa);
    }
    else if (fromType == FROM_STRING || useMe instanceof String) {
      if (owa.targetSqlType == Types.TINYINT) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Byte.valueOf((String)useMe);
      }
      else if (owa.targetSqlType == Types.SMALLINT) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Short.valueOf((String)useMe);
      }
      else if (owa.targetSqlType == Types.INTEGER) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Integer.valueOf((String)useMe);
      }
      else if (owa.targetSqlType == Types.BIGINT) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Long.valueOf((String)useMe);
      }
      else if (owa.targetSqlType == Types.FLOAT) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Double.valueOf((String)useMe);
      }
      else if (owa.targetSqlType == Types.DECIMAL) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)new BigDecimal((String)useMe);
      }
      else if (owa.targetSqlType == Types.DATE) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Date.valueOf((String)useMe);
      }
      else if (owa.targetSqlType == Types.TIME) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Time.valueOf((String)useMe);
      }
      else if (owa.targetSqlType == Types.TIMESTAMP) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Timestamp.valueOf((String)useMe);
      }
    }
    else if (fromType == FROM_NUMBER || useMe instanceof Number) {
      // Numbers for a VARCHAR column become their text. A BigDecimal with negative scale, such as
      // 1.2E+3 with unscaled value 12 and scale -2, is first moved to scale 0 so the text is 1200.
      if (owa.targetSqlType == Types.VARCHAR) {
        // avoid exponent notation for a BigDecimal with negative scale
        if (useMe instanceof BigDecimal && ((BigDecimal)useMe).scale()<0) {
          useMe = ((BigDecimal)useMe).movePointRight(0);
        }
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)useMe.toString();
      }
      else if (owa.targetSqlType == Types.TINYINT && !(useMe instanceof Byte)) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Byte.valueOf(((Number)useMe).byteValue());
      }
      else if (owa.targetSqlType == Types.SMALLINT && !(useMe instanceof Short)) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Short.valueOf(((Number)useMe).shortValue());
      }
      else if (owa.targetSqlType == Types.INTEGER && !(useMe instanceof Integer)) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Integer.valueOf(((Number)useMe).intValue());
      }
      else if (owa.targetSqlType == Types.BIGINT && !(useMe instanceof Long)) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Long.valueOf(((Number)useMe).longValue());
      }
      else if (owa.targetSqlType == Types.FLOAT && !(useMe instanceof Double)) {
        // Going through toString keeps the decimal digits as printed. For example, Float 0.1f
        // becomes Double 0.1 rather than 0.10000000149011612.
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)Double.valueOf(Double.valueOf(useMe.toString()).doubleValue());
      }
      else if (owa.targetSqlType == Types.DECIMAL && !(useMe instanceof BigDecimal)) {
        // The BigDecimal is built from the printed text, so Double 0.1 becomes exactly 0.1, and
        // the scale step below then adjusts it.
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)new BigDecimal(useMe.toString());
      }
    }
    else if (fromType == FROM_DATE || useMe instanceof Date) {
      // A Date becomes its yyyy-mm-dd text for VARCHAR columns, or a Timestamp with the same
      // millisecond value for TIMESTAMP columns.
      if (owa.targetSqlType == Types.VARCHAR) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)useMe.toString();
      }
      else if (owa.targetSqlType == Types.TIMESTAMP) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)new Timestamp(((Date)useMe).getTime());
      }
    }
    else if (fromType == FROM_TIME || useMe instanceof Time) {
      if (owa.targetSqlType == Types.VARCHAR) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)useMe.toString();
      }
      else if (owa.targetSqlType == Types.TIMESTAMP) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)new Timestamp(((Time)useMe).getTime());
      }
    }
    else if (fromType == FROM_TIMESTAMP || useMe instanceof Timestamp) {
      // A Timestamp converted to Date or Time keeps its millisecond value; only the resulting
      // class changes.
      if (owa.targetSqlType == Types.VARCHAR) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)useMe.toString();
      }
      else if (owa.targetSqlType == Types.DATE) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)new Date(((Timestamp)useMe).getTime());
      }
      else if (owa.targetSqlType == Types.TIME) {
        useMe = useMe == null ? (Object)new SupportedButNull(owa) : (Object)new Time(((Timestamp)useMe).getTime());
      }
    }
  }
  catch (Exception ex) {
    SQLException wrappedEx = ErrorFactory.makeDriverJDBCException("TJ553", parameterIndex, owa.targetSqlType);
    wrappedEx.initCause(ex);
    throw wrappedEx;
  }

  // BigDecimal.setScale(owa.targetScale)
  if (useMe instanceof BigDecimal) {
    // Any value that is still a BigDecimal is rounded HALF_UP to the scale. A non-negative user
    // scale is used if one was given, and the metadata scale otherwise. For example, with 2
    // fractional digits, 3.14159 becomes 3.14 and 2.675 becomes 2.68. A negative user scale leaves
    // the value unrounded.
    boolean bForceScale = false;
    int targetScale = 0;
    if (owa.bUserSpecifiedScale) {
      if (owa.targetScale >= 0) {
        bForceScale = true;
        targetScale = owa.targetScale;
      }
    }
    else {
      owa.targetScale = fcmi.getNumberOfFractionalDigits();
      bForceScale = true;
      targetScale = owa.targetScale;
    }
    if (bForceScale == true) {
      useMe = ((BigDecimal)useMe).setScale(targetScale, BigDecimal.ROUND_HALF_UP);
    }
  }

  return useMe;
}

/**
 * The shared setter pattern: check closed, connect on first use, write to statement 0, and on
 * failure chain TJ468 naming statement 0 of n ahead of the driver error, all under TJ464. This
 * setter passes the value through with no conversion.
 */
public void setArray(int parameterIndex, Array x) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setArray(parameterIndex, x);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setAsciiStream(parameterIndex, x, length);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
  abortIfClosed();

  // Conversion runs before initializeFastLoad, so a type or scale mismatch is reported without
  // opening any connection.
  Object useMe = automaticDataTypeConversion(FROM_NUMBER, parameterIndex, x);

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else if (useMe != null) {
      fastloadPrepStmts[0].setObject(parameterIndex, useMe);
    }
    else {
      // Reached only when the value is null and the index lies outside the metadata, because the
      // conversion turns every other null into SupportedButNull.
      fastloadPrepStmts[0].setBigDecimal(parameterIndex, x);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setBinaryStream(parameterIndex, x, length);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setBlob(int parameterIndex, Blob x) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setBlob(parameterIndex, x);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setBoolean(int parameterIndex, boolean x) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setBoolean(parameterIndex, x);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setByte(int parameterIndex, byte x) throws SQLException {
  abortIfClosed();

  // Primitive setters box the value, so it is never null. Their result always goes through
  // setObject, already converted to the column's class.
  Object useMe = automaticDataTypeConversion(FROM_NUMBER, parameterIndex, Byte.valueOf(x));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setObject(parameterIndex, useMe);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setBytes(int parameterIndex, byte[] x) throws SQLException {
  abortIfClosed();
  // note: this method does not perform automatic datatype conversions
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setBytes(parameterIndex, x);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setCharacterStream(parameterIndex, reader, length);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setClob(int parameterIndex, Clob x) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setClob(parameterIndex, x);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setDate(int parameterIndex, Date x) throws SQLException {
  abortIfClosed();
  Object useMe = automaticDataTypeConversion(FROM_DATE, parameterIndex, x);

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else if (useMe != null) {
      fastloadPrepStmts[0].setObject(parameterIndex, useMe);
    }
    else {
      fastloadPrepStmts[0].setDate(parameterIndex, x);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

/**
 * Calendar forms skip the conversion and the type check, and pass the value and calendar straight
 * to statement 0.
 */
public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setDate(parameterIndex, x, cal);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setDouble(int parameterIndex, double x) throws SQLException {
  abortIfClosed();

  Object useMe = automaticDataTypeConversion(FROM_NUMBER, parameterIndex, Double.valueOf(x));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setObject(parameterIndex, useMe);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

/**
 * The Float is boxed here. For a FLOAT column the conversion makes it a Double via its text, as
 * shown in automaticDataTypeConversion.
 */
public void setFloat(int parameterIndex, float x) throws SQLException {
  abortIfClosed();

  Object useMe = automaticDataTypeConversion(FROM_NUMBER, parameterIndex, Float.valueOf(x));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setObject(parameterIndex, useMe);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setInt(int parameterIndex, int x) throws SQLException {
  abortIfClosed();

  Object useMe = automaticDataTypeConversion(FROM_NUMBER, parameterIndex, Integer.valueOf(x));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setObject(parameterIndex, useMe);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setLong(int parameterIndex, long x) throws SQLException {
  abortIfClosed();

  Object useMe = automaticDataTypeConversion(FROM_NUMBER, parameterIndex, Long.valueOf(x));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setObject(parameterIndex, useMe);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setNull(int parameterIndex, int sqlType) throws SQLException {
  abortIfClosed();

  // The sqlType given is treated as a user type, so it must match the column type after folding,
  // or TJ532 is thrown.
  Object useMe = automaticDataTypeConversion(FROM_OBJECT, parameterIndex, new ObjectWithAttributes(null,sqlType));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else {
      // Only reached when the index is outside the metadata, since an in-range null always comes
      // back as SupportedButNull.
      fastloadPrepStmts[0].setNull(parameterIndex, sqlType);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

/**
 * The typeName form skips conversion and type checks entirely.
 */
public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setNull(parameterIndex, sqlType, typeName);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setObject(int parameterIndex, Object x) throws SQLException {
  abortIfClosed();


  // No user type is given, so the value's runtime class picks the branch and the column's own type
  // and scale are the targets.
  Object useMe = automaticDataTypeConversion(FROM_OBJECT, parameterIndex, x);

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else {
      fastloadPrepStmts[0].setObject(parameterIndex, useMe);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
  abortIfClosed();

  Object useMe = automaticDataTypeConversion(FROM_OBJECT, parameterIndex, new ObjectWithAttributes(x,targetSqlType));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else {
      // The converted value is passed with the caller's original targetSqlType, not the folded
      // one.
      fastloadPrepStmts[0].setObject(parameterIndex, useMe, targetSqlType);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
  abortIfClosed();

  Object useMe = automaticDataTypeConversion(FROM_OBJECT, parameterIndex, new ObjectWithAttributes(x,targetSqlType,scale));

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else {
      // The caller's scale goes to statement 0 as given. Any BigDecimal has already been rounded
      // to it, or to the metadata scale if the given scale was negative.
      fastloadPrepStmts[0].setObject(parameterIndex, useMe, targetSqlType, scale);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setRef(int parameterIndex, Ref x) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setRef(parameterIndex, x);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setShort(int parameterIndex, short x) throws SQLException {
  abortIfClosed();
  Object useMe = automaticDataTypeConversion(FROM_NUMBER, parameterIndex, Short.valueOf(x));
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setObject(parameterIndex, useMe);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setString(int parameterIndex, String x) throws SQLException {
  abortIfClosed();
  // A null String for a column with no string conversion, such as VARCHAR, stays null and is
  // passed to setString below.
  Object useMe = automaticDataTypeConversion(FROM_STRING, parameterIndex, x);
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else if (useMe != null) {
      fastloadPrepStmts[0].setObject(parameterIndex, useMe);
    }
    else {
      fastloadPrepStmts[0].setString(parameterIndex, x);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setTime(int parameterIndex, Time x) throws SQLException {
  abortIfClosed();
  Object useMe = automaticDataTypeConversion(FROM_TIME, parameterIndex, x);

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else if (useMe != null) {
      fastloadPrepStmts[0].setObject(parameterIndex, useMe);
    }
    else {
      fastloadPrepStmts[0].setTime(parameterIndex, x);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setTime(parameterIndex, x, cal);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
  abortIfClosed();
  Object useMe = automaticDataTypeConversion(FROM_TIMESTAMP, parameterIndex, x);

  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    if (useMe instanceof SupportedButNull) {
      fastloadPrepStmts[0].setObject(parameterIndex, (Object)null, ((SupportedButNull)useMe).targetSqlType, ((SupportedButNull)useMe).targetScale);
    }
    else if (useMe != null) {
      fastloadPrepStmts[0].setObject(parameterIndex, useMe);
    }
    else {
      fastloadPrepStmts[0].setTimestamp(parameterIndex, x);
    }
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setTimestamp(parameterIndex, x, cal);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

/**
 * Passes the stream and length to statement 0 unchanged, with no type check.
 */
public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setUnicodeStream(parameterIndex, x, length);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

public void setURL(int parameterIndex, URL x) throws SQLException {
  abortIfClosed();
  initializeFastLoad();
  SQLException sqlEx1 = null;
  try {
    fastloadPrepStmts[0].setURL(parameterIndex, x);
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1,ErrorFactory.makeDriverJDBCException("TJ468",0,fastloadPrepStmts.length));
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ464", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

/**
 * SQL text cannot be batched on this statement; only parameter rows can.
 */
public void addBatch(String sql) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public void cancel() throws SQLException {
  abortIfClosed();
  // do nothing
}

public void clearBatch() throws SQLException {
  abortIfClosed();

  // The row total and the rotation index are reset even when not connected. This keeps the next
  // addBatch starting at statement 0, which the order mapping in executeBatch depends on.
  numBatchedRows = 0;
  fastloadPrepStmtIndex = 0;

  if (connected == true) {

    SQLException sqlEx1 = null;
    // Each statement's batch is cleared in its own try, so one failure does not stop the rest, and
    // the per-statement counts are zeroed regardless.
    for (int i=0; i<fastloadPrepStmts.length; i++) {
      try {
        fastloadPrepStmts[i].clearBatch();
      }
      catch (SQLException sqlEx) {
        sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ468",i,fastloadPrepStmts.length));
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
      }
    }
    for (int i=0; i<numBatchedRowsInPrepStmt.length; i++) {
      numBatchedRowsInPrepStmt[i] = 0;
    }

    if (sqlEx1 != null) {
      SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ465", tableName);
      sqlEx2.setNextException(sqlEx1);
      throw sqlEx2;
    }
  }
}

/**
 * Both the local chain and the control statement's warnings are dropped.
 */
public void clearWarnings() throws SQLException {

  abortIfClosed();

  sqlWarnings = null;

  if (connected == true) {
    controlStmt.clearWarnings();
  }
}

/**
 * While no load is active, the sessions are closed and the statement leaves the manager now.
 * During a load the sessions stay open, and the removal is done by endFastLoad or
 * rollbackFastLoad, which check closed.
 */
public void close() throws SQLException {

  SQLException sqlEx1 = null;

  try {

    if (fastloading == false) {
      try {
       closeFastLoad();
      }
      catch (SQLException sqlEx) {
        sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
      }
    }

    appPstmt.close();
  }
  catch (SQLException sqlEx) {
    sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
  }
  finally {
    // Set in the finally block, so the statement refuses further use even when closing failed.
    closed = true;

    if (fastloading == false) {
      ((FastLoadManagerConnection)managerCon).removeStatement(this);
    }
  }

  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ466", tableName);
    sqlEx2.setNextException(sqlEx1);
    throw sqlEx2;
  }
}

/**
 * All four SQL-text execute forms fail with TJ407 after the closed check.
 */
public boolean execute(String sql) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public boolean execute(String sql, int[] columnIndexes) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public boolean execute(String sql, String[] columnNames) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

/**
 * Returns one count per batched row in the order they were added. On any failure it throws a
 * BatchUpdateException carrying the counts received so far. The batch is always cleared before
 * returning or throwing.
 */
public int[] executeBatch() throws SQLException {

  abortIfClosed();
  initializeFastLoad();

  SQLException sqlEx1 = null;

  // Rows whose counts never arrive keep EXECUTE_FAILED, which is what the BatchUpdateException
  // reports for them.
  int[] updateCounts = new int[numBatchedRows];
  for (int i=0; i<updateCounts.length; i++) {
    updateCounts[i] = Statement.EXECUTE_FAILED;
  }

  // One packet is borrowed per load connection, and the finally block returns it as long as the
  // connections are still open.
  TDPacket[] packets = new TDPacket[fastloadCons.length];

  try {

    try {

      // Cleared at the start so warnings afterwards describe only this call.
      clearWarnings();

      // An empty batch fails with TJ416 before loading starts. The finally block still runs
      // clearBatch.
      if (numBatchedRows == 0) {
        throw ErrorFactory.makeDriverJDBCException("TJ416");
      }

      // ensure fastloading, throws SQLException if fastloading cannot be started
      beginFastLoad();

      boolean[] stmtError = new boolean[fastloadPrepStmts.length]; // one boolean per statement, did the statement have an error thrown?
      // All positions index the rows batched in one statement, from 0 to that statement's row
      // count. The three together track the rows in flight, already sent and already buffered.
      int[] lastExecPos = new int[fastloadPrepStmts.length]; // one int per statement, row position where the last sent batch started
      int[] lastSentPos = new int[fastloadPrepStmts.length]; // one int per statement, row position (exclusive) up to which rows were sent
      int[] lastBufferedPos = new int[fastloadPrepStmts.length]; // one int per statement, row position (exclusive) up to which rows were buffered
      // Counts the statements that received at least one row. For example, 4 statements and 2 rows
      // give 2, and the others never send.
      int stmtCountNonZero = 0;
      int[][] stmtUpdateCount = new int[fastloadPrepStmts.length][]; // one array per statement, one update count per batched row
      for (int i=0; i<stmtUpdateCount.length; i++) {
        stmtUpdateCount[i] = new int[numBatchedRowsInPrepStmt[i]];
        for (int j=0; j<stmtUpdateCount[i].length; j++) {
          stmtUpdateCount[i][j] = Statement.EXECUTE_FAILED;
        }
        if (stmtUpdateCount[i].length > 0) {
          stmtCountNonZero++;
        }
      }
      for (int i=0; i < packets.length; i++) {
        packets[i] =  ((FastLoadConnection)fastloadCons[i]).getPacket();
      }
      // Each statement's first packet is sent in the first pass of the loop only. Later packets go
      // out in the receive phase.
      boolean[] addNeeded = new boolean[fastloadPrepStmts.length];
      for (int i=0; i<addNeeded.length; i++) {
        addNeeded[i] = true;
      }

      ((FastLoadManagerConnection)managerCon).getLog().info(new StringBuffer()
      .append("FastLoad will use ")
      .append(stmtCountNonZero)
      .append(" FastLoadPreparedStatement(s) to insert data.")
      .toString()
      );

      boolean continueLoad = false;

      // Each pass brings sent up to date, buffers the next packet while the server works, then
      // reads the counts for the packet in flight and sends the buffered one. With 250 rows and
      // 100 rows per packet, three passes send 0-99, 100-199 and 200-249, and the third pass sends
      // nothing, which ends the loop.
      do {

        boolean sentMore = false;

        for (int i=0; i < fastloadPrepStmts.length; i++) {

          // Marks where the packet now in flight starts, so the receive phase knows which counts
          // to read.
          lastExecPos[i] = lastSentPos[i];

          // The packet buffered in the previous pass was sent in that pass's receive phase, so the
          // sent position moves up to it here.
          if (lastSentPos[i] < lastBufferedPos[i]) {
            lastSentPos[i] = lastBufferedPos[i];
          }

          if (addNeeded[i] == true) { // first send, update lastSentPos[i]

            addNeeded[i] = false;

            // Skipped once any error is chained, and for statements with no rows left.
            if (sqlEx1 == null && lastSentPos[i] < numBatchedRowsInPrepStmt[i]) {
              try {
                lastSentPos[i] = ((FastLoadPreparedStatement)fastloadPrepStmts[i]).bufferBatchedRows(packets[i], lastSentPos[i]);
                ((FastLoadPreparedStatement)fastloadPrepStmts[i]).sendBatchedRows(packets[i]);
                // Counts the rows in the packet just sent; endFastLoad compares the total with the
                // rows END LOADING reports.
                numBatchedRowsSent += lastSentPos[i] - lastExecPos[i];
                if (continueLoad == false) {
                  continueLoad = true;
                }
              }
              catch (SQLException sqlEx) {
                sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ471",i,fastloadPrepStmts.length,stmtCountNonZero));
                sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
                // Marks the statement so no counts are read from it.
                stmtError[i] = true;
              }
            }
          }
        }

        for (int i=0; i < fastloadPrepStmts.length; i++) {

          // buffer next batch of rows while the sent rows are processed
          if (sqlEx1 == null && lastSentPos[i] < numBatchedRowsInPrepStmt[i]) {
            try {
              // Refills the same packet with the rows after lastSentPos; the position reached is
              // stored as the buffered limit.
              lastBufferedPos[i] = ((FastLoadPreparedStatement)fastloadPrepStmts[i]).bufferBatchedRows(packets[i], lastSentPos[i]);
            }
            catch (SQLException sqlEx) {
              sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ520",i,fastloadPrepStmts.length,stmtCountNonZero));
              sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
            }
          }
        }

        // receive the update counts of the sent rows, send the buffered rows, and update the updateCounts array
        for (int i=0; i < fastloadPrepStmts.length && continueLoad == true; i++) {

          if (stmtError[i] == false) {
            // Statements with nothing in flight this pass are skipped.
            if (lastExecPos[i] != lastSentPos[i]) { // batch of row updates was executed
              try {
                ((FastLoadPreparedStatement)fastloadPrepStmts[i]).receiveBatchedRowUpdateCounts(lastExecPos[i],stmtUpdateCount[i]);
                // The buffered packet is sent only after the previous packet's counts have been
                // read, and never once any error exists.
                if (sqlEx1 == null && lastSentPos[i] < lastBufferedPos[i]) {
                  ((FastLoadPreparedStatement)fastloadPrepStmts[i]).sendBatchedRows(packets[i]);
                  numBatchedRowsSent += lastBufferedPos[i] - lastSentPos[i];
                  if (sentMore == false) {
                    sentMore = true;
                  }
                }
                // Row j of statement i was batch row j*n+i, the reverse of the rotation in
                // addBatch. For example, with n=3, statement 1's row 1 goes to index 4, the fifth
                // row added.
                int updateCountsStride = i%fastloadPrepStmts.length;
                for (int j=lastExecPos[i]; j<lastSentPos[i]; j++) {
                  updateCounts[(j*fastloadPrepStmts.length)+updateCountsStride] = stmtUpdateCount[i][j];
                  // Each count that is not exactly 1 adds to the running tally that the TJ546
                  // check reads.
                  if (stmtUpdateCount[i][j] != 1) {
                    updateCountsErrorCount++;
                  }
                }
              }
              catch (SQLException sqlEx) {
                sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ521",i,fastloadPrepStmts.length,stmtCountNonZero));
                sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
                stmtError[i] = true;
              }
            }
          }
        }

        // The loop ends after a pass in which no statement sent a new packet, which also happens
        // once an error stops further sends.
        continueLoad = sentMore;

      } while (continueLoad == true);

      // With autocommit on, each successful batch ends the load at once. Otherwise loading stays
      // open across calls until endFastLoad or rollbackFastLoad runs.
      if (sqlEx1 == null && managerCon.getAutoCommit() == true) {
        // autocommit is on, end fastloading
        endFastLoad();
      }
    }
    catch (SQLException sqlEx) {
      sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
    }
  }
  finally {
    // After endFastLoad has closed the sessions, connected is false and fastloadCons is null, so
    // the packets are not returned through them.
    if (connected == true) {
      for (int i=0; i < packets.length; i++) {
        if (packets[i] != null) {
          ((FastLoadConnection)fastloadCons[i]).returnPacket(packets[i]);
        }
      }
    }
    try {
      // The batch is discarded on every path, so rows that failed are not resent by the next call.
      clearBatch();
    }
    catch (SQLException sqlEx) {
      sqlEx1 = chainSQLExceptions(sqlEx1, sqlEx);
    }
  }

  // The tally spans executeBatch calls until closeFastLoad zeroes it; the message names the limit,
  // the count and the first error table.
  if (updateCountsErrorCount >= updateCountsErrorCountLimit) {
    sqlEx1 = chainSQLExceptions(sqlEx1, ErrorFactory.makeDriverJDBCException("TJ546",String.valueOf(updateCountsErrorCountLimit),String.valueOf(updateCountsErrorCount),tableNameErr1));
  }

  // TJ467's message, state and code are copied into a BatchUpdateException with the counts so far.
  // The full chain is attached both as the next exception and as the cause.
  if (sqlEx1 != null) {
    SQLException sqlEx2 = ErrorFactory.makeDriverJDBCException("TJ467", tableName);
    BatchUpdateException bue = new BatchUpdateException(sqlEx2.getMessage(), sqlEx2.getSQLState(), sqlEx2.getErrorCode(), updateCounts);
    bue.setNextException(sqlEx1);
    bue.initCause(sqlEx1);
    throw bue;
  }

  return updateCounts;
}

public ResultSet executeQuery(String sql) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public int executeUpdate(String sql) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

public int executeUpdate(String sql, String[] columnNames) throws SQLException {
  abortIfClosed();
  throw ErrorFactory.makeDriverJDBCException("TJ407");
}

/**
 * Returns the manager connection, not the control or load connections.
 */
public Connection getConnection() throws SQLException {
  abortIfClosed();
  return managerCon;
}

/**
 * Fetch and size settings are read from and written to the application's statement only; the load
 * statements never see them.
 */
public int getFetchDirection() throws SQLException {
  abortIfClosed();
  return appPstmt.getFetchDirection();
}

public int getFetchSize() throws SQLException {
  abortIfClosed();
  return appPstmt.getFetchSize();
}

public ResultSet getGeneratedKeys() throws SQLException {
  abortIfClosed();
  return appPstmt.getGeneratedKeys();
}

public int getMaxFieldSize() throws SQLException {
  abortIfClosed();
  return appPstmt.getMaxFieldSize();
}

public int getMaxRows() throws SQLException {
  abortIfClosed();
  return appPstmt.getMaxRows();
}

/**
 * No statement here yields a result set, so these return false, null or 0 without consulting any
 * connection.
 */
public boolean getMoreResults() throws SQLException {
  abortIfClosed();
  return false;
}

public boolean getMoreResults(int current) throws SQLException {
  abortIfClosed();
  return false;
}

public int getQueryTimeout() throws SQLException {
  abortIfClosed();
  return 0;
}

public ResultSet getResultSet() throws SQLException {
  abortIfClosed();
  return null;
}

public int getResultSetConcurrency() throws SQLException {
  abortIfClosed();
  return appPstmt.getResultSetConcurrency();
}

public int getResultSetHoldability() throws SQLException {
  abortIfClosed();
  return appPstmt.getResultSetHoldability();
}

public int getResultSetType() throws SQLException {
  abortIfClosed();
  return appPstmt.getResultSetType();
}

public int getUpdateCount() throws SQLException {
  abortIfClosed();
  return 0;
}

/**
 * Returns the first SQLWarning or null if none exists.
 * Any SQLWarnings reported by controlStmt are chained.
 */
public SQLWarning getWarnings() throws SQLException {

  // Control statement warnings are moved into the local chain and then cleared there, so a later
  // call does not add them twice.
  abortIfClosed();

  if (connected == true) {
    chainSQLWarnings(controlStmt.getWarnings());
    controlStmt.clearWarnings();
  }

  return sqlWarnings;
}



/**
 * Cursor name, escape processing and query timeout are accepted and ignored.
 */
public void setCursorName(String name) throws SQLException {
  abortIfClosed();
  // no operation
}

public void setEscapeProcessing(boolean enable) throws SQLException {
  abortIfClosed();
  // no operation
}

public void setFetchDirection(int direction) throws SQLException {
  abortIfClosed();
  appPstmt.setFetchDirection(direction);
}

public void setFetchSize(int rows) throws SQLException {
  abortIfClosed();
  appPstmt.setFetchSize(rows);
}

public void setMaxFieldSize(int max) throws SQLException {
  abortIfClosed();
  appPstmt.setMaxFieldSize(max);
}

public void setMaxRows(int max) throws SQLException {
  abortIfClosed();
  appPstmt.setMaxRows(max);
}

public void setQueryTimeout(int seconds) throws SQLException {
  abortIfClosed();
  // no operation
}

// JDBC 4 setters: the long lengths go to the int forms; forms without a length and the
// national character, ROWID and XML types are not supported.

public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
  // The long length is narrowed with a plain int cast before reaching the int form.
  setAsciiStream(parameterIndex, x, (int) length);
}

public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
  setBinaryStream(parameterIndex, x, (int) length);
}

public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
  setCharacterStream(parameterIndex, reader, (int) length);
}

public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
  // A Blob given as a stream is sent as a binary stream, and a Clob given as a reader as a
  // character stream.
  setBinaryStream(parameterIndex, inputStream, (int) length);
}

public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
  setCharacterStream(parameterIndex, reader, (int) length);
}

public void setNString(int parameterIndex, String value) throws SQLException {
  // setNString takes the setString path, including its conversion for numeric and date columns.
  setString(parameterIndex, value);
}

public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
  setCharacterStream(parameterIndex, value, (int) length);
}

public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
  // These forms throw before any closed check, so they behave the same on a closed statement.
  throw new java.sql.SQLFeatureNotSupportedException("setAsciiStream without a length is not supported");
}

public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setBinaryStream without a length is not supported");
}

public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setCharacterStream without a length is not supported");
}

public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setNCharacterStream without a length is not supported");
}

public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setBlob without a length is not supported");
}

public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setClob without a length is not supported");
}

public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
}

public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
}

public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setNClob is not supported");
}

public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setRowId is not supported");
}

public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
  throw new java.sql.SQLFeatureNotSupportedException("setSQLXML is not supported");
}

// JDBC 4 statement methods. A statement counts as closed when abortIfClosed refuses it.

public boolean isClosed() throws SQLException {
  // Returns true when either the manager connection or this statement is closed, matching the two
  // checks in abortIfClosed.
  try {
    abortIfClosed();
    return false;
  } catch (SQLException e) {
    return true;
  }
}

/**
 * The poolable hint is accepted and ignored, and isPoolable always answers false.
 */
public void setPoolable(boolean poolable) throws SQLException {
  abortIfClosed();
}

public boolean isPoolable() throws SQLException {
  abortIfClosed();
  return false;
}

public void closeOnCompletion() throws SQLException {
  // Always unsupported, and thrown without checking whether the statement is closed.
  throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion is not supported");
}

public boolean isCloseOnCompletion() throws SQLException {
  abortIfClosed();
  return false;
}

/**
 * Only this object itself can be unwrapped; no inner statement is exposed.
 */
public <T> T unwrap(Class<T> iface) throws SQLException {
  if (iface.isInstance(this))
    return iface.cast(this);
  throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
}

public boolean isWrapperFor(Class<?> iface) throws SQLException {
  return iface.isInstance(this);
}
}
