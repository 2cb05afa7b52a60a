/*
 * Lists quoted drugs with their name, spec and price. Each row has a delete button that reports
 * the row's shop medicine id and name to the hosting Context, which must implement
 * QuoteDeleteListener. The drug list is replaced as a whole through setDrugs, which refreshes the
 * view.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.DrugQuote;

import java.util.ArrayList;
import java.util.List;

public class QuoteAdapter extends BaseAdapter {
    private QuoteDeleteListener listener;
    private List<DrugQuote> drugs = new ArrayList<>();
    private LayoutInflater inflater;

    public QuoteAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException unless the Context implements QuoteDeleteListener.
        this.listener = (QuoteDeleteListener)context;
    }

    /**
     * Keeps the given list by reference; a null list shows zero rows because getCount checks for
     * null.
     */
    public void setDrugs(List<DrugQuote> source) {
        this.drugs = source;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drugs == null ? 0 : drugs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final class ViewHolder {
        public ImageView deleteButton; //删除button
        public TextView nameView, specView, priceView; //名称，规格
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_order_selected, null);

            holder.deleteButton = (ImageView) convertView.findViewById(R.id.quote_item_delete);

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.textView_dcname);

            holder.specView = (TextView) convertView
                    .findViewById(R.id.textView_dcspec);

            holder.priceView = (TextView) convertView.findViewById(R.id.textView_dcprice);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DrugQuote drug = drugs.get(position);

        // The click listener is set again on every bind, so a recycled row deletes the drug it
        // shows now, not the one it first showed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDelete(drug.getShopMedicineId(), drug.getMedicineName());
                }
            }
        });

        holder.nameView.setText(drug.getMedicineName());
        holder.specView.setText(drug.getSpecification());
        // Only positive prices are shown, with two decimals, so 12.5 becomes "¥12.50". Otherwise
        // the view is INVISIBLE, which keeps its space so rows stay aligned.
        if(drug.getPrice() > 0) {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(String.format("¥%.02f", drug.getPrice()));
        } else {
            holder.priceView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * The adapter does not remove the row itself; the implementer receives the id and name and
     * decides what to do.
     */
    public interface QuoteDeleteListener {
        void onDelete(long productId, String productName);
    }
}
