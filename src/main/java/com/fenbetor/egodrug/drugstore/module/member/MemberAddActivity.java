/*
 * Registers a member for the logged-in user's drugstore from a phone number and an optional name.
 * The confirm button stays disabled until the phone field has text. On tap the number is validated
 * and then sent with MemberApi.saveMember. A created member posts a MEMBER_CREATE event and opens
 * the member info screen; a reply that carries an existing member instead offers to open that
 * member in a dialog, which the back key closes first.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MemberApi;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.MemberModel;
import com.fenbetor.egodrug.drugstore.module.address.ShopChooseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加会员
 */
public class MemberAddActivity extends BaseActivity {

    private RoundTextView confirmButton;//确定按钮
    private EditText phoneEdit, nameEdit;
    private long drugstoreInfoId;
    /**
     * Kept in a field so that onKeyDown and the dialog's item listener can dismiss the
     * existing-member dialog.
     */
    private AlertView alertView;

    public static void start(Context context){
        Intent intent = new Intent(context, MemberAddActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_member_add);
        initViews();
        bindListeners();
        loadDrugstoreInfo();
    }

    private void initViews(){
        setTitleText("添加会员");

        confirmButton = (RoundTextView) findViewById(R.id.tv_confirm);
        // Starts disabled at half opacity; updateConfirmState enables it once the phone field has
        // text.
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.5f);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        nameEdit = (EditText) findViewById(R.id.et_name);
    }

    private void bindListeners(){
        confirmButton.setOnClickListener(clickListener);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState();
            }
        };

        // Only the phone field is watched, so the name may stay empty and submitting is still
        // allowed.
        phoneEdit.addTextChangedListener(textWatcher);
    }

    private void loadDrugstoreInfo(){
        // Read from the UserInfo singleton once at creation; submit sends it as
        // sourceDrugstoreInfoId.
        drugstoreInfoId = UserInfo.getInstance().getDrugstoreInfo().getDrugstoreInfoId();
    }

    /**
     * Enabling needs only non-empty text; the length and format checks are left to validatePhone
     * on tap.
     */
    private void updateConfirmState(){
        String phoneNum = phoneEdit.getText().toString();
        if(StringUtils.isEmpty(phoneNum)){
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.5f);
        }else {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1.0f);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_shop_name:
                    //选择药店
                    ShopChooseActivity.start(context, 1005);
                    break;
                case R.id.tv_confirm:
                    //添加
                    if(!validatePhone())
                        return;
                    // Reached only after validatePhone passes; a failed check has already shown
                    // its message and returned.
                    submit();
                    break;
            }
        }
    };

    private boolean validatePhone(){
        boolean passed = false;
        String phoneNum = phoneEdit.getText().toString();
        // Fails on empty text, on any length other than 11, or on a number that
        // StringUtils.isPhoneNumber rejects; the message is shown and focus moves back to the
        // field for correction.
        if(StringUtils.isEmpty(phoneNum) || phoneNum.length()!=11 || !StringUtils.isPhoneNumber(phoneNum)){
            showMessage("请填写11位手机号码");
            phoneEdit.requestFocus();
        }else {
            passed = true;
        }
        return passed;
    }

    private void submit(){
        // Holds the three request fields; the name is sent even when it is empty.
        Map map = new HashMap();
        map.put("sourceDrugstoreInfoId", drugstoreInfoId);
        map.put("phoneNumber", phoneEdit.getText().toString());
        map.put("name", nameEdit.getText().toString());
        MemberApi.saveMember(map, new ResponseCallback(this){
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                // A success reply navigates only when the entity is a member with an id above 0;
                // the MEMBER_CREATE event is posted before the member screen opens and this one
                // finishes.
                if(responseEntity.getSuccess()){
                    MemberModel memberModel = (MemberModel)responseEntity.getEntity();
                    if(memberModel != null && memberModel.getShopMemberId() > 0){
                        EventMessage message = new EventMessage();
                        message.setEventType("MEMBER_CREATE");
                        EventBus.getDefault().post(message);

                        MemberInfoSimpleActivity.start(MemberAddActivity.this,
                                memberModel.getShopMemberId(), memberModel.getDrugstoreInfoId());
                        finish();
                    }
                }else {
                    // On failure an empty message gets the generic text; otherwise the data field
                    // is read as a member, and only one with an id above 0 opens the dialog, while
                    // any other case shows the server message.
                    if(StringUtils.isEmpty(responseEntity.getMessage())){
                        showMessage("添加会员失败");
                    }else {
                        //会员已存在
                        MemberModel memberModel = (MemberModel)responseEntity.getData();
                        if(memberModel != null && memberModel.getShopMemberId()>0){
                            showExistingMember(memberModel);
                        }else {
                            showMessage(responseEntity.getMessage());
                        }
                    }
                }
            }
        });
    }

    private void showExistingMember(final MemberModel memberModel){
        String phoneNum = phoneEdit.getText().toString();
        String message = phoneNum + "该会员已存在，\n是否前往查看会员信息？";
        alertView = new AlertView(
                null, message, "取消", new String[]{"确定"},
                null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        alertView.dismiss();
                        // Position 0 opens the existing member and finishes this screen; any other
                        // position only closes the dialog.
                        if(position == 0) {
                            MemberInfoSimpleActivity.start(MemberAddActivity.this,
                                    memberModel.getShopMemberId(), memberModel.getDrugstoreInfoId());
                            finish();
                        }
                    }
                });
        alertView.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        // Back with the dialog open only closes the dialog and consumes the event; in every other
        // case the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(alertView!=null && alertView.isShowing()){
                alertView.dismiss();
                onKeyDown = true;
            }
        }
        if(!onKeyDown){
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }
}
