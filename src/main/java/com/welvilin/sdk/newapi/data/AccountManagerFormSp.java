package com.welvilin.sdk.newapi.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.SdkConstants;
import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 账号列表以JSON保存在SharedPreference中，单机和网游各用一个文件，最近登录的账号在最前
 */
public class AccountManagerFormSp implements IAccountManager {
    private static final String KEY_ACCOUNT_LIST = "accountList";
    private SharedPreferences mSp;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AccountManagerFormSp(Context context) {
        String name = GlobalVariable.sdkPluginParams != null && GlobalVariable.sdkPluginParams.getGameType() == 1
                ? SdkConstants.LOGIN_HISTORY_SINGLE : SdkConstants.LOGIN_HISTORY_ONLINE;
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void updateAccount(AccountInfo accountInfo) {
        accountInfo.setLastLoginTime(mDateFormat.format(new Date(System.currentTimeMillis())));
        List<AccountInfo> list = getAccountList();
        list.remove(accountInfo);
        list.add(0, accountInfo);
        TorviDorSdkLog.d("sp更新账号:" + accountInfo.getAccount());
        updateAccountList(list);
    }

    public void updateAccountList(List<AccountInfo> accountInfoList) {
        mSp.edit().putString(KEY_ACCOUNT_LIST, RequestUtils.gson.toJson(accountInfoList)).commit();
    }

    @Override
    public void deleteAccount(String account) {
    }

    @Override
    public List<AccountInfo> getAccountList() {
        List<AccountInfo> list = RequestUtils.gson.fromJson(mSp.getString(KEY_ACCOUNT_LIST, "[]"),
                new TypeToken<List<AccountInfo>>() {
                }.getType());
        return list == null ? new ArrayList<AccountInfo>() : list;
    }
}
