/*
 * Shows one consultation request and its quote details. A header shows the requester's avatar,
 * name, time, distance and delivery flag, and the request as text, image or voice; below it is a
 * list fed by QuoteDetailAdapter. The screen starts either with a QuoteHistory from the intent or
 * with only a consultation id. The first pull-to-refresh, started once from onResume, fetches by
 * message id in the first case and by consultation id in the second. A successful consultation
 * fetch stores the returned history, so later refreshes switch to the message-id path. Buttons
 * open a chat with the requester or, when an order exists, its details.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.utils.GlideCircleTransform;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.hyphenate.util.DateUtils;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MedicineApi2;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.model.QuoteDetail;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.model.SenderInfo;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter.QuoteDetailAdapter;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class QuoteDetailActivity extends BaseActivity {

    private QuoteHistory history;

    private PtrClassicFrameLayout pullRefresh;
    private EndlessListView listView;
    private QuoteDetailAdapter adapter;
    /**
     * Defaults to 0 when the extra is absent; only loadByConsultationId reads it.
     */
    private Integer consultationId;
    private SenderInfo senderInfo;

    /**
     * Makes onResume start the automatic refresh once per activity instance, not on every return
     * to the screen.
     */
    private Boolean initialRefreshDone = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_quotedetail);
        setTitle("报价详情");

        // history may be null; the header is then left unfilled until loadByConsultationId
        // succeeds.
        history = (QuoteHistory) getIntent().getSerializableExtra("history");
        consultationId = getIntent().getIntExtra("consultationId", 0);
        senderInfo = (SenderInfo) getIntent().getSerializableExtra("senderInfo");

        this.pullRefresh = (PtrClassicFrameLayout) this.findViewById(R.id.main_pull_refresh_view);
        this.listView = (EndlessListView) this.findViewById(R.id.lv_endlistview);
        // No page parameter is sent by either load, so paging is turned off and the footer hidden.
        this.listView.setCanLoadMore(false);
        this.listView.setFooterVisible(false);

        this.pullRefresh.setPullToRefresh(true);
        this.pullRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrame frame) {
                // Chooses the request by whether a history is known. After a successful load by
                // consultation id, history is set, so every later refresh takes the message-id
                // path.
                if (history != null)
                    loadByMsgId();
                else
                    loadByConsultationId();
            }
        });

        this.adapter = new QuoteDetailAdapter(this);
        this.listView.setAdapter(adapter);

        if (this.history != null) {
            this.showDetail();

            // The order row appears only for status code 3 with a positive order id. The null
            // check comes first because getOrderId is unboxed in the comparison.
            if (history.getStatusCode() == 3 && history.getOrderId() != null && history.getOrderId() > 0) {
                this.findViewById(R.id.relativeLayout_watch_order).setVisibility(View.VISIBLE);
                this.findViewById(R.id.button_order_watch).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume triggers a load. autoRefresh is posted 100 ms later through a
        // Handler on the main thread, and the PtrHandler above performs the request.
        if (!this.initialRefreshDone) {
            this.initialRefreshDone = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefresh.autoRefresh();
                }
            }, 100);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Only for requests whose resource type parses to 3: on leaving the screen, an
        // EventMessage of type "voice_playing" is posted on the default EventBus.
        if (this.history != null && this.history.getResourceTypeCode() != null && Integer.parseInt(this.history.getResourceTypeCode()) == 3) {
            EventMessage event = new EventMessage<>();
            event.setEventType("voice_playing");
            EventBus.getDefault().post(event);
        }
    }


    private void loadByConsultationId() {
        Map<String, Object> params = new HashMap<>();
        params.put("userConsultationId", consultationId);

        MedicineApi2.getConsultationDetail(params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                // Return code 1 marks success; any other code shows the server message and leaves
                // the screen unchanged.
                if (response.getReturnCode() == 1) {
                    QuoteHistory his = (QuoteHistory) response.getData();

                    // The sender info from the intent, when given, replaces the user returned by
                    // the server, and showDetail reads that user.
                    if (senderInfo != null)
                        his.setUser(senderInfo);

                    // Assigning history here makes later pull-to-refresh calls use loadByMsgId
                    // instead of this method.
                    history = his;
                    showDetail();

                    QuoteDetail detail = his.getShopOfferVO();
                    adapter.setQuoteDetail(detail);
                } else {
                    showToast(response.getReturnMsg());
                }

                //结束刷新
                pullRefresh.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    private void loadByMsgId() {
        Map<String, Object> params = new HashMap<>();
        // Needs a non-null history, which the refresh handler checks before choosing this method.
        params.put("msgId", history.getMsgId());

        MedicineApi2.listQuoteDetails(params, new ResponseCallback(this) {
            @Override
            public void onResponse(ResponseEntity response) {
                // Only the list is refreshed; the header filled by showDetail is not redrawn on
                // this path.
                if (response.getReturnCode() == 1) {
                    QuoteDetail detail = (QuoteDetail) response.getData();
                    adapter.setQuoteDetail(detail);
                } else {
                    showToast(response.getReturnMsg());
                }

                //结束刷新
                pullRefresh.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    /**
     * Fills the header from history, whose user must be non-null. It is called from onCreate with
     * the intent's history and again after each successful consultation-id load.
     */
    private void showDetail() {
        TextView textViewDrugName = (TextView) findViewById(R.id.textView_drugName);

        // 文字图片
        LinearLayout linearLayout_text_images = (LinearLayout) findViewById(R.id.linearLayout_text_images);
        RelativeLayout relativeLayout_qimages = (RelativeLayout) findViewById(R.id.relativeLayout_qimages);
        LinearLayout linearLayout_voice = (LinearLayout) findViewById(R.id.linearLayout_voice);

        ImageView qimage0 = (ImageView) findViewById(R.id.imageView_q0);

        // 声音
        TextView textView_percentage = (TextView) findViewById(R.id.tv_length);
        ImageView imageView_voice = (ImageView) findViewById(R.id.iv_voice);
        ImageView imageView_read_status = (ImageView) findViewById(R.id.iv_unread_voice);
        ProgressBar progressBar_pb = (ProgressBar) findViewById(R.id.pb_sending);

        // 用户信息
        ImageView usericon = (ImageView) findViewById(R.id.imageView_usericon);
        TextView textViewPhone = (TextView) findViewById(R.id.textView_phone);
        TextView textViewDistance = (TextView) findViewById(R.id.textView_distance);
        TextView textViewTime = (TextView) findViewById(R.id.textView_time);
        findViewById(R.id.button_chat).setOnClickListener(this);

        // 配送
        LinearLayout deliveryLayout = (LinearLayout) findViewById(R.id.deliveryLayout);

        // download
        ImageView downloadImageView = (ImageView) findViewById(R.id.iv_download);

        // 显示用户头像
        String headImage = history.getUser().getHeadimg();
        if (headImage != null && headImage.length() > 0) {
            Glide.with(this).load(headImage).transform(new GlideCircleTransform(this)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_user).into(usericon);
        } else {
            usericon.setImageResource(R.drawable.default_user);
        }

        // 显示用户名称
        final String nickName = history.getUser().getNickname();
        if (nickName != null && nickName.length() > 0) {
            textViewPhone.setText(nickName);
        } else {
            textViewPhone.setText(history.getUser().getPhonenumber());
        }

        // 时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // If startDate does not match the yyyyMMddHHmmss pattern, the exception is only logged and
        // the time label keeps its current text.
        try {
            String stamp = DateUtils.getTimestampString(formatter.parse(history.getStartDate()));
            textViewTime.setText(stamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LatLng temp = new LatLng(history.getLat(), history.getLng());
        // The drugstore's coordinates are held as strings and parsed here; the request's
        // coordinates come straight from history as numbers.
        LatLng latLng = new LatLng(Double.parseDouble(UserInfo.getInstance().getDrugstoreInfo().getLat()),
                Double.parseDouble(UserInfo.getInstance().getDrugstoreInfo().getLng()));

        double distance = DistanceUtil.getDistance(temp, latLng);
        // Distances over 1000 m are shown in whole kilometres, rounded half up: 1500 m gives
        // "2km", while exactly 1000 m stays "1000m".
        if (distance > 1000) {
            textViewDistance.setText(String.format("%.0fkm", distance / 1000));
        } else {
            textViewDistance.setText(String.format("%.0fm", distance));
        }

        if (history.getIsdelivery() == 1) {
            deliveryLayout.setVisibility(View.VISIBLE);
        } else {
            deliveryLayout.setVisibility(View.GONE);
        }


        // 当前求购框中显示的标题
        if (history.getContent() != null && history.getContent().length() > 0) {
            textViewDrugName.setVisibility(View.VISIBLE);
            textViewDrugName.setText(history.getContent());
        } else {
            textViewDrugName.setVisibility(View.GONE);
        }

        // A null resource type or 1 shows text only, 2 adds the image, and 3 switches to the voice
        // row. Any other value matches no branch, so visibilities stay as the layout set them.
        if (history.getResourceTypeCode() == null || Integer.parseInt(history.getResourceTypeCode()) == 1) {
            linearLayout_text_images.setVisibility(View.VISIBLE);
            relativeLayout_qimages.setVisibility(View.GONE);
            linearLayout_voice.setVisibility(View.GONE);
        } else if (Integer.parseInt(history.getResourceTypeCode()) == 2) {
            linearLayout_text_images.setVisibility(View.VISIBLE);
            relativeLayout_qimages.setVisibility(View.VISIBLE);

            qimage0.setImageResource(R.drawable.default_image);

            // A downloaded file is decoded straight from disk. Otherwise the path in
            // resourcesLocal is loaded through Glide, with a default image as placeholder.
            if (history.getDownloadPath() != null) {
                Bitmap bm = BitmapFactory.decodeFile(history.getDownloadPath());
                qimage0.setImageBitmap(bm);
            } else {
                qimage0.setImageResource(R.drawable.default_image);
                String urlPath = history.getResourcesLocal();
                Glide.with(context).load(urlPath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_image).into(qimage0);
            }

            qimage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBigImage(history);
                }
            });

            linearLayout_voice.setVisibility(View.GONE);
        } else if (Integer.parseInt(history.getResourceTypeCode()) == 3) {
            linearLayout_voice.setVisibility(View.VISIBLE);
            linearLayout_text_images.setVisibility(View.GONE);

            // 语音长度
            if (history.getVoiceLen() > 0) {
                // The length gets a trailing double quote, so a length of 12 shows as 12"; a zero
                // length hides the label but keeps its space.
                String lengthString = history.getVoiceLen() + "\"";
                textView_percentage.setText(lengthString);
                textView_percentage.setVisibility(View.VISIBLE);
            } else {
                textView_percentage.setVisibility(View.INVISIBLE);
            }

            // VoicePlayer handles taps on the voice icon and is given the read-status, download
            // and progress views to update.
            imageView_voice.setOnClickListener(new VoicePlayer(history, imageView_voice, imageView_read_status, downloadImageView, progressBar_pb, null, this));

            // 如果正在播放此消息，改动画图标
            if (EaseChatRowVoicePlayClickListener.playMsgId != null && EaseChatRowVoicePlayClickListener.playMsgId.equals(history.getMsgId()) && EaseChatRowVoicePlayClickListener.isPlaying) {
                imageView_voice.setImageResource(R.drawable.voice_from_icon);
                AnimationDrawable voiceAnimation = (AnimationDrawable) imageView_voice.getDrawable();
                voiceAnimation.start();
            } else {
                imageView_voice.setImageResource(R.drawable.ego_voice3);
            }

        }
    }

    /**
     * 打开大图
     */
    private void openBigImage(QuoteHistory history) {
        Intent intent = new Intent(context, EaseShowBigImageActivity.class);
        // A downloaded image is passed as a file Uri only if the file still exists; if it is gone,
        // the viewer opens with neither extra. Without a download path, resourcesLocal is passed
        // as localUrl.
        if (history.getDownloadPath() != null) {
            File file = new File(history.getDownloadPath());
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                intent.putExtra("uri", uri);
            }
        } else {
            intent.putExtra("localUrl", history.getResourcesLocal());
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Gathers the requester's avatar, nickname, phone and id into ExtChatCustomInfo and
            // opens a chat addressed by the user's huanxinid.
            case R.id.button_chat:      // 聊天
            {
                String phone = history.getUser().getPhonenumber();
                String userid = String.format("%d", history.getUserid());
                String nickName = history.getUser().getNickname();
                String headImage = history.getUser().getHeadimg();

                ExtChatCustomInfo custom = new ExtChatCustomInfo();
                custom.setIMGURL(headImage);
                custom.setNICKNAME(nickName);
                custom.setPHONE(phone);
                custom.setUserid(userid);
                ChatActivity.startChatWithoutQuote(context, history.getUser().getHuanxinid(), custom, false);
            }
            break;

            case R.id.button_order_watch: {
                Intent intent = new Intent(this.context, OrderDetailActivity.class);
                // The order id is unboxed and widened to long for the extra; this button is only
                // wired in onCreate when the id is positive.
                intent.putExtra("orderId", (long) history.getOrderId());
                this.startActivity(intent);
            }
            break;
        }
    }
}
