/*
 * A first run starts at PreparedBatchStatementSendState and sets clearStatementStateLock. A later
 * run resumes at the historical state saved by a paused reply, clearing it so it is used only
 * once.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Runs a prepared batch: PreparedBatchStatementSendState sends sub-batches until every parameter
 * set is sent.
 */
public class PreparedBatchStatementController extends PreparedStatementController {

  public PreparedBatchStatementController(PreparedStatement stmt, TDSession session,
      String sql) throws JDBCException {
    super(stmt, session, sql);
  }

  public void run() throws SQLException {
    TDParcelState currentState = null;

    if (getHistoricalState() == null) {
      currentState = new PreparedBatchStatementSendState(this);
      // Set only on a fresh send, never when resuming.
      clearStatementStateLock = true;
    } else {
      currentState = getHistoricalState();
      setHistoricalState(null);
    }
    runBody(currentState);
  }
}
