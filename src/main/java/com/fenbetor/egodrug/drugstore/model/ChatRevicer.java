/*
 * Read-only holder of a staff account: a numeric id, a login name, a nickname and a role name. The
 * class has getters only and no setters.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 可设为接收门店会话的店员账号。
 */
public class ChatRevicer {
    private long userid;
    private String username;
    private String nickname;
    private String userTypeName;

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserTypeName() {
        return userTypeName;
    }
}
