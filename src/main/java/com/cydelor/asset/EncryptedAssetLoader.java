package com.cydelor.asset;

import android.content.Context;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * This class help to open a encrypted asset file.
 *
 */
public class EncryptedAssetLoader
{
	private Context context;
	private boolean encrypted = true;

	private static final String logTag = EncryptedAssetLoader.class.getSimpleName();
	
	/**
	 * The context is used only to open assets for names that do not start with "/".
	 */
	public EncryptedAssetLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * Open a encrypted asset file as InputStream object.
	 * @param fileName indicate a relative or absolute file name.
	 */
	public InputStream open2(String fileName) {
		return loadStream(fileName);
	}
	
	/**
	 * Names starting with "/" are read from the file system and all others from the app's assets.
	 * Returns null when the file cannot be opened.
	 */
	protected InputStream loadStream(String fileName)
	{
		InputStream in = null, stream = null;
		
		if (fileName.startsWith("/")) {
			try {
				in = new FileInputStream(fileName);
			} catch (FileNotFoundException e) {
				LogUtil.warn(logTag, "Warning: /data/data Can not find file: " + fileName);
			}
		} else {
			try {
				in = context.getAssets().open(fileName);
			} catch (IOException e) {
				LogUtil.warn(logTag, "Warning: Assets Can not find file: " + fileName);
			}
		}

		// When encrypted, the whole file is decoded into memory and handed back as a byte array
		// stream. If decoding fails partway, the bytes decoded so far are still returned.
		if (encrypted) {
			if (in != null) {
				// decrypt it
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					decryptStream(in, out);
				} catch (IOException e) {
					e.printStackTrace();
				}
				CommonUtil.closeQuietly(out);
				CommonUtil.closeQuietly(in);

				stream = new ByteArrayInputStream(out.toByteArray());
			}
		} else {
			stream = in;
		}
		return stream;
	}

	/**
	 * Decrypts the input stream into the output stream.
	 */
	public void decryptStream(InputStream in, OutputStream out) throws IOException {
		// The transform is its own inverse, so the same routine both encodes and decodes.
		xorCopy(in, out);
	}

	
	// Copies the stream while inverting every byte.
	private static void xorCopy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;

		while ((read = in.read(buffer)) != -1) {
			for (int i = 0; i < read; i++) {
				// XOR with all bits set flips every bit of the byte. For example, 0x0F becomes
				// 0xF0, and applying it again restores 0x0F.
				buffer[i] ^= 0xffffffff;
			}
			out.write(buffer, 0, read);
		}
	}


}
