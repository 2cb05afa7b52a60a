/*
 * Base screen that wires the layout's shared title bar, shows toasts and a loading dialog, and
 * runs requests through HttpRequestTask and uploads through FileUploader. Every time the content
 * view changes, bindTitleBar looks up the plain title views by id. If there is no title text view,
 * it falls back to the first TitleBarView in the window. The many setter aliases all reach
 * setTitleText or showRightText, which act on whichever views were found. Request progress comes
 * back on the main thread, where onRequestMessage drives the loading dialog and then either the
 * caller's RequestCallback or onSuccess and onRequestResult.
 */
package com.fenbetor.android.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.R;
import com.fenbetor.android.http.HttpRequestTask;
import com.fenbetor.android.http.RequestCallback;
import com.fenbetor.android.http.uploadFile.FileUploader;
import com.fenbetor.android.http.uploadFile.FormFile;
import com.fenbetor.android.utils.AppManager;
import com.fenbetor.android.utils.CustomToast;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.android.widget.titlebar.TitleBarView;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONObject;

import java.util.Map;

/**
 * 界面基类：公共标题栏（返回、标题、右侧按钮）、提示、加载框，
 * 以及通过HttpRequestTask的请求与FileUploader的上传。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Method codes handed to HttpRequestTask; code 10 sends the single parameter as a JSON body.
     */
    private static final int METHOD_GET = 1;
    private static final int METHOD_POST_FORM = 2;
    private static final int METHOD_POST_JSON = 10;
    /**
     * Time window in milliseconds within which a second back press exits the app.
     */
    private static final long EXIT_INTERVAL = 2000;

    /**
     * Three names for this same activity, all available to subclasses.
     */
    protected Activity context = this;
    protected Activity activity = this;
    protected Activity activityContext = this;

    /** 子类自己显示的加载框 */
    protected KProgressHUD progressHud;
    /** 请求进行中由基类显示的加载框 */
    protected KProgressHUD loadingDialog;

    /** 标题栏右侧按钮 */
    protected TextView topRightText;
    protected TextView rightText;

    private TextView titleView;
    private View topLeftView;
    private TitleBarView titleBarView;
    private long lastBackPressTime;

    @Override
    protected void onDestroy() {
        // Closes the base loading dialog before the screen is torn down, so it does not stay
        // attached to a destroyed window.
        dismissLoading();
        super.onDestroy();
    }

    // ---------------- 标题栏 ----------------

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after every content change, so the title bar references always match the current
        // layout.
        bindTitleBar();
    }

    /**
     * 找到布局中的公共标题栏并设置点击事件
     */
    private void bindTitleBar() {
        // Clears the earlier bindings first, so views from a previous layout are not kept when the
        // new layout lacks them.
        titleView = null;
        topLeftView = null;
        titleBarView = null;
        topRightText = null;

        View title = findViewById(R.id.module_title);
        if (title instanceof TextView) {
            titleView = (TextView) title;
        }
        topLeftView = findViewById(R.id.top_left_value);
        if (topLeftView != null) {
            topLeftView.setOnClickListener(titleClickListener);
        }
        View right = findViewById(R.id.top_right_btn);
        if (right instanceof TextView) {
            topRightText = (TextView) right;
            topRightText.setOnClickListener(titleClickListener);
        }

        // The TitleBarView fallback is tried only when there is no module_title text view, and it
        // replaces any top_right_btn found above.
        if (titleView == null) {
            titleBarView = findTitleBarView(getWindow().getDecorView());
            if (titleBarView != null) {
                topRightText = titleBarView.getRightTextView();
                // A single listener serves both the text and the image of the right button and
                // calls topRightClick directly, without going through onClick.
                View.OnClickListener rightListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topRightClick(v);
                    }
                };
                titleBarView.getRightTextView().setOnClickListener(rightListener);
                titleBarView.getRightBtnImgView().setOnClickListener(rightListener);
            }
        }
        // After binding, rightText always equals topRightText, even when that is null.
        rightText = topRightText;
    }

    /**
     * Depth-first search that returns the first TitleBarView in child order, or null if there is
     * none.
     */
    private static TitleBarView findTitleBarView(View view) {
        if (view instanceof TitleBarView) {
            return (TitleBarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBarView found = findTitleBarView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 重新查找标题栏
     */
    protected void initTitleBar() {
        bindTitleBar();
    }

    /**
     * The plain title view takes priority over the TitleBarView; when neither is bound, the call
     * does nothing.
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        } else if (titleBarView != null) {
            titleBarView.setTitleText(title);
        }
    }

    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * This setter and the title setters after it are plain aliases of setTitleText.
     */
    public void setTitleRes(int resId) {
        setTitleText(getString(resId));
    }

    public void setHeaderTitle(String title) {
        setTitleText(title);
    }

    public void setTopTitle(String title) {
        setTitleText(title);
    }

    public void setActionBarTitle(String title) {
        setTitleText(title);
    }

    public void setNavTitle(String title) {
        setTitleText(title);
    }

    public void setBarTitle(String title) {
        setTitleText(title);
    }

    /**
     * Activity.setTitle(int)也经过这里：同时设置标题栏的标题
     */
    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle sets the window title, and the title bar gets the same text; a null title
        // becomes empty.
        super.setTitle(title);
        setTitleText(title != null ? title.toString() : "");
    }

    /**
     * 显示标题栏右侧按钮并设置文字
     */
    public void setRightButtonText(int resId) {
        showRightText(getString(resId));
    }

    public void setRightText(int resId) {
        showRightText(getString(resId));
    }

    public void setTopRightText(int resId) {
        showRightText(getString(resId));
    }

    /**
     * On a TitleBarView the right image is hidden so that only text shows. In the fallback case
     * topRightText is that same bar's text view.
     */
    private void showRightText(String text) {
        if (titleBarView != null) {
            titleBarView.setRightText(text);
            titleBarView.getRightBtnImgView().setVisibility(View.GONE);
        }
        if (topRightText != null) {
            topRightText.setText(text);
            topRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示标题栏右侧按钮并设置图标
     */
    public void setRightIcon(int resId) {
        // A plain text button shows the icon as a left compound drawable and has its text cleared.
        if (titleBarView != null) {
            titleBarView.getRightBtnImgView().setImageResource(resId);
            titleBarView.getRightBtnImgView().setVisibility(View.VISIBLE);
            titleBarView.getRightTextView().setVisibility(View.GONE);
        } else if (topRightText != null) {
            topRightText.setText("");
            topRightText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            topRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标题不作为下拉选择：去掉标题旁的箭头，标题不再响应点击
     */
    public void hideTitleArrow() {
        if (titleView == null) {
            return;
        }
        // Removing the compound drawables also removes any arrow drawn on the title view itself.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleView.setClickable(false);
        if (titleView.getParent() instanceof ViewGroup) {
            ViewGroup wrapper = (ViewGroup) titleView.getParent();
            // 只处理专门包住标题和箭头的容器，不动整个标题栏
            if (wrapper.findViewById(R.id.top_left_value) == null
                    && wrapper.findViewById(R.id.top_right_btn) == null) {
                // Hides only the direct ImageView children of the wrapper, not nested ones.
                for (int i = 0; i < wrapper.getChildCount(); i++) {
                    View child = wrapper.getChildAt(i);
                    if (child instanceof ImageView) {
                        child.setVisibility(View.GONE);
                    }
                }
                wrapper.setOnClickListener(null);
                wrapper.setClickable(false);
            }
        }
    }

    public void hideDropdown() {
        hideTitleArrow();
    }

    public void disableTitleDropdown() {
        hideTitleArrow();
    }

    /**
     * 标题栏按钮先交给 onClick；子类重写 onClick 而没有调用 super 时，仍走 topLeftClick/topRightClick
     */
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset before each click so the flag reflects only this dispatch.
            // BaseActivity.onClick sets it; an override that skips super leaves it false, and the
            // fallback dispatch then runs.
            titleClickHandled = false;
            BaseActivity.this.onClick(v);
            if (!titleClickHandled) {
                dispatchTitleClick(v);
            }
        }
    };
    /**
     * Written by onClick and read right afterwards by titleClickListener; it only has meaning
     * during a single title click.
     */
    private boolean titleClickHandled;

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Marks the click as handled so that titleClickListener does not dispatch it a second
        // time.
        titleClickHandled = true;
        dispatchTitleClick(v);
    }

    private void dispatchTitleClick(View v) {
        // Views with any other id are ignored.
        int id = v.getId();
        if (id == R.id.top_left_value) {
            topLeftClick(v);
        } else if (id == R.id.top_right_btn) {
            topRightClick(v);
        }
    }

    /**
     * 标题栏返回按钮，默认关闭界面
     */
    public void topLeftClick(View view) {
        finish();
    }

    /**
     * 标题栏右侧按钮，需要的子类重写
     */
    public void topRightClick(View view) {
    }

    // ---------------- 提示 ----------------

    public void showToast(String message) {
        CustomToast.getInstance().showToast(this, message);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    /**
     * 显示服务器返回的提示信息
     */
    public void showMessage(String message) {
        if (StringUtils.isBlank(message)) {
            return;
        }
        CustomToast.setContext(getApplicationContext());
        CustomToast.getInstance().showCustomToast(message);
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    public String getStringRes(int resId) {
        return getString(resId);
    }

    // ---------------- 加载框 ----------------

    public void showLoading(String message) {
        // Skipped while the screen is finishing, so no dialog is opened on a closing window.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused while it exists; repeated calls only change its label and show it
        // again.
        if (loadingDialog == null) {
            loadingDialog = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        loadingDialog.setLabel(message).show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The reference is dropped after dismissing, so the next showLoading builds a new
            // dialog.
            loadingDialog = null;
        }
    }

    // ---------------- 返回键 ----------------

    /**
     * 连按两次返回键退出应用
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // This is not an onKeyDown override, so it only takes effect when a subclass calls it from
        // its own key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            // The first press, or any press more than 2000 ms after the last one, only records the
            // time and shows a hint. A press within 2000 ms, for example at 1500 ms, clears the
            // activity stack through AppManager and finishes.
            if (now - lastBackPressTime > EXIT_INTERVAL) {
                lastBackPressTime = now;
                showToast("再按一次退出程序");
            } else {
                AppManager.getInstance().clearActivities(this);
                finish();
            }
            return true;
        }
        // Any other key or action goes to the default key handling.
        return super.onKeyDown(keyCode, event);
    }

    // ---------------- HttpRequestTask请求 ----------------

    /**
     * 发送请求
     *
     * @param method 1 GET，2 表单POST
     * @param params "k=v"形式的参数
     */
    public void sendRequest(String url, int method, RequestCallback callback, String... params) {
        execute(url, method, callback, params);
    }

    /**
     * 以JSON为请求体POST
     */
    public void sendRequest(String url, RequestCallback callback, JSONObject json) {
        postJson(url, callback, json);
    }

    public void request(String url, RequestCallback callback, JSONObject json) {
        postJson(url, callback, json);
    }

    public void request(String url, int method, RequestCallback callback, String param) {
        execute(url, method, callback, param);
    }

    public void queryRequest(String url, RequestCallback callback, JSONObject json) {
        postJson(url, callback, json);
    }

    public void postRequest(String url, RequestCallback callback, JSONObject json) {
        postJson(url, callback, json);
    }

    public void requestData(String url, RequestCallback callback, JSONObject json) {
        postJson(url, callback, json);
    }

    public void submit(String url, RequestCallback callback, JSONObject json) {
        postJson(url, callback, json);
    }

    public void postJson(String url, RequestCallback callback, JSONObject json) {
        // A null object is sent as "{}", so the JSON body is never empty.
        execute(url, METHOD_POST_JSON, callback, json != null ? json.toString() : "{}");
    }

    private void execute(String url, int method, final RequestCallback callback, String... params) {
        // Each request gets its own main-looper handler holding its callback, so replies reach the
        // right callback and run on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onRequestMessage(msg, callback);
            }
        };
        new HttpRequestTask(this, handler, toRequestUrl(url), method).execute(params);
    }

    /**
     * HttpRequestTask的消息：0开始，1成功，2没有数据，3没有网络，5不支持的请求方式
     */
    private void onRequestMessage(Message msg, RequestCallback callback) {
        // Code 0 opens the base dialog without a label. Code 1 and code 3 do not call onFinish;
        // only the remaining codes, such as 2 and 5, do.
        switch (msg.what) {
            case 0:
                showLoading(null);
                if (callback != null) {
                    callback.onStart();
                }
                break;
            case 1:
                dismissLoading();
                // The response body arrives as a String in msg.obj.
                String content = (String) msg.obj;
                if (callback != null) {
                    callback.onSuccess(content);
                } else {
                    onSuccess(content);
                }
                break;
            case 3:
                dismissLoading();
                if (callback != null) {
                    callback.onNetworkError();
                } else {
                    // Without a callback, a network failure falls back to this toast.
                    showToast("网络不可用,请检查网络设置");
                }
                break;
            default:
                dismissLoading();
                if (callback != null) {
                    callback.onFinish();
                }
                break;
        }
    }

    /**
     * 相对地址拼接到服务器地址上
     */
    private static String toRequestUrl(String url) {
        String full = AppConfig.resolveUrl(url);
        // Removes the "?" that getAbsoluteUrl appends, so "user/info" becomes "<base>/user/info",
        // while an address with its own query keeps it.
        return full.endsWith("?") ? full.substring(0, full.length() - 1) : full;
    }

    /**
     * 本界面发起的请求在没有单独回调时，成功结果交到这里
     */
    public void onSuccess(String content) {
        // The default path when a request has no callback.
        onRequestResult(content);
    }

    /**
     * 请求成功结果的处理，需要的子类重写
     */
    public void onRequestResult(String data) {
    }

    // ---------------- 文件上传 ----------------

    public void uploadFiles(String url, Map<String, String> params, FormFile[] files,
                            FileUploader.UploadListener listener) {
        // Uses the same address resolution as sendRequest, with the trailing "?" removed.
        FileUploader.getInstance(this).upload(toRequestUrl(url), params, files, listener);
    }

    public void upload(String url, Map<String, String> params, FormFile[] files,
                       FileUploader.UploadListener listener) {
        uploadFiles(url, params, files, listener);
    }
}
