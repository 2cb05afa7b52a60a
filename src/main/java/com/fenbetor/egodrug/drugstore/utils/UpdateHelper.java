/*
 * Checks the server for a newer app version and shows an UpdateDialog when one should be offered.
 * checkUpdate reads the installed version, clears the stored ignore data when the installed
 * version has changed, then sends the version request. On a successful response, shouldShowUpdate
 * weighs the force flag against the IGNORE_DATE and IGNORE_VERSION preferences. The dialog's first
 * button records that the version was ignored today, and the second opens the upgrade URL.
 */
package com.fenbetor.egodrug.drugstore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.fenbetor.android.manager.AppActivityManager;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UpdateResultModel;
import com.fenbetor.android.utils.PreferenceHelper;
import com.fenbetor.android.utils.DateUtils2;
import com.fenbetor.android.utils.ToastUtils;
import com.fenbetor.android.utils.CustomToast;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.dialog.UpdateDialog;
import com.fenbetor.egodrug.drugstore.api.MiscApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查自动更新帮助类
 * 
 */
public class UpdateHelper {
	
	/**
	 * Keeps the context from the first getInstance call; contexts passed on later calls are
	 * ignored.
	 */
	private Context context;
	
	/**
	 * 单例
	 */
	private static UpdateHelper instance = null;

	private String versionName;
	private int versionCode;

	private final String lastVersionKey = "LAST_VERSION";

	private UpdateDialog updateDialog;

	private final String tag = "UpdateHelper";

	/**
	 * The same pattern writes IGNORE_DATE in the ignore button and parses it in shouldShowUpdate,
	 * so both must agree.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static UpdateHelper getInstance(Context context) {
		// 双重检查索定
		if (instance == null) {
			synchronized (UpdateHelper.class) {
				if (instance == null) {
					instance = new UpdateHelper(context);
				}
			}
		}
		return instance;
	}
	
	private UpdateHelper(Context context){
		this.context=context;
	}
	
	/**
	 * A one-shot flag: it is reset after the "already latest" toast, so each later check needs it
	 * set again.
	 */
	private Boolean showNoUpdateToast=false;
	/**
	 * 设置是否在没有更新时进行提示
	 * @param needShowNoUpdate
	 */
	public void setShowNoUpdate(Boolean needShowNoUpdate){
		showNoUpdateToast=needShowNoUpdate;
	}
	
	/**
	 * 检查更新
	 */
	public void checkUpdate() {
		loadVersionInfo(context);

		// If the package info could not be read, the version name stays empty and no request is
		// sent.
		if (StringUtils.isEmpty(versionName)) {
			return;
		}

		checkLastVersion();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientTypeCode", 1);
		params.put("appVersion", versionName);// 客户端版本
		params.put("isAutoUpgrade", 1);

		MiscApi.checkVersion(params, new ResponseCallback(context) {
			@Override
			public void onSuccess(ResponseEntity response) {
				if(response.getSuccess()){
					UpdateResultModel.DataModel data = (UpdateResultModel.DataModel) response.getEntity();

					if (data == null) {// data节点为空时表示没有版本数据
						if(showNoUpdateToast){
							ToastUtils.showLongToast("当前版本已是最新");
							showNoUpdateToast=false;
						}
						return;
					}

					if (StringUtils.isEmpty(data.getAppVersion())) {
						return;
					}

					// 判断是否需要更新
					if (shouldShowUpdate(data)) {
						// 有新版本,显示更新对话框
						showUpdateDialog(data);

						// A new dialog is built on every qualifying response before it is shown.
						if (!updateDialog.isShowing()) {
							updateDialog.show();
						}
					}
				}
			}
		});
	}

	/**
	 * 加载版本信息
	 * 
	 * @param context
	 */
	private void loadVersionInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测上次版本
	 */
	private void checkLastVersion() {
		String lastVersion = PreferenceHelper.getInstance(context).getString2(
				lastVersionKey);
		// A first run or a changed installed version stores the new version and clears any ignore
		// record left from the previous version.
		if (StringUtils.isEmpty(lastVersion)
				|| !versionName.equals(lastVersion)) {// 如果与之前的版本不相同，则重置保存过的数据
			PreferenceHelper.getInstance(context).putString(lastVersionKey, versionName);
			PreferenceHelper.getInstance(context).putString("IGNORE_DATE", "");
			PreferenceHelper.getInstance(context).putString("IGNORE_VERSION", "");
		}
		Log.d(tag, "检测版本：" + lastVersion + "," + versionName);
	}

	/**
	 * 判断是否需要显示更新
	 * 
	 * @param data
	 * @return
	 */
	private boolean shouldShowUpdate(UpdateResultModel.DataModel data) {
		// 是否显示更新
		boolean shouldUpdate = false;

		// 判断是否强制更新
		if (data.getIsForce().equals("1")) {
			shouldUpdate = true;
		} else {
			// Without a forced update, the dialog is shown unless this exact server version was
			// ignored within the last 7 days. For example, ignoring version 2.1 and checking 3
			// days later gives no dialog, 7 days later shows it, and a server version of 2.2 shows
			// it at once.
			String ignoreDateStr = PreferenceHelper.getInstance(context).getString2("IGNORE_DATE");
			String ignoreVersion = PreferenceHelper.getInstance(context).getString2("IGNORE_VERSION");

			if (StringUtils.isEmpty(ignoreDateStr)
					|| StringUtils.isEmpty(ignoreVersion)
					|| !ignoreVersion.equals(data.getAppVersion())) {// 如果是上次缓存的版本与服务器最新版本不一致
				shouldUpdate = true;
			} else {
				try {
					Date ignoreDate = dateFormat.parse(ignoreDateStr);

					int dayBetween = DateUtils2
							.daysBetween(ignoreDate, new Date());
					// A negative gap, when the clock is behind the stored date, clears the ignore
					// record but still returns false, so the next check shows the dialog; a date
					// that fails to parse also returns false.
					if (dayBetween < 0) {// 顺逆时间修正 如果最后修改的时间比之前的时间还早则重设缓存
						PreferenceHelper.getInstance(context).putString("IGNORE_DATE", "");
						PreferenceHelper.getInstance(context).putString("IGNORE_VERSION", "");
					} else if (dayBetween >= 7) { // 由用户点过"忽略当前版本"按钮之日起过7天后显示更新提示
						shouldUpdate = true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		return shouldUpdate;
	}


	/**
	 * 显示更新对话框
	 * @param resultModel
	 */
	private void showUpdateDialog(final UpdateResultModel.DataModel resultModel) {

		// The dialog is attached to whatever activity the manager reports as current.
		updateDialog = new UpdateDialog(AppActivityManager.getInstance()
				.getCurrentActivity());

		updateDialog.setUpdateInfo(resultModel);

		updateDialog.setButtonListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ignore button records today's date and the offered version, which starts the
				// 7-day quiet period.
				updateDialog.dismiss();

				// 记录放弃更新的日期
				String dateStr = dateFormat.format(new Date());

				PreferenceHelper.getInstance(context).putString("IGNORE_DATE", dateStr);
				PreferenceHelper.getInstance(context).putString("IGNORE_VERSION", resultModel.getAppVersion());
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开下载地址
				String apkAddr = resultModel.getAppUpgradeUrl();

				// An empty upgrade URL shows an error toast instead of opening a browser.
				if (!StringUtils.isEmpty(apkAddr)) {
					Uri uri = Uri.parse(apkAddr);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					AppActivityManager.getInstance().getCurrentActivity().startActivity(intent);
				} else {
					CustomToast.getInstance().showToast(context, "下载地址有误");
				}
			}
		});
	}
}
