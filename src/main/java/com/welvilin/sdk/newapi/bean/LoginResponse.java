package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseResponse;

/**
 * 登录返回
 */
public class LoginResponse extends BaseResponse {
    //用户ID
    private String userID;
    //登录令牌
    private String token;

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
