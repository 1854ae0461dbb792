/*
 * Services one control channel: it waits on an IPC event tied to a shared command area, then
 * starts or aborts ServerThread workers in a fixed pool of slots. Status, ServerID, Servers and
 * ServerThreadArray are parallel arrays indexed by slot, and Status also serves as the lock for
 * claiming and releasing slots. run first calls wait_serverInit to get the process id and event
 * handle. It then loops: wait for the event, dispatch on the operation code, write an error return
 * and command status 4, and set the event. When the loop exits, the process exits with status -3.
 */
package com.pribedex.fnc;

/* UDF control command detection
 * 
   This class deals reading the command, signaling to execute the commands and
   waiting for completion of command.                                           */
public class ControlThread implements Runnable
{

  /**
   * nextFreeSlot moves a slot from UNUSED to INUSE, interrupt moves it from INUSE to ABORTED, and
   * a failed start returns it to UNUSED.
   */
  public enum ThreadStatus { UNUSED, INUSE, ABORTED };

  private int       CTID = 0;
  private UDFParmPassMem cmd = null;
  private byte[]        SecSrvEvnt = null;
  private Thread[]      ServerThreadArray = null;
  protected ServerThread[] Servers = null;
  protected ThreadStatus[] Status = null;
  private int[]         ServerID = null;
  /**
   * Event handle used by event_wait and event_req_set; if it is still null after setup, run ends
   * at once.
   */
  private byte[]        SemID = null;
  private String        FileName;
  private int           FileHandle;
  private int           VprocID = 0;
  /**
   * Set only when this thread had to read the process id from its command area, which makes it the
   * thread that completes the startup handshake.
   */
  private  boolean      isStartControl = false;

  /**
   * Opens the command area on this channel's control file and handle. Every slot starts UNUSED
   * with ServerID -1.
   */
  public ControlThread( int CtlThrID,
                 int vproc,
                 int threads,
                 int fh ) {
    int i;
    if (Loader.debug) Loader.log("Control thread init="+CtlThrID +" vproc="+vproc +" fd="+fh);
    CTID = CtlThrID;
    VprocID = vproc;
    FileName = JServer.controlFileName(CtlThrID);
    FileHandle = fh;
    cmd = new UDFParmPassMem( FileName, FileHandle );
    ServerThreadArray = new Thread[threads];
    Servers = new ServerThread[threads];
    ServerID = new int[threads];
    Status = new ThreadStatus[threads];


    for ( i = 0; i < threads; i++ ) {
      ServerThreadArray[i] = null;
      Servers[i] = null;
      ServerID[i] = -1;
      Status[i] = ThreadStatus.UNUSED;
    }
  }

  public  void setStatus( int i, ThreadStatus s )
  {
    synchronized (Status) { Status[i]=s; }
  }
  /**
   * Reads without taking the Status lock.
   */
  public  ThreadStatus getStatus( int i )
  {
    return Status[i];
  }



  /**
   * Claims the first UNUSED slot under the lock and tags it with secSrvID, or returns -1 when none
   * is free. For example, statuses [INUSE, ABORTED, UNUSED] give 2. ABORTED slots are not reused
   * here.
   */
  public int nextFreeSlot( int secSrvID )
  {
    int retval = -1;

    synchronized( Status ) {
      for ( int i = 0; i < Status.length; i++ ) {
        if ( Status[i] == ThreadStatus.UNUSED ) {
          Status[i]=ThreadStatus.INUSE;
          ServerID[i] = secSrvID;
          retval = i;
          break;
        }
      }
    }

    return retval;
  }

