// Stand-in for the Zeus (Solo) SDK's entry point (an obfuscated name): starting it does nothing.
package com.zeus.ads;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String key) {
    }
}
