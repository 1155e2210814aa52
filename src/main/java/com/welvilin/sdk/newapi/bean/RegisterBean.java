package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

/**
 * 注册请求，账号为空时由服务器下发游客账号
 */
public class RegisterBean extends BaseBean {
    private String account;
    private String password;

    public RegisterBean(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
