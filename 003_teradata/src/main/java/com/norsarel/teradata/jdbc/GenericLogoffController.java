/*
 * Drives logoff by starting at GenericLogOffState and calling action on each returned state until
 * one returns null, holding the io lock throughout.
 */
package com.norsarel.teradata.jdbc;

import com.norsarel.teradata.jdbc_4.statemachine.TDParcelState;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.sql.SQLException;

public class GenericLogoffController extends GenericStateController
{
    public GenericLogoffController(GenericTeradataConnection genericTdatCon) throws JDBCException
    {
		super(genericTdatCon);
	}
	
    public void run() throws SQLException
    {
		TDParcelState state = new GenericLogOffState(this, log);

		// Any other code synchronized on this io object cannot interleave its packets with the
		// logoff exchange.
		synchronized (io)
		{
          try
          {
            while (state != null)
            {
				try {
					state = state.action();
				} catch (JDBCException e) {
					throw e;
				}
			}
          }
          finally
          {
			// Reached on success and on exception alike, so the packet is always given back.
			genericTdatCon.returnPacket(packet);
          }
		}  // end synch
	}
}
