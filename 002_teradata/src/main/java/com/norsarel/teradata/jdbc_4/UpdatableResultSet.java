/*
 * Buffers column changes made through the updateXxx methods, either for the current row or for a
 * separate insert row, and turns them into per-table UPDATE, INSERT or DELETE statements run as
 * prepared statements on the local connection. Each write call first packs the positions of
 * changed columns out of rowBuffer and m_nullIndicator. A generateXxxStatement method then reads
 * column metadata to group columns by schema-qualified table and build SQL text with placeholders.
 * For each table a statement is then prepared, bound from the buffer or from the current row's
 * values, and executed. UPDATE and DELETE identify the row by a table's unique columns when any
 * were fetched, otherwise by its key columns. The finally blocks reset the generation arrays to
 * null, so the SQL is rebuilt on every write call that has work to do.
 */
package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalConnection;
import com.norsarel.teradata.jdbc_3.ifjdbc_4.TeraLocalPreparedStatement;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Adds a write path to the scrollable result set. updateRow, insertRow, deleteRow, refreshRow and
 * the cursor-mode methods are synchronized on this object, so one call's generate, prepare, bind
 * and execute sequence does not interleave with another synchronized call on the same result set.
 */
public class UpdatableResultSet extends ScrollableResultSet
{
	/**
	 * Every generated statement is prepared on this connection. It is assigned once in the
	 * constructor and stays null when no controller is given.
	 */
	private TeraLocalConnection connection;
	/**
	 * Holds the statement for the table currently being processed. Each statement is closed and
	 * set back to null right after it executes, so at most one per kind is open at a time.
	 */
	private TeraLocalPreparedStatement deleteStmt;
	private TeraLocalPreparedStatement insertStmt;
	private TeraLocalPreparedStatement updateStmt;
	/**
	 * Zero-based positions of the changed columns, packed into the first n slots by
	 * getNumColumnsChanged. Entries past n can hold values from an earlier call and are not read.
	 */
	private int[] indexColsChanged;
	/**
	 * Pending value per zero-based column. A null entry means either untouched or explicitly set
	 * to SQL NULL, and m_nullIndicator tells the two apart.
	 */
	private Object[] rowBuffer;
	private boolean[] m_nullIndicator;
	/**
	 * Per-column stream info: {length, kind} for byte streams and {length} for readers. It is read
	 * only when a buffered value is bound as a Reader or InputStream.
	 */
	private int[][] typeInfo;
	/**
	 * isInserting selects the insert row. isUpdating becomes true at the first change buffered on
	 * a real current row and is cleared by cancelRowUpdates.
	 */
	private boolean isInserting;
	private boolean isUpdating;
	/**
	 * Cached column count, where zero means the count has not yet been read from metadata. Every
	 * buffer and slot array is sized from it.
	 */
	private int columnCount;
	// variables for UPDATE statement
	private String[] updateSQLs;
	/**
	 * Schema-qualified table name per update slot, in the order tables first appear among the
	 * changed columns. The slot number is the tableNum shared by every *_update array that is
	 * indexed by update slot.
	 */
	private String[] updateTables;
	/**
	 * Tables that own at least one unique (or key) column, numbered independently of updateTables.
	 * After the column scan they are matched back to update slots by name.
	 */
	private String[] uniqueTables;
	private String[] keyTables;
	/**
	 * Number of update slots filled, and also the next free slot while columns are being scanned.
	 */
	private int numOfDifferTable_update;
	/**
	 * SET clause text per update slot, for example "SET NAME=?,CITY=?".
	 */
	private StringBuffer[] fieldValues_update;
	/**
	 * WHERE-clause fragments such as "ID=?" or "A=? AND B=?", indexed by unique-table or key-table
	 * slot rather than by update slot.
	 */
	private StringBuffer[] uniqueColumn_update; 
	private StringBuffer[] keyColumns_update; 
	/**
	 * While a flag is true, the next column appended to that buffer gets no leading separator, and
	 * the flag then turns false.
	 */
	private boolean[] fieldValuesFirstTime_update;
	private boolean[] uniqueColumnFirstTime_update;
	private boolean[] keyColumnsFirstTime_update;
	/**
	 * Per update slot, the zero-based positions of its changed columns in SET order. The matching
	 * count is kept in indexColsChangedCount_update.
	 */
	private int[][] indexColsChanged_update;
	private int[] indexColsChangedCount_update;
	/**
	 * Per update slot, the 1-based column numbers whose current-row values fill the WHERE
	 * placeholders.
	 */
	private int[][] indexUniqueColumn;
	private int[][] indexKeyColumns;
	/**
	 * Per update slot, the number of WHERE placeholders that follow the SET placeholders: 1 for a
	 * unique clause, or the number of key columns otherwise.
	 */
	private int[] updateKeyValuesNumbers;
	/**
	 * These flags choose which index array prepareUpdateRowBinds reads for the WHERE values of a
	 * slot.
	 */
	private boolean[] haveUniqueColumn;
	private boolean[] haveKeyColumns;
	/**
	 * Indexed by unique-table or key-table slot. A flag is set when a column is recorded for that
	 * table.
	 */
	private boolean[] isUniqueColumnExist;
	private boolean[] isKeyColumnExist;
	// variables for INSERT statement
	private String[] insertSQLs;
	/**
	 * Table name per insert slot, in the order tables first appear among the changed columns of
	 * the insert row.
	 */
	private String[] insertTables;
	private int numOfDifferTable_insert;
	/**
	 * Per insert slot, the column list and an equally long list of "?" placeholders, built in
	 * step.
	 */
	private StringBuffer[] columnNames_insert; 
	private StringBuffer[] insertPlaceHolders_insert; 
	private boolean[] columnNamesFirstTime_insert;
	private boolean[] insertPlaceHoldersFirstTime_insert;
	/**
	 * Per insert slot, the zero-based positions of its changed columns in column-list order.
	 */
	private int[][] indexColsChanged_insert;
	private int[] indexColsChangedCount_insert;
	// variables for DELETE statement
	private String[] deleteSQLs;
	/**
	 * Every table that owns any column of the result set, not only tables that have identifying
	 * columns.
	 */
	private String[] deleteTables;
	/**
	 * Delete-side counterparts of the unique and key table lists. A column is entered in at most
	 * one of them.
	 */
	private String[] uniqueTables_delete;
	private String[] keyTables_delete;
	private StringBuffer[] uniqueColumn_delete; 
	private StringBuffer[] keyColumns_delete; 
	private boolean[] uniqueColumnFirstTime_delete;
	private boolean[] keyColumnsFirstTime_delete;
	private int numOfDifferTable_delete;
	private int[][] indexUniqueColumn_delete;
	private int[][] indexKeyColumns_delete;
	/**
	 * Per delete slot, the number of WHERE placeholders to bind.
	 */
	private int[] deleteKeyValuesNumbers;
	private boolean[] haveUniqueColumn_delete;
	private boolean[] haveKeyColumns_delete;
	private boolean[] isUniqueColumnExist_delete;
	private boolean[] isKeyColumnExist_delete;

	/**
	 * With a null controller only the superclass is set up. The fields keep their Java defaults,
	 * which match what the init methods assign, and connection stays null.
	 */
	UpdatableResultSet(StatementController sc, Log log)
	{
		super(sc,log);
		if(sc != null){
			// Casts the connection to the local connection type. A connection of another type
			// fails here with ClassCastException.
			connection =  (TeraLocalConnection)(sc.getStatement().getConnection().getTeraLocalConnection());
			initVars();
			initUpdateVars();
			initInsertVars();
			initDeleteVars();
		}
	}

	/**
	 * Reports CONCUR_UPDATABLE unconditionally.
	 */
	public int getConcurrency()
	{
		return java.sql.ResultSet.CONCUR_UPDATABLE;
	}

	/**
	 * Resets the buffers and flags shared by all three write paths. It is called from the
	 * constructor.
	 */
	private void initVars(){
		deleteStmt = null;
		insertStmt = null;
		updateStmt = null;
		indexColsChanged = null;
		rowBuffer = null;
		m_nullIndicator = null;
		typeInfo = null;
		isInserting = false;
		isUpdating = false;
		columnCount = 0;
	}
	
	/**
	 * Nulls every update-generation array, so the next updateRow regenerates SQL from the metadata
	 * and the buffer at that time. It also nulls indexColsChanged, which getNumColumnsChanged
	 * reallocates on its next call.
	 */
	private void initUpdateVars(){
		updateSQLs = null;
		updateTables = null;
		uniqueTables = null;
		keyTables = null;
		numOfDifferTable_update = 0;
		fieldValues_update = null;
		uniqueColumn_update = null;
		keyColumns_update = null;
		fieldValuesFirstTime_update = null;
		uniqueColumnFirstTime_update = null;
		keyColumnsFirstTime_update = null;
		haveUniqueColumn = null;
		haveKeyColumns = null;
		indexColsChanged_update = null;
		indexColsChangedCount_update = null;
		indexUniqueColumn = null;
		indexKeyColumns = null;
		updateKeyValuesNumbers = null;
		isUniqueColumnExist = null;
		isKeyColumnExist = null;
		indexColsChanged = null;
	}
	
	/**
	 * Insert counterpart of initUpdateVars. insertRow calls it in its finally block, so the next
	 * insertRow rebuilds its statements.
	 */
	private void initInsertVars(){
		insertSQLs = null;
		insertTables = null;
		numOfDifferTable_insert = 0;
		columnNames_insert = null;
		insertPlaceHolders_insert = null;
		columnNamesFirstTime_insert = null;
		insertPlaceHoldersFirstTime_insert = null;
		indexColsChanged_insert = null;
		indexColsChangedCount_insert = null;
		indexColsChanged = null;
	}
	
	/**
	 * Delete counterpart of initUpdateVars. indexColsChanged is left alone because the delete path
	 * never reads it.
	 */
	private void initDeleteVars(){
		deleteSQLs = null;
		deleteTables = null;
		uniqueTables_delete = null;
		keyTables_delete = null;
		uniqueColumn_delete = null;
		keyColumns_delete = null;
		uniqueColumnFirstTime_delete = null;
		keyColumnsFirstTime_delete = null;
		numOfDifferTable_delete = 0;
		deleteKeyValuesNumbers = null;
		haveUniqueColumn_delete = null;
		haveKeyColumns_delete = null;
		indexUniqueColumn_delete = null;
		indexKeyColumns_delete = null;
		isUniqueColumnExist_delete = null;
		isKeyColumnExist_delete = null;
	}

	/**
	 * Refreshing here only discards buffered updates through cancelRowUpdates, and this method
	 * re-reads nothing from the database. On the insert row it is rejected with TJ504 before
	 * anything is cleared.
	 */
	public synchronized void refreshRow() throws SQLException
	{
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.refreshRow "+"isOnInsertRow="+isOnInsertRow());
		if(isOnInsertRow())
			throw (ErrorFactory.makeDriverJDBCException("TJ504", "refreshRow"));

		cancelRowUpdates();
	}

	public boolean isOnInsertRow()
	{
		return isInserting;
	}

	/**
	 * These setters change a cursor-mode flag without touching the buffer. cancelRowInserts and
	 * cancelRowUpdates pair each flag change with clearRowBuffer.
	 */
	public void setInserting(boolean i_inserting)
	{
		isInserting = i_inserting;
	}

