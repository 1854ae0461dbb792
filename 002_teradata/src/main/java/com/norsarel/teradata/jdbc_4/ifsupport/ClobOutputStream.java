package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.jdbc_4.Clob;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Output stream that appends bytes to the end of the wrapped Clob, decoding them as ASCII
 * characters. Nothing is buffered.
 */
public class ClobOutputStream extends OutputStream {
   private Clob clob;

   public ClobOutputStream(Clob clob) {
      this.clob = clob;
   }

   /**
    * Only drops the Clob reference, so later writes fail with IOException. Closing twice has no
    * further effect.
    */
   public void close() {
      clob = null;
   }

   /**
    * Writes the specified byte to this output stream. The general
    * contract for <code>write</code> is that one byte is written
    * to the output stream. The byte to be written is the eight
    * low-order bits of the argument <code>b</code>. The 24
    * high-order bits of <code>b</code> are ignored.
    *
    * @param b the <code>byte</code>.
    * @exception IOException if an I/O error occurs. In particular,
    *                        an <code>IOException</code> may be thrown if the
    *                        output stream has been closed.
    */
   public void write(int b) throws IOException {
      // Wraps the byte in a one-element array. OutputStream.write(byte[]) passes it on as write(b,
      // 0, 1).
      this.write(new byte[] { (byte) b });
   }

   /**
    * Writes <code>len</code> bytes from the specified byte array
    * starting at offset <code>off</code> to this output stream.
    * The general contract for <code>write(b, off, len)</code> is that
    * some of the bytes in the array <code>b</code> are written to the
    * output stream in order; element <code>b[off]</code> is the first
    * byte written and <code>b[off+len-1]</code> is the last byte written
    * by this operation.
    * <p>
    * If <code>b</code> is <code>null</code>, a
    * <code>NullPointerException</code> is thrown.
    *
    * @param b the data.
    * @param off the start offset in the data.
    * @param len the number of bytes to write.
    * @exception IOException if an I/O error occurs. In particular,
    *                        an <code>IOException</code> is thrown if the output
    *                        stream is closed.
    */
   public void write(byte[] b, int off, int len) throws IOException {
      if (clob == null){
         throw new IOException(ErrorMessage.messages.getString("TJ550"));
      }

      try {
         ByteArrayInputStream bais = new ByteArrayInputStream(b, off, len);
         // ASCII decodes one byte to one character, so len bytes give len characters. length()+1
         // is the first character position after the end.
         clob.writeStream(clob.length()+1, new InputStreamReader(bais, "ASCII"), len);
      } catch (SQLException e) {
         // The SQL error code is kept only in the message text. The SQLException is not attached
         // as the cause.
         throw new IOException(e.getErrorCode() + ": " + e);
      }
   }

}
