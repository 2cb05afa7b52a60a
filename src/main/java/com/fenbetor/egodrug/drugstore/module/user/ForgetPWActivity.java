/*
 * Drives the forgot-password screen, which resets the password for a mobile number using an SMS
 * code. The get-code button checks the number, sends the SMS request and starts a 60-second
 * countdown on that button at the same moment. A Timer thread counts down the shared
 * countdownSeconds field and posts messages to countdownHandler, which updates the button on the
 * UI thread. A failed SMS response calls resetCountdown to stop the timer and re-enable the button
 * early. The confirm button checks every field, MD5-hashes the new password and submits it with
 * the number and code, then closes the screen on success.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 *
 *  页面：忘记密码
 *
 */
public class ForgetPWActivity extends BaseActivity{

	/**
	 * Intent extra key that carries the phone number from start() to initViews().
	 */
	private static final String KEY_ACCOUNT = "account";

	private EditText phoneEdit; //手机号
	private EditText codeEdit; //验证码
	private Button getCodeButton; //验证码Button
	private EditText passwordEdit;
	private EditText passwordConfirmEdit;
	private ImageButton passwordVisibleButton; //是否显示密码
	private ImageButton passwordConfirmVisibleButton;
	private Button confirmButton; //确认修改Button


	/**
	 * The two message codes only need to differ so handleMessage can tell a tick from the end of
	 * the countdown.
	 */
	private int tickMessage = 70;
	private int finishMessage = 71;
	/**
	 * Seconds left, shared by the Timer thread (which writes it) and countdownHandler (which reads
	 * it). It is put back to 59 whenever a countdown ends or is reset, so the next countdown
	 * starts from the same value.
	 */
	private int countdownSeconds = 59;
	/**
	 * Holds the running countdown timer, or null when none is running. resetCountdown checks for
	 * null because the countdown may already have ended by itself.
	 */
	private Timer countdownTimer = null;

	/**
	 * 打开界面
	 * @param context
	 * @param account 手机号
	 */
	public static void start(Context context, String account) {
		Intent intent = new Intent(context, ForgetPWActivity.class);
		intent.putExtra(KEY_ACCOUNT, account);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpw);
		setTitleText("忘记密码");

		//初始化View
		initViews();