	public boolean isUpdatingRow()
	{
		return isUpdating;
	}

	public void setUpdating(boolean i_updating)
	{
		isUpdating = i_updating;
	}

	/**
	 * Writes buffered changes back with one UPDATE per table that owns a changed column, in
	 * first-seen table order. With nothing buffered it executes no SQL but still runs the cleanup.
	 */
	public synchronized void updateRow() throws SQLException
	{
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.updateRow "+"isOnInsertRow="+isOnInsertRow());

		if(isOnInsertRow())
			throw (ErrorFactory.makeDriverJDBCException("TJ504", "updateRow"));
		try{
			// Fills indexColsChanged, which generateUpdateStatement reads to decide which columns
			// go into each SET clause.
			int numOfColsChanged = getNumColumnsChanged();
			if(numOfColsChanged>0){
				// updateSQLs is null on every entry because the finally block calls
				// initUpdateVars. The statements are therefore rebuilt from the current buffer and
				// metadata each time.
				if(updateSQLs == null)
					generateUpdateStatement(numOfColsChanged);
				if(log.isDebugEnabled())
					log.debug("UpdatableResultSet.updateRow "+"numOfDifferTable_update="+numOfDifferTable_update);
				// Tables run in slot order. If the second table's UPDATE fails, the UPDATE already
				// executed for the first table is not undone by this method.
				for(int tableNum=0;tableNum<numOfDifferTable_update;tableNum++){
					prepareUpdateRowStatement(tableNum);
					prepareUpdateRowBinds(indexColsChangedCount_update[tableNum],tableNum);
					executeUpdateRow(tableNum);
				}
			}
		} finally {
			// Cleanup runs on success and on failure alike, so a failed update also loses the
			// pending values and the caller must set them again.
			clearRowBuffer();
			initUpdateVars();
			// executeUpdateRow normally closes and nulls updateStmt. This block covers a failure
			// during prepare or bind that left the statement open.
			if(updateStmt != null) {
				updateStmt.close();
				updateStmt = null;
			}
		}
	}

	/**
	 * Valid only on the insert row, otherwise TJ505. Afterwards the cursor stays on the insert row
	 * with an empty buffer, because isInserting is not changed here.
	 */
	public synchronized void insertRow() throws SQLException
	{

		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.insertRow "+"isOnInsertRow="+isOnInsertRow());

		if(!isOnInsertRow())
			throw (ErrorFactory.makeDriverJDBCException("TJ505", "insertRow"));
		try{
			// When no column was set, no INSERT is attempted and the non-null checks in
			// generateInsertStatement do not run, so the call completes without writing anything.
			int numOfColsChanged = getNumColumnsChanged();
			if(log.isDebugEnabled())
				log.debug("UpdatableResultSet.insertRow "+"getNumColumnsChanged="+numOfColsChanged);
			if(numOfColsChanged>0){
				if(insertSQLs == null)
					generateInsertStatement(numOfColsChanged);
				if(log.isDebugEnabled())
					log.debug("UpdatableResultSet.insertRow "+"numOfDifferTable_insert="+numOfDifferTable_insert);
				for(int tableNum=0;tableNum<numOfDifferTable_insert;tableNum++){
					prepareInsertRowStatement(tableNum);
					prepareInsertRowBinds(indexColsChangedCount_insert[tableNum],tableNum); 
					executeInsertRow(tableNum);
				}
			}
		} finally {
				// Values are cleared even when an insert fails, so a retry must set them again.
				clearRowBuffer();
				initInsertVars();
		}
	}

	/**
	 * Deletes the current row from every table that contributes a column. Each table's row is
	 * identified by unique or key values read from the current row. Unlike updateRow, no buffered
	 * change is needed.
	 */
	public synchronized void deleteRow() throws SQLException
	{
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.deleteRow "+"isOnInsertRow="+isOnInsertRow());

		if(isOnInsertRow())
			throw (ErrorFactory.makeDriverJDBCException("TJ504", "deleteRow"));
		try{
			// deleteSQLs is null on every entry because the finally block calls initDeleteVars, so
			// the DELETE text is regenerated each call.
			if(deleteSQLs == null)
				generateDeleteStatement();
			if(log.isDebugEnabled())
				log.debug("UpdatableResultSet.deleteRow "+"numOfDifferTable_delete="+numOfDifferTable_delete);
			// Deletes run per table in slot order. A failure on a later table does not undo
			// deletes already executed for earlier tables.
			for(int tableNum=0;tableNum<numOfDifferTable_delete;tableNum++){
				prepareDeleteRowStatement(tableNum);
				prepareDeleteRowBinds(tableNum); 
				executeDeleteRow(tableNum);
			}
		} finally {
			// The row buffer is not cleared here, so values buffered for the current row are still
			// pending after deleteRow.
			initDeleteVars();
			if(deleteStmt != null) {
				deleteStmt.close();
				deleteStmt = null;
			}
		}
	}


	/**
	 * A second call while already on the insert row returns early and keeps the values set so far.
	 * Otherwise the call switches to insert mode with an empty buffer. rowBuffer is shared, so
	 * this also drops any changes pending for the current row.
	 */
	public synchronized void moveToInsertRow() throws SQLException
	{
		
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.moveToInsertRow "+"isOnInsertRow="+isOnInsertRow());
		
		if (isOnInsertRow())
			return;

		// The flag is set first so that later updateXxx calls skip the current-row position check
		// in setRowBufferAt.
		setInserting(true);
		
		// make sure the row and null buffers exist before clearing them
		if(rowBuffer == null)
			rowBuffer = new Object[getColumnCount()];
		if(m_nullIndicator == null)
			m_nullIndicator = new boolean[getColumnCount()];
		clearRowBuffer();
	}

	/**
	 * Leaves insert mode and discards the insert values. When the cursor is not on the insert row
	 * nothing happens. moveToInsertRow never moved the underlying position, so no repositioning is
	 * needed.
	 */
	public synchronized void moveToCurrentRow() throws SQLException
	{
		cancelRowInserts();
	}

	private void cancelRowInserts()
	{
		if (isOnInsertRow())
		{
			setInserting(false);
			clearRowBuffer();
		}
	}

	/*
	 * Also called by refreshRow().
	 */
	public synchronized void cancelRowUpdates() throws SQLException
	{
		if (log.isDebugEnabled())
			log.debug("UpdatableResultSet.cancelRowUpdates "+"isOnInsertRow="+isOnInsertRow());
		
		// The insert row has its own buffer lifecycle, so cancelRowUpdates refuses to run there
		// rather than silently dropping insert values.
		if (isOnInsertRow())
			throw (ErrorFactory.makeDriverJDBCException("TJ504", "cancelRowUpdates"));

		// The buffer is cleared only when a change was buffered on the current row. With
		// isUpdating false the call does nothing.
		if (isUpdatingRow())
		{
			setUpdating(false);
			clearRowBuffer();		
		}
	}

	/**
	 * cancelRowInserts runs first and resets isInserting. That way the following cancelRowUpdates
	 * does not hit its insert-row TJ504 check.
	 */
	public void cancelRowChanges() throws SQLException
	{
		if (isOnInsertRow())
			cancelRowInserts();
		if(isUpdatingRow())
			cancelRowUpdates();
	}

	/**
	 * The value is read from metadata once and then cached. A result set that reports zero columns
	 * is queried again on each call.
	 */
	int getColumnCount() throws SQLException
	{
		if (columnCount == 0)
			columnCount = getMetaData().getColumnCount();

		return columnCount;
	}

	/**
	 * Primitive setters box their value and pass it to updateObject, so they can never mark a
	 * column as SQL NULL.
	 */
	public void updateInt( int index, int data ) throws SQLException
	{
		updateObject(index,new Integer(data));
	}

	public void updateDouble(int  index, double data ) throws SQLException
	{
		updateObject(index,new Double(data));
	}

	public synchronized void updateString(int index , String data ) throws SQLException
	{
		updateObject(index,data);
	}

	public void updateBytes( int index, byte [] data ) throws SQLException
	{
		updateObject(index,(Object)data);
	}

	public void updateBigDecimal(int  index, BigDecimal data ) throws SQLException
	{
		updateObject(index,(Object)data);
	}

	/**
	 * A null Blob is ignored and does not mark the column NULL. updateNull buffers SQL NULL.
	 */
	public void updateBlob(int index, java.sql.Blob data) throws SQLException
	{
		if(data != null)
			setRowBufferAt(index-1,data);
	}

	public void updateClob(int index, java.sql.Clob data) throws SQLException
	{
		if(data != null)
			setRowBufferAt(index-1,data);
	}

	/**
	 * A byte is widened to int and buffered as an Integer, so the bound parameter is an Integer.
	 * updateShort below does the same.
	 */
	public void updateByte(int index, byte data ) throws SQLException
	{
		int v = (int)data;
		updateObject(index,new Integer(v));
	}

	public void updateDate( int index, Date data ) throws SQLException
	{
		updateObject(index,(Object)data);
	}

	public void updateFloat( int index, float data ) throws SQLException
	{
		updateObject(index,new Float(data));
	}

	public void updateLong( int index, long data ) throws SQLException
	{
		updateObject(index,new Long(data));
	}

	/**
	 * Stores null with the null indicator set. getNumColumnsChanged then counts the column, and
	 * binding calls setNull with the column's metadata type.
	 */
	public synchronized void updateNull( int index ) throws SQLException
	{
		setRowBufferAt(index-1,null);
	}

	public void updateShort( int index, short data ) throws SQLException
	{
		updateObject(index,new Integer((int)data));
	}

	public void updateTime( int index, Time data ) throws SQLException
	{
		updateObject(index,(Object)data);
	}

	public void updateTimestamp( int index , Timestamp data ) throws SQLException
	{
		updateObject(index,(Object)data);
	}

	// typeInfo entry: {length, stream kind}, where kind 1 is ASCII and 2 is binary
	public void updateAsciiStream(int index, InputStream is,  int l) throws SQLException
	{
		// A null stream or a length of zero or less is buffered as SQL NULL instead. For example,
		// updateAsciiStream(2, in, 0) makes column 2 NULL.
		if(is != null && l > 0)
			setRowBufferAt(index-1,is,new int[]{l,1});
		else
			setRowBufferAt(index-1,null);
	}

	/**
	 * Kind 2 makes the bind code call setBinaryStream with the stored length.
	 */
	public void updateBinaryStream(int index, InputStream is, int l) throws SQLException
	{
		if(is != null && l > 0)
			setRowBufferAt(index-1,is,new int[]{l,2});
		else
			setRowBufferAt(index-1,null);
	}

	/**
	 * Readers get a one-element entry holding only the length, because the bind code recognizes
	 * them by their type rather than by a kind code.
	 */
	public void updateCharacterStream(int index, java.io.Reader data, int l) throws SQLException
	{
		if(data != null && l > 0)
			setRowBufferAt(index-1,data,new int[]{l});
		else
			setRowBufferAt(index-1,null);
	}

	/**
	 * Delegates to the two-argument form.
	 */
	public void updateObject(int index, Object data, int scale) throws SQLException
	{
		updateObject(index,data);
	}

