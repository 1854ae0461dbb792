package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.ParcelFactory;
import com.norsarel.teradata.jdbc_4.parcel.ParcelStream;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoParcel;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Represents a TDPacket: a 52 byte LAN header followed by the parcel data in
 * a buffer.
 */
public class TDPacket
{

   /**
    * A TDPacket is made up of a 52 byte LAN Header and a data buffer
    */
   private LanHeader lanHeader;

   private Parcel lnkParcel;

   /**
    * Buffer
    */
   private TDPacketStream buffer;

   /**
    * Log
    */
   protected Log log;

   /**
    * ParcelFactory is used to extract parcels from TDPacket
    */
   private ParcelFactory parcelFactory;

   /**
    * Creates a packet backed by a buffer of the given size.
    * 
    * @param p_maxRequestSize
    *           Size of the packet being built
    * @param log
    *           Log
    */
   public TDPacket(int p_maxRequestSize, Log log)
   {
      this.log = log;
      lanHeader = new LanHeader(log);
      buffer = TDPacketStreamFactory.getStreamFactory().getStream(
            p_maxRequestSize, this.log);
   }

   /**
    * Sets the buffer to the payload
    * 
    * @param buffer
    *           Buffer
    */
   public void setBuffer(TDPacketStream buffer)
   {
      this.buffer = buffer;
   }

   /**
    * Returns the buffer
    * 
    * @return buffer
    */
   public TDPacketStream getBuffer()
   {
      return buffer;
   }

   /**
    * Generate a new LAN header
    */
   public void newLanHeader()
   {
      // Replaces the header, dropping the message length added up by earlier addParcel calls.
      lanHeader = new LanHeader(log);
   }

   /**
    * Adds len to the LAN message length
    * 
    * @param len
    *           amount to add
    */
   public void addToMsgLength(int len)
   {
      lanHeader.addToMsgLength(len);
   }

   /**
    * Positions the buffer just past the 52 byte LAN header
    */
   public void setInitParcelPosition()
   {

      // Parcels start at offset 52, just past the LAN header; toStream later writes the header
      // into bytes 0-51.
      buffer.position(52);

   }

   /**
    * Adds the provided parcel to the LAN message
    * 
    * @param p
    * @throws JDBCException
    */
   public void addParcel(Parcel p) throws JDBCException
   {

      // The header's message length must grow by each parcel's length, since toStream limits the
      // buffer to 52 plus that length. A parcel added without counting it would be cut off.
      buffer.putStream(p.toStream());
      int len = p.getLength();
      lanHeader.addToMsgLength(len);

   }

   /**
    * Prepares the packet for reading parcels. An existing factory is reused and only its character
    * set changes.
    */
   public void initParcelFactory(String strCharSet) throws SQLException
   {
      if (null == parcelFactory)
      {
         parcelFactory = new ParcelFactory(log, strCharSet);
      } else
      {
         parcelFactory.setCharSetName(strCharSet);
      }
      // The header is built from the buffer before the position moves to offset 52, where the
      // factory reads the first parcel.
      lanHeader = new LanHeader(buffer, log);
      setInitParcelPosition();
      parcelFactory.setTDPacket(this);
   }

   /**
    * initParcelFactory must be called first; until then parcelFactory is null and this and the
    * reading methods below fail.
    */
   public void setParcelFactoryPrepInfo(PrepInfoParcel prepInfoParcel)
   {
      parcelFactory.setPrepInfo(prepInfoParcel);
   }

   public PrepInfoParcel getParcelFactoryPrepInfo()
   {
      return parcelFactory.getPrepInfo();
   }

   /**
    * Returns the next parcel in the TDPacket
    * 
    * @return next parcel in the TDPacket
    * @throws SQLException
    */
   public Parcel nextParcel() throws SQLException
   {
      return parcelFactory.nextParcel();
   }

   public Parcel scanForEndParcel(boolean first) throws SQLException
   {
      return parcelFactory.scanForEndStatementParcel(first);
   }

