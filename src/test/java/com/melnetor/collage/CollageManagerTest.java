/*
 * Covers the collage catalogue kept by the CollageManager singleton, the list item that opens
 * templates, and CollageView's drawing and cell picking. The first test reads the catalogue order
 * and clicks a locked item before and after resetCollages. It then reorders and saves, clearing
 * the static instance by reflection so that getInstance reads the saved order back as a new
 * process would. events collects the strings from both listeners, so the order and count of
 * callbacks are asserted as one string.
 */
package com.melnetor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cydelor.collage.CanvasRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The older collage generation through its own public calls: catalogue, share unlock, list item and view. */
@RunWith(RobolectricTestRunner.class)
public class CollageManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * events belongs to the test instance, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void theCatalogueKeepsItsSavedOrderAndTheShareUnlockFreesItsLockedTemplate() throws Exception {
        List<CollageTemplate> collages = CollageManager.getInstance(app).getCollages();
        assertEquals("collage/c_2_1", collages.get(0).getPath());
        assertEquals("collage/16_9_1_1", collages.get(2).getPath());
        assertEquals(1, collages.get(2).getCellCount());
        // Index 1 is the share-locked template, and the same item is clicked once before
        // resetCollages and once after it.
        CollageTemplate locked = collages.get(1);
        assertEquals("collage/c_4_2", locked.getPath());
        CollageListItemView item = new CollageListItemView(app);
        item.setCollage(locked, new CollageListItemView.ItemListener() {
            public void onSelected(CollageTemplate collage) { events.add("selected " + collage.getPath()); }
            public void onLocked(CollageTemplate collage) { events.add("locked " + collage.getPath()); }
        });
        // The thumbnail must already be set when setCollage returns, as it is read at once.
        assertNotNull(((BitmapDrawable) item.getThumbView().getDrawable()).getBitmap());
        // While the template is locked, a click calls onLocked and not onSelected.
        item.onItemClick();
        // resetCollages clears the share lock, so the same click then selects.
        CollageManager.getInstance(app).resetCollages();
        item.onItemClick();
        assertEquals("[locked collage/c_4_2, selected collage/c_4_2]", events.toString());

        // saveCollages is called without a list, so swapping the list getCollages returned must
        // change the manager's own order.
        Collections.swap(collages, 0, 1);
        CollageManager.getInstance(app).saveCollages();
        Field instance = CollageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the private static instance field forces getInstance to build a new manager from
        // what was saved.
        instance.set(null, null);
        collages = CollageManager.getInstance(app).getCollages();
        assertEquals("collage/c_4_2", collages.get(0).getPath());
        // The unlock made by resetCollages was saved together with the order.
        assertFalse(collages.get(0).isFbShareLocked());
    }

    @Test
    public void theViewDrawsEachPhotoInItsCellAndASecondTapOnACellPicksIt() {
        CollageView view = new CollageView(app);
        view.setCollage(new CollageTemplate(app, "collage/c_2_1"));
        view.setImages(new Bitmap[] {solid(Color.RED), solid(Color.BLUE)});
        // Height 110 minus 5px above and below leaves 200x100, so the fitted square spans y 5..105
        // and both probes at y 55 are at mid-height.
        view.layout(0, 0, 200, 110);
        // The recording is taken after layout, so the fit uses the 200x110 bounds.
        CanvasRecorder canvas = CanvasRecorder.of(view);
        // 60x60 collage fitted into 200x100 below 5px: x 50..150
        assertEquals(Color.RED, canvas.colourAt(75, 55));
        assertEquals(Color.BLUE, canvas.colourAt(125, 55));

        view.setOnCollageClickListener(new CollageView.CellClickListener() {
            public void onCellDeselected() { events.add("none"); }
            public void onCellSelected(CollageView collageView, int which) { events.add("cell " + which); }
        });
        // The first tap on cell 1 only arms it, the second reports cell 1, and a tap at x 10,
        // outside the fitted square, reports deselection. Three taps therefore give two events.
        tap(view, 125, 55);
        tap(view, 125, 55);
        tap(view, 10, 55);
        assertEquals("[cell 1, none]", events.toString());

        // the 16:9 template that the catalogue adds takes one photo
        view.setCollage(new CollageTemplate(app, "collage/16_9_1_1"));
        view.setImages(new Bitmap[] {solid(Color.GREEN)});
        // The new template is drawn without a new layout call, reusing the 200x110 bounds; x 100
        // is its centre.
        assertEquals(Color.GREEN, CanvasRecorder.of(view).colourAt(100, 55));
    }

    private static Bitmap solid(int colour) {
        // 30x30 is smaller than the cells, so the colour probes also rely on the view scaling each
        // photo to fill its cell.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static void tap(CollageView view, float x, float y) {
        // Down and up share one timestamp, so the pair is an instant tap at a single point.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
