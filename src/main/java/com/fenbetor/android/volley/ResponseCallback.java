/*
 * Default success and failure handling for Volley requests, built as a chain of overridable
 * methods that each just call the next. A subclass that overrides a middle method without calling
 * super cuts off the rest of the chain, including the default error toast and the app-wide error
 * hook.
 */
package com.fenbetor.android.volley;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.AppConfig;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.model.ResponseEntity;

/**
 * 请求回调的默认实现。
 * <p>
 * 成功：onResponse → onSuccess → onResult，子类重写其中任意一个即可；<br>
 * 失败：onErrorResponse → onError → onFailure → onRequestError，最后的默认处理提示错误信息，
 * 并交给应用配置的onRequestError做全局处理。
 */
public class ResponseCallback implements RequestCallback {
    private final Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(ResponseEntity response) {
        onSuccess(response);
    }

    public void onSuccess(ResponseEntity response) {
        onResult(response);
    }

    /**
     * 成功结果的最后一环，需要处理结果的子类重写
     */
    public void onResult(ResponseEntity response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    public void onError(VolleyError error) {
        onFailure(error);
    }

    public void onFailure(VolleyError error) {
        onRequestError(error);
    }

    /**
     * 失败的默认处理：提示错误信息，并交给应用配置做全局处理（如会话失效）
     */
    public void onRequestError(VolleyError error) {
        // Falls back from the given context to the current Activity, then to the application
        // context, so a callback built with null can still show a toast.
        Context ctx = context != null ? context : BaseApplication.getCurrentActivity();
        if (ctx == null) {
            ctx = BaseApplication.getAppContext();
        }
        // Non-Activity contexts count as alive; a finishing Activity gets no toast, but the global
        // handler below still runs.
        boolean alive = !(ctx instanceof Activity) || !((Activity) ctx).isFinishing();
        if (ctx != null && alive) {
            Toast.makeText(ctx, VolleyErrorHelper.getMessage(error), Toast.LENGTH_SHORT).show();
        }
        // When AppConfig.current is unset, only the toast happens.
        if (AppConfig.current != null) {
            AppConfig.current.onRequestError(error);
        }
    }
}
