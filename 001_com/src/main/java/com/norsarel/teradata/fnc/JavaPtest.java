/*
 * Checks a jar file and Java method signatures from the command line, exiting with the result
 * code. With no arguments it prints the Java and VM versions. With exactly two it validates the
 * jar's entry names and writes a size/date/name listing to make.out. Otherwise each argument from
 * the third on that contains "(" is split into class, method and JVM descriptor. ProcessSignature
 * turns the descriptor into argument and return Class objects, using ObjectLookup for reference
 * types and PrimitiveLookup for primitives, and Loader.checkMethod checks the method against the
 * jar and the optional source file.
 */
package com.norsarel.teradata.fnc;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class JavaPtest {

	public static boolean debug = false;
	/**
	 * Size of the scratch array for argument classes; a descriptor with more parameters than this
	 * raises ArrayIndexOutOfBoundsException, which main reports as rc -1.
	 */
	private static final int SYSMAXSPPARAMS = 256;
	/**
	 * Parallel to ObjectsClass: entry k here is the descriptor of the class at ObjectsClass[k], so
	 * both arrays must keep the same order. Array forms are listed with their leading '[' because
	 * ObjectLookup matches from that character.
	 */
	private static final String[] Objects = { "Ljava/lang/Integer;",
			"Ljava/lang/Byte;", "Ljava/lang/Short;", "Ljava/math/BigDecimal;",
			"Ljava/lang/Double;", "Ljava/lang/String;", "Ljava/sql/Clob;",
			"Ljava/sql/Blob;", "Ljava/sql/Date;", "Ljava/sql/Time;",
			"Ljava/sql/Timestamp;", "Ljava/lang/Long;", "Ljava/sql/ResultSet;",
			"Lcom/norsarel/teradata/fnc/Phase;", "Lcom/norsarel/teradata/fnc/Context;",
			"[Ljava/lang/Integer;", "[Ljava/lang/Byte;", "[Ljava/lang/Short;",
			"[Ljava/math/BigDecimal;", "[Ljava/lang/Double;",
			"[Ljava/lang/String;", "[Ljava/sql/Clob;", "[Ljava/sql/Blob;",
			"[Ljava/sql/Date;", "[Ljava/sql/Time;", "[Ljava/sql/Timestamp;",
			"[Ljava/lang/Long;", "[Ljava/sql/ResultSet;",
			"[Lcom/norsarel/teradata/fnc/Phase;", "[Lcom/norsarel/teradata/fnc/Context;",
			"[Ljava/lang/Object;", };
	private static final Class[] ObjectsClass = { Integer.class, Byte.class,
			Short.class, BigDecimal.class, Double.class, String.class,
			java.sql.Clob.class, java.sql.Blob.class, java.sql.Date.class,
			java.sql.Time.class, java.sql.Timestamp.class, Long.class,
			java.sql.ResultSet.class, com.norsarel.teradata.fnc.Phase.class,
			com.norsarel.teradata.fnc.Context.class, Integer[].class,
			Byte[].class, Short[].class, BigDecimal[].class, Double[].class,
			String[].class, java.sql.Clob[].class, java.sql.Blob[].class,
			java.sql.Date[].class, java.sql.Time[].class,
			java.sql.Timestamp[].class, Long[].class,
			java.sql.ResultSet[].class, com.norsarel.teradata.fnc.Phase[].class,
			com.norsarel.teradata.fnc.Context[].class, Object[].class, };

	/**
	 * Maps a JVM descriptor letter to a primitive class when fScalar is set, or to the
	 * one-dimensional primitive array class otherwise. Letters not handled, such as 'Z' or 'C',
	 * give null.
	 */
	private static Class PrimitiveLookup(byte type, boolean fScalar) {
		if (fScalar)
			switch (type) {
			case 'B':
				return Byte.TYPE;
			case 'S':
				return Short.TYPE;
			case 'I':
				return Integer.TYPE;
			case 'J':
				return Long.TYPE;
			case 'F':
				return Float.TYPE;
			case 'D':
				return Double.TYPE;
			default:
				break;
			}
		else
			switch (type) {
			case 'B':
				return byte[].class;
			case 'S':
				return short[].class;
			case 'I':
				return int[].class;
			case 'J':
				return long[].class;
			case 'F':
				return float[].class;
			case 'D':
				return double[].class;
			default:
				break;
			}
		return null;
	}

	private static int ObjectLookup(String jSignature, int i, int index,
			Class[] ObjClassParm) {
		// j is the index just past the next ';'. For "Ljava/lang/Long;I" at i = 0, j = 16 and
		// typeObjC is "Ljava/lang/Long;". With no ';', indexOf gives -1, j equals i, nothing
		// matches, and the fallback returns i + 1.
		int j = (jSignature.substring(i).indexOf(";")) + i + 1;
		String typeObjC = jSignature.substring(i, j);
		for (int k = 0; k < Objects.length; k++) {
			if (typeObjC.equals(Objects[k])) {
				ObjClassParm[index] = ObjectsClass[k];
				return j;
			}
		}
		// unknown object type: skip the whole type, or only the type character without a ';'
		return j > i ? j : i + 1;
	}

	/**
	 * Walks the descriptor once. Types before ')' fill successive ObjClassTmp slots, and the type
	 * after ')' goes into returnType[0]. For "ILjava/lang/String;)V" the arguments are int and
	 * String, and the return type is void. The caller strips the opening '(' first.
	 */
	private static Class[] ProcessSignature(String jSignature,
			Class[] returnType) {
		int i = 0;
		int index = 0;
		int j = 0;
		// Only ever set to ')', marking that the return type is next.
		byte lastTypeObject = 0;
		byte[] ArraySignature = jSignature.getBytes();
		Class[] ObjClassTmp = new Class[SYSMAXSPPARAMS];
		Class[] ObjClassParm;

		while (i < jSignature.length())
			switch (ArraySignature[i]) {
			case 'L':
				if (lastTypeObject != ')') {
					ObjClassParm = ObjClassTmp;
					j = index;
					++index;
				} else {
					ObjClassParm = returnType;
					j = 0;
				}
				i = ObjectLookup(jSignature, i, j, ObjClassParm);
				continue;
			case 'V':
				if (lastTypeObject != ')') {
					ObjClassParm = ObjClassTmp;
					j = index;
					++index;
				} else {
					ObjClassParm = returnType;
					j = 0;
				}
				ObjClassParm[j] = Void.TYPE;
				++i;
				continue;
			case ')':
				lastTypeObject = ArraySignature[i];
				++i;
				continue;
			case '[':
				if (lastTypeObject != ')') {
					ObjClassParm = ObjClassTmp;
					j = index;
					++index;
				} else {
					ObjClassParm = returnType;
					j = 0;
				}
				// "[[B" yields byte[][]; any other nested array is skipped, and its slot stays
				// null.
				if (ArraySignature[i + 1] == '[') {
					i++;
					if (ArraySignature[i + 1] == 'B') {
						ObjClassParm[j] = byte[][].class;
						i = i + 2;
					} else {
						// skip the element type; the argument stays unresolved
						while (ArraySignature[i] == '[')
							i++;
						int semi = jSignature.indexOf(';', i);
						i = (ArraySignature[i] == 'L' && semi >= 0) ? semi + 1 : i + 1;
					}
				} else if (ArraySignature[i + 1] == 'L') {
					i = ObjectLookup(jSignature, i, j, ObjClassParm);
				} else {
					// For "[I" this moves to 'I' and stores int[].
					++i;
					ObjClassParm[j] = PrimitiveLookup(ArraySignature[i], false);
					++i;
				}
				continue;
			// handle primitive types; other characters yield null
			default:
				if (lastTypeObject != ')') {
					ObjClassParm = ObjClassTmp;
					j = index;
					++index;
				} else {
					ObjClassParm = returnType;
					j = 0;
				}
				// A letter PrimitiveLookup does not know stores null; in debug mode main then
				// exits with 100.
				ObjClassParm[j] = PrimitiveLookup(ArraySignature[i], true);
				++i;
				continue;
			}

		// Check argument only
		if (index > 0) {
			// The array is trimmed to the real argument count; a descriptor with no arguments,
			// such as "()V", returns null instead of an empty array.
			ObjClassParm = new Class[index];
			for (int k = 0; k < index; k++)
				ObjClassParm[k] = ObjClassTmp[k];
			return ObjClassParm;
		}
		ObjClassParm = null;
		return ObjClassParm;
	}

	/**
	 * Entry point of the JavaPtest program.
	 * 
	 * Without arguments the Java version is printed. With two arguments the
	 * jar file given first is checked. Otherwise the arguments are the jar
	 * file, a source file and one or more method signatures of the form
	 * class.method(signature, each of which is checked.
	 * 
	 * @param args
	 *            the arguments described above
	 */
	public static void main(String args[]) {

		// Loader's static flags are set before the Loader is constructed.
		Loader.debug = debug;
		Loader.loadjil = false;
		Loader.javaPtest = true;
		Loader loader = new Loader();

		int rc = -1;

		if (debug) {
			System.err.println("JavaPtest");
		}

		if (args.length < 1)
			try {
				System.err.println(System.getProperty("java.version"));
				System.err.println(System.getProperty("java.vm.version"));
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(-1);
			}

		// Exactly two arguments run only the jar check; the second argument is not read in this
		// branch.
		if (args.length == 2) {
			try {
				rc = checkJarFormat(args[0]);
			} catch (Exception e) {
				if (debug) {
					System.err.println("Error Jar format");
					e.printStackTrace();
				}
			}
		} else {
			try {
				// Arguments from index 2 on are method specifications; those without "(" are
				// skipped.
				for (int m = 2; m < args.length; m++) {

					int k = args[m].indexOf("(");
					if (k < 0)
						continue;

					/*
					 * parsing parameter list to get class, method and
					 * arguments.
					 */
					String parmStr = args[m].substring(0, k);
					String parmType = args[m].substring(k + 1);
					// For "pkg.Cls.run(I)V": parmStr is "pkg.Cls.run", parmType is "I)V", klass is
					// "pkg.Cls" and method is "run". A name without a dot makes substring throw,
					// which ends in rc -1.
					String klass = args[m].substring(0, parmStr.lastIndexOf("."));
					String method = parmStr.substring(parmStr.lastIndexOf(".") + 1);
					Class[] ReturnType = new Class[1];
					Class[] ObjClass = ProcessSignature(parmType, ReturnType);
					if (debug) {
						System.err.println("Jar: " + args[0]);
						System.err.println("Class: " + klass);
						System.err.println("Method: " + method);
						if (ObjClass != null)
							for (k = 0; k < ObjClass.length; k++) {
								if (ObjClass[k] == null)
									System.exit(100);
								System.err.println("Args: "
										+ ObjClass[k].getName());
							}
						System.err.println("Return Type: "
								+ ReturnType[0].getName());
					}

					// Get source, if given in the argument list.
					String source = null;
					if (args[1] != null) {
						File file = new File(args[1]);
						// The buffer is sized from the byte length; when multi-byte characters
						// decode to fewer chars, len records how many were actually read.
						char buf[] = new char[(int) file.length()];
						FileReader fin = new FileReader(file);
						int len = 0;
						try {
							int n;
							// Reads until the buffer is full or read returns -1 at end of file.
							while (len < buf.length
									&& (n = fin.read(buf, len, buf.length - len)) > 0)
								len += n;
						} finally {
							fin.close();
						}
						source = new String(buf, 0, len);
					}

					// rc is overwritten for each method, so the exit code reflects the last one
					// checked.
					rc = loader.checkMethod(args[0], source, klass, method, ObjClass,
							ReturnType[0]);

					// Check return value
					if (debug) {
						if (rc == 0)
							System.err.println("JAVAPTEST returns OK");
					}
				}
			} catch (Exception e) {
				if (debug) {
					System.err.println("Error case");
					System.err.println(e.getClass().getName());
				}
				// The stack trace is printed whether or not debug is set, and every failure gives
				// exit code -1.
				e.printStackTrace();
				rc = -1;
			}
		}
		System.exit(rc);
	}

	/**
	 * Returns 0 for an accepted jar and 6 otherwise. A jar with no entries raises ZipException,
	 * and a .class entry whose name starts with "/" or contains ":" is rejected before make.out is
	 * written.
	 */
	public static int checkJarFormat(String jar) {
		JarInputStream jarInputStream = null;
		int ret = 0;
		FileWriter out = null;
		ZipFile zf = null;
		try {
			jarInputStream = new JarInputStream(new java.io.FileInputStream(
					jar));
			JarEntry jarEntry = jarInputStream.getNextJarEntry();
			StringBuffer buf;
			if (jarEntry == null) {
				throw new ZipException();
			}

			while (jarEntry != null) {
				String entryName = jarEntry.getName();
				String className = jarEntry.getName();
				if (className.endsWith(".class")
						&& (className.startsWith("/") || className
								.contains(":"))) {
					// Returning from inside the try still runs the finally block, which closes the
					// stream.
					ret = 6;
					return ret;
				}
				jarEntry = jarInputStream.getNextJarEntry();
			}

			// write a listing of the jar entries to make.out
			out = new FileWriter("make.out");
			// Column width is the digit count of ten times the jar size; a 12,345-byte jar gives
			// 123450, so sizes are right-aligned in 6 columns.
			int javastar_java_make_sz = Long.toString(new File(jar).length() * 10).length();
			zf = new ZipFile(jar);
			Enumeration e = zf.entries();
			DecimalFormat df = new DecimalFormat("#");
			buf = new StringBuffer();
			while (e.hasMoreElements()) {
				ZipEntry ent = (ZipEntry) e.nextElement();
				String name = ent.getName();
				StringBuffer tmp_buf = new StringBuffer();
				FieldPosition fp = new FieldPosition(0);
				// tmp_buf starts empty, so fp.getEndIndex() is the length of the formatted size;
				// the padding is the width minus that, never less than 0.
				df.format(getSize(name, jar), tmp_buf, fp);
				byte[] tmp_sp_buf = new byte[Math.max(0, javastar_java_make_sz - fp
						.getEndIndex())];
				for (int i = 0; i < tmp_sp_buf.length; i++) {
					tmp_sp_buf[i] = 0x20; // blank as space holder
				}

				buf.append(new String(tmp_sp_buf));
				buf.append(tmp_buf);
				buf.append(' ');
				// Date.toString renders the entry time in the default time zone.
				buf.append(new java.util.Date(ent.getTime()).toString());
				buf.append(' ');
				buf.append(name);
				buf.append('\n');
			}
			out.write(buf.toString());
		} catch (Exception e) {
			if (debug) {
				System.err.println("Invalid Jar file format.");
				e.printStackTrace();
			}
			// Any failure, including one from getSize, gives 6; because the listing is written
			// only after the loop, make.out may be left empty.
			ret = 6;
		} finally {
			try {
				if (jarInputStream != null)
					jarInputStream.close();
				if (out != null)
					out.close();
				if (zf != null)
					zf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private static int getSize(String entryName, String jar) throws IOException {
		if (jar == null) {
			throw new IOException(entryName + ": name error");
		}
		JarFile jarfile = new JarFile(jar);
		ZipEntry ze = jarfile.getEntry(entryName);

		if (ze == null) {
			if (debug)
				System.err.println("No Entry: " + entryName);
			jarfile.close();
			throw new IOException(entryName + ": entry error");
		}
		// Sizes beyond the int range fail this comparison and raise a "size error".
		int size = (int) ze.getSize();
		if (size != ze.getSize()) {
			jarfile.close();
			throw new IOException(entryName + ": size error");
		}
		jarfile.close();
		if (debug) {
			System.err.println("size of class = " + size);
		}
		return size;
	}
}
