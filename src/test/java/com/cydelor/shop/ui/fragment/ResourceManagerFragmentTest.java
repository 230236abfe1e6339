/*
 * Tests the filter and sticker resource-manager fragments outside any app screen. listen attaches
 * a listener that records every callback as a string. firstCell hosts the fragment in a bare
 * FragmentActivity, hands its adapter one item and runs the main looper so the grid lays out. Each
 * test then taps the first cell's thumbnail and compares the recorded strings, in order, with the
 * expected list. listen must be called before firstCell, or callbacks made while the fragment is
 * added and filled would be lost.
 */
package com.cydelor.shop.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.shop.model.FilterResource;
import com.cydelor.shop.model.ResourceItem;
import com.cydelor.shop.model.StampResource;
import com.cydelor.stamp.StampManager;
import com.melnetor.filter.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The resource manager's grids through their own calls: nothing in the app hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerFragmentTest {

    @Test
    public void filterGridShowsThumbsAndTapMarksThemForDelete() {
        FilterResourceManagerFragment fragment = new FilterResourceManagerFragment();
        List<String> told = listen(fragment);
        FilterResource filter = new FilterResource();
        // The filter item is built from a filter asset path, and its thumbnail is decoded from it.
        filter.setFilter(new FilterItem(RuntimeEnvironment.getApplication(), "filters/aurora/aurora_1"));
        View cell = firstCell(fragment, filter);
        ImageView thumb = (ImageView) cell.findViewById(R.id.iv_item_resources_manager_thumb);
        View delete = cell.findViewById(R.id.iv_item_resources_manager_delete);
        // The cast fails unless the cell's thumbnail was loaded as a BitmapDrawable with a
        // non-null bitmap.
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
        // The first tap marks the cell for deletion and shows its delete icon; the second tap
        // hides it again.
        thumb.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        thumb.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        // One empty-state report comes from setting the item, and each of the two taps adds one
        // selection report.
        assertEquals(Arrays.asList("empty false", "selection true", "selection true"), told);
    }

    @Test
    public void stickerGridTellsItsListenerOfASelectionChange() {
        StickerResourceManagerFragment fragment = new StickerResourceManagerFragment();
        List<String> told = listen(fragment);
        StampResource stamp = new StampResource();
        // Uses the first pack that StampManager finds in the test application.
        stamp.setStamp(StampManager.getPacks(RuntimeEnvironment.getApplication()).get(0));
        firstCell(fragment, stamp).findViewById(R.id.iv_item_resources_manager_thumb).performClick();
        assertEquals(Arrays.asList("empty false", "selection true"), told);
    }

    /** What the fragment tells its listener, in order. */
    private static List<String> listen(ResourceManagerFragment fragment) {
        List<String> told = new ArrayList<>();
        fragment.listener = new ResourceManagerFragment.EmptyStateListener() {
            @Override
            public void onEmptyStateChanged(boolean hasResource) {
                told.add("empty " + hasResource);
            }

            @Override
            public void onSelectionStateChanged(boolean hasSelection) {
                told.add("selection " + hasSelection);
            }
        };
        return told;
    }

    /** The grid's first cell once the fragment, hosted, shows the item. */
    private static View firstCell(ResourceManagerFragment fragment, ResourceItem item) {
        // setup() takes the activity through create, start and resume, so its content view can
        // take a fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view and adapter exist before setItems
        // is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<ResourceItem> items = new ArrayList<>();
        items.add(item);
        fragment.adapter.setItems(items);
        // Draining the main looper runs the queued layout pass; without it the RecyclerView would
        // have no child at index 0.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) host.findViewById(R.id.rv_resource_manager)).getChildAt(0);
    }
}
