/*
 * Gson model for WeChat's token exchange reply. It maps access_token and openid onto fields and
 * ignores any other keys in the JSON. parse creates a new Gson on each call.
 */
package com.fenbetor.egodrug.drugstore.weixin.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 微信对 OAuth code 换取的应答（sns/oauth2/access_token）。
 */
public class WeixinTokenInfo {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("openid")
    private String openId;

    public static WeixinTokenInfo parse(String json) {
        return new Gson().fromJson(json, WeixinTokenInfo.class);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
