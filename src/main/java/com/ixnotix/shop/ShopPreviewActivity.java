/*
 * Opens a package's preview either from a package already in the intent or from one fetched by id.
 * On a pick it behaves like the shop: the package goes back as the result and the activity ends.
 * While a fetch is pending, no content view is set and preview stays null. A failed or unusable
 * reply ends the activity with no result set, so the caller sees it as cancelled.
 */
package com.ixnotix.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.cydelor.shop.extension.model.ShopApi;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.model.PackageSelectListener;
import com.cydelor.shop.ui.home.FilterPreview;
import com.cydelor.shop.ui.home.PackagePreview;
import com.cydelor.shop.ui.home.StickerPreview;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A package's preview (action android.intent.action.selfie.shopdetail.preview) with its download
 * and "use" bar: a filter package (category 4) shows its filters on a picture, others their images. The grid sends the package in "mShopResourcePackageV2"; a banner sends only
 * "packageId", and the package is fetched from the shop server. "Use" returns the package to the
 * caller under "mShopResourcePackageV2".
 */
public class ShopPreviewActivity extends FragmentActivity implements PackageSelectListener {
    private PackagePreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read now and held as final for the fetch callback; when absent it is 0, which leads to
        // the sticker preview.
        final int category = getIntent().getIntExtra("packageCategoryId", 0);
        ShopResourcePackageV2 pkg = (ShopResourcePackageV2) getIntent().getSerializableExtra("mShopResourcePackageV2");
        if (pkg != null) {
            show(pkg);
        } else {
            ShopApi.getInstance().fetchDetailAsync(getIntent().getIntExtra("packageId", 0), new Callback<ShopDetailResourceResponse>() {
                @Override
                public void onResponse(Call<ShopDetailResourceResponse> call, Response<ShopDetailResourceResponse> response) {
                    if (response.body() != null && response.body().isConnectSuccessful() && response.body().getData() != null) {
                        // The fetched package takes its category from the intent, because show
                        // picks the preview type by it.
                        response.body().getData().setCategory(category);
                        show(response.body().getData());
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ShopDetailResourceResponse> call, Throwable t) {
                    finish();
                }
            });
        }
    }

    private void show(ShopResourcePackageV2 pkg) {
        // Category 4 gets the filter preview and every other value the sticker preview; each gets
        // a new Handler on the thread that show runs on.
        preview = pkg.getCategory() == 4 ? new FilterPreview(this, pkg, new Handler()) : new StickerPreview(this, pkg, new Handler());
        setContentView(preview.getRootView());
    }

    @Override
    public void onPackageSelected(ShopResourcePackageV2 pkg) {
        setResult(RESULT_OK, new Intent().putExtra("mShopResourcePackageV2", pkg));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Still null when the activity ends before a fetch reply arrives, or after a failed one.
        if (preview != null) {
            preview.onRelease();
        }
        super.onDestroy();
    }
}
