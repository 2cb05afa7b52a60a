/*
 * Fills the base statistics tabs with three DiseaseDetailFragment pages for 7, 30 and 365 days,
 * and on tab selection loads a page only if it has no rows yet.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.support.v4.app.Fragment;

public class MoneyStatisticsFragment extends BaseStatisticsFragment {

    @Override
    public void onPageSelect(int i) {
        Fragment fragment = fragments.get(i);
        if (fragment != null && fragment instanceof DiseaseDetailFragment) {
            DiseaseDetailFragment diseaseDetailFragment = (DiseaseDetailFragment) fragment;
            diseaseDetailFragment.loadIfEmpty();
        }
    }

    @Override
    protected void initFragments() {
        for (int i = 0; i < 3; i++) {
            DiseaseDetailFragment fragment = new DiseaseDetailFragment();
            // The ID is copied when the page is created, so setDrugstoreInfo must be called before
            // the view is created for the pages to receive it.
            fragment.setDrugstoreInfoId(drugstoreInfoId);
            int day;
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
}
