/*
 * Fixed-result routines for calling tests: scalar functions that add, greet, double, throw or
 * wait, and a procedure handing its product back through a one-element array.
 */
package fncudf;

import java.sql.SQLException;

/** User routines of the test jar: scalar functions and an external procedure. */
public class Udf {
	public static int add1(int x) {
		return x + 1;
	}

	public static String greet(String s) {
		return "hello " + s;
	}

	public static Integer twice(Integer x) {
		// A null argument gives null back instead of being unboxed.
		return x == null ? null : x * 2;
	}

	public static int boom(int x) {
		throw new IllegalStateException("bad value " + x);
	}

	public static int limit(int x) throws SQLException {
		throw new SQLException("over the limit " + x, "38U01");
	}

	public static int spin(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// A zero or negative ms returns -1 at once.
		while (System.currentTimeMillis() < end)
			Thread.sleep(10);
		return -1;
	}

	public static void area(int w, int h, int[] result) {
		result[0] = w * h;
	}
}
