/*
 * Lists revenue summaries by period, one row per model, showing a formatted date, the total order
 * amount, the refund amount and the business amount. The list is given once in the constructor and
 * is never replaced, and getCount treats a null list as empty. The length of the date string picks
 * the parse pattern: four characters are read as month-day, six as year-month, and any other
 * length as year-month-day. The parsed value is then rewritten in the matching Chinese date form.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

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

public class MoneyOrderSummaryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<MoneyOrderSummaryModel> summaries;

    public MoneyOrderSummaryAdapter(Context context, List<MoneyOrderSummaryModel> dataList) {
        this.context = context;
        this.summaries = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never called with it.
        return summaries == null ? 0 : summaries.size();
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
        SummaryHolder holder;
        if (convertView == null) {
            holder = new SummaryHolder();
            // Passing the parent with false lets the row use the layout parameters from its root
            // while leaving attachment to the list.
            convertView = inflater.inflate(R.layout.item_statistics_order, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.orderNum = (TextView) convertView.findViewById(R.id.tv_order_num);
            holder.finishNum = (TextView) convertView.findViewById(R.id.tv_finish_order_num);
            //退款显示
            holder.finishNum.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            holder.closeNum = (TextView) convertView.findViewById(R.id.tv_close_order_num);
            //营业额显示
            holder.closeNum.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            convertView.setTag(holder);
        } else {
            holder = (SummaryHolder) convertView.getTag();
        }
        //处理日期
        MoneyOrderSummaryModel model = summaries.get(position);
        // Both formatters are created on every bind and replaced as a pair, so the parse and
        // display patterns always match.
        String time = model.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
        if (time.length() == 4) {
            sdf = new SimpleDateFormat("MMdd");
            showSdf = new SimpleDateFormat("MM月dd日");
        } else if (time.length() == 6) {
            sdf = new SimpleDateFormat("yyyyMM");
            showSdf = new SimpleDateFormat("yyyy年MM月");
        }
        // If parsing fails, the stack trace is printed and the raw date string is shown unchanged.
        try {
            Date date = sdf.parse(model.getDate());
            time = showSdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.date.setText(time);
        // The total fee, refund and business amounts all go through StringUtils.formatAmount.
        holder.orderNum.setText(StringUtils.formatAmount(model.getSumTotalFee()));
        //订单总金额显示
        holder.orderNum.setTextColor(context.getResources().getColor(R.color.greyishBrown));
        // A positive refund gets a leading "-" and reddish orange text. A refund of zero or less
        // is shown without the prefix, in warm grey. Both branches set the colour, so recycled
        // rows never keep the previous row's colour.
        if(model.getRefundMoney()>0){
            holder.finishNum.setText("-"+StringUtils.formatAmount(model.getRefundMoney()));
            //退款显示
            holder.finishNum.setTextColor(context.getResources().getColor(R.color.reddishOrange));
        }
        else {
            holder.finishNum.setText(StringUtils.formatAmount(model.getRefundMoney()));
            //无退款也显示金额，但显示灰色
            holder.finishNum.setTextColor(context.getResources().getColor(R.color.warmGrey));
        }
        holder.closeNum.setText(StringUtils.formatAmount(model.getBussinessMoney()));
        return convertView;
    }

    class SummaryHolder {
        TextView date;
        TextView orderNum;
        TextView finishNum;
        TextView closeNum;
    }
}
