package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.ifsupport.EscapeUtil;
import com.norsarel.teradata.jdbc_4.ifsupport.LocalEscapeFunctions;
import com.norsarel.teradata.jdbc_4.ifsupport.Result;
import com.norsarel.teradata.jdbc_4.ifsupport.Results;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.statemachine.ActivityAnalyzer;
import com.norsarel.teradata.jdbc_4.statemachine.StatementAbortState;
import com.norsarel.teradata.jdbc_4.statemachine.StatementCancelState;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;
import com.norsarel.teradata.jdbc_4.util.ErrorAnalyzer;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCBatchUpdateException;
import com.norsarel.teradata.jdbc_4.util.JDBCException;
import com.norsarel.teradata.jdbc_4.util.Mutex;
import com.norsarel.teradata.jdbc_4.util.TaskInterrupter;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Statement {
    private TDPacket lnkTDPacket;

    protected TDSession             session;
    private   Collection            batch;                /* collection of queries for our updates */
    private   Results               results;              /* ResultSets from the last execute */
    private   ResultSet             m_rsOutParams;
    private   SQLWarning            warning;              /* warning chain */
    private   int                   queryTimeout = 0;     /* timeout in seconds, 0 = no timeout */
    private   int                   maxRows = 0;          /* max rows in a ResultSet, 0 = no limit */
    private   int                   maxFieldSize = 0;     /* max bytes for column in a ResultSet,
                                                             0 = no limit */
    private   int                   resultSetType;
    private   int                   resultSetConcurrency;
    private   int                   fetchSize = 0;        /* Hint for number of rows to return to client */
    private   int                   fetchDirection = java.sql.ResultSet.FETCH_FORWARD;
    private   StatementState        statementState;
    private   TaskInterrupter       taskInterrupter;
    private   long                  statementStartTime;
    private   Thread                executingThread;
    private   int                   currentRequestNumber = 0;

    /** flag set by cancel() to signal deferred LOB transfer to stop ASAP */
    private boolean                 abortLobTransfer = false;

    /** boolean indicating whether the statement text will be subject to escape processing */
    protected   boolean             escapeProcessing = true;

    /** boolean indicating whether close request has already been sent to the server or not */
    private   boolean               m_bRequestClosed = false;

    protected Log log;

    /** whether finalize() has been called */
    private boolean m_isFinalized = false;

    private GeneratedKeys generatedKeys;

    private MetaDataList metaDataList;

    /**
     *
     * Throws a JDBCException.
     */
    public Statement(TDSession sess, int type, int conc, GeneratedKeys genKeys) throws JDBCException {
        // Concurrency is settled first, so a statement already turned read-only here is never
        // promoted by the forward-only rule below. All downgrade warnings go to the session, not
        // to this statement's warning chain.
        this.session = sess;
    	// we check on the concurrency first, and then the type
        // if the concurrency is read-only - we are golden
    	if  ( (conc == java.sql.ResultSet.CONCUR_UPDATABLE) &&  !session.isStatementInfoSupported()   )  {
            // if statement information is NOT supported
    		// we cannot support this, so we are going to have to turn down
    		// conc to read-only, and *ADD A WARNING*

    		conc = java.sql.ResultSet.CONCUR_READ_ONLY;
    		session.addWarning( ErrorFactory.makeSQLWarning( "TJ367" ) ) ;
    	}
        // if the type is scroll insensitive, we can support positioning...
        // but if not, we need to change this to be forward only
        if  (type == java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE) {
            // if positioning is NOT supported
            if  ( !session.isPositioningSupported()  )  {
                // we need to turn down the resultset type
                type = java.sql.ResultSet.TYPE_FORWARD_ONLY;
                session.addWarning( ErrorFactory.makeSQLWarning( "TJ368" ) );
            }
        }
    	// if the type is set to scroll sensitive
    	// we need to set the resultset type to scroll insensitive
    	// regardless of whether this is supported or not...
    	// and the client needs to determine whether this is true or not
    	// by using ResultSet.getType()
        else if (type == java.sql.ResultSet.TYPE_SCROLL_SENSITIVE) {
            // in this case, if positioning is supported, we want to turn the
            // type down to scroll instensitive
            if ( session.isPositioningSupported() ) {
                // turn down the resultset type to scroll insensitive
            	type = java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
            	// issue warning
            	session.addWarning( ErrorFactory.makeSQLWarning( "TJ369" ) );
            }
            // if scroll sensitive is not supported and
            // positioning is not supported, we need to  turn the resultset
            // type down to forward only
            else if ( !session.isPositioningSupported() ) {
                // turn down the resultset type to forward only
            	type = java.sql.ResultSet.TYPE_FORWARD_ONLY;
            	// issue warning
            	session.addWarning( ErrorFactory.makeSQLWarning( "TJ370" ) );
            }
        }
        // if the type is forward only and the concurrency is updatable
        // and positioning is supported, we change the type to scroll insensitive
    	if  (type == java.sql.ResultSet.TYPE_FORWARD_ONLY &&  conc == java.sql.ResultSet.CONCUR_UPDATABLE
    	        && session.isPositioningSupported() )  {
    		type = java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
    		// issue warning
    		session.addWarning( ErrorFactory.makeSQLWarning( "TJ502" ) );
    	}
        // assign resultset type
        resultSetType = type;
        // assign resultset concurrency
        resultSetConcurrency = conc;
        // log must be assigned before the StatementState is built. Its Mutex takes the log, and
        // setState() writes to it.
        log = session.getLog();
        batch = new ArrayList();
        results = new Results(log);
        generatedKeys = genKeys;
        fetchSize = session.getFetchSize();
        statementState = new StatementState();
    }

    /**
     *
     * Throws a JDBCException.
     */
    public ResultSet getResultSet() throws JDBCException {
        // Types 2 and 3 carry a result set here; every other type yields null.
        if (results.getResultType() == 2 ||
            results.getResultType() == 3) {
            return results.getResult().getResultSet();
        } else {
            return null;
        }
    }

    /**
     * Gets local escape functions.
     */
    public LocalEscapeFunctions getLocalEscapeFunctions() {
        return session;
    }

    /**
     * Any earlier results are discarded, and the given result set becomes the only result.
     */
    public void setResultSet(ResultSet resultSet) {
        results.reinit();
        results.addResult(null, new Result(resultSet));
    }

    public GeneratedKeys getGeneratedKeys() {
        return generatedKeys;
    }

    public void setGeneratedKeys(GeneratedKeys gk) {
        this.generatedKeys = gk;
    }

    public boolean returnGeneratedKeys() {
        return generatedKeys != null;
    }

    /**
     * The list is created on first use, so getMetaDataList() returns null until metadata has been
     * added.
     */
    public void addMetaData(TeraResultSetMetaData md) {
        if (metaDataList == null) {
            metaDataList = new MetaDataList();
        }
        metaDataList.addMetaData(md);
    }

    public MetaDataList getMetaDataList() {
        return metaDataList;
    }

    public ResultSet getOutParamResultSet() {
        return m_rsOutParams;
    }

    public void setOutParamResultSet(ResultSet resultSet) {
        m_rsOutParams = resultSet;
    }

    public synchronized boolean execute(String sql) throws SQLException {
        String mysql = EscapeUtil.nativeSQL(sql, escapeProcessing, getLocalEscapeFunctions());

        byte modeMask = 66;

        // When generated keys are requested, a separate prepare request runs first. It goes
        // through executeStatement() and so resets this statement. The main request then runs with
        // a different mode mask.
        if (generatedKeys != null && generatedKeys.returnGeneratedKeys()) {
            prepareRequest(mysql, 3, (byte) 80);
            modeMask = 69;
        }

        StatementController controller = new StatementController(this, session, mysql);
        executeStatement(controller, 3, modeMask);

        // This returns true only when a first result exists and it is of type 2.
        return (results.moreResults() && results.getResult(0).getType() == 2);
    }

    /**
     *
     * Throws a JDBCException.
     */
    public synchronized ResultSet executeQuery(String sql) throws SQLException {
        String mysql = EscapeUtil.nativeSQL(sql, escapeProcessing, getLocalEscapeFunctions());
        try {
            // executeQuery() keeps the statement registered with the session only while it runs.
            // It is unregistered even when execution throws.
            session.registerStatement(this);

            StatementController controller = new StatementController(this, session, mysql);
            executeStatement(controller, 2, (byte) 66);
            // get the resultset
            return results.getResult().getResultSet();
        }
        finally  {
            session.unregisterStatement(this);
        }
    }

    /**
     * Sends request to database to execute a statement.
     * @param controller the statement controller
     * @param resultTypeExpected one of the possible expected result types
     * @param mode normal/prepare/execute
     */
    protected void executeStatement(StatementController controller, int resultTypeExpected, byte mode)
    throws SQLException {

        log.debug("executeStatement() enter");

        initStatement();

        // The timer is armed before waiting for the session lock, so time spent waiting for the
        // lock counts against the timeout. The interrupter targets the calling thread.
        if (queryTimeout > 0) {
            log.debug("executeStatement() non-zero queryTimeout - creating timeout thread with timer=" + queryTimeout);
            taskInterrupter = new TaskInterrupter(Thread.currentThread(), this);
            session.setTimer(taskInterrupter, queryTimeout);
        }

        // the lock is acquired outside the try block
        // since we should not be in the finally block if we did not get a lock
        try {
            session.acquireSessionLock();
        } catch (InterruptedException e) {
            log.debug("executeStatement() interrupted");
            throw ErrorAnalyzer.analyzeInterrupt(statementState.getState(), e);
        }

        try{
        controller.setResultTypeExpected(resultTypeExpected);

        controller.setMode(mode);

        // If the transaction of the session has been closed (e.g. say, by close()),
        // throw an exception
        try {
            session.beforeExecuteStatement(); 
        } catch (InterruptedException e) {
            // check for an interrupt
            throw ErrorAnalyzer.analyzeInterrupt(statementState.getState(), e);
        }

        // This runs after the session lock is held and before REQUEST_SENT is set. A cancel() that
        // arrived while the state was ACTIVE has already set ABORTED, so this throws and no
        // request reaches the server.
        checkAborted("prior to executing the statement request");

        try {
            // REQUEST_SENT is set before the request goes out. A cancel() from another thread in
            // this window then sends an abort request to the server instead of only interrupting
            // this thread.
            changeStatementState(StatementState.REQUEST_SENT);
            controller.run();
        } catch(JDBCException e) {
            // error handling code
            log.info(e);
            // On failure the session is told the error code. If that call also fails, its
            // exception is chained behind the original, so the first error stays first. The state
            // returns to INACTIVE before the rethrow, so a later cancel() finds nothing to cancel.
            try {
                session.afterExecuteStatement(e.getErrorCode());
            }
            catch (JDBCException e1) {
                // add the exception to the original exception
                log.info(e1);
                e.setNextException(e1);
            }
            changeStatementState(StatementState.INACTIVE);
            throw ErrorAnalyzer.analyzeError(e);
        }
        // regular code starting point ...
        try {
            // On the success path the session receives 0 as the error code. INACTIVE is set even
            // if this call throws.
            session.afterExecuteStatement(0);
        } finally {
            changeStatementState(StatementState.INACTIVE);
        }
        // regular code ending point ...
        } finally {
            // The session lock is released on every path once it has been acquired, including
            // failed and aborted runs.
            session.releaseSessionLock();
            log.debug("executeStatement() exit");
        }
   } // executeStatement


    /**
     * Only ABORTED (TJ057) and TIMEOUT (TJ159) throw; any other non-ACTIVE state passes silently.
     * If waiting for the lock is interrupted, the state is still checked, but without the lock,
     * and no release is attempted. The exception is built under the lock but thrown only after the
     * lock is released.
     */
    private void checkAborted(String message) throws JDBCException {
        boolean locked = false;
        JDBCException je = null;

        try {
            statementState.acquireStatementStateLock();
            locked = true;
        } catch(InterruptedException ie) {
            log.debug("executeStatement() was interrupted " + message);
        }

        if (!statementState.isState(StatementState.ACTIVE)) {
            if (statementState.isState(StatementState.ABORTED)) {
                je = ErrorFactory.makeDriverJDBCException("TJ057");
            } else if (statementState.isState(StatementState.TIMEOUT)) {
                je = ErrorFactory.makeDriverJDBCException("TJ159", "StatementState.TIMEOUT " + message);
            }
        }

        if (locked) {
            statementState.releaseStatementStateLock();
        }

        if (je != null) {
            throw je;
        }
    }

    /**
     * Changes the statement state while holding the statement state lock.
     * @param state the object state identifier as defined in StatementState
     */
    public void changeStatementState(int state) {
        // An interrupt while waiting is ignored, so the new state is always stored.
        try {
            statementState.acquireStatementStateLock();
        } catch (InterruptedException e) {}
        statementState.setState(state);
        statementState.releaseStatementStateLock();
    }

    /**
     * Closes this Statement.
     *
     * This function internally sets the Statement state to CLOSED.
     */
    public synchronized void close() throws SQLException {
        internalClose(false);
    }

    /**
     * Implements the finalize() method for Statement.
     *
     */
    protected void finalize() {
	     // Every Throwable is swallowed so finalization cannot propagate an error.
	     try {
             internalClose(true);
         }
	     catch (Throwable t) {
             // do nothing here since we're in a finalizer
	     }
    }

    /**
     * A statement still CREATED (never executed) or already CLOSED returns at once, so repeated
     * closes cost nothing. The order is out-parameter set, then result sets, then ending the
     * request, then clearing fields, and CLOSED is set last.
     */
    public synchronized void internalClose(boolean isFinalizing) throws SQLException {
        if (isFinalizing)
            m_isFinalized = true;

        if (getState() == StatementState.CREATED || getState() == StatementState.CLOSED) {
            return; // allow multiple closes
        }

        int i;

        if (m_rsOutParams != null) {
            m_rsOutParams.close();
        }

        for (i=0; i < results.getResultsSize(); i++) {
            if (results.getResultType(i) == 2) {
                results.getResult(i).getResultSet().internalClose(isFinalizing);
            }
        }

        // driver must send REQ_END_REQUEST when .close() is invoked
        if (session.isLobSupported()) {
            // The request is only ended this way when the session supports LOBs.
            closeRequest(isFinalizing);
        }

        executingThread = null;
        warning = null;
        results.reinit();
        batch.clear();
        m_rsOutParams = null;
        changeStatementState(StatementState.CLOSED); // clear state of STMT
    }

    /**
     * After creating a Statement and setting up the request, but prior to
     * executeStatement()'s executing controller.run() method, this closeRequest( )
     * method is called, and synchronously ends the non-CLOSED statement request.
     *
     * @see executeQuery(), executeUpdate()
     */
    public synchronized void closeRequest(boolean isFinalizing) throws SQLException {
        if (isFinalizing)
            m_isFinalized = true;

        if (log.isDebugEnabled())
            log.debug("Statement.closeRequest: upon entry m_bRequestClosed=" + m_bRequestClosed + ", this=" + this);

        // The flag is set before anything is sent. A repeated or nested call therefore returns at
        // once, and only initStatement() clears it again.
        if (m_bRequestClosed) {
            return;  // allow multiple closes
        }
        m_bRequestClosed = true;

        if (log.isDebugEnabled())
            log.debug("Statement.closeRequest: now m_bRequestClosed=" + m_bRequestClosed + ", this=" + this);

        StatementController controller = new StatementController(session);
        controller.setStatement(this);

        boolean locked = false;
        try {
            log.debug("closeRequest() enter - requesting session lock");
            session.acquireSessionLock();
            locked = true;

            // do not set controller.setResultTypeExpected()
            // so that controller.run() does not look for a response from the server

            controller.setHistoricalState(new StatementCancelState(controller));
            // the following integer is used as part of the
            // original request number
            controller.setCurrentRequestNumber(currentRequestNumber);

            log.debug("closeRequest() preparing to send cancel to the server");
            controller.run();
        } catch (InterruptedException ie) {
            // Client has canceled or timed-out on the Statement
            m_bRequestClosed = false;
            Thread.currentThread().interrupt();
        } finally {
            if (locked) {
                log.debug("closeRequest() exit - releasing the session lock");
                session.releaseSessionLock();
            }
        }

    } // end closeRequest( )

    public synchronized void prepareRequest(String sql, int resultTypeExpected, byte mode)
    throws SQLException {
        StatementController controller = new StatementController(this, this.session, sql);
        // TODO - validate that the parcel that comes back in the response is ONLY a prepareinfo
        // parcel.  This would be here - if and only if if we have some parcel containing column
        // metadata.  So in the case where we don't get subsequently get a KeepResp - we could have
        // an sql exception being hit.
        controller.setUseKeepResponse(false);
        executeStatement(controller, resultTypeExpected, mode);
    }

    public synchronized int executeUpdate(String sql) throws SQLException {
        String mysql = EscapeUtil.nativeSQL(sql, escapeProcessing, getLocalEscapeFunctions());

        if (generatedKeys != null && generatedKeys.returnGeneratedKeys()) {
            metaDataList = null;
            prepareRequest(mysql, 3, (byte) 80);
            // This relies on the prepare request having added at least one metadata entry. A first
            // statement that ActivityAnalyzer does not count as an update is rejected with TJ389
            // before the update runs.
            if (!ActivityAnalyzer.update(getMetaDataList().getFirstMetaData().getActivityType())) {
                throw ErrorFactory.makeDriverJDBCException("TJ389");
            }
        }

        StatementController controller0 = new StatementController(this, session, mysql);
        executeStatement(controller0, 1, (byte) 69);

        return results.getResult().getUpDateCount();
    }

    /**
     * Execute a Statement for an internal session command
     * (e.g., "set query_band=?"), optionally holding the session lock.
     */
    public static void executeSessionCommand(TDSession session, String request, boolean isFirst)
	    throws SQLException {
        // Forward-only and read-only trigger none of the constructor's downgrades, so the helper
        // statement adds no session warnings.
        Statement statement = session.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                java.sql.ResultSet.CONCUR_READ_ONLY);
        if (isFirst) {
            try {
                // An interrupt while waiting stops the command before it runs.
                session.acquireSessionLock();
            } catch (InterruptedException e) {
                throw ErrorAnalyzer.analyzeInterrupt(statement.getState(), e);
            }
        }
         try  {
             StatementController controller = new StatementController(statement, session, request);
             controller.setMode((byte) 69);
             controller.setResultTypeExpected(1);
             controller.setUseKeepResponse(false);
             controller.run();
         } finally {
            if (isFirst) {
                session.releaseSessionLock();
            }
        }
    }

    public static ResultSet executeQuerySessionCommand(TDSession session, String request, boolean isFirst)
   		 throws SQLException {
        Statement statement = session.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                java.sql.ResultSet.CONCUR_READ_ONLY);
        if (isFirst) {
            try {
                session.acquireSessionLock();
            } catch (InterruptedException e) {
                throw ErrorAnalyzer.analyzeInterrupt(statement.getState(), e);
            }
        }
        try  {
            StatementController controller = new StatementController(statement, session, request);
            controller.setMode((byte) 66);
            controller.setResultTypeExpected(2);
            controller.setUseKeepResponse(false);
            controller.run();
            // The result set comes from the helper statement's results, not from any statement of
            // the caller.
            return statement.getResults().getResult().getResultSet();
        } finally {
            if (isFirst) {
                session.releaseSessionLock();
            }
        }
    }

    /**
     * Add a warning to the currently active warning chain.
     */
    public void addWarning(SQLWarning w) {
        // The new warning is chained behind the existing head, so warnings keep their arrival
        // order.
        if (warning == null) {
            warning = w;
        }
        else {
            warning.setNextWarning(w);
        }
    }

    public SQLWarning getWarnings() {
        return  warning;
    }

    public void clearWarnings() {
        warning = null;
    }

    public int getMaxFieldSize() {
        return maxFieldSize;
    }

    public void setMaxFieldSize(int max) {
        // Zero or negative values both mean no limit; for example, -5 is stored as 0.
        if (max <= 0) {
            maxFieldSize = 0;
        } else {
            maxFieldSize = max;
        }
    }

    public int getMaxRows() {
        return maxRows;
    }


    public void setMaxRows(int max) {
        if (max <= 0) {
            maxRows = 0;
        } else {
            maxRows = max;
        }
    }

    public void setEscapeProcessing(boolean b) {
        escapeProcessing = b;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public boolean isFinalized() {
        return m_isFinalized;
    }

    protected void setIsFinalized(boolean v) {
        m_isFinalized = v;
    }

    /**
     * The value is stored unchecked, and only values above zero arm a timer in executeStatement().
     */
    public void setQueryTimeout(int x) {
        queryTimeout = x;
    }

    public void addBatch(String sql) {
        batch.add(sql);
    }

    public void clearBatch() {
        batch.clear();
    }

    /**
     * Any JDBCException from the request fails the whole batch. Every one of the count entries is
     * reported as EXECUTE_FAILED, and count 0 gives an empty array. A request that succeeds can
     * still be rejected by checkResults().
     */
    public int[] executeBatch(String sql, int count) throws SQLException {
        StatementController controller;
        String mysql = EscapeUtil.nativeSQL(sql, escapeProcessing, getLocalEscapeFunctions());

        try {
            controller = new StatementController(this, session, mysql);
            controller.setUseKeepResponse(false);

            executeStatement(controller, 5, (byte) 69);
            // if the response hits an sqlexception, it is funneled into the catch
            // below and converted to a batch exception
        }
        catch (JDBCException e) {
            int[] tmpUpdateArray = new int[count];
            // the server never actually wrote back results so we can't use results...
            for (int i=0; i<count; i++) {
                tmpUpdateArray[i] = java.sql.Statement.EXECUTE_FAILED;
            }
            
            // fails as a whole
            throw new JDBCBatchUpdateException(e, tmpUpdateArray);
        }
        checkResults(); // can generate a JDBCBatchUpdateException

        // the update array is accumulated in Results
        return results.getUpdateArray();
    }

    /**
     * The batch is joined into one string before execution, because initStatement() may clear the
     * batch. For example, entries "A" and "B" give "A;B;" with count 2.
     */
    public int[] executeBatch() throws SQLException {
        int count = 0;
        // we append a semicolon to each statement
        StringBuffer buf = new StringBuffer();

        // for each query in the batch
        Iterator i = batch.iterator();
        while (i.hasNext()) {
            count++;
            buf.append(i.next()).append(';');
        }
        return executeBatch(buf.toString(), count);
    }

    public TDSession getConnection() {
        return session;
    }

    /**
     * Retrieves the result set concurrency.
     * @return the result set concurrency
     */
    public int getResultSetConcurrency() {
        return resultSetConcurrency;
    }

    /**
     * Retrieves the result set type.
     * @return the ResultSet type
     */
    public int getResultSetType() {
        return resultSetType;
    }

    /**
     * Retrieves the direction for fetching rows from database tables that is
     * the default for result sets generated from this <code>Statement</code>
     * object.
     * @see com.norsarel.teradata.jdbc_4.Statement#setFetchDirection
     * @return one of the following ResultSet constants:
     *         FETCH_FORWARD, FETCH_REVERSE, or FETCH_UNKNOWN
     */
    public int getFetchDirection() {
        return fetchDirection;
    }

    /**
     * The default direction for fetching rows from database
     * tables.
     * @see com.norsarel.teradata.jdbc_4.Statement#getFetchDirection
     * @param direction the initial direction for processing rows
     * @exception JDBCException if the given direction is not one of the following:
     *         FETCH_FORWARD, FETCH_REVERSE, or FETCH_UNKNOWN
     */
    public void setFetchDirection(int direction) throws JDBCException {
        // Any value other than the three fetch direction constants is rejected with TJ322.
        switch (direction) {
            case java.sql.ResultSet.FETCH_FORWARD :
            case java.sql.ResultSet.FETCH_REVERSE :
            case java.sql.ResultSet.FETCH_UNKNOWN :
                    fetchDirection = direction;
                break;

            default :
                throw ErrorFactory.makeDriverJDBCException("TJ322");
        }
    }

    /**
     * The default fetch size for result sets
     * generated from this <code>Statement</code> object.
     * @see com.norsarel.teradata.jdbc_4.Statement#setFetchSize
     * @return the number of rows to fetch
     */
    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * Gives the driver a hint as to the number of rows that should
     * be fetched from the database when more rows are needed for
     * result sets generated from this <code>Statement</code> object.
     * @see com.norsarel.teradata.jdbc_4.Statement#getFetchSize
     * @param rows the number of rows to fetch
     */
    public void setFetchSize(int rows) {
        // The value is stored unchecked as a hint. The initial value comes from the session.
        fetchSize = rows;
    }

    /**
     * Cancels this Statement.
     *
     * If a LOB transfer is deferred, the transfer is flagged to abort.
     * If the request has been sent to the server, an abort request is sent.
     * If the Statement is still ACTIVE, its state is changed to ABORTED
     * and the executing thread is interrupted.
     */
    public void cancel() {
        // This method is not synchronized, so it can run while another thread is inside a
        // synchronized execute method. Its coordination rests on the statement state lock alone.
        // The state is read once under that lock, and exactly one branch acts on it.
        if (executingThread != null) {
            log.debug("cancel() entered: executing thread is: " + executingThread.getName());
        } else {
            log.debug("cancel() entered but no active thread");
        }
        log.debug("cancel() current statementState is: " + statementState.getState());
        log.debug("cancel() Thread cancelling the Statement: " + Thread.currentThread().getName());

        try {
            log.debug("cancel() trying to get statementStateLock");
            statementState.acquireStatementStateLock();
            log.debug("cancel() have statementStateLock");
        } catch (InterruptedException ie) {} // throws, but we don't care

        int requestState = statementState.getState();

        // During a deferred LOB transfer, only the abort flag is raised. The transfer code reads
        // it through abortLobTransfer().
        if (requestState == StatementState.LOB_SENDING_DEFERRED) {

            setAbortLobTransfer(true);
            log.debug("cancel() setting flag to abort deferred LOB transfer");
        }

        else if (requestState == StatementState.REQUEST_SENT) {
            try {
                // statement request has been sent to the server
                log.debug("cancel() StatementState is REQUEST_SENT, preparing to send ABORT request to server");

                // adding in an abort history item
                StatementController controller = new StatementController(session);
                controller.setStatement(this);
                controller.setResultTypeExpected(4);
                controller.setHistoricalState(new StatementAbortState(controller));
                // the following integer is used as part of the
                // original request number
                controller.setCurrentRequestNumber(currentRequestNumber);
                controller.run();

            } catch (SQLException se) {
                log.error("Exception while attempting to cancel statement", se);
            }
        }
        // the statement request has not been sent yet
        else if (requestState == StatementState.ACTIVE) {
            log.debug("cancel() StatementState is ACTIVE - changing state to ABORTED");
            // The state is set directly because cancel() already holds the statement state lock.
            // ABORTED is set before the interrupt, so the interrupted thread sees ABORTED when its
            // checkAborted() or interrupt analysis reads the state.
            statementState.setState(StatementState.ABORTED);
            // once we've changed the state to ABORTED, we can safely interrupt the thread

            if (executingThread != null) {
                log.debug("cancel() Interrupting executingThread: " + executingThread.getName());
                executingThread.interrupt();
            }
        } // end ACTIVE

        else { // otherwise ...
            // there is no request to cancel
            log.debug("cancel() no request to cancel: StatementState is: " + statementState.getState());
        }

        log.debug("cancel() releasing the StatementState lock");
        statementState.releaseStatementStateLock();

    } // end cancel()

    /**
     * Set the cursor name. Has no effect in Teradata.
     */
    public void setCursorName(String name) {
        ;
    }

    public int getUpdateCount() throws SQLException {
        // -1 is returned when no result remains or the current result is only a result set (type
        // 2).
        if (results.moreResults() && (results.getResultType() == 1 ||
            results.getResultType() == 3)) {
            return results.getResult().getUpDateCount();
        } else {
            return -1;
        }
    }

    public boolean getMoreResults() throws SQLException {
        return getMoreResults(java.sql.Statement.CLOSE_CURRENT_RESULT);
    }

    /**
     * KEEP_CURRENT_RESULT requires statement-level positioning and a SCROLL_INSENSITIVE statement.
     * Any value other than the two constants is rejected with TJ169.
     */
    public boolean getMoreResults(int current) throws SQLException {
        switch(current) {
        case java.sql.Statement.CLOSE_CURRENT_RESULT:
            break;
        case java.sql.Statement.KEEP_CURRENT_RESULT:
            if (!session.isStatementPositioningSupported()) {           // getMoreResults(KEEP_CURRENT_RESULT) requires statement level positioning.
                throw ErrorFactory.makeDriverJDBCException("TJ549", "getMoreResults(KEEP_CURRENT_RESULT)");
            }
            if ( getResultSetType() != java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE ) { // otherwise, if this statement was not created with
                throw ErrorFactory.makeDriverJDBCException("TJ551", "getMoreResults(KEEP_CURRENT_RESULT)"); // ResultSet.TYPE_SCROLL_INSENSITIVE then throw a suitable SQLException.
            }
            break;
        default:                                                        // complain about the unknown
            throw ErrorFactory.makeDriverJDBCException("TJ169", current);               // Statement.getMoreResults( ) parameter
        }

        if (current == java.sql.Statement.CLOSE_CURRENT_RESULT) {       // If the current result is a result set,
            if (results.getResultType() == 2) {
                results.getResult().getResultSet().close();                       // close it, prior to moving to the next result.
            }
        }

        // This returns true only if the results advanced and the new current result is of type 2.
        if (results.getMoreResults() && results.getResultType() == 2) { // If there is another result and
        	return true;                                                // that result is a result set, return true.
        } else {                                                        // Otherwise, everything else
        	return false;                                               // return false.
        }
    }

    public void initResults() {
        results.reinit();
    }

    public Results getResults() {
        return results;
    }

    private void initStatement() throws SQLException {
        if (session.isClosed()) {
            throw ErrorFactory.makeDriverJDBCException("TJ188");
        }
        log.debug("initStatement()");

        // close() releases the previous results and ends the previous request. It leaves the state
        // CLOSED, which the ACTIVE assignment below overwrites. If the statement was already
        // executed, close() also empties the batch.
        close();

        statementStartTime = System.currentTimeMillis();

        statementState.setState(StatementState.ACTIVE);
        executingThread = Thread.currentThread();
        results.reinit();
        warning = null;
        m_rsOutParams = null;
        currentRequestNumber = 0;
        abortLobTransfer = false;
        // This is reset after close() so that the request about to run can itself be ended by a
        // later closeRequest().
        m_bRequestClosed = false;
    }

    /**
     * Encapsulate the state of this Statement.
     */
    public class StatementState {

        private int   state = CREATED;
        private Mutex lock; // statementMutex

        /** the many states which this Statement can exist in */
        public static final int CREATED         = 0;
        public static final int INACTIVE        = 1;
        public static final int ACTIVE          = 2;
        public static final int REQUEST_SENT    = 3;
        public static final int HAVE_RESULTS    = 4;
        public static final int CANCEL_SENT     = 5;
        public static final int CANCELLED       = 6;
        public static final int CLOSED          = 7;     // finished with the Statement
        public static final int TIMEOUT         = 8;
        public static final int ABORT_TIMEOUT_SENT  = 9;
        public static final int ABORT_SENT          = 10;   // abort request sent
        public static final int ABORTED             = 11;
        /** Statement-Scope LOB transfer deferred */
        public static final int LOB_SENDING_DEFERRED = 12;

        /**
         * This is an inner class, so it uses the enclosing statement's log, which must already be
         * set.
         */
        StatementState() {
            lock = new Mutex("StatementStateLock", log);
        }

        synchronized void setState(int i) {
            state = i;


            if (log.isDebugEnabled())
                log.debug("StatementState.setState enclosing instance=" + Statement.this);
        }

        synchronized int getState() {
            return state;
        }

        synchronized boolean isState(int i) {
            return state == i;
        }

        // Encapsulate the Thread contention for access to the StatementState.
        void acquireStatementStateLock() throws InterruptedException {
            lock.acquire();
        }

        void releaseStatementStateLock() {
            lock.release();
        }
    }

    public void acquireStatementStateLock() throws InterruptedException {
        statementState.acquireStatementStateLock();
    }

    public void releaseStatementStateLock() {
        statementState.releaseStatementStateLock();
    }

    /** Set the Statement state.
     *
     *   @param state state to set on Statement.
     */
    public void setState(int state) {
        statementState.setState(state);
    }

    /** return the Statement state.
     *
     *  @return Statement state.
     */
    public int getState() {
        return statementState.getState();
    }

    public String toString() {
       return super.toString() + "(statecode=" + getState() + " sess=" + session + ")";
    }

    /**
     * Cancels the query timeout timer, if any.
     */
    public void cancelTimer() {
        // The reference is cleared, so a second call does nothing.
        if (taskInterrupter != null) {
            taskInterrupter.cancel();
            taskInterrupter = null;
        }
    }

    /**
     * The return value is 0 when there is no timeout and -1 once the deadline has passed.
     * Otherwise it is the remaining milliseconds, capped at Integer.MAX_VALUE. For example, a
     * 30-second timeout started 10,000 ms ago gives 20,000.
     */
    public int getRemainingTime() {
        if (queryTimeout == 0) {
            return 0;
        }

        long medianTime = 0;
        long currentTime = System.currentTimeMillis();
        long stopTime = statementStartTime + (queryTimeout * 1000);

        if (stopTime > currentTime) {
            medianTime = stopTime - currentTime;

            if (medianTime <= Integer.MAX_VALUE) {
                return (int)medianTime;
            }
            else {
                return Integer.MAX_VALUE;
            }
        } else {
            return -1;
        }
    }

    /**
     * Check to see if any result of the batch is a resultset.
     * @throws JDBCBatchUpdateException if we have a result that is a resultset
     */
    protected void checkResults() throws JDBCBatchUpdateException {
        // A single type-2 result anywhere in the batch rejects it with TJ191. The update counts
        // gathered so far are still passed along.
        int size = results.getResultsSize();

        int mytype = -1;

        boolean valid = true;

        for (int i=0; i<size; i++) {
            mytype = results.getResultType(i);

            if (mytype == 2) {
                valid = false;
                break;
            }
        }

        if (!valid) {
            throw new JDBCBatchUpdateException(ErrorFactory.makeDriverJDBCException("TJ191"), results.getUpdateArray());
        }
    }

    public void setCurrentRequestNumber(int newRequestNumber) {
        currentRequestNumber = newRequestNumber;
    }

    /**
     * Set by cancel() during a deferred LOB transfer. It is reset to false by initStatement().
     */
    public void setAbortLobTransfer(boolean isAbortLobTransfer) {
        abortLobTransfer = isAbortLobTransfer;
    }

    /** return the <code>Statement.abortLobTransfer</code> flag, indicating
     *  whether the Statement should abort a Statement-Scope LOB transfer */
    public boolean abortLobTransfer() {
        return abortLobTransfer;
    }
}
