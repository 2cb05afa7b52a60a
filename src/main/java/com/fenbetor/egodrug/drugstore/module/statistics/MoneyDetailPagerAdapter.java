/*
 * Builds the three money-detail pages for one drugstore, covering 7, 30 and 365 days in that
 * order, and asks the selected page to reload if it holds no data yet.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.support.v4.app.Fragment;

/**
 * 资金明细页
 */
public class MoneyDetailPagerAdapter extends BaseStatisticsFragment {

    @Override
    public void onPageSelect(int position) {
        // The position is used directly as an index into the list built by initFragments, so the
        // page order and the order of the adds below must stay in step.
        Fragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof StatisticsMoneyDetailFragment) {
            ((StatisticsMoneyDetailFragment)fragment).refresh();
        }
    }

    @Override
    protected void initFragments() {
        // Index 0 gets 7 days, 1 gets 30 and 2 gets 365; each page is given the store id and its
        // span before its view exists, because the page reads both when it first loads.
        for (int i = 0; i < 3; i++) {
            StatisticsMoneyDetailFragment fragment = new StatisticsMoneyDetailFragment();
            fragment.setDrugStoreInfoId(drugstoreInfoId);
            int day;
            if(i == 0) {
                day = 7;
            } else if (i == 1) {
                day = 30;
            } else {
                day = 365;
            }
            fragment.setDays(day);
            fragments.add(fragment);
        }
    }    
}
