/*
 * Binds a list of reported-missing medicine records to ListView rows, one row per list element.
 * Recycled rows are reused through a holder kept in the view tag. Each row shows the medicine
 * image loaded by Glide, the name, spec and manufacturer, and an audit status given both as text
 * and as an icon, both derived from the same status code.
 */
package com.fenbetor.egodrug.drugstore.module.manager.ReportMissing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.MedicineReportMissing;

import java.util.List;

public class MedicineReportMissingAdapter extends BaseAdapter {

    private Context context;
    private List<MedicineReportMissing> dataList;
    private LayoutInflater inflater;

    /**
     * The adapter keeps the caller's list reference, not a copy, so entries the caller adds or
     * clears appear after notifyDataSetChanged.
     */
    public MedicineReportMissingAdapter(Context context, List<MedicineReportMissing> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position in it.
        return dataList == null ? 0 : dataList.size();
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
        ViewHolder holder;
        // No recycled row is available: inflate one and look up its child views once.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_report_missing_medicine, parent, false);

            holder.medicineImage = (ImageView) convertView.findViewById(R.id.iv_medicine);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.imageview_status);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.specView = (TextView) convertView.findViewById(R.id.tv_medicine_spec);
            holder.manufacturerView = (TextView) convertView.findViewById(R.id.tv_medicine_manufacture);

            // Storing the holder in the tag lets later binds of this row skip every findViewById
            // lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The position is used directly as an index into dataList, so it must be below getCount().
        MedicineReportMissing data = dataList.get(position);
        //draw image
        Glide.with(context).load(data.getImgUrls())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.drug_default).into(holder.medicineImage);

        holder.nameView.setText(data.getCommonName());

        // The label and the icon below both come from the audit status code: 0 is pending, 1
        // passed and 2 rejected.
        holder.statusText.setText(getStatusText(Integer.valueOf(data.getAuditStatusCode())));

        Integer uploadStatus = Integer.valueOf(data.getAuditStatusCode());

        // Any other code sets no background, so a recycled row keeps the icon it last showed.
        if (uploadStatus == 0) {//待审核
            holder.statusIcon.setBackgroundResource(R.drawable.icon_report_waiting);
        } else if (uploadStatus == 1) {//通过
            holder.statusIcon.setBackgroundResource(R.drawable.icon_report_passed);
        } else if (uploadStatus == 2) {//未通过
            holder.statusIcon.setBackgroundResource(R.drawable.icon_report_invaild);
        }

        holder.specView.setText(data.getSpecification());
        holder.manufacturerView.setText(data.getManufacturerName());
        return convertView;
    }

    /**
     * Maps an audit status code to its display label; any code other than 0, 1 or 2 leaves the
     * label blank.
     */
    private String getStatusText(int status) {
        String value = "";
        switch (status) {
            case 0:
                value = "待审核";
                break;
            case 1:
                value = "审核通过";
                break;
            case 2:
                value = "审核未通过";
                break;
        }
        return value;
    }

    /**
     * Caches one row's child views so rebinding a recycled row only sets values.
     */
    class ViewHolder {
        public ImageView medicineImage, statusIcon;
        public TextView nameView, specView, manufacturerView, statusText;
    }
}
