/*
 * Hosts an OrderListFragment in the lay_content container and keeps a reference to it. When a
 * child screen started with request code 1006 returns RESULT_OK, it pushes the current default
 * drugstore name and id from UserInfo into that fragment.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.order.delivery.OrderListFragment;

public class OrderActivity extends BaseActivity {
    private OrderListFragment storeDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentTransaction bt = getSupportFragmentManager()
                .beginTransaction();
        OrderListFragment mFragStoreDetail = new OrderListFragment();
        // Each onCreate replaces the container's content with a new fragment and stores it here,
        // so the field points at the instance that was just committed.
        storeDetailFragment = mFragStoreDetail;
        bt.replace(R.id.lay_content, mFragStoreDetail);
        bt.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1006 together with RESULT_OK triggers the refresh; every other result
        // is handled only by the base class.
        if (resultCode == RESULT_OK && requestCode == 1006) {
            String mShopName = UserInfo.getInstance().getDrugstoreInfo().getDefaultShopName();
            long mDrugStoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId();
            storeDetailFragment.setDefaultDrugstore(mShopName, mDrugStoreInfoId);
        }
    }
}
