/*
 * Hosts the main screen as a tab host of fragments and routes login, chat and push events into it.
 * onCreate builds the tabs, gives one handler to the chat manager and another to the push
 * receiver, then starts IM login and the push-ID upload. onResume finishes work put off while the
 * screen was hidden, such as a tab switch chosen from a notification or a full rebuild after a
 * login result. The push handler reads the notification extras and then switches tabs, opens a
 * quote or order screen, or posts an order-status event. A connection listener, added after IM
 * login, reacts to a sign-in on another device by re-checking the user or logging out.
 */
package com.fenbetor.egodrug.drugstore.module.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.base.UserManager;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.AppManager;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.volley.ResponseCallback;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.api.MiscApi;
import com.fenbetor.egodrug.drugstore.api.UserShopApi;
import com.fenbetor.egodrug.drugstore.tab.MainTabs;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.event.EventMessage;
import com.fenbetor.egodrug.drugstore.jpush.PushReceiver;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.QuoteActivity;
import com.fenbetor.egodrug.drugstore.module.main.home.HomeFragment;
import com.fenbetor.egodrug.drugstore.module.notify.NotifyListActivity;
import com.fenbetor.egodrug.drugstore.module.order.OrderDetailActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;
import com.fenbetor.egodrug.drugstore.module.user.UpdatePasswordActivity;
import com.fenbetor.egodrug.drugstore.utils.UpdateHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：首页类
 */
public class MainActivity extends BaseActivity {
    /**
     * Shared static flag, true from onResume until onPause of any instance.
     */
    public static boolean resumed = false;
    private FragmentTabHost tabHost;
    /**
     * previousTab and currentTab are kept by tabChangeListener; previousTab takes the old
     * currentTab only when the selected index really changes.
     */
    private int previousTab;
    private int currentTab;
    /**
     * Set on the first onResume so the update check runs only once per instance.
     */
    private boolean statsInitialized;
    /**
     * True from onResume until onStop; the push handler switches tabs directly only while this
     * holds, and otherwise stores the choice in pendingTab.
     */
    private boolean active;

    public FragmentManager fragmentManager;

    /**
     * Set by onActivityResult after request 1100 succeeds; onResume then rebuilds the tabs and
     * redoes IM and push setup.
     */
    private boolean pendingRefresh = false;
    /**
     * Guards uploadPushId so a registration ID is sent at most once, until a pendingRefresh resets
     * it.
     */
    private Boolean pushIdReported = false;
    /**
     * Tab index chosen by a tapped notification while the screen was not active; -1 means none.
     */
    private int pendingTab = -1;
    /**
     * Created only when IM login succeeds; onDestroy removes it from the IM client.
     */
    private ConnectionListener connectionListener;

