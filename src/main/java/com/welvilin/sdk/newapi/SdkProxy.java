/*
 * Sets up and routes the calls of a plugin-loaded SDK. initApplication stores the Application,
 * loads configuration through GlobalVariable, refreshes cached web data, records open times and
 * publishes event 0. Most network methods build their URL from GlobalVariable.sdkPluginParams'
 * base URL plus a suffix and do nothing when those params are null, so initApplication has to run
 * first. Results reach callers through their callbacks, posted on RequestUtils.mh, or through
 * EventPublisher ids. Login and pay open RouteActivity as a plugin activity, and the lifecycle
 * hooks restart order updates and manage a network receiver for gameType 1.
 */
package com.welvilin.sdk.newapi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvilin.sdk.newapi.base.BaseResponse;
import com.welvilin.sdk.newapi.bean.CommonLoginResponse;
import com.welvilin.sdk.newapi.bean.GameOrderInfo;
import com.welvilin.sdk.newapi.bean.GameRoleInfo;
import com.welvilin.sdk.newapi.bean.GameUserInfo;
import com.welvilin.sdk.newapi.bean.PayBean;
import com.welvilin.sdk.newapi.bean.SelectPayBean;
import com.welvilin.sdk.newapi.bean.SubmitRoleInfo;
import com.welvilin.sdk.newapi.bean.ThirdLoginBeanObj;
import com.welvilin.sdk.newapi.callback.RequestCommonCallBack;
import com.welvilin.sdk.newapi.floatmenu.TorvidorFloatView;
import com.welvilin.sdk.newapi.floatmenu.TcFloatWebCclient;
import com.welvilin.sdk.newapi.login.LoginFragment;
import com.welvilin.sdk.newapi.single.SingleFunc;
import com.welvilin.sdk.newapi.single.SingleNetworkReceiver;
import com.welvilin.sdk.newapi.task.CheckOrderTask;
import com.welvilin.sdk.newapi.task.ReSendLoginRoleTask;
import com.welvilin.sdk.newapi.task.UpdateOrderTask;
import com.welvilin.sdk.newapi.utils.EncryptUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;
import com.talvadex.dynamicload.internal.DLIntent;
import com.talvadex.dynamicload.internal.DLPluginManager;
import com.talvadex.sdk.ISdk;
import com.talvadex.sdk.callback.RequestCallBack;
import com.talvadex.sdk.callback.ThirdLoginCallback;
import com.talvadex.sdk.callback.ThirdPayCallback;
import com.talvadex.sdk.event.EventPublisher;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkProxy implements ISdk {
    /**
     * Set only by login(). The login methods in this class take a parameter of the same name that
     * shadows this field, so singleLogin does not update it. onDestroy compares against it by
     * identity to find the activity that owns the float view.
     */
    public static Context activityToken;
    /**
     * Kept from initApplication and used as the context for the toast in thirdPay's failure path.
     */
    public static Application sApplication;

    @Override
    public void initApplication(Application application, String params) {
        TorviDorSdkLog.d("SdkProxy init application");
        sApplication = application;
        TorviDorSdkLog.d("SdkProxy invoke init:"+params);
        // Has to come before updateBase64Web, which reads GlobalVariable.sdkPluginParams for its
        // base URL without a null check of its own.
        GlobalVariable.init(application, params);

        updateBase64Web(application);

        // Both times are formatted with RequestUtils.sDateFormat. installTime is written only
        // while empty, so it keeps the first launch's value. lastOpenTime is overwritten on every
        // init.
        Date currentTime = new Date(System.currentTimeMillis());
        String currentTimeStr = RequestUtils.sDateFormat.format(currentTime);
        String installTime = TorvidorSpUtils.getSharedStringData("installTime");
        if( TextUtils.isEmpty(installTime))
        {
            TorviDorSdkLog.d("记录当前安装时间:"+currentTimeStr);
            TorvidorSpUtils.setSharedStringData("installTime",currentTimeStr);
        }
        TorvidorSpUtils.setSharedStringData("lastOpenTime",currentTimeStr);
        TorviDorSdkLog.d("初始化完成了，发布初始化事件");
        // Published once the preferences are written. updateBase64Web only enqueues a request, so
        // listeners can receive event 0 before any web data has been refreshed.
        EventPublisher.instance().publish(0,new Object[]{"初始化成功"});
        // Only acts when the plugin params report gameType 1.
        startUpdateSingleOrder();
    }


    /**
     * The role JSON is parsed twice: the SubmitRoleInfo copy is serialized and nested into
     * roleInfo as a string, with the role id and name copied over.
     */
    public void submitRoleInfo(Context context, String userInfoJson, String roleInfoJson, int type ){
        GameUserInfo loginInfo = RequestUtils.gson.fromJson(userInfoJson,GameUserInfo.class);
        GameRoleInfo roleInfo = RequestUtils.gson.fromJson(roleInfoJson,GameRoleInfo.class);

        SubmitRoleInfo submitRoleInfo = RequestUtils.gson.fromJson(roleInfoJson,SubmitRoleInfo.class);
        submitRoleInfo.setRoleID(roleInfo.getGameRoleID());
        submitRoleInfo.setRoleName(roleInfo.getGameRoleName());
        String submitRoleInfoStr =  RequestUtils.gson.toJson(submitRoleInfo);

        roleInfo.setRoleInfo(submitRoleInfoStr);
        // The user id comes from the separate user JSON's UID. The role JSON is not expected to
        // carry it.
        roleInfo.setUserID(loginInfo.getUID());

        // The type only selects the log line. Any other value logs nothing but still posts the
        // role.
        switch (type)
        {
            case GameRoleInfo.CREATE_ROLE:
                TorviDorSdkLog.d("创建角色："+"roleName:"+roleInfo.getGameRoleName()+" roleServerName:"+roleInfo.getServerName()+" roleServerId:"+roleInfo.getServerID());
                break;
            case GameRoleInfo.LOGIN_SERVER:
                TorviDorSdkLog.d("登录角色："+"roleName:"+roleInfo.getGameRoleName()+" roleServerName:"+roleInfo.getServerName()+" roleServerId:"+roleInfo.getServerID());

                break;
            case GameRoleInfo.ROLE_UPGRADE_LEVEL:
                TorviDorSdkLog.d("角色升级："+"roleName:"+roleInfo.getGameRoleName()+" roleServerName:"+roleInfo.getServerName()+" roleServerId:"+roleInfo.getServerID());

                break;
        }

        // Posts to GlobalVariable.loginServerUrl rather than the base URL plus a suffix.
        RequestUtils.postFormData(GlobalVariable.loginServerUrl, roleInfo, BaseResponse.class, new RequestCommonCallBack<BaseResponse>() {
            @Override
            public void successCallBack(BaseResponse baseResponse) {
                // The result is compared case-insensitively, so "SUCCESS" also counts. Any other
                // result, including null, goes to the else branch.
                if( "success".equalsIgnoreCase(baseResponse.getResult()))
                {
                    TorviDorSdkLog.d("login role success");
                }
                else
                {
                    // A rejected submit and a transport failure are handled the same way: the same
                    // roleInfo is wrapped in a ReSendLoginRoleTask and posted to RequestUtils.mh
                    // 60000 ms, one minute, later.
                    ReSendLoginRoleTask reSendLoginRoleTask = new ReSendLoginRoleTask(roleInfo);
                    RequestUtils.mh.postDelayed(reSendLoginRoleTask, 60000);
                }
            }

            @Override
            public void failedCallBack(String msg) {
                TorviDorSdkLog.d("login role fail");
                ReSendLoginRoleTask reSendLoginRoleTask = new ReSendLoginRoleTask(roleInfo);
                RequestUtils.mh.postDelayed(reSendLoginRoleTask, 60000);
            }
        });
    }


        /**
         * Asks the server's /selectPay endpoint which payment path to use, then calls exactly one
         * of the ThirdPayCallback methods on success. When sdkPluginParams is null nothing is sent
         * and the callback is never called.
         */
        @Override
    public void thirdPay(String gameOrderInfo, String gameRoleInfo, String gameUserInfo,final ThirdPayCallback callback) {

        if( GlobalVariable.sdkPluginParams!=null)
        {

            GameUserInfo loginInfo = RequestUtils.gson.fromJson(gameUserInfo,GameUserInfo.class);
            GameRoleInfo roleInfo = RequestUtils.gson.fromJson(gameRoleInfo,GameRoleInfo.class);
            GameOrderInfo orderInfo = RequestUtils.gson.fromJson(gameOrderInfo,GameOrderInfo.class);


            // The product string joins name and count with "x". For example, goods "Gem" with
            // count 10 becomes "Gemx10". The amount is sent as its String.valueOf text.
            PayBean payBean = new PayBean(loginInfo.getUID(),roleInfo.getServerID(),String.valueOf(orderInfo.getAmount()),orderInfo.getGoodsName()+"x"+orderInfo.getCount(),orderInfo.getCpDate());

            // The raw role JSON string is attached unchanged, not the parsed GameRoleInfo.
            payBean.setRoleInfo(gameRoleInfo);

            String url = GlobalVariable.sdkPluginParams.getBaseUrl()+"/selectPay";
            RequestUtils.postFormData(url, payBean,  SelectPayBean.class, new RequestCommonCallBack<SelectPayBean>() {
                @Override
                public void successCallBack(SelectPayBean result) {
                    // There are three outcomes. A "success" result with thirdPay set and a
                    // non-empty order id calls callback.thirdPay(orderId). A "success" result
                    // without thirdPay calls callback.torvidorPay(). Anything else goes to
                    // failedCallBack.
                    if( "success".equalsIgnoreCase(result.getResult()))
                    {
                        String orderId = result.getPayOrderID();
                        if( result.isThirdPay() )
                        {
                            if( !TextUtils.isEmpty(orderId))
                            {
                                TorviDorSdkLog.d("go third pay");
                                callback.thirdPay(orderId);
                            }
                            else
                            {
                                // Routed into this same request callback's failure handler. That
                                // handler only logs and shows a toast, so the ThirdPayCallback
                                // receives no call for an empty order id.
                                failedCallBack("empty pay order id");
                            }
                        }
                        else
                        {
                            TorviDorSdkLog.d("go torvidor pay");

                            callback.torvidorPay();
                        }
                    }
                    else
                    {
                        failedCallBack(result.getMessage());
                    }

                }

                @Override
                public void failedCallBack(String errorMsg) {
                    TorviDorSdkLog.d("thirdPay "+errorMsg);

                    Toast.makeText(sApplication,"获取订单失败，请重试!",Toast.LENGTH_LONG).show();

                }
            });
        }

    }


    /**
     * Event-based third-party login. The result is not returned to the caller but published: event
     * 1 carries a GameUserInfo JSON on success, and event 2 carries an error message on failure.
     */
    @Override
    public void thirdPlatformLogin(String thirdPlatformUrl , Object thirdLoginBean) {
        if( GlobalVariable.sdkPluginParams!=null)
        {
            ThirdLoginBeanObj thirdLoginBeanObj = new ThirdLoginBeanObj(thirdLoginBean);

            // The suffix is appended as given, with no separator added. For example, "/thirdLogin"
            // yields the base URL followed by "/thirdLogin".
            String url = GlobalVariable.sdkPluginParams.getBaseUrl()+thirdPlatformUrl;
            RequestUtils.postFormData(url,  thirdLoginBeanObj, CommonLoginResponse.class, new RequestCommonCallBack<CommonLoginResponse>() {
                @Override
                public void successCallBack(CommonLoginResponse result) {
                    if( "success".equalsIgnoreCase(result.getResult()))
                    {
                        // Only the token and the UID are filled in. Every other GameUserInfo field
                        // stays at its default in the published JSON.
                        GameUserInfo gameUserInfo = new GameUserInfo();
                        gameUserInfo.setToken(result.getToken());
                        gameUserInfo.setUID(result.getUserID());
                        String resultJson = RequestUtils.gson.toJson(gameUserInfo);
                        EventPublisher.instance().publish(1,new Object[]{resultJson});
                    }
                    else
                    {
                        // A server-side rejection and a transport failure both publish event 2, so
                        // listeners cannot tell them apart except by the message text.
                        EventPublisher.instance().publish(2,new Object[]{result.getMessage()});
                    }
                }

                @Override
                public void failedCallBack(String errorMsg) {
                    EventPublisher.instance().publish(2,new Object[]{errorMsg});
                }
            });
        }
    }

    /**
     * Callback variant of the third-party login. It uses a raw OkHttp Callback so the body can be
     * parsed into the caller's responseBeanClass. Each outcome is posted to RequestUtils.mh, so
     * the ThirdLoginCallback runs on that handler's thread rather than on OkHttp's.
     */
    @Override
    public void thirdPlatformLogin(String thirdPlatformUrl , Object thirdLoginBean, final Class<?> responseBeanClass, final ThirdLoginCallback callback) {
        if( GlobalVariable.sdkPluginParams!=null)
        {
            ThirdLoginBeanObj thirdLoginBeanObj = new ThirdLoginBeanObj(thirdLoginBean);

            final String url = GlobalVariable.sdkPluginParams.getBaseUrl()+thirdPlatformUrl;
            RequestUtils.postFormData(url, thirdLoginBeanObj, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestUtils.mh.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.loginFailed("response failure");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()) {
                        String responseJson = response.body().string();
                        TorviDorSdkLog.d(url+" response received");
                        try {
                            // Success here means an HTTP success status plus parseable JSON. The
                            // body's own result field is not inspected, so a server-side rejection
                            // still reaches loginSuccess as a parsed bean.
                            final Object responseBean = RequestUtils.gson.fromJson(responseJson, responseBeanClass);
                            RequestUtils.mh.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.loginSuccess(responseBean);
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            RequestUtils.mh.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.loginFailed("response exception");
                                }
                            });
                        }

                    } else {
                        // On the unsuccessful path the body is not read, so the response is closed
                        // explicitly before reporting.
                        response.close();
                        RequestUtils.mh.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.loginFailed("response unsuccessful");
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * One-way third-party pay notification. The response is only logged, and no outcome reaches
     * the caller. It differs from thirdPay in also sending the order's TcPayOrderId and the
     * caller's third-party pay bean.
     */
    @Override
    public void thirdPlatformPay(String thirdPlatformPayerUrl , String gameOrderInfo, String gameRoleInfoStr, String gameUserInfoStr, Object thirdPayBean) {

        if( GlobalVariable.sdkPluginParams!=null)
        {

            GameUserInfo loginInfo = RequestUtils.gson.fromJson(gameUserInfoStr,GameUserInfo.class);
            GameRoleInfo roleInfo = RequestUtils.gson.fromJson(gameRoleInfoStr,GameRoleInfo.class);
            GameOrderInfo orderInfo = RequestUtils.gson.fromJson(gameOrderInfo,GameOrderInfo.class);


            PayBean payBean = new PayBean(loginInfo.getUID(),roleInfo.getServerID(),String.valueOf(orderInfo.getAmount()),orderInfo.getGoodsName()+"x"+orderInfo.getCount(),orderInfo.getCpDate());
            payBean.setPayOrderID(orderInfo.getTcPayOrderId());
            payBean.setRoleInfo(gameRoleInfoStr);
            payBean.setThirdPay(thirdPayBean);

            String url = GlobalVariable.sdkPluginParams.getBaseUrl()+thirdPlatformPayerUrl;

            RequestUtils.postFormData(url, payBean, new Callback()
            {

                @Override
                public void onFailure(Call call, IOException e) {
                    TorviDorSdkLog.d("response failure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check, so error bodies are consumed as
                    // well, although only a successful body is logged.
                    String responseJson = response.body().string();
                    if(response.isSuccessful())
                    {
                        TorviDorSdkLog.d(responseJson);
                    }
                    else
                    {
                        TorviDorSdkLog.d("response unsuccessful");
                    }
                }
            });


        }

    }

    /**
     * Passthrough for callers that bring their own OkHttp Callback. If the object is not a
     * Callback, or the params are null, the request is silently dropped and the callback is never
     * invoked.
     */
    @Override
    public void postFormData(String urlSuffix, Object bean, Object callback) {

        if( callback instanceof  Callback)
        {
            if( GlobalVariable.sdkPluginParams!=null)
            {

                Callback requestCallBack = (Callback)callback;


                String url = GlobalVariable.sdkPluginParams.getBaseUrl()+urlSuffix;

                RequestUtils.postFormData(url, bean, requestCallBack);
            }
        }
    }


    /**
     * Typed request helper. It posts the bean to the base URL plus the suffix, parses a successful
     * body into responseBeanClass, and reports to the RequestCallBack with one of three failure
     * strings: "response failure" for transport errors, "response exception" for parse errors, and
     * "response unsuccessful" for a non-success status.
     */
    @Override
    public void postFormData(String urlSuffix, Object bean, final Class<?> responseBeanClass, final RequestCallBack callback) {

        if( GlobalVariable.sdkPluginParams!=null)
        {

            final String url = GlobalVariable.sdkPluginParams.getBaseUrl()+urlSuffix;

            RequestUtils.postFormData(url, bean, new Callback()
            {

                @Override
                public void onFailure(Call call, IOException e) {
                    RequestUtils.mh.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failedCallBack("response failure");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read and logged before the status check, so the text of error
                    // responses also appears in the log.
                    final String responseJson = response.body().string();
                    TorviDorSdkLog.d(url+" response:"+responseJson);
                    // Like the failure path, every outcome reaches the callback on the main thread.
                    if(response.isSuccessful()) {
                        try {
                            final Object responseBean = RequestUtils.gson.fromJson(responseJson,responseBeanClass);
                            RequestUtils.mh.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.successCallBack(responseBean);
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            RequestUtils.mh.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failedCallBack("response exception");
                                }
                            });
                        }

                    } else {
                        RequestUtils.mh.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.failedCallBack("response unsuccessful");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Records the login context in the static activityToken, which onDestroy later uses, then
     * opens RouteActivity for the login business. Unlike the other request methods, this runs even
     * when sdkPluginParams is null.
     */
    @Override
    public void login(Context activityToken,String requestParams) {
        SdkProxy.activityToken = activityToken;
        DLIntent intent = new DLIntent(
                "com.welvilin.sdk.newapi",
                "com.welvilin.sdk.newapi.RouteActivity");
        // Pay uses BUSINESS_PAY with the three JSON extras and the same request code 1.
        intent.putExtra("business",RouteActivity.BUSINESS_LOGIN);
        DLPluginManager.getInstance(activityToken).startPluginActivityForResult(activityToken, intent, 1);
    }


    /**
     * Standalone login that reports through the fixed event ids 1 and 2. Below API 23, or when
     * both storage permissions are already granted, it calls SingleFunc directly. Otherwise it
     * opens PermissionRequestActivity first.
     */
    @Override
    public void singleLogin(Context activityToken,String requestParams) {

        if( GlobalVariable.sdkPluginParams!=null) {
            TorviDorSdkLog.d("开始检查权限");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // API level 小于 23(Android 6.0) 时不检查权限
            {
                TorviDorSdkLog.d("系统版本小于6.0，不检查权限");

                SingleFunc.singleLogin(activityToken, 1, 2);

            } else {
                //判断权限是否已经授予，如果已经授予则直接登录
                if (activityToken.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && activityToken.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    SingleFunc.singleLogin(activityToken, 1, 2);

                } else {
                    DLIntent intent = new DLIntent(
                            "com.welvilin.sdk.newapi",
                            "com.welvilin.sdk.newapi.PermissionRequestActivity");
                    // The permission activity receives the same permission list, scene 1, and the
                    // same success and failure event ids that the direct path would pass to
                    // SingleFunc.
                    intent.putExtra("permissions", LoginFragment.requestPermissions);
                    intent.putExtra("scene", 1);
                    intent.putExtra("loginSuccessEventId", 1);
                    intent.putExtra("loginFailedEventId", 2);

                    DLPluginManager.getInstance(activityToken)
                            .startPluginActivity(activityToken, intent);
                }
            }
        }
    }
    /**
     * Same flow as singleLogin, but the caller chooses the event ids that SingleFunc or the
     * permission activity will use.
     */
    @Override
    public void singleLoginByCustomEvent(Context activityToken,String requestParams,int loginSuccessEventId,int loginFailedEventId) {

        if( GlobalVariable.sdkPluginParams!=null) {
            TorviDorSdkLog.d("开始检查权限");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // API level 小于 23(Android 6.0) 时不检查权限
            {
                TorviDorSdkLog.d("系统版本小于6.0，不检查权限");

                SingleFunc.singleLogin(activityToken, loginSuccessEventId, loginFailedEventId);
            } else {

                //判断权限是否已经授予，如果已经授予则直接登录
                if (activityToken.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && activityToken.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    SingleFunc.singleLogin(activityToken, loginSuccessEventId, loginFailedEventId);
                } else {
                    DLIntent intent = new DLIntent(
                            "com.welvilin.sdk.newapi",
                            "com.welvilin.sdk.newapi.PermissionRequestActivity");
                    intent.putExtra("permissions", LoginFragment.requestPermissions);
                    intent.putExtra("scene", 1);
                    intent.putExtra("loginSuccessEventId", loginSuccessEventId);
                    intent.putExtra("loginFailedEventId", loginFailedEventId);
                    DLPluginManager.getInstance(activityToken)
                            .startPluginActivity(activityToken, intent);
                }
            }
        }
    }

    @Override
    public void singleUpdateOrder(String accessKey,String orderInfoJson)
    {
        TorviDorSdkLog.d("开始更新单机订单");

        // The order JSON is queued before startUpdate, so the update run that starts here can
        // include it.
        UpdateOrderTask.getInstance().addOrder(orderInfoJson);
        UpdateOrderTask.getInstance().startUpdate();
    }

    @Override
    public void logout(Context activityToken,final String requestParams) {
        // requestParams is ignored, and this delegates to the static logout.
        logout(activityToken);
    }

    @Override
    public void pay(Context activityToken,String orderInfoJson,String roleInfoJson, String userInfoJson) {
        DLIntent intent = new DLIntent(
                "com.welvilin.sdk.newapi",
                "com.welvilin.sdk.newapi.RouteActivity");
        intent.putExtra("business",RouteActivity.BUSINESS_PAY);
        intent.putExtra("orderInfoJson",orderInfoJson);
        intent.putExtra("roleInfoJson",roleInfoJson);
        intent.putExtra("userInfoJson",userInfoJson);
        DLPluginManager.getInstance(activityToken).startPluginActivityForResult(activityToken, intent, 1);
    }

    /**
     * Logout sends message what=1 to the float view's handler, if one exists, clears RequestUtils
     * state, and then publishes event 3. Because sendMessage queues the message, the float view
     * handles it after this method returns.
     */
    public static void logout(Context activityToken) {
        TorviDorSdkLog.d("SdkProxy invoke logout");
        Message message = Message.obtain();
        message.what = 1;
        // 通知悬浮窗处理注销
        if (TorvidorFloatView.mHandler != null)
            TorvidorFloatView.mHandler.sendMessage(message);
        RequestUtils.clean();

        EventPublisher.instance().publish(3,new Object[]{"logout"});
    }

    @Override
    public void onCreate(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke onResume");
        // Each resume restarts the single-game order updates and tries to register the network
        // receiver. onPause undoes the registration, so the two stay paired through
        // SingleNetworkReceiver.isRegistered.
        startUpdateSingleOrder();
        registerNetworkReceiver(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke onPause");
        unRegisterNetworkReceiver(activity);
    }

    @Override
    public void onStop(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke onDestroy");
        // 悬浮图标和浮动菜单挂在登录时的游戏界面上，界面销毁时一并移除
        if (activity == activityToken && TorvidorFloatView.mHandler != null) {
            // handleMessage is called directly, so the what=1 teardown runs synchronously before
            // onDestroy returns, unlike logout's queued sendMessage. The identity check means only
            // the activity recorded by login() triggers it.
            TorvidorFloatView.mHandler.handleMessage(Message.obtain(null, 1));
        }
    }

    @Override
    public void onNewIntent(Activity activity,Intent intent) {
        TorviDorSdkLog.d("SdkProxy invoke onCreate");
    }


    @Override
    public void onActivityResult(Activity activity,
                                 int requestCode, int resultCode, Intent data) {
        TorviDorSdkLog.d("SdkProxy invoke onActivityResult");
        // Only FILECHOOSER_RESULTCODE is handled, and only while a WebView upload callback is
        // pending. A cleared isInSelectImage returns early and leaves the pending callback in
        // place. A null result (the picker was cancelled) answers the pending callback with null.
        if (requestCode == TcFloatWebCclient.FILECHOOSER_RESULTCODE && ((TcFloatWebCclient.mUploadMessage != null) || (TcFloatWebCclient.sUploadMessageAboveL != null))) {
            if (!TcFloatWebCclient.isInSelectImage) {
                return;
            }

            try {
                // The single Uri is worked out up front but only used by the pre-Lollipop
                // callback. The above-L path re-reads the whole intent so that it can return
                // several Uris.
                Uri result = data == null ? null : data.getData();
                if (TcFloatWebCclient.sUploadMessageAboveL != null) {
                    TorviDorSdkLog.d("sUploadMessageAboveL");

                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (TcFloatWebCclient.mUploadMessage != null) {
                    TcFloatWebCclient.mUploadMessage.onReceiveValue(result);
                    TorviDorSdkLog.d("mUploadMessage");
                    TcFloatWebCclient.mUploadMessage = null;
                }
                // The flag is cleared on both the normal and the exception path, so a failed
                // delivery does not block the next file chooser result.
                TcFloatWebCclient.isInSelectImage = false;
            }catch (Exception e)
            {
                TcFloatWebCclient.isInSelectImage = false;
            }

        }
    }
    /**
     * Builds the Uri array for a Lollipop-style file chooser callback. resultCode is not
     * consulted. With no intent, null is delivered. Clip data gives one Uri per item, but a
     * non-null data string then replaces the array. For example, three clip items plus a data
     * string deliver a one-element array. The callback is cleared afterwards so it is answered
     * only once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != TcFloatWebCclient.FILECHOOSER_RESULTCODE
                || TcFloatWebCclient.sUploadMessageAboveL == null)
        {
            return;
        }

        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        TcFloatWebCclient.sUploadMessageAboveL.onReceiveValue(results);
        TcFloatWebCclient.sUploadMessageAboveL = null;
    }
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        TorviDorSdkLog.d("SdkProxy invoke onConfigurationChanged");

    }

    @Override
    public void exit(Activity activity) {
        TorviDorSdkLog.d("SdkProxy invoke exit");
    }

    /**
     * Registers only for platform "torvidor" with gameType 1. isRegistered blocks a second
     * registration of the same receiver. Exceptions are logged, not rethrown.
     */
    private static void registerNetworkReceiver(Context activity){

        if( GlobalVariable.sdkPluginParams!=null) {
            try {
                String platformName = GlobalVariable.sdkPluginParams.getPlatformName();
                int gameType = GlobalVariable.sdkPluginParams.getGameType();

                if(SingleNetworkReceiver.isRegistered == false && "torvidor".equals(platformName) && gameType == 1) {

                    TorviDorSdkLog.d("register network receiver");
                    // Listens for the connectivity change and both Wi-Fi state broadcasts with one
                    // shared receiver, GlobalVariable.receiver.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                    filter.addAction("android.net.wifi.STATE_CHANGE");
                    activity.registerReceiver(GlobalVariable.receiver, filter);
                    // The flag is set only after registerReceiver returns. If registration throws,
                    // it stays false and the next onResume tries again.
                    SingleNetworkReceiver.isRegistered = true;
                }
            }catch (Exception e) {
                e.printStackTrace();
                TorviDorSdkLog.d("register network receiver exception");
            }
        }
    }

    /**
     * Stops any running CheckOrderTask check on every pause, whatever the platform or gameType. It
     * then unregisters the receiver only under the same platform and gameType conditions used for
     * registering, and only while the flag says it is registered.
     */
    private static void unRegisterNetworkReceiver(Context activity){

        if( GlobalVariable.sdkPluginParams!=null) {
            try {
                String platformName = GlobalVariable.sdkPluginParams.getPlatformName();
                int gameType = GlobalVariable.sdkPluginParams.getGameType();

                CheckOrderTask task = CheckOrderTask.getInstance();
                if(task.isInChecking()) {
                    task.stopCheck();
                }

                if(SingleNetworkReceiver.isRegistered == true && "torvidor".equals(platformName) && gameType == 1) {
                    TorviDorSdkLog.d("unregister network receiver");
                    activity.unregisterReceiver(GlobalVariable.receiver);
                    // Clearing the flag lets the next onResume register again.
                    SingleNetworkReceiver.isRegistered = false;
                }
            }catch (Exception e) {
                e.printStackTrace();
                TorviDorSdkLog.d("unregister network receiver exception");
            }
        }
    }

    /**
     * For gameType 1, the order-update task is stopped and then started, so each call from
     * initApplication or onResume restarts it.
     */
    private static void startUpdateSingleOrder(){
        if( GlobalVariable.sdkPluginParams!=null) {
            int gameType = GlobalVariable.sdkPluginParams.getGameType();

            if(gameType == 1) {
                TorviDorSdkLog.d("游戏类型为单机，开始更新订单");
                UpdateOrderTask.getInstance().stopUpdate();
                UpdateOrderTask.getInstance().startUpdate();
            }
        }
    }


    /**
     * Downloaded data is stored under the entry name only when its MD5 matches the manifest value.
     * An empty hash never matches, and on a mismatch the previously stored value is kept.
     */
    private static void storeWebData(String name, String md5, String data)
    {
        String dataMD5 = EncryptUtils.md5(data);
        if( !TextUtils.isEmpty(dataMD5) && dataMD5.equals(md5) )
        {
            TorvidorSpUtils.setSharedStringData(name,data);
        }
        else
        {
            TorviDorSdkLog.d(name+" update fail");
        }
    }

    /**
     * Fetches the manifest at /update/androidData.json, whose "Content" array holds entries with
     * name, md5 and url. For each entry it compares the MD5 of the locally cached string, stored
     * under the name key, with the manifest md5. It downloads base + "/" + url when the cache is
     * empty or the hashes differ. Each download is asynchronous and independent, and storeWebData
     * verifies it again before saving.
     */
    public static void updateBase64Web(Context context)
    {
        TorviDorSdkLog.d("start update web base64");

        String url = GlobalVariable.sdkPluginParams.getBaseUrl()+"/update/androidData.json";
        TorviDorSdkLog.d(url);

        RequestUtils.get(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                TorviDorSdkLog.d("update web fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String rsp = response.body().string();
                TorviDorSdkLog.d(rsp);
                try {
                    JSONObject jsonObject = new JSONObject(rsp);

                    // This lookup only feeds the log line. getJSONArray below throws if "Content"
                    // is not an array, and the catch then ends the whole update.
                    Object content = jsonObject.get("Content");
                    TorviDorSdkLog.d("content: "+content.toString());

                    JSONArray contentArray = jsonObject.getJSONArray("Content");

                    TorviDorSdkLog.d(contentArray.length()+"");

                    for(int i=0;i<contentArray.length();i++)
                    {
                        // A non-object element throws here. Downloads already started for earlier
                        // entries still run, but later entries are skipped.
                        JSONObject jsonobject = (JSONObject)contentArray.get(i);
                        final String name = jsonobject.getString("name");
                        final String md5 = jsonobject.getString("md5");
                        String url = jsonobject.getString("url");


                        final String tempbase64 = TorvidorSpUtils.getSharedStringData(name);
                        // A "/" is always inserted. For example, an entry url "web/page.dat" is
                        // fetched from the base URL followed by "/web/page.dat".
                        String tempUrl = GlobalVariable.sdkPluginParams.getBaseUrl()+"/"+url;


                        if( TextUtils.isEmpty(tempbase64))
                        {
                            TorviDorSdkLog.d(name+" need to update");

                            RequestUtils.get(tempUrl, new Callback() {

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    TorviDorSdkLog.d(name+" update fail");
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The HTTP status is not checked here. An error body simply
                                    // fails the MD5 comparison in storeWebData and is not stored.
                                    storeWebData(name, md5, response.body().string());
                                }
                            });
                        }
                        else
                        {
                            String localMD5 = EncryptUtils.md5(tempbase64);
                            TorviDorSdkLog.d("local md5 "+localMD5);
                            // A cached value whose MD5 already matches the manifest is left alone,
                            // and no request is made for that entry.
                            if( !TextUtils.isEmpty(localMD5) && localMD5.equals(md5) )
                            {
                                TorviDorSdkLog.d(name+" no need to update");
                            }
                            else
                            {
                                TorviDorSdkLog.d(name+" need to update");
                                RequestUtils.get(tempUrl, new Callback() {

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        TorviDorSdkLog.d(name+" update fail");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        storeWebData(name, md5, response.body().string());
                                    }
                                });
                            }
                        }

                    }
                }
                catch (Exception e)
                {
                    TorviDorSdkLog.d("update web excetion "+e.getMessage());
                }

            }
        });
    }
}
