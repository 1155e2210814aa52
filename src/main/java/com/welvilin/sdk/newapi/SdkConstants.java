package com.welvilin.sdk.newapi;

/**
 * <p>描述：SDK常量类。所有服务器请求的path要加在此文件中<br>
 * </p>
 */
public class SdkConstants {
    /**
     * 个人中心请求主页和提现页地址
     */
    public static final String PERSONAL_INFO_URL = "http://sdk.example";
    /**
     * 数据库版本号
     */
    public static final int DB_VERSION = 1;

    /**
     * SharedPreference文件名
     */
    public static final String SPNAME = "TorviDor";

    /**
     * 历史账号所存储的文件名
     */
    public static final String LOGIN_HISTORY_ONLINE = "login_history_online";//网游的账号SharedPreference文件名
    /**
     * Online and single-player histories are kept in separate files, so the two game kinds never
     * share an account list.
     */
    public static final String LOGIN_HISTORY_SINGLE = "login_history_single";//单机游戏的账号SharedPreference文件名

    /**
     * 订单列表文件名
     */
    public static final String ORDER_LIST_NAME = "orderList";

    /**
     * These names are storage keys. Renaming one leaves data saved under the old name behind.
     */
    public static final String UPDATE_ORDER_LIST_NAME = "updateOrderList";

    /**
     * 在线更新版本文件名
     */
    public static final String UPDATE_PATH = "/update/androidData.json";
    /**
     * Unlike the paths in this class, this is a bare file name with no leading slash.
     */
    public static final String UPDATE_PAY_NAME = "androidPay.html";

    //登录
    public static final String LOGIN_PATH = "/login";
    //注册
    public static final String REGISTER_PATH = "/register";
    //选服登陆服务
    public static final String LOGIN_SERVER_PAHT = "/roleLogin";

    //上传订单
    public static final String UPDATE_ORDER_PATH = "/updateOrder";

    //首次上传设备信息
    public static final String FIRST_ACCESS_PAHT = "/firstAccess";
    //弹窗广告
    public static final String ADVERT_PAHT = "/advert";
    //选择支付方式
    public static final String SELECT_PAY_PATH = "/selectPay";
    //查单
    public static final String QUERY_ORDER_PATH = "/queryOrder";
}
