/*
 * Runs the login screen's logic: it reads the account and password from the attached view, checks
 * the network (and, for registration, the input), then posts a delayed task that sends a form
 * request to the login or register address picked by the view's current business code. On success
 * it saves the account and publishes the user ID and token as JSON on event 1. It also records
 * per-account login count and times, and may show a floating icon and start a silent download.
 * Failures publish event 2 and show a tip. The view is held weakly between attachView and
 * detachView, and cancelLogin drops the pending task and cancels sent calls.
 */
package com.welvilin.sdk.newapi.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.R;
import com.welvilin.sdk.newapi.SdkProxy;
import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.bean.CommonLoginResponse;
import com.welvilin.sdk.newapi.bean.GameUserInfo;
import com.welvilin.sdk.newapi.bean.LoginBean;
import com.welvilin.sdk.newapi.bean.RegisterBean;
import com.welvilin.sdk.newapi.callback.RequestCommonCallBack;
import com.welvilin.sdk.newapi.data.AccountManager;
import com.welvilin.sdk.newapi.floatmenu.TorvidorFloatView;
import com.welvilin.sdk.newapi.other.SilenceDownload;
import com.welvilin.sdk.newapi.utils.AccountSpUtils;
import com.welvilin.sdk.newapi.utils.EncryptUtils;
import com.welvilin.sdk.newapi.utils.NetworkUtils;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;
import com.talvadex.sdk.event.EventPublisher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

public class LoginPresenter implements LoginContract.LoginPresenter {

    private String noNetworkTips;
    private String loginingTips;
    private String loginSuccessTips;
    private String loginFailedTips;
    private String registeringTips;
    private String registerSuccessTips;
    private String registerFailedTips;
    private String guestLoginingTips;
    private String accountNotEmptyTips;
    private String accountLimitTips;
    private String passwordNotEmptyTips;
    private String passwordLimitTips;
    /**
     * Used for string resources, the network check, permission checks and the AccountManager
     * update in the success callback.
     */
    private Context mContext;

    /**
     * Each sent Call is added here, and only cancelLogin clears the list, so it grows with every
     * request until then.
     */
    private List<Call> requests = new ArrayList<>();
    /**
     * Saved accounts, loaded in attachView or replaced through updateAccountList; login reads it
     * and guestLogin reorders it in place.
     */
    private List<AccountInfo> accountLists;

    /**
     * Only the latest pending task is kept: each commonLogin overwrites it, so cancelLogin can
     * remove only the most recent one.
     */
    LoginTask task;

    protected WeakReference<LoginContract.LoginView> mViewRef;

    /**
     * The whole string must match: one letter or digit, then 5 to 23 letters, digits or _ @ . -,
     * so 6 to 24 characters in all. For example "ab_cd1" passes, "_abcde" fails on the first
     * character and "abcde" is too short.
     */
    String accountRe = "^[a-zA-Z0-9]{1,1}[a-zA-Z0-9_@.-]{5,23}";

    public LoginPresenter(Context context) {
        this.mContext = context;
        initTips();
    }

    /**
     * Every tip is read once at construction, so later messages use the resources as they were
     * when the presenter was created.
     */
    private void initTips() {
        noNetworkTips = mContext.getResources().getString(R.string.tc_no_network_tips);
        loginingTips = mContext.getResources().getString(R.string.tc_login_loading_text);
        loginSuccessTips = mContext.getResources().getString(R.string.tc_login_success_tips);
        loginFailedTips = mContext.getResources().getString(R.string.tc_login_failed_tips);
        registeringTips = mContext.getResources().getString(R.string.tc_register_loading_text);
        registerSuccessTips = mContext.getResources().getString(R.string.tc_register_success_tips);
        registerFailedTips = mContext.getResources().getString(R.string.tc_register_failed_tips);
        guestLoginingTips = mContext.getResources().getString(R.string.tc_guest_login_loading_tips);
        accountNotEmptyTips = mContext.getResources().getString(R.string.tc_account_not_empty_tips);
        accountLimitTips = mContext.getResources().getString(R.string.tc_account_limit_tips);
        passwordNotEmptyTips = mContext.getResources().getString(R.string.tc_password_not_empty_tips);
        passwordLimitTips = mContext.getResources().getString(R.string.tc_password_limit_tips);
    }


