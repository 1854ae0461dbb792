/*
 * Reads startup settings from a shared parameter-memory object named by the "memfile" and "memfd"
 * system properties. It checks the two shared-file paths and the vproc and thread counts, and
 * starts one ControlThread per vproc. Its static fields (paths, VprocIDs, counts) are shared with
 * those threads, so execFileName and controlFileName give useful names only after the constructor
 * has filled them. run then installs a security manager that lets only "Control-" threads exit the
 * JVM, and cleans up old jars every four hours.
 */
package com.norsarel.teradata.fnc;

import java.nio.MappedByteBuffer;
import java.security.Permission;
import java.text.SimpleDateFormat;

public class JServer implements Runnable {
	/**
	 * Upper bound for the vproc count read in the constructor; accepted values are 1 to 1024.
	 */
	public static final int MAXVPROCNODE = 1024;
	/**
	 * Upper bound for the per-vproc thread count; accepted values are 1 to 120.
	 */
	public static final int MAXTHREADVPROC = 120;

	UDFParmPassMem cmd = null;
	byte[] SecSrvEvnt = null;

	/**
	 * Number of control threads; startupServerDone compares ctlCounter against it.
	 */
	public static int ControlThreads = 0;

	public Thread ThreadArray[] = null;

	public static ControlThread[] ControlThreadArray = null;
	public static boolean debug = false;
	public static int[] VprocIDs;
	public static String conPath = null;
	public static String Path = null;
	public static int ProcID = 0;
	public static int ctlCounter = 0;
	public static boolean on_hybrid = false;
	public static String logpath = null;

	/**
	 * Synchronized so that concurrent increments are not lost; startupServerDone turns true once
	 * the count equals ControlThreads.
	 */
	public static synchronized void insctlcount() {
		ctlCounter++;
	}

	public static synchronized boolean startupServerDone() {
		return ctlCounter == ControlThreads;
	}

	public static int Parallel;

	public JServer() {
		String memname = System.getProperty("memfile");
		// Integer.parseInt throws NumberFormatException if "memfd" is absent or not a number.
		int fd = Integer.parseInt(System.getProperty("memfd"));
		cmd = new UDFParmPassMem(memname, fd);

		logpath = cmd.getLogPath();

		try {
			// Output is redirected to the log path only when debug is on and a path was supplied;
			// otherwise null is passed.
			if (logpath != null && debug) {
				Loader.SetRedirect(logpath);
			} else {
				Loader.SetRedirect(null);
			}

		} catch (Exception e) {
			Loader.log(e);
		}

		if (Loader.debug) {
			Loader.log("JServer constructor.");
		}

		Path = cmd.getMemPath();

		if (Loader.debug)
			Loader.log("Exec path = " + Path);

		conPath = cmd.getConMemPath();

		if (Loader.debug)
			Loader.log("Con path = " + conPath);

		if (Path == null || conPath == null) {
			if (Loader.debug)
				Loader.log("Invalid path of shared files.");
			Exit(-1);
		}

		ControlThreads = cmd.getNumVPROCs();
		if (Loader.debug)
			Loader.log("vprocs=" + ControlThreads);
		if (ControlThreads > MAXVPROCNODE || ControlThreads < 1) {
			if (Loader.debug)
				Loader.log("Invalid number of vprocs.");
			Exit(-1);
		}

		Parallel = cmd.getNumThreads();
		if (Loader.debug)
			Loader.log("NumThreads=" + Parallel);
		if (Parallel > MAXTHREADVPROC || Parallel < 1) {
			if (Loader.debug)
				Loader.log("Invalid number of threads.");
			Exit(-1);

		}

		if (Loader.debug)
			Loader.log("Starting " + ControlThreads + " control threads.");

		ThreadArray = new Thread[ControlThreads];
		ControlThreadArray = new ControlThread[ControlThreads];
		VprocIDs = new int[ControlThreads];

		// Called before the loop so that the getNextVPROC/getNextFD pairs are read starting from
		// the first vproc entry.
		cmd.movFirstVprocLoc();

		for (int i = 0; i < ControlThreads; i++) {
			int vprocId = cmd.getNextVPROC();
			fd = cmd.getNextFD();
			if (Loader.debug)
				Loader.log("Processing vproc: " + vprocId);
			VprocIDs[i] = vprocId;
			ControlThreadArray[i] = new ControlThread(i, vprocId, Parallel, fd);
			// The "Control-" prefix is what checkExit in run tests, so renaming these threads
			// would stop them from exiting the JVM.
			ThreadArray[i] = new Thread(ControlThreadArray[i], "Control-" + i);
			if (Loader.debug)
				Loader.log("control thread: " + i);
			ThreadArray[i].start();

		}
		if (Loader.debug) {
			Loader.log("Finshed control threads");

		}
		// The shared parameter buffer is unmapped only after every control thread has been
		// started.
		unmapSharedBuffer(cmd.ServBaseAddr.getAddressInLong(),
				cmd.BufferSize);
	}

