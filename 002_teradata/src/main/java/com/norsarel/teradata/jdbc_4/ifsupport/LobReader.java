package com.norsarel.teradata.jdbc_4.ifsupport;

import java.io.IOException;
import java.io.Reader;

/**
 * A Reader over the characters of a Clob, read in chunks through a ClobStreamReader.
 */
public class LobReader extends Reader {
   private ClobStreamReader stream;

   public LobReader(ClobStreamReader stream) {
      this.stream = stream;
   }

   public int read(char[] buf, int off, int len) throws IOException {
      return stream.read(buf, off, len);
   }

   public int read() throws IOException {
      return stream.readChar();
   }

   public void close() throws IOException {
      stream.close();
   }
}
