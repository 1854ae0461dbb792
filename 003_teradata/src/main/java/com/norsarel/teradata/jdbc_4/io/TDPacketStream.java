/*
 * Defines a byte packet buffer with a position, a limit, a capacity and an optional mark, used in
 * the manner of java.nio buffers. It offers typed reads and writes of primitives, byte arrays and
 * strings. Most typed accessors come in two forms. The relative form works at the position and
 * advances it, and the absolute form takes an index and leaves the position alone. A packet is
 * built with the put methods and sent with writeStream over a TDNetworkIOIF, or filled from one
 * with readStream, with a TDPacketEncrypt optionally applied in either direction.
 */
package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Underlying implementation of Packet Buffers
 * Class TDPacketStream
 */
public interface TDPacketStream {

    TDPacketStream putInt(int pos, int value);

    TDPacketStream putInt(int value);

    int getInt(int i);

    /**
     * In TDPacketStream1_3Impl the relative getters throw SQLException when too few bytes remain
     * before the limit, while the relative putters throw an unchecked exception instead.
     */
    int getInt() throws SQLException;

    TDPacketStream putLong(long value);

    TDPacketStream putLong(int pos, long value);

    long getLong(int i);

    long getLong() throws SQLException;

    float getFloat() throws SQLException;

    float getFloat(int i);

    TDPacketStream putFloat(float value);

    TDPacketStream putFloat(int pos, float value);

    double getDouble() throws SQLException;

    double getDouble(int i);

    TDPacketStream putDouble(double value);

    TDPacketStream putDouble(int pos, double value);

    short getShort() throws SQLException;

    short getShort(int i);

    int getUnsignedShort() throws SQLException;

    TDPacketStream putShort(short value);

    TDPacketStream putShort(int pos, short value);

    BigInteger get16ByteBigInteger() throws SQLException;

    char getChar() throws SQLException;

    char getChar(int i);

    TDPacketStream putChar(char value);

    TDPacketStream putChar(int pos, char value);

    byte get();

    TDPacketStream put(byte value);

    byte get(int pos);

    TDPacketStream put(int pos, byte value);

    TDPacketStream put(byte data[]);

    TDPacketStream put(byte ba[], int offset, int length);

    TDPacketStream get(byte ba[], int offset, int length);

    TDPacketStream get(byte ba[]);

    int remaining();

    int position();

    TDPacketStream position(int pos);

    TDPacketStream reset();

    TDPacketStream mark();

    /**
     * As in TDPacketStream1_3Impl, flip makes the limit the current position and rewinds to zero,
     * turning a just-written packet into one ready to be read or sent.
     */
    TDPacketStream flip();

    int capacity();

    TDPacketStream clear();

    int limit();

    TDPacketStream limit(int pos);

    TDPacketStream rewind();

    String getString(int len, String charSet) throws SQLException;

    String getString(int pos, int len, String charSet) throws UnsupportedEncodingException;

    TDPacketStream putString(String str, String charSet) throws UnsupportedEncodingException;

    TDPacketStream putStream(TDPacketStream inStream);

    int putInputStream(InputStream pstm, int len) throws IOException;

    TDPacketStream getStream(TDPacketStream outStream, int pos, int len);

    void writeStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto) throws JDBCException;

    void writeStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto, boolean supressLog) throws JDBCException;

    void readStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto) throws JDBCException;

    void readStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto, boolean supressLog) throws JDBCException;

    void readStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto, boolean supressLog, int useClearBufferInt) throws JDBCException;

}
