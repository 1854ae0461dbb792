package com.pribedex.fnc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/***
 * JavaPtest provides the main method which when invoked <br>
 * 1. Creates a class loader <br>
 * 2. Loads the user jar and user class from the user jar file <br>
 * 3. Validates that the user method prototype and the return type match the SQL CREATE FUNCTION DDL.
 * <br>
 * If there are errors, an exit code will be returned otherwise exit(0) is returned
 */

public class JavaPtest {
	public static boolean debug = false;

	// This array should follow the order of Java primitives like Integer, Double, String ...
	private static final int SYSMAXSPPARAMS = 256;
	/**
	 * Objects and ObjectsClass are parallel arrays: entry i of one must name the class at entry i
	 * of the other.
	 */
	private static final String[] Objects = {"Ljava/lang/Integer;", /* INT */
	"Ljava/lang/Byte;", /* BYTEINT /TINYINT */
	"Ljava/lang/Short;", /* SMALLINT */
	"Ljava/math/BigDecimal;", /* DECIMAL */
	"Ljava/lang/Double;", /* F_FLOAT /REAL / double */
	"Ljava/lang/String;", /*/CHAR/VARCHAR/BYTE/VARBYTE/LONG VARBYTE...*/
	"Ljava/sql/Clob;", /*/Clob Locator/Clob file name or URL to Clob is passed to UDF*/
	"Ljava/sql/Blob;", /*/Blob locator/Blob file name is passed to UDF*/
	"Ljava/sql/Date;", /*/DATE*/
	"Ljava/sql/Time;", /*/TIME (TIME WITH TIME ZONE is not supported)*/
	"Ljava/sql/Timestamp;", /*/TIME STAMP */
	"Ljava/lang/Long;", /* BIGINT */
	"Ljava/sql/ResultSet;", /*/Table UDF input*/
	"Lcom/pribedex/fnc/Phase;", /*/Table UDF input*/
	"Lcom/pribedex/fnc/Context;", /* new datatype */
	"[Ljava/lang/Integer;", /* INT */
			"[Ljava/lang/Byte;", /* BYTEINT /TINYINT */
			"[Ljava/lang/Short;", /* SMALLINT */
			"[Ljava/math/BigDecimal;", /* DECIMAL */
			"[Ljava/lang/Double;", /* F_FLOAT /REAL / double */
			"[Ljava/lang/String;", /*/CHAR/VARCHAR/BYTE/VARBYTE/LONG VARBYTE...*/
			"[Ljava/sql/Clob;", /*/Clob Locator/Clob file name is passed to UDF*/
			"[Ljava/sql/Blob;", /*/Blob locator/Blob file name is passed to UDF*/
			"[Ljava/sql/Date;", /*/DATE*/
			"[Ljava/sql/Time;", /*/TIME (TIME WITH TIME ZONE is not supported)*/
			"[Ljava/sql/Timestamp;", /*/TIME STAMP*/
			"[Ljava/lang/Long;", /*/BIGINT */
			"[Ljava/sql/ResultSet;", /*/Table UDF input*/
			"[Lcom/pribedex/fnc/Phase;", /*/Table UDF input*/
			"[Lcom/pribedex/fnc/Context;", /* new datatype */
			"[Ljava/lang/Object;"};

	private static final Class[] ObjectsClass = {Integer.class, Byte.class, Short.class, BigDecimal.class, Double.class, String.class, Clob.class,
			Blob.class, Date.class, Time.class, Timestamp.class, Long.class, ResultSet.class, Phase.class, Context.class, Integer[].class,
			Byte[].class, Short[].class, BigDecimal[].class, Double[].class, String[].class, Clob[].class, Blob[].class, Date[].class,
			Time[].class, Timestamp[].class, Long[].class, ResultSet[].class, Phase[].class, Context[].class,
			Object[].class};

	/***
	 * The method converts the incoming signature data type encoding to the related Java class, such as int[] to
	 * int[].class
	 * 
	 * @param sig - the type of data type
	 * @param isScalar - true if scalar, otherwise array
	 */
	private static Class PrimitiveLookup(byte sig, boolean isScalar)
	{
		if (isScalar)
		{
			switch (sig)
			{
				case 'I':
					return int.class;
				case 'J':
					return long.class;
				case 'S':
					return short.class;
				case 'B':
					return byte.class;
				case 'F':
					return float.class;
				case 'D':
					return double.class;
				default:
					return null;
			}
		}
		else
		{
			switch (sig)
			{
				case 'I':
					return int[].class;
				case 'J':
					return long[].class;
				case 'S':
					return short[].class;
				case 'B':
					return byte[].class;
				case 'F':
					return float[].class;
				case 'D':
					return double[].class;
				default:
					return null;
			}
		}
	}

