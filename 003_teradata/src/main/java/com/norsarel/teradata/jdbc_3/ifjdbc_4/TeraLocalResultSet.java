package com.norsarel.teradata.jdbc_3.ifjdbc_4;

import com.norsarel.teradata.TeraResultSet;
import com.norsarel.teradata.TeraStatement;

/**
 * The result set the local statements, the metadata queries and the monitor and console
 * statements hand out: a TeraResultSet over a result set of the engine.
 */
public class TeraLocalResultSet extends TeraResultSet
{
	public TeraLocalResultSet()
	{
	}

	public void setResultSet(com.norsarel.teradata.jdbc_4.ResultSet resultSet)
	{
		this.resultSet = resultSet;
	}

	public com.norsarel.teradata.jdbc_4.ResultSet getResultSet()
	{
		return resultSet;
	}

	public void setTeraStatement(TeraStatement teraStatement)
	{
		this.teraStatement = teraStatement;
	}
}
