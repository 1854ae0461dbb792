package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ifsupport.LobBuffer;
import com.norsarel.teradata.jdbc_4.ifsupport.LobStream;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Copies LOB bytes from consecutive flavor-144 parcels into a LobBuffer, then handles the parcels
 * that close the response. One instance is kept across packets, so its flags and counters carry
 * over between them.
 */
public class LobProcessDataSubState implements TDParcelState {

  private StatementReceiveState compositeState;

  private LobReceiveController controller;

  private LobStream lobStream = null;

  /**
   * This flag and bNullIndicatorRead are set once per LOB, so the null indicator and the 8-byte
   * length are parsed only from the first data parcel. Later parcels, even in new packets, are
   * then copied whole.
   */
  private boolean bLengthRead = false;

  private boolean bNullIndicatorRead = false;

  private long blobLength;

  private long bytesRead = 0; //total bytes read so far.

  protected Log log;

  private LobBuffer lobData;

  public LobProcessDataSubState(final StatementReceiveState compositeState) {
    this.compositeState = compositeState;
    controller = (LobReceiveController) compositeState.getController();
    log = controller.getSession().getLog();
  }

  public TDParcelState action() throws SQLException {
    if (controller.packet.nextParcelPeek() == 144) // yes, we have a multi-part parcel
      return processMultiPartRecord();
    else
      // The next parcel is for statement, not LOB response
      return processOtherParcel();
  }

  private TDParcelState processMultiPartRecord() throws SQLException {
    final TDPacketStream buffer = controller.packet.getBuffer();
    final int offset = controller.packet.getCurrentPosition();
    int bytesToRead = 0;

    // Moves to the start of the current parcel so readParcelHeader reads this parcel's header.
    buffer.position(offset);

    // Read parcel header and get packet size, multipart header size and parcel flavor
    final Parcel.ParcelHeader header = Parcel.readParcelHeader(buffer, log);
    final int packetSize = header.length;

    if (log.isDebugEnabled())
      log.debug("processMultiPartRecord: null indicator read = "
          + bNullIndicatorRead + " length read = " + bLengthRead);

    if (!bLengthRead) {

      // save the current position
      final int curpos = buffer.position();

      // skip the null indicator byte, read only once
      if (header.bodyLength() >= 1 && !bNullIndicatorRead) {
        buffer.get(); // null indicator
        bNullIndicatorRead = true;
      }

      // If fewer than 8 body bytes remain, the length is not read and bytesToRead stays 0, so
      // the next parcel tries the length read again.
      if (header.bodyLength() - (buffer.position() - curpos) >= 8) {
        blobLength = buffer.getLong();

        // bodyLength is the number of bytes in the body not counting parcel header
        // So read only the number of bytes not read already
        bytesToRead = header.bodyLength()
            - (buffer.position() - curpos);

        lobStream = controller.getLobStream();
        lobStream.setLength(blobLength);
        bLengthRead = true;
        lobData = new LobBuffer(controller, log);
        lobData.setLobLength(blobLength);
        lobStream.setBuffer(lobData);
      }
    } else {
      bytesToRead = header.bodyLength();
    }

    if (log.isDebugEnabled())
      log.debug("processMultiPartRecord: packetSize=" + packetSize
          + " bodyLength=" + header.bodyLength() + " bytesToRead="
          + bytesToRead);

    // lobData exists only after the length has been read. Empty remainders are not added.
    if (bytesToRead > 0)
      lobData.addBufferRecord(buffer, bytesToRead);

    // Don't forget to move to the next parcel
    controller.packet.skipParcel(packetSize);
    bytesRead += bytesToRead;

    // -1 means this packet is used up. The state pauses, a StatementContinueState fetches more,
    // and this same instance then resumes.
    if (controller.packet.nextParcelPeek() == -1) {
      final TDParcelState returnSendState = new StatementContinueState(
                                                                       compositeState
                                                                           .getController(),
                                                                       compositeState);
      return new ReceivePauseSubState(compositeState, this, returnSendState);
    } else
      return this;
  }

  private TDParcelState processOtherParcel() throws SQLException {
    //handles all parcel flavors except multi-parts

    TDParcelState newState = null;
    final Parcel parcel = compositeState.getNextParcel();

    if (parcel != null) {
      log.debug("Event flavor: " + parcel.getFlavor());
      log.debug("StatementState: " + controller.getStatement().getState());
      switch (parcel.getFlavor()) {
        case 11:
        case 145:

          // Flavors 11 and 145 carry nothing for the LOB, so the state stays here.
          newState = this;
          break;

        // Flavor 12 ends the LOB. It marks the buffer end-of-file and returns null; state 5 also
        // moves to 6.
        case 12:
          newState = null;
          if (controller.getStatement().getState() == 5) {
            controller.getStatement().setState(6);
          }

          lobData.setEndOfFile();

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
      // no parcel available yet, wait for more data to come in
      newState = new ReceiveContinueSubState(compositeState, this);
    }
    return newState;
  }

  public TDParcelState action(final Parcel parcel) throws JDBCException {
    return null;
  }

}