	/**
	 * A null object is ignored, which differs from updateNull. The 1-based JDBC column number
	 * becomes the zero-based buffer slot.
	 */
	public synchronized void updateObject(int index, Object data) throws SQLException
	{
		if(data != null)
			setRowBufferAt(index-1,data);
	}

	/**
	 * Passes no stream info, so any entry already stored in this.typeInfo for the column is left
	 * unchanged.
	 */
	private void setRowBufferAt(int index, Object data) throws SQLException
	{
		setRowBufferAt(index,data,(int[])null);
	}

	/**
	 * Central write path for every updateXxx call. index is zero-based here.
	 */
	private void setRowBufferAt(int index, Object data, int[] typeInfo) throws SQLException
	{
		if (log.isDebugEnabled())
			log.debug("UpdatableResultSet.setRowBufferAt "+"isOnInsertRow="+isOnInsertRow());

		// Outside the insert row a change needs a real current row: before first, after last, or
		// row number 0 raises TJ506. The first accepted change sets isUpdating.
		if(! isOnInsertRow())
			if(isBeforeFirst() || isAfterLast() || getRow() == 0)
				throw ErrorFactory.makeDriverJDBCException("TJ506");
			else
				setUpdating(true);

		// The valid range is 0 to columnCount-1. With 5 columns, index 5 (JDBC column 6) raises
		// TJ507.
		if((index < 0) || (index > (getColumnCount()-1)))
			throw ErrorFactory.makeDriverJDBCException("TJ507",index,getColumnCount());
		
		// rowBuffer holds the values set for the row; m_nullIndicator marks the
		// columns that were explicitly set to SQL NULL (a null data value).
		if(rowBuffer == null)
				rowBuffer = new Object[getColumnCount()];
		if(m_nullIndicator == null){
			m_nullIndicator = new boolean[getColumnCount()];
			for(int i=0;i<getColumnCount();i++)
				m_nullIndicator[i] = false;
		}

		// Only stream updates pass stream info. The outer array is created lazily on the first
		// such update.
		if(typeInfo != null){
			if(this.typeInfo == null)
				this.typeInfo = new int[getColumnCount()][];
			this.typeInfo[index] = typeInfo;
		}
	
		rowBuffer[index] = data;
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.setRowBufferAt "+"rowBuffer["+index+"]="+data);
		// The indicator follows the latest value, so a later non-null value on the same column
		// clears an earlier updateNull.
		m_nullIndicator[index] = (data == null);
	}

	/**
	 * Returns null both for an untouched column and for one set to NULL. The bind code calls it
	 * only for positions taken from the changed-column lists, so there null means SQL NULL.
	 */
	private Object getRowBufferAt(int index) throws SQLException
	{
		if((index < 0) || (index > (getColumnCount()-1)))
			throw ErrorFactory.makeDriverJDBCException("TJ507",index,getColumnCount());

		if (rowBuffer != null)
			return rowBuffer[index];
		else
			return null;
	}

	private boolean isRowBufferUpdatedAt (int index)
	{
		if (rowBuffer == null)
			return false;
		return (rowBuffer[index] != null || m_nullIndicator[index]);
	}

	/**
	 * Packs the zero-based positions of the changed columns into indexColsChanged and returns how
	 * many there are. For example, with 4 columns and values set at positions 1 and 3, the array
	 * starts {1,3} and the method returns 2.
	 */
	private int getNumColumnsChanged() throws SQLException
	{
		int numOfColsChanged = 0;

		if(indexColsChanged==null)
			indexColsChanged = new int[getColumnCount()];
		// When no buffer has been created yet, because nothing was ever set, the count is 0.
		if (rowBuffer != null)
			for (int l=0; l<getColumnCount(); l++)		
				if(rowBuffer[l] != null || (rowBuffer[l] == null && m_nullIndicator[l])){ // m_nullIndicator is for rowBuffer
					indexColsChanged[numOfColsChanged] = l;
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.getNumColumnsChanged "+"indexColsChanged["+numOfColsChanged+"]="+l);
					numOfColsChanged++;
				}
	
		return numOfColsChanged;
	}

	
	/**
	 * Keeps the arrays and their sizes, and resets their contents: values to null, indicators to
	 * false, and stream entries to zeros.
	 */
	private void clearRowBuffer()
	{
		if (rowBuffer != null)
			for(int i=0; i<rowBuffer.length; i++)
				rowBuffer[i] = null;
		if (m_nullIndicator != null)
			for(int i=0; i<m_nullIndicator.length; i++)
				m_nullIndicator[i] = false;
		if(typeInfo != null)
			for(int i=0; i<typeInfo.length; i++)
				if(typeInfo[i] != null)
					for(int j=0;j<typeInfo[i].length;j++)
						typeInfo[i][j] = 0;
	}
	
	/**
	 * Prepares every per-slot update array. Each array is sized by the column count because each
	 * table owns at least one column, so there are never more slots than columns. Flags and
	 * indexes are reset. StringBuffers are created only where missing and keep any content, which
	 * is empty here because initUpdateVars nulls these arrays after each updateRow.
	 */
	private void initUpdateBuffers() throws SQLException
	{
		if (updateSQLs == null) {  
			updateSQLs = new String [getColumnCount()];
		}
		if (updateSQLs != null)
			for(int i=0; i<updateSQLs.length; i++)
				updateSQLs[i] = null;

		if (fieldValues_update == null) {
			fieldValues_update = new StringBuffer[getColumnCount()];
		}
		if (fieldValues_update != null)
			for(int i=0; i<fieldValues_update.length; i++)
				if (fieldValues_update[i] == null){
					fieldValues_update[i] = new StringBuffer();
				}

		if (uniqueColumn_update == null) {
			uniqueColumn_update = new StringBuffer[getColumnCount()];
		}
		if (uniqueColumn_update != null)
			for(int i=0; i<uniqueColumn_update.length; i++)
				if (uniqueColumn_update[i] == null){
					uniqueColumn_update[i] = new StringBuffer();
				}

		if (keyColumns_update == null) {
			keyColumns_update = new StringBuffer[getColumnCount()];
		}
		if (keyColumns_update != null)
			for(int i=0; i<keyColumns_update.length; i++)
				if (keyColumns_update[i] == null){
					keyColumns_update[i] = new StringBuffer();
				}

		if (fieldValuesFirstTime_update == null) {
			fieldValuesFirstTime_update = new boolean[getColumnCount()];
		}
		// Each slot starts with its first-time flag true, so the first column appended to it gets
		// no separator.
		if (fieldValuesFirstTime_update != null)
			for(int i=0; i<fieldValuesFirstTime_update.length; i++)
				fieldValuesFirstTime_update[i] = true;
		if (uniqueColumnFirstTime_update == null) {
			uniqueColumnFirstTime_update = new boolean[getColumnCount()];
		}
		if (uniqueColumnFirstTime_update != null)
			for(int i=0; i<uniqueColumnFirstTime_update.length; i++)
				uniqueColumnFirstTime_update[i] = true;
		if (keyColumnsFirstTime_update == null) {
			keyColumnsFirstTime_update = new boolean[getColumnCount()];
		}
		if (keyColumnsFirstTime_update != null)
			for(int i=0; i<keyColumnsFirstTime_update.length; i++)
				keyColumnsFirstTime_update[i] = true;

		if (indexUniqueColumn == null) {
			indexUniqueColumn = new int[getColumnCount()][];
		}
		if (indexUniqueColumn != null)
			for(int i=0; i<indexUniqueColumn.length; i++)
				if (indexUniqueColumn[i] == null){
					indexUniqueColumn[i] = new int[getColumnCount()];
				}
				// Because there are no braces, this loop runs independently of the preceding if
				// and zeroes every index entry.
				for(int i=0; i<indexUniqueColumn.length; i++)
					for(int j=0; j<indexUniqueColumn[i].length; j++)
						indexUniqueColumn[i][j] = 0;

		if (indexKeyColumns == null) {
			indexKeyColumns = new int[getColumnCount()][];
		}
		if (indexKeyColumns != null)
			for(int i=0; i<indexKeyColumns.length; i++)
				if (indexKeyColumns[i] == null){
					indexKeyColumns[i] = new int[getColumnCount()];
				}
				for(int i=0; i<indexKeyColumns.length; i++)
					for(int j=0; j<indexKeyColumns[i].length; j++)				
						indexKeyColumns[i][j] = 0;

		if (updateTables == null) {
			updateTables = new String [getColumnCount()];
		}
		if (updateTables != null)
			for(int i=0; i<updateTables.length; i++)
				updateTables[i] = null;
		
		if (uniqueTables == null) {
			uniqueTables = new String [getColumnCount()];
		}
		if (uniqueTables != null)
			for(int i=0; i<uniqueTables.length; i++)
				uniqueTables[i] = null;
		
		if (keyTables == null) {
			keyTables = new String [getColumnCount()];
		}
		if (keyTables != null)
			for(int i=0; i<keyTables.length; i++)
				keyTables[i] = null;
	
		if (isUniqueColumnExist == null) {
			isUniqueColumnExist = new boolean[getColumnCount()];
		}
		if(isUniqueColumnExist != null)
			for(int i=0; i<isUniqueColumnExist.length; i++)
				isUniqueColumnExist[i] = false;
		if (isKeyColumnExist == null) {
			isKeyColumnExist = new boolean[getColumnCount()];
		}
		if(isKeyColumnExist != null)
			for(int i=0; i<isKeyColumnExist.length; i++)
				isKeyColumnExist[i] = false;

		if (indexColsChanged_update == null) {
			indexColsChanged_update = new int[getColumnCount()][];
		}
		if (indexColsChanged_update != null)
			for(int i=0; i<indexColsChanged_update.length; i++)
				if (indexColsChanged_update[i] == null){
					indexColsChanged_update[i] = new int[getColumnCount()];
				}
				for(int i=0; i<indexColsChanged_update.length; i++)
					for(int j=0; j<indexColsChanged_update[i].length; j++)
						indexColsChanged_update[i][j] = 0;

		if (indexColsChangedCount_update == null) {
			indexColsChangedCount_update = new int[getColumnCount()];
		}
		if (indexColsChangedCount_update != null)
				for(int i=0; i<indexColsChangedCount_update.length; i++)
						indexColsChangedCount_update[i] = 0;
	}
	
