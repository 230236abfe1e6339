// Stand-in for the app-wall and banner ad SDK's click handling, which would open the campaign's
// store or landing page through the ad network: it opens nothing and tells the listener of the
// click.
package com.bralavo.core.ad;

import android.content.Context;

import com.bralavo.api.AdListener;
import com.bralavo.core.entity.Campaign;

public class AdController {
    private AdListener listener;
    private boolean clickable = true;

    public AdController(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void handleClick(Campaign campaign) {
        if (clickable && listener != null) {
            listener.onClickStart(campaign);
            listener.onAdClick(campaign);
            listener.onClickEnd(campaign);
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
