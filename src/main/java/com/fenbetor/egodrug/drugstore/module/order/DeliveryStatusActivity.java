/*
 * Shows the delivery progress of an order passed in the intent. It places one of three fragments
 * in lay_content, chosen by the status code of the delivery data attached to the order. Each
 * fragment receives its data through a setter before the transaction is committed.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.OrderDeliverDTO;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.module.order.delivery.DeliveryCancelFragment;
import com.fenbetor.egodrug.drugstore.module.order.delivery.DeliveringFragment;
import com.fenbetor.egodrug.drugstore.module.order.delivery.ToDeliveryFragment;

/**
 * 配送进度
 */

public class DeliveryStatusActivity extends BaseActivity {

    private OrderDeliverDTO deliveryInfo;

    public static void start(Context context, OrderInfo order) {
        Intent intent = new Intent(context, DeliveryStatusActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        OrderInfo order = (OrderInfo) getIntent().getSerializableExtra("order");
        // The order must carry delivery data here; getStatusCode is called on it right away.
        deliveryInfo = order.getEbOrderDeliverDTO();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Status 1 gets the waiting fragment with the whole order. Statuses 2, 3 and 4 get the
        // live-delivery fragment with the trade number, platform code and the recipient's latitude
        // and longitude. Any other code, such as 0 or 5, falls to the cancelled fragment.
        if (deliveryInfo.getStatusCode() == 1) {
            ToDeliveryFragment orderFragment = new ToDeliveryFragment();
            orderFragment.setOrderInfo(order);
            ft.replace(R.id.lay_content, orderFragment);
        } else if (deliveryInfo.getStatusCode() == 2 || deliveryInfo.getStatusCode() == 3 || deliveryInfo.getStatusCode() == 4) {
            DeliveringFragment deliveringFragment = new DeliveringFragment();
            deliveringFragment.setOrderParams(deliveryInfo.getTradeNo(), deliveryInfo.getPlatformCode(), new LatLng(order.getUserLat(), order.getUserLng()));
            ft.replace(R.id.lay_content, deliveringFragment);
        } else {
            DeliveryCancelFragment cancelledFragment = new DeliveryCancelFragment();
            cancelledFragment.setDeliverInfo(deliveryInfo, new LatLng(order.getUserLat(), order.getUserLng()));
            ft.replace(R.id.lay_content, cancelledFragment);
        }
        // The fragment is attached when this transaction runs, which is after its setter has
        // already been called.
        ft.commit();
    }
}
