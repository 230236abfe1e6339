// Stand-in for the app-wall and banner ad SDK's core: resource look-up by name and dp sizes.
package com.bralavo.core.utils;

import android.content.Context;

import com.melnetor.util.DensityUtil;

public class CommonUtil {
    /** The id of the app's resource of that name and type, 0 when there is none. */
    public static int getResId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dipToPx(context, dp);
    }
}
