/*
 * Carries a list of PackageMes entries inside a BaseBean. The setter stores the given list
 * reference, and the field stays null until it is set.
 */
package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

import java.util.List;

/**
 * 满屏广告-假消息列表
 */
public class PackageListBean extends BaseBean {

    private List<PackageMes> packageInfo;

    public List<PackageMes> getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(List<PackageMes> packageInfo) {
        this.packageInfo = packageInfo;
    }
}
