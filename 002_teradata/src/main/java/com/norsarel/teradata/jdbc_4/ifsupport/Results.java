package com.norsarel.teradata.jdbc_4.ifsupport;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.statemachine.PreparedStatementController;
import com.norsarel.teradata.jdbc_4.statemachine.StatementContinueState;
import com.norsarel.teradata.jdbc_4.statemachine.StatementController;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds all the results. 
 */
public class Results {
   /**
    * currentReadIndex may run past the end; that means there is no current result.
    */
   private ArrayList results;
   private int currentReadIndex = 0;
   private Log log;
   /**
    * Non-null while more of the response can still be fetched. markRequestAsComplete clears it.
    */
   private StatementController m_controller = null;
   private boolean m_bRequestCompleted = false;

   public Results(Log log) {
      results = new ArrayList();
      this.log = log;
   }

   /**
    * Resets every field so the object can be reused for a new request.
    */
   public void reinit() {
      results.clear();
      currentReadIndex = 0;
      m_controller = null;
      m_bRequestCompleted = false;
   }

   
   /**
    * @return The current Result Object.
    */
   public Result getResult() {
      // No bounds check. This throws IndexOutOfBoundsException once the index is past the end, so
      // check moreResults or getResultType first.
      return (Result) results.get(currentReadIndex);
   }
   
   public Result getResult(int pos) {
      return (Result) results.get(pos);
   }

   
   public void addBatchResults(final ArrayList results) {
      this.results.addAll(results);
      if (log.isDebugEnabled()) {
         log.debug("Results.addBatchResults this=" + this);
      }
      
   }
   
   /**
    * @param result The Result to add
    */
   public void addResult(StatementController control, Result result) {
      // Keeps the controller so moreResults can fetch the rest of the response later.
      m_controller = control;
      this.results.add(result);
      if (log.isDebugEnabled()) {
         log.debug("Results.addResult this=" + this);
      }
   }

   public void enableDynamicResultSets(StatementController control) {
	   m_controller = control;
   }
   
   /**
    * @return The type of the current result, or -1 if there is none.
    */
   public int getResultType() {
      if (currentReadIndex < results.size()) {
    	  return ((Result) results.get(currentReadIndex)).getType();
      }
      return -1;
   }
   
   /**
    * @return The type of the result at the given position, or -1 if there is none.
    */
   public int getResultType(int pos) {
      if ( (pos < results.size()) && (pos >= 0) ) {
    	  return ((Result) results.get(pos)).getType();
      }
      return -1;
   }

   public int getResultsSize() {
       return (results != null) ? results.size() : 0;
   }
   /**
    * @return true if there are more results
    * <p>
    * false if there are no more results
    */
   public boolean getMoreResults() throws SQLException {
	   // Advances before checking, so the index can move past the end. getResult() must not be
	   // called after this returns false.
	   currentReadIndex++;
	   return moreResults();
   
   }
   
