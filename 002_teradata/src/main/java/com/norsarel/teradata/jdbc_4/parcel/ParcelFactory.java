/*
 * Turns the parcels held in one packet's buffer into typed Parcel objects, one at a time.
 * setTDPacket installs the packet and starts a cursor at the buffer's position. nextParcel reads
 * the flavor at the cursor, builds the matching parcel from the buffer and moves the cursor past
 * it, while nextParcelPeek and scanForEndStatementParcel look ahead. The latest metadata parcel
 * and SuccessParcel are kept as shared state and handed to later RecordParcel and
 * MultiPartRecordParcel constructors, so parcels must be read in stream order. setTDPacket has to
 * run before any reading method.
 */
package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;

import java.sql.SQLException;

public
class ParcelFactory
{
    // constructors
    public
    ParcelFactory(Log log)
    {
        // Leaves charSetName null until setCharSetName is called; the value is passed as it stands
        // to every parcel constructor that takes a charset.
        this.log = log;
    }

    public
    ParcelFactory(Log log, String charSetName)
    {
        this.charSetName = charSetName;
        this.log         = log;
    }

    // operations
    public
    void setCharSetName(String charSetName)
    {
        // Only parcels built after this call receive the new name.
        this.charSetName = charSetName;
    }

    public
    Parcel makeParcel(ParcelStream buffer)
    {
        return null;
    }

    /**
     * Moves the cursor by offset bytes from its current value, without touching the buffer and
     * without a bounds check; nextParcel and nextParcelPeek then treat a cursor at or past the
     * buffer limit as the end of the packet.
     */
    public
    void skipParcel(int offset)
    {
        currentPosition += offset;
    }

    /**
     * Reports the flavor at the cursor without building a parcel or changing currentPosition. It
     * uses buffer, which only setTDPacket assigns, so a packet must be installed first.
     */
    public
    int nextParcelPeek()
    {
        if (currentPosition < buffer.limit())
        {
            return Parcel.trueFlavor(buffer.getShort(currentPosition));
        }
        // -1 means no parcel remains in this packet.
        return -1;
    }

    public
    int getCurrentPosition()
    {
        return currentPosition;
    }

    /**
     * Walks parcel headers forward from the cursor to the first one with flavor 11 and builds an
     * EndStatementParcel from it. Returns null if no packet is set or no such parcel lies before
     * the limit.
     */
    public
    Parcel scanForEndStatementParcel(boolean clearMultiPart) throws SQLException
    {
        // i is a scan index kept apart from currentPosition, so parcels passed over are consumed
        // only when the parcel is found with clearMultiPart set.
        int    i = currentPosition;
        Parcel p = null;

        if (packet != null)
        {
            // Multipart state is dropped before the scan starts, so it is cleared even when no
            // end-statement parcel turns up.
            if(clearMultiPart) clearMultiPartRecordParcel();
            while (i < buffer.limit())
            {
                buffer.position(i);
                // Reading the header moves the buffer, which is why the buffer is set back to i
                // before the parcel is built.
                Parcel.ParcelHeader header = Parcel.readParcelHeader(buffer, log);
                if (11 == header.flavor)
                {
                    buffer.position(i);
                    // Example: cursor at 0, a parcel of length 20 and then a flavor 11 parcel of
                    // length 30; with clearMultiPart the cursor becomes 20 + 30 = 50 and the first
                    // parcel is skipped without being built.
                    p = new EndStatementParcel(buffer, log);
                    if (clearMultiPart)
                    {
                        // Move past the EndStatementParcel
                        currentPosition = i + p.getLength();
                    }
                    else
                    {
                        // Without clearMultiPart the scan is only a look-ahead: the cursor stays
                        // put and the buffer is returned to it for the next nextParcel call.
                        buffer.position(currentPosition);
                    }
                    break;
                }
                // The header supplies each parcel's length, so parcels of any flavor can be
                // stepped over without being built.
                i += header.length;
            }
        }
        return p;
    }

