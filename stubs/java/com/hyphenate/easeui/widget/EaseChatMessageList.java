// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget): the list of
// a conversation's messages, a plain ListView filling the view. init() ties it to the conversation
// with a peer; a subclass sets the adapter that makes a chat row of each message, and the refresh
// calls redraw the rows (and scroll to the last one, or to a given one).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatMessageList extends RelativeLayout {
    protected Context context;
    protected ListView listView;
    protected String toChatUsername;
    protected int chatType;
    protected EMConversation conversation;
    protected boolean showAvatar = true;
    protected boolean showUserNick;
    protected Drawable myBubbleBg;
    protected Drawable otherBuddleBg;
    protected MessageListItemClickListener itemClickListener;
    protected EaseCustomChatRowProvider customChatRowProvider;

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public EaseChatMessageList(Context context) {
        super(context);
        setUp(context);
    }

    private void setUp(Context context) {
        this.context = context;
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
        this.customChatRowProvider = customChatRowProvider;
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
    }

    public void refresh() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void refreshSelectLast() {
        refresh();
        if (listView.getCount() > 0) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    public void refreshSeekTo(int position) {
        refresh();
        listView.setSelection(position);
    }

    public EMMessage getItem(int position) {
        return (EMMessage) listView.getItemAtPosition(position);
    }

    public ListView getListView() {
        return listView;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        this.customChatRowProvider = rowProvider;
    }

    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }
}
