package com.norsarel.teradata.jdbc_4.statemachine;

import com.norsarel.teradata.TeraResultSetMetaData;
import com.norsarel.teradata.jdbc_4.PreparedStatement;
import com.norsarel.teradata.jdbc_4.ResultSet;
import com.norsarel.teradata.jdbc_4.ifsupport.Result;
import com.norsarel.teradata.jdbc_4.io.TDNetworkIOIF;
import com.norsarel.teradata.jdbc_4.io.TDPacket;
import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.parcel.Parcel;
import com.norsarel.teradata.jdbc_4.parcel.PrepInfoParcel;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;

/**
 * This class is the receive state -- handling the receive of output from
 * the Teradata database.  It has a number of substates, which this class
 * manages use of.  With a primary and a secondary (substate)
 * state machine loaded, we were able to break the problem of 
 * processing statements into more basic pieces.
 *
 */

public class StatementReceiveState implements TDParcelState
{

    private StatementController controller;
    private TDParcelState returnState;
    private TDParcelState subState;
    private TDParcelState historicalSubState;

    private TDPacket packet;
    
    private ResultSet currentResultSet;
    
    private int requestNum;
    private short statementNumber;
    private short activityType;
    private int activityCount;
    private short warningCode;
    private JDBCException exception;
    private boolean packetInUse = false;
    private PrepInfoParcel savedPrepInfo;
    private boolean cancelFlag = false;

    private int statementReceiveType;
    protected Log log;

    public static final int RCV_PREPARE = 1;

    public static final int RCV_EXEC_AFTER_PREP = 2;

    public static final int RCV_EXECUTE_ONLY = 3;

    public static final int RCV_BOTH_PREP_EXEC = 4;

    public StatementReceiveState(StatementController controller)
    {
       this.controller = controller;
       this.log = controller.getSession().getLog();
    }

