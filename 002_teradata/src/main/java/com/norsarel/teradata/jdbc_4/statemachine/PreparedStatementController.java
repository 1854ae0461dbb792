/*
 * Runs a prepared statement through the parcel state machine. A run either starts fresh from a
 * PreparedStatementSendState and sets clearStatementStateLock, or it resumes from the saved
 * historical state. That saved state is cleared first so a later run does not resume it again, and
 * both paths then go through runBody.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.Statement;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class PreparedStatementController extends StatementController {

  public PreparedStatementController(Statement stmt, TDSession session,
      String sql) throws JDBCException {
    super(stmt, session, sql);
  }

  public PreparedStatementController(StatementController stmtCntlr)
      throws SQLException {
    super(stmtCntlr);
  }

  public void run() throws SQLException {

    TDParcelState currentState = null;

    if (getHistoricalState() == null) {

      currentState = new PreparedStatementSendState(this);
      clearStatementStateLock = true;

    } else {
      currentState = getHistoricalState();
      setHistoricalState(null);
    }
    runBody(currentState);
  }

}
