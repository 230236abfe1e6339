/*
 * Loads the package list for one shop category from a string stored in shared preferences and
 * keeps only the entries that pass the status and preview checks. The result goes to an attached
 * PackagesListener. Call attachView before loading, because the background thread reads the
 * listener field only when it finishes. A listener attached later misses that result.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.util.SpUtil;
import com.cydelor.shop.extension.listener.ShopListeners;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ManagerPagePresenter extends BasePresenter {

    protected ShopListeners.PackagesListener managerListener = null;

    protected ShopResourceManager manager = null;
    protected Map<Integer, Boolean> newTagMap = new HashMap<>();

    public ManagerPagePresenter(Activity activity) {
        super(activity);
        manager = ShopResourceManager.getInstance(activity.getApplicationContext());
    }

    /**
     * Objects that do not implement PackagesListener are ignored, so any earlier listener stays in
     * place.
     */
    public void attachView(Object object) {
        if (object instanceof ShopListeners.PackagesListener) {
            managerListener = (ShopListeners.PackagesListener) object;
        }
    }

    public void loadManagerPage(){
        loadCategory(4);
    }

    public void loadCategory(int category){
        loadCategoryInBackground(category);
    }

    /**
     * Runs on a new named thread, so onPackagesLoaded is called off the caller's thread. A
     * category other than 4, 7, 9 or 13 finds no preference key, and the listener then receives a
     * null list.
     */
    public void loadCategoryInBackground(final int category){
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
                if (!TextUtils.isEmpty(key)) {
                    String str = (String) SpUtil.get(activity.getApplicationContext(), key, "");
                    fileterList = filterPackages(category, parseShopList(str));
                }
                if (managerListener != null) {
                    managerListener.onPackagesLoaded(fileterList, category);
                }
            }
        }, "ShopManagerPagePresenterImpl").start();
    }

    /**
     * Returns null for null input and otherwise a new list. setCategory is called on every input
     * item, including those later skipped, so the input items are changed either way.
     */
    public List<ShopResourcePackageV2> filterPackages(int category, List<ShopResourcePackageV2> list){
        if(list == null){
            return null;
        }else{
            List<ShopResourcePackageV2> tempList = new ArrayList<>();
            ShopResourcePackageV2 item;
            // The assets check applies only when the category is not 4. For category 4, a package
            // found in assets is still kept if its status is 2 and it has a preview URL.
            for(Iterator<ShopResourcePackageV2> it = list.iterator(); it.hasNext();){
                item = it.next();
                item.setCategory(category);
                //滤镜以外的分类跳过手机本地资源(assets)；
                //只取已安装（状态2）且有预览图的资源；
                if((category != 4 && ShopResourceManager.isAvailableInAssets(activity.getApplicationContext(), item))
                        || manager.getStatus(activity.getApplicationContext(), item) != 2
                        || TextUtils.isEmpty(item.getIndexImgUrl())){
                    continue;
                }
                tempList.add(item);
            }
            return tempList;
        }
    }
}
