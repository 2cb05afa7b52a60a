/*
 * Application base that publishes the shared context and config, tracks the resumed activity and
 * the activity stack, and owns a lazily built Volley queue. A request added with a loading text
 * puts a single KProgressHUD on the current activity and is recorded in loadingRequests. It is
 * removed when the queue's finished listener posts to the main thread, and the dialog closes once
 * the set is empty. The set, the dialog and its activity are only touched on the main thread.
 * Destroying the activity that hosts the dialog drops all tracked requests and closes the dialog.
 */
package com.fenbetor.android.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenbetor.android.config.BaseConfig;
import com.fenbetor.android.manager.AppActivityManager;
import com.fenbetor.android.utils.ContextHolder;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用基类：网络请求队列、请求时的加载框、当前界面的跟踪
 */
public class BaseApplication extends Application {
    private static final String PREFERENCE_NAME = "appPreferences";
    private static final String DEFAULT_LOADING_TEXT = "加载中...";

    /** 会话信息，会话失效时置空 */
    public static Object session;
    public static String token;
    public static String loginToken;

    /**
     * Set in onCreate and null before that.
     */
    private static Context appContext;
    /**
     * Weakly held, so the tracked activity can still be garbage collected.
     */
    private static WeakReference<Activity> currentActivity;

    /** 应用配置，子类在调用super.onCreate()之前设置 */
    protected BaseConfig appConfig;

    private RequestQueue requestQueue;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 显示着加载框的进行中的请求 */
    private final Set<Request<?>> loadingRequests = new HashSet<Request<?>>();
    private KProgressHUD progressHud;
    private Activity progressActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context and config are published before activity tracking starts, so activities
        // created later can use them.
        appContext = getApplicationContext();
        ContextHolder.init(this);
        // Without a config, AppConfig.current keeps whatever value it already had.
        if (appConfig != null) {
            AppConfig.current = appConfig;
        }
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * 是否需要初始化：只在应用主进程中初始化
     */
    public boolean shouldInitialize() {
        String processName = null;
        // API 28 and later report the process name directly; older versions search the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        }
        if (processName == null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        // An unknown process name is treated as the main process, so initialization still happens.
        return processName == null || processName.equals(getPackageName());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity != null ? new WeakReference<Activity>(activity) : null;
    }

    /**
     * 应用的公共配置存储
     */
    public SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    // ---------------- 网络请求 ----------------

    private RequestQueue getRequestQueue() {
        // Built on first use, and the finished listener is registered exactly once together with
        // the queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(final Request<Object> request) {
                    // Moves onto the main handler so that loadingRequests and the dialog are only
                    // changed on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestDone(request);
                        }
                    });
                }
            });
        }
        return requestQueue;
    }

    /**
     * 加入请求队列，请求进行时显示加载框
     */
    public void addRequest(Request<?> request) {
        addRequest(request, false);
    }

    /**
     * 加入请求队列
     *
     * @param hide true时不显示加载框
     */
    public void addRequest(Request<?> request, boolean hide) {
        enqueue(request, hide ? null : DEFAULT_LOADING_TEXT);
    }

    public void addRequestWithHideFlag(Request<?> request, boolean hide) {
        addRequest(request, hide);
    }

    public void addRequestWithHide(Request<?> request, Boolean hide) {
        // A null flag counts as false, so the dialog is shown.
        addRequest(request, hide != null && hide);
    }

    public void addToRequestQueue(Request<?> request) {
        addRequest(request, false);
    }

    /**
     * 加入请求队列，加载框显示给定的文字
     */
    public void addRequestWithMessage(Request<?> request, String loadingText) {
        // A null text falls back to the default text instead of hiding the dialog.
        enqueue(request, loadingText != null ? loadingText : DEFAULT_LOADING_TEXT);
    }

    private void enqueue(final Request<?> request, final String loadingText) {
        if (loadingText != null) {
            // The show is posted before the request is queued, so it runs ahead of that request's
            // finished callback, which goes through the same main handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showProgress(request, loadingText);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(request, loadingText);
                    }
                });
            }
        }
        getRequestQueue().add(request);
    }

    private void showProgress(Request<?> request, String loadingText) {
        Activity activity = getCurrentActivity();
        // With no live activity the request is not tracked and runs without a dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingRequests.add(request);
        // A dialog that belongs to another activity is closed and rebuilt on the current one.
        // Otherwise the dialog is reused and relabelled, so two requests on one screen share one
        // dialog showing the latest text.
        if (progressHud == null || progressActivity != activity) {
            dismissProgress();
            progressHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressActivity = activity;
        }
        progressHud.setLabel(loadingText).show();
    }

    private void onRequestDone(Request<?> request) {
        // Only tracked requests count; untracked or repeated completions leave the dialog alone,
        // and the last tracked completion closes it.
        if (loadingRequests.remove(request) && loadingRequests.isEmpty()) {
            dismissProgress();
        }
    }

    private void dismissProgress() {
        if (progressHud != null) {
            try {
                progressHud.dismiss();
            } catch (RuntimeException e) {
                // 所在界面已经销毁
            }
            // The references are cleared even when dismiss throws.
            progressHud = null;
            progressActivity = null;
        }
    }

    /**
     * 跟踪当前显示的界面与界面栈
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Activities are added to the stack on creation and removed on destruction.
            AppActivityManager.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The resumed activity becomes current; pausing or stopping does not clear it.
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppActivityManager.getInstance().removeActivity(activity);
            // Cleared only when it is this activity, so a newer resumed activity stays current.
            if (getCurrentActivity() == activity) {
                setCurrentActivity(null);
            }
            if (progressActivity == activity) {
                // Requests still in flight lose their tracking, so their later completion changes
                // nothing.
                loadingRequests.clear();
                dismissProgress();
            }
        }
    }
}
