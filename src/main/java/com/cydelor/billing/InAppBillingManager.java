/*
 * Wraps an IabHelper for one Activity. Construction reads a public key from a decrypted asset via
 * readKey and openKey, hands it to a new helper and starts setup asynchronously. A successful
 * setup fills the SKU list and then, under lock, marks setup done and runs any inventory query
 * queued earlier. queryInventory always stores its request as the pending task, and runs it at
 * once only when setup has already finished, so callers may query before setup completes.
 * Purchases and activity results are passed straight to the helper.
 */
package com.cydelor.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.CryptoUtil;
import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.IabResult;
import com.cydelor.billing.util.Inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class InAppBillingManager {
    private IabHelper helper;
    private Activity activity;
    private List<String> skus = new ArrayList<String>();
    private boolean setupDone = false;
    /**
     * Holds the latest inventory query; each queryInventory call replaces it, so only the most
     * recent request made before setup finishes is run by the setup callback.
     */
    private Runnable pendingTask = null;
    private Object lock = new Object();
    /**
     * Starts true and becomes false only after a failed setup, so before setup finishes
     * queryInventory reports no error.
     */
    private boolean billingReady = true;

    public interface InventoryCallback {
        void onInventoryLoaded(Inventory inv);

        void onError(String error);
    }

    public InAppBillingManager(Activity activity) {
        this.activity = activity;
        setup();
    }

    /**
     * With no activity nothing is built and helper stays null, which is why the query task,
     * purchase and handleResult all check helper first.
     */
    private void setup() {
        if (activity != null) {
            String base64EncodedPublicKey = readKey();
            helper = new IabHelper(activity, base64EncodedPublicKey);
            helper.startSetup(new IabHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("InAppBillingManager", "Problem setting up In-app Billing: " + result);
                        billingReady = false;
                    } else {
                        billingReady = true;
                        // Clearing first keeps the list at exactly these five ids even if the
                        // listener fires more than once.
                        skus.clear();
                        skus.add("1000a");
                        skus.add("1000b");
                        skus.add("1000c");
                        skus.add("1000d");
                        skus.add("1a000");
                        // Same lock as queryInventory, so a query either sees setupDone already
                        // true and runs itself, or leaves its task here to be run now.
                        synchronized (lock) {
                            setupDone = true;
                            if (pendingTask != null && billingReady) {
                                pendingTask.run();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null if opening or reading throws, because key is assigned only after the whole
     * stream has been read; text is decoded with the platform default charset.
     */
    private String readKey() {
        String key = null;
        InputStream in = null;
        InputStreamReader reader = null;
        try {
            in = openKey("a");
            reader = new InputStreamReader(in);
            StringBuilder builder = new StringBuilder();
            char[] buf = new char[512];
            int len = 0;
            // reader.read returns -1 at end of stream, which ends the loop.
            while ((len = reader.read(buf)) > 0) {
                builder.append(buf, 0, len);
            }
            key = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(reader);
            CommonUtil.closeQuietly(in);
        }
        return key;
    }

    /**
     * An absolute path returns the raw file without decrypting it; if that file is missing, the
     * same name is tried as an asset. Asset contents are decrypted fully into memory.
     */
    private InputStream openKey(String fileName) {
        InputStream in = null;
        CryptoUtil crypto = new CryptoUtil();
        if (fileName.startsWith("/")) {
            try {
                return new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            in = activity.getApplication().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Failures are only printed; the returned stream then holds whatever bytes were
            // written before the failure, possibly none.
            crypto.decrypt(in, baos, "<ASSET_KEY_PASSWORD>");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns its
        // contents.
        CommonUtil.closeQuietly(baos);
        CommonUtil.closeQuietly(in);

        return new ByteArrayInputStream(baos.toByteArray());
    }

    public void queryInventory(final InventoryCallback callback) {
        synchronized (lock) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    if (helper != null) {
                        helper.queryInventory(true, skus, new IabHelper.InventoryFinishedListener() {
                            @Override
                            public void onInventoryQueried(IabResult result, Inventory i) {
                                // A failed result and a null inventory both go to onError with the
                                // result's message.
                                if (result.isFailure() || i == null) {
                                    callback.onError(result.getMessage());
                                    return;
                                }
                                callback.onInventoryLoaded(i);
                            }
                        });
                    }
                }
            };
            // After a failed setup, setupDone stays false, so the stored task is kept but not run;
            // the caller gets only this error.
            if (!billingReady) {
                callback.onError("set up failed.");
            }
            if (setupDone) {
                pendingTask.run();
            }
        }
    }

    /**
     * An IllegalStateException from the helper is caught and dropped, so this method gives the
     * caller no sign of it.
     */
    public void purchase(String sku, IabHelper.PurchaseFinishedListener listener) {
        if (helper != null) {
            try {
                helper.launchPurchase(activity, sku, 1120, listener);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Returns false when no helper exists; otherwise returns the helper's own answer.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return helper == null ? false : helper.handleActivityResult(requestCode, resultCode,
                data);
    }
}
