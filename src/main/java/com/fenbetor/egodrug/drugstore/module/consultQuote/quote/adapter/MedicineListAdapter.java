/*
 * Binds a list of OutpatientMedicine entries to rows of a list view. Each row shows the row
 * number, the medicine's common name with its total quantity, and its method and specification.
 * When an offer is attached, the row also shows the matched shop medicine with its image, price
 * and quantity. The caller fills the adapter through setMedicines, and choose and remove taps are
 * passed back by row position to an OnMedicineActionListener. In read-only mode those two controls
 * are hidden, and the last row adds a summary of how many items were quoted and their summed
 * price.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.OutpatientMedicine;
import com.fenbetor.egodrug.drugstore.model.ShopMedicineDTO;
import com.fenbetor.egodrug.drugstore.model.ShopOfferDetailDTO;

import java.util.ArrayList;
import java.util.List;

public class MedicineListAdapter extends BaseAdapter {

    private OnMedicineActionListener actionListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * getView unboxes this in its read-only check, so the constructor must be given a non-null
     * value.
     */
    private Boolean readOnly = false;
    private List<OutpatientMedicine> medicines = new ArrayList<>();

    public MedicineListAdapter(Context context, Boolean readOnly) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.readOnly = readOnly;
    }

    public void setActionListener(OnMedicineActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The list is kept as given, not copied, and must be non-null because getCount calls size() on
     * it; notifyDataSetChanged makes the list view rebind every visible row.
     */
    public void setMedicines(List<OutpatientMedicine> medicines) {
        this.medicines = medicines;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medicines.size();
    }

    /**
     * Rows are addressed only by position, which is also what the listener callbacks receive, so
     * getItem and getItemId carry no data.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MedicineViewHolder viewHolder;
        // Inflates a row and looks up its views only on first use, caching them in a holder stored
        // as the view's tag; recycled rows reuse the holder.
        if (convertView == null) {
            viewHolder = new MedicineViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_prescribe_math, null);
            viewHolder.orderNoView = (TextView) convertView.findViewById(R.id.orderNO);
            viewHolder.drugNameView = (TextView) convertView.findViewById(R.id.textView_drugName1);
            viewHolder.drugSpecView = (TextView) convertView.findViewById(R.id.textView_drugName1_spec1);
            viewHolder.chooseView = (TextView) convertView.findViewById(R.id.choose);
            viewHolder.matchLayout = (RelativeLayout) convertView.findViewById(R.id.rl_match);
            viewHolder.removeView = (ImageView) convertView.findViewById(R.id.remove);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
            viewHolder.shopDrugNameView = (TextView) convertView.findViewById(R.id.tv_drug_name);
            viewHolder.factoryView = (TextView) convertView.findViewById(R.id.textView_mafactory);
            viewHolder.shopSpecView = (TextView) convertView.findViewById(R.id.textView_spec);
            viewHolder.otcView = (TextView) convertView.findViewById(R.id.tv_otc);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_drug_price);
            viewHolder.uploadStatusView = (TextView) convertView.findViewById(R.id.tv_uploadstatus);
            viewHolder.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.remark);
            viewHolder.remarkTotalView = (TextView) convertView.findViewById(R.id.tv_remark_total);
            viewHolder.totalPriceView = (TextView) convertView.findViewById(R.id.totalPrice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MedicineViewHolder) convertView.getTag();
        }

        if (readOnly) {
            viewHolder.chooseView.setVisibility(View.INVISIBLE);
            viewHolder.removeView.setVisibility(View.GONE);

            // The summary is recomputed over the whole list whenever the last row is bound. For
            // example, with 5 medicines of which 3 have offers totalling 12.5, 20 and 7.5, it
            // reads "共报价3件药品，缺2件" and "¥40.00".
            if (position == medicines.size() - 1) {
                viewHolder.remarkLayout.setVisibility(View.VISIBLE);
                Integer count = 0;
                float totalPrice = 0;
                for (OutpatientMedicine medicine : medicines) {
                    if (medicine.getShopOfferDetailDTO() != null) {
                        totalPrice += medicine.getShopOfferDetailDTO().getTotalPrice();
                        count++;
                    }
                }
                viewHolder.remarkTotalView.setText(String.format("共报价%d件药品，缺%d件", count, (medicines.size() - count)));
                viewHolder.totalPriceView.setText(String.format("¥%.02f", totalPrice));
            } else {
                viewHolder.remarkLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are set again on every bind so that a recycled row reports its current
        // position rather than the one it was first created for.
        viewHolder.chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onChooseClick(position);
                }
            }
        });

        OutpatientMedicine medicine = medicines.get(position);

        viewHolder.orderNoView.setText(String.format("%d", position + 1));


        // Builds text such as "阿莫西林（共2盒）" from the name, the quantity 2 and the unit "盒".
        String commonName = String.format("%s（共%d%s）", medicine.getCommonName(), medicine.getTotalQuantity(), medicine.getTotalUnit());
        SpannableStringBuilder spannableString = new SpannableStringBuilder(commonName);
        ForegroundColorSpan sBlack = new ForegroundColorSpan(context.getResources().getColor(R.color.charcoalGrey));
        ForegroundColorSpan sGreen = new ForegroundColorSpan(context.getResources().getColor(R.color.jadeGreenTwo));

        // Using lastIndexOf keeps a "共" inside the name from moving the split. In "阿莫西林（共2盒）"
        // start is 5, so black covers the name and the opening bracket (0 to 5) and green covers
        // "2盒" (6 to 8), leaving the closing bracket unstyled.
        int start = commonName.lastIndexOf("共");
        spannableString.setSpan(sBlack, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sGreen, start + 1, commonName.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.drugNameView.setText(spannableString);
        viewHolder.drugSpecView.setText(String.format("%s %s", medicine.getMethodDetail(), medicine.getSpecification()));

        viewHolder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onRemoveClick(position);
                }
            }
        });

        // The match section relies on getShopMedicineDTO being non-null whenever an offer detail
        // is present.
        if (medicine.getShopOfferDetailDTO() != null) {
            viewHolder.matchLayout.setVisibility(View.VISIBLE);

            ShopMedicineDTO shopMedicineDTO = medicine.getShopMedicineDTO();

            viewHolder.shopDrugNameView.setText(shopMedicineDTO.getCommonName());
            // Without an image URL, the default drawable is still loaded through Glide so that it
            // replaces any image left on a recycled row.
            if (StringUtils.isNotEmpty(shopMedicineDTO.getImgUrl())) {
                Glide.with(context).load(shopMedicineDTO.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(viewHolder.logoView);
            } else {
                Glide.with(context).load(Integer.valueOf(R.drawable.drug_default)).into(viewHolder.logoView);
            }
            viewHolder.factoryView.setText(shopMedicineDTO.getManufacturer());
            viewHolder.shopSpecView.setText(shopMedicineDTO.getSpecification());
            // The tag shows only when getIsPrescription equals 1; INVISIBLE keeps its space in the
            // layout so neighbouring views don't shift.
            viewHolder.otcView.setVisibility(shopMedicineDTO.getIsPrescription().intValue() == 1 ? View.VISIBLE : View.INVISIBLE);

            ShopOfferDetailDTO shopOfferDetailDTO = medicine.getShopOfferDetailDTO();
            viewHolder.priceView.setText(String.format("¥%.02f", shopOfferDetailDTO.getPrice()));
            // The offered quantity is shown with an "X" prefix, e.g. "X3".
            viewHolder.uploadStatusView.setText(String.format("X%d", shopOfferDetailDTO.getQuantity()));

        } else {
            viewHolder.matchLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Implemented by the screen hosting the list; both methods receive the adapter position of the
     * tapped row.
     */
    public interface OnMedicineActionListener {
        void onChooseClick(int position);

        void onRemoveClick(int position);
    }

    class MedicineViewHolder {
        TextView orderNoView;
        TextView drugNameView;
        TextView drugSpecView;
        TextView chooseView;
        RelativeLayout matchLayout;
        ImageView removeView;

        ImageView logoView;
        TextView factoryView;
        TextView shopDrugNameView;
        TextView shopSpecView;
        TextView otcView;
        TextView priceView;
        TextView uploadStatusView;

        RelativeLayout remarkLayout;
        TextView totalPriceView;
        TextView remarkTotalView;
    }
}
