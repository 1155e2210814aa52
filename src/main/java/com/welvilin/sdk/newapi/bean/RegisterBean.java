package com.welvilin.sdk.newapi.bean;

/**
 * 注册请求，字段与登录请求相同；账号为空时由服务器下发游客账号
 */
public class RegisterBean extends LoginBean {

    public RegisterBean(String account, String password) {
        super(account, password);
    }
}
