package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.JDBCException;
import com.norsarel.teradata.jdbc_4.util.UnsignedConversions;

import java.sql.SQLException;

/**
 * <p>COP native operating system Lan header.
 */

public class LanHeader 
{
    /**
     * <p>Default constructor for this class.
     */
    public LanHeader(Log log) 
    {
        // Holds the header exactly as sent, in 52 bytes: version at 0, msgType at 1, kind at 2,
        // length high half at 3-4, byteVar at 5, wordVar at 6-7, length low half at 8-9,
        // resForExpan at 10-15, correlationTag at 16-19, sessionNo at 20-23, authentication at
        // 24-31, requestNo at 32-35, unionGTW at 36, hostCharSet at 37 and spare at 38-51. Every
        // setter writes at these offsets, so moving a field means changing both the setters and
        // the parse order.
        this.buffer = TDPacketStreamFactory.getStreamFactory().getStream(LANHEADERLENGTH, log);

        /*
         * Preset internal byte buffer with the version and message class.
         */

        buffer.put(0, version);
        // Only version and message class are preset here. The other bytes keep whatever the new
        // stream holds until their setters run.
        buffer.put(1, msgType);
    }
    
    /**
     * <p>Constructor for this class that initializes an instance based on the incoming
     * byte stream.
     */
    public LanHeader(TDPacketStream buf, Log log) throws SQLException 
    {
        // Chained first so the buffer exists before the incoming values are parsed.
        this(log);
        setLanHeaderValues(buf);
    }

    /**
     * <p>parses lan header from incoming byte stream and sets their values
     */
    public void setLanHeaderValues(TDPacketStream buf) throws SQLException 
    {
        // The reads below must keep the same field order and widths as the setter offsets, 52
        // bytes in all.
        buf.getStream(buffer, 0, LANHEADERLENGTH);

        /*
         * Set byte buffer values to the corresponding variable values.
         */

        version = buf.get();                    // COP version
        msgType = buf.get();                    // class / type of message
        kind = buf.get();                       // datastream kind
        highOrderMessageLength = buf.getShort();// datastream length
        byteVar = buf.get();                    // transaction status
        wordVar = buf.getShort();
        lowOrderMessageLength = buf.getShort();

        for (int i = 0; i < resForExpan.length; ++i) {
            resForExpan[i] = buf.getShort();    // reserve for expansion
        }

        for (int i = 0; i < correlationTag.length; ++i) {
            correlationTag[i] = buf.getShort();
        }

        sessionNo = buf.getInt();                       // session number
        for (int i = 0; i < authentication.length; ++i) {
            authentication[i] = buf.get();      // pass thru fields
        }
        requestNo = buf.getInt();                       // client request number
        unionGTW = buf.get();                   // options byte for encryption & GSS
        hostCharSet = buf.get();                // character format

        for (int i = 0; i < spare.length; ++i) {
            spare[i] = buf.get();
        }

        /*
        * Calculate the datastream length of the incoming LAN message.
        */

        msgLength = calculateMsgLength(); 
    }

    public byte getVersion() 
    {
        return version;
    }

    public void setVersion(byte version) 
    {
        this.version = version;
        buffer.put(0, version);
    }

    public byte getMsgType() 
    {
        return msgType;
    }

    public void setMsgType(byte msgType) 
    {
        this.msgType = msgType;
        buffer.put(1, msgType);
    }

    public byte getKind() 
    {
        return kind;
    }

    public void setKind(byte kind) 
    {
        this.kind = kind;
        buffer.put(2, kind);
    }

    public byte getByteVar() 
    {
        return byteVar;
    }

    public void setByteVar(byte byteVar) 
    {
        this.byteVar = byteVar;
        buffer.put(5, byteVar);
    }

    public int getSessionNo() 
    {
        return sessionNo;
    }
    
    public void setSessionNo(int sessionNo) 
    {
        this.sessionNo = sessionNo;
        buffer.putInt(20, sessionNo);
    }
    
    public int getRequestNo() 
    {
        return requestNo;
    }
    
