/*
 * Implements the settings screen. It shows the account name, cache size and app version, opens the
 * related screens from its rows, and handles cache clearing, the update check, the phone call and
 * logout. A user counts as logged in only when AppConfig.token and the username are both
 * non-empty. That decides what the account row and exit button do. refreshInfo redraws this state
 * on creation, on every resume and after a logout.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.hyphenate.chat.EMClient;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.AppUtils;
import com.fenbetor.android.utils.PreferenceHelper;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;
import com.fenbetor.egodrug.drugstore.utils.UpdateHelper;

public class SettingFragment extends BaseFragment {
	
	private TextView accountText;
	private TextView cleanText;
	private TextView versionText;
	private Button exitButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives the fragment's view, so it is inflated and wired only the first time.
		// Later calls detach it from its old parent, because a view can have only one parent and
		// reattaching it would throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_setting, null);
			bindViews();
			bindClickListeners();
			refreshInfo();
		} else {
			ViewGroup group = (ViewGroup) rootView.getParent();
			if (group != null) {
				group.removeView(rootView);
			}
		}
		return rootView;
	}
	
	/**
	 * 初始化视图控件
	 */
	private void bindViews() {
		((TextView)rootView.findViewById(R.id.module_title)).setText("设置");
        // Hides the top-left element of the shared title bar layout.
        rootView.findViewById(R.id.top_left_value).setVisibility(View.GONE);

		accountText = (TextView) rootView.findViewById(R.id.tv_setting_account);
		cleanText = (TextView) rootView.findViewById(R.id.tv_setting_clean);
		versionText = (TextView) rootView.findViewById(R.id.tv_setting_version);
		exitButton = (Button) rootView.findViewById(R.id.exit_btn);
		// The exit button shares the row listener and is told apart in the switch by its id,
		// exit_btn.
		exitButton.setOnClickListener(clickListener);
	}

	/**
	 * 绑定点击监听器
	 */
	private void bindClickListeners() {
		rootView.findViewById(R.id.relativeLayout_setting_account).setOnClickListener(clickListener);
		rootView.findViewById(R.id.relativeLayout_setting_about).setOnClickListener(clickListener);
		rootView.findViewById(R.id.relativeLayout_setting_feedback).setOnClickListener(clickListener);
		rootView.findViewById(R.id.relativeLayout_setting_notify).setOnClickListener(clickListener);
		rootView.findViewById(R.id.relativeLayout_setting_clean).setOnClickListener(clickListener);
		rootView.findViewById(R.id.relativeLayout_setting_update).setOnClickListener(clickListener);
		rootView.findViewById(R.id.relativeLayout_setting_tel).setOnClickListener(clickListener);
	}

	/**
	 * 刷新视图的信息
	 */
	private void refreshInfo() {
		String account = UserInfo.getInstance().getUsername();
		// If either the username or the token is empty, the screen shows the logged-out text and
		// the button becomes a login button.
		if(StringUtils.isNotEmpty(account)&&StringUtils.isNotEmpty(AppConfig.token)){
			accountText.setText(account);
			exitButton.setText(R.string.setting_exit_level);
		}else{
			accountText.setText("未登录");
			exitButton.setText(R.string.login_title_level);
		}
		// If reading the cache size fails, the exception is printed and the cache label keeps its
		// previous text.
		try {
			cleanText.setText(AppUtils.getCacheSize(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		versionText.setText("V"+AppUtils.getVersionName(context));
	}
	
	/**
	 * One listener serves every row and the exit button, branching on the view id. Ids without a
	 * case fall to default and do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.exit_btn:
				exitAccount();
				break;
			case R.id.relativeLayout_setting_account:
				// With no token, the account row opens login instead of the account screen.
				if(StringUtils.isEmpty(AppConfig.token)){
					LoginActivity.start(context);
				}else{
					intent = new Intent(context, AccountActivity.class);
					context.startActivity(intent);
				}
				break;
				
			case R.id.relativeLayout_setting_about:
				intent = new Intent(context, AboutActivity.class);
				context.startActivity(intent);
				break;
				
			case R.id.relativeLayout_setting_feedback:
				intent = new Intent(context, FeedBackActivity.class);
				context.startActivity(intent);
				break;
				
			case R.id.relativeLayout_setting_notify:
				intent = new Intent(context, NotfiyActivity.class);
				context.startActivity(intent);
				break;
				
			case R.id.relativeLayout_setting_tel:
				// The dialog has a cancel button and one action button. Position 0 in the callback
				// is that action button.
				new AlertView("工作时间：周一至周五\r\n08:00~17:30", null,
						"取消", new String[]{"拨打"}, null, context,
						AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						switch (position) {
							case 0:
								// ACTION_CALL dials at once rather than opening the dialer, so it
								// needs the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01012345678"));
								startActivity(intent);
								break;
						}

					}
				}).show();
				break;
				
			case R.id.relativeLayout_setting_clean:
				clearCache();
				break;
				
			case R.id.relativeLayout_setting_update:
				// Empties the stored IGNORE_DATE and IGNORE_VERSION values and turns on
				// setShowNoUpdate before checkUpdate runs, so this check starts from cleared
				// values.
				PreferenceHelper.getInstance(context).putString("IGNORE_DATE", "");
				PreferenceHelper.getInstance(context).putString("IGNORE_VERSION", "");
				UpdateHelper.getInstance(context).setShowNoUpdate(true);
				UpdateHelper.getInstance(context).checkUpdate();
				break;
			default:
				break;
			}
		}
	};

	public void clearCache() {
		// The prompt embeds the label's current text, which is the size last read by refreshInfo
		// or by a previous clear.
		new AlertView("提示", String.format("缓存大小为：%s,确定要清除缓存吗？", cleanText.getText().toString()),
				"取消", new String[]{"确定"}, null, context,
				AlertView.Style.Alert, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o, int position) {
				switch (position) {
					case 0:
						AppUtils.clearCache(context);
						showToast(R.string.setting_clear_ok_level);
						try {
							// The size is read again after clearing so the label shows what
							// remains.
							cleanText.setText(AppUtils.getCacheSize(context));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
		}).show();
	}
	
	/**
	 * 退出 账号
	 */
	public void exitAccount(){
		// When logged out, the exit button acts as a login button and no dialog is shown.
		if(StringUtils.isEmpty(AppConfig.token)){
			LoginActivity.start(context);
			return;
		}
		new AlertView(context.getString(R.string.setting_exit_hint_level), null,
				"取消", new String[]{"退出"}, null, context,
				AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						switch (position) {
							case 0:
								// The server logout runs first. Local credentials are cleared only
								// when it reports success.
								UserShopApi.logout(new ResponseCallback(context) {

									@Override
									public void onResponse(ResponseEntity response) {
										if(response.getSuccess()){
											// Accounts other than chain admins must also sign out
											// of chat. Local clearing then waits for handler
											// message 2200, message 2202 only shows a failure
											// toast and keeps the session, and any other message
											// is ignored.
											if(UserInfo.getInstance().getAccountType() != UserInfo.AccountType.TYPEChainAdmin){
												ChatMessageManager.getInstance().logout2(new Handler(){
													public void handleMessage(Message msg){
														// 2200: chat sign-out succeeded, 2202: chat sign-out failed
														if(msg.what == 2200){
															// Drops the in-memory token and empties the stored
															// token, user id and password, resets the shop's
															// open status to 0, and stops push and the chat
															// client.
															AppConfig.token = null;
															UserManager.getInstance(context).setToken("");
															UserManager.getInstance(context).setUserId("");
															UserManager.getInstance(context).setPassword("");
															UserInfo.getInstance().getDrugstoreInfo().setOpenStatus(0);

															//退出极光
															JPushInterface.stopPush(context);

															//退出环信
															EMClient.getInstance().logout(true);

															// After clearing, refreshInfo shows the logged-out
															// state, the unread chat count is zeroed and
															// listeners are told the chat state was cleared.
															refreshInfo();
															ChatMessageManager.unreadChatCount = 0;
															ChatMessageManager.getInstance().notifyChatCleared();

															LoginActivity.start(context);

														}else if(msg.what == 2202){
															showToast("退出失败");
														}
													}
												});
											}else{
												//退出成功
												AppConfig.token = null;
												UserManager.getInstance(context).setToken("");
												UserManager.getInstance(context).setUserId("");
												UserManager.getInstance(context).setPassword("");
												UserInfo.getInstance().getDrugstoreInfo().setOpenStatus(0);

												//退出极光
												JPushInterface.stopPush(context);

												refreshInfo();
												ChatMessageManager.unreadChatCount = 0;
												ChatMessageManager.getInstance().notifyChatCleared();

												LoginActivity.start(context);

											}

										}else{
											// A failed logout shows the server's message and still
											// opens login, without clearing any local credentials.
											showToast(response.getMessage());
											LoginActivity.start(context);
										}
									}
								});
								break;

							default:
								break;
						}

					}

				}).show();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here makes the screen reflect a login or account change made on another
		// screen.
		refreshInfo();
	}
	
}
