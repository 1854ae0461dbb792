/*
 * Runs a command loop for one control file: it blocks on an IPC event, reads the operation code
 * from the shared command block, and either starts a server thread in a free slot (code 1) or
 * aborts a running one (code 6). It then writes an error return and status 4 and signals the
 * sender. Per-slot state is kept in the parallel arrays Servers, ServerThreadArray, ServerID and
 * Status, and slot claims and releases synchronize on Status. wait_serverInit must finish first
 * because it sets the process id and SemID, and once the loop ends run stops the whole JVM with
 * exit code -3.
 */
package com.norsarel.teradata.fnc;

public class ControlThread extends Object implements Runnable{

	/* member data */
	private int CTID = 0;
	/**
	 * Command block opened on the control file named from CTID; every request's op code, server
	 * id, error return and completion status pass through it.
	 */
	private UDFParmPassMem cmd = null;
	private byte[] SecSrvEvnt = null;

	private Thread ServerThreadArray[] = null;
	protected ServerThread Servers[] = null;
	protected ThreadStatus Status[] = null;
	/**
	 * Server id that claimed each slot, or -1 when the slot is free or was aborted; interrupt
	 * relies on -1 never matching a valid id.
	 */
	private int ServerID[] = null;

	private byte[] SemID = null;
	private String FileName;
	private int FileHandle;
	private int VprocID=0;
	private boolean isStartControl = false;

	public enum ThreadStatus {
		UNUSED,
		INUSE,
		ABORTED
	}

	public void setStatus(int Index,ThreadStatus NewStatus) {
		synchronized (Status) {
			Status[Index] = NewStatus;
		}
	}
	
	/**
	 * Reads without taking the Status lock, so a concurrent change may not be seen yet.
	 */
	public ThreadStatus getStatus(int Index) {
		return Status[Index];
	}
	
