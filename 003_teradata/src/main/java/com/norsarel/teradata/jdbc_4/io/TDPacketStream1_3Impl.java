/*
 * Implements the packet buffer over a single replaceable byte array, with java.nio-style cursor
 * state. The position and limit setters discard a mark that would lie beyond them. Typed values
 * are encoded and decoded by ByteConverter. Relative calls get their indexes from nextGetIndex or
 * nextPutIndex, and absolute ones from checkIndex. readStream clears the buffer, lets the network
 * layer fill it, sets the limit to the bytes received, and decrypts in place when bit 0x80 of
 * header byte 1 is set. writeStream encrypts in place the same way, sends bytes zero to limit, and
 * wraps any failure into a JDBCException through analyzeError.
 */
package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.ComUtil;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketException;
import java.sql.SQLException;

/**
 * Underlying implementation of Packet Buffers
 * Class TDPacketStream
 */
public class TDPacketStream1_3Impl implements TDPacketStream, BufferContainer {

    /**
     * A value of -1 means no mark is set, so reset throws until mark() is called; clear, flip and
     * rewind all return it to -1.
     */
    private int mark = -1;

    private int position = 0;
    private int limit;
    private int capacity;

    protected byte streamBuffer[];
    /**
     * This is fixed at zero, so ix maps a logical index straight to the array index. In the
     * array-based get and put, a parameter named offset shadows this field and indexes the
     * caller's array instead.
     */
    final int offset = 0;

    protected Log log;

    /**
     * Create instance of TDPacketStream
     */
    public TDPacketStream1_3Impl(int capacityVal, Log logIn) {
        log = logIn;
        streamBuffer = new byte[capacityVal];
        limit = capacityVal;
        capacity = capacityVal;
    }

    public byte[] getBuffer() {
        return streamBuffer;
    }

    /**
     * Adopts the caller's array without copying and makes all of it usable, since limit and
     * capacity become its length; position and mark keep their old values.
     */
    public void setBuffer(byte[] buffer) {
        streamBuffer = buffer;
        limit = buffer.length;
        capacity = buffer.length;
    }

    public final int capacity() {
        return capacity;
    }

    public final int position() {
        return position;
    }

    /**
     * Accepts 0 to limit inclusive, so position may equal limit with nothing remaining but never
     * pass it. A mark beyond the new position is dropped.
     */
    public final TDPacketStream position(int post) {
        if ((post > limit) || (post < 0)) {
            throw new IllegalArgumentException();
        }
        position = post;
        if (mark > position) {
            mark = -1;
        }
        return this;
    }

    public final int limit() {
        return limit;
    }

    /**
     * Shrinking the limit pulls the position back to it and drops a mark beyond it. Example: with
     * limit 100 and position 80, limit(50) leaves position 50.
     */
    public final TDPacketStream limit(int lim) {
        if ((lim > capacity) || (lim < 0)) {
            throw new IllegalArgumentException();
        }
        limit = lim;
        if (position > limit) {
            position = limit;
        }
        if (mark > limit) {
            mark = -1;
        }
        return this;
    }

    public final TDPacketStream mark() {
        mark = position;
        return this;
    }

    /**
     * Without a mark this throws a plain RuntimeException rather than an SQLException.
     */
    public final TDPacketStream reset() {
        if (mark < 0) {
            throw new RuntimeException();
        }
        position = mark;
        return this;
    }

    public final TDPacketStream clear() {
        position = 0;
        limit = capacity;
        mark = -1;
        return this;
    }

    /**
     * writeStream sends bytes zero to the limit, so flip marks the end of a packet built with
     * relative puts. Example: after 30 bytes are written, the limit becomes 30 and the position 0.
     */
    public final TDPacketStream flip() {
        limit = position;
        position = 0;
        mark = -1;
        return this;
    }

    public final TDPacketStream rewind() {
        position = 0;
        mark = -1;
        return this;
    }

    public final int remaining() {
        return limit - position;
    }

