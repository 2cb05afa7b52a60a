/*
 * Shows one customer comment passed in through the intent and lets the store post a reply to it.
 * start puts the Comment in as a serializable extra; onCreate reads it back, builds the views and
 * binds the drug, sender, rating, time, text and up to three photos. The title bar's right button
 * checks that the reply is not empty and sends it with the comment's store and comment ids,
 * closing the screen on success.
 */
package com.fenbetor.egodrug.drugstore.module.Comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.imagepreview.ImgPreviewActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.CommentApi;
import com.fenbetor.egodrug.drugstore.model.Comment;
import com.fenbetor.egodrug.drugstore.model.OrderMedicine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommentReplyActivity extends BaseActivity {
    /**
     * Set once in onCreate from the comment extra; when the extra is missing, the views stay
     * unbound.
     */
    private Comment comment;

    // comment
    private ImageView commentImage;
    private TextView drugNameText;
    private TextView senderText;
    private RatingBar ratingBar;
    private TextView sendTimeText;
    private TextView contentText;
    private LinearLayout imagesLayout;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    // Reply
    private EditText replyEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_reply);

        // The key matches the one written by start.
        this.comment = (Comment) getIntent().getSerializableExtra("comment");
        initViews();

        if (this.comment != null) {
            bindComment();
        }
    }

    private void initViews() {
        initTitleBar();

        this.commentImage = (ImageView) findViewById(R.id.iv_comment);
        this.drugNameText = (TextView) findViewById(R.id.tv_comment_drugname);
        this.senderText = (TextView) findViewById(R.id.tv_comment_sender);
        this.ratingBar = (RatingBar) findViewById(R.id.ratingBar_descript);
        this.sendTimeText = (TextView) findViewById(R.id.tv_send_time);
        this.contentText = (TextView) findViewById(R.id.tv_comment_content);
        this.imagesLayout = (LinearLayout) findViewById(R.id.ll_comment);
        this.firstImage = (ImageView) findViewById(R.id.iv_comment0);
        this.secondImage = (ImageView) findViewById(R.id.iv_comment1);
        this.thirdImage = (ImageView) findViewById(R.id.iv_comment2);

        this.replyEdit = (EditText) findViewById(R.id.et_comment_reply);

    }

    private void bindComment() {
        // Only the first medicine is shown; an empty image URL falls back to the default drug
        // drawable, and the name is set only when a medicine exists.
        if (this.comment.getMedicines() != null && !this.comment.getMedicines().isEmpty()) {
            OrderMedicine medicine = this.comment.getMedicines().get(0);
            if (StringUtils.isNotEmpty(medicine.getImgUrl())) {
                Glide.with(context).load(medicine.getImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(this.commentImage);
            } else {
                Glide.with(context).load(R.drawable.drug_default).into(this.commentImage);
            }

            this.drugNameText.setText(medicine.getMedicineName());
        }

        this.senderText.setText(comment.getNickName());
        this.ratingBar.setRating(comment.getScoreVal());
        // Disabled so that the rating is display-only.
        this.ratingBar.setEnabled(false);

        // Input of the form yyyy-MM-dd HH:mm:ss is shown as yyyy.MM.dd HH:mm, dropping the
        // seconds; if parsing fails, the time text keeps its layout default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date d = null;
        try {
            d = format.parse(comment.getCreateDate());
            String newCreateDate = newFormat.format(d);
            sendTimeText.setText(newCreateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.contentText.setText(comment.getCommentContent());


        // Photos come as one string split on semicolons. The second and third views are hidden
        // first and shown only when a path exists for them, and paths past the third are ignored.
        // For example, a;b shows two photos.
        if (StringUtils.isNotEmpty(comment.getCommentImages())) {
            imagesLayout.setVisibility(View.VISIBLE);
            this.secondImage.setVisibility(View.GONE);
            this.thirdImage.setVisibility(View.GONE);

            String[] imgs = comment.getCommentImages().split(";");
            for (int i = 0; i < imgs.length; i++) {
                // Final so that each click listener previews its own path.
                final String imagePath = imgs[i];

                if (i == 0) {
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(this.firstImage);

                    this.firstImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImagePreview(imagePath);
                        }
                    });
                } else if (i == 1) {
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(this.secondImage);
                    this.secondImage.setVisibility(View.VISIBLE);

                    this.secondImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImagePreview(imagePath);
                        }
                    });
                } else if (i == 2) {
                    Glide.with(context).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.drug_default).into(this.thirdImage);
                    this.thirdImage.setVisibility(View.VISIBLE);

                    this.thirdImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImagePreview(imagePath);
                        }
                    });
                }
            }
        } else {
            this.imagesLayout.setVisibility(View.GONE);
        }
    }

    protected void initTitleBar() {
        setTitleRes(R.string.replyComment);

        setRightButtonText(R.string.summitReply);
        TextView topRightBtn = (TextView) (findViewById(R.id.top_right_btn));
        // Colour given as ARGB with a fully opaque alpha byte.
        topRightBtn.setTextColor(0xff25a24d);
    }

    /**
     * 重写父类实现右键(提交)按钮事件
     */
    @Override
    public void topRightClick(View view) {
        // An empty reply only shows a prompt, and no request is sent.
        if (StringUtils.isEmpty(this.replyEdit.getText().toString())) {
            showToast("请输入回复内容");
        } else {
            submitReply();
        }
    }

    private void submitReply() {
        // The store id is taken from the comment itself, not from the store currently chosen in
        // the list.
        Map params = new HashMap();
        params.put("drugstoreInfoId", this.comment.getDrugstoreInfoId());
        params.put("orderCommentId", this.comment.getOrderCommentId());
        params.put("shopReplyContent", this.replyEdit.getText().toString());

        CommentApi.replyComment(params, new ResponseCallback(context) {
            @Override
            public void onResponse(ResponseEntity response) {
                // Closing returns to the list, which reloads on resume because the reply click
                // cleared its previewing flag; on failure the screen stays open with the text
                // kept.
                if (response.getSuccess()) {
                    showToast("回复成功");
                    finish();
                } else {
                    if (StringUtils.isNotEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                    }
                }
            }
        });
    }

    private void openImagePreview(String imgPath) {
        ImgPreviewActivity.start(this.context, imgPath);
    }

    /**
     * The comment travels as a serializable extra under the key comment, the same key onCreate
     * reads back.
     */
    public static void start(Context context, Comment comment) {
        Intent intent = new Intent(context, CommentReplyActivity.class);
        intent.putExtra("comment", comment);
        context.startActivity(intent);
    }
}
