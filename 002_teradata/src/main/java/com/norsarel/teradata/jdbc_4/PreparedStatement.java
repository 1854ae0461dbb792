package com.norsarel.teradata.jdbc_4;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.statemachine.ActivityAnalyzer;
import com.norsarel.teradata.jdbc_4.statemachine.PreparedBatchStatementController;
import com.norsarel.teradata.jdbc_4.statemachine.PreparedStatementController;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCBatchUpdateException;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Prepares its SQL once at construction and runs it with the mode chosen then.
 */
public class PreparedStatement extends Statement {

	/**
	 * Null until set; once set, it is cleared after every execution attempt.
	 */
	private ParameterProperties paramProperties = null;
	private int numberOfBatchStatements = 0;
	/**
	 * Mode for execute, executeQuery and executeUpdate. It becomes 66 when the first activity
	 * returns out-parameters as a result set.
	 */
	private byte mode = 69;
	private ArrayList parameterMetaData = null;

	/**
	 * Constructs a prepared statement object with the specified sql statement,
	 * result set type and concurrency.
	 *
	 * @param sql the sql statement to be executed
	 * @exception SQLException
	 */
	public PreparedStatement (TDSession session, String sql, int resultSetType,
			int resultSetConcurrency, GeneratedKeys generatedKeys) throws SQLException {
		super(session, resultSetType, resultSetConcurrency, generatedKeys);
		// With null SQL nothing is prepared and the mode stays 69.
		if (sql != null) {
        	prepareRequest(sql, 3,
        			        (byte) 83);
        	// procedure out parameters need a different mode
    		if (ActivityAnalyzer.outParamResultSet(getMetaDataList().getFirstMetaData().getActivityType())) {
    			mode = 66;
    		}
        }
	}

	/**
	 * Executes the sql statement represented by this <code>Statement</code> object and
	 * may contain any number of results.
	 *
	 * @param sql the sql statement to be executed
	 * @exception SQLException
	 */
	public synchronized boolean execute(String sql) throws SQLException {

		try {
			executeStatement(new PreparedStatementController(this, getConnection(), sql),
					  3, mode);
		} finally {

			// clear parameter properties
			if (paramProperties != null)
				paramProperties.clear();

			// Rewound after every execution so later calls see the list from its start.
			getMetaDataList().resetIndex();
		}
		// Return true only if the first result is a result set
		if (getResults().moreResults()
				&& getResults().getResult(0).getType() == 2)
			return true;

		return false;
	}

	/**
	 * Executes a sql statement represented by this <code>PreparedStatement</code> object.
	 *
	 * @return the result set associated with the sql statement is returned
	 * @exception SQLException
	 */
	public synchronized ResultSet executeQuery(String sql) throws SQLException {

		// The finally block clears parameters and rewinds the list even when a TJ error is thrown
		// before execution.
		try {

			// Check to see that response is supposed to contain a result set or
			// a result set for output parameters
			if (getMetaData() != null || ActivityAnalyzer.outParamResultSet(getMetaDataList().getFirstMetaData().getActivityType())) {
				// Make sure we don't have multiple requests / responses
				if (getMetaDataList().size() > 1) {
					// A request with more than one statement cannot yield a single result set.
					throw ErrorFactory.makeDriverJDBCException("TJ390", "executeQuery()");
				}
				executeStatement(new PreparedStatementController(this, getConnection(), sql),
						  2, mode);
			}
			else {
				// Rejected when the statement yields neither a result set nor out-parameters.
				throw ErrorFactory.makeDriverJDBCException("TJ388");
			}

		} finally {

			// clear parameter properties
			if (paramProperties != null)
				paramProperties.clear();

			getMetaDataList().resetIndex();
		}

		// if execution succeeded return the result set
		return getResultSet();
	}


