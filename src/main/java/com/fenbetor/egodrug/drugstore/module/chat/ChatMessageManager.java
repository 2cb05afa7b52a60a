/*
 * Keeps process-wide IM state in static fields and pushes each change to up to three registered
 * Handlers. init must run first. login2 then rebuilds the chat conversation list and counts unread
 * chats. After registerListener(true), each incoming batch is moved onto the main thread, where
 * handleNewMessages sorts the messages, updates the counters and lists, rebuilds
 * chatConversations, plays one notice and signals the handlers. logout2 resets all static state
 * only after the SDK reports success. send skips null Handlers, so screens may register or clear
 * theirs at any time.
 */
package com.fenbetor.egodrug.drugstore.module.chat;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.DrugStoreInfoDTO;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.egodrug.drugstore.module.consultQuote.conversation.ConversationListAdapter;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信消息管理：门店IM帐号（当前登录用户所属门店的环信帐号）的登录与退出、新消息侦听、
 * 未读数统计，并把变化通知主界面（未读标记）、首页和询药/处方列表。
 * <p>
 * 收到的消息按扩展属性 TYPE 分类：没有 TYPE 的是聊天消息；TYPE 为 "prescribe" 的是处方消息；
 * 其它 TYPE 的是询药消息。
 * <p>
 * 各 Handler 收到的消息码：
 * <ul>
 * <li>login2 的 Handler：1100 登录成功，1102 登录失败；logout2 的 Handler：2200 退出成功，2202 退出失败</li>
 * <li>未读 Handler（主界面）：6 有新的聊天消息，7 聊天未读数有变化（可能已清零）</li>
 * <li>首页 Handler：6 有新消息，7 聊天未读数有变化，1100 IM 登录成功，2200 IM 退出成功</li>
 * <li>询药列表 Handler：6 有新的询药或处方消息（类型见 lastNoticeType），10 切到询药并刷新，11 切到处方并刷新</li>
 * </ul>
 */
public class ChatMessageManager implements EMMessageListener {
    private static final String TAG = "ChatMessageManager";

    public static final int LOGIN_SUCCESS = 1100;
    public static final int LOGIN_FAILED = 1102;
    public static final int LOGOUT_SUCCESS = 2200;
    public static final int LOGOUT_FAILED = 2202;
    public static final int NEW_MESSAGE = 6;
    public static final int CHAT_CHANGED = 7;
    public static final int SHOW_QUOTE_LIST = 10;
    public static final int SHOW_PRESCRIBE_LIST = 11;

    /**
     * NOTICE_PRESCRIBE also serves as the TYPE attribute value that marks prescribe messages,
     * while NOTICE_QUOTE is only ever written to lastNoticeType.
     */
    public static final String NOTICE_QUOTE = "quote";
    public static final String NOTICE_PRESCRIBE = "prescribe";

    /** 有聊天消息的会话（消息页显示） */
    public static List<EMConversation> chatConversations = new ArrayList<>();
    /** 聊天消息未读数 */
    public static int unreadChatCount = 0;
    /** 询药消息未读数 */
    public static int unreadQuoteCount = 0;
    /** 处方消息未读数 */
    public static int unreadPrescribeCount = 0;
    /** 最近一条询药/处方消息的类型："quote" 或 "prescribe" */
    public static String lastNoticeType = "";
    /** 收到的询药消息 */
    public static List<EMMessage> quoteMessages = new ArrayList<>();
    /** 收到的处方消息 */
    public static List<EMMessage> prescribeMessages = new ArrayList<>();
    /** 已从处方列表移出的消息 */
    public static List<EMMessage> unhandledMessages = new ArrayList<>();

    /**
     * Created lazily by getInstance; there is no other way to get an instance.
     */
    private static ChatMessageManager instance;

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep a
     * screen alive.
     */
    private Context context;
    /**
     * Bound to the main looper, so callbacks that arrive on other threads can be moved onto the UI
     * thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Handler unreadHandler;
    private Handler mainHandler;
    private Handler quoteListHandler;
    /**
     * Created on the first sound and then reused; unbindSoundService releases it.
     */
    private Ringtone noticeTone;

