// Stand-in for the Hyphenate (Easemob) chat SDK (com.hyphenate): the callback of an operation that
// the IM stand-in carries out (login, logout, sending or downloading a message). It is called on the
// main thread.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
