/*
 * Checks FilterFactory's catalogue as a fresh process finds it, with ShopTestSupport.newProcess
 * run before each test. The FilterFactory preferences hold the category list as a count under
 * category_list and one asset path per category_listN key. When those preferences are empty, the
 * list comes from the category_list file instead, and favourites come from the
 * favorite_filter_list file. Single FilterItems are built straight from asset paths, and
 * FilterProgramFactory picks each item's program class.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.ixnotix.shop.ShopTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter catalogue, its items and their programs, as a new process of the app finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.newProcess();
        // Mode 0 is MODE_PRIVATE, and the name has to match the preferences FilterFactory writes.
        prefs = app.getSharedPreferences("FilterFactory", 0);
    }

    @Test
    public void theCatalogueJoinsTheBuiltInCategoriesAndKeepsThemInPrefs() {
        // Nine names come from eight saved categories, so the list is not one filter per category.
        assertEquals(Arrays.asList("Original", "Adjust", "Milktea", "Fall", "Latte", "Tint", "Believe", "Eden", "Starry"),
                names(FilterFactory.getFilterList()));
        // The count is stored under the bare key and each path under the key plus its index, 0 to
        // 7.
        assertEquals(8, prefs.getInt("category_list", 0));
        assertEquals("filters/origin", prefs.getString("category_list0", null));
        assertEquals("filters/particle", prefs.getString("category_list7", null));
        assertEquals(0, FilterFactory.getDefaultFilterIndex());
    }

    @Test
    public void savedCategoriesAndFavouritesAreReadFromPrefsElseFromTheOldFiles() throws Exception {
        // A single saved category replaces the built-in set.
        prefs.edit().putInt("category_list", 1).putString("category_list0", "filters/aurora").commit();
        // Favourites are newline-separated asset paths in a private app file.
        write("favorite_filter_list", "filters/aurora/aurora_2\nfilters/sun/believe\n");
        assertEquals(Arrays.asList("Aurora", "Belle"), names(FilterFactory.getFilterList()));
        // a favourite that is no longer listed goes
        assertEquals(Arrays.asList("Belle"), names(FilterFactory.getFavoriteFilters()));
        assertEquals(1, FilterFactory.indexOfFilter(new FilterItem(app, "filters/aurora/aurora_1")));

        ShopTestSupport.newProcess();
        prefs.edit().clear().commit();
        // With the preferences cleared, the older file is read, and three category paths give only
        // two names, so not every listed path contributes a filter.
        write("category_list", "filters/sun\nfilters/locked\nfilters/smile\n");
        assertEquals(Arrays.asList("Believe", "Tint"), names(FilterFactory.getFilterList()));
    }

    @Test
    public void anItemReadsItsFolderAndABuiltInItemIsItsShaders() {
        // The name, key, type and params are read from the item's folder path.
        FilterItem eden = new FilterItem(app, "filters/multi_expo/eden");
        assertEquals("Eden", eden.getName());
        assertEquals("eden", eden.getKey());
        // Only these two type values are relied on here: 0 for eden and 1 for default/adjust.
        assertEquals(0, eden.getType());
        // The last param is at getParamCount() - 1; optString returns an empty string rather than
        // throwing when name is missing.
        assertEquals("offset", eden.getParam(eden.getParamCount() - 1).optString("name"));
        assertEquals(1, new FilterItem(app, "filters/default/adjust").getType());
        // The adjust and YUV filters are built in, so only substrings of their shader sources are
        // checked.
        assertTrue(FilterFactory.getAdjustFilter().getFragmentShader().contains("uniform float vignette;"));
        assertTrue(FilterFactory.getAdjustFilter().getVertexShader().contains("aTextureCoord"));
        assertTrue(FilterFactory.getYuvFilter().getFragmentShader().contains("sTexVU"));
    }

    @Test
    public void theProgramFollowsTheFilterName() {
        // The program class depends on the path: sun/believe uses RotateProgram, multi_expo and
        // aurora use MultiExpoProgram, and a default item uses the base FilterProgram.
        assertEquals(RotateProgram.class, program("filters/sun/believe").getClass());
        assertEquals(MultiExpoProgram.class, program("filters/multi_expo/eden").getClass());
        assertEquals(MultiExpoProgram.class, program("filters/aurora/aurora_2").getClass());
        assertEquals(FilterProgram.class, program("filters/default/milktea").getClass());
    }

    @Test
    public void aParticleFilterHandsItsParticlesOnToTheNextProgram() {
        float[] state = program("filters/particle/starry").getParticles();
        // state[1] is changed so the handed-on state can be told apart from a fresh program's own.
        state[1] = 0.5f;
        FilterProgram again = program("filters/particle/starry");
        again.setParticles(state);
        // state of another filter's count is refused
        again.setParticles(new float[3]);
        // The three-element array was refused, so the second program still holds the earlier
        // state, compared exactly with delta 0.
        assertArrayEquals(state, again.getParticles(), 0);
        // A filter without particles returns null.
        assertNull(program("filters/sun/believe").getParticles());
    }

    private FilterProgram program(String path) {
        return FilterProgramFactory.createProgram(new FilterItem(app, path));
    }

    private void write(String file, String lines) throws Exception {
        // openFileOutput with mode 0 replaces the file in the app's private files directory, which
        // is where FilterFactory reads the old lists.
        try (OutputStream out = app.openFileOutput(file, 0)) {
            out.write(lines.getBytes("UTF-8"));
        }
    }

    private static List<String> names(List<FilterItem> filters) {
        List<String> names = new ArrayList<>();
        for (FilterItem filter : filters) {
            names.add(filter.getName());
        }
        return names;
    }
}
