/*
 * Holds the records of one LOB chunk, all inside a single TDPacketStream, and serves them as
 * bytes, as strings or one byte at a time. Writers call addBufferRecord once per record; the first
 * call marks the stream and arms a rewind, and every call stores that record's length. Readers use
 * read, readClobString or nextByte, which rewind to the mark on first use and walk the records in
 * order, skipping a parcel header between records. Once all records are used and setEndOfFile has
 * not been called, refillBuffer asks the statement for the next chunk through lobContinue.
 */
package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.statemachine.LobReceiveController;

import java.sql.SQLException;
import java.util.Vector;

public class LobBuffer
{

    //instance variables of LobBuffer
    private LobStatement stmt;
    /**
     * Null until the first record of a chunk is added, and set back to null by refillBuffer.
     */
    private TDPacketStream buf;
    private long lobLength;
    private int totalData;
    private int totalRecords = 0;
    private int currentRecordPosition = 0;
    private int currentRecordLength = 0;
    private int currentRecord = 0;
    /**
     * Length of each record in arrival order; index 0 is the first record after the mark.
     */
    private Vector recLength;
    /**
     * Set by setEndOfFile when no further chunk remains; together with endOfData it makes every
     * reader return end of data.
     */
    private boolean endOfFile = false;
    /**
     * True once the last record of the current chunk has been consumed.
     */
    private boolean endOfData = false;
    /**
     * Set when writing starts, so the next read rewinds the stream to the mark before reading.
     */
    private boolean init;
    protected Log log;

    /**
     * Constructs a LobBuffer object
     */
    public LobBuffer(LobReceiveController lobController, Log log)
    {
        this.log = log;

        // The statement is needed later by close and refillBuffer; with a null controller it stays
        // null.
        if (lobController != null)
            this.stmt = (LobStatement) lobController.getStatement(); // without a controller there is no statement to store

        buf = null;
        recLength = new Vector();

    }

    public void addBufferRecord(TDPacketStream record, int recordLength)
    {
        // Only the first record of a chunk sets the stream; later records add only their length,
        // and their bytes are read from that same stream.
        if (buf == null)
            initBufferForWriting(record);
        addRecord(recordLength);
    }

    /**
     * Takes data from the array of buffers and stores it in the array buf.
     * Returns the actual number read.
     */
    public int read(byte[] buf, int offset, int numberToRead) throws SQLException
    {
        int amountLeftToRead;
        int amountRead = 0;
        int totalAmountRead = 0;

        amountLeftToRead = numberToRead;
        // readBuffer can return less than requested at the end of a chunk, so the loop keeps
        // calling it, with refills in between, until the request is met or -1 comes back.
        while (amountLeftToRead > 0)
        {
            amountRead = readBuffer(buf, offset, amountLeftToRead);
            if (amountRead == -1)
                break;

            amountLeftToRead -= amountRead;
            totalAmountRead += amountRead;
            offset += amountRead;
        }
        log.debug("TotalAmountRead: " + totalAmountRead);
        if (amountRead == -1)
        {
            // -1 is returned only when nothing at all was read; asking for 100 bytes with 60 left
            // gives 60, and the next call gives -1.
            return (totalAmountRead > 0) ? totalAmountRead : -1;
        }
        return totalAmountRead;
    }