    public void setRequestNo(int requestNo) 
    {
        this.requestNo = requestNo;
        buffer.putInt(32, requestNo);
    }

    public byte getHostCharSet() 
    {
        return hostCharSet;
    }

    public void setHostCharSet(byte hostCharSet) 
    {
        this.hostCharSet = hostCharSet;
        buffer.put(37, hostCharSet);
    }
    
    public TDPacketStream toStream() throws JDBCException 
    {
        // The relative puts in setAuthentication, setCorrelationTag, setSpare and setResForExpan
        // move the position. Rewinding and opening the limit to full capacity exposes all 52 bytes
        // again. The internal buffer itself is returned, so later setter calls change what the
        // caller holds.
        buffer.rewind();
        buffer.limit(buffer.capacity());
        return buffer;
    }
    
    public int getMsgLength() 
    {
        return msgLength;
    }

    /* The short is treated as an unsigned value, so convert it to an int
     * before calling the int setMsgLength method, which splits it and
     * sets the header fields.
     */
    public void setMsgLength(short topAndBottomHalves) 
    {
        // Example: (short) -1 becomes 65535, which is stored as high half 0 and low half 0xFFFF.
        setMsgLength(UnsignedConversions.convertUnsignedShort(topAndBottomHalves));
    }

    public void setMsgLength(int msgLength) 
    {
        byte[] msgLengthBuffer = new byte[4];

        // The length is high half * 65536 + low half. For example, 70000 is 1 * 65536 + 4464, so
        // 0x0001 goes to offset 3 and 0x1170 to offset 8. read() in TDNetworkIO1_3Impl rebuilds
        // the length the same way.
        this.msgLength = msgLength;

        /*
         * Split datastream length into high-order and low-order bits.
         */

        ByteConverter.putInt(msgLengthBuffer, 0, this.msgLength);
        highOrderMessageLength = ByteConverter.getShort(msgLengthBuffer, 0);
        lowOrderMessageLength = ByteConverter.getShort(msgLengthBuffer, 2);

        /*
        * Preset internal byte buffer with proper msg length values.
        * Note that the shorts stored in the buffer are to be
        * interpreted as unsigned shorts.
        */

        buffer.putShort(8, lowOrderMessageLength);
        // Both halves are written on every change, so the buffer carries the full length even when
        // the high half is 0.
        buffer.putShort(3, highOrderMessageLength);
    }

    public byte[] getAuthentication() 
    {
        return authentication;
    }

    public void setAuthentication(byte[] authentication) 
    {
        this.authentication = authentication;
        buffer.position(24);
        // Relative put from offset 24. The array must be 8 bytes long, because a longer one runs
        // into requestNo at offset 32.
        buffer.put(authentication);
    }

    public void setAuthentication(long longAuthentication) 
    {
        buffer.position(24);
        // Fills offsets 24-31 in the buffer only. The array returned by getAuthentication is not
        // updated.
        buffer.putLong(longAuthentication);
    }

    public boolean getEncryption() 
    {
        // tests bit 0x04 of the options byte
        if ((unionGTW & 4) == 4) {
            return true;
        } else {
            return false;
        }
    }

    public short[] getCorrelationTag() 
    {
        return correlationTag;
    }

    public void setCorrelationTag(short[] correlationTag) 
    {
        this.correlationTag = correlationTag;
        // Expects two shorts, which fill offsets 16-19.
        buffer.position(16);
        for (int i = 0; i < correlationTag.length; ++i) {
            buffer.putShort(correlationTag[i]);
        }
    }

    public short getWordVar() 
    {
        return wordVar;
    }

    public void setWordVar(short wordVar) 
    {
        this.wordVar = wordVar;
        buffer.putShort(6, wordVar);
    }

    public byte[] getSpare() 
    {
        return spare;
    }

    public void setSpare(byte[] spare) 
    {
        this.spare = spare;
        // Expects 14 bytes, which fill offsets 38-51.
        buffer.position(38);
        buffer.put(spare);
    }

