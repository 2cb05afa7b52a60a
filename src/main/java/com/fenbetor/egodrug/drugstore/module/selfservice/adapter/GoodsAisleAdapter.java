/*
 * Renders one grid cell per goods aisle: the aisle label, product image, name, remaining count
 * against capacity, a freeze badge and a warning line built from the aisle's stock batches. Cells
 * split on productId. A positive id shows the full product state; any other value shows a grey,
 * centred "未添加商品" placeholder with the remaining count set to "0". setAisles swaps in a new list
 * and redraws it, and FloorAdapter creates one instance for each floor row.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.Gravity;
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
import com.fenbetor.egodrug.drugstore.model.GoodsAisle;
import com.fenbetor.egodrug.drugstore.model.GoodstSockDetail;

import java.util.ArrayList;
import java.util.List;

public class GoodsAisleAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsAisle> aisles = new ArrayList<>();

    public GoodsAisleAdapter(Context context) {
        this.context = context;
    }

    public void setAisles(List<GoodsAisle> datas) {
        // datas must not be null, because getCount calls size() on it directly.
        aisles = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return aisles.size();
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
        GoodsAisleHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GoodsAisleHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_goodaisle, null);
            viewHolder.medicineImage = (ImageView) convertView.findViewById(R.id.iv_medicine);
            viewHolder.freezeImage = (ImageView) convertView.findViewById(R.id.iv_freeze);
            viewHolder.aisleNo = (TextView) convertView.findViewById(R.id.tv_goodaisleNO);
            viewHolder.medicineName = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            viewHolder.remains = (TextView) convertView.findViewById(R.id.tv_remains);
            viewHolder.capacity = (TextView) convertView.findViewById(R.id.tv_capacity);
            viewHolder.errorText = (TextView) convertView.findViewById(R.id.tv_error);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GoodsAisleHolder) convertView.getTag();
        }

        GoodsAisle goodsAisle = aisles.get(position);

        // The cabinet number and aisle code are joined with no separator, so cabinet 2 with aisle
        // code 05 gives "205".
        viewHolder.aisleNo.setText(String.format("%s%s", goodsAisle.getCabinetNumber(), goodsAisle.getGoodsAisleCode()));
        if (goodsAisle.getProductId() > 0) {
            viewHolder.medicineImage.setVisibility(View.VISIBLE);
            // A URL image is loaded through Glide with full disk caching and the default drug
            // drawable as placeholder. An empty URL loads the default drawable directly, replacing
            // the image a recycled cell held.
            if (StringUtils.isNotEmpty(goodsAisle.getImgUrl())) {
                Glide.with(context).load(goodsAisle.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(viewHolder.medicineImage);
            } else {
                Glide.with(context).load(R.drawable.drug_default).into(viewHolder.medicineImage);
            }
            // Only status "03" shows the freeze badge; every other code hides it, which resets
            // recycled cells.
            if (goodsAisle.getStatusCode().equals("03")) {
                //冻结
                viewHolder.freezeImage.setVisibility(View.VISIBLE);

            } else {
                viewHolder.freezeImage.setVisibility(View.GONE);
            }
            // Colour and gravity are set again here because the placeholder branch makes them warm
            // grey and centred, and cells are reused across both branches.
            viewHolder.medicineName.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            viewHolder.medicineName.setGravity(Gravity.LEFT);
            viewHolder.medicineName.setText(goodsAisle.getProductName());

            // The remainder is turned into text with +"", and capacity follows as " / N", so a
            // cell reads for example "7 / 20".
            viewHolder.remains.setText(goodsAisle.getGoodsAisleRemainder()+"");
            viewHolder.capacity.setText(" / " + goodsAisle.getGoodsAisleCapacity());
            //检查库存是否不足
            StringBuffer error = new StringBuffer();
            // Status 1 colours the remaining count tomato, 2 sun yellow and 3 greyish brown.
            if (goodsAisle.getOutStockStatus() == 1) {
                viewHolder.remains.setTextColor(context.getResources().getColor(R.color.tomato));
            } else if (goodsAisle.getOutStockStatus() == 2) {
                viewHolder.remains.setTextColor(context.getResources().getColor(R.color.sunyellow));
            }
            else if (goodsAisle.getOutStockStatus() == 3) {
                viewHolder.remains.setTextColor(context.getResources().getColor(R.color.greyishBrown));
            }


            //检查库存明细
            List<GoodstSockDetail> goodstSockDetails = goodsAisle.getSyjStockDetailList();
            // Each batch adds at most one tag of each kind. A remainDayNum of zero or less adds
            // "、过期", and any positive value adds "、近效期". The indexOf checks stop duplicates, so
            // three expired batches still give a single "、过期". Because every batch falls into one
            // kind or the other, any non-empty list produces a warning.
            if(goodstSockDetails!=null) {
                for (GoodstSockDetail stockDetail : goodstSockDetails) {
                    if (stockDetail.getRemainDayNum() <= 0) {
                        if (error.indexOf("、过期") == -1) {
                            error.append("、过期");
                        }
                    } else {
                        if (error.indexOf("、近效期") == -1) {
                            error.append("、近效期");
                        }
                    }
                }
            }
            if (error.length() > 0) {
                viewHolder.errorText.setVisibility(View.VISIBLE);

                String errorString;
                // Every tag begins with "、", so the first one is stripped: "、过期、近效期" becomes
                // "过期、近效期". Tags appear in the order their first batch was met.
                if (new String(error).startsWith("、")) {
                    errorString = error.substring(1);
                    viewHolder.errorText.setText(errorString);
                } else {
                    viewHolder.errorText.setText(error);
                }
            } else {
                viewHolder.errorText.setVisibility(View.GONE);
            }

        } else {
            // Placeholder cell: the badge and warning are hidden and the remaining count reads
            // "0", so nothing from an earlier product carries over on reuse.
            viewHolder.medicineName.setTextColor(context.getResources().getColor(R.color.warmGrey));
            viewHolder.medicineName.setText("未添加商品");
            viewHolder.medicineName.setGravity(Gravity.CENTER);
            Glide.with(context).load(R.drawable.drug_default).into(viewHolder.medicineImage);
            viewHolder.remains.setText("0");
            viewHolder.errorText.setVisibility(View.GONE);
            viewHolder.freezeImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    class GoodsAisleHolder {
        ImageView medicineImage;
        ImageView freezeImage;
        TextView aisleNo;
        TextView medicineName;
        TextView remains;
        TextView capacity;
        TextView errorText;
    }
}
