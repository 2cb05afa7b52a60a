/*
 * Backs a chat ListView with the messages of one SDK conversation, picking and recycling a row
 * view for each message type. Rows are never read from the conversation directly. Each refresh
 * request goes through messageHandler, which rebuilds the messages snapshot from
 * conversation.getAllMessages(), drops some text messages, marks everything read and calls
 * notifyDataSetChanged. getCount, getItem and getView read only that snapshot, so the list stays
 * empty until a refresh has been handled. Scroll requests are queued on the same handler after a
 * refresh, so they act on the rebuilt array.
 */
package com.fenbetor.egodrug.drugstore.ease;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.fenbetor.egodrug.drugstore.ease.chatrow.BigExpressionChatRow;
import com.fenbetor.egodrug.drugstore.ease.chatrow.FileChatRow;
import com.fenbetor.egodrug.drugstore.ease.chatrow.ImageChatRow;
import com.fenbetor.egodrug.drugstore.ease.chatrow.LocationChatRow;
import com.fenbetor.egodrug.drugstore.ease.chatrow.CustomChatRow;
import com.fenbetor.egodrug.drugstore.ease.chatrow.VideoChatRow;
import com.fenbetor.egodrug.drugstore.ease.chatrow.VoiceChatRow;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    private EaseCustomChatRowProvider customRowProvider;
    // reference to conversation object in chatsdk
    private EMConversation conversation;
    /**
     * Filtered snapshot that the list displays. It is null until the first refresh, and getCount
     * and getMessage treat that as zero items. Each refresh replaces it as a whole, so positions
     * can shift from one refresh to the next.
     */
    EMMessage[] messages = null;
    private String username;
    private boolean showUserNick;
    private boolean showAvatar;
    private Drawable myBubbleBg;
    private Drawable otherBubbleBg;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;

    /**
     * EaseCommonUtils maps chatType to an SDK conversation type, and the final true asks the chat
     * manager to create the conversation when none exists yet. No messages are loaded here; the
     * first refresh does that.
     */
    public ChatMessageAdapter(Context context, String username, int chatType, ListView listView) {
        this.context = context;
        this.listView = listView;

        this.username = username;
        this.conversation = EMClient.getInstance()
                .chatManager()
                .getConversation(username, EaseCommonUtils.getConversationType(chatType), true);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Queues a rebuild only if none is already pending, so several calls made before the handler
     * runs collapse into one rebuild.
     */
    public void refreshMessages() {
        if (!messageHandler.hasMessages(0)) {
            Message msg = messageHandler.obtainMessage(0);
            messageHandler.sendMessage(msg);
        }
    }
    /**
     * Debounces refreshes: any pending rebuild and scroll-to-bottom are dropped and both are
     * posted again 100 ms out. They share the same delay and are enqueued in this order, so the
     * rebuild runs first and the scroll then sees the new array length.
     */
    public void scheduleRefresh() {
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);

        messageHandler.sendEmptyMessageDelayed(0, 100);
        messageHandler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * The rebuild is posted unconditionally ahead of the selection so that the position applies to
     * the rebuilt list. The target position travels in arg1 of message 2.
     */
    public void scrollToPosition(int position) {
        messageHandler.sendMessage(messageHandler.obtainMessage(0));

        Message msg = messageHandler.obtainMessage(2);
        msg.arg1 = position;
        messageHandler.sendMessage(msg);
    }

    public EMMessage getMessage(int position) {
        // Returns null for positions at or past the end, and also when no snapshot exists yet.
        return messages != null && position < messages.length ? messages[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    /**
     * There are fourteen built-in types, numbered 0 to 13 in getItemViewType, and provider types
     * are added after them. For example, a provider with 2 custom types gives 16, which leaves
     * indices 14 and 15 for it.
     */
    @Override
    public int getViewTypeCount() {
        if (customRowProvider != null && customRowProvider.getCustomChatRowTypeCount() > 0)
            return customRowProvider.getCustomChatRowTypeCount() + 14;
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getMessage(position);
        if (message == null) {
            return -1;
        }
        // A provider type counts only when it is above 0, and it is shifted by 13. So custom type
        // 1 becomes 14, the first index after the built-in range.
        if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
            return customRowProvider.getCustomChatRowType(message) + 13;
        }

        if (message.getType() == EMMessage.Type.TXT) {
            // Big-expression text messages get their own received/sent pair, so a recycled plain
            // text row is never handed to one.
            if (message.getBooleanAttribute("em_is_big_expression", false)) {
                return message.direct() == EMMessage.Direct.RECEIVE ? 13 : 12;
            }
            // Each content type has a separate received/sent pair because the two directions
            // inflate different layouts and must not share recycled views.
            return message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
        }
        if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 5 : 2;

        }
        if (message.getType() == EMMessage.Type.LOCATION) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
        }
        if (message.getType() == EMMessage.Type.VOICE) {

            return message.direct() == EMMessage.Direct.RECEIVE ? 7 : 6;
        }
        if (message.getType() == EMMessage.Type.VIDEO) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 9 : 8;
        }
        if (message.getType() == EMMessage.Type.FILE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? 11 : 10;
        }
        return -1;// invalid
    }


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter. Message code 0 rebuilds the snapshot, 1 selects the last row, and 2 selects the
     * row given in arg1.
     */
    Handler messageHandler = new Handler() {
        private void refreshMessages() {

            // Copies the conversation's messages into a new list in their existing order. Only
            // text bodies are checked; messages of every other body type are kept.
            List<EMMessage> allMsg = conversation.getAllMessages();
            List<EMMessage> showMsgList = new ArrayList<>();
            for(EMMessage msg:allMsg){
                // hide empty text messages and quote-request placeholders
                if(msg.getBody() instanceof EMTextMessageBody){
                    EMTextMessageBody textBody = (EMTextMessageBody)msg.getBody();
                    String text = textBody.getMessage();
                    if(text.equals(""))
                        continue;
                    if(text.equals("询药报价"))
                        continue;
                }
                showMsgList.add(msg);
            }
            // From here on, getCount, getMessage and getView read the new array.
            messages = showMsgList.toArray(new EMMessage[0]);

            // Marks the whole conversation as read on every rebuild, not only the rows on screen.
            conversation.markAllMessagesAsRead();
            notifyDataSetChanged();
        }
        @Override
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case 0:
                    refreshMessages();
                    break;

                case 1:
                    // Skips the selection when filtering left nothing, since the last index would
                    // otherwise be -1.
                    if (messages.length > 0) {
                        listView.setSelection(messages.length - 1);
                    }
                    break;

                case 2:
                    int position = message.arg1;
                    listView.setSelection(position);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * get row view
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The ListView only passes back a convertView of the same view type, so reusing it as an
        // EaseChatRow for another message of that type depends on getItemViewType matching
        // createChatRow.
        final EMMessage message = getMessage(position);
        EaseChatRow chatRow = null;
        if (convertView == null) {
            chatRow = (EaseChatRow) createChatRow(context, message, position);
        } else {
            chatRow = (EaseChatRow) convertView;
        }

        // The row is bound to this message on every call, whether it is new or recycled. The row
        // subclasses reset their own per-message state in their setup hooks.
        chatRow.setUpView(message, position, itemClickListener);

        return chatRow;
    }

    public void setShowUserNick(boolean showUsernick) {
        this.showUserNick = showUsernick;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setMyBubbleBg(Drawable myBubble) {
        this.myBubbleBg = myBubble;
    }

    public void setOtherBubbleBg(Drawable otherBuddle) {
        this.otherBubbleBg = otherBuddle;
    }
    /**
     * set item click listener
     */
    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCustomRowProvider(EaseCustomChatRowProvider rowProvider){
        this.customRowProvider = rowProvider;
    }

    /**
     * A provider row takes priority when the provider returns one for this message. Otherwise the
     * row class follows the message type, and TXT is split by the big-expression attribute in the
     * same way as in getItemViewType.
     */
    protected EaseChatRow createChatRow(Context context, EMMessage message, int position) {
        EaseChatRow chatRow = null;
        // The provider is asked twice, and the row returned by the second call is the one used.
        if(customRowProvider != null && customRowProvider.getCustomChatRow(message, position, this) != null){
            chatRow = customRowProvider.getCustomChatRow(message, position, this);
            return chatRow;
        }
        switch (message.getType()) {
            case TXT:
                chatRow = message.getBooleanAttribute("em_is_big_expression", false)
                        ? new BigExpressionChatRow(context, message, position, this)
                        : new CustomChatRow(context, message, position, this);
                break;
            case LOCATION:
                chatRow = new LocationChatRow(context, message, position, this);
                break;
            case FILE:
                chatRow = new FileChatRow(context, message, position, this);
                break;
            case IMAGE:
                chatRow = new ImageChatRow(context, message, position, this);
                break;
            case VOICE:
                chatRow = new VoiceChatRow(context, message, position, this);
                break;
            case VIDEO:
                chatRow = new VideoChatRow(context, message, position, this);
                break;
            // Any other type leaves chatRow null.
            default:
                break;
        }
        return chatRow;
    }
}
