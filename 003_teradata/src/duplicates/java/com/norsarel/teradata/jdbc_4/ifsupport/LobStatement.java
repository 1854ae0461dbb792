/*
 * Runs a request against a large-object locator and pulls its data in pieces through a
 * LobReceiveController. lobRequest builds the single parameter from the locator handle with
 * initParam, replaces any earlier controller and executes the request. lobContinue later runs the
 * same controller again under the session lock to fetch more data. internalClose uses the
 * statement state to choose between returning at once, marking the statement as state 7, or
 * running the controller through a cancel state and then setting state 7.
 */
package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.ParameterProperties;
import com.norsarel.teradata.jdbc_4.ParameterSet;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.statemachine.LobReceiveController;
import com.norsarel.teradata.jdbc_4.statemachine.StatementCancelState;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorAnalyzer;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LobStatement extends PreparedStatement
{

    /**
     * Declared length of the locator parameter, passed to setDataInfoField by initParam.
     */
    protected static final int LOBLENGTH = 2097088000;
    /**
     * Set by lobRequest and cleared when execution throws a JDBCException; lobContinue runs it
     * without a null check, so a successful lobRequest must come first.
     */
    LobReceiveController controller;
    private ParameterProperties paramProperties = null;

    public LobStatement(TDSession session) throws SQLException
    {
        // Forward-only, read-only statement with no SQL text of its own; each request text is
        // supplied later through lobRequest.
        super(session, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, null);
    }

    public void lobRequest(String request, byte[] handle, short handleType, LobStream stream) throws SQLException
    {
        // Parameters are installed before any earlier controller is closed and replaced.
        initParam(handle, handleType);


        if (controller != null)
            close();
        try
        {
            controller = new LobReceiveController(this, getConnection(), request, stream);
            controller.setLobSelect((byte) 'I');
            executeStatement(controller, 2, (byte) 'E');
        } catch (JDBCException ex)
        {
            // Dropping the controller on failure means lobContinue and internalClose never run a
            // controller whose execution failed.
            controller = null;
            throw ex;
        }

    }

    public void lobContinue() throws SQLException
    {
        // States 5, 6, 10 and 11 raise TJ057 and state 7 raises TJ360; any other state goes on to
        // fetch more data.
        switch(getState())
        {   
        case 5:
        case 6:
        case 10:
        case 11:
            throw ErrorFactory.makeDriverJDBCException("TJ057");

        case 7:
             throw ErrorFactory.makeDriverJDBCException("TJ360");
             default:
            try 
            {
                // The session lock is held for the whole run and released in finally, even when
                // run throws.
                getConnection().acquireSessionLock();
                try
                {
                    controller.run();
                }
                finally
                {
                    getConnection().releaseSessionLock();
                }
            } 
            catch(InterruptedException ex)
            {
                log.info(ex);
                // An interrupt while waiting for the lock is logged and turned into an
                // SQLException built from the current state.
                throw ErrorAnalyzer.analyzeInterrupt(getState(), ex);
            } 
        }
    }

    public void initParam(byte[] handle,short handleType) throws JDBCException {

        int length=LOBLENGTH;

        paramProperties = new ParameterProperties(1);
        ParameterSet paramset = new ParameterSet(1, paramProperties);
        paramProperties.addParameterSet(paramset);
        byte[] indicator = new byte[1];
        indicator[0] = 0;
        paramset.setNullIndicatorBits(indicator);

        // The handle is prefixed with its length as a two-byte short, so a 16-byte handle becomes
        // an 18-byte array whose first two bytes hold 16.
        byte[] paddedhandle = new byte[2+handle.length];
        ByteConverter.putShort(paddedhandle, 0, (short) handle.length);
        System.arraycopy(handle, 0, paddedhandle, 2, handle.length);

        paramset.setParameter(1, paddedhandle, paddedhandle, handleType, false, 0, 0);
        // Describes parameter 1 with the locator type and LOBLENGTH as its length.
        paramProperties.setDataInfoField(1, handleType, length, 0, 0, 0, true);

        setParameterProperties(paramProperties);
    }

    /**
     * This method closes the lobstatement.
     */
    public synchronized void internalClose(boolean finalized) throws SQLException
    {
        if (finalized)
        {
            setIsFinalized(true);
        }

        int state = getState();
        log.debug("Closing the lob statement, state is: "+ state);
        switch(state)
        {
        // States 0 and 7 and states 5, 6, 10 and 11 return without contacting the server. State 1
        // with no controller is only marked 7. States 2 and 3 call cancel() and then fall through
        // to the cancel run, and any other state, including state 1 with a controller, goes
        // straight to it.
        case 0:
        case 7:
            return;

        case 1:
            if (controller == null)
            {
                setState(7);
                return;
            }
            break;

        case 2:
        case 3:
            cancel();
            break;

        case 5:
        case 6:
        case 10:
        case 11:
            return;

        }
        // Otherwise, if we are here, then we need to send a cancel request to DBCore
        // and oh yes, this is also a LobStatement so we send the cancel message for 
        // this one.  It will only take out this guy.


        if ( getState() != 11)
        {
        // The state is read again after the switch, so a statement that is in state 11 at this
        // point sends nothing more.
        try
        {
            getConnection().acquireSessionLock();

            try
            {

                // The session lock is taken before the statement state lock, and the two are
                // released in reverse order in finally.
                acquireStatementStateLock(); // make sure that nobody else is modifying the state of the statement.
                // set the state to statementcancelstate.
                controller.setHistoricalState(new StatementCancelState(controller));
                controller.run();

            }
            finally
            {
                // Whatever run does, the statement is left in state 7 before the locks are
                // released.
                setState(7);
                releaseStatementStateLock();
                controller.getSession().releaseSessionLock();
            }
        }

        catch (InterruptedException e)
        {
            log.info(e);        
            throw ErrorAnalyzer.analyzeInterrupt(getState(), e);
        }
        }
        
    }
}
