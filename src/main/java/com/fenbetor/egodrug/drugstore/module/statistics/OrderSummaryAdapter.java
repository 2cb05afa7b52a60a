/*
 * List adapter that shows one row per order summary, with a date and three counts. It inflates a
 * row layout once per recycled view and caches the row's text views in a holder kept on the view's
 * tag. It reformats the raw date string by its length before display.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.MoneyOrderSummaryModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 订单概览列表适配器
 */
public class OrderSummaryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MoneyOrderSummaryModel> orderList;

    /**
     * The given list is stored by reference, so later changes to the caller's list appear once the
     * adapter is notified.
     */
    public OrderSummaryAdapter(Context context, List<MoneyOrderSummaryModel> dataList) {
        this.context = context;
        this.orderList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing instead of failing.
        return orderList == null ? 0 : orderList.size();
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
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder is stored as the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_statistics_order,parent,false);

            holder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
            holder.orderNumView = (TextView)convertView.findViewById(R.id.tv_order_num);
            holder.finishOrderNumView = (TextView)convertView.findViewById(R.id.tv_finish_order_num);
            holder.closeOrderNumView = (TextView)convertView.findViewById(R.id.tv_close_order_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The raw date is read by its length: 4 characters as MMdd shown as MM月dd日, 6 as yyyyMM
        // shown as yyyy年MM月, and anything else as yyyyMMdd shown with year, month and day.
        MoneyOrderSummaryModel model = orderList.get(position);
        String time = model.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
        if (time.length() == 4) { // 月日
            sdf = new SimpleDateFormat("MMdd");
            showSdf = new SimpleDateFormat("MM月dd日");
        } else if (time.length() == 6) { // 年月
            sdf = new SimpleDateFormat("yyyyMM");
            showSdf = new SimpleDateFormat("yyyy年MM月");
        }
        try {
            Date date = sdf.parse(model.getDate());
            time = showSdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.dateView.setText(time);
        // Concatenating with an empty string turns each count into text for the label.
        holder.orderNumView.setText("" + model.getSameDayOrderCount());
        holder.finishOrderNumView.setText("" + model.getCompleteOrderCount());
        holder.closeOrderNumView.setText("" + model.getCloseOrderCount());
        return convertView;
    }

    class ViewHolder {
        TextView dateView;
        TextView orderNumView;
        TextView finishOrderNumView;
        TextView closeOrderNumView;
    }
}
