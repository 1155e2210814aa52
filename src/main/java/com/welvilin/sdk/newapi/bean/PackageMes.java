package com.welvilin.sdk.newapi.bean;

/**
 * 已安装应用的包名和名称
 */
public class PackageMes {
    private String packageName;
    private String appName;

    public PackageMes(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }
}
