package com.welvilin.sdk.newapi.base;

import com.welvilin.sdk.newapi.GlobalVariable;
import com.welvilin.sdk.newapi.bean.DeviceInfo;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;

/**
 * <p>描述：实体基类，其余的实体类都是由此类继承而来<br>
 * 构造时从sdk插件参数中填充公共属性
 * </p>
 */
public class BaseBean {

    /**
     * {"key":"key","platformID":"platform_1","channelID":"channel_1",
     * "versionID":"SDK1.0.0",
     */
    private String key;
    private String versionID;
    private String platformID;
    private String channelID;

    public DeviceInfo deviceInfo;

    /**
     * 这个是由游戏方提供的参数，CP的分销商id
     */
    public String distributorID;

    /**
     * Common fields are filled once, at construction. A bean built before the plugin params exist
     * keeps them null and is never refilled.
     */
    public BaseBean() {

        if (GlobalVariable.sdkPluginParams == null) {
            TorviDorSdkLog.d("sdk 插件参数为空");
            return;
        }

        // Later changes to the plugin params do not reach beans that already exist.
        key = GlobalVariable.sdkPluginParams.getKey();
        versionID = GlobalVariable.sdkPluginParams.getVersionID();
        platformID = GlobalVariable.sdkPluginParams.getPlatformID();
        channelID = GlobalVariable.sdkPluginParams.getChannelID();

        deviceInfo = GlobalVariable.sdkPluginParams.getDeviceInfo();
        distributorID = GlobalVariable.sdkPluginParams.getDistributorID();
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVersionID() {
        return versionID;
    }

    public void setVersionID(String versionID) {
        this.versionID = versionID;
    }

    public String getPlatformID() {
        return platformID;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }
}
