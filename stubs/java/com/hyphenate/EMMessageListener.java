// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate): told of the messages that arrive
// for the signed-in IM account. Called on the main thread.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