    public final boolean hasRemaining() {
        return (position < limit);
    }

    final int nextGetIndex() {
        if (position >= limit) {
            throw new RuntimeException();
        }
        return position++;
    }

    /**
     * Overrun here becomes driver error TJ491 carrying the requested count, the limit and the
     * position, and the typed relative getters pass it to their callers. On success it returns the
     * start index and advances the position by nb. Example: position 10, limit 12 and nb 4 fail
     * because 14 > 12.
     */
    final int nextGetIndex(int nb) throws SQLException {
        if (position + nb > limit) {
            throw ErrorFactory.makeDriverJDBCException("TJ491", nb, limit, position);
        }
        int p = position;
        position += nb;
        return p;
    }

    final int nextPutIndex() {
        if (position >= limit) {
            throw new RuntimeException();
        }
        return position++;
    }

    final int nextPutIndex(int nb) {
        if (position + nb > limit) {
            throw new RuntimeException();
        }
        int p = position;
        position += nb;
        return p;
    }

    final int checkIndex(int i) {
        if ((i < 0) || (i >= limit)) {
            throw new IndexOutOfBoundsException();
        }
        return i;
    }

    /**
     * All nb bytes from i must lie before the limit rather than the capacity, so absolute access
     * past the limit fails even when the array is larger.
     */
    final int checkIndex(int i, int nb) {
        if ((i < 0) || (i + nb > limit)) {
            throw new IndexOutOfBoundsException();
        }
        return i;
    }

    final int markValue() {
        return mark;
    }

