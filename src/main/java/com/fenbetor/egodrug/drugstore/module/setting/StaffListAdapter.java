/*
 * Feeds a ListView with staff rows, each showing the nickname, username and user type name plus a
 * check icon. At most one row is marked, the one at selectedPosition. Both setters redraw the list
 * at once.
 */
package com.fenbetor.egodrug.drugstore.module.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.ChatRevicer;

import java.util.ArrayList;
import java.util.List;

public class StaffListAdapter extends BaseAdapter {

    private Context context;
    
    private List<ChatRevicer> staffs = new ArrayList<ChatRevicer>();

    /**
     * -1 marks no row, and any value outside the list range marks none either.
     */
    private int selectedPosition = -1;    //选中的位置

    public StaffListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setStaffs(List<ChatRevicer> datas){
        // Keeps the caller's list object itself, so later changes to that list appear on the next
        // redraw.
        this.staffs = datas;
        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int select){
        this.selectedPosition = select;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return staffs.size();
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

        ViewHolder viewHolder;
        // A new row view is inflated once and its child lookups are cached in the tag. Recycled
        // views reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.tablerow_swith_staff, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.jobText = (TextView) convertView.findViewById(R.id.tv_job);
            viewHolder.emailText = (TextView) convertView.findViewById(R.id.tv_email);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChatRevicer chatRevicer = staffs.get(position);
        viewHolder.nameText.setText(chatRevicer.getNickname());
        viewHolder.emailText.setText(chatRevicer.getUsername());
        viewHolder.jobText.setText(chatRevicer.getUserTypeName());

        // Both branches set the icon because a recycled view may still show another row's check
        // state.
        if(position == selectedPosition){
            viewHolder.checkIcon.setImageResource(R.drawable.selected);
        }else{
            viewHolder.checkIcon.setImageResource(R.drawable.unselect);
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView jobText;
        TextView emailText;
        ImageView checkIcon;
    }
}
