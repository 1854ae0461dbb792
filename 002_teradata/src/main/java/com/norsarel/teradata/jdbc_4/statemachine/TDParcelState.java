package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * One state of a state machine. A controller calls action() until a state returns null; the
 * returned state is the one that runs next.
 */
public interface TDParcelState
{
    public TDParcelState action() throws SQLException;

    public TDParcelState action(Parcel parcel) throws JDBCException;
}
