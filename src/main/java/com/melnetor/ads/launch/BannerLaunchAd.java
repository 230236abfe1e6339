/*
 * Swaps a static banner on the launch screen for a native ad, rotating through a queue of
 * preloaded ad ids. Each resume takes the first id in the queue, skipping ids whose load failed
 * and reloading 115 when the queue runs dry. It then releases the previously shown id and asks
 * AdCache to bind the new one. If that ad has already loaded it appears at once; otherwise the
 * banner stays until the ad is ready and then slides up out of view. init must run first, because
 * it finds the views and builds the view holder that every other method uses.
 */
package com.melnetor.ads.launch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdCache;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.ixnotix.selfie.AppPrefs;
import com.ixnotix.selfie.R;
import com.cydelor.ad.nativead.NativeAdViewHolder;
import com.cydelor.ad.util.AdLog;

import java.util.ArrayList;
import java.util.List;

public class BannerLaunchAd {

    private RelativeLayout bannerLayout;
    private ImageView bgImage;

    private ImageView dragAdImage;
    private ObjectAnimator dragAnimator = null;

    private View nativeAdView;
    private NativeAdViewHolder nativeAdConfig;

    /**
     * Queue of ids still to show, head first; each showing removes its id. Left empty when the
     * user is ad free.
     */
    private List<Integer> adIds = new ArrayList<>();

    /**
     * Set by shrinkIcon or animateIcon, so the icon is moved only once per instance.
     */
    private boolean iconAnimated = false;

    /**
     * -1 is never a cache key, so releasing it before the first showing does nothing.
     */
    private int currentAdId = -1;

    public void init(Activity activity) {
        if (!AppPrefs.getInstance().isAdFree()) {
            AdCache.preloadAll(activity);

            adIds.add(115);
            adIds.add(106);
            adIds.add(9);
        }

        bannerLayout = (RelativeLayout) activity.findViewById(R.id.main_bg_alter_rl);
        bgImage = (ImageView) activity.findViewById(R.id.iv_mainact_mainbg);

        nativeAdView = activity.findViewById(R.id.main_native_ad_imageview);
        View coverImage = nativeAdView.findViewById(R.id.native_coverImage);
        ViewGroup.LayoutParams coverLayoutParams = coverImage.getLayoutParams();
        // Keeps the cover at a 1.9:1 ratio to the screen width; a 1080 px wide screen gives
        // (int)(1080 / 1.9) = 568 px.
        coverLayoutParams.height = (int) (DensityUtil.getScreenWidth() / 1.9);

        dragAdImage = (ImageView) activity.findViewById(R.id.iv_drag_alter_ad);
        nativeAdConfig = new NativeAdViewHolder.Builder(nativeAdView)
                .setActivity(activity)
                .setTitleId(R.id.native_title)
                .setIconId(R.id.native_icon)
                .setMediaViewId(R.id.native_coverImage)
                .setDescriptionId(R.id.native_description)
                .setCallToActionId(R.id.native_titleForAdButton)
                .setAdChoicesId(R.id.fb_adchoicesrootview)
                .build();
    }

