package com.melnetor.util;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtil {

	/**
	 * Fails fast on a broken invariant.
	 */
	public static void assertTrue(boolean condition) {
		if (!condition)
			throw new AssertionError("assertion failed");
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
