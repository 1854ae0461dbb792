package com.norsarel.teradata.interfaces;

import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.Statement;
import com.norsarel.teradata.jdbc_4.TDSession;
import com.norsarel.teradata.jdbc_4.io.TDPacketStream;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Base for large objects. It holds the locator, length, column and token, plus the temp-table row
 * id used to rebuild a locator after it goes stale.
 */
public abstract class Lob {
    private long length;
    protected byte [] locator;
    private int token;
    private int columnNumber;
    protected long amountRead;

    // For stale locator handling.
    private int writableLobId = 0;
    private boolean staleLocator = false;

    private Statement stmt = null;
    private ResultSet rs;

    public long length() throws JDBCException {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * Returns the internal array itself, so a caller that changes it changes this object's
     * locator.
     */
    public byte[] getLocator() {
        return locator;
    }

    public void setLocator(byte[] locator) {
        // Keep a private copy of the locator bytes.
        this.locator = new byte[locator.length];
        System.arraycopy(locator, 0, this.locator, 0, locator.length);
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public void setColumnNumber(int i) {
        columnNumber = i;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int i) {
        token = i;
    }

    /**
     * Subclasses override this to send data, and the default reports 0 bytes written.
     */
    public int write(TDPacketStream s, int len, String lobType) throws IOException, JDBCException {
        // No-op default.
        return 0;
    }

    public boolean eof() throws IOException {
        // No-op default.
        return false;
    }

    public long amountRead() {
        return amountRead;
    }

    public int getWritableLobId() {
        return writableLobId;
    }

    public void setWritableLobId(int writableLobId) {
        this.writableLobId = writableLobId;
    }

    // for stale lob description.
    public boolean locatorIsStale() {
        return staleLocator;
    }

    public void setStaleLocator(boolean b) {
        staleLocator = b;
    }

    /**
     * Closes only the statement opened by refreshStaleLocator, and under JDBC that also closes rs.
     * The locator and length are kept. A second call does nothing because stmt is cleared.
     */
    public void close() throws SQLException {
        if (stmt != null) {
        	stmt.close();
        	stmt = null;
        }
    }

    /**
     * A null session leaves the locator stale and unchanged. Any lobType other than 408 reads the
     * character column. The query needs the row inserted by initWritableLobs under writableLobId.
     * The statement stays open in stmt until the next refresh or close().
     */
    public void refreshStaleLocator(TDSession ses, int lobType) throws SQLException {
        if (ses != null) {
            // recreate the locator string; 408 is the binary lob type.
            String staleTable = ses.getLobTempTable();
            String recreateLOB_QRY =
                "select " + (lobType == 408 ? "bval" : "cval") +
                " from " + staleTable + " where id = " + getWritableLobId();

            // We requery for the lob to update the lob locator
            // from the column.
            if (stmt != null)
            	stmt.close();
            stmt = ses.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                         ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(recreateLOB_QRY);
            rs.next();

            // The lob created will be of the type defined by the 'lobType ' parameter.
            if (lobType == 408) {
                setLocator(((com.norsarel.teradata.jdbc_4.Blob)rs.getObject(1)).getLocator());
                setLength(((com.norsarel.teradata.jdbc_4.Blob)rs.getObject(1)).length());
            } else {
                setLocator(((com.norsarel.teradata.jdbc_4.Clob)rs.getObject(1)).getLocator());
                setLength(((com.norsarel.teradata.jdbc_4.Clob)rs.getObject(1)).length());
            }
            // The lob locator is no longer stale, since a refresh happened.
            setStaleLocator(false);
        }
    }

    // this method initializes a writable lob instance. The lob temp table
    // has to be configured before this call.
    // Note: lobTempTable is used in error message creation.
    public String initWritableLobs(TDSession ses, String lobTempTable) throws SQLException {
        String tempTable;
        // This check fails before any id is assigned or row inserted.
        if ((tempTable = ses.getLobTempTable()) == null) {
            throw ErrorFactory.makeDriverJDBCException("TJ514", lobTempTable);
        }
        // Writable lob id is used to recreate a stale lob locator from
        // lob temp table. We initialize at the start of the lob.
        if (getWritableLobId() == 0) {
            // Zero means not yet registered. The id comes from the session and its row is inserted
            // once per object, and later calls only return the table name.
            int lobId = ses.getWritableLobId();
            String refreshUpdateLOB_Qry = "INSERT INTO " + tempTable + "(id) VALUES(" + lobId + ")";
            Statement tdStmt
                = ses.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                                   ResultSet.CONCUR_READ_ONLY);
            // Only the id column is set here. refreshStaleLocator later reads bval or cval from
            // this row.
            try {
                tdStmt.executeUpdate(refreshUpdateLOB_Qry);
            } finally {
                tdStmt.close();
            }
            setWritableLobId(lobId);
        }
        return tempTable;
    }
}
