/*
 * Builds the three member statistics pages, for 7, 30 and 365 days, each bound to the parent's
 * drugstoreInfoId. When a page is selected it asks that page to load if it has no rows yet.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.support.v4.app.Fragment;

/**
 * 描述: 会员统计的页面.
 */
public class MemberPagerAdapter extends BaseStatisticsFragment {

    @Override
    protected void initFragments() {
        // Index 0 gets 7 days, index 1 gets 30 and index 2 gets 365, so the order of pages in
        // fragments matches the tab positions.
        for (int i = 0; i < 3; i++) {
            MemberDetailFragment fragment = new MemberDetailFragment();
            fragment.setDrugStoreInfoId(this.drugstoreInfoId);
            int day = 7;
            if (i == 0) {
                day = 7;
            } else if (i == 1) {
                day = 30;
            } else {
                day = 365;
            }
            fragment.setDayCount(day);
            this.fragments.add(fragment);
        }
    }

    @Override
    public void onPageSelect(int position) {
        // position indexes the fragments filled by initFragments.
        Fragment tempFragment = fragments.get(position);
        if (tempFragment == null) return;
        if (tempFragment instanceof MemberDetailFragment) {
            ((MemberDetailFragment) tempFragment).ensureDataLoaded();
        }
    }
}
