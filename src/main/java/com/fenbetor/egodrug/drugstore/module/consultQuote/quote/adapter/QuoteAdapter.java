/*
 * Binds customer quote and prescription requests to list rows and sends taps to a Callback
 * supplied by the host. Each row shows the sender's name or masked phone, a shortened start time,
 * the content by resource type, the distance from the logged-in store and the status name.
 * toAccept shows the quote button and makes a row tap call onQuoteClicked instead of openChat.
 * prescribeMode changes the button label and is passed to both callbacks. Setting either flag
 * redraws the visible rows, and setData swaps the backing list.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.ImageCompressor;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.model.SenderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the customers' drug-quote or prescription requests: who asked, when, what (text, picture or voice),
 * how far away; "待报价" rows lead to quoting, "已报价" rows to the chat.
 */
public class QuoteAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference: setData stores the caller's list without copying, and getData returns
     * that same list.
     */
    private List<QuoteHistory> data = new ArrayList<>();
    private Callback callback;
    /**
     * Boxed, but never null once a setter runs, because each setter maps null to false.
     */
    private Boolean prescribeMode = false;
    private Boolean toAccept = true;
    /**
     * Only stored and read back through isAsc; setAsc does not redraw any rows.
     */
    private Boolean asc = false;

    public QuoteAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPrescribeMode(Boolean prescribeMode) {
        this.prescribeMode = prescribeMode != null && prescribeMode;
        notifyDataSetChanged();
    }

    public Boolean isToAccept() {
        return toAccept;
    }

    public void setToAccept(Boolean toAccept) {
        this.toAccept = toAccept != null && toAccept;
        notifyDataSetChanged();
    }

    public Boolean isAsc() {
        return asc;
    }

    public void setAsc(Boolean asc) {
        this.asc = asc != null && asc;
    }

    public List<QuoteHistory> getData() {
        return data;
    }

    public void setData(List<QuoteHistory> list) {
        // Null becomes an empty list, so later reads of data never find null.
        data = list == null ? new ArrayList<QuoteHistory>() : list;
        notifyDataSetChanged();
    }

    public boolean isDataEmpty() {
        return data == null || data.isEmpty();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The child views are looked up once, on first inflation, and cached in a ViewHolder tag
        // that recycled rows reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tablerow_quote, parent, false);
            holder = new ViewHolder();
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_quote_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_quote_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_quote_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_quote_content);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_quote_image);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_quote_distance);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_quote_status);
            holder.quoteButton = (Button) convertView.findViewById(R.id.btn_quote);
            holder.chatButton = (Button) convertView.findViewById(R.id.btn_quote_chat);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QuoteHistory history = data.get(position);
        SenderInfo user = history.getUser();
        holder.nameView.setText(displayName(user));
        // The head image is reset first, so a recycled row whose user has no head image shows the
        // default instead of the previous row's picture.
        holder.headView.setImageResource(R.drawable.drug_default);
        if (user != null && !StringUtils.isEmpty(user.getHeadimg())) {
            ImageCompressor.getInstance(context).displayImage(holder.headView, user.getHeadimg());
        }
        holder.timeView.setText(formatTime(history.getStartDate()));
        bindContent(holder, history);

        // A distance under 1000 is shown in whole metres, otherwise in kilometres to one decimal:
        // 850.4 gives "850m" and 1234 gives "1.2km". A negative value means unknown and hides the
        // view.
        double distance = distanceOf(history);
        if (distance >= 0) {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(distance < 1000 ? String.format("%dm", (int) distance)
                    : String.format("%.1fkm", distance / 1000));
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }
        // A null status becomes an empty string, so a recycled row never keeps the old status
        // text.
        holder.statusView.setText(history.getStatusName() == null ? "" : history.getStatusName());

        holder.quoteButton.setVisibility(toAccept ? View.VISIBLE : View.GONE);
        holder.quoteButton.setText(prescribeMode ? "处方报价" : "报价");
        // Both listeners are replaced on every bind, so a recycled row acts on the history it now
        // shows; history is final so the anonymous classes can capture it.
        holder.quoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onQuoteClicked(history, prescribeMode);
                }
            }
        });
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.openChat(history, prescribeMode);
                }
            }
        });
        return convertView;
    }

    private void bindContent(ViewHolder holder, QuoteHistory history) {
        // The type defaults to text (1). Integer.parseInt throws NumberFormatException for null or
        // non-numeric codes, which leaves that default in place.
        int type = 1;
        try {
            type = Integer.parseInt(history.getResourceTypeCode());
        } catch (NumberFormatException e) {
            // 没有资源类型：显示文本
        }
        // The image view is hidden first, so a recycled row that held a picture request shows no
        // image when this request is text or voice.
        holder.imageView.setVisibility(View.GONE);
        if (type == 2) {
            holder.contentView.setText("[图片]");
            // downloadPath is preferred, and resources is the fallback when it is null.
            String path = history.getDownloadPath() != null ? history.getDownloadPath() : history.getResources();
            if (!StringUtils.isEmpty(path)) {
                holder.imageView.setVisibility(View.VISIBLE);
                ImageCompressor.getInstance(context).displayImage(holder.imageView, path);
            }
        } else if (type == 3) {
            Integer len = history.getVoiceLen();
            // A positive length is appended in seconds, so 12 gives "[语音] 12″"; a null or zero
            // length gives just "[语音]".
            holder.contentView.setText(len != null && len > 0 ? String.format("[语音] %d″", len) : "[语音]");
        } else {
            holder.contentView.setText(history.getContent() == null ? "" : history.getContent());
        }
    }

    private String displayName(SenderInfo user) {
        if (user == null) {
            return "";
        }
        // A non-empty nickname wins. Otherwise the contact phone is used, or the account phone
        // number when the contact phone is null.
        if (!StringUtils.isEmpty(user.getNickname())) {
            return user.getNickname();
        }
        String phone = user.getContactPhoneNumber() != null ? user.getContactPhoneNumber() : user.getPhonenumber();
        // Only 11-character numbers are masked, keeping the first three and last four characters:
        // "12345678901" becomes "123****8901". Other lengths are shown unchanged.
        if (phone != null && phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone == null ? "" : phone;
    }

    /** yyyyMMddHHmmss → MM-dd HH:mm */
    private String formatTime(String date) {
        // Input shorter than 12 characters is returned unchanged, and null becomes "".
        if (date == null || date.length() < 12) {
            return date == null ? "" : date;
        }
        // Characters 4–11 are regrouped and the rest are dropped: "abcdEFghIJkl" becomes "EF-gh
        // IJ:kl".
        return date.substring(4, 6) + "-" + date.substring(6, 8) + " " + date.substring(8, 10) + ":" + date.substring(10, 12);
    }

    /** 门店到顾客的米数，任一位置未知时为 -1。 */
    private double distanceOf(QuoteHistory history) {
        DrugStoreInfoDTO store = UserInfo.getInstance().getDrugstoreInfo();
        // A request whose latitude and longitude are both 0 counts as having no position, as does
        // a missing store record.
        if (store == null || (history.getLat() == 0 && history.getLng() == 0)) {
            return -1;
        }
        try {
            LatLng shop = new LatLng(Double.parseDouble(store.getLat()), Double.parseDouble(store.getLng()));
            return DistanceUtil.getDistance(new LatLng(history.getLat(), history.getLng()), shop);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // ListView positions count header rows, so the header count is subtracted: with one
            // header, a tap at position 1 reaches data index 0.
            position -= ((ListView) parent).getHeaderViewsCount();
        }
        // Header taps (now negative) and footer taps fall outside 0..getCount()-1 and are ignored.
        // So are all taps while no callback is set.
        if (callback == null || position < 0 || position >= getCount()) {
            return;
        }
        QuoteHistory history = data.get(position);
        if (toAccept) {
            callback.onQuoteClicked(history, prescribeMode);
        } else {
            callback.openChat(history, prescribeMode);
        }
    }

    static class ViewHolder {
        ImageView headView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        ImageView imageView;
        TextView distanceView;
        TextView statusView;
        Button quoteButton;
        Button chatButton;
    }

    /**
     * Implemented by the host; the quote button, the chat button and a row tap each call one of
     * these, always passing the current prescribeMode.
     */
    public interface Callback {
        void onQuoteClicked(QuoteHistory history, Boolean isPrescribeMode);

        void openChat(QuoteHistory history, Boolean isPrescribeMode);
    }
}
