/*
 * Builds and sends a continuation request, such as a fetch of more rows, for a statement whose
 * first response was already read by a StatementReceiveState. action() clears that receive state's
 * return state and builds the packet in a fixed order: the header carrying the receive state's
 * request number, then an optional row-position parcel, then one response parcel. It then sends
 * the packet and returns the receive state, so the controller's loop reads the reply next. The
 * setters must be called before action() to affect positioning.
 */
package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.parcel.BigKeepResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.KeepResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.ResponseParcel;
import com.norsarel.teradata.jdbc_4.parcel.RowPositionParcel;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * This class is used to issue requests like "Fetch" (which fetch additional
 * rows after a SELECT statement).
 *
 */

public class StatementContinueState extends SendState {
    private StatementReceiveState receiveState;
    /**
     * -1 means no positioning; initRowPosition then adds no RowPositionParcel.
     */
    private long desiredRowNumber  = -1;
    private int desiredStatementNumber = 0;

    /**
     * This creates the callback state, and links the request object with the 
     * original receive state (so request is able to fetch additional data for
     * the corresponding statement).
     */
    public StatementContinueState(StatementController con,
                                  StatementReceiveState state)
    {
        super(con);
        this.receiveState = state;    
        log.debug("StatementContinueState constructor this="+this);
    }

    public void setDesiredRowNumber(long desired)
    {
       log.debug("StatementContinueState.setDesiredRowNumber old=" + 
                 desiredRowNumber + " new=" + desired + " this=" + this);
       this.desiredRowNumber = desired;
    }

    public void setDesiredStatementNumber(int desired)
    { 
        log.debug("StatementContinueState.setDesiredStatementNumber old=" + 
                  desiredStatementNumber + " new=" + desired + " this=" + this);
        this.desiredStatementNumber = desired;
    }

    public TDParcelState action() throws JDBCException
    {
       log.debug("StatementContinueState.action this=" + this);
       // Drops any return state left from the previous receive, so only what the new response sets
       // is followed.
       receiveState.setReturnState(null);
       initPacket();
       initRowPosition();
       initRsp(controller.getSession().getCharSet());
       sendPacket();

       return(receiveState);
    }

    public TDParcelState action(Parcel p) throws JDBCException
    {
        return(null);
    }

    protected void initPacket() throws JDBCException
    {
        super.initPacket();
        packet.setLANKind((byte) 6);
        // Reuses the request number last read by the receive state, so this packet continues that
        // same request.
        packet.setRequestNumber(receiveState.getRequestNum());
    }

    protected void initRowPosition() throws JDBCException
    {
      // For example, row 100 with statement 1 adds a RowPositionParcel for that row; at the
      // default -1 the packet has no positioning parcel. The statement number is cast to short.
      if (desiredRowNumber != -1)
      {
          packet.addParcel(new RowPositionParcel((short)desiredStatementNumber, 
                                                 desiredRowNumber, log));
      }
    }

    protected void initRsp(String charSet) throws JDBCException
    {
        ResponseParcel rsp;

        // Large responses are only requested when the session supports APH responses
        if (controller.useKeepResponse() && 
            controller.getSession().areAPHResponsesSupported())
        {
           rsp = new BigKeepResponseParcel(charSet, log);
           rsp.setMaxMsgSize(1048500);
        }
        else
        {
           // Without APH support, a keep-response parcel is still chosen when the controller uses
           // keep responses, but both branches get the smaller message size limit.
           if (controller.useKeepResponse())
           {
              rsp = new KeepResponseParcel(charSet, log);
           }
           else
           {
              rsp = new ResponseParcel(charSet, log);
           }
           rsp.setMaxMsgSize(65104);
        }
        packet.addParcel(rsp); 
    }

    public StatementReceiveState getReceiveState()
    {
        return(receiveState); 
    }

}
