package com.welvilin.sdk.newapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.data.AccountManager;
import com.welvilin.sdk.newapi.login.LoginFragment;
import com.welvilin.sdk.newapi.login.LoginPresenter;
import com.welvilin.sdk.newapi.pay.TcH5WebFragment;
import com.welvilin.sdk.newapi.task.CheckOrderTask;
import com.welvilin.sdk.newapi.task.YsdkCheckOrderTask;
import com.welvilin.sdk.newapi.utils.ActivityUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.talvadex.dynamicload.DLBasePluginFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>描述：插件中的路由Activity，根据传入的business参数加载登录或支付页面
 * </p>
 */
public class RouteActivity extends DLBasePluginFragmentActivity implements LoginFragment.OnFragmentInteractionListener {

    /**
     * 权限相关
     */
    public static final int RW_EXTERNAL_STORAGE_CODE = 0;

    /**
     * 要实现的具体业务：登陆、支付
     * {@link #current_business}
     */
    public static final int BUSINESS_LOGIN = 0;
    /**
     * Any "business" value other than these two adds no fragment, so the content container stays
     * empty.
     */
    public static final int BUSINESS_PAY = 1;

    /**
     * Defaults to login, the same fallback used when the intent has no "business" extra. Back-key
     * and permission handling branch on it.
     */
    public int current_business = BUSINESS_LOGIN;

    private Fragment mFragment;

    private Handler mh = new MH(this);

    /**
     * Static handler holding only a weak reference, so a pending order-check message does not keep
     * a closed activity alive. Message 0 closes the page.
     */
    static class MH extends Handler {
        WeakReference<Activity> weakReference;

        public MH(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This is null once the activity has been collected, and then the message is dropped.
            Activity activity = weakReference.get();
            switch (msg.what) {
                // 查单任务通知关闭页面
                case 0:
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_proxy_activity);

        //游戏为横屏时，设置为横屏
        if (GlobalVariable.sdkPluginParams != null && GlobalVariable.sdkPluginParams.isLandscape()) {
            TorviDorSdkLog.d("游戏为横屏，设置为横屏方向");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TorviDorSdkLog.d("RouteActivity onCreate");
        Intent intent = getIntent();
        current_business = intent.getIntExtra("business", BUSINESS_LOGIN);

        switch (current_business) {
            case BUSINESS_LOGIN:
                // The login page cannot be dismissed by touching outside it. Together with the
                // back-key interception below, the user cannot leave login without finishing it.
                that.setFinishOnTouchOutside(false);
                TorviDorSdkLog.d("RouteActivity login business");
                mFragment = new LoginFragment();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mFragment, R.id.tc_proxy_activity_flyt_content);
                break;
            case BUSINESS_PAY:
                TorviDorSdkLog.d("RouteActivity pay business");
                // The three JSON strings go to the web fragment unparsed. A missing extra arrives
                // as null.
                String orderInfoJson = intent.getStringExtra("orderInfoJson");
                String roleInfoJson = intent.getStringExtra("roleInfoJson");
                String userInfoJson = intent.getStringExtra("userInfoJson");
                mFragment = TcH5WebFragment.newInstance(orderInfoJson, roleInfoJson, userInfoJson);
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), mFragment, R.id.tc_proxy_activity_flyt_content);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permission results exist only from API 23 (M), so below that the callback is
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TorviDorSdkLog.d("系统版本小于6.0，不检查权限");
            return;
        }
        TorviDorSdkLog.d("RouteActivity onRequestPermissionsResult");
        switch (requestCode) {
            case RW_EXTERNAL_STORAGE_CODE:
                // Only login reacts to the storage grant. mFragment is a LoginFragment only in
                // this mode, so the cast below depends on this check.
                if (current_business == BUSINESS_LOGIN) {
                    // An empty result array means the request was interrupted, and it is treated
                    // like a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //存在SD卡写入权限，刷新列表
                        TorviDorSdkLog.d("权限申请成功");
                        LoginFragment fragment = (LoginFragment) mFragment;
                        LoginPresenter presenter = fragment.getPresenter();
                        if (presenter != null) {
                            // The account manager is initialised again so the account list is read
                            // now that storage access was granted.
                            AccountManager.getInstance(SdkProxy.sApplication).init(SdkProxy.sApplication);
                            List<AccountInfo> list = AccountManager.getInstance(SdkProxy.sApplication).getAccountList();
                            presenter.updateAccountList(list);//更新内容
                            fragment.acceptAccountInfoList(list);
                        }
                    } else {
                        TorviDorSdkLog.d("权限申请失败");
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In login mode back is swallowed and super is never called.
        if (current_business == BUSINESS_LOGIN) {
            TorviDorSdkLog.d("RouteActivity onBackPressed");
            //拦截back按键
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For login, back is consumed both here and in onBackPressed. Returning true stops default
        // key handling.
        boolean onKeyDownFlag = false;
        //拦截back事件,注意拦截onKeyDown
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TorviDorSdkLog.d("RouteActivity onKeyDownBack");
            //拦截back按键
            if (current_business == BUSINESS_LOGIN) {
                onKeyDownFlag = true;
            } else {
                onKeyDownFlag = super.onKeyDown(keyCode, event);
            }
        } else {
            onKeyDownFlag = super.onKeyDown(keyCode, event);
        }
        return onKeyDownFlag;
    }

    @Override
    public void onStart() {
        super.onStart();
        TorviDorSdkLog.d("RouteActivity onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        TorviDorSdkLog.d("RouteActivity onResume");
        // Without plugin params the game type is unknown, so no order check starts.
        if (GlobalVariable.sdkPluginParams == null) {
            TorviDorSdkLog.d("sdk插件参数为空");
            return;
        }
        if (current_business == BUSINESS_PAY) {
            // Checks run only while the pay page is showing. This happens on every resume, for
            // example on return from a payment app.
            if (null != mFragment && mFragment.isVisible()) {
                if (GlobalVariable.sdkPluginParams.getGameType() == 1) {
                    // Game type 1 uses the shared CheckOrderTask. It reports through mh, and
                    // message 0 closes this activity.
                    CheckOrderTask checkOrderTask = CheckOrderTask.getInstance();
                    checkOrderTask.setMessageHandler(mh);
                    // 60 * 1000L = 60000 ms, set on the singleton before each start.
                    checkOrderTask.checkTime = 60 * 1000L;
                    // Skipping the start while a check runs keeps repeated resumes from stacking
                    // checks.
                    if (!checkOrderTask.isInChecking()) {
                        checkOrderTask.startCheck();
                    }
                }

                // ysdk 支付定时检查任务
                if (GlobalVariable.sdkPluginParams.getGameType() == 0) {
                    if ("ysdk".equalsIgnoreCase(GlobalVariable.sdkPluginParams.getPlatformName())) {
                        TorviDorSdkLog.d("发送ysdk查单任务");
                        YsdkCheckOrderTask ysdkCheckOrderTask = new YsdkCheckOrderTask();
                        // The task is posted to RequestUtils.mh, not this activity's handler, so
                        // it still runs 5000 ms after the page closes below.
                        RequestUtils.mh.postDelayed(ysdkCheckOrderTask, 5000);
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TorviDorSdkLog.d("RouteActivity onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        TorviDorSdkLog.d("RouteActivity onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TorviDorSdkLog.d("RouteActivity onDestroy");
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

}
