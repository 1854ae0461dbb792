/*
 * Exposes a LOB locator as an InputStream whose data is fetched from the server on demand. The
 * first read calls initStream, which issues a "Select ?" LobStatement for the locator and passes
 * this stream along with it. getBytes reads lobData right after its own request, so each request
 * must supply a LobBuffer through setBuffer. getBytes fetches one substring and returns it at
 * once. amountRead and totalLength drive available, and close closes the buffer's statement.
 */
package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class LobStream extends InputStream
{

    private TDSession session;
    /**
     * Null until a request has supplied a buffer; close and getBytes set it back to null.
     */
    protected LobBuffer lobData = null;
    private short lobLocatorType;
    protected long totalLength = 0;
    /**
     * Bytes handed out by read; available subtracts it from totalLength.
     */
    protected long amountRead = 0;
    byte[] locator;
    protected LobStatement lobStmt;

    public LobStream(byte[] locator, long length, TDSession session, short locatorType)
    {
        super();
        this.lobLocatorType = locatorType;
        this.locator = locator;
        this.totalLength = length;
        this.session = session;
    }

    public synchronized int read() throws IOException
    {

        try
        {
            initStream();
            int value = lobData.nextByte();
            if (value != -1)
            {
                amountRead++;
            }
            return value;
        } catch (SQLException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized int read(byte[] b, int offset, int length) throws IOException
    {
        if (b == null)
        {
            // Argument checks follow the usual InputStream contract, and a zero length returns 0
            // without starting a request.
            throw new NullPointerException();
        } else if (offset < 0 || length < 0 || (offset + length) > b.length)
        {
            throw new IndexOutOfBoundsException();
        }

        if (length == 0)
        {
            return 0;
        }
        try
        {
            initStream();
            int value = lobData.read(b, offset, length);
            if (value != -1)
            {
                amountRead += value;
            }
            return value;
        } catch (SQLException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized int available()
    {
        // The cast to int truncates any remaining length beyond the int range.
        return ((int) getAvailable());
    }

    public void close() throws IOException
    {
        if (lobData != null)
        {
            try
            {
                lobData.close();
            } catch (SQLException e)
            {
                // -- framework for SQLException support --------------------
                IOException ioe = new IOException(e.toString());

                ioe.initCause(e);
                throw ioe;
            }
            // Clearing the buffer means the next read starts a new request through initStream.
            lobData = null;
        }
    }

    protected void initStream() throws SQLException
    {
        String lobRequest = "Select ?";
        // A request is started only when no buffer is present, so repeated reads reuse the same
        // statement.
        if (lobData == null)
        {
            if (session != null)
            {
                lobStmt = new LobStatement(session);
                lobStmt.lobRequest(lobRequest, locator, lobLocatorType, this);
            } else
            {
                // TJ312 is raised when the stream was built without a session.
                throw ErrorFactory.makeDriverJDBCException("TJ312", this.getClass().getName());
            }
        }
    }

    public synchronized byte[] getBytes(long offset, int requestedLength) throws SQLException
    {
        byte[] buf;

        // Form the SQL request
        StringBuffer sb = new StringBuffer();
        // For offset 1 and length 10 the request is "Select substr(?,1,10)".
        sb.append("Select substr(?,");
        sb.append(offset);
        sb.append(",");
        sb.append(requestedLength);
        sb.append(")");

        // Request the data.  Note that initStream is NEVER called
        // here so only this request will be processed.
        if (session != null)
        {
            if (lobData != null)
            {
                // Any open buffer is closed before the new statement replaces it.
                lobData.close();
            }
            lobStmt = new LobStatement(session);
            lobStmt.lobRequest(sb.toString(), locator, lobLocatorType, this);

            // Buffer the data received.
            int actualLength = lobData.lobLength();
            buf = new byte[actualLength];
            try
            {
                lobData.read(buf, 0, actualLength);
            } finally
            {
                lobData.close();
            }
            lobData = null;
            return buf;
        } else
            throw ErrorFactory.makeDriverJDBCException("TJ312", this.getClass().getName());
    }

    public void setBuffer(LobBuffer buffer)
    {
        lobData = buffer;
    }

    public void setLength(long length)

    {
        totalLength = length;
    }

    public long getTotalLength()
    {
        return totalLength;
    }

    public synchronized long getAvailable()
    {
        // For a totalLength of 1000 with 300 bytes read, 700 is returned.
        return (totalLength - amountRead);
    }
}
