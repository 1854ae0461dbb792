/*
 * Checks logon and logoff through DriverManager with the inherited url(), the error code the
 * server returns for a wrong password, which URLs TeraDriver accepts or refuses, and how
 * URLParameters parses the text that follows the host.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

import com.norsarel.teradata.jdbc_4.util.Errors;

/** D1: logon and logoff through DriverManager against the stand-in database server, and the URL rules. */
public class DriverLogonTest extends StandInServerTest
{
	@Test
	public void logsOnAndOff() throws SQLException
	{
		Connection logon = DriverManager.getConnection(url(), "tester", "secret");
		assertFalse(logon.isClosed());
		logon.close();
		assertTrue(logon.isClosed());
	}

	@Test
	public void wrongPasswordGivesTheServersCode()
	{
		try
		{
			DriverManager.getConnection(url(), "tester", "wrong").close();
			fail("logon with a wrong password succeeded");
		}
		catch (SQLException e)
		{
			assertEquals(8017, e.getErrorCode());
		}
	}

	@Test
	public void urlOfAnotherDriverGivesNull() throws SQLException
	{
		Driver driver = DriverManager.getDriver(url());
		assertFalse(driver.acceptsURL("jdbc:h2:mem:x"));
		// A URL meant for another driver is not an error: connect returns null, so that
		// DriverManager can try the next registered driver.
		assertNull(driver.connect("jdbc:h2:mem:x", new Properties()));
	}

	@Test
	public void urlTooShortForItsServerIsRefused() throws SQLException
	{
		assertFalse(new TeraDriver().acceptsURL("jdbc:teradata:/"));
		// Whether the URL is refused by acceptsURL or fails later, getConnection must end in a
		// SQLException and never in a connection.
		assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:teradata:x", "tester", "secret"));
	}

	@Test
	public void unknownTypeOrPartitionIsRefused()
	{
		String[][] cases = { { ",TYPE=NOSUCH", "TJ456" }, { ",PARTITION=NOSUCH", "TJ403" } };
		for (String[] c : cases)
		{
			try
			{
				DriverManager.getConnection(url() + c[0], "tester", "secret").close();
				fail(c[0] + " was accepted");
			}
			catch (SQLException e)
			{
				// The expected code is looked up in Errors by its TJ id, so the test follows the
				// descriptor table rather than a fixed number.
				assertEquals(Errors.getErrorDescriptor(c[1]).getCode(), e.getErrorCode());
			}
		}
	}

	@Test
	public void urlParameters() throws SQLException
	{
		// Parameters may be separated by commas or by blanks, and values are normalized:
		// TMODE=ANSI reads back as A, and utf8 as UTF8.
		URLParameters p = new URLParameters("DBS_PORT=4711,TMODE=ANSI CHARSET=utf8");
		assertEquals(4711, p.getDbsPort());
		assertEquals("A", p.getTransactMode());
		assertEquals("UTF8", p.getCharSet());
		// a port that is not a positive number keeps the default
		assertEquals(1025, new URLParameters("DBS_PORT=abc").getDbsPort());
		assertEquals(1025, new URLParameters("DBS_PORT=-1").getDbsPort());
		// a quoted value may hold the separators
		assertEquals("a,b c", new URLParameters("DATABASE='a,b c',TMODE=TERA").getDatabaseName());
	}
}
