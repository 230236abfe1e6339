/*
 * Subclass of StreamCopier whose decode only forwards to copy, so the output matches the input
 * byte for byte.
 */
package com.melnetor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the collage resources. They are stored plain here, so decoding copies the input
 * unchanged.
 */
public class StreamCodec extends StreamCopier {

	public void decode(InputStream in, OutputStream out) throws IOException {
		copy(in, out);
	}
}