	public void run() {
		if (Loader.debug)
			Loader.log("JServer starting.");

		// Only control threads may terminate the JVM.
		System.setSecurityManager(new SecurityManager() {
			String errMsg = "The method exit is called to terminate the running "
					+ "Java Virtual Machine";

			@Override
			public void checkExit(int exitCode) {
				// A name such as "Control-3" passes; any other thread calling System.exit gets a
				// SecurityException.
				if (Thread.currentThread().getName().startsWith("Control-"))
					return;
				throw new SecurityException(errMsg);
			}

			// Empty overrides let every other permission check pass, so only exit is restricted.
			@Override
			public void checkPermission(Permission p) {

			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}
		}

		);

		while (true) {
			try {
				// 4 * 3600 * 1000 = 14,400,000 ms, four hours; catching Throwable keeps the loop
				// alive even after an interrupt or a cleanup error.
				Thread.sleep(4 * 3600 * 1000);
				Loader.CleanUpOldJars();
			} catch (Throwable t) {
				Loader.log("Unexpected error during cleanup");
			}
		}

	}

	/**
	 * Path is prepended directly, with no separator added; for VprocIDs[index] = 17 and seq = 2
	 * the name ends in "sec_000017_002.smf".
	 */
	public static String execFileName(int index, int seq) {
		return Path
				+ String.format("sec_%06d_%03d.smf", VprocIDs[index], seq);
	}

	/**
	 * For VprocIDs[index] = 17 the name is conPath followed by "hyb_000017jc.smf".
	 */
	public static String controlFileName(int index) {
		return conPath
				+ String.format("hyb_%06djc.smf", VprocIDs[index]);
	}

	public static void main() throws Exception {
		JServer jServer = null;
		try {
			on_hybrid = true;
			System.loadLibrary("jil");
			// The native library has just been loaded here, so Loader is told not to load it
			// again.
			Loader.loadjil = false;
			
			jServer = new JServer();
			// run loops forever, so main returns only through the exception path.
			jServer.run();
			
		} catch (Exception e) {
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new java.util.Date());
			if (Loader.debug) {
				Loader.log("===Unexpected Server Exception===");
				Loader.log("===" + timeStamp + "===");
				Loader.log(e);
			}
			// Only a failed start is passed on; the control threads serve on when run fails.
			if (jServer == null)
				throw e;
		}
	}

	static public native void Exit(int exitCode);

	public static native int event_wait(byte[] event);

	public static native int event_req_set(byte[] event);

	public static native byte[] UDFOpenIPC(byte[] name, String filename);

	public static native int UDFDelIPC(byte[] handle);

	public native static MappedByteBuffer newSharedBuffer(String ior, int bufferSize);

	public native static long GetBufferAddress(Object buffer);

	public native static void unmapSharedBuffer(long buffer, long ssize);
}
