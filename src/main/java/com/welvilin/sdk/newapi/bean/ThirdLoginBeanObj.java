/*
 * Has the same shape as ThirdLoginBeanJson but holds the third-party login data as an untyped
 * Object, so readers must know its actual type.
 */
package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

public class ThirdLoginBeanObj extends BaseBean {
    private Object thirdLogin;

    public Object getThirdLogin() {
        return thirdLogin;
    }

    public void setThirdLogin(Object thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public ThirdLoginBeanObj(Object thirdLogin) {
        this.thirdLogin = thirdLogin;
    }
}
