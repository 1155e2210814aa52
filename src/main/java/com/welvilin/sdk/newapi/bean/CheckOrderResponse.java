package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseResponse;

/**
 * <p>描述：服务器返回的查询订单结果<br>
 * </p>
 */
public class CheckOrderResponse extends BaseResponse {

    /**
     * 订单查询结果
     */
    private CheckOrderData[] data;

    /**
     * This returns the array itself, which is null when the response carries no data.
     */
    public CheckOrderData[] getData() {
        return data;
    }

    public void setData(CheckOrderData[] data) {
        this.data = data;
    }
}
