package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.ifsupport.Result;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.EndStatementParcel;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.SuccessParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

/**
 * Handles the parcel that follows an end statement parcel. It records the statement's result, then
 * either moves on to the next statement or finishes the request.
 */
public class ReceiveEndSubState implements TDParcelState {
	//Composite state for storing information about query
	private StatementReceiveState compositeState;
	
	//the current event that triggered us to this state
	private EndStatementParcel currentEvent = null;
	
	protected Log log;
	
	public ReceiveEndSubState(StatementReceiveState plc, EndStatementParcel parcel) {
		super();
		this.compositeState = plc;
		this.currentEvent = parcel;
		this.log = this.compositeState.getController().getSession().getLog();
	}
	
	public TDParcelState action() throws SQLException {
		Parcel tempParcel = null;
		TDParcelState nextState = null;

		//go get the next parcel
		tempParcel = compositeState.getNextParcel();
		
		// setResult runs even when the next parcel is null, and it handles a null parcel.
		if(!this.compositeState.preparingRequest())
			setResult(tempParcel);
		
		if (tempParcel != null) {
			switch (tempParcel.getFlavor()) {
				case 8:
					//another statement follows in the request
					nextState = new ReceiveSuccessSubState(this.compositeState,(SuccessParcel) tempParcel);		
					break;
				// The log names flavor 12 PCLENDREQUEST. Unless a request is being prepared, the
				// request is marked complete and the packet and return state are released.
				case 12:
					if(this.log.isDebugEnabled())
						this.log.debug("ReceiveEndSubState.action got PCLENDREQUEST, this="+this);

					if(!this.compositeState.preparingRequest())
					{
						this.compositeState.getController().getStatement().getResults().markRequestAsComplete();
						this.compositeState.setPacketInUse(false);
						this.compositeState.setReturnState(null);
					}
					break;
				// Any other flavor is rejected with TJ305.
				default:
					log.error("Unexpected parcel: " + tempParcel.getFlavor());
					throw ErrorFactory.makeDriverJDBCException("TJ305", Integer.toString(tempParcel.getFlavor()));
			}
		} else {
			// When no parcel is ready yet, more are read and processing resumes in a fresh init
			// substate.
			nextState = new ReceiveContinueSubState(this.compositeState,new ReceiveInitSubState(this.compositeState));
		}
		return nextState;
	}

	public TDParcelState action(Parcel eventDataReceived) throws JDBCException {
		return null;
	}

