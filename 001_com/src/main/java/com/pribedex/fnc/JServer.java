/*
 * Starts the hybrid UDF server: main loads the native library and constructs JServer, which reads
 * its settings from a UDFParmPassMem built from the memfile and memfd system properties. The
 * constructor checks the shared-file paths and the vproc and thread counts, calling the native
 * Exit(-1) when they are out of range. It then starts one ControlThread per vproc on a thread
 * named with the Control- prefix. run installs a security manager that refuses System.exit on
 * other threads, then cleans old jars forever. The static Path, conPath and VprocIDs are shared
 * with execFileName and controlFileName.
 */
package com.pribedex.fnc;

import java.nio.MappedByteBuffer;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JServer provides the main() method that starts the server and its control threads.
 */
public class JServer implements Runnable {
	/**
	 * Upper bounds the constructor enforces: 1 to 1024 vprocs and 1 to 120 threads per vproc.
	 */
	public static final int MAXVPROCNODE = 1024;
	public static final int MAXTHREADVPROC = 120;
	UDFParmPassMem cmd = null;
	byte[] SecSrvEvnt = null;
	/**
	 * One control thread per vproc; startupServerDone compares ctlCounter against this.
	 */
	static public int ControlThreads = 0;
	public Thread[] ThreadArray = null;
	static public ControlThread[] ControlThreadArray = null;
	static public boolean debug = false;
	static public int[] VprocIDs;	/* An array contain all the vprocs assigned to this node */
	static public String conPath = null;
	static public String Path = null;
	static public int ProcID = 0;
	public static int ctlCounter = 0;
	public static boolean on_hybrid = false;
	public static String logpath = null;
	static public int Parallel;

	/**
	 * Shares the class lock with startupServerDone, so the increment and the completion check see
	 * a consistent count.
	 */
	public static synchronized void insctlcount()
	{

		ctlCounter++;
	}

	/**
	 * With 4 vprocs, this becomes true after the fourth insctlcount call.
	 */
	static public synchronized boolean startupServerDone()
	{

		return ctlCounter == ControlThreads;
	}

	public native static void Exit(int exitcode);

	public static native int event_wait(byte[] evnt);

	public static native int event_req_set(byte[] evnt);

	public static native byte[] UDFOpenIPC(byte[] key, String zip_path);

	public static native int UDFDelIPC(byte[] ipc);

	public static native MappedByteBuffer newSharedBuffer(String path, int size_mb);

	public static native long GetBufferAddress(Object bb_buffer);

	public static native void unmapSharedBuffer(long addr, long size);

	public JServer()
	{
		String getName = System.getProperty("memfile");
		String bin = System.getProperty("memfd");
		// A missing or non-numeric memfd throws NumberFormatException, which main rethrows because
		// jServer is still null.
		int memfd = (Integer.parseInt(bin));

		cmd = new UDFParmPassMem(getName, memfd);

		logpath = cmd.getLogPath();
		try
		{
			// Tests JServer.debug, not Loader.debug; in all other cases the redirect is set to
			// null.
			if (logpath != null && debug)
			{
				Loader.SetRedirect(logpath);
			}
			else
			{
				Loader.SetRedirect(null);
			}
		}
		catch (Exception e)
		{
			Loader.log(e);
		}
		if (Loader.debug)
			Loader.log("JServer constructor.");
		Path = cmd.getMemPath();
		if (Loader.debug)
			Loader.log("Exec path = " + Path);
		conPath = cmd.getConMemPath();
		if (Loader.debug)
			Loader.log("Con path = " + conPath);
		// Both prefixes are required because execFileName and controlFileName build their file
		// names from them.
		if (Path == null || conPath == null)
		{
			if (Loader.debug)
				Loader.log("Invalid path of shared files.");
			Exit(-1);
		}

		ControlThreads = cmd.getNumVPROCs();
		if (Loader.debug)
			Loader.log("vprocs=" + ControlThreads);
		if (ControlThreads > MAXVPROCNODE || ControlThreads < 1)
		{
			if (Loader.debug)
				Loader.log("Invalid number of vprocs.");
			Exit(-1);
		}

		Parallel = cmd.getNumThreads();
		if (Loader.debug)
			Loader.log("NumThreads=" + Parallel);
		if (Parallel > MAXTHREADVPROC || Parallel < 1)
		{
			if (Loader.debug)
				Loader.log("Invalid number of threads.");
			Exit(-1);
		}
		if (Loader.debug)
			Loader.log("Starting " + ControlThreads + " control threads.");
		ThreadArray = new Thread[ControlThreads];
		ControlThreadArray = new ControlThread[ControlThreads];
		VprocIDs = new int[ControlThreads];

		// Must come before the loop; each iteration then consumes one vproc id and one fd
		// together.
		cmd.movFirstVprocLoc();
		for (int execCount = 0; execCount < ControlThreads; execCount++)
		{
			int VId = cmd.getNextVPROC();
			int fd = cmd.getNextFD();
			if (Loader.debug)
				Loader.log("Processing vproc: " + VId);
			// The execCount index here is the i that execFileName and controlFileName take.
			VprocIDs[execCount] = VId;
			ControlThreadArray[execCount] = new ControlThread(execCount, VId, Parallel, fd);
			// The Control- prefix is what checkExit in run tests, so renaming these threads would
			// block their exit calls.
			ThreadArray[execCount] = new Thread(ControlThreadArray[execCount], "Control-" + execCount);
			if (Loader.debug)
				Loader.log("control thread: " + execCount);
			ThreadArray[execCount].start();
		}
		if (Loader.debug)
			Loader.log("Finshed control threads");
		// Runs only after every control thread has been started.
		unmapSharedBuffer(cmd.ServBaseAddr.getAddressInLong(), cmd.BufferSize);

	}

