package com.welvilin.sdk.newapi.callback;

public interface RequestCommonCallBack<T> {
    /**
     * 请求成功的回调
     * @param t
     */
    void successCallBack(T t);

    /**
     * 失败的回调
     * @param errorMsg
     */
    void failedCallBack(String errorMsg);
}
