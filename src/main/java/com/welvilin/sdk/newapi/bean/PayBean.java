/*
 * Carries one payment request. User, server, amount, game extension data and the sender's order
 * time come in through the constructor, and the base URL is copied at construction from the shared
 * GlobalVariable.sdkPluginParams. The order ID, third-party pay object and role string are filled
 * later through setters. Amount and time are strings, so no numeric or date checks happen here.
 */
package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.base.BaseBean;

/**
 * 支付请求
 */
public class PayBean extends BaseBean {
    /**
     * Typed as Object, so any payment-provider value can be attached; whatever reads it has to
     * know its actual type.
     */
    private Object thirdPay;
    private String userID;
    private String serverID;
    private String payOrderID;
    private String baseUrl;
    /**
     * 支付金额
     */
    private String fee;
    /**
     * 游戏扩展字段
     */
    private String payInfo;
    /**
     * 对接方发送该订单时间
     */
    private String cpDate;
    private String roleInfo;

    public Object getThirdPay() {
        return thirdPay;
    }

    public void setThirdPay(Object thirdPay) {
        this.thirdPay = thirdPay;
    }

    public String getPayOrderID() {
        return payOrderID;
    }

    public void setPayOrderID(String payOrderID) {
        this.payOrderID = payOrderID;
    }

    /**
     * GlobalVariable.sdkPluginParams must be set before construction, since the base URL is read
     * from it here. A later change to that shared object does not update this copy; only
     * setBaseUrl does.
     */
    public PayBean(String userId, String serverId, String fee, String payInfo, String cpDate) {
        this.userID = userId;
        this.serverID = serverId;
        this.fee = fee;
        this.payInfo = payInfo;
        this.cpDate = cpDate;
        this.baseUrl = GlobalVariable.sdkPluginParams.getBaseUrl();
    }

    public String getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(String roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getCpDate() {
        return cpDate;
    }

    public void setCpDate(String cpDate) {
        this.cpDate = cpDate;
    }
}