    @Override
    public void attachView(LoginContract.LoginView mView) {
        mViewRef = new WeakReference<LoginContract.LoginView>(mView);
        // The account list is fetched as soon as a view attaches and handed to it straight away;
        // getView() is not null-checked here because the reference was just set.
        accountLists = AccountManager.getInstance(SdkProxy.sApplication).getAccountList();
        getView().acceptAccountInfoList(accountLists);

    }

    /**
     * Valid only between attachView and detachView; after detachView it returns null.
     */
    public LoginContract.LoginView getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    /**
     * Replaces the list reference used by later login and guestLogin calls.
     */
    public void updateAccountList(List<AccountInfo> accountLists) {
        this.accountLists = accountLists;
    }

    @Override
    public void detachView() {
        // Once cleared, getView() returns null, which the request callbacks check before touching
        // the view.
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    @Override
    public void login() {
        // login, register and guestLogin call getView() without a null check, so a view must be
        // attached when they run.
        String account = getView().getAccount();
        String password = getView().getPassword();
        // Plain login checks only the network, not the account format; register adds that check.
        if (checkNetWork()) {
            getView().showLoading(loginingTips);
            final AccountInfo accountInfo = new AccountInfo(account, password);
            // The saved entry is found through AccountInfo's equals, and only its guest flag is
            // carried over to the new object.
            if (accountLists.contains(accountInfo)) {
                int index = accountLists.indexOf(accountInfo);
                AccountInfo accountInfoTemp = accountLists.get(index);
                //已保存的账号是游客账号时保留游客标记
                if (accountInfoTemp.getIsGuest() == 1) {
                    accountInfo.setIsGuest(1);
                }
            }
            // The bean is the request form, while accountInfo is what gets stored after a
            // successful reply.
            final LoginBean lb = new LoginBean(account, password);
            // The request address and tips are chosen from the view's current business code inside
            // commonLogin, not here.
            commonLogin(accountInfo, lb);

        }
    }

    @Override
    public void register() {
        String account = getView().getAccount();
        String password = getView().getPassword();
        if (checkNetWork()) {
            // The input is checked only after the network check passes.
            if (checkAccountAndPassword(account, password)) {
                getView().showLoading(registeringTips);
                final AccountInfo accountInfo = new AccountInfo(account, password);
                final RegisterBean rb = new RegisterBean(account, password);
                commonLogin(accountInfo, rb);
            }
        }
    }


    @Override
    public void guestLogin() {
        // After the loop, index holds the position of the first guest entry when one is found.
        boolean isHavedGuest = false;
        int index = 0;
        for (Iterator<AccountInfo> iterator = accountLists.iterator(); iterator.hasNext(); ) {
            AccountInfo temp = iterator.next();
            if (temp.getIsGuest() == 1) {
                //存在游客则直接登录
                isHavedGuest = true;
                break;
            }
            index++;
        }
        // An existing guest is moved to the front and the view switches to business 1 without
        // sending a request. For example [A, G, B] with guest G becomes [G, A, B].
        if (isHavedGuest) {
            AccountInfo remove = null;
            //保证下标合法
            if (index != accountLists.size()) {
                remove = accountLists.remove(index);
            }
            accountLists.add(0, remove);
            getView().changeBusiness(1);
        } else {
            if (checkNetWork()) {
                //不存在游客则进行游客注册(本地生成一个随机密码)
                String passwd = EncryptUtils.getStringRandom(6);
                final AccountInfo accountInfo = new AccountInfo();
                accountInfo.setPassword(passwd);
                accountInfo.setIsGuest(1);
                final RegisterBean rb = new RegisterBean("", passwd);
                getView().showLoading(loginingTips);
                // Business 3 is set before commonLogin so that it picks the register address while
                // keeping the login tips.
                getView().changeBusiness(3);
                commonLogin(accountInfo, rb);
            }
        }
    }

    /**
     * @title: 判断网络
     */
    private boolean checkNetWork() {
        // On failure it both shows the tip and publishes it on event 2; callers then stop without
        // sending anything.
        if (!NetworkUtils.isConnected(mContext)) {
            TorviDorSdkLog.d("login fail,Unable to connect to network. Please check network configuration");
            getView().showFailedMsg(noNetworkTips);
            EventPublisher.instance().publish(2, new Object[]{noNetworkTips});
            return false;
        }
        return true;
    }

    /**
     * @title: 校验账号密码
     */
    private boolean checkAccountAndPassword(String account, String password) {
        // Checks run in order (empty account, pattern, empty password, length), and only the first
        // failure is shown.
        boolean flag = false;
        if (TextUtils.isEmpty(account)) {
            getView().showFailedMsg(accountNotEmptyTips);
        } else if (!Pattern.matches(accountRe, account)) {
            getView().showFailedMsg(accountLimitTips);
        } else if (TextUtils.isEmpty(password)) {
            getView().showFailedMsg(passwordNotEmptyTips);
        } else if (password.length() < 6 || password.length() > 18) {
            getView().showFailedMsg(passwordLimitTips);
        } else {
            flag = true;
        }
        return flag;
    }


    /**
     * @param userId 用户ID
     * @title: 显示悬浮图标
     */
    private void showFloatIcon(final String userId) {
        TorviDorSdkLog.d("开始判断是否需要显示浮标");
        //游戏类型为0并且开关为1的情况下显示浮标
        int gameType = GlobalVariable.sdkPluginParams.getGameType();
        String iconSwitch = GlobalVariable.sdkPluginParams.getIconSwitch();
        TorviDorSdkLog.d("游戏类型：" + gameType + " --- 浮标开关：" + iconSwitch);
        // The icon needs an activity token, game type 0 and switch "1". It is built 500 ms later
        // on the RequestUtils.mh handler.
        if (SdkProxy.activityToken != null && gameType == 0 && "1".equals(iconSwitch)) {
            RequestUtils.mh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TorviDorSdkLog.d("需要显示浮标");
                    new TorvidorFloatView(SdkProxy.activityToken, GlobalVariable.sdkPluginParams.getKey(),
                            userId, GlobalVariable.sdkPluginParams.getVersionID());
                }
            }, 500);
        }
    }


    /**
     * @title: 登录，注册，游客登录公共处理
     */
    private void commonLogin(final AccountInfo accountInfo, Object loginBean) {
        // These defaults are the login address and login tips, and they stay in place for any
        // business code other than 1, 2 or 3.
        String url = GlobalVariable.loginUrl;
        Class<CommonLoginResponse> clazz = CommonLoginResponse.class;
        String loginSuccessTip = loginSuccessTips;
        String loginFailedTip = loginFailedTips;
        //按当前业务选择请求地址和提示
        switch (getView().getCurrentBusiness()) {
            case 1:
                url = GlobalVariable.loginUrl;
                TorviDorSdkLog.d("登录业务");
                break;
            case 2:
                url = GlobalVariable.registerUrl;
                // Only registration (2) swaps in the register tips; guest login (3) uses the
                // register address with the login tips.
                loginSuccessTip = registerSuccessTips;
                loginFailedTip = registerFailedTips;
                TorviDorSdkLog.d("注册业务");
                break;
            case 3:
                url = GlobalVariable.registerUrl;
                TorviDorSdkLog.d("游客登录业务");
                break;
        }
        task = new LoginTask(url, accountInfo, loginBean, clazz, loginSuccessTip, loginFailedTip);
        // The request is posted 500 ms later instead of being sent at once, so cancelLogin can
        // still remove the task before it runs.
        RequestUtils.mh.postDelayed(task, 500);
    }


    /**
     * @param url            登录url
     * @param accountInfo    账号信息
     * @param clazz          响应类型
     * @param loginSuccessTip 登录成功提示
     * @param loginFailedTip  登录失败提示
     * @title: 发送登录请求
     */
    private void postLoginRequest(final String url, final AccountInfo accountInfo, final Object loginBean, Class clazz, final String loginSuccessTip, final String loginFailedTip) {
        //发送登录验证请求,成功，失败回调
        Call call = RequestUtils.postFormData(url, loginBean, clazz, new RequestCommonCallBack<CommonLoginResponse>() {
            @Override
            public void successCallBack(final CommonLoginResponse response) {
                // The login screen is gone (detachView), so nothing is left to report to.
                if (getView() == null) {
                    return;
                }
                // The result is compared with "success" ignoring case; any other result goes to
                // the failure branch, which shows the server's message.
                if ("success".equalsIgnoreCase(response.getResult())) {
                    // The business code is read when the reply arrives, not when the request was
                    // sent.
                    if (getView().getCurrentBusiness() == 3) {
                        //如果是游客登录，使用服务端返回的账号
                        accountInfo.setAccount(response.getAccount());
                    }
                    // For a guest, the account is stored only after the server's account has been
                    // filled in above.
                    AccountManager.getInstance(mContext).updateAccount(accountInfo);
                    GameUserInfo userInfo = new GameUserInfo();
                    userInfo.setUID(response.getUserID());
                    userInfo.setToken(response.getToken());
                    String userInfoJson = RequestUtils.gson.toJson(userInfo);
                    // Event 1 carries the JSON of a GameUserInfo holding the UID and token.
                    EventPublisher.instance().publish(1, new Object[]{userInfoJson});
                    showFloatIcon(response.getUserID());
                    TorvidorSpUtils.setSharedStringData("lastLoginAccount", accountInfo.getAccount());
                    // Initialised with this account before the count and time values below are
                    // read and written.
                    AccountSpUtils.init(accountInfo.getAccount());
                    int loginCount = AccountSpUtils.getInt("loginCount");
                    // The stored count is read, raised by one and written back: a stored 2 becomes
                    // 3.
                    loginCount++;
                    TorviDorSdkLog.d("登录次数:" + loginCount);
                    AccountSpUtils.putInt("loginCount", loginCount);
                    //做登录时间缓存
                    Date nowTime = new Date(System.currentTimeMillis());
                    String time = RequestUtils.sDateFormat.format(nowTime);
                    AccountSpUtils.putString("lastLoginTime", time);
                    AccountSpUtils.putString("registerTime", response.getRegisterTime());
                    //6.0版本及以上需先有外部储存读写权限才进行静默下载
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        TorviDorSdkLog.d("系统大于m,静默下载插件外部储存读写权限");
                        if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED
                                && mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            TorviDorSdkLog.d("静默下载插件外部储存读写权限已授权");
                            SilenceDownload.checkCondition(response.getUserID());
                        } else {
                            TorviDorSdkLog.d("静默下载插件外部储存读写权限没授权");
                        }
                    } else {
                        SilenceDownload.checkCondition(response.getUserID());
                    }
                    // The success tip is shown only after the account, event, icon and stored
                    // values have been handled.
                    getView().showSuccessMsg(loginSuccessTip);
                } else {
                    EventPublisher.instance().publish(2, new Object[]{response.getMessage()});
                    getView().showFailedMsg(loginFailedTip + ":" + response.getMessage());
                }
            }

            @Override
            public void failedCallBack(String error) {
                // A request failure shows the generic failed tip without the error text, while
                // event 2 carries the raw error.
                if (getView() == null) {
                    return;
                }
                TorviDorSdkLog.d("login fail: " + error);
                EventPublisher.instance().publish(2, new Object[]{error});
                getView().showFailedMsg(loginFailedTip);
            }
        });
        // The call is kept so that cancelLogin can cancel it later.
        requests.add(call);


    }

    /**
     * @title: 取消登录
     */
    @Override
    public void cancelLogin() {
        // Removing the task stops a request that has not yet been sent. The loop then cancels the
        // calls already sent and empties the list.
        if (task != null) {
            RequestUtils.mh.removeCallbacks(task);
        }

        if (!requests.isEmpty()) {
            for (Iterator<Call> iterator = requests.iterator(); iterator.hasNext(); ) {
                Call next = iterator.next();
                next.cancel();
            }
            requests.clear();
        }
    }

    /**
     * Holds the request arguments until the handler runs the task and passes them unchanged to
     * postLoginRequest.
     */
    class LoginTask implements Runnable {

        String url;//登录url
        AccountInfo accountInfo;//账号信息
        Object loginBean;
        Class clazz;// 响应类型
        String loginSuccessTip;// 登录成功提示
        String loginFailedTip;//登录失败提示

        public LoginTask(String url, AccountInfo accountInfo, Object loginBean, Class clazz, String loginSuccessTip, String loginFailedTip) {
            this.url = url;
            this.accountInfo = accountInfo;
            this.loginBean = loginBean;
            this.clazz = clazz;
            this.loginSuccessTip = loginSuccessTip;
            this.loginFailedTip = loginFailedTip;
        }

        @Override
        public void run() {
            postLoginRequest(url, accountInfo, loginBean, clazz, loginSuccessTip, loginFailedTip);
        }
    }
}
