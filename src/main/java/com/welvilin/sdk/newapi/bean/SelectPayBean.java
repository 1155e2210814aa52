/*
 * A response that tells whether a payment goes through a third party and carries its order ID.
 * Here thirdPay is a boolean that defaults to false, whereas in PayBean it is an Object.
 */
package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseResponse;

public class SelectPayBean extends BaseResponse {
    private boolean thirdPay;
    private String payOrderID;

    public boolean isThirdPay() {
        return thirdPay;
    }

    public void setThirdPay(boolean thirdPay) {
        this.thirdPay = thirdPay;
    }

    public String getPayOrderID() {
        return payOrderID;
    }

    public void setPayOrderID(String payOrderID) {
        this.payOrderID = payOrderID;
    }
}
