/*
 * Abstract character large object built on Lob. Reading is declared through ASCII streams,
 * Readers, substrings and pattern search by String or another java.sql.Clob. Writing is declared
 * through setString, ASCII or character output streams from a position, and truncate. Separate
 * get/set pairs hold an inbound ASCII stream and Reader, alongside the count of data still left.
 */
package com.norsarel.teradata.interfaces;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;

public abstract class Clob extends Lob {
    public abstract InputStream getAsciiStream() throws SQLException;
    public abstract Reader getCharacterStream() throws SQLException;
    public abstract String getSubString(long pos, int length) throws SQLException;
    public abstract long position(final java.sql.Clob pattern, long offset) throws SQLException;
    public abstract long position(String pattern, long offset) throws SQLException;
    public abstract int setString(long pos, String str) throws SQLException;
    /**
     * Here offset comes before len, unlike Blob.setBytes, where numBytes precedes offset.
     */
    public abstract int setString(long pos, String str, int offset, int len)
                                    throws SQLException;

    public abstract OutputStream setAsciiStream(long pos) throws SQLException;
    public abstract Writer setCharacterStream(long pos) throws SQLException;

    public abstract void truncate(long len) throws SQLException;

    /**
     * Unlike the public output-stream setters, these hold an input source together with the
     * dataLeft count.
     */
    public abstract InputStream getInAsciiStream();
    public abstract void setInAsciiStream(InputStream is);
    public abstract Reader getInCharacterStream();
    public abstract void setInCharacterStream(Reader reader);
    public abstract void setDataLeft(long len);
    public abstract long dataLeft();

}
