package com.welvilin.sdk.newapi.bean;

/**
 * 登录、注册、游客登录的公共返回
 */
public class CommonLoginResponse extends RegisterResponse {
    //注册时间
    private String registerTime;

    public String getRegisterTime() {
        return registerTime;
    }
}