    public TDParcelState action() throws SQLException
    {

        if (log.isDebugEnabled())
        {
          log.debug("StatementReceiveState.action this=" + this);
        }
        
        exception = null;
        
        // The receive type is set before any read, so an unknown mode throws TJ392 without
        // touching the network.
        setStatementReceiveType();
        // While a substate marks the packet as in use, no new read happens. The substates continue
        // on the same packet from historicalSubState.
        if (!packetInUse)
        {
          packet = controller.getPacket();

          // Packets read from a stream are not auto-disposed; the substates
          // decide when to return them.
          controller.setPacketDispose(false);


          TDNetworkIOIF networkIO;
          networkIO = controller.getNetworkIO();

          // In case we don't get the whole buffer, we clear this first.
          packet.clear();

           try
           {
               // The read lock covers the state check and the read. It is released in finally,
               // including on the timeout path.
               networkIO.acquireReadLock();

               // A timeout that happened before the receive must be checked
               // explicitly, since no response will arrive afterwards.
               if (controller.getStatement().getState() == 8)
               {
                   // Set the controller to have not recieved (which it has not)
                   controller.setStoredException(ErrorFactory.makeDriverJDBCException("TJ159", 
                                                                          "StatementState.TIMEOUT before receive"));
                   // No read is attempted here. The abort state is queued instead, and the stored
                   // exception is thrown by the controller once the machine ends.
                   setUpAbortRequest();
               }
               else
               {                                              
                   // In state 3 the timer is cancelled and the read is bounded by the remaining
                   // time. After a read, state 3 moves to 4.
                   if (controller.getStatement().getState() == 3)
                   {
                     controller.getStatement().cancelTimer();
                                
                     // Read within the remaining query time
                     packet.getBuffer().readStream(networkIO, controller.getSession().getTeraEncrypt(), controller.getStatement().isFinalized(),
                     controller.getStatement().getRemainingTime());
                   }
                   else
                   {
                     packet.getBuffer().readStream(networkIO, controller.getSession().getTeraEncrypt(), controller.getStatement().isFinalized());
                   }
                           
                   if (controller.getStatement().getState() == 3)
                   {
                     controller.getStatement().setState(4);
                   }
                   if (log.isDebugEnabled())
                   {
                       log.debug("StatementReceiveState.action returned from reading IO, this=" +
                                 this);
                   }
               }
           }
           catch(JDBCException e)
           {                          
               // Error 802 aborts the request; any other error closes the session
               if (e.getErrorCode() != 802)
               {
                   controller.getSession().setClosed();
                   throw e;
               }
               // The exception is stored rather than thrown, so the abort state runs before the
               // controller throws it.
               controller.setStoredException(e);
               setUpAbortRequest();
           }
           finally
           {
               if (networkIO != null)
               {
                  networkIO.releaseReadLock();
               }
           }

           // cancelFlag is set only in setUpAbortRequest and never cleared here. Once an abort is
           // set up, this instance skips the substates and returns only the abort state.
           if (!cancelFlag)   //an abort was requested...
           {
               packet.initParcelFactory(controller.getSession().getCharSet());

               // Track the session's transaction state from the response
               controller.getSession().setTransactionInProgress(packet.inTransaction());

               // Restore PrepInfo saved from a previous receive
               if (savedPrepInfo != null)
               {
                   // Each packet gets a new parcel factory, so PrepInfo saved from an earlier
                   // packet must be reinstalled.
                   packet.setParcelFactoryPrepInfo(savedPrepInfo);
               }
               requestNum = packet.getRequestNumber();
  
               if (log.isDebugEnabled())
               {
                   log.debug("StatementReceiveState.action obtained request number, this=" +
                             this);
               }

               // historicalSubState persists across packets. Only the first packet starts at
               // ReceiveInitSubState.
               if (historicalSubState == null)
               {
                   historicalSubState = new ReceiveInitSubState(this);
               }
           }
        }          

        if (!cancelFlag)
        {
 
            if (log.isDebugEnabled())
            {
               log.debug("StatementReceiveState.action packet=" + packet + 
                         " this=" + this);
               log.debug(packet.getBuffer());
            }
            try
            {
                subStateMachine();
                // Exceptions gathered through addException are thrown only after every substate
                // for this packet has run.
                if (exception != null)
                {
                       throw exception;
                }
            }
            catch(java.sql.SQLException e)                       
            {
                // Clear any pending return state so it is not processed after the error
                returnState = null;
                controller.setHistoricalReturnState(null);
                throw e;
            }

        }
       

        // The controller's saved return state is used only when no substate set one, and it is
        // consumed once.
        if (returnState == null && controller.getHistoricalReturnState() != null)
        {
            returnState = controller.getHistoricalReturnState();

            controller.setHistoricalReturnState(null);
        }
        
        return(returnState);
    }

    public TDParcelState action(Parcel p) throws JDBCException
    {
        return(null);
    }

    public TDParcelState getReturnState()
    {
       return(returnState);
    }

    public void setReturnState(TDParcelState returnState)
    {
       this.returnState = returnState;
    }
    
    public TDParcelState getSubState()
    {
       return(subState);
    }

    public void setSubState(TDParcelState subState)
    {
       this.subState = subState;
    }

    public TDParcelState getHistoricalState()
    {
       return(historicalSubState);
    }

    public void setHistoricalState(TDParcelState historical)
    {
       this.historicalSubState = historical;
    }

    public StatementController getController()
    {
      return(controller);
    }

    public void setController(StatementController controller)
    {
      this.controller = controller;  
    }

    public TDPacket getPacket()
    {
       return(packet);
    }

    public void setPacket(TDPacket packet)
    {
      this.packet = packet;
    }

    // This method is used by subparcel factories to obtain parcels.
    // It knows how to return the next parcel        
    public Parcel getNextParcel() throws SQLException
    {
        return packet.nextParcel();
    }

    // If necessary, scans to the end of this parcel factory
    public Parcel scanForEndParcel(boolean errorExpect) throws SQLException
    {
        return packet.scanForEndParcel(errorExpect);
    }




