package com.welvilin.sdk.newapi.bean;

/**
 * 本地保存的账号信息，账号相同即视为同一条记录
 */
public class AccountInfo {
    private String account;
    private String password;
    //是否为游客账号：1是，0否
    private int isGuest;
    private String lastLoginTime;

    public AccountInfo() {
    }

    public AccountInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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
        String other = ((AccountInfo) o).account;
        return account == null ? other == null : account.equals(other);
    }

    @Override
    public int hashCode() {
        return account == null ? 0 : account.hashCode();
    }
}
