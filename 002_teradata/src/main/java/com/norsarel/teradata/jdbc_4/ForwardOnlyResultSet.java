/*
 * Rows are read in order through next() and the getters inherited from ResultSet, which is built
 * on the statement controller and log. getType reports TYPE_FORWARD_ONLY, which tells this class
 * apart from ScrollableResultSet.
 */
package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.sql.SQLException;

/**
 * Result set that can only move forward through next(); every positioning method throws TJ319.
 */
public class ForwardOnlyResultSet extends ResultSet
{
    /**
     * Package-private, so only code in this package creates these result sets.
     */
    ForwardOnlyResultSet(StatementController controller, Log log)
    {
        super(controller, log);
    }

    public int getType()
    {
        return java.sql.ResultSet.TYPE_FORWARD_ONLY;
    }

    public boolean absolute(int nRow)
        throws SQLException
    {
        // Nothing runs before the throw, so the current row stays where it was.
        throw ErrorFactory.makeDriverJDBCException("TJ319");
    }

    public void afterLast()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ319");
    }

    public void beforeFirst()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ319");
    }

    public boolean first()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ319");
    }

    public boolean last()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ319");
    }

    public boolean previous()
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ319");
    }

    public boolean relative(int nRelative)
        throws SQLException
    {
        throw ErrorFactory.makeDriverJDBCException("TJ319");
    }
}
