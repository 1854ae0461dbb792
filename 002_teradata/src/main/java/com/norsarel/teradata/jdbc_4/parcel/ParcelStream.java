package com.norsarel.teradata.jdbc_4.parcel;

/**
 * The undecoded bytes of one parcel. Nothing builds one yet: TDPacket.nextParcelStream and
 * ParcelFactory.makeParcel return null.
 */
public class ParcelStream
{
}
