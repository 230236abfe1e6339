/*
 * Holds one lazily created loader rooted at the "collage" assets folder and forwards template
 * requests to it.
 */
package com.cydelor.collage2;

import android.content.Context;

import java.util.List;

public class CollageManager {

    private static CollageListLoader loader = null;

    /**
     * 获取拼图模板列表
     */

    public static List<CollageTemplate> getTemplates(Context context, int size ) {
        if (loader == null) {
            // The context from the first call is kept for all later calls.
            loader = new CollageListLoader(context, "collage");
        }
        return loader.getTemplates( size );
    }



}
