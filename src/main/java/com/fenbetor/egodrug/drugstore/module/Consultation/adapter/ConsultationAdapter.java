/*
 * Turns each ConsultInfo into a list row showing the requester's avatar, name, send time,
 * distance, medicine text and up to three images, plus the first shop reply when there is one.
 * Each row is inflated once and then reused through a ViewHolder kept in the view's tag. Because
 * of that reuse, every binding sets both the shown and the hidden state of the widgets and binds
 * every click listener again. Taps on reply, ignore and any image go to the
 * ConsultationActionListener, which is the Context given to the constructor.
 */
package com.fenbetor.egodrug.drugstore.module.Consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.ConsultInfo;
import com.fenbetor.egodrug.drugstore.model.ConsultShopReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 找药需求
 *
 */
public class ConsultationAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before the first setData.
     */
    private List<ConsultInfo> data = new ArrayList<ConsultInfo>();

    private Context context;
    private ConsultationActionListener listener;

    public ConsultationAdapter(Context context){
        this.context = context;
        // The Context must implement ConsultationActionListener, or this cast throws
        // ClassCastException.
        this.listener = (ConsultationActionListener)context;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes show up on the next
     * redraw; notifyDataSetChanged asks the ListView to bind its rows again.
     */
    public void setData(List<ConsultInfo> datas){
        data = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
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
     * Binds row i, reusing the recycled view and its holder when one is passed in.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // Only a new row is inflated and has its child views looked up; a reused row gets them
        // from the holder in its tag.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.tablerow_consultation, null);

            holder.userIcon = (ImageView)view.findViewById(R.id.iv_user);
            holder.name = (TextView)view.findViewById(R.id.tv_name);
            holder.sendTime = (TextView)view.findViewById(R.id.tv_send_time);
            holder.distance = (TextView)view.findViewById(R.id.tv_distance);
            holder.replyButton = (Button) view.findViewById(R.id.btn_reply);
            holder.ignoreButton = (Button)view.findViewById(R.id.btn_ignore);
            holder.imagesLayout = (LinearLayout)view.findViewById(R.id.ll_images);
            holder.medicineImage0 = (ImageView)view.findViewById(R.id.iv_medicine0);
            holder.medicineImage1 = (ImageView)view.findViewById(R.id.iv_medicine1);
            holder.medicineImage2 = (ImageView)view.findViewById(R.id.iv_medicine2);
            holder.remark = (TextView)view.findViewById(R.id.tv_remark);
            holder.medicineName = (TextView)view.findViewById(R.id.tv_medicine_name);

            holder.replyLayout = (LinearLayout)view.findViewById(R.id.ll_reply);
            holder.replyText = (TextView)view.findViewById(R.id.tv_shopreply);
            holder.replyImagesLayout = (LinearLayout)view.findViewById(R.id.ll_reply_images);
            holder.replyImage0 = (ImageView)view.findViewById(R.id.iv_reply_medicine0);
            holder.replyImage1 = (ImageView)view.findViewById(R.id.iv_reply_medicine1);
            holder.replyImage2 = (ImageView)view.findViewById(R.id.iv_reply_medicine2);

            holder.replyTime = (TextView)view.findViewById(R.id.tv_reply_time);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        final int position = i;
        // Listeners are bound again on every call because a recycled row still carries the ones
        // bound to its old position.
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                    listener.onReplyClick(position);
            }
        });
        holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null)
                    listener.onIgnoreClick(position);
            }
        });

        //-----赋值-----

        ConsultInfo consultInfo = data.get(i);
        //头像
        if(StringUtils.isNotEmpty(consultInfo.getLogoImg())){
            // A non-empty logo URL is loaded cropped to a circle and cached on disk, with the
            // default icon shown while it loads.
            Glide.with(context)
                    .load(consultInfo.getLogoImg())
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_custom_icon)
                    .into(holder.userIcon);
        }else{
            // Without a logo, the default icon is drawn through the same circle crop, which also
            // replaces an avatar left on a recycled row.
            Glide.with(context).load(R.drawable.default_custom_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(holder.userIcon);
        }

        holder.name.setText(consultInfo.getUsername());
        holder.sendTime.setText(consultInfo.getCreateDate());

        // The value is treated as metres. Below 1000 it prints whole metres, above 1000 and below
        // 1,000,000 it prints kilometres, and otherwise it prints thousands of kilometres, each
        // padded with three spaces. For example 850 gives "850m", and 2500 gives 2.5, which %.0f
        // rounds to "3公里". 2500000 gives 2500 km, past 1000, so the last branch prints 2.5 rounded
        // to "3千公里".
        double distance = consultInfo.getDistance();
        String distanceDes;
        if (distance/1000 < 1){
            distanceDes = String.format("   %.0fm   ",distance);
        } else if(distance/1000 >1 && distance/1000 <1000){
            distanceDes = String.format("   %.0f公里   ",distance/1000);
        } else {
            distanceDes = String.format("   %.0f千公里   ",distance/1000000);
        }
        holder.distance.setText(distanceDes);

        // A specification, when present, is added after one space, e.g. name "X" with
        // specification "10mg" gives "X 10mg".
        String content = consultInfo.getMedicineName();
        if (StringUtils.isNotEmpty(consultInfo.getSpecification())){
            content += (" " + consultInfo.getSpecification());
        }
        holder.medicineName.setText(content);

        // Manufacturer and remark are joined with the "；备注：" label only when both exist, e.g. "A"
        // and "B" give "A；备注：B". A remark alone is shown without the label, and the view is hidden
        // when neither exists.
        StringBuffer remarkBuffer = new StringBuffer();
        if (StringUtils.isNotEmpty(consultInfo.getManufacturerName())){
            remarkBuffer.append(consultInfo.getManufacturerName());
        }
        if (StringUtils.isNotEmpty(consultInfo.getRemark())){
            if (remarkBuffer.length()>0){
                remarkBuffer.append("；备注：");
            }
            remarkBuffer.append(consultInfo.getRemark());
        }
        if (StringUtils.isNotEmpty(remarkBuffer.toString())){
            holder.remark.setVisibility(View.VISIBLE);
            holder.remark.setText(remarkBuffer);
        } else {
            holder.remark.setVisibility(View.GONE);
        }

        //图片
        if(StringUtils.isNotEmpty(consultInfo.getImgUrls())){
            // The semicolon-separated URLs fill one, two or three thumbnails, and the unused slots
            // are set to GONE so a recycled row shows no old picture. For example "a.jpg;b.jpg"
            // fills views 0 and 1 and hides view 2. Only counts of one to three change the image
            // views.
            holder.imagesLayout.setVisibility(View.VISIBLE);
            // Final so each click listener reads this row's own array and passes the tapped URL to
            // onImageClick.
            final String[] urls = consultInfo.getImgUrls().split(";");
            if (urls.length==1){
                // DiskCacheStrategy.ALL makes Glide keep both the downloaded source and the
                // resized image on disk.
                Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.medicineImage0);
                holder.medicineImage0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onImageClick(urls[0]);
                        }
                    }
                });
                holder.medicineImage0.setVisibility(View.VISIBLE);
                holder.medicineImage1.setVisibility(View.GONE);
                holder.medicineImage2.setVisibility(View.GONE);
            }else if(urls.length==2){
                Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.medicineImage0);
                holder.medicineImage0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener!=null) {
                            listener.onImageClick(urls[0]);
                        }
                    }
                });
                Glide.with(context).load(urls[1]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.medicineImage1);
                holder.medicineImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener!=null) {
                            listener.onImageClick(urls[1]);
                        }
                    }
                });
                holder.medicineImage0.setVisibility(View.VISIBLE);
                holder.medicineImage1.setVisibility(View.VISIBLE);
                holder.medicineImage2.setVisibility(View.GONE);
            }else if(urls.length==3){
                Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.medicineImage0);
                holder.medicineImage0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onImageClick(urls[0]);
                        }
                    }
                });
                Glide.with(context).load(urls[1]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.medicineImage1);
                holder.medicineImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onImageClick(urls[1]);
                        }
                    }
                });
                Glide.with(context).load(urls[2]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.medicineImage2);
                holder.medicineImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onImageClick(urls[2]);
                        }
                    }
                });
                holder.medicineImage0.setVisibility(View.VISIBLE);
                holder.medicineImage1.setVisibility(View.VISIBLE);
                holder.medicineImage2.setVisibility(View.VISIBLE);
            }
        }else{
            // Hides the whole image strip when there are no URLs; the single image views are left
            // as they were but are not visible.
            holder.imagesLayout.setVisibility(View.GONE);
        }

        // A row with at least one shop offer hides the reply button and shows the reply block, and
        // any other row does the reverse, so the two are never shown together.
        if (consultInfo.getUserMedicineDemandOffers()!= null && consultInfo.getUserMedicineDemandOffers().size()>0){
            holder.replyButton.setVisibility(View.GONE);
            holder.replyLayout.setVisibility(View.VISIBLE);

            // Only the first offer is shown, even when the list holds more.
            ConsultShopReply shopReply = consultInfo.getUserMedicineDemandOffers().get(0);
            if (StringUtils.isNotEmpty(shopReply.getContent())){
                holder.replyText.setText(String.format("回复：%s",shopReply.getContent()));
            } else {
                // Cleared on purpose so a recycled row does not keep the previous row's reply
                // text.
                holder.replyText.setText("");
            }
            //图片
            if(StringUtils.isNotEmpty(shopReply.getImgUrls())){
                // Reply images use the same one-to-three layout as the request images and also
                // report taps through onImageClick.
                holder.replyImagesLayout.setVisibility(View.VISIBLE);
                final String[] urls = shopReply.getImgUrls().split(";");
                if (urls.length==1){
                    Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replyImage0);
                    holder.replyImage0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener!=null) {
                                listener.onImageClick(urls[0]);
                            }
                        }
                    });
                    holder.replyImage0.setVisibility(View.VISIBLE);
                    holder.replyImage1.setVisibility(View.GONE);
                    holder.replyImage2.setVisibility(View.GONE);
                }else if(urls.length==2){
                    Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replyImage0);
                    holder.replyImage0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener!=null) {
                                listener.onImageClick(urls[0]);
                            }
                        }
                    });
                    Glide.with(context).load(urls[1]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replyImage1);
                    holder.replyImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener!=null) {
                                listener.onImageClick(urls[1]);
                            }
                        }
                    });
                    holder.replyImage0.setVisibility(View.VISIBLE);
                    holder.replyImage1.setVisibility(View.VISIBLE);
                    holder.replyImage2.setVisibility(View.GONE);
                }else if(urls.length==3){
                    Glide.with(context).load(urls[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replyImage0);
                    holder.replyImage0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onImageClick(urls[0]);
                            }
                        }
                    });
                    Glide.with(context).load(urls[1]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replyImage1);
                    holder.replyImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onImageClick(urls[1]);
                            }
                        }
                    });
                    Glide.with(context).load(urls[2]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replyImage2);
                    holder.replyImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onImageClick(urls[2]);
                            }
                        }
                    });
                    holder.replyImage0.setVisibility(View.VISIBLE);
                    holder.replyImage1.setVisibility(View.VISIBLE);
                    holder.replyImage2.setVisibility(View.VISIBLE);
                }
            }else{
                holder.replyImagesLayout.setVisibility(View.GONE);
            }

            holder.replyTime.setText(shopReply.getCreateDate());
        } else {
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.replyLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Child views of one inflated row, stored in its tag so getView does not look them up again on
     * reuse.
     */
    class ViewHolder{
        ImageView userIcon;
        TextView name;
        TextView sendTime;
        TextView distance;
        Button replyButton;//回复按钮
        Button ignoreButton;//忽略按钮
        TextView medicineName;
        TextView remark;//备注
        LinearLayout imagesLayout;//图片容器
        ImageView medicineImage0;
        ImageView medicineImage1;
        ImageView medicineImage2;
        LinearLayout replyLayout;//药店回复容器
        TextView replyText;
        LinearLayout replyImagesLayout;//药店回复的图片容器
        ImageView replyImage0;
        ImageView replyImage1;
        ImageView replyImage2;
        TextView replyTime;
    }

    /**
     * Implemented by the Context given to the constructor; the positions passed are indexes into
     * the list given to setData.
     */
    public interface ConsultationActionListener {
        void onReplyClick(int position);
        void onImageClick(String urlPath);
        void onIgnoreClick(int position);
    }
}
