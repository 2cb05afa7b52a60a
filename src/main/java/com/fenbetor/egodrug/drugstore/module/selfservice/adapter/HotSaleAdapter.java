/*
 * Shows a ranked list of best-selling products, with list order as the rank. The first three rows
 * get the medal images hottop1 to hottop3, and later rows hide the mark. Each row shows the
 * product image, its name joined with its specification, the manufacturer, and either a sales
 * amount in 元 or a sold count in 件. The flag passed with the data in setEntities picks amount or
 * count; the data and the flag are replaced together and the list redraws once.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.HotSaleEntity;
import com.fenbetor.egodrug.drugstore.model.SYJProduct;

import java.util.ArrayList;
import java.util.List;

public class HotSaleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HotSaleEntity> entities = new ArrayList<>();
    /**
     * This is a boxed flag: true shows amounts and false shows counts. Passing null to setEntities
     * makes the unboxing in getView throw.
     */
    private Boolean moneyType = true;

    public HotSaleAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public void setEntities(List<HotSaleEntity> datas, Boolean isMoneyType) {
        // datas must not be null, because getCount calls size() on it directly.
        entities = datas;
        moneyType = isMoneyType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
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
        HotSaleHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HotSaleHolder();
            convertView = inflater.inflate(R.layout.tablerow_hotsale, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_medicine);
            viewHolder.rankMark = (ImageView) convertView.findViewById(R.id.iv_mark);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            viewHolder.factory = (TextView) convertView.findViewById(R.id.tv_factory);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HotSaleHolder) convertView.getTag();
        }
        HotSaleEntity entity = entities.get(position);
        // The rank comes only from adapter position, so the data must arrive already sorted;
        // position 1 gets hottop2, and position 3 onward gets no mark.
        if(position<3){
            viewHolder.rankMark.setVisibility(View.VISIBLE);
            if (position == 0) {
                viewHolder.rankMark.setImageResource(R.drawable.hottop1);
            } else if (position == 1) {
                viewHolder.rankMark.setImageResource(R.drawable.hottop2);
            } else if (position == 2) {
                viewHolder.rankMark.setImageResource(R.drawable.hottop3);
            }
        }else {
            // The mark is hidden again here because a recycled view may come from one of the top
            // three rows.
            viewHolder.rankMark.setVisibility(View.GONE);
        }

        // The product is used without a null check, so every entity must carry one.
        SYJProduct medicine = entity.getSyjProduct();
        if (StringUtils.isNotEmpty(medicine.getImgUrl())) {
            Glide.with(context).load(medicine.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(viewHolder.thumbnail);
        } else {
            Glide.with(context).load(R.drawable.drug_default).into(viewHolder.thumbnail);
        }
        // The name and specification are joined with no space between them.
        viewHolder.name.setText(medicine.getProductName() + medicine.getSpecification());
        if (StringUtils.isNotEmpty(medicine.getManufacturerName())) {
            viewHolder.factory.setText(medicine.getManufacturerName());
        }
        // Amounts are formatted with StringUtils.formatAmount from the total fee, while counts are
        // shown as plain number text from the sum count.
        if (moneyType) {
            viewHolder.count.setText(StringUtils.formatAmount(entity.getSumTotalFee()));
            viewHolder.unit.setText("元");
        } else {
            viewHolder.count.setText(entity.getSumCount() + "");
            viewHolder.unit.setText("件");
        }
        return convertView;
    }

    class HotSaleHolder {
        ImageView thumbnail;
        ImageView rankMark;
        TextView name;
        TextView count;
        TextView unit;
        TextView factory;
    }

}
