package com.norsarel.teradata.jdbc_4.util;

import com.norsarel.teradata.jdbc_4.Statement;

import java.util.TimerTask;

/**
 * The query timeout of a statement (Statement.executeStatement, TDSession.setTimer). When it runs,
 * a statement that is still ACTIVE or has its request out is marked TIMEOUT. A thread that has not
 * sent its request yet is interrupted, so its wait ends in TJ159; once the request is out, the
 * receive state sees TIMEOUT and aborts the request.
 */
public class TaskInterrupter extends TimerTask {

	private final Thread thread;
	private final Statement statement;

	public TaskInterrupter(Thread thread, Statement statement) {
		this.thread = thread;
		this.statement = statement;
	}

	public void run() {
		boolean locked = false;
		try {
			statement.acquireStatementStateLock();
			locked = true;
		} catch (InterruptedException e) {
		}
		try {
			int state = statement.getState();
			if (state == Statement.StatementState.ACTIVE || state == Statement.StatementState.REQUEST_SENT) {
				statement.setState(Statement.StatementState.TIMEOUT);
				if (state == Statement.StatementState.ACTIVE)
					thread.interrupt();
			}
		} finally {
			if (locked)
				statement.releaseStatementStateLock();
		}
	}
}
