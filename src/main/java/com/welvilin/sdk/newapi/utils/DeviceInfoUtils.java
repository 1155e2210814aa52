package com.welvilin.sdk.newapi.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 硬件标识
 */
public class DeviceInfoUtils {

    /**
     * @return wlan0网卡的MAC地址，取不到时返回空字符串
     */
    public static String getAdresseMAC(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02X:", b));
                    }
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception e) {
            TorviDorSdkLog.d("get mac exception " + e.getMessage());
        }
        return "";
    }
}
