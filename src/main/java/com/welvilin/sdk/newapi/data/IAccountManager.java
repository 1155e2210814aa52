/*
 * Shared contract for the database and sp-file account stores that AccountManager switches
 * between.
 */
package com.welvilin.sdk.newapi.data;

import com.welvilin.sdk.newapi.bean.AccountInfo;

import java.util.List;

public interface IAccountManager {
    void updateAccount(AccountInfo accountInfo);

    void deleteAccount(String account);

    List<AccountInfo> getAccountList();
}
