package com.fenbetor.egodrug.drugstore.weixin.bean;

import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.model.UserInfo;

import java.io.Serializable;

/**
 * The shop server's answer to a WeChat sign-in: the session token and the account signed in.
 */
public class WXUserBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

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
