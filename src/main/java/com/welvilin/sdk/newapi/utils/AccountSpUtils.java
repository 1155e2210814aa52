package com.welvilin.sdk.newapi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvilin.sdk.newapi.SdkConstants;
import com.welvilin.sdk.newapi.SdkProxy;

/**
 * 按账号区分的SharedPreference文件，使用前先用init选择账号
 */
public class AccountSpUtils {
    private static SharedPreferences sp;

    public static void init(String account) {
        sp = SdkProxy.sApplication.getSharedPreferences(SdkConstants.SPNAME + "_" + account, Context.MODE_PRIVATE);
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }
}
