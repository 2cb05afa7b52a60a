/*
 * Lets the user change their password using three fields: old, new and confirmation. One
 * TextWatcher raises the button's alpha once every field holds 6 to 20 characters. A click goes
 * through onClick to updatePassword, which runs checkInputs and then sends the MD5 hashes of the
 * old and new passwords to UserShopApi.updatePassword. On success the new password is saved
 * through UserManager and the screen closes. On failure any server message is shown.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity {
    private Button updateButton;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword_layout);
        setTitleText(R.string.updatepassword);
        initViews();
    }


    /**
     * 初始化控件
     */
    private void initViews(){
        updateButton = (Button) findViewById(R.id.bt_update_password);
        // Passing this means the base activity acts as the click listener, so the click reaches
        // the onClick override below.
        updateButton.setOnClickListener(this);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirmpassword);
        // One watcher on all three fields, so an edit to any of them re-evaluates the length rule.
        oldPasswordEdit.addTextChangedListener(passwordWatcher);
        newPasswordEdit.addTextChangedListener(passwordWatcher);
        confirmPasswordEdit.addTextChangedListener(passwordWatcher);
    }
    TextWatcher passwordWatcher =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each length must be within 6 to 20 inclusive; for example lengths 6, 8 and 20 set
            // the alpha to 1. Alpha is only ever raised here and clicks are never blocked, so
            // checkInputs is the real gate.
            if (oldPasswordEdit.getText().toString().length() >= 6 && oldPasswordEdit.getText().toString().length() <= 20
                    && newPasswordEdit.getText().toString().length() >= 6 && newPasswordEdit.getText().toString().length() <= 20
                    && confirmPasswordEdit.getText().toString().length() >= 6 && confirmPasswordEdit.getText().toString().length() <= 20
                    ) {
                updateButton.setAlpha(1f);
            }
        }
    };
    /**
     * 密码输入验证
     */
    private Boolean checkInputs(){
        // Checks run in order: old empty, new empty, confirmation empty, mismatch, new length. The
        // first failure toasts and returns false. With new and confirmation both "12345", the
        // mismatch check passes and the length check fails because 5 < 6.
        if(StringUtils.isEmpty(oldPasswordEdit.getText().toString())){
            showToastRes(R.string.oldpasswordhint);
            return false;
        }
        if(StringUtils.isEmpty(newPasswordEdit.getText().toString())){
            showToastRes(R.string.newpasswordhint);
            return false;
        }
        if(StringUtils.isEmpty(confirmPasswordEdit.getText().toString())){
            showToastRes(R.string.reg_repeatpwd_hint);
            return false;
        }
        if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            showToast("两次密码不一致");
            return false;
        }
        if (newPasswordEdit.getText().toString().length() < 6 || newPasswordEdit.getText().toString().length() > 20) {
            // The message is the hint resource text with a literal suffix appended.
            showToast(getResString(R.string.reg_pwd_hint) + "的密码");
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        // Base handling runs first, then this screen's own button is dispatched.
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_update_password:
                updatePassword();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void updatePassword(){
        if(checkInputs()){
            // Both values are trimmed before hashing, while checkInputs measures untrimmed text.
            // So "abcdef " passes with length 7 but "abcdef" is hashed.
            String oldpassword= Md5Util.md5(oldPasswordEdit.getText().toString().trim());
            String newPassword = Md5Util.md5(newPasswordEdit.getText().toString().trim());
            Map<String,Object> map = new HashMap<>();
            map.put("password",oldpassword);
            map.put("newPassword",newPassword);
            // The confirmation is sent as the new hash itself, since equality was already checked
            // locally.
            map.put("confirmPassword",newPassword);
            UserShopApi.updatePassword(map, new ResponseCallback(UpdatePasswordActivity.this) {
                @Override
                public void onResult(ResponseEntity response) {
                    // This endpoint's result is read from getSuccess() and getMessage(), not from
                    // a return code.
                    if (response.getSuccess()){
                        // Saves the field's untrimmed plain text, not the hash that was sent.
                        UserManager.getInstance(UpdatePasswordActivity.this.context).savePassword(newPasswordEdit.getText().toString());
                        UpdatePasswordActivity.this.finish();
                    }else {
                        // With an empty server message nothing is shown and the screen stays open.
                        if (StringUtils.isNotEmpty(response.getMessage())) {
                            UpdatePasswordActivity.this.showToast(response.getMessage());
                        }
                    }
                }
            });
        }
    }
}
