/*
 * Shows the signed-in user's nickname, account, member type and bound phone, and opens the
 * password or phone screens. The info is read again from UserInfo in onResume, so returning from
 * those screens shows current values. An empty AppConfig.token counts as logged out and blocks
 * both actions with a hint. Binding a new phone uses bindRequestCode, and its result is shown
 * directly in onActivityResult.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.user.BindPhoneNumberAcitivity;
import com.fenbetor.egodrug.drugstore.module.user.PhoneNumberActivity;
import com.fenbetor.egodrug.drugstore.module.user.UpdatePasswordActivity;

/**
 * 账号设置
 */
public class AccountActivity extends BaseActivity{


    private TextView nicknameText;  //昵称
    /**
     * 已经登录的账号名称
     */
    private TextView loginAccountText;
    /**
     * 会员类型名称
     */
    private TextView memberTypeText;

    /**
     * 绑定的手机号
     */
    private TextView bindPhoneText;

    /**
     * Request code for the bind-phone screen; onActivityResult accepts only results that carry
     * this same code.
     */
    private int bindRequestCode = 1002;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.account_layout_activity);
        setTitleText(R.string.account_setting);

        bindViews();
        bindClickListeners();
    }

    private void bindViews(){

        nicknameText = (TextView)findViewById(R.id.tv_truename);
        loginAccountText = (TextView)findViewById(R.id.tv_logined_account);
        memberTypeText = (TextView)findViewById(R.id.tv_menbertype);
        bindPhoneText = (TextView)findViewById(R.id.tv_bind_phone);
    }

    private void bindClickListeners(){

        findViewById(R.id.rl_bind).setOnClickListener(this);
        findViewById(R.id.relativeLayout_updatepassword).setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Refreshing here rather than in onCreate picks up changes made in the child screens.
        refreshAccountInfo();
    }
    /**
     * 刷新用户账号信息
     */
    private void refreshAccountInfo(){
        //显示登录的信息
        if(StringUtils.isEmpty(AppConfig.token)){
            // When logged out only the account line is set; the other fields keep the layout's
            // text or whatever they last showed.
            loginAccountText.setText("未登录");
        }else{
            UserInfo userInfo = UserInfo.getInstance();
            nicknameText.setText(userInfo.getNickname());
            loginAccountText.setText(userInfo.getUsername());
            // The member type label is padded with a space on each side.
            memberTypeText.setText(" " + userInfo.getUserTypeName() + " ");
            if(StringUtils.isNotEmpty(userInfo.getTelMobile())){
                bindPhoneText.setText(userInfo.getTelMobile());
            }else{
                bindPhoneText.setText("未绑定");
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.relativeLayout_updatepassword:

                if(StringUtils.isNotEmpty(AppConfig.token)){
                    startActivity(new Intent(context, UpdatePasswordActivity.class));
                }else{
                    this.showToast(R.string.please_login_hint);
                }

                break;
            case R.id.rl_bind: {
                if(StringUtils.isNotEmpty(AppConfig.token)){

                    // A bound phone opens the phone details; with none, the bind screen starts
                    // with an empty number and reports back through onActivityResult.
                    String phone = UserInfo.getInstance().getTelMobile();
                    if( StringUtils.isNotEmpty(phone) ){
                        PhoneNumberActivity.start(context,phone);
                    }else{
                        BindPhoneNumberAcitivity.start(context,"",bindRequestCode);
                    }
                }else{
                    this.showToast(R.string.please_login_hint);
                }
            }break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode == Activity.RESULT_OK && requestCode == bindRequestCode ){

            // The bind screen returns the new number in the phone extra, and it is shown straight
            // from that extra.
            String mPhone = data.getStringExtra("phone");
            bindPhoneText.setText(mPhone);
        }
    }
}