    public void subStateMachine() throws SQLException
    {
        // Each substate returns the next one, and null ends the loop.
        subState = historicalSubState; // As long as we have any state, execute it
        while (subState != null)
        {
             try       
             {
                 if (log.isDebugEnabled())
                 {
                    log.debug("StatementReceiveState.subStateMachine executing substate=" +
                              subState + " this=" + this);
                 }
                 subState = subState.action();
             }
             catch(JDBCException e)            
             {
                throw e;
             }
        }
    }

    // This is used by the substates to add results to the Results instance.
    // If the statement also has an outParamResultSet object, it must be set here
    // if the activity type warrants it.
    public void addResult(Result result) throws SQLException
    {
       // For these activity types, the cursor of the result set is moved to the first row before
       // it is handed over as the out-parameter result set.
       if (ActivityAnalyzer.outParamResultSet(activityType) &&
           result.getType() == 2)
       {
            // Fetch first row
            result.getResultSet().next();
            // Set out parameter ResultSet
            controller.getStatement().setOutParamResultSet(result.getResultSet());

            if (controller.getResultTypeExpected() ==
                      StatementController.UPDATE_EXPECTED)
            {
               // This should be discarded - it is internal only
               result = new Result(0);
            }
            else
            {
               // This is legal - enable dynamic result sets
               result = null;
               controller.getStatement().getResults().enableDynamicResultSets(controller);
            }
        }

       // A null result means dynamic result sets were enabled, and nothing is added.
       if (result != null)
       {
           controller.getStatement().getResults().addResult(controller, result);
       }


    }

    public ResultSet getCurrentResultSet()
    {
        return(currentResultSet);
    }

    public void setCurrentResultSet(ResultSet currentResultSet)
    {
        this.currentResultSet = currentResultSet;
        if (log.isDebugEnabled())
        {
           log.debug("StatementReceiveState.setCurrentResultSet this=" + this);
        }
    }

    public int getRequestNum()
    {
        return(requestNum);
    }

    public void setRequestNum(int requestNum)
    {
        this.requestNum = requestNum;
    }
 
    public short getStatementNumber()
    {
        return(statementNumber);
    }

    public void setStatementNumber(short statementNumber)
    {
        this.statementNumber = statementNumber;
    }

    public short getActivityType()
    {
        return(activityType);
    }

    public void setActivityType(short activityType)
    {
        this.activityType = activityType;
    }

    public int getActivityCount()
    {
       return(activityCount);
    }

    public void setActivityCount(int activityCount)
    {
       this.activityCount = activityCount;
    }

    public short getWarningCode()
    {
       return(warningCode);
    }

    public void setWarningCode(short warningCode)
    {
        this.warningCode = warningCode;
    }

    public void addWarning(SQLWarning w)
    {
        controller.getStatement().addWarning(w);
    }

    public void addException(JDBCException je)
    {
         // The first exception becomes the head, and later ones are chained after it.
         if (exception == null)
         {
             exception = je;
         }
         else
         {
              exception.setNextException(je);
         }
    }

    public boolean isPacketInUse()
    {
        return(packetInUse);
    }

    public void setPacketInUse(boolean packetInUse)
    {
        this.packetInUse = packetInUse;
        // Marking the packet in use stops the controller from returning it after each action.
        // Clearing the mark lets the controller return it.
        controller.setPacketDispose(!packetInUse);
    }

    public void savePrepInfo()
    {
         // Saved so it can be reinstalled on the next packet's factory.
         this.savedPrepInfo = packet.getParcelFactoryPrepInfo();       
    }
    public void clearPrepInfo()
    {            
         this.savedPrepInfo = null;
    }
    public PrepInfoParcel getPrepInfo()
    {
         return(savedPrepInfo);
    }

    private void setUpAbortRequest()
    {
    	
        controller.getStatement().cancelTimer();
        controller.getStatement().setState(8);    
                            
        // No result is expected from the aborted request
        getController().setResultTypeExpected(StatementController.NO_RS_OR_UPDATE);
        // The abort state replaces any pending return state. The controller's saved return state
        // is cleared so a stale one is not picked up later.
        returnState = new StatementAbortState(getController());                
        controller.setHistoricalReturnState(null);

        // Dispose the packet after each following state action
        getController().setPacketDispose(true);
        
        cancelFlag = true;        
    }


