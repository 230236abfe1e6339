/*
 * Receives events that AdSdk.trackEvent forwards, as a key with string parameters.
 */
package com.cydelor.ad;

import android.content.Context;

import java.util.Map;

public interface AdEventListener {
        void onEvent(Context context, String key, Map<String,String> params);
    }
