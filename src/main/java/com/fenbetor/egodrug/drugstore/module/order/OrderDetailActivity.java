/*
 * Shows one pharmacy order's details and lets the store act on it. The order id comes from the
 * launching intent into a static field. Pull-to-refresh, onResume, EventBus status-change events
 * and each successful action all go through the refresh layout to loadOrderDetail, which fetches
 * the order and stores it in orderInfo. updateStatusViews then chooses buttons, status text and
 * icons from the order status, payment method, delivery method, third-party delivery state and
 * refund state, and bindOrderInfo fills in the consignee, payment, distance, timeline and medicine
 * list. Click handlers read orderInfo, confirm through AlertView dialogs, call OrderApi and
 * refresh again on success.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.pickerview.OptionsPicker;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;
import com.fenbetor.egodrug.drugstore.model.OrderRefundInfo;
import com.fenbetor.egodrug.drugstore.model.OrderStatuses;
import com.fenbetor.egodrug.drugstore.model.OutpatientDTO;
import com.fenbetor.egodrug.drugstore.model.ThirdDeliveryCancelReason;
import com.fenbetor.egodrug.drugstore.model.WebUser;
import com.fenbetor.egodrug.drugstore.module.order.adapter.OrderDetailAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity itself is the click listener for every row and button wired in initViews, and it
 * overrides the BaseActivity hooks topRightClick and onRequestResult.
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity shares it. onCreate and onResume rewrite it from
     * the "orderId" extra, with 0 when the extra is missing. loadOrderDetail and cancelOrder read
     * this field directly.
     */
    public static long orderId;
    /**
     * Latest order returned by loadOrderDetail. It is null until the first successful response,
     * which is why onClick returns early while it is null. onActivityResult edits it in place
     * after a price change.
     */
    private OrderInfo orderInfo;
    private ListView medicineListView;
    private OrderDetailAdapter medicineAdapter;

    private TextView consigneeNameText;
    private TextView consigneePhoneText;
    private TextView consigneeAddressText;
    private RelativeLayout chatLayout;
    private RelativeLayout userInfoLayout;
    //处方
    private LinearLayout prescriptionLayout;
    private TextView prescribePreviewText;
    //刷新
    private PtrClassicFrameLayout refreshLayout;
    private ScrollView scrollView;
    //备注
    private RelativeLayout remarkLayout;
    private TextView remarkText;
    //退款信息
    private RelativeLayout refundLayout;
    private TextView refundStatusText;

    private RelativeLayout orderNoLayout;
    private TextView orderNoText;
    private RelativeLayout tradeNoLayout;
    private TextView tradeNoText;
    private RelativeLayout payMethodLayout;
    private TextView payMethodText;
    private RelativeLayout deliveryMethodLayout;
    private TextView deliveryMethodText;
    private RelativeLayout deliverDetailLayout;
    private TextView deliverDetailText;

    private RelativeLayout payAccountLayout;
    private TextView payAccountText;
    private RelativeLayout orderTimeLayout;
    private TextView orderTimeText;
    private RelativeLayout orderPayTimeLayout;
    private TextView orderPayTimeText;

    private RelativeLayout orderStatus1Layout;
    private TextView orderStatus1Text;
    private RelativeLayout orderStatus2Layout;
    private TextView orderStatus2Text;
    private RelativeLayout orderStatus3Layout;
    private TextView orderStatus3Text;

    private ImageView statusImage;
    private TextView statusText;
    private TextView statusDetailText;

    //第三方配送
    private RelativeLayout thirdDeliveryLayout;
    private ImageView deliveryCarImage;
    private TextView deliveryNameText;
    private TextView thirdDeliveryStatusText;

    private RelativeLayout operationLayout;
    private Button confirmButton;
    private Button cancelButton;
    private Button priceButton;
    private Button dealRefundButton;
    private Button confirmFetchButton;
    private Button checkPrescribeButton;
    private Button thirdDeliveryCancelButton;
    /**
     * Kept so that showCancelReasonPicker can skip building a second picker while one is still on
     * screen.
     */
    private OptionsPicker cancelReasonPicker;
    /**
     * These dialogs are held in fields so that their own listeners and the chooser's views can
     * dismiss them from inside their callbacks.
     */
    private AlertView confirmDeliveryDialog;
    private AlertView forceCancelDialog;
    private AlertView penaltyCancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        orderId = getIntent().getLongExtra("orderId", 0);
        // 注册监听
        if (!EventBus.getDefault().isRegistered(OrderDetailActivity.class)) {
            EventBus.getDefault().register(OrderDetailActivity.this);
        }
        // initViews must run before onResume, because the delayed task posted there calls
        // autoRefresh on the refresh layout that initViews looks up.
        initViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so the shared static id matches this activity's own intent again,
        // even if another instance overwrote it meanwhile.
        orderId = getIntent().getLongExtra("orderId", 0);
        // The autoRefresh is posted 100 ms later rather than called inline. It starts the
        // pull-to-refresh animation, and the handler set in initViews then calls loadOrderDetail,
        // so every resume reloads the order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    /**
     * Used by the status-change event. When a refresh is already running it loads again directly;
     * otherwise it starts one through autoRefresh, so the header animation and refreshComplete
     * stay paired.
     */
    private void refreshOrder() {
        if (refreshLayout.isRefreshing()) {
            loadOrderDetail(orderId);
        } else {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销监听
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Looks up each view once, registers this activity as the click listener and installs the
     * refresh handler. No order data is bound here, so views show their layout defaults until the
     * first load completes.
     */
    private void initViews() {
        setTitleText("订单详情");
        // 刷新
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.main_pull_refresh_view);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPullToRefresh(true);
        // Every refresh, whether the user pulls or autoRefresh starts it, lands in this handler.
        // Apart from refreshOrder, it is the only caller of loadOrderDetail.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrame frame) {
                loadOrderDetail(orderId);
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView_detail);

//        用户信息
        consigneeNameText = (TextView) findViewById(R.id.d_name);
        consigneePhoneText = (TextView) findViewById(R.id.d_phone);
        consigneePhoneText.setOnClickListener(this);
        consigneeAddressText = (TextView) findViewById(R.id.d_address);
        statusImage = (ImageView) findViewById(R.id.iv_order_status);
//        在线咨询
        if (UserInfo.getInstance().getIsAdvisory() == 0) {
            findViewById(R.id.ll_contact).setVisibility(View.GONE);
        }
        chatLayout = (RelativeLayout) findViewById(R.id.d_chat);
        chatLayout.setOnClickListener(this);
        userInfoLayout = (RelativeLayout) findViewById(R.id.d_info);
        userInfoLayout.setOnClickListener(this);

//       第三方配送信息
        thirdDeliveryLayout = (RelativeLayout) findViewById(R.id.rl_third_delivery);
        thirdDeliveryLayout.setOnClickListener(this);
        deliveryCarImage = (ImageView) findViewById(R.id.iv_delivery_car);
        deliveryNameText = (TextView) findViewById(R.id.tv_deliver_name);
        thirdDeliveryStatusText = (TextView) findViewById(R.id.tv_third_delivery_status);
//        处方
        prescriptionLayout = (LinearLayout) findViewById(R.id.prescripeview);
        prescriptionLayout.setOnClickListener(this);
        prescribePreviewText = (TextView) findViewById(R.id.lt_prescribe_preview);
//        药品清单
        medicineListView = (ListView) findViewById(R.id.d_listView);
        // The adapter gets the order in bindOrderInfo and again in onActivityResult after a price
        // edit.
        medicineAdapter = new OrderDetailAdapter(this);
        medicineListView.setAdapter(medicineAdapter);


        refundStatusText = (TextView) findViewById(R.id.tv_refundstatus);
        remarkLayout = (RelativeLayout) findViewById(R.id.rl_remark);
        remarkText = (TextView) findViewById(R.id.d_note);

        refundLayout = (RelativeLayout) findViewById(R.id.rl_refund);
        refundLayout.setOnClickListener(this);

        orderNoLayout = (RelativeLayout) findViewById(R.id.rl_orderno);
        orderNoText = (TextView) findViewById(R.id.d_orderno);
        tradeNoLayout = (RelativeLayout) findViewById(R.id.rl_tradeno);
        tradeNoText = (TextView) findViewById(R.id.d_tradeno);
        payMethodLayout = (RelativeLayout) findViewById(R.id.rl_paymethod);
        payMethodText = (TextView) findViewById(R.id.d_paymethod);
        deliveryMethodLayout = (RelativeLayout) findViewById(R.id.rl_deliverymethod);
        deliveryMethodText = (TextView) findViewById(R.id.d_deliverymethod);
        deliverDetailLayout = (RelativeLayout) findViewById(R.id.rl_deliverdetail);
        deliverDetailText = (TextView) findViewById(R.id.d_deliverdetail);

        payAccountLayout = (RelativeLayout) findViewById(R.id.rl_payaccount);
        payAccountText = (TextView) findViewById(R.id.d_payaccount);

        orderTimeLayout = (RelativeLayout) findViewById(R.id.rl_ordertime);
        orderTimeText = (TextView) findViewById(R.id.d_ordertime);
        orderPayTimeLayout = (RelativeLayout) findViewById(R.id.rl_orderpaytime);
        orderPayTimeText = (TextView) findViewById(R.id.d_orderpaytime);

        orderStatus1Layout = (RelativeLayout) findViewById(R.id.rl_orderstatus1);
        orderStatus1Text = (TextView) findViewById(R.id.d_orderStutus1);
        orderStatus2Layout = (RelativeLayout) findViewById(R.id.rl_orderstatus2);
        orderStatus2Text = (TextView) findViewById(R.id.d_orderStutus2);
        orderStatus3Layout = (RelativeLayout) findViewById(R.id.rl_orderstatus3);
        orderStatus3Text = (TextView) findViewById(R.id.d_orderStutus3);

        statusText = (TextView) findViewById(R.id.textView_status);
        statusDetailText = (TextView) findViewById(R.id.textView_status_detail);
//        bottom operation view
        operationLayout = (RelativeLayout) findViewById(R.id.order_operation_view);
        // The bar starts hidden, and updateStatusViews decides for each status whether to show it.
        operationLayout.setVisibility(View.GONE);
        thirdDeliveryCancelButton = (Button) findViewById(R.id.order_thirddelivery_cancel);
        thirdDeliveryCancelButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.order_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.order_confirm);
        confirmButton.setOnClickListener(this);
        priceButton = (Button) findViewById(R.id.order_btn_price);
        dealRefundButton = (Button) findViewById(R.id.order_deal_refund);
        dealRefundButton.setOnClickListener(this);
        confirmFetchButton = (Button) findViewById(R.id.order_confirm_fetch);
        confirmFetchButton.setOnClickListener(this);
        checkPrescribeButton = (Button) findViewById(R.id.order_check_prescribe);
        checkPrescribeButton.setOnClickListener(this);
    }


    /**
     * 加载订单详情
     */
    private void loadOrderDetail(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        // The request uses the static orderId field, not the method's parameter, together with the
        // store's default drugstore id and isFindUser set to 1.
        params.put("orderId", OrderDetailActivity.orderId);
        params.put("isFindUser", 1);
        // On success the entity becomes orderInfo and the views are updated, status views first
        // and bound data second. On failure a non-empty server message is shown. refreshComplete
        // runs in both cases, so the refresh header closes after each response.
        OrderApi.getOrderInfo(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    OrderInfo orderInfo = (OrderInfo) response.getEntity();
                    OrderDetailActivity.this.orderInfo = orderInfo;
                    updateStatusViews();
                    bindOrderInfo();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    showMessage(response.getMessage());
                }
                refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * 更新状态视图
     */
    private void updateStatusViews() {
        // Confirm and cancel start hidden, and each status branch turns on what it needs.
        // checkPrescribeButton, dealRefundButton and thirdDeliveryLayout are not reset here, so
        // they keep any visibility set by an earlier refresh unless a branch below changes them.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        // A prescription id above 0 shows the prescription row. The preview line is built only
        // when an outpatient record is attached.
        if (orderInfo.getPrescriptionInfoId() > 0L) {
            prescriptionLayout.setVisibility(View.VISIBLE);
            OutpatientDTO outpatient = orderInfo.getOutpatient();
            if (outpatient != null) {
                String seeDateString = outpatient.getSeeDate();
                String dateString = "";
                // seeDate is expected in yyyyMMddHHmmss form and is reformatted to yyyy-MM-dd. If
                // parsing fails, the exception is printed and the date part stays empty, so the
                // preview then begins with a space.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    Date date = formatter.parse(seeDateString);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateString = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The preview joins the date, patient name, sex name, the age followed by the
                // years suffix, and the diagnosis name (or an empty string), separated by single
                // spaces.
                String noteString = String.format("%s %s %s %s岁 %s", dateString, outpatient.getName(),
                        outpatient.getSexName(), outpatient.getAge(),
                        StringUtils.isNotEmpty(outpatient.getIcdName()) ? outpatient.getIcdName() : "");
                prescribePreviewText.setText(noteString);
            }
        }
        // The server's status name is the default headline. Some branches below overwrite it, and
        // the refund block at the end can overwrite it again.
        statusText.setText(orderInfo.getStatusName());
        // Status 0 shows the action bar with only cancel available and uses the to-deliver icon.
        if (orderInfo.getStatus() == 0) {
            operationLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            confirmFetchButton.setVisibility(View.GONE);
            thirdDeliveryCancelButton.setVisibility(View.GONE);
            statusImage.setImageResource(R.drawable.icon_order_status_todeliver);
        } else if (orderInfo.getStatus() == 1) {
            // Status 1: if the prescription audit status is "0" or "00", only the audit button
            // shows, plus cancel. Otherwise confirm shows. For delivery method 1 it is labelled
            // for stocking and the headline changes with it; for any other method it is labelled
            // for delivery. Cancel is shown in both cases.
            operationLayout.setVisibility(View.VISIBLE);
            // 处方待审核时只显示审核处方
            if (StringUtils.isNotEmpty(orderInfo.getPrescriptionAuditStatus())
                    && (orderInfo.getPrescriptionAuditStatus().equals("0")
                    || orderInfo.getPrescriptionAuditStatus().equals("00"))) {
                checkPrescribeButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                confirmFetchButton.setVisibility(View.GONE);
                thirdDeliveryCancelButton.setVisibility(View.GONE);
            } else {
                checkPrescribeButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmFetchButton.setVisibility(View.GONE);
                thirdDeliveryCancelButton.setVisibility(View.GONE);
                if (orderInfo.getDeliveryMethodCode() == 1) {
                    confirmButton.setText("确认备货");
                    statusText.setText("待备货");
                    statusImage.setImageResource(R.drawable.icon_order_status_selffetch);
                } else {
                    confirmButton.setText("配送");
                    statusImage.setImageResource(R.drawable.icon_order_status_todeliver);
                }
            }
            cancelButton.setVisibility(View.VISIBLE);
        } else if (orderInfo.getStatus() != 2 && orderInfo.getStatus() != 6) {
            if (orderInfo.getStatus() == 3) {
                operationLayout.setVisibility(View.GONE);
                statusImage.setImageResource(R.drawable.icon_order_status_finish);
            } else if (orderInfo.getStatus() == 4) {
                operationLayout.setVisibility(View.GONE);
                statusDetailText.setText("已取消订单，交易关闭");
                statusDetailText.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.icon_order_status_close);
            } else {
                operationLayout.setVisibility(View.GONE);
            }
        } else {
            // Status 2 or 6. When the payment method code is not 2, only cancel is offered,
            // whatever the delivery method. With payment method 2, the delivery method picks
            // labels and icons, and only status 6 shows the confirm-fetch button.
            confirmButton.setVisibility(View.GONE);
            if (orderInfo.getPaymentMethodCode() != 2) {
                operationLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                confirmFetchButton.setVisibility(View.GONE);
                thirdDeliveryCancelButton.setVisibility(View.GONE);
            } else {
                if (orderInfo.getStatus() == 6) {
                    operationLayout.setVisibility(View.VISIBLE);
                    confirmFetchButton.setVisibility(View.VISIBLE);
                } else {
                    operationLayout.setVisibility(View.GONE);
                    confirmFetchButton.setVisibility(View.GONE);
                }
                cancelButton.setVisibility(View.GONE);
                thirdDeliveryCancelButton.setVisibility(View.GONE);
                // Delivery method 1 relabels for pickup and changes the headline. Method 2
                // relabels for arrival. Both keep the visibility chosen just above.
                if (orderInfo.getDeliveryMethodCode() == 1) {
                    confirmFetchButton.setText("确认取货");
                    statusText.setText("已备货");
                    statusImage.setImageResource(R.drawable.icon_order_status_selffetch);
                } else if (orderInfo.getDeliveryMethodCode() == 2) {
                    confirmFetchButton.setText("确认送达");
                    statusImage.setImageResource(R.drawable.icon_order_status_sended);
                } else if (orderInfo.getDeliveryMethodCode() == 3) {
                    // Method 3 shows the third-party delivery card and hides confirm-fetch unless
                    // the delivery record's status code is 4. With no record, the card shows but
                    // its texts are not set.
                    confirmFetchButton.setText("确认送达");
                    statusImage.setImageResource(R.drawable.icon_order_status_sended);
                    thirdDeliveryLayout.setVisibility(View.VISIBLE);
                    confirmFetchButton.setVisibility(View.GONE);
                    OrderDeliverDTO deliverDTO = orderInfo.getEbOrderDeliverDTO();
                    if (deliverDTO != null) {
                        thirdDeliveryStatusText.setText(deliverDTO.getStatusName());
                        // Platform code 1 gets its own label and icon; every other code is shown
                        // as the second platform.
                        if (deliverDTO.getPlatformCode() == 1) {
                            deliveryNameText.setText("顺丰配送");
                            deliveryCarImage.setImageResource(R.drawable.icon_delivery_sf);
                        } else {
                            deliveryNameText.setText("达达配送");
                            deliveryCarImage.setImageResource(R.drawable.icon_delivery_dd);
                        }
                        // Any status code above 0 puts the contact text in the title bar, whose
                        // click is handled by topRightClick.
                        if (deliverDTO.getStatusCode() > 0) {
                            setRightText(R.string.contact_deliver);
                        }
                        // Codes below 3 allow cancelling the third-party order and hide confirm
                        // and cancel. Code 3 hides the whole bar. Code 4 shows confirm-fetch
                        // again. Above 4, the status text is tinted and confirm reads as
                        // republish; through onClick, that button opens the delivery chooser
                        // again.
                        if (deliverDTO.getStatusCode() < 3) {
                            if (deliverDTO.getPlatformCode() == 1) {
                                thirdDeliveryCancelButton.setText("取消顺丰订单");
                            } else {
                                thirdDeliveryCancelButton.setText("取消达达订单");
                            }
                            thirdDeliveryCancelButton.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                        } else if (deliverDTO.getStatusCode() == 3) {
                            operationLayout.setVisibility(View.GONE);
                        } else if (deliverDTO.getStatusCode() == 4) {
                            confirmFetchButton.setVisibility(View.VISIBLE);
                        } else if (deliverDTO.getStatusCode() > 4) {
                            thirdDeliveryStatusText.setTextColor(getResources().getColor(R.color.tomatoFour));
                            confirmButton.setText("重新发布");
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The detail line is cleared and stays visible only for payment method 2; for other
            // methods it is hidden.
            statusDetailText.setText("");
            statusDetailText.setVisibility(View.VISIBLE);
            if (orderInfo.getPaymentMethodCode() != 2) {
                statusDetailText.setVisibility(View.GONE);
            }
        }
        // The refund block runs last, so its visibility and text changes override anything the
        // status branches set.
        if (orderInfo.getOrderRefund() != null && orderInfo.getOrderRefund().getRefundStatusCode() != null) {
            Integer refundStatusCode = orderInfo.getOrderRefund().getRefundStatusCode();
            // Refund code 1 asks the store to act: the bar and the refund button appear and
            // confirm-fetch is hidden. For every other code the refund row is shown first and the
            // refund button is hidden. Then codes 2 and 5 close the trade as refunded, 3 and 6
            // mark the refund failed, 4 hides the refund row again, and 7 shows the
            // store-cancelled closed state.
            if (refundStatusCode == 1) {
                operationLayout.setVisibility(View.VISIBLE);
                dealRefundButton.setVisibility(View.VISIBLE);
                confirmFetchButton.setVisibility(View.GONE);
                statusDetailText.setText("用户发起退款，请处理");
            } else {
                refundLayout.setVisibility(View.VISIBLE);
                if (refundStatusCode != 2 && refundStatusCode != 5) {
                    if (refundStatusCode != 3 && refundStatusCode != 6) {
                        if (refundStatusCode == 4) {
                            refundLayout.setVisibility(View.GONE);
                        } else if (refundStatusCode == 7) {
                            statusText.setText("已关闭");
                            statusDetailText.setText("药店取消订单且退款，交易关闭");
                            operationLayout.setVisibility(View.GONE);
                        }
                    } else {
                        refundStatusText.setText("退款失败");
                    }
                } else {
                    statusText.setText("已关闭");
                    statusDetailText.setText("同意退款，已取消订单，交易关闭");
                    statusImage.setImageResource(R.drawable.icon_order_status_close);
                    operationLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    refundStatusText.setText("退款成功");
                }
                dealRefundButton.setVisibility(View.GONE);
            }
        } else {
            // No refund record, or a record without a status code, hides both the refund row and
            // its button.
            refundLayout.setVisibility(View.GONE);
            dealRefundButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the static sections from orderInfo and is called after updateStatusViews on each
     * successful load. Rows for missing optional data are hidden, and nothing here shows them
     * again on a later load.
     */
    public void bindOrderInfo() {
        consigneeNameText.setText("收货人:" + orderInfo.getConsigneeName());
        // Masks the middle of the consignee phone: the first four characters, then ***, then
        // everything from index 7. For example, 13812345678 becomes 1381***5678. The number needs
        // at least seven characters for substring(7).
        consigneePhoneText.setText(orderInfo.getConsigneePhone().substring(0, 4) + "***"
                + orderInfo.getConsigneePhone().substring(7));
        if (StringUtils.isNotEmpty(orderInfo.getConsigneeAddress())) {
            consigneeAddressText.setText("收货地址:" + orderInfo.getConsigneeAddress());
        } else {
            findViewById(R.id.userdetailinfo).setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(orderInfo.getRemark())) {
            remarkText.setText("备注：" + orderInfo.getRemark());
        } else {
            remarkLayout.setVisibility(View.GONE);
        }
        orderNoText.setText(orderInfo.getOrderNo());
        if (StringUtils.isNotEmpty(orderInfo.getTradeNo())) {
            tradeNoText.setText(orderInfo.getTradeNo());
        } else {
            tradeNoLayout.setVisibility(View.GONE);
        }
        payMethodText.setText(orderInfo.getPaymentMethodName());
        deliveryMethodText.setText(orderInfo.getDeliveryMethodName());
        // Delivery method 3 takes the distance and fee from the delivery record and also shows the
        // distance in the badge near the address.
        if (orderInfo.getDeliveryMethodCode() == 3) {
            deliverDetailLayout.setVisibility(View.VISIBLE);
            double distance = orderInfo.getEbOrderDeliverDTO().getDistance();
            String distanceDes;
            // Distance is in metres. Under 1000 it prints as whole metres, so 850 gives 850m.
            // Between 1 and 1000 km it prints as rounded kilometres, so 2400 gives 2 followed by
            // the kilometre word. Larger values are divided by one million for the
            // thousand-kilometre unit.
            if (distance / 1000.0 < 1.0) {
                distanceDes = String.format("%.0fm", distance);
            } else if (distance / 1000.0 > 1.0 && distance / 1000.0 < 1000.0) {
                distanceDes = String.format("%.0f公里", distance / 1000.0);
            } else {
                distanceDes = String.format("%.0f千公里", distance / 1E06);
            }
            OrderDeliverDTO deliverDTO = orderInfo.getEbOrderDeliverDTO();
            // The fee is printed with no decimals under Java's half-up formatting, so 4.6 shows as
            // 5. The platform label follows the same rule as the card: code 1 or any other code.
            deliverDetailText.setText(String.format("%s配送，配送距离%s，配送费¥%.0f",
                    deliverDTO.getPlatformCode() == 1 ? "顺丰" : "达达", distanceDes,
                    orderInfo.getEbOrderDeliverDTO().getFee()));
            findViewById(R.id.iv_distance).setVisibility(View.VISIBLE);
            TextView distanceText = (TextView) findViewById(R.id.tv_distance);
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(distanceDes);
        } else if (orderInfo.getDeliveryMethodCode() == 2
                && UserInfo.getInstance().getAccountType() != UserInfo.AccountType.TYPEChainAdmin) {
            // For delivery method 2, when the account is not a chain admin, the distance is the
            // straight line between the user's coordinates and the store's, in metres, from the
            // map SDK's DistanceUtil. The store's coordinates are held as strings and parsed to
            // doubles, and the result is formatted as in the method-3 case.
            findViewById(R.id.iv_distance).setVisibility(View.VISIBLE);
            TextView distanceText = (TextView) findViewById(R.id.tv_distance);
            distanceText.setVisibility(View.VISIBLE);
            LatLng userLatlng = new LatLng(orderInfo.getUserLat(), orderInfo.getUserLng());
            DrugStoreInfoDTO drugStoreInfo = UserInfo.getInstance().getDrugstoreInfo();
            LatLng shopLatLng = new LatLng(Double.parseDouble(drugStoreInfo.getLat()),
                    Double.parseDouble(drugStoreInfo.getLng()));
            double distance = DistanceUtil.getDistance(userLatlng, shopLatLng);
            String distanceDes;
            if (distance / 1000.0 < 1.0) {
                distanceDes = String.format("%.0fm", distance);
            } else if (distance / 1000.0 > 1.0 && distance / 1000.0 < 1000.0) {
                distanceDes = String.format("%.0f公里", distance / 1000.0);
            } else {
                distanceDes = String.format("%.0f千公里", distance / 1E06);
            }
            distanceText.setText(distanceDes);
        }
        // The pay-account row shows the user's username only when a user with a non-empty username
        // is attached.
        if (orderInfo.getWebUser() != null && StringUtils.isNotEmpty(orderInfo.getWebUser().getUsername())) {
            payAccountText.setText(orderInfo.getWebUser().getUsername());
        } else {
            payAccountLayout.setVisibility(View.GONE);
        }
        // The payment method name was already set above. This second check hides the row when that
        // name is empty.
        if (StringUtils.isNotEmpty(orderInfo.getPaymentMethodName())) {
            payMethodText.setText(orderInfo.getPaymentMethodName());
        } else {
            payMethodLayout.setVisibility(View.GONE);
        }
        // Each timeline entry with status 0 to 4 fills its matching row with the entry's creation
        // date; other statuses are ignored. If a status repeats, the later entry in list order
        // overwrites the earlier date.
        for (OrderStatuses statuses : orderInfo.getOrderStatuses()) {
            if (statuses.getStatus() == 0) {
                orderTimeLayout.setVisibility(View.VISIBLE);
                orderTimeText.setText(statuses.getCreateDate());
                continue;
            }
            if (statuses.getStatus() == 1) {
                orderPayTimeLayout.setVisibility(View.VISIBLE);
                orderPayTimeText.setText(statuses.getCreateDate());
                continue;
            }
            if (statuses.getStatus() == 2) {
                orderStatus1Layout.setVisibility(View.VISIBLE);
                orderStatus1Text.setText(statuses.getCreateDate());
                continue;
            }
            if (statuses.getStatus() == 3) {
                orderStatus2Layout.setVisibility(View.VISIBLE);
                orderStatus2Text.setText(statuses.getCreateDate());
                continue;
            }
            if (statuses.getStatus() == 4) {
                orderStatus3Layout.setVisibility(View.VISIBLE);
                orderStatus3Text.setText(statuses.getCreateDate());
            }
        }
        // The medicine list is bound last, from the same orderInfo.
        medicineAdapter.bindOrder(orderInfo);
    }

    @Override
    public void topRightClick(View view) {
        // Handles the title-bar contact action shown for third-party deliveries. It shows the
        // rider's name and phone, and the dial button starts ACTION_CALL, which places the call
        // directly and needs the CALL_PHONE permission.
        final OrderDeliverDTO deliverDTO = orderInfo.getEbOrderDeliverDTO();
        new AlertView("拨打电话",
                "姓名：" + deliverDTO.getTransporterName() + "\r\n" + deliverDTO.getTransporterPhone(), "取消",
                new String[]{"拨打"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + deliverDTO.getTransporterPhone()));
                    OrderDetailActivity.this.startActivity(intent);
                }
            }
        }).show();
    }

    @Override
    public void onClick(View view) {
        // Every action depends on a loaded order, so clicks before the first successful load do
        // nothing.
        if (orderInfo == null) {
            return;
        }
        // Cancel asks for confirmation, then cancelOrder runs with the static orderId.
        if (view.getId() == R.id.order_cancel) {
            new AlertView(context.getString(R.string.cancel_order_hint), null, "取消",
                    new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        cancelOrder();
                    }
                }
            }).show();
        } else if (view.getId() == R.id.order_thirddelivery_cancel) {
            // Platform 1 cancels after a simple confirmation, with reason id 0 and a fixed reason
            // text. For other platforms the delivery status decides: 1 goes straight to the
            // free-cancel prompt, 2 checks how long ago the rider accepted, and other codes do
            // nothing.
            final OrderDeliverDTO deliverDTO = orderInfo.getEbOrderDeliverDTO();
            if (deliverDTO.getPlatformCode() == 1) {
                new AlertView("确认取消顺丰订单吗？", null, "取消",
                        new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            cancelThirdDelivery(deliverDTO.getTradeNo(), 0L, "药店取消", 1);
                        }
                    }
                }).show();
            } else if (deliverDTO.getStatusCode() == 1) {
                showCancelDeliveryDialog(deliverDTO);
            } else if (deliverDTO.getStatusCode() == 2) {
                // The accept time is parsed as yyyyMMddHHmmss. The penalty prompt is used when now
                // lies between 1 minute (60000 ms) and 15 minutes (900000 ms) after acceptance,
                // inclusive. For example, 5 minutes after acceptance is 300000 ms and gets the
                // penalty prompt, while 30 seconds or 20 minutes after gets the free-cancel
                // prompt.
                Date acceptDate = StringUtils.parseDate(deliverDTO.getAcceptTime(), "yyyyMMddHHmmss");
                Date nowDate = new Date();
                // 骑手接单1至15分钟内取消需扣除违约金
                if (acceptDate.getTime() + 60000L <= nowDate.getTime()
                        && acceptDate.getTime() + 900000L >= nowDate.getTime()) {
                    showPenaltyCancelDialog(deliverDTO);
                } else {
                    showCancelDeliveryDialog(deliverDTO);
                }
            }
        } else if (view.getId() == R.id.order_confirm_fetch) {
            // Delivery method 1 confirms pickup through confirmFetch; any other method confirms
            // arrival through confirmArrival.
            if (orderInfo.getDeliveryMethodCode() == 1) {
                new AlertView("确认已取货？", null, "取消",
                        new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int buttonIndex) {
                        if (buttonIndex == 0) {
                            confirmFetch(orderInfo.getOrderId());
                        }
                    }
                }).show();
            } else {
                new AlertView("确认已送达？", null, "取消",
                        new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int buttonIndex) {
                        if (buttonIndex == 0) {
                            confirmArrival(orderInfo.getOrderId());
                        }
                    }
                }).show();
            }
        } else if (view.getId() == R.id.order_check_prescribe) {
            // Opens the prescription audit screen with the order id, prescription id and current
            // audit status. The prescription row opens the same screen.
            PrescriptionCheckActivity.start(context, orderInfo.getOrderId(), orderInfo.getPrescriptionInfoId(),
                    orderInfo.getPrescriptionAuditStatus());
        } else if (view.getId() == R.id.order_confirm_fetch) {
            if (orderInfo.getDeliveryMethodCode() == 1) {
                new AlertView("确认已取货？", null, "取消",
                        new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int buttonIndex) {
                        if (buttonIndex == 0) {
                            confirmFetch(orderInfo.getOrderId());
                        }
                    }
                }).show();
            } else {
                new AlertView("确认已送达？", null, "取消",
                        new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int buttonIndex) {
                        if (buttonIndex == 0) {
                            confirmArrival(orderInfo.getOrderId());
                        }
                    }
                }).show();
            }
        } else if (view.getId() == R.id.order_confirm) {
            // Method 1 goes straight to the stock confirmation. Any other method opens a chooser:
            // the store option confirms store delivery through showConfirmStockDialog, and the two
            // platform options open DeliveryRequestActivity with platform code 2 or 1.
            if (orderInfo.getDeliveryMethodCode() == 1) {
                showConfirmStockDialog(orderInfo);
            } else {
                // This dialog has no title, buttons or listener. All interaction comes from the
                // inflated chooser view attached with addExtView.
                confirmDeliveryDialog = new AlertView(null, null, null, null, null, context, AlertView.Style.Alert, null);
                View chooseView = LayoutInflater.from(context).inflate(R.layout.view_delivery_choose, null);
                confirmDeliveryDialog.addExtView(chooseView);
                chooseView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeliveryDialog.dismiss();
                    }
                });
                chooseView.findViewById(R.id.rl_shop_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeliveryDialog.dismissImmediately();
                        showConfirmStockDialog(orderInfo);
                    }
                });
                chooseView.findViewById(R.id.rl_dd_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeliveryDialog.dismiss();
                        DeliveryRequestActivity.start(context, orderInfo, 2);
                    }
                });
                chooseView.findViewById(R.id.rl_sf_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeliveryDialog.dismiss();
                        DeliveryRequestActivity.start(context, orderInfo, 1);
                    }
                });
                if (confirmDeliveryDialog != null && !confirmDeliveryDialog.isShowing()) {
                    confirmDeliveryDialog.show();
                }
                // After show(), the dialog's outer container is looked up in the window's content
                // view, and a click on it dismisses the chooser, so tapping outside the card
                // closes it.
                View maskView = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                        .findViewById(R.id.outmost_container);
                maskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeliveryDialog.dismiss();
                    }
                });
            }
        } else if (view.getId() == R.id.order_btn_price) {
            // Request code 10 ties the price editor's result to onActivityResult, which copies the
            // new fees and medicines into orderInfo.
            Intent intent = new Intent(this, ModifiedPriceActivity.class);
            intent.putExtra("order", orderInfo);
            startActivityForResult(intent, 10);
        } else if (view.getId() == R.id.d_chat) {
            ExtChatCustomInfo customInfo = new ExtChatCustomInfo();
            // Chat needs the order's web user; without one nothing happens. The nickname falls
            // back to the phone number when empty, and the numeric user id is turned into a string
            // for the chat info.
            WebUser webUser = orderInfo.getWebUser();
            if (webUser == null) {
                return;
            }
            customInfo.setIMGURL(webUser.getLogo());
            String nick = webUser.getNickname();
            if (StringUtils.isEmpty(nick)) {
                nick = webUser.getPhoneNumber();
            }
            customInfo.setNICKNAME(nick);
            customInfo.setPHONE(webUser.getPhoneNumber());
            customInfo.setUserid("" + webUser.getUserid());
            ChatActivity.startChatWithoutQuote(context, webUser.getHuanxinid(), customInfo, false);
        } else if (view.getId() == R.id.d_info) {
            WebUser webUser = orderInfo.getWebUser();
            if (webUser == null) {
                return;
            }
            // The display name takes the nickname whenever it is non-null, even if empty, and
            // otherwise uses the username.
            String userName = webUser.getNickname() != null ? webUser.getNickname() : webUser.getUsername();
            Intent intent = new Intent(this, UserViewActivity.class);
            intent.putExtra("logo", webUser.getLogo());
            intent.putExtra("phone", webUser.getPhoneNumber());
            intent.putExtra("userName", userName);
            startActivity(intent);
        } else if (view.getId() == R.id.d_phone) {
            // Shows the full, unmasked consignee phone and dials it directly with ACTION_CALL on
            // confirm.
            new AlertView(orderInfo.getConsigneePhone(), null, "取消", new String[]{"呼叫"}, null, this,
                    AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + orderInfo.getConsigneePhone()));
                        OrderDetailActivity.this.startActivity(intent);
                    }
                }
            }).show();
        } else if (view.getId() == R.id.prescripeview) {
            PrescriptionCheckActivity.start(context, orderInfo.getOrderId(), orderInfo.getPrescriptionInfoId(),
                    orderInfo.getPrescriptionAuditStatus());
        } else if (view.getId() != R.id.rl_refund && view.getId() != R.id.order_deal_refund) {
            if (view.getId() == R.id.rl_third_delivery) {
                DeliveryStatusActivity.start(context, orderInfo);
            }
        } else {
            // The order's refund record is given the order totals, delivery fee, status and
            // consignee phone before it is passed to RefundActivity.
            OrderRefundInfo refundInfo = orderInfo.getOrderRefund();
            refundInfo.setOrderTotalFee(orderInfo.getTotalFee());
            refundInfo.setDeliveryFee(orderInfo.getDeliveryFee());
            refundInfo.setOrderStatus(orderInfo.getStatus());
            refundInfo.setOrderStatusName(orderInfo.getStatusName());
            refundInfo.setUserPhoneNumber(orderInfo.getConsigneePhone());
            RefundActivity.launchWithRefundInfo(context, refundInfo);
        }
    }

    /**
     * Title precedence: the default stock question is replaced by the zero-price warning when the
     * price is exactly 0, and that in turn is replaced by the store-delivery question when the
     * delivery method is 2. On confirm, deliverOrder sends delivery method 1 for method 1 and 2
     * for every other method, including third-party orders that chose store delivery in the
     * chooser.
     */
    private void showConfirmStockDialog(final OrderInfo orderInfo) {
        String title = "确认备货吗？";
        if (orderInfo.getPrice() == 0.0F) {
            title = "您还未修改订单价格，当前价格为0，是否确认订单？";
        }
        if (orderInfo.getDeliveryMethodCode() == 2) {
            title = "确认药店配送吗？";
        }
        new AlertView(title, null, "取消", new String[]{"确定"}, null, context, AlertView.Style.Alert,
                new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int buttonIndex) {
                if (buttonIndex == 0) {
                    deliverOrder(orderInfo.getOrderId(), orderInfo.getDeliveryMethodCode() == 1 ? 1 : 2);
                }
            }
        }).show();
    }

    /**
     * Free-cancel prompt: it is dismissed at once on either button, and only the cancel-now button
     * (index 0) goes on to fetch cancel reasons for the delivery's trade number.
     */
    private void showCancelDeliveryDialog(final OrderDeliverDTO deliverDTO) {
        forceCancelDialog = new AlertView("提示",
                "当前取消订单可退回运费，立即取消该订单？",
                "再等等", new String[]{"立即取消"}, null, context, AlertView.Style.Alert,
                new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int buttonIndex) {
                forceCancelDialog.dismissImmediately();
                if (buttonIndex == 0) {
                    loadCancelReasons(deliverDTO.getTradeNo());
                }
            }
        });
        forceCancelDialog.show();
    }

    /**
     * Same flow as showCancelDeliveryDialog, but the message states the rider penalty from
     * getDeductFee, printed with no decimals.
     */
    private void showPenaltyCancelDialog(final OrderDeliverDTO deliverDTO) {
        penaltyCancelDialog = new AlertView("提示",
                String.format("骑手已接单，当前取消订单需扣除%.0f元运费作为骑手的违约金，立即取消该订单",
                        deliverDTO.getDeductFee()), "暂不取消",
                new String[]{"立即取消"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int buttonIndex) {
                penaltyCancelDialog.dismissImmediately();
                if (buttonIndex == 0) {
                    loadCancelReasons(deliverDTO.getTradeNo());
                }
            }
        });
        penaltyCancelDialog.show();
    }

    /**
     * Fetches the cancel-reason list for the current store. On success the list entity is shown in
     * the picker; on failure nothing is displayed.
     */
    private void loadCancelReasons(final long tradeNO) {
        Map<String, Object> params = new HashMap<>();
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.getDadaCancelReasons(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    List<ThirdDeliveryCancelReason> reasons = (List) response.getEntity();
                    showCancelReasonPicker(tradeNO, reasons);
                }
            }
        });
    }

    /**
     * Builds a one-column picker whose labels come from the reasons in list order, so the selected
     * index options1 maps back to the same reason. It then cancels on platform 2 with that
     * reason's id and text. A call while a picker is still showing is ignored.
     */
    private void showCancelReasonPicker(final long tradeNO, final List<ThirdDeliveryCancelReason> reasons) {
        if (cancelReasonPicker == null || !cancelReasonPicker.isShowing()) {
            ArrayList<String> mHeightList = new ArrayList<>();
            for (int i = 0; i < reasons.size(); i++) {
                ThirdDeliveryCancelReason reason = reasons.get(i);
                mHeightList.add(reason.getReason());
            }
            OptionsPicker.Builder builder = new OptionsPicker.Builder(context,
                    new OptionsPicker.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    ThirdDeliveryCancelReason reason = reasons.get(options1);
                    cancelThirdDelivery(tradeNO, reason.getId(), reason.getReason(), 2);
                }
            });
            builder.setTitleText("取消原因");
            builder.setCyclic(false, false, false);
            builder.setCancelable(true);
            cancelReasonPicker = builder.build();
            cancelReasonPicker.setPicker(mHeightList);
            cancelReasonPicker.show();
        }
    }

    /**
     * Sends the cancellation to the server. cancelReasonId is added only for platform 2, so the
     * platform-1 call's 0 id is not sent. Success refreshes the order, and a non-empty failure
     * message is shown as a toast.
     */
    private void cancelThirdDelivery(long tradeNo, long cancelReasonId, String cancelReason, int platformCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        if (platformCode == 2) {
            params.put("cancelReasonId", cancelReasonId);
        }
        params.put("cancelReason", cancelReason);
        params.put("platformCode", platformCode);
        OrderApi.cancelDadaDelivery(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    refreshLayout.autoRefresh();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    Toast.makeText(OrderDetailActivity.this.context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Marks a pickup order as collected. Success refreshes through autoRefresh; failure passes the
     * server message to showMessage without an emptiness check.
     */
    private void confirmFetch(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.confirmUserPickup(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    refreshLayout.autoRefresh();
                } else {
                    OrderDetailActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Same request shape as confirmFetch, but it confirms arrival for an order the store delivered
     * itself.
     */
    private void confirmArrival(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.confirmShopDeliver(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    refreshLayout.autoRefresh();
                } else {
                    OrderDetailActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Confirms the order with the chosen delivery method code. The refresh that follows success
     * lets updateStatusViews show the buttons for the next status.
     */
    private void deliverOrder(long mOrderId, int deliveryMethodCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", mOrderId);
        params.put("deliveryMethodCode", deliveryMethodCode);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.confirmOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    refreshLayout.autoRefresh();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    OrderDetailActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Cancels the order identified by the static orderId, not by orderInfo.
     */
    private void cancelOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.cancelOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    refreshLayout.autoRefresh();
                } else if (StringUtils.isNotEmpty(response.getMessage())) {
                    OrderDetailActivity.this.showMessage(response.getMessage());
                }
            }
        });
    }

    @Override
    public void onRequestResult(String data) {
        super.onRequestResult(data);
        Gson gson = new Gson();
        BaseBean baseBean = gson.fromJson(data, BaseBean.class);
        if (baseBean.getReturnCode() == 1) {
            refreshLayout.autoRefresh();
        } else {
            Toast.makeText(context, baseBean.getReturnMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the edited fees and medicine list to the in-memory order and rebinds only the
        // medicine adapter, so the status views are not rebuilt. The next load replaces these
        // values with the server's. Missing float extras default to 0.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            float drugFee = data.getFloatExtra("drugFee", 0.0F);
            float discountFee = data.getFloatExtra("discountFee", 0.0F);
            float deliveryFee = data.getFloatExtra("deliveryFee", 0.0F);
            float totalFee = data.getFloatExtra("totalFee", 0.0F);
            List<OrderMedicine> medicines = (List) data.getSerializableExtra("medicines");
            orderInfo.setMedicines(medicines);
            orderInfo.setPrice(drugFee);
            orderInfo.setDiscountFee(discountFee);
            orderInfo.setDeliveryFee(deliveryFee);
            orderInfo.setTotalFee(totalFee);
            medicineAdapter.bindOrder(orderInfo);
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "ORDERSTATUSCHANGED":
                refreshOrder();
                break;
            default:
                break;
        }
    }

}
