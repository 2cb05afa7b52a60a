/*
 * Shows sales statistics per device: turnover, sales total with order count, and refund amount
 * with refund count. setStatistics swaps in the list and redraws it, and getView reuses rows
 * through a holder kept in the tag.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.SelfServiceStatisticsPreView;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends BaseAdapter {

    private Context context;
    private List<SelfServiceStatisticsPreView> statistics = new ArrayList<>();

    public StatisticsAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and rebinds the visible rows.
     */
    public void setStatistics(List<SelfServiceStatisticsPreView> datas){
        this.statistics = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return statistics.size();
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
        StatisticsViewHolder holder;
        if (convertView == null){
            holder = new StatisticsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_device_statistics, null);
            holder.typeName = (TextView) convertView.findViewById(R.id.item_type_name);
            holder.turnoverCount = (TextView) convertView.findViewById(R.id.item_count0);
            holder.saleSummary = (TextView) convertView.findViewById(R.id.item_sale);
            holder.refundSummary = (TextView) convertView.findViewById(R.id.item_refund);
            convertView.setTag(holder);
        }else {
            holder = (StatisticsViewHolder) convertView.getTag();
        }

        SelfServiceStatisticsPreView device = statistics.get(position);
        holder.typeName.setText(device.getDeviceName());
        // Amounts use two decimals, e.g. a total of 99.5 with 4 orders gives "99.50/4".
        holder.turnoverCount.setText(String.format("%.2f", device.getSumTurnoverFee()));
        holder.saleSummary.setText(String.format("%.2f/%d", device.getSumTotalFee(), device.getSumCount()));
        // The refund color is chosen on every bind so a recycled row does not keep another
        // device's color; only a positive refund amount gets the highlight.
        if (device.getRefundMoney() > 0){
            holder.refundSummary.setTextColor(context.getResources().getColor(R.color.reddishOrange));
        }else {
            holder.refundSummary.setTextColor(context.getResources().getColor(R.color.warmGrey));
        }
        // The minus sign is literal, so a refund of 12.5 with 3 refunds shows "-12.50/3", and no
        // refunds shows "-0.00/0".
        holder.refundSummary.setText(String.format("-%.2f/%d", device.getRefundMoney(), device.getRefundNum()));

        return convertView;
    }

    class StatisticsViewHolder{
        TextView typeName;
        TextView turnoverCount;
        TextView saleSummary;
        TextView refundSummary;
    }
}
