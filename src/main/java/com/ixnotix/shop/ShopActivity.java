/*
 * Hosts the shop home presenter and hands a chosen package back to whoever started the shop, then
 * ends it. A package arrives in one of two ways: straight from a grid through onPackageSelected,
 * or as a preview's REQUEST_PREVIEW result, which is relayed unchanged.
 */
package com.ixnotix.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.PackageSelectListener;
import com.cydelor.shop.ui.home.ShopHomePresenter;

/**
 * The shop: banners, category tabs and package grids. A package picked in a grid, or used from
 * its preview, goes back to the caller as the result, under "mShopResourcePackageV2".
 */
public class ShopActivity extends FragmentActivity implements PackageSelectListener {
    /** The request code of a package's preview, opened from a grid or a banner. */
    public static final int REQUEST_PREVIEW = 0x1001;

    private ShopHomePresenter home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareActivity's "try something new" opens the shop on its filters
        if (getIntent().getBooleanExtra("shopNewFilterEn", false)) {
            // Set before the presenter is made, so the category is already on the intent when the
            // presenter is built.
            getIntent().putExtra("packageToCategoryId", 4);
        }
        home = new ShopHomePresenter(this, getSupportFragmentManager());
        setContentView(home.getRootView());
    }

    @Override
    public void onPackageSelected(ShopResourcePackageV2 pkg) {
        setResult(RESULT_OK, new Intent().putExtra("mShopResourcePackageV2", pkg));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled preview, or one that returns no data, leaves the shop open.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the activity itself is torn down.
        home.onRelease();
        super.onDestroy();
    }
}
