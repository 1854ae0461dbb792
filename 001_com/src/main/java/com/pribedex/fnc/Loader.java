/*
 * Loads classes and resources straight out of jar files for named jar sets, and keeps each set's
 * loader and defined classes in static maps shared by all threads. SetCPJars or SetClassPath must
 * run first: they record the classpath under a key of joined local jar names and map each jar's
 * local name plus a thread suffix to that key. loadClass then follows jar to JarPath key to
 * Loaders entry, rebuilding the loader from Paths if it was evicted, and the jarLoader reads,
 * defines, links and caches the class. checkClass and checkMethod use the same loaders to check a
 * routine's entry point, and the static log machinery sends System.out and System.err to a log
 * file while any thread has debugging on.
 */
package com.pribedex.fnc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Loader extends ClassLoader
{
    /**
     * Evicting beyond this cap drops a loader and its cached classes: 1000 entries when
     * JServer.on_hybrid is true, otherwise 5000. The same value is the map's initial capacity.
     */
    private static final int MAX_ENTRIES = 1000*(JServer.on_hybrid? 1: 5);

    /**
     * Because the map is in access order, each get moves that key to the newest end. After each
     * put, removeEldestEntry drops the least recently read loader once size passes MAX_ENTRIES;
     * with a cap of 1000, the 1001st distinct key evicts the oldest one.
     */
    private static class BoundHashMap extends LinkedHashMap<String,jarLoader>
    {
        static final long serialVersionUID = 1;

        /**
         * The third argument true selects access order rather than insertion order, which is what
         * makes the eviction least-recently-used.
         */
        public BoundHashMap() { super(MAX_ENTRIES, 0.75f, true); }
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            boolean removed;

            // Only one entry can be over the cap per put, so removing the single eldest keeps size
            // at MAX_ENTRIES.
            removed = (size() > MAX_ENTRIES);
            if (debug && removed) log("BoundHashMap removing: " + eldest.getKey());
            return (removed);
        }
    }

    /**
     * Key is the joined local jar name list, such as "a;b", and the value is the loader for that
     * classpath. An evicted entry is rebuilt by loadClass from Paths.
     */
    private static AbstractMap<String,jarLoader> Loaders = new BoundHashMap();
    /**
     * Maps a jar's local name plus thread suffix to the Loaders and Paths key of the jar set that
     * holds it. The JDBC driver jar is stored under its bare local name and maps to itself.
     */
    private static AbstractMap<String,String> JarPath = new HashMap();
    /**
     * Loaders key to the full ';'-separated classpath. It is not bounded, so it outlives Loaders
     * evictions and lets loadClass recreate a loader.
     */
    private static AbstractMap<String,String> Paths = new HashMap();

    /**
     * Full path of the JDBC driver jar from SetJDBCdirect. A jarLoader built for exactly this path
     * skips preloading, resolveClass sends lookups in a jar ending with it through loadClass, and
     * SetClassPath appends it when the JDBC flag is set.
     */
    private static String jdbcPath = null;
    public static boolean jdbcFlg = false;

    /**
     * Cleared by the first Loader constructor after it loads the native library; every jarLoader
     * construction also runs that constructor.
     */
    public static boolean loadjil = true;
    public static boolean javaPtest = false;
    public static String Separator = System.getProperty("file.separator");

    /**
     * Inner, non-static subclass, so each instance needs an enclosing Loader and also runs
     * Loader's constructor. It owns one classpath and a cache of the classes it has defined, so
     * classes from different jar sets stay in separate loaders.
     */
    private class jarLoader extends Loader
    {
        String dbsJar = null;
        String dbsJarPath = null;
        /**
         * Entries of dbsJarPath split on ';'. Jars[0] is the preferred jar for lookups and is the
         * jar getJarName and CleanUpOldJars read.
         */
        String[] Jars = null;

        /**
         * Holds the manifest most recently read by readClass while defining a package.
         */
        Manifest manifest=null;

        /**
         * Class name to defined class. resolveClass checks it first, so each name is read from a
         * jar and defined once per loader.
         */
        private AbstractMap<String,Class> Classes = new HashMap();

        //Constructor
        public jarLoader(String name, String Path)
        {
            dbsJar = name;
            dbsJarPath = Path;
  
            if (dbsJarPath != null)
            {
                // For example "/d/a_1.jar;/d/b_2.jar" yields two entries searched in that order.
                Jars = dbsJarPath.split(";");
  
                if (debug)
                {
                    log("Loader " + name + " jars:");
                    for (int i = 0; i < Jars.length; i++)
                        log(Jars[i]);
                }
            }

            // preload base classes unless this is the JDBC driver loader or a javaPtest run
            if ((dbsJarPath == null || ! dbsJarPath.equals(jdbcPath)) && (! javaPtest))
            {
                // The three base classes are read from javFncPath, which SetJavFncPath must have
                // set first; when it is null readClass throws ClassNotFoundException, which is
                // only logged. Putting them in Classes makes later resolveClass calls in this
                // loader return these copies.
                try 
                { 
                    // Preload base classes 
                    Class tbl = readClass("com.pribedex.fnc.Tbl", javFncPath); 
                    Class phs = readClass("com.pribedex.fnc.Phase", javFncPath); 
                    Class ctx = readClass("com.pribedex.fnc.Context", javFncPath); 

                    Classes.put("com.pribedex.fnc.Tbl", tbl); 
                    Classes.put("com.pribedex.fnc.Phase", phs); 
                    Classes.put("com.pribedex.fnc.Context", ctx); 
                } catch (Exception e)
                { 
                    log (e); 
                } 
            } 
        }
        /**
         * Finds the first jar in Jars that holds the resource and returns a jar: URL into it. For
         * res "msg/Text.properties" found in "/d/lib_3.jar" the result is
         * "jar:file:/d/lib_3.jar!/msg/Text.properties". A miss or any exception gives null.
         */
        @Override 
        public URL getResource(String res) 
        {
            if (debug) log("***** Resource bundle****" + res);

            try
            {
                int nroftries = 0;
                // The index where the loop stops names the matching jar; reaching Jars.length
                // means no jar matched.
                for (nroftries = 0; nroftries < Jars.length; nroftries++){
                	boolean findResource = findResourceJar(res, Jars[nroftries]);
                	if (findResource) break;
                }
          
                String buf;
                if (nroftries == Jars.length)
                {
                    if (debug)
                    	log("Can't find the jar having " + res);
                    return null;
                }
              
                buf = "jar:file:" + Jars[nroftries] + "!/" + res;
                URL u = new URL(buf);

                if (debug) log("***** Returning Resource bundle****" + buf);

                return u;
            }catch(MalformedURLException me)
            {
                if (debug)
                    log(me);
                return null;
            }catch(Exception e)
            {
                if (debug)
                    log(e);
                return null;
            }
        }
        
        /**
         * Walks the jar's entries in stream order and compares each name with the requested one
         * after both go through formatClassName. An IOException, a null jar or a null resource
         * gives false.
         */
        private boolean findResourceJar(String res, String jar) throws IOException {

        	if ((jar == null) || (res == null))
        		return false;

    		try 
    		{
    			// constructing  a ZipInputStream
    			ZipFile file = new ZipFile(jar);

    			ZipInputStream zipfile = new ZipInputStream(new BufferedInputStream(

    				new FileInputStream(file.getName())));

    			if (zipfile == null)
    				return false;


    			ZipEntry entry = null;
    			boolean searching = true;
    			String actLocalName;
    			// Normalising both sides lets "a/b/C.class", "a.b.C" and "a/b/C" all compare
    			// equal, and likewise for a ".properties" suffix.
    			String expLocalName = formatClassName(res);

    			if (debug) log("Finding: " + expLocalName) ;
    			while (searching)
    			{

    				entry = zipfile.getNextEntry();
    				if (entry==null) {
    					zipfile.close();
    					file.close();
    					return false;
    				}				
    				actLocalName = formatClassName(entry.getName());

    				if (actLocalName.equals(expLocalName))
    				{
    					if (debug) log("Found " + actLocalName);
    					zipfile.close();
    					file.close();
    					return true;
    				}
    				if (debug) log("Skipping " + actLocalName + ", " + entry.getName() );
    			} // while searching
    		} catch (IOException e)
    		{
    			return false;
    		}  // try-catch
    		return false;
    	}
        
        /**
         * Returns the first jar of the classpath, or null when no classpath was given.
         */
        public String getJarName()
        {
            if(Jars != null && Jars[0] != null)
            {
                if (debug) 
                    log("getJarName: " + Jars[0]);

                return Jars[0];
            }

            return null;
        }

        /**
         * Delegates first to the system class loader and falls back to resolveClass with no jar
         * hint, so the search starts at Jars[0]. A "jar_file_is_missing" message is passed on
         * unchanged, and every other failure becomes "<name>: not found".
         */
        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException
        {
            Class cl = null;

            // The saved value is written back on every return and throw path below, since debug is
            // a static flag.
            boolean sav_debug = debug;
            // && binds tighter than ||. The test reads (debug and a non-fnc com.norsarel.teradata
            // class) or (debug and a non-fnc com.pribedex class). debug is static, so every thread
            // sees this suppression until each exit path restores it.
            if (sav_debug && name.startsWith("com.norsarel.teradata") && (! name.startsWith("com.norsarel.teradata.fnc")) 
                || sav_debug && name.startsWith("com.pribedex") && (! name.startsWith("com.pribedex.fnc")) )
            {
                debug = false;
            }  
            if (debug)
                log("Basic ClassForName: " + name);
  
            try
            {
                // A name not found on the system path throws ClassNotFoundException, which moves
                // control to the jar search in the catch block.
                cl = super.findSystemClass(name);
  
                if (cl == null) {
                    if (debug)
                        log("J101 Unexpected.");
                    throw new ClassNotFoundException(name + ": not found"); 
                }
                   
                debug = sav_debug;
  
                return (cl);
            } catch (ClassNotFoundException nf)
            {
                try
                {
                    cl = resolveClass(name, null);
                    if (cl == null)
                        throw new ClassNotFoundException(name + ": not found"); 
                } catch(ClassNotFoundException cnf)
                {
                    debug = sav_debug;
                    // resolveClass reports a ZipException with this message; keeping it apart lets
                    // loadClass tell an unreadable jar from a missing class.
                    if (cnf.getMessage().startsWith("jar_file_is_missing"))
                    {
                        throw new ClassNotFoundException("jar_file_is_missing");
                    }
                    throw new ClassNotFoundException(name + ": not found"); 
                }
            }

            // Reached only after resolveClass returned a non-null class from inside the catch
            // block.
            if (cl != null)
            {
                if (debug)
                      log("Found class");
            }
            debug = sav_debug;
            return (cl);
        }

        /**
         * Reads the entry's uncompressed size through JarFile, which uses the central directory,
         * because an entry from ZipInputStream can report -1 when its size is stored after the
         * data. The cast check rejects sizes above the int range: 3,000,000,000 turns negative and
         * no longer equals the long value. A size of -1 passes and readClass then rejects it with
         * its len < 1 test.
         */
        private int getSize( String name, String jar) throws IOException
        {
            if (jar == null)
                throw new IOException (name + ": name error");

            JarFile jr = new JarFile( jar);
  
            if (jr == null)
                throw new IOException (name + ": open error");
 
            ZipEntry entry = jr.getEntry( name);
  
            if (entry == null) {
                jr.close();
                if (debug)
                    log ("No Entry: " + name);
                throw new IOException (name + ": entry error");
            }  
  
            int len = (int) entry.getSize();
  
            if (len != entry.getSize()) {
                jr.close();
                throw new IOException (name + ": size error");
            }
  
            jr.close();
  
            if (debug)
                log("size of class = " + len);
  
            return(len);
        }

        /**
         * Synchronized on this jarLoader, so one thread at a time defines classes through it. It
         * scans the jar for the entry whose normalised name matches, sizes it, reads its bytes
         * from the stream, defines the class unless this loader already has it, and defines the
         * package from the manifest. A missing entry returns null so resolveClass can try the next
         * jar; a null jar or a size below 1 throws ClassNotFoundException.
         */
        private synchronized Class readClass(String name, String jar) throws ClassNotFoundException, IOException
        {
            // constructing  a ZipInputStream

            int len = 0;
            byte[] data = null;
 
            if (jar == null) {
                throw new ClassNotFoundException(name + ": not found"); 
            }
 
            ZipFile file = new ZipFile(jar);
 
            if (file == null) {
                throw new ClassNotFoundException(name + ": not found"); 
            }

            ZipInputStream zipfile = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(file.getName())));
  
            if (zipfile == null) {
                file.close();
                throw new ClassNotFoundException(name + ": not found"); 
            }
  
            ZipEntry entry = null;
            boolean searching = true;
            String actLocalName;
            // Normalised so a request for "a.b.C" matches the entry "a/b/C.class".
            String expLocalName = formatClassName(name);
 
            while (searching)
            {
  
               entry = zipfile.getNextEntry();
               if (entry == null) {

                   zipfile.close();
                   file.close();
                   return null;
               }
              
               actLocalName = formatClassName(entry.getName() );
  
               if (debug) log("Entry " + actLocalName);

               if (actLocalName.equals(expLocalName))
               {
                   // Stopping here leaves the ZipInputStream positioned at the start of this
                   // entry's data, which the read loop below depends on.
                   searching = false;
                   if (debug) log("Found it " + actLocalName + ", " + entry.getName() );
                	
                   len = getSize( entry.getName(), jar);
            	
                   if (len < 1) {
                       zipfile.close();
                       file.close();
                       throw new ClassNotFoundException(name + ": not found"); 
                   }
               
                   data = new byte[len];
                }
                else 
                {
                	if (debug) log("Skipping " + actLocalName + ", " + entry.getName() );
                }
            }  // while searching
  
        // Now get the data
            if (!searching && (len != 0))
            {
                int locallen = 0;
                int accumlen = 0;
                int numbtyes = 0;

                // read may return fewer bytes than asked for, so the loop adds up partial reads
                // until len bytes arrive or the entry ends with -1. For len 5000, reads of 4096
                // and then 904 fill the buffer.
                while (((len - accumlen) > 0)
                   && ((locallen = zipfile.read(data, accumlen, (len - accumlen))) != -1))
                {
                   // populate data
                   accumlen = accumlen + locallen;
                }

                if (debug) 
                   log("Loading class: " + formatClassName(name) + " size=" + accumlen);

                Class cl = null;
                try {
                    // defineClass rejects a second definition of the same name in one loader, so
                    // an already loaded class is returned as is.
                    cl = findLoadedClass(formatClassName(name));
                    if (cl == null) {
                        cl = super.defineClass(formatClassName(name), data, 0, len);
                    }
                } catch (ClassFormatError cl_e)
                {
                    if (debug)
                        log("Define Error: " + cl_e.getMessage());
                    // A define failure prints its trace and yields null, so the caller moves on to
                    // other jars.
                    cl_e.printStackTrace();
                    cl = null;
                } catch (Exception cl_e)
                {
                    if (debug)
                        log("Define Error: " + cl_e.getMessage());
                    cl_e.printStackTrace();
                    cl = null;
                }

                // getPackage is null until a package has been defined for this loader, so the
                // manifest is read only for the first class of each package.
                if (cl != null && cl.getPackage() == null)
                {
                    int len_pkgname = 0;
                    int dot =  formatClassName(name).lastIndexOf(".");
                    // A class in the default package has no package to define and is returned at
                    // once.
                    if ( dot <  1)
                    {
                        return cl;
                    }

                    String pkgname = formatClassName(name).substring(0, dot);
                    if (debug) log ("package name: " + pkgname);
  
  
                    // The manifest is read from a fresh JarInputStream over the whole jar, and its
                    // Specification and Implementation title, version and vendor become the
                    // package's attributes. The seal base is null, so the package is not sealed.
                    FileInputStream fis = new FileInputStream( jar);
                    JarInputStream  jin = new JarInputStream(fis);
                    
                    
                    manifest = jin.getManifest();
                    jin.close();
                    if (manifest != null)
                    {
                        if (debug) log ("Checking Manifest");
                        Attributes attrib = manifest.getMainAttributes();
                        if (attrib != null)
                        {
                            if (debug) log("Got manifest attributes.");
                            String value = attrib.getValue(Attributes.Name.SPECIFICATION_TITLE);
                            if (debug) log("Specification-Title: " + value);
                               definePackage(pkgname,
                                          value,
                                          attrib.getValue(Attributes.Name.SPECIFICATION_VERSION),
                                          attrib.getValue(Attributes.Name.SPECIFICATION_VENDOR),
                                          attrib.getValue(Attributes.Name.IMPLEMENTATION_TITLE),
                                          attrib.getValue(Attributes.Name.IMPLEMENTATION_VERSION),
                                          attrib.getValue(Attributes.Name.IMPLEMENTATION_VENDOR),
                                          null);
                        }
                    }
                }

                zipfile.close();
                file.close();
                return cl;
            }
            else
            {
                zipfile.close();
                file.close();
                return null;
            }
        }

        /**
         * Overloads ClassLoader.resolveClass(Class) with a name and an optional jar hint. Order:
         * the Classes cache, then the preferred jar, then every other jar in Jars order, each jar
         * ending with jdbcPath going through Loader.loadClass so the shared JDBC driver loader
         * defines those classes. The found class is linked and cached. A ZipException becomes
         * "jar_file_is_missing"; any other IOException returns null.
         */
        protected Class resolveClass(String name, String jar) throws ClassNotFoundException
        {
            Class cls;

            try
            {
                cls = null;
                if (debug)
                {
                    log("resolveClass: " + name);
                    log("resolveClass: " + dbsJarPath);
                    log("resolveClass: " + jar);
                }

                if(Classes.containsKey(name)) 
                { 
                    if (debug) 
                        log("Returning loaded class.");
                    return Classes.get(name);
                } else if (debug)
                {
                    log("New Class: " + name);
                }

                String lclJarPath = null;
                if (jar != null)
                {
                  // endsWith lets the hint be a full path or just its tail: a hint of "x_2.jar"
                  // selects "/d/x_2.jar".
                  for (int i = 0; i < Jars.length; i++)
                  {
                     if (Jars[i].endsWith(jar))
                     {
                        lclJarPath = Jars[i];
                        break;
                     }
                   }
                }
                if (lclJarPath == null)
                {
                  // With no hint, or a hint matching no entry, the search starts from the first
                  // jar.
                  lclJarPath = Jars[0];
                }

                if (debug) log(name + " 1@ " + lclJarPath);
                
                cls = readClass(name, lclJarPath);
                if (cls == null)
                {
                  for (int i = 0; i < Jars.length; i++)
                  {
                     // The preferred jar was already searched, and once a class is found the loop
                     // breaks.
                     if ((cls == null) && (! Jars[i].equals(lclJarPath)))
                     {
                       if (debug) log(name + " 2@ " + Jars[i]);
                       if (jdbcPath == null || (! Jars[i].endsWith(jdbcPath)))
                       {
                         cls =  readClass(name, Jars[i]);
                       } else
                       {
                         cls = super.loadClass(name, Jars[i]);
                       }
                       if (cls != null)
                       {
                         break;
                       }
                     }
                  }
               }
  
               if (cls == null)
               {
                   /* If we still can't find the class, report it as not found */
                   throw new ClassNotFoundException(name + " not found");
               }
  
               if (debug) 
                   log("define complete");
  
               // Links the class through ClassLoader.resolveClass before it is cached.
               super.resolveClass(cls);
  
               if (debug) 
                   log("Load complete");

               Classes.put(name, cls);
               return(cls);
            }
            catch (IOException e)
            {
                // Detected by the exception's class name prefix in toString; findClass and
                // loadClass both pass this message on unchanged.
                if(e.toString().startsWith("java.util.zip.ZipException"))
                {
                    throw new ClassNotFoundException("jar_file_is_missing");
                }
                else
                {
                    if (debug)
                        log("IOException: Class Not Found");
                    return null;
                }
            }
        }
    }

    /**
     * Turns a path-style entry name into a dotted name without its file suffix: "com/x/Y.class"
     * becomes "com.x.Y" and "msg/Text.properties" becomes "msg.Text". A name of five or fewer
     * characters only has its slashes replaced.
     */
    private static String formatClassName(String className)
    {
        String rslt;

        rslt = className.replace('/', '.');
  
      // Remove .class ending (or .properties)
        if (rslt.length() > 5) {
            if (rslt.substring(rslt.length() - 6).equals(".class")) {
                rslt = rslt.substring(0, rslt.length()-6);
            } else if (rslt.length() > 10) { 
                if (rslt.substring(rslt.length() - 11).equals(".properties")) {
                    rslt = rslt.substring(0, rslt.length()-11);
                }
            }
        }
        return rslt;
    }
  
    /* if the jar being loaded is the same as the jdbc driver, it is returned
       unchanged
    */
    private synchronized String checkJarVersion(String jarName, String jar, String classpath) throws ClassNotFoundException
    {
        // Compares local names, so any version of the JDBC driver jar is returned without touching
        // Loaders.
        if ((jar != null) && (jdbcPath != null) && (getLocalJarName(jar).equals(getLocalJarName(jdbcPath))))
            return jar;

        synchronized (Loader.class) {
        if (Loaders.containsKey(jarName)) 
        { 
            jarLoader loader = Loaders.get(jarName);
            if (debug)
                log("got loader: " + jarName);

            String lclJarPath = loader.getJarName();
            // A loader whose first jar has a different local name serves another jar set and is
            // left alone.
            if ((lclJarPath != null) && (jar != null) && (!getLocalJarName(lclJarPath).equals(getLocalJarName(jar))))
                return jar;

            // The numeric suffix decides: a loader built on "/d/lib_3.jar" is replaced when jar is
            // "/d/lib_4.jar", since 3 < 4. A changed classpath also replaces the loader even when
            // the version is not higher.
            if (getJarVersion( lclJarPath) < getJarVersion( jar) ) {
                if (debug)
                    log("Loader replacement");
                Loaders.remove(jarName);

                 // remove from HashMap before calling gc().
                System.gc();

                loader = new jarLoader(jarName, classpath);
                Loaders.put(jarName, loader);
            } else if ((classpath != null) && (!classpath.equals(loader.dbsJarPath))) {
                loader = new jarLoader(jarName, classpath);
                Loaders.put(jarName, loader);
            }
        } else if (debug)
            log("NO loader");
        }

        return jar;
    }
  
    /**
     * Parses the number after the last '_' in the file name between the last separator and ".jar":
     * "/d/lib_12.jar" gives "lib_12" and then 12. A null jar or a name with no '_' gives 0. The
     * jar must contain ".jar" and the suffix must be digits, or substring or parseInt throws.
     */
    private static int getJarVersion(String jar) throws ClassNotFoundException
    {
        if(jar == null) return 0;

        if (debug) 
            log("getJarVersion: " + jar);

        int start = jar.lastIndexOf(Separator);
        int end = jar.lastIndexOf(".jar");
        String jarName = jar.substring(start + 1, end);// assume jar file with name in format jarName_number.jar

        start = jarName.lastIndexOf("_");
        if (start < 0) // no numbers at the end of jar name
        {
            if (debug)
                log("*** Invalid Jar name encountered. ***");

            return 0;
        }

        String number = jarName.substring(start + 1);
        if (debug)
            log("Version=" + number);

        int ver = Integer.parseInt(number);
        if (debug)
            log("Version=" + ver);

        return ver;
    }

    /**
     * Reduces a jar path to its base name without ".jar" and, except on hybrid, without the last
     * "_" suffix: "/d/lib_12.jar" gives "lib", or "lib_12" when JServer.on_hybrid is true. A path
     * without ".jar" returns null. A name with no '_' is returned whole.
     */
    private static String getLocalJarName( String jar) throws ClassNotFoundException
    {
        if (debug) 
            log("getLocalJarName: " + jar);

        String localJarName;
        // lastIndexOf returns -1 when there is no separator, so the +1 makes a bare file name
        // start at index 0.
        int start = jar.lastIndexOf(Separator) + 1;
        if (start < 0)
        { 
            if (debug) 
                log("Bad jarname separator");
            return null;
        }
        int end = jar.lastIndexOf(".jar");
        if (end < 0)
        { 
            if (debug) 
                log("Bad jarname suffiix");
            return null;
        }
        localJarName = jar.substring(start, end);
        int start_number = localJarName.lastIndexOf("_");
        if (start_number < 0)
        {
            // exclude log message on terajdbc4 jarname
            if (! jar.endsWith("terajdbc4.jar"))
                log("*** Invalid Jar name encountered. ***");
            return (localJarName);
        }
        if (JServer.on_hybrid) // all local name for a java routine is the same
        {
            return (localJarName);
        }
        localJarName = localJarName.substring(0, start_number); 

        if (debug) log("localJarName=" + localJarName);

        return (localJarName);
    }

    /**
     * Joins the jars into a classpath "j0;j1" and a key "l0;l1" of their local names, maps each
     * jar's local name plus threadID to that key in JarPath, then registers the classpath through
     * SetClassPath. For {"/d/a_1.jar","/d/b_2.jar"} with an empty threadID, JarPath gets "a" and
     * "b" mapped to "a;b". jars must have at least one element, and threadID has to match what
     * getThreadID returns for loadClass to find these keys.
     */
    protected static synchronized void SetCPJars(String[] jars, boolean dbflg, String threadID) throws Exception
    {
        String jar;
        String localjarName;
        int i;
        String classpath;

        classpath = jars[0];
        localjarName = getLocalJarName(jars[0]);
        for (i = 1; i < jars.length; i++)
        {
            classpath = classpath + ";" + jars[i];
            localjarName = localjarName + ";" + getLocalJarName(jars[i]);
        }

        jar = "";
        for (i = 0; i < jars.length; i++)
        {
            String JarKey;
            JarKey = getLocalJarName(jars[i]) + threadID;
            if ((!JarPath.containsKey(JarKey)) || (!JarPath.get(JarKey).equals(localjarName)))
            {
                JarPath.put(JarKey, localjarName);
            }
        }

        SetClassPath(localjarName, classpath, dbflg);
    }
  
    protected static synchronized void SetClassPath(String jar, String classpath) throws Exception
    {
        SetClassPath(jar, classpath, jdbcFlg);
    }

    /**
     * With flg set, every jar except the JDBC driver jar gets ";"+jdbcPath appended, so
     * SetJDBCdirect must run before, since concat needs a non-null argument. A missing key or a
     * changed classpath creates a new loader, which discards the old loader's cached classes.
     * Exceptions are logged with a timestamp and rethrown.
     */
    protected static synchronized void SetClassPath(String jar, String classpath, boolean flg) throws Exception
    {
        try
        { 
            // only the jdbc jar does not get the jdbcdirect jar lib appended to its classpath.
            if ( debug ) log("SetClassPath: " + jar);
            // check class loader is already initialized or not
            jarLoader loader = null; 

            if (flg && (! jar.equals("terajdbc4.jar")))
            {
                classpath= classpath.concat(";").concat(jdbcPath);
            }

            if (jar.equals("terajdbc4.jar"))
            {
                // The driver jar maps to its own local name in JarPath, matching the thread-free
                // lookup in loadClass.
                jar = getLocalJarName("terajdbc4.jar");
                if (!JarPath.containsKey(jar))
                {
                    JarPath.put(jar, jar);
                }
            } 

            // Check whether need to create new loader for preload classloader system.
            if (!Loaders.containsKey(jar) || !Loaders.get(jar).dbsJarPath.equals(classpath))
            { 
                // jarLoader is an inner class, so a Loader instance is created only to enclose it;
                // its constructor runs too.
                loader = (new Loader()).new jarLoader(jar, classpath);
                Loaders.put(jar, loader);
            }

            // Record the classpath for this jar.
            if (!Paths.containsKey(jar) || !Paths.get(jar).equals(classpath))
            {
                Paths.put(jar, classpath);
            }
            
            if ( debug ) { 
                log("SetClassPath complete."); 
                log("");
            }
        } catch (Exception ex)
        {
            if (debug)
            {
                log("===SetClassPath Exception===");
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = formatter.format(date);
                log("===" + str + "===");
                log(ex);
                log("===SetClassPath Exception===");
            }
            throw ex;
        }
    }

    /**
     * An empty or null classpath builds a one-off loader for just this jar that is not stored in
     * Loaders. Otherwise the classpath is registered through SetClassPath with the current jdbcFlg
     * and the cached loader is used. The jar is passed as the hint so the search starts with it.
     */
    protected synchronized Class checkClass(String name, String jar, String classpath) throws ClassNotFoundException, Exception
    {
        Class cl;
        String localJarName;
        jarLoader loader;

        if(debug)
            System.err.println("checkClass: " + name + " in " + jar );

        localJarName = getLocalJarName( jar);

        if (debug)
            System.err.println("localJarName: " + localJarName);

        if (classpath == null || classpath.length() == 0) {
            loader = new jarLoader(localJarName, jar);
        }
        else {
            SetClassPath(localJarName, classpath);
            synchronized (Loader.class) { loader = Loaders.get(localJarName); }
        }

        if(debug) System.err.println("Loader found: " + localJarName);

        cl = loader.resolveClass(name, jar);

        return( cl);
    }
  
    /**
     * The boolean is ignored; the call goes to the two-argument form.
     */
    protected synchronized Class loadClass(String className, String jar, boolean bool) throws ClassNotFoundException
    {
        return loadClass(className, jar);
    }

    /**
     * Goes from jar to local name, to the JarPath key for the current thread (bare for the JDBC
     * driver jar), to the loader in Loaders, then resolves through it. An unregistered jar fails
     * with "<name>: not found". "jar_file_is_missing" is passed on, and every other failure is
     * reported as not found.
     */
    protected synchronized Class loadClass(String name, String jar) throws ClassNotFoundException
    {
        boolean sav_debug = debug;
        // The same logging suppression as in findClass, restored on both exit paths.
        if (sav_debug && name.startsWith("com.norsarel.teradata") && (! name.startsWith("com.norsarel.teradata.fnc")) 
            || sav_debug && name.startsWith("com.pribedex") && (! name.startsWith("com.pribedex.fnc")) )
        {
            debug = false;
        }  

        String jarName;
        String localJarName;
        jarLoader loader;
        Class cl = null;

        try
        {
            loader = null;
            localJarName = null;

            if(debug)
                log("loadClass: " + name + " in " + jar);

            localJarName = getLocalJarName(jar);

            String jarKey;
            // The static synchronized registration methods lock Loader.class, so holding the same
            // monitor keeps these map reads consistent with SetCPJars, SetClassPath, ReleaseJar
            // and CleanUpOldJars.
            synchronized (Loader.class) {
            // the jdbc driver is not keyed by thread
            if (! localJarName.equals("terajdbc4"))
            {
                jarKey = JarPath.get(localJarName + getThreadID());
            }
            else
            {
                jarKey = JarPath.get(localJarName); 
            }
            if (jarKey == null) 
            {
                throw new ClassNotFoundException(name + ": not found"); 
            }

            if(!Loaders.containsKey(jarKey)) {
                if(debug) log("No path for jar found.");
                
                // A key evicted from the bounded Loaders map is rebuilt from its classpath in
                // Paths.
                loader = new jarLoader(jarKey, Paths.get(jarKey));
                Loaders.put(jarKey, loader);

                if(debug) log("new Loader instance=" + loader);
            }

            loader = Loaders.get(jarKey);
            }

            if(debug)
            {
                log("Loader found: " + jarKey);
                log("Loader instance=" + loader);
            }

            // Normalising lets callers pass a slashed name or one ending in ".class".
            cl = loader.resolveClass(formatClassName(name), jar);

            debug = sav_debug;
            return cl;
        } catch (Exception ex)
        {
            debug = sav_debug;

            if(debug)
            {
                log("===loadClass Exception===");
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = formatter.format(date);
                log("===" + str + "===");
                log("Exception:" + ex.getMessage());
                log(ex);
                log("===loadClass Exception===");
            }
            
            if(ex.getMessage().startsWith("jar_file_is_missing")) 
            {
                throw new ClassNotFoundException("jar_file_is_missing");
            }
            else
            {
                throw new ClassNotFoundException(name + ": not found");  
            }
        }
    }

    /**
     * Jar holding the base classes every jarLoader preloads; set once by SetJavFncPath.
     */
    private static String javFncPath = null;
    /**
     * Base names of the "jarlib" jars on disk, rebuilt by visitAllFiles for each CleanUpOldJars
     * run.
     */
    private static ArrayList<String> existFileList = new ArrayList<String>();

    /**
     * Monitor for log and printHex so output lines from different threads do not interleave.
     */
    public static String lock = "debugprintout";
    /**
     * Number of requests that currently want debug output; updatedebug redirects output when it
     * rises above 0 and restores it at 0.
     */
    public static int debugthreadNumbers = 0;

    private static PrintStream stream = null;
    /**
     * The original streams, captured at class initialisation so SetRedirect can restore them.
     */
    private static PrintStream stdout = System.out;
    private static PrintStream stderr = System.err;
    private static PrintStream Save = null;
    private static String FileName = null;
    public static boolean debug = false;

    public static final int WIN32 = 0;
    public static final int WIN64 = 1;
    public static final int LINUX64 = 2;
    public static int CPlatform = 0;

    /**
     * A non-null path sends System.out and System.err to one appending log file and turns debug
     * on; the file name is path + prefix + timestamp, so path needs its trailing separator.
     * FileName is kept across calls, so off hybrid later redirects append to the same file, while
     * on hybrid it is cleared and the next redirect starts a new file. A null path turns debug
     * off, closes the redirected streams and restores the originals. IOExceptions are swallowed.
     */
    protected static void SetRedirect(String path) throws IOException {
        try {
            if(path != null) {
                if (FileName == null)
                {
                    Date date = new Date();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS");
                    String str = formatter.format(date);
        
                    if (JServer.on_hybrid)
                        FileName = path + "jhyb-" + str + ".txt";
                    else
                        FileName = path+ "jlog-" + str + ".txt";
                }
                stream = new PrintStream(new FileOutputStream(FileName, true));
                System.setOut(stream);

                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = formatter.format(date);
        
                System.out.println("------------");
                System.out.println("Log Initialized " + str);

                System.setErr(stream);
                debug = true;
            } else {
                debug = false;
                // Save is the redirected stream, so closing it and then System.err closes the log
                // stream before the originals are restored.
                Save = System.out;
                System.setOut(stdout);
                Save.close();

                System.err.close();
                System.setErr(stderr);

                if(stream != null) {
                    if(debug) log("------------");
                    stream.flush();

                    if(JServer.on_hybrid)
                    {
                        stream.close();
                        FileName = null;
                    }
                }
            }
        } catch (IOException ex) {
        }
    }

    protected static void Log(String log) {
        if(debug) log(log);
    }

    /**
     * Writes the exception between banner lines with a timestamp, only while debug is on.
     */
    protected static void LogException(Exception ex) {
        if(debug) {
            log("===Uncaught User Exception===");
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String str = formatter.format(date);
            log("===" + str + "===");
            log("Exception:" + ex.getMessage());
            log(ex);
            log("===User Exception===");
        }
    }

    /**
     * Result codes returned by checkMethod; JAVAPTESTERR means checkClass gave a null class.
     */
    public static final int OK           =  0;
    public static final int NOCLASS      =  1;
    public static final int NOMETHOD     =  2;
    public static final int BADCLSMODIFIER =  3;
    public static final int BADMEDMODIFIER =  4;
    public static final int BADRETURNTYPE =  5;
    public static final int BADJARFORMAT  =  6;
    public static final int JAVAPTESTERR   =  -1;

    /**
     * Resolves the class through checkClass and checks the entry point in order: class, declared
     * method, return type, method modifiers. The class modifiers must equal PUBLIC alone, so a
     * public final class (1|16 = 17) gives BADCLSMODIFIER. getDeclaredMethod needs the exact
     * parameter types, and the return type is compared by identity. NoSuchMethodException gives
     * NOMETHOD, ClassNotFoundException gives NOCLASS, and other exceptions reach the caller.
     */
    public int checkMethod(String jar, String classpath, String className, String methodName,
                           Class[] inputParams, Class returnType)
                           throws Exception
    {
        Class cll;

        try
        {
            cll = checkClass(className, jar, classpath);

            if (cll == null)
                return JAVAPTESTERR;

            if (cll.getModifiers() != Modifier.PUBLIC)
                return BADCLSMODIFIER;

            Method method = null;
    
            method = cll.getDeclaredMethod(methodName, inputParams);
            
            if (returnType != method.getReturnType())
                return BADRETURNTYPE;
    
            // 1 + 8 = 9, so only plain public static passes; adding synchronized or final gives
            // BADMEDMODIFIER.
            if (method.getModifiers() == (Modifier.PUBLIC + Modifier.STATIC))
                return OK;
    
            return BADMEDMODIFIER;

        } catch (NoSuchMethodException ex)
        {
            if(debug) System.err.println("No such method");
            ex.printStackTrace();
            return NOMETHOD;
        } catch (ClassNotFoundException ex)
        {
            if(debug) System.err.println("Class not found.");
            ex.printStackTrace();
            return NOCLASS;
        }
    }

    /**
     * Does nothing on hybrid. Otherwise it removes the JarPath entry stored under the bare local
     * name, that is with an empty thread suffix, then every Paths entry whose classpath contains
     * jarName as a substring together with the loader under the same key.
     */
    protected static synchronized void ReleaseJar(String jarName)
    {
        String localJarName;

        try
        {
            if (JServer.on_hybrid) return; // don't release anything for hybrid mode database
            if(debug)
                log("ReleaseJar: " + jarName);

            // Delete from JarPath:
            localJarName = getLocalJarName(jarName);
            if (JarPath.containsKey(localJarName)){
                JarPath.remove(localJarName);
            }

            // Delete from Paths & Loaders:
            String[] arrayIDs = Paths.keySet().toArray(new String[0]);
            for (int i=0; i<arrayIDs.length; i++)
            {
                String value = (String) Paths.get(arrayIDs[i]);
                if (value.contains(jarName))
                {
                    Paths.remove(arrayIDs[i]);
                    if (Loaders.containsKey(arrayIDs[i])) Loaders.remove(arrayIDs[i]);
                }
            }
        } catch(ClassNotFoundException cnf)
        {
            if(debug) log("ReleaseJar: ClassNotFound");
        }
    }
  
    /**
     * Creates a JXSPExecution for each request and hands it the request bytes together with this
     * loader; its processit result is returned as is.
     */
    protected byte[] ProcessRequest(byte[] data) {
        // start the process request in the JShell    
        JXSPExecution jsx;
        boolean hackit = false;
        try {
            if (hackit)
            {
                Thread.sleep(30000);
                hackit = false;
            }
        } catch (Exception e)
        {
        }
        byte[]  ret;
        if (debug) log("Starting process request x. ");
        if (debug) log("Starting process request y. ");

        jsx = null;
        try{
        jsx = new JXSPExecution();
        }catch(Exception e)
        {
        if (debug) log("Starting process request e. ");
        }
        if (debug) log("Starting process request z. ");

        if (debug) log("calling process it. ");
        ret = jsx.processit(data, this);

        if (debug) log("Finish process it. ret=" + ret);

        return ret;
    }

    protected static void SetJavFncPath(String jfp) {
        // Only the first non-null value sticks; later calls are ignored.
        if(javFncPath == null) {
            javFncPath = jfp;
        }
    }

    protected static void SetJDBCdirect(String jdbcClsPath) {
        if (debug) log("JDBC driver: " + jdbcClsPath);
        // Any jarLoader built afterwards reads this value, and so do resolveClass and
        // checkJarVersion.
        jdbcPath = jdbcClsPath;
    }

    protected static String getJDBCdirect() {
        return jdbcPath;
    }

    protected static void enableJDBC() {
        // Read by the two-argument SetClassPath, so it affects classpaths registered after this
        // call.
        jdbcFlg = true;
        if (debug) log("JDBC driver is enabled");
    }
    protected static void disableJDBC() {
        jdbcFlg = false;
        if (debug) log("JDBC driver is disabled");
    }

    /**
     * Hex dump of the first len bytes, which must not exceed data.length, printed only while debug
     * is on. Each row holds 16 bytes, led by its offset as four hex digits and ending with an
     * ASCII column where bytes outside 32..126 print as '.'. The OR with 0x10000 or 0x100 forces
     * leading zeros before substring trims them: offset 0x1A gives "1001a" and then "001a", and
     * byte -1 gives "1ff" and then "ff".
     */
    public static void printHex(byte[] data, int len)
    {
        if (! debug) return;
        synchronized(lock)
        { 
        log("-------------------------------------------");
        for (int i = 0; i < len; i++)
        {
            if (i%16 == 0)
                System.out.print(Integer.toHexString(i&0xffff|0x10000).substring(1, 5) + " - ");
            System.out.print(Integer.toHexString(data[i]&0xff|0x100).substring(1, 3) + " ");
            if (i%16 == 15 || i == len-1)
            {
                // Pads a short last row: with len 20, i is 19 and i%16 is 3, so c runs from 13
                // down to 2, printing 12 blanks for the 12 missing bytes.
                for (int c = 16- i%16; c > 1; c--)
                    System.out.print("   ");
                System.out.print(" - ");
                // st is the start of the current row; e ends the ASCII column just after the
                // current byte.
                int st = i/16*16;
                int e = (len<i+1)? len : i+1;
                for (int c = st; c < e; c++)
                    if (data[c] >= 32 && data[c] <= 126) {
                        System.out.print((char)data[c]);
                    } else {
                        System.out.print(".");
                    }
                System.out.println("");
            }
        }
        log("==========================================");
        }
    }

    /**
     * The first Loader created, including the one made to enclose a jarLoader, loads the native
     * library "jil".
     */
    public Loader()
    {
        if (loadjil)
        {
            System.loadLibrary("jil");
            loadjil = false;
        }
    }

    /**
     * Counts debug requests: each true adds one and each false subtracts one, with the count kept
     * at 0 or above. Output is redirected to JServer.logpath when the count is above 0 and debug
     * is off, and restored when it returns to 0. Two threads turning debug on and one turning it
     * off leaves the count at 1 and output still redirected.
     */
    protected static synchronized void updatedebug(boolean debugflg)
    {
        if (debugflg)
        {
            debugthreadNumbers++;
        } else 
        {
            debugthreadNumbers--;
        }
        if (debugthreadNumbers < 0)
          debugthreadNumbers = 0;
        try
        {
            if (debugthreadNumbers > 0 && !debug)
            {
                Loader.SetRedirect(JServer.logpath);
            } else if (debugthreadNumbers == 0 && debug)
              Loader.SetRedirect(null);
        } catch (Exception e)
        {
            log (e);
        }
    }

    /**
     * Prints the object with a "[thread] " prefix to System.err, which may be the log file after
     * SetRedirect; a Throwable prints its stack trace. Off hybrid, or with JServer.debug set,
     * every call prints. On hybrid, a thread named like "Exec_3-5_0" prints only if server 5 of
     * control thread 3 has debug set, and "Control-3" prints per the loop below. Other names
     * always print.
     */
    public static void log(Object obj)
    {
        if (! debug) return;

        if (obj == null) return;
 
        synchronized(lock)
        { 
        String threadName = Thread.currentThread().getName();

        if (JServer.debug || (! JServer.on_hybrid) )
        {
            System.err.print("[" + threadName + "] ");
            if (! (obj instanceof Throwable) ) System.err.println(obj);
            else ((Throwable) obj).printStackTrace(System.err);
            return;
        }

        // to match aggregate thread names and control thread names
        Pattern pnbr = Pattern.compile("^(Exec_)(\\d+)\\-(\\d+)\\_(\\d+)$"); 
        Pattern cnbr = Pattern.compile("^(Control-)(\\d+)$"); 
        Matcher m = pnbr.matcher(threadName);
        Matcher c = cnbr.matcher(threadName);

        if( m.matches() )
        {
            int vproc = Integer.parseInt(m.group(2));
            int threadID = Integer.parseInt(m.group(3));

            if (! JServer.ControlThreadArray[vproc].Servers[threadID].debug)
            {
                return;
            }
        } else if( c.matches() )
        {
            int vproc = Integer.parseInt(c.group(2));
            int activeCount = 0;
            boolean activeFound = false;
            // The loop breaks at the first non-null server slot, so only that server's debug flag
            // decides, and activeCount ends at 0 or 1. With no server present the message prints.
            for(int i=0; i< JServer.Parallel; i ++) {
                if( JServer.ControlThreadArray[vproc].Servers[i] != null ) {
                    activeCount++;

                    if ( JServer.ControlThreadArray[vproc].Servers[i].debug ) {
                        activeFound=true;
                    }
                    break;
                }
            }

            if( activeCount == 0 ) {
                activeFound=true;
            }

            if( ! activeFound ) {
                return;
            }
        }
       
        System.err.print("[" + threadName + "] ");
        if (! (obj instanceof Throwable) ) System.err.println(obj);
        else ((Throwable) obj).printStackTrace(System.err);
        } // synchronized(lock)
    }

    /**
     * Finds the directory two levels above the first jar of the first non-JDBC loader, collects
     * the "jarlib" jars in that tree, and drops every loader with a jar whose local name is not in
     * that list. A dropped jar also loses the JarPath keys that start with its local name followed
     * by "@", the form getThreadID builds on hybrid. Any Throwable is only logged.
     */
    public static synchronized void CleanUpOldJars()
    {
        String JarName;
        boolean jarRemoved;
        String strPath = null;
        try {
            // No Cleanup. 
            if(Loaders.isEmpty())
                return;
 
            Object [] loaderlist = Loaders.keySet().toArray();
                
            existFileList.clear();
        
            for(int i = 0; i < loaderlist.length; i++)
            {
                if(((String)loaderlist[i]).equals("terajdbc4")) continue;
                String dbsJar = Loaders.get((String)loaderlist[i]).Jars[0];
                // Two cuts at the separator: "/db/x/y/jarlib_1.jar" becomes "/db/x/y" and then
                // "/db/x".
                strPath = dbsJar.substring(0, dbsJar.lastIndexOf(Separator));
                strPath = strPath.substring(0, strPath.lastIndexOf(Separator));
                break;
            }
            if (strPath == null) return;
            File dir=new File(strPath);
        
            // Find out all existing jar_files.
            visitAllFiles(dir);
            for(int i = 0; i < loaderlist.length; i++)
            {
                if(((String)loaderlist[i]).equals("terajdbc4")) continue;
                jarRemoved = false;
         
                jarLoader loader = Loaders.get((String)loaderlist[i]);
                Object arrayIDs[] = (Object []) JarPath.keySet().toArray();
        
                // Delete from JarPath
                for(int j = 0; j < loader.Jars.length; j++){
                    JarName = getLocalJarName(loader.Jars[j]);   
                    if(existFileList.size() == 0 || !existFileList.contains(JarName))
                    {
                        jarRemoved = true;
                        
                        // delete from jarpath
                        for(int k=0; k<arrayIDs.length; k++)
                        {
                            if(((String)arrayIDs[k]).startsWith(JarName + "@"))
                                JarPath.remove((String)arrayIDs[k]);
                        }    
                    }
                }
            
                // Delete from Paths & Loaders
                if(jarRemoved)
                {
                    Paths.remove(((String)loaderlist[i]));
                    Loaders.remove((String)loaderlist[i]);
                }
            }
        } catch(Throwable e) {
            log("Unexpected when cleanup jar libs.");
            log(e);
        }
    }
    
    /**
     * Walks the tree depth first and records each file named "jarlib...jar" without its ".jar", so
     * "jarlib_7.jar" adds "jarlib_7".
     */
    public static void visitAllFiles(File dir) 
    {
        if (dir.isDirectory()) 
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) 
            {
                visitAllFiles(new File(dir, children[i]));
            }
        }
        else 
        {
            String strName = dir.getName();
        
            if(strName.startsWith("jarlib") && strName.endsWith(".jar"))
            {
                strName = strName.substring(0, strName.length()-4);
                existFileList.add(strName);
            }
        }
    }
   
   String getThreadID()
   {
       if (! JServer.on_hybrid)
           return "";
       
       String threadName = Thread.currentThread().getName();
       Pattern pnbr = Pattern.compile("^(Exec_)(\\d+)\\-(\\d+)\\_(\\d+)$"); 
       Matcher m = pnbr.matcher(threadName);
       int vproc, threadID;

       if( m.matches() )
       {
           vproc = Integer.parseInt(m.group(2));
           threadID = Integer.parseInt(m.group(3));
           return ("@EXE_" + vproc + "_" + threadID);
       }
       
       return ("");
   }
}
