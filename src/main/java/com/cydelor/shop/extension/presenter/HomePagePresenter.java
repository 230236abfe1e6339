/*
 * Loads the shop home page: banners plus the category lists 4, 7, 9 and 13, each served from a
 * SharedPreferences cache and refreshed from the network when the cache is empty or on the first
 * load of the day. attachView must run before loadPages for any result to reach the view. Each
 * category loads on its own thread, shows four placeholders when nothing is cached, then filters
 * the list and reports both the list and whether its new tag should show. Cached banners are shown
 * at once while a Retrofit request refreshes them.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.cydelor.shop.data.parse.ResListsResponse;
import com.melnetor.util.SpUtil;
import com.cydelor.shop.extension.listener.ShopListeners;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePagePresenter extends BasePresenter {

    /**
     * Set by attachView; every callback checks it for null, so loading without a view only updates
     * the caches.
     */
    protected ShopListeners.HomeListener homeListener = null;

    private int columnCount = 4;

    public HomePagePresenter(Activity activity, int columnCount) {
        super(activity);
        this.columnCount = columnCount;
    }

    /**
     * 设置分类，过滤无预览图资源及本地assets资源（滤镜除外）
     */
    public List<ShopResourcePackageV2> filterPackages(int category, List<ShopResourcePackageV2> list){
        // Every item's category is overwritten, including items the filter drops.
        if(list == null){
            return null;
        }else{
            List<ShopResourcePackageV2> tempList = new ArrayList<>();
            ShopResourcePackageV2 item;
            for(Iterator<ShopResourcePackageV2> it = list.iterator(); it.hasNext();){
                item = it.next();
                item.setCategory(category);
                // Keeps items with a preview image; filters (category 4) are kept even when
                // bundled in assets, other categories are dropped in that case.
                if(!TextUtils.isEmpty(item.getIndexImgUrl())
                        && (category == 4 ||
                        !ShopResourceManager.isAvailableInAssets(activity.getApplicationContext(), item))){
                    tempList.add(item);
                }
            }
            return tempList;
        }
    }

    /**
     * Objects that do not implement HomeListener are ignored silently.
     */
    public void attachView(Object object) {
        if (object instanceof ShopListeners.HomeListener) {
            homeListener = (ShopListeners.HomeListener) object;
        }
    }


    public void loadPages(){
        int pageIndex = 1;

        ShopHomePageBannerResourceResponse response = SpUtil.getObject(activity.getApplicationContext(), "sp_key_shop_page_banner_2017_10_19", ShopHomePageBannerResourceResponse.class);
        if(response != null && homeListener != null){
            // Cached banners reach the view before any network result, so onBannerLoaded can fire
            // twice per load.
            homeListener.onBannerLoaded(response.getData());
        }

        // Short-circuit order matters: the day record is only checked, and written, when a
        // non-empty cache exists.
        if(response == null || (response.getData() != null && response.getData().isEmpty()) || this.updateDayRecord("sp_key_shop_page_banner_2017_10_19")){
            shopApi.fetchHomeBanners(pageIndex, new Callback<ShopHomePageBannerResourceResponse>() {
                @Override
                public void onResponse(Call<ShopHomePageBannerResourceResponse> call, Response<ShopHomePageBannerResourceResponse> response) {
                    if(response != null && response.body() != null && response.body().isConnectSuccessful()){
                        if(response.body().getData() != null && response.body().getData().size() > 0){
                            // An empty list never replaces the cache, but it is still passed to
                            // the view.
                            SpUtil.putObject(activity.getApplicationContext(), "sp_key_shop_page_banner_2017_10_19", response.body());
                        }
                        if(homeListener != null){
                            homeListener.onBannerLoaded(response.body().getData());
                        }
                    }else {
                        if(homeListener != null){
                            // Failure reports null even if cached banners were already shown.
                            homeListener.onBannerLoaded(null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShopHomePageBannerResourceResponse> call, Throwable t) {
                    if(homeListener != null){
                        homeListener.onBannerLoaded(null);
                    }
                }
            });
        }

        // The four loads run in parallel threads, so their callbacks can arrive in any order.
        loadCategory(4);
        loadCategory(7);
        loadCategory(9);
        loadCategory(13);
    }

    public void loadCategory(int category){
        loadCategoryInBackground(category);
    }

    /**
     * 参照过滤列表，更新界面上的new标识
     */
    public void loadCategoryInBackground(final int category){
        // The listener is called on this worker thread, not the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ShopResourcePackageV2> fileterList = null;
                String key = null;
                if (category == 4) {
                    key = "sp_key_shop_page_filter_2017_10_19";
                } else if (category == 7) {
                    key = "sp_key_shop_page_sticker_2017_10_19";
                } else if (category == 9) {
                    key = "sp_key_shop_page_collageex_2017_10_19";
                } else if (category == 13) {
                    key = "sp_key_shop_page_makeup_2017_10_19";
                }
                // An unknown category leaves key null, so the listener receives a null list and a
                // false new tag.
                if(!TextUtils.isEmpty(key)){
                    String str = (String) SpUtil.get(activity.getApplicationContext(), key, "");
                    if(TextUtils.isEmpty(str)){
                        // Placeholders appear only when nothing is cached, and are replaced by the
                        // later onPackagesLoaded call.
                        fillPlaceholders(category);
                    }

                    // updateDayRecord runs first, so today's record is written even if the fetch
                    // fails; a failed refresh is not retried until the next day unless the cache
                    // is still empty.
                    if(updateDayRecord(key) || TextUtils.isEmpty(str)){
                        try {
                            String fetched = shopApi.fetchPackageListJson(activity.getApplicationContext(), category, 1);
                            // Only a response that parses as successful replaces the cache;
                            // otherwise the old cached string is used.
                            if(!TextUtils.isEmpty(fetched) && new ResListsResponse(fetched).isSuccess()){
                                str = fetched;
                                SpUtil.put(activity.getApplicationContext(), key, str);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fileterList = filterPackages(category, parseShopList(str));
                }
                //new标识状态处理
                updateNewTagState(category, fileterList);

                if (homeListener != null) {
                    homeListener.onPackagesLoaded(fileterList, category);
                }
            }
        }, "ShopHomePagePresenterImpl").start();
    }

    /**
     * The tag shows when the concatenated titles are non-empty and differ from the string stored
     * under spkey_shop_newtag_<category>, e.g. new titles "A" and "B" give "AB" and hide the tag
     * only if "AB" is stored. This method never writes that key; key and string go to the
     * listener.
     */
    private void updateNewTagState (int category, List<ShopResourcePackageV2> list){
        //更新New 标签
        String newTagStr = concatNewTitles(list);
        boolean newTag;
        String spKey = "spkey_shop_newtag_" + category;
        if(TextUtils.isEmpty(newTagStr)){
            newTag = false;
        }else {
            newTag = !newTagStr.equals((String) SpUtil.get(activity.getApplicationContext(), spKey, ""));
        }

        if(homeListener != null){
            homeListener.onNewTagChanged(category, newTag, spKey, newTagStr);
        }
    }

    /**
     * Titles are joined with no separator, so "Ab" + "c" and "A" + "bc" give the same string.
     */
    private String concatNewTitles(List<ShopResourcePackageV2> list){
        String titles = "";
        if (list != null) {
            for (ShopResourcePackageV2 info : list) {
                if (info.isNewTag()) {
                    titles += info.getTitle();
                }
            }
        }
        return titles;
    }

    /**
     * Four default items stand in while the first fetch runs.
     */
    private void fillPlaceholders(int category){
        List<ShopResourcePackageV2> list = new ArrayList<>(4);
        ShopResourcePackageV2 item;
        for(int i = 0; i < 4; i++){
            item = new ShopResourcePackageV2();
            item.setCategory(category);
            item.initDefaultValues();
            list.add(item);
        }

        if (homeListener != null) {
            homeListener.onPackagesLoaded(list, category);
        }
    }
}
