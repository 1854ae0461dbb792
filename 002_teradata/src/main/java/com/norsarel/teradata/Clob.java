package com.norsarel.teradata;

import com.norsarel.teradata.jdbc_4.TDSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

/**
 The Clob class provides methods for getting and setting the
 character large object information and also methods to change
 the locator which points at the Clob on the server. */
public class Clob implements java.sql.Clob
{
   // Underlying driver CLOB
   private  com.norsarel.teradata.interfaces.Clob clob;


   // Public Methods

   public Clob (final com.norsarel.teradata.interfaces.Clob aclob)
   {
      // No null check is made, so a null argument only fails, with a NullPointerException, on the
      // first delegated call.
      clob = aclob;
   }


   /**
    * Gets the <code>CLOB</code> designated by this <code>Clob</code> object
    * as a stream of ASCII bytes.
    *
    * @return The CLOB as an ASCII stream.
    * @exception SQLException if there is an error accessing the
    * <code>CLOB</code> */
   public InputStream getAsciiStream () throws SQLException
   {
      return clob.getAsciiStream ();
   }


   /**
    * Gets the <code>CLOB</code> designated by this <code>Clob</code> object as
    * a character stream.

    * @return A Reader containing the character content of the <code>Clob</code>
    * @exception SQLException if there is an error accessing the
    * <code>CLOB</code> */
   public Reader getCharacterStream () throws SQLException
   {
      return clob.getCharacterStream ();
   }


   /**
    * Retrieves the specified substring of the <code>CLOB</code> designated by
    * this <code>Clob</code> object.
    *
    * @param pos The first character of the substring to be extracted. The
    *         first character is at position 1
    * @param length The number of consecutive characters to be copied

    * @return A String that is the specified substring in the <code>CLOB</code>
    *         designated by this <code>Clob</code> object
    * @exception SQLException if there is an error accessing the
    * <code>CLOB</code> */
   public String getSubString (final long pos,
                               final int length) throws SQLException
   {
      // For example, getSubString(1, 5) returns the first five characters. No range check is made
      // here, so a position of 0 or a length past the end is reported by the wrapped object.
      return clob.getSubString (pos, length);
   }


   /**
    * Returns the number of characters in the <code>CLOB</code> value
    * designated by this <code>Clob</code> object.
    *
    * @return length of the <code>CLOB</code> in characters
    * @exception SQLException if there is an error accessing the
    * <code>CLOB</code> */
   public long length () throws SQLException
   {
      return clob.length ();
   }


   /**
    * Determines the character position at which the specified substring
    * <code>searchstr</code> appears in the <code>CLOB</code> object. The search
    * begins at position <code>start</code>.
    *
    * @param searchstr  The substring for which to search
    * @param start      The position at which to begin searching; the first
    *                   position is 1
    * @return The position at which the substring appears
    * @exception SQLException if there is an error accessing the
    * <code>CLOB</code> */
   public long position (
      final java.sql.Clob searchstr,
      final long start) throws SQLException
   {
      return clob.position (searchstr, start);
   }


   /**
    * Determines the character position at which the specified substring
    * <code>searchstr</code> appears in the <code>CLOB</code> object.  The
    * search begins at position <code>start</code>.
    *
    * @param searchstr  The substring for which to search
    * @param start      The position at which to begin searching; the first
    *                   position is 1

    * @return The position at which the substring appears
    * @exception SQLException If there is an error accessing the
    * <code>CLOB</code>. */
   public long position (
      final String searchstr,
      final long   start) throws SQLException
   {
      // The search start is 1-based. The result, including any value for no match, is returned
      // unchanged from the wrapped object.
      return clob.position (searchstr, start);
   }



   //
   // All the methods below are extensions to the JDBC specification.
   //

   void setClob (final com.norsarel.teradata.interfaces.Clob lclob)
   {
      // This is package-private, unlike Blob.setBLob, so only classes in com.norsarel.teradata can swap
      // the wrapped object. The token, locator and stale flag change with it, because this wrapper
      // stores none of its own.
      clob = lclob;
   }


   /**
    * @return The Clob object.
    * @exclude */
   public com.norsarel.teradata.interfaces.Clob getClob ()
   {
      // Returns the same reference that is held here, so changes made through it show through this
      // wrapper as well.
      return clob;
   }


   /**
    * Returns the clob token

    * @return The Clob's token. */
   public int getToken ()
   {
      return clob.getToken ();
   }


   /**
    * Sets the clob token
    * @exclude */
   public void setToken (final int lToken)
   {
      clob.setToken (lToken);
   }


