package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

/**
 * Sends a prepared batch in sub-batches. The same instance is returned to while parameter sets
 * remain, so its counters span the whole batch.
 */
public class PreparedBatchStatementSendState extends PreparedStatementSendState 
{
	/**
	 * The number of entries in the batch currently processed
	 */
	private int numberOfStatementsProcessed = 0;
	
	/** 
	 * The indic data parcels put on the current sub-batch
	 */
	private int numberOfStatementsInSubBatch = 1;
	
	/**
	 * Creates the PreparedBatchStatementSendState
	 * 
	 * @param plc		StatementController for this statemachine
	 */
	public PreparedBatchStatementSendState(StatementController plc)
	{
		super(plc);
	}
	
	/** 
	 * Checks for an abort, resets the parameter sets when none are left
	 * and then invokes the PreparedStatement action
	 */
	public TDParcelState action() throws JDBCException
	{
		//Did we abort
		if (abortRequest()) return null;

		// Rewinding when no sets are left makes the batch start again from the first parameter
		// set.
		if(paramProperties != null)
			if (paramProperties.numberOfParamSetsLeft() == 0)
				paramProperties.resetParameterSetIndex();

		return super.action();
	}

	/**
	 * Utility method to handle abort (if Statement has been canceled)
	 * 
	 * @return boolean - true if "query canceled" raised
	 */
	private boolean abortRequest() throws JDBCException
	{
		//check if abort called, cancel query already processed 
		switch(controller.getStatement().getState())
		{
			// State 4 is moved to 3 and sending continues.
			case 4:
				controller.getStatement().setState(3);
				return false;
			// These states stop sending. TJ057 is stored only when no exception is stored yet, so
			// an earlier error is kept.
			case 5:
			case 6:
			case 10:
			case 11:
				//If we haven't stored an exception, store QUERY CANCELED
				if (controller.getStoredException() == null)
					controller.setStoredException(ErrorFactory.makeDriverJDBCException("TJ057"));
				return true;
		}
		return false;
	}
	
	/**
	 * Bumps up the number of statements processed
	 * 
	 * @param value		new value to add
	 */
	protected void setNumberOfStatementsProcessed(int value)
	{
		// Adds to the running total; it never replaces it.
		numberOfStatementsProcessed += value;
	}
	
	/**
	 * Returns the number of statements processed
	 * 
	 * @return int	the value processed
	 */
	protected int getNumberOfStatementsProcessed()
	{
		return numberOfStatementsProcessed;
	}
	
	/**
	 * Sets the statements processed in the sub-batch
	 * 
	 * @param mCount	number of statements in this sub-batch
	 */
	protected void setNumberOfStatementsInSubBatch(int mCount)
	{
		// This also adds mCount to the processed total, so calling it twice for one sub-batch
		// counts that sub-batch twice.
		this.numberOfStatementsInSubBatch = mCount;
		setNumberOfStatementsProcessed(mCount);
	}
	
	/**
	 * Returns the number of statements in this sub-batch
	 * 
	 * @return int		number of statements processed in this sub-batch
	 */
	protected int getNumberOfStatementsInSubBatch()
	{
		return this.numberOfStatementsInSubBatch;
	}
	
	/**
	 * Override the init subclass parcels to record the number of entries
	 * in the sub-batch
	 */
	protected void initSubclassParcels() throws JDBCException
	{
		super.initSubclassParcels();
		// The protocol must be a PreparedIndicMultiPartProtocol here, or the cast throws. This
		// assignment sets the sub-batch size without touching the processed total.
		PreparedIndicMultiPartProtocol pump = (PreparedIndicMultiPartProtocol) protocol;
		
		//set the number of data parcels - which are defined as the
		//number of INDIC'd parcels in the buffer
		this.numberOfStatementsInSubBatch = pump.getNumberOfDataParcelsInBuffer();
	}
	
	protected TDParcelState returnToController()
	{
		// A null historical return state ends the batch once every parameter set has been sent.
		StatementReceiveState nextState = new StatementReceiveState(controller);

		//if we have More to process then we need
		//to return to this state, otherwise we do not!
		controller.setHistoricalReturnState(paramProperties.numberOfParamSetsLeft() > 0 ? this : null);

		return nextState;
	}	
}
