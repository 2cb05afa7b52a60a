/*
 * Binds a list of medicine orders to recycled rows and turns each order's state into the action
 * buttons a store can use on it. getView picks which buttons show from the order status, payment
 * and delivery codes, the third-party delivery status and the refund status, and wires each button
 * to a dialog. A confirmed dialog calls a private helper that sends an OrderApi request keyed by
 * order id or trade number plus the default drugstore id. On success each helper asks the
 * ReloadListener to refetch, so the adapter never edits an order itself.
 */
package com.fenbetor.egodrug.drugstore.module.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.ListViewForScrollView;
import com.fenbetor.android.widget.pickerview.OptionsPicker;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;
import com.fenbetor.egodrug.drugstore.model.ThirdDeliveryCancelReason;
import com.fenbetor.egodrug.drugstore.module.order.DeliveryRequestActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;
import com.fenbetor.egodrug.drugstore.module.order.PrescriptionCheckActivity;
import com.fenbetor.egodrug.drugstore.module.order.RefundActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are built in getView; the delivery chooser casts the context to Activity, so the adapter
 * must be created with an Activity context when that path can run.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Used for inflating, for every AlertView and picker, for starting activities and for each
     * ResponseCallback.
     */
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * May be null or replaced wholesale by setOrders; getCount treats null and empty alike.
     */
    public List<OrderInfo> orders = new ArrayList<>();
    private HashMap<OrderInfo, Boolean> checkedOrders = new HashMap<OrderInfo, Boolean>();
    /**
     * Replaced on every bind, so it only ever refers to the adapter of the last row bound.
     */
    private OrderItemAdapter medicineAdapter = null;
    /**
     * Gates the cancel button: while false, the default, tapping cancel shows nothing.
     */
    private boolean isStore = false;
    /**
     * Kept in a field so the chooser's inner listeners can dismiss it; each confirm tap on a
     * non-pickup order replaces it with a new one.
     */
    private AlertView alertView;
    /**
     * Kept so a second reason picker is not built while one is still showing.
     */
    private OptionsPicker cancelReasonPicker;
    /**
     * Called after every successful request without a null check, so a listener must be supplied.
     */
    private ReloadListener reloadListener;

    @Override
    public Object getItem(int position) {
        // Goes through getOrder, so a position outside the list throws just as List.get does.
        return getOrder(position);
    }

    public OrderListAdapter(Context context, ReloadListener reLoadListener) {
        this.context = context;
        this.reloadListener = reLoadListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOrders(List<OrderInfo> orders) {
        // Keeps the caller's list itself, so later edits to that list appear only after another
        // notifyDataSetChanged.
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0, so the list view asks for no rows before setOrders supplies data.
        return (orders == null || orders.isEmpty()) ? 0 : orders.size();
    }

    public OrderInfo getOrder(int position) {
        // No guard here: with a null list this throws, unlike getCount.
        return orders.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an order when the list is replaced.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder taskHolder;
        // Inflation and view lookups happen only for a fresh row; a recycled row gets its cached
        // ViewHolder back from the tag.
        if(view == null){
            taskHolder = new ViewHolder();
            view = inflater.inflate(R.layout.order_adapter, null);
            taskHolder.orderNoText = (TextView) view.findViewById(R.id.tv_order_no);
            taskHolder.statusText = (TextView) view.findViewById(R.id.order_state);
            taskHolder.itemList = (ListViewForScrollView) view.findViewById(R.id.order_item_list);
            taskHolder.refundLayout = (RelativeLayout) view.findViewById(R.id.rl_refund);
            taskHolder.refundText = (TextView) view.findViewById(R.id.tv_refund);
            taskHolder.countText = (TextView) view.findViewById(R.id.order_count);
            taskHolder.selfFetchText = (TextView) view.findViewById(R.id.textView_selffetch);
            taskHolder.prescribeText = (TextView) view.findViewById(R.id.textView_prescribe);
            taskHolder.payAfterReceiveText = (TextView) view.findViewById(R.id.textView_payaffterrecive);
            taskHolder.payInStoreText = (TextView) view.findViewById(R.id.textView_payinstore);
            taskHolder.operationView = (RelativeLayout) view.findViewById(R.id.order_operation_view);
            taskHolder.thirdCancelButton = (Button) view.findViewById(R.id.order_thirddelivery_cancel);
            taskHolder.cancelButton = (Button) view.findViewById(R.id.order_cancel);
            taskHolder.confirmButton = (Button) view.findViewById(R.id.order_confirm);
            taskHolder.priceButton = (Button) view.findViewById(R.id.order_btn_price);
            taskHolder.dealRefundButton = (Button) view.findViewById(R.id.order_deal_refund);
            taskHolder.confirmFetchButton = (Button) view.findViewById(R.id.order_confirm_fetch);
            taskHolder.checkPrescribeButton = (Button) view.findViewById(R.id.order_check_prescribe);
            view.setTag(taskHolder);
        }else{
            taskHolder = (ViewHolder) view.getTag();
        }
        // Recycled rows still carry the last order's texts and visibilities, so every path below
        // must set each view it cares about; listeners are set again on each bind so they capture
        // this row's orderInfo.
        final OrderInfo orderInfo = orders.get(position);
        taskHolder.orderNoText.setText("订单号：" + orderInfo.getOrderNo());
        int orderStatus = orderInfo.getStatus();
        taskHolder.statusText.setText(orderInfo.getStatusName());
        // 自提订单直接确认备货，其他订单先选择配送方式
        taskHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivery code 1 goes straight to the stock confirmation; any other code first
                // opens a chooser with three routes.
                if(orderInfo.getDeliveryMethodCode() == 1){
                    showDeliveryConfirm(orderInfo);
                }else{
                    // An empty alert with no title, buttons or listener; its only content is the
                    // custom chooser view added next.
                    alertView= new AlertView(null, null, null, null,
                            null, context, AlertView.Style.Alert, null);
                    View customView = LayoutInflater.from(context).inflate(R.layout.view_delivery_choose, null);
                    alertView.addExtView(customView);
                    customView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                        }
                    });
                    // The shop route closes the chooser at once and then opens the stock
                    // confirmation, which sends delivery code 2 for any order whose code is not 1.
                    customView.findViewById(R.id.rl_shop_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismissImmediately();
                            showDeliveryConfirm(orderInfo);

                        }
                    });
                    customView.findViewById(R.id.rl_dd_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            // Both platform routes hand over to DeliveryRequestActivity, passing 2
                            // here and 1 for the next option.
                            DeliveryRequestActivity.start(context,orderInfo,2);
                        }
                    });
                    customView.findViewById(R.id.rl_sf_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                            DeliveryRequestActivity.start(context,orderInfo,1);
                        }
                    });
                    // Shown only when not already showing, guarding against a second show of the
                    // same alert.
                    if(alertView != null && !alertView.isShowing()){
                        alertView.show();
                    }
                    // The cast requires an Activity context; the container is searched for under
                    // the window's content view, and a tap on it dismisses the chooser.
                    View decView = ((ViewGroup) ((Activity)context).getWindow().getDecorView()
                            .findViewById(android.R.id.content)).findViewById(R.id.outmost_container);
                    decView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                        }
                    });
                }
            }
        });
        taskHolder.confirmFetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 orders confirm a customer pickup, all others confirm delivery; in both
                // dialogs only position 0, the single extra button, sends the request.
                if(orderInfo.getDeliveryMethodCode() == 1){
                    new AlertView("确认已取货？", null, "取消",
                            new String[]{"确定"}, null, context, AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    switch (position) {
                                        case 0: {
                                            confirmPickup(orderInfo.getOrderId());
                                            break;
                                        }
                                    }
                                }
                            }).show();
                }else{
                    new AlertView("确认已送达？", null, "取消",
                            new String[]{"确定"}, null, context, AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    switch (position) {
                                        case 0: {
                                            confirmDelivered(orderInfo.getOrderId());
                                            break;
                                        }
                                    }
                                }
                            }).show();
                }
            }
        });
        taskHolder.checkPrescribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrescriptionCheckActivity.start(
                        context,orderInfo.getOrderId(),
                        orderInfo.getPrescriptionInfoId(),
                        orderInfo.getPrescriptionAuditStatus());
            }
        });
        taskHolder.thirdCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read without a null check, so this button must only be visible for orders that
                // carry a delivery record, which the delivery code 3 branch below ensures.
                final OrderDeliverDTO dto = orderInfo.getEbOrderDeliverDTO();
                // Platform code 1 cancels at once with reason id 0, a fixed reason text and
                // platform code 1, skipping the reason picker.
                if(dto.getPlatformCode() == 1){
                    new AlertView("确认取消顺丰订单吗？", null, "取消",
                            new String[]{"确定"}, null, context, AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    switch (position) {
                                        case 0: {
                                            cancelThirdDelivery(dto.getTradeNo(),0,"药店取消",1);
                                            break;
                                        }
                                    }
                                }
                            }).show();
                }else{
                    // Delivery status 1 offers a fee refund; status 2 depends on time since
                    // acceptance; any other status shows no dialog.
                    if(dto.getStatusCode() == 1){
                        showRefundCancelDialog(dto);
                    }else if(dto.getStatusCode() == 2){
                        // acceptTime is parsed as yyyyMMddHHmmss; with acceptance at time T, a tap
                        // from T+60 s through T+900 s inclusive shows the deduction dialog, while
                        // a tap at T+30 s or T+20 min shows the refund dialog.
                        Date accTime = StringUtils.parseDate(dto.getAcceptTime(), "yyyyMMddHHmmss");
                        Date nowTime = new Date();
                        if(accTime.getTime() + 60 * 1000 <= nowTime.getTime()
                                && accTime.getTime() + 15 * 60 * 1000 >= nowTime.getTime()){
                            showDeductCancelDialog(dto);
                        }else{
                            showRefundCancelDialog(dto);
                        }
                    }
                    // 取消时，需要先选择取消原因
                }
            }
        });
        taskHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless setStore(true) was called.
                if (isStore) {
                    new AlertView(context.getString(R.string.cancel_order_hint), null, "取消",
                            new String[]{"确定"}, null, context, AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    switch (position) {
                                        case 0: {
                                            cancelOrder(orderInfo.getOrderId());
                                            break;
                                        }
                                    }
                                }
                            }).show();
                }
            }
        });
        taskHolder.dealRefundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefundActivity.launchByOrderId(context, orderInfo.getOrderId());
            }
        });
        // Reset first because only the status 1 path below turns it back on.
        taskHolder.checkPrescribeButton.setVisibility(View.GONE);
        // 根据订单状态显示操作按钮
        if (orderStatus == 0) {
            taskHolder.operationView.setVisibility(View.VISIBLE);
            taskHolder.confirmButton.setVisibility(View.GONE);
            taskHolder.cancelButton.setVisibility(View.VISIBLE);
            taskHolder.confirmFetchButton.setVisibility(View.GONE);
            taskHolder.thirdCancelButton.setVisibility(View.GONE);
        } else if (orderStatus == 1) {
            taskHolder.operationView.setVisibility(View.VISIBLE);
            // An audit status of "0" or "00" replaces the confirm button with the prescription
            // check; any other value, including empty or null, shows confirm.
            if(StringUtils.isNotEmpty(orderInfo.getPrescriptionAuditStatus()) &&
            (orderInfo.getPrescriptionAuditStatus().equals("0") || orderInfo.getPrescriptionAuditStatus().equals("00"))){
                taskHolder.checkPrescribeButton.setVisibility(View.VISIBLE);
                taskHolder.confirmButton.setVisibility(View.GONE);
                taskHolder.confirmFetchButton.setVisibility(View.GONE);
                taskHolder.thirdCancelButton.setVisibility(View.GONE);
            }else{
                taskHolder.confirmButton.setVisibility(View.VISIBLE);
                taskHolder.confirmFetchButton.setVisibility(View.GONE);
                taskHolder.thirdCancelButton.setVisibility(View.GONE);
                // Pickup orders relabel both the button and the status text; other orders keep the
                // server status name.
                if(orderInfo.getDeliveryMethodCode() == 1){
                    taskHolder.confirmButton.setText("确认备货");
                    taskHolder.statusText.setText("待备货");
                }else{
                    taskHolder.confirmButton.setText("配送");
                }
            }
            taskHolder.cancelButton.setVisibility(View.VISIBLE);
        } else if(orderStatus == 2 || orderStatus == 6){
            taskHolder.confirmButton.setVisibility(View.GONE);
            // Any payment code other than 2 shows only cancel.
            if(orderInfo.getPaymentMethodCode() != 2) {
                taskHolder.operationView.setVisibility(View.VISIBLE);
                taskHolder.cancelButton.setVisibility(View.VISIBLE);
                taskHolder.confirmFetchButton.setVisibility(View.GONE);
                taskHolder.thirdCancelButton.setVisibility(View.GONE);
            }else{
                // With payment code 2, status 6 shows the fetch or delivery confirmation while
                // status 2 hides the whole action bar, so nothing below is visible for status 2.
                if(orderStatus == 6){
                    taskHolder.operationView.setVisibility(View.VISIBLE);
                    taskHolder.confirmFetchButton.setVisibility(View.VISIBLE);
                }else{
                    taskHolder.operationView.setVisibility(View.GONE);
                    taskHolder.confirmFetchButton.setVisibility(View.GONE);
                }
                taskHolder.cancelButton.setVisibility(View.GONE);
                taskHolder.thirdCancelButton.setVisibility(View.GONE);
                if(orderInfo.getDeliveryMethodCode() == 1){
                    taskHolder.confirmFetchButton.setText("确认取货");
                    taskHolder.statusText.setText("已备货");
                }else if(orderInfo.getDeliveryMethodCode() == 2){
                    taskHolder.confirmFetchButton.setText("确认送达");
                }else if(orderInfo.getDeliveryMethodCode() == 3){
                    taskHolder.confirmFetchButton.setText("确认送达");
                    taskHolder.confirmFetchButton.setVisibility(View.GONE);
                    OrderDeliverDTO dto = orderInfo.getEbOrderDeliverDTO();
                    if(dto.getStatusCode() < 3){
                        // Platform code 1 gets one label, every other platform code the other.
                        if(dto.getPlatformCode() == 1){
                            taskHolder.thirdCancelButton.setText("取消顺丰订单");
                        }else{
                            taskHolder.thirdCancelButton.setText("取消达达订单");
                        }
                        taskHolder.thirdCancelButton.setVisibility(View.VISIBLE);
                        taskHolder.confirmButton.setVisibility(View.GONE);
                        taskHolder.cancelButton.setVisibility(View.GONE);
                    }else if(orderInfo.getEbOrderDeliverDTO().getStatusCode() == 3 ){
                        taskHolder.operationView.setVisibility(View.GONE);
                    }else if(orderInfo.getEbOrderDeliverDTO().getStatusCode() == 4 ){
                        taskHolder.confirmFetchButton.setVisibility(View.VISIBLE);
                    }else if(orderInfo.getEbOrderDeliverDTO().getStatusCode() > 4 ){
                        // The relabelled confirm button keeps the listener set above, which for
                        // code 3 opens the delivery chooser again; it is visible only for status
                        // 6, since status 2 hid the bar.
                        taskHolder.confirmButton.setText("重新发布");
                        taskHolder.confirmButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }else{
            // Other statuses hide the bar; the buttons inside keep stale visibilities but stay
            // hidden with it.
            taskHolder.operationView.setVisibility(View.GONE);
        }
        // Runs after the status logic, so refund state overrides any button choice made above.
        if(orderInfo.getOrderRefund() != null
                && orderInfo.getOrderRefund().getRefundStatusCode() != null){
            Integer refundStatusCode = orderInfo.getOrderRefund().getRefundStatusCode();
            // Refund code 1 shows only the refund handling button and forces the bar visible, even
            // for statuses that hid it.
            if(refundStatusCode == 1){
                taskHolder.operationView.setVisibility(View.VISIBLE);
                taskHolder.refundLayout.setVisibility(View.GONE);
                taskHolder.dealRefundButton.setVisibility(View.VISIBLE);
                taskHolder.cancelButton.setVisibility(View.GONE);
                taskHolder.confirmButton.setVisibility(View.GONE);
                taskHolder.confirmFetchButton.setVisibility(View.GONE);
                taskHolder.thirdCancelButton.setVisibility(View.GONE);
            }else{
                taskHolder.refundLayout.setVisibility(View.VISIBLE);
                taskHolder.dealRefundButton.setVisibility(View.GONE);
                taskHolder.refundText.setText(orderInfo.getOrderRefund().getRefundStatusName());
                // Codes 2, 5 and 7 close the order and hide the bar; codes 3, 4 and 6 leave the
                // status-based buttons as set; every non-1 code shows the refund status name.
                if(refundStatusCode == 2 || refundStatusCode == 5){
                    taskHolder.operationView.setVisibility(View.GONE);
                    taskHolder.statusText.setText("已关闭");
                }else if(refundStatusCode == 3 || refundStatusCode == 6 || refundStatusCode == 4){
                }else if(refundStatusCode == 7){
                    taskHolder.operationView.setVisibility(View.GONE);
                    taskHolder.statusText.setText("已关闭");
                }
            }
        }else{
            // Without refund data both refund views are hidden so a recycled row shows none.
            taskHolder.dealRefundButton.setVisibility(View.GONE);
            taskHolder.refundLayout.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the payment label's space in the layout while hiding it; the
        // pay-after-receipt label is always removed.
        taskHolder.payInStoreText.setVisibility(View.INVISIBLE);
        taskHolder.payInStoreText.setText(orderInfo.getPaymentMethodName());
        taskHolder.selfFetchText.setVisibility(View.VISIBLE);
        taskHolder.selfFetchText.setText(orderInfo.getDeliveryMethodName());
        taskHolder.payAfterReceiveText.setVisibility(View.GONE);

        // Any prescription id above 0 shows the prescription marker.
        if(orderInfo.getPrescriptionInfoId() > 0){
            taskHolder.prescribeText.setVisibility(View.VISIBLE);
        }else{
            taskHolder.prescribeText.setVisibility(View.GONE);
        }

        // count sums each medicine's number, e.g. quantities 2 and 3 give 5; a null medicine list
        // leaves it at 0.
        int count = 0;
        float totalPrice = 0;
        if(orderInfo.getMedicines() != null){
            for (int i = 0;i < orderInfo.getMedicines().size(); i++) {
                int number = orderInfo.getMedicines().get(i).getNumber();
                totalPrice += orderInfo.getMedicines().get(i).getPrice() * number;
                count += number;
            }
        }

        if (orderInfo.getMedicines() != null && orderInfo.getMedicines().size() > 0) {
            taskHolder.itemList.setVisibility(View.VISIBLE);

            // The amount comes from getTotalFee with two decimals, e.g. 12.5 prints as 12.50.
            taskHolder.countText.setText(String.format("共%d件药品，合计:¥%.02f",count,orderInfo.getTotalFee()));
            // A new item adapter is built on every bind so the nested list never shows a recycled
            // row's medicines.
            medicineAdapter = new OrderItemAdapter(context, orderInfo, false,
                    new OrderItemAdapter.PriceRefreshListener() {
                    });
            taskHolder.itemList.setAdapter(medicineAdapter);
            // Tapping any medicine line opens the detail screen for the whole order, passing its
            // id as the orderId extra.
            taskHolder.itemList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView,
                                                View view, int i, long l) {
                            Intent intent = new Intent(context,
                                    OrderDetailActivity.class);
                            intent.putExtra("orderId",orderInfo.getOrderId());
                            context.startActivity(intent);
                        }
                    });
        } else {
            // A null or empty medicine list hides the nested list and prints a zero summary.
            taskHolder.itemList.setVisibility(View.GONE);
            taskHolder.countText.setText("共0件药品，合计:¥0.00");
        }
        return view;
    }

    private void showDeliveryConfirm(final OrderInfo orderInfo) {
        // Later checks override earlier ones: a price of 0 replaces the default hint, and delivery
        // code 2 replaces both, so a code 2 order priced 0 still gets the delivery hint.
        String hint = "确认备货吗？";
        if(orderInfo.getPrice() == 0){
            hint = "您还未修改订单价格，当前价格为0，是否确认订单？";
        }
        if(orderInfo.getDeliveryMethodCode() == 2){
            hint = "确认药店配送吗？";
        }
        new AlertView(hint, null, "取消",
                new String[]{"确定"}, null, context, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0: {
                                // Code 1 is sent as 1 and every other code as 2, so a code 3 order
                                // confirmed through the shop route is sent as 2.
                                dispatchOrder(orderInfo.getOrderId(),orderInfo.getDeliveryMethodCode() == 1 ? 1 : 2);
                                break;
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Confirming leads to loading the cancel reasons for this trade number; the final cancel is
     * sent only after a reason is picked.
     */
    private void showRefundCancelDialog(final OrderDeliverDTO dto) {
        new AlertView("提示", "当前取消订单可退回运费，立即取消该订单？",
                "再等等", new String[]{"立即取消"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        loadCancelReasons(dto.getTradeNo());
                        break;
                }
            }
        }).show();
    }

    private void showDeductCancelDialog(final OrderDeliverDTO dto) {
        // %.0f rounds the fee to a whole number, e.g. 3.6 prints as 4.
        String hint = String.format("骑手已接单，当前取消订单需扣除%.0f元运费作为骑手的违约金，立即取消该订单",dto.getDeductFee());
        new AlertView("提示", hint,
                "暂不取消", new String[]{"立即取消"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        loadCancelReasons(dto.getTradeNo());
                        break;
                }
            }
        }).show();
    }

    /**
     * Call with true before rows are tapped to enable the cancel button.
     */
    public void setStore(boolean isStore) {
        this.isStore = isStore;
    }

    /**
     * Only success is handled here: it triggers a reload; no toast is shown on failure.
     */
    private void confirmPickup(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId",orderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.confirmUserPickup(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if(response.getSuccess()){
                    reloadListener.onReload();
                }
            }
        });
    }

    /**
     * Same flow as confirmPickup, against the delivery confirmation endpoint.
     */
    private void confirmDelivered(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.confirmShopDeliver(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    reloadListener.onReload();
                }
            }
        });
    }

    /**
     * deliveryMethodCode arrives as 1 or 2 from showDeliveryConfirm; a failure shows the server
     * message only when it is non-empty.
     */
    private void dispatchOrder(long mOrderId, int deliveryMethodCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", mOrderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        params.put("deliveryMethodCode", deliveryMethodCode);
        OrderApi.confirmOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if(response.getSuccess()){
                    reloadListener.onReload();
                }else{
                    if(StringUtils.isNotEmpty(response.getMessage())){
                        Toast.makeText(context, response.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The request carries only the drugstore id, so the reason list does not depend on the order;
     * tradeNO is held for the picker's callback.
     */
    private void loadCancelReasons(final long tradeNO) {
        Map<String, Object> params = new HashMap<>();
        params.put("drugstoreInfoId",UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.getDadaCancelReasons(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if(response.getSuccess()){
                    // Unchecked cast: the entity must already be a List of
                    // ThirdDeliveryCancelReason, or use of it later fails.
                    List<ThirdDeliveryCancelReason> reasons = (List<ThirdDeliveryCancelReason>) response.getEntity();
                    showCancelReasonPicker(tradeNO,reasons);
                }
            }
        });
    }

    private void showCancelReasonPicker(final long tradeNO, final List<ThirdDeliveryCancelReason> reasons) {
        // A new picker is built only when none exists or the last one is closed, so repeated taps
        // do not stack pickers.
        if(cancelReasonPicker == null || !cancelReasonPicker.isShowing()) {
            // Labels are added in the same order as reasons, so the picked index maps straight
            // back into reasons.
            ArrayList<String> mHeightList = new ArrayList<>();
            for (int i = 0;i < reasons.size(); i++) {
                ThirdDeliveryCancelReason reason = reasons.get(i);
                mHeightList.add(reason.getReason());
            }
            OptionsPicker.Builder builder = new OptionsPicker.Builder(context,
                    new OptionsPicker.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2,
                                         int options3, View v) {
                            // options1 is the index in the single column, e.g. picking the third
                            // label sends reasons.get(2)'s id and text.
                            ThirdDeliveryCancelReason reason = reasons.get(options1);
                            cancelThirdDelivery(tradeNO,reason.getId(),reason.getReason(),2);
                        }
                    });

            builder.setTitleText("取消原因");
            builder.setCyclic(false, false, false);
            // A tap outside closes the picker without sending a cancel.
            builder.setOutSideCancelable(true);
            cancelReasonPicker = builder.build();
            cancelReasonPicker.setPicker(mHeightList);
            cancelReasonPicker.show();
        }
    }

    private void cancelThirdDelivery(long tradeNo, long cancelReasonId, String cancelReason, int platformCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        // The reason id is sent only for platform 2; the platform 1 path passes 0, which is
        // dropped here.
        if(platformCode == 2){
            params.put("cancelReasonId", cancelReasonId);
        }
        params.put("cancelReason", cancelReason);
        params.put("platformCode",platformCode);
        // Both platforms use the same endpoint, told apart by platformCode; a failure toasts the
        // server message only when non-empty.
        OrderApi.cancelDadaDelivery(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    reloadListener.onReload();
                } else {
                    if(StringUtils.isNotEmpty(response.getMessage())){
                        Toast.makeText(context, response.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Reached only from the cancel dialog, which itself requires isStore.
     */
    private void cancelOrder(long mOrderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", mOrderId);
        params.put("drugstoreInfoId", UserInfo.getInstance().getDrugstoreInfo().getDefaultDrugstoreInfoId());
        OrderApi.cancelOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.getSuccess()) {
                    reloadListener.onReload();
                } else {
                    if(StringUtils.isNotEmpty(response.getMessage())){
                        Toast.makeText(context, response.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Called after each successful order action so the owner can refetch orders and pass them back
     * through setOrders.
     */
    public interface ReloadListener{
        void onReload();
    }

    /**
     * One per inflated row, stored as the row's tag so recycled rows skip the view lookups.
     */
    class ViewHolder {
        private TextView orderNoText;
        private TextView statusText;
        private ListViewForScrollView itemList;
        private TextView countText;
        private TextView selfFetchText;
        private TextView prescribeText;
        private TextView payAfterReceiveText;
        private TextView payInStoreText;
        private RelativeLayout refundLayout;
        private TextView refundText;
        private View operationView;
        private Button thirdCancelButton;
        private Button cancelButton;
        private Button confirmButton;
        private Button priceButton;
        private Button dealRefundButton;
        private Button confirmFetchButton;
        private Button checkPrescribeButton;
    }
}
