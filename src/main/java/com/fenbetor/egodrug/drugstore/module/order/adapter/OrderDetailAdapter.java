/*
 * Shows the medicines of one OrderInfo as read-only rows, with the order's money summary attached
 * under the last row. bindOrder must run before any rows are drawn: it stores the order and takes
 * its medicine list, and until then the list is empty and getCount returns 0. getView reuses row
 * views through the holder stored as the view tag and fills product fields from the OrderMedicine
 * at that position. Only on the final position does it read the order-level totals.
 */
package com.fenbetor.egodrug.drugstore.module.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.OrderInfo;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context context;
    private OrderInfo orderInfo;
    private List<OrderMedicine> medicines = new ArrayList<OrderMedicine>();

    public OrderDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the displayed list with the order's medicines and redraws; getView later reads
     * prices from this same orderInfo.
     */
    public void bindOrder(OrderInfo orderInfo){
        this.orderInfo = orderInfo;
        medicines = orderInfo.getMedicines();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medicines.size();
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

        OrderDetailViewHolder holder;

        // Each child view is found once per inflated row and cached in the tag, so a recycled
        // convertView skips the lookups.
        if (convertView == null) {
            holder = new OrderDetailViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_order_item, null);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.introduceView = (TextView) convertView.findViewById(R.id.tv_drug_introduce);
            holder.specView = (TextView) convertView.findViewById(R.id.textView_spec);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_drug_price);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.totalLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_total);
            holder.goodsTotalView = (TextView) convertView.findViewById(R.id.detail_item_goodstotal);
            holder.voucherLabelView = (TextView) convertView.findViewById(R.id.textView_voucherDiscountFee);
            holder.voucherView = (TextView) convertView.findViewById(R.id.detail_item_voucherDiscountFee);
            holder.discountView = (TextView) convertView.findViewById(R.id.detail_item_discount);
            holder.deliveryView = (TextView) convertView.findViewById(R.id.detail_item_delivery);
            holder.lastPayView = (TextView) convertView.findViewById(R.id.detail_item_lastpay);

            convertView.setTag(holder);
        }
        else {
            holder = (OrderDetailViewHolder) convertView.getTag();
        }

        OrderMedicine drug = medicines.get(position);

        // Only the last row shows the totals block. Every other row hides it, which also clears it
        // from a recycled view that last held the final position.
        if (position == medicines.size()-1){
            holder.totalLayout.setVisibility(View.VISIBLE);

            holder.goodsTotalView.setText(String.format("¥%.02f",orderInfo.getPrice()));
            //优惠金额大于0，才显示
            if (orderInfo.getVoucherDiscountFee() >0){
                holder.voucherView.setText(String.format("-¥%.02f",orderInfo.getVoucherDiscountFee()));
            }
            else{
                holder.voucherLabelView.setVisibility(View.GONE);
                holder.voucherView.setVisibility(View.GONE);
            }
            // The discount is printed as a negative amount, and the delivery fee and paid total as
            // positive amounts, each with two decimals.
            holder.discountView.setText(String.format("-¥%.02f",orderInfo.getDiscountFee()));
            holder.deliveryView.setText(String.format("¥%.02f",orderInfo.getDeliveryFee()));
            holder.lastPayView.setText(String.format("¥%.02f", orderInfo.getTotalFee()));
        }
        else {
            holder.totalLayout.setVisibility(View.GONE);
        }

        holder.introduceView.setText(drug.getManufacturerName());//商品描述
        holder.nameView.setText(drug.getMedicineName());//商品名称
        // The unit price is shown only when the order total is positive, so a drug at 8.5 in a
        // paid order shows "¥8.50". A free order shows "¥0.00" on every row.
        if(orderInfo.getPrice() > 0){
            holder.priceView.setText(String.format("¥%.2f", drug.getPrice()));//商品零售单价
        }else{
            holder.priceView.setText("¥0.00");
        }
        //商品规格
        holder.specView.setText(drug.getSpecification());
        holder.numberView.setText(String.format("x%d", drug.getNumber()));//商品数量

        // Without an image URL the drawable is cleared, so a recycled row does not show the
        // previous medicine's picture.
        if (StringUtils.isNotEmpty(drug.getImgUrl())){
            ImageCompressor.getInstance(context).displayImage(holder.logoView,drug.getImgUrl());
        }
        else {
            holder.logoView.setImageDrawable(null);
        }

        return convertView;
    }

    class OrderDetailViewHolder {
        TextView numberView; // 商品数量(所团队商品数量)
        ImageView logoView; // 商品logo
        TextView introduceView; // 商品介绍
        TextView specView; // 规格
        TextView priceView; // 商品零售单价
        TextView nameView; // 商品名称

        RelativeLayout totalLayout;
        TextView goodsTotalView;
        TextView voucherLabelView;//优惠label
        TextView voucherView;//优惠券
        TextView discountView;//团队折扣
        TextView deliveryView;//配送费
        TextView lastPayView;//实付金额
    }
}
