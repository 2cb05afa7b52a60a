/*
 * Binds a list of shop comments to list rows, each showing the ordered medicines, the buyer's
 * rating, text, time and up to three photos, plus either a reply button or the shop's reply. The
 * owning context also acts as the OnCommentListener that receives taps on the order area, the
 * reply button and each photo. setComments replaces the backing list and triggers a redraw.
 * getView then reads each comment by position, reusing recycled rows through a ViewHolder stored
 * in each row's tag.
 */
package com.fenbetor.egodrug.drugstore.module.Comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.Comment;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论信息
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and as the Glide request context.
     */
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setComments is called.
     */
    private List<Comment> comments = new ArrayList<>();

    /**
     * The context must implement OnCommentListener, otherwise the cast throws ClassCastException
     * when the adapter is built.
     */
    public CommentAdapter(Context context) {
        this.context = context;
        listener = (OnCommentListener) context;
    }

    /**
     * Keeps the given list itself, not a copy. It must not be null, since getCount calls size on
     * it, and later changes to it appear only after another notifyDataSetChanged.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * Returns null for every position; getView reads each Comment straight from comments instead.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its child views looked up. A recycled row brings
        // its holder back through getTag, so every view set below must be set again for each
        // position.
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tablerow_comment,null);

            holder.rlOrder = (RelativeLayout) convertView.findViewById(R.id.rl_order);
            holder.ivComment = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.tvDrugName = (TextView) convertView.findViewById(R.id.tv_comment_drugname);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_comment_count);

            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.tvSender = (TextView) convertView.findViewById(R.id.tv_comment_sender);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar_descript);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.ivComment0 = (ImageView) convertView.findViewById(R.id.iv_comment0);
            holder.ivComment1 = (ImageView) convertView.findViewById(R.id.iv_comment1);
            holder.ivComment2 = (ImageView) convertView.findViewById(R.id.iv_comment2);
            holder.llShopReply = (LinearLayout) convertView.findViewById(R.id.ll_shopreply);
            holder.tvReplyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_commentreply);
            holder.tvReplyTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        final Comment comment = comments.get(position);

        // Listeners are reattached on each bind so that a recycled row reports the comment now at
        // this position, not the one it showed before.
        holder.rlOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onItemClick(comment);
                }
            }
        });

        // The first medicine supplies the image and name, while the count sums getNumber over all
        // of them. For example, two medicines with numbers 2 and 3 show 共5件药品. With no medicines
        // these views are left unchanged.
        if(comment.getMedicines() != null && comment.getMedicines().size() > 0){
            OrderMedicine orderMedicine = comment.getMedicines().get(0);
            //图片
            if(StringUtils.isNotEmpty(orderMedicine.getImgUrl())){
                Glide.with(context).load(orderMedicine.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(holder.ivComment);
            }else{
                Glide.with(context).load(R.drawable.drug_default).into(holder.ivComment);
            }

            int count = 0;
            for(OrderMedicine om : comment.getMedicines()){
                count = count + om.getNumber();
            }
            holder.tvCount.setText(String.format("共%d件药品", count));
            holder.tvDrugName.setText(orderMedicine.getMedicineName());
        }
        // A shopIsComment of 0 shows the reply button and any other value hides it; the shop reply
        // block further down is shown only for the value 1.
        if (comment.getShopIsComment()==0){
            holder.tvReply.setVisibility(View.VISIBLE);
            holder.tvReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onReplyClick(comment);
                    }
                }
            });
        }else{
            holder.tvReply.setVisibility(View.GONE);
        }
        holder.tvSender.setText(comment.getNickName());
        // Creation and reply times arrive in the pattern yyyy-MM-dd HH:mm:ss and are shown as
        // yyyy.MM.dd HH:mm, dropping the seconds. On ParseException the stack trace is printed and
        // the time text is left unchanged.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date;
        try {
            date = simpleDateFormat.parse(comment.getCreateDate());
            String createTiem = simpleDateFormat1.format(date);
            holder.tvSendTime.setText(createTiem);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.ratingBar.setRating(comment.getScoreVal());
        holder.tvContent.setText(comment.getCommentContent());
        // Photo paths are separated by semicolons. Slots 1 and 2 are hidden first and each
        // reappears only when its index is reached, so a;b shows two photos and entries past the
        // third are ignored.
        if(StringUtils.isNotEmpty(comment.getCommentImages())){
            holder.llComment.setVisibility(View.VISIBLE);
            holder.ivComment1.setVisibility(View.GONE);
            holder.ivComment2.setVisibility(View.GONE);
            String[] imgs = comment.getCommentImages().split(";");
            for(int i=0; i<imgs.length; i++){
                // Final copy so that each click listener keeps the path of its own slot.
                final String imagePath=imgs[i];
                if(i == 0){
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(holder.ivComment0);
                    holder.ivComment0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onImageClick(imagePath);
                            }
                        }
                    });
                }else if(i == 1){
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(holder.ivComment1);
                    holder.ivComment1.setVisibility(View.VISIBLE);
                    holder.ivComment1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onImageClick(imagePath);
                            }
                        }
                    });
                }else if(i == 2){
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(holder.ivComment2);
                    holder.ivComment2.setVisibility(View.VISIBLE);
                    holder.ivComment2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != listener) {
                                listener.onImageClick(imagePath);
                            }
                        }
                    });
                }
            }
        }else{
            holder.llComment.setVisibility(View.GONE);
        }
        if (comment.getShopIsComment()==1){
            holder.llShopReply.setVisibility(View.VISIBLE);
            holder.tvReplyContent.setText(comment.getShopReplyContent());
            // The reply time is formatted only when a reply date is present; otherwise the reply
            // time view keeps its text.
            if(StringUtils.isNotEmpty(comment.getShopReplyDate())){
                Date date1;
                try {
                    date1 = simpleDateFormat.parse(comment.getShopReplyDate());
                    String createTiem = simpleDateFormat1.format(date1);
                    holder.tvReplyTime.setText(createTiem);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }else{
            holder. llShopReply.setVisibility(View.GONE);
        }



        return convertView;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public final class ViewHolder{
        //订单
        RelativeLayout rlOrder;
        ImageView ivComment;
        TextView tvDrugName, tvCount;

        //评论
        TextView tvSender,tvReply,tvContent, tvSendTime, tvReplyContent, tvReplyTime;
        RatingBar ratingBar;
        ImageView ivComment0,ivComment1,ivComment2;
        LinearLayout llComment,llShopReply;
    }


    /**
     * Set once in the constructor from the context; the click handlers still check it for null
     * before calling.
     */
    private OnCommentListener listener;

    /**
     * Row callbacks: onItemClick for the order area, onReplyClick for the reply button (shown only
     * while shopIsComment is 0), and onImageClick with the tapped photo's path.
     */
    public interface OnCommentListener{
        void onItemClick(Comment comment);
        void onReplyClick(Comment comment);
        void onImageClick(String imgurl);
    }

}
