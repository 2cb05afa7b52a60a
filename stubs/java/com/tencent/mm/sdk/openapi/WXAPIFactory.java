// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): makes the link to the WeChat app. WeChat is
// not installed here, so the link says so: registering fails, isWXAppInstalled() is false and no
// request can be sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    /**
     * Ignores appId, which the real factory keeps.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
