package com.fenbetor.android.http;

/**
 * HttpRequestTask请求的回调
 */
public interface RequestCallback {
    /** 请求开始 */
    void onStart();

    /** 请求成功，content为服务器返回的内容 */
    void onSuccess(String content);

    /** 请求结束但没有取得数据 */
    void onFinish();

    /** 没有可用的网络 */
    void onNetworkError();

    /** 请求超时 */
    void onTimeout();
}
