package com.welvilin.sdk.newapi.bean;

import java.io.Serializable;

/**
 * 游戏用户信息，登录成功后以JSON形式发给游戏
 */
public class GameUserInfo implements Serializable {
    private String UID;
    private String token;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
