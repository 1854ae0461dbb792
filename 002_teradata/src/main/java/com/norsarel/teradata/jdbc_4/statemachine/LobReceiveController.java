package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.ifsupport.LobStatement;
import com.norsarel.teradata.jdbc_4.ifsupport.LobStream;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Fetches LOB data for a LobStream: sends the LOB select with its locator parameter and reads the
 * reply with the LOB substates (LobProcessDataInitSubState, LobProcessDataSubState), which put
 * the data into the stream. A paused reply resumes on the next run().
 */
public class LobReceiveController extends StatementController {
  private LobStream lobStream;

  public LobReceiveController(LobStatement stmt, TDSession session, String sql,
      LobStream stream) throws JDBCException {
    super(stmt, session, sql);
    lobStream = stream;
  }

  public LobStream getLobStream() {
    return lobStream;
  }

  public void run() throws SQLException {
    TDParcelState currentState = null;

    if (getHistoricalState() == null) {
      currentState = new PreparedStatementSendState(this) {
        protected TDParcelState returnToController() {
          StatementReceiveState receiveState = new StatementReceiveState(getController());
          receiveState.setHistoricalState(new LobProcessDataInitSubState(receiveState));
          return receiveState;
        }
      };
    } else {
      currentState = getHistoricalState();
      setHistoricalState(null);
    }
    runBody(currentState);
  }
}
