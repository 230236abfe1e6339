// Stand-in for the in-app billing service (the store's billing API behind IabHelper). There is no
// store here, so it answers unpaid: setup succeeds, the inventory holds only what was bought in this
// app's run, and every purchase ends cancelled. Only a test's own call to payNextPurchase() makes
// the next purchase succeed. The public key is not checked.
package com.cydelor.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class IabHelper {
    /** The SKUs bought, per application (one per app run). */
    private static final Map<Context, List<String>> purchases = new WeakHashMap<Context, List<String>>();
    private static boolean payNext = false;

    private final Context context;
    private boolean setupDone = false;

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface InventoryFinishedListener {
        void onInventoryQueried(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** For tests: the next purchase is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public void startSetup(SetupFinishedListener listener) {
        setupDone = true;
        listener.onSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    public void queryInventory(boolean querySkuDetails, List<String> skus, InventoryFinishedListener listener) {
        List<String> owned = new ArrayList<String>();
        synchronized (IabHelper.class) {
            for (String sku : bought(context)) {
                if (skus == null || skus.contains(sku)) {
                    owned.add(sku);
                }
            }
        }
        listener.onInventoryQueried(new IabResult(IabResult.OK, "Inventory refresh successful."), new Inventory(owned));
    }

    public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        boolean paid;
        synchronized (IabHelper.class) {
            paid = payNext;
            payNext = false;
            if (paid) {
                bought(context).add(sku);
            }
        }
        listener.onIabPurchaseFinished(paid ? new IabResult(IabResult.OK, "Purchase successful.")
                : new IabResult(IabResult.USER_CANCELED, "User canceled."), sku);
    }

    /** No store screen answers here, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static List<String> bought(Context app) {
        List<String> skus = purchases.get(app);
        if (skus == null) {
            skus = new ArrayList<String>();
            purchases.put(app, skus);
        }
        return skus;
    }
}