    public boolean preparingRequest()
    {
        return(statementReceiveType == RCV_PREPARE);
    }


    public void addResultSetMetaData(TeraResultSetMetaData tmeta)
    {
        tmeta.setActivityType(activityType);
        tmeta.setPrepInfoParcel(getPacket().getParcelFactoryPrepInfo());
        controller.getStatement().addMetaData(tmeta);    
    }

    public void initPrepInfo() throws JDBCException
    {
        // Only receives that execute after a prepare use stored metadata.
        if (statementReceiveType != RCV_EXEC_AFTER_PREP) return;

        if (currentResultSet == null)
        {
            TeraResultSetMetaData tmeta = controller.getStatement().getMetaDataList().getNextMetaData();
            ResultSet rs = ResultSet.createResultSet(null, getController(), log, tmeta);
            setCurrentResultSet(rs);
    
            // A result set with no columns gets 0 rows. Otherwise it gets the activity count.
            if (tmeta.getColumnCount() == 0)
            {
                rs.setNumberOfRows(0);
            }
            else
            {
                rs.setNumberOfRows(getActivityCount());
            }

            // Keep the PrepInfoParcel for later packets
            savedPrepInfo = tmeta.getPrepInfoParcel();
        }
        else if (controller.getStatement().returnGeneratedKeys() &&
                 controller.getResultTypeExpected() == StatementController.BATCH_UPDATE_EXPECTED)
        {
            TeraResultSetMetaData tmeta = controller.getStatement().getMetaDataList().getNextMetaData();
            // Accumulate the row count across the batch
            int rows = currentResultSet.getNumberOfRows();
            // For batches returning generated keys, row counts add up. For example, activity
            // counts 3 then 2 give 5 rows.
            if (tmeta.getColumnCount() == 0)
            {
                rows += 0;
            }
            else
            {
                rows += getActivityCount();
            }
            currentResultSet.setNumberOfRows(rows);
        }

        // This always runs. The value may be null if no PrepInfo was ever saved.
        getPacket().setParcelFactoryPrepInfo(savedPrepInfo);
    }

   // This sets whether this is the result of a prepare, or would follow a prepare -- if
   // this follows a prepare, then there is the need for initPrepInfo and addResultSetMetaData
   // -- otherwise, this is an executeStatement, prepareStatement, or would follow an executeStatement.
   private void setStatementReceiveType() throws JDBCException         
   {
        switch(controller.getMode())
        {
            case 80:
            case 83:
                statementReceiveType = RCV_PREPARE; 
                break;
            // Prepared statements and statements returning generated keys are received as an
            // execute that follows a prepare.
            case 69:
                // There are certain cases where we are really doing a prepare instead of
                // an execute.
                if ((controller instanceof PreparedStatementController) ||
                    controller.getStatement().returnGeneratedKeys())
                {
                    statementReceiveType = RCV_EXEC_AFTER_PREP;
                }
                else
                {
                   statementReceiveType = RCV_EXECUTE_ONLY;
                }
                break;
           case 66:
               statementReceiveType = RCV_BOTH_PREP_EXEC;
               break;
            default:
                throw ErrorFactory.makeDriverJDBCException("TJ392");
        }
   }

   public String toString()
   { 
       return(super.toString() + "(req#=" + requestNum + " stmt#=" +
             statementNumber + " atype=" + activityType + " acnt=" +
             activityCount + " currs=" + currentResultSet +
             " ctlr=" + controller + ")"); 
   }
  public void setParameterMarkerMetaData(ArrayList PMetaData)
  {

      // Parameter marker metadata is dropped when the statement is not a PreparedStatement.
      if (controller.getStatement() instanceof PreparedStatement)
      {
         ((PreparedStatement)controller.getStatement()).setParameterMarkerMetaData(PMetaData);  
      }
  }
}