   /**
    * Returns a byte array containing the locator
    * @exclude */
   public byte[] getLocator()
   {
      return clob.getLocator();
   }


   /**
    * Refreshes the clob's locator.
    *
    * @param session         Current session
    * @param current_op_seq  Current request sequence number
    * @exception SQLException A new locator cannot be retrieved
    * @exclude */
   public void refreshLocator (
      final TDSession session,
      final int current_op_seq) throws SQLException
   {
      // The new locator replaces the one in the wrapped object, not a copy, so it is what
      // getLocator returns afterwards.
      clob.refreshStaleLocator (session, current_op_seq);
   }


   /**
    * Identifies whether the clob object's locator is stale.
    * @exclude */
   public boolean locatorIsStale ()
   {
      // This is named locatorIsStale here but isLocatorStale on Blob. Both read the flag from the
      // wrapped object, so a refreshLocator on a shared wrapped object changes the answer for
      // every holder.
      return clob.locatorIsStale();
   }



   // Methods that implement the JDBC specification
   // ------------------------------------------------------------

   /**
    * Writes the given string to the <code>CLOB</code> value that this
    * <code>Clob</code> object designates at the position <code>position</code>.

    * @param position The position at which to start writing to the
    *        <code>CLOB</code> value that this <code>Clob</code> object designates.
    * @param str The string to be written to the <code>CLOB</code> value that
    *        this <code>Clob</code> designates.
    * @return The number of characters written
    * @exception SQLException if there is an error accessing the
    * <code>CLOB</code> */
   public int setString (
      final long position,
      final String str) throws SQLException
   {
      // The returned count comes straight from the wrapped object. It can be compared with
      // str.length() to detect a short write.
      return clob.setString (position, str);
   }


   /**
    * Writes <code>len</code> characters of <code>str</code>, starting at
    * character <code>offset</code>, to the <code>CLOB</code> value that this
    * <code>Clob</code> object designates.
    *
    * @param position The position at which to start writing to the
    *        <code>CLOB</code> value that this <code>Clob</code> object
    *        designates.
    * @param str The string to be written to the <code>CLOB</code> value that
    *        this <code>Clob</code> object designates.
    * @param offset The position of the first character of a substring of
    *        <code>str</code> to be written.
    * @param len The number of characters of the substring of
    *        <code>str</code> to be written.
    * @return The number of characters written. */
   public int setString (
      final long position,
      final String str,
      final int offset,
      final int len) throws SQLException
   {
      // position counts CLOB characters from 1, while offset and len select a substring of str.
      // None of the three is validated here.
      return clob.setString (position, str, offset, len);
   }


   /**
    * Returns a stream that can be used to write ASCII characters
    * out to the <code>CLOB</code> value that this <code>Clob</code> object
    * designates.

    * @param pos The position in the stream to start writing to.
    * @return An <code>OutputStream</code> that can be used to write ASCII
    *         characters out to the <code>CLOB</code> value that this
    *         <code>Clob</code> object represents. */
   public OutputStream setAsciiStream (final long pos) throws SQLException
   {
      // The stream writes ASCII bytes starting at the 1-based character position pos. Use
      // setCharacterStream for text outside ASCII.
      return clob.setAsciiStream (pos);
   }


   /**
    * Returns a character stream that can be used to write Unicode characters
    * out to the <code>CLOB</code> value that this <code>Clob</code> represents.
    *
    * @param pos The position in the stream to start writing to.
    *
    * @return A <code>Writer</code> that can be used to write Unicode
    *         characters out to the <code>CLOB</code> value that this
    *        <code>Clob</code> object represents. */
   public Writer setCharacterStream (final long pos) throws SQLException
   {
      return clob.setCharacterStream (pos);
   }


   /**
    * Truncates the <code>CLOB</code> value that this <code>Clob</code>
    * designates to have a length of <code>len</code> characters.
    *
    * @param len The length, in characters, to truncate the
    *        <code>CLOB</code> value to.
    * @exception SQLException if there is an error accessing the
    * <code>CLOB</code> */
   public void truncate (final long len) throws SQLException
   {
      // len counts characters, not bytes as in Blob.truncate, so for multi-byte text the stored
      // size can differ from len.
      clob.truncate (len);
   }


   /**
    * The locator is released by the database when the transaction ends; this
    * object holds nothing else to release. */
   public void free () throws SQLException
   {
   }


   /**
    * Gets part of the CLOB as a reader: length characters from position pos (the
    * first character is at 1). */
   public Reader getCharacterStream (final long pos,
                                     final long length) throws SQLException
   {
      return new java.io.StringReader (clob.getSubString (pos, (int) length));
   }

}  // public class Clob