    public void onResume(Activity activity) {
        AdLog.logVerbose("onResume render banner ads");

        if (!iconAnimated) {
            shrinkIcon();
        }

        // Stays hidden until the ad is known to be loaded, so the banner shows in the meantime.
        nativeAdView.setVisibility(View.INVISIBLE);

        // Stops the bounce from the previous showing; a new animator is built when the next ad is
        // ready.
        cancelDragAnimation();

        bannerLayout.setVisibility(View.VISIBLE);

        if (!AppPrefs.getInstance().isAdFree()) {
            // Skip ad ids whose load failed; start over with 115 when none are left.
            while (adIds.size() > 0 && AdCache.hasFailed(adIds.get(0))) {
                adIds.remove(0);
            }
            if (adIds.size() == 0) {
                AdCache.reload(activity, 115);
                adIds.add(115);
            }
            // When the ad is already loaded it is shown now, and onReady skips the collapse
            // animation because the view is no longer invisible.
            if (AdCache.isLoaded(adIds.get(0))) {
                nativeAdView.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.INVISIBLE);
            }

            // Drops the previous ad's views and listener so its late load cannot bind over this
            // one.
            AdCache.release(currentAdId);
            AdCache.show(adIds.get(0), nativeAdConfig, new AdCache.AdReadyListener() {
                @Override
                public void onReady() {
                    if (nativeAdView.getVisibility() == View.INVISIBLE) {
                        nativeAdView.setVisibility(View.VISIBLE);
                        playCollapseAnimation();
                    }
                    playDragAnimation();
                }

                @Override
                public void onClick() { }
            });
            // The queue cannot be empty here because the refill above always leaves at least one
            // id.
            currentAdId = adIds.get(0);
            adIds.remove(0);
        }
    }

    public void onPause() {
        // Drops the shown ad's binding so a load that finishes while paused does not touch these
        // views.
        AdCache.release(currentAdId);
        bannerLayout.clearAnimation();
    }

    public void onLaunchClose(Activity activity) {
        AdLog.logVerbose("%d onLaunchClose render banner ads", 115);

        // When adIds is empty (for example, when the user is ad free), this takes the plain
        // resume path.
        if (!iconAnimated && !adIds.isEmpty() && AdCache.isLoaded(adIds.get(0))) {
            // Repeats the resume steps, but animates the icon instead of snapping it, and in
            // onReady hides the banner directly instead of sliding it away.
            nativeAdView.setVisibility(View.INVISIBLE);
            cancelDragAnimation();
            bannerLayout.setVisibility(View.VISIBLE);

            if (!AppPrefs.getInstance().isAdFree()) {
                while (adIds.size() > 0 && AdCache.hasFailed(adIds.get(0))) {
                    adIds.remove(0);
                }
                if (adIds.size() == 0) {
                    AdCache.reload(activity, 115);
                    adIds.add(115);
                }
                if (AdCache.isLoaded(adIds.get(0))) {
                    nativeAdView.setVisibility(View.VISIBLE);
                    bannerLayout.setVisibility(View.INVISIBLE);
                }

                AdCache.show(adIds.get(0), nativeAdConfig, new AdCache.AdReadyListener() {
                    @Override
                    public void onReady() {
                        if (nativeAdView.getVisibility() == View.INVISIBLE) {
                            nativeAdView.setVisibility(View.VISIBLE);
                            bannerLayout.setVisibility(View.INVISIBLE);
                        }
                        playDragAnimation();
                    }

                    @Override
                    public void onClick() { }
                });
                currentAdId = adIds.get(0);
                adIds.remove(0);
            }

            // Sets iconAnimated, so every later call takes the onResume path.
            animateIcon();
        } else {
            // onResume shrinks the icon without animation if that has not happened yet.
            onResume(activity);
        }
    }

    public void onDestroy() {
        // Empties the shared AdCache, which affects every other user of it as well.
        AdCache.releaseAll();

        cancelDragAnimation();
    }

    /**
     * Jumps the icon straight to the end state of animateIcon, with no animation.
     */
    protected void shrinkIcon() {
        iconAnimated = true;

        View icon = nativeAdView.findViewById(R.id.native_icon);
        icon.setScaleX(0.6f);
        icon.setScaleY(0.6f);
        int iconSize = DensityUtil.dpToPx(icon.getContext(), 70f);
        // Example: a 1080 px screen and a 210 px icon give 540 - 105 = 435 px; the shift is
        // negated for right-to-left layouts.
        int translationX = DensityUtil.getScreenWidth() / 2 - iconSize / 2;
        icon.setTranslationX(!CommonUtil.isRtl() ? translationX : -translationX);
    }

    protected void animateIcon() {
        iconAnimated = true;

        View icon = nativeAdView.findViewById(R.id.native_icon);
        int iconSize = DensityUtil.dpToPx(icon.getContext(), 70f);
        int translationX = DensityUtil.getScreenWidth() / 2 - iconSize / 2;
        // Reaches the same end state as shrinkIcon, but over one second, starting from full size
        // and no offset.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                icon,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.6f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.6f),
                PropertyValuesHolder.ofFloat("translationX", 0f, !CommonUtil.isRtl() ? translationX : -translationX));
        animator.setDuration(1000);
        animator.start();
    }

    private void playCollapseAnimation() {
        // Moves the banner up by the height of the background image; onAnimationEnd then resets
        // its position and swaps which view is visible.
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", 0f, -bgImage.getHeight());
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(bannerLayout, holder);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the banner's position so it is back in place the next time it is shown.
                bannerLayout.setY(0f);
                nativeAdView.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    private void playDragAnimation() {
        // Built once per showing; cancelDragAnimation sets it to null, so the next call builds a
        // fresh animator and shows the image again.
        if (dragAnimator == null) {
            dragAdImage.setVisibility(View.VISIBLE);

            // Bounces the image 30 px down and back every 400 ms, with no end until cancelled.
            dragAnimator = ObjectAnimator.ofFloat(dragAdImage , "translationY", 0, 30);
            dragAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Hides the hint image whenever the bounce is cancelled.
                    dragAdImage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            dragAnimator.setDuration(400);
            dragAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dragAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }

        dragAnimator.start();
    }

    private void cancelDragAnimation() {
        if (dragAnimator != null) {
            dragAnimator.cancel();
            dragAnimator = null;
        }
    }

}
