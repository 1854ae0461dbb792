/*
 * Abstract binary large object built on Lob. It declares byte reads by position and length, a
 * binary input stream, and pattern search by byte array or another java.sql.Blob. For writing, it
 * declares setBytes, an output stream from a position, and truncate. It also declares accessors
 * for an inbound stream and a count of data still left to transfer.
 */
package com.norsarel.teradata.interfaces;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public abstract class Blob extends Lob {
    public abstract byte [] getBytes(long pos, int length) throws SQLException;
    public abstract InputStream getBinaryStream() throws SQLException;
    public abstract long position(byte[] pattern, long offset) throws SQLException;
    public abstract long position(final java.sql.Blob pattern, long offset) throws SQLException;
    public abstract InputStream getInBinaryStream();
    protected abstract void setInBinaryStream(InputStream is);
    public abstract void setDataLeft(long len);
    public abstract long dataLeft();
    public abstract OutputStream setBinaryStream(long pos) throws SQLException;
    public abstract void truncate(long len) throws SQLException;
    public abstract int setBytes(long positn, byte[] bytes) throws SQLException;
    /**
     * Argument order is numBytes before offset; swapping them changes which slice of bytes is
     * written.
     */
    public abstract int setBytes(long positn, byte[] bytes, int numBytes, int offset) throws SQLException;

}
