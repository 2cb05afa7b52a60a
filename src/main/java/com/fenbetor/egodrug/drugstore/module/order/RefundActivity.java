/*
 * Shows one refund request for a drugstore order and lets the shop agree to it or reject it. The
 * refund record either arrives serialized in the launching intent or is fetched by order id in
 * onResume, where order-level fees, status and phone are copied onto it. bindRefundInfo then fills
 * every view and picks which sections show from the refund status code. A pending request (code 1)
 * gets an editable amount and a countdown to the expected refund date, and a reload when it ends.
 * Agree and reject check their input, confirm in a dialog and post through submitAudit, whose
 * returned record is bound again; the timer is cancelled on destroy.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.widget.imagepreview.ImgPreviewActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderRefundInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 退款审核页
 */
public class RefundActivity extends BaseActivity {
    /**
     * Stays 0 when the screen is launched with a refund record, and onResume treats 0 as "no id to
     * load".
     */
    private long orderId;
    /**
     * Null until data is bound. onClick ignores every click while it is null, and the load and
     * audit callbacks replace it.
     */
    private OrderRefundInfo refundInfo;
    /**
     * At most one timer runs: startCountdown cancels the old one before it makes a new one, and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    private TextView statusText;
    private Button contactButton;
    private TextView refundedValueText;// 退款金额

    private TextView refundStatusText;
    private TextView refundNameText;
    private TextView refundReasonText;// 退款原因
    private TextView requestRemarkText;// 申请说明

    private TextView createTimeText;
    private TextView refundNoText;// 退款编号
    private LinearLayout imagesLayout;
    private ImageView image0View;
    private ImageView image1View;
    private ImageView image2View;

    private ImageView refundStatusImage;// 退款状态
    private LinearLayout refundedLayout;
    private TextView refundedMoneyText;// 已退款金额
    private ImageView refundedIndicateImage;
    private TextView refundedNoteText;// 备注
    private TextView refundedTimeText;// 操作时间

    private LinearLayout infoLayout;

    private TextView shopStatusText;// 商家状态 同意退款 拒绝退款
    private LinearLayout refundOptionLayout;
    private TextView totalDescriptText; // 订单总额
    private EditText refundValueEdit;// 退款金额
    private Button agreeButton;
    private EditText agreeNoteEdit;// 同意备注
    private EditText rejectReasonEdit;// 拒绝原因
    private Button rejectButton;
    private RelativeLayout bottomLayout;
    private TextView countdownText;// 倒计时

    /**
     * The extra key must match the one onCreate reads. Nothing is bound at once, and the record is
     * fetched in onResume.
     */
    public static void launchByOrderId(Context context, long orderId) {
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    /**
     * The record goes in as a Serializable extra and is bound in onCreate, so no request is made.
     * orderId stays 0.
     */
    public static void launchWithRefundInfo(Context context, OrderRefundInfo refundInfo) {
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra("refundInfo", refundInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        // A default of 0 marks a launch without an order id, so onResume skips the network load.
        orderId = getIntent().getLongExtra("orderId", 0);
        refundInfo = (OrderRefundInfo)getIntent().getSerializableExtra("refundInfo");
        initViews();

        // With no record in the intent, the views keep their layout defaults until the load in
        // onResume returns.
        if (refundInfo != null) {
            bindRefundInfo();
        }
    }

    /**
     * Must run before any bindRefundInfo call, because binding writes through these fields.
     */
    private void initViews() {
        setTitleText("退款详情");

        statusText = (TextView)findViewById(R.id.tv_status);
        contactButton = (Button)findViewById(R.id.bt_contact);
        refundedValueText = (TextView)findViewById(R.id.tv_refunded_value);

        refundStatusText = (TextView)findViewById(R.id.tv_refund_status);
        refundNameText = (TextView)findViewById(R.id.tv_refund_name);
        refundReasonText = (TextView)findViewById(R.id.tv_refund_reason);
        requestRemarkText = (TextView)findViewById(R.id.tv_refund_request_remark);

        createTimeText = (TextView)findViewById(R.id.tv_refund_create);
        refundNoText = (TextView)findViewById(R.id.tv_refund_no);
        imagesLayout = (LinearLayout)findViewById(R.id.ll_images);
        image0View = (ImageView)findViewById(R.id.iv_refund0);
        image1View = (ImageView)findViewById(R.id.iv_refund1);
        image2View = (ImageView)findViewById(R.id.iv_refund2);

        refundStatusImage = (ImageView)findViewById(R.id.iv_refund_status);
        refundedLayout = (LinearLayout)findViewById(R.id.ll_refunded);
        refundedMoneyText = (TextView)findViewById(R.id.tv_refunded_money);
        refundedIndicateImage = (ImageView)findViewById(R.id.iv_refunded_indicate);
        refundedNoteText = (TextView)findViewById(R.id.tv_refunded_note);
        refundedTimeText = (TextView)findViewById(R.id.tv_refunded_time);

        infoLayout = (LinearLayout)findViewById(R.id.ll_info);

        shopStatusText = (TextView)findViewById(R.id.tv_shop_status);
        refundOptionLayout = (LinearLayout)findViewById(R.id.ll_refund_option);
        totalDescriptText = (TextView)findViewById(R.id.tv_total_descript);
        refundValueEdit = (EditText)findViewById(R.id.et_refund_value);
        agreeButton = (Button)findViewById(R.id.bt_agree);
        agreeNoteEdit = (EditText)findViewById(R.id.et_agree_note);

        rejectReasonEdit = (EditText)findViewById(R.id.et_rejectreason);
        rejectButton = (Button)findViewById(R.id.bt_refund_reject);

        bottomLayout = (RelativeLayout)findViewById(R.id.rl_bottom);
        countdownText = (TextView)findViewById(R.id.tv_refund_time);

        // All three buttons go to this activity's onClick, which switches on the view id.
        contactButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    /**
     * Can run more than once (at launch, after a load, after an audit), so each status branch sets
     * the visibility of the sections it uses. Codes outside 1 to 7 fill only the common header and
     * detail rows.
     */
    private void bindRefundInfo() {
        statusText.setText(refundInfo.getRefundStatusName());

        // For order status above 1 the delivery fee is taken off. For example, total 30.00 and
        // delivery 5.00 give ¥25.00 at status 2 and ¥30.00 at status 1.
        float refundMoney = refundInfo.getOrderTotalFee();
        if (refundInfo.getOrderStatus() > 1) {
            refundMoney -= refundInfo.getDeliveryFee();
        }
        refundedValueText.setText(String.format("¥%.02f", refundMoney));

        if (StringUtils.isNotEmpty(refundInfo.getOrderStatusName())) {
            refundStatusText.setText("订单状态：" + refundInfo.getOrderStatusName());
        } else {
            refundStatusText.setText("订单状态：");
        }
        
        refundNameText.setText("退款商品：" + refundInfo.getRefundGoodsName());
        refundReasonText.setText("退款原因：" + refundInfo.getRefundReasonName());
        if (StringUtils.isNotEmpty(refundInfo.getRefundApplyDesc())) {
            requestRemarkText.setText("退款说明：" + refundInfo.getRefundApplyDesc());
            requestRemarkText.setVisibility(View.VISIBLE);
        } else {
            requestRemarkText.setVisibility(View.GONE);
        }

        // 时间格式化器
        final SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // Shop operation dates come as 14-digit yyyyMMddHHmmss strings and are shown as yyyy-MM-dd
        // HH:mm, so the seconds are dropped.
        final SimpleDateFormat outputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The apply time is shown as its raw string, unformatted. Code 7 takes the creation date,
        // and every other code takes the user's apply date.
        if (refundInfo.getRefundStatusCode() == 7) {
            createTimeText.setText("申请时间：" + refundInfo.getCreateDate());
        } else {
            createTimeText.setText("申请时间：" + refundInfo.getUserRefundApplyDate());
        }

        refundNoText.setText("退款编号：" + refundInfo.getRefundNo());
        if (StringUtils.isNotEmpty(refundInfo.getCertificateImages())) {
            image0View.setVisibility(View.VISIBLE);
            image1View.setVisibility(View.GONE);
            image2View.setVisibility(View.GONE);

            // Paths are split on ';' and only the first three are shown. For "a.jpg;b.jpg", views
            // 0 and 1 become visible and view 2 stays gone. Each click listener captures its own
            // path for the full-size preview.
            String[] imgs = refundInfo.getCertificateImages().split(";");
            for (int i = 0; i < imgs.length; ++i) {
                final String imagePath = imgs[i];

                if (i == 0) {
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(image0View);
                    image0View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImgPreviewActivity.start(context, imagePath);
                        }
                    });
                } else if (i == 1) {
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(image1View);
                    image1View.setVisibility(View.VISIBLE);
                    image1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImgPreviewActivity.start(context, imagePath);
                        }
                    });
                } else if (i == 2) {
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(image2View);
                    image2View.setVisibility(View.VISIBLE);
                    image2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImgPreviewActivity.start(context, imagePath);
                        }
                    });
                }
            }
        } else {
            // With no certificate images, the whole image row is hidden rather than showing empty
            // placeholders.
            imagesLayout.setVisibility(View.GONE);
        }

        // Code 1 is the only state that shows the editable agree/reject options and the countdown.
        if (refundInfo.getRefundStatusCode() == 1) {
            refundOptionLayout.setVisibility(View.VISIBLE);

            // For example, a total of 30.00 with 5.00 delivery shows "订单总额：¥30.00，含配送费：¥5.00".
            totalDescriptText.setText(String.format("订单总额：¥%.02f，含配送费：¥%.02f", refundInfo.getOrderTotalFee(), refundInfo.getDeliveryFee()));
            // The amount box is prefilled with the computed refund, such as "25.00", and the
            // cursor is put at its end.
            refundValueEdit.setText(String.format("%.02f", refundMoney));
            refundValueEdit.setSelection(refundValueEdit.getText().length());

            // The countdown starts only when an apply date exists, but its end time is read from
            // the expected refund date.
            if (StringUtils.isNotEmpty(refundInfo.getUserRefundApplyDate())) {
                startCountdown();
            }
        } else if (refundInfo.getRefundStatusCode() == 2 || refundInfo.getRefundStatusCode() == 5
                || refundInfo.getRefundStatusCode() == 7){
            shopStatusText.setText("同意退款");
            refundOptionLayout.setVisibility(View.GONE);
            refundedLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            // Code 7 shares this branch but hides the refunded-amount section again right after it
            // is shown.
            if(refundInfo.getRefundStatusCode()==7){
                refundedLayout.setVisibility(View.GONE);
            }
            if (refundInfo.getRefundStatusCode() == 5) {
                refundStatusImage.setVisibility(View.VISIBLE);
                refundStatusImage.setImageResource(R.drawable.refund_successful);
            } else {
                refundStatusImage.setVisibility(View.INVISIBLE);
            }
            // Shows the amount the record says was refunded, not the amount computed above.
            refundedMoneyText.setText(String.format("¥%.02f", refundInfo.getRefundMoney()));
            if (StringUtils.isNotEmpty(refundInfo.getRefundApplyDesc())) {
                refundedNoteText.setText("备注说明：" + refundInfo.getRefundApplyDesc());
                refundedNoteText.setVisibility(View.VISIBLE);
            } else {
                refundedNoteText.setVisibility(View.GONE);
            }

            // If the date fails to parse, the exception is printed and the time view keeps its
            // previous text.
            if (StringUtils.isEmpty(refundInfo.getShopOpDate())) {
                refundedTimeText.setVisibility(View.GONE);
            } else {
                try {
                    Date inputDate = inputFormatter.parse(refundInfo.getShopOpDate());
                    String outDateString = outputFormatter.format(inputDate);
                    refundedTimeText.setText("回复时间：" + outDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (refundInfo.getRefundStatusCode() == 3 || refundInfo.getRefundStatusCode() == 4
                || refundInfo.getRefundStatusCode() == 6) {
            // Code 6 shows the agree label but still gets the failure icon and hides the success
            // row below.
            if (refundInfo.getRefundStatusCode() == 6) {
                shopStatusText.setText("同意退款");
            } else {
                shopStatusText.setText("拒绝退款");
            }

            refundOptionLayout.setVisibility(View.GONE);

            refundedLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);

            refundStatusImage.setVisibility(View.VISIBLE);
            refundStatusImage.setImageResource(R.drawable.refund_fail);
            // Looked up directly, not through a field, because only this branch touches it.
            findViewById(R.id.ll_refund_success).setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(refundInfo.getShopRefuseReason())) {

                refundedNoteText.setText("药店回复：" + refundInfo.getShopRefuseReason());
                refundedNoteText.setVisibility(View.VISIBLE);
            } else {
                refundedNoteText.setVisibility(View.GONE);
            }

            refundedIndicateImage.setVisibility(View.INVISIBLE);
            if (StringUtils.isNotEmpty(refundInfo.getShopOpDate())) {
                try {
                    Date inputDate = inputFormatter.parse(refundInfo.getShopOpDate());
                    String outDateString = outputFormatter.format(inputDate);
                    refundedTimeText.setText("回复时间：" + outDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no operation date, the label is still shown with an empty value, unlike the
                // agree branch, which hides it.
                refundedTimeText.setText("回复时间：");
            }

            // Only this branch hides the info section.
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the code-1 branch of bindRefundInfo. If the end time has passed or fails to
     * parse, no timer starts and the countdown text is left as it was.
     */
    private void startCountdown() {
        if(refundInfo.getOrderStatus() == 2) {

        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date endDate = sdf.parse(refundInfo.getExpectRefundDate());
            // Milliseconds left until the expected refund date, measured from the device clock.
            long howlong = endDate.getTime() - new Date().getTime();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            if (howlong > 0) {
                // Ticks every second, but the text shows only minutes. When the timer finishes,
                // the detail is reloaded so the screen picks up the status change.
                countDownTimer = new CountDownTimer(howlong, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Example: 90061000 ms left is 90061 s, which gives 1 day, (90061 % 86400)
                        // / 3600 = 1 hour and (90061 % 3600) / 60 = 1 minute, shown as
                        // "01天01时01分…". Seconds are dropped.
                        long monanySec = millisUntilFinished / 1000;
                        long days = monanySec / (60 * 60 * 24);
                        long hours = (monanySec % (60 * 60 * 24)) / 3600;
                        long minutes = (monanySec % 3600) / 60;

                        if (days > 0) {
                            countdownText.setText(String.format("%02d天%02d时%02d分，超时平台将自动退款给用户", days, hours, minutes));
                        } else {
                            countdownText.setText(String.format("%02d时%02d分，超时平台将自动退款给用户", hours, minutes));
                        }
                    }

                    @Override
                    public void onFinish() {
                        loadRefundDetail();
                    }
                };
                countDownTimer.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a pending tick or finish from updating views or reloading after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a load that returns a refund, refundInfo is set and later resumes do not fetch
        // again. If the order has no refund, it stays null and each resume tries again.
        if (refundInfo == null && orderId > 0) {
            loadRefundDetail();
        }
    }

    /**
     * Fetches the whole order for the current drugstore and order id, then takes the refund record
     * out of it.
     */
    private void loadRefundDetail() {
        Map<String, Object> params = new HashMap<>();
        // 药店详情id
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        // 订单id
        params.put("orderId", orderId);

        OrderApi.getOrderInfo(params, new com.fenbetor.android.volley.ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    OrderInfo detail = (OrderInfo)response.getEntity();
                    // The refund record lacks order-level fields that bindRefundInfo and onClick
                    // read, so they are copied from the order first: total and delivery fee for
                    // the amounts, order status for the fee deduction, and consignee phone for the
                    // call dialog.
                    refundInfo = detail.getOrderRefund();
                    if (refundInfo != null) {
                        refundInfo.setOrderTotalFee(detail.getTotalFee());
                        refundInfo.setDeliveryFee(detail.getDeliveryFee());
                        refundInfo.setOrderStatus(detail.getStatus());
                        refundInfo.setOrderStatusName(detail.getStatusName());
                        refundInfo.setUserPhoneNumber(detail.getConsigneePhone());
                        bindRefundInfo();
                    }
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * True whenever Float.parseFloat accepts the text. Range checks are done by the caller.
     */
    private static boolean isValidAmount(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * isPass is 1 for agree and 0 for reject. Agree sends the typed amount and an optional remark,
     * and reject sends the reason, which onClick has checked is non-empty.
     */
    private void submitAudit(Boolean isAggree) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderRefundId", refundInfo.getOrderRefundId());
        params.put("orderId", refundInfo.getOrderId());
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());

        if (isAggree) {
            params.put("isPass", 1);
            // Sent as the raw typed string, so "25" is posted as "25", not reformatted to two
            // decimals.
            params.put("refundMoney", refundValueEdit.getText().toString());

            // The remark is added only when something was typed, so an empty note sends no
            // shopRemark key.
            if (agreeNoteEdit.getText().toString().length() > 0) {
                params.put("shopRemark", agreeNoteEdit.getText().toString());
            }
        } else {
            params.put("isPass", 0);
            params.put("shopRefuseReason", rejectReasonEdit.getText().toString());
        }

        OrderApi.refundOrder(params, new com.fenbetor.android.volley.ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // The returned record replaces the current one, and rebinding moves the screen
                    // out of the pending layout according to its new status code.
                    refundInfo = (OrderRefundInfo) response.getEntity();
                    bindRefundInfo();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    showMessage(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every branch below reads refundInfo, so clicks made before any data is bound do nothing.
        if (refundInfo == null) {
            return;
        }
        AlertView alert;
        switch (v.getId()) {
            case R.id.bt_contact:
                // "呼叫" is the first other-button, so it arrives as position 0. ACTION_CALL dials
                // directly, which on Android needs the CALL_PHONE permission.
                new AlertView("拨打电话", refundInfo.getUserPhoneNumber(), "取消", new String[]{"呼叫"}, null, context,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + refundInfo.getUserPhoneNumber()));
                            startActivity(intent);
                        }
                    }
                }).show();
                break;
            case R.id.bt_agree:
                // An empty entry or one that Float.parseFloat rejects both give the same "enter an
                // amount" prompt.
                if (refundValueEdit.getText().toString().length() < 1
                        || !isValidAmount(refundValueEdit.getText().toString())) {
                    showMessage("请输入退款金额");
                } else if (Float.parseFloat(refundValueEdit.getText().toString()) > refundInfo.getOrderTotalFee()) {
                    showMessage("最高不超过订单总额");
                } else {
                    // The only button, "同意", is position 0. Cancel does nothing, so a submit
                    // happens only after this confirmation.
                    alert = new AlertView("同意退款", null, "取消", null, new String[]{"同意"}, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position){
                            if (position == 0) {
                                submitAudit(true);
                            }
                        }
                    });
                    alert.show();
                }
                break;
            case R.id.bt_refund_reject:
                // Only emptiness is checked, so a reason of spaces only passes.
                if (rejectReasonEdit.getText().toString().length() < 1) {
                    showMessage("请输入拒绝理由");
                } else {
                    alert = new AlertView("拒绝退款", null, "取消", null, new String[]{"拒绝"}, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position){
                            if (position == 0) {
                                submitAudit(false);
                            }
                        }
                    });
                    alert.show();
                }
                break;
        }
    }
}
