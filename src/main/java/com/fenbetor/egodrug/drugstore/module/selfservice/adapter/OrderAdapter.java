/*
 * Lists self-service orders, one row per order. Each row shows the order number, product image and
 * name, batch number, fee, order time, and three status lines for payment, shipment and refund.
 * setOrders replaces the list and redraws it. The payment status text comes straight from the
 * order and is coloured by its code. The shipment and refund lines appear only when their status
 * name is non-empty and turn tomato red when their own code is 2; otherwise they are made
 * INVISIBLE, so they keep their space in the layout.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.SYJProduct;
import com.fenbetor.egodrug.drugstore.model.SelfServiceOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SelfServiceOrderInfo> orders = new ArrayList<>();

    public OrderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * datas must not be null, because getCount calls size() on it directly.
     */
    public void setOrders(List<SelfServiceOrderInfo> datas) {
        orders = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderHolder viewHolder;
        if (convertView == null) {
            viewHolder = new OrderHolder();
            convertView = inflater.inflate(R.layout.tablerow_selfservice_order, null);
            viewHolder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
            viewHolder.medicineImage = (ImageView) convertView.findViewById(R.id.iv_medicine);
            viewHolder.medicineName = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            viewHolder.batch = (TextView) convertView.findViewById(R.id.tv_batch);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.payStatus = (TextView) convertView.findViewById(R.id.tv_order_paystatus);
            viewHolder.shipLayout = (LinearLayout) convertView.findViewById(R.id.ll_ship);
            viewHolder.deliveryStatus = (TextView) convertView.findViewById(R.id.tv_order_deliverystatus);
            viewHolder.refundLayout = (LinearLayout) convertView.findViewById(R.id.ll_refund);
            viewHolder.refundStatus = (TextView) convertView.findViewById(R.id.tv_order_refundstatus);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderHolder) convertView.getTag();
        }

        SelfServiceOrderInfo orderInfo = orders.get(position);
        viewHolder.orderNo.setText("订单号：" + orderInfo.getOrderNo());

        // The product is used without a null check, so every order must carry one.
        SYJProduct medicine = orderInfo.getSyjProduct();

        // A URL image is loaded through Glide with full disk caching and the default drawable as
        // placeholder; an empty URL loads the default drawable, replacing any image left by a
        // recycled row.
        if (StringUtils.isNotEmpty(medicine.getImgUrl())) {
            Glide.with(context).load(medicine.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(viewHolder.medicineImage);
        } else {
            Glide.with(context).load(R.drawable.drug_default).into(viewHolder.medicineImage);
        }
        // The product name and specification are joined with no space.
        viewHolder.medicineName.setText(medicine.getProductName() + medicine.getSpecification());
        // With no batch number only the label is shown, which also clears a recycled row's old
        // batch text.
        if (StringUtils.isNotEmpty(orderInfo.getBatchNumber())) {
            viewHolder.batch.setText("产品批号：" + orderInfo.getBatchNumber());
        } else {
            viewHolder.batch.setText("产品批号：");
        }
        // getFee must return a floating-point value because %f rejects integers; a fee of 12.5 is
        // shown as "¥12.50".
        viewHolder.price.setText(String.format("¥%.02f", orderInfo.getFee()));
        viewHolder.time.setText("下单时间：" + orderInfo.getOrderDate());

        viewHolder.payStatus.setText(orderInfo.getStatusName());
        // Codes 0, 1 and 3 use jade green, code 2 uses tomato three, and codes 4 and 5 use greyish
        // brown.
        if (orderInfo.getStatusCode() == 0) {
            viewHolder.payStatus.setTextColor(context.getResources().getColor(R.color.jadegreen));
        } else if (orderInfo.getStatusCode() == 1) {
            viewHolder.payStatus.setTextColor(context.getResources().getColor(R.color.jadegreen));
        }else if (orderInfo.getStatusCode() == 2) {
            viewHolder.payStatus.setTextColor(context.getResources().getColor(R.color.tomatoThree));
        } else if (orderInfo.getStatusCode() == 3) {
            viewHolder.payStatus.setTextColor(context.getResources().getColor(R.color.jadegreen));
        } else if (orderInfo.getStatusCode() == 4) {
            viewHolder.payStatus.setTextColor(context.getResources().getColor(R.color.greyishBrown));
        } else if (orderInfo.getStatusCode() == 5) {
            viewHolder.payStatus.setTextColor(context.getResources().getColor(R.color.greyishBrown));
        }

        // The shipment line is shown whenever a status name exists. Code 2 colours it tomato
        // three, and every other code uses greyish brown.
        if (StringUtils.isNotEmpty(orderInfo.getShipmentsStatusName())) {
            viewHolder.shipLayout.setVisibility(View.VISIBLE);
            if (orderInfo.getShipmentsStatusCode() == 2) {
                viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.tomatoThree));
            } else {
                viewHolder.deliveryStatus.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            }
            viewHolder.deliveryStatus.setText(orderInfo.getShipmentsStatusName());
        } else {
            // The text is cleared before the line is hidden, so a recycled row cannot show an old
            // shipment status if the layout becomes visible again.
            viewHolder.deliveryStatus.setText("");
            viewHolder.shipLayout.setVisibility(View.INVISIBLE);
        }

        // The refund line follows the same rule as the shipment line: it is shown when the name is
        // non-empty, red for code 2 and greyish brown otherwise.
        if (StringUtils.isNotEmpty(orderInfo.getRefundsStatusName())) {
            viewHolder.refundLayout.setVisibility(View.VISIBLE);
            if (orderInfo.getRefundsStatusCode() == 2) {
                viewHolder.refundStatus.setTextColor(context.getResources().getColor(R.color.tomatoThree));
            } else {
                viewHolder.refundStatus.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            }
            viewHolder.refundStatus.setText(orderInfo.getRefundsStatusName());
        } else {
            viewHolder.refundStatus.setText("");
            viewHolder.refundLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class OrderHolder {
        TextView orderNo;
        ImageView medicineImage;
        TextView medicineName;
        TextView batch;
        TextView price;
        TextView time;

        TextView payStatus;
        LinearLayout shipLayout;
        TextView deliveryStatus;
        LinearLayout refundLayout;
        TextView refundStatus;
    }
}
