/*
 * Shows prescription records as rows with a validity icon, a masked patient line, and a line with
 * the visit date and hospital. Data is swapped in with setPrescriptions, and rows reuse their
 * child views through PrescriptionViewHolder.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.PrescriptionRecord;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListAdapter extends BaseAdapter {

    private Context context;

    /**
     * setPrescriptions stores the given list as is; it must not be null, since getCount calls size
     * on it.
     */
    private List<PrescriptionRecord> prescriptions = new ArrayList<>();

    public PrescriptionListAdapter(Context context) {
        this.context = context;
    }

    public void setPrescriptions(List<PrescriptionRecord> data) {
        this.prescriptions = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return prescriptions.size();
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
        PrescriptionViewHolder taskHolder;
        // Child views are looked up once per new row and cached in the tag.
        if (convertView == null) {
            taskHolder = new PrescriptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_rx_record, null);
            taskHolder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logo);
            taskHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            taskHolder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);

            convertView.setTag(taskHolder);
        } else {
            taskHolder = (PrescriptionViewHolder) convertView.getTag();
        }
        PrescriptionRecord info =  prescriptions.get(position);
        // A validity of 0 picks the invalid icon, and every other value picks the valid one.
        if(info.getValidStatus() == 0){
            taskHolder.logoImage.setImageResource(R.drawable.icon_rx_invaild);
        }else{
            taskHolder.logoImage.setImageResource(R.drawable.icon_rx_vaild);
        }
        // Only the first and last characters of the name are shown, around an asterisk. For
        // example, ABC aged 30 gives A*C 30岁 followed by the sex name. An empty name throws, and a
        // one-character name shows that character twice.
        taskHolder.titleText.setText(String.format("%s*%s %s岁 %s",
                info.getName().subSequence(0,1),
                info.getName().substring(info.getName().length()-1),
                info.getAge(),
                info.getSexName())
        );
        // seeDate is read in the yyyyMMddHHmmss form and shown as yyyy-MM-dd, which drops the time
        // part.
        String seeDateString = StringUtils.formatDate(
                StringUtils.parseDate(info.getSeeDate(),"yyyyMMddHHmmss"), "yyyy-MM-dd");

        taskHolder.detailText.setText(String.format("%s %s",
                seeDateString,
                info.getHospName()));

        return convertView;
    }

    // 就诊记录UI
    class PrescriptionViewHolder {
        ImageView logoImage;
        TextView titleText;
        TextView detailText;
    }
}
