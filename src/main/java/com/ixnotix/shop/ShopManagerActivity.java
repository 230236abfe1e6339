/*
 * Shows the shop home view as the activity's only content and releases it when the activity is
 * destroyed.
 */
package com.ixnotix.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydelor.shop.ui.home.ShopHomeView;

/**
 * The shop's manager (action android.intent.action.selfie.shop.manager): the installed packages
 * of each category, each with its delete button.
 */
public class ShopManagerActivity extends FragmentActivity {
    private ShopHomeView manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new ShopHomeView(this, getSupportFragmentManager());
        setContentView(manager.getRootView());
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity and its fragment manager still
        // exist.
        manager.onRelease();
        super.onDestroy();
    }
}
