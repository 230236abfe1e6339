/*
 * Copies in 8 KB chunks until end of stream and never closes or flushes either stream, so the
 * caller owns both.
 */
package com.melnetor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to another; a null input copies nothing.
 */
public class StreamCopier {

	public void copy(InputStream in, OutputStream out) throws IOException {
		if (in == null)
			return;
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
	}
}
