/*
 * List cell that shows a collage template's thumbnail, a lock badge and a download state. For a
 * CollageItem the thumbnail is loaded through Glide from getCategory() with a placeholder, and the
 * download icon appears once the image arrives; any other template draws its own thumbnail and
 * hides the download widgets. updateProgress, hideProgress and showNetworkError switch between the
 * download icon and the progress bar.
 */
package com.cydelor.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melnetor.collage.R;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.toast.ToastUtil;
import com.cydelor.collage2.CollageItem;
import com.cydelor.collage2.CollageTemplate;

public class CollageListItemView extends RelativeLayout {
    private CollageTemplate collage = null;
    private ImageView thumbView,lockView;
    private ItemClickListener listener = null;
    /**
     * The initial 90 is replaced in initViews by 75 dp converted to pixels, so Glide gets a size
     * scaled for the screen density.
     */
    private int thumbSize = 90;
    private ProgressBar progressBar = null;
    private ImageView downloadView = null;

    private Context context;

    public CollageListItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CollageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void hideProgress() {
        downloadView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows a toast from the fixed string resource and puts the download icon back in place of the
     * progress bar.
     */
    public void showNetworkError(String translate){
        ToastUtil.show(context, R.string.sns_msg_network_unavailable);
        downloadView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * percent goes straight to the bar, so its range follows the bar's max; the bar is made
     * visible on the first call only.
     */
    public void updateProgress(int percent) {
        if (downloadView != null) {
            downloadView.setVisibility(View.GONE);
        }
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(percent);
    }

    /**
     * Inflating with this as the root attaches the layout's children here, so findViewById finds
     * them; every view field stays null until this has run.
     */
    private void initViews() {
        inflate(context, R.layout.item_collage_list_new, this);
        thumbSize = DensityUtil.dpToPx(getContext(), 75.0f);
        thumbView = (ImageView) findViewById(R.id.collage_thumb);
        lockView = (ImageView) findViewById(R.id.collage_lock);
        progressBar = (ProgressBar) findViewById(R.id.collage_progress);
        downloadView = (ImageView) findViewById(R.id.collage_down);
    }

    public interface ItemClickListener {
        public void onItemClick(CollageTemplate j, CollageListItemView v, int position);

    }

    /**
     * A null template is ignored, leaving the previous template and views in place.
     */
    public void setCollage(CollageTemplate j){
        if (j != null) {
			collage = j;
            if (collage instanceof CollageItem) {
                Glide.with(context.getApplicationContext())
                        .load(((CollageItem)collage).getCategory())
                        .placeholder(getResources().getDrawable(R.mipmap.ic_collage_down_placeholder))
                        .override(thumbSize, thumbSize)
                        .centerCrop()
                        .into(new SimpleTarget() {
                            // Not a Glide override; onResourceReady calls it once the thumbnail
                            // has loaded.
                            public void showDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation){
                                thumbView.setImageDrawable(drawable);
                                downloadView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                // The cast relies on this load delivering a GlideDrawable.
                                showDrawable((GlideDrawable) o, glideAnimation);
                            }

                        });
	    	} else {
	    		progressBar.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
	    		thumbView.setImageDrawable(collage.createThumbDrawable());
	    	}

            // The lock badge follows isLocked, so bundled templates show it.
            if(isLocked()){
                lockView.setVisibility(VISIBLE);
            }else{
                lockView.setVisibility(GONE);
            }

		}
    }

    /**
     * Stores the listener and then applies the template exactly as setCollage does.
     */
    public void setTemplateCollage(CollageTemplate j, ItemClickListener listener){
        this.listener = listener;
        setCollage(j);
    }

    /**
     * True when no template is set or the template is bundled.
     */
    public boolean isLocked() {
        return collage == null || collage.isBundled();
    }

    public ImageView getThumbView() {
        return thumbView;
    }
}