    public short[] getResForExpan() 
    {
        return resForExpan;
    }

    public void setResForExpan(short[] resForExpan) 
    {
        this.resForExpan = resForExpan;
        // Expects three shorts, which fill offsets 10-15.
        buffer.position(10);
        for (int i = 0; i < resForExpan.length; ++i) {
            buffer.putShort(resForExpan[i]);
        }
    }
    
    public void addToMsgLength(short addedLength) 
    {
        // addedLength is added as a signed value, so a negative amount shrinks the length. The
        // result is split again into both halves.
        msgLength = msgLength + addedLength;
        setMsgLength(msgLength);
    }

    public void addToMsgLength(int addedLength) 
    {
        msgLength = msgLength + addedLength;
        setMsgLength(msgLength);
    }

    /* Recalculates the msg length from the top and bottom halves.
     */
    private int calculateMsgLength() 
    {
        // Inverse of setMsgLength: the high half goes in the first two bytes and the low half in
        // the last two, so 0x0001 and 0x1170 give 70000.
        byte [] ilb = new byte[4];  // integer length (in bytes) buffer for LAN header
        ByteConverter.putShort(ilb, 0, highOrderMessageLength);
        ByteConverter.putShort(ilb, 2, lowOrderMessageLength);
        return ByteConverter.getInt(ilb,0);
    }

    static int getInt(byte[] b, int off)
    {
        // Big-endian: b[off] is the most significant byte, so {0x00, 0x01, 0x11, 0x70} gives
        // 70000.
        return ((b[ off + 3] & 0xFF) << 0) +
           ((b[ off + 2] & 0xFF) << 8) +
           ((b[ off + 1] & 0xFF) << 16) +
           ((b[ off + 0] & 0xFF) << 24);
    }

    public void setEncrypted() 
    {
        // Keeps the class bits and sets bit 0x80. The int result is narrowed back to a byte before
        // it is stored at offset 1.
        setMsgType((byte) (msgType | COPENCRYPTFLAG));
    }

    public void setClassType(byte classType) 
    {
        // Same effect as setMsgType. Any encryption bit already in msgType is replaced, not kept.
        msgType = classType;
        buffer.put(1, msgType);
    }

    public boolean inTransaction() 
    {
         // Only bit 0x01 of byteVar (offset 5) counts; other bits are ignored.
         if ((byteVar & TRANSACTION_MASK) != 0)
             return true;

         return false;
    }

    /*******************************************************************************
    * <p>Fields for the LAN Header. 
    * <p><b>DO NOT</b> assume that they keep the same value as what's stored
    * in the buffer without first assigning the values stored in the buffer
    * to these fields.
    ******************************************************************************/
    private byte version = COPVERSION;               // co protocol version
    private byte msgType = COPCLASSREQUEST;          // class / type of message
    private byte kind;                               // datastream kind
    private short highOrderMessageLength;
    private byte byteVar;                            // transaction status
    private short wordVar;
    private short lowOrderMessageLength;
    private short[] resForExpan = new short[3];      // reserve for expansion
    private short[] correlationTag = new short[2];
    private int sessionNo;                           // session number
    private byte[] authentication = new byte[8];     // pass thru fields
    private int requestNo;                           // client request number
    private byte unionGTW;                           // options byte for encryption & GSS
    private byte hostCharSet;                        // character format
    private byte[] spare = new byte[14];
    
    /** Buffer for LAN header */
    private TDPacketStream buffer;

    /** Message length */
    private int msgLength;

    /** <p>co protocol version. */
    public static final byte COPVERSION = 3;           // co protocol version

    /** <p>msgType in LAN message header indicates a request type message. */
    public static final byte COPCLASSREQUEST = 0x01;   // class / type of message

    /** <p>msgType in LAN message header indicates a response type message. */
    public static final byte COPCLASSRESPONSE = 0x02;

    /** <p>encryption flag. */
    public static final int COPENCRYPTFLAG = 0x80;  // enables encryption on current request

