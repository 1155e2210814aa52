package com.welvilin.sdk.newapi.login;

import com.welvilin.sdk.newapi.base.BasePresenter;
import com.welvilin.sdk.newapi.base.BaseView;
import com.welvilin.sdk.newapi.bean.AccountInfo;

import java.util.List;

/**
 * <p>描述：登录页面的View和Presenter约定<br>
 * 业务：1登录，2注册，3游客登录
 * </p>
 */
public interface LoginContract {

    interface LoginView extends BaseView<LoginPresenter> {
        String getAccount();

        String getPassword();

        int getCurrentBusiness();

        void changeBusiness(int business);

        void acceptAccountInfoList(List<AccountInfo> accountInfoList);

        void showLoading(String tip);

        void showFailedMsg(String msg);

        void showSuccessMsg(String msg);
    }

    interface LoginPresenter extends BasePresenter<LoginView> {
        void login();

        void register();

        void guestLogin();

        void cancelLogin();
    }
}
