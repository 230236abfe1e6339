/*
 * Overrides openStream so that each resource is read fully into memory and handed back as a
 * byte-array stream, with the source stream closed before returning. Every loading method
 * inherited from the base class goes through this method, so bitmaps and text are decoded from the
 * in-memory copy.
 */
package com.melnetor.assets;

import android.content.Context;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.StreamCopier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * CachedAssetLoader会将读取数据全部缓存到内存。
 */
public class CachedAssetLoader extends AssetImageLoader {
    /**
     * Made once per loader in the constructor and reused for every copy.
     */
    private StreamCopier copier = null;

    public CachedAssetLoader(Context context, String basePath) {
        super(context, basePath);
        copier = new StreamCopier();
    }

    /**
     * 读取文件流并将数据全部缓存到内存
     * 如果读不到文件将返回null，不抛异常。
     */
    @Override
    protected InputStream openStream(String path) {
        InputStream is = null;
        is = super.openStream(path);
        if(is == null){
            CommonUtil.closeQuietly(is);
            return null;
        }else{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // If the copy throws, the error is printed and whatever bytes reached bos are
                // still returned as the stream.
                copier.copy(is, bos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            CommonUtil.closeQuietly(bos);
            CommonUtil.closeQuietly(is);
            is = new ByteArrayInputStream(bos.toByteArray());
        }
        return is;
    }
}
