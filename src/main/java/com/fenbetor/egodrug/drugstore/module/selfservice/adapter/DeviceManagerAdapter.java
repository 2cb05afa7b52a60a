/*
 * Renders device status rows: online/offline state with a colored marker, name, address, an
 * inventory summary and the printer status name. setDevices swaps in the list and redraws it, and
 * getView reuses rows through a holder kept in the tag. The inventory cell either lists each kind
 * of lane problem with its count, joined by semicolons in the tomato color, or shows a normal
 * label in green.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.SelfServiceDeviceInfo;
import com.fenbetor.egodrug.drugstore.model.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<SelfServiceDeviceInfo> devices = new ArrayList<>();

    public DeviceManagerAdapter(Context context){
        this.context = context;
        // The inflater is fetched once and shared by every row created here.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDevices(List<SelfServiceDeviceInfo> deviceInfos){
        this.devices = deviceInfos;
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
        DeviceManagerViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new DeviceManagerViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_devicemanager, null);
            viewHolder.networkStatus = (TextView) convertView.findViewById(R.id.tv_network_status);
            viewHolder.networkView = convertView.findViewById(R.id.view_network);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.tv_devicename);
            viewHolder.deviceAddress = (TextView) convertView.findViewById(R.id.tv_device_address);
            viewHolder.deviceInventory = (TextView) convertView.findViewById(R.id.tv_device_inventory);
            viewHolder.devicePrinter = (TextView) convertView.findViewById(R.id.tv_device_printer);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (DeviceManagerViewHolder) convertView.getTag();
        }
        SelfServiceDeviceInfo device = devices.get(position);
        // Only running status 1 counts as online; any other value shows offline with the grey
        // marker. Both branches set the text and the background, so a recycled row never keeps the
        // previous device's state.
        if (device.getRunningStatus() == 1){
            viewHolder.networkStatus.setText("在线");
            viewHolder.networkView.setBackgroundResource(R.drawable.squashthree_bg_style);
        }else {
            viewHolder.networkStatus.setText("离线");
            viewHolder.networkView.setBackgroundResource(R.drawable.purpleygrey_bg_style);
        }
        viewHolder.deviceName.setText(device.getDeviceName());
        // A missing or empty address is set to empty text explicitly, so a recycled row does not
        // show a stale address.
        if (StringUtils.isNotEmpty(device.getAddress())){
            viewHolder.deviceAddress.setText(device.getAddress());
        }else {
            viewHolder.deviceAddress.setText("");
        }

        // A stock summary with a positive total switches to the problem list; a null summary or a
        // total of zero shows the normal label.
        if (device.getStockCountMsg() !=null && device.getStockCountMsg().getTotalCount() > 0){
            viewHolder.deviceInventory.setTextColor(context.getResources().getColor(R.color.tomato));
            StockInfo stock = device.getStockCountMsg();
            StringBuffer infoBuffer = new StringBuffer();
            // Each of the four counts is appended only when positive, with a semicolon added first
            // only if the buffer already holds text, so the result has no leading separator. For
            // example, out-of-stock 2 and low margin 1 give "2个货道缺货;1个货道余量不足". If the total is
            // positive but all four counts are zero, the text is empty.
            if (stock.getOutAisleCount() > 0) {
                infoBuffer.append(stock.getOutAisleCount() + "个货道缺货");
            }
            if (stock.getHasEffectiveCount() > 0) {
                if (infoBuffer.length() > 0) {
                    infoBuffer.append(";");
                }
                infoBuffer.append(stock.getHasEffectiveCount() + "个货道过期商品");
            }
            if (stock.getNextEffectiveCount() > 0) {
                if (infoBuffer.length() > 0) {
                    infoBuffer.append(";");
                }
                infoBuffer.append(stock.getNextEffectiveCount() + "个货道即将过期");
            }
            if (stock.getMarginCount() > 0) {
                if (infoBuffer.length() > 0) {
                    infoBuffer.append(";");
                }
                infoBuffer.append(stock.getMarginCount() + "个货道余量不足");
            }

            // The text comes from a new StringBuffer copied from the one built above.
            viewHolder.deviceInventory.setText(new StringBuffer(infoBuffer));
        }else {

            // The green color is set again here because a recycled row may still carry the tomato
            // color.
            viewHolder.deviceInventory.setTextColor(context.getResources().getColor(R.color.jadegreen));
            viewHolder.deviceInventory.setText("正常");

        }

        viewHolder.devicePrinter.setText(device.getPrinterStatusName());

        return convertView;
    }

    class DeviceManagerViewHolder{

        TextView networkStatus;
        View networkView;
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceInventory;
        TextView devicePrinter;

    }
}
