/*
 * Runs one HTTP request on a background thread and reports its stages to an optional Handler as
 * integer message codes. The method code given to the constructor picks which HttpUtils call runs,
 * and the String params passed to execute become query parts or request fields. doInBackground
 * delegates to request, and its text reaches handleResult on the UI thread, which posts code 1 for
 * a non-empty result and code 2 for an empty one. A missing network (checked only when a handler
 * is set) or an unknown method code cancels the task, so AsyncTask skips onPostExecute for it.
 */
package com.fenbetor.android.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.fenbetor.android.utils.MessageUtils;
import com.fenbetor.android.utils.StringUtils;

/**
 * Http请求
 *
 */
public class HttpRequestTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private Handler handler = null;
    private String url;
    /**
     * Method code: 1 uses HttpUtils.get, 2 postForm, 3 putForm, 4 uploadBytes with postData, 5
     * uploadFile, and 10 postJson with the first param; any other value is rejected in request.
     */
    private int method = 1;
    private byte[] postData = null;

    /**
     * Set when request cancels the task itself, so handleResult posts no result; reset at the end
     * of handleResult.
     */
    private boolean cancelled;

    public HttpRequestTask(Context ctx, Handler hdl, String url, int method) {
        this.context = ctx;
        this.handler = hdl;
        this.url = url;
        this.method = method;
    }

    /**
     * 以二进制流上传（method 4）时要POST的数据
     */
    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    @Override
    protected String doInBackground(String... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    /**
     * 请求处理，params为请求参数
     */
    protected String request(String... params) {
        String result = "";

        // Code 0 marks the start of a request; without a network, code 3 is posted instead and the
        // task stops with an empty result.
        if (handler != null) {
            if (MessageUtils.isNetworkAvailable(context)) {
                postMessage(0, 0, "");
            } else {  //无可用的网络
                postMessage(3, 0, "");
                cancel(true);
                cancelled = true;
                return result;
            }
        }

        if (params == null) {
            params = new String[]{};
        }

        if (method == 1) {
            String str = "";
            // Joins params with '&' and drops the trailing one, so "a=1","b=2" gives url?a=1&b=2;
            // with no params the bare url is fetched.
            for (String p : params) {
                str += p + "&";
            }
            if (!StringUtils.isEmpty(str)) {
                str = str.substring(0, str.length() - 1);
                result = HttpUtils.get(context, url + "?" + str);
            } else {
                result = HttpUtils.get(context, url);
            }
            MessageUtils.log("result=" + result);
        } else if (method == 2) {
            result = HttpUtils.postForm(context, url, params);
            MessageUtils.log("url=" + url + "\nresult=" + result);

            // On SDK below 16 the result code is also posted from the background thread, so the
            // handler gets it here and again from handleResult.
            if (StringUtils.getSdkVersion() < 16) {
                if (!StringUtils.isEmpty(result)) {
                    postMessage(1, 0, result);
                } else {
                    postMessage(2, 0, "");
                }
            }
        } else if (method == 3) {
            result = HttpUtils.putForm(context, url, params);
            MessageUtils.log("url=" + url + "\nresult=" + result);
        } else if (method == 4) {
            result = HttpUtils.uploadBytes(url, postData, params);
            MessageUtils.log("url=" + url + "\nresult=" + result);
        } else if (method == 5) {
            result = HttpUtils.uploadFile(url, params);
            MessageUtils.log("url=" + url + "\nresult=" + result);
        } else if (method == 10) {
            // Needs at least one param; only the first is sent.
            result = HttpUtils.postJson(context, url, params[0]);
        } else {
            // Unknown method codes post code 5 and cancel the task with an empty result.
            postMessage(5, 0, "");
            cancel(true);
            cancelled = true;
        }

        return result;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);

        // 请求结果处理,默认情况下在result为""和null的时候则是获取数据失败，其他情况下则是获取数据成功
        if (!cancelled) {
            if (!StringUtils.isEmpty(result)) {
                postMessage(1, 0, result);
            } else {
                postMessage(2, 0, "");
            }
        }

        cancelled = false;
        // With the handler dropped, later postMessage calls do nothing for this task.
        handler = null;
    }

    /**
     * 向handler发送消息
     *
     * @param what
     * @param obj  传递的参数
     */
    private void postMessage(int what, int arg1, String obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }
}
