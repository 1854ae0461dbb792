// Stand-in for the database server the driver logs on to. It listens on 127.0.0.1, speaks the
// driver's wire protocol (see Wire) and hands the SQL to an embedded H2 database, which does the
// real work. Users and passwords come from the command line or a properties file.
//
//   java -cp target/test-classes:<h2 jar> stubs.dbserver.DbServer [port] [user=password ...]
//        [-users file.properties] [-ansi] [-prepinfo] [-mech]
//
// port defaults to 1025 (the driver's DBS_PORT default); 0 takes a free port. Without users the
// server knows dbc=dbc. -ansi makes ANSI the sessions' default transaction mode (TMODE=DEFAULT);
// the config reply offers LOBs, row positioning and StatementInfo metadata; -prepinfo withdraws
// StatementInfo, so that results are described with PrepInfo. -mech turns logon security
// on: the server offers the mechanism TD1 as its default, takes the driver's token exchange and
// from then on reads and answers encrypted messages (Session, Wire.Security); without it the
// logon stays in the clear. SELECT SLEEP(seconds) is a slow statement that an ABORT ends
// (RequestThread).
package stubs.dbserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DbServer implements AutoCloseable
{
	private static final AtomicInteger DATABASES = new AtomicInteger();

	private final ServerSocket listener;
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final String h2Url;
	private final Connection keeper;   // keeps the in-memory database alive
	private final AtomicInteger sessions = new AtomicInteger(1000);
	/** Logged-on sessions by session number (MONITOR SESSION, a FastLoad's control session). */
	final Map<Integer, Session> live = new ConcurrentHashMap<Integer, Session>();
	private char transactionSemantics = 'T';
	private boolean statementInfo = true;
	private boolean security;
	private final AtomicInteger encryptedLogons = new AtomicInteger(), encryptedRequests = new AtomicInteger();
	private volatile boolean closed;
	final Procedures procedures = new Procedures();   // the stored procedures of every database

	/** Starts listening on 127.0.0.1:port (0 = a free port) with the given user -> password map. */
	public DbServer(int port, Map<String, String> users) throws IOException, SQLException
	{
		this.users.putAll(users);
		// identifiers match whatever their case, quoted or not, as in the database
		h2Url = "jdbc:h2:mem:dbserver" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
		keeper = DriverManager.getConnection(h2Url, "sa", "");
		Dictionary.create(keeper);
		try (java.sql.Statement st = keeper.createStatement())
		{
			st.execute("CREATE ALIAS SLEEP FOR '" + RequestThread.class.getName() + ".sleep'");
		}
		for (String user : users.keySet())
			createDatabase(user);
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "dbserver-accept-" + listener.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	/** Default transaction semantics reported in the config reply: 'T' (TERA) or 'A' (ANSI). */
	public void setTransactionSemantics(char semantics)
	{
		transactionSemantics = semantics;
	}

	char getTransactionSemantics()
	{
		return transactionSemantics;
	}

	/**
	 * Whether the config reply offers StatementInfo metadata (the default); otherwise the server
	 * describes results with PrepInfo parcels.
	 */
	public void setStatementInfo(boolean statementInfo)
	{
		this.statementInfo = statementInfo;
	}

	boolean isStatementInfo()
	{
		return statementInfo;
	}

	/** Whether the config reply offers the mechanism TD1, so that the driver logs on encrypted. */
	public void setSecurity(boolean security)
	{
		this.security = security;
	}

	boolean isSecurity()
	{
		return security;
	}

	void countEncrypted(int kind)
	{
		if (kind == Wire.KIND_CONNECT)
			encryptedLogons.incrementAndGet();
		else if (kind == Wire.KIND_START)
			encryptedRequests.incrementAndGet();
	}

	/** Connect requests (they carry the password) that came encrypted. */
	public int getEncryptedLogons()
	{
		return encryptedLogons.get();
	}

	/** SQL requests (kind START) that came encrypted. */
	public int getEncryptedRequests()
	{
		return encryptedRequests.get();
	}

	/**
	 * Each user gets a database (an H2 schema) of the same name, which is the session's default, and
	 * an H2 user of that name, as which its sessions work (so that USER names the logged-on user).
	 */
	private void createDatabase(String user) throws SQLException
	{
		try (java.sql.PreparedStatement ps = keeper.prepareStatement("CREATE SCHEMA IF NOT EXISTS " + quote(user)))
		{
			ps.execute();
		}
		try (java.sql.PreparedStatement ps = keeper.prepareStatement("CREATE USER IF NOT EXISTS " + quote(user) + " PASSWORD '' ADMIN"))
		{
			ps.execute();
		}
	}

	static String quote(String identifier)
	{
		return '"' + identifier.toUpperCase().replace("\"", "\"\"") + '"';
	}

	boolean checkPassword(String user, String password)
	{
		if (user == null)
			return false;
		String expected = users.get(user.toUpperCase());
		return expected != null && expected.equals(password);
	}

	void changePassword(String user, String password)
	{
		if (users.containsKey(user.toUpperCase()))
			users.put(user.toUpperCase(), password);
	}

	/** A connection working as the H2 user of a logged-on user. */
	Connection openDatabase(String user) throws SQLException
	{
		return DriverManager.getConnection(h2Url, user, "");
	}

	int nextSessionNumber()
	{
		return sessions.incrementAndGet();
	}

	private void accept()
	{
		while (!closed)
		{
			try
			{
				Socket s = listener.accept();
				Thread t = new Thread(new Session(this, s), "dbserver-session-" + s.getPort());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (!closed)
					System.err.println("dbserver: " + e);
			}
		}
	}

	@Override
	public void close() throws IOException
	{
		closed = true;
		listener.close();
		try
		{
			keeper.close();
		}
		catch (SQLException e)
		{
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = 1025;
		Map<String, String> users = new ConcurrentHashMap<String, String>();
		char semantics = 'T';
		boolean statementInfo = true;
		boolean security = false;
		for (int i = 0; i < args.length; i++)
		{
			String a = args[i];
			if (a.equals("-users") && i + 1 < args.length)
			{
				Properties p = new Properties();
				try (InputStream in = new FileInputStream(args[++i]))
				{
					p.load(in);
				}
				for (String u : p.stringPropertyNames())
					users.put(u.toUpperCase(), p.getProperty(u));
			}
			else if (a.equalsIgnoreCase("-ansi"))
				semantics = 'A';
			else if (a.equalsIgnoreCase("-prepinfo"))
				statementInfo = false;
			else if (a.equalsIgnoreCase("-mech"))
				security = true;
			else if (a.contains("="))
				users.put(a.substring(0, a.indexOf('=')).toUpperCase(), a.substring(a.indexOf('=') + 1));
			else
				port = Integer.parseInt(a);
		}
		if (users.isEmpty())
			users.put("DBC", "dbc");
		DbServer server = new DbServer(port, users);
		server.setTransactionSemantics(semantics);
		server.setStatementInfo(statementInfo);
		server.setSecurity(security);
		System.out.println("dbserver listening on 127.0.0.1:" + server.getPort() + " users " + users.keySet());
		Thread.currentThread().join();
	}
}
