/*
 * Previews a filter package. A FilterView shows the package cover, and a horizontal strip of
 * thumbnails, one per filter in the package's category, is laid out below it. Tapping a thumbnail
 * applies that filter at strength 0.7 and redraws it with a selection overlay. The overlay colour
 * depends on the inherited downloaded flag, so refreshSelectedThumb is there to redraw it once
 * that flag changes. The cover is opened from the disk cache's file path when there is one.
 * Otherwise a cached bitmap is used, or a placeholder is shown while a fetch fills the cache.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterItem;
import com.melnetor.filter.FilterView;
import com.melnetor.util.ImageLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.util.DensityUtil;
import com.cydelor.shop.util.NetUtil;

import java.io.File;
import java.util.List;

public class FilterPreview extends PackagePreview {
    private FilterView filterView ;
    private FilterCategory filterManager = null;
    private List<FilterItem> filters ;
    /**
     * The one thumbnail currently drawn as selected. Its tag holds its FilterItem so it can be
     * re-rendered later.
     */
    private ImageView selectedThumb ;

    public FilterPreview(Activity _activity, ShopResourcePackageV2 _package, Handler _handler) {
        super(_activity, _package, _handler);

        filterManager = new FilterCategory(_activity.getApplicationContext(), "filters/" + _package.getEventname());
        // filters has to be set before initViews runs, because initViews builds one thumbnail for
        // each entry.
        if (filterManager.getFilters() != null) filters = filterManager.getFilters() ;

        initViews();
    }




    /**
     * This is a separate method from PackagePreview's private initViews. It adds the filter
     * content into contentLayout, which the base constructor has already built.
     */
    protected void initViews(){
        View.inflate(activity, R.layout.main_rl_preview_filter, contentLayout);

        filterView = (FilterView) contentLayout.findViewById(R.id.fv_preview_filter_surface);
        filterView.setScaleToFit(false);

        // A file URI for the cached cover is preferred. The bitmap path may only return a
        // placeholder.
        if (getCoverUri() != null){
            filterView.loadImageFromUri(getCoverUri());
        }
        else {
            filterView.setImage(loadCoverBitmap());
        }

        LinearLayout thumbLayout = (LinearLayout) rootView.findViewById(R.id.ll_preview_filter_thumb) ;

        // filters stays null if the category returned none, in which case no thumbnails are added.
        for (int i = 0 ; filters != null && i < filters.size(); i++){
            final FilterItem item = filters.get(i);

            final ImageView thumb = new ImageView(activity);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thumbnail selected before is re-rendered in its unselected form first,
                    // so at most one shows the overlay.
                    if (selectedThumb != null){
                        selectedThumb.setImageBitmap(renderThumb((FilterItem) selectedThumb.getTag(), false));
                        selectedThumb = null ;
                    }

                    selectedThumb = thumb ;

                    thumb.setImageBitmap(renderThumb(item, true));
                    filterView.setFilter(item);
                    filterView.setStrength(0.7f);
                }
            });

            thumb.setImageBitmap(renderThumb(item, false));
            thumb.setTag(item);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dpToPx(activity,12) ;
            // Every thumbnail gets a left margin. Only the last one also gets a right margin, so
            // the strip ends with the same gap it starts with.
            if (i == filters.size() - 1) params.rightMargin = DensityUtil.dpToPx(activity, 12);

            thumb.setLayoutParams(params);

            thumbLayout.addView(thumb);
        }
    }

    /**
     * Draws a thumbWidth by thumbHeight card. The filter thumbnail is scaled into the top
     * thumbWidth square, and the filter name is centred below it. When the card is selected, a
     * tinted square and a centred check image are drawn over the thumbnail. It returns null when
     * the item has no thumbnail.
     */
    private Bitmap renderThumb(final FilterItem item, boolean _selected ){
        if (item.getThumbnail() == null) return null ;

        int thumbWidth = DensityUtil.dpToPx(activity,50);
        int thumbHeight = DensityUtil.dpToPx(activity,75) ;

        Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Bitmap cover = item.getThumbnail();
        if (cover != null){
            Rect src = null ;

            // A null source rect draws the whole thumbnail, scaled to fill the square.
            canvas.drawBitmap(cover, src, new Rect(0,0, thumbWidth, thumbWidth), null);
        }


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#7d7d7d"));
        paint.setTextSize(DensityUtil.dpToPx(activity,11));

        String text = item.getName();
        paint.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        // The text is centred by its measured width. For example, if thumbWidth is 100 and the
        // text is 40 wide, it starts at x = 50 - 20 = 30, with its baseline 5 dp above the bottom
        // edge.
        canvas.drawText(text, thumbWidth / 2 - rect.width() / 2,  thumbHeight - DensityUtil.dpToPx(activity,5), paint);

        if (_selected){
            // The tint depends on whether the package is downloaded. Both colours carry alpha, so
            // the thumbnail still shows through.
            paint.setColor(downloaded ? Color.parseColor("#cc0bcca5") : Color.parseColor("#b0ff3c5e"));

            canvas.drawRect(new android.graphics.Rect(0,0, thumbWidth, thumbWidth), paint);

            Bitmap selectBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.store_item_select);
            canvas.drawBitmap(selectBitmap, thumbWidth / 2 - selectBitmap.getWidth() / 2, thumbWidth / 2 - selectBitmap.getHeight() / 2, null);
        }

        return bitmap ;
    }

    private int getPlaceholderRes(){
        return R.drawable.filter_model ;
    }

    private Bitmap loadCoverBitmap(){
        // The cover is looked up in the disk cache by its image URL.
        Bitmap bitmap = cache.get(resourcePackage.getImgurl());
        if (bitmap == null){
            // The fetched bitmap is only stored in the cache. This call still returns the
            // placeholder, and the fetched image is used on a later load.
            imageLoader.loadImage(activity.getApplicationContext(), resourcePackage.getImgurl(),  new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(final Bitmap _bitmap, String _url) {
                    if (_bitmap != null && !_bitmap.isRecycled()){
                        cache.putBitmap(resourcePackage.getImgurl(), _bitmap);
                    }
                }
            });

            bitmap = NetUtil.decodeBitmap(activity, getPlaceholderRes());
        }

        return bitmap ;
    }

    private Uri getCoverUri(){
        // A non-null cached file path for the image URL means the cover is already on disk.
        if (cache.getPath2(resourcePackage.getImgurl()) != null){
            return Uri.fromFile(new File(cache.getPath2(resourcePackage.getImgurl())));
        }

        return null ;
    }

    /**
     * Redraws the selected thumbnail, for example so its overlay colour follows a change in the
     * downloaded flag.
     */
    public void refreshSelectedThumb(){
        if (selectedThumb != null && selectedThumb.getTag() != null)selectedThumb.setImageBitmap(renderThumb((FilterItem) selectedThumb.getTag(), true));
    }
}
