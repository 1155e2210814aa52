package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.UserInfo;

/**
 * 本地保存的账号信息，账号相同即视为同一条记录
 */
public class AccountInfo extends UserInfo {
    //是否为游客账号：1是，0否
    private int isGuest;
    private String lastLoginTime;

    public AccountInfo() {
    }

    public AccountInfo(String account, String password) {
        setAccount(account);
        setPassword(password);
    }

    public int getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(int isGuest) {
        this.isGuest = isGuest;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountInfo)) return false;
        String account = getAccount();
        return account == null ? ((AccountInfo) o).getAccount() == null : account.equals(((AccountInfo) o).getAccount());
    }

    @Override
    public int hashCode() {
        return getAccount() == null ? 0 : getAccount().hashCode();
    }
}
