/*
 * Builds the home screen in onCreate and then works mainly as a router in onActivityResult.
 * Gallery picks become editor, share or collage launches, and every downstream screen reports back
 * under REQUEST_SHARE, where the shared "from_type" value in ShareStore decides which entry to
 * reopen. Purchase state flows from the billing manager into AppPrefs, both at start and whenever
 * the purchases broadcast arrives, and that stored flag gates the launch ad. The banner ad follows
 * the activity's resume, pause and destroy calls, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.ixnotix.selfie;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.LinkOpener;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.IabBroadcastReceiver;
import com.cydelor.billing.util.Inventory;
import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.service.BaseButtonInfo;
import com.cydelor.service.ButtonConfigCache;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.cydelor.service.update.UpdateChecker;
import com.cydelor.service.update.UpdateInfo;
import com.ixnotix.collage.CollageActivity;
import com.ixnotix.event.EventActivity;
import com.ixnotix.event.eventlist.EventListPrefs;
import com.ixnotix.event.eventlist.EventListThread;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.selfie.camera.CameraActivity;
import com.ixnotix.selfie.makeup.MKCameraActivity;
import com.ixnotix.share.ShareActivity;
import com.ixnotix.share.ShareStore;
import com.ixnotix.shop.ShopActivity;
import com.ixtanex.hz.selfportrait.editor.EditorActivity;
import com.melnetor.ads.launch.BannerLaunchAd;
import com.melnetor.ads.launch.LaunchAd;
import com.melnetor.faceeditor.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * The home screen: one entry per feature screen. Edit, gallery and collage start from the gallery, which
 * returns the picked photos as the result of REQUEST_EDIT, REQUEST_GALLERY or REQUEST_COLLAGE; a photo
 * picked for the edit entry opens the editor, which ends in the share screen, one picked for the
 * gallery entry opens the share screen, and those picked for the collage entry open the collage
 * screen, which ends in the share screen. The camera and the makeup camera end in the share screens
 * too. The share screens' continue buttons come back (through the editor, the collage screen or the
 * cameras) here with "toback" and the entry's code in ShareStore's "from_type" (the same codes as the
 * requests, 15 for the camera, 17 for the makeup camera); its collage banner
 * with "shareActivityReturnType" 4. Shop opens the shop, events the event list, marked with a red
 * point while the list that the home fetches is new; its pages' camera button comes back with
 * "EventActivity" 1 and opens the camera. At the top the
 * banner swaps for a native ad; a launch ad covers the screen once a day, unless the user is
 * ad-free, which follows what the billing service says the user owns. Below the entries, the home
 * buttons that the config server sends (cached for a day); a newer version on the update server is
 * offered once.
 */
public class MainActivity extends BaseActivity {

    /**
     * All feature screens launched from here report back under this code. The other codes only say
     * what the gallery was opened for, and their values double as the "from_type" codes read back
     * from ShareStore.
     */
    public static final int REQUEST_SHARE = 1;
    public static final int REQUEST_EDIT = 12;
    public static final int REQUEST_GALLERY = 13;
    public static final int REQUEST_COLLAGE = 14;
    public static final int REQUEST_CAMERA = 15;
    public static final int REQUEST_MAKEUP = 17;

