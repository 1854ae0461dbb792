package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * The packet ran out while rows or LOB data remain. The machine stops; the given continue state is
 * kept as the controller's historical state, so the next run() (ResultSet.goToRow, Results,
 * LobStatement.lobContinue) asks for more, and that packet resumes at the given substate.
 */
public class ReceivePauseSubState implements TDParcelState {
    private StatementReceiveState compositeState;
    private TDParcelState returnSubState;
    private TDParcelState continueState;

    public ReceivePauseSubState(StatementReceiveState compositeState, TDParcelState returnSubState,
                                TDParcelState continueState) {
        this.compositeState = compositeState;
        this.returnSubState = returnSubState;
        this.continueState = continueState;
    }

    public TDParcelState action() throws JDBCException {
        compositeState.setHistoricalState(returnSubState);
        compositeState.setReturnState(null);
        compositeState.getController().setHistoricalState(continueState);
        return null;
    }

    public TDParcelState action(Parcel event) throws JDBCException {
        return null;
    }
}
