package com.norsarel.teradata.jdbc_4.io;

/**
 * Names the factory that opens the network connections of sessions: TDNetworkFactory13.
 */
public class NetworkFactoryRegistry {

	private static final NetworkFactoryRegistry registry = new NetworkFactoryRegistry();

	private NetworkFactoryRegistry() {
	}

	public static NetworkFactoryRegistry getRegistry() {
		return registry;
	}

	public TDNetworkFactory getNetworkFactory() {
		return TDNetworkFactory13.getFactory();
	}
}
