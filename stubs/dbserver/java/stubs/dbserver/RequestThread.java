// Stand-in for the database's handling of an ABORT: a session runs each request on a thread of its
// own, so that it can read the driver's ABORT (LAN kind 7) while the request runs. The ABORT of the
// running request interrupts it; the request then ends with its own reply, a Failure, and the
// ABORT gets no reply of its own. An ABORT of a request that has already ended changes nothing.
// SLEEP(seconds), the slow statement the server offers (an H2 function alias), waits for the
// seconds and answers them, or ends at once with failure 3110 when its request is aborted.
// A request that asks the client for data (an elicited file) gets the client's kind-13 messages
// from the session's reader through give/take.
package stubs.dbserver;

import java.io.IOException;
import java.sql.SQLException;

public final class RequestThread
{
	/** The work of one request; it writes the request's reply. */
	interface Work
	{
		void run() throws IOException;
	}

	private Thread thread;
	private int requestNo;
	private volatile boolean wantsInput;
	private final java.util.concurrent.BlockingQueue<Wire.Message> input = new java.util.concurrent.LinkedBlockingQueue<Wire.Message>();

	/** Starts the request's work; the previous request has ended (await). */
	void start(int requestNo, Work work)
	{
		this.requestNo = requestNo;
		thread = new Thread(() -> {
			try
			{
				work.run();
			}
			catch (IOException e)
			{
				// the driver went away; the session's reader ends too
			}
		}, "dbserver-request-" + requestNo);
		thread.setDaemon(true);
		thread.start();
	}

	/** Waits until the running request, if any, has ended. */
	void await()
	{
		if (thread == null)
			return;
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		thread = null;
	}

	/** An ABORT: interrupts the request when it is the one running, and waits for its end. */
	void abort(int requestNo)
	{
		if (thread != null && this.requestNo == requestNo)
			thread.interrupt();
		await();
	}

	/** Whether the client's next messages go to the running request (set before it asks for them). */
	void expectInput(boolean on)
	{
		wantsInput = on;
		input.clear();
	}

	/** Hands a client message to the running request when it waits for one; false otherwise. */
	boolean give(Wire.Message m)
	{
		return wantsInput && input.add(m);
	}

	/** The running request's next client message, or null when the request is aborted. */
	Wire.Message take()
	{
		try
		{
			return input.take();
		}
		catch (InterruptedException e)
		{
			return null;
		}
	}

	/** The driver went away: a request still waiting for it ends. */
	void end()
	{
		if (thread != null)
			thread.interrupt();
		await();
	}

	/** The function alias SLEEP. */
	public static int sleep(int seconds) throws SQLException
	{
		try
		{
			Thread.sleep(seconds * 1000L);
		}
		catch (InterruptedException e)
		{
			throw new SQLException("The request was aborted.", "HY008", 3110);
		}
		return seconds;
	}
}
