/*
 * Tests FilterCateAdapter, the filter manager's checklist, hosted in a bare RecyclerView. The test
 * first installs the filter package through ShopResourceManager and waits until its download task
 * is done. It then gives the adapter a separate CheckBox as the "all" header. Rows start checked
 * for installed filters, and tapping a row toggles its state, while the header follows whether
 * every row is checked. Passing a new list to setFilters makes new checked states for that list.
 */
package com.ixnotix.shop.filtermanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.cydelor.ad.AdTestSupport;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.ixnotix.selfie.R;
import com.ixnotix.shop.ShopTestSupport;
import com.melnetor.filter.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The filter manager's checklist through its own calls: nothing in the app hosts it yet.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterCateAdapterTest {

    @Test
    public void installedFiltersStartCheckedAndHeaderFollowsRows() throws Exception {
        // Clears the singletons so that the install below starts from an empty filter catalogue.
        ShopTestSupport.newProcess();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the shop's filter package installs its filters (their data ships in the app)
        ShopResourceManager.getInstance(host).download(ShopTestSupport.pkg(4, "{\"id\":401,\"eventname\":\"aurora\"}"), null);
        AdTestSupport.waitFor(() -> ShopResourceManager.getInstance(host).downloadTasks.isEmpty());
        CheckBox all = new CheckBox(host);
        // The adapter takes the header CheckBox and updates it when row states change.
        FilterCateAdapter adapter = new FilterCateAdapter(host, all);
        adapter.setFilters(new ArrayList<>(Arrays.asList(new FilterItem(host, "filters/aurora/aurora_1"),
                new FilterItem(host, "filters/aurora/aurora_2"))));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Runs the layout pass so that the rows exist as children before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.filter_checkbox)).isChecked());
        assertTrue(all.isChecked());
        // The tap goes to the row's layout, not to its CheckBox, and the adapter turns it into a
        // toggle of that row's state.
        list.getChildAt(1).findViewById(R.id.filter_relativelayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the tapped row, the second one, becomes unchecked, so the header no longer counts
        // as all checked.
        assertArrayEquals(new Boolean[] {true, false}, adapter.getCheckedStates());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.filter_checkbox)).isChecked());
        assertFalse(all.isChecked());

        // a new list gets its own states
        adapter.setFilters(new ArrayList<>(Arrays.asList(new FilterItem(host, "filters/sun/believe"),
                new FilterItem(host, "filters/aurora/aurora_2"), new FilterItem(host, "filters/smile/tint"))));
        // Tells the list to rebind, so the rows show the states made by setFilters.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Boolean[] {true, true, true}, adapter.getCheckedStates());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.filter_checkbox)).isChecked());
    }
}
