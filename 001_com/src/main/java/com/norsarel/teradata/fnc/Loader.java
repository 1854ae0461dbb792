/*
 * Loads classes for callers from groups of jar files, each group served by its own child class
 * loader that scans jar entries, reads the bytes and defines the class itself. Static setup
 * methods register a group's ';'-joined jar paths under a key built from the jars' local names,
 * and map each local name (plus a per-thread suffix on hybrid instances) to that key. loadClass
 * later follows that mapping, rebuilding an evicted child loader from the recorded path. The child
 * loaders live in a bounded access-ordered cache shared by all threads and guarded mostly by the
 * Loader.class lock. The class also checks that a requested method is public static with the
 * expected return type, redirects debug output to a log file, dumps bytes as hex, and drops
 * loaders whose jars have vanished from disk.
 */
package com.norsarel.teradata.fnc;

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

/// <summary>
/// This class provides features for the jil process layer.
/// </summary>

public class Loader extends ClassLoader {
	/**
	 * Cap on cached child loaders: 1000 on a hybrid instance and 5000 otherwise.
	 */
	private static final int MAX_ENTRIES = 1000 * (JServer.on_hybrid ? 1 : 5);

	// Access-ordered map that drops the eldest loader once MAX_ENTRIES is exceeded.
	@SuppressWarnings("serial")
	private static class BoundHashMap extends LinkedHashMap<String, jarLoader> {
		public BoundHashMap() {
			// The third argument makes the map access-ordered, so every get or put moves that
			// entry to the end and the eldest entry is the least recently used loader; the cap
			// also sizes the initial table.
			super(MAX_ENTRIES, 0.75f, true);
		}

		/**
		 * Called by LinkedHashMap after each insertion; returning true evicts the least recently
		 * used loader once the map holds more than MAX_ENTRIES, e.g. the 5001st entry on a
		 * non-hybrid instance drops one. The evicted loader's path stays in Paths, so loadClass
		 * can rebuild it.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest) {
			boolean remove = size() > MAX_ENTRIES;

			if (debug) {
				if (remove)
					log("BoundHashMap removing: " + eldest.getKey());
			}
			return remove;
		}
	}

	/**
	 * Child loaders keyed by the ';'-joined local jar names of their group, or by the driver's
	 * local name; shared by all threads.
	 */
	private static AbstractMap<String, jarLoader> Loaders = new BoundHashMap();
	/**
	 * Maps a local jar name, plus the suffix from getThreadID, to the key of the loader that
	 * serves it; the driver's local name maps to itself.
	 */
	private static AbstractMap<String, String> JarPath = new HashMap<String, String>();
	/**
	 * Maps a loader key to its ';'-joined jar path string, kept apart from the bounded cache so an
	 * evicted loader can be recreated.
	 */
	private static AbstractMap<String, String> Paths = new HashMap<String, String>();

	/**
	 * Path of the JDBC driver jar, appended to class paths when lib is set and handled by
	 * delegation in resolveClass.
	 */
	private static String jdbcPath = null;

	public static boolean jdbcFlg = false ;
	public static boolean loadjil = true;
	public static boolean javaPtest = false;
	public static String Separator = System.getProperty("file.separator");
	/**
	 * Result codes of checkMethod; JAVAPTESTERR is returned when checkClass yields no class.
	 */
	public final static int OK = 0;
    public final static int NOCLASS = 1;
    public final static int NOMETHOD = 2;
    public final static int BADCLSMODIFIER = 3;
    public final static int BADMEDMODIFIER = 4;
    public final static int BADRETURNTYPE = 5;
    public final static int BADJARFORMAT = 6;
	public final static int JAVAPTESTERR = -1;

	/**
	 * Jar that supplies the three fnc classes each child loader preloads; set once by
	 * SetJavFncPath.
	 */
	private static String javFncPath = null;
	
	/**
	 * Names, without the .jar suffix, of jarlib files found on disk by visitAllFiles; cleared at
	 * the start of each CleanUpOldJars run.
	 */
	private static ArrayList<String> existFileList = new ArrayList<String>();

	/**
	 * Monitor that keeps lines from concurrent log and printHex calls from interleaving.
	 */
	public static String lock = "debugprintout";

	/**
	 * Number of outstanding debug requests counted by updatedebug; output stays redirected while
	 * it is above zero.
	 */
	public static int debugthreadNumbers = 0;
	
	public static boolean debug = false; 

	public final static int WIN32 = 0;
	public final static int WIN64 = 1;
	public final static int LINUX64 = 2;
	public static int CPlatform = 0;

	// Loader for the jars of one class path; the jars are separated by ';'.
	private class jarLoader extends Loader {
		String dbsJar = null;
		String dbsJarPath = null;
		/**
		 * Full jar paths in search order; Jars[0] is the default jar and the one getJarName
		 * reports.
		 */
		String[] Jars = null;
		Manifest manifest = null;
		/**
		 * Classes this loader has already resolved, including the preloaded fnc classes, so repeat
		 * requests skip the jar scan.
		 */
		private AbstractMap<String, Class> Classes = new HashMap<String, Class>();

