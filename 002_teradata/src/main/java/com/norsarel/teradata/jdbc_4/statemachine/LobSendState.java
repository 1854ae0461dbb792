/*
 * Sends one deferred LOB parameter to the database in chunks, one packet per call to action. The
 * first call finds the LOB by its token in the prepared statement's parameter sets. Each call then
 * writes a multipart data parcel and writes its length back once the data is in place, and it
 * appends an end parcel once the LOB reports end of file. After sending, control goes to a new
 * StatementReceiveState; until end of file that state is given a ReceiveElicitDataReceivedSubState
 * holding this object, so the next chunk is sent from here.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.interfaces.Lob;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.IOException;

public class LobSendState extends SendState {

  private Lob lob = null; // deferred lob

  private int lobToken; // lobToken for the deferred lob

  private TDPacketStream buffer; // Buffer for sending bytes

  private boolean eof = false;

  private boolean needLength = true;

  private String charSet;

  private boolean altHeader;

  private long lobBytesSent = 0;

  public LobSendState(final StatementController controller, final int lobToken) {

    super(controller);
    this.lobToken = lobToken;
    charSet = controller.getSession().getCharSet();
    altHeader = false;
    lobBytesSent = 0L;
  }

  /**
   * Returns a receive state, or a StatementAbortState when the user asked to abort or writing the
   * LOB failed.
   */
  public TDParcelState action() throws JDBCException {

    if (lob == null){
      lob = initLob();
    }
    
    // Did the user abort the transfer?
    if(controller.getStatement().abortLobTransfer()){
      return sendAbort(null);
    }

    // Put data into packet
    initPacket();

    buffer = packet.getBuffer();
    int retLength = 0;
    try{
      // The order matters: the flavor goes first and the data is written at a fixed position. Only
      // after that is the size known, so the length can be written back into its slot.
      retLength += putMultiPartData();
      // Then add the data
      retLength += putLobData();
      // Then add the length of the multipart data
      retLength += putLength(retLength);

      if (lob.eof()) {
        // Finally add the end multi-part parcel
        retLength += putEndMultiPart();
        eof = true;
      }
    }catch(IOException e1){
      // The IOException is chained as the cause, so the stored driver exception keeps the original
      // stack trace.
      final JDBCException e = ErrorFactory.makeDriverJDBCException("TJ363", e1
          .getMessage());
      e.initCause(e1);
      return sendAbort(e);
    }

    packet.addToMsgLength(retLength);

    // send the packet
    sendPacket();

    log.debug("Sending "+retLength+" of data");
    log.debug("Total LOB data sent so far: "+lobBytesSent);
    
    // return to controller
    return returnToController();
  }

  public TDParcelState action(final Parcel parcel) throws JDBCException {
    return null;
  }

  protected void initPacket() throws JDBCException {
    if (altHeader)
      super.initPacket(1048500);
    else
      super.initPacket(65104);
    packet.setLANClass((byte) 0x02);
    packet.setLANKind((byte) 0x0d);
    packet.setRequestNumber(controller.getCurrentRequestNumber());

  }

  private int putMultiPartData() {

    // Next add the multi-part parcel containing the data
    if (altHeader)
      buffer.putShort((short) 0x808c);
    else
      buffer.putShort((short) 0x008c);

    return 2;
  }

  private int putEndMultiPart() {
    if (altHeader) {
      buffer.putShort((short) 0x808d);
      buffer.putShort((short) 0);
      buffer.putInt((int) 8);
      return 8;
    } else {
      buffer.putShort((short) 0x008d);
      buffer.putShort((short) 4);
      return 4;
    }
  }

  /**
   * Example without the alternate header: 2 flavor bytes, plus on the first call 8 placeholder
   * bytes and 64000 written bytes, give 64010. The short at offset 54 becomes 64012 and 2 is
   * added, so the message length grows by 64012, or by 64016 with the end parcel.
   */
  private int putLength(final int length) {

    if (altHeader) {
      buffer.putShort(54, (short) 0); // short parcel length
      buffer.putInt(56, (int) (length + 6)); // plus 6 for multipart data
      return 6;
    } else {
      buffer.putShort(54, (short) (length + 2)); // short parcel length
      return 2;
    }
  }

  private int putLobData() throws IOException, JDBCException{

    int lobDataSize = 0;

    if (altHeader) {
      buffer.position(70 - 10);
    } else
      buffer.position(66 - 10);

    // Only the first packet of this LOB carries the 8-byte zero placeholder ahead of its data;
    // later chunks start straight with data.
    if (needLength) {
      buffer.putLong((long) 0);
      needLength = false;
      lobDataSize += 8;
    }

    // Only the count that write returns goes into lobBytesSent, so that total covers LOB bytes
    // alone, without the placeholder.
    final int write = lob.write(buffer,
                                maxSize(),
                                charSet);
    lobDataSize += write;
    
    lobBytesSent += write;
    
    return lobDataSize;
  }

  private TDParcelState returnToController() {
    final StatementReceiveState returnState = new StatementReceiveState(
        controller);
    // After the final chunk no historical state is set, so the receive state does not come back
    // here.
    if (!eof) {
      returnState.setHistoricalState(new ReceiveElicitDataReceivedSubState(
          returnState, this));
    }
    return returnState;
  }

  private Lob initLob() throws JDBCException {

    final PreparedStatement preparedStatement = (PreparedStatement) controller
        .getStatement();
    lob = null;

    // When no parameter sets are left, the index is reset so the search starts from the first set.
    // Each set without the token is skipped, and remove takes the LOB out of its set's deferred
    // map.
    if (preparedStatement.getParameterProperties().numberOfParamSetsLeft() == 0)
      preparedStatement.getParameterProperties().resetParameterSetIndex();

    while ((lob == null)
        && (preparedStatement.getParameterProperties().getParameterSet() != null)) {
      lob = (Lob) preparedStatement.getParameterProperties().getParameterSet()
          .getDeferredLobs().remove(new Integer(lobToken));
      if (lob == null)
        preparedStatement.getParameterProperties().setNextParameterSet();
    }

    // TJ312 is raised when none of the remaining parameter sets holds a LOB for this token.
    if (lob == null) {
      throw ErrorFactory.makeDriverJDBCException("TJ312",
                                                 "LobSendState: No LOB found for token "
                                                     + lobToken);
    }

    altHeader();

    return lob;
  }

  private void altHeader() throws JDBCException {
    // the alternate header always ends up disabled
    if (lob.length() > 64000) {
      altHeader = true;
    }
    altHeader = false;
  }

  private int maxSize() {
    if (altHeader)
      return 1024000;
    else
      return 64000;
  }
  

  /**
   * The exception is null on a user abort; it is stored on the controller either way, and the
   * abort state is marked as a UC abort.
   */
  private TDParcelState sendAbort(final JDBCException e) throws JDBCException{
    log.debug("LOBSendState: Sending an Abort Message");
    final StatementAbortState stateAbort = new StatementAbortState(
                                                                   controller);
    stateAbort.setUCAbort(true);
    controller.setStoredException(e);
    return stateAbort;
  }
}
