package com.pribedex.fnc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class implements support for the JDBC Data Base System.
 *
 */
public class JdbcDbs {
	private static Thread watcher;
	private static final int TraceBufferSize = 1000;
	private static String[] TraceBuffer = null;
	private static int trace = 0;
	private static PrintStream Log;
	static boolean wstarted = false;
	static boolean timeout = false;
	static int timeoutCount = 0;
	static boolean Connecting = false;

	static boolean wenabled = false;	// Set to true to enable watcher thread
	private static boolean debug = false;
	private static boolean TraceDebug = false;
		

	/**
	 * This thread is used to watch for potential deadlock situations. If enabled, it wakes up
	 * every three minutes and checks whether an I/O operation has stayed pending across several
	 * wake-ups. If so, it dumps the trace, and exits the vm when a connect is pending.
	 */
	protected static class Watcher implements Runnable {
		int timercount = 0;
		
		public void run() {
			int idle = 0;
			
			try {
				wstarted = true;

				try {
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS");
					Date now = new Date();
					String strDate = sdfDate.format(now);

					String fullname;
					fullname = "C:\\temp\\wlog" + "-" + strDate + ".txt";
					Log = new PrintStream(new FileOutputStream(fullname, true));
				} catch (FileNotFoundException ex) {
					Log = new PrintStream(new OutputStream() {
						public void write(int b) {
						}
					});
				}

				Log.println("Init.");
				Log.flush();

				// Each pass sleeps 180000 ms (three minutes). The first idle pass records
				// timeoutCount. Once idle exceeds 1 while timeout is still set, at least two more
				// wakes have passed. A dump happens only if no I/O completed since the recording,
				// that is, timeoutCount is unchanged. A pending connect exits the VM with -99.
				for (;;) {
					Thread.sleep(180000);
					Log.println("Wake: " + timeoutCount);  // Need to log output.
					Log.flush();

					if (timeout) {
						if (idle > 1) {
							if (TraceDebug && timercount == timeoutCount) {
								Log.println("Dumping: " + timeoutCount);  // Need to log output.
								Log.flush();

								DumpTrace("Watch thread: " + timercount);
							}
							idle = 0;
							if (Connecting) {
								Log.println("Connection failure dumping: " + timeoutCount);
								Log.flush();

								DumpTrace("Watch thread: " + timercount);
								System.exit(-99);
							}
							continue;
						}
					}
					// idle counts only wakes with timeout set; a wake without it resets idle.
					if (!timeout)
						idle = 0;
					else if (++idle == 1)
						timercount = timeoutCount;
				}

			} catch (InterruptedException ex) {
				wstarted = false;
			}
		}
	};

	/**
	 * Creates the JDBC support and opens it.
	 *
	 * @constructor 
	 * @param Loader loader
	 * @param int mode
	 * @param boolean returnResults
	 * 		Mode	Function
	 *  	0		unload the JDBC Driver
	 *  	other	load the JDBC Driver and set up the default connection
	 *  
	 * java.lang.Throwable
	 * java.lang.ClassNotFoundException
	 * java.lang.NoSuchMethodException
	 * java.lang.IllegalAccessException
	 * 
	 */
	public JdbcDbs(Loader loader, int mode, boolean returnResults) throws Throwable, ClassNotFoundException
									   , NoSuchMethodException, IllegalAccessException {
		// The trace ring exists only if TraceDebug is set when an instance is built; otherwise
		// Trace only logs.
		if (TraceDebug) {
			TraceBuffer = new String[TraceBufferSize];
		}

		if (wenabled) {
			watcher = new Thread(new Watcher());
			if (debug)
				Loader.log(wstarted);

			synchronized (JdbcDbs.class) {
				if (wstarted == false) {
					wstarted = true;
					watcher.start();
				}
			}
		}
		monitor = new Monitor();
		open(loader, mode, returnResults);
	}