	/**
	 * Adds a Result for the statement that just ended, based on the result type expected and the
	 * activity type. It then clears the current result set unless told to keep it.
	 */
	private void setResult(Parcel tempParcel) throws SQLException
	{
		Result currentResult = null;	
	    boolean keepCurrentResultSet = false;
	    short activityType = this.compositeState.getActivityType();
	    
	    switch (compositeState.getController().getResultTypeExpected()) {
			// A result set that is still flagged as having more to fetch adds no Result in this
			// case.
			case 1 :
			case 3 : 
			    if (compositeState.getCurrentResultSet() != null) // do we have a result set?
				{
					if (ActivityAnalyzer.resultSetExpected(activityType))
					{	
						if (!compositeState.getCurrentResultSet().isMoreToFetch()) //Is there more to fetch?
						{
							//create a result wrapper to return to calling client	
							currentResult = new Result(compositeState.getCurrentResultSet());
						    compositeState.addResult(currentResult);   
						}
					}
					else if (ActivityAnalyzer.update(compositeState.getActivityType())  //If it was an update statement 
							&& compositeState.getController().getStatement().returnGeneratedKeys()
							&& !compositeState.getCurrentResultSet().isMoreToFetch()) 
					{   //create a result wrapper with update count as well as Generated Keys result set					
						// An update with generated keys yields both the update count and the keys
						// result set.
						currentResult = new Result(compositeState.getActivityCount(),compositeState.getCurrentResultSet());
					    compositeState.addResult(currentResult);   
					}
					else if (ActivityAnalyzer.resultSetExpected(activityType)
							&& !compositeState.getCurrentResultSet().isMoreToFetch()) //Is there more to fetch?
					{
						//create a result wrapper to return to calling client	
						currentResult = new Result(compositeState.getCurrentResultSet());
					    compositeState.addResult(currentResult);   
					}
					else if (ActivityAnalyzer.update(compositeState.getActivityType()))  //If it was an update statement
					{  
						currentResult = new Result(compositeState.getActivityCount()); //create an result wrapper for the update count in the statement
					    compositeState.addResult(currentResult);
					}
					else {  //otherwise send back an empty result
						// A result set with neither a query nor an update activity yields a count
						// of 0.
						currentResult = new Result(0); 
					    compositeState.addResult(currentResult);
					}
				}
			    else  //no current result set, return the activity count
			    {
					// With no current result set, only the activity count is returned.
					currentResult = new Result(compositeState.getActivityCount());
                    compositeState.addResult(currentResult);   
			    }
	    		break;

      // This result type always yields a result set. Activities that return none get an empty one
      // with session metadata and nothing to fetch.
      case 2:
		  if (ActivityAnalyzer.resultSetExpected(activityType))
		  {
			if (!compositeState.getCurrentResultSet().isMoreToFetch()) //Is there more to fetch?
			{
				currentResult = new Result(compositeState.getCurrentResultSet());
				compositeState.addResult(currentResult);
			}
		  }
          else  //no result set expected, return an empty result set
		  {
    	  	ResultSet rs = ResultSet.createResultSet(null, compositeState.getController(), this.log);
			rs.setMetaData(new TeraResultSetMetaData(compositeState.getController().getSession()));
			rs.setMoreToFetch(false);
			// The empty result set needs no further packets, so the packet is released.
			compositeState.setPacketInUse(false);
			currentResult = new Result(rs);
			compositeState.addResult(currentResult);
		  }
	    break;
      //-----------------------------------------------------------------------
      case 5:   //generated keys case
			// A query activity gets an empty result set here. Counts and keys apply only to the
			// other activity types.
			if (ActivityAnalyzer.resultSetExpected(activityType))
			{  //not an update, return an empty result set
    	  	   ResultSet rs = ResultSet.createResultSet(null, compositeState.getController(), this.log);
			   rs.setMetaData(new TeraResultSetMetaData(compositeState.getController().getSession()));
			   rs.setMoreToFetch(false);
			   currentResult = new Result(rs);
			}
            else if (compositeState.getController().getStatement().returnGeneratedKeys()) 
            {
                // The keys result set is attached only when the following parcel is flavor 12,
                // which ends the request.
                if (tempParcel != null && tempParcel.getFlavor() == 12)
	              // create a result wrapper for the update count in the statement with the generatedKeys of the statement
                    currentResult = new Result(compositeState.getActivityCount(),compositeState.getCurrentResultSet());
                else 
                {  //set the flag so we do not clear the current results after processing this PclENDSTATEMENT
                    // Otherwise only the count is returned, and the current result set survives
                    // this end statement.
                    keepCurrentResultSet = true;
                    currentResult = new Result(compositeState.getActivityCount());
                }
			}
            else	//no generated keys requested
				currentResult = new Result(compositeState.getActivityCount());
			compositeState.addResult(currentResult);   
		break;
      // Other result types add no Result, but the current result set is still cleared below.
      default:
		break;
     }  //end of switch

     // Clearing the current result set here makes the next statement start without one, unless it
     // was kept for generated keys.
     if ((compositeState.getCurrentResultSet() != null) && (!keepCurrentResultSet))   
     {
     	compositeState.getCurrentResultSet().setMoreToFetch(false);  //By Definition, once we get a END Statement, there is no more...
     	compositeState.setCurrentResultSet(null);  //clear the current result set
     }
	}
}
