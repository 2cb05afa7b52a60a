/*
 * Lists the stock batches of a product as table rows: expiry date, quantity, remaining shelf life,
 * production date, receiving user and delivery number. setStockDetails swaps in the list and
 * redraws it, and rows are reused through a holder kept in the tag. getItem returns the batch at a
 * position, and the item id is the position itself.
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
import com.fenbetor.egodrug.drugstore.model.GoodstSockDetail;

import java.util.ArrayList;
import java.util.List;

public class StockDetailAdapter extends BaseAdapter {

    private Context context;
    private List<GoodstSockDetail> stockDetails = new ArrayList<>();

    public StockDetailAdapter(Context context){
        this.context = context;
    }

    public void setStockDetails(List<GoodstSockDetail> datas){
        this.stockDetails = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stockDetails.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the actual batch, so a caller can read the clicked row's data; positions outside
        // 0 to getCount()-1 make the list throw.
        return stockDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockDetailViewHolder holder;
        if (convertView == null){
            holder = new StockDetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_excel, null);
            holder.effectDate = (TextView) convertView.findViewById(R.id.tv_effectdate);
            holder.number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.effectStatus = (TextView) convertView.findViewById(R.id.tv_effectstatus);
            holder.productDate = (TextView) convertView.findViewById(R.id.tv_productdate);
            holder.operator = (TextView) convertView.findViewById(R.id.tv_operator);
            holder.deliveryNumber = (TextView) convertView.findViewById(R.id.tv_deliverynumber);
            convertView.setTag(holder);
        }else {
            holder = (StockDetailViewHolder) convertView.getTag();
        }

        GoodstSockDetail stockInfo = stockDetails.get(position);
        holder.effectDate.setText(stockInfo.getEffectiveDate());
        // Concatenating with an empty string turns the quantity into text, so setText does not
        // treat the int as a resource id.
        holder.number.setText(stockInfo.getNumber() + "");
        // Positive remaining days show as a countdown in grey, e.g. 30 gives "剩余30天". Zero or
        // negative counts as expired and is shown in tomato. Both branches set the color because
        // rows are recycled.
        if (stockInfo.getRemainDayNum() > 0){
            holder.effectStatus.setTextColor(context.getResources().getColor(R.color.charcoalGrey));
            holder.effectStatus.setText("剩余" + stockInfo.getRemainDayNum() + "天");
        }else {
            holder.effectStatus.setTextColor(context.getResources().getColor(R.color.tomato));
            holder.effectStatus.setText("已过期");
        }

        holder.productDate.setText(stockInfo.getProductionDate());
        holder.operator.setText(stockInfo.getAcceptanceUserName());
        // An empty delivery number is cleared explicitly so a recycled row does not keep the
        // previous batch's value.
        if (StringUtils.isNotEmpty(stockInfo.getDeliveryNumber())){
            holder.deliveryNumber.setText(stockInfo.getDeliveryNumber());
        }else {
            holder.deliveryNumber.setText("");
        }

        return convertView;
    }

    class StockDetailViewHolder{
        TextView effectDate;
        TextView number;
        TextView effectStatus;
        TextView productDate;
        TextView operator;
        TextView deliveryNumber;
    }
}