	/***
	 * The method returns the next position to be processed in the signature array.
	 * 
	 * @param sig - Signature of the UDF.
	 * @param offset - current position
	 * @param argpos - position in the class arrays.
	 * @param classes - arrays of classes created from the signature.
	 */
	private static int ObjectLookup(String sig, int offset, int argpos, Class[] classes)
	{
		// Takes the text from offset through the next ';' inclusive. For example,
		// "Ljava/lang/String;I" at offset 0 gives pos 18 and sub "Ljava/lang/String;". Offset may
		// sit on a '[', so array descriptors match the "[L...;" entries.
		int pos = sig.substring(offset).indexOf(";");
		pos += offset + 1;
		String sub = sig.substring(offset, pos);
		// If no entry matches, the slot stays unset and the whole type is consumed, or only one
		// character without a ';'.
		for (int i = 0; i < Objects.length; i++)
		{
			if (sub.equals(Objects[i]))
			{
				classes[argpos] = ObjectsClass[i];
				return pos;
			}
		}
		// should not happen.
		return pos > offset ? pos : offset + 1;
	}

	/***
	 * The method processes the signature and converts to array of java classes.
	 * 
	 * @param sig - Signature of the UDF.
	 * @param RetVal - place holder of the return value of the class.
	 */
	private static Class[] ProcessSignature(String sig, Class[] RetVal)
	{
		// sig is the text after '(': argument descriptors, then ')', then the return descriptor.
		// Types before ')' fill successive argument slots, and the type after it goes to
		// RetVal[0]. For example, "ILjava/lang/String;)D" gives {int, String} and a double return.
		int offset = 0;
		int argpos = 0;
		boolean returnValue = false;
		// Indexes into the byte array follow sig.length(), which holds only while the descriptor
		// is ASCII.
		final byte[] Sig = sig.getBytes();
		// Holds at most 256 argument types; a longer signature overflows this array.
		Class[] Classes = new Class[SYSMAXSPPARAMS];
		while (offset < sig.length())
		{
			byte b = Sig[offset];
			switch (b)
			{
				case ')':
					offset++;
					returnValue = true;
					break;
				case 'I':
				case 'J':
				case 'S':
				case 'B':
				case 'F':
				case 'D':
					if (returnValue)
					{
						RetVal[0] = PrimitiveLookup(Sig[offset++], true);
					}
					else
					{
						// arguments
						Classes[argpos++] = PrimitiveLookup(Sig[offset++], true);
					}
					break;
				case 'V':
					if (returnValue)
					{
						RetVal[0] = void.class;
					}
					else
					{
						Classes[argpos++] = void.class;
					}
					offset++;
					break;
				case 'L':
					if (returnValue)
					{
						offset = ObjectLookup(sig, offset, 0, RetVal);
					}
					else
					{
						offset = ObjectLookup(sig, offset, argpos++, Classes);
					}
					break;
				case '[':
					if (returnValue)
					{
						// Only "[[B" is mapped, to byte[][]; any other "[[" form is skipped whole
						// and stays unresolved.
						if (Sig[offset + 1] == '[')
						{
							offset++;
							if (Sig[offset + 1] == 'B')
							{
								RetVal[0] = byte[][].class;
								offset += 2;
							}
							else
							{
								while (Sig[offset] == '[')
									offset++;
								int semi = sig.indexOf(';', offset);
								offset = (Sig[offset] == 'L' && semi >= 0) ? semi + 1 : offset + 1;
							}
						}
						else if (Sig[offset + 1] == 'L')
						{
							offset = ObjectLookup(sig, offset, 0, RetVal);
						}
						else
						{
							offset++;
							RetVal[0] = PrimitiveLookup(Sig[offset++], false);
						}
					}
					else
					{
						if (Sig[offset + 1] == '[')
						{
							offset++;
							if (Sig[offset + 1] == 'B')
							{
								Classes[argpos++] = byte[][].class;
								offset += 2;
							}
							else
							{
								// skip the element type; the argument stays unresolved
								argpos++;
								while (Sig[offset] == '[')
									offset++;
								int semi = sig.indexOf(';', offset);
								offset = (Sig[offset] == 'L' && semi >= 0) ? semi + 1 : offset + 1;
							}
						}
						else if (Sig[offset + 1] == 'L')
						{

							offset = ObjectLookup(sig, offset, argpos++, Classes);
						}
						else
						{
							offset++;
							Classes[argpos++] = PrimitiveLookup(Sig[offset++], false);
						}
					}
					break;
				// Any other letter, such as 'Z' or 'C', goes through PrimitiveLookup and yields
				// null.
				default:
					if (returnValue)
					{
						RetVal[0] = PrimitiveLookup(Sig[offset++], true);
					}
					else
					{
						// arguments
						Classes[argpos++] = PrimitiveLookup(Sig[offset++], true);
					}
					break;
			}
		}
		Class[] argsClass = null;
		// With no arguments the result is null, not an empty array.
		if (argpos > 0)
		{
			argsClass = new Class[argpos];
			for (int i = 0; i < argpos; i++)
			{
				argsClass[i] = Classes[i];
			}
		}
		return argsClass;
	}

