package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.statemachine.StatementContinueState;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public abstract class ResultSet
{
    public static final int TYPE_FORWARD_ONLY = java.sql.ResultSet.TYPE_FORWARD_ONLY;
    public static final int CONCUR_READ_ONLY = java.sql.ResultSet.CONCUR_READ_ONLY;

    /////////////////////////////////////////////////////////////////
    // Result set members
    /////////////////////////////////////////////////////////////////

    /**
     * The statement controller for the result set's underlying statement.
     */
    protected StatementController m_controller;

    /**
     * Number of rows in the activity.
     */
    private int m_nActivityCount = 0;

    /**
     * Row number of the current row in the result set.  This is one-based.
     */
    protected int m_nCurrentRowNumber = 0;

    /**
     * The current row in the result set.  This object will be null if the
     * current row number is 0 or is larger than the number of rows in the
     * result set.
     */
    protected ResultSetRow m_rowCurrent = null;

    /**
     * List of the result set rows fetched from the most recent request.
     */
    protected List m_listFetchedRows = new ArrayList();

    /**
     * The row number of the first row in the m_listFetchedRows list.  This
     * value is one-based.
     */
    protected int m_nFirstFetchedRowNumber = 1;

    /**
     * True if there is more data to fetch for this result set.
     */
    private boolean m_bMoreToFetch = false;

    /*
     * This is the meta data for this result set.
     */
    private TeraResultSetMetaData m_rsmd = null;

    /**
     * Was the last value retrieved null?
     */
    private boolean m_bWasNull = false;

    /*****************************************************************************************************************
     * Fetch size
     *****************************************************************************************************************/

    /**
     * The fetch size used by this result set.
     */
    private int m_nFetchSize;

    /**
     * The fetch direction.
     */
    private int m_nFetchDirection;

    /*****************************************************************************************************************
     * Total available row count
     *****************************************************************************************************************/

    /**
     * Total number of rows available for fetching.
     *
     * Note: set to -1 to indicate that the total number of rows is unknown.
     */
    private int m_nTotalAvailableRowCount = -1;

    /**
     * Is this result set closed?  This is initially false and gets set to true
     * upon a close() request.
     */
    private boolean m_bResultSetClosed = false;

    /**
     * Application trace logger
     */
    protected Log log;

    /**
     * Constructor
     */
    protected ResultSet(StatementController controller, Log log)
    {
        // Fetch size and direction are copied from the statement once, at construction. Later
        // changes on the statement do not affect this result set. With a null controller both stay
        // 0.
        this.log = log;
        m_controller = controller;
        if (controller != null)
        {
            m_nFetchSize = m_controller.getStatement().getFetchSize();
            m_nFetchDirection = m_controller.getStatement().getFetchDirection();
        }
    }

    /**
     * Create a result set for the given statement.
     *
     * @param statement
     *        The gateway-level JDBC Statement that will be returning the
     *        result set.
     * @param controller
     *        The statement controller that is returning the result set.
     * @param log
     *        The application trace logging object
     * @throws JDBCException
     *         if an error occurs
     */
    public static ResultSet createResultSet(Statement statement,
                                            StatementController controller,
                                            Log log)
        throws JDBCException
    {
        return createResultSet(statement, controller, log, null);
    }

    /**
     * Create a result set for the given statement.
     *
     * @param statement
     *        The gateway-level JDBC Statement that will be returning the
     *        result set.
     * @param controller
     *        The statement controller that is returning the result set.
     * @param log
     *        The application trace logging object
     * @param rsmd
     *        The meta data for the results that will be returned
     * @throws JDBCException
     *         if an error occurs
     */
    public static ResultSet createResultSet(Statement statement,
                                            StatementController controller,
                                            Log log,
                                            TeraResultSetMetaData rsmd)
        throws JDBCException
    {
        // Create the type of object indicated by the result and concurrency types
        // in the given statement
        ResultSet resultSetObject = internalCreateResultSet(statement,
                                                            controller,
                                                            log,
                                                            rsmd);

        // The result set object is fully constructed before its metadata is assigned below, so
        // subclass constructors always see a null m_rsmd.
        if (log.isDebugEnabled()) log.debug("ResultSet.createResultSet: created result set type "
                                                 + resultSetObject.getClass().getName());

        // Save the result set's meta data
        resultSetObject.m_rsmd = rsmd;

        return resultSetObject;
    }

    /**
     * Create the specific class of result set object for the given statement.
     *
     * @param statement
     *        The gateway-level JDBC Statement that will be returning the
     *        result set.
     * @param controller
     *        The statement controller that is returning the result set.
     * @param log
     *        The application trace logging object
     * @param rsmd
     *        The meta data for the results that will be returned
     * @throws JDBCException
     *         if an error occurs
     */
    private static ResultSet internalCreateResultSet(Statement statement,
                                                     StatementController controller,
                                                     Log log,
                                                     TeraResultSetMetaData rsmd)
        throws JDBCException
    {
        // With no statement given, the statement is taken from the controller. If neither is
        // available, a forward-only result set is returned.
        if ((statement == null) && (controller != null))
        {
            statement = controller.getStatement();
        }
        if (statement != null)
        {
            // user requests an updatable result set
            if (statement.getResultSetConcurrency() == java.sql.ResultSet.CONCUR_UPDATABLE)
            {
                // Verify that there is at least one unique column in the result set
                boolean bFoundUniqueColumn = false;
                // With null metadata no unique column can be found, so an updatable request is
                // always downgraded. This is the case for every call to the three-argument
                // createResultSet.
                if (rsmd != null)
                {
                    for (int i = 0; !bFoundUniqueColumn && (i < rsmd.getColumnCount()); i++)
                    {
                        // Column properties are numbered from 1, while the loop counter starts at
                        // 0.
                        ColumnProperties cProp = rsmd.getColumnProperties(i + 1);
                        bFoundUniqueColumn = cProp.isUnique() || cProp.isKeyColumn();
                    }
                }

                if (bFoundUniqueColumn)
                {
                    return new UpdatableResultSet(controller, log);
                }

                log.debug("ResultSet.internalCreateResultSet: downgraded concurrency from "
                               + "updatable result set to read-only because the result set "
                               + "had no unique columns or key columns");
                // After the downgrade the choice continues on the result set type, so an updatable
                // scrollable request yields a read-only ScrollableResultSet.
                statement.getConnection().addWarning(ErrorFactory.makeSQLWarning("TJ500"));
            }

            switch (statement.getResultSetType())
            {
                case java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE:
                case java.sql.ResultSet.TYPE_SCROLL_SENSITIVE:
                    return new ScrollableResultSet(controller, log);

                default:
                    // fall through to create a forward-only result set
                    break;
            }
        }

        // This is the default result set object returned if
        // no other flavor of result set applies
        return new ForwardOnlyResultSet(controller, log);
    }

    /**
     * Set the number of rows in the result set.
     */
    public void setNumberOfRows(int nActivityCount)
    {
        m_nActivityCount = nActivityCount;
    }

    /**
     * Get the number of rows in the result set.
     */
    public int getNumberOfRows()
    {
        return m_nActivityCount;
    }

    /**
     * Get the number of rows in the result set, truncated to the maximum
     * rows set on the statement and to the total available row count,
     * if one is known.
     */
    protected int getRowCount()
    {
        // Get the maximum rows set via this ResultSet's statement object
        int nMaxRows = (m_controller == null)
                       ? 0
                       : m_controller.getStatement().getMaxRows();

        // Get the effective row count by looking at the max rows setting
        // and the number of rows actually returned from the result set
        int nRowCount = nMaxRows > 0
                        ? Math.min(nMaxRows, m_nActivityCount)
                        : m_nActivityCount;

        // If there is an available row count limit for the result set,
        // then further truncate the row count to match it
        if (m_nTotalAvailableRowCount >= 0)
        {
            // A known total of 0 is a real limit that makes the result set empty. Only -1 means
            // there is no limit.
            nRowCount = Math.min(nRowCount, m_nTotalAvailableRowCount);
        }
        return nRowCount;
    }

    /**
     * Return the value for 'nColumn'.
     *
     * @param nColumn
     *        JDBC specification column number
     * @return An Object containing the datum at column 'nColumn'.
     */
    public Object getObject(int nColumn)
    {
        // There may be no current row (for example, when no rows
        // have been fetched yet)
        Object obj = m_rowCurrent == null
                     ? null
                     : m_rowCurrent.getValue(nColumn - 1);
        // The wasNull flag is updated on every read, including reads made when there is no current
        // row, which report null.
        m_bWasNull = (obj == null);

        return obj;
    }

    /////////////////////////////////////////////////////////////////
    // Result set population methods
    /////////////////////////////////////////////////////////////////

    /**
     * Add a row to the result set.
     *
     * @param row
     *        An array of column values.
     */
    public void addResultSetRow(ResultSetRow row)
    {
        m_listFetchedRows.add(row);
        if (log.isDebugEnabled()) log.debug("ResultSet.addResultSetRow added row with " + row.size()
                                                 + " columns; m_listFetchedRows.size="
                                                 + m_listFetchedRows.size());
    }

    /**
     * Determine if there is more data to fetch from the server.
     *
     * @return boolean indicating whether or not there is more data to fetch.
     */
    public boolean isMoreToFetch()
    {
        return m_bMoreToFetch;
    }

    /**
     * Set the more to fetch flag in this result set object.
     *
     * @param bMoreToFetch value indicating whether or not there is more data
     *                     to fetch from the server.
     */
    public void setMoreToFetch(boolean bMoreToFetch)
    {
        m_bMoreToFetch = bMoreToFetch;
        if (log.isDebugEnabled()) log.debug("ResultSet.setMoreToFetch m_bMoreToFetch="
                                                 + m_bMoreToFetch
                                                 + " this="
                                                 + this);
    }

    /**
     * Move to a specified row in the current result set.  If we need to
     * fetch more rows from the server then we will do that.
     *
     * @param nRowNumber
     *        One-based row number of the row to which we want to go to.
     * @return true if the given row number is valid and we were able
     *         to get to that row
     *
     * @throws SQLException in case of problems fetching additional rows.
     */
    protected boolean goToRow(int nRowNumber)
        throws SQLException
    {
        // Throw away any changes to the current row
        cancelRowChanges();

        // Register the statement with the session while rows are being fetched
        try
        {
            if (m_controller != null)
            {
                // The statement is registered with the session only while rows are being fetched.
                // The outer finally unregisters it on every exit path, including the early return
                // when registration is refused.
                boolean bStatementObjectRegistered
                    = m_controller.getSession().registerStatement(m_controller.getStatement());

                // If the TDSession object has started cleaning up the statement objects,
                // then we are done
                if (!bStatementObjectRegistered)
                {
                    if (log.isDebugEnabled()) log.debug("ResultSet.goToRow: TDSession cleanup of "
                                                             + "Statements has already started");
                    // Returning false here leaves the current position and current row exactly as
                    // they were.
                    return false;
                }
                else
                {
                    if (log.isDebugEnabled()) log.debug("ResultSet.goToRow: TDSession cleanup of "
                                                             + "Statements has not started");
                }
            }

            // Make sure that we have a valid row before doing anything else
            m_rowCurrent = null;

            // Get the number of rows we have access to in the result set
            // (this takes into account the maximum rows requested and
            // the number of rows in the result set object)
            int nRowCount = getRowCount();

            // Sanity-check the row that we are trying to go to and set our
            // row number to a sane value
            if (nRowNumber < 0)
            {
                // Both out-of-range cases still move the position, so a failed move leaves the
                // cursor before the first row or after the last row rather than where it was.
                m_nCurrentRowNumber = 0;
            }
            else if (nRowNumber > nRowCount + 1)
            {
                m_nCurrentRowNumber = nRowCount + 1;
            }
            else
            {
                m_nCurrentRowNumber = nRowNumber;
            }

            // Determine if the user is attempting to go to a valid row
            boolean bBeforeFirstRow = (m_nCurrentRowNumber == 0);
            // Clamping above means any request past the end lands exactly on nRowCount + 1. For
            // example, with 10 rows a request for 15 becomes 11 and is treated as after the last
            // row. A negative request becomes 0 and is treated as before the first row.
            boolean bAfterLastRow = (m_nCurrentRowNumber == nRowCount + 1);
            boolean bInvalidRow = bBeforeFirstRow || bAfterLastRow;

            if (log.isDebugEnabled()) log.debug("ResultSet.goToRow nAbsolute=" + nRowNumber
                                                     + " bBeforeFirstRow=" + bBeforeFirstRow
                                                     + " bAfterLastRow=" + bAfterLastRow
                                                     + " bInvalidRow=" + bInvalidRow
                                                     + " nRowCount=" + nRowCount);
            // If the user is asking for a row that is outside the
            // valid range of rows for this result set, then
            // return fail, which will tell the user that he cannot
            // move to the given row
            if (bInvalidRow)
            {
                return false;
            }

            // Compute the row number after the last row in the fetch list.
            int nBeyondFetchRowNumber = m_nFirstFetchedRowNumber + m_listFetchedRows.size();

            // Check if the requested row has already been fetched -- if it has
            // then we don't need to do anything else
            boolean bAlreadyFetched =
                (m_nCurrentRowNumber >= m_nFirstFetchedRowNumber)
                && (m_nCurrentRowNumber < nBeyondFetchRowNumber);

            if (log.isDebugEnabled()) log.debug("ResultSet.goToRow m_nCurrentRowNumber=" + m_nCurrentRowNumber
                                                     + " m_nFirstFetchedRowNumber=" + m_nFirstFetchedRowNumber
                                                     + " m_listFetchedRows.size=" + m_listFetchedRows.size()
                                                     + " nBeyondFetchRowNumber=" + nBeyondFetchRowNumber
                                                     + " bAlreadyFetched=" + bAlreadyFetched);

            // If we have not fetched this row yet, then send off a request
            // to do just that
            if (!bAlreadyFetched)
            {
                // Clear out the list of old rows so that the fetch list
                // starts at the requested row.
                m_listFetchedRows.clear();
                // The fetch list is restarted at the requested row, so after the fetch the row at
                // list index 0 is row m_nCurrentRowNumber. The lookup below relies on this: with
                // first row 21 and current row 23, it reads list index 2.
                m_nFirstFetchedRowNumber = m_nCurrentRowNumber;
                boolean locked = false;
                try
                {
                    // The session lock is held for the whole positioning and fetch. Once taken, it
                    // is released in the finally block below on every path, including the
                    // IllegalStateException thrown when there is no historical state.
                    m_controller.getSession().acquireSessionLock();
                    locked = true;

                    // Use ROWPOSITION parcels only for scroll-insensitive
                    // result sets when statement positioning is supported.
                    boolean bUseRowPosition =
                        m_controller.getSession().isStatementPositioningSupported()
                        && (m_controller.getStatement().getResultSetType() == java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE);

                    // The next row in sequence can simply be fetched
                    if ((m_nCurrentRowNumber == nBeyondFetchRowNumber)
                        && !bUseRowPosition)
                    {
                        // A sequential fetch is only possible when the requested row directly
                        // follows the last fetched row. For example, with rows 21..30 in the list,
                        // row 31 qualifies. Scroll-insensitive result sets on sessions that
                        // support statement positioning always take the ROWPOSITION path instead.
                        log.debug("ResultSet.goToRow fetching sequentially");
                    }

                    // Otherwise, send a ROWPOSITION parcel to the server
                    // in order to get it to the requested row
                    else
                    {
                        StatementContinueState continueState =
                            (StatementContinueState) m_controller.getHistoricalState();
                        if (continueState == null)
                        {
                            throw new IllegalStateException("Unable to send a ROWPOSITION parcel due to "
                                                            + "null historical state");
                        }
                        if (log.isDebugEnabled()) log.debug("ResultSet.goToRow sending a ROWPOSITION parcel for row "
                                                                 + m_nCurrentRowNumber);
                        // The desired row number is the absolute one-based row number in the whole
                        // result set, not an offset within the fetch list.
                        continueState.setDesiredRowNumber(m_nCurrentRowNumber);

                        if (m_controller.getSession().isStatementPositioningSupported())
                        {
                            // The statement number is only sent when the session supports
                            // statement positioning. Otherwise only the row number is set on the
                            // continue state.
                            continueState.setDesiredStatementNumber(m_controller.getCurrentStatementNumber());
                        }
                    }

                    if (log.isDebugEnabled()) log.debug("ResultSet.goToRow: before m_controller.run: hist state="
                                                             + m_controller.getHistoricalState());

                    // Now go and fetch the next set of rows
                    if (m_controller != null)
                    {
                        // The statement state is changed for the duration of the fetch. The
                        // finally block puts it back to 1, but only if session cleanup of
                        // statements has not started by then.
                        m_controller.getStatement().changeStatementState(2);
                    }

                    m_controller.run();

                    if (log.isDebugEnabled()) log.debug("ResultSet.goToRow: after m_controller.run: hist state="
                                                             + m_controller.getHistoricalState());
                }
                catch(InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new SQLException("Interrupted while fetching rows", e);
                }
                finally
                {
                    // Restore the statement state unless the TDSession
                    // cleanup of statements has already started
                    if (m_controller != null)
                    {
                        if (!m_controller.getSession().isCleanUpStatementsStarted())
                        {
                            m_controller.getStatement().changeStatementState(1);
                        }
                    }
                    if (locked)
                        m_controller.getSession().releaseSessionLock();
                }
            }

            // Now reset our current row.
            m_rowCurrent = (ResultSetRow) m_listFetchedRows.get(m_nCurrentRowNumber - m_nFirstFetchedRowNumber);
            return true;
        }
        finally
        {
            if (m_controller != null)
            {
                m_controller.getSession().unregisterStatement(m_controller.getStatement());
            }
        }
    }

    ////////////////////////////////////////////////////
    // Data Bean
    ///////////////////////////////////////////////////
    public TeraResultSetMetaData getMetaData()
    {
        return m_rsmd;
    }

    public void setMetaData(TeraResultSetMetaData rsmd)
    {
        m_rsmd = rsmd;
    }

    ///////////////////////////////////////////////////
    // get/set methods
    ///////////////////////////////////////////////////
    public StatementController getStatementController()
    {
        return m_controller;
    }

     /////////////////////////////////////////////////////////////////
    // Interface Methods - these are called by the JDBC API.
    /////////////////////////////////////////////////////////////////

    public void close()
        throws SQLException
    {
        internalClose(false);
    }

    /**
     * Finalize method.  This is called when this object is eligible for
     * garbage collection.  Simply force a close of this result set,
     * if it hasn't been closed already.
     */
    protected void finalize()
    {
        try
        {
            // Finalization forces the close and discards any exception, since nothing can handle
            // it at this point.
            internalClose(true);
        }
        catch(Throwable t)
        {
            // do nothing
        }
    }

    /**
     * Close this result set.  This will be called from both close() and
     * finalize(), so it must be safe to call multiple times.
     */
    public void internalClose(boolean bForce)
        throws SQLException
    {
        // Do this close operation from within a synchronized block
	synchronized ( ( m_controller != null ) ? m_controller.getStatement() : this )
        {
            if (log.isDebugEnabled()) log.debug("ResultSet.close: upon entry m_bResultSetClosed="
                                                     + m_bResultSetClosed
                                                     + ", this="
                                                     + this);

            // If this result set has already been closed, then do
            // nothing and just return
            if (m_bResultSetClosed)
            {
                // Closing is idempotent. A second call, such as from finalize() after an explicit
                // close(), does nothing.
                return;
            }

            // Flag this result set as closed
            m_bResultSetClosed = true;

            // The statement's request is closed only when every result set of the statement
            // reports closed. Closing one of several result sets leaves the request open.
            if (m_controller != null)
            {
                // If all of the result sets pertaining to this statement are
                // closed, then close the statement's request.
                boolean bAllResultSetsClosed =
                    m_controller.getStatement().getResults().areAllResultSetsClosed();
                if (log.isDebugEnabled()) log.debug("ResultSet.close: areAllResultSetsClosed="
                                                         + bAllResultSetsClosed
                                                         + ", this="
                                                         + this);
                if (bAllResultSetsClosed)
                {
                    m_controller.getStatement().closeRequest(bForce);
                }
            }
        }
    }

    /**
     * Return true if the last column value read had a NULL value.
     *
     * @return true if the last column value read had a NULL value
     */
    public boolean wasNull()
    {
        return m_bWasNull;
    }

    public int getConcurrency()
    {
        return java.sql.ResultSet.CONCUR_READ_ONLY;
    }

    public abstract boolean absolute(int nRow)
        throws SQLException;

    public abstract void afterLast()
        throws SQLException;

    public abstract void beforeFirst()
        throws SQLException;

    public abstract boolean first()
        throws SQLException;

    public int getFetchDirection()
    {
        return m_nFetchDirection;
    }

    public int getFetchSize()
    {
        return m_nFetchSize;
    }

    public int getRow()
    {
        // This returns 0 when there is no current row, even if the position is after the last row.
        return (m_rowCurrent == null ? 0 : m_nCurrentRowNumber);
    }

    public abstract int getType()
        throws SQLException;

    public boolean isAfterLast()
        throws SQLException
    {
        // The position can exceed the row count by at most 1, because goToRow clamps to nRowCount
        // + 1.
        return m_nCurrentRowNumber > getRowCount();
    }

    public boolean isBeforeFirst()
    {
        return m_nCurrentRowNumber == 0;
    }

    public boolean isFirst()
    {
        return m_nCurrentRowNumber == 1;
    }

    public boolean isLast()
        throws SQLException
    {
        return m_nCurrentRowNumber == getRowCount();
    }

    public abstract boolean last()
        throws SQLException;

    public boolean next()
        throws SQLException
    {
        // Move to the next row
        return goToRow(m_nCurrentRowNumber + 1);
    }

    public abstract boolean previous()
        throws SQLException;

    public void refreshRow()
        throws SQLException
    {
    }

    public abstract boolean relative(int nRelative)
        throws SQLException;

    public void setFetchDirection(int nFetchDirection)
        throws SQLException
    {
        // A forward-only result set accepts only FETCH_FORWARD. Other types accept any value
        // without further checks.
        if (getType() == java.sql.ResultSet.TYPE_FORWARD_ONLY
            && nFetchDirection != java.sql.ResultSet.FETCH_FORWARD)
        {
            throw ErrorFactory.makeDriverJDBCException("TJ320");
        }
        m_nFetchDirection = nFetchDirection;
    }

    public void setFetchSize(int nFetchSize)
        throws SQLException
    {
        // Sanity-check the new fetch size with the statement's max rows setting
        int nMaxRows = (m_controller == null)
                       ? 0
                       : m_controller.getStatement().getMaxRows();
        // The valid fetch size range is 0 up to max rows when max rows is above 0. For example,
        // with max rows 50 a fetch size of 60 is rejected, while 0 and 50 are accepted. With max
        // rows 0, only negative values are rejected.
        if ((nFetchSize < 0)
            || ((nMaxRows > 0) && (nFetchSize > nMaxRows)))
        {
            throw ErrorFactory.makeDriverJDBCException("TJ321", nFetchSize);
        }
        m_nFetchSize = nFetchSize;
    }

    /**
     * At this level every update method throws TJ501, and getConcurrency reports read-only.
     */
    public void updateInt(int nColumn, int nValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateDouble(int nColumn, double dValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateBigDecimal(int nColumn, BigDecimal decimal)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateBlob(int nColumn, java.sql.Blob blob)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateByte(int nColumn, byte bValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateBytes(int nColumn, byte[] bytes)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateClob(int nColumn, java.sql.Clob clob)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateDate(int nColumn, Date date)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateFloat(int nColumn, float fValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateLong(int nColumn, long lValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateNull(int nColumn)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateShort(int nColumn, short sValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateString(int nColumn, String sValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateTime(int nColumn, Time time)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateTimestamp(int nColumn, Timestamp timestamp)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }


    public void updateAsciiStream(int nColumn, InputStream stream, int nLength)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateBinaryStream(int nColumn, InputStream stream, int nLength)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateCharacterStream(int nColumn, Reader reader, int nLength)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateObject(int nColumn, Object oValue)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateObject(int nColumn, Object oValue, int nScale)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void updateRow()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void deleteRow()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void insertRow()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void moveToInsertRow()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void moveToCurrentRow()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    public void cancelRowUpdates()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ501");
    }

    /**
     * goToRow calls this before every move, so any pending changes to the current row are dropped
     * on each cursor move. At this level it does nothing.
     */
    protected void cancelRowChanges()
        throws SQLException
    {
    }

    /**
     * Set the total available row count to the row number of the last
     * row in the fetch list.
     *
     * After this method is called, all row fetch operations which fetch beyond
     * that row number will return false.
     */
    public void lastRowFetched()
    {
        // This sets the total to the row number of the last row in the fetch list. For example,
        // with the first fetched row at 41 and 7 rows in the list, the total becomes 47. An empty
        // list starting at row 41 gives 40.
        m_nTotalAvailableRowCount = m_nFirstFetchedRowNumber + m_listFetchedRows.size() - 1;
        if (log.isDebugEnabled()) log.debug("ResultSet.lastRowFetched m_nTotalAvailableRowcount="
                                                 + m_nTotalAvailableRowCount);
    }

    /**
     * Return the open/closed state of this result set.
     *
     * @return true if this result set is closed
     */
    public boolean isClosed()
    {
        return m_bResultSetClosed;
    }
}
