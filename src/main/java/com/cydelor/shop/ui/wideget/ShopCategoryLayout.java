/*
 * Builds a vertical shop screen with a banner on top, a row of category tab buttons and a paging
 * area holding one resource-list fragment per category, and lets a vertical drag collapse the
 * banner by scrolling this whole layout. The static category table drives the buttons, the
 * fragments and every id-to-index lookup, so its order is the tab and page order.
 * dispatchTouchEvent and onInterceptTouchEvent decide whether a move belongs to the current page's
 * RecyclerView or to this layout. onTouchEvent scrolls the layout and starts flings, and scrollTo
 * clamps the offset and reports the collapsed state. setupFragments must run before any touch
 * move, because the move handlers read the fragment list.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.melnetor.analytics.StatManager;
import com.melnetor.listener.ViewEventListener;
import com.cydelor.shop.R;
import com.melnetor.util.DensityUtil;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.FragmentTabAdapter;
import com.cydelor.shop.ui.fragment.ResourcePackageCollageListFragment;
import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopCategoryLayout extends LinearLayout {

    /**
     * Fixed table of tabs in display order; an index into it is used for the button in
     * categoryContainer, the fragment in fragments and the pager page alike, so adding or
     * reordering entries changes all three together.
     */
    private static CategoryTab[] categories;
    /**
     * Holds a tab index, not a category id; setDefaultIndex sets it from an id, and layouts
     * created afterwards start on that tab.
     */
    public static int defaultIndex = 0;

    /**
     * Copied from defaultIndex when the instance is created, so a later setDefaultIndex call does
     * not affect existing layouts; only setCurrentItem changes it afterwards.
     */
    private int selectedIndex = defaultIndex;

    static {
        // Each entry holds a category id, a title string and an empty-list tip string; ids 4, 7, 9
        // and 13 are matched again in the click logging and in setupFragments, where id 9 gets the
        // collage fragment.
        categories = new CategoryTab[] {
            new CategoryTab(
                4,
                R.string.text_resources_list_tab_filter,
                R.string.text_resources_shop_no_res_loaded_filter),
            new CategoryTab(
                7,
                R.string.text_resources_list_tab_sticker,
                R.string.text_resources_shop_no_res_loaded_sticker),
            new CategoryTab(
                9,
                R.string.home_btn_collage,
                R.string.text_resources_shop_no_res_loaded_collageex),
            new CategoryTab(
                13,
                R.string.makeup_name,
                R.string.text_resources_shop_no_res_loaded_makeup) };
    }

    private View bannerContainer = null;
    private BannerViewLayout bannerViewLayout = null;
    private LinearLayout categoryContainer = null;
    private NoScrollViewPager viewPager = null;
    private List<Fragment> fragments = null;
    private FragmentManager fragmentManager = null;
    private FragmentTabAdapter pagerAdapter = null;

    /**
     * Cleared by showBanner(false); once false, all three touch overrides fall through to the
     * default ViewGroup behaviour and the banner can no longer be scrolled away.
     */
    private boolean touchEnabled = true;
    private long lastActionTime = 0;
    private OnItemClickListener onItemClickListener = null;

    // 滑动相关
    private float lastTouchY = -1;
    /**
     * Set when dispatchTouchEvent restarts a gesture for this layout because the list was at its
     * top; cleared in onTouchEvent when an upward move hands the gesture back to the list, so each
     * hand-off happens once.
     */
    private boolean innerScrollHandled = false;
    /**
     * Marks that a synthetic ACTION_DOWN was injected; the following UP or CANCEL is swallowed if
     * the finger moved no more than the touch slop, so the restarted gesture does not reach
     * children as a tap.
     */
    private boolean consumeNextUp = false;
    /**
     * True exactly when the scroll offset equals bannerScrollMax; recomputed on every scrollTo.
     */
    private boolean bannerCollapsed = false;
    private boolean isDragging = false;
    /**
     * Largest vertical scroll of this layout: the banner height plus 5 dp converted to pixels, so
     * a full collapse also hides that extra margin.
     */
    private int bannerScrollMax = 0;
    /**
     * RecyclerView of the current page, refreshed from the current fragment on each move by
     * getInnerScrollContentView.
     */
    private ViewGroup innerScrollView = null;

    /**
     * Animates this layout's scroll offset during a fling; computeScroll applies its positions.
     */
    private OverScroller scroller = null;
    /**
     * Fed in onInterceptTouchEvent and onTouchEvent, released at the end of a gesture and
     * recreated lazily by ensureVelocityTracker.
     */
    private VelocityTracker velocityTracker = null;
    private int touchSlop = 0;
    private int maxFlingVelocity = 0;
    private int minFlingVelocity = 0;

    public ShopCategoryLayout(Context context) {
        super(context);
        initViews();
    }

    public ShopCategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the layout into this view and sizes the banner before bannerScrollMax is derived
     * from it; buttons are added in category order, so a child index always equals a category
     * index.
     */
    private void initViews() {
        setOrientation(VERTICAL);

        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.layout_shopcategorylayout, this, true);

        bannerContainer = findViewById(R.id.ll_bannerlayout);
        bannerViewLayout = (BannerViewLayout) findViewById(R.id.bannerviewLayout);
        ViewGroup.LayoutParams params = bannerViewLayout.getLayoutParams();
        // Banner height is half the screen width, e.g. 540 px when the screen is 1080 px wide.
        params.height = DensityUtil.getScreenWidth() / 2;
        bannerViewLayout.setLayoutParams(params);

        bannerScrollMax = params.height + DensityUtil.dp2px(context, 5.0F);

        categoryContainer = (LinearLayout) findViewById(R.id.ll_category);
        // The shared params with weight 1 give every button an equal share of the row width.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        param.weight = 1;
        for (int i = 0; i < categories.length; i++) {
            final ShopCategoryButton button = new ShopCategoryButton(context);
            button.setBackgroundColor(Color.WHITE);
            categoryContainer.addView(button, param);
            button.setText(categories[i].titleResId);
            // Copied into a final local so each listener captures its own tab index rather than
            // the loop variable.
            final int position = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLocked()) {
                        return;
                    }
                    button.markClicked();
                    button.setNewTagVisible(false);
                    // Highlights by child index; this handler never moves the pager or changes
                    // selectedIndex, so switching pages is left to onItemClickListener.
                    updateSelection(categoryContainer, position);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(categories[position], position);
                    }

                    // Maps the category id to an analytics label; an id not listed keeps the
                    // initial "filter".
                    String label = "filter";
                    switch (categories[position].id) {
                        case 4:
                            label = "filter";
                            break;
                        case 7:
                            label = "sticker";
                            break;
                        case 9:
                            label = "collage";
                            break;
                        case 13:
                            label = "makeup";
                            break;
                        default:
                            break;
                    }
                    StatManager.logEventWithParams(getContext(), "shop_label_click", Collections.singletonMap("label_name", label));
                }
            });
            // Initial highlight follows selectedIndex, which came from defaultIndex.
            button.setSelected(i == selectedIndex);
        }

        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // A limit equal to the number of categories keeps every page retained once created, so
        // switching tabs does not rebuild the lists.
        viewPager.setOffscreenPageLimit(categories.length);

        initScroller();
    }

    /**
     * Always returns false, so clicks are never blocked.
     */
    private boolean isLocked() {
        // 无锁
        return false;
    }

    /**
     * Creates one fragment per category in table order and installs them in the pager, using the
     * collage variant for id 9. It must run before the first touch move, because the move handlers
     * index this list with the pager's current item.
     */
    public void setupFragments(FragmentManager fragmentManager,
            final int layoutType) {
        fragments = new ArrayList<>();
        ResourcePackageListFragment fragment;
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].id == 9) {
                fragment = new ResourcePackageCollageListFragment(categories[i], layoutType);
            } else {
                fragment = new ResourcePackageListFragment(categories[i], layoutType);
            }
            fragments.add(fragment);
        }

        this.fragmentManager = fragmentManager;
        pagerAdapter = new FragmentTabAdapter(this.fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setHeaderHidden(boolean hidden) {
        if (bannerViewLayout != null) {
            bannerViewLayout.setVisibility(hidden ? GONE : VISIBLE);
        }
        categoryContainer.setVisibility(hidden ? GONE : VISIBLE);
    }

    /**
     * Looks up the tab index for a category id and jumps to that page without animation; an
     * unknown id leaves selectedIndex as it was, so the pager shows the previous selection.
     */
    public void setCurrentItem(int categoryId) {
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].id == categoryId) {
                selectedIndex = i;
                break;
            }
        }
        viewPager.setCurrentItem(selectedIndex, false);
    }

    /**
     * Delivers a list only to the fragment of the tab held in selectedIndex; a list for another
     * category or an unknown id (index -1) is dropped, and a null list does nothing.
     */
    public void updateResourceList(List<ShopResourcePackageV2> list, int categoryId) {
        if (list == null) {
            return;
        }
        int selectedCategory = -1;
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].id == categoryId) {
                selectedCategory = i;
                break;
            }
        }

        if (selectedCategory == selectedIndex) {
            setFragmentData(selectedIndex, list);
        }
    }

    /**
     * The stored fragment is cast to ResourcePackageListFragment, which both fragment kinds
     * created in setupFragments are, and receives the list.
     */
    private void setFragmentData(int index, List<ShopResourcePackageV2> list) {
        if (fragments != null && (fragments.size() < index || index >= 0)) {
            ResourcePackageListFragment fragment = (ResourcePackageListFragment) fragments.get(index);
            fragment.setPackages(list);
        }
    }

    /**
     * Selects exactly one child by position; an index outside the child range deselects them all.
     */
    private void updateSelection(LinearLayout container, int index) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Finds the button for a category id, sets the storage name and key its new-badge uses, then
     * shows or hides the badge; unknown ids are ignored, and clicking the button later hides the
     * badge.
     */
    public void setEableNewTag(int categoryId, boolean eable, String spName, String key) {
        if (categoryContainer == null) {
            return;
        }

        int index = -1;
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].id == categoryId) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < categoryContainer.getChildCount()) {
            ShopCategoryButton button = (ShopCategoryButton) categoryContainer.getChildAt(index);
            button.setNewTagSp(spName, key);
            button.setNewTagVisible(eable);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setBannerLayoutOnItemClickListener(ViewEventListener listener) {
        if (bannerViewLayout != null) {
            bannerViewLayout.setOnItemClickListener(listener);
        }
    }

    /**
     * Only stops the banner's auto-scroll; the banner list itself is left as is.
     */
    public void refreshBanner() {
        if (bannerViewLayout != null) {
            bannerViewLayout.stopAutoScroll();
        }
    }

    public void setBannerList(List<ShopHomePageBanner> list) {
        if (list != null && bannerViewLayout != null) {
            bannerViewLayout.setList(list);
        }
    }

    /**
     * Returns the localized title for a category id, or null when no tab has that id.
     */
    public String getCategoryName(int categoryId) {
        String res = null;
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].id == categoryId) {
                res = getContext().getResources().getString(categories[i].titleResId);
                break;
            }
        }
        return res;
    }

    /**
     * Stores the matching tab index in the static default, which only layouts constructed
     * afterwards pick up; an unknown id leaves it unchanged.
     */
    public static void setDefaultIndex(int categoryId) {
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].id == categoryId) {
                defaultIndex = i;
            }
        }
    }

    /**
     * Only hiding is handled: the banner container is removed and touch-driven collapsing is
     * turned off. Passing true does nothing, and once removed the container is not added back.
     */
    public void showBanner(boolean show) {
        if (!show) {
            removeView(bannerContainer);
            touchEnabled = false;
        }
    }

    /**
     * After the normal pass, the pager is given this layout's height minus the tab row, so with
     * the banner scrolled off the pager exactly fills the view; e.g. an 1800 px layout with a 120
     * px tab row gives a 1680 px pager.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = getMeasuredHeight() - categoryContainer.getMeasuredHeight();
        viewPager.setLayoutParams(params);
    }

    /**
     * Serializable value handed to the list fragments; id is the category id that every lookup in
     * this class compares against.
     */
    public static class CategoryTab implements java.io.Serializable {

        public int id;
        public int titleResId;
        public int emptyTipResId;

        public CategoryTab(int id, int titleResId, int emptyTipResId) {
            this.id = id;
            this.titleResId = titleResId;
            this.emptyTipResId = emptyTipResId;
        }
    }

    public static interface OnItemClickListener {

        public void onItemClick(CategoryTab categoryTab, int position);
    }

    /**
     * Reads the platform touch slop and fling velocity limits, scaled for this display; every drag
     * and fling threshold in the touch handlers compares against these.
     */
    private void initScroller() {
        Context context = getContext();
        this.scroller = new OverScroller(context);
        this.velocityTracker = VelocityTracker.obtain();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Recreates the tracker after recycleVelocityTracker has released it at the end of a gesture.
     */
    private void ensureVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Indexes fragments with the pager's current item, so fragments must already be set;
     * innerScrollView keeps its previous value if the fragment is not a list fragment.
     */
    private void getInnerScrollContentView() {
        Fragment fragment = this.fragments.get(this.viewPager.getCurrentItem());
        if (fragment instanceof ResourcePackageListFragment) {
            this.innerScrollView = ((ResourcePackageListFragment) fragment).getRecyclerView();
        }
    }

    // 257: finger moving down, 258: finger moving up
    private int getScrollDirection(float deltaY) {
        return deltaY > 0 ? 257 : 258;
    }

    /**
     * Treats the list as at its top when it has no children, or when its first attached child's
     * top minus that child's top decoration height is exactly 0.
     */
    private boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        View firstView = recyclerView.getChildAt(0);
        int topOffset = 0;
        if (firstView != null) {
            topOffset = recyclerView.getLayoutManager().getTopDecorationHeight(firstView);
        }
        return firstView == null || firstView.getTop() - topOffset == 0;
    }

    /**
     * Sees every event before the children do, so it can restart a gesture. On a downward move
     * while the banner is collapsed and the list is at its top, the event is sent on as CANCEL to
     * end the list's drag, and a copy is re-dispatched as DOWN so the intercept and touch handlers
     * start a fresh gesture that pulls the banner back down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float deltaY = ev.getY() - this.lastTouchY;
                // After an injected DOWN, a release within the touch slop is consumed here so
                // children do not treat the restarted gesture as a tap.
                if (this.consumeNextUp) {
                    if (Math.abs(deltaY) <= this.touchSlop) {
                        this.consumeNextUp = false;
                        return true;
                    }
                }

                // Any other gesture end clears the flag so it cannot carry over into the next
                // touch.
                this.consumeNextUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = ev.getY() - this.lastTouchY;
                getInnerScrollContentView();
                // Only RecyclerView content is handled; any other inner view leaves routing to the
                // default path.
                if (this.innerScrollView != null && this.innerScrollView instanceof RecyclerView) {
                    RecyclerView innerRecyclerView = (RecyclerView) this.innerScrollView;
                    RecyclerView.LayoutManager layoutManager = innerRecyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        // The layout manager supplies the decoration height used by
                        // isRecyclerViewAtTop, so a list without one is rejected here.
                        throw new IllegalStateException("RecyclerView does not have LayoutManager instance.");
                    }
                    if (!this.innerScrollHandled && isRecyclerViewAtTop(innerRecyclerView)
                            && this.bannerCollapsed && getScrollDirection(deltaY) == 257) {
                        // Set before re-dispatching so later moves do not restart the gesture
                        // again until onTouchEvent clears it.
                        this.innerScrollHandled = true;
                        // The CANCEL goes out first so the inner list ends its drag before the new
                        // DOWN arrives; the copy is taken after setAction, so it also starts as
                        // CANCEL and is then turned into DOWN.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent event = MotionEvent.obtain(ev);
                        dispatchTouchEvent(ev);
                        event.setAction(MotionEvent.ACTION_DOWN);
                        this.consumeNextUp = true;
                        return dispatchTouchEvent(event);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes over a move that exceeds the slop when the current page holds a RecyclerView: always
     * while the banner is not fully collapsed, and while collapsed only if the list is at its top
     * and the finger moves down (257). Otherwise the list keeps the move and scrolls itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.isDragging = false;
                this.recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - this.lastTouchY;
                getInnerScrollContentView();
                if (Math.abs(deltaY) > this.touchSlop) {
                    this.isDragging = true;
                    if (this.innerScrollView != null && this.innerScrollView instanceof RecyclerView) {
                        RecyclerView innerRecyclerView = (RecyclerView) this.innerScrollView;
                        RecyclerView.LayoutManager layoutManager = innerRecyclerView.getLayoutManager();
                        if (layoutManager == null) {
                            throw new IllegalStateException("RecyclerView does not have LayoutManager instance.");
                        }
                        if (this.bannerCollapsed && (!isRecyclerViewAtTop(innerRecyclerView) || !this.bannerCollapsed
                                || getScrollDirection(deltaY) != 257)) {
                            break;
                        }
                        this.ensureVelocityTracker();
                        // The intercepting move is recorded and lastTouchY reset so velocity and
                        // the first scrollBy in onTouchEvent start from this point.
                        this.velocityTracker.addMovement(ev);
                        this.lastTouchY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Adds every event, including DOWN, to the velocity tracker, then scrolls this layout by each
     * move's delta once past the slop, flings on release and stops a running fling on DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return super.onTouchEvent(ev);
        }
        this.ensureVelocityTracker();
        this.velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                this.lastTouchY = ev.getY();
                return true;
            case MotionEvent.ACTION_CANCEL:
                this.isDragging = false;
                this.recycleVelocityTracker();
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                this.isDragging = false;
                // Velocity is computed in pixels per second, capped at the platform maximum; a
                // fling runs only above the platform minimum.
                this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                int velocityY = (int) this.velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > this.minFlingVelocity) {
                    // Negated because a downward finger (positive Y velocity) must lower scrollY
                    // and bring the banner back.
                    fling(-velocityY);
                }
                this.recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - this.lastTouchY;
                if (!this.isDragging && Math.abs(deltaY) > this.touchSlop) {
                    this.isDragging = true;
                }
                if (this.isDragging) {
                    // A finger moving down 30 px scrolls by -30, revealing 30 px more banner;
                    // scrollTo clamps the result to 0..bannerScrollMax.
                    scrollBy(0, (int) -deltaY);
                    // Once collapsed and the finger keeps moving up, the event is re-dispatched as
                    // DOWN so the touch target is chosen afresh and the list can continue the
                    // scroll; innerScrollHandled is cleared to allow a later pull-down hand-off.
                    if (this.bannerCollapsed && getScrollDirection(deltaY) == 258) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(ev);
                        this.innerScrollHandled = false;
                        this.consumeNextUp = true;
                    } else {
                        this.consumeNextUp = false;
                    }
                }
                // Updated on every move so each scroll applies only the step since the previous
                // event.
                this.lastTouchY = ev.getY();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Animates scrollY from its current value with the given velocity, bounded to
     * 0..bannerScrollMax; invalidate leads to computeScroll applying each step.
     */
    public void fling(int velocityY) {
        this.scroller.fling(0, this.getScrollY(), 0, velocityY, 0, 0, 0, bannerScrollMax);
        this.invalidate();
    }

    /**
     * All scrolling passes through here: y is clamped to 0..bannerScrollMax (with a maximum of
     * 555, 600 becomes 555 and -20 becomes 0), the collapsed flag is recomputed, and the listener
     * is told expand = !collapsed on every call, even when the offset did not change.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (y < 0) {
            y = 0;
        }
        if (y > bannerScrollMax) {
            y = bannerScrollMax;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        bannerCollapsed = getScrollY() == bannerScrollMax;
        if (null != bannerListener) {
            bannerListener.onBannerStateChanged(bannerCollapsed ? false : true);
        }
    }

    @Override
    public void computeScroll() {
        // Runs while a fling is active; each frame moves to the scroller's current Y and asks for
        // another frame until the animation ends.
        if (this.scroller.computeScrollOffset()) {
            ShopCategoryLayout.this.scrollTo(0, scroller.getCurrY());
            ShopCategoryLayout.this.invalidate();
        }
    }
    
    /**
     * Called from scrollTo on every scroll step, with expand true unless the banner is fully
     * collapsed.
     */
    OnBannerLayoutListener bannerListener = null;

    public interface OnBannerLayoutListener {
        void onBannerStateChanged(boolean expand);
    }

    public void setOnBannerLayoutListener(OnBannerLayoutListener listener){
        bannerListener = listener;
    }
}
