/*
 * Binds drug products to rows showing an image, name, manufacturer, product code and prices.
 * setDrugs swaps in the list and redraws it, and getView reuses rows through a holder in the tag
 * while Glide loads the images. A product with a sale price shows that as the main price, with the
 * regular price struck through beside it; otherwise only the regular price appears.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.fenbetor.egodrug.drugstore.model.SYJProduct;

import java.util.ArrayList;
import java.util.List;

public class DrugAdapter extends BaseAdapter {

    private Context context;
    private List<SYJProduct> drugs = new ArrayList<>();

    public DrugAdapter(Context context){
        this.context = context;
    }

    public void setDrugs(List<SYJProduct> list){
        this.drugs = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drugs.size();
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
        DrugViewHolder viewHolder;
        if (convertView == null){

            viewHolder = new DrugViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_goodaisle_drug, null);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.drugName = (TextView) convertView.findViewById(R.id.tv_drug_name);
            viewHolder.manufacturer = (TextView) convertView.findViewById(R.id.textView_mafactory);
            viewHolder.goodCode = (TextView) convertView.findViewById(R.id.tv_goodcode);
            viewHolder.salePrice = (TextView) convertView.findViewById(R.id.tv_sale);
            viewHolder.sellPrice = (TextView) convertView.findViewById(R.id.tv_sell);
            // The strike-through flag is set once when the row is created; the paint stays with
            // the view, so recycled rows keep it.
            viewHolder.sellPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (DrugViewHolder) convertView.getTag();
        }

        SYJProduct medicine = drugs.get(position);
        // Image URLs are cached on disk, and the default drawable shows while loading. Without a
        // URL, the default drawable is also loaded through Glide, so any earlier request on the
        // reused ImageView is replaced.
        if (StringUtils.isNotEmpty(medicine.getImgUrl())){
            Glide.with(context).load(medicine.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.drug_default).into(viewHolder.logo);
        }else {
            Glide.with(context).load(R.drawable.drug_default).into(viewHolder.logo);
        }
        viewHolder.drugName.setText(medicine.getProductName());
        viewHolder.manufacturer.setText(medicine.getManufacturerName());

        if (StringUtils.isNotEmpty(medicine.getProductCode())){
            viewHolder.goodCode.setText("商品编码："+medicine.getProductCode());
        }else {
            viewHolder.goodCode.setText(" ");
        }

        // A sale price of exactly 0 means no discount. The regular price moves to the main field
        // and the struck-through field is cleared, so sell 12 with sale 0 shows only the formatted
        // 12.
        if (medicine.getSalePrice() == 0.00f){
            viewHolder.salePrice.setText("¥" + StringUtils.formatPrice(medicine.getSellPrice()));
            viewHolder.sellPrice.setText("");
        }else {
            viewHolder.salePrice.setText("¥" + StringUtils.formatPrice(medicine.getSalePrice()));
            viewHolder.sellPrice.setText("¥" + StringUtils.formatPrice(medicine.getSellPrice()));
        }

        return convertView;
    }

    class DrugViewHolder{
        ImageView logo;
        TextView drugName;
        TextView manufacturer;
        TextView goodCode;
        TextView salePrice;
        TextView sellPrice;
    }
}
