/*
 * Shows the floors of a cabinet as a list with one row per inner list of goods aisles. Each row
 * holds a nested grid backed by its own GoodsAisleAdapter. setFloors replaces the whole list and
 * redraws it. setDeviceInfoId stores an id that is read only when a grid cell is tapped; the tap
 * then opens GoodAisleInfoActivity for that cell's aisle. A floor whose list is null or empty
 * still counts as a row, but its header and grid are hidden.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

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
import com.fenbetor.egodrug.drugstore.model.GoodsAisle;
import com.fenbetor.egodrug.drugstore.module.selfservice.GoodAisleInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class FloorAdapter extends BaseAdapter {
    private Context context;

    /**
     * The outer index is the floor and the inner list holds that floor's aisles; setFloors assigns
     * the caller's list by reference.
     */
    private List<List<GoodsAisle>> floors = new ArrayList<>();

    public FloorAdapter(Context context) {
        this.context = context;
    }

    /**
     * datas must not be null, because getCount calls size() on it directly.
     */
    public void setFloors(List<List<GoodsAisle>> datas) {
        floors = datas;
        notifyDataSetChanged();
    }

    private long deviceInfoId;

    /**
     * This does not redraw anything; click listeners read the field when a tap happens, so rows
     * that are already bound still use the latest id.
     */
    public void setDeviceInfoId(long mDeviceInfoId) {
        deviceInfoId = mDeviceInfoId;
    }

    @Override
    public int getCount() {
        return floors.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FloorHolder viewHolder;
        if (convertView == null) {
            viewHolder = new FloorHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_goodaisle_list, null);
            viewHolder.header = (RelativeLayout) convertView.findViewById(R.id.rl_header);
            viewHolder.floorText = (TextView) convertView.findViewById(R.id.tv_floor);
            viewHolder.floorText.getPaint().setFakeBoldText(true);
            viewHolder.grid = (GridViewOnScrollView) convertView.findViewById(R.id.gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FloorHolder) convertView.getTag();
        }

        final List<GoodsAisle> goods = floors.get(position);
        if (goods != null && goods.size() > 0) {
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.grid.setVisibility(View.VISIBLE);
            // The floor label is 1-based: position 0 shows "1层" and position 2 shows "3层".
            viewHolder.floorText.setText(((position + 1) + "层"));

            // A new GoodsAisleAdapter is created on every bind, so a recycled row never shows the
            // previous floor's aisles; setAisles then redraws the grid.
            GoodsAisleAdapter mAdapter = new GoodsAisleAdapter(context);
            viewHolder.grid.setAdapter(mAdapter);
            mAdapter.setAisles(goods);
            viewHolder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the cell's index within this floor's list, and it shadows
                    // the outer row position.
                    GoodsAisle good = goods.get(position);
                    GoodAisleInfoActivity.start(context, good, deviceInfoId);
                }
            });
        } else {
            // Both views are hidden again here because a recycled row may still be visible from a
            // non-empty floor.
            viewHolder.header.setVisibility(View.GONE);
            viewHolder.grid.setVisibility(View.GONE);
        }

        return convertView;
    }

    class FloorHolder {
        RelativeLayout header;
        TextView floorText;
        GridViewOnScrollView grid;

    }
}
