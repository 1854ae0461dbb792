package com.norsarel.teradata;

/**
 * Communication object of the type 3 (gateway) driver. The gateway is not part of this driver;
 * the type only remains as the argument of TeraPreparedStatement's gateway constructor.
 */
public class ComSvcs
{
}
