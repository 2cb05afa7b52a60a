/*
 * Collects feedback text and an optional phone number, submits them through MiscApi.saveFeedback,
 * and closes the screen once the server reports success.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MiscApi;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_feedback);
        setTitleText(R.string.feedback_title_level);

        contentEdit = (EditText)findViewById(R.id.feedback_value);
        phoneEdit = (EditText)findViewById(R.id.editText_phone);
    }

    /**
     * Overridden with an empty body, so the title bar's right-hand action does nothing on this
     * screen.
     */
    @Override
    public void topRightClick(View view) {
    }

    /**
     * Public with a single View parameter, which is the form an XML android:onClick handler needs.
     */
    public void feedbackOnClick(View v) {
        submitFeedback();
    }

    /**
     * 提交反馈内容
     */
    private void submitFeedback(){

        String content = contentEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        // Empty content stops the submit with a hint and sends nothing; the phone number is added
        // to the request only when it is filled in.
        if( StringUtils.isEmpty(content) ){

            showToast("请填写内容");
        }else{

            Map<String,Object> inMap = new HashMap<String,Object>();
            inMap.put("feedbackContent", content);
            if( StringUtils.isNotEmpty(phone) ){
                inMap.put("phoneNumber", phone);
            }

            MiscApi.saveFeedback(inMap, new ResponseCallback(context){

                @Override
                public void onResult(ResponseEntity response) {

                    if( response.getSuccess() ){

                        showToast("提交成功");
                        finish();
                    }else{
                        // On failure the server message is shown only if there is one; otherwise
                        // the screen stays open without a toast.
                        if( StringUtils.isNotEmpty(response.getMessage()) ){
                            showToast(response.getMessage());
                        }
                    }
                }
            });
        }
    }
}
