/*
 * Binds coupon campaigns to list rows, filling in the name, status, discount, issued/claimed/used
 * counts, validity text and creation info. Callers pass data to setCoupons, which triggers a
 * redraw, and the list widget then calls getCount and getView for each visible position. Rows are
 * recycled through a view holder stored in the row's tag, so every bind overwrites the fields it
 * sets. When the type code is 1, the row shows a tappable QR icon that reports the campaign id to
 * the registered OnActivityClickListener.
 */
package com.fenbetor.egodrug.drugstore.module.selfservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.Coupon;
import com.fenbetor.egodrug.drugstore.model.CouponActivityExtend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose elements getView casts back to Coupon, so it may only hold Coupon objects. It
     * starts empty, so getCount returns 0 before any data arrives.
     */
    private List coupons = new ArrayList<>();

    private OnActivityClickListener listener;

    public CouponAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and asks the list widget to rebind all visible
     * rows.
     */
    public void setCoupons(List<Coupon> datas){
        this.coupons = datas;
        this.notifyDataSetChanged();
    }

    /**
     * The listener is read when the QR icon is clicked, not when the row is bound, so one set
     * after rows are shown still gets clicks; while it is null, taps do nothing.
     */
    public void setOnActivityClickListener(OnActivityClickListener listerner){
        this.listener = listerner;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated and its child views are looked up once into a holder kept in the tag;
     * a recycled row takes the holder back from its tag instead.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new CouponViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_coupon, null);

            viewHolder.typeName = (TextView) convertView.findViewById(R.id.tv_typename);
            viewHolder.status = (RoundTextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tickerValue = (TextView) convertView.findViewById(R.id.tv_ticker_value);
            viewHolder.startUse = (RoundTextView) convertView.findViewById(R.id.tv_startuse);
            viewHolder.qrCode = (ImageView) convertView.findViewById(R.id.iv_qrcode);
            viewHolder.plantCount = (TextView) convertView.findViewById(R.id.tv_plantcount);
            viewHolder.deliveryCount = (TextView) convertView.findViewById(R.id.tv_deliverycount);
            viewHolder.userCount = (TextView) convertView.findViewById(R.id.tv_usercount);
            viewHolder.moneyCount = (TextView) convertView.findViewById(R.id.tv_moneycount);
            viewHolder.tickerStart = (TextView) convertView.findViewById(R.id.tv_ticker_start);
            viewHolder.effectDate = (TextView) convertView.findViewById(R.id.tv_effectdate);
            viewHolder.joinShop = (TextView) convertView.findViewById(R.id.tv_joinshop);
            viewHolder.createDate = (TextView) convertView.findViewById(R.id.tv_createdate);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (CouponViewHolder) convertView.getTag();
        }

        final Coupon coupon = (Coupon) coupons.get(position);
        viewHolder.typeName.setText(coupon.getName());
        viewHolder.status.setText(String.format(" %s ", coupon.getStatusName()));

        CouponActivityExtend extend = coupon.getSyjDeviceActivityExtend();

        // Coupon name followed by the discount with two decimals, e.g. a discount of 5 gives "name
        // ¥5.00".
        viewHolder.tickerValue.setText(String.format("%s ¥%.02f", coupon.getName(), extend.getDiscountFee()));
        // Concatenating with an empty string turns the count into text, so setText does not treat
        // the int as a resource id.
        viewHolder.plantCount.setText(""+extend.getIssuedVoucherNums());
        viewHolder.deliveryCount.setText(""+extend.getTakenVoucherNums());
        viewHolder.userCount.setText(""+extend.getUsedVoucherNums());
        // The sales total is rounded to a whole number, e.g. 12.6 shows as 13.
        viewHolder.moneyCount.setText(String.format("%.0f", extend.getSaleFee()));

        // Receive code 1 means a fixed range stored as yyyyMMdd strings, which are reformatted to
        // yyyy-MM-dd. Code 2 means a number of valid days counted from when the user claims the
        // coupon.
        if (extend.getUserReceiveCode().intValue() == 1){
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String showStartDate = toFormat.format(fromFormat.parse(coupon.getValidStartDate()));
                String showEndDate = toFormat.format(fromFormat.parse(coupon.getValidEndDate()));
                viewHolder.effectDate.setText(String.format("券有效期：%s至%s", showStartDate, showEndDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if (extend.getUserReceiveCode().intValue() == 2){
            viewHolder.effectDate.setText(String.format("券有效期：用户领取后%d天内有效", extend.getUserReceiveValidDays()));
        }

        // Type 1 shows the QR icon and removes the threshold badge with GONE. Type 2 hides the QR
        // icon with INVISIBLE, which keeps its space in the layout, and shows the badge.
        if (coupon.getTypeCode().intValue() == 1){
            viewHolder.qrCode.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind, so a recycled row reports the id of the
            // coupon it now shows, captured through the final local.
            viewHolder.qrCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        long idValue = coupon.getDeviceActivityId();
                        listener.onActivityClick(idValue);
                    }
                }
            });
            viewHolder.startUse.setVisibility(View.GONE);
        }else if (coupon.getTypeCode().intValue() == 2){
            viewHolder.qrCode.setVisibility(View.INVISIBLE);
            viewHolder.startUse.setVisibility(View.VISIBLE);
            // Apply type name plus the minimum order amount, e.g. an order fee of 50 gives
            // "满50.00可用".
            viewHolder.startUse.setText(String.format(" %s（满%.02f可用）", extend.getApplyTypeName(), extend.getOrderFee()));
        }

        viewHolder.tickerStart.setText(String.format("发券时间：%s至%s", coupon.getStartDate(), coupon.getEndDate()));
        viewHolder.joinShop.setText(String.format("参与设备：共%d台", coupon.getJoinCountNum()));
        viewHolder.createDate.setText(String.format("创建信息：%s %s 创建", coupon.getCreateDate(), coupon.getUserName()));

        return convertView;
    }

    class CouponViewHolder {
        TextView typeName;
        RoundTextView status;
        TextView tickerValue;
        ImageView qrCode;
        RoundTextView startUse;
        TextView plantCount;
        TextView deliveryCount;
        TextView userCount;
        TextView moneyCount;
        TextView tickerStart;
        TextView effectDate;
        TextView joinShop;
        TextView createDate;
    }

    public interface OnActivityClickListener{
        void onActivityClick(long deviceActivityId);
    }
}
