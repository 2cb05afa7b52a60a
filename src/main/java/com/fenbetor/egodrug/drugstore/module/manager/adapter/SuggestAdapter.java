/*
 * Shows a list of SuggestType entries as rows, each with a circular image, a name and a remark,
 * and passes taps on a row's online area back to the hosting context. The caller pushes data in
 * with updateData, and getView then reads rows from that list by position. Row views are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.SuggestType;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before any updateData call; updateData replaces this
     * reference rather than copying into it.
     */
    private List<SuggestType> suggestTypes = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private OnSuggestClickListener listener;

    public SuggestAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The context must implement OnSuggestClickListener, otherwise this cast throws
        // ClassCastException when the adapter is built.
        listener = (OnSuggestClickListener) context;
    }

    /**
     * Takes the caller's list as the new data and tells the attached view to query getCount and
     * getView again; a null list would make getCount throw.
     */
    public void updateData(List<SuggestType> suggestTypes) {
        this.suggestTypes = suggestTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return suggestTypes.size();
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

        ViewHolder viewHolder;
        // Inflates the row and looks up its child views only when no recycled view is passed in; a
        // recycled row carries its ViewHolder in the tag, so findViewById runs once per row view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.tablerow_suggest, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageview_drug);
            viewHolder.typeName = (TextView) view.findViewById(R.id.typename);
            viewHolder.typeNote = (TextView) view.findViewById(R.id.typenote);
            viewHolder.onlineLayout = (LinearLayout) view.findViewById(R.id.online);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final SuggestType type = suggestTypes.get(i);
        if (StringUtils.isNotEmpty(type.getImgUrl())) {
            // Loads the image cropped to a circle, caches it on disk, and shows the default
            // drawable until the image arrives.
            Glide.with(context)
                    .load(type.getImgUrl())
                    .transform(new GlideCircleTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_user)
                    .into(viewHolder.imageView);
        }
        if (StringUtils.isNotEmpty(type.getClassName())) {
            viewHolder.typeName.setText(type.getClassName());
        }
        if (StringUtils.isNotEmpty(type.getRemark())) {
            viewHolder.typeNote.setText(type.getRemark());
        }
        // The click listener is set again on every bind, so a tap reports the item at this
        // position and not the item the recycled view showed before.
        viewHolder.onlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onSuggestClick(type);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        LinearLayout onlineLayout;
        TextView typeName, typeNote;
    }

    public interface OnSuggestClickListener {
        void onSuggestClick(SuggestType suggestType);
    }
}
