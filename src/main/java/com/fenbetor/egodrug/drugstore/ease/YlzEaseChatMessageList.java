/*
 * Replaces the easeui message list's adapter with a ChatMessageAdapter while keeping the base
 * widget's list view and style settings. init runs the base setup, builds the adapter from the
 * avatar, nickname and bubble fields, attaches it and scrolls to the end. Refresh, seek, click and
 * row-provider calls are then forwarded to this adapter. Each forwarding method except getItem
 * does nothing until init has run.
 */
package com.fenbetor.egodrug.drugstore.ease;

import android.content.Context;
import android.util.AttributeSet;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * 完全重写（替换）easeui中的聊天信息列表控件。
 */
public class YlzEaseChatMessageList extends EaseChatMessageList {
    /**
     * Created in init; the guarded overrides below check it for null and skip their work until it
     * exists.
     */
    protected ChatMessageAdapter chatAdapter;

    public YlzEaseChatMessageList(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public YlzEaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YlzEaseChatMessageList(Context context) {
        super(context);
    }

    @Override
    public void init(String toChatUsername, int chatType,
                        EaseCustomChatRowProvider customChatRowProvider) {
        // The base init must run first so that listView, context and the avatar and bubble fields
        // are set before the adapter reads them.
        super.init(toChatUsername, chatType, customChatRowProvider);
        chatAdapter = new ChatMessageAdapter(context, toChatUsername, chatType,listView);
        chatAdapter.setShowAvatar(showAvatar);
        chatAdapter.setShowUserNick(showUserNick);
        chatAdapter.setMyBubbleBg(myBubbleBg);
        chatAdapter.setOtherBubbleBg(otherBuddleBg);
        chatAdapter.setCustomRowProvider(customChatRowProvider);
        listView.setAdapter(chatAdapter);

        // Loads the messages and moves to the newest one as soon as the adapter is attached.
        refreshSelectLast();
    }

    @Override
    public void refresh() {
        if (chatAdapter != null) {
            chatAdapter.refreshMessages();
        }
    }

    /**
     * refresh and select last
     */
    @Override
    public void refreshSelectLast() {
        if (chatAdapter != null) {
            chatAdapter.scheduleRefresh();
        }
    }

    /**
     * refresh and select given position
     */
    @Override
    public void refreshSeekTo(int position) {
        if (chatAdapter != null) {
            chatAdapter.scrollToPosition(position);
        }
    }

    @Override
    public EMMessage getItem(int position) {
        // Reads chatAdapter without a null check, so it requires init to have run.
        return chatAdapter.getMessage(position);
    }

    @Override
    public void setItemClickListener(MessageListItemClickListener listener) {
        if (chatAdapter != null) {
            chatAdapter.setItemClickListener(listener);
        }
    }

    @Override
    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        if (chatAdapter != null) {
            chatAdapter.setCustomRowProvider(rowProvider);
        }
    }
}
