/*
 * Collects the Result entries of one request in arrival order and hands them out through a read
 * cursor, currentReadIndex. Entries arrive through addResult, which also remembers the controller
 * that produced them, or through addBatchResults. When the cursor passes the end, moreResults
 * keeps running that controller under the session lock to pull more entries, until
 * markRequestAsComplete clears it or the controller leaves its continue state. reinit resets
 * everything for reuse, and getUpdateArray turns every entry into an update count while moving the
 * cursor.
 */
package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.statemachine.StatementContinueState;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Results class simply contains an ArrayList of Result objects.
 */
public class Results
{

    /**
     * Result objects in the order they were added; nothing is removed except by reinit.
     */
    private ArrayList results;
    /**
     * Cursor into results; it may point past the end, which means nothing is buffered yet at that
     * position.
     */
    private int currentReadIndex = 0;
    private Log log;
    /**
     * Controller that moreResults runs to obtain further entries; null means there is nothing more
     * to pull.
     */
    private StatementController m_controller = null;
    private boolean m_bRequestCompleted = false;

    /**
     * Constructor.
     */
    public Results(Log log)
    {
        results = new ArrayList();
        this.log = log;
    }

    public void reinit()
    {
        results.clear();
        currentReadIndex = 0;
        m_controller = null;
        m_bRequestCompleted = false;
    }

    public Result getResult()
    {
        // There is no bounds check, so calling this past the end makes ArrayList throw
        // IndexOutOfBoundsException; check moreResults or getResultType first.
        return (Result) results.get(currentReadIndex);
    }

    public Result getResult(int index)
    {
        return (Result) results.get(index);
    }

    public void addBatchResults(ArrayList al)
    {
        results.addAll(al);
        if (log.isDebugEnabled())
            log.debug("Results.addBatchResults this=" + this);

    }

    public void addResult(StatementController controller, Result resultToAdd)
    {
        m_controller = controller;
        results.add(resultToAdd);
        if (log.isDebugEnabled())
            log.debug("Results.addResult this=" + this);
    }

    public int getResultType()
    {
        // Returns -1 when the cursor is past the last buffered entry.
        if (currentReadIndex < results.size())
        {
            return (((Result) results.get(currentReadIndex)).getType());
        } else
        {
            return (-1);
        }
    }

    public int getResultType(int index)
    {
        // Returns -1 for a negative index or one past the end, instead of throwing.
        if ((index < results.size()) && (index >= 0))
        {
            return (((Result) results.get(index)).getType());
        } else
        {
            return (-1);
        }
    }

    public int getResultsSize()
    {
        if (null != results)
        {
            return (results.size());
        } else
        {
            return 0;
        }
    }

    public boolean getMoreResults() throws SQLException
    {
        // The cursor advances before the check, so the entry at the old position is left behind
        // even when more entries still have to be fetched.
        currentReadIndex++;
        return moreResults();
    }

    public boolean moreResults() throws SQLException
    {
        if (log.isDebugEnabled())
            log.debug("Results.moreResults this=" + this);
        // if we are still waiting for more Results
        while(!m_bRequestCompleted && (currentReadIndex >= results.size()) && (null != m_controller))
        {
            // local copy, since the run may clear m_controller
            StatementController controller = m_controller;
            // The flag makes the finally block release the lock only when it was actually
            // acquired.
            boolean locked = false;
            try
            {
                controller.getSession().acquireSessionLock();
                locked = true;
                // Only a controller in StatementContinueState is run; any other state ends the
                // loop, and the return value then reflects only what is already buffered.
                if(controller.getHistoricalState() instanceof StatementContinueState)
                {
	                if (log.isDebugEnabled())
	                    log.debug("Results.moreResults before run this=" + this);
                    // A run may add entries through addResult or call markRequestAsComplete, and
                    // the loop condition is checked again after each run.
                    controller.run();
                   	if (log.isDebugEnabled())
                   	    log.debug("Results.moreResults after run this=" + this);
                }
                else
                {
                    break;
                }
            }
            catch(InterruptedException e)
            {
                // The interrupt flag is restored before the wrapping SQLException is thrown, so
                // callers can still see the interrupt.
                Thread.currentThread().interrupt();
                throw new SQLException("Interrupted while waiting for the session lock", e);
            }
            finally
            {
                if (locked)
                    controller.getSession().releaseSessionLock();
            }
        }
        return (currentReadIndex < results.size());
    }

    public int[] getUpdateArray()
    {
        int[] counts = new int[results.size()];
        Iterator iter = results.iterator();
        boolean rsArrayReady = false;
        int index = 0;
        // A JDBCException ends the loop early; later slots keep their default 0 and index counts
        // only the entries processed.
        try
        {
            while (iter.hasNext())
            {
                Result res = (Result) iter.next();
                // Types 1 and 3 report their update count and every other type reports
                // SUCCESS_NO_INFO; for example, types 1, 2 and 3 with counts 5 and 7 give [5,
                // SUCCESS_NO_INFO, 7].
                if ((res.getType() == 1)||(res.getType()==3))
                {
                    counts[index] = res.getUpDateCount();
                }
                else
                {
                    counts[index] = java.sql.Statement.SUCCESS_NO_INFO;
                }

                if (res.getType() == 3)
                {
                    rsArrayReady = true;
                }
                index++;
            }
        }
        catch (JDBCException sqle)
        {
        }

        // If any type-3 entry was seen, the cursor is placed on the last processed entry,
        // otherwise just past it; with three entries that is 2 or 3.
        if(rsArrayReady)
        {
            currentReadIndex = index-1;
        }
        else
        {
            currentReadIndex = index;
        }
        return (counts);
    }

    /**
     * Called when a MSRERequest is done.
     * Because the Request can be continued by the server (using Format/Data
     * exchanges) even when the MSREReq has been received, we use the
     * Controller as a flag - empty means all done.
     */
    public void markRequestAsComplete()
    {
        if (log.isDebugEnabled())
            log.debug("Results.markRequestAsComplete this=" + this);
        // Clearing the controller and setting the flag both stop the moreResults loop.
        m_controller = null;
        m_bRequestCompleted = true;
    }

    public boolean areAllResultSetsClosed() throws SQLException
    {
        // if results are are not complete, we can't say that all of them
        // are closed
        if(m_bRequestCompleted == false)
            return(false);
        // Only type-2 entries are checked, and each one's result set must already be closed.
        for (int i = 0; i < results.size(); i++)
        {
            Result res = (Result) results.get(i);

            // if we are a result set, make sure that it is closed.
            if ((res.getType() == 2) &&
                (res.getResultSet().isClosed() == false))
            {
                return(false);
            }
        }
        return(true);
    }

    public String toString()
    {
    	// not thread safe
    	return(super.toString() + "(curidx=" + currentReadIndex + " rsize=" + results.size() +
    			" results=" + results + " ctlr=" + m_controller + " complete=" + m_bRequestCompleted + ")");
    }
}
