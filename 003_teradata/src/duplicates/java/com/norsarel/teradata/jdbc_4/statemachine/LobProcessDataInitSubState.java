package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ifsupport.LobStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.FailureParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.Errors;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * This subclass of the response processing state machine is
 * created after sending the Lob index in the materialize LOB 
 * request and processes the first parcels received in response
 * to that request.
 * 
 * The LOB data itself is handled by LobProcessDataSubState.
 */

public class LobProcessDataInitSubState implements TDParcelState
{
    private StatementReceiveState compositeState;
    private LobReceiveController controller;
    private LobStream lobStream = null;
    
    /** If this is the first stream processing in this particular BLOB */
    private boolean firstTime = true;
    
    /** Length of the BLOB */
    private long blobLength;
    
    /** Number of bytes currently read from the server */
    private long bytesRead = 0;
    
    protected Log log;

    public LobProcessDataInitSubState(StatementReceiveState r)
    {
        compositeState = r;
        controller = (LobReceiveController)compositeState.getController();
        log = controller.getSession().getLog();
    }
    
    /**
     * Processes the next parcel and returns the next sub state.
     */
    public TDParcelState action() throws SQLException
    {
        TDParcelState s = null;
        Parcel p = compositeState.getNextParcel();

        if (p != null)
        {
            log.debug("Event flavor: " + p.getFlavor());
            log.debug("StatementState: " + controller.getStatement().getState());
            switch (p.getFlavor())
            {
               case 8: // MultiPartRecord
                   int pos = controller.packet.nextParcelPeek();

                   // Skip parcels until the next multipart record (0x90) or the end of the packet
                   while (pos != 0x90 && pos != -1)
                   {
                       if (compositeState.getNextParcel() == null)
                       {
                           log.error("Parcel state exception: " + pos);
                           throw ErrorFactory.makeDriverJDBCException("TJ305", pos);
                       }
                       pos = controller.packet.nextParcelPeek();
                   }
                    
                   s = new LobProcessDataSubState(compositeState);
                   break;
               case 9: //FAILURE
                   FailureParcel fp = (FailureParcel)p;
                   log.debug("Failure parcel received: " + fp.getMsg());
                   switch (controller.getStatement().getState())
                   {
                       case 9:
                           controller.getStatement().setState(11);
                           compositeState.setPacketInUse(false);
                           break;

                       case 10:
                           controller.getStatement().setState(11);
                           compositeState.setPacketInUse(false);
                           controller.setStoredException(ErrorFactory.makeDriverJDBCException("TJ057"));
                           break;

                       default:
                           throw new JDBCException("[NCR] [Teradata DBMS] : " + fp.getMsg(), Errors.getSQLState(fp.getCode()), fp.getCode());
                   }
                   break;
                case 49: //ERROR
                    ErrorParcel ep = (ErrorParcel)p;
                    log.debug("Error parcel received: " + ep.getMsg());
                    throw new JDBCException("[NCR] [Teradata DBMS] : " + ep.getMsg(), Errors.getSQLState(ep.getCode()), ep.getCode());

               default:
                   // Unexpected Flavor/Event combination
                   log.error("Parcel state exception: " + p.getFlavor());
                   throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(p.getFlavor()));
            }
        }
        else 
        {
            log.error("Parcel state exception: parcel is null");
            throw ErrorFactory.makeIoJDBCException("TJ330", "LobProcessDataInitSubState",
                controller.getNetworkIO(),  null, log);

        }
        return s;
    }//action()

    public TDParcelState action(Parcel p)	throws JDBCException
    {
        return null;
    }
}
