/*
 * Turns a VolleyError into a message for the user by checking its runtime type. Only server errors
 * look inside the response, and they prefer a message taken from the JSON body over the generic
 * text.
 */
package com.fenbetor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

/**
 * 把Volley的错误转成给用户看的提示
 */
public class VolleyErrorHelper {

    public static String getMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "网络请求超时,请稍后再试!";
        }
        // In Volley NoConnectionError is a subclass of NetworkError, so both get the same
        // connection message.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "网络连接失败,请检查网络设置!";
        }
        if (error instanceof AuthFailureError) {
            return "登录已失效,请重新登录!";
        }
        if (error instanceof ServerError) {
            String message = getServerMessage(error.networkResponse);
            return message != null ? message : "服务器繁忙,请稍后再试!";
        }
        if (error instanceof ParseError) {
            return "数据解析错误,请稍后再试!";
        }
        // Any other VolleyError, including a plain one with no subtype, gets this catch-all text.
        return "网络请求异常,请稍后再试!";
    }

    /**
     * 服务器错误响应中的message/returnMsg
     */
    private static String getServerMessage(NetworkResponse response) {
        if (response == null || response.data == null) {
            return null;
        }
        try {
            // The body is decoded as UTF-8 whatever the response headers say; text that is not a
            // JSON object either throws while parsing (caught below) or fails isJsonObject, and
            // both give null.
            JsonElement element = new JsonParser().parse(new String(response.data, "UTF-8"));
            if (element.isJsonObject()) {
                JsonObject json = element.getAsJsonObject();
                // "message" is checked before "returnMsg"; a value that is an object, array or
                // JSON null is skipped, so {"message":null,"returnMsg":"x"} yields "x".
                for (String key : new String[]{"message", "returnMsg"}) {
                    if (json.has(key) && json.get(key).isJsonPrimitive()) {
                        return json.get(key).getAsString();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
