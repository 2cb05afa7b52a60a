/*
 * Lists one item's stock batches by batch number, each row with a delete icon that passes that
 * batch's stockDetailId to a listener. The listener is the Context itself, because the constructor
 * casts it, so the hosting context must implement StockDetailListener. When
 * BuildFlags.enabledObject is true, the delete icon is hidden on every inflated row. getItem
 * returns the batch, and getItemId returns its position.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.BuildFlags;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.GoodstSockDetail;

import java.util.ArrayList;
import java.util.List;

public class StockDetailAdapter2 extends BaseAdapter {
    private Context context;
    private List<GoodstSockDetail> stockDetails = new ArrayList<GoodstSockDetail>();
    private StockDetailListener listener;

    public interface StockDetailListener {
        /**
         * This receives the id of the batch whose delete icon was tapped; the adapter does not
         * remove the row itself.
         */
        void onDelete(long stockDetailId);
    }

    public StockDetailAdapter2(Context context) {
        this.context = context;
        // A context that does not implement StockDetailListener throws ClassCastException here,
        // when the adapter is built.
        listener = (StockDetailListener) context;
    }

    public void setStockDetails(List<GoodstSockDetail> datas) {
        // datas must not be null, because getCount calls size() on it directly. The listener's
        // owner refreshes the rows by passing a new list here.
        stockDetails = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stockDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return stockDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockDetailHolder holder;
        if (convertView == null) {
            holder = new StockDetailHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_excel_column_left, null);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.batchText = (TextView) convertView.findViewById(R.id.tv_left);
            // The flag is checked only when a row is inflated, and recycled rows keep the
            // visibility set then.
            if (BuildFlags.enabledObject) {
                holder.deleteButton.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (StockDetailHolder) convertView.getTag();
        }

        final GoodstSockDetail stockInfo = stockDetails.get(position);

        holder.batchText.setText(stockInfo.getBatchNumber());
        // A new listener is made on every bind and captures this row's final stockInfo, so a
        // recycled icon deletes the batch it currently shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(stockInfo.getStockDetailId());
                }
            }
        });

        return convertView;
    }

    class StockDetailHolder {
        ImageView deleteButton;
        TextView batchText;
    }
}
