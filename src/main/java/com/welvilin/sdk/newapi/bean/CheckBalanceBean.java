package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

/**
 * <p>描述：客户端向服务器获取账户余额请求的参数<br>
 * </p>
 */
public class CheckBalanceBean extends BaseBean {

    /**
     * 接入方（CP）传给SDK的用户id
     */
    private String cpUserID;

    /**
     * Identity fields come from BaseBean, so only the CP user id is set per request.
     */
    public String getCpUserID() {
        return cpUserID;
    }

    public void setCpUserID(String cpUserID) {
        this.cpUserID = cpUserID;
    }
}
