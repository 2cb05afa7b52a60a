// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.utils): the chat type
// code (1 single, 2 group, 3 chat room) as a conversation type, and whether a network is connected.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.util.NetUtils;

public class EaseCommonUtils {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == CHATTYPE_SINGLE) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        }
        return EMConversation.EMConversationType.ChatRoom;
    }

    public static boolean isNetWorkConnected(Context context) {
        return context != null && NetUtils.hasNetwork(context);
    }
}
