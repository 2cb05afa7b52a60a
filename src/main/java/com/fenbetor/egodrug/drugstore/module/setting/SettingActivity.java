/*
 * Hosts the settings screen by placing a new SettingFragment into the lay_content container of the
 * generic fragment layout.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 设置
 *
 */

public class SettingActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_fragment);
		
		FragmentTransaction bt = getSupportFragmentManager().beginTransaction();		
		SettingFragment mFragSettingDetail = new SettingFragment();
		// This runs on every onCreate, so a recreated activity swaps in a fresh SettingFragment.
		bt.replace(R.id.lay_content, mFragSettingDetail);
        bt.commit();	
	}
}
