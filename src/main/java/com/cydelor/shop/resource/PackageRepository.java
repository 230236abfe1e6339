/*
 * One shared instance loads the sticker package list. Each successful server answer replaces the
 * json kept in preferences, and a failed or empty answer falls back to that kept json. hasCache
 * tells whether such json is stored. loadBitmap reads the thumbnail off the installed filter,
 * stamp or collage behind a ResourceItem.
 */
package com.cydelor.shop.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.shop.data.parse.ResListsResponse;
import com.cydelor.shop.extension.model.ShopApi;
import com.cydelor.shop.model.CollageResource;
import com.cydelor.shop.model.FilterResource;
import com.cydelor.shop.model.ResourceItem;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.model.StampResource;
import com.melnetor.util.SpUtil;

import java.util.List;

/**
 * The shop's sticker packages, from the server with the last answer kept, and the thumbnails of
 * installed resources.
 */
public class PackageRepository {
    /** The same list and cache as the shop's sticker tab. */
    private static final String STICKER_LIST_KEY = "sp_key_shop_page_sticker_2017_10_19";
    /**
     * Created eagerly and holds no state of its own, so every caller shares it.
     */
    private static final PackageRepository instance = new PackageRepository();

    public static PackageRepository getInstance() {
        return instance;
    }

    /**
     * Blocks on the server; without an answer the cached list is used. Null when neither holds a
     * list.
     */
    public List<ResourcePackage> getPackages(Context context) {
        // Call this off the main thread, since it waits on the server.
        String json = ShopApi.getInstance().fetchPackageListJson(context, 7, 1);
        ResListsResponse response = TextUtils.isEmpty(json) ? null : new ResListsResponse(json);
        // Only a parsed, successful answer is stored, so a server error never overwrites a good
        // cached list.
        if (response != null && response.isSuccess()) {
            SpUtil.put(context, STICKER_LIST_KEY, json);
        } else {
            // The fallback parses whatever was stored, with "" when nothing was, and that result
            // still goes through isSuccess below.
            json = (String) SpUtil.get(context, STICKER_LIST_KEY, "");
            response = new ResListsResponse(json);
        }
        return response.isSuccess() ? response.getPackages() : null;
    }

    public boolean hasCache(Context context) {
        // Returns true for any stored json, even one that would parse as unsuccessful.
        return !TextUtils.isEmpty((String) SpUtil.get(context, STICKER_LIST_KEY, ""));
    }

    public Bitmap loadBitmap(ResourceItem item) {
        // Dispatches on the concrete class, and an item of any other class gets null.
        if (item instanceof FilterResource) {
            return ((FilterResource) item).getFilter().getThumbnail();
        } else if (item instanceof StampResource) {
            return ((StampResource) item).getStamp().getThumbnail();
        } else if (item instanceof CollageResource) {
            return ((CollageResource) item).getCollage().getThumbnail();
        }
        return null;
    }
}
