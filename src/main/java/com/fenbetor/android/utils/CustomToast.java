/*
 * Shows short toasts through one shared, lazily created instance that keeps a single Toast in a
 * field across calls. On first use showToast builds that Toast from the caller's Context; after
 * that it only rewrites the text and duration. showCustomToast cancels whatever Toast is held,
 * inflates a custom layout from the static appContext and replaces the field. setContext must run
 * before showCustomToast, because that path uses appContext and never a caller's Context.
 */
package com.fenbetor.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbetor.android.R;

public class CustomToast {
    private static CustomToast instance; // 单例
    private static Context appContext;
    private Toast toast;

    private CustomToast() {

    }

    /**
     * 获取单例.
     *
     * @return single instance of CustomToast
     */
    public static CustomToast getInstance() {
        if (instance == null) {
            synchronized (CustomToast.class) {
                if (instance == null) {
                    instance = new CustomToast();
                }
            }
        }
        return instance;
    }

    /**
     * 设置上下文.
     * @param mContext
     *            the new context
     */
    public static void setContext(Context mContext) {
        appContext = mContext;
    }

    /**
     * 显示短时间的Toast.
     * @param context  上下文
     * @param msg msg消息
     */
    public void showToast(Context context, String msg) {
        // Null, empty or blank text returns early, so no Toast is created or changed.
        if(StringUtils.isBlank(msg)){
            return;
        }

        // Once built, the Toast keeps the Context it was made with, so the context argument on
        // later calls has no effect.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
    /**
     * 显示自定义的Toast.
     * @param content
     *            the msg
     */
    public void showCustomToast(String content) {
        if (toast != null) {
            toast.cancel();
        }
        // Built fresh on every call, so each custom toast replaces the previous one instead of
        // queuing behind it.
        toast = new Toast(appContext);
        View view = LayoutInflater.from(appContext).inflate(
                R.layout.layout_custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.toastText);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        tv.setText(content);
        toast.show();
    }

}
