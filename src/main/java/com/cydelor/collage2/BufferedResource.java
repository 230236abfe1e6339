/*
 * Wraps the stream lookup inherited from CollageResource so that each stream it opens is first run
 * whole through a StreamCodec and then served from memory. Subclasses such as templates and
 * loaders therefore read the codec's output without handling the codec themselves.
 */
package com.cydelor.collage2;

import android.content.Context;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.StreamCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedResource extends CollageResource {

    /**
     * One codec per resource, created in the constructor and reused by every openStream call.
     */
    private  StreamCodec codec = null;

    public BufferedResource(final Context context,final String path) {
        super(context, path);
        this.codec = new StreamCodec();
    }

    @Override
    protected InputStream openStream(String name) {
        InputStream is = super.openStream(name);
        if (is == null) {
            CommonUtil.closeQuietly(is);
            return null;
        } else {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                // If decoding throws, the exception is printed and whatever bytes were already
                // written are still returned, possibly none.
                this.codec.decode(is, os);
            } catch (IOException e) {
                e.printStackTrace();
            }
            CommonUtil.closeQuietly(os);
            CommonUtil.closeQuietly(is);
            return new ByteArrayInputStream(os.toByteArray());
        }
    }
}
