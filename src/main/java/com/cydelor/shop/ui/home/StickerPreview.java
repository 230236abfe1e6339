/*
 * Previews a sticker package as one vertically scrolling image. If a merged image for the package
 * is already on disk under the key "category_id", it is shown directly. Otherwise the thumbnail
 * and the detail image are fetched separately into the two bitmaps slots. Once both have arrived,
 * they are stacked into one image, which is shown and also written to the cache for next time.
 * onRelease recycles the two source bitmaps.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.melnetor.util.ImageLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.wideget.VerticalScrollImageView;

public class StickerPreview extends PackagePreview {
    private VerticalScrollImageView scrollImage = null;
    /**
     * Slot 0 holds the thumbnail and slot 1 the detail image. This field is initialised after the
     * base constructor returns but before initViews below runs.
     */
    private Bitmap [] bitmaps = new Bitmap[2] ;

    public StickerPreview(Activity _activity, ShopResourcePackageV2 _package, Handler _handler) {
        super(_activity, _package, _handler);
        // This is a separate method from the base class's private initViews. The base constructor
        // has already built contentLayout.
        initViews();
    }

    protected void initViews() {
        View.inflate(activity, R.layout.main_rl_preview_sticker, contentLayout);

        scrollImage = (VerticalScrollImageView) rootView.findViewById(R.id.vertical_scroll_imageview);

        String key = cacheKey(resourcePackage);
        Bitmap bitmap = null ;
        // The cache is only read when the key is present on disk.
        if (cache.containsOnDisk(key)) bitmap = cache.get(key) ;
        if (bitmap != null && !bitmap.isRecycled()){
            scrollImage.setImageBitmap(bitmap);
        }
        else {
            // The check and the load both use the thumb URL.
            if (!TextUtils.isEmpty(resourcePackage.getThumburl())){
                imageLoader.loadImage(activity.getApplicationContext(), resourcePackage.getThumburl(), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(final Bitmap bitmap, String url) {
                        // A callback is used only if its URL still matches the package's thumbnail
                        // URL.
                        if (resourcePackage.getThumburl().equals(url)){
                            bitmaps[0] = bitmap ;
                            updateImage();
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(resourcePackage.getDetailImgUrl())){
                scrollImage.setVisibility(View.VISIBLE);

                imageLoader.loadImage(activity.getApplicationContext(), resourcePackage.getDetailImgUrl(), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(final Bitmap bitmap, String url) {
                        // As with the thumbnail, the result is kept only when the URL matches the
                        // detail image URL.
                        if (resourcePackage.getDetailImgUrl().equals(url)){
                            bitmaps[1] = bitmap ;
                            updateImage();
                        }
                    }
                });
            }
        }

    }

    private String cacheKey(ShopResourcePackageV2 _package){
        // For example, category 7 and id 42 give "7_42". A null package gives an empty key.
        return _package != null ? _package.getCategory() + "_" + _package.getId() : "" ;
    }

    private void updateImage(){
        // The merge waits until both images are present and not recycled, whichever arrives last.
        if (bitmaps[0] != null && !bitmaps[0].isRecycled() && bitmaps[1] != null && !bitmaps[1].isRecycled()){
            scrollImage.setImageBitmap(mergeBitmaps(bitmaps));
        }

    }

    /**
     * Stacks the thumbnail above the detail image. Width comes from the thumbnail and height is
     * the sum of both, so 720x400 plus 720x2000 gives 720x2400. RGB_565 drops any alpha. If
     * allocation runs out of memory, it returns null.
     */
    private Bitmap mergeBitmaps(Bitmap[] _bitmaps){
        Bitmap bitmap = null ;

        final int width = _bitmaps[0].getWidth() ;
        final int height = _bitmaps[0].getHeight() + _bitmaps[1].getHeight();

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
        }

        if (bitmap != null){
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(_bitmaps[0], 0, 0, null);
            canvas.drawBitmap(_bitmaps[1], 0, _bitmaps[0].getHeight(), null);

            if (bitmap != null && !bitmap.isRecycled()){
                try {
                    // Storing the merged image lets the next preview of this package take the
                    // on-disk path in initViews.
                    cache.putBitmap(cacheKey(resourcePackage), bitmap);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return bitmap ;
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // Only the two source bitmaps are recycled. The merged bitmap is not held in this array.
        if (bitmaps != null){
            for (Bitmap b : bitmaps){
                if (b != null && !b.isRecycled()) b.recycle();
            }
        }
    }
}
