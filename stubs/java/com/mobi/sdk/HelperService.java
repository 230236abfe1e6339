// Stand-in for the Altamob SDK's background service: it does nothing.
package com.mobi.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HelperService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
