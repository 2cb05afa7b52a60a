/*
 * A splash screen that prepares the local database and then decides where the user goes next.
 * onCreate creates the database on first run, or adds missing tables on later runs and closes the
 * screen if that step throws. routeToNextScreen opens the guide when the installed version code is
 * higher than the one last entered. A user with saved credentials goes through autoLogin and
 * loadUserInfo to the main screen; anyone else reaches the login screen after a short wait on a
 * background thread. A failure in either network step also ends at the login screen.
 */
package com.fenbetor.egodrug.drugstore.module.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.android.utils.ToastUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.db.AppDBHelper;
import com.fenbetor.egodrug.drugstore.utils.Md5Util;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements Runnable {
	/**
	 * Created in the constructor, so it posts to the thread that builds the activity; it is used
	 * only for the delayed finish after a failed table update.
	 */
	private Handler handler;

	public WelcomeActivity() {
		handler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		boolean alreadyInit = AppDBHelper.getInstance().dbAlreadyInit();
		//create database
		if (!alreadyInit) {
			AppDBHelper.getInstance().initDB();
			routeToNextScreen();
			return;
		}

		//Update structure for database
		boolean success = false;
		// Only SQLiteException is caught; success then stays false, and the error is reported
		// through MobclickAgent before the toast is shown.
		try {
			AppDBHelper.getInstance().generateMissTables();
			success = true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			MobclickAgent.reportError(EgoDrugApplication.getContext(),e.getMessage());

		}

		if (!success) {
			ToastUtils.showLongToast("数据库升级初始化失败\n建议卸载应用重新安装");
			// The toast is shown first, and the activity finishes 500 ms later through the
			// handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 500);
		} else {
			routeToNextScreen();
		}

	}

	private void routeToNextScreen() {
		//进入引导页
		int hasEnterVersionCode = UserManager.getInstance(WelcomeActivity.this).getEnteredVersionCode();
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 16384);
			int versionCode = pi.versionCode;
			if (versionCode > hasEnterVersionCode) {
				Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Auto-login needs a username longer than one character and a non-empty password;
				// otherwise run() waits on a new thread and then opens the login screen.
				if(UserManager.getInstance(this).getUsername().length() > 1 && UserManager.getInstance(this).getPassword().length() > 0) {
					autoLogin();
				} else {
					new Thread(this).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new Thread(this).start();
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void autoLogin() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", UserManager.getInstance(this).getUsername());
		String password = UserManager.getInstance(this).getPassword();
		// The stored password is sent as its uppercased MD5 encoding, not as stored.
		password = Md5Util.encode(password).toUpperCase();
		params.put("password", password);

		UserShopApi.login(params, new ResponseCallback(this) {
			@Override
			public void onResponse(ResponseEntity response) {
				if (response.getSuccess()) {

					UserTokenInfo userTokenInfo = (UserTokenInfo) response.getEntity();
					if (userTokenInfo != null) {
						// The token is saved in UserManager and also copied to AppConfig.token;
						// loadUserInfo is called only after both are set.
						UserManager.getInstance(WelcomeActivity.this.context).saveToken(userTokenInfo.getToken());

						// 设置为公共token
						AppConfig.token = userTokenInfo.getToken();
						WelcomeActivity.this.loadUserInfo();
					}
				} else {
					LoginActivity.start((Context) WelcomeActivity.this);
					WelcomeActivity.this.finish();
				}
			}
		});
	}

	private void loadUserInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oauAppType", 2);
		UserShopApi.getUserInfo(params, new ResponseCallback(this) {
			@Override
			public void onResponse(ResponseEntity response) {
				if (response.getSuccess()) {

					UserInfo store = (UserInfo) response.getEntity();
					// Replaces the shared UserInfo singleton's contents, which the grid adapter's
					// createMenuItems reads to choose the shop menu.
					UserInfo.getInstance().reset(store);

					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.finish();
				} else {
					// Return code 1002 shows the server message with a re-login suffix, and 1003
					// or 1005 show the requestTimeout string. Any other code shows the response
					// message, and every failure then opens the login screen.
					if(response.getReturnCode() == 1002) {
						WelcomeActivity.this.showMessage(response.getReturnMsg() + ",重新登录");
					} else if(response.getReturnCode() == 1003 || response.getReturnCode() == 1005) {
						WelcomeActivity.this.showMessage(WelcomeActivity.this.context.getString(R.string.requestTimeout));
					} else {
						WelcomeActivity.this.showMessage(response.getMessage());
					}

					LoginActivity.start((Context) WelcomeActivity.this);
					WelcomeActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void run() {
		try {
			// Runs on a worker thread, so the 1.5 s sleep does not block the UI; an interrupt
			// skips both the login start and the finish.
			Thread.sleep(1500);

			LoginActivity.start((Context) context);
			finish();
		} catch (InterruptedException e) {

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
