/*
 * Opens a member's medication record page: it reads the shop member and drugstore ids from the
 * Intent and hosts one MemberDayRecordFragment in the layout's content container, passing both ids
 * and a type of 4 as its arguments.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

public class MemberDayMedicineRecordActivity extends BaseActivity {

    private long shopMemberId,drugstoreInfoId;

    /**
     * Writes the same two extra keys that onCreate reads.
     */
    public static void start(Context context, long shopMemberId, long drugstoreInfoId) {
        Intent intent = new Intent(context, MemberDayMedicineRecordActivity.class);
        intent.putExtra("shopMemberId", shopMemberId);
        intent.putExtra("drugstoreInfoId", drugstoreInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_nav_fragment);
        setNavTitle("用药记录");

        // Missing extras fall back to 0 and are passed on to the fragment unchanged.
        shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
        drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MemberDayRecordFragment fragment = new MemberDayRecordFragment();
        Bundle bundle = new Bundle();

        bundle.putLong("shopMemberId", shopMemberId);
        bundle.putLong("drugstoreInfoId", drugstoreInfoId);
        bundle.putInt("type", 4);
        fragment.setArguments(bundle);

        transaction.replace(R.id.lay_content, fragment);
        transaction.commit();
    }
}
