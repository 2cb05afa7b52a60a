/*
 * Serializable holder for the token string returned by login, readable through a single getter.
 */
package com.fenbetor.android.model;

import java.io.Serializable;

/**
 * 登录接口返回的令牌信息
 */
public class UserTokenInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String token;

    public String getToken() {
        return token;
    }
}
