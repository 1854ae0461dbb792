/*
 * Runs logon as two state chains under the io lock: GenericInitDBConfigState first, then
 * GenericAssignState. Between them, the authentication mechanism is chosen from what the first
 * chain stored on the connection. An explicit logmech name wins; failing that, the client default
 * is used when the server lists mechanisms; with neither, the server's default is taken. A chosen
 * mechanism must appear in the server's list, or logon fails with a message naming each server
 * mechanism.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.AuthMechanism;
import com.norsarel.teradata.ErrorMessage;
import com.norsarel.teradata.jdbc_4.LogonInformation;
import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.ErrorFactory;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.ietf.jgss.Oid;

public class GenericLogonController extends GenericStateController {
	// Nonfinal attributes.

	private LogonInformation logon;

	// Attributes.

	static final String LINE_SEP = System.getProperty("line.separator");

	/**
	 * The constructor requires: @param logon the logon information.
	 * @param genericTdatCon connection that owns this controller
	 */

	public GenericLogonController(LogonInformation logon, GenericTeradataConnection genericTdatCon)
			throws JDBCException {
		super(genericTdatCon);
		this.logon = logon;
	}

	public void run() throws SQLException {
		TDParcelState state = null;

		synchronized (io) {
			try {
			state = new GenericInitDBConfigState(this, log);
			while (state != null) {
				state = state.action();
			}

			String authMechName = genericTdatCon.getlogmech();

			Oid clientDefaultMech = GenericTeraEncrypt.getClientDefaultMech(log);
			// In this branch a null authMechName implies a non-null client default, so
			// newAuthMethod is null only when the server sent no mechanisms and the comparison
			// below is skipped.
			if (authMechName != null || clientDefaultMech != null) {

				Oid newAuthMethod;

				if (authMechName == null) {
					if (genericTdatCon.serverHasAuthMechs()) {
						newAuthMethod = clientDefaultMech;
					} else {
						newAuthMethod = null;
						genericTdatCon.setAuthMethod(null);
					}
					if (clientDefaultMech != null) {
						genericTdatCon.setUsingClientDefaultMech(true);
					}
				} else {
					// An unknown name fails at once with TJ335, before the server's list is
					// checked.
					newAuthMethod = GenericTeraEncrypt.getOidForName(authMechName);
					if (newAuthMethod == null) {
						throw ErrorFactory.makeDriverJDBCException("TJ335", authMechName);
					}
				}

				if (genericTdatCon.serverHasAuthMechs()) {
					AuthMechanism authMech;
					Iterator<AuthMechanism> iter;

					ArrayList<AuthMechanism> authMechs = 
							genericTdatCon.getServerAuthMechs();
					boolean found = false;
					iter = authMechs.iterator();
					while (iter.hasNext()) {
						authMech = iter.next();
						// Example: if logmech names a mechanism the server did not report, no OID
						// matches, found stays false, and TJ341 lists one line per server
						// mechanism.
						if (newAuthMethod.equals(authMech.getOid())) {
							found = true;
							genericTdatCon.setAuthMethod(
										new AuthMechanism(newAuthMethod));
							break;
						}
					}
					if (!found) {
						StringBuffer sb = new StringBuffer(1000);
						sb.append(LINE_SEP);
						sb.append(ErrorMessage.Format1(
								ErrorMessage.messages.getString("TJ340"),
								authMechName));
						sb.append(LINE_SEP);
						sb.append(ErrorMessage.messages.getString("TJ337"));
						iter = authMechs.iterator();
						while (iter.hasNext()) {
							authMech = iter.next();
							sb.append(LINE_SEP);
							sb.append(authMech.getUserName());
							sb.append("  ");
							sb.append(authMech.getName());
						}
						throw ErrorFactory.makeDriverJDBCException("TJ341",
								new String(sb));
					}
				}
			} else {
				if (genericTdatCon.serverHasAuthMechs()) {
					// With neither a logmech nor a client default, a server that lists mechanisms
					// must also have flagged a default, or TJ333 is thrown.
					if (genericTdatCon.getServerDefaultAuthMethodOid() == null) {
						throw ErrorFactory.makeDriverJDBCException("TJ333", authMechName);
					}
					genericTdatCon.setAuthMethod(
								new AuthMechanism(
										genericTdatCon.getServerDefaultAuthMethodOid()));
				}
			}

			// Runs only after the mechanism is settled, so the second chain sees the
			// authentication method set above.
			state = new GenericAssignState(this, log);
			while (state != null) {
				state = state.action();
			}

			} finally {
				// Returned whether or not the state chains complete without exception.
				genericTdatCon.returnPacket(packet);
			}
		} // end synch
	}

	/**
	 * @return the logon information
	 */

	public LogonInformation getLogon() {
		return logon;
	}

	/**
	 * Replaces the logon information.
	 */

	public void setLogon(LogonInformation newLogon) {
		logon = newLogon;
	}
}
