// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.chat): the chat manager of the IM
// stand-in. There is no IM server: conversations and messages live in memory for the run.
// - sendMessage puts the message in the conversation with its recipient and, the account being
//   signed in, marks it sent and calls its status callback's onSuccess (on the main thread);
//   signed out, it fails with EMError.USER_NOT_LOGIN.
// - receive(message) is how a run or test makes a customer's message arrive:
//       EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
//       m.setFrom("customer-im-id");
//       m.addBody(new EMTextMessageBody("有布洛芬吗"));
//       m.setAttribute("CustomInfo", new JSONObject("{\"NICKNAME\":\"张三\",\"PHONE\":\"13800000000\"}"));
//       EMClient.getInstance().chatManager().receive(m);
//   The message goes unread into the conversation with its sender, and the registered
//   EMMessageListeners get onMessageReceived on the main thread (idle the main looper to see it).
// - Conversations stay for the whole run, across logout, as the SDK's local store keeps them.
// - Attachments are the files on this device: "downloading" one succeeds when its file exists.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The conversation with this peer, or null when there is none. */
    public synchronized EMConversation getConversation(String username) {
        return username == null ? null : conversations.get(username);
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = getConversation(username);
        if (conversation == null && createIfNotExists && username != null) {
            conversation = new EMConversation(username, type);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(conversations));
    }

    public synchronized EMMessage getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Messages are held by reference, so an update only checks that the message is kept here. */
    public boolean updateMessage(EMMessage message) {
        return message != null && getMessage(message.getMsgId()) != null;
    }

    public void sendMessage(final EMMessage message) {
        message.setDirection(EMMessage.Direct.SEND);
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).appendMessage(message);
        // No server is involved: signed in, the message always ends SUCCESS. The SDK reports
        // success only after its server accepts the message.
        final boolean signedIn = client.isConnected();
        client.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EMCallBack callback = message.getMessageStatusCallback();
                if (signedIn) {
                    message.setStatus(EMMessage.Status.SUCCESS);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    message.setStatus(EMMessage.Status.FAIL);
                    if (callback != null) {
                        callback.onError(EMError.USER_NOT_LOGIN, "not signed in");
                    }
                }
            }
        });
    }

    /** Makes a message from a customer arrive for the signed-in account (see the top of this file). */
    public void receive(EMMessage message) {
        message.setDirection(EMMessage.Direct.RECEIVE);
        if (message.getTo() == null) {
            message.setTo(client.getCurrentUser());
        }
        message.setUnread(true);
        message.setStatus(EMMessage.Status.SUCCESS);
        getConversation(message.getFrom(), EMConversation.EMConversationType.Chat, true).appendMessage(message);
        final List<EMMessage> arrived = new ArrayList<>();
        arrived.add(message);
        client.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : messageListeners) {
                    listener.onMessageReceived(arrived);
                }
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Marks a received message as acknowledged as read. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        // The to argument is ignored and only the local flag is set. The SDK sends a read receipt
        // to the peer.
        EMMessage message = getMessage(messageId);
        if (message == null) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "no message " + messageId);
        }
        message.setAcked(true);
    }

    public void setMessageListened(EMMessage message) {
        message.setListened(true);
    }

    public void downloadThumbnail(final EMMessage message) {
        boolean found = message.getBody() instanceof EMImageMessageBody
                && ((EMImageMessageBody) message.getBody()).downloadThumbnail();
        finishDownload(message, found);
    }

    public void downloadAttachment(final EMMessage message) {
        boolean found = message.getBody() instanceof EMFileMessageBody
                && ((EMFileMessageBody) message.getBody()).download();
        finishDownload(message, found);
    }

    private void finishDownload(final EMMessage message, final boolean found) {
        message.setStatus(found ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
        client.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EMCallBack callback = message.getMessageStatusCallback();
                if (callback == null) {
                    return;
                }
                if (found) {
                    callback.onSuccess();
                } else {
                    callback.onError(EMError.FILE_NOT_FOUND, "file not found");
                }
            }
        });
    }
}
