/*
 * Binds a new phone number to the current user, or replaces the bound one when a phone extra is
 * passed in. Tapping the captcha button checks the number, requests a code and starts a one-second
 * timer. The timer's thread updates the button through the handler, and a failed request resets
 * the countdown. Confirm checks the number and code and submits them. On success it returns the
 * new number to the caller as the activity result.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.app.Activity;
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
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于绑定手机帐号
 *
 * @ClassName: BindPhoneNumberAcitivity
 */
public class BindPhoneNumberAcitivity extends BaseActivity {

    private EditText oldPhoneInput, phoneInput, captchaInput;
    private TextView captchaButton;
    private Button confirmButton;
    private RelativeLayout oldPhoneLayout;

    private String oldPhone;

    // 倒计时消息类型
    private int countdownMessage = 70, resendMessage = 71;
    /**
     * Decremented before each display, so the first tick shows 58s after the initial 60s; set back
     * to 59 whenever a countdown ends.
     */
    private int countdownSeconds = 59;
    private Timer countdownTimer = null;
    /**
     * Timer ticks run on the Timer's own thread, so button changes are sent here as messages and
     * applied on this handler's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == countdownMessage) {
                captchaButton.setText(String.format("%ds", countdownSeconds));
            } else if (msg.what == resendMessage) {
                captchaButton.setText("重新获取");
                captchaButton.setEnabled(true);
            }
        }
    };

    /**
     * Started for a result. phone is the currently bound number, or null or empty for a first
     * binding.
     */
    public static void start(Activity context, String phone, int request) {
        Intent intent = new Intent(context, BindPhoneNumberAcitivity.class);
        intent.putExtra("phone", phone);
        context.startActivityForResult(intent, request);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_rebind_phonenumber);

        oldPhone = getIntent().getStringExtra("phone");

        initViews();
        initListeners();
    }

    private void initViews() {
        oldPhoneLayout = (RelativeLayout) findViewById(R.id.rl_old);
        oldPhoneInput = (EditText) findViewById(R.id.et_old_phone);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        captchaInput = (EditText) findViewById(R.id.et_vaild_code);
        captchaButton = (TextView) findViewById(R.id.tv_vaild_code);

        // An existing number switches to the rebind title and is shown; otherwise the old-number
        // row is hidden.
        if (StringUtils.isNotEmpty(oldPhone)) {
            setTitleText("更换绑定手机");
            oldPhoneInput.setText(oldPhone);
        } else {
            setTitleText("绑定手机");
            oldPhoneLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        confirmButton.setOnClickListener(clickListener);
        captchaButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 绑定手机
                case R.id.bt_confirm:
                    // Only lengths are checked: the trimmed number must be exactly 11 characters
                    // and the untrimmed code at least 4.
                    if (phoneInput.getText().toString().trim().length() != 11) {
                        showToast("请输入正确的手机号");
                        break;
                    }

                    if (captchaInput.getText().toString().length() < 4) {
                        showToast("请输入正确的验证码");
                        break;
                    }
                    submitBind();
                    break;

                // 发送验证码
                case R.id.tv_vaild_code:
                    if (phoneInput.getText().toString().trim().length() != 11) {
                        showToast("请正确输入手机号码");
                        break;
                    }
                    // The countdown starts at once, before the request completes; a failure
                    // response stops it through resetCountdown.
                    requestCaptcha();
                    startCountdown();
                    break;
            }

        }
    };

    /**
     * 获取验证码
     */
    private void requestCaptcha() {
        // 调用获取验证码接口
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("newTelMobile", phoneInput.getText().toString().trim());

        UserShopApi.getShopCaptcha(params, new ResponseCallback(context){

            @Override
            public void onSuccess(ResponseEntity response) {
                if (!response.getSuccess()) {
                    if (StringUtils.isNotEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                    }

                    // Ends the countdown early and re-enables the button so the user can ask
                    // again.
                    resetCountdown();
                }
            }
        });
    }

    private void startCountdown() {
        captchaButton.setText("60s");
        captchaButton.setEnabled(false);

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Locks on the activity, the same monitor as the synchronized resetCountdown, so a
                // reset and a tick cannot interleave; a null timer means it was already reset.
                synchronized (BindPhoneNumberAcitivity.this) {
                    if (countdownTimer == null) {
                        return;
                    }
                    // The tick that finds 1 stops the timer and restores 59 for the next request.
                    // Counting down from 59 takes 58 ticks, so the 59th tick, about 59 seconds in,
                    // re-enables the button.
                    if (countdownSeconds == 1) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        countdownSeconds = 59;
                        handler.sendEmptyMessage(resendMessage);
                    } else {
                        countdownSeconds--;
                        handler.sendEmptyMessage(countdownMessage);
                    }
                }
            }
        }, 1000, 1000);

    }

    /**
     * Works whether or not a countdown is running, and always re-enables the button.
     */
    private synchronized void resetCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
        countdownSeconds = 59;
        handler.sendEmptyMessage(resendMessage);
    }

    /**
     * 绑定手机
     */
    private void submitBind() {
        // 调用绑定手机接口
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", UserInfo.getInstance().getUserid());
        // The old number is sent only when rebinding.
        if (StringUtils.isNotEmpty(oldPhone)) {
            params.put("telMobile", oldPhone);
        }
        params.put("newTelMobile", phoneInput.getText().toString().trim());
        params.put("captcha", captchaInput.getText().toString().trim());

        UserShopApi.updateShopMobile(params, new ResponseCallback(context){

            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getSuccess()) {
                    // Updates the cached user info and hands the new number back under the same
                    // "phone" key that start uses.
                    UserInfo.getInstance().setTelMobile(phoneInput.getText().toString());
                    Intent data = new Intent();
                    data.putExtra("phone", phoneInput.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    if (StringUtils.isNotEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
            }
        });
    }
}