    /**
     * Synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized ChatMessageManager getInstance() {
        if (instance == null) {
            instance = new ChatMessageManager();
        }
        return instance;
    }

    /**
     * 初始化IM（应用启动时调用）
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        EMOptions options = new EMOptions();
        // Auto login lets the SDK sign back in with the saved account on later starts.
        options.setAutoLogin(true);
        EMClient.getInstance().init(this.context, options);

        // The sound and vibrate checks read UserManager for each message, so a settings change
        // takes effect without running init again.
        final UserManager userManager = UserManager.getInstance(this.context);
        EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                // Notices are always allowed; only sound and vibration follow the user's settings.
                return true;
            }

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                return userManager.isSoundEnabled();
            }

            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                return userManager.isVibrateEnabled();
            }

            @Override
            public boolean isSpeakerOpened() {
                return true;
            }
        });
    }

    /**
     * 登录门店的IM帐号，结果发给 handler（可为null）：1100 成功，1102 失败
     */
    public void login2(final Handler handler) {
        // Throws NullPointerException before any handler is told if getDrugstoreInfo() returns
        // null.
        DrugStoreInfoDTO shop = UserInfo.getInstance().getDrugstoreInfo();
        final String account = shop.getHuanxinid();
        String password = shop.getHuanxinpassword();
        // TextUtils.isEmpty treats null and "" alike, so a missing account or password fails at
        // once without calling the SDK.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Log.e(TAG, "门店没有IM帐号");
            send(handler, LOGIN_FAILED);
            return;
        }

        final EMClient client = EMClient.getInstance();
        // Already connected as the same account: skips the network login but still reloads
        // conversations and notifies, so callers see success on both paths.
        if (client.isConnected() && account.equals(client.getCurrentUser())) {
            onLoggedIn(handler);
            return;
        }
        // Reached when another account is connected, or when any account's session is
        // disconnected, because the connected same-account case has already returned above.
        if (client.isLoggedInBefore()) {
            // 之前登录的帐号（或已被挤下线的连接）先退出
            client.logout(false);
        }
        // The result arrives later through this callback; login2 itself returns at once.
        client.login(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                onLoggedIn(handler);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "IM登录失败：" + code + " " + error);
                // Only the caller's handler hears of a failure; mainHandler and unreadHandler are
                // not told.
                send(handler, LOGIN_FAILED);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Shared by both login paths. It rebuilds chatConversations first because countUnreadChats
     * scans that list; swapping the two calls would count the previous list.
     */
    private void onLoggedIn(Handler handler) {
        loadConversations();
        unreadChatCount = countUnreadChats();
        send(handler, LOGIN_SUCCESS);
        send(mainHandler, LOGIN_SUCCESS);
        // Three unread chat messages send NEW_MESSAGE; zero sends CHAT_CHANGED, so the badge can
        // clear.
        send(unreadHandler, unreadChatCount > 0 ? NEW_MESSAGE : CHAT_CHANGED);
    }

    /**
     * 退出IM帐号，结果发给 handler：2200 成功，2202 失败
     */
    public void logout2(final Handler handler) {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                // State is reset only on success, so a failed logout leaves every list and counter
                // as it was. chatConversations gets a new list instead of clear(), so any holder
                // of the old list keeps its items.
                chatConversations = new ArrayList<>();
                quoteMessages.clear();
                prescribeMessages.clear();
                unhandledMessages.clear();
                unreadChatCount = 0;
                unreadQuoteCount = 0;
                unreadPrescribeCount = 0;
                lastNoticeType = "";
                send(handler, LOGOUT_SUCCESS);
                // unreadHandler and quoteListHandler are not told about the logout.
                send(mainHandler, LOGOUT_SUCCESS);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "IM退出失败：" + code + " " + error);
                send(handler, LOGOUT_FAILED);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 开始（true）或停止（false）侦听新消息
     */
    public void registerListener(boolean register) {
        // Messages that arrive while no listener is registered never reach handleNewMessages, so
        // the counters miss them.
        if (register) {
            EMClient.getInstance().chatManager().addMessageListener(this);
        } else {
            EMClient.getInstance().chatManager().removeMessageListener(this);
        }
    }