	public void run()
	{
		if (Loader.debug)
			Loader.log("JServer starting.");
		/* Redefine the SecurityManager to disable exit call on a 'Sandbox' thread */
		SecurityManager securityManager = new SecurityManager() {
			String errMsg = "The method exit is called to terminate the running Java Virtual Machine";

			@Override
			public void checkExit(int status)
			{

				// If the names of the threads do not have 'Control-' as prefix,
				// the System.exit() calls will throw Security Exception, as 'Control' threads
				// are responsible for finishing out UDF execution
				if (!Thread.currentThread().getName().startsWith("Control-"))
				{
					throw new java.lang.SecurityException(errMsg);
				}

			}

			@Override
			// Permit all others to pass
			public void checkPermission(Permission perm, Object context)
			{

			}

			@Override
			// Permit all others to pass
			public void checkPermission(Permission perm)
			{

			}
		};

		System.setSecurityManager(securityManager);

		while (true)
		{
			try
			{
				// 14400000 ms is 4 × 3600 × 1000, that is, every four hours; Throwable is caught
				// so a failed cleanup does not end the loop.
				java.lang.Thread.sleep(14400000);
				Loader.CleanUpOldJars();

			}
			catch (Throwable t)
			{
				Loader.log("Unexpected error during cleanup");
			} // try/catch
		} // while (true)
	}

	static public String execFileName(int i, int threadno)
	{
		// With Path "/m/", VprocIDs[0] = 17 and threadno 3 this gives "/m/sec_000017_003.smf";
		// Path is prefixed as given, with no separator added.
		return String.format("%ssec_%06d_%03d.smf", Path, VprocIDs[i], threadno);
	}

	static public String controlFileName(int i)
	{
		// With conPath "/c/" and VprocIDs[0] = 17 this gives "/c/hyb_000017jc.smf".
		return String.format("%shyb_%06djc.smf", conPath, VprocIDs[i]);
	}

	public static void main() throws Exception
	{
		JServer jServer = null;
		try
		{
			// Set before construction so anything that checks on_hybrid during startup sees true.
			JServer.on_hybrid = true;
			System.loadLibrary("jil");
			Loader.loadjil = false; /* Jil is already loaded */
			jServer = new JServer();
			jServer.run();
		}
		catch (Exception e)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String d = formatter.format(new Date());
			if (Loader.debug)
			{
				Loader.log("===Unexpected Server Exception===");
				Loader.log("===" + d + "===");
				Loader.log(e);
			}
			// Only a failed start is passed on; the control threads serve on when run fails.
			if (jServer == null)
				throw e;
		}
	}
}
