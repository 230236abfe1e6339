/*
 * Checks the share screen as home's gallery entry opens it on a picked photo: which buttons show,
 * what each share target sends, the toasts for a missing app or network, and the toback extra and
 * from_type each button leaves. from_type is read from ShareStore, so tests that depend on it
 * reset it first. pickInGallery walks home's gallery pick to the share intent and openFromGallery
 * builds the screen from it; idle advances the main looper, which list items, banners and the
 * scroll hint need before they act.
 */
package com.ixnotix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.gallery.utils.GalleryUtil;
import com.cydelor.share.ui.widget.ShareOverlayView;
import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;
import com.ixnotix.shop.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The share screen as the home screen's gallery entry opens it on a picked photo, its share
 * targets, and what its buttons hand back to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Id 7 matches the photoId pickInGallery sets, so the share intent's data equals this uri.
     */
    private static final Uri PHOTO = Uri.parse("content://media/external/images/media/7");
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void galleryPickOpensShareAndContinueGoesBackToGallery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent shareIntent = pickInGallery(home);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();

        // From the gallery the right button is gone and the left one reads as going back to the
        // gallery.
        assertEquals(View.GONE, share.findViewById(R.id.ll_right).getVisibility());
        assertEquals(app.getString(R.string.from_share_toto_galler), ((TextView) share.findViewById(R.id.tv_left)).getText().toString());
        share.findViewById(R.id.ll_left).performClick();

        assertTrue(share.isFinishing());
        // The continue click stores from_type 13 before home sees the result.
        assertEquals(13, ShareStore.getInt("from_type", -1));
        // Home, given the result under its share request, opens the gallery again with
        // REQUEST_GALLERY.
        shadowOf(home).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_GALLERY, gallery.requestCode);

        // the code is spent: the makeup share's camera button, which stores none, opens nothing
        home.findViewById(R.id.main_makeup).performClick();
        // Only the intent is needed as the request to answer; the makeup camera is not built.
        Intent makeup = shadowOf(home).getNextStartedActivityForResult().intent;
        MakeupShareActivity makeupShare = MakeupShareActivityTest.open();
        makeupShare.findViewById(R.id.share_camera_image).performClick();
        shadowOf(home).receiveResult(makeup, shadowOf(makeupShare).getResultCode(), shadowOf(makeupShare).getResultIntent());
        // Home starts nothing, since no from_type was stored for it to act on.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void eachShareTargetSendsThePhotoToItsApp() {
        // Messenger is installed too, so it shows in the list.
        for (String pkg : new String[] {"com.instagram.android", "com.facebook.katana", "com.whatsapp", "com.facebook.orca"}) {
            install(pkg);
        }
        ShareActivity share = openFromGallery();
        ShadowActivity shadow = shadowOf(share);

        int[] buttons = {R.id.share_overlay_button_instagram, R.id.share_overlay_button_facebook, R.id.share_overlay_button_whatsapp};
        String[] packages = {"com.instagram.android", "com.facebook.katana", "com.whatsapp"};
        // Each overlay button sends ACTION_SEND to its app with the photo uri as EXTRA_STREAM.
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent send = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(PHOTO, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // the list: the installed apps, then "more"; Messenger goes through its SDK, which has no Messenger here
        listItem(share, 3).performClick();
        // Neither an activity nor a toast: the Messenger tap ends in its SDK without a visible
        // effect.
        assertNull(shadow.getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        // Position 4 is the last item after the four installed apps.
        listItem(share, 4).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped send intent names no package, so the chooser offers every app that takes it.
        assertNull(send.getPackage());
        assertEquals(PHOTO, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingAppOrNetworkGetsAToastInsteadOfAShare() {
        install("com.whatsapp");
        ShareActivity share = openFromGallery();

        // installed apps come first in the list
        assertEquals(R.drawable.share_web_whatsapp_selector,
                shadowOf(((ImageView) listItem(share, 0)).getDrawable()).getCreatedFromResId());
        share.findViewById(R.id.share_overlay_button_instagram).performClick();
        // Instagram is not installed here, so its button toasts instead of sharing.
        assertEquals(app.getString(R.string.instagram_notinstall_alert), ShadowToast.getTextOfLatestToast());

        // A null active network makes the device look offline for the next two taps.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share.findViewById(R.id.share_overlay_button_whatsapp).performClick();
        listItem(share, 0).performClick();

        // Both the installed WhatsApp button and its list item end in the network toast and start
        // nothing.
        assertEquals(app.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void continueButtonsReturnTheirTargetAndCode() {
        // extra of the screen that saved, button, from_type stored (-1: none), screen to go back to
        Object[][] cases = {
                {null, R.id.ll_left, -1, "com.ixnotix.selfie.camera.CameraActivity"},
                {null, R.id.ll_right, 12, MainActivity.class.getName()},
                {null, R.id.ll_makeup, 17, MainActivity.class.getName()},
                {null, R.id.share_camera_image, 15, MainActivity.class.getName()},
                {"shareActivityCallFromCollage", R.id.ll_left, 14, MainActivity.class.getName()},
                {"shareActivityCallFromBrowseimage", R.id.ll_left, 12, MainActivity.class.getName()},
        };
        for (Object[] c : cases) {
            // Reset before each case, so a value left by an earlier case or test cannot pass for
            // this one.
            ShareStore.putInt("from_type", -1);
            Intent intent = new Intent(app, ShareActivity.class).setData(PHOTO);
            if (c[0] != null) {
                intent.putExtra((String) c[0], c[0].equals("shareActivityCallFromCollage") ? 3 : 5);
            }
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

            share.findViewById((Integer) c[1]).performClick();

            // Every continue-type button finishes with RESULT_OK whatever target it names.
            assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
            assertEquals(c[3], shadowOf(share).getResultIntent().getStringExtra("toback"));
            assertEquals(c[2], ShareStore.getInt("from_type", -1));
        }
    }

    @Test
    public void makeupButtonLeavesCollageAndContestButtonFollowsItsSwitch() {
        Intent collage = new Intent(app, ShareActivity.class).setData(PHOTO).putExtra("shareActivityCallFromCollage", 3);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, collage).setup().get();
        // Opened from the collage, both the makeup and the contest buttons are hidden.
        assertEquals(View.GONE, share.findViewById(R.id.ll_makeup).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.ll_beautycontest).getVisibility());

        // The switch lives in the share_store preferences; commit writes it before the next screen
        // reads it.
        app.getSharedPreferences("share_store", 0).edit().putBoolean("beauty_contest", true).commit();
        // Rebuilt so the new screen reads the switch at creation.
        share = Robolectric.buildActivity(ShareActivity.class, collage).setup().get();
        share.findViewById(R.id.ll_beautycontest).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(share).getResultIntent().getStringExtra("toback"));
        // The contest button stores from_type 18 and sends the caller home.
        assertEquals(18, ShareStore.getInt("from_type", -1));
    }

    @Test
    public void collageBannerOpensCollageAtHomeWhileBackStaysHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the camera button opens the home screen's camera (CameraActivityTest)
        for (int button : new int[] {R.id.share_back_image, R.id.share_propaganda_imageview}) {
            // Each button gets its own gallery pick and share screen, and its result goes back to
            // home.
            Intent shareIntent = pickInGallery(home);
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
            share.findViewById(button).performClick();
            // Posted work, such as a banner's delayed close, runs before the finish check.
            idle(Duration.ZERO);
            assertTrue(share.isFinishing());
            shadowOf(home).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        }

        // Only one start follows both rounds: the banner's collage pick, with multi-select on.
        ShadowActivity.IntentForResult collage = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_COLLAGE, collage.requestCode);
        assertTrue(collage.intent.getBooleanExtra(GalleryActivity.EXTRA_MULTI, false));
        // Back added nothing: home stays where it is.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void shopBannerOpensFilterShopAndAPickedFilterIsHandedBack() {
        ShareActivity share = openFromGallery();
        share.findViewById(R.id.try_something_new_relativelayout).performClick();

        ShadowActivity.IntentForResult shop = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The shop is opened on its new-filter page.
        assertTrue(shop.intent.getBooleanExtra("shopNewFilterEn", false));
        // A cancelled shop leaves the share screen open.
        shadowOf(share).receiveResult(shop.intent, Activity.RESULT_CANCELED, null);
        idle(Duration.ZERO);
        assertFalse(share.isFinishing());

        // A picked filter closes the share screen with return type 5 for its caller.
        shadowOf(share).receiveResult(shop.intent, Activity.RESULT_OK, new Intent());
        idle(Duration.ZERO);
        assertTrue(share.isFinishing());
        assertEquals(5, shadowOf(share).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void scrollHintPlaysOnceAfterTheSaveAnimationAcrossBothShareScreens() {
        ShareActivity share = openFromGallery();
        // Invisible until the save animation has run.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.save_succeed_layout).getVisibility());
        assertTrue(scrolledAndBack(share));
        assertEquals(View.VISIBLE, share.findViewById(R.id.save_succeed_layout).getVisibility());

        // Built straight from an intent, after the gallery screen has already played the hint.
        MakeupShareActivity makeup = Robolectric.buildActivity(MakeupShareActivity.class,
                new Intent(app, MakeupShareActivity.class).setData(PHOTO)).setup().get();
        // The hint is not played again on the makeup share screen.
        assertFalse(scrolledAndBack(makeup));
    }

    /** Runs the screen's first 4 s: whether its share list scrolled away from the start and back. */
    private static boolean scrolledAndBack(Activity share) {
        // Forty steps of 100 ms cover the 4 s; a single step above offset 0 counts as a scroll.
        boolean scrolled = false;
        for (int t = 0; t < 40; t++) {
            idle(Duration.ofMillis(100));
            scrolled |= shareList(share).computeHorizontalScrollOffset() > 0;
        }
        // True only if the list moved and is back at offset 0 when the time is up.
        return scrolled && shareList(share).computeHorizontalScrollOffset() == 0;
    }

    /** Taps the home screen's gallery entry and picks a photo there: the intent of the share screen that follows. */
    public static Intent pickInGallery(MainActivity home) {
        // The gallery pick is answered with one PhotoInfo as if the user chose it.
        home.findViewById(R.id.main_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        GalleryUtil.PhotoInfo photo = new GalleryUtil.PhotoInfo();
        photo.path = "/sdcard/Pictures/Camera/photo.png";
        photo.photoId = 7;
        ArrayList<GalleryUtil.PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS, photos));
        ShadowActivity.IntentForResult share = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SHARE, share.requestCode);
        assertEquals(PHOTO, share.intent.getData());
        // The path of the picked photo is passed on as shareImagePath.
        assertEquals(photo.path, share.intent.getStringExtra("shareImagePath"));
        return share.intent;
    }

    public static ShareActivity openFromGallery() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, pickInGallery(home)).setup().get();
        // Drops whatever setup started, so tests see only the starts their own clicks cause.
        shadowOf(share).clearNextStartedActivities();
        return share;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a bare package with the shadow package manager, enough for installed-app
        // checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs every task due by then; ZERO
        // runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static RecyclerView shareList(Activity share) {
        // The share list is the overlay view's own RecyclerView field.
        return ((ShareOverlayView) share.findViewById(R.id.share_overlay_view)).shareRecyclerView;
    }

    private static View listItem(Activity share, int position) {
        // Idling first lets the RecyclerView lay out; an item not laid out has no view holder, and
        // the lookup fails with a NullPointerException.
        idle(Duration.ZERO);
        return shareList(share).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icon_image);
    }
}
