package com.norsarel.teradata.jdbc.console;

import com.norsarel.teradata.URLParameters;
import com.norsarel.teradata.jdbc.PartitionConnection;
import com.norsarel.teradata.jdbc_4.LogonInformation;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A DBCCONS (console utility) partition session. Its statement is ConsoleStatement. After the
 * utility prompts, the next text goes back as a Data parcel; the prompt mode records that.
 */
public class ConsoleConnection extends PartitionConnection
{
	private boolean promptMode = false;

	public ConsoleConnection(String machineName, LogonInformation logonInformation, URLParameters urlParams)
			throws SQLException
	{
		super(machineName, logonInformation, urlParams);
	}

	public Statement createStatement() throws SQLException
	{
		abortIfClosed();
		return new ConsoleStatement(this);
	}

	public boolean getPromptMode()
	{
		return promptMode;
	}

	public void setPromptMode(boolean promptMode)
	{
		this.promptMode = promptMode;
	}
}
