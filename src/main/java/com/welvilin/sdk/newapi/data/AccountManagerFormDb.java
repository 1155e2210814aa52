/*
 * Keeps login history in a SQLite file at "torvidor/db/<dbName>.db" on external storage, with one
 * row per account in the table passed in, and mirrors it into an AccountManagerFormSp copy. The
 * constructor opens the writable database and then runs fixAccountList. That reads the table; if
 * the table is empty, getAccountList reloads it from the sp copy, and if that is empty too, legacy
 * lists from UserInfoHelp are imported based on the plugin params. Passwords are Base64-encoded on
 * write and decoded on read. Every write tries an update keyed by account and inserts only when no
 * row changed.
 */
package com.welvilin.sdk.newapi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.SdkConstants;
import com.welvilin.sdk.newapi.UserInfo;
import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.UserInfoHelp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountManagerFormDb implements IAccountManager {
    /**
     * On first open of a new file, this helper's onCreate creates both login-history tables.
     */
    private DataBaseHelper mDataBaseHelper;
    private SimpleDateFormat mDateFormat;
    /**
     * Opened once in init and shared by all reads and writes.
     */
    private SQLiteDatabase mWritableDatabase;
    private Context mContext;

    private String mDbName;
    private String mTableName;
    /**
     * Sp-file mirror: updateAccount rewrites it with the full table after each write, and
     * getAccountList reads from it when the table is empty.
     */
    private AccountManagerFormSp accountManagerFormSp;

    public AccountManagerFormDb(Context context, String dbName, String tableName) {
        mContext = context;
        mDbName = dbName;
        mTableName = tableName;
        init();
    }

    private void init() {
        // This fixed-width, most-significant-first pattern makes the strings sort in time order,
        // which getAccountList's "last_login_time desc" ordering relies on.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        accountManagerFormSp = new AccountManagerFormSp(mContext);
        File dataDirectory = Environment.getExternalStorageDirectory();
        File torvidorFile = new File(dataDirectory, "torvidor");
        if (!torvidorFile.exists()) {
            TorviDorSdkLog.d("tancheng文件夹不存在，创建该文件夹");
            torvidorFile.mkdirs();
        }
        File dbFile = new File(torvidorFile, "/db/" + mDbName + ".db");
        mDataBaseHelper = new DataBaseHelper(mContext, dbFile.getAbsolutePath(), null, SdkConstants.DB_VERSION);
        // Opening a new file runs onCreate, so both tables exist before fixAccountList queries
        // them.
        mWritableDatabase = mDataBaseHelper.getWritableDatabase();
        //初始化时检查是否需要导入旧账号列表
        fixAccountList();
    }

    @Override
    public void updateAccount(AccountInfo accountInfo) {
        Date curDate = new Date(System.currentTimeMillis());
        // The current time is filled in only when the caller left it empty; a time the caller
        // supplied is kept and decides the list order.
        if (TextUtils.isEmpty(accountInfo.getLastLoginTime())) {
            accountInfo.setLastLoginTime(mDateFormat.format(curDate));
        }
        ContentValues cv = new ContentValues();
        cv.put("account", accountInfo.getAccount());
        cv.put("password", accountInfo.getPassword());
        cv.put("is_guest", accountInfo.getIsGuest());
        cv.put("last_login_time", accountInfo.getLastLoginTime());
        // Replaces the plain password put above, so the stored column holds Base64 text; for
        // example, "abc" becomes "YWJj" followed by a newline, since the DEFAULT flag appends a
        // line break.
        String password = Base64.encodeToString(accountInfo.getPassword().getBytes(), Base64.DEFAULT);
        cv.put("password", password);
        TorviDorSdkLog.d("更新账号:" + accountInfo.getAccount());
        TorviDorSdkLog.d("更新账号登录时间:" + accountInfo.getLastLoginTime());
        // The login time was already written into the caller's AccountInfo, even if the method
        // stops here.
        if (mWritableDatabase == null) {
            TorviDorSdkLog.d("writableDatabase 为空，停止写入，请注意");
            return;
        }
        // The account column is unique, so at most one row matches; a count of 0 means the account
        // is new and is inserted instead.
        int update = mWritableDatabase.update(mTableName, cv, "account=?", new String[]{accountInfo.getAccount()});
        if (update == 0) {
            mWritableDatabase.insert(mTableName, null, cv);
        }
        //将账号列表同步到sp文件
        accountManagerFormSp.updateAccountList(getAccountList());
    }

    //向数据库批量插入账户列表，密码以Base64编码保存
    private void insertAccountList(List<AccountInfo> accountInfoList) {
        // Uses the same Base64 encoding and update-then-insert step as updateAccount, but keeps
        // each entry's own last_login_time instead of stamping the current time.
        int length = accountInfoList.size();
        for (int i = 0; i < length; i++) {
            AccountInfo accountInfo = accountInfoList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("account", accountInfo.getAccount());
            cv.put("password", accountInfo.getPassword());
            cv.put("is_guest", accountInfo.getIsGuest());
            cv.put("last_login_time", accountInfo.getLastLoginTime());
            String password = Base64.encodeToString(accountInfo.getPassword().getBytes(), Base64.DEFAULT);
            cv.put("password", password);
            int update = mWritableDatabase.update(mTableName, cv, "account=?", new String[]{accountInfo.getAccount()});
            if (update == 0) {
                mWritableDatabase.insert(mTableName, null, cv);
            }
        }
    }

    @Override
    public void deleteAccount(String account) {
    }

    @Override
    public List<AccountInfo> getAccountList() {
        List<AccountInfo> accountInfoList = new ArrayList<>();
        // Rows come newest first, compared as formatted time strings.
        Cursor cursor = mWritableDatabase.query(mTableName, null, null, null, null, null, "last_login_time desc");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                AccountInfo accountInfo = new AccountInfo();
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                String lastLoginTime = cursor.getString(cursor.getColumnIndex("last_login_time"));
                int isGuest = cursor.getInt(cursor.getColumnIndex("is_guest"));
                accountInfo.setAccount(account);
                //解码密码
                byte[] decode = Base64.decode(password.getBytes(), Base64.DEFAULT);
                accountInfo.setPassword(new String(decode));

                accountInfo.setLastLoginTime(lastLoginTime);
                accountInfo.setIsGuest(isGuest);
                accountInfoList.add(accountInfo);
            }
            cursor.close();
        } else {
            // When the table is empty, it is refilled from the sp copy, and the sp list is
            // returned in the sp copy's order rather than queried again.
            if (cursor != null) {
                cursor.close();
            }
            TorviDorSdkLog.d("账户数据库，登录历史为空");
            if (accountManagerFormSp.getAccountList() != null && accountManagerFormSp.getAccountList().size() > 0) {
                TorviDorSdkLog.d("sp登录历史不为空，重新sp中数据导入数据库");
                // Example: with an empty table and two accounts in sp, both are inserted and
                // returned; the next call reads them from the table.
                accountInfoList = accountManagerFormSp.getAccountList();
                insertAccountList(accountInfoList);
            }
        }
        return accountInfoList;
    }

    //对于账号数据库进行账号列表检查，如果为空则将旧版本写入表中
    private void fixAccountList() {
        TorviDorSdkLog.d("开始检查时候是否需要导入旧账号列表");
        // This call can already import the sp copy, so the legacy import below runs only when both
        // the table and the sp copy are empty.
        List<AccountInfo> accountInfoList = getAccountList();
        if (accountInfoList.size() > 0) {
            TorviDorSdkLog.d("数据库已存在账号，停止修复账号系统");
            return;
        }
        if (GlobalVariable.sdkPluginParams == null) {
            TorviDorSdkLog.d("sdk插件参数为空，停止修复账号系统");
            return;
        }
        String platformName = GlobalVariable.sdkPluginParams.getPlatformName();
        int gameType = GlobalVariable.sdkPluginParams.getGameType();
        String dbName = GlobalVariable.sdkPluginParams.getdBName();
        List<AccountInfo> fixList = new ArrayList<>();
        List<UserInfo> userInfoList = new ArrayList<>();
        // The legacy list is picked from the params: platform "torvidor" (any case) with gameType
        // 0 reads "accountlist"; the same platform with dbName "jinke" and gameType 1 reads
        // "accountlist_angelacat"; any other combination leaves the list empty and imports
        // nothing.
        if ("torvidor".equalsIgnoreCase(platformName) && gameType == 0) {
            TorviDorSdkLog.d("获取檀城之前旧账号");
            userInfoList = UserInfoHelp.getUserInfoList("accountlist");
        } else if ("torvidor".equalsIgnoreCase(platformName) && "jinke".equalsIgnoreCase(dbName) && 1 == gameType) {
            TorviDorSdkLog.d("获取汤姆猫之前旧账号");
            userInfoList = UserInfoHelp.getUserInfoList("accountlist_angelacat");
        }
        if (userInfoList == null) {
            TorviDorSdkLog.d("旧账号集合为空，停止");
            return;
        }

        if (userInfoList.size() > 0) {
            TorviDorSdkLog.d("找到历史账号");
            for (int i = 0; i < userInfoList.size(); i++) {
                UserInfo userInfo = userInfoList.get(i);

                // 组装账号信息
                AccountInfo accountInfo = new AccountInfo();
                String account = userInfo.getAccount();
                // An empty account ends the import part-way: rows written before it stay in the
                // table, but the sp copy is not updated, because the return skips the sync after
                // the loop.
                if (TextUtils.isEmpty(account)) {
                    TorviDorSdkLog.d("账号还原出错");
                    return;
                }
                // 进行是否为游客账号判断并写入
                if (userInfo.getAccount().contains("*torvidor") || userInfo.getAccount().contains("*jinke")) {
                    accountInfo.setIsGuest(1);
                }
                TorviDorSdkLog.d(userInfo.getAccount());
                accountInfo.setAccount(userInfo.getAccount());
                accountInfo.setPassword(userInfo.getPassword());

                Date curDate = new Date(System.currentTimeMillis());
                // No login time is copied from the legacy UserInfo, so the current time is used
                // for ordering.
                if (TextUtils.isEmpty(accountInfo.getLastLoginTime())) {
                    accountInfo.setLastLoginTime(mDateFormat.format(curDate));
                }
                ContentValues cv = new ContentValues();
                cv.put("account", accountInfo.getAccount());
                String password = Base64.encodeToString(accountInfo.getPassword().getBytes(), Base64.DEFAULT);
                cv.put("password", password);
                cv.put("is_guest", accountInfo.getIsGuest());
                cv.put("last_login_time", accountInfo.getLastLoginTime());
                int update = mWritableDatabase.update(mTableName, cv, "account=?", new String[]{accountInfo.getAccount()});
                if (update == 0) {
                    mWritableDatabase.insert(mTableName, null, cv);
                }
                // Collects the imported accounts so the same set is written to the sp copy in a
                // single call after the loop.
                fixList.add(accountInfo);


            }
            //同时修复sp账号列表
            accountManagerFormSp.updateAccountList(fixList);
        }

    }
}
