/*
 * Holds, for one connection, the URL parameters and three facts about the database release: LOB
 * support, large DECIMAL and BIGINT support, and the version string. Only the URL parameters can
 * be replaced after construction.
 */
package com.norsarel.teradata;

/**
 * The connection settings the statement classes need: the URL parameters and what the database
 * release supports.
 */
public class ConnectionOptions
{
	private URLParameters urlParams;
	private boolean lobSupported;
	private boolean largeDecimalAndBigIntSupported;
	private String teraVersion;

	public ConnectionOptions(URLParameters urlParams, boolean lobSupported,
			boolean largeDecimalAndBigIntSupported, String teraVersion)
	{
		this.urlParams = urlParams;
		this.lobSupported = lobSupported;
		this.largeDecimalAndBigIntSupported = largeDecimalAndBigIntSupported;
		this.teraVersion = teraVersion;
	}

	public URLParameters getURLParams()
	{
		return urlParams;
	}

	/**
	 * Replaces the parameters in place, so every holder of this object sees the new values;
	 * TeraResultSet, for one, reads the Java encoding from here on each call.
	 */
	public void setURLParams(URLParameters urlParams)
	{
		this.urlParams = urlParams;
	}

	public boolean isLobSupported()
	{
		return lobSupported;
	}

	public boolean isLargeDecimalAndBigIntSupported()
	{
		return largeDecimalAndBigIntSupported;
	}

	public String getTeraVersion()
	{
		return teraVersion;
	}
}
