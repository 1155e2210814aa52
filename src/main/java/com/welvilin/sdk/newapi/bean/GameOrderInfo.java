package com.welvilin.sdk.newapi.bean;

import java.io.Serializable;

/**
 * 游戏订单信息
 */
public class GameOrderInfo implements Serializable {
    //商品名称
    private String goodsName;
    //商品数量
    private int count;
    //支付金额
    private String amount;
    //对接方发送该订单时间
    private String cpDate;
    //平台订单号
    private String tcPayOrderId;

    public String getGoodsName() {
        return goodsName;
    }

    public int getCount() {
        return count;
    }

    public String getAmount() {
        return amount;
    }

    public String getCpDate() {
        return cpDate;
    }

    public String getTcPayOrderId() {
        return tcPayOrderId;
    }
}
