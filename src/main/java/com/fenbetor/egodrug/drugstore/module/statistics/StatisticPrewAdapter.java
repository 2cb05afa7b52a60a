/*
 * Builds a statistics preview list of up to four fixed category rows: turnover, orders, members
 * and chronic disease. Each position takes its icon, title and labels from the static arrays by
 * index, and its numbers from the model at the same position in data, so position i always means
 * the same category. Only the member and chronic disease rows show a second row of cells. setData
 * replaces the list and redraws.
 */
package com.fenbetor.egodrug.drugstore.module.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.StatisticPrewModel;

import java.util.ArrayList;
import java.util.List;

public class StatisticPrewAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until setData is called.
     */
    private List<StatisticPrewModel> data = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * The icon, title and first-row label arrays hold four entries each and are indexed by
     * position, so data may hold at most four models.
     */
    private static final int[] iconResIds = new int[]{
            R.drawable.icon_s_bussnes,
            R.drawable.icon_s_order,
            R.drawable.icon_s_menber,
            R.drawable.icon_s_disease
    };
    private static final String[] titles = new String[]{
            "营业额",
            "订单",
            "会员",
            "慢病"
    };
    private static final String[] leftLabels = new String[]{
            "总营业额",
            "今日新订单",
            "会员总数",
            "近七日上门测量次数"
    };
    private static final String[] rightLabels = new String[]{
            "今日完成营业额",
            "今日完成订单",
            "慢病会员数",
            "近七日测量并购买数"
    };
    /**
     * Second-row labels exist only for positions 2 and 3 and are read at index i - 2, so position
     * 2 uses entry 0 and position 3 uses entry 1.
     */
    private static final String[] row1LeftLabels = new String[]{
            "今日新增",
            "近7日测量转化率"
    };
    private static final String[] row1RightLabels = new String[]{
            "今日活跃",
            "近7日测量会员数"
    };

    public StatisticPrewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<StatisticPrewModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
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
        PrewViewHolder vh;
        if (view == null) {
            vh = new PrewViewHolder();
            // Only a new row inflates the layout and looks up its child views; a recycled row
            // reuses the holder stored in its tag.
            view = inflater.inflate(R.layout.tablerow_statistics_item, viewGroup, false);

            vh.typeIcon = (ImageView) view.findViewById(R.id.item_type_imageview);
            vh.typeName = (TextView) view.findViewById(R.id.item_type_name);

            vh.row0Layout = (LinearLayout) view.findViewById(R.id.linearLayout_row0);
            vh.row0LeftLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_row0_left);
            vh.item0Name = (TextView) view.findViewById(R.id.item_name0);
            vh.item0Count = (TextView) view.findViewById(R.id.item_count0);
            vh.row0RightLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_row0_right);
            vh.item1Name = (TextView) view.findViewById(R.id.item_name1);
            vh.item1Count = (TextView) view.findViewById(R.id.item_count1);

            vh.row1Layout = (LinearLayout) view.findViewById(R.id.linearLayout_row1);
            vh.row1LeftLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_row1_left);
            vh.item2Name = (TextView) view.findViewById(R.id.item_name2);
            vh.item2Count = (TextView) view.findViewById(R.id.item_count2);
            vh.row1RightLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_row1_right);
            vh.item3Name = (TextView) view.findViewById(R.id.item_name3);
            vh.item3Count = (TextView) view.findViewById(R.id.item_count3);

            view.setTag(vh);
        } else {
            vh = (PrewViewHolder) view.getTag();
        }

        //标题icon与名称
        vh.typeIcon.setImageResource(iconResIds[i]);
        vh.typeName.setText(titles[i]);
        vh.item0Name.setText(leftLabels[i]);
        vh.item1Name.setText(rightLabels[i]);
        //第二行的标题
        if (i < 2) {//营业额与订单行，第二行不显示
            // Views are recycled, so the second row is hidden or shown on every bind; otherwise a
            // view reused from a member or disease row would keep it visible on a turnover or
            // order row.
            vh.row1Layout.setVisibility(View.GONE);
        } else {
            vh.row1Layout.setVisibility(View.VISIBLE);
            vh.item2Name.setText(row1LeftLabels[i - 2]);
            vh.item3Name.setText(row1RightLabels[i - 2]);
        }

        //填值
        if (i <= data.size() - 1) {
            StatisticPrewModel model = data.get(i);
            switch (i) {
                case 0://营收
                    // Money values use two decimals after a yen sign, e.g. 12.5 is shown as
                    // ¥12.50.
                    vh.item0Count.setText(String.format("¥%.02f", model.getAllMoney()));
                    vh.item1Count.setText(String.format("¥%.02f", model.getTodayMoney()));
                    break;

                case 1://订单
                    // Counts are printed with %d, which requires these getters to return an
                    // integral type.
                    vh.item0Count.setText(String.format("%d", model.getNewCount()));
                    vh.item1Count.setText(String.format("%d", model.getComCount()));
                    break;

                case 2://会员
                    vh.item0Count.setText(String.format("%d", model.getAllCount()));
                    vh.item1Count.setText(String.format("%d", model.getSlowCount()));
                    vh.item2Count.setText(String.format("%d", model.getTodayCount()));
                    vh.item3Count.setText(String.format("%d", model.getLineCount()));
                    break;

                case 3://慢病
                    vh.item0Count.setText(String.format("%d", model.getMeasureCount()));
                    vh.item1Count.setText(String.format("%d", model.getMeasurePurchaseCount()));
                    // The chronic disease row shows a rate, rounded to a whole percent, in item2;
                    // its other three cells are counts.
                    vh.item2Count.setText(String.format("%.0f%%", model.getRate()));
                    vh.item3Count.setText(String.format("%d", model.getMemberCount()));
                    break;
            }
        }

        return view;
    }

    /**
     * Caches the child views of one row so recycled rows skip the lookups.
     */
    class PrewViewHolder {
        ImageView typeIcon;
        TextView typeName;

        LinearLayout row0Layout;
        RelativeLayout row0LeftLayout;
        TextView item0Name;

        TextView item0Count;
        RelativeLayout row0RightLayout;
        TextView item1Name;
        TextView item1Count;

        LinearLayout row1Layout;
        RelativeLayout row1LeftLayout;
        TextView item2Name;
        TextView item2Count;
        RelativeLayout row1RightLayout;
        TextView item3Name;
        TextView item3Count;
    }
}