	/**
	 * Insert counterpart of initUpdateBuffers. It sizes slot arrays by column count and resets
	 * flags, counts and table names before generateInsertStatement fills them.
	 */
	private void initInsertBuffers() throws SQLException
	{
		if (insertSQLs == null) {   
			insertSQLs = new String [getColumnCount()];
		}
		if (insertSQLs != null)
			for(int i=0; i<insertSQLs.length; i++)
				insertSQLs[i] = null;

		if (columnNames_insert == null) {
			columnNames_insert = new StringBuffer[getColumnCount()];
		}
		if (columnNames_insert != null)
			for(int i=0; i<columnNames_insert.length; i++)
				if (columnNames_insert[i] == null){
					columnNames_insert[i] = new StringBuffer();
				}

		if (insertPlaceHolders_insert == null) {
			insertPlaceHolders_insert = new StringBuffer[getColumnCount()];
		}
		if (insertPlaceHolders_insert != null)
			for(int i=0; i<insertPlaceHolders_insert.length; i++)
				if (insertPlaceHolders_insert[i] == null){
					insertPlaceHolders_insert[i] = new StringBuffer();
				}

		if (columnNamesFirstTime_insert == null) {
			columnNamesFirstTime_insert = new boolean[getColumnCount()];
		}
		if (columnNamesFirstTime_insert != null)
			for(int i=0; i<columnNamesFirstTime_insert.length; i++)
				columnNamesFirstTime_insert[i] = true;
		if (insertPlaceHoldersFirstTime_insert == null) {
			insertPlaceHoldersFirstTime_insert = new boolean[getColumnCount()];
		}
		if (insertPlaceHoldersFirstTime_insert != null)
			for(int i=0; i<insertPlaceHoldersFirstTime_insert.length; i++)
				insertPlaceHoldersFirstTime_insert[i] = true;

		if (insertTables == null) {
			insertTables = new String [getColumnCount()];
		}
		if (insertTables != null)
			for(int i=0; i<insertTables.length; i++)
				insertTables[i] = null;

		if (indexColsChangedCount_insert == null) {
			indexColsChangedCount_insert = new int[getColumnCount()];
		}
		if (indexColsChangedCount_insert != null)
				for(int i=0; i<indexColsChangedCount_insert.length; i++)
						indexColsChangedCount_insert[i] = 0;

		if (indexColsChanged_insert == null) {
				indexColsChanged_insert = new int[getColumnCount()][];
		}
		if (indexColsChanged_insert != null)
				for(int i=0; i<indexColsChanged_insert.length; i++)
	                  if (indexColsChanged_insert[i] == null){
	        				indexColsChanged_insert[i] = new int[getColumnCount()];
 	                  }
	             	for(int i=0; i<indexColsChanged_insert.length; i++)
	            		for(int j=0; j<indexColsChanged_insert[i].length; j++)
	        				indexColsChanged_insert[i][j] = 0;
		
	}
	