   /*
    * Checks whether a result exists at the current index, fetching more of the
    * response if needed. The current result set is not closed.
    */
   public boolean moreResults() throws SQLException {
	   if (log.isDebugEnabled()) {
		   log.debug("Results.moreResults this=" + this);
	   }

	   //
       // The processing of responses is lazy.  If we have only partial results here
       //   we need to pull in more of the results - so we will continue.
       //
       while (!m_bRequestCompleted &&
              (currentReadIndex >= results.size()) &&
               (m_controller != null)) {
          // Local copy so the finally block releases the same session even if run() completes the
          // request and clears m_controller. The loop only ends once run() adds a result, marks
          // completion or leaves continue state.
          StatementController ctr = m_controller;
          boolean locked = false;
          
          try {
             ctr.getSession().acquireSessionLock();
             locked = true;
             if ((ctr.getHistoricalState() instanceof StatementContinueState)) {

            	 if (log.isDebugEnabled()) {
            		 log.debug("Results.moreResults before run this=" + this);
            	 }
                 // Plain continuation, unless statement positioning is supported and the result
                 // set is scroll-insensitive. In that case a copy of the controller requests the
                 // next statement's result set.
                 if( !ctr.getSession().isStatementPositioningSupported() ||
                         ctr.getStatement().getResultSetType() != ResultSet.TYPE_SCROLL_INSENSITIVE ) {
                    ctr.run();
                 } else {
                    //
                    // We want to request another result set
                    //
                    int currentStatementNumber = ctr.getCurrentStatementNumber();
                    StatementController stmtCtrl = null;
                    if (ctr instanceof PreparedStatementController) {
                       // The copy keeps the controller's class, so a prepared-statement controller
                       // stays one.
                       stmtCtrl = new PreparedStatementController(ctr);
                    } else {
                       stmtCtrl = new StatementController(ctr);
                    }
                    
                    // The cast relies on the copy carrying the StatementContinueState checked
                    // above.
                    StatementContinueState state = (StatementContinueState) stmtCtrl.getHistoricalState();
                    // Set the state fields to denote that we want the next resultset
                    state.setDesiredRowNumber(0L);
                    // The next statement's result set is requested; after statement 2, statement 3
                    // is asked for.
                    currentStatementNumber++;
                    state.setDesiredStatementNumber(currentStatementNumber);
                    try {
                    	stmtCtrl.runBody(state);
                    } catch (SQLException e) {
                    	// Returns false without marking the request complete. finally still
                    	// releases the lock.
                    	if (e.getErrorCode() == 3172) {
                    		// There is nothing more in the request to process.
                    		return false;
                    	}
                    	throw e;
                    }
                 }
             	 if (log.isDebugEnabled()) {
            		 log.debug("Results.moreResults after run this=" + this);
            	 }
             } else {
                break;
             }
          }
          catch (InterruptedException ie) {
             // Keep the interrupt status and stop fetching
             Thread.currentThread().interrupt();
             throw new SQLException("Interrupted while waiting for the session lock", ie);
          }
          finally {
             if (locked) {
                ctr.getSession().releaseSessionLock();
             }
          }
       }

       return currentReadIndex < results.size();
    }

   /**
    * One entry per result. Types 1 and 3 give update counts, everything else gives
    * SUCCESS_NO_INFO. A JDBCException stops filling, and the remaining entries stay 0.
    */
   public int[] getUpdateArray(){
      int[] result = new int[results.size()];
      Iterator i = results.iterator();
      int updateCount = 0;
      
      // Normally for a simple batch update the update count has a single 
      // entry for each statement submitted.  However, a batch update can 
      // include any kind of SQL which means that it is possible to get 
      // results that must be ignored and in this case the size of the update
      // count will not equal the size of results from the database.
      
      boolean bEncountedResultsFromQuerry = false;
      
      // Ignore any JDBCException
      try {
         while (i.hasNext()) {
        	Result r = (Result) i.next();
            if(r.getType() == 1 || r.getType() == 3){
               result[updateCount] = r.getUpDateCount();
            }
            else {
               result[updateCount] = Statement.SUCCESS_NO_INFO;
            }
            if (r.getType() == 3) {
            	bEncountedResultsFromQuerry = true;
            }
            updateCount++;
         }
      } catch (JDBCException e) {
      }
      // Enables access to the next result set
      if (bEncountedResultsFromQuerry) {
    	  // After a type-3 result the index stays on the last entry filled rather than past it, so
    	  // that result can still be read. With 4 results it becomes 3.
    	  currentReadIndex = updateCount -1;
      } else {
    	  currentReadIndex = updateCount;
      }
      return result;
   }
   
   public void markRequestAsComplete() {
	   if (log.isDebugEnabled()) {
		   log.debug("Results.markRequestAsComplete this=" + this);
	   }
	   
	   m_controller = null;
	   m_bRequestCompleted = true;
   }

   /**
    * Returns false until the whole request has been parsed. After that, only type-2 results hold
    * result sets to check.
    */
   public boolean areAllResultSetsClosed() throws SQLException {
	   // If we have not parsed the entire request then there is no reason
	   //   to process the results.
	   if (!m_bRequestCompleted) {
		   return false;
	   }
	   
	   for (int i = 0; i < results.size(); i++) {
		   Result r = (Result) results.get(i);
		   
		   if ((r.getType() == 2) &&
				   (r.getResultSet().isClosed() == false)) {
			   return false;
		   }
	   }
	   return true;
   }

   public String toString() {
      StringBuffer rc = new StringBuffer();

      rc.append(super.toString());

      rc.append("(curidx=").append(currentReadIndex);
      rc.append(" rsize=").append(results.size());
      rc.append(" results=").append(results);
      rc.append(" ctlr=").append(m_controller);
      rc.append(" complete=").append(m_bRequestCompleted);
      rc.append(")");
      
      return rc.toString();
   }
}
