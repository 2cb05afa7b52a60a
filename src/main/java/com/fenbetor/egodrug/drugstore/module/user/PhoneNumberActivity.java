/*
 * Shows the account's bound phone number, masked, and opens BindPhoneNumberAcitivity to rebind it.
 * The number arrives in the "phone" extra set by start and is kept in the phone field, which
 * showPhone reads on every refresh. When the rebind screen returns RESULT_OK with a "phone" extra,
 * that value replaces the field and the label is redrawn.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

/**
 * 账号绑定的手机号，及改绑另一个号码的入口（BindPhoneNumberAcitivity）。
 */
public class PhoneNumberActivity extends BaseActivity {

    /**
     * Request code given to BindPhoneNumberAcitivity.start; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int REBIND_REQUEST = 1002;

    private String phone;
    private TextView phoneText;

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, PhoneNumberActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        setTitleText("绑定手机");
        // May be null when the caller sent no extra; showPhone treats null as an empty string.
        phone = getIntent().getStringExtra("phone");
        phoneText = (TextView) findViewById(R.id.tv_bound_phone);
        showPhone();
        // The activity itself is the listener, so taps reach onClick below after BaseActivity's
        // own handling.
        findViewById(R.id.btn_change_phone).setOnClickListener(this);
    }

    private void showPhone() {
        String shown = phone == null ? "" : phone;
        // Only 11-character values are masked: "13812345678" becomes "138****5678", the first 3
        // characters, four stars, then everything from index 7 on. Any other length is shown as
        // is.
        if (shown.length() == 11) {
            shown = shown.substring(0, 3) + "****" + shown.substring(7);
        }
        phoneText.setText(String.format("已绑定手机号：%s", shown));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_change_phone) {
            BindPhoneNumberAcitivity.start(this, phone, REBIND_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled rebind or a result with no intent leaves the old number and shows no toast.
        if (requestCode == REBIND_REQUEST && resultCode == RESULT_OK && data != null) {
            phone = data.getStringExtra("phone");
            showPhone();
            showToast("手机号已更换");
        }
    }
}
