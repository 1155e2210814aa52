/*
 * Holds the SDK's configuration: base URL, distributor, version, key, channel and platform
 * identifiers, icon switch, orientation, device info and game type. Getters and setters store
 * values unchanged. PayBean reads the base URL from the instance held in
 * GlobalVariable.sdkPluginParams when it is constructed, so a URL set here before a payment
 * request is built flows into that request.
 */
package com.welvilin.sdk.newapi.bean;

public class SdkPluginParams {
    private String dBName;
    private String baseUrl;
    private String distributorID;
    private String versionID;
    private String key;
    private String channelID;
    private String platformID;
    private String platformName;
    /**
     * iconSwitch is a string, not a boolean, so its accepted values are defined by the code that
     * reads it.
     */
    private String iconSwitch;
    /**
     * Reads as false until setLandscape(true) is called.
     */
    private boolean isLandscape;
    private DeviceInfo deviceInfo;
    /**
     * gameType starts at 0 instead of being left unset, so a reader cannot tell this default from
     * an explicit 0.
     */
    private int gameType = 0;// 游戏类型

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public String getIconSwitch() {
        return iconSwitch;
    }

    public void setIconSwitch(String iconSwitch) {
        this.iconSwitch = iconSwitch;
    }

    public String getDistributorID() {
        return distributorID;
    }

    public void setDistributorID(String distributorID) {
        this.distributorID = distributorID;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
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

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    /**
     * The accessors are named getdBName and setdBName to match the field's spelling, and callers
     * must use that exact casing.
     */
    public String getdBName() {
        return dBName;
    }

    public void setdBName(String dBName) {
        this.dBName = dBName;
    }
}
