package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerThread implements Runnable {
	private int STID, INDEX;
	private String FileName = "";
	protected UDFParmPassMem cmd = null;
	protected UDFParmPassMem.Pointer ServBaseAddr; // base address of shared memory
	protected long BufferSize; // size of shared memory
	byte[] SecSrvEvnt = null;
	protected byte[] SemID = null;

	private ControlThread myControl = null; // owning control thread

	public Loader ServerLoader = new Loader();
	public JXSPExecution Execute = new JXSPExecution();
	protected FNCSecInt fnc = null; // server thread issues FNC access

	protected boolean debug = false;
	protected boolean lastdebug = false;

	// executeid, stid, amp index
	public ServerThread( ControlThread ct, int eid, int stid, int amp_idx ) {
		STID = stid;
		INDEX = amp_idx;
		myControl = ct;

		FileName = JServer.execFileName(eid, STID);

		cmd = new UDFParmPassMem(FileName, 0);
		ServBaseAddr = cmd.ServBaseAddr;
		BufferSize = cmd.BufferSize;

		SecSrvEvnt = cmd.getSecSrvEvnt();

		// platform 2 takes the semaphore id from the shared memory, others open it through IPC
		if (UDFParmPassMem.CPlatform == 2)
			SemID = cmd.getSemID();
		else
			SemID = JServer.UDFOpenIPC(SecSrvEvnt, FileName);

		if (debug) {
			Loader.log("Server Thread SemID");
			Loader.printHex(SemID, SemID.length);
		}

		// FNCSecInt needs the semaphore id, so it is created last.
		fnc = new FNCSecInt(cmd, SemID);
	}

	public static FNCSecInt getThreadFNCSecInt() {

		Thread t = Thread.currentThread();

		String tn = t.getName();

		// fetch control thread id and server thread id
		Pattern p = Pattern.compile("^(Exec_)(\\d+)\\-(\\d+)\\_(\\d+)$");

		// Thread names look like "Exec_<ctid>-<stid>_<n>". For "Exec_3-7_0" this gives control
		// thread 3 and server thread 7; any other name yields null.
		Matcher m = p.matcher(tn);

		if (m.matches() != true)
			return null;
		int CTID, STID;

		CTID = Integer.parseInt(m.group(2));
		STID = Integer.parseInt(m.group(3));

		/* CTID: control thread array index */
		/* STID: server thread array index */

		return JServer.ControlThreadArray[CTID].Servers[STID].fnc;

	}

	public void ErrorReport( short errors, Throwable ex ) {
		// Any failure while building the report is logged and the caller is still signalled, so
		// reporting never ends the server loop.
		try {
			String StringMsgID = null;

			if (debug)
				Loader.log("ErrorReport:" + errors);

			if (debug)
				Loader.log(ex);

			switch (errors) {
			case -1:
			case -2:
			case -3:
			case -4:
				StringMsgID = "Hybrid server internal error " + errors;

				if (ex != null) {
					StackTraceElement[] ste = ex.getStackTrace();
					int Lineno = ste[0].getLineNumber();
					String file = ste[0].getFileName();

					StringMsgID = StringMsgID + " encountered at " + file + " line " + Lineno;
				}

				break;

			case -98:
				StringMsgID = "Hybrid server event_wait failed.";
				break;

			case -99:
				StringMsgID = "Hybrid server event_req_set failed.";
				break;

			default:
				break;
			}

			String CPFrameErrorMsg = "NCR:9:Error=9: " + StringMsgID;

			byte[] data = cmd.packJavaStatck();
			ByteArrayInputStream inbuffer = new ByteArrayInputStream(data);

			Parcel ip = new Parcel(inbuffer);

			int CType = (new Byte(ip.getByte())).intValue();

			// After the one-byte type, 37 header bytes are skipped so that the next int read is
			// the remaining length.
			ip.skip(37L); // skip the fixed header up to the remaining length

			int remain = ip.getInt();

			int destsize = remain;

			// For type 17 the context area is left out of the zero-filled block that comes before
			// the error code.
			if (CType == 17)
				destsize -= JXSPExecution.sizeofContxt;

			ByteArrayOutputStream outbuffer = new ByteArrayOutputStream();
			Parcel op = new Parcel(outbuffer);

			op.putByteData(new byte[destsize], destsize);

			/* Insert encoded ErrString and ErrCode into ErrReturn buffer */
			op.padding(8 - op.putStr(Execute, "39001", 1, 5));

			op.putErrStr(Execute, CPFrameErrorMsg);

			/* put the composed message into ErrorReturn & SecCmdStat */
			cmd.putJavaStackForOutput(outbuffer.toByteArray());
			// Error return 0 and status 4 match a normal response; the error travels in the output
			// stack.
			cmd.putErrorReturn(0);
			cmd.putSecCmdStat(4);

			JServer.event_req_set(SemID);

		} catch (Exception e) {
			Loader.log(e);
			try {
				cmd.putErrorReturn(errors);
				cmd.putSecCmdStat(4);
				JServer.event_req_set(SemID);
			} catch (Exception e2) {
				Loader.log(e2);
			}
		}

	}

	// handle the common part among the server thread
	public void execute( UDFParmPassMem mem ) throws Exception {
		// Bit 0 of the frame's general flags turns debug logging on for this call. The shared
		// Loader setting is updated only when the value differs from the previous call.
		if ((mem.getEVLOpnFrameOp_GenFlags() & 1) != 0)
			debug = true;
		else
			debug = false;

		if (lastdebug != debug) {
			lastdebug = debug;
			Loader.updatedebug(debug);
		}

		byte[] data = mem.packJavaStatck();

		if (debug)
			Loader.log("Execute UDF !!!!!");

		byte[] nbuffer = Execute.processit(data, ServerLoader);

		mem.putJavaStackForOutput(nbuffer);

		if (debug)
			Loader.log("UDF Execution done.");

	}

	public long getShdmemAddr() {

		return ServBaseAddr.getAddressInLong();
	}

	private boolean tobeAborted() {

		return myControl.getStatus(INDEX) == ControlThread.ThreadStatus.ABORTED;
	}

	//
	// Run method:
	// -- Waiting Command
	// -- Handle Command when event signals
	// -- Send the response, or report the error
	// The thread ends when it is aborted or when event_wait fails.
	//
	public void run() {
		int rc = 0;

		while (true) {
			rc = 0;
			Throwable ex = null;

			try {
				if (debug)
					Loader.log("Waiting SemID");

				// An aborted slot skips the wait, and the finally block then releases the shared
				// buffer and frees the slot.
				if (!tobeAborted()) {
					rc = JServer.event_wait(SemID);

					if (rc != 0) {
						rc = -98;
						// The break still runs the finally block, so a failed wait is reported as
						// -98 before the loop ends, unless the slot was aborted.
						break;
					}

					if (debug)
						Loader.log("Server execute event:" + cmd.getOperationCode());

					switch (cmd.getOperationCode()) {
					case 0:
					case 1:
						if (debug)
							Loader.log("Server event: UDF_OP_NULL or UDF_OP_INIT");
						break;

					case 2: // execute
						if (!tobeAborted()) {
							execute(cmd);

							if (debug)
								Loader.log("Execute done normally");
						}

						break;

					case 5: // release jar
						if (!tobeAborted()) {
							String jarname = new String(cmd.getJarName());

							Loader.ReleaseJar(jarname);

							if (debug)
								Loader.log("Release jar done normally: " + jarname);
						}

						break;

					default:
						if (debug)
							Loader.log("Unexpected Server event !!!");
					}
				}

			} catch (InterruptedException i) {
				rc = -1;
				ex = i;

			} catch (NullPointerException n) {

				rc = -2;
				ex = n;

			} catch (Exception e) {
				rc = -3;
				ex = e;

			} catch (Throwable t) {
				rc = -4;

				ex = t;

			} finally {

				/*
				 * to ensure that control thread won't access server thread's
				 * structure after it had finished, use mutex to Thread Control
				 * Struct Array
				 */

				synchronized (myControl.Status) {
					try {

						/*
						 * if the thread actions is to be aborted , then do free
						 * original buffer
						 */
						/*
						 * and mark ServerStatus[] as unused, and don't send back
						 * message
						 */

						if (tobeAborted()) {
							// Abort is checked before any response, so an aborted command never
							// signals the caller, and this break leaves the while loop and ends
							// the thread.
							Loader.log("ABORT: start");

							Loader.log(ex);

							Loader.log("ABORT: unmap shared MMF");

							JServer.unmapSharedBuffer(ServBaseAddr.getAddressInLong(), BufferSize);

							// mark as available slot
							myControl.setStatus(INDEX, ControlThread.ThreadStatus.UNUSED);

							Loader.log("ABORT: thread end !!!! ");

							if (debug) {
								debug = false;
								Loader.updatedebug(debug);
							}

							break;
						}

						// rc is also 0 when the command was skipped, a no-op or unknown, so every
						// wakeup that is not aborted gets a response.
						if (rc == 0) /* command handled, send the response */
						{
							Loader.log(ex);

							cmd.putErrorReturn(rc);
							cmd.putSecCmdStat(4);

							rc = JServer.event_req_set(SemID);
							if (rc != 0) {
								// A failed signal becomes -99, and ErrorReport then tries once
								// more to signal.
								rc = -99;
							} else
								Loader.log("RESPONSE done nomally");
						}

						if (rc != 0)
							ErrorReport((short) rc, ex); /* Try handle Error Report here */

					} catch (Throwable t) {
						Loader.log("Unexpected ===>");
						Loader.log(t);
					}

				}// end of synchronized Thread Array Control

			}
		}

	}

}
