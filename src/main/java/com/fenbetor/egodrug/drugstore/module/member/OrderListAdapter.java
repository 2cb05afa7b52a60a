/*
 * Binds a list of store orders to rows that show the creation date, status, medicine lines, item
 * count and total, and the actions the status allows. The owner supplies the data through
 * setOrders and an OnReloadListener. Confirming or cancelling goes through a dialog; confirmOrder
 * or cancelOrder then posts the order id with the drugstore id through OrderApi, and a successful
 * reply calls onReload so the owner can refresh. Rows reuse their child views through
 * OrderViewHolder, and each bind re-attaches every listener to the current OrderInfo.
 */
package com.fenbetor.egodrug.drugstore.module.member;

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
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.ListViewForScrollView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.OrderApi;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;
import com.fenbetor.egodrug.drugstore.module.order.ModifiedPriceActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;
import com.fenbetor.egodrug.drugstore.module.order.adapter.OrderItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {

    private Context context;

    LayoutInflater inflater;

    /**
     * Overwritten on every bind that has medicines, so it refers only to the adapter of the row
     * bound last; each nested list keeps its own adapter.
     */
    private OrderItemAdapter medicineAdapter = null;

    /**
     * setOrders replaces this by reference and may set it to null, which getCount tolerates.
     */
    private List<OrderInfo> orders = new ArrayList<>();
    /**
     * Called after a successful confirm or cancel, so it must be non-null by then.
     */
    private OnReloadListener reloadListener;
    /**
     * Sent with every confirm and cancel request alongside the order id.
     */
    private long drugstoreInfoId;

    public OrderListAdapter(Context context,OnReloadListener listener,long drugstoreInfoId) {
        this.context = context;
        this.reloadListener = listener;
        inflater = LayoutInflater.from(context);
        this.drugstoreInfoId = drugstoreInfoId;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up on the next notify.
     */
    public void setOrders(List<OrderInfo> dataSource){
        this.orders = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so getItem and getView are not asked for a
        // position.
        return orders == null || orders.isEmpty()?0:orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        OrderViewHolder taskHolder;

        // Child views are looked up only for a new row; a recycled view brings its holder back
        // through its tag.
        if (contentView == null) {
            taskHolder = new OrderViewHolder();
            contentView = inflater.inflate(R.layout.order_adapter, null);
            taskHolder.orderNoText = (TextView) contentView.findViewById(R.id.tv_order_no);
            taskHolder.orderStateText = (TextView) contentView.findViewById(R.id.order_state);
            taskHolder.orderItemList = (ListViewForScrollView) contentView.findViewById(R.id.order_item_list);
            taskHolder.orderCountText = (TextView) contentView.findViewById(R.id.order_count);
            taskHolder.selfFetchText = (TextView) contentView.findViewById(R.id.textView_selffetch);
            taskHolder.payAfterReceiveText = (TextView) contentView.findViewById(R.id.textView_payaffterrecive);
            taskHolder.payInStoreText = (TextView) contentView.findViewById(R.id.textView_payinstore);
            taskHolder.cancelButton = (Button) contentView.findViewById(R.id.order_cancel);
            taskHolder.confirmButton = (Button) contentView.findViewById(R.id.order_confirm);
            taskHolder.priceButton = (Button) contentView.findViewById(R.id.order_btn_price);
            taskHolder.operationView = (RelativeLayout) contentView.findViewById(R.id.order_operation_view);


            contentView.setTag(taskHolder);
        }else{
            taskHolder = (OrderViewHolder) contentView.getTag();
        }
        final OrderInfo orderInfo = orders.get(position);

        taskHolder.orderNoText.setText("  " + orderInfo.getCreateDate());


        // getStatus returns a boxed value that is unboxed here, so a null status throws
        // NullPointerException; the confirm listener switches on this final copy.
        final int status = orderInfo.getStatus();
        taskHolder.orderStateText.setText(orderInfo.getStatusName());

        // Listeners are set on every bind, not only at creation, because a recycled view would
        // otherwise act on the order it showed before.
        taskHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 builds a confirm dialog, status 2 only shows a hint dialog, and any
                // other status does nothing on tap.
                switch (status) {
                    case 1: {
                        String title = null;
                        // The price check comes first, so a zero-priced self-pickup order with
                        // delivery code 1 gets the zero-price warning rather than the plain
                        // question.
                        if(orderInfo.getPrice() == 0.0f){
                            title = "您还未修改订单价格，当前价格为0，是否确认订单？";
                        }else{
                            if(orderInfo.getDeliveryMethodCode() == 1) {
                                title = "确认订单吗？";
                            }else{
                                title = context.getString(R.string.confirm_sended_hint);
                            }

                        }
                        AlertView mAlertView = new AlertView(null, null, "取消", new String[]{"确定"},
                                null, context, AlertView.Style.Alert, new OnItemClickListener(){
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Any choice other than position 0 is ignored, so only that choice
                                // sends the request.
                                if (position != 0) return;
                                confirmOrder(orderInfo.getOrderId());
                            }
                        });
                        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
                        TextView tv = (TextView) view.findViewById(R.id.alert_title);
                        tv.setText(title);

                        mAlertView.addExtView(view);
                        if (mAlertView != null && !mAlertView.isShowing()) {
                            mAlertView.show();
                        }
                    }
                    break;
                    case 2: {
                        AlertView mAlertView = new AlertView(context.getString(R.string.sended_ok_hint), null, "取消", new String[]{"确定"},
                                null, context, AlertView.Style.Alert,new OnItemClickListener(){
                            @Override
                            public void onItemClick(Object o, int position) {}
                        });
                        mAlertView.show();
                    }
                    break;
                }
            }
        });


        taskHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertView mAlertView = new AlertView(context.getString(R.string.cancel_order_hint), null, "取消", new String[]{"确定"},
                        null, context, AlertView.Style.Alert,new OnItemClickListener(){
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != 0) return;
                        cancelOrder(orderInfo.getOrderId());
                    }
                });
                mAlertView.show();
            }
        });


        // Status 0 shows price change and cancel, status 1 also shows confirm, and any other
        // status hides the whole operation bar.
        if (orderInfo.getStatus()==0){
            taskHolder.operationView.setVisibility(View.VISIBLE);
            taskHolder.priceButton.setVisibility(View.VISIBLE);
            taskHolder.confirmButton.setVisibility(View.GONE);
            taskHolder.cancelButton.setVisibility(View.VISIBLE);
        }else if (orderInfo.getStatus().intValue()==1){
            taskHolder.operationView.setVisibility(View.VISIBLE);
            taskHolder.confirmButton.setVisibility(View.VISIBLE);
            taskHolder.priceButton.setVisibility(View.VISIBLE);
            taskHolder.cancelButton.setVisibility(View.VISIBLE);
            // Payment method code 2 hides cancel and price change with INVISIBLE, so they keep
            // their space, while GONE on confirm for status 0 frees its space.
            if (orderInfo.getPaymentMethodCode() == 2){
                taskHolder.cancelButton.setVisibility(View.INVISIBLE);
                taskHolder.priceButton.setVisibility(View.INVISIBLE);
            }
        }else {
            taskHolder.priceButton.setVisibility(View.INVISIBLE);
            taskHolder.confirmButton.setVisibility(View.GONE);
            taskHolder.cancelButton.setVisibility(View.INVISIBLE);
            taskHolder.operationView.setVisibility(View.GONE);
        }

        // The button text follows the delivery method: code 1 reads as order confirmation and any
        // other code as delivery confirmation, matching the dialog text chosen on tap.
        if(orderInfo.getDeliveryMethodCode() == 1){
            taskHolder.selfFetchText.setVisibility(View.VISIBLE);
            taskHolder.selfFetchText.setText(orderInfo.getDeliveryMethodName());

            taskHolder.confirmButton.setText("确认订单");

        }else{

            taskHolder.confirmButton.setText("确认配送");
            taskHolder.selfFetchText.setVisibility(View.INVISIBLE);
        }

        taskHolder.payInStoreText.setVisibility(View.VISIBLE);
        taskHolder.payInStoreText.setText(orderInfo.getPaymentMethodName());

        taskHolder.selfFetchText.setVisibility(View.VISIBLE);
        taskHolder.selfFetchText.setText(orderInfo.getDeliveryMethodName());
        taskHolder.payAfterReceiveText.setVisibility(View.GONE);

        // Sums the quantities and price times quantity over all medicine lines; for example, 2 at
        // 2.5 and 1 at 10.0 give a count of 3 and a sumPrice of 15.0.
        int count = 0;
        float sumPrice = 0.0f;

        if(null != orderInfo.getMedicines()){
            for (int i=0;i<orderInfo.getMedicines().size();i++){
                int medicineCount = ((OrderMedicine) orderInfo.getMedicines().get(i)).getNumber();
                sumPrice += ((OrderMedicine) orderInfo.getMedicines().get(i)).getPrice()*medicineCount;
                count += medicineCount;
            }
        }

        if (orderInfo.getMedicines() != null && orderInfo.getMedicines().size() > 0){

            float price = 0;
            // The discount is subtracted as an absolute value, so its sign does not matter. With
            // deliveryFee 5, discountFee -3 and sumPrice 15, a nonzero order price gives 5 + 15 -
            // 3 = 17, shown as 合计:¥17.00, while an order price of 0 leaves out the medicines and
            // gives 2.
            if(orderInfo.getPrice() == 0.0f) {
                price = (orderInfo.getDeliveryFee() - Math.abs(orderInfo.getDiscountFee()));
            }
            else{
                price = (orderInfo.getDeliveryFee() + sumPrice - Math.abs(orderInfo.getDiscountFee()));
            }
            taskHolder.orderCountText.setText(String.format("共%d件药品，合计:¥%.02f", count, price));

            // A new item adapter is built on each bind, with false and a listener that overrides
            // nothing, so the nested list shows this order's lines.
            medicineAdapter = new OrderItemAdapter(context, orderInfo, false, new OrderItemAdapter.PriceRefreshListener() {
            });
            taskHolder.orderItemList.setAdapter(medicineAdapter);
            // Tapping any medicine line opens the detail screen for the whole order, passing the
            // id as a long extra under orderId.
            taskHolder.orderItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(context,OrderDetailActivity.class);
                    long orderId = orderInfo.getOrderId();
                    intent.putExtra("orderId",orderId);
                    context.startActivity(intent);
                }
            });

        } else
            taskHolder.orderCountText.setText("共0件药品，合计:¥0.00");


        // The whole OrderInfo goes as an extra, so it must be Serializable or Parcelable for
        // putExtra to accept it.
        taskHolder.priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context,ModifiedPriceActivity.class);
                intent.putExtra("order",orderInfo);
                context.startActivity(intent);
            }
        });

        return contentView;
    }


    /**
     * 确认订单 确认配送
     */
    private void confirmOrder(long mOrderId){
        Map<String,Object> params = new HashMap<>();
        params.put("orderId",mOrderId);
        params.put("drugstoreInfoId",drugstoreInfoId);
        // On success the owner reloads the list instead of this adapter changing the row. On
        // failure a toast shows the server message, and an empty message shows nothing.
        OrderApi.confirmOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {

                if(response.getSuccess()){
                    reloadListener.onReload();
                }
                else if(StringUtils.isNotEmpty(response.getMessage())){
                    Toast.makeText(context,response.getMessage(),Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(long mOrderId){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("orderId",mOrderId);
        params.put("drugstoreInfoId",drugstoreInfoId);
        // Handles the reply the same way as confirmOrder: reload on success, otherwise show the
        // server message if it has text.
        OrderApi.cancelOrder(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                if(response.getSuccess()){
                    reloadListener.onReload();
                }
                else if(StringUtils.isNotEmpty(response.getMessage())){
                    Toast.makeText(context,response.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 订单列表项UI
    class OrderViewHolder {
        /**
         * getView fills this with the creation date.
         */
        private TextView orderNoText;
        private TextView orderStateText;                     // 订单状态
        private ListViewForScrollView orderItemList; // 订单项列表
        private TextView orderCountText;              // 订单总条目数,合计价格
        private TextView selfFetchText;                      // 是否自提
        /**
         * getView always hides this.
         */
        private TextView payAfterReceiveText;
        private TextView payInStoreText;
        private Button cancelButton;                            // 取消订单
        private Button confirmButton;                          // 确认配送
        private Button priceButton;                          // 修改价格
        /**
         * Holds the three buttons and is hidden for any status other than 0 and 1.
         */
        private View   operationView;
    }

    /**
     * Called only after the server reports success for a confirm or cancel.
     */
    public interface OnReloadListener{
        public void onReload();
    }
}