    /**
     * Set on the tab view at index 1, so it replaces that view's own tab selection: with no token
     * it opens login, otherwise it selects tab 1 itself.
     */
    View.OnClickListener chatTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StringUtils.isEmpty(AppConfig.token)) {
                LoginActivity.startForResult(MainActivity.this);
            } else {
                tabHost.setCurrentTab(1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost);
        // Kept in a field because the push handler later reads its fragment list.
        fragmentManager = getSupportFragmentManager();
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; contentLayout is the container that receives the
        // tab fragments.
        tabHost.setup(this, fragmentManager, R.id.contentLayout);
        tabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        tabHost.setOnTabChangedListener(tabChangeListener);

        // The tabs must exist before getChildTabViewAt(1) is called below.
        setupTabs();

        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(chatTabClickListener);

        // chatStatusHandler reacts to what 6 and 7 by toggling the tab 1 badge.
        ChatMessageManager.getInstance().setUnreadHandler(chatStatusHandler);

        // pushHandler handles what 10, 11 and 12, with the payload string in obj.
        PushReceiver.setHandler(pushHandler);

        // For non-admin accounts this logs into IM; for every account it sets up push and may show
        // the default-password prompt.
        initImAndPush();

        //注册IM侦听器
        ChatMessageManager.getInstance().registerListener(true);
    }

    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Reselecting the current tab leaves previousTab unchanged.
            if(tabHost.getCurrentTab()!=currentTab){
                previousTab=currentTab;
            }

            currentTab = tabHost.getCurrentTab();
            // Opening tab 2 hides its new-item badge.
            if(currentTab==2){
                tab2BadgeView.setVisibility(View.GONE);
            }

        }
    };

    private View tab2BadgeView;
    private View tab1BadgeView;

    /**
     * Rebuilds the tabs from the MainTabs arrays, which share indexes for titles, icons and
     * fragment classes. Chain admins skip index 1, so for them this call does not set
     * tab1BadgeView and the tab host holds one tab fewer.
     */
    private void setupTabs() {
        // Clearing first lets onResume call this again after a login without adding duplicate
        // tabs.
        tabHost.clearAllTabs();
        UserInfo.AccountType accountType = UserInfo.getInstance().getAccountType();
        String[] tabs = MainTabs.getTabTitles();
        for (int i = 0; i < tabs.length; i++) {
            if(accountType==UserInfo.AccountType.TYPEChainAdmin&&i==1){
                continue;
            }
            View layout = getLayoutInflater().inflate(R.layout.main_tab_item, null);
            ImageView tab_img = (ImageView) layout.findViewById(R.id.tab_image);
            TextView tab_tv = (TextView) layout.findViewById(R.id.tab_name);
            // Badge views are kept only for indexes 1 and 2: tab 1 for the chat handler, tab 2 for
            // the tab change listener.
            if(i==2){
                tab2BadgeView = layout.findViewById(R.id.is_new_tag);
            }
            if(i==1){
                tab1BadgeView = layout.findViewById(R.id.is_new_tag);
            }
            tab_img.setImageResource(MainTabs.getTabIcons()[i]);
            // Tab 0 always gets the fixed label 首页 instead of its MainTabs title.
            if(i==0){
                tab_tv.setText("首页");
            }else{
                tab_tv.setText(MainTabs.getTabTitles()[i]);
            }
            // The tag uses the array index, so tags keep their index when one is skipped; for
            // example, a chain admin gets Fragment0 and Fragment2.
            tabHost.addTab(tabHost.newTabSpec("Fragment" + i).setIndicator(layout),
                    MainTabs.getTabClasses()[i], null);
        }

        tabHost.setCurrentTab(0);//放在最后面
    }

    /**
     * Handles an IM session taken over elsewhere. It logs out of IM, clears the in-memory token
     * and the stored account, password and token, and calls AppManager.clearActivities. It then
     * shows a one-button alert on the current activity; confirming opens login with this activity
     * as the caller.
     */
    private void logoutOnOtherDevice() {
        EMClient.getInstance().logout(true);
        AppConfig.token = null;
        // 清除自动登录
        UserManager.getInstance(this).setAccount("");
        UserManager.getInstance(this).setPassword("");
        UserManager.getInstance(this).setToken("");

        AppManager.getInstance().clearActivities(MainActivity.this);

        Activity activity = EgoDrugApplication.getCurrentActivity();
        // When there is no current activity, no alert appears, so login is not opened from here.
        if(activity!=null) {
            new AlertView("帐号在其它设备登录", null, null, new String[]{"确定"}, null, activity,
                    AlertView.Style.Alert,
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            LoginActivity.startForResult(MainActivity.this);
                        }
                    }
            ).show();
        }
    }

    public void btnMsg(View v) {
    }

    @Override
    public void topLeftClick(View v) {
    }

    public void OnClickedtabMessage(View view) {
    }

    public void OnClickedtabOrder(View view) {
    }

    public void OnClickedtabStore(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is delegated to handleKeyDown inherited from BaseActivity.
        return this.handleKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Both flags are set before super.onResume, so they already hold during the rest of
        // resume.
        active = true;
        resumed = true;

        JPushInterface.onResume(this);
        super.onResume();

        // With a token present and no unread chats, hides the chat badge that may have been shown
        // while the screen was away.
        if (StringUtils.isNotEmpty(AppConfig.token))
                if (ChatMessageManager.unreadChatCount == 0) {
                    //未接收到新消息
                    if (tab1BadgeView != null) {
                        tab1BadgeView.setVisibility(View.GONE);
                    }
                }

        // Update check happens once per activity instance, not on every resume.
        if (!statsInitialized) {
            statsInitialized = true;
            UpdateHelper.getInstance(getApplicationContext()).checkUpdate();
        }

        // Only indexes 0 to 2 are applied; resetting to -1 makes the stored switch happen once.
        if (pendingTab >= 0 && pendingTab < 3) {
            tabHost.setCurrentTab(pendingTab);
            pendingTab = -1;
        }

        // onActivityResult runs before onResume, so a successful login result is seen here on
        // return. pushIdReported is reset so the new account's ID can be sent, the tabs are
        // rebuilt for the account type, and IM and push are set up again.
        if (pendingRefresh) {
            pendingRefresh = false;
            pushIdReported = false;
            setupTabs();
            initImAndPush();
        }
    }

    @Override
    protected void onPause() {
        // Only resumed is cleared here; active stays true until onStop.
        resumed = false;

        JPushInterface.onPause(this);
        super.onPause();
    }


    @Override
    protected void onStop() {
        active = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed only when the IM client reports a previous login.
        if (EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        // Undoes the registration made in onCreate.
        ChatMessageManager.getInstance().registerListener(false);
        ChatMessageManager.getInstance().unbindSoundService();
        super.onDestroy();
    }

    /**
     * Updates are wrapped in runOnUiThread so the badge view is always touched on the UI thread.
     */
    private Handler chatStatusHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 6 shows the chat tab badge.
                case 6://有新消息
                    runOnUiThread(new Runnable() {
                        public void run() {
                                if (tab1BadgeView != null) {
                                    tab1BadgeView.setVisibility(View.VISIBLE);
                                    tab1BadgeView.invalidate();
                                }
                        }
                    });
                // what 7 hides the chat badge, but only when ChatMessageManager.unreadChatCount is
                // 0.
                case 7://无新消息
                    runOnUiThread(new Runnable() {
                        public void run() {
                                if (ChatMessageManager.unreadChatCount == 0) {
                                    //未接收到新消息
                                    if (tab1BadgeView != null) {
                                        tab1BadgeView.setVisibility(View.GONE);
                                        tab1BadgeView.invalidate();
                                    }
                                }
                        }
                    });
                    break;
                default:
                    break;

            }
        }


    };

    /**
     * 推送消息处理
     */
    private Handler pushHandler = new Handler() {
        // Every message is ignored unless the IM client has a previous login and a non-empty token
        // exists; obj must also be a non-empty string.
        public void handleMessage(Message msg) {
            final String token = AppConfig.token;
            boolean hadLogin = EMClient.getInstance().isLoggedInBefore();

            if (hadLogin && token != null && !token.isEmpty()) {
                String extras = (String) msg.obj;
                if(StringUtils.isEmpty(extras)){
                    return;
                }
                // 12：推送注册
                if (msg.what == 12) {
                    // For what 12, obj is the registration ID itself; it is uploaded when it
                    // differs from the one in UserInfo and none was sent yet.
                    String pushid = extras;
                    String userPushId = UserInfo.getInstance().getPushid();
                    if (!pushid.equals(userPushId) && !pushIdReported) {
                        pushIdReported = true;
                        uploadPushId(pushid);
                    }
                } else {
                    try {
                        // Other codes carry JSON whose extraData field is itself a JSON string
                        // holding msgType and, for orders, orderId, so parsing takes two steps.
                        JSONObject extrasObj = new JSONObject(extras);
                        if (extrasObj != null && extrasObj.length() > 0) {
                            String extraData = extrasObj.getString("extraData");
                            JSONObject extraDataObj = new JSONObject(extraData);
                            String msgType = extraDataObj.getString("msgType");
                            // 10：点击通知
                            if (msg.what == 10) {
                                if (msgType.equals("chat")) {
                                    // The tab switch happens only when this activity is on top; if
                                    // it is not active, pendingTab defers the switch to onResume.
                                    if (getTopActivityName().endsWith("MainActivity")) {
                                        if (active) {
                                            tabHost.setCurrentTab(1);
                                        } else {
                                            pendingTab = 1;
                                        }
                                    }
                                } else if (msgType.equals("xunyao")) {
                                    if (getTopActivityName().endsWith("MainActivity")) {
                                        if (active) {
                                            tabHost.setCurrentTab(0);
                                        } else {
                                            pendingTab = 0;
                                        }
                                    }
                                    //需要显示购药单
                                    if (!getTopActivityName().endsWith("QuoteActivity")) {
                                        // Opens the non-prescription quote list unless a
                                        // QuoteActivity is already on top; in that case the chat
                                        // manager refreshes that list instead.
                                        Intent intent = new Intent(context, QuoteActivity.class);
                                        intent.putExtra("isPrescribe", false);
                                        intent.putExtra("isFromPush", true);
                                        startActivity(intent);
                                    } else {
                                        ChatMessageManager.getInstance().refreshQuoteList();
                                    }
                                } else if (msgType.equals("chufang")) {
                                    if (getTopActivityName().endsWith("MainActivity")) {
                                        if (active) {
                                            tabHost.setCurrentTab(0);
                                        } else {
                                            pendingTab = 0;
                                        }
                                    }
                                    // Same flow as xunyao, but with isPrescribe true and a refresh
                                    // of the prescription list.
                                    if (!getTopActivityName().endsWith("QuoteActivity")) {
                                        Intent intent = new Intent(context, QuoteActivity.class);
                                        intent.putExtra("isPrescribe", true);
                                        intent.putExtra("isFromPush", true);
                                        startActivity(intent);
                                    } else {
                                        ChatMessageManager.getInstance().refreshPrescribeList();
                                    }

                                } else if (msgType.startsWith("order")) {
                                    // Any msgType starting with order selects tab 0 and then shows
                                    // the order given by orderId.
                                    if (getTopActivityName().endsWith("MainActivity")) {
                                        if (active) {
                                            tabHost.setCurrentTab(0);
                                        } else {
                                            pendingTab = 0;
                                        }
                                    }
                                    //订单操作
                                    long orderId = extraDataObj.getLong("orderId");
                                    // With an order detail screen on top, the static
                                    // OrderDetailActivity.orderId shows which order it holds. The
                                    // same order gets an ORDERSTATUSCHANGED event through
                                    // EventBus; a different order opens a new detail screen.
                                    if (!getTopActivityName().endsWith("OrderDetailActivity")) {
                                        Intent intent = new Intent(context, OrderDetailActivity.class);
                                        intent.putExtra("orderId", orderId);
                                        startActivity(intent);
                                    } else {
                                        //订单详情，判断是否为同一个订单
                                        if (orderId == OrderDetailActivity.orderId) {
                                            //刷新订单状态
                                            EventMessage<Object> eventMessage = new EventMessage();
                                            eventMessage.setEventType("ORDERSTATUSCHANGED");
                                            EventBus.getDefault().post(eventMessage);
                                        } else {
                                            Intent intent = new Intent(context, OrderDetailActivity.class);
                                            intent.putExtra("orderId", orderId);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (msgType.startsWith("syj_")) {
                                    // syj_ types open the notice list whatever activity is on top.
                                    Intent intent = new Intent(MainActivity.this.context, NotifyListActivity.class);
                                    startActivity(intent);
                                }
                            // 11：收到通知
                            } else if (msg.what == 11) {
                                //订单操作的处理
                                if (msgType.startsWith("order")) {
                                    // what 11 is a received notification; only msgType values
                                    // starting with order are handled.
                                    Activity activity = EgoDrugApplication.getCurrentActivity();
                                    if (activity instanceof MainActivity) {
                                        // When MainActivity is current, the first fragment in the
                                        // manager is reloaded if it is a HomeFragment; a null or
                                        // empty fragment list does nothing.
                                        if(fragmentManager==null||fragmentManager.getFragments()==null||fragmentManager.getFragments().size()<=0){

                                        }else{
                                            Fragment homeFragment = fragmentManager.getFragments().get(0);
                                            if (homeFragment instanceof HomeFragment) {
                                                ((HomeFragment) homeFragment).loadData();
                                            }
                                        }
                                    } else {
                                        // When another activity is current, only an open detail
                                        // screen for the same orderId receives the status event.
                                        if (getTopActivityName().endsWith("OrderDetailActivity")) {
                                            long orderId = extraDataObj.getLong("orderId");
                                            //订单详情，判断是否为当前订单
                                            if (orderId == OrderDetailActivity.orderId) {
                                                //刷新订单状态
                                                EventMessage<Object> eventMessage = new EventMessage();
                                                eventMessage.setEventType("ORDERSTATUSCHANGED");
                                                EventBus.getDefault().post(eventMessage);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                }
            }
        }
    };

    /**
     * 进行环信和推送登陆
     */
    private void initImAndPush() {
        // Chain admins skip IM login; the push setup below runs for every account type.
        if(UserInfo.getInstance().getAccountType()!=UserInfo.AccountType.TYPEChainAdmin) {
            ChatMessageManager.getInstance().login2(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // 1100：登录成功
                    if (msg.what == 1100) {
                        // The connection listener is attached only after login reports what 1100.
                        connectionListener = new ConnectionListener();
                        EMClient.getInstance().addConnectionListener(connectionListener);


                        //设置推送时间
                        if(UserInfo.getInstance().getDrugstoreInfo().getServiceStartTime()!=null&&
                                UserInfo.getInstance().getDrugstoreInfo().getServiceEndTime()!=null){
                            // Only the hour part of each service time is used: a start of 08:30
                            // and an end of 21:00 give push hours 8 to 21 on all seven days, 0
                            // through 6.
                            String[] startTimes = UserInfo.getInstance().getDrugstoreInfo().getServiceStartTime().split(":");
                            String[] endTimes = UserInfo.getInstance().getDrugstoreInfo().getServiceEndTime().split(":");

                            Set<Integer> days = new HashSet<>();
                            days.add(0);
                            days.add(1);
                            days.add(2);
                            days.add(3);
                            days.add(4);
                            days.add(5);
                            days.add(6);
                            JPushInterface.setPushTime(context, days, Integer.parseInt(startTimes[0]), Integer.parseInt(endTimes[0]));
                        }
                    // 1102：登录异常
                    } else if (msg.what == 1102) {
                        Log.e("IM", "IM登录异常");
                    }
                }
            });
        }

        // Resumes push if it was stopped, so a registration ID can be read below.
        if(JPushInterface.isPushStopped(context)){
            JPushInterface.resumePush(context);
        }
        String pushid = JPushInterface.getRegistrationID(context);
        String userPushId = UserInfo.getInstance().getPushid();
        // The ID is uploaded only when it is present, differs from the stored one and has not been
        // sent yet.
        if (StringUtils.isNotEmpty(pushid) && !pushid.equals(userPushId) && !pushIdReported) {
            pushIdReported = true;
            uploadPushId(pushid);
        }

        // A logon number of exactly 1 triggers the prompt to change the default password.
        if (UserInfo.getInstance().getLogonNo() == 1L) {//默认密码提醒修改
            showChangePasswordPrompt();
        }

    }

    private void showChangePasswordPrompt() {
        new AlertView("修改密码", "密码为默认初始密码，建议修改", "取消", null, new String[]{"立即修改"},
                MainActivity.this.context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the first entry of the others array, 立即修改, which opens the
                // password screen.
                if (position == 0) {
                    Intent intent = new Intent(MainActivity.this.context, UpdatePasswordActivity.class);
                    startActivity(intent);
                }
            }
        }).show();
    }

    /**
     * 上传设备id
     */
    private void uploadPushId(String pushid) {

        // The response is shown as a toast only when it fails and carries a message; success is
        // silent.
        Map params = new HashMap<>();
        params.put("pushid", pushid);
        MiscApi.updatePushSetting(params, new ResponseCallback(this.context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (!response.getSuccess() && StringUtils.isNotEmpty(response.getMessage())) {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * 获取设备当前最上端的Activity
     */
    private String getTopActivityName() {

        // Reads the top activity of the most recent task; callers match it with endsWith on class
        // names.
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        String runningActivity = runningTaskInfos.get(0).topActivity.getClassName();

        return runningActivity;
    }

    private class ConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("接口", "环信断开连接：" + error);
                    // 206 is handled as a sign-in on another device; other codes only reach the
                    // log.
                    if (error == 207) {
                        // 帐号已被移除
                    } else if (error == 206) {
                        // 帐号在其它设备登录
                        Log.w("IM帐户抢登","帐号在其它设备登录");
                        // If the IM user is still this drugstore's IM ID, fresh user info is
                        // fetched with oauAppType 2: isAdvisory 0 logs into IM again, any other
                        // value logs out. A different IM user logs out at once.
                        String huanxinid = EMClient.getInstance().getCurrentUser();
                        if(huanxinid.equals(UserInfo.getInstance().getDrugstoreInfo().getHuanxinid())){
                            Map params = new HashMap<>();
                            params.put("oauAppType",2);
                            UserShopApi.getUserInfo(params,new ResponseCallback(context) {
                                @Override
                                public void onSuccess(ResponseEntity response) {
                                    // A failed response leaves the current session as it is.
                                    if(response.getSuccess()){
                                        UserInfo userInfo = (UserInfo) response.getEntity();
                                        UserInfo.getInstance().reset(userInfo);
                                        if(userInfo.getIsAdvisory()==0) {
                                            //重新登录
                                            ChatMessageManager.getInstance().login2(null);
                                        }else{
                                            logoutOnOtherDevice();
                                        }
                                    }

                                }
                            });
                        }else{
                            logoutOnOtherDevice();
                        }
                    } else {
                        if (NetUtils.hasNetwork(MainActivity.this)) {
                            //连接不到聊天服务器
                        } else {
                            //当前网络不可用
                        }
                    }
                }

            });
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request 1100 with RESULT_OK sets pendingRefresh; other results change nothing.
            case 1100:
                if (resultCode == RESULT_OK) {
                    pendingRefresh = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 不保存Fragment状态，重建时不恢复旧的Fragment
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removes the support library's saved-fragment key, so a recreated activity gets its tab
        // fragments only from setupTabs in onCreate.
        outState.remove("android:support:fragments");
    }
}
