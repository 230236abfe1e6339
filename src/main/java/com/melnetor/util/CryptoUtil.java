/*
 * Offers a single stream-to-stream decrypt with the shape of StreamCopier.copy; it throws before
 * touching either stream, so out is left as it was.
 */
package com.melnetor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Decrypts the app's protected assets. No key is available here, so every call fails and the
 * caller takes its own error path.
 */
public class CryptoUtil {

	public void decrypt(InputStream in, OutputStream out, String password)
			throws GeneralSecurityException, IOException {
		throw new GeneralSecurityException("no key available");
	}
}
