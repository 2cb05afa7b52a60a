package com.fenbetor.egodrug.drugstore.weixin.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * WeChat's answer to the OAuth code exchange (sns/oauth2/access_token).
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
