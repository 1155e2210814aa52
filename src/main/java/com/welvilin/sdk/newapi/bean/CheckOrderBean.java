package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

/**
 * <p>描述：客户端向服务器查询订单请求的参数<br>
 * </p>
 */
public class CheckOrderBean extends BaseBean {

    /**
     * 订单号
     */
    private String payOrder;

    /**
     * serverID and userID have no accessors. Only payOrder can be set through this class.
     */
    private String serverID;

    private String userID;

    public String getPayOrder() {
        return payOrder;
    }

    public void setPayOrder(String payOrder) {
        this.payOrder = payOrder;
    }

}