  /**
   * Negative ids return false at once. A matching INUSE slot is marked ABORTED and untagged. Its
   * server's command area gets error 3110 and status 6, its cmd and udf links are cleared, and its
   * IPC is deleted unless CPlatform is 2. The Java thread is interrupted even if clearing that
   * state threw.
   */
  public boolean interrupt( int secSrvID ) {
    boolean         retval = false;
    if ( secSrvID < 0 ) return false;

    synchronized( Status ) {
       try {
          for ( int i = 0; i < Status.length; i++ ) {
              if (ServerID[i] == secSrvID && Status[i] == ThreadStatus.INUSE ) {
                 if (Loader.debug) Loader.log("abort: index="+i+ " status="+Status[i]);
                 Status[i]=ThreadStatus.ABORTED;
                 ServerID[i] = -1;
                 try {
                 if (Servers[i].cmd != null) {
                    Servers[i].cmd.putErrorReturn(3110);
                    Servers[i].cmd.putSecCmdStat(6);
                    Servers[i].cmd = null;
                    if (Servers[i].fnc != null) Servers[i].fnc.udf=null;
		    if (!(UDFParmPassMem.CPlatform==2)) {
			JServer.UDFDelIPC(Servers[i].SemID);
		    }
                 } else {
                     if (Loader.debug) Loader.log("abort: unexpected that cmd is null");
                 }
                 } catch (Exception e) { if (Loader.debug) Loader.log("abort: unexpected exception"); }
                 ServerThreadArray[i].interrupt();
                 retval = true;
                 break;
              }
          }
       }
       catch (Exception e) { if (Loader.debug) Loader.log("abort: unexpected exception"); }
     }
     return retval;
  }

   /**
    * Polls every 500 ms until operation code 7 appears or another control thread has set
    * JServer.ProcID. The first thread reads the pid from its command area; later threads write the
    * known pid into theirs. An exception before SemID is set returns early, so run then stops.
    */
   public void wait_serverInit() {
     String  msg="";
     if (Loader.debug) Loader.log("Waiting on server UDF_OP_START_HYBRID event");

     try {
       while (cmd.getOperationCode() != 7) {
         Thread.sleep(500);
         if (JServer.ProcID != 0) break;
       }
       if (JServer.ProcID == 0) {
          while (JServer.ProcID == 0) {
              Thread.sleep(500);
              JServer.ProcID = cmd.getHybridServerPid();
          }
          isStartControl = true;
          msg = "vproc="+VprocID+": got ProcessID: ";
          if (Loader.debug) Loader.log(msg+JServer.ProcID);
       } else {
          cmd.putHybridServerPid(JServer.ProcID);
          msg = "vproc="+VprocID+": Setting ProcessID: ";
          if (Loader.debug) Loader.log(msg+JServer.ProcID);
       }

       if (Loader.debug) Loader.log("vproc="+VprocID+": Setting SemID ");
       SecSrvEvnt = cmd.getSecSrvEvnt();
       if (Loader.debug) Loader.printHex(SecSrvEvnt,SecSrvEvnt.length);
       // On CPlatform 2 the handle is read from the command area; on other platforms it is opened
       // from the event bytes and the control file name.
       if (UDFParmPassMem.CPlatform == 2)
           SemID = cmd.getSemID();
       else
           SemID = JServer.UDFOpenIPC(SecSrvEvnt, FileName);
       if (Loader.debug) Loader.log("SemID");
       if (Loader.debug) Loader.printHex(SemID,SemID.length);
       JServer.insctlcount();
      }
      catch (Exception e) { if (Loader.debug) Loader.log(e.getMessage()); if (SemID == null) return; }
      // The starting thread waits for the event and for startupServerDone, then acknowledges with
      // return 0 and status 4.
      if (isStartControl) {
         JServer.event_wait(SemID);
         try {
            while (!JServer.startupServerDone()) {
               Thread.sleep(500);
            }
         }
         catch (Exception e) { Loader.log(e); }
         cmd.putErrorReturn(0);
         cmd.putSecCmdStat(4);
         JServer.event_req_set(SemID);
         if (Loader.debug) Loader.log("All control thread setup is done.");
      }

  }



