package com.norsarel.teradata.jdbc_4.util;

import com.norsarel.teradata.jdbc_4.logging.Log;

/**
 * A lock that is not re-entrant and is not bound to a thread: acquire() waits until the lock is
 * free and takes it, release() frees it and wakes one waiter. An interrupt while waiting ends the
 * wait with InterruptedException and the lock is not taken.
 */
public class Mutex {

	private final String name;
	private final Log log;
	private boolean inUse = false;

	public Mutex(String name, Log log) {
		this.name = name;
		this.log = log;
	}

	public void acquire() throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException(name);
		synchronized (this) {
			try {
				while (inUse)
					wait();
				inUse = true;
			} catch (InterruptedException e) {
				notify();
				throw e;
			}
		}
		if (log != null && log.isDebugEnabled())
			log.debug(name + " acquired by " + Thread.currentThread().getName());
	}

	public synchronized void release() {
		inUse = false;
		notify();
		if (log != null && log.isDebugEnabled())
			log.debug(name + " released by " + Thread.currentThread().getName());
	}
}
