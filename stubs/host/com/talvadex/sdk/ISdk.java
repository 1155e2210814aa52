// Stand-in for the host SDK: the interface that the host proxies to the plug-in's SdkDelegate.
package com.talvadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.talvadex.sdk.callback.RequestCallBack;
import com.talvadex.sdk.callback.ThirdLoginCallback;
import com.talvadex.sdk.callback.ThirdPayCallback;

public interface ISdk {
    void initApplication(Application application, String params);

    void submitRoleInfo(Context context, String userInfoJson, String roleInfoJson, int type);

    void thirdPay(String gameOrderInfo, String gameRoleInfo, String gameUserInfo, ThirdPayCallback callback);

    void thirdPlatformLogin(String thirdPlatformUrl, Object thirdLoginBean);

    void thirdPlatformLogin(String thirdPlatformUrl, Object thirdLoginBean, Class<?> responseBeanClass, ThirdLoginCallback callback);

    void thirdPlatformPay(String thirdPlatformPayerUrl, String gameOrderInfo, String gameRoleInfo, String gameUserInfo, Object thirdPayBean);

    void postFormData(String urlSuffix, Object bean, Object callback);

    void postFormData(String urlSuffix, Object bean, Class<?> responseBeanClass, RequestCallBack callback);

    void login(Context activityToken, String requestParams);

    void singleLogin(Context activityToken, String requestParams);

    void singleLoginByCustomEvent(Context activityToken, String requestParams, int loginSuccessEventId, int loginFailedEventId);

    void singleUpdateOrder(String accessKey, String orderInfoJson);

    void logout(Context activityToken, String requestParams);

    void pay(Context activityToken, String orderInfoJson, String roleInfoJson, String userInfoJson);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void exit(Activity activity);
}
