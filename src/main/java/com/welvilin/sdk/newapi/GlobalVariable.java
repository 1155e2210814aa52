package com.welvilin.sdk.newapi;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welvilin.sdk.newapi.bean.DeviceInfo;
import com.welvilin.sdk.newapi.bean.PackageListBean;
import com.welvilin.sdk.newapi.bean.PackageMes;
import com.welvilin.sdk.newapi.bean.SdkPluginParams;
import com.welvilin.sdk.newapi.single.SingleNetworkReceiver;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * <p>描述：插件的全局变量：插件参数、请求地址、设备信息<br>
 * </p>
 */
public class GlobalVariable {
    public static SdkPluginParams sdkPluginParams;
    public static String loginUrl;
    public static String registerUrl;
    public static String loginServerUrl;
    public static SingleNetworkReceiver receiver = new SingleNetworkReceiver();
    public static DeviceInfo sDeviceInfo;

    /**
     * 解析宿主传入的插件参数JSON，拼接请求地址，并开始采集设备信息
     */
    public static void init(Application application, String paramsJson) {
        sdkPluginParams = RequestUtils.gson.fromJson(paramsJson, SdkPluginParams.class);
        String baseUrl = sdkPluginParams.getBaseUrl();
        loginUrl = baseUrl + SdkConstants.LOGIN_PATH;
        registerUrl = baseUrl + SdkConstants.REGISTER_PATH;
        loginServerUrl = baseUrl + SdkConstants.LOGIN_SERVER_PAHT;

        sDeviceInfo = new DeviceInfo();
        sDeviceInfo.android_2 = new DeviceInfo.Android().init(application);
        sdkPluginParams.setDeviceInfo(sDeviceInfo);
        sDeviceInfo.android_2.checkPermission(application);
    }

    /**
     * 取本机第一个非回环的IPv4地址
     */
    public static void initIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        sDeviceInfo.android_2.ip = address.getHostAddress();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            TorviDorSdkLog.d("get ip exception " + e.getMessage());
        }
    }

    /**
     * 上传已安装应用列表
     */
    public static void postPackageList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageMes> packageMesList = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            packageMesList.add(new PackageMes(info.packageName, String.valueOf(info.loadLabel(pm))));
        }
        PackageListBean packageListBean = new PackageListBean();
        packageListBean.setPackageInfo(packageMesList);
        RequestUtils.postFormData(sdkPluginParams.getBaseUrl() + SdkConstants.FIRST_ACCESS_PAHT, packageListBean, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TorviDorSdkLog.d("post package list fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TorviDorSdkLog.d("post package list: " + response.body().string());
            }
        });
    }
}