   public int nextParcelPeek()
   {
      return parcelFactory.nextParcelPeek();
   }

   public int getCurrentPosition()
   {
      return parcelFactory.getCurrentPosition();
   }

   public void skipParcel(int length)
   {
      parcelFactory.skipParcel(length);
   }

   public ParcelStream nextParcelStream()
   {
      return null;
   }

   /**
    * Writes the LAN header into the buffer and returns the buffer limited to
    * the header plus the message length
    * 
    * @throws JDBCException
    */
   public TDPacketStream toStream() throws JDBCException
   {
      // The header is written last, over bytes 0-51, because its message length is only final once
      // every parcel is added.
      buffer.position(0);
      buffer.putStream(lanHeader.toStream());
      // Rewind so a reader of the returned buffer starts at the header.
      buffer.position(0);
      // Example: a message length of 100 gives a limit of 152, so any bytes past the last parcel
      // are left out.
      buffer.limit(52 + lanHeader.getMsgLength());
      return buffer;
   }

   /**
    * Returns the LAN message length
    * 
    * @return LAN message length
    */
   public int getLanMsgLength()
   {
      return lanHeader.getMsgLength();
   }

   /**
    * Returns the sessionNumber
    * 
    * @return session number
    */
   public int getLANSessionNumber()
   {
      return lanHeader.getSessionNo();
   }

   public void setLANClass(byte msgType)
   {
      lanHeader.setMsgType(msgType);
   }

   public void setLANKind(byte kind)
   {
      lanHeader.setKind(kind);
   }

   /**
    * Returns the request number
    * 
    * @return request number
    */
   public int getRequestNumber()
   {
      return lanHeader.getRequestNo();
   }

   /**
    * Sets the byteVar field of the LAN
    * 
    * @param byteVar
    *           value
    */
   public void setByteVar(byte byteVar)
   {
      lanHeader.setByteVar(byteVar);
   }

   /**
    * Sets the session number
    * 
    * @param sessionNumber
    */
   public void setSessionNumber(int sessionNumber)
   {
      lanHeader.setSessionNo(sessionNumber);
   }

   /**
    * Sets the request number
    * 
    * @param requestNumber
    */
   public void setRequestNumber(int requestNumber)
   {
      lanHeader.setRequestNo(requestNumber);
   }

   /**
    * Sets the host character set
    * 
    * @param charSet
    *           character set byte value
    */
   public void setHostCharSet(byte charSet)
   {
      lanHeader.setHostCharSet(charSet);
   }

   public byte getHostCharSet()
   {
      return lanHeader.getHostCharSet();
   }

   /**
    * Sets the authentication value
    * 
    * @param authenticaion
    */
   public void setAuthentication(long authenticaion)
   {
      lanHeader.setAuthentication(authenticaion);
   }

   /**
    * Returns authentication
    * 
    * @return authentication
    */
   public long getAuthentication()
   {
      // The header gives authentication as bytes; this reads a long from offset 0.
      return ByteConverter.getLong(lanHeader.getAuthentication(), 0);
   }

   /**
    * Clears out the buffer
    */
   public void clear()
   {
      // Only the buffer is cleared; the LAN header and its message length stay until newLanHeader
      // is called.
      buffer.clear();
   }

   /**
    * @return the encryption setting for this TDPacket
    */
   public boolean getEncryption()
   {
      return lanHeader.getEncryption();
   }

   /**
    * Marks the LAN header as encrypted
    */
   public void setEncrypted()
   {
      lanHeader.setEncrypted();
   }

   /**
    * sets the classtype for the LAN Header
    * 
    * @param type
    */
   public void setClassType(byte type)
   {
      lanHeader.setClassType(type);
   }

   /**
    * is there a transaction in the packet
    * 
    * @return true if the LAN Header has a transaction flag set
    */
   public boolean inTransaction()
   {
      return lanHeader.inTransaction();
   }
}
