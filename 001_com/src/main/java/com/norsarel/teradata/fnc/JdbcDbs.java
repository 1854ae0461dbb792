/*
 * Connects a JDBC driver to a pair of native pipes reached through FNC calls, so the driver can
 * run its protocol over a default connection. open loads the driver class through the given
 * Loader, requests the default connection, wraps the returned pipe descriptors in an input and an
 * output stream, and hands both to the driver by reflection. Writes are buffered until flush sends
 * them in one pipe write; reads pull pipe data on demand, parse a 52-byte header for the payload
 * length and return the Monitor to READY once that payload is used up. The streams, driver class,
 * monitor, flags and trace buffer are static, so every instance shares them, and all stream
 * transfers and close synchronize on the static critical object. An optional watcher thread checks
 * every three minutes for a pipe call that has stayed blocked, dumps the trace, and exits the
 * process if the block happened while connecting.
 */
package com.norsarel.teradata.fnc;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JdbcDbs {
    /**
     * Watch thread handle; a new Thread is built on each construction when watching is enabled,
     * but only one is started while wstarted is true.
     */
    private static Thread watcher;

    /**
     * Capacity of the trace ring buffer; entry 1000 wraps back to slot 0.
     */
    private static final int TraceBufferSize = 1000;
    /**
     * Ring buffer of recent trace lines, allocated by the constructor only when TraceDebug is set;
     * while null, Trace only logs and DumpTrace prints no entries.
     */
    private static String[] TraceBuffer = null;
    /**
     * Next slot to write in TraceBuffer, which is also the oldest entry once the buffer has
     * wrapped.
     */
    private static int trace = 0;

    /**
     * Stream shared by the watcher and DumpTrace; DumpTrace replaces it with a new file and closes
     * the old one.
     */
    private static java.io.PrintStream Log;

    /**
     * Set while a watcher runs and cleared when it is interrupted, so a later constructor can
     * start a new one.
     */
    static boolean wstarted = false;
    /**
     * True only while a pipe or connect call is in progress; timeoutCount grows by one when each
     * such call returns, letting the watcher see whether any call finished between its wakes.
     */
    static boolean timeout = false;
    static int timeoutCount = 0;
    /**
     * True only during the default-connect call; a block seen by the watcher in this window ends
     * the process.
     */
    static boolean Connecting = false;
    static boolean wenabled = false;

    private static boolean debug = false;
    private static boolean TraceDebug = false;

    private static final boolean MonitorEnabled = false;
    /**
     * Single monitor shared by all streams; each constructor call replaces it with a fresh one in
     * the READY state.
     */
    private static Monitor monitor = null;

    /**
     * Tracks which phase of the request/response exchange the pipes are in: writing a request,
     * reading a reply header, reading its payload, ready or closed.
     */
    protected class Monitor {
        protected boolean Locked = false;
        private java.util.concurrent.locks.ReentrantLock Lock;
        /**
         * Current phase, one of the constants READY to CLOSED, which also index StateName.
         */
        private int State = READY;
        /**
         * Private lock object guarding State, separate from Lock and from critical.
         */
        private Object state;

        public Monitor() {
            Lock = new java.util.concurrent.locks.ReentrantLock();
            State = READY;
            state = new Object();
        }

        /**
         * Reports whether moving from oldState to newState falls outside the
         * expected transitions.
         *
         * @param oldState
         *            current state
         * @param newState
         *            requested state
         * @return true for an unexpected transition
         */

        boolean transition(int oldState, int newState) {
            // The accepted cycle is READY to WRITING to READINGHEADER to READING to READY, plus
            // READINGHEADER straight to READY and READY to and from CLOSED; any other pair returns
            // true.
            if ((oldState == READY) && (newState == WRITING))
                return false;

            if ((oldState == WRITING) && (newState == READINGHEADER))
                return false;

            if ((oldState == READINGHEADER) && (newState == READING))
                return false;

            if ((oldState == READINGHEADER) && (newState == READY))
                return false;

            if ((oldState == READING) && (newState == READY))
                return false;

            if ((oldState == READY) && (newState == CLOSED))
                return false;

            if ((oldState == CLOSED) && (newState == READY))
                return false;

            return true;
        }

        /**
         * Changes State under the state lock and, with TraceDebug, traces every change.
         */
        protected void setState(int newState) throws java.io.IOException {
            synchronized (state) {
                if (TraceDebug)
                    Trace("Thread: " + Thread.currentThread().getName() + " changing state: " + StateName[State] + " to "
                        + StateName[newState]);
                // An unexpected transition is only traced; the new state is taken anyway.
                try {
                    // The exception is thrown and caught at once only so that DumpTrace receives a
                    // stack trace showing which caller requested the unexpected transition.
                    if (transition(State, newState)) {
                        throw new java.io.IOException();
                    }
                } catch (java.io.IOException ex) {
                    if (TraceDebug)
                        Trace("*** BAD STATE TRANSITION ***" + StateName[State] + " to " + StateName[newState]);
                    if (TraceDebug)
                        DumpTrace("SetState", ex);
                }
                State = newState;
            }
        }

        /**
         * Returns State read under the state lock; _read uses it to tell whether the previous
         * operation was a write.
         */
        protected int getState() throws java.io.IOException {
            synchronized (state) {
                if (TraceDebug)
                    Trace("Thread: " + Thread.currentThread().getName() + " get state: " + StateName[State]);
                return State;
            }
        }

        /**
         * Fails with IOException when the input stream is already closed, leaving the state as it
         * was; for an open stream it moves the monitor to inState.
         */
        public void enter(JdbcDbsInputStream stream, int inState) throws java.io.IOException {
            if (TraceDebug)
                Trace("Monitor.enter(I) Thread: " + Thread.currentThread().getName() + "[" + stream.open + "]" + "Instance:"
                    + stream.toString());
            boolean lock = false;

            do {
                if (!stream.open) {
                    if (TraceDebug)
                        Trace("Thread(I): " + Thread.currentThread().getName() + " stream closed" + " IOException [" + stream.open + "]"
                            + "Instance:" + this.toString());
                    if (lock) {
                        Lock.unlock();
                    }
                    throw new java.io.IOException();
                }
                lock = true;
            } while (lock && !stream.open);
            setState(inState);
        }

        /**
         * Same check as the input variant for the output stream; the message on failure depends on
         * whether a default connection was ever set up.
         */
        public void enter(JdbcDbsOutputStream stream, int inState) throws java.io.IOException {
            if (TraceDebug)
                Trace("Monitor.enter(O) Thread: " + Thread.currentThread().getName() + "[" + stream.open + "]" + "Instance:"
                    + stream.toString());

            boolean lock = false;

            do {
                if (!stream.open) {
                    if (TraceDebug)
                        Trace("Thread(O): " + Thread.currentThread().getName() + " stream closed" + " IOException [" + stream.open
                            + "]" + "Instance:" + this.toString());
                    if (lock) {
                        Lock.unlock();
                    }
                    // After a failed or never-made open, DefaultConnectionEstablished is false, so
                    // writing to a closed stream reports that no default connection exists for the
                    // thread.
                    if (DefaultConnectionEstablished)
                        throw new java.io.IOException();
                    else
                        throw new java.io.IOException("A default connection for a Java Stored Procedure has not been established for this thread.");
                }

                lock = true;
            } while (lock && !stream.open);

            setState(inState);
        }

        public boolean enter(int newstate) throws java.io.IOException {
            return true;
        }

        /**
         * Sets the new state first, then releases Lock if any thread holds it; when nothing holds
         * it the call only traces.
         */
        public synchronized void signal(int setstate) throws java.io.IOException {
            try {
                if (TraceDebug)
                    Trace("Thread " + Thread.currentThread().getName() + " unlocking.");
                setState(setstate);
                if (Lock.isLocked()) {
                    Lock.unlock();
                } else {
                    if (TraceDebug)
                        Trace("Thread " + Thread.currentThread().getName() + " not locked");
                }
            } catch (IllegalMonitorStateException ex) {
                if (TraceDebug)
                    Trace("Thread: " + Thread.currentThread().getName() + " was interrupted.");
                // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread
                // does not own the lock; that case reaches callers as an IOException.
                throw new java.io.IOException("IllegalMonitorStateException");
            }

        }
    }

    /**
     * Background check for pipe calls that stay blocked; it runs until interrupted.
     */
    protected static class Watcher implements Runnable {
        /**
         * Value of timeoutCount captured on the first timed-out wake; equality later means no pipe
         * call has completed since.
         */
        int timercount = 0;

        public void run() {
            // Consecutive wakes that found timeout set; reset to 0 after a dump and whenever
            // timeout is clear.
            int wakes = 0;

            try {

                wstarted = true;
                try {
                    String DATE_FORMAT_NOW = "yyyy-MM-dd-HH-mm-ss-SS";
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);

                    // The file name carries the start time to the hundredth of a second, so
                    // separate watcher starts append to separate files.
                    String fileandtime = "C:\\temp\\wlog-" + sdf.format(new Date()) + ".txt";
                    Log = new java.io.PrintStream(new java.io.FileOutputStream(fileandtime, true));

                } catch (java.io.FileNotFoundException ex) {
                    // When the log file cannot be created, output goes to a stream that discards
                    // every byte, so the loop below can keep printing.
                    Log = new java.io.PrintStream(new java.io.OutputStream() {
                        public void write(int b) {
                        }
                    });
                }
                Log.println("Init.");
                Log.flush();

                while (true) {

                    Thread.sleep(180000); // Check every 3 minutes

                    Log.println("Wake: " + timeoutCount);
                    Log.flush();

                    // If pipe is blocked to long, dump the trace.
                    if (timeout && wakes > 1) {

                        // Dumps only when timeoutCount has not moved since the snapshot, meaning
                        // the same call is still blocked rather than a series of short calls.
                        if (TraceDebug && (timercount == timeoutCount)) {
                            Log.println("Dumping: " + timeoutCount);
                            Log.flush();

                            DumpTrace("Watch thread: " + timercount);
                        }
                        wakes = 0;
                        // A block during the default connect is treated as fatal and ends the
                        // process with status -99, even when TraceDebug is off.
                        if (Connecting) {
                            Log.println("Connection failure dumping: " + timeoutCount);
                            Log.flush();

                            DumpTrace("Watch thread: " + timercount);
                            System.exit(-99);
                        }

                    } else {
                        // A wake without timeout set resets the count. The first wake with timeout
                        // set after a reset snapshots timeoutCount. The check can run on the third
                        // wake at the earliest, after 3 x 180 s = 540 s of sleeping.
                        if (timeout)
                            wakes++;
                        else
                            wakes = 0;
                        if (wakes == 1)
                            timercount = timeoutCount;

                        continue;

                    }
                }
            } catch (InterruptedException ex) {
                // Interrupting the thread is the only way out of the loop; clearing the flag lets
                // the next constructor start another watcher.
                wstarted = false;
                return;
            }
        }

    }

    /**
     * Size of a reply header; a read returning exactly this many bytes starts payload accounting.
     */
    private static final int HeaderLength = 52;

    /**
     * State codes start at 1 so that StateName index 0 stays unused.
     */
    private static final int READY = 1;
    private static final int READINGHEADER = 2;
    private static final int READING = 3;
    private static final int WRITING = 4;
    private static final int CLOSED = 5;

    private static final String[] StateName = { "UNUSED", "READY", "READING HEADER", "READING", "WRITING", "CLOSED" };

    /**
     * Parameter types of the driver method that installs the default connection: input stream,
     * output stream and option map.
     */
    private static final Class[] DriverParams = new Class[] { java.io.InputStream.class, java.io.OutputStream.class, Map.class };
    private static final String DriverName = "com.norsarel.teradata.TeraDriver";
    protected static final String DriverFile = "terajdbc4.jar";

    /**
     * Name of the driver method looked up by reflection in open.
     */
    private static final String setCurrentCon = "setCurrentThreadDefaultConnection";

    /**
     * Driver class loaded once by open and reused by processResultSets.
     */
    private static Class Driver = null;

    /**
     * Current pipe streams, replaced by each open and set to null by _close.
     */
    private static JdbcDbs.JdbcDbsInputStream In = null;
    private static JdbcDbs.JdbcDbsOutputStream Out = null;

    /**
     * True after a successful open; load 0 uses it to decide whether the driver must be disabled.
     */
    private static boolean DriverLoaded = false;
    private static boolean DefaultConnectionEstablished = false;
    /**
     * Request number taken from the connect reply when procRS is set; processResultSets passes
     * this value minus one.
     */
    private static int DefaultConnectionRequestNo;

    private static final String JdbcBlobMethod = "createDefaultConnectionBlob";
    private static final String JdbcClobMethod = "createDefaultConnectionClob";
    private static final Class[] ParamClass = new Class[] { byte[].class };

    /**
     * Single lock held across every read, write, flush and close, so pipe calls from different
     * threads never interleave.
     */
    static Object critical = new Object();

    /**
     * Serves reply bytes to the driver, first from the connect reply and then from pipe reads made
     * when the buffer runs out.
     */
    protected class JdbcDbsInputStream extends java.io.InputStream {
        /**
         * Current pipe buffer; BytesRead is how much of it has been handed out.
         */
        private byte[] Data;
        private int BytesRead;
        private int fd;
        private boolean open = true;
        /**
         * Payload bytes still expected in the current reply; starts at the length of the initial
         * data and is reset from each header.
         */
        int payloadBytesLen = 0;
        /**
         * True between reading a header with a nonzero length and using up its payload.
         */
        private boolean headerRead = false;

        /**
         * A null data array gives an empty stream, so the first read goes straight to the pipe.
         */
        public JdbcDbsInputStream(int fd, byte[] data) {
            this.fd = fd;
            Data = data;
            BytesRead = 0;
            if (Data == null)
                payloadBytesLen = 0;
            else
                payloadBytesLen = Data.length;

            if (TraceDebug)
                Trace("++Creating inputstream" + Thread.currentThread().getName() + " OpenState[" + this.open + "]" + "Instance:"
                    + this.toString());
        }

        /**
         * Big-endian: p[offset] is the high byte. Bytes 0x01 0x02 give 258; 0xFF 0xFE give the
         * short -2.
         */
        public short getShort(byte[] p, int offset) {
            return (short) (((p[1 + offset] & 0xff) << 0) + ((p[0 + offset] & 0xff) << 8));

        }

        /**
         * Masks a short to 0..65535, so -2 becomes 65534.
         */
        public int convertUnsignedShort(short u) {
            return u & 0xffff;
        }

        /**
         * Read wrapper for Read event.
         * 
         * @param data
         *            read into array.
         * @param offset
         *            read into data at offset
         * @param length
         *            Read this many bytes starting at offset
         * @return bytes read.
         */
        @Override
        public int read(byte[] data, int offset, int length) throws IOException {

            // Holding critical for the whole read keeps another thread's write or flush from using
            // the pipes while this read blocks.
            synchronized (critical) {
                return _read(data, offset, length);
            }

        }

        /**
         * Actual read. This may block.
         * 
         * @param data
         *            read into array.
         * @param offset
         *            read into data at offset
         * @param length
         *            Read this many bytes starting at offset
         * @return bytes read.
         */
        public int _read(byte[] data, int offset, int length) throws IOException {
            // A read directly after a write starts a new reply, so the monitor goes to
            // READINGHEADER; any other read continues the payload.
            if (monitor.getState() == WRITING) {
                monitor.enter(this, READINGHEADER);
            } else {
                monitor.enter(this, READING);
            }
            int have, want, read = 0;
            int readin = 0;

            if (TraceDebug)
                Trace("++read(byte[],off,len) (" + data.length + ")(" + offset + ")(" + length + ")");

            // Loops until length bytes have been copied, so the method either fills the request or
            // throws; it never returns a short count.
            want = length;
            do {

                // have is what is left in the buffered array; 0 or less forces a pipe read.
                if (Data != null) {
                    have = Data.length - BytesRead;
                    if (TraceDebug)
                        Loader.log("**avail=" + have);
                } else {

                    if (TraceDebug)
                        Loader.log("** Data is null **");

                    have = 0;
                }

                if (have <= 0) {

                    if (debug)
                        Loader.log("+++++ Read data (" + Thread.currentThread().getName() + ") = " + want);
                    if (TraceDebug)
                        Trace("Pipe Read");

                    // The timeout flag brackets the blocking pipe call so the watcher can see it
                    // stuck; timeoutCount moves only after the call returns.
                    timeout = true;
                    Data = FNC_ReadPipe(fd, want);

                    timeout = false;
                    timeoutCount++;
                    // A null buffer from the pipe call, which is how FNC_ReadPipe reports an I/O
                    // error, ends the read with IOException.
                    if (Data == null)
                        throw new IOException("Pipe read failed.");
                    if (Data != null) {
                        if (TraceDebug)
                            Trace("Pipe complete:" + Data.length);
                        else if (TraceDebug)
                            Trace("Pipe complete: null");
                    }
                    if (debug) {
                        Loader.printHex(data, want);
                        if (Data != null)
                            Loader.log("+++++ Read data complete (" + Thread.currentThread().getName() + ") = " + Data.length);
                    }
                    // The new buffer is consumed from its start.
                    BytesRead = 0;

                    if (Data != null) {
                        have = Data.length - BytesRead;
                        if (TraceDebug) {

                            Loader.log("**Data read =" + Data.length);
                            Loader.log("**avail=" + have);

                        }
                    }

                }

                if (TraceDebug) {

                    Loader.log("**length=" + want);

                }

                // Copies min(have, want); for example want 100 with 30 buffered copies 30 and the
                // loop reads the pipe for the other 70.
                if (have < want) {

                    read = have;
                } else {
                    read = want;
                }

                if (read > 0) {
                    if (TraceDebug) {
                        if (TraceDebug)
                            Loader.log("**length=" + read);
                    }

                    // The destination position advances by readin so consecutive chunks land one
                    // after another in the caller's array.
                    System.arraycopy(Data, BytesRead, data, offset + readin, read);

                    want -= read;
                    BytesRead += read;

                    readin += read;
                }
            } while (want > 0);

            if (TraceDebug) {
                Loader.log("++ Read(b[],off,len)" + Thread.currentThread().getName() + " returning = " + readin);

            }

            // A read of exactly 52 bytes outside a payload is taken as a header; the offsets 3 and
            // 8 are relative to the start of the buffered array, not the caller's array.
            if ((readin == HeaderLength) && !headerRead && (Data != null)) {
                // Length is (unsigned short at 3) shifted by 16 plus the unsigned short at 8;
                // bytes 00 01 at 3 and 00 10 at 8 give 65536 + 16 = 65552.
                payloadBytesLen = convertUnsignedShort(getShort(this.Data, 3)) << 16;
                payloadBytesLen += convertUnsignedShort(getShort(this.Data, 8));

                if (TraceDebug)
                    Trace("Header: Reading->Reading (" + payloadBytesLen + ") " + Thread.currentThread().getName());
                // A zero length leaves headerRead false, so the next read is again checked as a
                // possible header.
                if (payloadBytesLen != 0)
                    headerRead = true;

            } else {

                // Every other read counts against the payload; reading 65552 bytes in any split
                // brings it to 0.
                payloadBytesLen = payloadBytesLen - readin;
                // Once the payload is used up the monitor returns to READY and the next 52-byte
                // read is parsed as a header again.
                if (payloadBytesLen == 0) {
                    monitor.signal(READY);
                    headerRead = false;
                }

                if (TraceDebug)
                    Trace("Reading->Unused (" + payloadBytesLen + ") " + Thread.currentThread().getName());

            }

            return readin;
        }

        @Override
        public int read(byte[] data) throws IOException {
            if (TraceDebug)
                Trace("++read(byte[]) (" + data.length + ")");

            return read(data, 0, data.length);
        }

        @Override
        public int read() throws IOException {
            int b, e;

            if (TraceDebug)
                Trace("++read(int) (1)");

            // Reads one byte through the synchronized path and returns it as 0..255.
            byte[] data = new byte[1];

            b = read(data, 0, data.length);
            if (b < 0) {
                return b;
            }

            e = data[0] & 0xff;
            return e;

        }

        @Override
        public int available() {
            // Counts only bytes already buffered; it never calls the pipe, so 0 does not mean end
            // of data.
            return (Data == null) ? 0 : Data.length - BytesRead;
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public void close() throws IOException {
            if (TraceDebug)
                Trace("++Close InputStream" + Thread.currentThread().getName() + " OpenState[" + this.open + "]" + "Instance:"
                    + this.toString());

            // Unread payload is drained before closing so the pipe is positioned at the next
            // reply.
            if (payloadBytesLen != 0) {
                if (TraceDebug)
                    Trace("++Bytes still outstanding (" + payloadBytesLen + ") " + Thread.currentThread().getName() + " OpenState["
                        + this.open + "]" + "Instance:" + this.toString());

                // If we EOF before the data complete, read the rest of the data
                // and toss it.
                byte[] x = new byte[64000];
                for (;;) {
                    // Reads in chunks of at most 64000 bytes; 150000 outstanding is drained as
                    // 64000, 64000 and 22000.
                    int len = (x.length < payloadBytesLen) ? x.length : payloadBytesLen;
                    this.read(x, 0, len);
                    if (payloadBytesLen <= 0)
                        break;
                }

            }

            // A closed input stream makes later reads fail in Monitor.enter.
            this.open = false;
        }

    }

    /**
     * Collects request bytes in a fixed array and sends them to the pipe only on flush.
     */
    protected class JdbcDbsOutputStream extends java.io.OutputStream {
        private byte[] Data;
        private int BytesWritten;
        private int fd;
        private boolean open = true;

        public JdbcDbsOutputStream(int fd, int size) {
            this.fd = fd;

            // The array size fixes how many bytes can be written between flushes.
            Data = new byte[size];
            BytesWritten = 0;
            if (TraceDebug)
                Trace("++Creating outputstream" + Thread.currentThread().getName() + ") OpenState[" + this.open + "]" + "Instance:"
                    + this.toString());

        }

        @Override
        public void write(byte[] b) throws java.io.IOException {
            if (TraceDebug)
                Loader.log("++write (b[])");

            // Writes the whole array through the synchronized path.
            this.write(b, 0, b.length);
        }

        /**
         * Write Wrapper
         * 
         * @param b
         *            Array to write
         * @param offset
         *            Start of data write
         * @param length
         *            number of bytes to write
         * @throws java.io.IOException
         *             For output errors
         */

        @Override
        public void write(byte[] b, int offset, int length) throws java.io.IOException {
            // Holds critical so a write cannot land between another thread's read and its pipe
            // call.
            synchronized (critical) {
                _write(b, offset, length);
            }
        }

        /**
         * Write Actual
         * 
         * @param b
         *            Array to write
         * @param offset
         *            Start of data write
         * @param length
         *            number of bytes to write
         * @throws java.io.IOException
         *             For output errors
         */

        public void _write(byte[] b, int offset, int length) throws java.io.IOException {
            if (TraceDebug)
                Loader.log("++write (b[], int, off)");

            // Fails with IOException on a closed stream and otherwise marks the monitor WRITING,
            // which makes the next read expect a header.
            monitor.enter(this, WRITING);

            if (TraceDebug)
                Loader.log("Writing " + length);

            // The source is read from offset in b and appended after the bytes already held in
            // Data. BytesWritten grows by length, so a flush sends every write since the last one.
            // Data holds 64100 bytes when built by open(). Writes that together pass that throw
            // IndexOutOfBoundsException.
            System.arraycopy(b, /* src */
                offset, /* src position */
                Data, /* dst */
                BytesWritten, /* dst position */
                length /* length */
            );

            BytesWritten += length;
        }

        /**
         * Checks the open flag itself, since _flush does not go through Monitor.enter.
         */
        @Override
        public void flush() throws java.io.IOException {

            synchronized (critical) {
                if (!open) {

                    if (TraceDebug)
                        Trace("Thread(I): " + Thread.currentThread().getName() + " stream closed" + " IOException [" + open + "]"
                            + "Instance:" + this.toString());
                    throw new java.io.IOException();
                }
                _flush();
            }
        }

        /**
         * Sends every byte written since the last flush in one pipe write.
         */
        public void _flush() throws java.io.IOException {
            if (debug) {

                Loader.log("+++++ Flush data (" + Thread.currentThread().getName() + ") = " + BytesWritten);

            }

            int off = 0;
            // The copy dp is used only for the debug hex dump; the pipe write is given Data with
            // BytesWritten as the length.
            byte[] dp = new byte[BytesWritten];

            System.arraycopy(Data, /* src */
                0, /* src position */
                dp, /* dst */
                off, /* dst position */
                BytesWritten /* length */
            );

            if (debug) {
                Loader.printHex(dp, BytesWritten);
            }

            if (TraceDebug)
                Trace("Pipe write:" + BytesWritten);

            // A negative result, which FNC_WritePipe also returns on an I/O error, throws before
            // BytesWritten is reset, so a failed flush keeps the buffered bytes.
            if (FNC_WritePipe(fd, Data, BytesWritten) < 0)
                throw new java.io.IOException("Pipe write failed.");

            if (debug) {
                Loader.log("+++++ Flush Done");
            }

            if (TraceDebug)
                Trace("Pipe write complete.");

            // Resetting here lets the next write start at the front of the buffer.
            BytesWritten = 0;

        }

        @Override
        public void write(int b) throws java.io.IOException {
            if (TraceDebug)
                Loader.log("write (int)");

            byte[] temp = new byte[1];

            temp[0] = (byte) (b & 0xff);
            this.write(temp, 0, 1);
        }

        @Override
        public void close() {
            if (TraceDebug)
                Trace("++Close OutputStream" + Thread.currentThread().getName() + " OpenState[" + this.open + "]" + "Instance:"
                    + this.toString());

            // Only marks the stream closed; bytes written but not flushed are not sent.
            open = false;
        }

    }

    /**
     * Sets up shared trace and watch state, installs a fresh Monitor and then performs the first
     * open.
     */
    public JdbcDbs(Loader loader, int load, boolean procRS) throws java.lang.Throwable, java.lang.ClassNotFoundException, NoSuchMethodException,
        IllegalAccessException {
        // The ring buffer exists only when TraceDebug is set at construction time.
        if (JdbcDbs.TraceDebug)
            JdbcDbs.TraceBuffer = new String[TraceBufferSize];

        if (wenabled) {
            watcher = new Thread(new Watcher());
            if (debug)
                Loader.log(wstarted);
            // The class lock makes checking and setting wstarted one step, so two constructors
            // cannot both start a watcher.
            synchronized (JdbcDbs.class) {
                if (!wstarted) {
                    wstarted = true;
                    watcher.start();
                }
            }
        }
        monitor = new Monitor();
        open(loader, load, procRS);
    }

    /**
     * With load 0 only disables a loaded driver; otherwise loads the driver if needed, opens the
     * default connection and installs it in the driver.
     */
    public void open(Loader loader, int load, boolean procRS) throws java.lang.Throwable, java.lang.ClassNotFoundException,
        NoSuchMethodException, IllegalAccessException {

        try {

            if (TraceDebug)
                Trace("Open " + Thread.currentThread().getName());

            // Debug output follows Loader.debug as read at each open.
            debug = Loader.debug;

            // Load 0 returns before any connection work, so with the driver not loaded it does
            // nothing.
            if (load == 0) {
                if (!DriverLoaded) {
                    if (debug)
                        Loader.log("No need to load Driver");
                    return;
                }
                if (debug)
                    Loader.log("Unloading Driver");
                Loader.disableJDBC();
                DriverLoaded = false;

                return;
            }

            // The driver class is loaded once; later opens reuse Driver and only set up a new
            // connection.
            if (!DriverLoaded) {

                if (debug)
                    Loader.log("loading Driver,loader=" + loader);
                Loader.SetClassPath(DriverFile, Loader.getJDBCdirect());
                Loader.enableJDBC();
                Driver = loader.loadClass(DriverName, DriverFile, true);
                if (debug)
                    Loader.log("loading Driver complete,Driver.getClassLoader()=" + Driver.getClassLoader());

            }

            int[] in = new int[1];
            int[] out = new int[1];

            // State is forced to WRITING before connecting so the first read after open counts as
            // reading a reply header.
            monitor.enter(WRITING);

            monitor.setState(WRITING);
            // Connecting marks this call for the watcher, which ends the process if it stays
            // blocked.
            JdbcDbs.timeout = true;
            Connecting = true;
            byte[] data = FNC_Default_Connect("01.00.00.00", in, out);

            JdbcDbs.timeout = false;
            timeoutCount++;
            Connecting = false;
            // A null reply means the FNC call failed; the streams and driver state are left as
            // they were.
            if (data == null)
                throw new IOException("Default connection request failed.");
            // The input stream starts with the connect reply as buffered data; in[0] and out[0]
            // were filled by FNC_Default_Connect.
            In = new JdbcDbsInputStream(in[0], data);
            // 64000 + 100 bytes is the most the output stream can hold between flushes.
            Out = new JdbcDbsOutputStream(out[0], 64000 + 100);
            Map map = new HashMap();
            // SPReturnResult is 3 when result sets are to be returned and 0 otherwise.
            java.lang.Integer Procedure = procRS ? new java.lang.Integer(3) : new java.lang.Integer(0);
            if (procRS) {
                // The request number is a big-endian int in reply bytes 32-35. Example: 00 00 01
                // 02 gives 258. A reply shorter than 36 bytes throws
                // ArrayIndexOutOfBoundsException.
                DefaultConnectionRequestNo = ((data[32 + 3] & 0xff) << 0) + ((data[32 + 2] & 0xff) << 8) + ((data[32 + 1] & 0xff) << 16)
                    + ((data[32 + 0] & 0xff) << 24);
                Loader.log("RequestNo = " + DefaultConnectionRequestNo + "," + data[32] + "," + data[33] + "," + data[34] + "," + data[35]);
            }
            Loader.log("RS option=" + Procedure.intValue());
            map.put("SPReturnResult", Procedure);

            if (debug)
                map.put("LOG", "DEBUG");

            java.lang.Object[] objs = new java.lang.Object[] { In, Out, map };

            if (JdbcDbs.debug && data != null) {
                Loader.log("Message = " + data.length);
                Loader.printHex(data, data.length);
            }

            // The driver method is looked up on the loaded class by name and by the three
            // parameter types in DriverParams.
            Method method = Driver.getDeclaredMethod(setCurrentCon, DriverParams);
            method.invoke(method, objs);
            DriverLoaded = true;
            DefaultConnectionEstablished = true;
            if (load == 0) {
                In.close();
                Out.close();
                DefaultConnectionEstablished = false;

            }

            if (JdbcDbs.debug)
                Loader.log("SetCurrentConnection invoke complete.");
        } catch (java.lang.reflect.InvocationTargetException ex) {

            // An exception thrown inside the driver clears both flags and is rethrown unwrapped,
            // which is why the method declares Throwable.
            DriverLoaded = false;
            DefaultConnectionEstablished = false;
            throw ex.getCause();
        }

        return;
    }

    /*
     * Process the result sets returned from a procedure call.
     */
    private static final Class[] RSParams = new Class[] { java.sql.ResultSet[].class, java.lang.Integer.class };
    private static final String rsCall = "closeDynamicResultSets";

    /**
     * Passes the procedure's result sets to the driver together with the request number minus one,
     * and converts driver errors into a fixed SQL state.
     */
    public void processResultSets(java.sql.ResultSet[] resultSets) throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException,
        SQLException {
        Method method = Driver.getDeclaredMethod(rsCall, RSParams);

        java.lang.Object[] objs = new java.lang.Object[2];
        objs[0] = resultSets;
        // The number comes from the last open with procRS set; without one it is the default 0,
        // giving -1.
        objs[1] = new java.lang.Integer(DefaultConnectionRequestNo - 1);

        try {
            method.invoke(method, objs);
        } catch (InvocationTargetException ex) {

            // InvocationTargetException.getCause returns the same exception as getTargetException,
            // so the cast below only runs for an SQLException.
            if (ex.getTargetException() instanceof SQLException) {
                SQLException jdbcEx = (SQLException) ex.getCause();
                // Driver error 8026 is replaced by a fixed message; error 3216 keeps the driver's
                // message. Both get SQL state TS100 and code 9999.
                if (jdbcEx.getErrorCode() == 8026) {
                    SQLException newEx = new SQLException("The result set can only be returned from default local connection.", "TS100", 9999);
                    throw new InvocationTargetException(newEx);
                }
                if (jdbcEx.getErrorCode() == 3216) {
                    SQLException newEx = new SQLException(jdbcEx.getMessage(), "TS100", 9999);
                    throw new InvocationTargetException(newEx);
                }

            }
            Loader.log(ex);
            // Any other failure is logged and reported with a generic message, still wrapped in
            // InvocationTargetException.
            SQLException newEx = new SQLException("Internal failure of process result sets.", "TS100", 9999);
            throw new InvocationTargetException(newEx);
        }

    }

    /**
     * Does nothing unless debug or TraceDebug is set; otherwise stamps the line with time and
     * thread, stores it in the ring buffer if present and logs it.
     */
    public static void Trace(String s) {
        if (debug || TraceDebug) {
            String DATE_FORMAT_NOW = "yyyy-MM-dd-HH-mm-ss-SS";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            String now = sdf.format(new Date());

            if (JdbcDbs.TraceBuffer != null) {
                // Wraps once the index passes the last slot: with 1000 slots, the entry after slot
                // 999 goes to slot 0 and overwrites the oldest.
                if (JdbcDbs.trace > (JdbcDbs.TraceBuffer.length - 1))
                    JdbcDbs.trace = 0;

                JdbcDbs.TraceBuffer[JdbcDbs.trace++] = now + " " + Thread.currentThread().getName() + " " + s;

            }
            Loader.log(now + " " + Thread.currentThread().getName() + " " + s);
        }
    }

    public static void DumpTrace(String s) {
        DumpTrace(s, null);
    }

    /**
     * Writes the trace buffer, oldest entry first, and the optional stack trace to a new
     * timestamped file.
     */
    public static void DumpTrace(String s, Exception ex) {

        try {
            String DATE_FORMAT_NOW = "yyyy-MM-dd-HH-mm-ss-SS";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            String fileandtime = "C:\\temp\\dump-" + sdf.format(new Date()) + ".txt";
            // The old stream is closed only after the new file opened; if opening fails, output
            // goes to the previous Log.
            java.io.PrintStream previous = Log;
            Log = new java.io.PrintStream(new java.io.FileOutputStream(fileandtime, true));
            if (previous != null)
                previous.close();

        } catch (java.io.FileNotFoundException ex1) {
            ;
        }
        Log.println("Initalized. " + s);
        Log.flush();

        if (ex != null) {
            ex.printStackTrace(Log);
        }

        Log.println("Dumping trace: " + JdbcDbs.trace);

        if (JdbcDbs.TraceBuffer == null) {
            Log.close();
            return;
        }

        // Starting at trace prints the oldest entries first; with trace at 3 the order is slots 3
        // to 999, then 0 to 2.
        for (int i = JdbcDbs.trace; i < JdbcDbs.TraceBuffer.length; i++) {
            Log.println(i + ") " + JdbcDbs.TraceBuffer[i]);
        }

        for (int i = 0; i < JdbcDbs.trace; i++) {
            Log.println(i + ") " + JdbcDbs.TraceBuffer[i]);
        }

        Log.flush();
        // Log is left closed after the dump.
        Log.close();
    }

    /**
     * Marks the close as a pending call for the watcher and counts it when done; the actual work
     * runs under critical.
     */
    protected void close() throws java.io.IOException {
        JdbcDbs.timeout = true;
        synchronized (critical) {
            _close();

        }
        JdbcDbs.timeout = false;
        timeoutCount++;

    }

    protected void _close() throws java.io.IOException {
        if (TraceDebug)
            Trace("Close Entered ");
        // Setting CLOSED first means a stream operation that starts after this point sees the
        // monitor closed.
        monitor.enter(CLOSED);
        monitor.setState(CLOSED);
        if (debug)
            Loader.log("++JdbcDbs close " + Thread.currentThread().getName());
        // Output is closed first; closing input may read from the pipe to drain an unfinished
        // payload.
        if (JdbcDbs.Out != null) {
            JdbcDbs.Out.close();
        }
        if (JdbcDbs.In != null) {
            JdbcDbs.In.close();
        }
        // Clearing the fields drops the streams so a later open creates new ones.
        In = null;
        Out = null;
        // Returns the monitor to READY and releases its lock so a later open can run.
        monitor.signal(READY);
    }

    /*
     * Requests the default connection through an FNC call. The pipe descriptors are read back into i1 and i2.
     * Returns the call result, or null on an I/O error.
     */
    public byte[] FNC_Default_Connect(String str, int[] i1, int[] i2) {
        byte[] func;
        if (debug)
            Loader.log("FNC_Default_Connection version= " + str);

        try {
            java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
            Parcel p = new Parcel(o);

            // Request layout: operation byte, the current values of i1[0] and i2[0], the version
            // string bytes and a terminating zero byte.
            p.putByte(new Integer(Parcel.FNC_OP.FNC_Default_Connect_OP.ordinal()).byteValue());
            p.putInt(i1[0]);
            p.putInt(i2[0]);
            p.putByteData(str.getBytes(), str.getBytes().length);
            p.putByte((byte) 0);

            func = o.toByteArray();

            FNCcall fcall = new FNCcall();

            byte[] Result = (byte[]) fcall.wrapper_FNC_function(func);

            // The ints are read back from func, the request array itself, at the positions they
            // were written, after skipping the operation byte; the Result array is returned
            // separately.
            java.io.ByteArrayInputStream i = new java.io.ByteArrayInputStream(func);
            p = new Parcel(i);

            // i1, i2
            p.getByteData(1);
            i1[0] = p.getInt();
            i2[0] = p.getInt();

            if (debug)
                Loader.log("FNC_Default_Connection in[0]= " + i1[0] + ",out[0]=" + i2[0] + ",Result.length" + Result.length);

            return Result;
        } catch (IOException e) {
            if (debug)
                Loader.log(e);
            return null;
        }
    }

    /*
     * Reads up to len bytes from pipe i through an FNC call. Returns null on an I/O error.
     */
    public byte[] FNC_ReadPipe(int i, int len) {
        // Request layout is the operation byte, the descriptor and the requested length; the reply
        // array is returned unchanged.
        byte[] func;
        try {
            java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
            Parcel p = new Parcel(o);

            p.putByte(new Integer(Parcel.FNC_OP.FNC_ReadPipe_OP.ordinal()).byteValue());
            p.putInt(i);
            p.putInt(len);

            if (debug)
                Loader.log("FNC_ReadPipe fd= " + i + ",len=" + len);
            func = o.toByteArray();

            FNCcall fcall = new FNCcall();

            byte[] Result = (byte[]) fcall.wrapper_FNC_function(func);

            return Result;
        } catch (IOException e) {

            if (debug)
                Loader.log(e);
            return null;
        }

    }

    /**
     * Sends data to pipe i through an FNC call and returns the count the call reports, or -1 on an
     * I/O error.
     */
    public int FNC_WritePipe(int i, byte[] data, int len) {
        byte[] func;
        try {
            java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
            Parcel p = new Parcel(o);

            p.putByte(new Integer(Parcel.FNC_OP.FNC_WritePipe_OP.ordinal()).byteValue());
            p.putInt(i);
            p.putInt(len);
            // The length field carries len while the bytes appended after it are the whole data
            // array.
            p.putByteData(data, data.length);

            if (debug)
                Loader.log("FNC_WritePipe fd= " + i + ",len=" + len);
            func = o.toByteArray();

            FNCcall fcall = new FNCcall();

            // The write call's result is read as an int array whose first element is the status.
            int Result[] = (int[]) fcall.wrapper_FNC_function(func);

            if (debug)
                Loader.log("FNC_WritePipe complete= " + Result[0]);

            return Result[0];
        } catch (IOException e) {

            if (debug)
                Loader.log(e);

            return -1;
        }
    }

    /**
     * Creates a Blob through a driver factory method taking the raw bytes; any failure is logged
     * and null is returned.
     */
    public java.sql.Blob getJdbcBlob(Loader ldr, byte[] bytes) {
        Class cls = null;
        try {
            if (debug)
                Loader.log("getJdbcBlob.loader= " + ldr);
            cls = ldr.loadClass(DriverName, DriverFile, true);
            Method method = cls.getDeclaredMethod(JdbcBlobMethod, ParamClass);
            java.lang.Object[] objs = new java.lang.Object[] { bytes };
            // Invoking with a null target works only for a static method, so the factory must be
            // static on the driver class.
            return (java.sql.Blob) method.invoke(null, objs);
        } catch (Exception e) {
            Loader.LogException(e);
        }
        return null;
    }

    /**
     * Same as getJdbcBlob but through the driver's Clob factory; failures are logged and give
     * null.
     */
    public java.sql.Clob getJdbcClob(Loader ldr, byte[] bytes) {
        Class cls = null;
        try {
            if (debug)
                Loader.log("getJdbcClob.loader= " + ldr);
            cls = ldr.loadClass(DriverName, DriverFile, true);
            Method method = cls.getDeclaredMethod(JdbcClobMethod, ParamClass);
            java.lang.Object[] objs = new java.lang.Object[] { bytes };
            return (java.sql.Clob) method.invoke(null, objs);
        } catch (Exception e) {
            Loader.LogException(e);
        }
        return null;
    }

}