    // kinds
    /** <p>kind field in LAN message header indicates an assign request. */
    public static final byte COPKINDASSIGN = 0x01;

    /** <p>kind field in LAN message header indicates a reassign request. */
    public static final byte COPKINDREASSIGN = 0x02;

    /** <p>kind field in LAN message header indicates a connect request. */
    public static final byte COPKINDCONNECT = 0x03;

    /** <p>kind field in LAN message header indicates a reconnect request. */
    public static final byte COPKINDRECONNECT = 0x04;

    /**
     * <p>kind field in LAN message header indicates a start request.
     * <p>kind field in LAN message header indicates a start response.
     */
    public static final byte COPKINDSTART = 0x05;

    /** <p>kind field in LAN message header indicates a continue request. */
    public static final byte COPKINDCONTINUE = 0x06;

    /** <p>kind field in LAN message header indicates an abort request. */
    public static final byte COPKINDABORT = 0x07;

    /** <p>kind field in LAN message header indicates a log off request. */
    public static final byte COPKINDLOGOFF = 0x08;

    /** <p>kind field in LAN message header indicates a test connection request. */
    public static final byte COPKINDTEST = 0x09;

    /** <p>Configure kind.  Request & response packet for configuration. */
    public static final byte COPKINDCFG = 0x0A;

    /** <p>Support kind.  Request packet to get the supported authMethods. */
    public static final byte COPKINDAUTHMETHODS = 0x0B;

    /** <p>kind field in LAN message header indicates an SSO request. */
    public static final byte COPKINDSSOREQ = 0x0C;

    /** <p>Elicit data kind. */
    public static final byte COPKINDELICITDATA = 0x0D;

    /** <p>Elicit file kind. */
    public static final byte COPKINDELICITFILE = COPKINDELICITDATA;

    /* constant for kind in DBS messages */
    /** <p>Kind in DBS message indicates an encryption request. */
    public static final byte COPENCRYPTION_ON = 0x01;

    /** <p>Kind in DBS message indicates encryption is off. */
    public static final byte COPENCRYPTION_OFF = 0x00;

    // character format
    /** <p>Internal host format. */
    public static final byte COPFORMATINTERNAL = 0x00;

    /** <p>IBM host format. */
    public static final byte COPFORMATIBM = 0x03;
    /** <p>Honeywell host format. */
    public static final byte COPFORMATHONEYWELL = 0x04;
    /** <p>AT&T 3B2 host format. */
    public static final byte COPFORMATATT3B2 = 0x07;
    /** <p>PC host format. */
    public static final byte COPFORMATPC = 0x08;
    /** <p>VAX host format. */
    public static final byte COPFORMATVAX = 0x09;
    /** <p>UTS host format. */
    public static final byte COPFORMATUTS = 0x0a;

    // transaction check
    /** <p>Do not check transaction. */
    public static final byte COPDONTCHECKTRANS = 0x00;
    /** <p>Check transaction. */
    public static final byte COPCHECKTRANS = 0x01;

    // test
    /** <p>Test kind... discard test. */
    public static final byte COPDISCARDTEST = 0x00;
    /** <p>Test kind... echo test. */
    public static final byte COPYTESTECHO = 0x01;

    /** <p>Transaction status bit in the byteVar field. */
    public static final int TRANSACTION_MASK = 0x01;

    // operating mode
    /** <p>NULL Byte Char Transfer. */
    public static final byte COPNULLBYTEVAR  = 0;

    // capability
    /** <p>GSS authentication capability bit. */
    public static final int COPCAPABILITY_GSS      = 0x04;

    /** <p>Encryption capability bit. */
    public static final int COPCAPABILITY_ENCRYPT  = 0x08;

    /** <p>Not in transaction. */
    public static final byte COPNOTINTRANS = 0;

    /** <p>In transaction. */
    public static final byte COPINTRANS = 1;

    /*
     * Constant byte array lengths.
     */

    public static final short LANHEADERLENGTH = 52;     // byte length of LAN header

    public static final int ENCRYPTLEN = 28;            // length of encrypted buffer
    
}
