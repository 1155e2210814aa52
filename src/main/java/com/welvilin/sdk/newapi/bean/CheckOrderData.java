package com.welvilin.sdk.newapi.bean;

/**
 * <p>描述：查单结果中的单个订单，status为"1"表示已发货<br>
 * </p>
 */
public class CheckOrderData {
    private String orderID;
    private String status;
    private String cpDate;
    private String fee;

    public String getOrderID() {
        return orderID;
    }

    public String getStatus() {
        return status;
    }

    public String getCpDate() {
        return cpDate;
    }

    public String getFee() {
        return fee;
    }
}
