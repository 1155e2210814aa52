/*
 * Wraps third-party login data as a string in a BaseBean. The only constructor takes the value at
 * creation, and the setter can replace it later.
 */
package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

public class ThirdLoginBeanJson extends BaseBean {
    private String thirdLogin;

    public String getThirdLogin() {
        return thirdLogin;
    }

    public void setThirdLogin(String thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public ThirdLoginBeanJson(String thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

}