	/**
	 * Used to load the Teradata JDBC Driver and set up the default connection, or to unload the
	 * driver. Note, that the underlying driver may throw an exception.
	 *
	 * @constructor
	 * @param loader
	 *                (Loader) The class loader to load the class.
	 * @param mode
	 *                (int) 0 - unload JDBC Driver, other - load JDBC Driver and connect
	 * @param returnResults
	 *               (boolean) Set to true to enable Java Stored Procedure to return result sets,false otherwise.
	 * 
	 * @throws Throwable
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 */
	public void open(Loader loader, int mode, boolean returnResults) throws Throwable, ClassNotFoundException,
													NoSuchMethodException, IllegalAccessException {
		try {
			if (TraceDebug) {
				Trace("Open " + Thread.currentThread().getName());
			}
			debug = Loader.debug;
			// Unload returns before any connect, so mode 0 never reaches the code below.
			if (mode == 0) { // unload
				if (DriverLoaded == false) {
					if (debug) {
						Loader.log("No need to load Driver");
					}
					return;
				}
				if (debug) {
					Loader.log("Unloading Driver");
				}
				Loader.disableJDBC();
				DriverLoaded = false;
				return;
			}
			if (DriverLoaded == false) {
				if (debug) {
					Loader.log("loading Driver,loader=" + loader);
				}
				Loader.SetClassPath(DriverFile, Loader.getJDBCdirect());
				Loader.enableJDBC();
				Driver = loader.loadClass(DriverName, DriverFile, true);
				if (debug) {
					Loader.log("loading Driver complete,Driver.getClassLoader()=" + Driver.getClassLoader());
				}
			}
			int in[] = new int[1];
			int out[] = new int[1];

			// enter(int) always returns true without locking. Setting WRITING first makes the
			// driver's first read on In enter READINGHEADER.
			monitor.enter(WRITING);
			monitor.setState(WRITING);

			// Note the next two locations exist to deal with potential timeouts from an I/O
			// operation.
			timeout = true;
			Connecting = true;

			// If this call never returns while Connecting is set, the watcher dumps the trace and
			// exits the VM with -99. timeoutCount advances after it returns, so the watcher sees
			// progress.
			byte[] Rc = FNC_Default_Connect("01.00.00.00", in, out);
			timeout = false;
			timeoutCount++;
			Connecting = false;
			if (Rc == null)
				throw new IOException("Default connection request failed.");

			// In starts out holding the connect reply, so the driver's first reads are served from
			// Rc before any pipe read. Out holds 64100 bytes, and a write needing more buffer than
			// that fails in the array copy.
			In = new JdbcDbsInputStream(in[0], Rc);
			Out = new JdbcDbsOutputStream(out[0], 64100);

			/*
			 * Set up a map with the options passed to the driver's
			 * setCurrentThreadDefaultConnection method.
			 */
			java.util.Map debmap = new HashMap();
			// SPReturnResult is passed to the driver as 3 when result sets may be returned, else
			// 0.
			Object spReturn = returnResults ? new Integer(3) : new Integer(0);
              if (returnResults) {
                  // Bytes 32..35 of the connect reply form a big-endian request number; for
                  // example 0x00 0x00 0x01 0x02 gives 258. Rc must hold at least 36 bytes when
                  // result sets are enabled.
                  DefaultConnectionRequestNo = (Rc[35] & 0xff) << 0 |
                          (Rc[34] & 0xff) << 8 |
                          (Rc[33] & 0xff) << 16 |
                          (Rc[32] & 0xff) << 24;
				  Loader.log("RequestNo = " + DefaultConnectionRequestNo + "," +
						  Rc[32] + "," + Rc[33] + "," + Rc[34] + "," + Rc[35]);
              }
              Loader.log("RS option=" + ((Integer)spReturn).intValue());

			debmap.put("SPReturnResult", spReturn);

			if (debug) {
				debmap.put("LOG", "DEBUG");
			}
			Object Param[] = {In, Out, debmap};

			if (debug && Rc != null) {
				Loader.log("Message = " + Rc.length);
				Loader.printHex(Rc, Rc.length);
			}
			Method m = null;

			// The driver method must be static: for a static method, reflection ignores the
			// receiver argument passed here.
			m = Driver.getDeclaredMethod(setCurrentCon, DriverParams);
			m.invoke(m, Param);
			DriverLoaded = true;
			DefaultConnectionEstablished = true;
			if (mode == 0) {
				// close it
				In.close();
				Out.close();

				DefaultConnectionEstablished = false;
			}

			if (debug) {
				Loader.log("SetCurrentConnection invoke complete.");
			}
		} catch (InvocationTargetException e) {
			// The driver's own exception is rethrown unwrapped. Both flags are cleared, so the
			// next open loads the driver again.
			DriverLoaded = false;
			DefaultConnectionEstablished = false;
			Throwable t = e.getCause();
			throw t;
		}
	}

	private static final Class RSParams[] = {ResultSet[].class, Integer.class};
	
