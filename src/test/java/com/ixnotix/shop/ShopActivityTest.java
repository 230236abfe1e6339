/*
 * Runs the shop from the home screen entry point against the server that ServerTestBase provides:
 * browsing, downloading, installing, previewing, picking and managing packages. Each test first
 * resets the process-wide singletons, because Robolectric keeps static state between tests.
 * Loading and downloading happen asynchronously, so tests poll with AdTestSupport.waitFor, usually
 * until ShopResourceManager.downloadTasks is empty. Results are read back from the shadows of
 * finished activities through picked. Implicit intents are checked against the manifest through
 * resolve.
 */
package com.ixnotix.shop;

import static com.ixnotix.shop.ShopTestSupport.cell;
import static com.ixnotix.shop.ShopTestSupport.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.ad.AdTestSupport;
import com.cydelor.ad.ServerTestBase;
import com.cydelor.collage2.CollageListLoader;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ManagerAdapter;
import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;
import com.cydelor.stamp.StampManager;
import com.ixnotix.selfie.R;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterItem;
import com.melnetor.filter.FilterView;
import com.melnetor.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The shop opened from the home screen, against the stand-in shop server: browse, download,
 * install, preview, use, manage and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest extends ServerTestBase {

    /**
     * The test application; setUp sets it again for each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must run before any shop code touches ShopApi, ShopResourceManager, RegionInfo or
        // FilterFactory, or those would keep state left by the previous test.
        ShopTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void homeShowsBannersTabsAndServerPackages() throws Exception {
        ShopActivity shop = ShopTestSupport.openShop();

        // Waits until tab 0 shows exactly one package whose image tag is set, so the cell's views
        // can be read.
        RecyclerView filters = grid(shop, 0, 1);
        assertEquals("Aurora", ((TextView) cell(filters, 0, R.id.tv_txtName)).getText().toString());
        // the server's shop paths are fetched over https
        assertEquals("https://statics.example/shop/img/filter.png", cell(filters, 0, R.id.iv_image).getTag());
        ViewPager banners = (ViewPager) shop.findViewById(R.id.viewpager_banner);
        // The banners load separately from the grid, so the test waits for the pager's adapter to
        // appear before counting pages.
        AdTestSupport.waitFor(() -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(4, tabs(shop).getChildCount());
    }

    @Test
    public void listsAreFetchedOncePerDayAndTheLastTabComesBack() throws Exception {
        // The request count is taken before the shop opens, so only requests made by this test are
        // counted.
        int before = server.requests().size();
        ActivityController<ShopActivity> first = ShopTestSupport.openShopController();
        tabs(first.get()).getChildAt(1).performClick();
        grid(first.get(), 1, 1);
        // Destroys the first shop fully, so the second open starts from saved state and not from a
        // live activity.
        first.pause().stop().destroy();

        ShopActivity again = ShopTestSupport.openShop();
        grid(again, 1, 1);
        // Two shop visits that both show tab 1 produce only one list request with this query, so
        // the second visit reuses the list it already fetched.
        assertEquals(1, server.requests().subList(before, server.requests().size()).stream()
                .filter(r -> r.path.equals("/shop/list") && r.query.contains("ct=7")).count());
        // The reopened shop selects the tab that was last picked, not the first tab.
        assertTrue(tabs(again).getChildAt(1).isSelected());
        // ShareActivity's "try something new" opens the filters
        ShopActivity fromShare = ShopTestSupport.start(ShopActivity.class,
                new Intent(app, ShopActivity.class).putExtra("shopNewFilterEn", true));
        assertTrue(tabs(fromShare).getChildAt(0).isSelected());
    }

    @Test
    public void tappingTabRemembersItsNewPackages() throws Exception {
        ShopActivity shop = ShopTestSupport.openShop();
        // Waits for the grid so that the tab's new packages are known before the tab is tapped.
        grid(shop, 0, 1);

        tabs(shop).getChildAt(0).performClick();

        // The preference key ends with the category id that the filter packages use in pkg calls
        // below, and it stores the package name shown in the cell.
        assertEquals("Aurora", SpUtil.get(app, "spkey_shop_newtag_4", ""));
    }

    @Test
    public void stickerGridDownloadsPackageThenPicksIt() throws Exception {
        ShopActivity shop = ShopTestSupport.openShop();
        tabs(shop).getChildAt(1).performClick();
        RecyclerView stickers = grid(shop, 1, 1);
        // The status icon is the cell's download button, and after the download it becomes its use
        // button.
        ImageView status = (ImageView) cell(stickers, 0, R.id.iv_resourece_status);

        status.performClick();
        File pack = new File(app.getFilesDir(), ".CandySelfie/stamp_hearts");
        // The download runs off the main thread and finishes when its task leaves downloadTasks.
        AdTestSupport.waitFor(() -> ShopResourceManager.getInstance(app).downloadTasks.isEmpty());

        assertTrue(new File(pack, "config.json").isFile());
        assertTrue(new File(pack, "thumb.png").isFile());
        assertTrue(new File(pack, "005/stamp.png").isFile());
        // with its six stickers it is one of the packs that the editor's sticker strip lists
        StampManager.clear();
        assertEquals(2, StampManager.getPacks(app).size());
        // The icon is swapped to the downloaded selector, so a second tap picks the pack and does
        // not download it again.
        assertEquals(R.drawable.ic_shop_downloaded_selector, shadowOf(status.getDrawable()).getCreatedFromResId());
        status.performClick();
        // Picking a package finishes the shop, and picked reads the package from its result
        // intent.
        assertTrue(shop.isFinishing());
        assertEquals("hearts", picked(shop).getEventname());
    }

    @Test
    public void withoutNetworkNothingDownloads() throws Exception {
        ShopActivity shop = ShopTestSupport.openShop();
        RecyclerView filters = grid(shop, 0, 1);
        // A null active network makes the shop treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        cell(filters, 0, R.id.iv_resourece_status).performClick();

        assertEquals(app.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // No download task is queued while the device is offline.
        assertTrue(ShopResourceManager.getInstance(app).downloadTasks.isEmpty());
    }

    @Test
    public void collageGridPagesPackagesByCellCountAndInstallsZip() throws Exception {
        ShopActivity shop = ShopTestSupport.openShop();
        tabs(shop).getChildAt(2).performClick();
        RecyclerView twoCells = grid(shop, 2, 1);
        // The strip of cell counts selects which collage packages tab 2 shows.
        ViewGroup numbers = (ViewGroup) shop.findViewById(R.id.recyclerview_collage);
        numbers.getChildAt(1).findViewById(R.id.textview).performClick();
        // grid looks the fragment up again at the same index and waits for it, so it returns the
        // newly shown list.
        RecyclerView threeCells = grid(shop, 2, 1);
        // Compares references: switching the cell count puts a different RecyclerView on screen.
        assertTrue(threeCells != twoCells);

        cell(threeCells, 0, R.id.iv_resourece_status).performClick();
        AdTestSupport.waitFor(() -> ShopResourceManager.getInstance(app).downloadTasks.isEmpty());

        File installed = new File(app.getFilesDir(), "new_collage_list/f_3_1");
        assertTrue(new File(installed, "config.json").isFile());
        // After unpacking into its folder, the downloaded zip is deleted.
        assertFalse(new File(installed.getPath() + ".zip").exists());
        assertTrue(CollageListLoader.hasDownloaded(app, "f_3_1"));
    }

    @Test
    public void bannerOpensPreviewWhereDownloadThenUseReturnsPackage() throws Exception {
        ShopActivity shop = ShopTestSupport.openShop();
        ViewPager banners = (ViewPager) shop.findViewById(R.id.viewpager_banner);
        // Banner pages are added asynchronously, so the test waits for the first child before
        // tapping it.
        AdTestSupport.waitFor(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        // The banner starts the preview for a result, so the shop can finish after the user picks
        // the package there.
        ShadowActivity.IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(ShopActivity.REQUEST_PREVIEW, started.requestCode);
        // The preview is started from the recorded intent after the manifest check in
        // previewClass.
        ShopPreviewActivity preview = ShopTestSupport.start(previewClass(started.intent), started.intent);
        TextView bar = (TextView) preview.findViewById(R.id.tv_preview_base_describe);
        // The preview's bottom bar is filled in asynchronously, so the test waits for text before
        // reading it.
        AdTestSupport.waitFor(() -> bar != null && bar.getText().length() > 0);
        assertEquals(app.getString(R.string.preview_bottom_download), bar.getText().toString());

        // The first tap on the bottom bar downloads the package, and the bar then reads "use it".
        preview.findViewById(R.id.preview_use_ll).performClick();
        AdTestSupport.waitFor(() -> app.getString(R.string.preview_bottom_use_it).equals(bar.getText().toString()));
        // the preview's stacked image is kept for the next visit
        assertTrue(new File(app.getCacheDir(), "shop_preview_model/cache_7_701").isFile());
        preview.findViewById(R.id.preview_use_ll).performClick();

        assertTrue(preview.isFinishing());
        // The preview's result is passed back by hand, since Robolectric does not deliver it
        // between separately built activities.
        shadowOf(shop).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(shop.isFinishing());
        assertEquals(701, picked(shop).getId());
    }

    @Test
    public void failedDownloadInPreviewSaysSoAndOffersDownloadAgain() throws Exception {
        // The package URL of this package cannot be downloaded, as the download_fail toast
        // asserted below shows.
        ShopResourcePackageV2 broken = ShopTestSupport.pkg(9, "{\"id\":903,\"eventname\":\"c\",\"title\":\"%7B%22en%22%3A%22f_2_9%22%7D\","
                + "\"description\":\"\",\"indexImgUrl\":\"\",\"imgurl\":\"\",\"thumburl\":\"\",\"detailImgUrl\":\"\","
                + "\"packageurl\":\"shop/zip/missing.zip\"}");
        // Builds the preview's implicit intent directly, with the same extras keys that the shop
        // puts on it.
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview")
                .putExtra("packageCategoryId", 9).putExtra("mShopResourcePackageV2", broken);
        ShopPreviewActivity preview = ShopTestSupport.start(previewClass(intent), intent);

        preview.findViewById(R.id.preview_use_ll).performClick();
        AdTestSupport.waitFor(() -> ShopResourceManager.getInstance(app).downloadTasks.isEmpty());

        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.preview_bottom_download),
                ((TextView) preview.findViewById(R.id.tv_preview_base_describe)).getText().toString());
        // After a failed download the preview stays open, and its bar offers the download again.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void aFilterPackagesPreviewPutsTheTappedFilterOnThePicture() throws Exception {
        ShopResourcePackageV2 aurora = ShopTestSupport.pkg(4, "{\"id\":401,\"eventname\":\"aurora\",\"title\":\"\","
                + "\"description\":\"\",\"imgurl\":\"\",\"thumburl\":\"\"}");
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview")
                .putExtra("packageCategoryId", 4).putExtra("mShopResourcePackageV2", aurora);
        ShopPreviewActivity preview = ShopTestSupport.start(previewClass(intent), intent);
        LinearLayout thumbs = (LinearLayout) preview.findViewById(R.id.ll_preview_filter_thumb);
        // The filter package has two filters, so the preview shows one thumbnail for each.
        assertEquals(2, thumbs.getChildCount());

        thumbs.getChildAt(1).performClick();
        FilterView picture = (FilterView) preview.findViewById(R.id.fv_preview_filter_surface);
        // Tapping the second thumbnail applies its filter to the picture at a strength of 0.7.
        assertEquals("Belle", picture.getFilter().getName());
        assertEquals(0.7f, picture.getStrength(), 0);
    }

    @Test
    public void managerListsInstalledFilterAndDeletesIt() throws Exception {
        ShopManagerActivity manager = managerWithAnInstalledFilter().get();
        RecyclerView list = ShopTestSupport.managerGrid(manager, 1);
        cell(list, 0, R.id.iv_delete).performClick();

        // Deleting the row removes it from the list, removes the filter from FilterFactory's
        // catalogue and resets the package's local status to 0.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(FilterFactory.getFilterList().contains(new FilterItem(app, "filters/aurora/aurora_1")));
        assertEquals(0, ShopResourceManager.getInstance(app).checkLocalStatus(app, ShopTestSupport.pkg(4, "{\"eventname\":\"aurora\"}")));
    }

    @Test
    public void managerShowsAListUnderItsOwnTabAndKeepsItsTabsWhenRecreated() throws Exception {
        ActivityController<ShopManagerActivity> controller = managerWithAnInstalledFilter();
        ShopTestSupport.managerGrid(controller.get(), 1);
        // the filters come back after the makeup tab, whose list the shop never got, is picked
        SpUtil.remove(app, "sp_key_shop_page_makeup_2017_10_19");
        tabs(controller.get()).getChildAt(0).performClick();
        tabs(controller.get()).getChildAt(3).performClick();
        // The manager's page presenter loads on a thread with this name, so the test waits until
        // no thread with that name is alive.
        AdTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("ShopManagerPagePresenterImpl")));
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 3's grid has an adapter but no items.
        assertEquals(0, ((RecyclerView) ShopTestSupport.tab(controller.get(), 3).getRecyclerView()).getAdapter().getItemCount());

        // After recreation, tab 0's fragment is found again by its switcher tag and still uses the
        // manager's adapter.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ResourcePackageListFragment filters = ShopTestSupport.tab(controller.get(), 0);
        assertTrue(((RecyclerView) filters.getRecyclerView()).getAdapter() instanceof ManagerAdapter);
        assertEquals(app.getString(R.string.text_resources_shop_no_res_loaded_filter),
                ((TextView) filters.getView().findViewById(R.id.tv_none_alter)).getText().toString());
    }

    /** The shop's manager, opened from the shop after the first filter package is installed. */
    private ActivityController<ShopManagerActivity> managerWithAnInstalledFilter() throws Exception {
        ShopActivity shop = ShopTestSupport.openShop();
        RecyclerView filters = grid(shop, 0, 1);
        cell(filters, 0, R.id.iv_resourece_status).performClick();
        AdTestSupport.waitFor(() -> ShopResourceManager.getInstance(app).downloadTasks.isEmpty());
        // The package must already be installed when the manager opens, or the manager would list
        // nothing.
        assertTrue(FilterFactory.getFilterList().contains(new FilterItem(app, "filters/aurora/aurora_1")));

        shop.findViewById(R.id.iv_manager).performClick();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        // resolve checks that the manager's intent names ShopManagerActivity before the activity
        // is built from it.
        return Robolectric.buildActivity(resolve(intent, ShopManagerActivity.class), intent).setup();
    }

    private static LinearLayout tabs(Activity shop) {
        return (LinearLayout) shop.findViewById(R.id.ll_category);
    }

    private static ShopResourcePackageV2 picked(Activity activity) {
        // Fails unless the activity set RESULT_OK before the package is read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (ShopResourcePackageV2) shadowOf(activity).getResultIntent().getSerializableExtra("mShopResourcePackageV2");
    }

    /** The Activity that the manifest names for an implicit intent. */
    private <T extends Activity> Class<T> resolve(Intent intent, Class<T> expected) {
        // Resolves the implicit intent through the manifest, and fails when it names a different
        // activity.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), info.activityInfo.name);
        return expected;
    }

    private Class<ShopPreviewActivity> previewClass(Intent intent) {
        return resolve(intent, ShopPreviewActivity.class);
    }
}
