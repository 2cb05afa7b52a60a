/*
 * Statistics pager for one device's payment and refund orders, holding three
 * MoneyOrderStatisticsFragment pages. The device id and name are copied into each page when
 * initFragments creates it, so setDevice must run before that. showShopName puts the device name
 * into the inherited shop name view.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary;

import android.support.v4.app.Fragment;

import com.fenbetor.egodrug.drugstore.module.statistics.BaseStatisticsFragment;
import com.fenbetor.egodrug.drugstore.module.statistics.MemberDetailFragment;

public class MoneyOrderStatisticsPager extends BaseStatisticsFragment {

    private long deviceInfoId;
    private String deviceName;

    public void setDevice(long deviceInfoId, String name) {
        this.deviceInfoId = deviceInfoId;
        this.deviceName = name;
    }

    @Override
    public void onPageSelect(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof MemberDetailFragment) {
            MoneyOrderStatisticsFragment memberFrag = (MoneyOrderStatisticsFragment) fragment;
            memberFrag.loadIfEmpty();
        }
    }

    @Override
    protected void initFragments() {

        // Page indexes 0, 1 and 2 get 7, 30 and 365 days, the three lengths the page fragment
        // handles.
        for (int i = 0; i < 3; i++) {
            MoneyOrderStatisticsFragment fragment = new MoneyOrderStatisticsFragment();
            fragment.setDevice(deviceInfoId, deviceName);
            int day;
            if (i == 0) {
                day = 7;
            } else if (i == 1) {
                day = 30;
            } else {
                day = 365;
            }
            fragment.setDayCount(day);
            fragments.add(fragment);
        }
    }

    @Override
    public void showShopName() {
        this.shopNameView.setText(deviceName);
    }
}
