package com.welvilin.sdk.newapi.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 双卡手机的每个卡槽的IMEI
 */
public class CTelephoneInfo {
    private static CTelephoneInfo instance;
    private final Context mContext;
    private String imeiSIM1;
    private String imeiSIM2;

    private CTelephoneInfo(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CTelephoneInfo getInstance(Context context) {
        if (instance == null) {
            instance = new CTelephoneInfo(context);
        }
        return instance;
    }

    public void setCTelephoneInfo() {
        imeiSIM1 = getImei(0);
        imeiSIM2 = getImei(1);
    }

    private String getImei(int slot) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getImei(slot);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return tm.getDeviceId(slot);
            }
            return slot == 0 ? tm.getDeviceId() : null;
        } catch (Exception e) {
            TorviDorSdkLog.d("get imei exception " + e.getMessage());
            return null;
        }
    }

    public String getImeiSIM1() {
        return imeiSIM1;
    }

    public String getImeiSIM2() {
        return imeiSIM2;
    }
}
