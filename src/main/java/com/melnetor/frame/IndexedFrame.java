/*
 * Adds an optional mapper to FrameItem; RotateProgram uses it to turn the current rotation value
 * into the next one, and FrameFilter runs it on the render after this frame is applied.
 */
package com.melnetor.frame;

import android.content.Context;

public class IndexedFrame extends FrameItem {
    private IndexMapper indexMapper;

    public IndexedFrame(Context context, String frame) {
        super(context, frame);
    }

    public IndexMapper getIndexMapper() {
        return indexMapper;
    }

    public void setIndexMapper(IndexMapper indexMapper) {
        this.indexMapper = indexMapper;
    }

    public interface IndexMapper {
        public int mapIndex(int idx);
    }
}
