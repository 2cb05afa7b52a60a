/*
 * Fills a grid with drug types, one image and class name per cell. Images come through Glide from
 * the type's URL with full disk caching and the default drug drawable as placeholder. When the URL
 * is empty, the default drawable itself is loaded. getItem returns null and getItemId returns 0,
 * so callers must look clicked types up in their own list.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.content.Context;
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
import com.fenbetor.egodrug.drugstore.model.DrugType;

import java.util.ArrayList;
import java.util.List;

public class DrugTypeGridAdapter extends BaseAdapter {

    private List<DrugType> types = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public DrugTypeGridAdapter(Context act) {
        this.context = act;
        inflater = LayoutInflater.from(context);
    }

    public void setTypes(List<DrugType> org) {
        // The list is kept by reference and the grid redraws at once.
        types = org;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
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
            view = inflater.inflate(R.layout.tablerow_drugtype_griditem, null);
            holder.logoView = ((ImageView) view.findViewById(R.id.iv_drugtype));
            holder.nameView = ((TextView) view.findViewById(R.id.drugtype_grid_name));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DrugType type = types.get(i);
        // Both branches load through Glide into the same ImageView, so a request left over from a
        // recycled cell is replaced rather than finishing late with the wrong image.
        if (StringUtils.isNotEmpty(type.getImgUrl())) {
            Glide.with(context).load(type.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(holder.logoView);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.drug_default)).into(holder.logoView);
        }
        holder.nameView.setText(type.getMedicineClassName());
        return view;
    }

    private class ViewHolder {
        ImageView logoView;
        TextView nameView;
    }
}
