package com.welvilin.sdk.newapi.bean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.utils.CTelephoneInfo;
import com.welvilin.sdk.newapi.utils.DeviceInfoUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.talvadex.dynamicload.internal.DLIntent;
import com.talvadex.dynamicload.internal.DLPluginManager;

/**
 * <p>描述：设备信息，包含系统、电话和硬件标识等信息<br>
 * </p>
 */
public class DeviceInfo {

    /**
     * os --> android
     */
    private String os = "android";

    /**
     * This is null until assigned elsewhere. Collection code writes to
     * GlobalVariable.sDeviceInfo.android_2, not necessarily this field.
     */
    public Android android_2;

    public static class Android {

        /**
         * 读取设备信息需要申请的权限
         */
        public static final String[] requestPermissions = {"android.permission.READ_PHONE_STATE"};

        private String androidOsVersion, board, brand, cpuAbi, device, deviceOsVersion, fingerPrint,
                imsi, mac, manuFacturer, model, networkCountryIso, networkOperatorName, phoneNumber,
                product, sdkVersion, simSerialNumber, voiceMailNumbe;

        /**
         * Starts as "" and is public, so it is filled from outside this class.
         */
        public String ip = "";

        /**
         * These start as "" but hold whatever initImei receives, which may be null.
         */
        private String imei1 = "", imei2 = "", imei3 = "";

        /**
         * Returns this without collecting anything. Data is filled only by initBuildData.
         */
        public Android init(Context context) {
            return this;
        }

        /**
         * Calls into TelephonyManager need READ_PHONE_STATE from API 23 on. Call this only after
         * the grant (or below API 23), or those calls throw SecurityException.
         */
        public void initBuildData(Context context) {
            initTelephonyInfo(context);
            initMac(context);
            initOsInfo();
            initImei(context);
        }

        /**
         * 已有READ_PHONE_STATE权限（或系统低于6.0）时直接采集设备信息，否则打开权限申请页面
         */
        public void checkPermission(Context context) {
            TorviDorSdkLog.d("开始检查READ_PHONE_STATE权限");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TorviDorSdkLog.d("系统版本小于6.0，不检查权限");
                // Collection goes into the global instance's android_2, not into this object.
                GlobalVariable.sDeviceInfo.android_2.initBuildData(context);
                GlobalVariable.initIpAddress();
                GlobalVariable.postPackageList(context);
            } else if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                TorviDorSdkLog.d("READ_PHONE_STATE权限没有授权");
                DLIntent intent = new DLIntent("com.welvilin.sdk.newapi",
                        "com.welvilin.sdk.newapi.PermissionRequestActivity");
                intent.putExtra("permissions", requestPermissions);
                intent.putExtra("scene", 0);
                // The context may not be an Activity, so NEW_TASK is required to start one from
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DLPluginManager.getInstance(context).startPluginActivity(context, intent);
            } else {
                TorviDorSdkLog.d("READ_PHONE_STATE权限已授权");
                GlobalVariable.sDeviceInfo.android_2.initBuildData(context);
                GlobalVariable.initIpAddress();
                GlobalVariable.postPackageList(context);
            }
        }

        public void initImei(Context context) {
            CTelephoneInfo info = CTelephoneInfo.getInstance(context);
            info.setCTelephoneInfo();
            imei1 = info.getImeiSIM1();
            imei2 = info.getImeiSIM2();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This reads the device id directly, independent of the per-SIM values above.
            imei3 = tm.getDeviceId();
            TorviDorSdkLog.d(String.format("init imei:%s,%s,%s", imei1, imei2, imei3));
        }

        private void initMac(Context context) {
            mac = DeviceInfoUtils.getAdresseMAC(context);
        }

        public void initTelephonyInfo(Context context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tm.getLine1Number();
            networkCountryIso = tm.getNetworkCountryIso();
            networkOperatorName = tm.getNetworkOperatorName();
            simSerialNumber = tm.getSimSerialNumber();
            imsi = tm.getSubscriberId();
            voiceMailNumbe = tm.getVoiceMailNumber();
        }

        private void initOsInfo() {
            product = Build.PRODUCT;
            cpuAbi = Build.CPU_ABI;
            model = Build.MODEL;
            // Stored as text, for example "23" for Android 6.0.
            sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            androidOsVersion = Build.VERSION.RELEASE;
            device = Build.DEVICE;
            deviceOsVersion = Build.DISPLAY;
            brand = Build.BRAND;
            board = Build.BOARD;
            fingerPrint = Build.FINGERPRINT;
            manuFacturer = Build.MANUFACTURER;
        }

    }

}
