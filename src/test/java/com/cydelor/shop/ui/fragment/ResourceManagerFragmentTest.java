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
import com.melnetor.filter.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource manager's grid through its own calls: nothing in the app hosts it yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerFragmentTest {

    @Test
    public void filterGridShowsThumbsAndTapMarksThemForDelete() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FilterResourceManagerFragment fragment = new FilterResourceManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        FilterResource filter = new FilterResource();
        filter.setFilter(new FilterItem(host, "filters/aurora/aurora_1"));
        List<ResourceItem> items = new ArrayList<>();
        items.add(filter);

        fragment.adapter.setItems(items);
        shadowOf(Looper.getMainLooper()).idle();

        View cell = ((RecyclerView) host.findViewById(R.id.rv_resource_manager)).getChildAt(0);
        ImageView thumb = (ImageView) cell.findViewById(R.id.iv_item_resources_manager_thumb);
        View delete = cell.findViewById(R.id.iv_item_resources_manager_delete);
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
        thumb.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        thumb.performClick();
        assertEquals(View.GONE, delete.getVisibility());
    }
}