  public void run()
  {
     int ret = 0;
     // Marks a command that was received but not yet acknowledged, so the catch block can still
     // answer it.
     boolean pending = false;
     if (Loader.debug) Loader.log("Running control thread="+CTID);
     wait_serverInit();
     if (SemID == null) ret = -1;
     while ( ret == 0 ) {
      try {
          if (Loader.debug) Loader.log("Waiting SemID");
          if (Loader.debug) Loader.printHex(SemID,SemID.length);
          ret = JServer.event_wait(SemID);
          if ( ret != 0 ) {
             Loader.log( "!!! Control thread ends because event_wait failed "); 
             break;
          }
          if (Loader.debug) Loader.log("Recieved Command "+CTID);
          pending = true;
          switch( cmd.getOperationCode() ) {

                case 1: // UDF_OP_INIT
                  int secSrvID = cmd.getSecSrvID();
                  if (Loader.debug) Loader.log("UDF_OP_INIT: vproc="+VprocID + " SecSrvIndex="+secSrvID);
                  int j = -1;
                  boolean started = false;
                  // Retries every 3 seconds while the pool is full, which delays the
                  // acknowledgement. If starting fails before the thread runs, the claimed slot is
                  // reset to UNUSED so it is not lost.
                  try {
                    do {
                         j = nextFreeSlot( secSrvID );
                         if ( j < 0  ) {
                             if (Loader.debug) Loader.log( "Out of slots.");
                             Thread.sleep(3000);
                         }
                    } while ( j < 0 );

                    if (Loader.debug) Loader.log( "Starting Exec-"+j);
                    Servers[j] = new ServerThread(this, CTID, secSrvID, j);
                    ServerThreadArray[j] =  new Thread(Servers[j],
                        "Exec_"+CTID+"-"+j+"_"+secSrvID);
                    ServerThreadArray[j].start();
                    started = true;

                    if (Loader.debug) Loader.log("Exec started. Done.");
                    cmd.putErrorReturn( 0 );
                  }
                  catch (Throwable e) {
                    if (j >= 0 && !started) {
                      Servers[j] = null;
                      synchronized (Status) { ServerID[j] = -1; Status[j] = ThreadStatus.UNUSED; }
                    }
                    cmd.putErrorReturn(-1);
                    Loader.log(e);
                  }
                  if (Loader.debug) Loader.log("Setting SemID");
                  if (Loader.debug) Loader.printHex(SemID,SemID.length);

                  break;

              case 6: // UDF_OP_ABORT_THREAD
                try {
                    int secSrvID_p = cmd.getSecSrvID();
                    if (Loader.debug) {
                       Loader.log( "UDF_OP_ABORT_THREAD vproc="+VprocID
                             + " SecSrvIndex="+secSrvID_p);
                    }
                    // Reports 0 only when a matching INUSE server was found and interrupted.
                    if ( !interrupt ( secSrvID_p ) ) {
                       if (Loader.debug) Loader.log( "Could not locate server to abort.");
                       cmd.putErrorReturn(-1);
                    }
                    else cmd.putErrorReturn(0);
                  } catch (Exception e) {
                      cmd.putErrorReturn(-1);
                      Loader.log("Abort thread exception: ");
                      Loader.log(e);
                  }
                  break;

              // Unknown codes are answered with -2 and still acknowledged below.
              default:
                 if (Loader.debug) Loader.log( "Bad operation "+cmd.getOperationCode());
                 cmd.putErrorReturn(-2);

           } // switch

           // Status 4 is written before the event is set, so it is already in place when the
           // signal goes out.
           cmd.putSecCmdStat(4);
           pending = false;
           ret = JServer.event_req_set(SemID);
           if ( ret != 0 ) {
               Loader.log("!!! Control thread ends because event_req_set failed "); 
               break;
           }
           if (Loader.debug) Loader.log("Signalling complete vproc="+VprocID);

      } catch (Throwable e) {
        Loader.log("!!! Unexpected error "); 
        Loader.log(e); 
        // With no command area there is nowhere to report the error, so the loop ends. A nonzero
        // ret from the acknowledgement below also ends it through the while condition.
        if ( cmd != null ) {
          cmd.putErrorReturn( -3 );
          // A command already received is completed with event_req_set before continue returns
          // to event_wait.
          if ( pending ) {
            pending = false;
            cmd.putSecCmdStat(4);
            ret = JServer.event_req_set(SemID);
          }
          continue;
        }
        break;
      }
    } // while
    // Reached when setup left no handle or waiting or signalling failed. The whole JVM exits, not
    // just this thread.
    Loader.log("!!! Kill the hybrid server. "); 
    System.exit(-3);
  } // run
}
