/*
 * Lists drugs with a check icon, manufacturer, name, prescription marker, price, listing status
 * and image, and keeps a multi-selection plus a parallel list of DrugQuote entries. Tapping the
 * check icon toggles the drug in selectedDrugs, adds or removes its quote, and reports the whole
 * selection through SelectionListener. Tapping the row itself only reports the clicked drug. Drugs
 * marked added are disabled rows and are skipped by selectAll. Selection is matched by medicine
 * id, while quotes are matched by shop medicine id. The host activity must implement
 * SelectionListener.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.DrugQuote;

import java.util.ArrayList;
import java.util.List;

public class DrugListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private BaseActivity activity;
    private List<DrugBean> drugs = new ArrayList<>();
    /**
     * Membership is decided by comparing medicineId int values, so two beans with the same id
     * count as one selected drug.
     */
    private List<DrugBean> selectedDrugs = new ArrayList<>();
    /**
     * A check-tap adds an entry with price 0 and removal matches on shopMedicineId.
     * selectAll(true) adds drugs to selectedDrugs without adding entries here.
     */
    private List<DrugQuote> quotePrices = new ArrayList<>();
    private SelectionListener listener;
    private LayoutInflater inflater;

    public DrugListAdapter(BaseActivity act) {
        activity = act;
        inflater = LayoutInflater.from(act);
        // The cast throws ClassCastException when the activity does not implement
        // SelectionListener.
        listener = (SelectionListener) act;
    }

    public void setDrugs(List<DrugBean> infos) {
        drugs = infos;
        notifyDataSetChanged();
    }

    public void clearDrugs() {
        // This clears the very list passed to setDrugs, because that list is held by reference.
        drugs.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedDrugs.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows for already added drugs report disabled, so the AdapterView does not deliver
        // onItemClick for them.
        DrugBean d = getDrugAt(position);
        return !d.isAdded();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_drug_add, null);
            holder.clickArea = ((RelativeLayout) convertView.findViewById(R.id.onitemclick));
            holder.checkView = ((ImageView) convertView.findViewById(R.id.iv_isEditing));
            holder.logoView = ((ImageView) convertView.findViewById(R.id.iv_logo));
            holder.factoryView = ((TextView) convertView
                    .findViewById(R.id.textView_mafactory));
            holder.otcView = ((TextView) convertView.findViewById(R.id.tv_otc));
            holder.specView = ((TextView) convertView.findViewById(R.id.textView_spec));
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_drug_price);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.update_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DrugBean drug = drugs.get(position);
        // Both branches are needed because a recycled view may carry the previous row's enabled
        // state.
        if(drug.isAdded()){
            holder.checkView.setEnabled(false);
        }else{
            holder.checkView.setEnabled(true);
        }
        updateCheckState(holder, drug);
        if (drug.getManufacturerName() != null) {
            holder.factoryView.setText(drug.getManufacturerName());
        }

        holder.nameView.setText(drug.getMedicineName());
        holder.otcView.setVisibility(drug.isPrescription() ? View.VISIBLE : View.INVISIBLE);
        // Formats with two decimals after the yen sign, so 12.5 becomes "¥12.50". A zero or
        // negative price leaves the field empty.
        if(drug.getPrice() > 0.0f){
            holder.priceView.setText(String.format("¥%.02f",drug.getPrice()));
        }else{
            holder.priceView.setText("");
        }
        // Drugs not yet added get one status label and added drugs get the other.
        if(!drug.isAdded()){
            holder.statusView.setText("未上架");
        }else{
            holder.statusView.setText("已上架");
        }
        // The anonymous listener can only capture a final variable, so the holder is copied here.
        final ViewHolder finalHolder = holder;
        // A new listener is set on every bind, replacing the one from the recycled row so that the
        // closure refers to the drug shown at this position.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect path: the loop breaks right after remove, because continuing to iterate
                // a list changed this way would throw ConcurrentModificationException.
                if (isSelected(drug)) {
                    for (DrugBean item : selectedDrugs) {
                        if (item.getMedicineId().intValue() == drug.getMedicineId().intValue()) {
                            selectedDrugs.remove(item);
                            break;
                        }
                    }
                    removeQuotePrice(drug);
                    finalHolder.checkView.setSelected(false);
                    if (listener != null) {
                        listener.onSelectionChanged(selectedDrugs);
                    }
                } else {
                    // Select path: the drug's quote starts at price 0.
                    selectedDrugs.add(drug);
                    finalHolder.checkView.setSelected(true);
                    addQuotePrice(drug, 0.0f);
                    if (listener != null) {
                        listener.onSelectionChanged(selectedDrugs);
                    }
                }
            }
        });
        holder.specView.setText(drug.getSpecification());
        // 加载图片
        if (drug.getImgUrl() != null && drug.getImgUrl().length() > 0) {
            ImageCompressor.getInstance(activity).displayImage(holder.logoView, drug.getImgUrl());
        } else {
            holder.logoView.setImageResource(R.drawable.drug_default);
        }
        return convertView;
    }

    /**
     * Keeps the check icon visible and mirrors selection onto its selected state. For a selected
     * drug that is added, the selected flag is left as it was.
     */
    private void updateCheckState(ViewHolder holder, DrugBean drug) {
        holder.checkView.setVisibility(View.VISIBLE);
        if (isSelected(drug)) {
            if(!drug.isAdded()){
                holder.checkView.setSelected(true);
            }
        } else {
            holder.checkView.setSelected(false);
        }
    }

    @Override
    public int getCount() {
        return drugs.size();
    }

    @Override
    public Object getItem(int position) {
        return getDrugAt(position);
    }

    public DrugBean getDrugAt(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reached only for enabled rows, meaning drugs not yet added.
        DrugBean drug = drugs.get(position);
        if (listener != null) {
            listener.onDrugClicked(drug);
        }
    }

    /**
     * The Long is narrowed with intValue and widened again for the comparison with the long
     * argument. Only the first match loses its quote and selection before the view refreshes and
     * the listener is told. The loop must break after removing to avoid
     * ConcurrentModificationException. Nothing happens when no id matches.
     */
    public void removeSelectedByShopId(long shopMedicineId) {
        for (DrugBean item : selectedDrugs) {
            if (item.getShopMedicineId().intValue() == shopMedicineId) {
                removeQuotePrice(item);
                selectedDrugs.remove(item);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(selectedDrugs);
                }
                break;
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DrugQuote> getQuotePrices(){
        return quotePrices;
    }

    /**
     * Only the quotes are cleared; selectedDrugs is left unchanged.
     */
    public void clearQuotePrices(){
        quotePrices.clear();
    }

    private void addQuotePrice(DrugBean drug, float price) {
        DrugQuote qp = new DrugQuote(drug,price);
        quotePrices.add(qp);
    }

    private void removeQuotePrice(DrugBean drug) {
        // Removes the first quote whose shop id equals the drug's shop id, then breaks because the
        // list was modified during iteration.
        for (DrugQuote qp : quotePrices) {
            if (qp.getShopMedicineId() == drug.getShopMedicineId().intValue()) {
                quotePrices.remove(qp);
                break;
            }
        }
    }

    /**
     * A linear scan by medicine id. The size check only skips the loop, since an empty list
     * already yields false.
     */
    private Boolean isSelected(DrugBean drug) {
        Boolean hasContrain = false;
        if (selectedDrugs.size() > 0)
            for (DrugBean item : selectedDrugs) {
                if (item.getMedicineId().intValue() == drug.getMedicineId().intValue()) {
                    hasContrain = true;
                    break;
                }
            }
        return hasContrain;
    }

    public void selectAll(boolean choosed) {
        if (choosed) {
            // Adds every drug that is neither added nor already selected, without quotes. There is
            // no notifyDataSetChanged, so check icons change only on the next redraw.
            for (DrugBean item : this.drugs) {
                if (item.isAdded() || this.isSelected(item)) {
                    continue;
                } else {
                    this.selectedDrugs.add(item);
                }
            }
        } else {
            // Deselecting all clears both lists together.
            this.selectedDrugs.clear();
            this.quotePrices.clear();
        }
        // The listener is told in both branches, even when nothing changed.
        if (listener != null) {
            listener.onSelectionChanged(selectedDrugs);
        }
    }

    public List<DrugBean> getSelectedDrugs(){
        // Returns the live list, so callers that change it change the adapter's selection.
        return selectedDrugs;
    }

    class ViewHolder {
        RelativeLayout clickArea;
        ImageView checkView;
        ImageView logoView;
        TextView nameView;
        TextView factoryView;
        TextView otcView;
        TextView specView;
        TextView priceView;
        TextView statusView;
    }

    public interface SelectionListener {
        void onSelectionChanged(List<DrugBean> drugs);

        void onDrugClicked(DrugBean drugBean);
    }
}
