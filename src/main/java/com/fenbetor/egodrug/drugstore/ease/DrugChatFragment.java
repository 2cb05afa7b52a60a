/*
 * Runs a chat screen on top of the EaseUI chat fragment for a drugstore: it hides the title bar,
 * reads shop, customer and consultation data from the fragment arguments, and can show the
 * original consultation message (text, image or voice) in a panel above the conversation. Every
 * outgoing message passes through sendMessage, which attaches shop and customer JSON plus an
 * offline-push extension before the base class sends it. A "SET_OFFER" EventBus event turns a
 * PlatformQuote into a text message carrying the drug as JSON. onCreateView must have set
 * consultLayout and offerTextView before onActivityCreated uses them, and the EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.fenbetor.egodrug.drugstore.ease;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.ease.chatrow.AvatarLoader;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.DrugType;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.model.ExtChatShopInfo;
import com.fenbetor.egodrug.drugstore.model.PlatformQuote;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.module.manager.DrugQuoteActivity;
import com.fenbetor.egodrug.drugstore.module.manager.PlatformDrugListActivity;
import com.fenbetor.egodrug.drugstore.module.order.UserViewActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state: shopInfo and customInfo come from the arguments and are attached to each outgoing
 * message, while consultMessage drives both the consultation panel and the offer button.
 */
public class DrugChatFragment extends EaseChatFragment {

    /**
     * Shop profile from the "shopInfo" argument; it sets the title and avatar cache, and is
     * serialized as the ShopInfo attribute on every sent message.
     */
    private ExtChatShopInfo shopInfo;
    /**
     * Customer profile from the "customInfo" argument; it is sent as the CustomInfo attribute and
     * supplies the extras for the profile screen opened from onAvatarClick.
     */
    private ExtChatCustomInfo customInfo;
    /**
     * Compared against the clicked avatar's username; it defaults to "" when the argument is
     * absent, so equals() in onAvatarClick always has a non-null argument.
     */
    private String userId;
    /**
     * Assigned in onCreateView; onActivityCreated and showConsultInfo rely on that having run
     * first.
     */
    private View consultLayout;
    private TextView offerTextView;
    /**
     * Null when there is no consult argument or the message id is not found locally; in that case
     * the panel and the offer button are hidden, which is what keeps the offer click handler from
     * reaching a null message.
     */
    private EMMessage consultMessage;
    /**
     * Kept as a field because the voice status callback hides it later through uiHandler, so it is
     * only usable after showConsultInfo has assigned it.
     */
    private ProgressBar sendingProgress;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base setup runs first; titleBar and the other inherited fields are used only after
        // this call.
        super.onActivityCreated(savedInstanceState);

        //不使用titBar
        titleBar.setVisibility(View.GONE);

