/*
 * Shows the handling screen for one self-service order and sends the user's choice to the server.
 * start() packs the order id, fee and handling type into the Intent, and onCreate reads them back
 * to set the title and bind views. Two option cards share one click listener, which highlights the
 * chosen card and shows only its option panel. Each submit button checks that its note field is
 * filled in, sends the request through SelfServiceApi, and closes the screen on success or toasts
 * the server message on failure.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;

import java.util.HashMap;
import java.util.Map;

public class SelfServiceAbnormalDealActivity extends BaseActivity {

    private long orderId;
    private float fee;

    // 异常处理类型,
    // 1、仅退款
    // 2、异常。
    private int errorHandleType;

    private RelativeLayout refundLayout;
    private TextView refundText;
    private TextView refundNoteText;

    private RelativeLayout noneedLayout;
    private TextView noneedText;
    private TextView noneedNoteText;

    private LinearLayout refundOptionLayout;
    private TextView refundValueText;
    private EditText refundNoteInput;
    private Button refundCancelButton;
    private Button refundSubmitButton;

    private LinearLayout noneedOptionLayout;
    private EditText suggestNoteInput;
    private Button cancelButton;
    private Button submitButton;

    /**
     * The extra keys written here must match the ones read in onCreate, or the values fall back to
     * their defaults.
     */
    public static void start(Context context, long orderId, float fee, int errorHandleType) {
        Intent intent = new Intent(context, SelfServiceAbnormalDealActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("fee", fee);
        intent.putExtra("errorHandleType", errorHandleType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_service_abnormal_deal);

        // If an extra is missing it reads as 0, and errorHandleType 0 falls into the non-1
        // branches, so it gets the "异常处理" title and the error-handle submit path.
        orderId = getIntent().getLongExtra("orderId", 0);
        fee = getIntent().getFloatExtra("fee", 0.0f);
        errorHandleType = getIntent().getIntExtra("errorHandleType", 0);

        if (errorHandleType == 1) {
            setHeaderTitle("退款处理");
        } else {
            setHeaderTitle("异常处理");
        }

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        refundLayout = (RelativeLayout)findViewById(R.id.ll_refund_type);
        refundText = (TextView)findViewById(R.id.tv_refund);
        refundNoteText = (TextView)findViewById(R.id.tv_refund_note);

        noneedLayout = (RelativeLayout)findViewById(R.id.ll_refund_noneed_type);
        noneedText = (TextView)findViewById(R.id.tv_refund_noneed);
        noneedNoteText = (TextView)findViewById(R.id.tv_refund_noneed_note);

        refundOptionLayout = (LinearLayout)findViewById(R.id.ll_refund_option);
        refundValueText = (TextView)findViewById(R.id.tv_refund_value);
        // The fee is shown with two decimals, for example 12.5 becomes ￥12.50.
        refundValueText.setText(String.format("￥%.2f", fee));
        refundNoteInput = (EditText)findViewById(R.id.et_refund_note);
        refundCancelButton = (Button)findViewById(R.id.btn_refund_cancel);
        refundSubmitButton = (Button)findViewById(R.id.bt_refund_submit);

        noneedOptionLayout = (LinearLayout)findViewById(R.id.ll_refund_noneed_option);
        suggestNoteInput = (EditText)findViewById(R.id.et_suggest_note);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        submitButton = (Button)findViewById(R.id.bt_submit);

        // For the refund-only type, note_view and button_view are set to GONE, so they also take
        // no layout space.
        if (errorHandleType == 1) {
            findViewById(R.id.note_view).setVisibility(View.GONE);
            findViewById(R.id.button_view).setVisibility(View.GONE);
        }
    }

    /**
     * All six clickable views share clickListener, which branches on the view id. That field is
     * set by its initializer when the activity is constructed, so it is non-null by the time this
     * runs after onCreate.
     */
    private void bindListeners() {
        refundLayout.setOnClickListener(clickListener);

        noneedLayout.setOnClickListener(clickListener);

        refundCancelButton.setOnClickListener(clickListener);
        refundSubmitButton.setOnClickListener(clickListener);

        cancelButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two card cases mirror each other: the chosen card gets the jadegreen border and
            // text, the other gets pinkishGreyFour, and only the chosen card's option panel stays
            // VISIBLE.
            switch (v.getId()) {
                case R.id.ll_refund_type:
                    refundLayout.setBackgroundResource(R.drawable.jadegreen_border_style);
                    refundText.setTextColor(getResources().getColor(R.color.jadegreen));
                    refundNoteText.setTextColor(getResources().getColor(R.color.jadegreen));

                    noneedLayout.setBackgroundResource(R.drawable.pinkishgreyfour_border_style);
                    noneedText.setTextColor(getResources().getColor(R.color.pinkishGreyFour));
                    noneedNoteText.setTextColor(getResources().getColor(R.color.pinkishGreyFour));

                    refundOptionLayout.setVisibility(View.VISIBLE);
                    noneedOptionLayout.setVisibility(View.GONE);
                    break;
                case R.id.ll_refund_noneed_type:
                    refundLayout.setBackgroundResource(R.drawable.pinkishgreyfour_border_style);
                    refundText.setTextColor(getResources().getColor(R.color.pinkishGreyFour));
                    refundNoteText.setTextColor(getResources().getColor(R.color.pinkishGreyFour));

                    noneedLayout.setBackgroundResource(R.drawable.jadegreen_border_style);
                    noneedText.setTextColor(getResources().getColor(R.color.jadegreen));
                    noneedNoteText.setTextColor(getResources().getColor(R.color.jadegreen));

                    refundOptionLayout.setVisibility(View.GONE);
                    noneedOptionLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_refund_cancel:
                case R.id.btn_cancel:
                    finish();
                    break;
                // The refund submit button depends on the type from the Intent: type 1 goes to the
                // plain refund endpoint, any other type is sent as error handling with type 1.
                // bt_submit always sends type 2.
                case R.id.bt_refund_submit:
                    if (errorHandleType == 1) {
                        submitRefund();
                    } else {
                        submitErrorHandle(1);
                    }
                    break;
                case R.id.bt_submit:
                    submitErrorHandle(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An empty refund reason shows a toast and returns before any request is built, so no call is
     * made.
     */
    private void submitRefund() {
        if (StringUtils.isEmpty(refundNoteInput.getText().toString())) {
            showToast("请输入退款原因");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // Because of the guard above, this check passes here and refundApplyDesc is put into every
        // request that is sent.
        if (StringUtils.isNotEmpty(refundNoteInput.getText().toString())) {
            params.put("refundApplyDesc", refundNoteInput.getText().toString());
        }

        // On success the screen finishes, and the detail screen reloads the order in its onResume.
        // A failure with an empty message shows nothing.
        SelfServiceApi.refundSelfServiceOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    finish();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name, so the value sent is the argument, not the
     * type from the Intent. Type 1 takes its remark from the refund note input, and any other
     * value takes it from the suggestion input.
     */
    private void submitErrorHandle(int errorHandleType) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("errorHandleType", errorHandleType);

        // The params map is already filled at this point, but an early return on an empty note
        // drops it without sending anything.
        if (errorHandleType == 1) {
            if (StringUtils.isEmpty(refundNoteInput.getText().toString())) {
                showToast("请输入退款原因");
                return;
            }
            params.put("errorHandleRemark", refundNoteInput.getText().toString());
        } else {
            if (StringUtils.isEmpty(suggestNoteInput.getText().toString())) {
                showToast("请输入异常处理意见");
                return;
            }
            params.put("errorHandleRemark", suggestNoteInput.getText().toString());
        }

        SelfServiceApi.handleOrderException(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    finish();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    showToast(response.getMessage());
                }
            }
        });

    }
}
