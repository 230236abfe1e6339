package com.ixnotix.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixnotix.gallery.GalleryActivity;
import com.ixnotix.shop.ShopActivity;
import com.melnetor.ads.launch.BannerLaunchAd;
import com.melnetor.ads.launch.LaunchAd;
import com.melnetor.faceeditor.BaseActivity;

/**
 * The home screen: one entry per feature screen. Edit and collage start from the gallery, which
 * returns the picked photos as the result of REQUEST_EDIT or REQUEST_COLLAGE; shop opens the shop. At the top the
 * banner swaps for a native ad; a launch ad covers the screen once a day, unless the user is
 * ad-free.
 */
public class MainActivity extends BaseActivity {

    public static final int REQUEST_EDIT = 12;
    public static final int REQUEST_COLLAGE = 14;

    private LaunchAd launchAd = null;
    private final BannerLaunchAd bannerAd = new BannerLaunchAd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, GalleryActivity.class), REQUEST_EDIT);
            }
        });
        findViewById(R.id.main_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, GalleryActivity.class)
                        .putExtra(GalleryActivity.EXTRA_MULTI, true), REQUEST_COLLAGE);
            }
        });
        findViewById(R.id.main_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ShopActivity.class));
            }
        });
        if (!AppPrefs.getInstance().isAdFree() && !LaunchAd.isShownToday()) {
            launchAd = new LaunchAd.LaunchAdBuilder().setActivity(this)
                    .setHandler(new Handler(Looper.getMainLooper())).build();
        }
        bannerAd.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerAd.onResume(this);
    }

    @Override
    protected void onPause() {
        bannerAd.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (launchAd != null) {
            launchAd.onStop();
        }
        bannerAd.onDestroy();
        super.onDestroy();
    }
}
