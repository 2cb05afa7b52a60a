/*
 * Turns the turnover statistics list into rows showing a readable date and the same-day business
 * money with a ¥ prefix. The list belongs to the caller and is read on each bind, and rows are
 * recycled through a holder kept in each row's tag. The date handling matches the member adapter
 * except that dashes are not removed.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.MoneyOrderSummaryModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述: 营业额统计的adapter.
 */
public class MoneySummaryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MoneyOrderSummaryModel> models;

    public MoneySummaryAdapter(Context context, List<MoneyOrderSummaryModel> dataList){
        this.context = context;
        this.models = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return this.models == null ? 0 : this.models.size();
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

        MoneyViewHolder holder;
        // A new row is inflated only when there is none to recycle; its text views are cached in
        // the holder for later binds.
        if(convertView == null){
            holder = new MoneyViewHolder();
            convertView = this.inflater.inflate(R.layout.item_statistics_money, parent, false);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.orderFeeView = (TextView) convertView.findViewById(R.id.tv_order_fee);
            holder.onlineFeeView = (TextView) convertView.findViewById(R.id.tv_online_fee);

            convertView.setTag(holder);
        }else{
            holder = (MoneyViewHolder)convertView.getTag();
        }

        MoneyOrderSummaryModel model = this.models.get(position);
        // The raw date is used as it arrives; its length alone picks the parse format below.
        String time = model.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
        // 4 characters are read as MMdd and 6 as yyyyMM; any other length is read as yyyyMMdd, and
        // a value that does not parse is shown unchanged.
        if(time.length()==4){
            sdf = new SimpleDateFormat("MMdd");
            showSdf = new SimpleDateFormat("MM月dd日");
        }else if(time.length()==6){
            sdf = new SimpleDateFormat("yyyyMM");
            showSdf = new SimpleDateFormat("yyyy年MM月");
        }

        try {
            Date date = sdf.parse(time);
            time = showSdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.dateView.setText(time);
        // The amount is formatted by StringUtils.formatMoney and prefixed with ¥.
        holder.orderFeeView.setText("¥"+StringUtils.formatMoney(model.getSameDayBusinessMoney()));
        // Cleared on every bind, so a recycled row never shows text left over from its earlier
        // use.
        holder.onlineFeeView.setText("");

        return convertView;
    }

    class MoneyViewHolder {
        TextView dateView;
        TextView orderFeeView;
        TextView onlineFeeView;
    }
}
