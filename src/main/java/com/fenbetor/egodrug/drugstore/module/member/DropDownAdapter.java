/*
 * Adapter for a drop-down list of strings in which one row is highlighted. getView recycles rows
 * through a ViewHolder kept in each view's tag, and bindView sets each row's text and colours.
 * setSelectedPosition changes the highlighted index and asks the list to redraw, so the highlight
 * moves without rebuilding the adapter.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.drugstore.R;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    /**
     * Starts at 0, so the first row is highlighted until another position is set; -1 turns off the
     * colour updates in bindView.
     */
    private int selectedPosition = 0;

    public DropDownAdapter(Context context, List<String> list) {
        this.context = context;
        this.items = list;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so each row's id is unique but changes if the list
        // order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, while a new row is inflated
        // and tagged once so that later reuse skips findViewById.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        bindView(position, holder);
        return view;
    }

    private void bindView(int position, ViewHolder holder) {
        holder.textView.setText(items.get(position));
        // Both colours are set in each branch because a recycled row may still show another row's
        // highlight; with -1 neither colour is touched.
        if (selectedPosition != -1) {
          if (selectedPosition == position) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
            holder.textView.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.app_bg_green));
          }  else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
            holder.textView.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.white));
          }
        }
    }


    static class ViewHolder {

        RoundTextView textView;

        ViewHolder(View view) {
            textView = (RoundTextView) view.findViewById(R.id.text);
        }
    }
}
