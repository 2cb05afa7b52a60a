/*
 * Statistics pager for one device that builds three MoneyDetailFragment pages. initFragments
 * copies the device id and name held here into each page, so setDevice must be called before it
 * runs. showShopName shows the device name in the inherited shop name view.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.moneysummary;

import android.support.v4.app.Fragment;

import com.fenbetor.egodrug.drugstore.module.statistics.BaseStatisticsFragment;
import com.fenbetor.egodrug.drugstore.module.statistics.MemberDetailFragment;

public class ReturnOrderStatisticsPager extends BaseStatisticsFragment {
    private long deviceInfoId;
    private String deviceName;

    public void setDevice(long deviceInfoId, String deviceName) {
        this.deviceInfoId = deviceInfoId;
        this.deviceName = deviceName;
    }

    @Override
    public void onPageSelect(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null && fragment instanceof MemberDetailFragment) {
            MoneyDetailFragment memberFrag = (MoneyDetailFragment) fragment;
            memberFrag.loadIfEmpty();
        }
    }

    @Override
    protected void initFragments() {
        // Index 0 maps to 7 days, 1 to 30 and 2 to 365, and every page gets the same device id and
        // name.
        for (int i = 0; i < 3; i++) {
            MoneyDetailFragment fragment = new MoneyDetailFragment();
            fragment.setDeviceInfo(deviceInfoId, deviceName);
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
        shopNameView.setText(deviceName);
    }
}