    /**
     * ORs the four values and tests the sign bit. The result is negative if off, len, off+len
     * (which goes negative on int overflow) or the room left after off+len is negative. Example:
     * off 2, len 5 and size 6 give size-(off+len) = -1, so it throws.
     */
    static void checkBounds(int off, int len, int size) {
        if ((off | len | (off + len) | (size - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        }
    }

    protected int ix(int i) {
        return i + offset;
    }

    public byte get() {
        return (streamBuffer[ix(nextGetIndex())]);
    }

    public byte get(int i) {
        return (streamBuffer[ix(checkIndex(i))]);
    }

    public TDPacketStream get(byte[] dst) {
        return get(dst, 0, dst.length);
    }

    /**
     * Bytes come from this buffer's position into dst starting at offset, and this buffer's
     * position then moves forward by length.
     */
    public TDPacketStream get(byte[] dst, int offset, int length) {
        checkBounds(offset, length, dst.length);
        if (length > remaining()) {
            throw new RuntimeException();
        }
        System.arraycopy(streamBuffer, ix(position()), dst, offset, length);
        position(position() + length);
        return this;
    }

    public TDPacketStream put(byte x) {
        streamBuffer[ix(nextPutIndex())] = x;
        return this;
    }

    public TDPacketStream put(final int i, final byte x) {
        streamBuffer[ix(checkIndex(i))] = x;
        return this;
    }

    public TDPacketStream put(final byte[] src, int offset, int length) {
        checkBounds(offset, length, src.length);
        if (length > remaining()) {
            throw new RuntimeException();
        }
        System.arraycopy(src, offset, streamBuffer, ix(position()), length);
        position(position() + length);
        return this;
    }

    /**
     * Copies everything remaining in the source and advances both positions by that count. A
     * source of another TDPacketStream type is left untouched and nothing is copied, and copying a
     * buffer into itself is refused.
     */
    public TDPacketStream putStream(final TDPacketStream buf) {
        if (buf instanceof TDPacketStream1_3Impl) {
            if (buf == this) {
                throw new IllegalArgumentException();
            }
            TDPacketStream1_3Impl sb = (TDPacketStream1_3Impl) buf;
            int n = sb.remaining();
            if (n > this.remaining()) {
                throw new RuntimeException();
            }
            System.arraycopy(sb.streamBuffer, sb.ix(sb.position()),
                    this.streamBuffer, this.ix(this.position()), n);
            sb.position(sb.position() + n);
            this.position(this.position() + n);
        }
        return this;
    }

    /**
     * Makes a single read call, so fewer than length bytes may arrive. End of stream (-1) counts
     * as zero, and only the bytes actually read advance the position and are returned.
     */
    public int putInputStream(final InputStream buf, int length) throws IOException {
        if (length > this.remaining()) {
            throw new RuntimeException();
        }
        int n = buf.read(streamBuffer, position, length);
        n = (n == -1 ? 0 : n);
        this.position(this.position() + n);
        return n;
    }

    /**
     * Copies length bytes from this buffer's position to index 0 of the target's array, and
     * neither buffer's position changes.
     */
    public TDPacketStream getStream(final TDPacketStream buf, int offset, int length) {
        if (buf instanceof TDPacketStream1_3Impl) {
            if (buf == this) {
                throw new IllegalArgumentException();
            }
            TDPacketStream1_3Impl sb = (TDPacketStream1_3Impl) buf;
            if (length > remaining()) {
                throw new RuntimeException();
            }
            System.arraycopy(streamBuffer, position(), sb.streamBuffer, 0, length);
        }
        return this;
    }

    byte _get(int i) {
        return streamBuffer[i];
    }

    void _put(int i, byte b) {
        streamBuffer[i] = b;
    }

    public char getChar() throws SQLException {
        return ByteConverter.getChar(streamBuffer, ix(nextGetIndex(2)));
    }

    public char getChar(int i) {
        return ByteConverter.getChar(streamBuffer, ix(checkIndex(i, 2)));
    }

    public TDPacketStream putChar(char value) {
        ByteConverter.putChar(streamBuffer, ix(nextPutIndex(2)), value);
        return this;
    }

    public TDPacketStream putChar(int i, char value) {
        ByteConverter.putChar(streamBuffer, ix(checkIndex(i, 2)), value);
        return this;
    }

    public short getShort() throws SQLException {
        return ByteConverter.getShort(streamBuffer, ix(nextGetIndex(2)));
    }

    public short getShort(int i) {
        return ByteConverter.getShort(streamBuffer, ix(checkIndex(i, 2)));
    }

    public TDPacketStream putShort(short value) {
        ByteConverter.putShort(streamBuffer, ix(nextPutIndex(2)), value);
        return this;
    }

    public TDPacketStream putShort(int i, short value) {
        ByteConverter.putShort(streamBuffer, ix(checkIndex(i, 2)), value);
        return this;
    }

    /**
     * The relative typed getters reserve their bytes through nextGetIndex before decoding, so an
     * overrun leaves the position where it was.
     */
    public int getInt() throws SQLException {
        return ByteConverter.getInt(streamBuffer, ix(nextGetIndex(4)));
    }

    public int getUnsignedShort() throws SQLException {
        return ByteConverter.getUnsignedShort(streamBuffer, ix(nextGetIndex(2)));
    }

    public int getInt(int i) {
        return ByteConverter.getInt(streamBuffer, ix(checkIndex(i, 4)));
    }

    public TDPacketStream putInt(int value) {
        ByteConverter.putInt(streamBuffer, ix(nextPutIndex(4)), value);
        return this;
    }

    public TDPacketStream putInt(int i, int value) {
        ByteConverter.putInt(streamBuffer, ix(checkIndex(i, 4)), value);
        return this;
    }

    public long getLong() throws SQLException {
        return ByteConverter.getLong(streamBuffer, ix(nextGetIndex(8)));
    }

    public long getLong(int i) {
        return ByteConverter.getLong(streamBuffer, ix(checkIndex(i, 8)));
    }

    public TDPacketStream putLong(long value) {
        ByteConverter.putLong(streamBuffer, ix(nextPutIndex(8)), value);
        return this;
    }

    public TDPacketStream putLong(int i, long value) {
        ByteConverter.putLong(streamBuffer, ix(checkIndex(i, 8)), value);
        return this;
    }

    public float getFloat() throws SQLException {
        return ByteConverter.getFloat(streamBuffer, ix(nextGetIndex(4)));
    }

    public float getFloat(int i) {
        return ByteConverter.getFloat(streamBuffer, ix(checkIndex(i, 4)));
    }

    public TDPacketStream putFloat(float value) {
        ByteConverter.putFloat(streamBuffer, ix(nextPutIndex(4)), value);
        return this;
    }

    public TDPacketStream putFloat(int i, float value) {
        ByteConverter.putFloat(streamBuffer, ix(checkIndex(i, 4)), value);
        return this;
    }

    public double getDouble() throws SQLException {
        return ByteConverter.getDouble(streamBuffer, ix(nextGetIndex(8)));
    }

    public double getDouble(int i) {
        return ByteConverter.getDouble(streamBuffer, ix(checkIndex(i, 8)));
    }

    public TDPacketStream putDouble(double value) {
        ByteConverter.putDouble(streamBuffer, ix(nextPutIndex(8)), value);
        return this;
    }

    public TDPacketStream putDouble(int i, double value) {
        ByteConverter.putDouble(streamBuffer, ix(checkIndex(i, 8)), value);
        return this;
    }

    public BigInteger get16ByteBigInteger() throws SQLException {
        return ByteConverter.get16ByteBigInteger(streamBuffer, ix(nextGetIndex(16)));
    }

    /**
     * Decodes len bytes from the position in the named charset and advances past them. An unknown
     * charset becomes driver error TJ492 with the original exception as cause, after the position
     * has already moved.
     */
    public String getString(int len, String charset)
            throws SQLException {
        try {
            return new String(streamBuffer, ix(nextGetIndex(len)), len, charset);
        } catch (UnsupportedEncodingException e) {
            SQLException sqlexc = ErrorFactory.makeDriverJDBCException("TJ492", String.valueOf(len), charset);
            sqlexc.initCause(e);
            throw sqlexc;
        }
    }

    public String getString(int i, int len, String charset)
            throws UnsupportedEncodingException {
        return new String(streamBuffer, ix(checkIndex(i, len)), len, charset);
    }

    public TDPacketStream putString(String value, String charset)
            throws UnsupportedEncodingException {
        return put(value.getBytes(charset));
    }

    public final TDPacketStream put(byte[] data) {
        return put(data, 0, data.length);
    }

    public void writeStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto)
            throws JDBCException {
        writeStream(lanIO, crypto, false);
    }

    /**
     * Encryption may replace streamBuffer and change the packet length, so the limit is updated
     * before bytes zero to limit are logged and written. The position plays no part in what is
     * sent, and any Throwable, unchecked ones included, comes back as a JDBCException.
     */
    public void writeStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto, boolean supressLog)
            throws JDBCException {
        try {
            int newLen = encryptIt(crypto, limit);
            if (newLen != limit) {
                limit = newLen;
            }

            log.debugPartialByteArray("Raw packet transmit", streamBuffer, 0, limit);

            lanIO.write(streamBuffer, 0, limit);
        } catch (Throwable e) {
            throw analyzeError("write", lanIO, e, supressLog);
        }
    }