	/**
	 * This method is called from the Java SP to purge the return result sets not
	 * returned by the Java Stored Procedure.
	 * 
	 * @param rs (java.sql.ResultSet[])
	 * 			The result sets passed by the Java Stored Procedure.
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws SQLException
	 */
	public void processResultSets(ResultSet[] rs) 
		throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, SQLException {
		Method m = null;
		
		m = Driver.getDeclaredMethod(rsCall, RSParams);
		Object Param[] = new Object[2];
		Param[0] = rs;
		// The driver gets the request number one below the value taken from the connect reply.
		Param[1] = new Integer(DefaultConnectionRequestNo - 1);
		try{
		  m.invoke(m, Param);
		}catch(InvocationTargetException e){
			// Only error codes 8026 and 3216 get a specific message. Every failure is rethrown as
			// an SQLException with SQLState TS100 and code 9999, wrapped in an
			// InvocationTargetException.
			if(e.getTargetException() instanceof SQLException){
				SQLException orig = (SQLException)e.getCause();
				if(orig.getErrorCode() == 8026){
					SQLException sqe = new SQLException("The result set can only be returned from default local connection.", "TS100", 9999);
					throw new InvocationTargetException(sqe);
				}	else if(orig.getErrorCode() == 3216){
					SQLException sqe = new SQLException(orig.getMessage(), "TS100", 9999);
					throw new InvocationTargetException(sqe);
				}
			}
			Loader.log(e);
			SQLException sqe = new SQLException("Internal failure of process result sets.", "TS100", 9999);
			throw new InvocationTargetException(sqe);
		}
	}
	
	/**
	 * This method dumps a message to a trace buffer then also to the console, if debug
	 * is enabled.
	 * 
	 * @param str (String)
	 * 			The message to write to the trace.
	 */
	public static void Trace(String str) {
		if (debug || TraceDebug) {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS");
			Date now = new Date();
			String strDate = sdfDate.format(now);

			// Ring of TraceBufferSize (1000) entries. When full, trace wraps to 0 and the oldest
			// entry is overwritten, so after wrapping trace points at the oldest slot.
			if (TraceBuffer != null) {
				if (trace > TraceBuffer.length - 1)
					trace = 0;

				TraceBuffer[trace++] = strDate + " " + Thread.currentThread().getName() + " " + str;
			}
			Loader.log(strDate + " " + Thread.currentThread().getName() + " " + str);
		}
	}

	/**
	 * Dump the contents of the trace buffer to a file.
	 * 
	 * @param reason (String)
	 * 			The reason for the trace dump as a string.
	 */
	public static void DumpTrace(String reason) {
		DumpTrace(reason, null);
	}

	public static void DumpTrace(String reason, Exception ex) {
		try {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS");
			Date now = new Date();
			String strDate = sdfDate.format(now);

			String fullname;
			fullname = "C:\\temp\\dump" + "-" + strDate + ".txt";
			// Replaces the shared Log, which the watcher also writes to, and closes it at the end
			// of the dump. If the file cannot be opened, the previous Log is used.
			PrintStream previous = Log;
			Log = new PrintStream(new FileOutputStream(fullname, true));
			if (previous != null)
				previous.close();
		} catch (FileNotFoundException e) { }
		
		Log.println("Initalized. " + reason);
		Log.flush();
		
		if (ex != null)
			ex.printStackTrace(Log);

		Log.println("Dumping trace: " + trace);
		if (TraceBuffer == null) {
			Log.close();
			return;
		}

		// Prints oldest first: from trace to the end, then from 0. Before the ring has wrapped,
		// the first loop prints the unused null slots.
		for (int i = trace; i < TraceBuffer.length; i++) {
			Log.println(i + ") " + TraceBuffer[i]);
		}
		for (int i = 0; i < trace; i++) {
			Log.println(i + ") " + TraceBuffer[i]);
		}
		Log.flush();
		Log.close();

	}

	/**
	 * timeout is raised because closing In may read the rest of a message from the pipe.
	 */
	protected void close() throws IOException {
		timeout = true;
		synchronized (critical) {
			_close();
		}
		timeout = false;
		timeoutCount++;
	}

	protected void _close() throws IOException {
		if (TraceDebug) {
			Trace("Close Entered ");
		}
		monitor.enter(CLOSED);
		monitor.setState(CLOSED);
		if (debug) {
			Loader.log("++JdbcDbs close " + Thread.currentThread().getName());
		}
		if (Out != null) {
			Out.close();
		}
		if (In != null) {
			In.close();
		}
		In = null;
		Out = null;

		monitor.signal(READY);
	}