    /**
     * Builds the parcel whose flavor sits at the cursor and advances the cursor by that parcel's
     * length. Returns null when no packet is set, when the cursor is at or past the limit, or when
     * the flavor is unknown; in the last case the cursor does not move, so a repeated call meets
     * the same bytes.
     */
    public
    Parcel nextParcel() throws SQLException
    {
        Parcel parcel = null;

        if(packet != null && currentPosition < buffer.limit())
        {
            // The raw short goes through Parcel.trueFlavor before the switch, so the case labels
            // are the converted values.
            short flavor = Parcel.trueFlavor(buffer.getShort(currentPosition));
            log.debug("ParcelFactory:nextParcel flavor value: " + flavor);

            switch (flavor)
            {
                case 29:
                {
                    log.debug("ParcelFactory: creating a PromptParcel");
                    // Each branch sets the buffer to the cursor because the constructor reads from
                    // the buffer's current position, then adds the parcel's length so the next
                    // call starts at the following parcel.
                    buffer.position(currentPosition);
                    parcel = new PromptParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 9:
                {
                    log.debug("ParcelFactory: creating a FailureParcel");
                    buffer.position(currentPosition);
                    parcel = new FailureParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 8:
                {	
                	log.debug("ParcelFactory: creating a SuccessParcel");
                	long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new SuccessParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    // Kept for later RecordParcels, which take the most recent SuccessParcel;
                    // setTDPacket does not reset it, so it can come from an earlier packet.
                    successParcel = (SuccessParcel) parcel;
                    long t2 = System.currentTimeMillis();
                    log.debug("parcel factory success parcel create time: " + (t2 - t1));
                    break;
                }
                case 71:
                {
                    log.debug("ParcelFactory: creating a DataInfoParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new DataInfoParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    // A DataInfoParcel fills prepInfo only when no metadata parcel has been seen
                    // since setTDPacket; an earlier one takes precedence.
                    if (prepInfo == null)
                    {
                        prepInfo = ((DataInfoParcel)parcel);
                    }
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcel factory datainfo create time: " + (t2 - t1));
                    break;
                }
                case 10:
                {
                    log.debug("ParcelFactory: creating a RecordParcel");
                    buffer.position(currentPosition);
                    // Record decoding relies on prepInfo and successParcel set by parcels read
                    // earlier; with no metadata yet, the iterator argument is null.
                    parcel = new RecordParcel(
                    		buffer,
                        successParcel,
                        prepInfo != null ? prepInfo.getPrepInfoItemIterator() : null,
                        charSetName,
                        log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 11:
                {    
                    log.debug("ParcelFactory: creating an EndStatementParcel");
                    buffer.position(currentPosition);
                    parcel = new EndStatementParcel(buffer, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 12:
                {
                    log.debug("ParcelFactory: creating an EndRequestParcel");
                    buffer.position(currentPosition);
                    parcel = new EndRequestParcel(buffer, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 89:
                {
                    log.debug("ParcelFactory: creating a LogonSequenceNumberParcel");
                    buffer.position(currentPosition);
                    parcel = new LogonSequenceNumberParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 101:
                {
                    log.debug("ParcelFactory: creating an AssignRspParcel");
                    buffer.position(currentPosition);
                    parcel = new AssignRspParcel(buffer, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 86:
                {
                    log.debug("ParcelFactory: creating a PrepInfoParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new PrepInfoParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    // PrepInfoParcel, PrepInfoXParcel and StatementInfoParcel always replace
                    // prepInfo, unlike the two DataInfo flavors, which only fill it when it is
                    // empty.
                    prepInfo = (PrepInfoParcel) parcel;
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcelfactory prepinfo create time: " + (t2 - t1));
                    break;
                }
                case 125:
                {
                    log.debug("ParcelFactory: creating a PrepInfoXParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new PrepInfoXParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    prepInfo = (PrepInfoXParcel)parcel;
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcelfactory prepinfox create time: " + (t2 - t1));
                    break;
                }
                case 146:
                {
                    log.debug("ParcelFactory: creating a DataInfoX");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new DataInfoXParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    if(prepInfo == null)
                    {
                        prepInfo = (DataInfoXParcel) parcel;
                    }
                    long t2 = System.currentTimeMillis();                    
                    log.debug("parcelfactory datainfox create time: " + (t2 - t1));
                    break;
                }
                case 144:
                {
                    log.debug("ParcelFactory: creating a MultipartRecordParcel");
                    buffer.position(currentPosition);
                    parcel = new MultiPartRecordParcel(
                    		buffer,
                        prepInfo != null ? prepInfo.getPrepInfoItemIterator() : null,
                        charSetName,
                        log);
                    // Remembered until an EndMultiPartRecordParcel (flavor 145) or a scan with
                    // clearMultiPart clears it.
                    initialMultiPartRecordParcel = (MultiPartRecordParcel)parcel;
                    currentPosition += parcel.getLength();
                    break;
                }
                case 145:
                {
                    log.debug("ParcelFactory: creating an EndMultiPartRecordParcel");
                    buffer.position(currentPosition);
                    parcel = new EndMultiPartRecordParcel(buffer, log);
                    currentPosition += parcel.getLength();
                    clearMultiPartRecordParcel();
                    break;
                }
                case 49:
                {
                    log.debug("ParcelFactory: creating an ErrorParcel");
                    buffer.position(currentPosition);
                    ErrorParcel child = new ErrorParcel(buffer, charSetName, log);
                    currentPosition += child.getLength();
                    parcel = child;

                    break;
                }
                case 150:
                {
                    log.debug("ParcelFactory: creating a ElicitDataParcel");
                    buffer.position(currentPosition);
                    parcel = new ElicitDataParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 151:
                {
                    log.debug("ParcelFactory: creating an ELicitFileParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new ElicitFileParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcelfactory ElicitFile create time: " + (t2 - t1));
                    break;
                }
                case 152:
                {
                    log.debug("ParcelFactory: creating a ElicitDataReceivedParcel");
                    buffer.position(currentPosition);
                    parcel = new ElicitDataReceivedParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 164:
                {
                    log.debug("ParcelFactory: creating an ErrorInfoParcel");
                    buffer.position(currentPosition);
                    parcel = new ErrorInfoParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 32:
                {    
                    log.debug("ParcelFactory: creating a NOPParcel");
                    buffer.position(currentPosition);
                    parcel = new NopParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;                   
                }
                case 134:
                {
                    log.debug("ParcelFactory: creating an SSORespParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new SSOResponseParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    long t2 = System.currentTimeMillis();
                   
                    log.debug("parcelfactory SSOResp create time: " + (t2 - t1));
                    break;
                }
                case 131:
                {
                    log.debug("ParcelFactory: creating an SSOAuthRespParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new SSOAuthResponseParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcelfactory SSOAuthResp create time: " + (t2 - t1));
                    break;
                }
                case 43:
                {
                    log.debug("ParcelFactory: creating an ConfigRspParcel");
                    buffer.position(currentPosition);
                    parcel = new ConfigRspParcel(buffer, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 165:
                {
                    log.debug("ParcelFactory: creating a GtwConfigParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new GtwConfigParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcelfactory GtwConfig create time: " + (t2 - t1));
                    break;
                }
                case 167:
                {
                    log.debug("ParcelFactory: creating an AuthMechParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new AuthMechParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcelfactory AuthMech create time: " + (t2 - t1));
                    break;
                }
                case 172:
                {
                    log.debug("ParcelFactory: creating a ResultSetParcel");
                    buffer.position(currentPosition);
                    parcel = new ResultSetParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                case 169:
                {
                    log.debug("ParcelFactory: creating a StatementInfoParcel");
                    long t1 = System.currentTimeMillis();
                    buffer.position(currentPosition);
                    parcel = new StatementInfoParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    long t2 = System.currentTimeMillis();
                    
                    log.debug("parcelfactory StatementInfoParcel create time: " + (t2 - t1));
                    
                    prepInfo = (StatementInfoParcel) parcel;
                    break;
                }
                case 170:
                {
                    log.debug("ParcelFactory: creating an StatementInfoEndParcel");
                    buffer.position(currentPosition);
                    parcel = new StatementInfoEndParcel(buffer, charSetName, log);
                    currentPosition += parcel.getLength();
                    break;
                }
                // Unknown flavors build nothing and leave currentPosition unchanged; the log shows
                // the raw short, before trueFlavor conversion.
                default:                
                {
                    log.debug("ParcelFactory unknown parcel");                    
                    buffer.position(currentPosition);
                    log.debug("ParcelFactory.nextParcel unidentified parcel flavor: " + buffer.getShort(currentPosition));
                }
            }
        }
        return parcel;
    }

    /**
     * Installs a new packet. The cursor starts at the buffer's current position, not at zero, so
     * the caller decides where parcel parsing begins.
     */
    public
    void setTDPacket(TDPacket packet)
    {
        this.packet = packet;
        buffer = packet.getBuffer();
        currentPosition = buffer.position();
        // Metadata from the previous packet no longer applies
        prepInfo = null;
    }
    
    /**
     * Since setTDPacket clears prepInfo, a caller that needs metadata from an earlier packet must
     * call setPrepInfo after setTDPacket, not before.
     */
    public
    PrepInfoParcel getPrepInfo()
    {
        return prepInfo;
    }

    public
    void setPrepInfo(PrepInfoParcel prepInfo)
    {
        this.prepInfo = prepInfo;
    }

    /**
     * Also called from nextParcel on flavor 145 and from scanForEndStatementParcel when
     * clearMultiPart is set.
     */
    public
    void clearMultiPartRecordParcel()
    {
        initialMultiPartRecordParcel = null;
    }
    // attributes

    protected Log                  log;               // Saved reference to Logging facility
    private TDPacket               packet;            // Packet currently holding Parcels being factored
    private int                    packetLength;
    private TDPacketStream             buffer;            // Buffer within packet
    private int                    parcelLength;
    private int                    nextParcelStart;
    /**
     * Byte offset of the next parcel to read. Parcel constructors and header reads move the
     * buffer's own position, so this field, not the buffer, marks where reading resumes.
     */
    private int                    currentPosition;
    private String                 charSetName;
    private PrepInfoParcel         prepInfo;          // PrepInfoParcel to be used with RecordParcel(s)
    private SuccessParcel          successParcel;     // Since SuccessParcel goes with RecordParcels
    private MultiPartRecordParcel  initialMultiPartRecordParcel; // Most recent MultiPartRecordParcel
}
