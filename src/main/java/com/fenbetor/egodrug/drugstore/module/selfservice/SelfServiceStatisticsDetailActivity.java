/*
 * Shows one self-service machine's statistics as two pages, net income first and orders second,
 * which the user switches between by tapping a segment control. start packs the device id, the
 * device name and the starting tab into the intent. onCreate reads those values, builds the views,
 * wires the tap listener, then creates both pages bound to that device and selects the starting
 * tab.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.tabview.SegmentView;
import com.fenbetor.android.widget.viewpager.FragmentTitlePagerAdapter;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary.MoneyOrderStatisticsPager;
import com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary.ReturnOrderStatisticsPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自助机营业统计明细
 */
public class SelfServiceStatisticsDetailActivity extends BaseActivity implements SegmentView.OnSegmentViewClickListener {

    private static final String[] tabTitles = {"",""};
    private SegmentView segmentView;
    private NoScrollViewPager viewPager;

    private MoneyOrderStatisticsPager orderFragment;
    private ReturnOrderStatisticsPager netIncomeFragment;

    private List<Fragment> fragments=new ArrayList<>();
    private int tabIndex;
    private long deviceInfoId;
    private String deviceName;


    /**
     * The type argument becomes the starting tab index: 0 opens net income and 1 opens orders,
     * because that is the order initFragments adds the pages in.
     */
    public static void start(Context context,long deviceInfoId,String deviceName,int type){

        Intent intent=new Intent(context,SelfServiceStatisticsDetailActivity.class);
        intent.putExtra("deviceInfoId",deviceInfoId);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("tabIndex",type);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfservice_statistics_detail);

        // readIntent must run first because initFragments passes the device id and name it sets to
        // each page. initViews must come before the next two steps because they use the segment
        // and pager views it looks up.
        readIntent();
        initViews();
        initListeners();
        initFragments();

    }

    private void initViews() {

        segmentView = (SegmentView)findViewById(R.id.segmentView);
        segmentView.setSegmentTexts(new String[]{"净收入","订单"});

        viewPager = (NoScrollViewPager)findViewById(R.id.vp_container);
        viewPager.setSmoothEnable(false);
    }

    private void initListeners() {

        segmentView.setOnSegmentViewClickListener(this);
        viewPager.setNoScroll(true);
    }

    private void initFragments() {

        // Because of the null checks, each page is created at most once per activity instance, and
        // both get the same device before they are attached.
        if(netIncomeFragment == null) {
            netIncomeFragment = new ReturnOrderStatisticsPager();
            netIncomeFragment.setDevice(deviceInfoId,deviceName);
        }

        if(orderFragment == null) {
            orderFragment = new MoneyOrderStatisticsPager();
            orderFragment.setDevice(deviceInfoId,deviceName);
        }

        // The order pages are added in fixes their indexes: net income is 0 and orders is 1,
        // matching the segment texts, so a segment index maps directly to a page.
        fragments.add(netIncomeFragment);
        fragments.add(orderFragment);

        viewPager.setAdapter(new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // The pager and the segment are both set from tabIndex, so the highlighted segment matches
        // the visible page when the screen opens.
        viewPager.setCurrentItem(tabIndex);
        segmentView.setSelectedIndex(tabIndex);

    }

    private void readIntent() {

        if (getIntent() != null) {
            // If an extra is missing, the tab falls back to 0 and the device id to 0, and
            // deviceName stays null.
            tabIndex = getIntent().getIntExtra("tabIndex", 0);
            deviceInfoId = getIntent().getLongExtra("deviceInfoId", 0);
            deviceName=getIntent().getStringExtra("deviceName");
        }

    }

    @Override
    public void onSegmentViewClick(View view, int i) {

        // Stores the tapped index so that tabIndex tracks the visible page, then switches the
        // pager to it; initViews turned smooth scrolling off for that pager.
        tabIndex=i;
        viewPager.setCurrentItem(tabIndex);

    }

}
