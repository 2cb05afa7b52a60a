/*
 * Hosts four statistics pages in a pager that the user switches through a dropdown menu of text
 * options. start() packs the tab index, store id and shop name into the intent. onCreate reads
 * those values, finds the views, wires the clicks and then builds the pages; setupTabs must come
 * last because it uses both the views and the intent values. Each menu click sets selectedTab,
 * moves the pager, retitles the screen, restyles the menu and hides the mask. Every page receives
 * the same store id and shop name once, when it is created.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.viewpager.FragmentTitlePagerAdapter;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.drugstore.R;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends BaseActivity {
    /**
     * Titles are indexed by pager position. The same array feeds both the screen title and the
     * pager adapter, so its order must match the order in which setupTabs adds the pages.
     */
    private static final String[] tabTitles = {"营业统计", "订单统计", "会员统计", "慢病统计"};

    private NoScrollViewPager viewPager;
    private RelativeLayout maskView;
    private ImageView dropdownArrow;
    /**
     * Menu options: tvConsolu and tvBusiness both lead to page 0, tvOrder to page 1, tvMember to
     * page 2 and tvDisease to page 3.
     */
    private TextView tvConsolu, tvOrder, tvBusiness, tvMember, tvDisease;

    /**
     * Also used as an index into tabTitles, so it must stay within 0–3. A tabIndex extra outside
     * that range throws when setupTabs reads the title.
     */
    private int selectedTab;//当前选中的TAB索引
    /**
     * Filled once by setupTabs in page order and then handed to the pager adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * These fields are created in setupTabs and stored in the List<Fragment>, so each one is a
     * Fragment page.
     */
    private MoneyDetailPagerAdapter businessFragment;
    private StatisticsPagerAdapter orderFragment;
    private MemberPagerAdapter memberFragment;
    private MoneyStatisticsFragment diseaseFragment;

    /**
     * The store id and shop name are forwarded to every page. A missing id extra leaves 0.
     */
    private long drugstoreInfoId;
    private String shopName;
    /**
     * tabIndex chooses the first page shown and must be 0–3, which is the range of row positions
     * that StatisticsListActivity passes.
     */
    public static void start(Context context, int tabIndex, long drugstoreInfoId, String shopName) {
        Intent intent = new Intent(context, StatisticsActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        intent.putExtra("shopName", shopName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        readIntent();
        bindViews();
        bindListeners();
        setupTabs();
    }

    /**
     * Copies the launch extras into the fields. With no intent, the Java defaults stay: tab 0, id
     * 0 and a null name.
     */
    private void readIntent(){
        if(getIntent() != null){
            selectedTab = getIntent().getIntExtra("tabIndex", 0);
            drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);
            shopName = getIntent().getStringExtra("shopName");
        }
    }

    /**
     * Must run before bindListeners and setupTabs, because both dereference the fields set here.
     */
    private void bindViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_container);
        viewPager.setSmoothEnable(false);

        maskView = (RelativeLayout) findViewById(R.id.markview);
        dropdownArrow = (ImageView) findViewById(R.id.module_image);
        tvConsolu = (TextView) findViewById(R.id.tv_consolu);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        tvBusiness = (TextView) findViewById(R.id.tv_bussness);
        tvMember = (TextView) findViewById(R.id.tv_menber);
        tvDisease = (TextView) findViewById(R.id.tv_disease);
    }

    /**
     * Routes the dropdown header, the mask and all five menu options to onClick. The page-change
     * callbacks are empty, so a page change by itself updates neither selectedTab nor the title.
     */
    private void bindListeners() {
        findViewById(R.id.linearLayout_dropdown).setOnClickListener(this);
        maskView.setOnClickListener(this);

        tvConsolu.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvBusiness.setOnClickListener(this);
        tvMember.setOnClickListener(this);
        tvDisease.setOnClickListener(this);
        viewPager.setNoScroll(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the menu only when the mask is GONE, turning the arrow up. Any other
            // visibility takes the close path.
            case R.id.linearLayout_dropdown: {
                if (maskView.getVisibility() == View.GONE) {
                    maskView.setVisibility(View.VISIBLE);
                    dropdownArrow.setImageResource(R.drawable.icon_triangleup);
                } else {
                    dismissMaskView();
                }
                break;
            }
            // Tapping the mask closes the menu without changing the page.
            case R.id.markview: {
                dismissMaskView();
                break;
            }
            // tvConsolu and tvBusiness both select page 0 and title index 0; they differ only in
            // which option gets highlighted.
            case R.id.tv_consolu: {
                selectedTab = 0;
                viewPager.setCurrentItem(selectedTab);
                setTitleText(tabTitles[selectedTab]);
                highlightTab(tvConsolu);
                dismissMaskView();
                break;
            }
            case R.id.tv_order: {
                selectedTab = 1;
                viewPager.setCurrentItem(selectedTab);
                setTitleText(tabTitles[selectedTab]);
                highlightTab(tvOrder);
                dismissMaskView();
                break;
            }
            case R.id.tv_bussness: {
                selectedTab = 0;
                viewPager.setCurrentItem(selectedTab);
                setTitleText(tabTitles[selectedTab]);
                highlightTab(tvBusiness);
                dismissMaskView();
                break;
            }
            case R.id.tv_menber: {
                selectedTab = 2;
                viewPager.setCurrentItem(selectedTab);
                setTitleText(tabTitles[selectedTab]);
                highlightTab(tvMember);
                dismissMaskView();
                break;
            }
            case R.id.tv_disease: {
                selectedTab = 3;
                viewPager.setCurrentItem(selectedTab);
                setTitleText(tabTitles[selectedTab]);
                highlightTab(tvDisease);
                dismissMaskView();
                break;
            }
            default:break;
        }
    }

    /**
     * Gives the passed option the selected background and green text, and resets the other four to
     * the unselected style. A view that is none of the five leaves every option unchanged. For
     * example, highlightTab(tvMember) marks only tvMember as selected.
     */
    private void highlightTab(TextView tv) {
        if (tvConsolu.equals(tv)) {
            tvConsolu.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
            tvConsolu.setTextColor(getResources().getColor(R.color.jadegreen));

            tvOrder.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvOrder.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvBusiness.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvBusiness.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvMember.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvMember.setTextColor(getResources().getColor(R.color.charcoalGrey));
            tvDisease.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvDisease.setTextColor(getResources().getColor(R.color.charcoalGrey));
        }else if(tvOrder.equals(tv)){
            tvConsolu.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvConsolu.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvOrder.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
            tvOrder.setTextColor(getResources().getColor(R.color.jadegreen));

            tvBusiness.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvBusiness.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvMember.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvMember.setTextColor(getResources().getColor(R.color.charcoalGrey));
            tvDisease.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvDisease.setTextColor(getResources().getColor(R.color.charcoalGrey));
        }else if(tvBusiness.equals(tv)){
            tvConsolu.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvConsolu.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvOrder.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvOrder.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvBusiness.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
            tvBusiness.setTextColor(getResources().getColor(R.color.jadegreen));

            tvMember.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvMember.setTextColor(getResources().getColor(R.color.charcoalGrey));
            tvDisease.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvDisease.setTextColor(getResources().getColor(R.color.charcoalGrey));
        }else if(tvMember.equals(tv)){
            tvConsolu.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvConsolu.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvOrder.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvOrder.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvBusiness.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvBusiness.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvMember.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
            tvMember.setTextColor(getResources().getColor(R.color.jadegreen));
            tvDisease.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvDisease.setTextColor(getResources().getColor(R.color.charcoalGrey));
        }else if(tvDisease.equals(tv)){
            tvConsolu.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvConsolu.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvOrder.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvOrder.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvBusiness.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvBusiness.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvMember.setBackgroundResource(R.drawable.dropdown_menu_unselected_style);
            tvMember.setTextColor(getResources().getColor(R.color.charcoalGrey));

            tvDisease.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
            tvDisease.setTextColor(getResources().getColor(R.color.jadegreen));
        }

    }


    /**
     * Called after each menu choice and whenever the mask or the open header is tapped.
     */
    private void dismissMaskView() {
        maskView.setVisibility(View.GONE);
        dropdownArrow.setImageResource(R.drawable.icon_triangledown);
    }

    /**
     * Only the starting option is styled here. The other options keep their layout styling until
     * highlightTab runs for the first time.
     */
    private void setupTabs() {
        setTitleText(tabTitles[selectedTab]);
        // Page 0 highlights tvBusiness rather than tvConsolu, although both lead to that page. An
        // index outside 0–3 never reaches this switch, because the title lookup above throws
        // first.
        switch (selectedTab){
            case 0:
                tvBusiness.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
                tvBusiness.setTextColor(getResources().getColor(R.color.jadegreen));
                break;
            case 1:
                tvOrder.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
                tvOrder.setTextColor(getResources().getColor(R.color.jadegreen));
                break;
            case 2:
                tvMember.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
                tvMember.setTextColor(getResources().getColor(R.color.jadegreen));
                break;
            case 3:
                tvDisease.setBackgroundResource(R.drawable.dropdown_menu_selected_style);
                tvDisease.setTextColor(getResources().getColor(R.color.jadegreen));
                break;
        }

        // Each page is built only while its field is null, and it receives the store id and shop
        // name before it is attached. setupTabs runs once from onCreate, so all four pages are
        // created on that call.
        if (businessFragment == null) {
            businessFragment = new MoneyDetailPagerAdapter();
            businessFragment.setDrugstoreInfo(drugstoreInfoId, shopName);
        }
        if (orderFragment == null) {
            orderFragment = new StatisticsPagerAdapter();
            orderFragment.setDrugstoreInfo(drugstoreInfoId, shopName);
        }
        if (memberFragment == null) {
            memberFragment = new MemberPagerAdapter();
            memberFragment.setDrugstoreInfo(drugstoreInfoId, shopName);
        }
        if (diseaseFragment == null) {
            diseaseFragment = new MoneyStatisticsFragment();
            diseaseFragment.setDrugstoreInfo(drugstoreInfoId, shopName);
        }

        // The add order sets page positions 0–3, and it must match both tabTitles and the indexes
        // used in onClick.
        fragments.add(businessFragment);
        fragments.add(orderFragment);
        fragments.add(memberFragment);
        fragments.add(diseaseFragment);

        // The adapter takes the pages and titles together, so both need four entries in the same
        // order. setCurrentItem then shows the page requested by the intent.
        viewPager.setAdapter(new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        viewPager.setCurrentItem(selectedTab);
    }
}
