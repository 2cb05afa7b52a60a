/*
 * Shows category entries as one button per row, labelled with each entry's title class name, and
 * tracks which row is selected. The adapter is also the row click listener. A tap stores the
 * position, reports it to the hosting context and calls notifyDataSetChanged so that every visible
 * row restyles. Only the row at selectedPosition gets the jade green underline and text colour.
 * Every other row gets the transparent drawable and greyish brown text.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DirectoryEntity;
import com.fenbetor.egodrug.drugstore.model.DrugType;

import java.util.ArrayList;
import java.util.List;

public class DrugCategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<DirectoryEntity> categories = new ArrayList<>();
    /**
     * Starts at 0, so the first row is highlighted before any tap. setCategories does not reset
     * it.
     */
    private int selectedPosition = 0;
    private LayoutInflater inflater;
    private Context context;
    private OnCategorySelectedListener listener;

    public DrugCategoryAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        // The cast throws ClassCastException when the context does not implement
        // OnCategorySelectedListener.
        listener = (OnCategorySelectedListener) ctx;
    }

    public void setCategories(List<DirectoryEntity> source) {
        // The caller's list is kept by reference, so later changes to it appear on the next
        // redraw.
        categories = source;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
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
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.tablerow_drugtype_left, null);
            holder.button = ((Button) view.findViewById(R.id.menu_title));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DirectoryEntity entity = categories.get(i);
        DrugType type = entity.getTitle();
        holder.button.setText(type.getMedicineClassName());
        Boolean isSelected = selectedPosition == i;
        holder.button.setSelected(isSelected);
        // Rows are recycled, so both branches must set the drawable and the colour; otherwise a
        // reused view would keep the previous row's style.
        if (isSelected) {
            applySelectedStyle(holder.button);
        } else {
            applyNormalStyle(holder.button);
        }
        return view;
    }

    private void applySelectedStyle(Button btn) {
        Drawable d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.jadegreen_bg_style, null);
        // getWidth is 0 until the button has been laid out. The underline is a 5-pixel-high
        // drawable placed in the bottom compound slot.
        d.setBounds(0, 0, btn.getWidth(), 5);
        btn.setCompoundDrawables(null, null, null, d);
        btn.setTextColor(context.getResources().getColor(R.color.jadegreen));
    }

    private void applyNormalStyle(Button btn) {
        Drawable d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.transparent_bg_style, null);
        d.setBounds(0, 0, btn.getWidth(), d.getMinimumHeight());
        btn.setCompoundDrawables(null, null, null, d);
        btn.setTextColor(context.getResources().getColor(R.color.greyishBrown));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position is stored before notifying, so the redraw triggered below highlights the
        // new row.
        selectedPosition = i;
        if (this.listener != null)
            listener.onCategorySelected(i);
        notifyDataSetChanged();
    }

    class ViewHolder {
        Button button;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int i);
    }
}
