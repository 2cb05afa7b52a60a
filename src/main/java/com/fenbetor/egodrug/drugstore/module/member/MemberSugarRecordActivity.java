/*
 * Hosts a MemberDayRecordFragment for one member. start packs the shop member and drugstore ids
 * into the intent, and onCreate copies them, plus a fixed type of 2, into the fragment's arguments
 * before placing it in the layout's content container.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

public class MemberSugarRecordActivity extends BaseActivity {

    private long shopMemberId;
    private long drugstoreInfoId;

    public static void start(Context context, long shopMemberId,
                             long drugstoreInfoId) {
        Intent intent = new Intent(context, MemberSugarRecordActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_nav_fragment);
        setActionBarTitle("\u8840\u7cd6\u8bb0\u5f55");

        shopMemberId = getIntent().getLongExtra("shopMemberId", 0L);
        // Missing extras default to 0 and are passed on unchanged.
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0L);

        FragmentTransaction bt = getSupportFragmentManager().beginTransaction();
        MemberDayRecordFragment fragment = new MemberDayRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shopMemberId", shopMemberId);
        bundle.putLong("drugstoreInfoId", drugstoreInfoId);
        bundle.putInt("type", 2);
        fragment.setArguments(bundle);
        // replace leaves only this fragment in the content container; the transaction is committed
        // within onCreate.
        bt.replace(R.id.lay_content, fragment);
        bt.commit();
    }
}
