/*
 * Opens a blood-pressure record screen for one member. It hosts MemberDayRecordFragment in
 * lay_content and passes it the member and drugstore ids plus record type 3. Ids missing from the
 * intent arrive as 0 and are forwarded unchanged.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 会员血压记录
 */
public class MemberBPRecordActivity extends BaseActivity {

	private long shopMemberId;
	private long drugstoreInfoId;

	public static void start(Context context, long shopMemberId, long drugstoreInfoId) {
		Intent intent = new Intent(context, MemberBPRecordActivity.class);
		intent.putExtra("shopMemberId", shopMemberId);
		intent.putExtra("drugstoreInfoId", drugstoreInfoId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_nav_fragment);

		setNavTitle("血压记录");

		shopMemberId = getIntent().getLongExtra("shopMemberId", 0);
		drugstoreInfoId = getIntent().getLongExtra("drugstoreInfoId", 0);

		FragmentTransaction bt = getSupportFragmentManager().beginTransaction();
		MemberDayRecordFragment fragment = new MemberDayRecordFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("shopMemberId", shopMemberId);
		bundle.putLong("drugstoreInfoId", drugstoreInfoId);
		// 血压记录类型
		bundle.putInt("type", 3);
		fragment.setArguments(bundle);
		// replace puts this fragment into lay_content in place of any fragment already there, and
		// the change takes effect once the transaction is committed.
		bt.replace(R.id.lay_content, fragment);
		bt.commit();
	}
}
