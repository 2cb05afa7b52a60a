/*
 * Receives JPush broadcasts and passes them to the UI through one static Handler set by
 * setHandler. It uses message code 12 for a registration id, 11 for custom messages and received
 * notifications that carry extras, and 10 when a notification is opened. Every event is logged
 * first, and if no handler is set, nothing is passed on. When a notification is opened while the
 * app is in the background, the receiver first brings an existing task to the front or starts
 * MainActivity. A separate thread then waits for the app to reach the foreground before sending
 * code 10.
 */
package com.fenbetor.egodrug.drugstore.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fenbetor.android.utils.AppUtils;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;

import java.util.Iterator;
import java.util.List;

public class PushReceiver extends BroadcastReceiver
{
    /**
     * Shared by all receiver instances; it stays null until setHandler is called, and each send
     * checks it first.
     */
    private static Handler handler;

    public static void setHandler(Handler hnadler1)
    {
        PushReceiver.handler = hnadler1;
    }

    public void onReceive(Context paramContext, Intent paramIntent)
    {
        Bundle localBundle = paramIntent.getExtras();
        Log.d("JPush", "[PushReceiver] onReceive - " + paramIntent.getAction() + ", extras: " + bundleToString(localBundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(paramIntent.getAction()))
        {
            // The registration id reaches the handler as msg.obj under code 12.
            String str3 = localBundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[PushReceiver] 接收Registration Id : " + str3);
            if (handler != null)
            {
                Message msg = new Message();
                msg.what = 12;
                msg.obj = str3;
                handler.sendMessage(msg);
            }
        }
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(paramIntent.getAction()))
        {
            String str2 = localBundle.getString(JPushInterface.EXTRA_MESSAGE);
            Log.d("JPush", "[PushReceiver] 接收到推送下来的自定义消息: " + str2);
            // Custom messages and received notifications share one path, so the UI cannot tell
            // them apart by message code.
            forwardExtrasToUi(paramContext, localBundle);
        }
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(paramIntent.getAction()))
        {
            Log.d("JPush", "[PushReceiver] 接收到推送下来的通知");
            int notifactionId = localBundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("JPush", "[PushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            forwardExtrasToUi(paramContext, localBundle);
        }
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(paramIntent.getAction()))
        {
            Log.d("JPush", "[PushReceiver] 用户点击打开了通知");
            handleNotificationOpened(paramContext, localBundle);
        }
        else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(paramIntent.getAction()))
        {
            Log.d("JPush", "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + localBundle.getString(JPushInterface.EXTRA_EXTRA));
        }
        else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(paramIntent.getAction()))
        {
            boolean bool = paramIntent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[PushReceiver]" + paramIntent.getAction() + " connected state change to " + bool);
        }
        else
        {
            Log.d("JPush", "[PushReceiver] Unhandled intent - " + paramIntent.getAction());
        }
    }

    private static String bundleToString(Bundle paramBundle)
    {
        StringBuilder localStringBuilder = new StringBuilder();
        Iterator localIterator = paramBundle.keySet().iterator();
        while (localIterator.hasNext())
        {
            String str = (String)localIterator.next();
            // Notification id and connection state are read with their typed getters, because
            // Bundle.getString returns null for int and boolean values; every other key is read as
            // a string.
            if (str.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
                localStringBuilder.append("\nkey:" + str + ", value:" + paramBundle.getInt(str));
            else if (str.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
                localStringBuilder.append("\nkey:" + str + ", value:" + paramBundle.getBoolean(str));
            else
                localStringBuilder.append("\nkey:" + str + ", value:" + paramBundle.getString(str));
        }
        return localStringBuilder.toString();
    }

    /**
     * Sends the EXTRA_EXTRA string as code 11, only when it is non-empty and a handler is set.
     */
    private void forwardExtrasToUi(Context paramContext, Bundle paramBundle)
    {
        String str2 = paramBundle.getString(JPushInterface.EXTRA_MESSAGE);
        String str1 = paramBundle.getString(JPushInterface.EXTRA_EXTRA);
        if(!StringUtils.isEmpty(str1)){
            if (handler != null)
            {
                Message msg = new Message();
                msg.what = 11;
                msg.obj = str1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * In the foreground the extras go out at once as code 10; in the background the app is first
     * brought forward and the send is delayed until the app is no longer in the background.
     */
    private void handleNotificationOpened(final Context context, Bundle paramBundle)
    {
        String str2 = paramBundle.getString(JPushInterface.EXTRA_MESSAGE);
        final String str1 = paramBundle.getString(JPushInterface.EXTRA_EXTRA);
        if (AppUtils.isBackground(context))
        {
            boolean bool = false;
            List<ActivityManager.RunningAppProcessInfo> localList;
            ActivityManager localActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            //第一种方式：通过 getRunningTasks 方法获取到栈列表，然后判断包名。
            List<ActivityManager.RunningTaskInfo> taskList = localActivityManager.getRunningTasks(100);
            // Looks through up to 100 running tasks for one whose top activity belongs to this
            // package, and moves that task to the front.
            for (ActivityManager.RunningTaskInfo rti :taskList) {
                ComponentName topActivity = rti.topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    bool = true;
                    localActivityManager.moveTaskToFront(rti.id, 0);
                    break;
                }
            }

            //第二种方式：获取进程列表，判断后台进程
            if(!bool) {
                // Used when no task matched: if a process named after the package is running,
                // MainActivity is started; FLAG_ACTIVITY_NEW_TASK is required because a receiver's
                // context is not an activity.
                localList = localActivityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo : localList) {
                    if (localRunningAppProcessInfo.processName.equals(context.getPackageName())) {
                        bool = true;
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                        break;
                    }
                }
            }

            // If neither search found the app, nothing is sent for this tap.
            if (bool)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // Polls AppUtils.isBackground every 200 ms with no time limit and sends
                        // code 10 once it reports false; unlike the foreground path, it sends even
                        // when the extras are null or empty.
                        while (true)
                        {
                            if (!AppUtils.isBackground(context))
                            {
                                if (handler != null)
                                {
                                    Message msg = new Message();
                                    msg.what = 10;
                                    msg.obj = str1;
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                            try
                            {
                                Thread.sleep(200L);
                            }
                            catch (InterruptedException localInterruptedException)
                            {
                                // An interrupt is only printed, and the loop goes on polling.
                                localInterruptedException.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
        else
        {
            // Null or empty extras are dropped here, so the UI gets nothing when a notification
            // without extras is opened in the foreground.
            if(!StringUtils.isEmpty(str1)) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = str1;
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
