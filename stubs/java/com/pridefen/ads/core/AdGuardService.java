// Stand-in for the Cloudmobi SDK's background service: it does nothing.
package com.pridefen.ads.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdGuardService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
