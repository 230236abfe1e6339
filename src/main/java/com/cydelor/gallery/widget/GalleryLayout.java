/*
 * Stacks two full-size RecyclerViews in a FrameLayout: a vertical photo list grouped by day under
 * section headers, and a white folder list over it. The folder list slides down from above when
 * shown and slides back up before it is set GONE. showFolders fills or updates the folder adapter
 * and reveals the overlay; showBucket does the same for photos and hides it. Listeners given to
 * setListener reach an adapter only when it is first created, so set them before the first show
 * call.
 */
package com.cydelor.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.melnetor.util.DensityUtil;
import com.cydelor.gallery.BucketAdapter;
import com.cydelor.gallery.GalleryDateAdapter;
import com.cydelor.gallery.PhotoAdapter;
import com.cydelor.gallery.SectionHeaderDecoration;
import com.cydelor.gallery.utils.GalleryUtil;

import java.util.List;
import java.util.Locale;

/**
 * 包含图片列表和相册列表的布局
 *
 */
public class GalleryLayout extends FrameLayout {

    public static final String CLASS_NAME = GalleryLayout.class.getName();

    public static int spanCount = 4;
    /**
     * Static and recomputed by each instance's initViews, so the last layout built sets the value
     * everyone reads.
     */
    public static int itemWidth;

    // 各种界面引用
    private Context context = null;
    private Activity activity = null;

    // 列表
    private RecyclerView folderList = null;
    private RecyclerView photoList = null;
    private GalleryDateAdapter photoAdapter = null;
    private BucketAdapter folderAdapter = null;

    // 事件监听器
    private PhotoAdapter.PhotoActionListener photoListener = null;
    private BucketAdapter.BucketClickListener folderListener = null;

    // 动画
    private Animation slideInAnimation = null;
    private Animation slideOutAnimation = null;

    public GalleryLayout(Context context) {
        super(context);
        activity = (Activity) context;
        this.context = context;
        initViews();
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (Activity) context;
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Screen width minus spanCount+1 gaps of 5 dp, split into spanCount columns. If 5 dp is 15
        // px on a 1080 px screen, (1080 - 75) / 4 = 251 by integer division.
        itemWidth = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 5.0f)*(spanCount+1))/spanCount;
        photoList = new RecyclerView(context);
        folderList = new RecyclerView(context);
        photoList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        folderList.setLayoutManager(new LinearLayoutManager(context));
        folderList.setBackgroundColor(Color.WHITE);
        addView(photoList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(folderList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        photoList.setVisibility(VISIBLE);
        folderList.setVisibility(GONE);

        // Both move only vertically, by the view's own height: slide-in goes from -1 (fully above)
        // to 0, and slide-out goes from 0 to -1.
        slideInAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        slideInAnimation.setDuration(200);
        slideOutAnimation.setDuration(200);
        // 列表消失时要设置为gone
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (folderList != null) {
                    folderList.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * 设置数据监听对象
     */
    public void setListener(Object obj) {
        // The two checks are independent, so one object implementing both interfaces fills both
        // fields, and one matching neither changes nothing.
        if (obj instanceof PhotoAdapter.PhotoActionListener) {
            photoListener = (PhotoAdapter.PhotoActionListener)obj;
        }
        if (obj instanceof BucketAdapter.BucketClickListener) {
            folderListener = (BucketAdapter.BucketClickListener)obj;
        }
    }

    /**
     * 展示相册中的图片数据
     */
    public void showBucket(GalleryUtil.BucketInfo bucket) {
        if (bucket != null) {
            // Only the first non-null bucket builds the adapter and adds the section decoration,
            // so decorations don't pile up. Later buckets are regrouped by day and passed to
            // updateData.
            if (photoAdapter == null) {
                photoAdapter = new GalleryDateAdapter(activity, bucket, photoListener, photoList);
                addSectionDecoration(activity.getApplicationContext());
                photoList.setAdapter(photoAdapter);
            }
            else {
                photoAdapter.updateData(GalleryUtil.groupByDay(bucket.photos));
            }
        }

        // 隐藏目录列表
        if (folderList.getVisibility() != GONE) {
            // This also runs for a null bucket, so showBucket(null) just hides the folder list.
            folderList.startAnimation(slideOutAnimation);
        }
    }

    private void addSectionDecoration(Context context){
        int headerHeight = DensityUtil.dip2px(context,45.0f);
        // Pill height is the header height less 10 dp; at 3 px per dp that is 135 - 30 = 105 px.
        int gap = headerHeight - DensityUtil.dip2px(context,10.0f);
        // Header text aligns left, except when the default locale's language is "ar". Positions
        // past the item count yield null text.
        SectionHeaderDecoration decoration = SectionHeaderDecoration.Builder.create(new SectionHeaderDecoration.SectionTextProvider() {
            @Override
            public String getText(int position) {
                return photoAdapter.getItemCount()>position
                        ?photoAdapter.getDateText(position):null;
            }
        }).setHeaderColor(Color.TRANSPARENT)
                .setHeaderHeight(headerHeight)
                .setPillHeight((float) gap)
                .setTextColor(Color.parseColor("#1a1a1a"))
                .setTextSize(DensityUtil.dip2px(context,15.0f))
                .setTextOffset((float) DensityUtil.dip2px(context,12.0f))
                .setBgPadding((float) DensityUtil.dip2px(context,12.0f))
                .setAlignLeft(!Locale.getDefault().getLanguage().equalsIgnoreCase("ar"))
                .build();
        photoList.addItemDecoration(decoration);
    }

    /**
     * 展示相册列表
     */
    public void showFolders(List<GalleryUtil.BucketInfo> buckets) {
        // 设置相册目录
        if (buckets != null) {
            if (folderAdapter == null) {
                // Folder thumbnails use three quarters of itemWidth, for example 251 * 3 / 4 =
                // 188.
                folderAdapter = new BucketAdapter(context, buckets, itemWidth * 3 / 4, folderListener);
                folderList.setAdapter(folderAdapter);
            }
            else {
                folderAdapter.setBuckets(buckets);
            }
        }

        // 显示相册目录
        if (folderList.getVisibility() != VISIBLE) {
            // If the overlay is already visible, only the data changes and no animation restarts;
            // otherwise it is raised above the photo list before it slides in.
            folderList.bringToFront();
            folderList.setVisibility(VISIBLE);
            folderList.startAnimation(slideInAnimation);
        }
    }

    /**
     * 刷新列表数据
     */
    public void refresh(int type) {
        switch (type) {
            // Only 1, the photo list, is refreshed; any other value, including 2 from getType,
            // does nothing.
            case 1:
                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

	/**
     * 清除监听
     */
    public void clearListeners() {
        if (photoListener != null) {
            photoListener = null;
        }
        if (folderListener != null) {
            folderListener = null;
        }
        if(photoAdapter != null) {
            // The adapter field is kept, so hasNoAdapter still returns false after this.
            photoAdapter.release();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the whole layout drops the folder overlay at once, with no slide-out, so it shows
        // the photo list when it next appears. The null check guards against folderList not yet
        // existing.
        if (visibility != VISIBLE && folderList != null && folderList.getVisibility() != GONE) {
            folderList.setVisibility(GONE);
        }
    }

    /**
     * 1表示图片，2表示目录
     */
    public int getType() {
        // VISIBLE still holds while the slide-out runs, so this returns 2 until that animation
        // ends.
        return folderList.getVisibility() == VISIBLE ? 2 : 1;
    }

	public boolean hasNoAdapter() {
        // True until showBucket first receives a non-null bucket.
        return photoAdapter == null;
    }
}
