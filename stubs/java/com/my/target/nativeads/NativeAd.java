// Stand-in for the myTarget SDK: a native ad that loads nothing and reports no ad, so it never has
// a banner to show.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.core.facades.b;

public class NativeAd implements b {
    private NativeAdListener listener;

    public interface NativeAdListener {
        void onClick(b ad);

        void onLoad(b ad);

        void onNoAd(String reason, b ad);
    }

    /** The content of a loaded ad. */
    public static class Banner {
        public Image getIcon() {
            return null;
        }

        public Image getImage() {
            return null;
        }

        public String getTitle() {
            return null;
        }

        public String getCtaText() {
            return null;
        }

        public String getDescription() {
            return null;
        }
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }

    public NativeAd(int slotId, Context context) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    /**
     * Always null, even after a load; the real ad returns its banner once onLoad has fired.
     */
    public Banner getBanner() {
        return null;
    }

    public void registerView(View view) {
    }

    public void unregisterView() {
    }
}
