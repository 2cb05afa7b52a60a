// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate): told when the IM account gets
// connected, and when it is cut off (EMError.USER_LOGIN_ANOTHER_DEVICE when the account has been
// signed in on another device). Called on the main thread.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
