/*
 * Creates three order-detail pages, for 7, 30 and 365 days, all for the same drugstore. A page's
 * data is loaded when the page is selected and still has no rows.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.support.v4.app.Fragment;

import com.fenbetor.android.utils.StringUtils;

public class StatisticsPagerAdapter extends BaseStatisticsFragment {

    @Override
    protected void initFragments() {
        // Page index fixes the window: 0 is 7 days, 1 is 30, 2 is 365. The id and days are set
        // before each fragment builds its view and loads.
        for (int i = 0; i < 3; ++i) {
            StatisticsOrderDetailFragment fragment = new StatisticsOrderDetailFragment();
            fragment.setDrugStoreInfoId(drugstoreInfoId);

            int day = 7;
            if (i == 0) {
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

    @Override
    public void onPageSelect(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null && (fragment instanceof StatisticsOrderDetailFragment)) {
            ((StatisticsOrderDetailFragment) fragment).loadIfEmpty();
        }
    }

    @Override
    public void showShopName() {
        // An empty shop name leaves the view's existing text unchanged.
        if (StringUtils.isNotEmpty(shopName)) {
            shopNameView.setText(shopName);
        }
    }

}
