/*
 * Runs the login screen, with two ways in: phone number and password, or WeChat authorization.
 * Password login sends the number, the upper-cased MD5 of the password and the JPush registration
 * id. On success it stores the token, password and account, then fetches the user profile and
 * either returns RESULT_OK to the caller or opens MainActivity. WeChat login is split across
 * calls. wxLoginOnclick sends the auth request to the WeChat app. onResume then trades the stored
 * code for an access token, with this activity as the callback. onSuccess sends that token to the
 * shop's WeChat login. wxLoginCallback saves the session, and loginCallback (after the push-id
 * update) leaves the screen. The loginType and wxLoginPending fields tie these steps together.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.android.utils.DialogHelper;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.utils.Md5Util;
import com.fenbetor.egodrug.drugstore.weixin.bean.WXUserBean;
import com.fenbetor.egodrug.drugstore.weixin.bean.WeixinTokenInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements RequestCallback so the activity itself can receive the WeChat access-token reply sent
 * from onResume.
 */
public class LoginActivity extends BaseActivity implements RequestCallback {

	private EditText phoneEdit; //手机号
	private EditText passwordEdit; //密码
	private LinearLayout thirdLoginLayout; //三方登陆 微信
	private ImageButton passwordVisibleButton; //是否显示密码

	private IWXAPI wxApi;
	/**
	 * Set when the WeChat auth request is sent and cleared in onResume after the token request
	 * goes out. It stops the token request from repeating on later resumes.
	 */
	private boolean wxLoginPending = false;
	private int loginType = 0; //从哪里登陆 0 普通登陆 1 微信登陆
	/**
	 * True only when opened through startForResult. It makes fetchUserInfo hand RESULT_OK back to
	 * the caller instead of opening MainActivity.
	 */
	private boolean fromMainActivity;

	//处理逻辑 登陆
	RequestCallback loginCallback = new RequestCallback(){
		// Used for the push-id update sent after a WeChat login. A return code of 1 in the parsed
		// reply leaves the login screen through navigateAfterLogin; any other code shows the
		// reply's message.
		@Override
		public void onStart() {

		}
		@Override
		public void onSuccess(String content) {
			Gson gson = new Gson();
			BaseBean baseBean = gson.fromJson(content, BaseBean.class);
			if(baseBean.getReturnCode()==1){
				//登陆成功 去主页
				navigateAfterLogin();
			}else{
				showToast(baseBean.getReturnMsg());
			}
		}
		@Override
		public void onFinish() {
		}
		@Override
		public void onNetworkError() {
		}
		@Override
		public void onTimeout() {
		}
	};

	//处理逻辑 微信登陆的返回
	RequestCallback wxLoginCallback = new RequestCallback() {
		@Override
		public void onSuccess(String content) {
			// Closes the progress dialog as soon as the shop's WeChat login replies.
			DialogHelper.dismissDialog();
			Gson gson = new Gson();
			WXUserBean wxUserBean = gson.fromJson(content, WXUserBean.class);
			// A return code of 1 means the server accepted the WeChat login. Even then, the
			// session is only saved if no user is logged in yet, so an existing session is not
			// overwritten.
			if(wxUserBean.getReturnCode()==1){
					//登录成功
				if (!UserManager.getInstance(LoginActivity.this).isLoggedIn())
				{
					//保存token
					UserManager.getInstance(LoginActivity.this).saveToken(wxUserBean.getData().getToken());
					// The token and username come from the reply's data. After they are saved, the
					// profile singleton is reset, chat login is started and the device's JPush id
					// is sent to the server.
					UserManager.getInstance(LoginActivity.this).saveUsername(wxUserBean.getData().getUser().getUsername());

					//用户设置
					UserInfo.getInstance().reset(wxUserBean.getData().getUser());

					ChatMessageManager.getInstance().login2(null);
					sendRequest("/user/push/update", 
							2, loginCallback, 
							"pushId=" + JPushInterface.getRegistrationID(LoginActivity.this));

				}
			}else{
				//登录失败
				showToast(wxUserBean.getReturnMsg());
			}
		}
		@Override
		public void onStart() {
		}
		@Override
		public void onFinish() {
		}
		@Override
		public void onNetworkError() {
		}
		@Override
		public void onTimeout() {
		}
	};

