package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.Statement;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is a controller for the statement state machine.  Associated
 * with a Statement instance, it wrestles the Statement state machine to its
 * knees, and forces it to issue requests to the database.
 *
 */

public class StatementController extends StateController
{
    private Statement statement;


    private String query;
    // When true, the packet is returned to the session after each state action
    private boolean packetDispose = false;

    // Request mode, used by the receive states to decide how responses are processed
    private byte mode = 66;
  
    // An indication of the expected return the client expects of this
    // request -- used for error checking in parced responses
    private int resultTypeExpected;

    // The state to resume from on the next entry into run()
    private TDParcelState historicalState;

    // Return state saved for a later receive state to pick up
    private TDParcelState historicalReturnState;

    // When true, the statement state lock is released on exit
    protected boolean clearStatementStateLock = false;

    // This is the current request number
    private int currentRequestNumber;

    // This one is used in the receive states - if non-null on exiting the 
    // subStateMachine, it will be thrown.  This was needed to allow for a
    // return of values when an exception was thrown.
    private JDBCException storedException;

    // LOB select mode used for LOB data belonging to this request
    private byte lobSelect = 83;

    // Whether keep-response parcels are requested
    private boolean useKeepResponse;

    // The statement number the current response data refers to
    private int currentStatementNumber;

    // Expected result types
    public static final int UPDATE_EXPECTED = 1;
    public static final int RS_EXPECTED = 2;
    public static final int RS_OR_UPDATE = 3;
    public static final int NO_RS_OR_UPDATE = 4;
    public static final int BATCH_UPDATE_EXPECTED = 5;

    public void setQuery(String query) 
    {  
        this.query = query; 
    }

    public String getQuery() 
    { 
        return(query); 
    }

    public StatementController(TDSession session) throws JDBCException
    { 
        super(session); 

       // Keep responses are only used when the session supports LOBs
       setUseKeepResponse(session.isLobSupported());
       if (session.isJavaSPDefaultConnection()) {
           // Inside a Java stored procedure a different LOB select mode is used
           lobSelect = 67;
       }
    }

    public StatementController(Statement statement,
                               TDSession session, 
                               String sql) throws JDBCException
    {
        this(session);
        this.statement = statement;
        this.query = sql;
    }

    public Statement getStatement()
    {
        return(statement);
    }

    public void setStatement(Statement st)
    {
        statement = st;    
    }

    public void run() throws SQLException
    {
        TDParcelState curState = null;
        // Clear the storedException when run() begins (used by state machine)
        storedException = null; 
        // With no saved state, a new request starts with StatementSendState. Otherwise the saved
        // state is resumed once and then cleared, so a later run() does not resume it again.
        if (historicalState == null)
        {
            curState = new StatementSendState(this);
            clearStatementStateLock = false;
        }
        else
        {
            curState = historicalState;
            if (log.isDebugEnabled())
            {
                log.debug("StatementController.run setting hist state to null; it was=" +
                          historicalState + " this=" + this);
            }
            historicalState = null;
        }
        runBody(curState);
    }
    public void runBody(TDParcelState curState) throws SQLException
    {
        JDBCException se = null;
        while (curState != null)
        {
            try
            {
                if (log.isDebugEnabled())
                {
                    log.debug("StatementController.runBody invoking action for state=" +
                              curState + " this=" + this);
                }
                curState = curState.action();
                // When set, the packet is returned to the session after every successful action.
                if (packetDispose)
                {
                    packetDispose();
                }
            }
            catch (JDBCException e)
            {    
                // The packet goes back to the session before anything else, so it is never held
                // when an exception escapes.
                packetDispose();
                if (clearStatementStateLock)
                {
                    statement.releaseStatementStateLock();
                    clearStatementStateLock = false;
                }
                // Error 3510 is rethrown at once, bypassing handleRunException and the deferred
                // throw below. The packet has already been returned and the lock released.
                if(e.getErrorCode()==3510){
                    throw e;
                }
                // The base handleRunException returns null, which ends the loop. If an override
                // returns a state, the loop keeps running with it. Only the last caught exception
                // is kept and thrown after the loop.
                curState = handleRunException(e);
                se = e;
            }
        }
        // The state machine may disconnect in the middle 
        // of an execution of a request.  If this is the case,
        // the original exception is thrown.
        if (se != null) throw se;

        if (log.isDebugEnabled())
        {
            log.debug("StatementController.runBody completed while loop with null state, this="
                      + this);
        }

        // The flag is reset after the release so the lock is released only once.
        if (clearStatementStateLock)
        {
            statement.releaseStatementStateLock();
            clearStatementStateLock = false;
        }

        // Receive states store this exception so they can still return values. It is thrown only
        // after the machine has stopped and the lock has been released. Any state returned by
        // handleRunException is ignored here.
        if (storedException != null)
        {
            packetDispose();
            handleRunException(storedException);
            throw storedException;
        }

    }

    protected TDParcelState handleRunException(JDBCException e) throws JDBCException
    {
        return(null);
    }
    /**
     * The field is nulled after the packet is returned, so repeated calls do nothing.
     */
    private void packetDispose()
    {
        if (log.isDebugEnabled())
        {
            log.debug("StatementController.packetDispose packet=" + packet +
                      " this=" + this);
        }
        if (packet != null)
        {
            session.returnPacket(packet);
            packet = null;
        }
    }

