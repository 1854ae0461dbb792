package com.norsarel.teradata.jdbc_4;

import java.sql.SQLException;

/**
 * Statement for a stored procedure CALL. It is prepared like any prepared statement; the values
 * of OUT and INOUT parameters come back as the out-parameter result set
 * (getOutParamResultSet), positioned on its one row.
 */
public class CallableStatement extends PreparedStatement
{
    /**
     * @param helpInfo the CALL request text to prepare
     */
    public CallableStatement(TDSession session, String helpInfo, int resultSetType,
                             int resultSetConcurrency) throws SQLException
    {
        super(session, helpInfo, resultSetType, resultSetConcurrency, null);
    }
}