	//
	// FNCcalls start here.
	//
	public byte[] FNC_Default_Connect(String version, int in[], int out[]) {
		byte[] buffer;
		if (debug) {
			Loader.log("FNC_Default_Connection version= " + version);
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			Parcel lBO = new Parcel((OutputStream) baos);
			// Request layout: the op ordinal as one byte, the in fd, the out fd, the version
			// bytes, then a 0 byte.
			lBO.putByte((new Integer(Parcel.FNC_OP.FNC_Default_Connect_OP.ordinal())).byteValue());
			lBO.putInt(in[0]);
			lBO.putInt(out[0]);
			byte VersionData[] = version.getBytes();
			lBO.putByteData(VersionData, VersionData.length);
			lBO.putByte((byte) 0);
			buffer = baos.toByteArray();

			byte[] Result = ((byte[]) (byte[]) (new FNCcall()).wrapper_FNC_function(buffer));
			// The fds are parsed from buffer, the request array passed to the call, not from
			// Result. The parse skips the one op byte and then reads two ints.
			Parcel lBI = new Parcel(new ByteArrayInputStream(buffer));
			lBI.getByteData(1);
			in[0] = lBI.getInt();
			out[0] = lBI.getInt();

			if (debug) {
				Loader.log("FNC_Default_Connection in[0]= " + in[0] + ",out[0]=" + out[0] + ",Result.length"
						   + Result.length);
			}

			return Result;
		} catch (IOException e) {
			if (debug) {
				Loader.log(e);
			}
		}
		// On an IOException the connect returns null, and open then fails.
		return null;
	}



	/**
	 * Returns null when the request cannot be built.
	 */
	public byte[] FNC_ReadPipe(int fd, int len) {
		byte[] buffer = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Parcel lBO = new Parcel((OutputStream) baos);
			lBO.putByte((new Integer(Parcel.FNC_OP.FNC_ReadPipe_OP.ordinal())).byteValue());

			lBO.putInt(fd);
			lBO.putInt(len);
			if (debug) {
				Loader.log("FNC_ReadPipe fd= " + fd + ",len=" + len);
			}
			buffer = ((byte[]) (byte[]) (new FNCcall()).wrapper_FNC_function(baos.toByteArray()));
			//
			// Data in buffer now
			// garbage collection needs to free buffer.
			//
		} catch (IOException e) {
			if (debug) {
				Loader.log(e);
			}
		}

