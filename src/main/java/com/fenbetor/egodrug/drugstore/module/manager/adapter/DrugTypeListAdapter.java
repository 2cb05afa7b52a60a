/*
 * Each row shows a parent category, taken from a DirectoryEntity title, with its medicine count,
 * above a nested grid of that entry's subtypes. Tapping the row reports the parent type and
 * tapping a grid cell reports the matching subtype, both through OnDrugTypeClickListener, which
 * the context must implement. Click handlers and the grid adapter are rebuilt on every bind, so a
 * recycled row never acts on an earlier entry.
 */
package com.fenbetor.egodrug.drugstore.module.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.widget.gridview.GridViewOnScrollView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.DirectoryEntity;
import com.fenbetor.egodrug.drugstore.model.DrugType;

import java.util.ArrayList;
import java.util.List;

public class DrugTypeListAdapter extends BaseAdapter {

    private List<DirectoryEntity> types = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnDrugTypeClickListener listener;

    public DrugTypeListAdapter(Context ctx) {
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException when the context does not implement
        // OnDrugTypeClickListener.
        listener = (OnDrugTypeClickListener) ctx;
    }

    public void setTypes(List<DirectoryEntity> source) {
        types = source;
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
            view = inflater.inflate(R.layout.tablerow_drugtype_right, null);
            holder.row = ((RelativeLayout) view.findViewById(R.id.relativeLayout_drugtype_parent));
            holder.nameView = ((TextView) view.findViewById(R.id.tv_drugtyle_parent_name));
            holder.gridView = ((GridViewOnScrollView) view.findViewById(R.id.subtype_gridview));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A fresh grid adapter is made on every bind, recycled view or not, so the grid never
        // keeps the previous row's subtypes.
        final DrugTypeGridAdapter mGridAdapter = new DrugTypeGridAdapter(context);
        holder.gridView.setAdapter(mGridAdapter);

        final DirectoryEntity entities = types.get(i);
        final DrugType type = entities.getTitle();
        // A class name "X" with a count of 12 shows as "X(12)".
        holder.nameView.setText(String.format("%s(%d)", type.getMedicineClassName(), type.getShopMedicineNums()));
        // getArray is cast unchecked to List<DrugType>; a list with other element types would fail
        // only when an element is read as a DrugType.
        mGridAdapter.setTypes(((List<DrugType>) entities.getArray()));

        // Rebinding captures this row's type, so the listener left on a recycled row is replaced.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onParentTypeClick(type);
            }
        });

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    // The grid position indexes the same list given to the grid adapter, so cell i
                    // maps to element i.
                    List<DrugType> source = (List<DrugType>) entities.getArray();
                    listener.onSubTypeClick(source.get(i));
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        RelativeLayout row;
        TextView nameView;
        GridViewOnScrollView gridView;
    }

    public interface OnDrugTypeClickListener {
        void onSubTypeClick(DrugType type);
        void onParentTypeClick(DrugType type);
    }
}
