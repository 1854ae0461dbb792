package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Output stream that appends every write to the end of the wrapped Blob. Nothing is buffered, so
 * each write call reaches the Blob at once.
 */
public class BlobOutputStream extends OutputStream {
   private com.norsarel.teradata.jdbc_4.Blob blob;

   public BlobOutputStream(com.norsarel.teradata.jdbc_4.Blob blob) {
      this.blob = blob;
   }

   /**
    * Only drops the Blob reference, so later writes fail with IOException. Closing twice has no
    * further effect.
    */
   public void close() {
      blob = null;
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
      write(new byte[] {(byte)b});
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
      if (blob == null){
         throw new IOException(ErrorMessage.messages.getString("TJ550"));
      }
      
      try {
         ByteArrayInputStream bais = new ByteArrayInputStream(b, off, len);
         // Blob positions start at 1, so length()+1 is the first byte after the current end. For a
         // 10-byte Blob the write starts at 11; an empty Blob is written from 1.
         blob.writeStream(blob.length()+1, bais, len);
      } catch (SQLException e) {
         // The SQL error code is kept only in the message text. The SQLException is not attached
         // as the cause.
         throw new IOException(e.getErrorCode() + ": " + e);
      }
   }

}
