/*
 * Wraps every stream opened by the base class in an in-memory copy. The source is read fully
 * through a StreamCopier and both streams are closed. Callers then get a byte-array stream over
 * the copied bytes.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.StreamCopier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedCollageResource extends CollageResource {
	private StreamCopier copier = null;

	public BufferedCollageResource(Context context, String path) {
		super(context, path);
		copier = new StreamCopier();
	}

	// Reads the whole resource through the copier into memory
	@Override
	protected InputStream openStream(String filepath) {
		InputStream stream = super.openStream(filepath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// A copy failure is only printed, and the method still returns a stream over whatever
			// the buffer holds.
			copier.copy(stream, baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		CommonUtil.closeQuietly(baos);
		CommonUtil.closeQuietly(stream);
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