	/**
	 * Marks the first UNUSED slot INUSE and records the id under one lock, so two callers cannot
	 * claim the same slot. For example, statuses [INUSE, UNUSED, UNUSED] yield 1; if no slot is
	 * UNUSED it returns -1.
	 */
	public int nextFreeSlot(int ServerID) {
		synchronized (Status) {
			// search for free slot
			for (int i = 0; i < Status.length; i++) {
				if (Status[i] == ThreadStatus.UNUSED) {
					Status[i] = ThreadStatus.INUSE;
					this.ServerID[i] = ServerID;
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Finds the first INUSE slot owned by ServerID, marks it ABORTED, and writes error 3110 and
	 * status 6 into that server's own command block. It then detaches the block and the udf,
	 * deletes the IPC on platforms other than 2, and interrupts the thread. The slot is left
	 * ABORTED rather than UNUSED, so nextFreeSlot will not reuse it.
	 */
	public boolean interrupt(int ServerID) {
		if (ServerID < 0) return false;
		synchronized(Status) {
			try {
				for (int j = 0; j < Status.length; j++) {
					if (this.ServerID[j] == ServerID && Status[j] == ThreadStatus.INUSE) {
						if (Loader.debug) Loader.log("abort: index="+j+" status="+Status[j]);
						Status[j] = ThreadStatus.ABORTED;
						this.ServerID[j] = -1;
						try {
						if (Servers[j].cmd != null) {
							Servers[j].cmd.putErrorReturn(3110);
							Servers[j].cmd.putSecCmdStat(6);
							Servers[j].cmd = null;
							if (Servers[j].fnc != null) 
								Servers[j].fnc.udf = null;
							if (UDFParmPassMem.CPlatform != 2)
								JServer.UDFDelIPC(Servers[j].SemID);
						} else if (Loader.debug) Loader.log("abort: unexpected that cmd is null");
						} catch (Exception ex) {
							if (Loader.debug) Loader.log("abort: unexpected exception");
						}
						ServerThreadArray[j].interrupt();
						return true;
					}
				}
			} catch (Exception ex) {
				if (Loader.debug) Loader.log("abort: unexpected exception");
			}
		}
		return false;
	}
	
	/* constructor */
	public ControlThread(int CTID, int VprocID, int MaxSecSrvIDs, int FileHandle) {
		if (Loader.debug) Loader.log("Control thread init="+CTID+" vproc="+VprocID+" fd="+FileHandle);
		this.CTID = CTID;
		this.VprocID = VprocID;
		FileName = JServer.controlFileName(this.CTID);
		this.FileHandle = FileHandle;
		cmd = new UDFParmPassMem(FileName, FileHandle);
		ServerThreadArray = new Thread[MaxSecSrvIDs];
		Servers = new ServerThread[MaxSecSrvIDs];
		ServerID = new int[MaxSecSrvIDs];
		Status = new ThreadStatus[MaxSecSrvIDs];
		for (int i = 0; i < MaxSecSrvIDs; i++) {
			ServerThreadArray[i] = null;
			Servers[i] = null;
			ServerID[i] = -1;
			Status[i] = ThreadStatus.UNUSED;
		}	
	}
	
	/**
	 * Polls every 500 ms until op code 7 arrives or another control thread has set JServer.ProcID.
	 * The first thread to see ProcID still 0 reads the pid from its block until it is nonzero and
	 * becomes the start controller; later threads write the known pid into their own block
	 * instead.
	 */
	public void wait_serverInit() {
	/* wait for server initialization */
		if (Loader.debug) Loader.log("Waiting on server UDF_OP_START_HYBRID event");
		try {

	/* wait on hybrid server starting */
			while (cmd.getOperationCode() != 7) {
				Thread.sleep(500);
				if (JServer.ProcID != 0) break;
			}
			if (JServer.ProcID == 0) {
				while (JServer.ProcID == 0) {
					Thread.sleep(500);
					JServer.ProcID =  cmd.getHybridServerPid();
				}
				isStartControl = true;
				if (Loader.debug) Loader.log("vproc="+VprocID+": got ProcessID: "+JServer.ProcID);
			} else {
				cmd.putHybridServerPid(JServer.ProcID);
				if (Loader.debug) Loader.log("vproc="+VprocID+": Setting ProcessID: "+JServer.ProcID);
			}

	/* Setting SemID */
			if (Loader.debug) Loader.log("vproc="+VprocID+": Setting SemID ");

			SecSrvEvnt = cmd.getSecSrvEvnt();
			if(Loader.debug){
				Loader.printHex(SecSrvEvnt, SecSrvEvnt.length);
			}
			// Platform 2 reads the semaphore id from the command block; other platforms open it
			// from the event bytes and the control file name.
			if (UDFParmPassMem.CPlatform == 2)
				SemID = cmd.getSemID();
			else
				SemID = JServer.UDFOpenIPC(SecSrvEvnt, FileName);

			if(Loader.debug){
				Loader.log("SemID");
				Loader.printHex(SemID, SemID.length);
			}
	/* count control */
			JServer.insctlcount();
		} catch (Exception ex) {
			if (Loader.debug) Loader.log(ex.getMessage());
			// With SemID null the run loop never executes, so run goes straight to exiting the
			// process.
			if (SemID == null) return;
		}
		// Only the start controller answers the start request, and it does so only after JServer
		// reports that every control thread has finished setup.
		if (isStartControl) {
			// wait until all control threads have started up
			JServer.event_wait(SemID);
			try {
				while (!JServer.startupServerDone()) {
					Thread.sleep(500);
				}
			} catch (Exception ex) { Loader.log(ex); }
			cmd.putErrorReturn(0);
			cmd.putSecCmdStat(4);
			JServer.event_req_set(SemID);
			if(Loader.debug) Loader.log("All control thread setup is done.");
		}
	}
	/* control thread code */
	public void run() {
		if (Loader.debug) Loader.log("Running control thread="+CTID);

		int wSlot = 0;
		// Set once an event is received, so the catch block knows a sender is waiting for
		// completion.
		boolean pending = false;
		/* wait for server initialization */
		wait_serverInit();

		/* running control infinite loop */
		control_loop:
		while (SemID != null) {
			try {
				if (Loader.debug) {
					Loader.log("Waiting SemID");
					Loader.printHex(SemID,SemID.length);
					}
				// Any nonzero result ends the loop and therefore the process.
				if (JServer.event_wait(SemID) != 0) { /* wait for an event to occur */
					Loader.log("!!! Control thread ends because event_wait failed ");
					break control_loop;
				}
				if (Loader.debug) Loader.log("Recieved Command "+CTID);
				pending = true;
				switch (cmd.getOperationCode()) {
				case 1: /* ************************************************************** */

					int SecSrvID = cmd.getSecSrvID();
					if (Loader.debug) Loader.log("UDF_OP_INIT: vproc="+VprocID+" SecSrvIndex="+SecSrvID);
					try {
						// Retries every 3 seconds while all slots are taken, which blocks further
						// commands to this control thread.
						while ((wSlot = nextFreeSlot(SecSrvID)) < 0) {
							if(Loader.debug) Loader.log("Out of slots.");
							Thread.sleep(3000);
						}
	/* Start UDF execution engine now */
						if (Loader.debug) Loader.log("Starting Exec-"+wSlot);
						Servers[wSlot] = new ServerThread(this, CTID, SecSrvID, wSlot);
						ServerThreadArray[wSlot] = new Thread(Servers[wSlot],
						        							  "Exec_"+CTID+"-"+wSlot+"_"+SecSrvID);
						ServerThreadArray[wSlot].start();
						wSlot = -1;	// slot now belongs to the started server
						if (Loader.debug) Loader.log("Exec started. Done.");
						cmd.putErrorReturn(0);	// no error
					} catch (Exception e) {
						// Releases the slot only if it is still owned here; wSlot is -1 once the
						// thread has started.
						if (wSlot >= 0) {
							synchronized (Status) {
								ServerID[wSlot] = -1;
								Status[wSlot] = ThreadStatus.UNUSED;
							}
						}
						cmd.putErrorReturn(-1);	// ERR
						Loader.log(e);
					}
					if (Loader.debug) {
						Loader.log("Setting SemID");
						Loader.printHex(SemID,SemID.length);
					}
					break;

				case 6: /* ************************************************************** */
					try {
						SecSrvID = cmd.getSecSrvID();
						if (Loader.debug) Loader.log("UDF_OP_ABORT_THREAD vproc="+VprocID+" SecSrvIndex="+SecSrvID);
						if (!interrupt(SecSrvID)) {
							if (Loader.debug) Loader.log("Could not locate server to abort.");
							cmd.putErrorReturn(-1);
						} else {
							cmd.putErrorReturn(0);
						}
					} catch (Exception e) {
						cmd.putErrorReturn(-1);	// ERR
						Loader.log("Abort thread exception: ");
						Loader.log(e);
					}
					break;

				default: /* ************************************************************** */
					if (Loader.debug) Loader.log("Bad operation "+cmd.getOperationCode());
					// -2 marks an unknown operation code; -1 marks a failed start or abort.
					cmd.putErrorReturn(-2);
					break;
				}

	/* complete request */
				cmd.putSecCmdStat(4);
				pending = false;
				if (JServer.event_req_set(SemID) != 0) {
					Loader.log("!!! Control thread ends because event_req_set failed ");
					break control_loop;
				}
				if (Loader.debug) Loader.log("Signalling complete vproc="+VprocID);
			} catch (Throwable t) {// ignore errors and keep processing
				Loader.log("!!! Unexpected error ");
				Loader.log(t);
				if (cmd != null) {
					// -3 marks an unexpected error, and the loop keeps serving later commands.
					cmd.putErrorReturn(-3);	// ERR
					// A command already received is completed, so its sender does not wait forever.
					if (pending) {
						pending = false;
						cmd.putSecCmdStat(4);
						if (JServer.event_req_set(SemID) != 0)
							break control_loop;
					}
				}
				else break control_loop;
			}
		}
		Loader.log("!!! Kill the hybrid server. ");
		System.exit(-3);
	}
}