	/**
	 * Executes a sql statement represented by this <code>PreparedStatement</code> object.
	 * The statement can be an INSERT statement.
	 *
	 * @return the number of rows affected is returned
	 * @exception SQLException
	 */
	public synchronized int executeUpdate(String sql) throws SQLException {

		// Allowed when no result set is expected, or when the result set carries generated keys.
		try {

			// Check to see that response is supposed to contain an update count or that
			// the result set is representing generated keys
			if (getMetaData() == null || returnGeneratedKeys()) {
				// Make sure we don't have multiple requests / responses
				if (getMetaDataList().size() > 1) {
					throw ErrorFactory.makeDriverJDBCException("TJ390", "executeUpdate()");
				}
				executeStatement(new PreparedStatementController(this, getConnection(), sql),
						1, mode);
			}
			else {
				throw ErrorFactory.makeDriverJDBCException("TJ389");
			}

		} finally {

			// clear parameter properties
			if (paramProperties != null)
				paramProperties.clear();

			getMetaDataList().resetIndex();
		}

		// if execution succeeded return number of rows affected
		return getUpdateCount();
	}

	/**
	 * Executes multiple prepared insert statements in one request.
	 *
	 * @param sql is an insert statements in prepared format
	 * @param numberOfBatchStatements is an integer representing the number
	 * of insert statements stored in the parameter
	 * @throws JDBCBatchUpdateException
	 */
	public int[] executeBatch (String sql, int numberOfBatchStatements)
			throws SQLException, JDBCBatchUpdateException {
		// Uses the same admission rule as executeUpdate; otherwise TJ391 is thrown.
		if (getMetaData() == null || returnGeneratedKeys()) {
			try {
				// Stored for getNumberOfBatchStatements; it also sizes the failure array below.
				this.numberOfBatchStatements = numberOfBatchStatements;
				getMetaDataList().setBatchStatement(true);
				PreparedBatchStatementController controller = new PreparedBatchStatementController(this, getConnection(), sql);

				// Use Keep Response only when generated keys are returned without a column
				if (returnGeneratedKeys() && !getGeneratedKeys().returnsColumn())
					controller.setUseKeepResponse(true);
				else
					controller.setUseKeepResponse(false);

				// Batches always run with mode 69, whatever mode the constructor chose.
				executeStatement(controller, 5, (byte) 69);

			} catch (JDBCException e1) {
				// Check update array
				int[] updateArray = getResults().getUpdateArray();
				// Without update counts every statement is marked failed. For example, 3
				// statements give {-3, -3, -3}, and a count of 0 gives an empty array.
				if (updateArray == null || updateArray.length == 0) {
					// no update counts available, so mark every entry as failed
					updateArray = new int[numberOfBatchStatements];

					for (int i = 0; i < numberOfBatchStatements; ++i) {
						updateArray[i] = java.sql.Statement.EXECUTE_FAILED;
					}
				}
				// Error from executeStatement is a direct cause, but we want updateArray too
				throw new JDBCBatchUpdateException(e1, updateArray);
			} finally {
				// clear parameter properties
				if (paramProperties != null)
					paramProperties.clear();

				getMetaDataList().resetIndex();
			}

			// Check results first
			checkResults();

		} else {
			throw ErrorFactory.makeDriverJDBCException("TJ391");
		}
		// No errors, get update array
		return getResults().getUpdateArray();
	}

	public void setParameterProperties(ParameterProperties paramProperties) {
		this.paramProperties = paramProperties;
	}

	public ParameterProperties getParameterProperties() {
		return paramProperties;
	}

	public int getNumberOfBatchStatements() {
		return numberOfBatchStatements;
	}

	/**
	 * Return the meta data for the request. If there is a current
	 * result set, its meta data is used; otherwise the first meta
	 * data in the activity list.
	 *
	 * @return meta data for the result set in the statement, or null if
	 * no usable result set is expected
	 * @throw JDBCException if there is a problem retrieving the meta data
	 */
	public TeraResultSetMetaData getMetaData() throws JDBCException {

		// Out-parameter result sets give null here; executeQuery checks for them separately.
		TeraResultSetMetaData meta;

		if (getResultSet() != null)
			meta = getResultSet().getMetaData();
		else
			meta = getMetaDataList().getFirstMetaData();

		// check if there is a result set to return
		if (ActivityAnalyzer.resultSetExpected(meta.getActivityType()) &&
				!ActivityAnalyzer.outParamResultSet(meta.getActivityType()))
			return meta;
		else
			return null;
	}

	
	public void setParameterMarkerMetaData(ArrayList parameterMetaData) {
		this.parameterMetaData = parameterMetaData;
	}

	public ArrayList getParameterMarkerMetaData() {
		return parameterMetaData;	
	}

}