    /**
     * Built only when the user is not ad-free and the ad has not shown today; otherwise it stays
     * null, which onDestroy checks.
     */
    private LaunchAd launchAd = null;
    private final BannerLaunchAd bannerAd = new BannerLaunchAd();
    private final HomeButtonManager homeButtons = new HomeButtonManager();
    private InAppBillingManager billing;
    private IabBroadcastReceiver purchasesUpdated;
    private EventListPrefs eventPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The camera and makeup camera entries open their screens directly; the edit, gallery and
        // collage entries go through the gallery picker first.
        findViewById(R.id.main_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        findViewById(R.id.main_makeup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMakeup();
            }
        });
        findViewById(R.id.main_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotos(REQUEST_EDIT);
            }
        });
        findViewById(R.id.main_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotos(REQUEST_GALLERY);
            }
        });
        findViewById(R.id.main_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotos(REQUEST_COLLAGE);
            }
        });
        findViewById(R.id.main_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ShopActivity.class));
            }
        });
        findViewById(R.id.main_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the stored status under the event key, then redraws, so the point
                // reflects that the list has been opened.
                eventPrefs.putString2(eventPrefs.eventKey, "");
                showEventRedPoint();
                // the event pages hand the share screen's answer on as their own
                startActivityForResult(new Intent(MainActivity.this, EventActivity.class), REQUEST_SHARE);
            }
        });
        billing = new InAppBillingManager(this);
        // Asked once at start; the receiver below asks again whenever purchases change while this
        // screen lives.
        queryPurchases();
        purchasesUpdated = new IabBroadcastReceiver(new IabBroadcastReceiver.BroadcastListener() {
            @Override
            public void onBroadcast() {
                queryPurchases();
            }
        });
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // From API 33 the call takes an export flag; the purchases broadcast comes from outside
        // the app, so the receiver is registered exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(purchasesUpdated, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(purchasesUpdated, filter);
        }
        // The query started above may not have answered yet, so this reads whatever an earlier
        // query stored.
        if (!AppPrefs.getInstance().isAdFree() && !LaunchAd.isShownToday()) {
            launchAd = new LaunchAd.LaunchAdBuilder().setActivity(this)
                    .setHandler(new Handler(Looper.getMainLooper())).build();
        }
        bannerAd.init(this);
        showHomeButtons();
        offerUpdate();
        // Assigned before the event thread starts, because the thread's callback and the events
        // button both read it through showEventRedPoint.
        eventPrefs = new EventListPrefs(this);
        new EventListThread(getApplicationContext()) {
            @Override
            public void onEventListReady() {
                // The ready callback may run on the fetching thread, so the button is redrawn only
                // on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEventRedPoint();
                    }
                });
            }

            @Override
            public void onEventListFailed() {
            }
        }.start();
    }

    /** A red point on the events entry while the fetched event list is marked new. */
    private void showEventRedPoint() {
        ((Button) findViewById(R.id.main_event)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                eventPrefs.newValue.equals(eventPrefs.getStatus(eventPrefs.eventKey)) ? R.drawable.event_red_point : 0, 0);
    }

    /** Any SKU that the user owns makes the app ad-free. */
    private void queryPurchases() {
        // An error leaves the stored flag as it was, so a failed query never turns ads back on; an
        // empty owned list does.
        billing.queryInventory(new InAppBillingManager.InventoryCallback() {
            @Override
            public void onInventoryLoaded(Inventory inv) {
                AppPrefs.getInstance().setAdFree(!inv.getAllOwnedSkus().isEmpty());
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /** The cached home buttons with their images, each opening its link. */
    private void showHomeButtons() {
        final LinearLayout row = (LinearLayout) findViewById(R.id.main_home_buttons);
        // The listener is set before the request below, so even an immediate answer finds it.
        homeButtons.listener = new ButtonConfigCache.Listener() {
            @Override
            public boolean isImageLoaded(String url) {
                return ImageLoader.loadCachedBitmap(MainActivity.this, url) != null;
            }

            @Override
            public void onButtonsLoaded(List<? extends BaseButtonInfo> buttons, boolean preloaded) {
                for (final BaseButtonInfo button : buttons) {
                    // A button is shown only as its picture, so one without an image URL is
                    // skipped entirely.
                    if (TextUtils.isEmpty(button.thumbUrl)) {
                        continue;
                    }
                    ImageView view = new ImageView(MainActivity.this);
                    view.setContentDescription(button.text);
                    ImageLoader.display(view, button.thumbUrl);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button.destUrl)));
                        }
                    });
                    row.addView(view);
                }
            }

            @Override
            public boolean shouldClearCache(String name) {
                // Never asks for the cached config to be dropped, whatever its name.
                return false;
            }
        };
        homeButtons.getHomeButtons(this);
    }

    /** The update server's version, when it differs from this one, is offered once per version. */
    private void offerUpdate() {
        UpdateChecker checker = new UpdateChecker(this);
        // getDeviceId here yields the update info that the rest of this method checks.
        UpdateInfo info = checker.getDeviceId();
        // Nothing is offered when updates are switched off or the server's version name equals
        // this app's; any other name, higher or lower, is offered.
        if (!checker.isUpdateEnabled(info) || info.getVersionName().equals(info.getAppVersionName())) {
            return;
        }
        // Disabled before the dialog shows, so this info is not offered again on a later launch,
        // whichever button is pressed.
        checker.disableUpdate(info);
        new AlertDialog.Builder(this).setMessage(info.getText())
                .setPositiveButton(R.string.main_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store link is built from this app's own package name.
                        LinkOpener.openMarket(MainActivity.this, "market://details?id=" + getPackageName());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The camera hands the share screen's answer on as its own. */
    private void openCamera() {
        startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_SHARE);
    }

    /** So does the makeup camera. */
    private void openMakeup() {
        startActivityForResult(new Intent(this, MKCameraActivity.class), REQUEST_SHARE);
    }

    private void pickPhotos(int requestCode) {
        // Only the collage entry lets the gallery return several photos.
        startActivityForResult(new Intent(this, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_MULTI, requestCode == REQUEST_COLLAGE), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returns no data, leaves the home screen as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT || requestCode == REQUEST_GALLERY) {
            // Only the first picked photo is used; for these two entries the gallery was opened
            // for a single pick.
            GalleryUtil.PhotoInfo photo = data.<GalleryUtil.PhotoInfo>getParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS).get(0);
            // the editor hands the share screen's answer on as its own
            startActivityForResult(requestCode == REQUEST_EDIT
                    ? new Intent(this, EditorActivity.class).setData(Uri.fromFile(new File(photo.path)))
                    : new Intent(this, ShareActivity.class)
                    .setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.photoId))
                    .putExtra("shareImagePath", photo.path)
                    .putExtra("shareActivityCallFromGallery", 2), REQUEST_SHARE);
        } else if (requestCode == REQUEST_COLLAGE) {
            // so does the collage screen
            startActivityForResult(new Intent(this, CollageActivity.class).putExtras(data), REQUEST_SHARE);
        } else if (requestCode == REQUEST_SHARE) {
            // Read and reset together, so a stale value cannot steer a later return; -1 matches no
            // entry.
            int fromType = ShareStore.getInt("from_type", -1);
            ShareStore.putInt("from_type", -1);
            // toHere is true only when the share screen asked to come back to this class by its
            // full name.
            boolean toHere = getClass().getName().equals(data.getStringExtra("toback"));
            // The collage banner is checked first and reopens the collage picker whatever "toback"
            // says.
            if (data.getIntExtra("shareActivityReturnType", 0) == 4) {
                pickPhotos(REQUEST_COLLAGE);
            } else if (toHere && (fromType == REQUEST_EDIT || fromType == REQUEST_GALLERY || fromType == REQUEST_COLLAGE)) {
                pickPhotos(fromType);
            } else if (toHere && fromType == REQUEST_CAMERA || data.getIntExtra("EventActivity", 0) == 1) {
                openCamera();
            } else if (toHere && fromType == REQUEST_MAKEUP) {
                openMakeup();
            }
            // contest (18) has no screen here yet
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed after the activity and paused before it, matching the lifecycle
        // order.
        bannerAd.onResume(this);
    }

    @Override
    protected void onPause() {
        bannerAd.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (launchAd != null) {
            launchAd.onStop();
        }
        bannerAd.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive this
        // activity.
        unregisterReceiver(purchasesUpdated);
        super.onDestroy();
    }
}
