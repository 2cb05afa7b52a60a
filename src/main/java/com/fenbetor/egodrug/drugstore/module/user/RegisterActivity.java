/*
 * Handles two jobs on one screen, new-user registration and password reset, chosen by a boolean
 * intent extra read in onCreate. Both check the phone, SMS code and password pair the same way and
 * MD5-hash the password. Reset sends the change at once and closes the screen. Registration also
 * requires an invite code and passes everything to RegisterSetNameActivity. The SMS button runs
 * the same Timer-and-Handler countdown as the forgot-password screen, and it also changes the
 * button colour. A flag shared through UserManager, together with onActivityResult, lets this
 * screen close when a later step signals that it is done.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.utils.Md5Util;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

	private EditText phoneEdit; //手机号
	private EditText smsCodeEdit; //短信码
	private EditText passwordEdit; //密码
	private EditText passwordConfirmEdit; //确认密码
	private TextView smsButton; //短信获取
	private EditText inviteCodeEdit; //邀请码
	private Button registerButton; //注册

	//是否用于修改密码
	private boolean isResetPassword = false;

	private int tickMessage = 70;
	private int finishMessage = 71;
	/**
	 * Shared between the Timer thread and countdownHandler, and put back to 59 whenever a
	 * countdown ends or is reset.
	 */
	private int countdownSeconds = 59;
	private Timer countdownTimer = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_register);

		//邀请码区域
		RelativeLayout  inviteLayout = (RelativeLayout)findViewById(R.id.relateLayout_invite);
		//注册数据输入区域
		phoneEdit = (EditText) findViewById(R.id.reg_et_phone);
		smsCodeEdit = (EditText) findViewById(R.id.reg_et_smsvaildcode);
		passwordEdit = (EditText) findViewById(R.id.reg_et_pwd);
		passwordConfirmEdit = (EditText) findViewById(R.id.reg_et_retpeat_pwd);
		inviteCodeEdit = (EditText) findViewById(R.id.reg_et_invite_code);
		//注册
		registerButton = (Button) findViewById(R.id.register_btn);
		//验证码
		smsButton = (TextView) findViewById(R.id.reg_send_smsvaild);

		//从Intent读取是否为修改密码
		isResetPassword = getIntent().getBooleanExtra(RegisterSetPwdActivity.resetPwdKey, false);
		if(isResetPassword){
			setTitleRes(R.string.reset_pwd_title_level);
			inviteLayout.setVisibility(View.GONE);
			registerButton.setText("修改密码");
		}else{
			setTitleRes(R.string.reg_title_level);
		}
	}

	/**
	 * 发送短信验证码
	 * @param v
	 */
	public void onSmsValiteClicked(View v){
		//验证账号
		if(phoneEdit.getText().toString().trim().length()!=11){
			// Only a trimmed length of exactly 11 is accepted before the countdown starts.
			showToast("请正确输入手机号码");
			return;
		}
		checkPhoneForReset();
		startCountdown();

	}

	/**
	 * 注册点击
	 * @param view
	 */
	public void registerOnclick(View view) {

		//获取密码
		String pwd = passwordEdit.getText().toString().trim();
		String phoneNumber = phoneEdit.getText().toString().trim();
		String validCode = smsCodeEdit.getText().toString().trim();

		//输入校验
		if(phoneNumber.length()!=11){
			// The checks run in order and each failure stops with a toast. The number must be 11
			// characters and the code at least 4. The password must be 6 to 20 characters, so
			// "abc12" fails, and must match the confirm field.
			showToast("请正确输入手机号码");
			return;
		}
		if (StringUtils.isEmpty(validCode)) {
			showToast("请输入短信验证码");
			return;
		}
		if(validCode.length()<4){
			showToast("短信验证码不正确");
			return;
		}
		if(pwd.length()<6 || pwd.length()>20){
			showToast(getResString(R.string.reg_pwd_hint)+"的密码");
			return;
		}
		if(!pwd.equals(passwordConfirmEdit.getText().toString().trim())){
			showToast("两次密码不一致");
			return;
		}
		String password = Md5Util.md5(pwd);

		if(isResetPassword){

			// The reset request sends the number, the MD5-hashed password and the code as one
			// query string that starts with "&".
			String _urlParam = "&phoneNumber=" + phoneNumber + "&newPassword=" + password + "&validCode=" + validCode;

			//请求忘记密码接口
			UserShopApi.forgetPassword(_urlParam, new ResponseCallback(this){
				@Override
				public void onResponse(ResponseEntity response) {
					if (response.getReturnCode() == 1) {
						showToastRes(R.string.edit_success_level);
						//修改密码后退出到登陆页面 采用设置全局变量通知
						UserManager.getInstance(RegisterActivity.this).setPasswordReset(true);
						finish();

					} else {
						showToast(response.getReturnMsg());

					}
				}
			});

		}else{

			//注册逻辑
			String invite = inviteCodeEdit.getText().toString().trim();
			// An invite code of at least one character after trimming is required for
			// registration. This screen stays open while the next step runs.
			if (invite.length()<1){
				showToast("请输入邀请码");
				return;
			} else {
				RegisterSetNameActivity.startRegister(RegisterActivity.this, phoneNumber, validCode, password, invite);
			}
		}
	}
	
	private void checkPhoneForReset() {
		if (StringUtils.isPhoneNumber(phoneEdit.getText().toString())) {
			if (isResetPassword) {
			}
		}
	}
	
	private void startCountdown(){
		smsButton.setText("60s");
		// The grey background plus the disabled state show that a code was just requested. The
		// finish message turns it back to the green colour.
		smsButton.setBackgroundColor(getResources().getColor(R.color.warmGrey));
		smsButton.setEnabled(false);
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Counts from 59: the first tick a second in shows "58s". The tick that finds 1
				// stops the timer, resets the value and re-enables the button, about 59 seconds
				// after the start.
				if (countdownSeconds == 1) {
					countdownTimer.cancel();
					countdownTimer = null;
					countdownSeconds = 59;
					//完成倒计时
					countdownHandler.sendEmptyMessage(finishMessage);
					
				} else {
					//更新倒计时的秒数
					countdownSeconds--;
					countdownHandler.sendEmptyMessage(tickMessage);
				}
			}
		}, 1000, 1000);
	}
	
	/**
	 * Bound to the main thread's looper through the no-argument constructor, so the button changes
	 * are made on the UI thread rather than the Timer thread.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == tickMessage) {
				// 秒数
				smsButton.setText(String.format("%ds", countdownSeconds));
			} else if (msg.what == finishMessage) {
				//倒计时完成，重置
				smsButton.setBackgroundColor(getResources().getColor(R.color.jadegreen));
				smsButton.setText("重新获取");
				smsButton.setEnabled(true);
			}
		};
	};
	
	//重置倒计时
	private void resetCountdown() {
		// Calls cancel on countdownTimer with no null check, so it expects a countdown to still be
		// running.
		countdownTimer.cancel();
		countdownTimer = null;
		countdownSeconds = 59;
		//完成倒计时
		countdownHandler.sendEmptyMessage(finishMessage);
	}
	
	/**
	 * Treats any return code other than 1 as failure: it shows the server message and resets the
	 * countdown so the button can be used again.
	 */
	private ResponseCallback smsCallback = new ResponseCallback(this){
		@Override
		public void onResponse(ResponseEntity response) {
			if (response.getReturnCode()!=1) {
				showToast(response.getReturnMsg());
				resetCountdown();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		//已修改密码时自动退出
		if (UserManager.getInstance(this).isPasswordReset()) {
			finish();
			//恢复全局变量
			UserManager.getInstance(this).setPasswordReset(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 with a returnCode extra of 1 in the result closes this screen. Any
		// other result, or one without data, leaves it open.
		if (requestCode == 100 && data!=null) {
			int returnCode = data.getIntExtra("returnCode", 0);
			if (returnCode == 1) {
				finish();
			}
		}
	};

}
