/*
 * Runs CREATE/REPLACE PROCEDURE text. Each execute call first translates JDBC escapes, then builds
 * a StatementController whose historical state is the create-procedure send state, and hands it to
 * executeStatement. The two option getters read the session's URL parameters when called, so they
 * are not copied into the statement.
 */
package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.jdbc_4.ifsupport.EscapeUtil;
import com.norsarel.teradata.jdbc_4.statemachine.CreateProcedureStatementSendState;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Statement for CREATE/REPLACE PROCEDURE. The request goes out through
 * CreateProcedureStatementSendState, which adds the SP options parcel (print and SPL options from
 * the SP_PRINT and SP_SPL connection parameters) and splits long procedure text into segments.
 */
public class CreateProcedureStatement extends Statement
{
    public CreateProcedureStatement(TDSession session, int resultSetType, int resultSetConcurrency)
        throws JDBCException
    {
        super(session, resultSetType, resultSetConcurrency, null);
    }

    public int getSPPrintOption()
    {
        return session.getURLParameters().getPrint();
    }

    public int getSPLOption()
    {
        return session.getURLParameters().getSpl();
    }

    public synchronized boolean execute(String sql) throws SQLException
    {
        // True only when a result is still pending and the first result has type 2; otherwise
        // false, even on success.
        executeStatement(createController(sql), 3, (byte) 69);
        return (getResults().moreResults() && getResults().getResult(0).getType() == 2);
    }

    public synchronized int executeUpdate(String sql) throws SQLException
    {
        executeStatement(createController(sql), 1, (byte) 69);
        // The update count comes from the result that getResult() returns after the request has
        // run.
        return getResults().getResult().getUpDateCount();
    }

    private StatementController createController(String sql) throws SQLException
    {
        // Escapes are translated before the controller exists, so the request carries native SQL;
        // with escapeProcessing off the text is passed on unchanged.
        String mysql = EscapeUtil.nativeSQL(sql, escapeProcessing, getLocalEscapeFunctions());
        StatementController controller = new StatementController(this, session, mysql);
        // This must be set before the controller is returned; without it, the request would not
        // take the create-procedure send path.
        controller.setHistoricalState(new CreateProcedureStatementSendState(controller));
        return controller;
    }
}