    protected int readBuffer(byte[] buffer, int offset, int remained) throws SQLException
    {

        /** originalRemaind
         *  bufferRemained  = originalRemained -> means entire buffer is to be read
         *  bufferRemained < originalRemained -> means buffer is larger than data in
         *                                implies thats it can be read in this buffer itself 
         *  bufferRemained > originalRemained -> means buffer is smaller than the data to be read.
         *                                implies that data is spread over several buffers
         */
        int bufferRemained;
        int amountRead;
        if (endOfData && endOfFile)
            return -1;
        // refillBuffer clears the stream and calls lobContinue; the rewind below happens only if a
        // new record arrived meanwhile, because only initBufferForWriting sets init again.
        if (endOfData)
            refillBuffer();

        initBufferForReading();
        // Example: a record of 50 bytes at position 20 leaves 30; asking for 10 reads 10, while
        // asking for 40 reads 30, moves to the next record and reads the other 10 from it by
        // recursion.
        bufferRemained = currentRecordLength - currentRecordPosition;

        // if the amount asked for < remaining
        if (remained < bufferRemained)
        {
            buf.get(buffer, offset, remained);
            currentRecordPosition += remained;
            amountRead = remained;
        } else
        {
            buf.get(buffer, offset, bufferRemained);
            currentRecordPosition += bufferRemained;
            amountRead = bufferRemained;

            if (haveMoreRecords())
            {
                nextRecord();
                // The recursion goes one level deeper for every record boundary the request
                // crosses.
                amountRead += readBuffer(buffer, offset + bufferRemained, remained - bufferRemained);
            } else
                endOfData = true;
        }
        return amountRead;
    }

    public String readClobString(String encoding) throws SQLException
    {
        String tempString = null;
        if (endOfData && endOfFile)
            return null;
        if (endOfData)
            refillBuffer();

        initBufferForReading();
        // Reads a full currentRecordLength bytes decoded with the given encoding, so each call
        // returns at most one record.
        tempString = buf.getString(currentRecordLength, encoding);

        if (haveMoreRecords())
            nextRecord();
        else
            endOfData = true;
        return tempString;
    }

    public int nextByte() throws SQLException
    {
        if (endOfData && endOfFile)
            return -1;
        if (endOfData)
            refillBuffer();
        initBufferForReading();
        // Masking keeps the value in 0 to 255, which leaves -1 free to mean end of data.
        int nextByte = (int) (((int) buf.get() & (int) 0xFF));

        currentRecordPosition++;
        // When the last byte of a record has been read, the cursor moves to the next record or
        // marks the chunk as used up.
        if (currentRecordPosition == currentRecordLength)
        {
            if (haveMoreRecords())
                nextRecord();
            else
                endOfData = true;
        }
        return nextByte;
    }

    public void setEndOfFile()
    {
        endOfFile = true;
    }

    /**
     * returns lobLength
     */
    public int lobLength()
    {
        // The cast keeps only the low 32 bits of the stored long length.
        return (int) lobLength;
    }

    public void setLobLength(long length)
    {
        lobLength = length;
    }

    public void close() throws SQLException
    {
        // Closes the owning statement rather than the stream; stmt must be non-null, which needs a
        // controller at construction.
        stmt.close();
    }

    /**
     * private methods from here onwards
     */
    /** ***************************************************************************/
    private void initBufferForReading()
    {

        if (init)
        {
            // Rewinds to the mark set in initBufferForWriting; currentRecord becomes 1, the index
            // of the next record to read.
            buf.reset();
            currentRecordLength = ((Integer) (recLength.get(0))).intValue();
            currentRecordPosition = 0;
            currentRecord = 1;
            endOfData = false;
            init = false;
        }
    }

    private void initBufferForWriting(TDPacketStream record)
    {

        buf = record;
        buf.mark();
        totalData = 0;
        totalRecords = 0;
        init = true;
        recLength.clear();
    }

    private void addRecord(int size)
    {
        recLength.addElement(new Integer(size));
        totalData += size;
        totalRecords += 1;
    }

    private void nextRecord() throws SQLException
    {
        // Callers check haveMoreRecords first, so currentRecord is always a valid index here.
        currentRecordLength =
                ((Integer) (recLength.get(currentRecord))).intValue();
        currentRecordPosition = 0;
        currentRecord++;
        // skip the parcel header again.
        Parcel.readParcelHeader(buf, log);
    }

    private boolean haveMoreRecords()
    {
        return currentRecord < totalRecords;
    }

    private void refillBuffer() throws SQLException
    {
        // The old stream is dropped so that the next addBufferRecord starts a fresh chunk.
        this.buf = null;
        stmt.lobContinue();
    }
}