	/**
	 * 打开登录界面
	 * @param context
	 */
	public static void start(Context context){
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Read only by exitLogin. When true, leaving opens MainActivity; when false, the activity
	 * finishes.
	 */
	private boolean returnToMainOnExit;
	
	/**
	 * 如果登录成功则返回该Activity调用者
	 * @param activity
	 */
	public static void startForResult(Activity activity){
		Intent intent = new Intent(activity, LoginActivity.class);
		// Marks the launch so that a successful login ends with setResult(RESULT_OK) instead of
		// opening MainActivity. The caller receives it under request code 1100.
		intent.putExtra("isFromMainActivity", true);
		activity.startActivityForResult(intent, 1100);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);

		readIntentExtras();

		//初始化界面对象和事件
		phoneEdit = (EditText) findViewById(R.id.phone_value);
		passwordEdit = (EditText) findViewById(R.id.password_value);
		thirdLoginLayout = (LinearLayout) findViewById(R.id.third_login_layout);
		passwordVisibleButton = (ImageButton) findViewById(R.id.password_visiable);


		// A logged-in user is not offered WeChat login.
		if(UserManager.getInstance(this).isLoggedIn()){
			thirdLoginLayout.setVisibility(View.GONE);
		}
		
		//第三方登录
		wxApi = WXAPIFactory.createWXAPI(this, null);
		// The WeChat SDK needs the app registered before sendReq or isWXAppInstalled are used in
		// startWxLogin.
		wxApi.registerApp("YOUR_WX_APP_ID");

		//获取用户名
		String account = UserManager.getInstance(context).getAccount();
		// The last saved account is prefilled and focus moves to the password field, so a
		// returning user only types the password.
		if(StringUtils.isNotEmpty(account)){
			phoneEdit.setText(account);
			passwordEdit.requestFocus();
		}
	}

	private void readIntentExtras()
	{
		if (this.getIntent() != null)
		{
			// Defaults to false when the extra is missing, which is the case for start().
			fromMainActivity = getIntent().getBooleanExtra("isFromMainActivity", false);
		}
	}

	/**
	 * 注册
	 * @param view
	 */
	@Override
	public void topRightClick(View view)
	{
		// 之后去注册页面
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		// False tells RegisterActivity to open in registration mode rather than password-reset
		// mode.
		intent.putExtra(RegisterSetPwdActivity.resetPwdKey, false);
		startActivity(intent);
	}

	/**
	 * 忘记密码
	 * @param v
	 */
	public void forgetPwdOnclick(View v){
		// Passes the typed number so the forgot-password screen opens prefilled.
		ForgetPWActivity.start(context, phoneEdit.getText().toString());
	}

	/**
	 * 显示密码
	 * @param v
     */
	public void onPasswordVisiableClicked(View v)
	{
		// The selected state of the eye button is the visibility flag. The logic is the same as
		// the toggle on the forgot-password screen.
		passwordVisibleButton.setSelected(!passwordVisibleButton.isSelected());
		if (passwordVisibleButton.isSelected())
		{
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			moveCursorToEnd(passwordEdit);
		}
		else
		{
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			moveCursorToEnd(passwordEdit);
		}
	}

	/**
	 * EditText光标到最后
	 * @param editText
     */
	public void moveCursorToEnd(EditText editText)
	{
		if (editText.isFocusable())
		{
			editText.setSelection(editText.getText().toString().length());
		}
	}
	