		//绑定监听
		bindListeners();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		phoneEdit = (EditText)findViewById(R.id.et_phone);
		// Prefills the number passed to start(). The login screen passes whatever is typed in its
		// phone field.
		phoneEdit.setText(getIntent().getStringExtra(KEY_ACCOUNT));
		codeEdit = (EditText)findViewById(R.id.code_value);
		getCodeButton = (Button)findViewById(R.id.get_code_btn);
		passwordEdit = (EditText)findViewById(R.id.password);
		passwordConfirmEdit = (EditText)findViewById(R.id.password_confirm);
		passwordVisibleButton = (ImageButton)findViewById(R.id.password_visiable);
		passwordConfirmVisibleButton = (ImageButton)findViewById(R.id.password_visiable_confirm);
		confirmButton = (Button)findViewById(R.id.bt_confirm);
	}

	/**
	 * 绑定点击监听
	 */
	private void bindListeners(){
		// The activity handles every click itself, and onClick tells the views apart by id.
		getCodeButton.setOnClickListener(this);
		passwordVisibleButton.setOnClickListener(this);
		passwordConfirmVisibleButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// For the get-code button, the number must be 11 characters after trimming. The SMS
		// request is then sent and the countdown starts without waiting for the reply. The button
		// is locked at once, and requestSmsCode unlocks it only if the server reports failure.
		switch(v.getId()){
			case R.id.bt_confirm:
				submitNewPassword();
				break;
			case R.id.get_code_btn:
				//验证账号
				if (phoneEdit.getText().toString().trim().length() != 11) {
					showToast("请正确输入手机号码");
					return;
				}
				requestSmsCode();
				startCountdown();
				break;
			case R.id.password_visiable:
				togglePasswordVisible(passwordVisibleButton, passwordEdit);
				break;
			case R.id.password_visiable_confirm:
				togglePasswordVisible(passwordConfirmVisibleButton, passwordConfirmEdit);
				break;
		}
	}

	/**
	 * 切换是否显示密码
	 * @param imageButton 控制按钮
	 * @param passwordEdit 需要显示的密码编辑框
     */
	private void togglePasswordVisible(ImageButton imageButton, EditText passwordEdit) {
		// The button's selected state doubles as the "password shown" flag. Each click flips it
		// and then applies the matching transformation.
		imageButton.setSelected(!imageButton.isSelected());
		if (imageButton.isSelected())
		{
			// HideReturnsTransformationMethod shows the characters as plain text.
			// PasswordTransformationMethod in the else branch masks them again.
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
		// The cursor is only moved when the field can take focus. It is placed after the last
		// character so typing goes on at the end once the display has changed.
		if (editText.isFocusable())
		{
			editText.setSelection(editText.getText().toString().length());
		}
	}

	/**
	 * 请求短信验证码
	 */
	private void requestSmsCode(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("telMobile", phoneEdit.getText().toString().trim());
		UserShopApi.sendPasswordCaptcha(params, new ResponseCallback(context) {
			@Override
			public void onResponse(ResponseEntity response) {
				// Only failure is handled here. On success the countdown keeps running, so the
				// user still has to wait before asking for another code.
				if (!response.getSuccess()) {
					if(StringUtils.isNotEmpty(response.getMessage())){
						showToast(response.getMessage());
					}
					// Stops the timer and puts the button back to "get again" so the user can
					// retry at once.
					resetCountdown();
				}
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void submitNewPassword() {
		//获取密码
		String pwd = passwordEdit.getText().toString().trim();
		String phoneNumber = phoneEdit.getText().toString().trim();
		String validCode = codeEdit.getText().toString().trim();

		//输入校验
		if (phoneNumber.length() != 11) {
			// Same checks, in the same order, as the register screen. The number must be exactly
			// 11 characters, the code at least 4, and the password 6 to 20 characters that match
			// the confirm field. For example, a 5-character password stops at the length check
			// before any request is sent.
			showToast("请正确输入手机号码");
			return;
		}
		if (StringUtils.isEmpty(validCode)) {
			showToast("请输入短信验证码");
			return;
		}
		if (validCode.length() < 4) {
			showToast("短信验证码不正确");
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 20) {
			showToast(getResString(R.string.reg_pwd_hint)+"的密码");
			return;
		}
		if (!pwd.equals(passwordConfirmEdit.getText().toString().trim())) {
			showToast("两次密码不一致");
			return;
		}
		// Only the MD5 hash of the trimmed password is sent. The plain text never goes into the
		// request.
		String password = Md5Util.md5(pwd);

		//设置新密码
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("telMobile", phoneNumber);
		params.put("captcha", validCode);
		params.put("password", password);
		UserShopApi.sendPasswordCode(params, new ResponseCallback(context) {
			@Override
			public void onResponse(ResponseEntity response) {
				// On success the activity closes and the user goes back to the previous screen. On
				// failure it stays open and shows the server message if there is one.
				if (response.getSuccess()) {
					showToast("设置成功");
					finish();
				} else {
					//失败了
					if (StringUtils.isNotEmpty(response.getMessage())) {
						showToast(response.getMessage());
					}
				}
			}
		});

	}

	/**
	 * 倒计时
     */
	private void startCountdown(){
		// The button shows "60s" at once. The first tick comes a second later, after
		// countdownSeconds drops from 59 to 58, so the next label is "58s".
		getCodeButton.setText("60s");
		getCodeButton.setEnabled(false);
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// With ticks every 1000 ms, 58 ticks bring the value from 59 down to 1 (the last
				// label is "1s"). The 59th tick finds 1, cancels the timer, resets the value and
				// posts the finish message, about 59 seconds after the start.
				if (countdownSeconds == 1) {
					countdownTimer.cancel();
					countdownTimer = null;
					countdownSeconds = 59;
					//完成倒计时
					countdownHandler.sendEmptyMessage(finishMessage);

				} else {
					//更新倒计时的秒数
					countdownSeconds--;
					// TimerTask runs on the Timer's own thread, so views are only touched through
					// countdownHandler.
					countdownHandler.sendEmptyMessage(tickMessage);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Created as a field with the no-argument Handler constructor, so it is bound to the looper of
	 * the thread that creates the activity (the main thread). That makes its button updates run on
	 * the UI thread.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == tickMessage) {
				// 秒数
				getCodeButton.setText(String.format("%ds", countdownSeconds));
			} else if (msg.what == finishMessage) {
				//倒计时完成，重置
				getCodeButton.setText("重新获取");
				getCodeButton.setEnabled(true);
			}
		};
	};

	//重置倒计时
	private void resetCountdown() {
		// The cancel is skipped when the countdown already ended by itself, since the field is
		// nulled then. The finish message is still posted, so the button always ends enabled with
		// the "get again" label.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = null;
		countdownSeconds = 59;
		//完成倒计时
		countdownHandler.sendEmptyMessage(finishMessage);
	}

}
