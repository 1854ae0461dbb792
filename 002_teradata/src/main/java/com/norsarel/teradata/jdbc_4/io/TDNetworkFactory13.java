/*
 * Supplies one shared factory that builds TDNetworkIO1_3Impl objects, either connected by host
 * name and port or wrapped around streams the caller already has. getFactory creates the instance
 * lazily, locking on this class's own Class object, which is loaded by name.
 */
package com.norsarel.teradata.jdbc_4.io;

import com.norsarel.teradata.jdbc_4.logging.Log;
import com.norsarel.teradata.jdbc_4.util.JDBCException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class knows how to create network objects for 1.3
 */
public class TDNetworkFactory13 implements TDNetworkFactory {
    /**
     * Stays null until the first getFactory call.
     */
    private static TDNetworkFactory13 factory = null;
    static Class factoryClass;

    /**
     * Simple private constructor for this singleton class
     */
    private TDNetworkFactory13() {
    }

    /**
     * This method gets the one and only instance of this class.
     * 
     * @return TDNetworkFactory13
     */
    public static TDNetworkFactory13 getFactory() {
        if (factory == null) {

            if (factoryClass == null)
                factoryClass = loadClass("com.norsarel.teradata.jdbc_4.io.TDNetworkFactory13");
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (factoryClass) {
                if (factory == null) {
                    factory = new TDNetworkFactory13();
                }
            }
        }

        return (factory);
    }
    public TDNetworkIOIF createTDNetworkIOIF(String hostname, int port, Log log)
            throws JDBCException {
        // The constructor opens the socket, so connection failures arrive here as JDBCException.
        return new TDNetworkIO1_3Impl(hostname, port, log);
    }
    public TDNetworkIOIF createTDNetworkIOIF(OutputStream os1, InputStream is1, Log log)
            throws JDBCException {
        // No socket is made, so address and port getters on the result return null or 0.
        return new TDNetworkIO1_3Impl(os1, is1, log);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // A missing class is rethrown as an Error carrying the original message, so callers
            // need not catch a checked exception.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
