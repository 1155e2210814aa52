package com.welvilin.sdk.newapi.base;

import java.io.Serializable;

/**
 * <p>描述：服务器返回的基类，result为success时表示成功，message为提示信息
 * </p>
 */
public class BaseResponse implements Serializable {
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
