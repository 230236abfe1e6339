/*
 * Wraps a myTarget banner view in the BannerAd contract, where the placement key carries the
 * numeric slot id. load() creates a view, initialises it with that slot and registers a listener
 * that logs each event and forwards it to the inherited listener. It then requests an ad. On
 * success the view is started, and loaded stays true until destroy() runs on the view's thread.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ads.MyTargetView;
import com.cydelor.ad.AdError;
import com.cydelor.ad.util.AdLog;

public class MyTargetBannerAd   extends BannerAd{

    public MyTargetBannerAd(Context context, String placementKey) {
        super(context, placementKey);
    }

    private MyTargetView myTargetView;
    private boolean loaded = false;
    @Override
    public void load() {
        if (!TextUtils.isEmpty(placementKey)) {
            loaded = false;
            myTargetView = new MyTargetView(context);
            // The key is parsed as an int slot, so "1234" becomes 1234; a non-numeric key with a
            // listener set reports AdError.WRONG_KEY and ends load before init.
            int slotId = -1;
            try{
                slotId = Integer.parseInt(placementKey);
            }catch (NumberFormatException e){
                if (listener!=null){
                    listener.onFailed(AdError.WRONG_KEY);
                    return;
                }
            }
            myTargetView.init(slotId);
            myTargetView.setListener(new MyTargetView.MyTargetViewListener() {
                @Override
                public void onLoad(MyTargetView myTargetView) {
                    AdLog.logVerbose("banner target load success ,placementId : %s",placementKey);
                    // Order here: the listener hears onLoaded and onShown, then loaded is set, and
                    // only after that is start() called on the view.
                    if (listener != null) {
                        listener.onLoaded(MyTargetBannerAd.this);
                        listener.onShown(MyTargetBannerAd.this);
                    }
                    loaded = true;
                    myTargetView.start();
                }

                @Override
                public void onNoAd(String s, MyTargetView myTargetView) {
                    AdLog.logVerbose(" banner target load fail :%s ,placementId : %s",s,placementKey);
                    if (listener != null) {
                        // A no-fill is reported with code 5 and the SDK's reason text as the
                        // message.
                        listener.onFailed(new AdError(5, s));
                    }
                }

                @Override
                public void onClick(MyTargetView myTargetView) {
                    AdLog.logVerbose(" banner target clicked ,placementId : %s",placementKey);
                    if (listener != null) {
                        listener.onClicked(MyTargetBannerAd.this);
                    }
                }
            });
            myTargetView.load();
        }
    }

    @Override
    public void destroy() {
        if (myTargetView != null) {
            // Destroying the view, nulling the field and resetting the flag all happen together
            // inside the posted runnable.
            myTargetView.post(new Runnable() {
                @Override
                public void run() {
                    myTargetView.destroy();
                    myTargetView = null;
                    loaded = false;
                }
            });
        }
    }

    @Override
    public View getView() {
        // Clears the former parent's children so the returned view has no parent.
        if (myTargetView != null && myTargetView.getParent() != null) {
            ((ViewGroup) myTargetView.getParent()).removeAllViews();
        }
        return myTargetView;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
