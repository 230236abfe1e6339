/*
 * Banner carousel: setList fills a ViewPager with one image page per banner, loading each icon
 * over a default placeholder, and builds a row of dots marking the current page. Page changes
 * enlarge the selected dot and log an analytics event keyed by the banner's category and shop id,
 * and taps go to the optional item click listener. When autoScroll is on, a posted Runnable
 * advances one page every scrollInterval milliseconds and wraps to the first page. It is cancelled
 * while the user drags and re-posted when the pager goes idle, and stopAutoScroll removes the
 * pending advance.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.listener.ViewEventListener;
import com.melnetor.analytics.StatManager;
import com.melnetor.util.ImageLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.melnetor.util.DensityUtil;

import java.util.Collections;
import java.util.List;

public class BannerViewLayout extends FrameLayout {
    private boolean autoScroll = true;
    /**
     * Delay between automatic page advances, in milliseconds.
     */
    private long scrollInterval = 5000;
    private LinearLayout dotLayout = null;
    private ViewPager viewPager = null;
    /**
     * Index of the enlarged dot; it starts at -1 so the first setSelectDot(0) is not skipped as a
     * repeat.
     */
    private int currentPosition = -1;
    /**
     * Banner count from the last non-null setList; setItem uses it as the modulus for wrap-around.
     */
    private int itemCount = 0;
    private ImageLoader imageLoader = new ImageLoader();
    private ImageView emptyView = null;

    /**
     * Advances from currentPosition, which follows the selected page through onPageSelected; with
     * 3 banners at page 2 it calls setItem(3), which moves to page 0.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            setItem(currentPosition + 1);
        }
    };
    private ViewEventListener itemClickListener = null;

    public BannerViewLayout(Context context) {
        super(context);
        initViews();
    }

    public BannerViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public BannerViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_bannerlayout, this);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager_banner);
        emptyView = (ImageView) this.findViewById(R.id.null_data_view);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setList(final List<ShopHomePageBanner> banners) {

        // A null list leaves the current pages, dots and scrolling untouched.
        if (banners != null) {
            itemCount = banners.size();

            //如果图片集合为空时显示补充图片并减少不必要的执行
            if(itemCount == 0) {
                // On an empty list only the placeholder shows; the old dots and adapter stay, but
                // itemCount is now 0, so setItem does nothing.
                emptyView.setVisibility(VISIBLE);
                return;
            } else {
                emptyView.setVisibility(GONE);
            }

            dotLayout.removeAllViews();

            Context context = getContext();
            int dotSize = DensityUtil.dpToPx(context, 8f);

            // dot
    		if(itemCount != 1) {
                // A single banner gets no dots; each dot is 8 dp square with a 4 dp right margin.
                for (int i = 0; i < itemCount; ++i) {
                    View dotView = new View(context);
                    dotView.setBackgroundResource(R.drawable.shape_white_dot);
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(dotSize, dotSize);
                    lllp.setMargins(0, 0, dotSize / 2, 0);
                    dotLayout.addView(dotView, lllp);
                }
    		}

            // viewPager
            viewPager.setAdapter(new PagerAdapter() {

                @Override
                public int getCount() {
                    return banners.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The default banner image stays visible until the loader replaces it with the
                    // banner icon.
                    imageView.setImageResource(R.drawable.ic_defualt_banner);
                    container.addView(imageView);

                    final ShopHomePageBanner banner = banners.get(position);
                    imageLoader.loadImage(getContext(), banner.getActIcon(), imageView);
                    imageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(itemClickListener != null) {
                                itemClickListener.onViewEvent(v, position, banner);
                            }

                        }
                    });

                    return imageView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object imageView) {
                    container.removeView((View) imageView);

                }

            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    setSelectDot(position);

                    // This is logged on each page selection, whether it comes from the user or
                    // from an automatic advance.
                    String bannerKey = banners.get(position).category + "_" + banners.get(position).shopId;
                    StatManager.logEventWithParams(getContext(), "shop_banner_click", Collections.singletonMap("banner_name", bannerKey));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (autoScroll) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            //停止滚动
                            removeCallbacks(scrollRunnable);
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (itemCount > 1) {
                                //重新滚动
                                removeCallbacks(scrollRunnable);
                                // This state also follows each automatic smooth scroll, which
                                // keeps the carousel advancing; removing first keeps at most one
                                // advance pending.
                                postDelayed(scrollRunnable, scrollInterval);
                            }
                        }
                    }
                }
            });
            // The first dot is enlarged directly rather than through a page-change callback, and
            // then the pager is moved to page 0.
            setSelectDot(0);
            setItem(0);
            if (autoScroll) {
                postDelayed(scrollRunnable, scrollInterval);
            }
        }
    }

    private void setItem(int position) {
    	if(itemCount != 0) {
            // The modulo wraps positions past the end back to the start, and the true flag
            // animates the change.
            viewPager.setCurrentItem(position % itemCount, true);
    	}
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollRunnable);
    }

    private void setSelectDot(int position) {
        if (currentPosition != position) {
            // The bounds check covers -1 and positions with no dot, as with a single banner, where
            // the dot row is empty.
            if(currentPosition >= 0 && currentPosition < dotLayout.getChildCount()) {
                View dotView = dotLayout.getChildAt(currentPosition);
                if(dotView != null) {
                    ViewGroup.LayoutParams lp = dotView.getLayoutParams();
                    // Restores the previous dot to 8 dp before the newly selected one grows to 10
                    // dp.
                    lp.width = lp.height = DensityUtil.dpToPx(this.getContext(), 8f);
                    dotView.setLayoutParams(lp);
                }
            }

            currentPosition = position;

            if(currentPosition >= 0 && currentPosition < dotLayout.getChildCount()) {
                View dotView = dotLayout.getChildAt(currentPosition);
                if(dotView != null) {
                    ViewGroup.LayoutParams lp = dotView.getLayoutParams();
                    lp.width = lp.height = DensityUtil.dpToPx(this.getContext(), 10f);
                    dotView.setLayoutParams(lp);
                }
            }
        }
    }

    public void setOnItemClickListener(ViewEventListener listener) {
        this.itemClickListener = listener;
    }

}
