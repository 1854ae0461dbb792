/*
 * Decodes an assign-response parcel from a packet stream. It reads flavor and length at the parcel
 * start, jumps to a fixed offset, then reads the release text, version text and a short host ID,
 * decoding text in the given character set.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public class AssignRspParcel extends Parcel
{

   private String dbmsVersion;
   private String dbmsRelease;
   private short hostID;

   public AssignRspParcel(Log log)
   {
      super(log);
   }

   public AssignRspParcel(TDPacketStream stream, Log log) throws SQLException
   {
      // Decodes the text fields as ASCII.
      this(stream, "ASCII", log);
   }

   public AssignRspParcel(TDPacketStream stream, String strCharSet, Log log)
         throws SQLException
   {
      super(strCharSet, log);

      // Saved so the jump below is measured from the parcel start, not the current stream
      // position.
      flavorPosition = stream.position();

      setFlavor(stream.getShort());
      setLength(stream.getShort());

      // Skips the bytes between the length field and the release field.
      stream.position(flavorPosition + 76);

      dbmsRelease = stream.getString(6, getCharSetName());
      dbmsVersion = stream.getString(14, getCharSetName());
      hostID = stream.getShort();

   }

   public String getDBSRelease()
   {
      return dbmsRelease.trim();
   }

   public String getDBSVersion()
   {
      return dbmsVersion.trim();
   }

   public short getHostID()
   {
      return hostID;
   }

}