		/**
		 * Splits the path on ';' and, unless the path is the driver path or javaPtest is set,
		 * defines this loader's own copy of the Tbl, Phase and Context classes from javFncPath; a
		 * failure there is only logged and construction still completes.
		 */
		public jarLoader(String jarName, String jarPath) {
			dbsJar = jarName;
			dbsJarPath = jarPath;
			if (dbsJarPath != null) {
				Jars = dbsJarPath.split(";");
				if (debug) {
					log("Loader " + jarName + " jars:");
					for (int i = 0; i < Jars.length; i++)
						log(Jars[i]);
				}
			}
			if (!dbsJarPath.equals(jdbcPath) && !javaPtest) {
				try {
					Class tbl = readClass("com.norsarel.teradata.fnc.Tbl", javFncPath);
					Class phase = readClass("com.norsarel.teradata.fnc.Phase", javFncPath);
					Class context = readClass("com.norsarel.teradata.fnc.Context", javFncPath);
					Classes.put("com.norsarel.teradata.fnc.Tbl", tbl);
					Classes.put("com.norsarel.teradata.fnc.Phase", phase);
					Classes.put("com.norsarel.teradata.fnc.Context", context);
				} catch (Exception e) {
					log(e);
				}
			}
		}

		/**
		 * Returns a jar: URL for the first jar in Jars that holds the entry, e.g.
		 * msg/Text.properties found in /j/a.jar gives jar:file:/j/a.jar!/msg/Text.properties; null
		 * when no jar holds it or any error occurs.
		 */
		@Override
		public URL getResource(String name) {
			if (debug)
				log("***** Resource bundle****" + name);
			try {
				int i;
				for (i = 0; i < Jars.length && !findResourceJar(name, Jars[i]); i++)
					;
				if (i == Jars.length) {
					if (debug)
						log("Can't find the jar having " + name);
					return null;
				}
				URL url = new URL("jar:file:" + Jars[i] + "!/" + name);
				if (debug)
					log("***** Returning Resource bundle****jar:file:" + Jars[i] + "!/" + name);
				return url;
			} catch (MalformedURLException e) {
				if (debug)
					log(e);
				return null;
			} catch (Exception e) {
				if (debug)
					log(e);
				return null;
			}
		}

		/**
		 * Streams the jar's entries in order and compares names after formatClassName on both
		 * sides, so separators and a .class or .properties suffix do not matter; a/b.class and
		 * a/b.properties both reduce to a.b, so the first such entry in the jar matches.
		 * IOExceptions while reading give false.
		 */
		private boolean findResourceJar(String name, String jarPath) throws IOException {
			if (jarPath != null && name != null) {
				try {
					ZipFile zip = new ZipFile(jarPath);
					ZipInputStream stream = new ZipInputStream(new BufferedInputStream(
							new FileInputStream(zip.getName())));
					if (stream == null)
						return false;
					boolean searching = true;
					String target = formatClassName(name);
					if (debug)
						log("Finding: " + target);
					while (searching) {
						ZipEntry entry = stream.getNextEntry();
						if (entry == null) {
							stream.close();
							zip.close();
							return false;
						}
						String entryName = formatClassName(entry.getName());
						if (entryName.equals(target)) {
							if (debug)
								log("Found " + entryName);
							stream.close();
							zip.close();
							return true;
						}
						if (debug)
							log("Skipping " + entryName + ", " + entry.getName());
					}
					return false;
				} catch (IOException e) {
					return false;
				}
			}
			return false;
		}

		/**
		 * First jar of the group, used by checkJarVersion as the version reference.
		 */
		public String getJarName() {
			if (Jars != null && Jars[0] != null) {
				if (debug)
					log("getJarName: " + Jars[0]);
				return Jars[0];
			}
			return null;
		}

		/**
		 * Asks the system class loader first and only then searches this loader's jars through
		 * resolveClass, starting at Jars[0]. The static debug flag is shared by all threads, so
		 * the muted value is restored on every exit path. The jar_file_is_missing message is kept
		 * so callers can tell a missing jar from a missing class.
		 */
		@Override
		public Class<?> findClass(String name) throws ClassNotFoundException {
			boolean saveDebug = debug;
			// Quiet the debug logging for teradata classes outside the fnc package.
			if (saveDebug && name.startsWith("com.norsarel.teradata")
					&& !name.startsWith("com.norsarel.teradata.fnc"))
				debug = false;
			if (debug)
				log("Basic ClassForName: " + name);
			try {
				Class cc = super.findSystemClass(name);
				if (cc == null) {
					if (debug)
						log("J101 Unexpected.");
					throw new ClassNotFoundException(name + ": not found");
				}
				debug = saveDebug;
				return cc;
			} catch (ClassNotFoundException E) {
				Class cc;
				try {
					cc = resolveClass(name, null);
				} catch (ClassNotFoundException E1) {
					debug = saveDebug;
					if (E1.getMessage().startsWith("jar_file_is_missing"))
						throw new ClassNotFoundException("jar_file_is_missing");
					throw new ClassNotFoundException(name + ": not found");
				}
				if (cc != null && debug)
					log("Found class");
				debug = saveDebug;
				return cc;
			}
		}

		/**
		 * Opens the jar by path to read the entry size from its directory, because an entry from
		 * ZipInputStream may report size -1 when the size follows the data. Sizes beyond int range
		 * fail the cast check and raise IOException.
		 */
		private int getSize(String entryName, String jarPath) throws IOException {
			if (jarPath == null)
				throw new IOException(entryName + ": name error");
			JarFile jar = new JarFile(jarPath);
			if (jar == null)
				throw new IOException(entryName + ": open error");
			ZipEntry entry = jar.getEntry(entryName);
			if (entry == null) {
				jar.close();
				if (debug)
					log("No Entry: " + entryName);
				throw new IOException(entryName + ": entry error");
			}
			int size = (int) entry.getSize();
			if (size != entry.getSize()) {
				jar.close();
				throw new IOException(entryName + ": size error");
			}
			jar.close();
			if (debug)
				log("size of class = " + size);
			return size;
		}

