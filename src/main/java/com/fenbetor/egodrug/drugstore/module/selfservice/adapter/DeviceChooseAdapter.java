/*
 * Shows self-service devices as rows, each with the device name and a fixed device icon.
 * setDevices swaps in the data and redraws the list. getView inflates a row only when no recycled
 * view is given and keeps the two child views in a holder in the row's tag.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.SelfServiceDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceChooseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<SelfServiceDeviceInfo> devices = new ArrayList<>();

    public DeviceChooseAdapter(Context context){
        this.context = context;
        // The inflater is fetched once here and reused for every row this adapter creates.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself, not a copy, and rebinds the visible rows; getCount and
     * getView both read from it.
     */
    public void setDevices(List<SelfServiceDeviceInfo> dtos){
        this.devices = dtos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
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
        DeviceChooseViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new DeviceChooseViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_choose_shop, null);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.iv_device);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (DeviceChooseViewHolder) convertView.getTag();
        }

        SelfServiceDeviceInfo device = devices.get(position);
        viewHolder.deviceName.setText(device.getDeviceName());
        // Every device gets the same icon, set again on each bind.
        viewHolder.deviceIcon.setImageResource(R.drawable.icon_device);

        return convertView;
    }

    /**
     * Cached in the row tag so recycled rows skip the findViewById lookups.
     */
    class DeviceChooseViewHolder{
        TextView deviceName;
        ImageView deviceIcon;
    }
}
