/*
 * Writes debug lines under one fixed log tag; a null message logs as "null".
 */
package com.welvilin.sdk.newapi.utils;

import android.util.Log;

/**
 * SDK日志
 */
public class TorviDorSdkLog {
    private static final String TAG = "TorviDorSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
