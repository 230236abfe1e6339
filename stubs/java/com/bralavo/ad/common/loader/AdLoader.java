// Stand-in for the app-wall and banner ad SDK's ad loader: it loads nothing from the ad network;
// a tap on a registered view is told to the listener as a click, and nothing is opened.
package com.bralavo.ad.common.loader;

import android.content.Context;
import android.view.View;

import com.bralavo.api.Ad;
import com.bralavo.api.AdListener;

import java.util.List;

public class AdLoader {
    private AdListener listener;
    private View registered;

    public AdLoader(String placementId, Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void registerView(final Ad ad, View view, List<View> clickViews) {
        registered = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickStart(ad);
                    listener.onAdClick(ad);
                    listener.onClickEnd(ad);
                }
            }
        });
    }

    public void release() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }
}
