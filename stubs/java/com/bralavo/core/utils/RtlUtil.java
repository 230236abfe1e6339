// Stand-in for the app-wall and banner ad SDK's core: whether the user's language reads right to left.
package com.bralavo.core.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class RtlUtil {
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
