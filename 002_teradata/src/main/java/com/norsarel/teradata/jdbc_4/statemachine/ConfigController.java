/*
 * Runs the configuration exchange: starting from a ConfigState, it calls action() on each returned
 * state until one returns null, holding the network IO lock the whole time.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class ConfigController extends StateController
{

    public ConfigController(TDSession sess) throws JDBCException
    {
        // Remember the connection
        super(sess);
    }

    
    public void run() throws SQLException
    {
        TDParcelState state = null;

        synchronized (this.io)
        {
            // Initial State
            state = new ConfigState(this, log);
            // ConfigState.action() returns null after reading one response, so this loop runs a
            // single step.
            while (state != null)
                state = state.action();
        }
    }

    public TDParcelState action(Parcel aParcel) throws JDBCException
    {
        return null;
    }
}
