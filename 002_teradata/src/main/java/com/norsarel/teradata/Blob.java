package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.TDSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 The <code>Blob</code> class wraps the driver's BLOB implementation and
 exposes its bytes and locator through the <code>java.sql.Blob</code>
 interface. */
public class Blob implements java.sql.Blob
{
   // Underlying driver BLOB
   private  com.norsarel.teradata.interfaces.Blob blob;



   // Public Methods

   /**
    Returns a Blob object */
   public Blob (final com.norsarel.teradata.interfaces.Blob ablob)
   {
      // No null check is made, so a null argument only fails, with a NullPointerException, on the
      // first delegated call. This field is the wrapper's only state, so the token, the locator
      // and the stale flag all live in the wrapped object.
      blob = ablob;
   }


   /**
    Gets the BLOB value designated by this Blob as a stream
    @return A stream containing the BLOB data */
   public InputStream getBinaryStream () throws SQLException
   {
      return blob.getBinaryStream ();
   }


   /**
    Gets all or part of the BLOB designated by this Blob.

    @param start Starting point to copy from in the BLOB
    @param length  Number of bytes to copy

    @return The byte content of the BLOB */
   public byte[] getBytes (
      final long start,
      final int  length) throws SQLException
   {
      // Positions follow the java.sql.Blob rule that the first byte is at 1. Nothing is
      // range-checked here, so errors for a bad start or length come from the wrapped object.
      return blob.getBytes (start, length);
   }


   /**
    Returns the length of a <code>Blob</code>.

    @return The length of the <code>Blob</code> in bytes */
   public long length () throws SQLException
   {
      return blob.length ();
   }


   /**
    Determines the byte position in the Blob designated by this Blob at
    which pattern begins.

    @param pattern  The byte array to search for
    @param start    The position in the Blob to begin searching from

    @return The byte position of pattern in this Blob Data object */
   public long position (
      final byte[] pattern,
      final long   start) throws SQLException
   {
      return blob.position (pattern, start);
   }


   /**
    Determines the byte position in the Blob designated by this Blob at
    which the given Blob pattern begins.

    @param pattern  The BLOB to search for
    @param start    The position in the Blob to start the search from

    @return The byte position of where the pattern begins */
   public long position (
      final java.sql.Blob pattern,
      final long          start) throws SQLException
   {
      // The result is passed back unchanged from the wrapped object, including its value for no
      // match.
      return blob.position (pattern, start);
   }


   //
   // All the methods below are extensions to the JDBC specification.
   //

   /**
    Returns the blob token
    @return The BLOB token */
   public int getToken ()
   {
      return blob.getToken ();
   }


   /**
    Sets the BLOB token */
   public void setToken (final int lToken)
   {
      blob.setToken (lToken);
   }


   /**
    Returns a byte array containing the locator

    @return The byte array containing the locator */
   public byte[] getLocator ()
   {
      return blob.getLocator ();
   }


   /**
    Sets the BLOB */
   public void setBLob (final com.norsarel.teradata.interfaces.Blob lob)
   {
      // Swapping the wrapped object also swaps the token, locator and stale flag seen through this
      // wrapper, since none of them are kept here. This is public, unlike Clob.setClob.
      blob = lob;
   }


   /**
    @return The BLOB associated with this Blob instance
    @exclude */
   public com.norsarel.teradata.interfaces.Blob getBlob ()
   {
      // Returns the same reference that is held here, so changes made through it show through this
      // wrapper as well.
      return blob;
   }


   /**
    Refreshes the blob's locator.

    @param session         Current session
    @param current_op_seq  Current request sequence number

    @exception SQLException An error has occurred

    @exclude */
   public void refreshLocator (
      final TDSession session,
      final int       current_op_seq) throws SQLException
   {
      // The refresh happens on the wrapped object itself, so any holder of that object obtained
      // from getBlob sees the new locator too.
      blob.refreshStaleLocator (session, current_op_seq);
   }


   /**
    Identifies whether the blob object's locator is stale.
    @exclude */
   public boolean isLocatorStale ()
   {
      return blob.locatorIsStale ();
   }



   // Methods that implement the JDBC specification
   // ------------------------------------------------------------

   /**
    Writes the byte list to the blob

    @param pos    Position to write to in the Blob object
    @param bytes  Array of bytes to write to the BLOB value

    @return The result of the underlying BLOB write */
   public int setBytes (final long pos,
                        final byte[] bytes) throws SQLException
   {
      return blob.setBytes (pos, bytes);
   }


   /**
    Writes the byte list to the Blob

    @param pos    Position to write to in the Blob object
    @param bytes  Array of bytes to write to the Blob value
    @param start  Position to move to in the byte list
    @param len    Length of bytes to write from the byte list

    @return The result of the underlying BLOB write */
   public int setBytes (
      final long   pos,
      final byte[] bytes,
      final int    start,
      final int    len)  throws SQLException
   {
      // pos is a 1-based BLOB position, while start indexes the array. For example, setBytes(1,
      // bytes, 2, 3) writes bytes[2] to bytes[4] into BLOB positions 1 to 3.
      return blob.setBytes (pos, bytes, start, len);
   }


   /**
    An OutputStream that you can use to write bytes to the
    Blob value that this Blob object represents.

    @param pos The position in the stream to start writing to.

    @return The stream from the underlying BLOB */
   public OutputStream setBinaryStream (final long pos) throws SQLException
   {
      return blob.setBinaryStream (pos);
   }


   /**
    Truncates the Blob value that this Blob object designates
    to be length bytes in length.

    @param len The length in bytes to truncate the Blob value to. */
   public void truncate (final long len) throws SQLException
   {
      blob.truncate (len);
   }


   /**
    The locator is released by the database when the transaction ends; this
    object holds nothing else to release. */
   public void free () throws SQLException
   {
   }


   /**
    Gets part of the BLOB as a stream: length bytes from position pos (the first
    byte is at 1). */
   public InputStream getBinaryStream (final long pos,
                                       final long length) throws SQLException
   {
      return new java.io.ByteArrayInputStream (blob.getBytes (pos, (int) length));
   }

}  // public class Blob
