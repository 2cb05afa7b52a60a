/*
 * Shows one device's goods aisles in two tabs, main cabinet and sub cabinet, each an
 * AisleGridFragment. Each fragment is given the device id and stock info from the launch intent
 * and a flag saying whether it is the main box. A page listener keeps currentPage in step with the
 * selected tab. The top-right action sheet turns its choice into stockFilter and stockSubFilter
 * and applies them only to the fragment on the current tab.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.tabview.PagerSlidingTabStrip;
import com.fenbetor.android.widget.viewpager.FragmentTitlePagerAdapter;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.StockInfo;
import com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary.AisleGridFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodAisleDetailActivity extends BaseActivity {

    private NoScrollViewPager viewPager;
    private AisleGridFragment mainCabinetFragment;
    private AisleGridFragment subCabinetFragment;
    private RelativeLayout menuView;

    /**
     * Titles given to the pager adapter in fragment order: index 0 main cabinet, index 1 sub
     * cabinet.
     */
    private static final String[] tabTitles = {"主柜","副柜"};
    /**
     * 当前页面编号
     */
    private int currentPage;
    private PagerSlidingTabStrip tabStrip;
    private StockInfo stockInfo;
    private int stockFilter= 0; //0.所有 1.缺货 2.余量不足
    private int stockSubFilter=0;//0.所有 1.近效期 2.已过期
    /**
     * Read from the intent with 0 as the default when the extra is missing.
     */
    private long deviceInfoId;

    /**
     * stockInfo travels as an extra that onCreate reads back with getSerializableExtra and a cast,
     * so StockInfo has to be Serializable.
     */
    public static void launch(Context context, String deviceName, long deviceInfoId, StockInfo stockInfo){
        Intent intent = new Intent(context, GoodAisleDetailActivity.class);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceInfoId", deviceInfoId);
        intent.putExtra("stock", stockInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_goodaisle_detail);

        String deviceName = getIntent().getStringExtra("deviceName");
        setTopTitle(deviceName);
        deviceInfoId = getIntent().getLongExtra("deviceInfoId", 0);
        stockInfo = (StockInfo) getIntent().getSerializableExtra("stock");
        setTopRightText(R.string.filter);

        // bindViews must run first because setupViewPager sets the adapter on the pager it binds.
        bindViews();
        setupViewPager();
    }

    @Override
    public void topRightClick(View v){
        // Sheet positions map as 0 all (0, 0), 1 low remaining (stockFilter 2), 2 out of stock
        // (stockFilter 1), 3 near expiry (stockSubFilter 1), 4 expired (stockSubFilter 2); each
        // choice resets the other field to 0, so one condition applies at a time.
        new AlertView("请选择货道状态", null, "取消", null, new String[]{"全部货道", "余量不足", "缺货", "近效期商品", "过期商品"}, context, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position){
                    case 0:{
                        stockFilter = 0;
                        stockSubFilter = 0;
                        applyFilter();
                        break;
                    }
                    case 1:{
                        stockFilter = 2;
                        stockSubFilter = 0;
                        applyFilter();
                        break;
                    }
                    case 2:{
                        stockFilter = 1;
                        stockSubFilter = 0;
                        applyFilter();
                        break;
                    }
                    case 3:{
                        stockFilter = 0;
                        stockSubFilter = 1;
                        applyFilter();
                        break;
                    }
                    case 4:{
                        stockFilter = 0;
                        stockSubFilter = 2;
                        applyFilter();
                        break;
                    }
                    default:
                        break;
                }
            }
        }).show();
    }

    private void bindViews(){
        viewPager = (NoScrollViewPager)findViewById(R.id.vp_container);
        viewPager.setSmoothEnable(false);
        viewPager.setNoScroll(true);
        menuView = (RelativeLayout)findViewById(R.id.menuview);
    }

    /**
     * List order sets tab order: main cabinet first, matching tabTitles and currentPage 0.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private void setupViewPager(){
        // The null checks keep any fragment instances that already exist instead of creating new
        // ones.
        if(mainCabinetFragment == null){
            mainCabinetFragment = new AisleGridFragment();
            mainCabinetFragment.setDeviceInfoId(deviceInfoId);
            mainCabinetFragment.setStockInfo(stockInfo);
            mainCabinetFragment.setMainBox(true);
        }

        if(subCabinetFragment == null){
            subCabinetFragment = new AisleGridFragment();
            subCabinetFragment.setDeviceInfoId(deviceInfoId);
            subCabinetFragment.setStockInfo(stockInfo);
            subCabinetFragment.setMainBox(false);
        }

        fragments.add(mainCabinetFragment);
        fragments.add(subCabinetFragment);

        viewPager.setAdapter(new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Read by applyFilter; before any page change it stays 0, the main cabinet.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            // Both ids toggle the same panel.
            case R.id.linearLayout_dropdown:
            case R.id.menuview:{
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.setVisibility(View.GONE);
                }else{
                    menuView.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the visible tab's fragment gets the new filter; for example, choosing out of stock on
     * the sub cabinet tab gives it stockFilter 1 while the main cabinet keeps its earlier filter.
     */
    private void applyFilter(){
        //根据当前选择的页面应用筛选
        if(currentPage == 0){
            mainCabinetFragment.setEffectiveFilter(stockSubFilter);
            mainCabinetFragment.setOutStockFilter(stockFilter);
            mainCabinetFragment.refresh();
        } else if(currentPage == 1){
            subCabinetFragment.setEffectiveFilter(stockSubFilter);
            subCabinetFragment.setOutStockFilter(stockFilter);
            subCabinetFragment.refresh();
        }
    }

}
