// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate.chat): the IM client. The IM server
// can't be had, so the client signs in any account given a non-empty name and password, keeps the
// account's conversations in memory (see EMChatManager) and calls every callback and listener on
// the main thread, the way the app's code expects to be able to touch its views.
// A run or test makes the account be signed in on another device with
//       EMClient.getInstance().signInElsewhere();
// which cuts the connection and calls the connection listeners' onDisconnected with
// EMError.USER_LOGIN_ANOTHER_DEVICE (206). A customer's message arrives through
// EMClient.getInstance().chatManager().receive(message).
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private Handler mainHandler;
    private EMOptions options = new EMOptions();
    private String currentUser;
    private boolean loggedIn;
    private boolean connected;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        // The context is not used here. The SDK needs it to start.
        this.options = options != null ? options : new EMOptions();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        final int error;
        if (TextUtils.isEmpty(username)) {
            error = EMError.INVALID_USER_NAME;
        } else if (TextUtils.isEmpty(password)) {
            error = EMError.INVALID_PASSWORD;
        } else if (connected) {
            error = EMError.USER_ALREADY_LOGIN;
        } else {
            error = 0;
            synchronized (this) {
                currentUser = username;
                loggedIn = true;
                connected = true;
            }
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    if (callback != null) {
                        callback.onError(error, "login failed");
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * unbindToken is ignored. In the SDK, true also unbinds the device's push token.
     */
    public void logout(boolean unbindToken) {
        synchronized (this) {
            currentUser = null;
            loggedIn = false;
            connected = false;
        }
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        logout(unbindToken);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** True while an account signed in this run has not logged out (and auto-login is on). */
    public synchronized boolean isLoggedInBefore() {
        return loggedIn && options.getAutoLogin();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * For a run or test: the account has been signed in on another device. The connection is cut
     * (the account stays "logged in before" until the app logs out, as in the SDK) and the
     * connection listeners get onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE).
     */
    public void signInElsewhere() {
        synchronized (this) {
            connected = false;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
                }
            }
        });
    }

    /**
     * Here every callback and listener runs on the main thread. The SDK calls them on its own
     * worker threads, so view updates made in them need posting to the UI thread there.
     */
    synchronized void runOnMainThread(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
