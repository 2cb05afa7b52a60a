/*
 * Binds a list of order summary records to list rows, one row per record, each showing a
 * reformatted date and two counts. Rows are inflated once and then recycled through a ViewHolder
 * kept in the view's tag, so later calls only rewrite the text.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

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

public class MoneyOrderSummaryAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MoneyOrderSummaryModel> dataList;

    public MoneyOrderSummaryAdapter2(Context context, List<MoneyOrderSummaryModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return this.dataList == null ? 0 : this.dataList.size();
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
        // Only a freshly inflated row sets the text colours and stores its holder; a recycled row
        // keeps both from its first inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_statistics_money, parent, false);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.orderFeeView = (TextView) convertView.findViewById(R.id.tv_order_fee);
            holder.orderFeeView.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            holder.onlineFeeView = (TextView) convertView.findViewById(R.id.tv_online_fee);
            holder.onlineFeeView.setTextColor(context.getResources().getColor(R.color.warmGrey));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MoneyOrderSummaryModel model = this.dataList.get(position);
        String time = model.getDate();
        // The input pattern is picked from the raw string's length: four characters are read as
        // month and day, six as year and month, and anything else as year, month and day; each
        // display pattern drops the same fields.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
        if (time.length() == 4) {
            sdf = new SimpleDateFormat("MMdd");
            showSdf = new SimpleDateFormat("MM月dd日");
        } else if (time.length() == 6) {
            sdf = new SimpleDateFormat("yyyyMM");
            showSdf = new SimpleDateFormat("yyyy年MM月");
        }
        // If parsing fails, the exception is only printed and time still holds the raw string, so
        // the row shows it unformatted.
        try {
            Date date = sdf.parse(model.getDate());
            time = showSdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.dateView.setText(time);
        // The second column gets getSumCount and the third gets getRefundNum, each turned into
        // text by string concatenation.
        holder.orderFeeView.setText(model.getSumCount() + "");
        holder.onlineFeeView.setText(model.getRefundNum() + "");
        return convertView;
    }

    class ViewHolder {
        TextView dateView;
        TextView orderFeeView;
        TextView onlineFeeView;
    }
}
