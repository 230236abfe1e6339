/*
 * Describes a collage entry carrying a name, cover, category and cell count, with the cell count
 * lazily parsed from a name such as "f_4_2" and a method that builds the matching template from
 * the app's downloaded-collage folder. Setters return this so calls can be chained.
 */
package com.cydelor.collage2;

import android.content.Context;
import android.util.Log;

public class CollageItem extends CollageTemplate {
    private static final String TAG = CollageItem.class.getName();
    private String name = null;
    private String cover = null;
    private String category = null;
    private int    cellCount = 0;

    public CollageItem(Context context, String jsonText) {
        super(context, jsonText);
    }

    public String getName() {
        return name;
    }

    public CollageItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public CollageItem setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public CollageItem setCategory(String category) {
        this.category = category;
        return this;
    }

    @Override
    public boolean hasCovers() {
        // Names beginning with "f" report covers, overriding the config-based check in
        // CollageTemplate.
        return this.name.startsWith("f");
    }

    @Override
    public int getCellCount() {
        try {
            // Zero means not yet known; for "c_8_3" the split gives ["c","8","3"], so cellCount
            // becomes 8 and is cached for later calls, while a name with another prefix keeps 0.
            if ( cellCount == 0 ) {
                if ( name.startsWith("f_") || name.startsWith("c_") ) {
                    String fileInfo[] = name.split("_");
                    cellCount = Integer.valueOf(fileInfo[1]);
                }
            }
            return cellCount;
        } catch ( NumberFormatException e ) {
            // A non-numeric second part, as in "f_x_1", is logged and the cached value, still 0,
            // is returned.
            Log.d("CollageDebug", TAG + "getCellsCount NumberFormatException");
        } catch ( Exception e ) {

        }
        return cellCount;
    }

    public CollageItem setCellCount( int cellCount ) {
        this.cellCount = cellCount;
        return this;
    }

    public CollageTemplate createTemplate() {
        return new CollageTemplate(this.context, this.context.getFilesDir().getAbsolutePath() + "/new_collage_list/" + name);
    }
}
