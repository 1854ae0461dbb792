/*
 * Handles the success parcel that opens a statement's response by copying its statement number,
 * activity type, activity count and warning code onto the composite state, resetting the prep info
 * and recording any warning message as a SQL warning. It then reads the next parcel, skipping one
 * of flavor 172, and picks the sub-state for it: end, data info, prep info or statement info.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.DataInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.EndStatementParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.StatementInfoParcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class ReceiveSuccessSubState implements TDParcelState {
    private StatementReceiveState compositeState;
    private SuccessParcel event;
    protected Log log;

    public ReceiveSuccessSubState(StatementReceiveState compositeState, SuccessParcel event) {
        this.compositeState = compositeState;
        this.event = event;
        log = this.compositeState.getController().getSession().getLog();
        // The controller's current statement number is set here in the constructor, before action
        // runs.
        this.compositeState.getController().setCurrentStatementNumber(event.getStatementNumber());
    }

    public TDParcelState action() throws SQLException {
        TDParcelState returnSubState = null;

        compositeState.setStatementNumber(event.getStatementNumber());

        compositeState.setActivityType(event.getActivityType());
        compositeState.setActivityCount(event.getActivityCount());
        compositeState.setWarningCode(event.getWarningCode());

        compositeState.initPrepInfo();
        if (event.getWarningMessage() != null) {
            compositeState.addWarning(ErrorFactory.makeDatabaseSQLWarning(event.getWarningMessage(), event.getWarningCode()));
        }

        Parcel nextEvent = compositeState.getNextParcel();
        // Only one flavor-172 parcel is skipped; a second one in a row reaches the default branch
        // and throws.
        if ((nextEvent != null) && (nextEvent.getFlavor() == 172)) {
            // Ignore this info;
            nextEvent = compositeState.getNextParcel();
        }
        // If no parcel follows, action returns null without throwing.
        if (nextEvent != null) {
            // Flavors 71 and 146 both lead to ReceiveDataInfoSubState, and flavors 86 and 125 both
            // lead to ReceivePrepInfoSubState.
            switch (nextEvent.getFlavor()) {
            case 11:
                returnSubState = new ReceiveEndSubState(compositeState, (EndStatementParcel) nextEvent);
                break;

            case 71:
                returnSubState = new ReceiveDataInfoSubState(compositeState, (DataInfoParcel) nextEvent);
                break;

            case 86:
                returnSubState = new ReceivePrepInfoSubState(compositeState, (PrepInfoParcel) nextEvent);
                break;

            case 169:
                returnSubState = new ReceiveStatementInfoSubState(compositeState, (StatementInfoParcel) nextEvent);
                break;

            case 125:
                returnSubState = new ReceivePrepInfoSubState(compositeState, (PrepInfoParcel) nextEvent);
                break;

            case 146:
                returnSubState = new ReceiveDataInfoSubState(compositeState, (DataInfoParcel) nextEvent);
                break;

            default:
                throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(nextEvent.getFlavor()));
            }
        }

        return returnSubState;
    }

    public TDParcelState action(Parcel event) throws JDBCException {
        // not used
        return null;
    }
}
