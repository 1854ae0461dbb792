package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * The packet ran out while the response goes on. The receive state hands over to a
 * StatementContinueState, which asks for more at once; the next packet resumes at the given
 * substate.
 */
public class ReceiveContinueSubState implements TDParcelState {
    private StatementReceiveState compositeState;
    private TDParcelState returnSubState;

    public ReceiveContinueSubState(StatementReceiveState compositeState, TDParcelState returnSubState) {
        this.compositeState = compositeState;
        this.returnSubState = returnSubState;
    }

    public TDParcelState action() throws JDBCException {
        compositeState.setHistoricalState(returnSubState);
        compositeState.setReturnState(new StatementContinueState(compositeState.getController(), compositeState));
        return null;
    }

    public TDParcelState action(Parcel event) throws JDBCException {
        return null;
    }
}
