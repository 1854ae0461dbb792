package com.norsarel.teradata.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerThread implements Runnable {

	private int STID;
	private int INDEX;
	private String FileName = "";

	// The following parameters are passed from or to the NCR database server
	// engine
	protected UDFParmPassMem cmd = null;
	protected UDFParmPassMem.Pointer ServBaseAddr;
	protected long BufferSize;
	byte[] SecSrvEvnt = null;

	// SemID identifies the event used to signal the database server
	protected byte[] SemID = null;

	private ControlThread myControl = null;

	// ServerLoader refers to an instance of the loader class
	public Loader ServerLoader = new Loader();

	// Execute refers to an instance of JXSPExecution Class
	public JXSPExecution Execute = new JXSPExecution();

	protected FNCSecInt fnc = null;

	/**
	 * Debug flag
	 */
	protected boolean debug = false, lastdebug = false;

	// Go find the FNCSecInt object for this server thread
	public static FNCSecInt getThreadFNCSecInt() {
		String threadName = Thread.currentThread().getName();
		// Thread names look like Exec_<executable>-<server>_<n>; for example, "Exec_3-7_1" selects
		// ControlThreadArray[3].Servers[7]. Any other thread name yields null.
		Pattern p = Pattern.compile("^(Exec_)(\\d+)\\-(\\d+)\\_(\\d+)$");
		Matcher m = p.matcher(threadName);
		if (m.matches()) {
			ServerThread thisServ;
			int executableID = Integer.parseInt(m.group(2));
			int servID = Integer.parseInt(m.group(3));
			thisServ = JServer.ControlThreadArray[executableID].Servers[servID];
			return thisServ.fnc;
		} else
			return null;
	}

	/* method to report various errors to UDF */
	public void ErrorReport(short errcode, Throwable ex) {
		byte[] rsh;
		int ctxlength, realsize;

		try {
			if (debug)
				Loader.log("ErrorReport:" + errcode);
			if (debug)
				Loader.log(ex);

			String errstr = null;
			// Handle some special error conditions
			switch (errcode) {
			case -1:
				// InterruptedException means the thread is interrupted, which
				// is strange
				errstr = "Hybrid server internal error " + errcode;
				if (ex != null) {
					StackTraceElement elem[] = ex.getStackTrace();
					int line = elem[0].getLineNumber();
					String filename = elem[0].getFileName();
					errstr += " encountered at " + filename + " line " + line;
				}
				break;
			case -2:
				// This means dumb programming logic at Java level: such as a
				// NullPointerException
				errstr = "Hybrid server internal error " + errcode;
				if (ex != null) {
					StackTraceElement elem[] = ex.getStackTrace();
					int line = elem[0].getLineNumber();
					String filename = elem[0].getFileName();
					errstr += " encountered at " + filename + " line " + line;
				}
				break;
			case -3:
				// Catches other unknown error
				errstr = "Hybrid server internal error " + errcode;
				if (ex != null) {
					StackTraceElement elem[] = ex.getStackTrace();
					int line = elem[0].getLineNumber();
					String filename = elem[0].getFileName();
					errstr += " encountered at " + filename + " line " + line;
				}
				break;
			case -4:
				// Catches other unknown
				errstr = "Hybrid server internal error " + errcode;
				if (ex != null) {
					StackTraceElement elem[] = ex.getStackTrace();
					int line = elem[0].getLineNumber();
					String filename = elem[0].getFileName();
					errstr += " encountered at " + filename + " line " + line;
				}
				break;
			case -98:
				errstr = "Hybrid server event_wait failed.";
				break;
			case -99:
				errstr = "Hybrid server event_req_set failed.";
				break;
			}

			String sb = "NCR:9:Error=9: " + errstr;

			// Get the part of PackedJavaStack that should be used as the first
			// part of
			// the output PackedJavaStack
			rsh = cmd.packJavaStatck();

			// Construct a parcel from that part
			Parcel rshpcl = new Parcel(new ByteArrayInputStream(rsh));

			// Extract the fields that are used to construct the output Parcel
			int PackedJavaStackCode = new Byte(rshpcl.getByte()).intValue();// Get
																			// 1st
																			// Byte
			rshpcl.skip(37L);
			// The context length is a 4-byte int that starts right after the leading code byte and
			// the 37 skipped bytes, at offset 38.
			ctxlength = rshpcl.getInt();
			// Calculate the size to give back
			if (PackedJavaStackCode == 17)
				realsize = ctxlength - JXSPExecution.sizeofContxt;
			else
				realsize = ctxlength;

			// Construct the new output Parcel
			ByteArrayOutputStream osst = new ByteArrayOutputStream();
			Parcel pcl = new Parcel(osst);
			// The reply opens with realsize zero bytes, followed by the "39001" field.
			pcl.putByteData(new byte[realsize], realsize);
			int plen = pcl.putStr(this.Execute, "39001", 1, 5);
			// This pads the field out to 8 bytes; if plen is 5, 3 pad bytes are written.
			pcl.padding(8 - plen);

			pcl.putErrStr(this.Execute, sb);
			// Output, return code and status must all be written before the event below, because
			// the signal lets the database read the buffer.
			this.cmd.putJavaStackForOutput(osst.toByteArray());
			this.cmd.putErrorReturn(0);
			this.cmd.putSecCmdStat(4);
			// postback to NCR
			JServer.event_req_set(this.SemID);

		} catch (Exception e) {
			// Failures while reporting an error still signal the database
			try {
				this.cmd.putErrorReturn(errcode);
				this.cmd.putSecCmdStat(4);
				JServer.event_req_set(this.SemID);
			} catch (Exception e2) {
			}
		}
	}

	// This routine executes a UDF call
	public void execute(UDFParmPassMem cmd) throws Exception {
		// Set the debug flag based on debug flag in the EVLGenFlag
		debug = (cmd.getEVLOpnFrameOp_GenFlags() & 1) != 0;

		// When the state of the debug flag changes since last call to the
		// current thread then set the logging flag for the entire JVM instance
		// regardless the threads are still active or terminated. This action
		// reset the debug flag for all other threads that may be running.
		// As a result only the most recent debug flag will counts.
		// Note: if a debug flag is passed to a function and that function
		// executes on other SQL statements, it may change the flag.
		if (lastdebug != debug) {
			// Loader's debug flag is shared by the whole JVM, so it is only pushed when this
			// thread's flag actually changes.
			lastdebug = debug;
			Loader.updatedebug(debug);
		}
		byte[] mDatum;
		mDatum = cmd.packJavaStatck();
		if (debug)
			Loader.log("Execute UDF !!!!!");
		cmd.putJavaStackForOutput(Execute.processit(mDatum, this.ServerLoader));
		if (debug)
			Loader.log("UDF Execution done.");
		return;
	}

	// Returns the address of the shared memory buffer
	public long getShdmemAddr() {
		return ServBaseAddr.getAddressInLong();
	}

	private boolean tobeAborted() {
		return (myControl.getStatus(INDEX) == ControlThread.ThreadStatus.ABORTED);
	}

	public ServerThread(ControlThread argControl, int argEXI, int argSTI,
			int argINX) {
		this.STID = argSTI;
		this.INDEX = argINX;
		myControl = argControl;

		this.FileName = JServer.execFileName(argEXI, argSTI);

		/******************/
		/* Open necessary */
		/******************/

		cmd = new UDFParmPassMem(this.FileName, 0);
		// ServBaseAddr and BufferSize are only valid after UDFParmPassMem has opened the file.
		this.ServBaseAddr = cmd.ServBaseAddr; /* must be after open */
		this.BufferSize = cmd.BufferSize;

		this.SecSrvEvnt = cmd.getSecSrvEvnt();

		// somehow the SecSrvEvnt is different from SemID: dunno why???
		if (UDFParmPassMem.CPlatform == 2) {
			this.SemID = cmd.getSemID();
		} else {
			this.SemID = JServer.UDFOpenIPC(this.SecSrvEvnt, this.FileName);
		}

		if (debug) {
			Loader.log("Server Thread SemID");
			Loader.printHex(SemID, SemID.length);
		}

		// Instantiate FNCSecInt
		fnc = new FNCSecInt(this.cmd, this.SemID);

	}

	public void run() {
		/********************************/
		/* Process NCR Requests */
		/********************************/

		while (true) {
			int ThreadError = 0;
			Throwable exp = null;

			// Every exit from this try, including continue, break and return, runs the finally
			// block. That block acts on an abort and signals the database.
			try {
				/* UDF Server interface */
				if (debug)
					Loader.log("Waiting SemID");
				// We stop UDF when Teradata trying to destruct UDF
				// the permission only grants by Status of ControlThread
				if (this.tobeAborted())
					continue;
				if (JServer.event_wait(this.SemID) == 0) {
					if (debug)
						Loader.log("Server execute event:"
								+ this.cmd.getOperationCode());
					switch (this.cmd.getOperationCode()) {

					// NULL and INIT do no work, but the finally block still sends the database a
					// normal response.
					case 0: /* NULL OP */
					case 1: /* INIT */
						if (debug)
							Loader.log("Server event: UDF_OP_NULL or UDF_OP_INIT");
						break;

					case 2: /* UDF Execution */
						// We do not want to proceed if UDF is asked to stop
						if (this.tobeAborted())
							break;

						this.execute(cmd);
						if (debug)
							Loader.log("Execute done normally");
						break;

					case 5: { /* Release jar */
						if (this.tobeAborted())
							break;

						String jarName = new String(cmd.getJarName());
						// Ask Loader to release the jar assigned with the
						// ServerLoader
						Loader.ReleaseJar(jarName);
						if (debug)
							Loader.log("Release jar done normally: " + jarName);
						break;
					}

					default: {
						if (debug)
							Loader.log("Unexpected Server event !!!");
					}
					}
				}

				else {
					/* Problem with EVENT signals so just error back and stop */
					ThreadError = -98;
					// The finally block still runs first, and with ThreadError at -98 it calls
					// ErrorReport before the thread ends.
					return;
				}

			} catch (InterruptedException ie) {
				/* Something went wrong */
				exp = ie;
				ThreadError = -1;
			} catch (NullPointerException npe) {
				/* This should have been prevented way before we got here */
				exp = npe;
				ThreadError = -2;

			}
			// This is the catch all point for error handling
			catch (Exception exe) { // Hopes it's handled at a lower level
				exp = exe;
				ThreadError = -3;
			} catch (Throwable th) { // Let's check if it's handled at a lower
										// level
				exp = th;
				ThreadError = -4;
			} finally {
				// Holding Status keeps the abort check and the UNUSED update atomic with respect
				// to other code that locks the same object.
				synchronized (myControl.Status) {
					try {
						if (tobeAborted()) {
							Loader.log("ABORT: start");
							Loader.log(exp);

							Loader.log("ABORT: unmap shared MMF");
							// Only the abort path unmaps the shared buffer, and it does so before
							// the slot is released as UNUSED.
							JServer.unmapSharedBuffer(
									this.ServBaseAddr.getAddressInLong(),
									this.BufferSize);

							myControl.setStatus(this.INDEX, ControlThread.ThreadStatus.UNUSED);

							Loader.log("ABORT: thread end !!!! ");

							if (debug) {
								debug = false;
								// Without this reset, the JVM-wide debug flag would stay set after
								// this thread ends.
								Loader.updatedebug(debug);
							}
							return;
						} else {
							/* Signal the database */
							if (ThreadError == 0) {
								Loader.log(exp);
								this.cmd.putErrorReturn(ThreadError);
								this.cmd.putSecCmdStat(4);
								// A failed signal turns this request into a -99 error report.
								if (JServer.event_req_set(this.SemID) != 0) {
									/*
									 * Return errors only if we are not stopping
									 */
									ThreadError = -99;
								} else {
									Loader.log("RESPONSE done nomally");
								}
							}
							if (ThreadError != 0)
								ErrorReport((short) ThreadError, exp);
						}
					} catch (Throwable th) {
						// Failures in this handling are logged, and the loop still waits for the
						// next request.
						Loader.log("Unexpected ===>");
						Loader.log(th);
					}
				}
			}

		} // end while

	}

}
