/*
 * Reads and writes strings in the SDK's shared preference file named by SdkConstants.SPNAME.
 */
package com.welvilin.sdk.newapi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvilin.sdk.newapi.SdkConstants;
import com.welvilin.sdk.newapi.SdkProxy;

/**
 * SDK公共SharedPreference文件的存取，未保存的值返回空字符串
 */
public class TorvidorSpUtils {

    private static SharedPreferences sp() {
        // SdkProxy.sApplication must be set before any call, or this line throws.
        return SdkProxy.sApplication.getSharedPreferences(SdkConstants.SPNAME, Context.MODE_PRIVATE);
    }

    public static String getSharedStringData(String key) {
        return sp().getString(key, "");
    }

    public static void setSharedStringData(String key, String value) {
        // commit writes to disk before returning, unlike apply.
        sp().edit().putString(key, value).commit();
    }
}
