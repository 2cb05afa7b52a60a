/*
 * Shows a member's daily tracking records in four tabbed pages, each a MemberDayRecordFragment
 * that receives the same member and drugstore ids plus a different type value. onCreate runs a
 * fixed order: read the intent extras, find the views, build the pages, attach the click listener.
 * The pager opens on the page named by the "selectIndex" extra. The visible page is reloaded each
 * time it is selected and each time the activity resumes. The record button opens one add-record
 * dialog, built on first use and then reused.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.tabview.PagerSlidingTabStrip;
import com.fenbetor.android.widget.viewpager.FragmentTitlePagerAdapter;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.drugstore.R;

import java.util.ArrayList;
import java.util.List;

public class MemberDayRecordActivity extends BaseActivity {

    /**
     * Both ids come from the intent extras, default to 0, and are passed unchanged to every
     * fragment and to the dialog.
     */
    private long shopMemberId;
    private long drugstoreInfoId;

    /** 当前选择 **/
    private int selectIndex = 0;

    private NoScrollViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Titles pair with pages by index, so the order of fragments.add below decides which type each
     * title shows: first tab type 1, second type 3, third type 2, fourth type 4.
     */
    private final String[] tabTitles = {"全部", "血压", "血糖", "购药"};
    private MemberDayRecordFragment fragmentType1;
    private MemberDayRecordFragment fragmentType3;
    private MemberDayRecordFragment fragmentType2;
    private MemberDayRecordFragment fragmentType4;

    private View recordButton;

    private AddDayRecordDialog recordDialog;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_member_day_record);
        readIntentExtras();
        initViews();
        initPagers();
        bindListeners();
        initData();
    }

    /**
     * A missing "selectIndex" extra opens the first tab. A member id of zero or less, which is
     * also what a missing extra gives, shows an error toast and finishes the activity.
     */
    private void readIntentExtras() {
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);
        selectIndex = getIntent().getIntExtra("selectIndex", 0);
        if (shopMemberId <= 0) {
            showToast("数据错误");
            finish();
        }
    }

    private void initViews() {
        setTitleText("会员信息跟踪记录");

        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        viewPager.setNoScroll(true);
        recordButton = findViewById(R.id.iv_member_record);

    }

    /**
     * The null checks mean each of the four fragments is created at most once. Each Bundle carries
     * the same two ids and differs only in "type".
     */
    private void initPagers() {
        if (fragmentType1 == null) {
            fragmentType1 = new MemberDayRecordFragment();
            Bundle args = new Bundle();
            args.putLong("shopMemberId", shopMemberId);
            args.putLong("drugstoreInfoId", drugstoreInfoId);
            args.putInt("type", 1);
            fragmentType1.setArguments(args);
        }
        if (fragmentType3 == null) {
            fragmentType3 = new MemberDayRecordFragment();
            Bundle args = new Bundle();
            args.putLong("shopMemberId", shopMemberId);
            args.putLong("drugstoreInfoId", drugstoreInfoId);
            args.putInt("type", 3);
            fragmentType3.setArguments(args);
        }
        if (fragmentType2 == null) {
            fragmentType2 = new MemberDayRecordFragment();
            Bundle args = new Bundle();
            args.putLong("shopMemberId", shopMemberId);
            args.putLong("drugstoreInfoId", drugstoreInfoId);
            args.putInt("type", 2);
            fragmentType2.setArguments(args);
        }
        if (fragmentType4 == null) {
            fragmentType4 = new MemberDayRecordFragment();
            Bundle args = new Bundle();
            args.putLong("shopMemberId", shopMemberId);
            args.putLong("drugstoreInfoId", drugstoreInfoId);
            args.putInt("type", 4);
            fragmentType4.setArguments(args);
        }
        // Adding type 3 second and type 2 third is what puts them under the second and third
        // titles.
        fragments.add(fragmentType1);
        fragments.add(fragmentType3);
        fragments.add(fragmentType2);
        fragments.add(fragmentType4);
        viewPager.setAdapter(new FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        //init pager position
        viewPager.setCurrentItem(selectIndex);
        // The listener is registered after setCurrentItem, so the initial jump does not reload
        // anything here; onResume loads the first visible page instead.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes the same list the adapter was built from, so it always
                // names the fragment on screen.
                Fragment fragment = fragments.get(position);
                if (fragment instanceof MemberDayRecordFragment) {
                    ((MemberDayRecordFragment) fragment).reload();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindListeners() {
        recordButton.setOnClickListener(clickListener);
    }

    private void initData() {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_member_record:
                    //添加健康跟踪记录
                    if (recordDialog == null) {
                        recordDialog = new AddDayRecordDialog(MemberDayRecordActivity.this, shopMemberId, drugstoreInfoId);
                    }
                    recordDialog.show();
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the page chosen by selectIndex
        // is first loaded.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof MemberDayRecordFragment) {
            ((MemberDayRecordFragment)fragment).reload();
        }
    }


}
