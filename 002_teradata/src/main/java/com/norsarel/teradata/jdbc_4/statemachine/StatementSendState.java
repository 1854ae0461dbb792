/*
 * Builds and sends one request packet for a statement, then hands control to a receive state.
 * action() encodes the query in the session character set and sizes the request to choose between
 * standard and alternate-header parcel classes. It then adds the options, request-text, subclass,
 * set-position and response parcels in that order, sends the packet and returns the next state.
 * The altHeader and bufferSize fields set by altHeaderRequired are read by every init step, so
 * that check must run before initPacket and the parcel builders.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.parcel.BigKeepResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.BigResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicRequestParcel;
import com.norsarel.teradata.jdbc_4.parcel.IndicRequestParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.KeepResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.KeepResponseParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.OptionsParcel;
import com.norsarel.teradata.jdbc_4.parcel.OptionsParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcelAltHeader;
import com.norsarel.teradata.jdbc_4.parcel.SetPositionParcel;
import com.norsarel.teradata.jdbc_4.parcel.SetPositionParcelAltHeader;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.UnsupportedEncodingException;

public class StatementSendState extends SendState {
    /**
     * Encoded query bytes, set by action; used both to size the packet and as the request parcel's
     * text.
     */
    protected byte[] text;

    /**
     * Estimated byte size of the outgoing request, including the 12 extra bytes when altHeader is
     * on.
     */
    protected int bufferSize = 0;
    /**
     * When true, the packet and every parcel use their alternate-header variants and the larger
     * 1048500-byte limit.
     */
    protected boolean altHeader = false;

    /**
     * Constructor
     */
    public StatementSendState(StatementController controller){
        super(controller);
    }

    /**
     * Builds and sends the request packet, then hands over to the receive state.
     */
    public TDParcelState action() throws JDBCException{
        String  charSet = controller.getSession().getCharSet();

        //  The text is converted to a byte array to determine packet size.
        text = convertQueryToBytes(controller.getQuery(), charSet);

        // Reads text.length, so it must follow the encoding step; it throws before any packet
        // exists when the request is too large.
        altHeaderRequired(charSet);

        //  Initialize the request packet and each parcel to add to send packet
        initPacket();

        initOptions(charSet, controller.getMode(), controller.getLobSelect());
        initIndic(charSet);
        initSubclassParcels();
        initSetPosition();
        initRsp(charSet);

        sendPacket();

        return returnToController();
    }

    protected void initPacket() throws JDBCException{
        //  Create the packet
        if(altHeader){
            // Alternate-header packets are sized to the computed bufferSize; standard ones use the
            // parent's default sizing.
            super.initPacket(bufferSize);
        }else{
            super.initPacket();
        }

        packet.setLANKind((byte)5);
        packet.setRequestNumber(controller.getSession().getRequestNum ());

        // The request number comes from the session, and both the controller and the statement
        // record that same value.
        controller.setCurrentRequestNumber(packet.getRequestNumber());
        controller.getStatement().setCurrentRequestNumber(packet.getRequestNumber());
    }

    protected void initOptions(String charSet,
                               byte mode,
                               byte lobSelect) throws JDBCException{

        //  Options parcel must be added to packet
        OptionsParcel options =  null;

        if(altHeader){
            options = new OptionsParcelAltHeader(charSet, controller.getSession());
        }else{
            options = new OptionsParcel(charSet, controller.getSession());
        }

        // The settings below are applied only when the session reports the matching capability;
        // otherwise the parcel keeps its constructed values.
        options.setDBCFunction(mode);

        if(controller.getSession().isLobSupported()){
            options.setLobSelect(lobSelect);
            options.setClobTranslate((byte)0x55);
            options.setRequestMode((byte)0x4d);
            options.setReturnStatementInfo(controller.getSession().isStatementInfoSupported());
        }
        if(controller.getSession().isLargeDecimalAndBigIntSupported()){
            options.setMaxDecimalPrecision(controller.getSession().getMaxDecimalPrecision());
        }
        if(controller.getSession().areAPHResponsesSupported()){
            options.setAPHResponses((byte)0x59);
        }

        //  generated keys
        if(controller.getStatement().getGeneratedKeys() != null
           && controller.getStatement().getGeneratedKeys().returnsColumn()){
            // Generated keys that return a column get one type code. Any other non-null key
            // setting gets the other code. A null setting leaves the type untouched.
            options.setGenKeyType((byte)0x43);   //General column type
        }

        else if(controller.getStatement().getGeneratedKeys() != null){
            options.setGenKeyType((byte)0x52);
        }

        //dynamic result sets
        if(controller.getSession().dynamicResultSetsSupported()){
            options.setDynamicResultSetAllowed(true);
            options.setSPReturnResult((byte)0);
        }

        packet.addParcel(options);
    }

    protected void initIndic(String charSet) throws JDBCException{
        //  The request parcel must be added to packet

        IndicRequestParcel reqPcl = null;

        if(altHeader){
            reqPcl = new IndicRequestParcelAltHeader(charSet, log);
        }else{
            reqPcl = new IndicRequestParcel(charSet, log);
        }

        //  Use the local version of text, not the one in the controller
        reqPcl.setRequestText(text);
        packet.addParcel(reqPcl);
    }

    protected void initSubclassParcels() throws JDBCException{
        //  Can be overridden in subclass
    }

    protected void initSetPosition() throws JDBCException{
        if(controller.usePositioning()){
            SetPositionParcel setPosition = null;

            if(altHeader){
                setPosition = new SetPositionParcelAltHeader(log);
            }else{
                setPosition = new SetPositionParcel(log);
            }
            packet.addParcel(setPosition);
        }
    }

    protected void initRsp(String charSet)
                                      throws JDBCException{
        ResponseParcel rsp = null;

        // With APH responses, the Big variants are used whatever altHeader says, with a 1048500
        // maximum. Without them, getResponseParcel picks by keep-response and header mode, capped
        // at 65104.
        if(controller.useKeepResponse() && controller.getSession().areAPHResponsesSupported()){
            rsp = new BigKeepResponseParcel(charSet, log);
            rsp.setMaxMsgSize(1048500);
        }else if(controller.getSession().areAPHResponsesSupported()){
            //  Always request the largest possible response
            rsp = new BigResponseParcel(charSet, log);
            rsp.setMaxMsgSize(1048500);
        }else{
            //  Always request the largest possible response
            rsp = getResponseParcel(charSet);
            rsp.setMaxMsgSize(65104);
        }
        packet.addParcel(rsp);
    }

    /**
     * Chooses among four response parcel classes by two flags: keep-response versus plain, and
     * alternate versus standard header.
     */
    private ResponseParcel getResponseParcel(String charSet){
        ResponseParcel rsp = null;
        if(controller.useKeepResponse()){
            if(isAltHeader()){
                rsp = new KeepResponseParcelAltHeader(charSet, log);
            }else{
                rsp = new KeepResponseParcel(charSet, log);
            }
        }
        else{
            if(isAltHeader()){
                rsp = new ResponseParcelAltHeader(charSet, log);
            }else{
                rsp = new ResponseParcel(charSet, log);
            }
        }
        return rsp;
    }

    /**
     * Subclasses can override this to hand off to a different receive state.
     */
    protected TDParcelState returnToController() {
        return new StatementReceiveState(controller);
    }

    /**
     * The send state does not handle incoming parcels.
     */
    public TDParcelState action(Parcel parcel) throws JDBCException {
        //  empty
        return null;
    }

    protected StatementController getController() {
        return controller;
    }

    protected TDPacket getPacket() {
        return packet;
    }

    /**
     * Adds fixed overhead, the session's options parcel length and the text length. For example,
     * if the sum is 70000 and the session supports APH, altHeader turns on and bufferSize becomes
     * 70012, which passes. If APH is unsupported, it stays 70000, exceeds 65104 and throws.
     */
    protected void altHeaderRequired(String charSet) throws JDBCException{
        //verify that the query can be sent in one packet

        //  fixed packet and parcel overhead, options parcel and request text bytes
        bufferSize = 52 + OptionsParcel.standardOptionsParcelLength(controller.getSession()) +
                          6 + 4 +
                          text.length;
        // The switch happens only when the standard limit is exceeded, so small requests always
        // keep the standard header.
        if(bufferSize > 65104 && controller.getSession().isAphSupported()){
            altHeader = true;
            bufferSize += 12;
        }
        log.debug("USING ALTHEADER : " + altHeader);
        log.debug("Buffer size needed is: " + bufferSize);
        if(checkExceedsMsgLimit()){
            // The reported limit matches the header mode that was chosen, so the message shows the
            // ceiling that was actually exceeded.
            throw ErrorFactory.makeDriverJDBCException("TJ313", bufferSize, (altHeader) ? 1048500 : 65104);
        }
    }

    protected boolean isAltHeader(){
        return altHeader;
    }

    protected void setAltHeader(boolean b){
        altHeader = b;
    }

    protected void setBufferSize(int size){
        bufferSize = size;
    }

    protected int getBufferSize(){
        return bufferSize;
    }

    /**
     * A request exactly at the limit is accepted, since both comparisons are strict.
     */
    protected boolean checkExceedsMsgLimit(){
        if(altHeader && bufferSize > 1048500){
            return true;
        }else if(!altHeader && bufferSize > 65104){
            return true;
        }else
          return false;
    }

    /**
     * An unknown character set name is turned into a driver exception that carries the encoding
     * error's message. A null query makes getBytes throw NullPointerException.
     */
    protected byte[] convertQueryToBytes(String query, String charSet) throws JDBCException{
        byte[] text = null;
        try{
            text = query.getBytes(charSet);
        }catch(UnsupportedEncodingException e){
            throw ErrorFactory.makeDriverJDBCException("TJ309", e.getMessage());
        }
        return text;
    }
}
