/*
 * Extracts a zip archive entry by entry into a folder. Any entry whose path would land outside
 * that folder stops the extraction with an IOException.
 */
package com.melnetor.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Extracts every entry of the zip file into destDir, keeping the folders of the archive.
	 * Returns true once all entries are written. The caller passes null for the last argument.
	 */
	public static boolean unzip(Context context, String zipPath, String destDir, Object unused) throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		StreamCopier copier = new StreamCopier();
		// Canonical paths resolve ".." and symbolic links, so an entry named ../x ends up outside
		// destPath and fails the test below.
		String destPath = new File(destDir).getCanonicalPath();
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				String filePath = file.getCanonicalPath();
				// The appended separator keeps a sibling such as /data/out2 from passing as inside
				// /data/out.
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("Entry outside destination: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Archives need not list a file's folders before the file, so each parent is
				// created here.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					// The zip stream returns end of stream at the end of the current entry, so
					// copy stops there and the loop moves on to the next entry.
					copier.copy(zip, out);
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
		return true;
	}
}
