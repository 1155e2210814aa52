/*
 * Extends the LoginResponse fields with an account string that this class exposes only through a
 * getter.
 */
package com.welvilin.sdk.newapi.bean;

/**
 * 注册返回
 */
public class RegisterResponse extends LoginResponse {
    //账号
    private String account;

    public String getAccount() {
        return account;
    }
}
