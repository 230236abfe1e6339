/*
 * Base for package preview pages. It builds the shared frame: a back button, a title, a content
 * area for subclasses, and a bottom bar that either downloads the package or hands it to the host
 * activity. The downloaded flag is taken from the resource manager's status for the package. That
 * flag decides what a tap on the bottom bar does. While a download runs, the bar's tap does
 * nothing and a progress view is shown. Success or error then re-checks the status and restores
 * the bar through updateState.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.ImageLoader;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.BitmapDiskCache;
import com.cydelor.shop.model.PackageSelectListener;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;

import java.util.HashMap;
import java.util.Map;

public abstract class PackagePreview extends  BasePreviewView {
    protected RelativeLayout contentLayout;
    protected RelativeLayout bottomLayout;
    protected TextView describeText;
    protected PreviewBottomProgressView progressView;
    protected ImageView backButton;
    protected TextView titleText;
    protected ImageLoader imageLoader = new ImageLoader();
    /**
     * Holds true only while the manager reports status 2 for the package. It is re-checked after
     * each download ends.
     */
    public boolean downloaded = false ;
    protected LinearLayout useLayout = null;
    protected ImageView useImage ;
    protected ShopResourcePackageV2 resourcePackage = null;

    /**
     * Set only when the host activity implements PackageSelectListener. Otherwise a tap on a
     * downloaded package does nothing.
     */
    protected PackageSelectListener useListener = null;
    protected BitmapDiskCache cache ;
    protected ShopResourceManager downloader = null;
    protected Handler handler ;
    /**
     * The bottom bar's normal action: use the package if it is downloaded, otherwise start the
     * download.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(downloaded){
                if (useListener != null){
                    useListener.onPackageSelected(resourcePackage);
                }
            }
            else{
                startDownload();
            }
        }
    };


    public PackagePreview(Activity _activity, ShopResourcePackageV2 _package, Handler _handler){
        super(_activity);

        if (_activity instanceof PackageSelectListener){
            useListener = (PackageSelectListener) _activity ;
        }

        // The size argument works out to 1024 * 1024 * 20 = 20,971,520.
        cache = BitmapDiskCache.create(_activity, BitmapDiskCache.getFile(_activity, "shop_preview_model") ,1024 * 1024 * 20);

        resourcePackage = _package;
        handler =_handler ;

        // The views must exist before updateState below touches them.
        initViews();

        // downloader has to be assigned before isPackageReady, which queries it.
        downloader = ShopResourceManager.getInstance(_activity.getApplicationContext());
        downloaded = isPackageReady(resourcePackage);
        updateState(downloaded);
    }

    private void initViews(){
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_preview_base, null);
        contentLayout =  (RelativeLayout) rootView.findViewById(R.id.rl_preview_base_main);
        bottomLayout =  (RelativeLayout) rootView.findViewById(R.id.rl_preview_base_bottom);
        describeText = (TextView) rootView.findViewById(R.id.tv_preview_base_describe);
        progressView = (PreviewBottomProgressView) rootView.findViewById(R.id.progress_preview_bottom_downloading);
        backButton = (ImageView) rootView.findViewById(R.id.iv_preview_base_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_preview_base_title);
        useImage = (ImageView) rootView.findViewById(R.id.use_image);

        useLayout = (LinearLayout) rootView.findViewById(R.id.preview_use_ll);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) backButton.setBackgroundResource(R.drawable.ripper_round_shop_bg);

        titleText.setText(resourcePackage.getTitle());
        useLayout.setOnClickListener(clickListener);
    }


    protected void startDownload(){
        describeText.setText(R.string.preview_bottom_downloading);
        // Color.alpha(0) is 0, so the bar's background becomes fully transparent while
        // downloading.
        useLayout.setBackgroundColor(Color.alpha(0));
        // A no-op listener takes the place of clickListener, so taps during a download neither
        // start a second download nor use the package. updateState puts clickListener back.
        useLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        progressView.reset();
        progressView.setVisibility(View.VISIBLE);

        downloader.download(resourcePackage, new ShopResourceManager.ResourceListener() {
            @Override
            public void onSuccess() {
                downloaded = isPackageReady(resourcePackage);
                updateState(downloaded);
                reportDownloadSuccess(resourcePackage);
            }

            @Override
            public void onError(final String error) {
                // Even on error the status is read again, so the bar reflects whatever state the
                // manager now reports.
                downloaded = isPackageReady(resourcePackage);
                updateState(downloaded);
                // A "Cancelled" error is not shown to the user. Any other error shows the
                // download-failed toast.
                if(!error.equals("Cancelled")) {
                    ToastUtil.show(activity, R.string.download_fail);
                }
            }

            @Override
            public void onProgress(int progress) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(progress);
            }
        });

    }

    /**
     * Logs a download event whose parameter map has one entry, the category name mapped to the
     * package id. For example, category 4 with id 123 gives {"filter": "123"}. Unlisted categories
     * use the key "none". If getId throws, the id stays "none".
     */
    private void reportDownloadSuccess(ShopResourcePackageV2 shopResourcePackageV2) {
        if(shopResourcePackageV2 != null) {
            Map<String, String> data = new HashMap<>();
            String category = "none";
            String packageId = "none";
            try {
                packageId = String.valueOf(shopResourcePackageV2.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (shopResourcePackageV2.getCategory()) {
                case 7:
                    category = "sticker";
                    break;
                case 4:
                    category = "filter";
                    break;
                case 9:
                    category = "collage";
                    break;
                case 13:
                    category = "makeup";
                    break;
            }
            data.put(category, packageId);

            StatManager.logEventWithParams(activity.getApplicationContext(), "shop_material_download_success", data);
        }
    }


    public boolean isPackageReady(ShopResourcePackageV2 _package){
        boolean ready = false ;

        // Any status other than 2 leaves ready false.
        int status = downloader.getStatus(activity, _package);
        switch (status){
            // only status 2 marks a package that can be used
            case 2:
                ready = true ;
                break;
        }

        return ready ;
    }




    /**
     * Restores the bottom bar after setup or after a download ends. It puts back clickListener,
     * hides progress, and shows the "use" or "download" look based on the flag passed in.
     */
    public void updateState(boolean _downloaded){
        useLayout.setOnClickListener(clickListener);
        progressView.setVisibility(View.GONE);
        useImage.setVisibility(_downloaded ? View.VISIBLE : View.GONE);

        if(_downloaded) {
            useLayout.setBackgroundResource(R.drawable.filter_delete_bk);
            describeText.setText(R.string.preview_bottom_use_it);

        }
        else {
            describeText.setText(R.string.preview_bottom_download);
            useLayout.setBackgroundResource(R.drawable.preview_unlock_bottom_selector);
        }
    }


    @Override
    public void onRelease() {
        super.onRelease();
    }


}
