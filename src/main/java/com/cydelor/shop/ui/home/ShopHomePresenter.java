/*
 * Drives the shop home screen. It inflates the top bar and a ShopCategoryLayout, picks the
 * starting category, and creates a HomePagePresenter that loads pages and calls back into this
 * class. The starting category is the saved preference unless the "packageToCategoryId" extra
 * overrides it, and it is saved again on release. Load callbacks are posted through a Handler made
 * when the presenter is constructed, and only then touch the category layout. The
 * "packageCategoryId" extra switches to a single-category mode that hides the header, banner and
 * manager button.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.listener.ViewEventListener;
import com.melnetor.analytics.StatManager;
import com.melnetor.util.SpUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.listener.ShopListeners;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.HomePagePresenter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;
import com.melnetor.util.DensityUtil;

import java.util.List;

public class ShopHomePresenter extends BasePreviewView implements ViewEventListener, ShopListeners.HomeListener, ShopCategoryLayout.OnItemClickListener {

    private FragmentManager fragmentManager = null;
    /**
     * 4 is the fallback category when neither the preference nor the intent gives one.
     */
    public int categoryIndex = 4;
    private HomePagePresenter dataManager = null;
    
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this
     * presenter.
     */
    private Handler handler = new Handler();
    
    private View topBar = null;
    private TextView titleView = null;
    private ImageView managerButton = null;
    private ShopCategoryLayout categoryLayout = null;
    private boolean categoryOpened = false;
    
    public ShopHomePresenter(Activity context, FragmentManager fragmentManager) {
        super(context);
        
        this.fragmentManager = fragmentManager;

        Intent intent = context.getIntent();
        loadCategory(); //优先级低于Intent传入的packageCategoryId

		// The intent extra is read after loadCategory, so it replaces the saved value.
		if (intent.hasExtra("packageToCategoryId")) {
            categoryIndex = intent.getIntExtra("packageToCategoryId", 4);
        }

        ShopCategoryLayout.setDefaultIndex(categoryIndex);
        
        initViews();
        
        // initViews must run first, because categoryLayout is created there.
        categoryLayout.setCurrentItem(categoryIndex);

        dataManager = new HomePagePresenter(context, categoryIndex);
        // attachView registers this presenter for the package, banner and new-tag callbacks below,
        // before loading starts.
        dataManager.attachView(this);
        dataManager.loadPages();

        //判断是否需要直接跳转到某一分类
        if (intent.hasExtra("packageCategoryId")) {
            // Runs last, after views and the data manager exist, because openCategory uses both.
            int category = intent.getIntExtra("packageCategoryId", 4);
            openCategory(category);
        }
    }
    
    public void loadCategory() {
        // The current categoryIndex is the default passed to SpUtil, and the result is unboxed as
        // an Integer.
        categoryIndex = (Integer)SpUtil.get(activity.getApplicationContext(), "sp_key_shop_lst_category", categoryIndex);
    }
    
    public void saveCategory(int category) {
        SpUtil.put(activity.getApplicationContext(), "sp_key_shop_lst_category", category);
    }


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onRelease(){
        super.onRelease();
        // Persists the last category so the next launch starts there, unless an intent extra
        // overrides it.
        saveCategory(categoryIndex);

        if (null != categoryLayout){
            categoryLayout.refreshBanner();
        }
    }

    
    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_shop, null);

        topBar = rootView.findViewById(R.id.rl_top_bar);
        managerButton = (ImageView) rootView.findViewById(R.id.iv_manager);
        managerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent("android.intent.action.selfie.shop.manager"));
                StatManager.logEvent(activity, "shop_manager_click");
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.tv_download_title);
        titleView.setText(R.string.mainact_str_shop);

        categoryLayout = (ShopCategoryLayout) rootView.findViewById(R.id.shop_category_layout);
        // Sets the category fragments up with layout type 257, the plain list variant used by the
        // list fragments.
        categoryLayout.setupFragments(fragmentManager, 257);
        categoryLayout.setOnItemClickListener(this);
        categoryLayout.setBannerLayoutOnItemClickListener(this);

        // On API 21 and higher, the top bar uses 4dp elevation while the banner is open and 0.5dp
        // while it is closed.
        final int elevation = DensityUtil.dip2px(activity, 4);
        final int flatElevation = DensityUtil.dip2px(activity, 0.5f);
        categoryLayout.setOnBannerLayoutListener(new ShopCategoryLayout.OnBannerLayoutListener() {
            @Override
            public void onBannerStateChanged(boolean open) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    topBar.setElevation(open ? elevation : flatElevation);
                }
            }
        });

        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置5.0以上水波纹圆形效果
            rootView.findViewById(R.id.iv_download_title_back).setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }
    }

    @Override
    public void onItemClick(ShopCategoryLayout.CategoryTab category, int position) {
        Log.e("xuan", "Category onItzemClick position=" + position);
		selectCategory(category.id);
    }

    // ---------------------------  Category & Data I/O
    private void selectCategory(final int category) {
        // Stores the index before reloading, so onRelease saves the category the user last picked.
        categoryIndex = category;
        categoryLayout.setCurrentItem(category);
        dataManager.loadCategory(category);
    }
    
    @Override
    public void onPackagesLoaded(final List<ShopResourcePackageV2> packages, final int category) {
        // Null results are dropped, leaving the list as it was.
        if (packages == null) {
            return;
        }

        // Updates the layout on the handler's thread, however the loader delivers the result.
        handler.post(new Runnable() {
            @Override public void run() {
                categoryLayout.updateResourceList(packages, category);
            }
        });
    }

    @Override
    public void onBannerLoaded(final List<ShopHomePageBanner> banners) {
        if (banners == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != categoryLayout){
                    categoryLayout.setBannerList(banners);
                }
            }
        });
    }

	@Override
	public void onNewTagChanged(final int category, final boolean hasNew, final String startDate, final String endDate) {
        // Posts without a null check on categoryLayout, relying on initViews having run in the
        // constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                categoryLayout.setEableNewTag(category, hasNew, startDate, endDate);
            }
        });
	}

    @Override
    public void onViewEvent(View view, int event, Object param) {
        // Reacts only to banner objects passed as the event parameter. Other events are ignored.
        if (param instanceof ShopHomePageBanner) {
            openBannerDetail((ShopHomePageBanner)param);
        }
    }

    /**
     * 点击Banner后，跳转到包详情页
     */
    private void openBannerDetail(ShopHomePageBanner bannerInfo) {

        // Only banners in categories 4 and 7 open a detail page. Other categories do nothing.
        if (bannerInfo.getCategory() == 4
                || bannerInfo.getCategory() == 7) {
            bannerInfo.getDetailImgUrl();
            Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview");
            intent.putExtra("packageCategoryId", bannerInfo.getCategory());
            intent.putExtra("packageId", bannerInfo.getShopId());

            // The detail page is started for a result with request code 4097, and gets the
            // banner's category and shop id.
            activity.startActivityForResult(intent, 4097);//启动详情页
        }
    }


    /**
     * 直接跳转到分类
     */
    public void openCategory(int category) {
        // Marks the screen as single-category mode, which isCategoryOpened reports. The title is
        // then set to the category's name.
        categoryOpened = true;
        categoryLayout.setHeaderHidden(true);
        categoryLayout.showBanner(false);
        managerButton.setVisibility(View.GONE);
        selectCategory(category);

        titleView.setText(categoryLayout.getCategoryName(category));
    }

    public boolean isCategoryOpened() {
        return categoryOpened;
    }
}
