/*
 * Signs the player in without user input: with no stored account it registers a guest account with
 * a random six-character password, otherwise it logs in with the first stored account. Both paths
 * post a form to the chosen URL and share one callback. On success the callback saves the account,
 * publishes the UID and token as JSON under the caller's success event id, and starts order
 * checking unless a check is already running. Any failure publishes a message under the failure
 * event id.
 */
package com.welvilin.sdk.newapi.single;

import android.content.Context;
import android.text.TextUtils;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.SdkProxy;
import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.bean.CommonLoginResponse;
import com.welvilin.sdk.newapi.bean.GameUserInfo;
import com.welvilin.sdk.newapi.bean.LoginBean;
import com.welvilin.sdk.newapi.bean.RegisterBean;
import com.welvilin.sdk.newapi.callback.RequestCommonCallBack;
import com.welvilin.sdk.newapi.data.AccountManager;
import com.welvilin.sdk.newapi.task.CheckOrderTask;
import com.welvilin.sdk.newapi.utils.EncryptUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.talvadex.sdk.event.EventPublisher;

import java.util.List;

public class SingleFunc {
    public static void singleLogin(Context context, final int loginSuccessEventId, final int loginFailedEventId) {
        List<AccountInfo> accountInfos = AccountManager.getInstance(SdkProxy.sApplication).getAccountList();
        final AccountInfo accountInfo;
        String url = GlobalVariable.loginUrl;
        Object o = null;
        if (accountInfos == null || accountInfos.isEmpty()) {
            // 尝试注册
            accountInfo = new AccountInfo();
            // The guest flag is set before the request so the account saved after a successful
            // registration is marked as a guest.
            accountInfo.setIsGuest(1);
            // The password exists only locally and stays on accountInfo, because the register
            // request sends an empty account and the response supplies the account name but not
            // the password.
            String password = EncryptUtils.getStringRandom(6);
            accountInfo.setPassword(password);
            // 注册登录之后，手机的账号由服务器进行下发，游戏无法获取到
            o = new RegisterBean("", password);
            url = GlobalVariable.registerUrl;
        } else {
            // 使用本地保存的账号与密码进行登录
            accountInfo = accountInfos.get(0);
            o = new LoginBean(accountInfo.getAccount(), accountInfo.getPassword());
            url = GlobalVariable.loginUrl;
        }
        goLogin(context, url, o, accountInfo, loginSuccessEventId, loginFailedEventId);
    }

    private static void goLogin(Context context, final String url, Object o,
                                final AccountInfo accountInfo, final int loginSuccessEventId, final int loginFailedEventId) {
        Class<CommonLoginResponse> clazz = CommonLoginResponse.class;
        RequestUtils.postFormData(url, o, clazz,
                new RequestCommonCallBack<CommonLoginResponse>() {
                    @Override
                    public void successCallBack(final CommonLoginResponse commonLoginResponse) {
                        // A null or any non-"success" result, compared case-insensitively, goes to
                        // the failure event with the server's message.
                        if ("success".equalsIgnoreCase(commonLoginResponse.getResult())) {
                            // 登录成功，更新AccountInfo的账号
                            final String account = commonLoginResponse.getAccount();
                            // An empty account in the response leaves the existing one unchanged,
                            // which keeps the stored name on the login path.
                            if (!TextUtils.isEmpty(account))
                                accountInfo.setAccount(account);
                            AccountManager.getInstance(SdkProxy.sApplication).updateAccount(accountInfo);
                            GameUserInfo gameUserInfo = new GameUserInfo();
                            gameUserInfo.setUID(commonLoginResponse.getUserID());
                            gameUserInfo.setToken(commonLoginResponse.getToken());
                            // The game receives only the UID and token serialized by the shared
                            // Gson instance.
                            String accountJson = RequestUtils.gson.toJson(gameUserInfo);
                            // 通知游戏登录成功
                            TorviDorSdkLog.d("返回json, uid:" + commonLoginResponse.getUserID());
                            EventPublisher.instance().publish(loginSuccessEventId, new Object[]{accountJson});
                            TorviDorSdkLog.d("自动登录成功");

                            CheckOrderTask task = CheckOrderTask.getInstance();
                            TorviDorSdkLog.d("登录完成，开始查单");
                            // This check keeps a second order check from starting while one is
                            // running.
                            if (!task.isInChecking()){
                                task.startCheck();
                            }

                        } else {
                            EventPublisher.instance().publish(loginFailedEventId, new Object[]{commonLoginResponse.getMessage()});
                        }
                    }

                    @Override
                    public void failedCallBack(String msg) {
                        // Transport failures reach the same event id as rejected logins, so the
                        // listener gets a single string either way.
                        EventPublisher.instance().publish(loginFailedEventId, new Object[]{msg});
                    }
                });
    }
}
