/*
 * Checks the JavaPtest checker's exit codes by running it in a separate JVM. makeUserJar compiles
 * two classes into a jar: Fns, with static methods and one instance method, and the final class
 * Sealed. It also writes an empty class path file. run starts JavaPtest with the given arguments
 * and returns the exit status, which is compared with Loader's result constants.
 */
package com.norsarel.teradata.fnc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the JavaPtest checker as the node runs it: a separate JVM whose exit code is the answer. */
public class JavaPtestTest {

	private static File dir;
	private static File jar;
	private static File classPathFile;

	@BeforeClass
	public static void makeUserJar() throws Exception {
		// A fresh temporary directory per class run holds the sources, classes, jar, class path
		// file and the child's output.
		dir = Files.createTempDirectory("javaptest").toFile();
		File src = new File(dir, "udf");
		src.mkdirs();
		Files.write(new File(src, "Fns.java").toPath(), ("package udf;\npublic class Fns {\n"
				+ "  public static int twice(int i) { return 2 * i; }\n"
				+ "  public int inst(int i) { return i; }\n"
				+ "  public static String echo(String s) { return s; }\n}\n").getBytes());
		// Sealed is final, so a method of it is rejected by class modifier, unlike Fns.
		Files.write(new File(src, "Sealed.java").toPath(),
				"package udf;\npublic final class Sealed { public static int one() { return 1; } }\n".getBytes());
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		assertEquals(0, javac.run(null, null, null, "-d", dir.getPath(),
				new File(src, "Fns.java").getPath(), new File(src, "Sealed.java").getPath()));
		jar = new File(dir, "udf.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String name : Arrays.asList("udf/Fns.class", "udf/Sealed.class")) {
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(new File(dir, name).toPath()));
				out.closeEntry();
			}
		}
		classPathFile = new File(dir, "cp.txt");
		// An empty class path file, so the check uses only the jar.
		Files.write(classPathFile.toPath(), new byte[0]);
	}

	private static int run(String... args) throws Exception {
		// Launching the java binary of the running JVM, with this JVM's class path, lets the child
		// load JavaPtest and Loader.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		java.util.List<String> cmd = new java.util.ArrayList<String>(Arrays.asList(java, "-cp",
				System.getProperty("java.class.path"), JavaPtest.class.getName()));
		Collections.addAll(cmd, args);
		// Child output goes to out.txt in dir instead of a pipe, so the child cannot block on an
		// unread pipe.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
		return p.waitFor();
	}

	/**
	 * Arguments are the jar, the class path file, then one or more signatures. An exit status of
	 * -1 comes back as 255, hence -1 & 0xff.
	 */
	@Test
	public void checksTheMethodAsTheNodeAsks() throws Exception {
		String j = jar.getPath(), cp = classPathFile.getPath();
		assertEquals(Loader.OK, run(j, cp, "udf.Fns.twice(I)I"));
		assertEquals(Loader.OK, run(j, cp, "udf.Fns.echo(Ljava/lang/String;)Ljava/lang/String;"));
		assertEquals(Loader.NOMETHOD, run(j, cp, "udf.Fns.twice(J)I"));
		assertEquals(Loader.NOCLASS, run(j, cp, "udf.Missing.twice(I)I"));
		assertEquals(Loader.BADRETURNTYPE, run(j, cp, "udf.Fns.twice(I)J"));
		assertEquals(Loader.BADMEDMODIFIER, run(j, cp, "udf.Fns.inst(I)I"));
		assertEquals(Loader.BADCLSMODIFIER, run(j, cp, "udf.Sealed.one()I"));
		// a later signature that cannot be read fails the check
		assertEquals(-1 & 0xff, run(j, cp, "udf.Fns.twice(I)I", "noDot(I)I"));
	}

	@Test
	public void checksTheJarFormat() throws Exception {
		// A jar with no signatures to check exits 0; passing the text file as the jar yields
		// BADJARFORMAT.
		assertEquals(0, run(jar.getPath(), classPathFile.getPath()));
		assertEquals(Loader.BADJARFORMAT, run(classPathFile.getPath(), classPathFile.getPath()));
	}
}
