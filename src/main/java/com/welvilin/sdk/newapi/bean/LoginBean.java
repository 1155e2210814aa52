package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

/**
 * 登录请求
 */
public class LoginBean extends BaseBean {
    private String account;
    private String password;

    public LoginBean(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
