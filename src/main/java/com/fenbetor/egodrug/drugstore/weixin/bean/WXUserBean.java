/*
 * Response bean from the store server: it adds a nested data object to BaseBean's fields, holding
 * the session token and the logged-in UserInfo.
 */
package com.fenbetor.egodrug.drugstore.weixin.bean;

import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.model.UserInfo;

import java.io.Serializable;

/**
 * 门店服务器对微信登录的应答：会话 token 及登录的账号。
 */
public class WXUserBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Serializable with its own serialVersionUID, so it can be serialised along with the enclosing
     * bean.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        private String token;
        private UserInfo user;

        public String getToken() {
            return token;
        }

        public UserInfo getUser() {
            return user;
        }
    }
}