	/**
	 * 登陆
	 * @param v
	 */
	public void loginOnclick(View v){
		// Marks this as a password login, so a WeChat token reply arriving in onSuccess is
		// ignored.
		loginType = 0;
		//验证

		if (StringUtils.isEmpty(phoneEdit.getText().toString()))
		{
			showToast("请输入手机号");
			return;
		}
		if (StringUtils.isEmpty(passwordEdit.getText().toString().trim()))
		{
			showToast("请输入密码");
			return;
		}
		// After the two empty checks above, validateLoginInput returns true, so the request is
		// sent. Note the number check here does not trim, while the request below uses the trimmed
		// value.
		if(validateLoginInput()
				|| !UserManager.getInstance(this).isLoggedIn()){
			// The password is sent as the MD5 hash in upper case, together with the JPush
			// registration id.
			String pwd = Md5Util.md5(passwordEdit.getText().toString().trim()).toUpperCase();
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("username", phoneEdit.getText().toString().trim());
			params.put("password", pwd);
			params.put("pushid", JPushInterface.getRegistrationID(this));
			
			UserShopApi.login(params, new ResponseCallback(this){
				@Override
				public void onResponse(ResponseEntity response) {
					if(response.getSuccess()){
						UserTokenInfo userTokenInfo = (UserTokenInfo)response.getEntity();
						if (userTokenInfo!=null) {
							// The token is kept both in UserManager storage and in
							// AppConfig.token. The typed password and trimmed account are also
							// saved, and the account prefills the phone field on the next
							// onCreate.
							UserManager.getInstance(LoginActivity.this).saveToken(userTokenInfo.getToken());
							AppConfig.token = userTokenInfo.getToken();
							UserManager.getInstance(LoginActivity.this).savePassword(passwordEdit.getText().toString());
							UserManager.getInstance(LoginActivity.this.context).saveAccount(phoneEdit.getText().toString().trim());
							// The screen stays open until the profile arrives. Only fetchUserInfo
							// finishes the activity.
							fetchUserInfo();
						} else {
							showToast("登录失败，请重试");
						}
					}else{
						showToast(response.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * 从服务器获取用户信息
	 */
	private void fetchUserInfo(){
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent as a fixed parameter with every profile request.
		params.put("oauAppType", 2);
		UserShopApi.getUserInfo(params, new ResponseCallback(this){
			@Override
			public void onResponse(ResponseEntity response) {
				if(response.getSuccess()) {
					UserInfo store = (UserInfo) response.getEntity();
					UserInfo.getInstance().reset(store);
					// With fromMainActivity set, the result is handed back to the activity that
					// started this one. Otherwise MainActivity is opened. The login screen
					// finishes in both cases.
					if(fromMainActivity) {
						Intent intent=new Intent();
						//请求该返回值的么设置返回值，让Activity才可以判断用户是如何返回的
						LoginActivity.this.setResult(Activity.RESULT_OK,intent);
					}else{
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
					}
					finish();
				}else if(response.getReturnCode() == 1002){
					showToast(response.getReturnMsg() + ",重新登录");
				} else if(response.getReturnCode() ==1003 || response.getReturnCode() == 1005){
					//请求超时
					showToast(LoginActivity.this.context.getString(R.string.requestTimeout));
				}else {
					showToast(response.getReturnMsg());
				}
				if (StringUtils.isNotEmpty(AppConfig.token) && UserManager.getInstance(LoginActivity.this.context).needsCompleteInfo()) {
				}
			};
		});		
	}

	/**
	 * 免费加入
	 * @param v
	 */
	public void onJoinClick(View v){
		// 之后去注册页面
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		// Opens RegisterActivity in registration mode, the same as the top-right action.
		intent.putExtra(RegisterSetPwdActivity.resetPwdKey, false);
		startActivity(intent);
	}
	
	/**
	 * 关闭登陆界面
	 * @param v
	 */
	public void closeClick(View v){
		finish();
	}

	/**
	 * 验证
	 * @return
	 */
	private boolean validateLoginInput(){
		// Returns true only when both fields are non-empty. Otherwise it shows a hint for the
		// first empty field and returns false.
		boolean result = false;
		if (StringUtils.isEmpty(phoneEdit.getText().toString())){
			showToastRes(R.string.login_phone_hint);
		} else if (StringUtils.isEmpty(passwordEdit.getText().toString())){
			showToastRes(R.string.login_pwd_hint);
		} else{
			result = true;
		}
		return result;
	}

	/**
	 * 微信登陆
	 * @param view
     */
	public void wxLoginOnclick(View view)
	{
		// Both flags must be set before the WeChat app takes over, because onResume checks them
		// when this screen comes back to the front.
		loginType = 1;
		wxLoginPending = true;
		startWxLogin();
	}

	/**
	 * 微信登陆SDK
	 */
	private void startWxLogin() {
		final SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope. The state string is sent back unchanged by WeChat with the
		// auth result.
		req.scope = "snsapi_userinfo";
		req.state = "egodrugs_wechat_login_test";
		// Without the WeChat app nothing is sent, but wxLoginPending stays true, so the next
		// onResume will still try the token request.
		if(wxApi.isWXAppInstalled()){
			wxApi.sendReq(req);
		}else{
			showToast("未安装微信");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs when the screen returns from the WeChat app. It exchanges the authorization code
		// kept by UserManager for an access token and openid. Since this activity is the callback,
		// the reply arrives in onSuccess below.
		if(wxLoginPending && loginType==1){
			//获取用户的OpenID和Access Token
			sendRequest("https://api.weixin.qq.com/sns/oauth2/access_token", 1, this,
					"code=" + UserManager.getInstance(this).getWxCode(),
					"appid=YOUR_WX_APP_ID",
					"secret=YOUR_WX_APP_SECRET",
					"grant_type=authorization_code");
			// Cleared right after sending so later resumes do not send the exchange again.
			wxLoginPending = false;
		}
	}

	//微信请求回来后 根据access_token获取用户信息
	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		// Only WeChat logins go on from here. The openid and access token from the reply are
		// passed to the shop's WeChat login, unless a user is already logged in.
		if(loginType!=0){
			WeixinTokenInfo _tokenInfo = WeixinTokenInfo.parse(content);
			//我们服务器的登陆方法
			if (!UserManager.getInstance(LoginActivity.this).isLoggedIn())
			{
				sendRequest("shop/login/weixin", 2, wxLoginCallback,
						"access_token=" + _tokenInfo.getAccessToken(),
						"openid=" + _tokenInfo.getOpenId());
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onFinish() {
		// Shown whenever a request that uses this activity as its callback calls onFinish.
		showToast("请求失败");
	}

	@Override
	public void onNetworkError() {
		showToast("网络错误");
	}

	@Override
	public void onTimeout() {
		showToast("网络超时");
	}

	@Override
	public void topLeftClick(View view) {
		// The top-left action leaves the screen in the same way as a successful login.
		navigateAfterLogin();
	}

	/**
	 * 重写键盘返回操作
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left entirely to the base class's handleKeyDown.
		return handleKeyDown(keyCode,event);
	}


	//回到主页或退出登录界面
	private void navigateAfterLogin(){
		// With no login token in the application, MainActivity is opened and this screen stays in
		// the back stack. With a token, exitLogin decides.
		if(StringUtils.isEmpty(EgoDrugApplication.loginToken)){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}else{
			exitLogin();
		}
	}

	//退出回到主界面
	private void exitLogin(){
		// When returnToMainOnExit is false, the activity just finishes and control goes back to
		// whatever is below it.
		if(returnToMainOnExit){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}else{
			finish();
		}
	}
}
