/*
 * Shows the app name with its version, and opens the website or the bundled user agreement when
 * their rows are tapped; the activity itself is the click listener for both rows.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.AppUtils;
import com.fenbetor.egodrug.drugstore.R;

public class AboutActivity extends BaseActivity {
	
	private TextView versionText;
	@Override  
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_about);
		setTitleText(R.string.about_title_level);
		
		bindViews();
	}

	private void bindViews(){
		versionText = (TextView)findViewById(R.id.appnameandversion);
		versionText.setText(getStringRes(R.string.app_name)+" V"+ AppUtils.getVersionName(this));

		findViewById(R.id.relativeLayout_about_website).setOnClickListener(this);
		findViewById(R.id.relativeLayout_about_protocol).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 官方网站
		case R.id.relativeLayout_about_website:
			// Hands the URL to whatever app handles ACTION_VIEW, normally a browser.
			Uri uri = Uri.parse("http://www.vendor.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		// 使用协议
		case R.id.relativeLayout_about_protocol:
			// The agreement is a local HTML file from the app's assets, shown through
			// UserAgreementActivity.
			UserAgreementActivity.start(context, "file:///android_asset/user_agreement.htm");
			break;
		default:
			break;
		}
	}
}
