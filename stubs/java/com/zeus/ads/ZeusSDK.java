// Stand-in for the Zeus (Solo) SDK: a broadcast handed to it does nothing.
package com.zeus.ads;

import android.content.Context;
import android.content.Intent;

public class ZeusSDK {
    public static void onReceiveIntent(Context context, Intent intent) {
    }
}
