package com.fenbetor.egodrug.drugstore.model;

/**
 * A staff account that can be set to receive the shop's chats.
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
