/*
 * Holds one static application context and one instance, set together through the package-private
 * setup method.
 */
package com.common.base.context;

import android.content.Context;

public class ContextHolder2 {

    private static ContextHolder2 instance = null;
    private static Context appContext;

    static void setup(Context context, ContextHolder2 instance) {
        ContextHolder2.appContext = context;
        ContextHolder2.instance = instance;
    }

}
