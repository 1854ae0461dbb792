/*
 * Tests TeraDataSource and TeraConnectionPoolDataSource against one DbServer that the whole class
 * shares, with the single account TESTER/secret. Every test builds its data source through
 * configure, so every connection logs on as tester. One test rebuilds a source from its JNDI
 * Reference through TeraObjectFactory. Another sends a source with a log writer through Java
 * serialization. A third routes a pooled connection through Relay, so it can cut the socket and
 * check that the listener receives a close event and then an error event.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dbserver.DbServer;

/** D2: TeraDataSource through a JNDI Reference and TeraObjectFactory; the pooled data source and its listeners. */
public class DriverDataSourceTest
{
	private static DbServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 is passed so that no test depends on a fixed number; each test reads the real
		// port back with getPort.
		server = new DbServer(0, Collections.singletonMap("TESTER", "secret"));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.close();
	}

	/**
	 * Sets only host, port and credentials, and returns the same instance typed as T. A
	 * TeraConnectionPoolDataSource therefore comes back as itself, and getPooledConnection can be
	 * called on it without a cast.
	 */
	private static <T extends TeraDataSource> T configure(T ds, int port)
	{
		ds.setDSName("127.0.0.1");
		ds.setDbsPort(String.valueOf(port));
		ds.setuser("tester");
		ds.setpassword("secret");
		return ds;
	}

	@Test
	public void referenceRebuildsADataSourceWithTheSameOptions() throws Exception
	{
		TeraDataSource ds = configure(new TeraDataSource(), server.getPort());
		ds.setCHARSET("UTF8");
		ds.setLOB_SUPPORT("OFF");
		// getReference captures the options set above, and getObjectInstance, given null for name,
		// context and environment, rebuilds a source from that Reference alone. LOB_SUPPORT is
		// checked directly; CHARSET is checked by the round trip of non-ASCII text below.
		TeraDataSource rebuilt = (TeraDataSource) new TeraObjectFactory().getObjectInstance(ds.getReference(), null, null, null);
		assertEquals("OFF", rebuilt.getLOB_SUPPORT());
		try (Connection con = rebuilt.getConnection(); Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE words (w VARCHAR(20))");
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO words VALUES (?)"))
			{
				ps.setString(1, "grüße €");
				ps.executeUpdate();
			}
			try (ResultSet rs = st.executeQuery("SELECT w FROM words"))
			{
				assertTrue(rs.next());
				assertEquals("grüße €", rs.getString(1));
			}
		}
	}

	@Test
	public void dataSourceWithALogWriterIsSerializable() throws Exception
	{
		TeraDataSource ds = configure(new TeraDataSource(), server.getPort());
		// PrintWriter does not implement Serializable, so writeObject can succeed only if the log
		// writer is left out of the written form. The copy must then log on with only the options
		// that were written.
		ds.setLogWriter(new PrintWriter(new StringWriter()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(ds);
		}
		TeraDataSource copy;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			copy = (TeraDataSource) in.readObject();
		}
		try (Connection con = copy.getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT 6 * 7"))
		{
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		}
	}

	@Test
	public void pooledConnectionReportsCloseAndConnectionFailure() throws Exception
	{
		try (Relay relay = new Relay(server.getPort()))
		{
			PooledConnection pooled = configure(new TeraConnectionPoolDataSource(), relay.port()).getPooledConnection();
			List<String> events = new ArrayList<String>();
			pooled.addConnectionEventListener(new ConnectionEventListener()
			{
				public void connectionClosed(ConnectionEvent e)
				{
					events.add("closed");
				}

				public void connectionErrorOccurred(ConnectionEvent e)
				{
					events.add("error " + e.getSQLException().getSQLState());
				}
			});
			// Each getConnection on the PooledConnection gives a logical handle. Statements made
			// from it must name that handle as their connection, and closing the handle must reach
			// the listener as connectionClosed.
			Connection handle = pooled.getConnection();
			try (Statement st = handle.createStatement(); ResultSet rs = st.executeQuery("SELECT 6 * 7"))
			{
				assertSame(handle, st.getConnection());
				assertTrue(rs.next());
				assertEquals(42, rs.getInt(1));
			}
			handle.close();
			assertEquals(List.of("closed"), events);

			// The statement is created before the relay is closed, so the broken socket shows up
			// on the query rather than on createStatement.
			Statement st = pooled.getConnection().createStatement();
			relay.close(); // the physical connection fails
			try
			{
				st.executeQuery("SELECT 1");
				fail("a query over a broken connection succeeded");
			}
			catch (SQLException e)
			{
				// The error event must carry the same SQLException the caller catches, and
				// SQLState class 08 marks a connection exception.
				assertEquals(List.of("closed", "error " + e.getSQLState()), events);
				assertTrue(e.getSQLState(), e.getSQLState().startsWith("08"));
			}
		}
	}

	/** Passes one connection through to the server until closed. */
	private static final class Relay implements AutoCloseable
	{
		private final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());

		Relay(int target) throws IOException
		{
			// Accepting and connecting upstream run on a daemon thread, so the constructor returns
			// at once and port() can be given to the data source before any client connects.
			// Closing the listener ends accept with an IOException, which the thread ignores.
			Thread t = new Thread(() -> {
				try
				{
					Socket client = listener.accept(), upstream = new Socket("127.0.0.1", target);
					sockets.add(client);
					sockets.add(upstream);
					pipe(client.getInputStream(), upstream.getOutputStream());
					pipe(upstream.getInputStream(), client.getOutputStream());
				}
				catch (IOException e)
				{
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
		}

		int port()
		{
			return listener.getLocalPort();
		}

		/**
		 * Copies one direction on its own daemon thread until either stream fails or ends; two
		 * calls make the relay work both ways.
		 */
		private static void pipe(InputStream in, OutputStream out)
		{
			Thread t = new Thread(() -> {
				try
				{
					in.transferTo(out);
				}
				catch (IOException e)
				{
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
		}

		@Override
		public void close() throws IOException
		{
			// Closing the listener stops a pending accept, and closing both sockets ends the two
			// pipe threads, which the driver sees as a broken connection.
			listener.close();
			for (Socket s : sockets)
				s.close();
		}
	}
}
