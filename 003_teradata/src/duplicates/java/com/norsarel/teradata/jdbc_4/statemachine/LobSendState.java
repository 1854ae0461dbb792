package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.interfaces.Lob;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.IOException;

/**
 * Sends one LOB to the database, one packet per call to action(). The same instance is re-entered
 * after each elicit-data reply, so lob, needLength and lobBytesSent carry over between packets.
 */
public class LobSendState extends SendState {

	private Lob lob;

	private int lobToken;

	private TDPacketStream buffer;

	private boolean eof = false;

	private boolean needLength = true;

	private String charSet;

	private boolean altHeader;

	private long lobBytesSent = 0;

	public LobSendState(StatementController controller, int lobToken) {
		super(controller);
		this.lobToken = lobToken;
		charSet = controller.getSession().getCharSet();
		this.altHeader = false;
		lobBytesSent = 0;
	}

	/**
	 * Builds and sends the next LOB packet. An abort request or a write failure turns into an
	 * abort state instead, and no data packet is sent.
	 */
	public TDParcelState action() throws JDBCException {
		int totalSize = 0;
		JDBCException tjws;
		int size = 0; // number of bytes written
		
		// find the LOB
		if (lob == null) {
			// The LOB is looked up once per instance; later packets reuse it.
			lob = initLob();
		}
		
		// check for abort
		if (controller.getStatement().abortLobTransfer()) {
			// This check runs before any packet is built, so an aborted transfer sends nothing.
			return sendAbort(null);
		}

		// get a new packet
		initPacket();
		buffer = packet.getBuffer();
		
		// write the LOB data to packet
		try {
			// Steps run in this order: the multipart header, the data from offset 56, the length
			// field at offset 54, and then the end marker after the data.
			size += putMultiPartData();
			size += putLobData();
			totalSize += size;
			// For example, a first packet with 64000 LOB bytes gives size = 2 + 8 + 64000 = 64010,
			// the length field holds 64012, and totalSize becomes 64012.
			size = putLength(size);
			totalSize += size;
			// The end marker is added only once the LOB reports end of data after this write.
			if (lob.eof()) { 
				size = putEndMultiPart();
				eof = true;
				totalSize += size;
			}
		}
		catch (IOException e) {
			// problem writing the LOB
			 tjws = ErrorFactory.makeDriverJDBCException("TJ363", e.getMessage());
			 // The IOException is kept as the cause, and the partly written packet is dropped in
			 // favour of an abort.
			 tjws.initCause(e);
			 return sendAbort(tjws);
		}
		// The message length must include every byte counted above, including the end marker.
		packet.addToMsgLength(totalSize);
		
		// send the LOB
		sendPacket();
		log.debug("Sending " + totalSize + " of data");
		log.debug("Total LOB data sent so far: " + lobBytesSent);
		
		//return execution to the state machine controller
		return returnToController();
	}
	
	public TDParcelState action(Parcel currentEvent) throws JDBCException 
	{
		return null;
	}
	
	/**
	 * The packet capacity of 65104 leaves room for the header fields around the 64000 data bytes
	 * allowed by maxSize().
	 */
	protected void initPacket() throws JDBCException {
		if (altHeader) {
			super.initPacket(1048500);
		} else {
			super.initPacket(65104);
		}
		packet.setLANClass((byte) 2);
		packet.setLANKind((byte) 13);
		packet.setRequestNumber(controller.getCurrentRequestNumber());	
	}
	
	/**
	 * Always adds 2 bytes to the packet size.
	 */
	private int putMultiPartData() {
		if (altHeader) {
			buffer.putShort((short) -32628);
		} else {
			buffer.putShort((short) 140);
		}
		return 2;
	}
	
	private int putEndMultiPart()  {
		if (altHeader) {
			buffer.putShort((short) -32627);
			buffer.putShort((short) 0);
			buffer.putInt((int) 8);
			return 8;
		} else {
			buffer.putShort((short) 141);
			// The second short is 4, which is the byte count of this marker.
			buffer.putShort((short) 4);
			return 4;
		}
	}
	 
	/**
	 * Writes at fixed offsets, after the data. The value covers the data, the 2-byte multipart
	 * field and the 2-byte length field itself.
	 */
	private int putLength(int writeSize) {
		if (altHeader) {
			buffer.putShort(54, (short) 0);
			buffer.putInt(56, writeSize + 6);
			return 6;
		} else {
			buffer.putShort(54, (short) (writeSize + 2));
			return 2;
		}
	}
	
	/**
	 * Returns the bytes written, including the 8-byte prefix on the first packet.
	 */
	private int putLobData() throws IOException {
		int size = 0;
		if (altHeader) { // for large lobs
			buffer.position(60);
		} else {        // for ordinary lobs
			buffer.position(56);
		}
		
		// only in the first packet of the lob
		if (needLength) {
			// This zero 8-byte prefix is written only once per LOB, because needLength stays false
			// across later packets.
			buffer.putLong(0);
			needLength = false;
			size += 8;
		}
		// At most maxSize() LOB bytes are written per packet, which is 64000 in the ordinary case.
		int x = lob.write(buffer, maxSize(), charSet);
		lobBytesSent += x;
		return size + x;
	}
	
	/**
	 * While the LOB is not finished, the receive state returns to this same instance through an
	 * elicit-data substate.
	 */
	private TDParcelState returnToController() {
		StatementReceiveState receiveState;
		receiveState = new StatementReceiveState(controller);
		if (!eof) {
			// come back to this state to send more Lob data
			receiveState.setHistoricalState(new ReceiveElicitDataReceivedSubState(receiveState, this));
		}
		return receiveState;
	}
	
	/**
	 * Finds the LOB registered under lobToken, starting from the current parameter set and moving
	 * forward.
	 */
	private Lob initLob() throws JDBCException
	{
		PreparedStatement p = (PreparedStatement) controller.getStatement();
		// find the correct lob and return it
		lob = null;
		// When no parameter sets remain, the scan rewinds to the first set.
		if (p.getParameterProperties().numberOfParamSetsLeft() == 0) { // starting from index zero
			p.getParameterProperties().resetParameterSetIndex();
		}
		
		while (lob == null && p.getParameterProperties().getParameterSet() != null) {
			// remove() consumes the entry, so a token's LOB can be found only once. On a miss, the
			// parameter-set index moves to the next set.
			lob = (Lob) p.getParameterProperties().getParameterSet().getDeferredLobs().remove(new Integer(lobToken));
			if (lob == null) {
				p.getParameterProperties().setNextParameterSet();	
			}
		}
		// TJ312 is thrown when no remaining parameter set holds this token.
		if (lob == null) {
			throw ErrorFactory.makeDriverJDBCException("TJ312", "LobSendState: No LOB found for token " + lobToken);
		}
		
		// initialize the alternate header value and max length of data packet
		altHeader();
		return lob;
	}
	
	private void altHeader() {
		if (lob.length() > 64000) {
			this.altHeader = true;
		}
		altHeader = false; // the alternate header is always turned off
	}
	
	/**
	 * Get the maximum length of data that each packet can hold
	 */
	private int maxSize() {
		if (altHeader) {
			return 1024000;
		} else {
			return 64000;
		}
	}
	
	/**
	 * Send an abort message to the database 
	 */
	private TDParcelState sendAbort(JDBCException e) throws JDBCException {
		log.debug("LOBSendState: Sending an Abort Message");
		StatementAbortState abortState = new StatementAbortState(controller);
		// tell the abort state that this is from unsolicited lob data
		abortState.setUCAbort(true);

		// store the exception in the controller
		controller.setStoredException(e);
		return abortState;
	}
}