	/**
	 * The argument count picks the mode. With none, it prints the Java and VM versions. With
	 * exactly two, it only checks the jar format of args[0]. With three or more, args[2..] are
	 * method specs checked against jar args[0]. The exit status is rc.
	 */
	public static void main(String args[])
	{
		Loader sl = null;
		Loader.debug = debug;
		Loader.loadjil = false;
		Loader.javaPtest = true;
		sl = new Loader();
		int rc = -1;
		if (debug)
			System.err.println("JavaPtest");
		if (args.length < 1)
		{
			try
			{
				java.lang.String ver = java.lang.System.getProperty("java.version");
				System.err.println(ver);
				java.lang.String verbi = java.lang.System.getProperty("java.vm.version");
				System.err.println(verbi);
				System.exit(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.exit(-1);
			}
		}
		else if (args.length == 2)
		{
			try
			{
				rc = JavaPtest.checkJarFormat(args[0]);
			}
			catch (Exception e)
			{
				if (debug)
				{
					System.err.println("Error Jar format");
					e.printStackTrace();
				}
			}

		}
		else
		{
			try
			{
				String classname;
				String obj;
				int argpos;
				String sig;
				String methodname;
				Class[] argsClass = null;

				for (int i = 2; i < args.length; i++)
				{
					if ((argpos = args[i].indexOf("(")) >= 0)
					{
						// For example, "com.x.Foo.bar(I)V" gives obj "com.x.Foo", classname "bar"
						// and sig "I)V".
						methodname = args[i].substring(0, argpos);
						sig = args[i].substring(argpos + 1);
						obj = args[i].substring(0, methodname.lastIndexOf("."));
						classname = methodname.substring(methodname.lastIndexOf(".") + 1);
						Class ret[] = new Class[1];
						argsClass = ProcessSignature(sig, ret);
						if (debug)
						{
							System.err.println("Jar: " + args[0]);
							System.err.println("Class: " + obj);
							System.err.println("Method: " + classname);
							if (argsClass != null)
							{
								for (int j = 0; j < argsClass.length; j++)
								{
									// A null slot means an unrecognised descriptor, and in debug
									// mode this exits with 100.
									if (argsClass[j] == null)
									{
										System.exit(100);
									}
									System.err.println("Args: " + argsClass[j].getName());
								}
							}
							System.err.println("Return Type: " + ret[0].getName());
						}
						/* getting the security policy file name */
						String policyPath = null;
						// args[1] names a file whose contents, not its path, become policyPath.
						if (args[1] != null)
						{
							File fp = new File(args[1]);
							char[] ch = new char[(int) fp.length()];
							FileReader fr = new FileReader(fp);
							int len = 0;
							try
							{
								int n;
								while (len < ch.length
										&& (n = fr.read(ch, len, ch.length - len)) > 0)
									len += n;
							}
							finally
							{
								fr.close();
							}
							policyPath = new String(ch, 0, len);
						}

						// rc is overwritten for each spec, so the exit status reflects only the
						// last one checked.
						rc = sl.checkMethod(args[0], policyPath, obj, classname, argsClass, ret[0]);
						if (debug && rc == 0)
							System.err.println("JAVAPTEST returns OK");
					}
				}

			}
			catch (Exception e)
			{
				if (debug)
				{
					System.err.println("Error case");
					System.err.println(e.getClass().getName());
				}
				e.printStackTrace();
				rc = -1;
			}
		}
		System.exit(rc);
	}

	/***
	 * The method checks and validate if the Jar file contains any class file with absolute path,
	 * and writes a listing of the Jar entries to make.out.
	 * 
	 * @param Jarfile
	 * @return 0 if valid else return 6
	 */

	public static int checkJarFormat(String Jarfile)
	{
		FileWriter ifs = null;
		JarInputStream jis = null;
		ZipFile zf = null;

		try
		{
			// Returned for a class entry whose name starts with '/' or contains ':'. An archive
			// with no entries throws instead and also ends in 6.
			final int errorcode = 6;

			jis = new JarInputStream(new FileInputStream(Jarfile));
			JarEntry ent = jis.getNextJarEntry();

			if (ent == null)
				throw new ZipException();

			while (ent != null)
			{
				String entryName = ent.getName();

				if (entryName.endsWith(".class"))
				{

					if (entryName.startsWith("/") || entryName.contains(":"))
					{
						return errorcode;
					}
				}
				ent = jis.getNextJarEntry();
			}

			ifs = new FileWriter("make.out");
			StringBuffer content = new StringBuffer();

			long size = new File(Jarfile).length();

			// The column width is the digit count of ten times the jar size, one more than the
			// size itself. For example, a 5000-byte jar gives width 5, so a 123-byte member is
			// padded with two spaces. A wider member size makes the pad length negative, which
			// throws and returns 6.
			int nlen = Long.toString(10 * size).length();
			zf = new ZipFile(Jarfile);
			Enumeration enm = zf.entries();
			DecimalFormat fortS = new DecimalFormat("#");
			while (enm.hasMoreElements())
			{

				ZipEntry ze = (ZipEntry) enm.nextElement();
				String mem_name = ze.getName();
				StringBuffer tmp = new StringBuffer();
				java.util.Date thisDate = new java.util.Date(ze.getTime());

				FieldPosition fp = new FieldPosition(0);
				int mem_size = getSize(mem_name, Jarfile);

				fortS.format(mem_size, tmp, fp);
				byte[] bsize = new byte[Math.max(0, nlen - fp.getEndIndex())];
				for (int i = 0; i < bsize.length; i++)
				{
					bsize[i] = ' ';
				}

				String str = new String(bsize);

				content.append(str);
				content.append(tmp);
				content.append(' ');
				content.append(thisDate.toString());
				content.append(' ');
				content.append(mem_name);

				content.append('\n');

			}
			ifs.write(content.toString());
		}
		catch (Exception e)
		{
			if (debug)
			{
				System.err.println("Invalid Jar file format.");
				e.printStackTrace();
			}
			return 6;
		}
		finally
		{
			// This also runs on the early return of errorcode, so the jar stream is closed on that
			// path too.
			try
			{
				if (jis != null)
				{
					jis.close();
				}
				if (ifs != null)
				{
					ifs.close();
				}
				if (zf != null)
				{
					zf.close();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	/***
	 * Gets the size of the file within the Jar archive.
	 * 
	 * @param Name
	 * @param Jarfile
	 * @throws IOException
	 */
	private static int getSize(String Name, String Jarfile) throws IOException
	{
		if (Jarfile == null)
		{
			throw new IOException(Name + ": name error");
		}
		JarFile jar = new JarFile(Jarfile);
		ZipEntry entry = jar.getEntry(Name);
		if (entry == null)
		{
			if (debug)
				System.err.println("No Entry: " + Name);
			jar.close();
			throw new IOException(Name + ": entry error");
		}
		// Sizes that do not fit in an int are rejected with an IOException, which makes
		// checkJarFormat return 6.
		int size = (int) entry.getSize();
		if (size != entry.getSize())
		{
			jar.close();
			throw new IOException(Name + ": size error");
		}
		jar.close();
		if (debug)
			System.err.println("size of class = " + size);
		return size;

	}

}