    public void readStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto)
            throws JDBCException {
        readStream(lanIO, crypto, false, 0);
    }

    public void readStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto, boolean supressLog)
            throws JDBCException {
        readStream(lanIO, crypto, supressLog, 0);
    }

    /**
     * clear must run first so the network layer sees the full capacity. The returned byte count
     * becomes the limit, so LanHeader and decryptIt see only received data. After decryption the
     * limit becomes the plaintext length and the position returns to zero for parsing. A new
     * length above capacity makes limit throw, and that is wrapped like any other failure.
     */
    public void readStream(TDNetworkIOIF lanIO, TDPacketEncrypt crypto, boolean supressLog, int useClearBufferInt)
            throws JDBCException {
        clear();
        try {
            int stat = lanIO.read(this, useClearBufferInt, supressLog);            // Read response
            limit(stat);

            log.debugPartialByteArray("Raw packet receive", streamBuffer, 0, limit);

            int newLen = decryptIt(crypto, stat);

            limit(newLen);
            position = 0;
        } catch (Throwable e) {
            throw analyzeError("read", lanIO, e, supressLog);
        }
    }

    /**
     * A SocketException whose message is exactly "Read timed out" maps to TJ159, as does any
     * InterruptedIOException, which includes socket timeouts; everything else maps to TJ164. With
     * supressLog set, the error is built with a null log.
     */
    private JDBCException analyzeError(String oper, TDNetworkIOIF lanIO, Throwable e, boolean supressLog) {
        String messageNumber;
        if (e instanceof SocketException) {
            String smsg = e.getMessage();
            if ("Read timed out".equals(smsg))
                messageNumber = "TJ159";
            else
                messageNumber = "TJ164"; // We got an I/O error on the socket, not a timeout
        } else if (e instanceof InterruptedIOException)
            messageNumber = "TJ159";
        else
            messageNumber = "TJ164"; // We got some other I/O error

        return ErrorFactory.makeIoJDBCException
                (messageNumber,
                        "Packet stream " + oper + " error", lanIO, e, supressLog ? null : log);
    }

    /**
     * Allocates an array of the given size and copies only the first limit bytes, or fewer if the
     * new size is smaller; position, limit and mark stay as they were.
     */
    public void expand(int capacity) {
        byte tempBuffer[] = new byte[capacity];
        System.arraycopy(streamBuffer, 0, tempBuffer, 0, capacity > limit ? limit : capacity);
        streamBuffer = tempBuffer;
        this.capacity = capacity;
    }

    /**
     * Doubles the capacity. Example: 4096 becomes 8192, with bytes 0 to limit kept.
     */
    public void expand() {
        int capacity = this.capacity * 2;
        expand(capacity);
    }

    /**
     * Performs the same copy as expand(int) but into the caller's array, which then becomes the
     * buffer and sets the capacity.
     */
    public void expand(byte[] buffer) {
        System.arraycopy(streamBuffer, 0, buffer, 0, buffer.length > limit ? limit : buffer.length);
        streamBuffer = buffer;
        this.capacity = streamBuffer.length;
    }

    // Splits the new length over the two short length fields of the header
    public void setMsgLength(int newLen) {
        // ByteConverter encodes newLen into four scratch bytes. The first half is written at
        // absolute index 3 and the second at index 8, both limit-checked, so the limit must be at
        // least 10.
        byte[] newLenInt = new byte[4];
        ByteConverter.putInt(newLenInt, 0, newLen);
        short oneVal = ByteConverter.getShort(newLenInt, 0);
        short twoVal = ByteConverter.getShort(newLenInt, 2);
        putShort(8, twoVal);
        putShort(3, oneVal);
    }

    //*****************************************
    // decryptIt
    // returns newLen
    //*****************************************
    private int decryptIt(TDPacketEncrypt crypto, int stat)
            throws SQLException {
        // With fewer than two bytes the flag byte at index 1 does not exist, so the count is
        // returned as read.
        if (stat < 2)
            return stat;

        int newLen = stat;
        if ((streamBuffer[1] & 0x0080) != 0) { // encrypted flag set in the header flags
            // The flag bit is cleared in place first, even when no TDPacketEncrypt is supplied and
            // the bytes are returned unchanged.
            streamBuffer[1] -= 0x0080;
            TDPacketEncrypt tdEncrypt = crypto;
            if (tdEncrypt == null)
                return stat;

            LanHeader lanHeader = new LanHeader(this, log);
            int msgLen = lanHeader.getMsgLength();
            // The encrypted region starts at byte 24 and spans msgLen + 28 bytes, so it ends at
            // msgLen + 52. Rejecting msgLen > stat - 52 keeps the copy within the bytes received;
            // for example, stat 200 allows msgLen up to 148.
            if (msgLen < 0 || msgLen > stat - 52) {
                throw ErrorFactory.makeDriverJDBCException("TJ491", msgLen, stat, 52);
            }
            int totalMsgLen = msgLen + 28;
            byte tmpBuff[] = new byte[totalMsgLen];
            System.arraycopy(streamBuffer, 24, tmpBuff, 0, totalMsgLen);
            byte holdBuff[] = tdEncrypt.decrypt(tmpBuff, 0, tmpBuff.length);
            setMsgLength(holdBuff.length - 28);
            System.arraycopy(holdBuff, 0, streamBuffer, 24, holdBuff.length);
            // The packet length is the decrypted region plus the 24 bytes before it. Example:
            // msgLen 100 copies 128 bytes, and if decryption yields 120 bytes the header length
            // becomes 92 and newLen 144.
            newLen = holdBuff.length + 52 - 28;
        }
        return newLen;
    }

    //*****************************************
    // encryptIt
    // returns newLen
    //*****************************************
    private int encryptIt(TDPacketEncrypt tdEncrypt, int stat)
            throws SQLException {
        if (stat < 2)
            return stat;

        byte[] newBuffer;
        int newLen = stat;
        // Unlike decryptIt, this leaves the flag bit set in the header that is sent.
        if ((streamBuffer[1] & 0x0080) != 0) { // encrypted flag set in the header flags
            if (tdEncrypt == null)
                return stat;

            LanHeader lanHeader = new LanHeader(this, log);
            int msgLen = lanHeader.getMsgLength();
            int totalMsgLen = msgLen + 28;
            byte tmpBuff[] = new byte[totalMsgLen];
            System.arraycopy(streamBuffer, 24, tmpBuff, 0, totalMsgLen);
            byte holdBuff[] = tdEncrypt.encrypt(tmpBuff, 0, tmpBuff.length);
            setMsgLength(holdBuff.length - 28);
            newLen = holdBuff.length + 52 - 28;
            // When the ciphertext outgrows the array, a new array of exactly newLen bytes replaces
            // it. The first 24 bytes are carried over, including the length setMsgLength just
            // wrote at indexes 3 and 8.
            if (streamBuffer.length < newLen) {
                newBuffer = new byte[newLen];
                // keep the header that precedes the encrypted data
                System.arraycopy(streamBuffer, 0, newBuffer, 0, 24);
                streamBuffer = newBuffer;
            }
            System.arraycopy(holdBuff, 0, streamBuffer, 24, holdBuff.length);
        }
        return newLen;
    }

    // Hex dump with a printable-character column, bytesPerLine bytes per line
    public static String toHexString(byte[] data, int bytesPerLine) {
        StringBuffer hex = new StringBuffer();
        StringBuffer text = new StringBuffer();
        text.append("      ");
        int len = data.length;
        for (int i = 0; i < len; i++) {
            ComUtil.byte2hex(data[i], hex);
            if (data[i] <= 32) {
                text.append('.');
            } else {
                text.append(new String(data, i, 1));
            }
            if ((i + 1) % bytesPerLine == 0) {
                hex.append(text);
                hex.append("\n");
                text = new StringBuffer();
                text.append("      ");
            } else if (i < len - 1) {
                hex.append(" ");
            }
        }
        int pad = bytesPerLine - len % bytesPerLine;
        for (int i = 0; i < pad; i++) {
            hex.append("   ");
        }
        hex.append(text);
        return hex.toString();
    }

    /**
     * Dumps only the first length bytes of data, and a length beyond data.length makes arraycopy
     * throw.
     */
    public static String toHexString(byte[] data, int bytesPerLine, int length) {
        byte tmpBuff[] = new byte[length];
        System.arraycopy(data, 0, tmpBuff, 0, length);
        return toHexString(tmpBuff, bytesPerLine);
    }
}
