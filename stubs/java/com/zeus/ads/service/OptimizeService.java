// Stand-in for the Zeus (Solo) SDK's background service: it does nothing.
package com.zeus.ads.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OptimizeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
