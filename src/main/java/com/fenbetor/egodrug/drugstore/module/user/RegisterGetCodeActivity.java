/*
 * Shows the phone number a verification code was sent to, compares the typed code with the
 * expected code passed in by the caller, and moves on to RegisterSetPwdActivity when they match.
 * onCreate reads the phone, the reset-password flag and the expected code from the intent, then
 * starts a 60-second countdown that locks the resend button. onResume closes this screen once the
 * user is marked logged in.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.egodrug.drugstore.R;

public class RegisterGetCodeActivity extends BaseActivity {

    /**
     * Key for the boolean extra that selects the reset-password flow; it holds the same string as
     * RegisterSetPwdActivity.resetPwdKey.
     */
    public static String resetPwdKey = "is_resetpwd_key";
    /**
     * Key for the expected code extra. The typed code is forwarded under this same key, and
     * RegisterSetPwdActivity reads it back through this constant.
     */
    public static String validCodeKey = "valide_code_key";

    private TextView phoneDescView;

    private boolean resetPwd = false;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button nextButton;
    private String phone;
    private String validCode;

    private ResendTimer countDownTimer;

    /**
     * Drives the resend button: every tick disables it and shows the whole seconds left, and
     * finishing re-enables it with the resend label.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.reg_resend_btn_level);
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division truncates, so 59,400 ms left shows as "59s".
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is used directly, so the starting intent must carry an extras bundle. The
        // phone key is a literal shared with RegisterSetPwdActivity.
        phone = this.getIntent().getExtras().getString("phone_value_key");
        resetPwd = this.getIntent().getBooleanExtra(resetPwdKey, false);
        validCode = this.getIntent().getExtras().getString(validCodeKey);
        setContentView(R.layout.activity_register_getcode);
        setTitleText(R.string.reg_getcode_title_level);

        phoneDescView = (TextView) findViewById(R.id.description_phone_value);
        phoneDescView.setText(getString(R.string.reg_send_hint_level, phone));


        getCodeButton = (Button) findViewById(R.id.get_code_btn);
        codeEdit = (EditText) findViewById(R.id.code_value);
        nextButton = (Button) findViewById(R.id.next_btn);

        // 60,000 ms total with 1,000 ms ticks. It is started as soon as the screen opens, so the
        // button is locked for the first minute.
        countDownTimer = new ResendTimer(60 * 1000, 1000);
        countDownTimer.start();

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (codeEdit.getText().length() > 0) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void registerOnclick(View view) {
        // Exact, case-sensitive match with no trimming. If the expected-code extra is null, equals
        // returns false and the error toast is shown.
        if (codeEdit.getText().toString().equals(validCode)) {
            Intent intent = new Intent(this, RegisterSetPwdActivity.class);
            intent.putExtra(RegisterSetPwdActivity.resetPwdKey, resetPwd);
            intent.putExtra("phone_value_key", phone);
            intent.putExtra(validCodeKey, codeEdit.getText().toString());
            startActivity(intent);
        } else {
            showToastRes(R.string.reg_code_error_hint_level);
        }
    }

    public void getCodeOnClick(View view) {
        // Calls start again, which begins a fresh 60-second countdown on the same timer.
        countDownTimer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once a later step sets the logged-in flag, coming back to this screen finishes it.
        if (UserManager.getInstance(this).isLoggedIn()) {
            finish();
        }
    }
}
