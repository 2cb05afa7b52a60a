/*
 * Shows toasts from any thread by posting the work to a Handler on the main Looper, where all
 * three methods share one static Toast. The first call builds that Toast with the Context from
 * ContextHolder, so ContextHolder.init must have run by then. Later calls only replace its text,
 * so the duration chosen at creation applies to every later toast, whichever method is called.
 * Blank messages return before anything is posted.
 */
package com.fenbetor.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * The mainHandler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The toast.
     */
    private static Toast toast = null;

    public static void showShortToast(final String message) {

        if (StringUtils.isBlank(message)) {
            return;
        }

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // The shared Toast is read and written only inside posted runnables, so every
                // access happens on the main thread.
                if (toast == null) {
                    toast = Toast.makeText(ContextHolder.getContext(), message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(StringUtils.isBlank(message) ? "网络繁忙请稍后再试" : message);
                }
                toast.show();
            }
        });
    }

    public static void showLongToast(final String message) {

        if (StringUtils.isBlank(message)) {
            return;
        }

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(ContextHolder.getContext(), message, Toast.LENGTH_LONG);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    /**
     * Show toast.长吐司
     *
     * @param content
     *            the content
     */
    public static void showToast(final String content) {

        if (StringUtils.isBlank(content)) {
            return;
        }

        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                if (toast == null) {
                    toast = Toast.makeText(ContextHolder.getContext(), content, Toast.LENGTH_LONG);
                } else {
                    toast.setText(content);
                }
                toast.show();
            }

        });
    }
}