    public byte getMode()
    {
        return(mode);
    } 

    public void setMode(byte mode)
    {
        this.mode = mode;
    }

    public int getResultTypeExpected()
    { 
        return(resultTypeExpected);
    }

    public void setResultTypeExpected(int resultTypeExpected)
    {
        this.resultTypeExpected = resultTypeExpected;
    }

    // This stores the state that the next run() resumes from
    public void setHistoricalState(TDParcelState state)
    {
        this.historicalState = state;
    }

    public TDParcelState getHistoricalState()
    {
        return(historicalState);
    }

    // This stores a return state for a later receive state to pick up
    public void setHistoricalReturnState(TDParcelState returnState)
    {
        this.historicalReturnState = returnState;
    }

    public TDParcelState getHistoricalReturnState()
    {
        return(historicalReturnState);
    }

    public void setPacketDispose(boolean packetDispose)
    {
        this.packetDispose = packetDispose;
    }

    public int getCurrentRequestNumber()
    {
        return(currentRequestNumber);
    }

    public void setCurrentRequestNumber(int currentRequestNumber)
    {
        this.currentRequestNumber = currentRequestNumber;
    }

    public void setStoredException(JDBCException e)
    {
        this.storedException = e;
    }

    public JDBCException getStoredException()
    {
        return(storedException);
    }
    public byte getLobSelect() 
    {
        return(lobSelect);
    }

    public void setLobSelect(byte lobSelect) 
    {
        this.lobSelect = lobSelect;
    }
    public void setUseKeepResponse(boolean useKeepResponse)
    {
        this.useKeepResponse = useKeepResponse;
    }
    public boolean useKeepResponse()
    {
        return(useKeepResponse);
    }
    
    /**
     * Modes 83 and 80 never use positioning, whatever the result set type. Otherwise only
     * scrollable result sets do. The statement must be non-null when the mode is neither of these.
     */
    public boolean usePositioning() {
    	if (mode == 83 || mode == 80)
    		return false;
    	switch (statement.getResultSetType()) {
    	case ResultSet.TYPE_SCROLL_INSENSITIVE:
    	case ResultSet.TYPE_SCROLL_SENSITIVE:
    		return true;
    	default:
    		return false;
    	}
    }
    /**
     * Example: "SELECT a FROM t WHERE x = 10" is stripped to "SELECTaFROMtWHEREx=10" (21
     * characters) and cut to "SELECTaFROMtWHEREx=1". A null query prints as "null".
     */
    public String toString() {
        // Strip all whitespace from sql
        String sql = String.valueOf(query).replaceAll("\\s", "");
        // Truncate to maximum of 20 characters
        sql = sql.substring(0, Math.min(sql.length(), 20));
        return super.toString() + "(sql=" + sql + " stmt=" + statement + ")";
    }

    public void setCurrentStatementNumber(int number)
    {
        this.currentStatementNumber = number;
    }

    public int getCurrentStatementNumber()
    {
        return(currentStatementNumber);
    }

    /**
     * The copy takes everything except packetDispose and the historical return state. The saved
     * state must be a StatementContinueState, otherwise TJ312 is thrown.
     */
    public StatementController(StatementController sc) throws SQLException
    {
        this(sc.session, sc.query, sc.statement,  sc.mode,
             sc.resultTypeExpected, sc.historicalState, sc.clearStatementStateLock,
             sc.currentRequestNumber, sc.storedException, sc.lobSelect, sc.useKeepResponse,
             sc.currentStatementNumber);
    }

    protected StatementController(TDSession session, String query,
                            Statement statement, byte mode, int resultTypeExpected, 
                            TDParcelState historicalState, boolean clearStatementStateLock,
                            int currentRequestNumber,
                            JDBCException storedException,
                            byte lobSelect, boolean useKeepResponse,
                            int currentStatementNumber) throws JDBCException
    {
        super(session);

        this.session = session;
        this.query = query;
        this.statement = statement;
        this.mode = mode;
        this.resultTypeExpected = resultTypeExpected;
        this.historicalState = historicalState;
        this.clearStatementStateLock = clearStatementStateLock;
        this.currentRequestNumber = currentRequestNumber;
        this.storedException = storedException;
        this.lobSelect = lobSelect;
        this.useKeepResponse = useKeepResponse;
        this.currentStatementNumber = currentStatementNumber;

        // The historical return state is never carried over to the copy.
        historicalReturnState = null;

        if (historicalState instanceof StatementContinueState)
        {
            // A new receive state with the same request number and a new continue state are built
            // and bound to this copy, so the copy shares no state objects with the original.
            int requestNo = ((StatementContinueState)historicalState).getReceiveState().getRequestNum();
            StatementReceiveState srs = new StatementReceiveState(this);
            srs.setRequestNum(requestNo);
            this.historicalState = new StatementContinueState(this, srs);
        }
        else
        {
           throw ErrorFactory.makeDriverJDBCException("TJ312", String.valueOf(this.historicalState));
        }
    }
}
