/*
 * Handles the first parcel of a LOB receive sequence for the statement receive state. A flavor 8
 * parcel leads to discarding the parcels after it until the packet's next peeked flavor is 144 or
 * -1. Control then passes to a new LobProcessDataSubState, which reads the LOB data. FailureParcel
 * and ErrorParcel flavors end the sequence, and any other flavor or a missing parcel raises an
 * exception.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ifsupport.LobStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class LobProcessDataInitSubState implements TDParcelState {

  private StatementReceiveState compositeState;

  private LobReceiveController controller;

  private LobStream lobStream = null;

  private boolean firstTime = true;

  private long blobLength;

  private long bytesRead = 0; //total bytes read so far.

  protected Log log;

  public LobProcessDataInitSubState(final StatementReceiveState compositeState) {
    this.compositeState = compositeState;
    controller = (LobReceiveController) compositeState.getController();
    log = controller.getSession().getLog();
  }

  public TDParcelState action() throws SQLException {

    // Stays null on the failure path that does not throw, so the caller then gets no next state.
    LobProcessDataSubState newState = null;
    final Parcel parcel = compositeState.getNextParcel();

    if (parcel != null) {
      log.debug("Event flavor: " + parcel.getFlavor());
      log.debug("StatementState: " + controller.getStatement().getState());
      switch (parcel.getFlavor()) {
        case 8:

          // peek and make sure we have multipart then do the parcel
          int nextParcelFlavor = controller.packet.nextParcelPeek();

          // Peeking does not consume a parcel, but each pass of the loop consumes one with
          // getNextParcel. The loop therefore stops right before a flavor 144 parcel or at the end
          // of the packet (-1), leaving that parcel for LobProcessDataSubState.
          while ((nextParcelFlavor != 144)
              && (nextParcelFlavor != -1)) {
            // If the peek reported a parcel but none can be taken, this is treated as a protocol
            // error and reported with the peeked flavor.
            if (compositeState.getNextParcel() != null) {
            } else {
              log.error("Parcel state exception: " + nextParcelFlavor);
              throw ErrorFactory.makeDriverJDBCException("TJ305",
                                                         nextParcelFlavor);
            }
            nextParcelFlavor = controller.packet.nextParcelPeek();
          }

          newState = new LobProcessDataSubState(compositeState);

          break;

        case 9:
          final FailureParcel failureParcel = (FailureParcel) parcel;
          log.debug("Failure parcel received: " + failureParcel.getMsg());
          // Statement states 9 and 10 both move to 11 and release the packet instead of throwing.
          // State 10 also stores TJ057 on the controller so the error surfaces later. Any other
          // state turns the failure into a database SQLException with the parcel's message and
          // code.
          switch (controller.getStatement().getState()) {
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
      // A missing first parcel is reported as an I/O error that carries the controller's network
      // I/O object.
      throw ErrorFactory.makeIoJDBCException("TJ330",
          "LobProcessDataInitSubState", controller.getNetworkIO(), null, log);
    }
    return newState;
  }

  public TDParcelState action(final Parcel parcel) throws JDBCException {
    return null;
  }

}
