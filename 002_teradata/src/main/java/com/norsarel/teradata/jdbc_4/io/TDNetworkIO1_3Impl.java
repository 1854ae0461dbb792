package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.ByteConverter;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;
import com.norsarel.teradata.jdbc_4.util.Mutex;
import com.norsarel.teradata.jdbc_4.util.UnsignedConversions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class abstracts the physical network.
 */
public class TDNetworkIO1_3Impl implements TDNetworkIOIF {

    private Socket socket = null;
    private OutputStream outStream;
    private InputStream inStream;
    private Mutex readLock;
    private Mutex writeLock;

    // Session number associated with this network io.
    private int sessionNum;

    private String m_sOriginalHostName;

    // Identifies this connection instance.
    private final String m_sConnectionID = Integer.toHexString(System.identityHashCode(this));

    protected Log log;

    /**
     * This constructor creates a connected network IO object
     * 
     * @param hostname
     *            the server you want to connect to. This is either a numeric ip
     *            address or a name such as "localhost" that can be looked up
     * 
     * @param port
     *            the port on the server you want to connect to
     * 
     * @param log
     *            the logger for this connection
     */
    public TDNetworkIO1_3Impl(String hostname, int port, Log log) throws JDBCException {
        // Cleared only after every setup step succeeds. Otherwise the finally block closes the
        // half-configured socket.
        boolean shouldClose = true;
        this.log = log;
        m_sOriginalHostName = hostname;
        try {
            // get a socket connection to hostname, or one of its cluster members
            socket = connectToHost(hostname, port, "COP", log);

            // set some default values
            socket.setSoLinger(true, 10);
            socket.setReceiveBufferSize(65156);
            socket.setSendBufferSize(65156);

            // get references to the streams
            outStream = socket.getOutputStream();
            inStream = socket.getInputStream();

            readLock = new Mutex("IO ReadLock", log);
            writeLock = new Mutex("IO WriteLock", log);
            shouldClose = false;
        } catch (java.net.UnknownHostException e) {
            // Caught before IOException because UnknownHostException is a subclass. This also
            // covers the fallback lookup of the plain hostname in connectToHost.
            throw ErrorFactory.makeDriverJDBCException("TJ300", hostname, "UnknownHost");
        } catch (IOException e) {
            throw ErrorFactory.makeDriverJDBCException("TJ300", hostname, e.getMessage());
        } finally {
            // close the socket if the setup did not complete
            try {
                if (shouldClose && socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                // omit, don't throw
            }
        }
    }

    /**
     * This constructor creates a IO object with the provided streams
     * 
     * @param os1
     *            output stream for the network
     * 
     * @param is1
     *            input stream for the network
     * 
     * @param log
     *            the logger for this connection
     */
    public TDNetworkIO1_3Impl(OutputStream os1, InputStream is1, Log log) throws JDBCException {
        this.log = log;
        outStream = os1;
        inStream = is1;
        // There is no socket here, so read() sets no timeouts, the address and port getters return
        // null or 0, and close() leaves the given streams open.
        socket = null;

        readLock = new Mutex("IO ReadLock", log);
        writeLock = new Mutex("IO WriteLock", log);
    }

    /*
     * randomNumber
     * 
     * Returns a random number from min to max, inclusive.
     */
    private static int randomNumber(int min, int max) {
        // Math.random() is in [0,1), so for min 0 and max 2 the range is 3 and the result is 0, 1
        // or 2.
        int range = (max - min + 1);
        return (int) (Math.random() * range) % range + min;
    }

    /*
     * rotateList
     * 
     * Rotates the list left by -shiftLength elements: the elements from
     * index -shiftLength to the end come first, followed by the elements
     * before that index.
     * 
     * Precondition: shiftLength <= 0
     */

    private static void rotateList(ArrayList list, int shiftLength) {
        // Store a copy for reference. The list will be refilled with the
        // original values just rotated.
        ArrayList original = (ArrayList) list.clone();

        list.clear();

        // Example: [A, B, C] with shiftLength -1 becomes [B, C, A]. A shiftLength of 0 leaves the
        // list unchanged.
        list.addAll(original.subList(-shiftLength, original.size()));
        list.addAll(original.subList(0, -shiftLength));
    }

    /*
     * connectToHost
     * 
     * Connects to the specified host and port. If cluster hosts named
     * <name><clusterDelimiter><n><rest> (n = 1, 2, ...) resolve, each of them
     * is tried; otherwise hostname itself is used. The starting cluster member
     * advances round-robin for subsequent calls with the same hostname.
     */
    private static Socket connectToHost(String hostname, int port, String clusterDelimiter, Log log)
            throws java.io.IOException {
        // List of InetAddress[] arrays, one per cluster member
        ArrayList hostsArray = new ArrayList();
        int hostNumber = 1;

        // check the clusterDelimiter for valid usage
        if (clusterDelimiter != null) {
            // Only the part before the first dot gets the delimiter and number. For example,
            // "dbs.domain" tries "dbsCOP1.domain", then "dbsCOP2.domain", and so on.
            int dotPos = hostname.indexOf('.');
            String beginPart = (dotPos < 0 ? hostname : hostname.substring(0, dotPos));
            String endPart = (dotPos < 0 ? "" : hostname.substring(dotPos));

            try {
                // Numbering stops at the first name that does not resolve, so a gap hides every
                // member after it.
                for (;; hostNumber++) // loop until a name fails to resolve
                {
                    hostsArray.add(InetAddress.getAllByName(beginPart + clusterDelimiter
                            + hostNumber + endPart));
                }
            } catch (java.net.UnknownHostException e) {
                if (log.isDebugEnabled()) {
                    log.debug("TDNetworkIO1_3Impl.connectToHost: caught " + e);
                }
            } catch (SecurityException e) {
                // A SecurityException also ends the search, and the members resolved so far are
                // kept.
                if (log.isDebugEnabled()) {
                    log.debug("TDNetworkIO1_3Impl.connectToHost: caught " + e);
                }
            }
        }

        // If this lookup throws, the exception is passed to the caller.
        if (hostsArray.size() == 0) {
            // Runs only when no cluster name resolved. Afterwards the list always has at least one
            // entry, since getAllByName returns a non-empty array or throws.
            hostsArray.add(InetAddress.getAllByName(hostname));
        }

        IOException lastErr = null;

        /*
         * Advance the starting point through the hosts array for subsequent
         * calls with this particular name, keyed by hostname.
         */

        int clusterStart = randomNumber(0, hostsArray.size() - 1);
        // The first call for a name starts at a random member. Later calls start one past the
        // stored value; with 3 members, a stored 2 gives 0. The map is static, so all connections
        // share the rotation, and the modulo keeps it in range if the member count changes.
        synchronized (sm_map) {
            Integer startObj = (Integer) sm_map.get(hostname);
            if (startObj != null)
                clusterStart = (startObj.intValue() + 1) % hostsArray.size();
            sm_map.put(hostname, new Integer(clusterStart));
        }

        // Start with the selected cluster member
        rotateList(hostsArray, -clusterStart);

        // Try every address of every cluster member until one connects.
        for (int index = 0; index < hostsArray.size(); index++) {
            InetAddress[] addrs = (InetAddress[]) hostsArray.get(index);
            for (int addrIndex = 0; addrIndex < addrs.length; addrIndex++) {
                try {
                    // Addresses are tried in list order, and the first one that accepts is used.
                    return new Socket(addrs[addrIndex], port);
                } catch (IOException e) {
                    lastErr = e;
                }
            }
        }

        // Non-null here, because at least one address was tried and failed.
        throw lastErr;
    }

    public String getOriginalHostName() {
        return m_sOriginalHostName;
    }

    @Override
    public InetAddress getRemoteAddress() {
        return (socket != null) ? socket.getInetAddress() : null;
    }

    @Override
    public int getRemotePort() {
        return (socket != null) ? socket.getPort() : 0;
    }

    @Override
    public InetAddress getLocalAddress() {
        return (socket != null) ? socket.getLocalAddress() : null;
    }

    @Override
    public int getLocalPort() {
        return (socket != null) ? socket.getLocalPort() : 0;
    }


    @Override
    public String getConnectionID() {
        return m_sConnectionID;
    }


    /**
     * Sets the session number associated with this network io.
     * 
     * 
     * @param num
     *            the session number you want to set
     */
    public void setSessionNum(int num) {
        sessionNum = num;
    }

    /**
     * Gets the session number associated with this network io.
     * 
     * @return the session number
     */
    public int getSessionNum() {
        return sessionNum;
    }

    private static Map sm_map = new HashMap();


    /**
     * Reads in a COP datastream.
     * 
     * @param cont
     *            the container where the data will be stored
     * 
     * @param timeout
     *            the number of milliseconds before the read times out or 0 to
     *            indicate that the read will block indefinitely
     *
     * @param suppressLogging
     *            if true, do not log messages for this read call
     * 
     * @return the number of bytes read
     */
    public int read(BufferContainer cont, int timeout, boolean suppressLogging) throws IOException {
        // set the socket timeout on the network connection
        if (socket != null) {
            // The timeout applies to each blocking read below. It is reset to 0 after success or a
            // timeout.
            socket.setSoTimeout(timeout);
        }

        int msg_no = 1;
        int bytesRead = 0;

        boolean close = true;
        long start_time = System.currentTimeMillis();

        try {
            byte[] out_buf = cont.getBuffer();
            int len = 0;

            // read in the lan header
            while ((bytesRead < LanHeader.LANHEADERLENGTH) && ((len = inStream.read(out_buf, bytesRead, LanHeader.LANHEADERLENGTH - bytesRead)) != -1)) {
                // A read may return fewer bytes than asked, so the loop repeats until the whole
                // header is in or the stream ends.
                bytesRead += len;
            }

            // check for incomplete network message
            if (bytesRead < LanHeader.LANHEADERLENGTH) {
                if (! suppressLogging) {
                    log.error("Read message " + msg_no + ": Incomplete LAN message header: read "
                            + bytesRead + " bytes");
                }
                // This IOException goes to the catch below, which closes the socket.
                throw new IOException(ErrorMessage.Format1(ErrorMessage.messages
                        .getString("TJ324"), bytesRead));
            }

            // determine the full length of the message
            int msgLen = LanHeader.LANHEADERLENGTH
                    + ((UnsignedConversions.convertUnsignedShort(ByteConverter.getShort(out_buf, 3)) << 16) 
                    + UnsignedConversions.convertUnsignedShort(ByteConverter.getShort(out_buf, 8)));

            // check if buffer needs to be expanded, but not beyond the
            // maximum message length.
            if (msgLen > out_buf.length && msgLen <= 2097104) {
                // Example: high half 1 and low half 4464 give 52 + 65536 + 4464 = 70052 bytes. The
                // buffer only grows up to 2097104 bytes in total. The header bytes already read
                // are copied over, and the container gets the new array so the caller sees it.
                byte[] newBuf = new byte[msgLen];
                System.arraycopy(out_buf, 0, newBuf, 0, bytesRead);
                if (log.canLog(1)) {
                    log.info("Read message " + msg_no + ": resizing buffer from " + out_buf.length
                            + " bytes to " + newBuf.length + " bytes");
                }
                out_buf = newBuf;
                cont.setBuffer(out_buf);
            }
            
            // check for message that is too big for the largest allowed buffer.
            if (msgLen > out_buf.length) {
                // read and discard this request
                while (bytesRead < msgLen && (inStream.read() != -1)) {
                    // Draining the body leaves the stream at the next message boundary. close is
                    // set false so the socket stays open for later messages.
                    bytesRead++;
                }
                close = false;
                
                if (! suppressLogging) {
                    log.error("Read message " + msg_no 
                            + ": Message too big for buffer size of " + out_buf.length 
                            + " bytes; read and discarded message of " + bytesRead + " bytes");
                }
                throw new IOException(ErrorMessage.Format2(ErrorMessage.messages
                        .getString("TJ325"), out_buf.length, bytesRead));
            }

            // read in the rest
            while ((bytesRead < msgLen) && ((len = inStream.read(out_buf, bytesRead, msgLen - bytesRead)) != -1)) {
                // If the stream ends first, the loop exits and the returned count is less than
                // msgLen.
                bytesRead += len;
            }

            // reset socket timeout back to default value (0)
            if (socket != null) {
                socket.setSoTimeout(0);
            }

            return (bytesRead);

        } catch (IOException e) {
            // check for timeout
            if ((e instanceof InterruptedIOException) ||
                    ((e instanceof SocketException) && "Read timed out".equals(e.getMessage()))) {
                // A timeout leaves the socket open; only its timeout is reset.
                if (! suppressLogging) {
                    log.error("Read message " + msg_no + " timed out: " + e);
                }

                try {
                    if (socket != null) {
                        socket.setSoTimeout(0);
                    }
                } catch (IOException e2) {

                    if (! suppressLogging) {
                        log.error("Read message " + msg_no + " reset socket timeout failed: " + e2);
                    }
                }

            } else {
                // close socket with general IO failure.
                if (close) {
                    // Reached for the incomplete-header error and for general I/O failures, but
                    // not for the discarded oversized message.
                    if (! suppressLogging) {
                        log.error("Read message " + msg_no + " failed; closing socket due to: " + e);
                    }
                    close();
                }

            }

            // The original exception is rethrown in every case.
            throw e;

        } finally {
            // Timing is logged after a failure as well as after success.
            if (log.canLog(2)) {
                log.timing("Read message " + msg_no + ", " + bytesRead + " bytes, time: "
                        + (System.currentTimeMillis() - start_time) + " ms");
            }
        }
    }

    /**
     * Writes the data out to the network
     * 
     * @param data
     *            the data to write
     */
    public void write(byte data[]) throws IOException {

        if (log.canLog(0)) {
            log.debug("writing " + data.length + " bytes");
        }

        long start_time = System.currentTimeMillis();

        try {

            outStream.write(data);
            // Flushed on every call so the bytes leave the stream before write returns.
            outStream.flush();

        }
        finally {
            if (log.canLog(2)) {
                log.timing("Wrote " + data.length + " bytes, time: "
                        + (System.currentTimeMillis() - start_time) + " ms");
            }
        }

    }

    /**
     * Writes the provided data out to the network
     * 
     * @param data
     *            the data to write
     * 
     * @param pos
     *            the starting postion
     * 
     * @param len
     *            the number of bytes to write
     */
    public void write(byte data[], int pos, int len) throws IOException {

        if (log.canLog(0)) {
            log.debug("writing " + len + " bytes");
        }

        long start_time = System.currentTimeMillis();

        try {

            outStream.write(data, pos, len);
            outStream.flush();

        }
        finally {
            if (log.canLog(2)) {
                log.timing("Wrote " + len + " bytes, time: "
                        + (System.currentTimeMillis() - start_time) + " ms");
            }
        }

    }

    /**
     * This method closes the network connection
     */
    public void close() {
        // close the socket
        if (socket != null) {
            try {
                // With the stream-based constructor there is no socket, so the streams stay open
                // and remain with the caller.
                socket.close(); // Automatically closes input and output streams.
            } catch (IOException e2) {
                // intentionally ignore, just trying to clean up and close out
                // anyway.
            }
        }
    }

    /**
     * This method will acquire the read lock
     */
    public void acquireReadLock() {
        // Reads and writes use separate mutexes, so one thread can read while another writes.
        acquireUninterruptibly(readLock);
    }

    /**
     * This method will acquire the write lock
     */
    public void acquireWriteLock() {
        acquireUninterruptibly(writeLock);
    }

    /**
     * Waits until the lock is held; an interrupt while waiting is kept and restored afterwards.
     */
    private static void acquireUninterruptibly(Mutex lock) {
        boolean interrupted = false;
        while (true) {
            try {
                lock.acquire();
                break;
            } catch (InterruptedException e) {
                // remember the interrupt and wait again for the lock
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * This method will release the read lock
     */

    public void releaseReadLock() {
        readLock.release();
    }

    /**
     * This method will release the write lock
     */
    public void releaseWriteLock() {
        writeLock.release();
    }

}
