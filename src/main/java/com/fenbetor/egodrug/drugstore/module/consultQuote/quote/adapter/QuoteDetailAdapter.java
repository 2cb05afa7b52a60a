/*
 * Shows the medicine lines of one quote, one ShopOfferDetVO per row. setQuoteDetail stores the
 * QuoteDetail, takes its line list and refreshes the view. Only the first row shows a header with
 * the quote's status name, using a background chosen by status code. Each row shows the drug
 * image, name, specification and manufacturer, a unit price derived from the line's sum price and
 * quantity, and the quantity.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.QuoteDetail;
import com.fenbetor.egodrug.drugstore.model.ShopOfferDetVO;

import java.util.ArrayList;
import java.util.List;

public class QuoteDetailAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 until setQuoteDetail runs, which means getView never runs
     * while quoteDetail is still null.
     */
    private List<ShopOfferDetVO> shopOfferDetails = new ArrayList<>();

    private QuoteDetail quoteDetail;
    private Context context;
    private LayoutInflater inflater;

    public QuoteDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The row list is taken from the passed quote by reference, and the header fields are read
     * from the same object.
     */
    public void setQuoteDetail(QuoteDetail org) {
        this.quoteDetail = org;
        this.shopOfferDetails = org.getShopOfferDetVOList();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shopOfferDetails.size();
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
        QuoteDetailViewHolder viewHolder;
        if (view == null) {
            viewHolder = new QuoteDetailViewHolder();
            view = inflater.inflate(R.layout.tablerow_quotedetail, null);
            viewHolder.drugImageView = (ImageView) view.findViewById(R.id.imageview_order_drug);
            viewHolder.headerLayout = (RelativeLayout) view.findViewById(R.id.qdheader);
            viewHolder.statusView = (TextView) view.findViewById(R.id.qdstatus);
            viewHolder.nameView = (TextView) view.findViewById(R.id.qdname);
            viewHolder.specView = (TextView) view.findViewById(R.id.qdtvspec);
            viewHolder.factoryView = (TextView) view.findViewById(R.id.qdtvfactory);
            viewHolder.priceView = (TextView) view.findViewById(R.id.qdprice);
            viewHolder.numberView = (TextView) view.findViewById(R.id.qdnumber);
            view.setTag(viewHolder);
        } else {
            viewHolder = (QuoteDetailViewHolder) view.getTag();
        }


        ShopOfferDetVO quoteDetail = shopOfferDetails.get(i);
        // Recycled views may come from the first row, so every other row hides the header
        // explicitly.
        if (i == 0) {
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            viewHolder.statusView.setText(this.quoteDetail.getStatusName());

            // Status codes 1, 2 and 3 each pick a background; any other code sets no background
            // here.
            if (this.quoteDetail.getStatusCode() == 1) {
                viewHolder.statusView.setBackgroundResource(R.drawable.quote_asking);
            } else if (this.quoteDetail.getStatusCode() == 2) {
                viewHolder.statusView.setBackgroundResource(R.drawable.quote_cancel);
            } else if (this.quoteDetail.getStatusCode() == 3) {
                viewHolder.statusView.setBackgroundResource(R.drawable.quote_buy);
            }
        } else {
            viewHolder.headerLayout.setVisibility(View.GONE);
        }

        // 药品图片
        if (quoteDetail.getImgUrl() != null) {
            Glide.with(context).load(quoteDetail.getImgUrl())
                    .placeholder(R.drawable.drug_default)
                    .into(viewHolder.drugImageView);
        } else {
            // Clearing first cancels any Glide load still pending for a recycled view, so it can't
            // later overwrite the default image.
            Glide.clear(viewHolder.drugImageView);
            viewHolder.drugImageView.setImageResource(R.drawable.drug_default);
        }


        viewHolder.nameView.setText(quoteDetail.getMedicineName());
        viewHolder.specView.setText(quoteDetail.getSpecification());
        float sumPrice = quoteDetail.getSumPrice();
        Integer number = quoteDetail.getQuantity();
        // The unit price is the line total divided by the quantity, e.g. 25.5 / 3 prints "¥8.50".
        // With float division, a quantity of 0 prints "Infinity".
        viewHolder.priceView.setText(String.format("¥%.2f", sumPrice / number));
        viewHolder.numberView.setText(String.format("x%d", number));
        viewHolder.factoryView.setText(quoteDetail.getManufacturer());

        return view;
    }

    public final class QuoteDetailViewHolder {
        TextView nameView;
        TextView specView;
        TextView factoryView;
        TextView priceView;
        TextView numberView;

        TextView statusView;
        RelativeLayout headerLayout;
        ImageView drugImageView;
    }
}
