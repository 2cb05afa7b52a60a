/*
 * Asks for a password twice and, in reset mode, sends the phone, the MD5 hash of the new password
 * and the verification code to UserShopApi.forgetPassword. The reset flag read in onCreate picks
 * the title and button text. The shared responseCallback shows a success toast, marks the user
 * logged in and finishes. That flag is what makes RegisterGetCodeActivity close itself when it
 * resumes.
 */
package com.fenbetor.egodrug.drugstore.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;

public class RegisterSetPwdActivity extends BaseActivity {

    /**
     * Holds the same string as RegisterGetCodeActivity.resetPwdKey, so the flag forwarded from
     * there is read here.
     */
    public static String resetPwdKey = "is_resetpwd_key";

    private EditText passwordEdit;
    private EditText confirmEdit;
    private Button completeButton;

    private boolean resetPwd = false;
    private String phone;
    private String validCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_setpwd);

        completeButton = (Button) findViewById(R.id.complete_setpwd_btn);
        passwordEdit = (EditText) findViewById(R.id.password1);
        confirmEdit = (EditText) findViewById(R.id.password2);

        resetPwd = this.getIntent().getBooleanExtra(resetPwdKey, false);
        // The extras bundle must be present. Both keys match those RegisterGetCodeActivity puts
        // into its intent.
        phone = this.getIntent().getExtras().getString("phone_value_key");
        validCode = this.getIntent().getExtras().getString(RegisterGetCodeActivity.validCodeKey);

        // The flag picks the texts; in registration mode the title and the button share one
        // string.
        if (resetPwd) {
            setTitleText(R.string.reset_pwd_title_level);
            completeButton.setText(R.string.reset_pwd_complete_level);
        } else {
            setTitleText(R.string.reg_setpwd_title_level);
            completeButton.setText(R.string.reg_setpwd_title_level);
        }
    }

    public void registerOnclick(View view) {
        // Equality is checked on untrimmed text, while the value sent is trimmed. So " abc" typed
        // twice passes and "abc" is hashed, but "abc " and "abc" do not match.
        if (passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
            if (resetPwd) {//忘记密码

                // The new password is trimmed and then MD5-hashed by Md5Util. The phone and the
                // code are appended as plain strings.
                String param = "&phoneNumber=" + phone
                        + "&newPassword=" + com.fenbetor.egodrug.drugstore.utils.Md5Util.md5(passwordEdit.getText().toString().trim())
                        + "&validCode=" + validCode;
                UserShopApi.forgetPassword(param, responseCallback);

            } else {//注册
                String param = "&phoneNumber=" + phone
                        + "&password=" + passwordEdit.getText().toString().trim()
                        + "&validCode=" + validCode;

            }
        } else {
            showToastRes(R.string.password_inconsistency_level);
        }

    }

    /**
     * A return code of 1 means success; the toast text depends on resetPwd. Any other code shows
     * the server's message and leaves the screen open.
     */
    private ResponseCallback responseCallback = new ResponseCallback(RegisterSetPwdActivity.this) {
        @Override
        public void onResult(ResponseEntity response) {
            if(response.getReturnCode() == 1){
                if(resetPwd){
                    RegisterSetPwdActivity.this.showToastRes(R.string.edit_success_level);
                }else{
                    RegisterSetPwdActivity.this.showToastRes(R.string.register_success_level);
                }
                UserManager.getInstance(RegisterSetPwdActivity.this).setLoggedIn(true);
                RegisterSetPwdActivity.this.finish();
            }else{
                RegisterSetPwdActivity.this.showToast(response.getReturnMsg());
            }
        }
    };
}
