/*
 * Hosts three statistics pages behind a tab strip labelled 7天, 30天 and 近1年. Subclasses supply the
 * page fragments and react when a page is selected. onCreateView builds the view once and runs
 * initViews, initPageListener and updateShopNameVisibility in that order: the listener needs the
 * pager, and the visibility step needs shopNameView. setDrugstoreInfo stores the shop ID and name,
 * which subclasses read when they create their pages and which showShopName displays.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.widget.tabview.PagerSlidingTabStrip;
import com.fenbetor.android.widget.viewpager.FragmentTitlePagerAdapter;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.drugstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计基类
 */
public abstract class BaseStatisticsFragment extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;

    private NoScrollViewPager viewPager;

    protected TextView shopNameView;

    protected long drugstoreInfoId;

    protected String shopName;

    /**
     * Filled by initFragments and handed to the pager adapter, so position i in this list is the
     * page for tab title i and the list must hold one fragment per title.
     */
    protected List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_statistics_money,null);
            initViews();
            initPageListener();
            updateShopNameVisibility();

        } else {
            // A reused rootView may still be attached to the container from an earlier creation,
            // and a view can have only one parent, so it is detached before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    protected void initViews() {
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.pager);
        // Pages must exist before the adapter is built from this list, so the subclass hook runs
        // first.
        initFragments();
        String[] tabTitles = new String[]{"7天", "30天", "近1年"};
        viewPager.setAdapter(new FragmentTitlePagerAdapter(getChildFragmentManager(),fragments,tabTitles));
        tabStrip.setViewPager(viewPager);
        viewPager.setNoScroll(true);
        viewPager.setSmoothEnable(false);
        shopNameView = (TextView) rootView.findViewById(R.id.tv_shopname);
    }

    protected void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Forwards every page change to the subclass, which decides what to load for that
                // page.
                onPageSelect(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected abstract void initFragments();

    protected abstract void onPageSelect(int i);

    protected void updateShopNameVisibility() {
        UserInfo.AccountType accountType = UserInfo.getInstance().getAccountType();
        // The shop name line is shown only for a chain administrator account that has a shop;
        // every other account gets it hidden.
        if (accountType == UserInfo.AccountType.TYPEChainAdmin && UserInfo.getInstance().getHasShop()) {
            shopNameView.setVisibility(View.VISIBLE);
            showShopName();
        } else {
            shopNameView.setVisibility(View.GONE);
        }
    }

    public void setDrugstoreInfo(long drugstoreInfoId, String shopName) {
        this.drugstoreInfoId = drugstoreInfoId;
        this.shopName = shopName;
    }

    public void showShopName() {
        // An empty or missing name leaves the view's current text unchanged.
        if (StringUtils.isNotEmpty(shopName)) {
            shopNameView.setText(shopName);
        }
    }

}
