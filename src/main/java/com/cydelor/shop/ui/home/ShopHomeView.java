/*
 * Shop home page. It shows a tabbed category layout and fetches package lists through
 * ManagerPagePresenter. Category 4 is the starting selection: it is passed to the layout before
 * the views are built. Tapping a tab records its category id, moves the layout to it and asks the
 * presenter for that category. The presenter reports back through onPackagesLoaded, and the
 * resulting list is handed to the layout on this view's handler thread.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ManagerPagePresenter;
import com.cydelor.shop.extension.listener.ShopListeners.PackagesListener;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

public class ShopHomeView extends BasePreviewView implements PackagesListener,ShopCategoryLayout.OnItemClickListener {
    public int selectedCategory = 4;
    private ManagerPagePresenter dataLoader = null;
    /**
     * A Handler made with no arguments is bound to the looper of the thread that builds this view,
     * so posted work runs there.
     */
    private Handler handler = new Handler();

    private TextView titleText = null;
    private ShopCategoryLayout categoryLayout = null;
    private FragmentManager fragmentManager;


    public ShopHomeView(Activity _activity, FragmentManager _fragmentManager ) {
        super(_activity);
        fragmentManager = _fragmentManager ;
        // The default index is set on the layout class before initViews inflates and configures
        // the layout.
        ShopCategoryLayout.setDefaultIndex(selectedCategory);
        initViews();

        // The presenter is attached only after initViews, so a callback into onPackagesLoaded
        // finds categoryLayout already set.
        dataLoader = new ManagerPagePresenter(_activity);
        dataLoader.attachView(this);
        dataLoader.loadManagerPage();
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
    public void onRelease() {
        super.onRelease();

    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_manager_shop,null);
        titleText = (TextView) rootView.findViewById(R.id.tv_download_title);
        titleText.setText(R.string.mainact_str_shop);

        categoryLayout = (ShopCategoryLayout) rootView.findViewById(R.id.shop_category_layout);
        categoryLayout.showBanner(false);
        categoryLayout.setupFragments(fragmentManager, 258);
        categoryLayout.setOnItemClickListener(this);

        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) rootView.findViewById(R.id.iv_download_title_back).setBackgroundResource(R.drawable.ripper_round_shop_bg);
    }


    @Override
    public void onItemClick(ShopCategoryLayout.CategoryTab tab, int _index) {
        Log.e("robin", "Category onItzemClick position=" +_index);
        // The tab's category id is used, not its position in the tab row.
        selectCategory(tab.id);
    }
    /**
     * The field, the visible tab and the data request all follow the same category id.
     */
    private void selectCategory(int categoryId) {
        selectedCategory = categoryId;
        categoryLayout.setCurrentItem(selectedCategory);
        dataLoader.loadCategory(categoryId);

    }

    @Override
    public void onPackagesLoaded(final List<ShopResourcePackageV2> packages, final int category) {
        // A null list is dropped and nothing is posted.
        if (packages != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Passes the category that the packages were loaded for, so results arriving
                    // after a tab switch are not shown under the newer tab.
                    categoryLayout.updateResourceList(packages, category);
                }
            });
        }

    }

}