		/**
		 * Finds the entry whose formatted name equals the formatted class name, reads its bytes
		 * and defines the class in this loader; returns null when the jar has no such entry or
		 * defining fails.
		 */
		private synchronized Class readClass(String className, String jarPath)
				throws ClassNotFoundException, IOException {
			int size = 0;
			byte[] buffer = null;
			if (jarPath == null)
				throw new ClassNotFoundException(className + ": not found");
			ZipFile zip = new ZipFile(jarPath);
			if (zip == null)
				throw new ClassNotFoundException(className + ": not found");
			ZipInputStream stream = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(zip.getName())));
			if (stream == null) {
				zip.close();
				throw new ClassNotFoundException(className + ": not found");
			}
			boolean searching = true;
			String target = formatClassName(className);
			while (searching) {
				ZipEntry entry = stream.getNextEntry();
				if (entry == null) {
					stream.close();
					zip.close();
					return null;
				}
				String entryName = formatClassName(entry.getName());
				if (debug)
					log("Entry " + entryName);
				// On a match the loop ends without calling getNextEntry again, so the stream stays
				// at the start of this entry's data for the read below.
				if (entryName.equals(target)) {
					searching = false;
					if (debug)
						log("Found it " + entryName + ", " + entry.getName());
					size = getSize(entry.getName(), jarPath);
					// A zero-length entry is treated as no class.
					if (size < 1) {
						stream.close();
						zip.close();
						throw new ClassNotFoundException(className + ": not found");
					}
					buffer = new byte[size];
					continue;
				}
				if (debug)
					log("Skipping " + entryName + ", " + entry.getName());
			}
			if (!searching && size != 0) {
				int offset = 0;
				int read;
				// read may return fewer bytes than asked, so it repeats until size bytes arrive or
				// the stream ends; offset ends at the count read, e.g. 1200 for a 1200-byte class.
				for (; size - offset > 0; offset += read) {
					read = stream.read(buffer, offset, size - offset);
					if (read == -1)
						break;
				}
				if (debug)
					log("Loading class: " + formatClassName(className) + " size=" + offset);
				Class cc;
				try {
					// A class this loader already defined is returned as is rather than defined a
					// second time.
					cc = findLoadedClass(formatClassName(className));
					if (cc == null)
						cc = super.defineClass(formatClassName(className), buffer, 0, size);
				} catch (ClassFormatError E) {
					if (debug)
						log("Define Error: " + E.getMessage());
					cc = null;
				} catch (Exception E) {
					if (debug)
						log("Define Error: " + E.getMessage());
					cc = null;
				}
				// Define the package from the jar manifest when it is not known yet.
				if (cc != null && cc.getPackage() == null) {
					// A class name with no dot is in the default package, which gets no package
					// definition.
					int dot = formatClassName(className).lastIndexOf(".");
					if (dot < 1) {
						stream.close();
						zip.close();
						return cc;
					}
					String packageName = formatClassName(className).substring(0, dot);
					if (debug)
						log("package name: " + packageName);
					// The manifest's main attributes supply the specification and implementation
					// titles, versions and vendors; without a manifest the package is left
					// undefined.
					JarInputStream jin = new JarInputStream(new FileInputStream(jarPath));
					manifest = jin.getManifest();
					jin.close();
					if (manifest != null) {
						if (debug)
							log("Checking Manifest");
						Attributes attrs = manifest.getMainAttributes();
						if (attrs != null) {
							if (debug)
								log("Got manifest attributes.");
							String title = attrs.getValue(Attributes.Name.SPECIFICATION_TITLE);
							if (debug)
								log("Specification-Title: " + title);
							definePackage(packageName, title,
									attrs.getValue(Attributes.Name.SPECIFICATION_VERSION),
									attrs.getValue(Attributes.Name.SPECIFICATION_VENDOR),
									attrs.getValue(Attributes.Name.IMPLEMENTATION_TITLE),
									attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION),
									attrs.getValue(Attributes.Name.IMPLEMENTATION_VENDOR), null);
						}
					}
				}
				stream.close();
				zip.close();
				return cc;
			}
			stream.close();
			zip.close();
			return null;
		}

		/**
		 * Serves a class from the cache, else tries the jar whose path ends with jarName, then
		 * every other jar in order, caching the linked result. E.g. Jars {/j/a.jar, /j/b.jar} with
		 * jarName b.jar reads b first, then a.
		 */
		protected Class resolveClass(String className, String jarName) throws ClassNotFoundException {
			try {
				if (debug) {
					log("resolveClass: " + className);
					log("resolveClass: " + dbsJarPath);
					log("resolveClass: " + jarName);
				}
				if (Classes.containsKey(className)) {
					if (debug)
						log("Returning loaded class.");
					return Classes.get(className);
				}
				if (debug)
					log("New Class: " + className);
				String jarPath = null;
				if (jarName != null) {
					for (int i = 0; i < Jars.length; i++) {
						if (Jars[i].endsWith(jarName)) {
							jarPath = Jars[i];
							break;
						}
					}
				}
				// No jarName, or no jar path ending with it, falls back to the first jar of the
				// group.
				if (jarPath == null)
					jarPath = Jars[0];
				if (debug)
					log(className + " 1@ " + jarPath);
				Class cc = readClass(className, jarPath);
				if (cc == null) {
					for (int i = 0; i < Jars.length && cc == null; i++) {
						if (!Jars[i].equals(jarPath)) {
							if (debug)
								log(className + " 2@ " + Jars[i]);
							// The driver jar is not read here; the request goes through
							// Loader.loadClass, which looks up the loader registered for the
							// driver's local name.
							if (jdbcPath != null && Jars[i].endsWith(jdbcPath))
								cc = super.loadClass(className, Jars[i]);
							else
								cc = readClass(className, Jars[i]);
							if (cc != null)
								break;
						}
					}
				}
				if (cc == null)
					throw new ClassNotFoundException(className + " not found");
				if (debug)
					log("define complete");
				// Links the class before caching it.
				super.resolveClass(cc);
				if (debug)
					log("Load complete");
				Classes.put(className, cc);
				return cc;
			} catch (IOException E) {
				// A ZipException or a missing file becomes the jar-missing marker; any other
				// IOException returns null.
				if (E.toString().startsWith("java.util.zip.ZipException") || E instanceof java.nio.file.NoSuchFileException)
					throw new ClassNotFoundException("jar_file_is_missing");
				// Other IOExceptions yield null rather than an exception.
				if (debug)
					log("IOException: Class Not Found");
				return null;
			}
		}
	}

	/**
	 * Every Loader, including each child loader, runs this, but the static loadjil flag limits the
	 * native library load to the first construction.
	 */
	public Loader() {
		if (loadjil) {
			System.loadLibrary("jil");
			loadjil = false;
		}
	}

	/**
	 * Turns a jar entry or resource name into dotted form without a .class or .properties suffix,
	 * e.g. com/x/Foo.class gives com.x.Foo and msg/Text.properties gives msg.Text; other names
	 * only have slashes replaced.
	 */
	private static String formatClassName(String name) {
		String tmp = name.replace('/', '.');
		if (tmp.length() > 5 && tmp.substring(tmp.length() - 6).equals(".class")) {
			tmp = tmp.substring(0,tmp.length() - 6);
		} else if (tmp.length() > 10 && tmp.substring(tmp.length() - 11).equals(".properties")) {
			tmp = tmp.substring(0,tmp.length() - 11);
		}
		return tmp;
	}

	/**
	 * Returns jarv in every case and may replace the cached loader for jarn as a side effect. A
	 * jar with the driver's local name, or a cached loader whose first jar has another local name,
	 * leaves the cache alone. Otherwise a cached first jar of version 3 against jarv of version 5
	 * rebuilds the loader from pcp, and an equal or newer version still rebuilds it when pcp
	 * differs from its path.
	 */
	private synchronized String checkJarVersion(String jarn, String jarv, String pcp)
			throws ClassNotFoundException {
		if (jarv != null && jdbcPath != null) {
			if (getLocalJarName(jarv).equals(getLocalJarName(jdbcPath))) {
				return jarv;
			}
		}
		if (Loaders.containsKey(jarn)) {
			jarLoader ld = Loaders.get(jarn);
			if (debug)
				log("got loader: " + jarn);
			String lv = ld.getJarName(); 
			if (lv != null && jarv != null) {
				if (!getLocalJarName(lv).equals(getLocalJarName(jarv))) {
					return jarv;
				}
			}
			if (getJarVersion(lv) < getJarVersion(jarv)) {
				if (debug)
					log("Loader replacement");
				Loaders.remove(jarn);
				// Requests a garbage collection once the old loader has left the cache.
				System.gc();
				ld = new jarLoader(jarn, pcp);
				Loaders.put(jarn, ld);
			} else if (pcp != null && !pcp.equals(ld.dbsJarPath)) {
				ld = new jarLoader(jarn, pcp);
				Loaders.put(jarn, ld);
			}
		} else {
			if (debug)
				log("NO loader");
		}
		return jarv;
	}

	/**
	 * Reads the number after the last '_' in the file name, e.g. /j/lib_12.jar gives 12; a null
	 * path or a name without '_' gives 0, and a non-numeric suffix makes parseInt throw
	 * NumberFormatException.
	 */
	private static int getJarVersion(String jarPath) throws ClassNotFoundException {
		if (jarPath == null)
			return 0;
		if (debug)
			log("getJarVersion: " + jarPath);
		String temp = jarPath.substring(jarPath.lastIndexOf(Separator) + 1, jarPath
				.lastIndexOf(".jar"));
		int spos = temp.lastIndexOf("_") + 1;
		if (spos <= 0) {
			if (debug)
				log("*** Invalid Jar name encountered. ***");
			return 0;
		}
		temp = temp.substring(spos);
		if (debug)
			log("Version=" + temp);

		spos = Integer.parseInt(temp);
		if (debug)
			log("Version=" + spos);
		return spos;
	}

	/**
	 * Strips the directory and .jar suffix, then the last '_' and what follows unless on a hybrid
	 * instance: /j/lib_7.jar gives lib, or lib_7 on hybrid. A name without .jar gives null; one
	 * without '_' is returned whole.
	 */
	private static String getLocalJarName(String jarH) throws ClassNotFoundException {
		if (debug)
			log("getLocalJarName: " + jarH);
		int bpos = 0;
		int epos = jarH.lastIndexOf(Separator) + 1;
		if (epos < 0) {
			if (debug)
				log("Bad jarname separator");
			return null;
		}
		bpos = jarH.lastIndexOf(".jar");
		if (bpos < 0) {
			if (debug)			
			    log("Bad jarname suffiix");			
			return null;
		}
		String temp = jarH.substring(epos, bpos);
		epos = temp.lastIndexOf("_");
		if (epos >= 0) {
			if (JServer.on_hybrid)
				return temp;
			temp = temp.substring(0, epos);
			if (debug)
				log("localJarName=" + temp);			
			return temp;
		} else {
            // A name without '_' other than the driver jar is logged as invalid but still
            // returned.
            if(! jarH.endsWith("terajdbc4.jar")){
               log("*** Invalid Jar name encountered. ***"); 
            }			
			return temp;
		}
	}

	protected synchronized static void SetCPJars(String[] fFile, boolean lib, String addpath)
			throws Exception {
		String Path = fFile[0];
		String jarN = getLocalJarName(fFile[0]);
		for (int i = 1; i < fFile.length; i++) {
			Path += ";" + fFile[i];
			jarN += ";" + getLocalJarName(fFile[i]);
		}
		String pcp = "";
		for (int i = 0; i < fFile.length; i++) {
			String xx = getLocalJarName(fFile[i]);
			xx += addpath;
			if (!JarPath.containsKey(xx)) {
				JarPath.put(xx, jarN);
			} else if (!JarPath.get(xx).equals(jarN)) {
				JarPath.put(xx, jarN);
			}
		}
		SetClassPath(jarN, Path, lib);

	}

	/**
	 * Uses jdbcFlg as the lib flag, so enableJDBC and disableJDBC decide whether the driver jar is
	 * appended.
	 */
	protected synchronized static void SetClassPath(String jarName, String pcp) throws Exception {
		SetClassPath(jarName, pcp, jdbcFlg);
	}

	/**
	 * Creates the loader for jarName when none is cached or its path differs from the new one;
	 * classes defined by a replaced loader stay with that loader while later lookups get fresh
	 * definitions.
	 */
	protected synchronized static void SetClassPath(String jarName, String pcp, boolean lib)
			throws Exception {
		String jarn = jarName, path = pcp;
		try {
			if (debug)
				log("SetClassPath: " + jarName);
			jarLoader ld = null;
			if (lib && !jarn.equals("terajdbc4.jar")) { // get the jdbc driver
				// from the classpath.
				path = path.concat(";").concat(jdbcPath);
			}
			// The driver jar is keyed by its local name and mapped to itself, the key loadClass
			// uses for it without a thread suffix.
			if (jarn.equals("terajdbc4.jar")) {
				jarn = (String) getLocalJarName("terajdbc4.jar");
				if (!JarPath.containsKey(jarn))
					JarPath.put(jarn, jarn);
			}
			if (!Loaders.containsKey(jarn)) {
				ld = (new Loader()).new jarLoader(jarn, path);
				Loaders.put(jarn, ld);
			} else if (!Loaders.get(jarn).dbsJarPath.equals(path)) {
				ld = (new Loader()).new jarLoader(jarn, path);
				Loaders.put(jarn, ld);
			}
			// Records the path so loadClass can rebuild this loader after eviction from the
			// bounded cache.
			if (!Paths.containsKey(jarn)) {
				Paths.put(jarn, path);
			} else if (!Paths.get(jarn).equals(path)) {
				Paths.put(jarn, path);
			}
			if (debug) {
				log("SetClassPath complete.");
				log("");
			}
		} catch (Exception E) {
			if (debug) {
				log("===SetClassPath Exception===");
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = localSimpleDateFormat.format(new Date());
				log("===" + time + "===");
				log(E);
				log("===SetClassPath Exception===");
			}
			// Failures are logged only when debug is on, then rethrown unchanged.
			throw E;
		}

	}

	/**
	 * Resolves a class through the loader of the given jar.
	 * 
	 * @param jarN
	 *            Class name
	 * @param jarH
	 *            Jar path
	 * @param pcp
	 *            class path; when empty a new loader for jarH is used
	 * @return loaded class
	 */
	synchronized protected Class checkClass(String jarN, String jarH, String pcp)
			throws ClassNotFoundException, Exception {
		String jarv = null;
		if (debug)
			System.err.println("checkClass: " + jarN + " in " + jarH);
		jarv = getLocalJarName(jarH);
		if(debug)
			System.err.println("localJarName: " + jarv);
		jarLoader ld = null;

		// With no class path a fresh, unregistered loader for the single jar serves the call and
		// is dropped after it; otherwise the group is registered through SetClassPath and the
		// cached loader serves the request.
		if (pcp == null || pcp.length() == 0) {
			ld = new jarLoader(jarv, jarH);
		} else {
			SetClassPath(jarv, pcp);
			ld = Loaders.get(jarv);
		}
		if (debug)
			System.err.println("Loader found: " + jarv);
		Class cc = ld.resolveClass(jarN, jarH);
		ld = null;
		return cc;
	}

	/**
	 * Loads a class from the associated Jar file.
	 * 
	 * @param jarN
	 *            Class name
	 * @param jarH
	 *            Jar path
	 * @param resolve
	 *            unused
	 * @return loaded class
	 */
	synchronized protected Class loadClass(String jarN, String jarH, boolean resolve)
			throws ClassNotFoundException {
		// Delegates to the two-argument form; linking always happens there.
		return loadClass(jarN, jarH);
	}

	/**
	 * Maps the jar to its loader key through JarPath, using the driver's local name as is and any
	 * other local name with the thread suffix. On a hybrid thread Exec_2-3_7, /j/a_1.jar looks up
	 * a_1@EXE_2_3; elsewhere it looks up a. An unmapped name fails with ClassNotFoundException.
	 */
	synchronized protected Class loadClass(String jarN, String jarH) throws ClassNotFoundException {
		String jarv;
		boolean saveDebug = debug;

		// Quiet the debug logging for teradata classes outside the fnc package.
		if (debug == true) {
			if (jarN.startsWith("com.norsarel.teradata")
					&& !jarN.startsWith("com.norsarel.teradata.fnc"))
				debug = false;
		}
		try {

			if (debug)
				log("loadClass: " + jarN + " in " + jarH);
			jarv = getLocalJarName(jarH);
			if (!jarv.equals("terajdbc4"))
				jarv = JarPath.get(jarv + getThreadID());
			else
				jarv = JarPath.get(jarv);

			if (jarv == null)
				throw new ClassNotFoundException(jarN + ": not found");
			jarLoader ld;
			// Static synchronized methods lock Loader.class too, so checking and creating a
			// missing loader cannot interleave with registration, release or cleanup.
			synchronized (Loader.class) {
			if (!Loaders.containsKey(jarv)) {
				if (debug)
					log("No path for jar found.");

				// A key with no cached loader, e.g. after eviction, is rebuilt from the path in
				// Paths.
				ld = new jarLoader(jarv, Paths.get(jarv));
				Loaders.put(jarv, ld);
				if (debug) {
					log("new Loader instance=" + ld);					
				}
			}
			ld = Loaders.get(jarv);
			}
			if (debug) {
				log("Loader found: " + jarv);
				log("Loader instance=" + ld);
			}
			Class cc = ld.resolveClass(formatClassName(jarN), jarH);

			debug = saveDebug;
			return cc;
		} catch (Exception E) {
			debug = saveDebug;
			if (debug) {
				log("===loadClass Exception===");
				SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = localSimpleDateFormat.format(new Date());
				log("===" + time + "===");
				log("Exception:" + E.getMessage());
				log(E);
				log("===loadClass Exception===");
			}
			// Only the missing-jar marker survives; every other failure is reported as a plain
			// not-found.
			if (E.getMessage() != null && E.getMessage().startsWith("jar_file_is_missing")) {
				throw new ClassNotFoundException("jar_file_is_missing");
			}
			throw new ClassNotFoundException(jarN + ": not found");
		}
	}

	private static PrintStream Save = null;

	private static PrintStream stream = null;

	/**
	 * With a directory prefix, appends both stdout and stderr to one log file and turns debug on;
	 * the file name is fixed on first use from the prefix, a jhyb- or jlog- tag and a timestamp,
	 * and reused later unless cleared. With null, turns debug off, restores the console streams
	 * and closes the redirected ones.
	 */
	protected static void SetRedirect(String logP) throws IOException {
		try {			
			if (logP != null) {
							   				   
				if (FileName == null) {
					SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd-HH-mm-ss-SS");
					String time = localSimpleDateFormat.format(new Date());
					
					if(JServer.on_hybrid){
					  FileName = logP + "jhyb-" + time + ".txt";
					}
					else{
					   FileName = logP + "jlog-" + time + ".txt";
					}
				}
				// If the file cannot be opened, the IOException is swallowed below and debug keeps
				// its previous value.
				stream = new PrintStream(new FileOutputStream(FileName,true));
				System.setOut(stream);				
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String time = sdf1.format(new Date());
				System.out.println("------------");
				System.out.println("Log Initialized " + time);
				System.setErr(stream);
				debug = true;
			} else {
				debug = false;				
				Save = System.out;
				System.setOut(stdout);
				Save.close();
				System.err.close();
				System.setErr(stderr);
				if (stream != null) {
					if(debug == true)
					  log("------------");
					stream.flush();
					// Only hybrid instances close the file and forget its name, so elsewhere the
					// next enable appends to the same file.
					if (JServer.on_hybrid){
					   stream.close();
					   FileName = null;
					}
				}
			}
		} catch (IOException ne) {
		}
	}

	private static String FileName =  null;
	/**
	 * Console streams captured when the class is initialized, restored by SetRedirect(null).
	 */
	private static PrintStream stdout = System.out;
	private static PrintStream stderr = System.err;

	protected static void Log(String m) {
		if (debug)
			log(m);
	}

	protected static void LogException(Exception E) {
		if (debug) {
			log("===Uncaught User Exception===");
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time = localSimpleDateFormat.format(new Date());
			log("===" + time + "===");
			log("Exception:" + E.getMessage());
			log(E);
			log("===User Exception===");
		}
	}

	/**
	 * Reports the usual failures as a status code instead of throwing, checking in this order: no
	 * class, class modifiers, method presence, return type, method modifiers. Other exceptions
	 * propagate.
	 */
	public int checkMethod(String jarHandler, String fullPath, String jarName, String sub,
			Class[] parameterTypes, Class returnType) throws Exception {
		try {
			Class method_class = checkClass(jarName, jarHandler, fullPath);
			if (method_class == null) {
				return JAVAPTESTERR;
			}
			// Modifiers must equal PUBLIC exactly, so a public final or public abstract class also
			// gives BADCLSMODIFIER.
			if (method_class.getModifiers() != Modifier.PUBLIC) {
				return BADCLSMODIFIER;
			}

			// Only methods declared by the class itself are found, not inherited ones.
			Method method = method_class.getDeclaredMethod(sub, parameterTypes);
			// Return types are compared by identity, so void.class must be passed for a void
			// method.
			if (returnType != method.getReturnType())
				return BADRETURNTYPE;
			// Exactly public static is required; adding final or synchronized also fails.
			if (method.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)) {
				return BADMEDMODIFIER;
			}
		} catch (NoSuchMethodException E) {
			if (debug)
				System.err.println("No such method");
			E.printStackTrace();
			return NOMETHOD;
		} catch (ClassNotFoundException E) {
			if (debug)
				System.err.println("Class not found.");
			E.printStackTrace();
			return NOCLASS;
		}
		return OK;
	}

	/**
	 * Skipped entirely on hybrid instances. Removes the unsuffixed JarPath entry for the jar's
	 * local name, then every recorded path and loader whose path string contains jarName as a
	 * substring.
	 */
	protected synchronized static void ReleaseJar(String jarName) {
		try {
			if(JServer.on_hybrid) // keep the resources on hybrid instance
				return;
			if (debug)
			  log("ReleaseJar: " + jarName);
			String jarN = getLocalJarName(jarName);
			if (JarPath.containsKey(jarN)) {
				JarPath.remove(jarN);
			}
			Object[] xset = Paths.keySet().toArray();
			for (int i = 0; i < xset.length; i++) {
				if (Paths.get(xset[i]).contains(jarName)) {
					Paths.remove(xset[i]);
					if (Loaders.containsKey(xset[i]))
						Loaders.remove(xset[i]);
				}
			}
		} catch (ClassNotFoundException E) {
			if (debug)
			  log("ReleaseJar: ClassNotFound");
		}
	}

	/**
	 * Runs the request through a new JXSPExecution, passing this loader so the execution can load
	 * classes through it, and returns its result bytes.
	 */
	protected byte[] ProcessRequest(byte[] bbb) {
		int SLP = 0;

		try {
			if (SLP != 0) {
				Thread.sleep(30000);
				SLP = 0;
			}
		} catch (Exception e) {
		}

		if (debug == true)
			log("Starting process request x. ");

		if (debug == true)
			log("Starting process request y. ");

		JXSPExecution x = null;

		try {

			x = new JXSPExecution();
		} catch (Exception e) {
			if (debug == true)
				log("Starting process request e. ");
		}
		if (debug == true)
			log("Starting process request z. ");

		byte[] ret = null;
		if (debug == true)
			log("calling process it. ");

		ret = x.processit(bbb, this);
		if (debug == true)		
			log("Finish process it. ret=" + ret);
		
		return ret;
	}

	/**
	 * Only the first call takes effect.
	 */
	protected static void SetJavFncPath(String jarName) {
		if (javFncPath == null) {
			javFncPath = jarName;
		}
	}

	/**
	 * Unlike SetJavFncPath, each call replaces the driver path.
	 */
	protected static void SetJDBCdirect(String jarName) {
		if (debug)
			log("JDBC driver: " + jarName);
		jdbcPath = jarName;
	}

	protected static String getJDBCdirect() {
		return jdbcPath;
	}

	protected static void enableJDBC() {
		jdbcFlg = true;
		if (debug)
			log("JDBC driver is enabled");
	}

	protected static void disableJDBC() {
		jdbcFlg = false;
		if (debug)
			log("JDBC driver is disabled");
	}

	/**
	 * Prints the first bytes of b in rows of 16: a four-digit hex offset, the bytes in two-digit
	 * hex, then printable ASCII with '.' for the rest. OR-ing with 0x10000 or 0x100 before
	 * toHexString forces leading zeros, e.g. offset 16 gives 0010 and byte 0x0A gives 0a.
	 */
	public static void printHex(byte[] b, int bytes) {
		if (debug == false)
			return;

		synchronized (lock) {
			log("-------------------------------------------");
			for (int i = 0; i < bytes; i++) {
				if (i % 16 == 0) {
					System.out.print(Integer.toHexString((i & 0xffff) | 0x10000).substring(1, 5)
							+ " - ");
				}
				System.out.print(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1, 3) + " ");
				if ((i % 16 == 15) || (i == bytes - 1)) {
					// Pads a short last row so its text column lines up: with 20 bytes the last
					// row ends at i = 19, so 12 blank three-space cells stand in for the missing
					// bytes.
					for (int j = 16 - (i % 16); j > 1; j--)
						System.out.print("   ");
					System.out.print(" - ");
					int start = (int) (i / 16) * 16;
					int end = (bytes < i + 1) ? bytes : i + 1;
					for (int j = start; j < end; j++) {
						// Bytes at or above 0x80 are negative as Java bytes and fall outside the
						// range, so they print as '.'.
						if ((b[j] >= ' ') && (b[j] <= '~')) {
							System.out.print((char) b[j]);
						} else {
							System.out.print(".");
						}
					}
					System.out.println("");
				}
			}
			log("==========================================");
		}
	}

	// Switch for turning debug on from another module. Debug is turned off
	// remotely when debugthreadNumbers == 0
	protected static synchronized void updatedebug(boolean on) {
		// Counts requests, e.g. on, on, off leaves 1 and output stays redirected; the count never
		// goes below zero.
		if (on)
			debugthreadNumbers++;
		else
			debugthreadNumbers--;
		
		if (debugthreadNumbers < 0)
			debugthreadNumbers = 0;
		
		try {
			// Only the transitions redirect: to the log path when the first request arrives, back
			// to the console when the count returns to zero.
			if (debugthreadNumbers > 0 && !debug)
				SetRedirect(JServer.logpath);
			else if (debugthreadNumbers == 0 && debug) {
				SetRedirect(null);
			}
		} catch (Exception ex) {
			Loader.log(ex);
		}
	}

	/**
	 * Writes to stderr with the thread name prefix when debug is on. On hybrid instances without
	 * global debug, Exec threads print only when their server has debug set, Control threads only
	 * when the first present server has it or none is present, and other thread names always
	 * print.
	 */
	public static void log(Object message) {
		if (debug && message != null) {
			synchronized (lock) {
				String tname = Thread.currentThread().getName();
				if ((JServer.debug) || (JServer.on_hybrid == false)) {
					System.err.print("[" + tname + "] ");
					if (!(message instanceof Throwable)) {
						System.err.println(message);
					} else {
						((Throwable) message).printStackTrace(System.err);
					}
				} else {
					Pattern exec = Pattern
							.compile("^(Exec_)(\\d+)\\-(\\d+)\\_(\\d+)$");
					Pattern control = Pattern.compile("^(Control-)(\\d+)$");
					Matcher m1 = exec.matcher(tname);
					Matcher m2 = control.matcher(tname);
					if (m1.matches()) {
						// Exec_1-2_5 selects control thread 1, server 2; the last number is
						// ignored.
						int i = Integer.parseInt(m1.group(2));
						int j = Integer.parseInt(m1.group(3));
						if (JServer.ControlThreadArray[i].Servers[j].debug == false) {
							return;
						}
					} else if (m2.matches()) {
						int i = Integer.parseInt(m2.group(2));
						int count = 0;
						boolean allowed = false;
						// The loop breaks at the first non-null slot, so only that server decides.
						for (int k = 0; k < JServer.Parallel; k++) {
							if (JServer.ControlThreadArray[i].Servers[k] == null)
								continue;

							count++;
							if (JServer.ControlThreadArray[i].Servers[k].debug)
								allowed = true;
							break;
						}
						if (count == 0)
							allowed = true;

						if (allowed == false)
							return;
					}
					System.err.print("[" + tname + "] ");
					if (!(message instanceof Throwable)) {
						System.err.println(message);
					} else {
						((Throwable) message).printStackTrace(System.err);
					}
				}
			}
		}
	}
	
	
	
	
	/**
	 * Drops loaders whose jars are no longer on disk. The parent of the directory holding the
	 * first non-driver loader's first jar is scanned, e.g. ./jars/x.jar gives ./jars then ., and
	 * each jar of each loader is checked by local name against the names found.
	 */
	public static synchronized void CleanUpOldJars() {
		try {
			if (Loaders.isEmpty()) {
				return;
			}
			Object[] xset = Loaders.keySet().toArray();
			
			existFileList.clear();
			
			String jarlibPath = null;
			
			for (int i = 0;i < xset.length;i++) {
				// The driver loader is skipped in both passes.
				if (xset[i].equals("terajdbc4"))
					continue;
				
				jarLoader loader = Loaders.get(xset[i]);
				//./jars/jarlibfull_20121124_003.jar
				String jarPath = loader.Jars[0]; 
				// directory of the jar
				jarlibPath = jarPath.substring(0,jarPath.lastIndexOf(Separator));
				// and its parent directory
				jarlibPath = jarlibPath.substring(0,jarlibPath.lastIndexOf(Separator));
				break;
		    }
			
			if (jarlibPath == null)
				return;
			
			File startingDirectory = new File(jarlibPath);
			visitAllFiles(startingDirectory);

			
			for (int i = 0;i < xset.length;i++) {
				if (xset[i].equals("terajdbc4"))
					continue;
				
				jarLoader loader = Loaders.get(xset[i]);
				boolean clean = false;
				Object[] jset = JarPath.keySet().toArray();
				for (int j = 0;j < loader.Jars.length;j++) {
					String jarlibName = getLocalJarName(loader.Jars[j]);
					// A jar counts as gone when its local name is not in the list, or when the
					// scan found nothing at all; its suffixed JarPath entries, those starting with
					// the name plus '@', are removed.
					if (existFileList.size() != 0 && existFileList.contains(jarlibName))
						continue;
					
					clean = true;
					for (int n = 0;n < jset.length;n++) {
						if(((String)jset[n]).startsWith(jarlibName+"@")){
						  JarPath.remove((String)jset[n]);
						}
					}
				}
				// One missing jar is enough to drop the whole group's loader and path.
				if (clean) {
					Paths.remove((String)xset[i]);
					Loaders.remove((String)xset[i]);
				}
			}

		} catch (Throwable t) {
			log("Unexpected when cleanup jar libs.");
			log(t);
		}
		return;
	}
	
	
	
	/**
	 * Walks the tree depth first, recording names that start with jarlib and end with .jar, minus
	 * the suffix, e.g. jarlib_3.jar adds jarlib_3.
	 */
	public static void visitAllFiles(File dir) {
		
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				visitAllFiles(new File(dir, children[i]));
			}
		} else {
			String fileName = dir.getName();
			if (fileName.startsWith("jarlib") && fileName.endsWith(".jar"))
				existFileList.add(fileName.substring(0,fileName.length()-4));
		}
	}
	
	
	
	
	
	
	String getThreadID() {
		if (JServer.on_hybrid == false)
			return "";
		
		String tname = Thread.currentThread().getName();
		Pattern exec = Pattern.compile("^(Exec_)(\\d+)\\-(\\d+)\\_(\\d+)$");
		Matcher m1 = exec.matcher(tname);
		if (m1.matches()) {
			int i = Integer.parseInt(m1.group(2));
			int j = Integer.parseInt(m1.group(3));
			return "@EXE_" + i +"_" + j ;
		} 
		return "";
	}
}
