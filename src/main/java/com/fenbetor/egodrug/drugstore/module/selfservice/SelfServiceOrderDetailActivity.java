/*
 * Loads one self-service order by id and renders its goods, payment, shipment and refund details.
 * start() passes the order id. onResume calls loadOrderDetail every time the screen comes to the
 * front, so coming back from SelfServiceAbnormalDealActivity shows fresh data. A successful
 * response is stored in orderInfo, and then showOrderInfo derives colours, visibility and the
 * refund button label from the status codes. Tapping that button opens the handling screen, with
 * the type chosen from the button's current label.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.SelfServiceApi;
import com.fenbetor.egodrug.drugstore.model.SYJProduct;
import com.fenbetor.egodrug.drugstore.model.SelfServiceOrderInfo;

import java.util.HashMap;
import java.util.Map;

public class SelfServiceOrderDetailActivity extends BaseActivity {

    private TextView aisleNoText;
    private ImageView medicineImage;
    private TextView medicineNameText;
    private TextView goodNumberText;
    private TextView approvalNumberText;
    private TextView priceText;
    private TextView batchText;
    private TextView payStatusText;
    private LinearLayout shipLayout;
    private TextView deliveryStatusText;
    private LinearLayout refundStatusLayout;
    private TextView refundStatusText;
    private Button refundButton;
    private LinearLayout refundedLayout;
    private TextView refundedMoneyText;
    private LinearLayout dealInfoLayout;
    private TextView discountsText;
    private TextView payCountText;
    private TextView orderNoText;
    private TextView payMethodText;
    private TextView orderTimeText;
    private TextView deviceText;
    private TextView dealMethodText;
    private TextView refundReasonText;
    private TextView orderDealTimeText;
    private TextView refundFailText;

    /**
     * If the extra is missing, orderId is 0. orderInfo stays null until the first successful load.
     */
    private long orderId;
    private SelfServiceOrderInfo orderInfo;

    public static void start(Context context, long orderId){
        Intent intent = new Intent(context,SelfServiceOrderDetailActivity.class);
        intent.putExtra("orderId",orderId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfservice_orderdetail);
        setHeaderTitle("订单详情");

        orderId = getIntent().getLongExtra("orderId",0);

        bindViews();
        setListeners();
    }

    private void bindViews(){
        aisleNoText = (TextView)findViewById(R.id.tv_goodaisleNO);
        medicineImage = (ImageView)findViewById(R.id.iv_medicine);
        medicineNameText = (TextView)findViewById(R.id.tv_medicine_name);
        goodNumberText = (TextView)findViewById(R.id.tv_goodnumber);
        approvalNumberText = (TextView)findViewById(R.id.tv_approvalnumber);
        priceText = (TextView)findViewById(R.id.tv_price);
        batchText = (TextView)findViewById(R.id.tv_batch);
        payStatusText = (TextView)findViewById(R.id.tv_order_paystatus);
        shipLayout = (LinearLayout)findViewById(R.id.ll_ship);
        deliveryStatusText = (TextView)findViewById(R.id.tv_order_deliverystatus);
        refundStatusLayout = (LinearLayout)findViewById(R.id.ll_refund);
        refundStatusText = (TextView)findViewById(R.id.tv_order_refundstatus);
        refundButton = (Button)findViewById(R.id.bt_refund);
        refundedLayout = (LinearLayout)findViewById(R.id.rl_refundedlayout);
        refundedMoneyText = (TextView)findViewById(R.id.tv_refunded_money);
        dealInfoLayout = (LinearLayout)findViewById(R.id.ll_dealinfo);
        discountsText = (TextView) findViewById(R.id.tv_order_discounts);
        payCountText = (TextView) findViewById(R.id.tv_order_paycount);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        payMethodText = (TextView) findViewById(R.id.tv_paymethod);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        deviceText = (TextView) findViewById(R.id.tv_order_device);
        dealMethodText = (TextView) findViewById(R.id.tv_order_dealmethod);
        refundReasonText = (TextView) findViewById(R.id.tv_refundreson);
        orderDealTimeText = (TextView) findViewById(R.id.tv_order_dealtime);
        refundFailText = (TextView) findViewById(R.id.tv_refund_fail);
    }

    /**
     * Passing this sends button clicks to the onClick override below.
     */
    public void setListeners() {
        refundButton.setOnClickListener(this);
    }

    private void showOrderInfo() {
        if (orderInfo != null) {
            // index is the smallest i from 1 to 8 for which 8*i + positionCode > 64. For example,
            // positionCode 20 gives 68 at i=6, so index is 6, and positionCode 60 gives index 1.
            // With positionCode 0, the largest value is 64 at i=8, which is not greater than 64,
            // so index stays 0.
            int index = 0;
            int level = 0;
            for (int i = 1; i < 9; i++) {
                level = 8 * i + orderInfo.getPositionCode();
                if (level > 64) {
                    index = i;
                    break;
                }
            }
            // The aisle label is built as index + "层" + cabinet number + aisle code, for example
            // "6层" followed by both codes.
            String aisleNo = String.format("%d层%s%s", index, orderInfo.getCabinetNumber(), orderInfo.getGoodsAisleCode());
            aisleNoText.setText(aisleNo);

            SYJProduct medicine = orderInfo.getSyjProduct();

            // A non-empty URL is loaded with full disk caching and the default drug drawable as a
            // placeholder. Otherwise the default drawable is shown directly.
            if (StringUtils.isNotEmpty(medicine.getImgUrl())) {
                Glide.with(context).load(medicine.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(medicineImage);
            } else {
                Glide.with(context).load(R.drawable.drug_default).into(medicineImage);
            }
            // The name and the specification are joined with no separator between them.
            medicineNameText.setText(medicine.getProductName()+ medicine.getSpecification());
            if(StringUtils.isEmpty(medicine.getProductCode())) {
                goodNumberText.setText("商品编号：");
            } else {
                goodNumberText.setText("商品编号："+medicine.getProductCode());
            }
            approvalNumberText.setText("批准文号：" + medicine.getApprovalNumber());
            batchText.setText("产品批号：" + orderInfo.getBatchNumber());
            // Amounts use two decimals, for example 3.5 is shown as ¥3.50.
            priceText.setText(String.format("¥%.02f", orderInfo.getPrice()));
            payStatusText.setText(orderInfo.getStatusName());
            // Codes 0, 1 and 3 are jadegreen, 2 is tomatoThree, and 4 and 5 are greyishBrown. Any
            // other code leaves the text with its previous colour.
            if (orderInfo.getStatusCode() == 0) {
                payStatusText.setTextColor(context.getResources().getColor(R.color.jadegreen));
            } else if (orderInfo.getStatusCode() == 1) {
                payStatusText.setTextColor(context.getResources().getColor(R.color.jadegreen));
            } else if (orderInfo.getStatusCode() == 2) {
                payStatusText.setTextColor(context.getResources().getColor(R.color.tomatoThree));
            } else if (orderInfo.getStatusCode() == 3) {
                payStatusText.setTextColor(context.getResources().getColor(R.color.jadegreen));
            } else if (orderInfo.getStatusCode() == 4) {
                payStatusText.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            } else if (orderInfo.getStatusCode() == 5) {
                payStatusText.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            }

            // The shipment row is shown only when a shipment status name exists, and code 2 is
            // shown in tomatoThree. INVISIBLE keeps the row's space in the layout.
            if (StringUtils.isNotEmpty(orderInfo.getShipmentsStatusName())) {
                shipLayout.setVisibility(View.VISIBLE);
                if (orderInfo.getShipmentsStatusCode() == 2) {
                    deliveryStatusText.setTextColor(context.getResources().getColor(R.color.tomatoThree));
                } else {
                    deliveryStatusText.setTextColor(context.getResources().getColor(R.color.greyishBrown));
                }
                deliveryStatusText.setText(orderInfo.getShipmentsStatusName());
            } else {
                deliveryStatusText.setText("");
                shipLayout.setVisibility(View.INVISIBLE);
            }

            if (orderInfo.getRefundsStatusCode() == 2) {
                refundStatusText.setTextColor(context.getResources().getColor(R.color.tomatoThree));
            } else {
                refundStatusText.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            }
            refundStatusText.setText(orderInfo.getRefundsStatusName());
            // The refund status text is filled in, but its row is made INVISIBLE on every load.
            refundStatusLayout.setVisibility(View.INVISIBLE);
            discountsText.setText(String.format("¥%.02f", orderInfo.getDiscountFee()));
            payCountText.setText(String.format("¥%.02f", orderInfo.getFee()));
            orderNoText.setText(orderInfo.getOrderNo());
            // The payment method is chosen by the channel code prefix ALI_, WX_ or UP_. Any other
            // code, or an empty one, gives a blank label.
            if (StringUtils.isNotEmpty(orderInfo.getPaymentChannelCode())) {
                if (orderInfo.getPaymentChannelCode().startsWith("ALI_")) {
                    payMethodText.setText("支付宝支付");
                } else if (orderInfo.getPaymentChannelCode().startsWith("WX_")) {
                    payMethodText.setText("微信支付");
                }else if (orderInfo.getPaymentChannelCode().startsWith("UP_")) {
                    payMethodText.setText("银联支付");
                } else {
                    payMethodText.setText("");
                }
            } else {
                payMethodText.setText("");
            }

            orderTimeText.setText(orderInfo.getOrderDate());
            deviceText.setText(orderInfo.getDeviceName());

            // The processing block is a candidate in two cases: a paid order (status 1) that is
            // not shipped successfully (shipment status not 1) and has been handled (handle type
            // above 0), or a status-2 order with refund status 1. Refund status 2 hides it unless
            // the handle type is 2, and that can only happen in the first case.
            if ((orderInfo.getStatusCode() == 1 && orderInfo.getShipmentsStatusCode() != 1 && orderInfo.getErrorHandleType() > 0)
                    || (orderInfo.getStatusCode() == 2 && orderInfo.getRefundsStatusCode() == 1)) {
                if (!(orderInfo.getRefundsStatusCode() == 2 && orderInfo.getErrorHandleType() != 2)) {
                    refundedLayout.setVisibility(View.VISIBLE);
                    // Handle types 0 and 1 show the refund view, with the order fee as the
                    // refunded amount and the refund date and reason. Type 2 shows the no-refund
                    // view, with the handling date and remark. Any other type leaves the block
                    // visible with its old texts.
                    if (orderInfo.getErrorHandleType() <= 1) {
                        dealMethodText.setText("退款");

                        findViewById(R.id.rl_refunded).setVisibility(View.VISIBLE);
                        refundedMoneyText.setText(String.format("¥%.02f", orderInfo.getFee()));

                        ((TextView)findViewById(R.id.tv_dealremark)).setText("退款原因");
                        orderDealTimeText.setText(orderInfo.getRefundsDate());
                        refundReasonText.setText(orderInfo.getRefundApplyDesc());
                    } else if (orderInfo.getErrorHandleType() == 2) {
                        findViewById(R.id.rl_refunded).setVisibility(View.GONE);
                        dealMethodText.setText("无需退款");

                        ((TextView) findViewById(R.id.tv_dealremark)).setText("处理意见");
                        orderDealTimeText.setText(orderInfo.getErrorHandleDate());
                        refundReasonText.setText(orderInfo.getErrorHandleRemark());
                    }
                } else {
                    refundedLayout.setVisibility(View.GONE);
                }
            } else {
                refundedLayout.setVisibility(View.GONE);
            }
            // Since && binds tighter than ||, this reads as: handle type 2, OR (refund status 1,
            // or status 4 or 0) AND NOT (handle type 0, shipment status not 1, and status not 0, 4
            // or 5). Example: status 2, refund status 1, handle type 0, shipment 0 makes the NOT
            // part false, so the button stays visible.
            if(orderInfo.getErrorHandleType() == 2 || (orderInfo.getRefundsStatusCode() == 1 || orderInfo.getStatusCode() == 4 || orderInfo.getStatusCode() == 0)
                    && !(orderInfo.getErrorHandleType() == 0 && orderInfo.getShipmentsStatusCode() != 1
                    && orderInfo.getStatusCode() != 0 && orderInfo.getStatusCode() != 4 && orderInfo.getStatusCode() != 5)) {
                refundButton.setVisibility(View.GONE);
            } else {
                refundButton.setVisibility(View.VISIBLE);
                // Example: status 1, shipment 1, refund status 0 and handle type 0 fail every test
                // here, so the label is "退款处理".
                if (orderInfo.getRefundsStatusCode() == 1 || orderInfo.getErrorHandleType() == 2 || orderInfo.getShipmentsStatusCode() != 1) {
                    refundButton.setText("异常处理");
                } else {
                    refundButton.setText("退款处理");
                }
                // The refund-failed notice appears only when refund status is 2. INVISIBLE keeps
                // its space.
                if(orderInfo.getRefundsStatusCode() == 2) {
                    refundFailText.setVisibility(View.VISIBLE);
                } else {
                    refundFailText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_refund:
                // The handling type is taken from the button label: "退款处理" gives 1 and anything
                // else gives 2. So this string must match the label set in showOrderInfo exactly.
                SelfServiceAbnormalDealActivity.start(context, orderId, orderInfo.getFee(),
                        refundButton.getText().toString().equals("退款处理") ? 1 : 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The order is reloaded on every resume, not only on the first one, so changes made on the
        // handling screen appear here.
        loadOrderDetail();
    }

    private void loadOrderDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        SelfServiceApi.getSelfServiceOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    // The local variable hides the field. It is copied into the field first,
                    // because showOrderInfo reads the field. On a failure the previous orderInfo
                    // and views are kept as they were.
                    SelfServiceOrderInfo orderInfo = (SelfServiceOrderInfo)response.getEntity();
                    SelfServiceOrderDetailActivity.this.orderInfo = orderInfo;
                    showOrderInfo();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    showToast(response.getMessage());
                }
            }
        });
    }
}
