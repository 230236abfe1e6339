/*
 * Shared base for the shop presenters: it keeps the activity, the ShopResourceManager and ShopApi
 * singletons, and two helpers. updateDayRecord gates once-a-day refreshes through the default
 * SharedPreferences, and parseShopList turns cached list JSON into packages.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.shop.extension.model.ShopApi;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BasePresenter {
    protected ShopResourceManager resourceHelper = null;
    protected ShopApi shopApi = ShopApi.getInstance();
    protected Activity activity = null;

    protected Dialog dialog = null;

    public BasePresenter(Activity activity) {
        this.activity = activity;
        resourceHelper = ShopResourceManager.getInstance(this.activity.getApplicationContext());
    }

    // 当天第一次调用时记录日期并返回true
    public boolean updateDayRecord(String key){
        SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = userInfo.edit();

        // Only the day of month is stored, e.g. stored 12 and today 13 writes 13 and returns true;
        // the same day number in the next month returns false. A key never written reads -1, so
        // the first call is always true.
        SimpleDateFormat sdf=new SimpleDateFormat("dd");
        int day = Integer.valueOf(sdf.format(new Date(System.currentTimeMillis())));
        if(day != userInfo.getInt(key, -1)){
            editor.putInt(key, day);
            // apply() writes asynchronously; the record counts as taken as soon as this returns.
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Returns null for empty input or when JsonUtils yields no response; the filter methods pass
     * that null through.
     */
    public List<ShopResourcePackageV2> parseShopList(String shopListJSON){
        List<ShopResourcePackageV2> list = null;
        if(!TextUtils.isEmpty(shopListJSON)){
            ShopResourceResponseV2 resp = JsonUtils.fromJson(shopListJSON, ShopResourceResponseV2.class);
            if(resp != null){
                list = resp.getShoplist();
            }
        }
        return list;
    }
}
