package com.norsarel.teradata.jdbc_4.parcel;

import com.norsarel.teradata.jdbc_4.logging.Log;

//This class encapsulates Request Parcel with Indicator mode data
public class IndicRequestParcel extends RequestParcel
{
	public IndicRequestParcel (String charSet, Log log)
	{
		super(charSet, log);
		// Replaces the flavor set by the RequestParcel constructor with the indicator-mode flavor.
		this.setFlavor((short) 69);
	}
}
