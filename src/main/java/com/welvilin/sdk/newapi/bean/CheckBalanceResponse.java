package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseResponse;

/**
 * <p>描述：服务器返回的账户余额等信息<br>
 * </p>
 */
public class CheckBalanceResponse extends BaseResponse {

    /**
     * 最后一次充值时间
     */
    private String lastPayTime;

    /**
     * 总消费金额
     */
    private int payAmount;

    public String getLastPayTime() {
        return lastPayTime;
    }

    public void setLastPayTime(String lastPayTime) {
        this.lastPayTime = lastPayTime;
    }

    /**
     * This is a primitive int, so a response without this field leaves it at 0.
     */
    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }
}
