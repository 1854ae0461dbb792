/*
 * Checks encrypted logon. The class setup makes the shared server offer security before any test
 * runs. One test connects with LOGMECH=TD1 and data encryption, then reads the server's counters.
 * Another asks for a mechanism the driver does not know, and a third merges a user configuration
 * into the library configuration file with TdgssParseXml.
 */
package com.norsarel.teradata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.norsarel.teradata.jtdgss.TdgssParseXml;

/** D5: encrypted logon (LOGMECH=TD1) against a stand-in server that offers the mechanism. */
public class DriverSecurityTest extends StandInServerTest
{
	@BeforeClass
	public static void offerSecurity()
	{
		// Must run before the tests so that the server offers the mechanism at logon.
		server.setSecurity(true);
	}

	@Test
	public void logsOnEncryptedAndQueries() throws SQLException
	{
		try (Connection encrypted = DriverManager.getConnection(url() + ",LOGMECH=TD1,ENCRYPTDATA=ON", "tester", "secret");
				Statement st = encrypted.createStatement();
				ResultSet rs = st.executeQuery("SELECT 6 * 7"))
		{
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		}
		// the password came only inside an encrypted connect request, the SQL encrypted too
		assertEquals(1, server.getEncryptedLogons());
		// At least one request arrived encrypted; the exact number is not fixed.
		assertTrue(server.getEncryptedRequests() > 0);
	}

	@Test
	public void unknownMechanismGivesTheDriversCode()
	{
		try
		{
			// close runs only if the logon wrongly succeeds.
			DriverManager.getConnection(url() + ",LOGMECH=NOSUCH", "tester", "secret").close();
			fail("logon with an unknown mechanism succeeded");
		}
		catch (SQLException e)
		{
			assertEquals(1035, e.getErrorCode()); // TJ335
		}
	}

	@Test
	public void userValueInsideALibraryValueIsStillMerged() throws Exception
	{
		String user = "<Config><Mechanisms><Mechanism Name=\"TD1\"><MechQop Value=\"1\">QOP_AES</MechQop></Mechanism></Mechanisms></Config>";
		// The library configuration is loaded from the classpath, and the user XML is passed as a
		// second stream in UTF-8.
		Document merged = new TdgssParseXml(TdgssParseXml.class.getClassLoader().getResourceAsStream("TdgssLibraryConfigFile.xml"),
				new ByteArrayInputStream(user.getBytes("UTF-8"))).parse();
		// The first MechQop after the merge holds QOP_AES_128_GCM followed by the user's QOP_AES.
		assertEquals("QOP_AES_128_GCM QOP_AES", merged.getElementsByTagName("MechQop").item(0).getTextContent().trim());
	}
}
