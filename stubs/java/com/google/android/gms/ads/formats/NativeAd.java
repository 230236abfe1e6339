// Stand-in for Google Mobile Ads (AdMob): a native ad, with the image type of its parts.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