		return buffer;
	}

	/**
	 * Returns the first element of the reply, or -1 if building the request failed.
	 */
	public int FNC_WritePipe(int fd, byte[] buffer, int len) {
		int rc = -1;
		int[] Result;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Parcel lBO = new Parcel((OutputStream) baos);
			lBO.putByte((new Integer(Parcel.FNC_OP.FNC_WritePipe_OP.ordinal())).byteValue());
			lBO.putInt(fd);
			lBO.putInt(len);
			lBO.putByteData(buffer, buffer.length);
			if (debug) {
				Loader.log("FNC_WritePipe fd= " + fd + ",len=" + len);
			}

			Result = ((int[]) (int[]) (new FNCcall()).wrapper_FNC_function(baos.toByteArray()));
			if (debug) {
				Loader.log("FNC_WritePipe complete= " + Result[0]);
			}
			rc = Result[0];

			return rc;
		} catch (IOException e) {
			if (debug) {
				Loader.log(e);
			}
		}

		return rc;
	}

	/*
	 * The following two routines are used by the Teradata JDBC driver to cast Blobs and Clobs.
	 */
	private static final Class ParamClass[] = { byte[].class };
	
	/**
	 * This method returns a JDBC BLOB
	 * 
	 * @param loader (Loader)
	 * 			The class loader that was used to load the driver.
	 * @param pathname (byte[])
	 * 			The bytes passed to the driver.
	 * @return
	 * 			(java.sql.Blob) The BLOB cast as a generic Blob.
	 */
	public java.sql.Blob getJdbcBlob(Loader loader, byte pathname[]) {
		Class BS = null;
		try {
			if (debug) {
				Loader.log("getJdbcBlob.loader= " + loader);
			}
			BS = loader.loadClass(DriverName, DriverFile, true);
			Object [] Param = {pathname};
			Method m = null;
			m = BS.getDeclaredMethod(JdbcBlobMethod, ParamClass);
			return (java.sql.Blob)m.invoke(null, Param);
		} catch (Exception e) {
			BS = null;
			Loader.LogException(e);
		}
		return null;
	}

	/**
	 * This method returns a JDBC CLOB
	 * 
	 * @param loader (Loader)
	 * 			The class loader that was used to load the driver.
	 * @param pathname (byte[])
	 * 			The bytes passed to the driver.
	 * @return
	 * 			(java.sql.Clob) The CLOB cast as a generic Clob.
	 */
	public java.sql.Clob getJdbcClob(Loader loader, byte pathname[]) {
		Class CS = null;

		try {
			if (debug) {
				Loader.log("getJdbcClob.loader= " + loader);
			}
			CS = loader.loadClass(DriverName, DriverFile, true);
			Object [] Param = {pathname};
			Method m = null;
			m = CS.getDeclaredMethod(JdbcClobMethod, ParamClass);
			return (java.sql.Clob)m.invoke(null, Param);
		} catch (Exception e) {
			CS = null;
			Loader.LogException(e);
		}
		return null;
	}

	protected class Monitor {
		protected boolean Locked = false;;
		private ReentrantLock Lock;	
		private int State = 1;
		private Object state;
		

		public Monitor() {

			this.Lock = new ReentrantLock();
			
			State = READY;
			
		    state = new Object();
		}

		/**
		 * Returns false for the expected moves and true for any other. The expected moves are
		 * READY to WRITING, WRITING to READINGHEADER, READINGHEADER to READING or READY, READING
		 * to READY, READY to CLOSED and CLOSED to READY.
		 */
		boolean transition(int current, int next) {
			if (current == 1 && next == 4) // Phantom Invoke
				return false;
			if (current == 4 && next == 2) // Sender unlock
				return false;
			if (current == 2 && next == 3) // Receiver unlock
				return false;
			if (current == 2 && next == 1) // Reply Blocked
				return false;
			if (current == 3 && next == 1) // Reply Blocked
				return false;
			if (current == 1 && next == 5) // close Blocked
				return false;
			if (current == 5 && next == 1) // close unblocked
				return false;
			
			return true;
		}

		protected void setState(int newstate) throws IOException {
			synchronized (state) {
				if (TraceDebug) {
					Trace("Thread: " + Thread.currentThread().getName() + " changing state: " +
							StateName[State] + " to " + StateName[newstate]);
				}
				
				// An unexpected transition is traced and dumped only under TraceDebug. The new
				// state is stored either way, so this never blocks or fails the caller.
				try {
					
					if (transition(State, newstate)) {
						IOException e = new IOException();
						throw e;
					}
				} catch (IOException e) {
					if (TraceDebug) {
						Trace("*** BAD STATE TRANSITION ***" +
								StateName[State] + " to " + StateName[newstate]);
					}
					if (TraceDebug)
						DumpTrace("SetState", e);
				}

				State = newstate;
				
			}
		}

		protected int getState() throws IOException {
			
			int result = 0;
			synchronized (state) {
				if (TraceDebug) {					
					Trace("Thread: " + Thread.currentThread().getName() + " get state: " + StateName[State]);
				}
				
				result = State;
			}

			return result;
		}

		/**
		 * Throws IOException once the stream has been closed; otherwise it only records nextState.
		 * The loop always ends on its first pass.
		 */
		public void enter(JdbcDbsInputStream owner, int nextState) throws IOException {
			boolean locked = false;
			if (TraceDebug) {
				Trace("Monitor.enter(I) Thread: " + Thread.currentThread().getName() + "[" + owner.open +
								"]" + "Instance:" + owner.toString());
			}
			enter: for (;;) {
				if (owner.open == false) { // JDBC Released Stream.
					if (TraceDebug) {
						Trace("Thread(I): " + Thread.currentThread().getName() + " stream closed IOException [" + owner.open + "]" + "Instance:" + toString());
					}
					
					if (locked) {
						Lock.unlock();
						locked = false;
					}

					throw new IOException();
				}

				locked = true;

				break enter;

			}
			
			setState(nextState);
			
		}

		public void enter(JdbcDbsOutputStream owner, int nextState) throws IOException {
			if (TraceDebug) {
				Trace("Monitor.enter(O) Thread: " + Thread.currentThread().getName() + "[" + owner.open + "]" + "Instance:" + owner.toString());
			}
			boolean locked = false;
			enter: for (;;) {
				if (owner.open == false) { // JDBC Released Stream.
					if (TraceDebug) {
						Trace("Thread(O): " + Thread.currentThread().getName() + " stream closed IOException [" + owner.open + "]" + "Instance:" + toString());
					}
					
					if (locked) {
						Lock.unlock();
						locked = false;
					}
					// A closed output stream with no default connection gets a message naming the
					// missing connection.
					if (!DefaultConnectionEstablished) {
						throw new IOException("A default connection for a Java Stored Procedure has not been established for this thread.");
					}
					throw new IOException();
				}

				locked = true;

				if (owner.open) {
					break enter;
				}

			}
			setState(nextState);
		}

		public boolean enter(int nextState) throws IOException {
			return true;
		}

		/**
		 * The state is set before the unlock is tried, and the unlock happens only when the lock
		 * is held. ReentrantLock throws IllegalMonitorStateException if another thread holds it,
		 * and that becomes an IOException.
		 */
		public synchronized void signal(int newstate) throws IOException {
			try {
				if (TraceDebug) {
					Trace("Thread " + Thread.currentThread().getName()
							+ " unlocking.");
				}
				setState(newstate);
				if (Lock.isLocked()) {
					Lock.unlock();
				} else if (TraceDebug) {
					Trace("Thread " + Thread.currentThread().getName()
							+ " not locked");
				}
			} catch (IllegalMonitorStateException idm) {
				if (TraceDebug) {
					Trace("Thread: " + Thread.currentThread().getName()
							+ " was interrupted.");
				}
				throw new IOException("IllegalMonitorStateException");
			}

		}
	}

	protected class JdbcDbsInputStream extends InputStream {
		private byte[] Data;
		private int BytesRead;
		private int fd;
		private boolean open = true;
		int payloadBytesLen = 0; // Total Number of bytes if future reads + payloadBytesLen at
									// Data[BytesRead]
		private boolean headerRead = false;

		public JdbcDbsInputStream(int fd, byte in[]) {
			this.fd = fd;
			Data = in;
			BytesRead = 0;
			if (Data == null)
				payloadBytesLen = 0;
			else
				payloadBytesLen = Data.length;

			if (TraceDebug) {
				Trace("++Creating inputstream" + Thread.currentThread().getName() + " OpenState[" + open + "]"
					+ "Instance:" + toString());
			}

		}

		/**
		 * Big-endian: bytes 0x12 0x34 give 0x1234.
		 */
		public short getShort(byte[] b, int off) {
			return (short) ((b[off + 1] & 0xFF) << 0 | (b[off + 0] & 0xFF) << 8);
		}

		public int convertUnsignedShort(short value) {
			return value & 0xffff;
		}

		public int read(byte[] dest, int offset, int length) throws IOException {
			int result;

			synchronized (JdbcDbs.critical) {
				result = _read(dest, offset, length);
			}
			return result;
		}

		/**
		 * Copies data from the current buffer, refilling it from the pipe as needed, and
		 * tracks the remaining payload length of the current message.
		 *
		 * @param dest
		 * @param offset
		 * @param length
		 * @return the number of bytes read
		 * @throws IOException
		 */
		public int _read(byte[] dest, int offset, int length) throws IOException {

			// A read right after a write is the start of a reply, so it enters READINGHEADER; any
			// other read enters READING.
			if (monitor.getState() == WRITING) {
				monitor.enter(this, READINGHEADER);
			} else {
				monitor.enter(this, READING);
			}

			if (TraceDebug) {
				Trace("++read(byte[],off,len) (" + dest.length + ")" + "(" + offset + ")" + "(" + length + ")");
			}
			int left = length;
			int nread = 0;
			int toRead = 0;
			do {
				if (Data != null) {
					toRead = Data.length - BytesRead;
					if (TraceDebug)
						Loader.log("**avail=" + toRead);
				} else {
					if (TraceDebug)
						Loader.log("** Data is null **");
					toRead = 0;
				}
				if (toRead <= 0) {
					if (debug) {
						Loader.log("+++++ Read data (" + Thread.currentThread().getName() + ") = " + left);
					}
					if (TraceDebug) {
						Trace("Pipe Read");
					}
					
					// Note the next two locations exist to deal with potential timeouts from an I/O
					// operation.
					timeout = true;

					// A null reply throws IOException. The loop ends only when length bytes have
					// been copied, so this method never returns fewer than length. timeout is
					// raised around the call for the watcher.
					Data = FNC_ReadPipe(fd, left);

					timeout = false;
					timeoutCount++;
					if (Data == null)
						throw new IOException("Pipe read failed.");

					if (Data != null) {
						if (TraceDebug) {
							Trace("Pipe complete:" + Data.length);
						} else if (TraceDebug) {
							Trace("Pipe complete: null");
						}
					}
					
					
					if (debug) {
						Loader.printHex(dest, left);
						if (Data != null) {
							Loader.log("+++++ Read data complete (" + Thread.currentThread().getName() + ") = " + Data.length);	
						}
					}
					BytesRead = 0;
					if (Data != null) {
					toRead = Data.length - BytesRead;
						if (TraceDebug) {
							Loader.log("**Data read =" + Data.length);
							Loader.log("**avail=" + toRead);
						}
					}
					
				}
				if (TraceDebug) {
					Loader.log("**length=" + left);
				}
				int ntoread = toRead < left ? toRead : left;
				if (ntoread > 0) {
					if (TraceDebug) {
						Loader.log("**length=" + ntoread);
					}
					System.arraycopy(Data, BytesRead, dest, offset, ntoread);
					left -= ntoread;
					BytesRead += ntoread;
					nread += ntoread;
				}
			} while (left > 0);
			if (TraceDebug) {
				Loader.log("++ Read(b[],off,len)" + Thread.currentThread().getName() + " returning = " + nread);
			}

			// A read of exactly 52 bytes while no header is pending is taken as a message header.
			// The payload length is the big-endian unsigned short at Data[3], shifted up 16 bits,
			// plus the one at Data[8]. These offsets count from the start of Data, so the header
			// must begin at Data[0]. Example: Data[3..4] = 0x00 0x01 and Data[8..9] = 0x00 0x10
			// give 65536 + 16 = 65552. A zero length leaves headerRead false, so the next 52-byte
			// read is treated as a header again.
			if (nread == 52 && !headerRead && Data != null) {
				payloadBytesLen = (convertUnsignedShort(getShort(Data, 3)) << 16)
								  + convertUnsignedShort(getShort(Data, 8));
				if (TraceDebug)
					Trace("Header: Reading->Reading (" + payloadBytesLen + ") " + Thread.currentThread().getName());
				if (payloadBytesLen != 0)
					headerRead = true;
			} else {
				// Payload reads count down from the header's length, and the 52 header bytes are
				// never subtracted. At exactly zero the monitor returns to READY and the next read
				// expects a new header.
				payloadBytesLen -= nread;

				if (payloadBytesLen == 0) {
					monitor.signal(READY);
					headerRead = false;
				}
				if (TraceDebug)
					Trace("Reading->Unused (" + payloadBytesLen + ") " + Thread.currentThread().getName());
			}

			return nread;
		}

		public int read(byte[] in) throws IOException {
			if (TraceDebug) {
			   Trace("++read(byte[]) (" + in.length + ")");
			}
			return read(in, 0, in.length);
		}

		public int read() throws IOException {
			if (TraceDebug) {
			  Trace("++read(int) (1)");
			}
			byte tmp[] = new byte[1];
			int rc = read(tmp, 0, tmp.length);
			if (rc < 0) {
				return rc;
			}
			// Masks to 0..255 as InputStream requires.
			return tmp[0] & 0xff;
		}

		public int available() {
			return (Data == null) ? 0 : Data.length - BytesRead;

		}

		public boolean markSupported() {
			return false;
		}

		/**
		 * Drains any payload bytes still outstanding before marking the stream closed.
		 */
		public void close() throws IOException {
			if (TraceDebug) {
				Trace("++Close InputStream" +
					Thread.currentThread().getName() + " OpenState[" + open + "]" + "Instance:" + toString());
			}

			if (payloadBytesLen != 0) {
				if (TraceDebug) {
					Trace("++Bytes still outstanding (" + payloadBytesLen + ") " +
				    Thread.currentThread().getName() + " OpenState[" + open + "]" + "Instance:" + toString());		
				}
				byte tmp[] = new byte[64000];
				int toread = 0;

				// Drains the rest of the current message in chunks of at most 64000 bytes, leaving
				// the pipe at a message boundary. Each read counts payloadBytesLen down and
				// signals READY at zero. open is cleared only afterwards because enter rejects
				// reads on a closed stream.
				do {
					toread = 64000 < payloadBytesLen ? 64000 : payloadBytesLen;
					read(tmp, 0, toread);
				} while (payloadBytesLen > 0);
			}
			open = false;
		}
	};

	protected class JdbcDbsOutputStream extends OutputStream {
		private byte[] Data;
		private int BytesWritten;
		private int fd;
		private boolean open = true;

		public JdbcDbsOutputStream(int fd, int len) {
			this.fd = fd;
			Data = new byte[len];
			BytesWritten = 0;

			if (TraceDebug) {
			  Trace("++Creating outputstream" + Thread.currentThread().getName()
						 + ") OpenState[" + open + "]" + "Instance:" + toString());
			}
		}

		public void write(byte[] bt) throws IOException {
			if (TraceDebug) {
				Loader.log("++write (b[])");
			}

			write(bt, 0, bt.length);
		}

		public void write(byte[] dest, int offset, int length) throws IOException {
			synchronized (JdbcDbs.critical) {
				_write(dest, offset, length);
			}
		}

		/**
		 * Stores the data in the buffer; it is sent to the pipe on flush.
		 *
		 * @param dest
		 * @param offset
		 * @param length
		 * @throws IOException
		 */
		public void _write(byte[] dest, int offset, int length) throws IOException {
			if (TraceDebug) {
				Loader.log("++write (b[], int, off)");
			}

			monitor.enter(this, WRITING);

			if (TraceDebug) {
				Loader.log("Writing " + length);
			}
			// Each write is appended after the unflushed bytes, so a flush sends every write
			// since the last one.
			System.arraycopy(dest, offset, Data, BytesWritten, length);
			BytesWritten += length;
		}

		public void flush() throws IOException {
			synchronized (JdbcDbs.critical) {
				if (open == false) {
					if (TraceDebug) {
						Trace("Thread(I): " + Thread.currentThread().getName() + " stream closed IOException ["
							+ open + "]" + "Instance:" + toString());
					}
					throw new IOException();
				}

				_flush();
			}
		}

		public void _flush() throws IOException {
			byte[] buffer;
			if (debug) {
				Loader.log("+++++ Flush data (" + Thread.currentThread().getName() + ") = " + BytesWritten);
			}
			// Need to eliminate this copy.
			buffer = new byte[BytesWritten];
			System.arraycopy(Data, 0, buffer, 0, BytesWritten);
			if (debug) {
				Loader.printHex(buffer, BytesWritten);
			}
			if (TraceDebug) {
				Trace("Pipe write:" + BytesWritten);				
			}

			// The whole Data array goes into the request, and len tells the far side how many
			// bytes are valid. The copy in buffer only feeds the hex dump.
			if (FNC_WritePipe(fd, Data, BytesWritten) < 0)
				throw new IOException("Pipe write failed.");

			if (debug) {
				Loader.log("+++++ Flush Done");
			}
			if (TraceDebug) {
				Trace("Pipe write complete.");
			}
			BytesWritten = 0;
		}


		public void write(int arg0) throws IOException {
			if (TraceDebug) {
				Loader.log("write (int)");
			}
			byte tmp[] = new byte[1];

			tmp[0] = (byte) (arg0 & 0xff);
			write(tmp, 0, 1);

		}

		public void close() {
			if (TraceDebug) {
				Trace("++Close OutputStream" +
						Thread.currentThread().getName() + " OpenState[" + open + "]" + "Instance:" + toString());
			}

			open = false;
		}
	};

	/**
	 * Single static lock for every read, write, flush and close. The streams and the monitor are
	 * static and shared by all instances.
	 */
	static Object critical = new Object();
	
	private static boolean DriverLoaded = false;
	private static boolean DefaultConnectionEstablished = false;
	private static int DefaultConnectionRequestNo;

	/**
	 * Each constructor call replaces it, so all instances share the latest one.
	 */
	private static JdbcDbs.Monitor monitor = null;
	private static final String JdbcBlobMethod = "createDefaultConnectionBlob";
	private static final String JdbcClobMethod = "createDefaultConnectionClob";
	private static final Class DriverParams[] = {InputStream.class, OutputStream.class, Map.class};
	private static final String DriverName = "com.pribedex.jdbc.TeraDriver";
	protected static final String DriverFile = "terajdbc4.jar";
	private static final String setCurrentCon = "setCurrentThreadDefaultConnection";
	private static final String rsCall = "closeDynamicResultSets";
	
	private static Class Driver = null;
	/**
	 * Same length as the header test in _read, which uses the literal 52.
	 */
	private static final int HeaderLength = 52;
	private static final int READY = 1;
	private static final int READINGHEADER = 2;
	private static final int READING = 3;
	private static final int WRITING = 4;
	private static final int CLOSED = 5;
	/**
	 * Indexed by the state constants; slot 0 has no constant.
	 */
	private static final String StateName[] = { "UNUSED", "READY", "READING HEADER", "READING", "WRITING", "CLOSED" };

	private static JdbcDbsInputStream In = null;
	private static JdbcDbsOutputStream Out = null;
}