	/**
	 * Delete counterpart of initUpdateBuffers. It resets the unique and key fragments, the index
	 * arrays and the three table lists before generateDeleteStatement fills them.
	 */
	private void initDeleteBuffers() throws SQLException
	{
		if (deleteSQLs == null) {   
			deleteSQLs = new String [getColumnCount()];
		}
		if (deleteSQLs != null)
			for(int i=0; i<deleteSQLs.length; i++)
				deleteSQLs[i] = null;

		if (uniqueColumn_delete == null) {
			uniqueColumn_delete = new StringBuffer[getColumnCount()];
		}
		if (uniqueColumn_delete != null)
			for(int i=0; i<uniqueColumn_delete.length; i++)
				if (uniqueColumn_delete[i] == null){
					uniqueColumn_delete[i] = new StringBuffer();
				}

		if (keyColumns_delete == null) {
			keyColumns_delete = new StringBuffer[getColumnCount()];
		}
		if (keyColumns_delete != null)
			for(int i=0; i<keyColumns_delete.length; i++)
				if (keyColumns_delete[i] == null){
					keyColumns_delete[i] = new StringBuffer();
				}

		if (uniqueColumnFirstTime_delete == null) {
			uniqueColumnFirstTime_delete = new boolean[getColumnCount()];
		}
		if (uniqueColumnFirstTime_delete != null)
			for(int i=0; i<uniqueColumnFirstTime_delete.length; i++)
				uniqueColumnFirstTime_delete[i] = true;
		if (keyColumnsFirstTime_delete == null) {
			keyColumnsFirstTime_delete = new boolean[getColumnCount()];
		}
		if (keyColumnsFirstTime_delete != null)
			for(int i=0; i<keyColumnsFirstTime_delete.length; i++)
				keyColumnsFirstTime_delete[i] = true;

		if (indexUniqueColumn_delete == null) {
			indexUniqueColumn_delete = new int[getColumnCount()][];
		}
		if (indexUniqueColumn_delete != null)
			for(int i=0; i<indexUniqueColumn_delete.length; i++)
				if (indexUniqueColumn_delete[i] == null){
					indexUniqueColumn_delete[i] = new int[getColumnCount()];
				}
				for(int i=0; i<indexUniqueColumn_delete.length; i++)
					for(int j=0; j<indexUniqueColumn_delete[i].length; j++)
						indexUniqueColumn_delete[i][j] = 0;

		if (indexKeyColumns_delete == null) {
			indexKeyColumns_delete = new int[getColumnCount()][];
		}
		if (indexKeyColumns_delete != null)
			for(int i=0; i<indexKeyColumns_delete.length; i++)
				if (indexKeyColumns_delete[i] == null){
					indexKeyColumns_delete[i] = new int[getColumnCount()];
				}
				for(int i=0; i<indexKeyColumns_delete.length; i++)
					for(int j=0; j<indexKeyColumns_delete[i].length; j++)				
						indexKeyColumns_delete[i][j] = 0;

		if (isUniqueColumnExist_delete == null) {
			isUniqueColumnExist_delete = new boolean[getColumnCount()];
		}
		if(isUniqueColumnExist_delete != null)
			for(int i=0; i<isUniqueColumnExist_delete.length; i++)
				isUniqueColumnExist_delete[i] = false;
		if (isKeyColumnExist_delete == null) {
			isKeyColumnExist_delete = new boolean[getColumnCount()];
		}
		if(isKeyColumnExist_delete != null)
			for(int i=0; i<isKeyColumnExist_delete.length; i++)
				isKeyColumnExist_delete[i] = false;

		if (deleteTables == null) {
			deleteTables = new String [getColumnCount()];
		}
		if (deleteTables != null)
			for(int i=0; i<deleteTables.length; i++)
				deleteTables[i] = null;

		if (uniqueTables_delete == null) {
			uniqueTables_delete = new String [getColumnCount()];
		}
		if (uniqueTables_delete != null)
			for(int i=0; i<uniqueTables_delete.length; i++)
				uniqueTables_delete[i] = null;

		if (keyTables_delete == null) {
			keyTables_delete = new String [getColumnCount()];
		}
		if (keyTables_delete != null)
			for(int i=0; i<keyTables_delete.length; i++)
				keyTables_delete[i] = null;
	}
	
	
	/**
	 * Scans every column once. Changed columns are grouped into update slots with their SET text,
	 * while unique and key columns are recorded in separate table lists with their WHERE text. A
	 * second pass then picks a WHERE clause for each update slot and checks that its identifying
	 * values in the current row are non-null, before storing "UPDATE table SET ... WHERE ..." in
	 * updateSQLs. Missing identifying columns raise TJ510, and null values raise TJ508 or TJ509.
	 */
	protected void generateUpdateStatement(int numOfColsChanged) throws SQLException
	{								
		String whereUnique = null;
		int[] keyColumnNumber = null;					
		Object obj = null;
		Object obj2 = null;
		Object obj3 = null;
		int foundTable_generateUpdateStatement = 0;
		int tableNum_generateUpdateStatement = 0;
		int update_uniqueTableNum_generateUpdateStatement = 0;
		int update_keyTableNum_generateUpdateStatement = 0;
		int update_uniqueTableNumCount_generateUpdateStatement = 0;
		int update_keyTableNumCount_generateUpdateStatement = 0;
		int columnNum_generateUpdateStatement = 0;
		int indexColsChanged_generateUpdateStatement = 0;
		int[][] uniqueColumnNumbers = null;
		int[][] keyColumnNumbers = null;
		
		
		// initialize all reusable arrays first
		initUpdateBuffers();

		// Local count of key columns per key-table slot. The count also serves as the next free
		// index into keyColumnNumbers for that slot.
		if (keyColumnNumber == null) {
			keyColumnNumber = new int[getColumnCount()];
		}
		if (keyColumnNumber != null)				
					for(int i=0; i<keyColumnNumber.length; i++)				
						keyColumnNumber[i] = 0;
		
		// Local, per unique-table slot: element 0 holds the 1-based number of the unique column
		// whose value is bound in the WHERE clause.
		if (uniqueColumnNumbers == null) {
			uniqueColumnNumbers = new int[getColumnCount()][];
		}
		if (uniqueColumnNumbers != null)
			for(int i=0; i<uniqueColumnNumbers.length; i++)
				if (uniqueColumnNumbers[i] == null){
					uniqueColumnNumbers[i] = new int[getColumnCount()];
				}
				for(int i=0; i<uniqueColumnNumbers.length; i++)
					for(int j=0; j<uniqueColumnNumbers[i].length; j++)				
						uniqueColumnNumbers[i][j] = 0;

		if (keyColumnNumbers == null) {
			keyColumnNumbers = new int[getColumnCount()][];
		}
		if (keyColumnNumbers != null)
			for(int i=0; i<keyColumnNumbers.length; i++)
				if (keyColumnNumbers[i] == null){
					keyColumnNumbers[i] = new int[getColumnCount()];
				}
				for(int i=0; i<keyColumnNumbers.length; i++)
					for(int j=0; j<keyColumnNumbers[i].length; j++)				
						keyColumnNumbers[i][j] = 0;

		// One pass over all columns builds three groupings at once: changed columns by update
		// slot, unique columns by unique-table slot, and key columns by key-table slot.
		for(int i=0;i<getColumnCount();i++){
			String schemaName = getMetaData().getColumnProperties(i+1).getSchemaName();
			String tableName = getMetaData().getColumnProperties(i+1).getTableName();
			// A table is identified by schema.table compared case-insensitively, so columns
			// reported as "S.T" and "s.t" share one slot.
			String tableFullName = schemaName + "." + tableName;
	
			if (log.isDebugEnabled())
				log.debug("UpdatableResultSet.generateUpdateStatement "+"tableFullName="+tableFullName);
						
				boolean columnChanged = false;
				// Linear search of the packed changed positions. Only the first numOfColsChanged
				// entries are valid.
				for(int j=0;j<numOfColsChanged;j++){
					indexColsChanged_generateUpdateStatement = indexColsChanged[j];
					if(i==indexColsChanged_generateUpdateStatement){
						columnChanged = true;
						break;
					}
				}
				if(columnChanged){ // if column is changed
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateUpdateStatement column No."+(i+1)+": columnChanged="+columnChanged);
					// Unused slots are null, and equalsIgnoreCase(null) returns false. An unknown
					// table therefore leaves tableNum at numOfDifferTable_update, the next free
					// slot, which the branch below then fills.
					for(int k=0;k<updateTables.length;k++){
						if(tableFullName.equalsIgnoreCase(updateTables[k])){
							foundTable_generateUpdateStatement = 1;
							tableNum_generateUpdateStatement = k;
							break;
						} else {
							tableNum_generateUpdateStatement = numOfDifferTable_update;
						}
					}
					// A new table takes the next slot with this column as its first entry. A known
					// table gets the column appended to its list, which stays in ascending column
					// order.
					if(foundTable_generateUpdateStatement==0){
						indexColsChangedCount_update[numOfDifferTable_update]++;
						indexColsChanged_update[numOfDifferTable_update][indexColsChangedCount_update[numOfDifferTable_update]-1] = indexColsChanged_generateUpdateStatement;
						updateTables[numOfDifferTable_update++]=tableFullName;
					}else{
						if (foundTable_generateUpdateStatement == 1){
							indexColsChangedCount_update[tableNum_generateUpdateStatement]++;
							indexColsChanged_update[tableNum_generateUpdateStatement][indexColsChangedCount_update[tableNum_generateUpdateStatement]-1] = indexColsChanged_generateUpdateStatement;
						}
					}
					// The flag must be reset here because the unique and key searches below reuse
					// the same variable.
					foundTable_generateUpdateStatement = 0;

					// Builds the SET text in the same column order as the position list, so the
					// placeholders line up with the binds. For example, NAME then CITY gives "SET
					// NAME=?,CITY=?".
					if(fieldValuesFirstTime_update[tableNum_generateUpdateStatement]){
						fieldValuesFirstTime_update[tableNum_generateUpdateStatement]=false;
						fieldValues_update[tableNum_generateUpdateStatement].append("SET ");
						fieldValues_update[tableNum_generateUpdateStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
						fieldValues_update[tableNum_generateUpdateStatement].append("=?");
					}else{
						fieldValues_update[tableNum_generateUpdateStatement].append(",");
						fieldValues_update[tableNum_generateUpdateStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());							
						fieldValues_update[tableNum_generateUpdateStatement].append("=?");
					}
				} //end if(columnChanged)
				
				// Unique columns are recorded whether or not they changed, because the WHERE
				// clause needs them to find the row.
				if(getMetaData().getColumnProperties(i+1).isUnique()){//unique column	
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateUpdateStatement column No."+(i+1)+": isUnique="+getMetaData().getColumnProperties(i+1).isUnique());
					for(int k=0;k<uniqueTables.length;k++){
						if(tableFullName.equalsIgnoreCase(uniqueTables[k])){
							foundTable_generateUpdateStatement = 1;
							update_uniqueTableNum_generateUpdateStatement = k;
							break;
						} else {
							update_uniqueTableNum_generateUpdateStatement = update_uniqueTableNumCount_generateUpdateStatement;
						}
					}
					if(foundTable_generateUpdateStatement==0)
						uniqueTables[update_uniqueTableNumCount_generateUpdateStatement++]=tableFullName;
					foundTable_generateUpdateStatement = 0;
					
					isUniqueColumnExist[update_uniqueTableNum_generateUpdateStatement]=true;
					// Stores the 1-based number of the unique column. Its current-row value is
					// later bound into the WHERE placeholder.
					uniqueColumnNumbers[update_uniqueTableNum_generateUpdateStatement][0]=i+1;
					if(uniqueColumnFirstTime_update[update_uniqueTableNum_generateUpdateStatement]){
						uniqueColumnFirstTime_update[update_uniqueTableNum_generateUpdateStatement]=false;
						uniqueColumn_update[update_uniqueTableNum_generateUpdateStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
						uniqueColumn_update[update_uniqueTableNum_generateUpdateStatement].append("=?");							
					}else{
						uniqueColumn_update[update_uniqueTableNum_generateUpdateStatement].append(" AND ");
						uniqueColumn_update[update_uniqueTableNum_generateUpdateStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());							
						uniqueColumn_update[update_uniqueTableNum_generateUpdateStatement].append("=?");							
					}
				}					
				// Key columns are recorded independently of the unique check, so a column can
				// appear in both lists on the update path.
				if(getMetaData().getColumnProperties(i+1).isKeyColumn()){//key column
					log.debug("UpdatableResultSet.generateUpdateStatement column No."+(i+1)+": isKeyColumn="+getMetaData().getColumnProperties(i+1).isKeyColumn());	
					for(int k=0;k<keyTables.length;k++){
						if(tableFullName.equalsIgnoreCase(keyTables[k])){
							foundTable_generateUpdateStatement = 1;
							update_keyTableNum_generateUpdateStatement = k;
							break;
						} else {
							update_keyTableNum_generateUpdateStatement = update_keyTableNumCount_generateUpdateStatement;
						}
					}
					if(foundTable_generateUpdateStatement==0)
						keyTables[update_keyTableNumCount_generateUpdateStatement++]=tableFullName;
					foundTable_generateUpdateStatement = 0;
					
					isKeyColumnExist[update_keyTableNum_generateUpdateStatement]=true;
					// Appends the 1-based column number at the slot's running count. For key
					// columns A (column 1) and B (column 3) of S.T, this gives {1,3}, a count of
					// 2, and the text "A=? AND B=?".
					keyColumnNumbers[update_keyTableNum_generateUpdateStatement][keyColumnNumber[update_keyTableNum_generateUpdateStatement]]=i+1;
					keyColumnNumber[update_keyTableNum_generateUpdateStatement]++;
					
					if(keyColumnsFirstTime_update[update_keyTableNum_generateUpdateStatement]){
						keyColumnsFirstTime_update[update_keyTableNum_generateUpdateStatement]=false;
						keyColumns_update[update_keyTableNum_generateUpdateStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
						keyColumns_update[update_keyTableNum_generateUpdateStatement].append("=?");
					}else{
						keyColumns_update[update_keyTableNum_generateUpdateStatement].append(" AND ");
						keyColumns_update[update_keyTableNum_generateUpdateStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
						keyColumns_update[update_keyTableNum_generateUpdateStatement].append("=?");
					}
				}//end of key column				
	}
	
	// After the scan, the per-update-slot arrays are sized by the actual number of tables found.
	if(numOfDifferTable_update>=0){
		if (updateKeyValuesNumbers == null) {
			updateKeyValuesNumbers = new int[numOfDifferTable_update];
		}
		if (updateKeyValuesNumbers != null)
				for(int i=0; i<updateKeyValuesNumbers.length; i++)
			         updateKeyValuesNumbers[i] = 0;

		if (haveUniqueColumn == null) {
			haveUniqueColumn = new boolean[numOfDifferTable_update];
		}
		if (haveUniqueColumn != null)
			for(int i=0; i<haveUniqueColumn.length; i++)
				haveUniqueColumn[i] = false;

		if (haveKeyColumns == null) {
			haveKeyColumns = new boolean[numOfDifferTable_update];
		}
		if (haveKeyColumns != null)
						for(int i=0; i<haveKeyColumns.length; i++)
							haveKeyColumns[i] = false;
	
		// For each update slot a unique clause wins when one exists. Otherwise the key clause is
		// used, and with neither the table cannot be updated.
		for(int m=0; m<numOfDifferTable_update; m++) {// Scan all tables to be updated, combine UPI and KEY
					//						columns associated with columns to be changed in a table together		
				for(int k=0;k<uniqueTables.length;k++){
					if(updateTables[m].equalsIgnoreCase(uniqueTables[k])){
						if(isUniqueColumnExist[k]){
							whereUnique = uniqueColumn_update[k].toString();
							foundTable_generateUpdateStatement = 1;
							haveUniqueColumn[m]=true;
							indexUniqueColumn[m][0]=uniqueColumnNumbers[k][0];
							// Reads the value from the current row with a 1-based number, not from
							// the buffer. The WHERE clause therefore matches the row as fetched,
							// even when that column was also changed.
							obj = getObject(indexUniqueColumn[m][0]);//get unique index value
							if(obj == null){
								log.debug("UpdatableResultSet.generateUpdateStatement: Unique Primary Index(UPI) columns are NULL for the table being updated: "+updateTables[m]);
								throw (ErrorFactory.makeDriverJDBCException("TJ508", updateTables[m]));	
							}
							updateKeyValuesNumbers[m] = 1;
						} // end of if(isUniqueColumnExist[k])
						// Stops at the first name match. foundTable stays 0 unless a unique clause
						// was taken, and in that case the key list is searched next.
						break;
					}
				}// end of for(int k=0;k<uniqueTables.length;k++){		
				if(foundTable_generateUpdateStatement==0){
					for(int k=0;k<keyTables.length;k++){
						if(updateTables[m].equalsIgnoreCase(keyTables[k])){
							if(isKeyColumnExist[k]){
								whereUnique = keyColumns_update[k].toString();
								foundTable_generateUpdateStatement = 2;
								haveKeyColumns[m]=true;

								// Every key column of the table must have a non-null value in the
								// current row, otherwise the update is refused with TJ509 before
								// any SQL runs.
								for(int keyCol=0; keyCol<keyColumnNumber[k]; keyCol++){
									indexKeyColumns[m][keyCol]=keyColumnNumbers[k][keyCol];
									obj2 = getObject(indexKeyColumns[m][keyCol]);//get key index value
									if(obj2 == null){
										log.debug("UpdatableResultSet.generateUpdateStatement: Primary Key columns are NULL for the table being updated: "+updateTables[m]);
										throw (ErrorFactory.makeDriverJDBCException("TJ509", updateTables[m]));	
									}
								}
								// The number of WHERE placeholders equals the number of key
								// columns, so prepareUpdateRowBinds binds that many key values
								// after the SET values.
								updateKeyValuesNumbers[m]=keyColumnNumber[k];
							} //end of if(isKeyColumnExist[k])
							break;
						}
					}// end of for(int k=0;k<keyTables.length;k++){
				} // end of if(foundTable_generateUpdateStatement==0){
				if(foundTable_generateUpdateStatement==0){
					whereUnique = null;
				}

				String fieldValues_update_str = null;
				if (fieldValues_update[m] != null)
					fieldValues_update_str = fieldValues_update[m].toString();
				
				// For a table S.T with changed NAME and unique ID, the stored text is "UPDATE S.T
				// SET NAME=? WHERE ID=?".
				if(fieldValues_update_str!=null && whereUnique!=null){
					updateSQLs[m] = new StringBuffer().append("UPDATE ").append(updateTables[m]).append(" ").append(fieldValues_update_str).append(" WHERE ").append(whereUnique).toString();
					log.debug("UpdatableResultSet.generateUpdateStatement "+"updateSQLs["+m+"]="+updateSQLs[m]);
				}
				else{
					// Every slot has a SET buffer from initUpdateBuffers, so this branch is
					// reached only when no identifying clause was found. Such a table cannot be
					// updated and raises TJ510.
					if(whereUnique==null){
						if (log.isDebugEnabled())
							log.debug("UpdatableResultSet.generateUpdateStatement: No UPI/Key columns are fetched in this result set for the table being updated: "+updateTables[m]);
						throw (ErrorFactory.makeDriverJDBCException("TJ510", updateTables[m]));						
					}
				}
				
				// Reset before the next slot so that one table's clause never leaks into the next
				// table's statement.
				whereUnique = null;
				foundTable_generateUpdateStatement = 0;
			}// end of for(int m=0; m<numOfDifferTable_update; m++)
	} // end of if(numOfDifferTable_update>=0)

	} //end of generateUpdateStatement
		
	/*
	 * Builds one INSERT statement per table from the changed
	 * columns of the insert row.
	 */
	protected void generateInsertStatement(int numOfColsChanged) throws SQLException
	{		
		Object obj = null;
		Object obj2 = null;
		Object obj3 = null;
		int foundTable_generateInsertStatement = 0;
		int tableNum_generateInsertStatement = 0;
		int columnNum_generateInsertStatement = 0;
		int indexColsChanged_generateInsertStatement = 0;
		int insert_numOfColsChanged = 0;
		
		// Resets the insert arrays, then walks all columns in order. Nullability is checked for
		// every column, and the changed ones are grouped into insert slots with aligned column and
		// placeholder lists.
		initInsertBuffers();	
		for(int i=0;i<getColumnCount();i++){
			String schemaName = getMetaData().getColumnProperties(i+1).getSchemaName();
			String tableName = getMetaData().getColumnProperties(i+1).getTableName();
			String tableFullName = schemaName + "." + tableName;
	
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.generateInsertStatement "+"tableFullName="+tableFullName);
						
						// The nullability check applies to every column in the result set,
						// including columns of tables that receive no changed columns.
						int columnNullable = getMetaData().getColumnProperties(i+1).getNullable();

			if (log.isDebugEnabled())
				log.debug("UpdatableResultSet.generateInsertStatement: "+"column No."+(i+1)+": columnNullable="+columnNullable);
			boolean columnChanged = false;
			boolean columnNullIndicator = false;

			for(int j=0; j<numOfColsChanged; j++){
				indexColsChanged_generateInsertStatement = indexColsChanged[j];
				if(i==indexColsChanged_generateInsertStatement){
					columnChanged = true;
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateInsertStatement "+"column changed for column No."+(i+1));
					// A column counts as explicitly NULL only when the buffer slot is null and its
					// indicator is set.
					if(rowBuffer[indexColsChanged_generateInsertStatement] == null && m_nullIndicator[indexColsChanged_generateInsertStatement]){
						columnNullIndicator = true;
						if (log.isDebugEnabled())
							log.debug("UpdatableResultSet.generateInsertStatement: "+"columnNullIndicator = true for column No."+(i+1));
					}
					break;
				}
			}
			
			// The first offending column in order raises the error. For example, a NOT NULL column
			// 3 that was never set gives TJ511 with "3" and its table, and one set through
			// updateNull gives TJ512.
			if(columnNullable == java.sql.ResultSetMetaData.columnNoNulls){
				if(!columnChanged){
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateInsertStatement: SQLException: Not all of non-nullable columns in the insert row have been given a value: columnNum="+(i+1)+" table name="+tableFullName);	
					throw (ErrorFactory.makeDriverJDBCException("TJ511", String.valueOf(i+1), tableFullName));	
				}else{
					if(columnChanged && columnNullIndicator){
						if (log.isDebugEnabled())
							log.debug("UpdatableResultSet.generateInsertStatement: SQLException: Not all of non-nullable columns "+"in the insert row have been given a non-null value: columnNum="+(i+1)+" table name="+tableFullName);	
						throw (ErrorFactory.makeDriverJDBCException("TJ512", String.valueOf(i+1), tableFullName));	
					}
				}
			}
						
			if(columnChanged){// column is changed
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.generateInsertStatement "+"column No."+(i+1)+": columnChanged="+columnChanged);
				// Same slot search as the update path: a table not yet seen gets the next free
				// slot, numOfDifferTable_insert.
				for(int k=0;k<insertTables.length;k++){
					if(tableFullName.equalsIgnoreCase(insertTables[k])){
						foundTable_generateInsertStatement = 1;
						tableNum_generateInsertStatement = k;
						break;
					} else
							tableNum_generateInsertStatement = numOfDifferTable_insert;
					
				}
				if(foundTable_generateInsertStatement==0){
					indexColsChangedCount_insert[numOfDifferTable_insert]++;
					indexColsChanged_insert[numOfDifferTable_insert][indexColsChangedCount_insert[numOfDifferTable_insert]-1] = indexColsChanged_generateInsertStatement;
					insertTables[numOfDifferTable_insert++]=tableFullName;
				}else{
					if (foundTable_generateInsertStatement == 1){
						indexColsChangedCount_insert[tableNum_generateInsertStatement]++;
						indexColsChanged_insert[tableNum_generateInsertStatement][indexColsChangedCount_insert[tableNum_generateInsertStatement]-1] = indexColsChanged_generateInsertStatement;
					}
				}
				foundTable_generateInsertStatement = 0;

				// Column names and placeholders grow together, so "A" then "B" yields "A,B" and
				// "?,?" with one bind per name.
				if(columnNamesFirstTime_insert[tableNum_generateInsertStatement]){
					columnNamesFirstTime_insert[tableNum_generateInsertStatement]=false;
					columnNames_insert[tableNum_generateInsertStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
					insertPlaceHolders_insert[tableNum_generateInsertStatement].append("?");
				}else{
					columnNames_insert[tableNum_generateInsertStatement].append(",");
					columnNames_insert[tableNum_generateInsertStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());							
					insertPlaceHolders_insert[tableNum_generateInsertStatement].append(",").append("?");
				}
			}			
	}
	
	// For S.T with A and B changed, this produces "INSERT INTO S.T (A,B) VALUES (?,?)". The binds
	// follow indexColsChanged_insert in the same order.
	if (numOfDifferTable_insert>0){
		for(int m=0; m<numOfDifferTable_insert; m++) {
			String columnNames_insert_str = null;
			if(columnNames_insert[m] != null)
				columnNames_insert_str = columnNames_insert[m].toString();
 
			if(columnNames_insert_str!=null){
				insertSQLs[m] = new StringBuffer().append("INSERT INTO ").append(insertTables[m]).append(" (").append(columnNames_insert_str).append(") VALUES (").append(insertPlaceHolders_insert[m].toString()).append(")").toString();
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.generateInsertStatement "+"insertSQLs["+m+"]="+insertSQLs[m]);
			}
		}
	} // end of if(numOfDifferTable_insert>0)
	}
	
	
	/**
	 * Registers the table of every column, then records each column either as unique or, failing
	 * that, as key. Each registered table then gets a WHERE clause from its unique columns, or
	 * else its key columns, and the identifying values of the current row must be non-null. Tables
	 * without either raise TJ510, so a delete on a joined result needs identifying columns for
	 * every contributing table.
	 */
	protected void generateDeleteStatement() throws SQLException
	{
		String whereUnique = null;
		int[] keyColumnNumber_delete = null;					
		int foundTable_generateDeleteStatement = 0;
		int tableNum_generateDeleteStatement = 0;
		int delete_uniqueTableNum_generateDeleteStatement = 0;
		int delete_keyTableNum_generateDeleteStatement = 0;
		int delete_uniqueTableNumCount_generateDeleteStatement = 0;
		int delete_keyTableNumCount_generateDeleteStatement = 0;
		int columnNum_generateDeleteStatement = 0;
		int[][] uniqueColumnNumbers = null;
		int[][] keyColumnNumbers = null;
		
		
		// initialize all reusable arrays first
		initDeleteBuffers();

		// Local count of key columns per delete key-table slot. It also gives the next free index
		// into keyColumnNumbers.
		if (keyColumnNumber_delete == null) {
			keyColumnNumber_delete = new int[getColumnCount()];
		}
		if (keyColumnNumber_delete != null)				
					for(int i=0; i<keyColumnNumber_delete.length; i++)				
						keyColumnNumber_delete[i] = 0;
		if (uniqueColumnNumbers == null) {
			uniqueColumnNumbers = new int[getColumnCount()][];
		}
		if (uniqueColumnNumbers != null)
			for(int i=0; i<uniqueColumnNumbers.length; i++)
				if (uniqueColumnNumbers[i] == null){
					uniqueColumnNumbers[i] = new int[getColumnCount()];
				}
				for(int i=0; i<uniqueColumnNumbers.length; i++)
					for(int j=0; j<uniqueColumnNumbers[i].length; j++)				
						uniqueColumnNumbers[i][j] = 0;
		
		if (keyColumnNumbers == null) {
			keyColumnNumbers = new int[getColumnCount()][];
		}
		if (keyColumnNumbers != null)
			for(int i=0; i<keyColumnNumbers.length; i++)
				if (keyColumnNumbers[i] == null){
					keyColumnNumbers[i] = new int[getColumnCount()];
				}
				for(int i=0; i<keyColumnNumbers.length; i++)
					for(int j=0; j<keyColumnNumbers[i].length; j++)				
						keyColumnNumbers[i][j] = 0;

		// Each column registers its table in deleteTables through exactly one of the three
		// branches below.
		for(int i=0;i<getColumnCount();i++){
			boolean unique_process = false;
			boolean key_process = false;
			String schemaName = getMetaData().getColumnProperties(i+1).getSchemaName();
			String tableName = getMetaData().getColumnProperties(i+1).getTableName();
			String tableFullName = schemaName + "." + tableName;
	
			if(log.isDebugEnabled())
				log.debug("UpdatableResultSet.generateDeleteStatements "+"tableFullName="+tableFullName);

				// Unique columns register their table in both the delete list and the unique list,
				// with WHERE text built as in the update path.
				if(getMetaData().getColumnProperties(i+1).isUnique()) {//unique column	
					if(log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateDeleteStatements "+"column No."+(i+1)+": isUnique="+getMetaData().getColumnProperties(i+1).isUnique());
					for(int k=0;k<deleteTables.length;k++){
						if(tableFullName.equalsIgnoreCase(deleteTables[k])){
							foundTable_generateDeleteStatement = 1;
							tableNum_generateDeleteStatement = k;
							break;
						} else {
							tableNum_generateDeleteStatement = numOfDifferTable_delete;
						}
					}
					if(foundTable_generateDeleteStatement==0){ 
						deleteTables[numOfDifferTable_delete++]=tableFullName;
					}
					foundTable_generateDeleteStatement = 0;
					
					for(int k=0;k<uniqueTables_delete.length;k++){
						if(tableFullName.equalsIgnoreCase(uniqueTables_delete[k])){
							foundTable_generateDeleteStatement = 1;
							delete_uniqueTableNum_generateDeleteStatement = k;
							break;
						} else {
							delete_uniqueTableNum_generateDeleteStatement = delete_uniqueTableNumCount_generateDeleteStatement;
						}
					}
					if(foundTable_generateDeleteStatement==0){
						uniqueTables_delete[delete_uniqueTableNumCount_generateDeleteStatement++]=tableFullName;
					}
					foundTable_generateDeleteStatement = 0;
					
					isUniqueColumnExist_delete[delete_uniqueTableNum_generateDeleteStatement]=true;
					// Stores the 1-based number of the unique column whose current-row value is
					// bound as the WHERE value.
					uniqueColumnNumbers[delete_uniqueTableNum_generateDeleteStatement][0]=i+1;
					if(uniqueColumnFirstTime_delete[delete_uniqueTableNum_generateDeleteStatement]){
						uniqueColumnFirstTime_delete[delete_uniqueTableNum_generateDeleteStatement]=false;
						uniqueColumn_delete[delete_uniqueTableNum_generateDeleteStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
						uniqueColumn_delete[delete_uniqueTableNum_generateDeleteStatement].append("=?");							
					}else{
						uniqueColumn_delete[delete_uniqueTableNum_generateDeleteStatement].append(" AND ");
						uniqueColumn_delete[delete_uniqueTableNum_generateDeleteStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());							
						uniqueColumn_delete[delete_uniqueTableNum_generateDeleteStatement].append("=?");							
					}
					unique_process = true;
				}					
				// The !unique_process test means a column that is both unique and key counts only
				// as unique here, whereas the update path records it in both lists.
				if(!unique_process && getMetaData().getColumnProperties(i+1).isKeyColumn()){  //key column
					if(log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateDeleteStatements "+"column No."+(i+1)+": isKeyColumn="+getMetaData().getColumnProperties(i+1).isKeyColumn());	
					for(int k=0;k<deleteTables.length;k++){
						if(tableFullName.equalsIgnoreCase(deleteTables[k])){
							foundTable_generateDeleteStatement = 1;
							tableNum_generateDeleteStatement = k;
							break;
						} else {
								tableNum_generateDeleteStatement = numOfDifferTable_delete;
						}
					}
					if(foundTable_generateDeleteStatement==0){
						deleteTables[numOfDifferTable_delete++]=tableFullName;
					}
					foundTable_generateDeleteStatement = 0;

					for(int k=0;k<keyTables_delete.length;k++){
						if(tableFullName.equalsIgnoreCase(keyTables_delete[k])){
							foundTable_generateDeleteStatement = 1;
							delete_keyTableNum_generateDeleteStatement = k;
							break;
						} else {
								delete_keyTableNum_generateDeleteStatement = delete_keyTableNumCount_generateDeleteStatement;
						}
					}
					if(foundTable_generateDeleteStatement==0){
						keyTables_delete[delete_keyTableNumCount_generateDeleteStatement++]=tableFullName;
					}
					foundTable_generateDeleteStatement = 0;
					
					isKeyColumnExist_delete[delete_keyTableNum_generateDeleteStatement]=true;
					// Appends the 1-based key column number. With key columns 1 and 3 this gives
					// {1,3} and the text "A=? AND B=?".
					keyColumnNumbers[delete_keyTableNum_generateDeleteStatement][keyColumnNumber_delete[delete_keyTableNum_generateDeleteStatement]]=i+1;
					keyColumnNumber_delete[delete_keyTableNum_generateDeleteStatement]++;
					
					if(keyColumnsFirstTime_delete[delete_keyTableNum_generateDeleteStatement]){
						keyColumnsFirstTime_delete[delete_keyTableNum_generateDeleteStatement]=false;
						keyColumns_delete[delete_keyTableNum_generateDeleteStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
						keyColumns_delete[delete_keyTableNum_generateDeleteStatement].append("=?");
					}else{
						keyColumns_delete[delete_keyTableNum_generateDeleteStatement].append(" AND ");
						keyColumns_delete[delete_keyTableNum_generateDeleteStatement].append(getMetaData().getColumnProperties(i+1).getActualColumnName());
						keyColumns_delete[delete_keyTableNum_generateDeleteStatement].append("=?");
					}
					key_process = true;
				}//end of key column	
				
				// Columns that are neither unique nor key still register their table. That table
				// then needs identifying columns elsewhere in the result, or the loop below raises
				// TJ510.
				if(!unique_process && !key_process){  //not a unique/key column	
					if(log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateDeleteStatements "+"column No."+(i+1)+": Not a UPI or Key Column");	
					for(int k=0;k<deleteTables.length;k++){
						if(tableFullName.equalsIgnoreCase(deleteTables[k])){
							foundTable_generateDeleteStatement = 1;
							tableNum_generateDeleteStatement = k;
							break;
						} else {
							tableNum_generateDeleteStatement = numOfDifferTable_delete;
						}
					}
					if(foundTable_generateDeleteStatement==0){
						deleteTables[numOfDifferTable_delete++]=tableFullName;
					}
					foundTable_generateDeleteStatement = 0;
				}//end of !unique_process && !key_process
	}
	// After the scan, the per-delete-slot arrays are sized by the number of tables found.
	if(numOfDifferTable_delete>=0){
		if (deleteKeyValuesNumbers == null) {
			deleteKeyValuesNumbers = new int[numOfDifferTable_delete];
		}
		if (deleteKeyValuesNumbers != null)
			for(int i=0; i<deleteKeyValuesNumbers.length; i++)
				deleteKeyValuesNumbers[i] = 0;

		if (haveUniqueColumn_delete == null) {
			haveUniqueColumn_delete = new boolean[numOfDifferTable_delete];
		}
		if (haveUniqueColumn_delete != null)
			for(int i=0; i<haveUniqueColumn_delete.length; i++)
				haveUniqueColumn_delete[i] = false;

		if (haveKeyColumns_delete == null) {
			haveKeyColumns_delete = new boolean[numOfDifferTable_delete];
		}
		if (haveKeyColumns_delete != null)
			for(int i=0; i<haveKeyColumns_delete.length; i++)
				haveKeyColumns_delete[i] = false;
	
		// For each delete slot a unique clause is preferred and key columns are the fallback.
		// Identifying values are checked against the current row before any SQL is prepared.
		for(int m=0; m<numOfDifferTable_delete; m++) {// Scan all tables to be deleted, combine UPI and KEY
					//						columns associated with a table together		
			for(int k=0;k<uniqueTables_delete.length;k++){
				if(deleteTables[m].equalsIgnoreCase(uniqueTables_delete[k])){
					if(isUniqueColumnExist_delete[k]){
						whereUnique = uniqueColumn_delete[k].toString();
						foundTable_generateDeleteStatement = 1;
						haveUniqueColumn_delete[m]=true;
						indexUniqueColumn_delete[m][0]=uniqueColumnNumbers[k][0];

						// getObject takes the 1-based number. A NULL identifying value refuses the
						// delete with TJ508.
						if(getObject(indexUniqueColumn_delete[m][0]) == null){
							if (log.isDebugEnabled())
								log.debug("UpdatableResultSet.generateDeleteStatement: Unique Primary Index (UPI) columns are NULL for the table being deleted: "+deleteTables[m]);
							throw (ErrorFactory.makeDriverJDBCException("TJ508", deleteTables[m]));
						}
						deleteKeyValuesNumbers[m]=1;
					}
					break;
				}
			}// end of for(int k=0;k<uniqueTables_delete.length;k++){		

			if(foundTable_generateDeleteStatement==0){
				for(int k=0;k<keyTables_delete.length;k++){
					if(deleteTables[m].equalsIgnoreCase(keyTables_delete[k])){
						if(isKeyColumnExist_delete[k]){
							whereUnique = keyColumns_delete[k].toString();
							foundTable_generateDeleteStatement = 2;
							haveKeyColumns_delete[m]=true;

							// Each key column's current value must be non-null, otherwise TJ509 is
							// raised.
							for(int keyCol=0; keyCol<keyColumnNumber_delete[k]; keyCol++){
								indexKeyColumns_delete[m][keyCol]=keyColumnNumbers[k][keyCol];
								if(getObject(indexKeyColumns_delete[m][keyCol]) == null) {
									if (log.isDebugEnabled())
										log.debug("UpdatableResultSet.generateDeleteStatement: Primary Key columns are NULL for the table being deleted: "+deleteTables[m]);
									throw (ErrorFactory.makeDriverJDBCException("TJ509", deleteTables[m]));
								}
							}
							// The number of WHERE values to bind for this slot equals its key
							// column count.
							deleteKeyValuesNumbers[m]=keyColumnNumber_delete[k];
						}
						break;
					}
				}// end of for(int k=0;k<keyTables_delete.length;k++){		
			}

			if(foundTable_generateDeleteStatement==0){
				whereUnique = null;
			}

			// A space is appended before " WHERE ", so for unique ID on S.T the text is "DELETE
			// FROM S.T  WHERE ID=?" with two spaces.
			if(whereUnique!=null) {
				deleteSQLs[m] = new StringBuffer().append("DELETE FROM ").append(deleteTables[m]).append(" ").append(" WHERE ").append(whereUnique).toString();
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.generateDeleteStatements "+"deleteSQLs["+m+"]===>"+deleteSQLs[m]);
			}
			else{
				// This branch is reached with whereUnique null, meaning the table has no fetched
				// unique or key column, which raises TJ510.
				if(whereUnique==null){
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.generateUpdateStatement: No UPI/Key columns are fetched in this result set for the table being deleted: "+deleteTables[m]);
					throw (ErrorFactory.makeDriverJDBCException("TJ510", deleteTables[m]));						
				}
			}
			whereUnique = null;
			foundTable_generateDeleteStatement = 0;
		}// end of for(int m=0; m<numOfDifferTable_delete; m++)
} // end of if(numOfDifferTable_delete>=0)
	} //end of protected void generateDeleteStatement() throws SQLException
	
	
	/**
	 * Any statement left from an earlier table is closed before the next one is prepared, so only
	 * one update statement is open at a time.
	 */
	private void prepareUpdateRowStatement(int tableNum) throws SQLException
	{
		if(updateStmt != null)
			updateStmt.close();
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.prepareUpdateRowStatement "+"updateSQLs["+tableNum+"]=="+updateSQLs[tableNum]);
		updateStmt = (TeraLocalPreparedStatement)(connection.prepareStatement(updateSQLs[tableNum]));
		updateStmt.clearParameters();
	}
	
	/**
	 * Same pattern as prepareUpdateRowStatement, using the INSERT text of the given slot.
	 */
	private void prepareInsertRowStatement(int tableNum) throws SQLException
	{
		if(insertStmt != null)
			insertStmt.close();
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.prepareInsertRowStatement "+"insertSQLs["+tableNum+"]=="+insertSQLs[tableNum]);
		insertStmt = (TeraLocalPreparedStatement)(connection.prepareStatement(insertSQLs[tableNum]));
		insertStmt.clearParameters();
	}
	
	/**
	 * Same pattern for the DELETE text of the given slot.
	 */
	private void prepareDeleteRowStatement(int tableNum) throws SQLException
	{
		if(deleteStmt != null)
			deleteStmt.close();
		if(log.isDebugEnabled())
			log.debug("UpdatableResultSet.prepareDeleteRowStatement "+"deleteSQLs["+tableNum+"]=="+deleteSQLs[tableNum]);
		deleteStmt = (TeraLocalPreparedStatement)(connection.prepareStatement(deleteSQLs[tableNum]));
		deleteStmt.clearParameters();
	}
	
	/**
	 * Binds SET values first, then WHERE values, numbering parameters from 1. For SET NAME=? WHERE
	 * A=? AND B=?, the total is 1+2: parameter 1 is the buffered NAME, and parameters 2 and 3 are
	 * getObject(1) and getObject(3) from the current row.
	 */
	private void prepareUpdateRowBinds(int numOfColsChanged,int tableNum) throws SQLException
	{
		Object obj = null;
		int paramNum = 1;
		int keyPosition = 0;
        int indexColChanged_updateRowBinds = 0;
	
		if(log.isDebugEnabled())									
			log.debug("UpdatableResultSet.prepareUpdateRowBinds "+"i="+numOfColsChanged+" tableNum="+tableNum);
		
			// Changed columns of this table plus the WHERE count computed in
			// generateUpdateStatement.
			int totalBindParameter = numOfColsChanged + updateKeyValuesNumbers[tableNum];
			
			if (log.isDebugEnabled())				 
				log.debug("UpdatableResultSet.prepareUpdateRowBinds: updateTables["+tableNum+"]="+updateTables[tableNum]);
			if (log.isDebugEnabled())
				log.debug("UpdatableResultSet.prepareUpdateRowBinds "+"totalBindParameter="+totalBindParameter);
			
			for(int l=0;l<totalBindParameter;l++){
				if(l<numOfColsChanged){
					// The position list is in SET order, so parameter numbers line up with the
					// placeholders.
					indexColChanged_updateRowBinds = indexColsChanged_update[tableNum][l];
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.prepareUpdateRowBinds: "+"changed column l="+indexColChanged_updateRowBinds);
					Object obj2 = getRowBufferAt(indexColChanged_updateRowBinds);
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.prepareUpdateRowBinds: "+"obj="+obj2);
					if(obj2 != null){
						// Streams are bound with the length from typeInfo, and kind 1 or 2 on an
						// InputStream picks ASCII or binary.
						if(obj2 instanceof java.io.Reader)
							updateStmt.setCharacterStream(paramNum++,(java.io.Reader)obj2,typeInfo[indexColChanged_updateRowBinds][0]);
						else	if(obj2 instanceof java.io.InputStream){
							if(typeInfo[indexColChanged_updateRowBinds][1] == 1)
								updateStmt.setAsciiStream(paramNum++,(java.io.InputStream)obj2,typeInfo[indexColChanged_updateRowBinds][0]);
							else if(typeInfo[indexColChanged_updateRowBinds][1] == 2)
									updateStmt.setBinaryStream(paramNum++,(java.io.InputStream)obj2,typeInfo[indexColChanged_updateRowBinds][0]);
						}
						else	
							updateStmt.setObject(paramNum++,(Object)obj2);
					}else{ // if obj2 == null
						// An explicit NULL is bound with the column's SQL type from metadata.
						// getColumnType takes the 1-based number, hence the +1.
						int nullType = getMetaData().getColumnType(indexColChanged_updateRowBinds+1);
						updateStmt.setNull(paramNum++,nullType);
					}					
				}else{
					if(l>=numOfColsChanged && l<totalBindParameter){
						// A unique clause has a single placeholder. The value is re-read from the
						// current row and checked for null again.
						if(haveUniqueColumn[tableNum]){
							obj =  getObject(indexUniqueColumn[tableNum][0]);
							if (log.isDebugEnabled())
								log.debug("UpdatableResultSet.prepareUpdateRowBinds: "+"indexUniqueColumn["+tableNum+"][0]="+obj);
							if(obj == null){
								if (log.isDebugEnabled())
									log.debug("UpdatableResultSet.prepareUpdateRowBinds: Unique Primary Index (UPI) columns are NULL for the table being updated: updateTables["+tableNum+"]="+updateTables[tableNum]);									
									throw (ErrorFactory.makeDriverJDBCException("TJ508", updateTables[tableNum]));
							}
							updateStmt.setObject(paramNum++,(Object)obj);
						}else{
							if(haveKeyColumns[tableNum]){
								// keyPosition walks the key columns in the same ascending order as
								// the " AND " text, one per placeholder.
								obj = getObject(indexKeyColumns[tableNum][keyPosition++]);
								if (log.isDebugEnabled())
									log.debug("UpdatableResultSet.prepareUpdateRowBinds: "+"indexKeyColumns["+tableNum+"]["+(keyPosition-1)+"]="+obj);
								if (log.isDebugEnabled())
									log.debug("UpdatableResultSet.prepareUpdateRowBinds: "+"indexKeyColumns["+tableNum+"]: KeyColumn No.="+keyPosition);									
								if(obj == null){
									if (log.isDebugEnabled())
										log.debug("UpdatableResultSet.prepareUpdateRowBinds: Primary Key columns are NULL for the table being updated: updateTables["+tableNum+"]="+updateTables[tableNum]);									
										throw (ErrorFactory.makeDriverJDBCException("TJ509", updateTables[tableNum]));
								}
								updateStmt.setObject(paramNum++,(Object)obj);
							}
						}
					}
				}
			}// end for(int l=0;l<totalBindParameter;l++)
	
	} //end of prepareUpdateRowBinds
	
	/**
	 * Binds only the changed values, in the order of indexColsChanged_insert, matching the column
	 * and placeholder lists of this slot.
	 */
	private void prepareInsertRowBinds(int numOfColsChanged,int tableNum) throws SQLException
	{
		int paramNum = 1;
		Object obj = null;
        int indexColsChanged_insertRowBinds = 0;
	
		if(log.isDebugEnabled())									
			log.debug("UpdatableResultSet.prepareInsertRowBinds "+"i="+numOfColsChanged+" tableNum="+tableNum);
		
			int totalBindParameter = numOfColsChanged;
			
			if (log.isDebugEnabled())
				log.debug("UpdatableResultSet.prepareInsertRowBinds "+"totalBindParameter="+totalBindParameter);
			
			for(int l=0;l<totalBindParameter;l++){
				indexColsChanged_insertRowBinds = indexColsChanged_insert[tableNum][l];
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.prepareInsertRowBinds: "+"changed column l="+indexColsChanged_insertRowBinds);
				Object obj2 = getRowBufferAt(indexColsChanged_insertRowBinds);
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.prepareInsertRowBinds: "+"obj="+obj2);
				if(obj2 != null){
					if(obj2 instanceof java.io.Reader)
						insertStmt.setCharacterStream(paramNum++,(java.io.Reader)obj2,typeInfo[indexColsChanged_insertRowBinds][0]);
					else	if(obj2 instanceof java.io.InputStream){
						if(typeInfo[indexColsChanged_insertRowBinds][1] == 1)
							insertStmt.setAsciiStream(paramNum++,(java.io.InputStream)obj2,typeInfo[indexColsChanged_insertRowBinds][0]);
						else if(typeInfo[indexColsChanged_insertRowBinds][1] == 2)
								insertStmt.setBinaryStream(paramNum++,(java.io.InputStream)obj2,typeInfo[indexColsChanged_insertRowBinds][0]);
					}
					else	
						insertStmt.setObject(paramNum++,(Object)obj2);
				}else{ // if obj2 == null
					// A column set through updateNull is bound with setNull and its metadata type.
					// generateInsertStatement has already rejected this for NOT NULL columns.
					int nullType = getMetaData().getColumnType(indexColsChanged_insertRowBinds+1);
					insertStmt.setNull(paramNum++,nullType);
				}					
			}// end for(int l=0;l<totalBindParameter;l++)
	
	} //end of prepareInsertRowBinds
	
	/**
	 * Binds only WHERE values, all read from the current row, because a DELETE has no SET part.
	 */
	private void prepareDeleteRowBinds(int tableNum) throws SQLException
	{
		int paramNum = 1;
		int keyPosition = 0;
		Object obj = null;
        int indexColsChanged_deleteRowBinds = 0;
	
		if(log.isDebugEnabled())									
			log.debug("UpdatableResultSet.prepareDeleteRowBinds "+"tableNum="+tableNum);
		
			// The count is 1 for a unique clause or the number of key columns.
			int totalBindParameter = deleteKeyValuesNumbers[tableNum];
			
			if (log.isDebugEnabled()) {
				log.debug("UpdatableResultSet.prepareDeleteRowBinds: deleteTables["+tableNum+"]="+deleteTables[tableNum]);
			}
			if (log.isDebugEnabled())
				log.debug("UpdatableResultSet.prepareDeleteRowBinds "+"totalBindParameter="+totalBindParameter);
			
			for(int l=0;l<totalBindParameter;l++){
				// Unique clause: one placeholder filled with the unique column's current value,
				// with a null value raising TJ508.
				if(haveUniqueColumn_delete[tableNum]){
					obj =  getObject(indexUniqueColumn_delete[tableNum][0]);//get unique index value
					if (log.isDebugEnabled())
						log.debug("UpdatableResultSet.prepareDeleteRowBinds: "+"indexUniqueColumn_delete["+tableNum+"][0]="+obj);
					int dataType3 = getMetaData().getColumnType(indexUniqueColumn_delete[tableNum][0]);
					if(obj == null){
						if (log.isDebugEnabled())
							log.debug("UpdatableResultSet.prepareDeleteRowBinds: Unique Primary Index (UPI) columns are NULL for the table being deleted: deleteTables["+tableNum+"]="+deleteTables[tableNum]);
						throw (ErrorFactory.makeDriverJDBCException("TJ508", deleteTables[tableNum] ));
					}
					deleteStmt.setObject(paramNum++,(Object)obj);
				}else{
					if(haveKeyColumns_delete[tableNum]){
						// Key clause: key columns are bound in ascending order to match the " AND
						// " text.
						obj = getObject(indexKeyColumns_delete[tableNum][keyPosition++]);
						if (log.isDebugEnabled())
							log.debug("UpdatableResultSet.prepareDeleteRowBinds: "+"indexKeyColumns_delete["+tableNum+"]["+(keyPosition-1)+"]="+obj);
						if (log.isDebugEnabled())
							log.debug("UpdatableResultSet.prepareDeleteRowBinds: "+"indexKeyColumns_delete["+tableNum+"]: KeyColumn No.="+keyPosition);									
						if(obj == null){
							if (log.isDebugEnabled())
								log.debug("UpdatableResultSet.prepareDeleteRowBinds: Primary Key columns are NULL for the table being deleted: deleteTables["+tableNum+"]="+deleteTables[tableNum]);									
								throw (ErrorFactory.makeDriverJDBCException("TJ509", deleteTables[tableNum]));
						}
						deleteStmt.setObject(paramNum++,(Object)obj);
					}
				}
			}// end for(int l=0;l<totalBindParameter;l++)
	
	} //end of prepareDeleteRowBinds
	
	/**
	 * Zero affected rows means the row was not found by its identifying values, raising TJ513. Any
	 * positive count is accepted.
	 */
	private void executeUpdateRow(int tableNumber) throws SQLException
	{
		try {
			int result = updateStmt.executeUpdate();
			if(result == 0)
			{
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.executeUpdateRow: fail to update the current row for the table: "+updateTables[tableNumber]);
				throw (ErrorFactory.makeDriverJDBCException("TJ513", updateTables[tableNumber]));
			}
		} finally {
			// Closing and nulling here lets prepareUpdateRowStatement and the updateRow cleanup
			// skip a statement that is already closed.
			if(updateStmt != null) {
				updateStmt.close();
				updateStmt = null;
			}
		}
	}
	
	/**
	 * An insert must affect exactly one row. Any other count raises TJ547 naming the table.
	 */
	private void executeInsertRow(int tableNumber) throws SQLException
	{
		try {
			int result = insertStmt.executeUpdate();
			if(result != 1)
			{
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.executeInsertRow: fail to insert a row for the table: "+insertTables[tableNumber]);
				throw (ErrorFactory.makeDriverJDBCException("TJ547", insertTables[tableNumber]));
			}
		} finally {
			if((insertStmt != null)) {
				insertStmt.close();
				insertStmt = null;
			}
		}
	}
	
	/**
	 * Zero affected rows raises TJ548, and any positive count is accepted. The statement is closed
	 * and nulled in every case.
	 */
	private void executeDeleteRow(int tableNumber) throws SQLException
	{
		try {
			int result = deleteStmt.executeUpdate();
			if(result == 0)
			{
				if (log.isDebugEnabled())
					log.debug("UpdatableResultSet.executeDeleteRow: fail to delete the current row for the table: "+deleteTables[tableNumber]);
				throw (ErrorFactory.makeDriverJDBCException("TJ548", deleteTables[tableNumber]));
			}
		} finally {
			if(deleteStmt != null) {
				deleteStmt.close();
				deleteStmt = null;
			}
		}
	}
}
