/*
 * Reads the first parcel of a statement's response from the composite receive state and decides
 * what follows. A success parcel hands off to a ReceiveSuccessSubState. Failure and error parcels
 * become thrown database exceptions or, in some statement states, only a state change. Elicit-data
 * and elicit-file parcels install a LOB-send or file state as the composite's return state. The
 * statement's numeric state, read through the controller, decides whether several flavors are
 * handled or ignored, and a missing parcel or unlisted flavor is thrown as a driver or I/O
 * exception.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ElicitDataParcel;
import com.norsarel.teradata.jdbc_4.parcel.ElicitFileParcel;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class ReceiveInitSubState implements TDParcelState {
    private StatementReceiveState compositeState;
    private StatementController controller;
    protected Log log;

    public ReceiveInitSubState(StatementReceiveState compositeState) {
        this.compositeState = compositeState;
        controller = compositeState.getController();
        log = controller.getSession().getLog();
    }

    /**
     * Returns a sub-state only for a success parcel outside statement state 9; every other handled
     * flavor returns null, leaving the effect in the statement state, the stored exception or the
     * composite's return state set here.
     */
    public TDParcelState action() throws SQLException {
        TDParcelState returnSubState = null;

        Parcel event = compositeState.getNextParcel();
        // The packet is released as soon as the parcel is taken and before any branch runs, so it
        // is released even when this method throws.
        compositeState.setPacketInUse(false);

        if (event != null) {
            log.debug("Event flavor: " + event.getFlavor());
            log.debug("StatementState: " + compositeState.getController().getStatement().getState());
            switch (event.getFlavor()) {
            case 8:
                // In statement state 9 a success parcel is dropped without moving on, so the
                // method returns null.
                if (compositeState.getController().getStatement().getState() == 9) {
                    // Ignore!
                } else {
                    returnSubState = new ReceiveSuccessSubState(compositeState, (SuccessParcel) event);
                }
                break;

            case 9:
                FailureParcel failureParcel = (FailureParcel) event;
                log.debug("Failure parcel received: " + failureParcel.getMsg());
                // A failure parcel is thrown only outside states 9 and 10; in both of those the
                // statement moves to state 11 instead.
                switch (compositeState.getController().getStatement().getState()) {
                case 9:
                    controller.getStatement().setState(11);
                    // Ignore!
                    break;

                case 10:
                    controller.getStatement().setState(11);
                    // The first stored exception is kept: a failure in state 10 does not replace
                    // an exception the controller already holds.
                    if (controller.getStoredException() == null) {
                        controller.setStoredException(ErrorFactory.makeDriverJDBCException("TJ057"));
                    }
                    break;

                default:
                    throw ErrorFactory.makeDatabaseSQLException(failureParcel.getMsg(), failureParcel.getCode(), failureParcel.getInfo());
                }
                break;

            case 12:
                // Flavor 12 only advances a statement from state 5 to 6; in any other state it
                // changes nothing.
                if (controller.getStatement().getState() == 5) {
                    controller.getStatement().setState(6);
                }
                break;

            case 49:
                // An error parcel in state 5 is absorbed the same way as flavor 12; in any other
                // state it becomes a database exception carrying the parcel's message, code and
                // info.
                if (controller.getStatement().getState() == 5) {
                    controller.getStatement().setState(6);
                    // Ignore!
                } else {
                    ErrorParcel errorParcel = (ErrorParcel) event;
                    log.debug("Error parcel received: " + errorParcel.getMsg());
                    throw ErrorFactory.makeDatabaseSQLException(errorParcel.getMsg(), errorParcel.getCode(), errorParcel.getInfo());
                }
                break;

            case 150:
                ElicitDataParcel elicitDataParcel = (ElicitDataParcel) event;
                // Both elicit flavors set statement state 12 and return null, so the next step is
                // the return state installed on the composite, built from the parcel's token or
                // file name.
                controller.getStatement().setState(12);
                compositeState.setReturnState(new LobSendState(controller, elicitDataParcel.getToken()));
                break;

            case 151:
                ElicitFileParcel elicitFileParcel = (ElicitFileParcel) event;
                controller.getStatement().setState(12);
                compositeState.setReturnState(new ElicitFileState(controller, elicitFileParcel.getFileName()));
                break;

            default:
                log.error("Parcel state exception: " + event.getFlavor());
                throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(event.getFlavor()));
            }
        } else {
            log.error("Parcel state exception: parcel is null");
            // A null parcel means nothing could be read, and it is reported as an I/O exception
            // tied to the controller's network I/O.
            throw ErrorFactory.makeIoJDBCException("TJ330", "ReceiveInitSubState", controller.getNetworkIO(), null, log);
        }
        return returnSubState;
    }

    /**
     * Does nothing and returns null; all handling is in the no-argument action.
     */
    public TDParcelState action(Parcel event) throws JDBCException {
        // not used
        return null;
    }
}
