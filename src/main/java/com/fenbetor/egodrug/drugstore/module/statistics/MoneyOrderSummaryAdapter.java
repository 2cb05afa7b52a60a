/*
 * Binds each summary row to a list item showing its date, measurement count, measure-and-purchase
 * count and rate. It reads the list it was constructed with, so the owner updates that same list
 * and calls notifyDataSetChanged to refresh the display.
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

public class MoneyOrderSummaryAdapter extends BaseAdapter {

    private List<MoneyOrderSummaryModel> dataList;
    private Context context;
    private LayoutInflater inflater;

    public MoneyOrderSummaryAdapter(Context context, List<MoneyOrderSummaryModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SummaryViewHolder vh;
        // Inflates the item and looks up its four text views only for new rows; recycled rows
        // reuse the holder stored in the view's tag.
        if (view == null) {
            vh = new SummaryViewHolder();
            view = inflater.inflate(R.layout.item_statistics_disease, viewGroup, false);
            vh.tvDate = (TextView) view.findViewById(R.id.tv_date);
            vh.tvOrderNum = (TextView) view.findViewById(R.id.tv_order_num);
            vh.tvFinishOrderNum = (TextView) view.findViewById(R.id.tv_finish_order_num);
            vh.tvCloseOrderNum = (TextView) view.findViewById(R.id.tv_close_order_num);

            view.setTag(vh);
        } else {
            vh = (SummaryViewHolder) view.getTag();
        }
        MoneyOrderSummaryModel model = dataList.get(i);
        String time = model.getDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat showSdf = new SimpleDateFormat("yyyy年MM月dd日");
        // The date string's length picks the input format: four characters are read as month and
        // day, six as year and month, and any other length as year, month and day.
        if (time.length() == 4) {
            sdf = new SimpleDateFormat("MMdd");
            showSdf = new SimpleDateFormat("MM月dd日");
        } else if (time.length() == 6) {
            sdf = new SimpleDateFormat("yyyyMM");
            showSdf = new SimpleDateFormat("yyyy年MM月");
        }
        try {
            Date date = sdf.parse(model.getDate());
            time = showSdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vh.tvDate.setText(time);
        vh.tvOrderNum.setText(model.getMeasureCount() + "");
        vh.tvFinishOrderNum.setText(model.getMeasurePurchaseCount() + "");
        // The rate is rounded to a whole percent, e.g. 7.4 is shown as 7%.
        vh.tvCloseOrderNum.setText(String.format("%.0f%%", model.getRate()));

        return view;
    }

    class SummaryViewHolder {
        TextView tvDate;
        TextView tvOrderNum;
        TextView tvFinishOrderNum;
        TextView tvCloseOrderNum;
    }
}
