package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;

import java.sql.SQLException;

/**
 * Scroll-insensitive result set. Every move is a goToRow on an absolute one-based row number;
 * rows not in the fetch list are fetched from the server there.
 */
public class ScrollableResultSet extends ResultSet
{
    ScrollableResultSet(StatementController controller, Log log)
    {
        super(controller, log);
    }

    public int getType()
    {
        return java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * A negative row counts back from the end: -1 is the last row. Row 0 is before the first row.
     */
    public boolean absolute(int nRow)
        throws SQLException
    {
        if (nRow < 0)
        {
            int nRowNumber = getRowCount() + 1 + nRow;
            return goToRow(nRowNumber < 0 ? 0 : nRowNumber);
        }
        return goToRow(nRow);
    }

    public void afterLast()
        throws SQLException
    {
        goToRow(getRowCount() + 1);
    }

    public void beforeFirst()
        throws SQLException
    {
        goToRow(0);
    }

    public boolean first()
        throws SQLException
    {
        return goToRow(1);
    }

    public boolean last()
        throws SQLException
    {
        return goToRow(getRowCount());
    }

    public boolean previous()
        throws SQLException
    {
        return goToRow(m_nCurrentRowNumber - 1);
    }

    public boolean relative(int nRelative)
        throws SQLException
    {
        return goToRow(m_nCurrentRowNumber + nRelative);
    }
}
