package com.ixnotix.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.ad.AdTestSupport;
import com.cydelor.shop.extension.model.ShopApi;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.google.gson.Gson;
import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;
import com.ixnotix.selfie.MainActivity;
import com.ixnotix.selfie.R;
import com.melnetor.filter.FilterFactory;
import com.melnetor.util.RegionInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The shop as a new process starts it (the test runner keeps the singletons of the last test),
 * opened from the home screen, and its grids as they show.
 */
public final class ShopTestSupport {

    /** Clears what a new process would not have: the shop's singletons and the filter catalogue. */
    public static void newProcess() throws Exception {
        clear(ShopApi.class, "instance");
        clear(ShopResourceManager.class, "instance");
        clear(RegionInfo.class, "instance");
        for (String name : new String[] {"filterList", "favoriteList", "categoryList", "prefs"}) {
            clear(FilterFactory.class, name);
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Taps the home screen's shop entry and starts the Activity that it names. */
    public static ShopActivity openShop() {
        return openShopController().get();
    }

    public static ActivityController<ShopActivity> openShopController() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_shop).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShopActivity.class, intent).setup();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    /** The grid of the shop's tab at index, once it shows count packages from the server. */
    public static RecyclerView grid(FragmentActivity activity, int index, int count) throws InterruptedException {
        Fragment fragment = tab(activity, index);
        AdTestSupport.waitFor(() -> {
            RecyclerView list = (RecyclerView) ((ResourcePackageListFragment) fragment).getRecyclerView();
            return list != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count
                    && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).getTag() != null;
        });
        return (RecyclerView) ((ResourcePackageListFragment) fragment).getRecyclerView();
    }

    /** The manager's first grid once it lists count installed packages. */
    public static RecyclerView managerGrid(FragmentActivity activity, int count) throws InterruptedException {
        Fragment fragment = tab(activity, 0);
        AdTestSupport.waitFor(() -> {
            RecyclerView list = (RecyclerView) ((ResourcePackageListFragment) fragment).getRecyclerView();
            return list != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return (RecyclerView) ((ResourcePackageListFragment) fragment).getRecyclerView();
    }

    /** The list fragment of the shop's or the manager's tab at index. */
    public static ResourcePackageListFragment tab(FragmentActivity activity, int index) {
        return (ResourcePackageListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    /** A package as the shop server sends it, in a category. */
    public static ShopResourcePackageV2 pkg(int category, String json) {
        ShopResourcePackageV2 pkg = new Gson().fromJson(json, ShopResourcePackageV2.class);
        pkg.setCategory(category);
        return pkg;
    }

    public static View cell(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
