/*
 * Reads the database's reply after a LOB chunk has been sent and decides whether sending may
 * continue. A flavor 152 parcel hands the stored SendState to the composite receive state as its
 * return state. FailureParcel and ErrorParcel flavors are handled or raised as exceptions, and any
 * other flavor or a missing parcel raises a driver or I/O exception.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class ReceiveElicitDataReceivedSubState implements TDParcelState {

  private StatementReceiveState compositeState;

  private StatementController controller;

  /**
   * The send state to go back to, such as the LobSendState that built this object when its LOB was
   * not yet at end of file.
   */
  private SendState sendState;

  protected Log log;

  public ReceiveElicitDataReceivedSubState(
      final StatementReceiveState compositeState, final SendState retState) {

    this.compositeState = compositeState;
    controller = compositeState.getController();
    sendState = retState;
    log = controller.getSession().getLog();

  }

  public TDParcelState action() throws SQLException {

    TDParcelState newState = null;

    final Parcel parcel = compositeState.getNextParcel();

    if (parcel != null) {
      log.debug("Event flavor: " + parcel.getFlavor());
      log.debug("StatementState: "
          + compositeState.getController().getStatement().getState());
      switch (parcel.getFlavor()) {

        case 152:
          // Only the return state is recorded on the composite; newState stays null and this
          // method returns null.
          compositeState.setReturnState(sendState);
          break;

        case 9:
          final FailureParcel failureParcel = (FailureParcel) parcel;
          log.debug("Failure parcel received: " + failureParcel.getMsg());
          // States 9 and 10 both end in 11 with the packet released instead of a throw, and state
          // 10 also stores a TJ057 exception on the controller. Every other state raises the
          // failure's message and code.
          switch (compositeState.getController().getStatement().getState()) {
            case 9:
              controller.getStatement().setState(11);
              compositeState.setPacketInUse(false);
              break;
            case 10:
              controller.getStatement().setState(11);
              compositeState.setPacketInUse(false);
              // Don't want to throw an exception for long running queries
              controller
                  .setStoredException(ErrorFactory.makeDriverJDBCException(
                                                              "TJ057"));
              break;
            default:
              throw ErrorFactory.makeDatabaseSQLException(
                                                          failureParcel.getMsg(),
                                                          failureParcel.getCode());
          }
          break;
        case 49:
          final ErrorParcel errorParcel = (ErrorParcel) parcel;
          log.debug("Error parcel received: " + errorParcel.getMsg());
          throw ErrorFactory.makeDatabaseSQLException(errorParcel.getMsg(),
                                                      errorParcel.getCode());
        default:
          log.error("Parcel state exception: " + parcel.getFlavor());
          throw ErrorFactory.makeDriverJDBCException("TJ305", Integer
              .toString(parcel.getFlavor()));
      }
    } else {
      log.error("Parcel state exception: parcel is null");
      // A missing parcel here is reported as an I/O error naming this sub-state.
      throw ErrorFactory
          .makeIoJDBCException("TJ330", "ReceiveElicitDataReceivedSubState",
                               controller.getNetworkIO(), null, log);
    }

    return newState;
  }

  /**
   * This overload ignores its parcel and returns null.
   */
  public TDParcelState action(final Parcel p) throws JDBCException {
    return null;
  }

}
