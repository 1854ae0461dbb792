package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.ErrorMessage;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Writer that appends characters to the end of the wrapped Clob. Each write goes straight through,
 * which is why flush has nothing to do.
 */
public class ClobWriter extends Writer {
   private com.norsarel.teradata.jdbc_4.Clob clob;

   public ClobWriter(com.norsarel.teradata.jdbc_4.Clob clob) {
      this.clob = clob;
   }

   /**
    * Nothing is buffered, so there is nothing to flush.
    */
   public void flush() {
   }

   /**
    * Close the stream.  Once a stream has been closed, further write()
    * invocations will cause an IOException to be thrown.  Closing a
    * previously-closed stream has no effect.
    */
   public void close() {
      clob = null;
   }

   /**
    * Write a single character.
    *
    * @param c  the character to be written.
    * @exception  IOException  If an I/O error occurs
    */
   public void write(char c) throws IOException {
      // Writer.write(char[]) passes the one-element array on as write(cbuf, 0, 1).
      this.write(new char[] { c });
   }

   /**
    * Write a portion of an array of characters.
    *
    * @param  cbuf  Array of characters
    * @param  off   Offset from which to start writing characters
    * @param  len   Number of characters to write
    * @exception  IndexOutOfBoundsException  Implementations should throw this
    *     exception when <tt>off</tt> &lt; 0, or <tt>len</tt> &lt; 0, or
    *     <tt>off + len</tt> &gt; <tt>cbuf.length</tt>.
    * @exception  IOException  If an I/O error occurs
    */
   public void write(char[] cbuf, int off, int len) throws IOException {
      if (clob == null){
         throw new IOException(ErrorMessage.messages.getString("TJ550"));
      }

      try {
         // The String constructor throws IndexOutOfBoundsException for a bad off/len range, before
         // anything reaches the Clob.
         StringReader sr = new StringReader(new String(cbuf, off, len));
         // Clob positions start at 1, so length()+1 appends right after the last character.
         clob.writeStream(clob.length()+1, sr, len);
      } catch (SQLException e) {
         throw new IOException(e.getErrorCode() + ": " + e);
      }
   }
}
