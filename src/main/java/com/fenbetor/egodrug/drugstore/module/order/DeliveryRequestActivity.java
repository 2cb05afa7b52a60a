/*
 * Publishes an order for delivery through a platform chosen by platformCode, where 2 is the
 * default and 1 is the other platform. onCreate reads the order and the code from the intent,
 * fills the order fields, then asks the server for the delivery distance and fee. For code 2, each
 * resume also fetches the delivery account balance, and the publish button is enabled only when
 * the balance is high enough. The recharge dialog sends an amount and opens the page the server
 * returns. Publishing confirms the order and closes the screen on success.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.DeliverAccount;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.module.setting.UserAgreementActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布配送订单
 */

public class DeliveryRequestActivity extends BaseActivity {

    ImageView typeIcon;
    TextView typeNameText;
    TextView distanceText;
    TextView deliveryFeeText;
    TextView balanceText;
    LinearLayout balanceAlertLayout;
    /**
     * Held in a field so the dialog's own listener can dismiss it.
     */
    AlertView alertView;
    private RoundTextView rechargeButton;
    private RoundTextView publishButton;
    private OrderInfo order;
    private int platformCode;

    /**
     * The order travels as a Serializable extra and is read back in onCreate with
     * getSerializableExtra.
     */
    public static void start(Context context, OrderInfo order, int platformCode) {
        Intent intent = new Intent(context, DeliveryRequestActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("platformCode", platformCode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_request);

        setTitleText("发布配送订单");
        order = (OrderInfo) getIntent().getSerializableExtra("order");
        // A missing extra falls back to platform 2.
        platformCode = getIntent().getIntExtra("platformCode", 2);
        // bindViews must come after platformCode is read, because it branches on the code.
        // bindClickListeners must follow bindViews, which finds the buttons it uses.
        bindViews();
        bindClickListeners();
        loadDeliveryDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only platform 2 has a balance. For code 1 the charge row is hidden and the publish
        // button keeps its layout state.
        if (platformCode == 2) {
            loadBalance();
        }
    }

    private void bindViews() {
        typeIcon= (ImageView) findViewById(R.id.iv_type);
        typeNameText = (TextView) findViewById(R.id.tv_typename);
        // Codes other than 1 and 2 leave the icon and name as set in the layout.
        if (platformCode == 2) {
            typeIcon.setImageResource(R.drawable.icon_delivery_dd);
            typeNameText.setText("达达配送");
        } else if (platformCode == 1) {
            typeIcon.setImageResource(R.drawable.icon_delivery_sf);
            typeNameText.setText("顺丰同城");
            findViewById(R.id.rl_charge).setVisibility(View.GONE);
        }

        TextView orderNO = (TextView) findViewById(R.id.tv_order_no);
        TextView orderReciver = (TextView) findViewById(R.id.tv_order_reciver);
        TextView orderAddress = (TextView) findViewById(R.id.tv_order_address);
        TextView orderFee = (TextView) findViewById(R.id.tv_order_fee);
        distanceText = (TextView) findViewById(R.id.tv_delivery_distance);
        TextView deliveryTimeText = (TextView) findViewById(R.id.tv_delivery_time);
        deliveryFeeText = (TextView) findViewById(R.id.tv_delivery_fee);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        balanceAlertLayout = (LinearLayout) findViewById(R.id.ll_balance_alert);
        rechargeButton = (RoundTextView) findViewById(R.id.rv_recharge);
        publishButton = (RoundTextView) findViewById(R.id.rv_publish);

        orderNO.setText("订单编号：" + order.getOrderNo());
        orderReciver.setText("收货人：" + order.getConsigneeName());
        orderAddress.setText("地址：" + order.getConsigneeAddress());
        // Two decimals, for example a total of 12.5 shows as "订单金额：¥12.50".
        orderFee.setText(String.format("订单金额：¥%.2f", order.getTotalFee()));
    }

    private void bindClickListeners() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_alert_money, null);
                final EditText tv = (EditText) view.findViewById(R.id.et_money);
                // The dialog has a cancel button and one "充值" button, with the amount field added
                // as an extra view. The listener dismisses the dialog before parsing. An empty or
                // non-numeric entry throws NumberFormatException, which is caught, so no request
                // is sent. Input such as "1.5" calls recharge(1.5f).
                alertView = new AlertView(null, null, "取消", new String[]{"充值"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        alertView.dismiss();
                        try {
                            recharge(Float.parseFloat(tv.getText().toString()));
                        } catch (NumberFormatException e) {
                            // no valid amount entered
                        }
                    }
                });
                alertView.addExtView(view);
                if(alertView != null && !alertView.isShowing()){
                    alertView.show();
                }
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms with delivery method code 3 and the current platformCode.
                publish(order.getOrderId(), 3);
            }
        });
    }

    private void loadDeliveryDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", order.getOrderId());
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        params.put("platformCode", platformCode);
        // The same prepare call serves both platforms, which are told apart by platformCode. The
        // returned delivery data is stored on the order this screen holds.
        OrderApi.prepareDadaDeliver(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    OrderDeliverDTO orderDeliverDTO = (OrderDeliverDTO) response.getEntity();
                    DeliveryRequestActivity.this.order.setEbOrderDeliverDTO(orderDeliverDTO);
                    double distance = orderDeliverDTO.getDistance();
                    // Distance is in metres. Above 1000 it is shown in km with no decimals, so
                    // 2600 becomes 2.6, which rounds to "3km". A distance of exactly 1000 shows
                    // "1000m", and 850 shows "850m".
                    if (distance > 1000) {
                        distanceText.setText(String.format("配送距离：%.0fkm", distance / 1000));
                    } else {
                        distanceText.setText(String.format("配送距离：%.0fm", distance));
                    }

                    deliveryFeeText.setText(String.format("¥%.2f", orderDeliverDTO.getFee()));
                }
                else {
                    DeliveryRequestActivity.this.showMessage(response.getMessage());
                }

            }
        });
    }

    private void loadBalance() {
        Map<String, Object> params = new HashMap<>();
        params.put("category", 3);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.getDeliverBalance(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    DeliverAccount deliverAccount = (DeliverAccount) response.getEntity();
                    balanceText.setText(String.format("¥%.2f", deliverAccount.getDeliverBalance()));
                    // The balance must be strictly greater than the order's delivery fee, so 10.00
                    // against 10.00 disables publishing. The insufficient branch does not change
                    // the alert layout's visibility.
                    if(deliverAccount.getDeliverBalance() > order.getDeliveryFee()) {
                        balanceAlertLayout.setVisibility(View.GONE);
                        publishButton.setBackgroundColor(getResources().getColor(R.color.jadegreen));
                        publishButton.setEnabled(true);
                    } else {
                        publishButton.setBackgroundColor(getResources().getColor(R.color.app_text_hint_gray));
                        publishButton.setEnabled(false);
                    }
                }
                else {
                    DeliveryRequestActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Requests a recharge in the "H5" category and opens the returned notify URL in a web screen.
     * When the user comes back, onResume reloads the balance.
     */
    private void recharge(float money) {
        Map<String, Object> params = new HashMap<>();
        params.put("rechargeMoney", money);
        params.put("category", "H5");
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.rechargeDeliverAccount(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    DeliverAccount deliverAccount = (DeliverAccount) response.getEntity();
                    String url = deliverAccount.getNotifyUrl();
                    UserAgreementActivity.start(DeliveryRequestActivity.this.context, url);
                }
                else {
                    DeliveryRequestActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Success closes the screen. A failure is shown as a toast only when it carries a message;
     * otherwise nothing is shown.
     */
    private void publish(long mOrderId, int deliveryMethodCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", mOrderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        params.put("deliveryMethodCode", deliveryMethodCode);
        params.put("platformCode", platformCode);

        OrderApi.confirmOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    finish();
                } else if (StringUtils.isNotEmpty(response.getMessage())){
                    Toast.makeText(DeliveryRequestActivity.this.context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
