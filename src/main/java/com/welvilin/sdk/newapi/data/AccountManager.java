/*
 * Picks one account-storage backend for the whole process and forwards account reads and writes to
 * it. The first getInstance call builds the single instance, and its constructor runs init. init
 * reads the game type and db name from the global plugin params and picks a login-history table.
 * It uses the database backend only when storage permissions are granted (or the API level is
 * below 23) and external storage is mounted; otherwise it uses the sp-file backend. If init
 * returns early, no backend is set, and the public methods log and return defaults.
 */
package com.welvilin.sdk.newapi.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    /**
     * Set by the first getInstance call and reused by every later one.
     */
    private static AccountManager instance = null;
    /**
     * Backend chosen by init; stays null when init returns early, which updateAccount and
     * getAccountList check before delegating.
     */
    IAccountManager accountManager;
    private String currentLoginHistoryTableName;

    /**
     * Only the context from the first call is used to build the backend; contexts passed later are
     * ignored.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public void init(Context context) {
        if (GlobalVariable.sdkPluginParams == null) {
            TorviDorSdkLog.d("sdk插件参数为空，账户管理停止");
            return;
        }

        int gameType = GlobalVariable.sdkPluginParams.getGameType();
        String dbName = GlobalVariable.sdkPluginParams.getdBName();

        // Example: gameType 0 with dbName "other" returns here, leaving accountManager null, so
        // getAccountList returns an empty list.
        if (gameType == 0 && !dbName.equals("torvidor")) {
            return;
        }
        // Only gameType 1 maps to the single table; every other value, including 0 with
        // "torvidor", maps to the online table.
        if (gameType == 1) {
            currentLoginHistoryTableName = "login_history_single";
        } else {
            currentLoginHistoryTableName = "login_history_online";
        }
        //外部储存读写权限未授予时改用sp文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        ) {
            TorviDorSdkLog.d("外部存储读写权限不可用，使用sp文件进行账号存取");
            accountManager = new AccountManagerFormSp(context);
        } else {
            // Reached below API 23 or when both permissions are granted; the database file lives
            // on external storage, so it also needs that storage mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                TorviDorSdkLog.d("外部存储可用，使用外部存储进行账号存取");
                accountManager = new AccountManagerFormDb(context, dbName, currentLoginHistoryTableName);
            } else {
                TorviDorSdkLog.d("外部存储不可用，使用sp文件进行账号存取");
                accountManager = new AccountManagerFormSp(context);
            }
        }

    }

    /**
     * Same table and backend choice as init, but without the runtime permission check, and it also
     * logs the chosen table.
     */
    private void initAccountDbManager(Context context) {
        if (GlobalVariable.sdkPluginParams == null) {
            TorviDorSdkLog.d("sdk插件参数为空，账户管理停止");
            return;
        }

        int gameType = GlobalVariable.sdkPluginParams.getGameType();
        String dbName = GlobalVariable.sdkPluginParams.getdBName();

        if (gameType == 0 && !dbName.equals("torvidor")) {
            return;
        }
        if (gameType == 1) {
            currentLoginHistoryTableName = "login_history_single";
        } else {
            currentLoginHistoryTableName = "login_history_online";
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            TorviDorSdkLog.d("外部存储可用，使用外部存储进行账号存取");
            TorviDorSdkLog.d("当前账号表:" + currentLoginHistoryTableName);
            accountManager = new AccountManagerFormDb(context, dbName, currentLoginHistoryTableName);
        } else {
            TorviDorSdkLog.d("外部存储不可用，使用sp文件进行账号存取");
            accountManager = new AccountManagerFormSp(context);
        }

    }

    private AccountManager(Context context) {
        init(context);
    }

    public void updateAccount(AccountInfo accountInfo) {
        if (accountManager == null) {
            TorviDorSdkLog.d("accountManager为空，停止更新账号");
            return;
        }
        accountManager.updateAccount(accountInfo);
    }

    public void deleteAccount(String account) {

    }

    /**
     * Returns a new empty list rather than null when no backend was chosen.
     */
    public List<AccountInfo> getAccountList() {
        if (accountManager == null) {
            TorviDorSdkLog.d("accountManager为空，停止获取账号列表");
            return new ArrayList<>();
        }
        return accountManager.getAccountList();
    }
}
