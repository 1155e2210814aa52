package com.welvilin.sdk.newapi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装检查
 */
public class ApkUtils {

    public static boolean checkApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
