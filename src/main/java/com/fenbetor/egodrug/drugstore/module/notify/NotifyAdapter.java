/*
 * Adapter that turns a list of notification messages into swipeable rows. Each row shows an icon
 * chosen by message type, a read or unread state, a type name, a time and the content text. The
 * owner supplies the list through setDatas and receives row positions back through
 * OnMenuClickListener when a row's delete button is pressed. Because getItem returns nothing, the
 * owner looks up the message in its own list by that position.
 */
package com.fenbetor.egodrug.drugstore.module.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.NotifyMessage;

import java.util.ArrayList;
import java.util.List;

/** 通知列表的adapter */
public class NotifyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount works before the first setDatas call.
     */
    private List<NotifyMessage> datas = new ArrayList<>();
    private OnMenuClickListener menuListener;

    public NotifyAdapter(Context context, OnMenuClickListener menuListener) {
        this.context = context;
        this.menuListener = menuListener;
    }

    /**
     * Keeps the caller's list reference and redraws. Later changes the caller makes to that list
     * appear on the next notify. A null list would make getCount throw.
     */
    public void setDatas(List<NotifyMessage> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returns no item, so callers index their own list by position, as the delete callback does.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view. Its child lookups are cached
        // in a ViewHolder stored as the tag, and recycled rows take the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_notify_message, null);

            viewHolder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            viewHolder.typeNameText = (TextView) convertView.findViewById(R.id.tv_typename);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder =  (ViewHolder)convertView.getTag();
        }

        NotifyMessage message = datas.get(position);
        // Type codes 1 to 4 each pick a selector drawable. Any other code sets no image, so the
        // view keeps whatever image it already had.
        if (message.getMessageTypeCode() == 1) {
            viewHolder.typeIcon.setImageResource(R.drawable.notify_order_selector);
        } else if (message.getMessageTypeCode() == 2) {
            viewHolder.typeIcon.setImageResource(R.drawable.notify_stockout_selector);
        } else if (message.getMessageTypeCode() == 3) {
            viewHolder.typeIcon.setImageResource(R.drawable.notify_neardate_selector);
        } else if (message.getMessageTypeCode() == 4) {
            viewHolder.typeIcon.setImageResource(R.drawable.notify_outdate_selector);
        }

        // The selector drawables switch on the selected state. isRead 1 marks the icon selected
        // and any other value clears it. The else branch resets rows that are recycled from read
        // messages.
        if (message.getIsRead() == 1) {
            viewHolder.typeIcon.setSelected(true);
        } else  {
            viewHolder.typeIcon.setSelected(false);
        }
        viewHolder.typeNameText.setText(message.getMessageTypeName());
        viewHolder.timeText.setText(message.getCreateDate());
        viewHolder.contentText.setText(message.getContent());
        final ViewHolder holder = viewHolder;
        // A new listener is attached on every bind so it captures this bind's position. It reports
        // the position, then closes the swipe so the row does not stay open on its menu.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMenuClick(position);
                }
                holder.swipeLayout.close();
            }
        });

        return convertView;
    }



    class ViewHolder {
        ImageView typeIcon;
        TextView typeNameText;
        TextView timeText;
        TextView contentText;
        SwipeLayout swipeLayout;
        Button deleteButton;
    }

    /**
     * Receives the adapter position of the row whose delete button was pressed.
     */
    public interface OnMenuClickListener {
        public void onMenuClick(int position);
    }

}
