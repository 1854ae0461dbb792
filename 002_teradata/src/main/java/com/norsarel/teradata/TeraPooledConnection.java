package com.norsarel.teradata;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection held for a pool. getConnection gives a handle whose close() only returns
 * the connection to the pool (listeners get connectionClosed); a connection failure (SQLState
 * class 08) from the connection or one of its statements is reported to the listeners as an
 * error. close() closes the physical connection.
 */
public class TeraPooledConnection implements PooledConnection
{
	private Connection physical;

	private Connection handle;

	private ArrayList listeners = new ArrayList();

	public TeraPooledConnection(Connection physical)
	{
		this.physical = physical;
	}

	public synchronized Connection getConnection() throws SQLException
	{
		if (physical == null)
			ComUtil.ThrowExcp(186, ErrorMessage.messages.getString("TJ186"));
		if (handle != null)
			((Handle) Proxy.getInvocationHandler(handle)).closed = true;
		handle = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class[] { Connection.class }, new Handle());
		return handle;
	}

	public synchronized void close() throws SQLException
	{
		if (physical == null)
			ComUtil.ThrowExcp(187, ErrorMessage.messages.getString("TJ187"));
		try
		{
			physical.close();
		}
		finally
		{
			physical = null;
		}
	}

	public void addConnectionEventListener(ConnectionEventListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	public void addStatementEventListener(StatementEventListener listener)
	{
	}

	public void removeStatementEventListener(StatementEventListener listener)
	{
	}

	private void fire(SQLException e)
	{
		ArrayList copy;
		synchronized (listeners)
		{
			copy = new ArrayList(listeners);
		}
		ConnectionEvent event = new ConnectionEvent(this, e);
		for (Iterator i = copy.iterator(); i.hasNext();)
		{
			ConnectionEventListener l = (ConnectionEventListener) i.next();
			if (e == null)
				l.connectionClosed(event);
			else
				l.connectionErrorOccurred(event);
		}
	}

	private class Handle implements InvocationHandler
	{
		boolean closed = false;

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String name = method.getName();
			if (name.equals("close"))
			{
				if (!closed)
				{
					closed = true;
					fire(null);
				}
				return null;
			}
			if (name.equals("isClosed"))
				return Boolean.valueOf(closed || physical == null || physical.isClosed());
			if (closed || physical == null)
				throw new SQLException(ComUtil.ERROR_PREFIX + ErrorMessage.messages.getString("TJ186"), "08003");
			Object result = forward(physical, method, args);
			if (result != null && Proxy.isProxyClass(result.getClass())
					&& Proxy.getInvocationHandler(result) instanceof Checked)
				((Checked) Proxy.getInvocationHandler(result)).owner = proxy;
			return result;
		}
	}

	/** A statement of the handle: its calls go to the physical connection's statement. */
	private class Checked implements InvocationHandler
	{
		private final Object target;

		Object owner;

		Checked(Object target)
		{
			this.target = target;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			if (method.getName().equals("getConnection") && owner != null)
				return owner;
			return forward(target, method, args);
		}
	}

	/** Calls the method on target; statements it gives come wrapped, so that their failures are seen too. */
	private Object forward(Object target, Method method, Object[] args) throws Throwable
	{
		try
		{
			Object result = method.invoke(target, args);
			if (result instanceof java.sql.Statement && method.getReturnType().isInterface())
				result = Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { method.getReturnType() },
						new Checked(result));
			return result;
		}
		catch (InvocationTargetException e)
		{
			// a connection failure (SQLState class 08) makes the connection unusable for the pool
			if (e.getCause() instanceof SQLException && ((SQLException) e.getCause()).getSQLState() != null
					&& ((SQLException) e.getCause()).getSQLState().startsWith("08"))
				fire((SQLException) e.getCause());
			throw e.getCause();
		}
	}
}
