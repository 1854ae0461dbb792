package stubs.fnc;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the database node's event objects and its FNC entry, as the fnc server reaches
 * them through the natives of libjil (stubs/fnc/jil.c calls eventWait, eventReqSet and fnc).
 * An event is named by the 4-byte id the node wrote at the frame of a shared file (LINUX64
 * SemID); each id has one signal towards the server and one back to the node.
 */
public final class FncNode {
	private static final ConcurrentHashMap<Integer, Semaphore[]> events = new ConcurrentHashMap<>();

	/** The node data that answers FNC requests of the in-process server. */
	static volatile NodeData data;

	private FncNode() {
	}

	private static Semaphore[] event(int id) {
		return events.computeIfAbsent(id, k -> new Semaphore[] { new Semaphore(0), new Semaphore(0) });
	}

	static int id(byte[] ev) {
		return (ev[0] & 0xff) | (ev[1] & 0xff) << 8 | (ev[2] & 0xff) << 16 | (ev[3] & 0xff) << 24;
	}

	/** JServer.event_wait: the server waits for the node's signal; -1 when its thread is interrupted. */
	public static int eventWait(byte[] ev) {
		try {
			event(id(ev))[0].acquire();
			return 0;
		} catch (InterruptedException e) {
			return -1;
		}
	}

	/** JServer.event_req_set: the server signals the node. */
	public static int eventReqSet(byte[] ev) {
		event(id(ev))[1].release();
		return 0;
	}

	/** The node signals the server on event id. */
	static void signal(int id) {
		event(id)[0].release();
	}

	/** The node waits for the server's signal on event id. */
	static boolean await(int id, long millis) throws InterruptedException {
		return event(id)[1].tryAcquire(millis, TimeUnit.MILLISECONDS);
	}

	/** Drops signals left on event id (from a call cut short by an abort). */
	static void drain(int id) {
		for (Semaphore s : event(id))
			s.drainPermits();
	}

	/** FNCcall.wrapper_FNC_function: an FNC request of the in-process server; outputs go back into req. */
	public static Object fnc(byte[] req) {
		NodeData d = data;
		if (d == null)
			throw new IllegalStateException("no node data for FNC request " + req[0]);
		return d.inProcess(req);
	}
}