        // 获取Fragment创建的参数
        if (getArguments() != null) {
            shopInfo = (ExtChatShopInfo)getArguments().getSerializable("shopInfo");
            customInfo = (ExtChatCustomInfo)getArguments().getSerializable("customInfo");
            // The "" default means a missing userId never matches a real username, so avatar
            // clicks then open nothing.
            userId = getArguments().getString("userId", "");

            //设置用户信息
            if(null != shopInfo){
                titleBar.setTitle(shopInfo.getNICKNAME());
                AvatarLoader.getInstance().cacheShopAvatar(shopInfo.getIMGURL());
            }

            // 隐藏标题栏右侧按钮
            titleBar.setRightLayoutVisibility(View.GONE);

            //缓存头像
            if(null != customInfo){
                AvatarLoader.getInstance().cacheCustomAvatar(customInfo.getIMGURL());
            }

            // 显示问药信息
            QuoteHistory consult = (QuoteHistory) getArguments().getSerializable("consultInfo");
            // Looks the message up in the local chat store by the id stored in the consult
            // history; for example, a history whose id was never stored locally yields null and
            // the panel is hidden.
            consultMessage = consult == null ? null : EMClient.getInstance().chatManager().getMessage(consult.getMsgId());
            if (consultMessage == null) {
                consultLayout.setVisibility(View.GONE);
                offerTextView.setVisibility(View.GONE);
            } else {
                consultLayout.setVisibility(View.VISIBLE);
                offerTextView.setVisibility(View.VISIBLE);
                showConsultInfo();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain lay_info, tv_offre, input_menu and message_list,
        // because initView looks up message_list from getView() afterwards.
        View view = inflater.inflate(R.layout.app_ease_fragment_chat, container, false);
        consultLayout = view.findViewById(R.id.lay_info);
        offerTextView = (TextView)view.findViewById(R.id.tv_offre);
        // inputMenu is an inherited field; assigning it here lets registerExtendMenuItem add items
        // to this layout's menu.
        inputMenu = (EaseChatInputMenu)view.findViewById(R.id.input_menu);
        return view;
    }

    @Override
    protected void setUpView() {
        super.setUpView();
    }

    /**
     * 发送消息扩展
     * @param message
     */
    @Override
    protected void sendMessage(EMMessage message) {
        // The attributes must be set before the base send, otherwise the message would leave
        // without the shop and customer data that the other side reads.
        attachShopInfo(message, shopInfo, customInfo);
        // send message
        super.sendMessage(message);
    }

    @Override
    protected void initView() {
        super.initView();
        // Replaces the inherited message list with the custom list from this fragment's layout;
        // getView() is non-null only after onCreateView has returned.
        messageList = (YlzEaseChatMessageList)getView().findViewById(R.id.message_list);

        // Only onAvatarClick does any work; the other callbacks are empty or return false or null,
        // so nothing is overridden for bubbles, the extend menu or chat rows.
        setChatFragmentListener(new EaseChatFragmentHelper() {
            @Override
            public void onSetMessageAttributes(EMMessage message) {

            }

            @Override
            public void onEnterToChatDetails() {

            }

            /**
             * 点击头像事件
             * @param username
             */
            @Override
            public void onAvatarClick(String username) {
                Intent intent = new Intent(getActivity(), UserViewActivity.class);
                // Only the customer's avatar (username equal to userId) opens the profile; for any
                // other avatar the intent is built but never started.
                if(username.equals(userId)){
                    intent.putExtra("userName", customInfo.getNICKNAME());
                    intent.putExtra("phone", customInfo.getPHONE());
                    intent.putExtra("logo", customInfo.getIMGURL());
                    getActivity().startActivity(intent);
                }
            }

            @Override
            public void onAvatarLongClick(String username) {

            }

            @Override
            public boolean onMessageBubbleClick(EMMessage message) {
                //消息框点击事件，这里不做覆盖，如需覆盖，return true
                return false;
            }

            @Override
            public void onMessageBubbleLongClick(EMMessage message) {
                //消息框长按
            }

            @Override
            public boolean onExtendMenuItemClick(int itemId, View view) {
                return false;
            }

            @Override
            public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
                //设置自定义chatrow提供者
                return null;
            }
        });

        // The button is visible only when consultMessage is non-null, so getMsgId() below depends
        // on the visibility set in onActivityCreated.
        offerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the activity to close, so getActivity() and
                // startActivity still work for the next lines while the quote screen replaces this
                // one.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), DrugQuoteActivity.class);
                // isChoosing, the original history and the message id let DrugQuoteActivity know
                // which consultation the quote answers.
                intent.putExtra("isChoosing", true);
                intent.putExtra("history", getArguments().getSerializable("consultInfo"));
                intent.putExtra("messageId", consultMessage.getMsgId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onConversationInit() {
        // The true flag asks the chat manager to create the conversation if it does not exist; the
        // base initialisation runs only when a conversation object comes back.
        EMConversation conversationTemp = EMClient.getInstance()
                .chatManager().getConversation(toChatUsername,
                        EaseCommonUtils.getConversationType(chatType), true);
        if(conversationTemp != null){
            super.onConversationInit();
        }
    }

    /**
     * 显示问药详情
     */
    private void showConsultInfo() {
        // All consultation widgets are looked up inside consultLayout, not the whole fragment
        // view, so the ids must belong to the lay_info subtree.
        TextView textViewDrugName = (TextView) consultLayout.findViewById(R.id.textView_drugName);
        LinearLayout linearLayout_text_images = (LinearLayout) consultLayout.findViewById(R.id.linearLayout_text_images);

        RelativeLayout relativeLayout_qimages = (RelativeLayout) consultLayout.findViewById(R.id.relativeLayout_qimages);

        View linearLayout_voice = consultLayout.findViewById(R.id.linearLayout_voice);

        ImageView qimage0 = (ImageView) consultLayout.findViewById(R.id.imageView_q0);

        TextView textView_percentage = (TextView) consultLayout.findViewById(R.id.tv_length);
        ImageView imageView_voice = (ImageView) consultLayout.findViewById(R.id.iv_voice);
        ImageView imageView_read_status = (ImageView) consultLayout.findViewById(R.id.iv_unread_voice);
        sendingProgress = (ProgressBar) consultLayout.findViewById(R.id.pb_sending);
        LinearLayout deliveryLayout = (LinearLayout) consultLayout.findViewById(R.id.deliveryLayout);

        // The delivery row shows only when the isDelivery attribute equals 1; a missing attribute
        // reads as 0 and hides it.
        Integer isDelivery = consultMessage.getIntAttribute("isDelivery", 0);
        deliveryLayout.setVisibility(isDelivery == 1? View.VISIBLE : View.GONE);

        // A missing or empty DRUGNAME attribute hides the drug name instead of showing a blank
        // line.
        if(consultMessage.getStringAttribute("DRUGNAME", "").length() > 0) {
            textViewDrugName.setVisibility(View.VISIBLE);
            textViewDrugName.setText(consultMessage.getStringAttribute("DRUGNAME", ""));
        }else{
            textViewDrugName.setVisibility(View.GONE);
        }

        // Each message type sets its own containers; a type other than TXT, IMAGE or VOICE leaves
        // every container as the layout declared it.
        if(consultMessage.getType() == EMMessage.Type.TXT) {
            linearLayout_text_images.setVisibility(View.VISIBLE);
            relativeLayout_qimages.setVisibility(View.GONE);
            linearLayout_voice.setVisibility(View.GONE);
        }else if(consultMessage.getType() == EMMessage.Type.IMAGE) {
            linearLayout_text_images.setVisibility(View.VISIBLE);
            relativeLayout_qimages.setVisibility(View.VISIBLE);

            // 消息图片处理
            qimage0.setImageResource(R.drawable.default_image);

            EMImageMessageBody imgBody = (EMImageMessageBody) consultMessage.getBody();
            // 下载中和等待状态
            if (imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.DOWNLOADING
                    || imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.PENDING) {
                qimage0.setImageResource(R.drawable.ease_default_image);
                final EMImageMessageBody thebody = imgBody;
                consultMessage.setMessageStatusCallback(new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        String thumbPath = thebody.thumbnailLocalPath();
                        // If the downloaded thumbnail file is missing, the path is derived from
                        // the local full-size image so loadThumbnail can still find a picture.
                        if (!new File(thumbPath).exists()) {
                            thumbPath = EaseImageUtils.getThumbnailImagePath(thebody.getLocalUrl());
                        }

                        loadThumbnail(thumbPath, qimage0, thebody.getLocalUrl(), consultMessage);
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.i("Error",error);
                    }
                });
            } else {
                // Download already finished or failed: the thumbnail is loaded at once, with the
                // same fallback to a path derived from the full-size image.
                qimage0.setImageResource(R.drawable.ease_default_image);
                String thumbPath = imgBody.thumbnailLocalPath();
                if (!new File(thumbPath).exists()) {
                    // 缩略图不存在从原图生成缩略图
                    thumbPath = EaseImageUtils.getThumbnailImagePath(imgBody.getLocalUrl());
                }
                loadThumbnail(thumbPath, qimage0, imgBody.getLocalUrl(), consultMessage);
            }

            // 图片点击事件
            qimage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-size viewer, which handles both a local file and a
                    // not-yet-downloaded image.
                    showBigImage(consultMessage);
                }
            });

            linearLayout_voice.setVisibility(View.GONE);
        }else if(consultMessage.getType() == EMMessage.Type.VOICE) {
            linearLayout_voice.setVisibility(View.VISIBLE);
            linearLayout_text_images.setVisibility(View.GONE);

            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) consultMessage.getBody();
            int len = voiceBody.getLength();
            if (len > 0) {
                // The length is shown with a trailing double quote, e.g. a length of 5 displays as
                // 5"; a length of 0 or less hides the label but keeps its space (INVISIBLE).
                String lengthString = voiceBody.getLength()+"\"";
                textView_percentage.setText(lengthString);
                textView_percentage.setVisibility(View.VISIBLE);
            }else{
                textView_percentage.setVisibility(View.INVISIBLE);
            }

            // The shared EaseUI voice listener handles playback and the read marker; no adapter is
            // passed, so no message list is refreshed from here.
            imageView_voice.setOnClickListener(new EaseChatRowVoicePlayClickListener(consultMessage,imageView_voice,imageView_read_status, null, getActivity()));

            //start play voice animation if in playing
            if(EaseChatRowVoicePlayClickListener.playMsgId != null && EaseChatRowVoicePlayClickListener.playMsgId.equals(consultMessage.getMsgId())
                    && EaseChatRowVoicePlayClickListener.isPlaying) {
                if(consultMessage.direct() == EMMessage.Direct.RECEIVE){
                    imageView_voice.setImageResource(R.drawable.voice_from_icon);
                }else{
                    imageView_voice.setImageResource(R.drawable.voice_to_icon);
                }
                AnimationDrawable voiceAnimation = (AnimationDrawable) imageView_voice.getDrawable();
                voiceAnimation.start();
            }else{
                if(consultMessage.direct() == EMMessage.Direct.RECEIVE){
                    imageView_voice.setImageResource(R.drawable.ego_voice3);
                }else{
                    imageView_voice.setImageResource(R.drawable.ease_chatto_voice_playing);
                }
            }

            // Unread marker and progress apply only to received voice messages; isListened hides
            // the dot once the clip has been played.
            if (consultMessage.direct() == EMMessage.Direct.RECEIVE){
                if (consultMessage.isListened()) {
                    // hide the unread icon
                    imageView_read_status.setVisibility(View.INVISIBLE);
                }else{
                    imageView_read_status.setVisibility(View.VISIBLE);
                }
                if (consultMessage.status() == EMMessage.Status.INPROGRESS) {
                    sendingProgress.setVisibility(View.VISIBLE);
                    // The status callback may not run on the UI thread, so it posts
                    // msgHideProgress to uiHandler, which changes the visibility on the thread
                    // that created the handler; success and error both hide the bar.
                    consultMessage.setMessageStatusCallback(new EMCallBack() {

                        @Override
                        public void onSuccess() {
                            uiHandler.sendEmptyMessage(msgHideProgress);
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {
                            uiHandler.sendEmptyMessage(msgHideProgress);
                        }

                    });
                } else {
                    sendingProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 发送报价
     * @param quote
     */
    private void sendQuoteMessage(PlatformQuote quote) {
        Gson gson = new Gson();
        // The quoted price is written into the drug object before serialization, so the JSON
        // carries the quote's price rather than the drug's own; this changes the DrugBean held by
        // the quote.
        DrugBean medicine = quote.getDrugBean();
        medicine.setPrice(quote.getPrice());
        String data = gson.toJson(medicine);

        // The text body is only a fixed label; the drug data travels in the egMessageType = 1 and
        // egData attributes.
        EMMessage message = EMMessage.createTxtSendMessage("【药品信息】", toChatUsername);

        message.setAttribute("egMessageType", 1);

        // If the Gson output cannot be parsed back into a JSONObject, the exception is printed and
        // the message is not sent.
        try {
            JSONObject obj = new JSONObject(data);
            message.setAttribute("egData", obj);
            // send message
            sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so it can tag messages outside this fragment; it writes the ShopInfo, CustomInfo and
     * em_apns_ext attributes onto the given message.
     */
    public static void attachShopInfo(EMMessage message, ExtChatShopInfo shop, ExtChatCustomInfo custom) {
        JSONObject customObj = new JSONObject();
        JSONObject shopObj = new JSONObject();

        // If a put fails partway, the exception is printed and the partly filled objects are still
        // attached below.
        try {
            customObj.put("IMGURL", custom.getIMGURL());
            customObj.put("NICKNAME", custom.getNICKNAME());
            customObj.put("PHONE", custom.getPHONE());
            customObj.put("userid", custom.getUserid());

            shopObj.put("IMGURL", shop.getIMGURL());
            shopObj.put("NICKNAME", shop.getNICKNAME());
            shopObj.put("PHONE", shop.getPHONE());
            shopObj.put("SHOPINFOID", shop.getSHOPINFOID());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.setAttribute("ShopInfo", shopObj);
        message.setAttribute("CustomInfo", customObj);
        /**
         * 离线推送扩展字段
         */
        JSONObject apnsObject = new JSONObject();
        JSONObject extraObject = new JSONObject();
        try {
            apnsObject.put("msgType", "chat");
            // extraData holds the push object as a string, not a nested object: {"msgType":"chat"}
            // is stored as its text.
            extraObject.put("extraData", apnsObject.toString());
            message.setAttribute("em_apns_ext", extraObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * load image into image view
     *
     * @param thumbernailPath
     * @param iv
     * @return always true
     */
    private boolean loadThumbnail(String thumbernailPath, ImageView iv, String localFullSizePath, EMMessage message) {
        // Final copies let the anonymous AsyncTask read the arguments.
        final String thumbernailPath_temp = thumbernailPath,
                localFullSizePath_temp = localFullSizePath;
        final ImageView iv_temp = iv;
        final EMMessage message_temp = message;
        final EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
        // Bitmaps are cached under the thumbnail path, so a second call with the same path skips
        // decoding entirely.
        Bitmap bitmap = EaseImageCache.getInstance().get(thumbernailPath);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);

        } else {
            new AsyncTask<Object, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... args) {
                    Bitmap bitmap = null;
                    File file = new File(thumbernailPath_temp);
                    if (file.exists()) {
                        // first try to find thumbnail image in local thumbnail path
                        bitmap = EaseImageUtils.decodeScaleImage(thumbernailPath_temp, 160, 160);
                    } else {
                        if (new File(imgBody.thumbnailLocalPath()).exists()) {
                            // thumbnail image is already downloaded for sender
                            bitmap = EaseImageUtils.decodeScaleImage(imgBody.thumbnailLocalPath(), 160, 160);
                        } else {
                            if (message_temp.direct() == EMMessage.Direct.SEND) {
                                if (localFullSizePath_temp != null && new File(localFullSizePath_temp).exists()) {
                                    // try the full size image path
                                    bitmap = EaseImageUtils.decodeScaleImage(localFullSizePath_temp, 160, 160);
                                }
                            }
                        }
                    }
                    return bitmap;
                }

                // A decoded image is shown and cached; otherwise, for a failed message with a
                // network connection, the thumbnail download is started on a new thread, and the
                // result shows only on a later loadThumbnail call.
                protected void onPostExecute(Bitmap image) {
                    if (image != null) {
                        iv_temp.setImageBitmap(image);
                        EaseImageCache.getInstance().put(thumbernailPath_temp, image);
                    } else {
                        if (message.status() == EMMessage.Status.FAIL) {
                            if (EaseCommonUtils.isNetWorkConnected(getActivity())) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        EMClient.getInstance().chatManager().downloadThumbnail(message);
                                    }
                                }).start();
                            }
                        }
                    }
                }
            }.execute();
        }
        // The result is a constant true and carries no status.
        return true;
    }

    /**
     * show big image
     *
     * @param message
     */
    protected void showBigImage(EMMessage message) {
        // If the full-size file exists locally its Uri is passed; otherwise the message id and
        // target path are passed so the viewer can fetch it first.
        EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
        Intent intent = new Intent(getActivity(), EaseShowBigImageActivity.class);
        File file = new File(imgBody.getLocalUrl());
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra("uri", uri);
        } else {
            // The local full size pic does not exist yet.
            // ShowBigImage needs to download it from the server
            // first
            String msgId = message.getMsgId();
            intent.putExtra("messageId", msgId);
            intent.putExtra("localUrl", imgBody.getLocalUrl());
        }
        // A received, unacknowledged single-chat message gets a read acknowledgement; any
        // exception is printed so the viewer still opens.
        if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked()
                && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
    }

    // 扩展菜单项图标
    protected int[] menuIcons = new int[] { R.drawable.icon_take_photo , R.drawable.icon_pick_photo
            , R.drawable.icon_get_location};

    // 扩展菜单基本项个数
    private final int extendMenuType = 1;
    /**
     * Handler message codes start above this base; msgHideProgress is 101.
     */
    private final int msgCodeBase = 100;
    // 正在发送,隐藏progres
    private final int msgHideProgress = msgCodeBase + 1;

    /**
     * A Handler made without a Looper binds to the thread that builds the fragment, so
     * handleMessage runs there; it only reacts to msgHideProgress.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgHideProgress:
                    sendingProgress.setVisibility(View.INVISIBLE);
                    break;
            }
        }};
    @Override
    protected void registerExtendMenuItem() {
        // The drug library item is registered first with id 0, before the inherited items.
        inputMenu.registerExtendMenuItem("药品库"  , R.drawable.icon_medicine_storage ,0,
                new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener(){
            @Override
            public void onClick(int itemId, View view) {
                // Opens the platform drug list for class id 0 with flags marking a quote flow
                // started from chat; a quote chosen there returns through the SET_OFFER event.
                Intent intent = new Intent(getActivity(), PlatformDrugListActivity.class);
                DrugType drugType = new DrugType();
                drugType.setMedicineClassId(0);
                drugType.setMedicineClassName("所有药品");
                intent.putExtra("drugtype", drugType);
                intent.putExtra("fromquote", true);
                intent.putExtra("isFromIM", true);
                getActivity().startActivity(intent);
            }
        });

        // 注册IM扩展项
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], menuIcons[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and removed in onDestroy, so SET_OFFER events
        // are handled even while the view is not showing.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no threadMode given, EventBus uses POSTING, so this method runs on whatever thread
     * posted the event.
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "SET_OFFER": {
                // The event payload is cast to PlatformQuote; a null payload is ignored, and other
                // event types fall through to default without effect.
                PlatformQuote quote = (PlatformQuote) event.getMessage();
                if(quote != null) {
                    sendQuoteMessage(quote);
                }
                break;
            }
            default:
                break;
        }
    }
}
