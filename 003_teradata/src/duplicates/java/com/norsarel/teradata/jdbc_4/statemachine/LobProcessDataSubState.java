package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.ifsupport.LobBuffer;
import com.norsarel.teradata.jdbc_4.ifsupport.LobStream;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.ErrorParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.Errors;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * This subclass of the response processing state machine
 * is created after sending the Lob index in the materialize LOB 
 * request and processes the parcels (usually 1 MultiPart parcel)
 * received in response to that request.
 * 
 * Any data is appended to a LobBuffer attached to the controller's
 * LobStream so that it can be accessed by the Clob/Blob interface methods.
 * 
 */
public class LobProcessDataSubState implements TDParcelState
{
   private StatementReceiveState compositeState;
   private LobReceiveController controller;
   private LobStream lobStream = null;

   /**
    * True if the length field of the parcel has already been read
    */
   private boolean bLengthRead = false;
   
   private boolean bNullIndicatorRead = false;

   /**
    * Length of the BLOB
    */
   private long blobLength;

   /**
    * Number of bytes currently read from the server
    */
   private long bytesRead = 0;

   private LobBuffer lobData;

   protected Log log;

   public LobProcessDataSubState(StatementReceiveState r)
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
      if (controller.packet.nextParcelPeek() == 0x90)
      {
         return processMultiPartRecord();

      }
      else //Single part record.  Treat like any other parcel
      {
         return processOtherParcel();
      }
   }

   /**
    * Process a MultiPartRecord.
    * 
    * @return The next state.
    * @throws SQLException
    */
   private TDParcelState processMultiPartRecord() throws SQLException
   {
      TDParcelState s = this;
      TDPacketStream buffer = controller.packet.getBuffer();
      int startPos = controller.packet.getCurrentPosition();
      int bytesToRead = 0;
      buffer.position(startPos);

      Parcel.ParcelHeader header = Parcel.readParcelHeader(buffer, log);
      int packetSize = header.length;

      // Deal with extracting Length parameter. It should now be next parcel
      // entry but may be in subsequent parcel.
      if (log.isDebugEnabled())
      {
         log.debug("processMultiPartRecord: null indicator read = " + bNullIndicatorRead + " length read = " + bLengthRead);
      }
      if (!bLengthRead)
      {
         int prevPos = buffer.position();

         if (header.bodyLength() >= 1 && !bNullIndicatorRead)
         {
            //read null indicator
            buffer.get();
            bNullIndicatorRead = true;
         }
         if (header.bodyLength() - (buffer.position() - prevPos) >= 8)
         {
            //read length
            blobLength = buffer.getLong();
            int postPos = buffer.position();
            bytesToRead = header.bodyLength() - (postPos-prevPos);
            lobStream = controller.getLobStream();
            lobStream.setLength(blobLength);
            bLengthRead = true;
            lobData = new LobBuffer(controller, log);
            lobData.setLobLength(blobLength);
            lobStream.setBuffer(lobData);
         }
      }
      else
      {
         bytesToRead = header.bodyLength();
      }
      if (log.isDebugEnabled()){log.debug("processMultiPartRecord: packetSize=" + packetSize + " bodyLength=" + 
         header.bodyLength() + " bytesToRead=" + bytesToRead);}

         // Append the bytes of this record to the LOB buffer
         if (bytesToRead > 0)
         {
            lobData.addBufferRecord(buffer, bytesToRead);
         }

         controller.packet.skipParcel(packetSize);
         bytesRead += bytesToRead;
         if (controller.packet.nextParcelPeek() == -1)
         {
            s = new ReceivePauseSubState(compositeState, this, new StatementContinueState(compositeState.getController(), compositeState));
         }

         return s;
   }

   /**
    * Process a parcel that is not a MultiPartRecord.
    * 
    * @return The next state.
    * @throws SQLException
    */
   private TDParcelState processOtherParcel() throws SQLException
   {
      TDParcelState s = null;
      Parcel p = compositeState.getNextParcel();
      if (p != null)
      {
         log.debug("Event flavor: " + p.getFlavor());
         log.debug("StatementState: " + controller.getStatement().getState());
         switch (p.getFlavor())
         {

            case 0x0C: // End Request
               if (controller.getStatement().getState() == 5)
               {
                  controller.getStatement().setState(6);
               }
               lobData.setEndOfFile();
               break;
            case 0x91:
               s = this;
               break;
            case 0x0B: // SuccessParcel
               s = this;
               break;
            case 0x31: // ErrorParcel (LOB error raised)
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
         s = new ReceiveContinueSubState(compositeState, this);
      }
      return s;
   }//processOtherParcel

   public TDParcelState action(Parcel p) throws JDBCException
   {
      return null;
   }
}
