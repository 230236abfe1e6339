/*
 * Lists the sub-folders of one assets folder as FilterItems on first use and caches the list.
 * Equality by path lets categories serve as map keys and list entries.
 */
package com.melnetor.filter;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of filters in assets, e.g. "filters/sun": each sub-folder is one filter. Two
 * categories are the same when their paths are.
 */
public class FilterCategory {
    private final Context context;
    private final String path;
    private List<FilterItem> filters = null;

    public FilterCategory(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The filters in folder order; empty when the folder holds none or can't be read.
     */
    public List<FilterItem> getFilters() {
        // Built on the first call only; later calls return the same list object. An IOException
        // leaves the list empty or partial, and the listing is not tried again.
        if (filters == null) {
            filters = new ArrayList<FilterItem>();
            try {
                for (String name : context.getAssets().list(path)) {
                    // some hosts list the files inside the folders too (aurora_1/thumb.webp)
                    FilterItem filter = new FilterItem(context, path + "/" + name.split("/")[0]);
                    // contains compares with FilterItem's equals, so several entries from one
                    // folder add that filter only once.
                    if (!filters.contains(filter)) {
                        filters.add(filter);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filters;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterCategory && path.equals(((FilterCategory) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