    /**
     * The SDK delivers a batch, and the whole batch is handled in one posted task, so the counters
     * and lists change only on the main thread.
     */
    @Override
    public void onMessageReceived(final List<EMMessage> messages) {
        // 放到其它侦听者之后处理：正打开的聊天页会先把收到的消息置为已读
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                handleNewMessages(messages);
            }
        });
    }

    /**
     * Classifies each message by its TYPE attribute, updates the counters and lists, then notifies
     * once for the whole batch.
     */
    private void handleNewMessages(List<EMMessage> messages) {
        boolean newChat = false;
        boolean newConsult = false;
        // Ends up as the last noticeable message in the batch; it drives the sound and decides
        // whether any notice is made at all.
        EMMessage noticeMessage = null;
        for (EMMessage message : messages) {
            String type = message.getStringAttribute("TYPE", null);
            if (type == null) {
                // A chat message that is already read is neither counted nor noticed, while the
                // prescribe and quote messages below are always counted.
                if (message.isUnread()) {
                    unreadChatCount++;
                    newChat = true;
                    noticeMessage = message;
                }
            } else if (NOTICE_PRESCRIBE.equals(type)) {
                prescribeMessages.add(message);
                unreadPrescribeCount++;
                // If a batch holds a quote followed by a prescribe, lastNoticeType ends as
                // prescribe.
                lastNoticeType = NOTICE_PRESCRIBE;
                newConsult = true;
                noticeMessage = message;
            } else {
                quoteMessages.add(message);
                unreadQuoteCount++;
                lastNoticeType = NOTICE_QUOTE;
                newConsult = true;
                noticeMessage = message;
            }
        }
        // Runs even when nothing is noticeable, so already-read chat messages still put their
        // conversation into chatConversations.
        loadConversations();
        if (noticeMessage == null) {
            return;
        }
        // A batch of two unread chats and one prescribe plays one notice, sends NEW_MESSAGE once
        // each to mainHandler, unreadHandler and quoteListHandler, and raises unreadChatCount by
        // 2.
        playNotice(noticeMessage);
        send(mainHandler, NEW_MESSAGE);
        if (newChat) {
            send(unreadHandler, NEW_MESSAGE);
        }
        if (newConsult) {
            send(quoteListHandler, NEW_MESSAGE);
        }
    }

    /**
     * 从IM读取有聊天消息（没有 TYPE 属性）的会话，按最后一条消息时间从新到旧放入 chatConversations
     */
    public void loadConversations() {
        // Fills a fresh list and assigns it only at the end, so readers never see a half-filled
        // chatConversations.
        List<EMConversation> conversations = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.getStringAttribute("TYPE", null) == null) {
                    conversations.add(conversation);
                    // Stops at the first chat message, so one such message is enough and the
                    // conversation is added only once.
                    break;
                }
            }
        }
        ConversationListAdapter.sortConversations(conversations, true);
        chatConversations = conversations;
    }

    /**
     * Counts messages, not conversations: two conversations with 2 and 3 unread chat messages give
     * 5. It reads chatConversations, so loadConversations must run first.
     */
    private int countUnreadChats() {
        int count = 0;
        for (EMConversation conversation : chatConversations) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.isUnread() && message.getStringAttribute("TYPE", null) == null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 新消息提示音和振动（按消息提醒设置）
     */
    private void playNotice(EMMessage message) {
        // Messages flagged em_ignore_notification, and calls made before init (while context is
        // null), give no sound or vibration.
        if (context == null || message.getBooleanAttribute("em_ignore_notification", false)) {
            return;
        }
        EaseUI.EaseSettingsProvider settings = EaseUI.getInstance().getSettingsProvider();
        if (!settings.isMsgNotifyAllowed(message)) {
            return;
        }
        // Sound and vibration are checked separately, so either one can happen without the other.
        if (settings.isMsgSoundAllowed(message)) {
            if (noticeTone == null) {
                noticeTone = RingtoneManager.getRingtone(context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            // Skips playing while the previous tone is still sounding, so a burst of batches does
            // not restart it.
            if (noticeTone != null && !noticeTone.isPlaying()) {
                noticeTone.play();
            }
        }
        if (settings.isMsgVibrateAllowed(message)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The pattern is in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120. The
                // -1 means play once without repeating.
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
        }
    }

    /**
     * 释放新消息提示音
     */
    public void unbindSoundService() {
        // Setting noticeTone to null makes the next notice fetch a new Ringtone.
        if (noticeTone != null) {
            noticeTone.stop();
            noticeTone = null;
        }
    }

    /**
     * 聊天未读数有变化（如已读、已清空），通知主界面和首页
     */
    public void notifyChatCleared() {
        // Only sends a signal and does not recount, so unreadChatCount must already hold the new
        // value.
        send(unreadHandler, CHAT_CHANGED);
        send(mainHandler, CHAT_CHANGED);
    }

    /**
     * 询药列表切到询药并刷新
     */
    public void refreshQuoteList() {
        // Only signals quoteListHandler; no counters or lists change.
        send(quoteListHandler, SHOW_QUOTE_LIST);
    }

    /**
     * 询药列表切到处方并刷新
     */
    public void refreshPrescribeList() {
        send(quoteListHandler, SHOW_PRESCRIBE_LIST);
    }

    /**
     * Replaces any earlier handler; passing null stops its messages, because send skips null
     * handlers.
     */
    public void setUnreadHandler(Handler handler) {
        this.unreadHandler = handler;
    }

    public void setMainHandler(Handler handler) {
        this.mainHandler = handler;
    }

    public void setQuoteListHandler(Handler handler) {
        this.quoteListHandler = handler;
    }

    /**
     * This single null check lets every notify path ignore screens that have not registered a
     * handler.
     */
    private static void send(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
