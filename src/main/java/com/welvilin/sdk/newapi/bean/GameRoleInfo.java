/*
 * Holds one game character's details as plain strings: account, server, role ID and name, levels,
 * creation time, guild, profession, gender, power, currency balance, VIP level and social list.
 * The class extends BaseBean and implements Serializable, so the whole record can be passed as one
 * object. Every field has a getter and setter with no checks or conversion, and a field reads as
 * null until it is set. The three int constants are distinct codes; nothing in this class stores
 * or checks one of them.
 */
package com.welvilin.sdk.newapi.bean;

import com.welvilin.sdk.newapi.base.BaseBean;

import java.io.Serializable;

/**
 * 游戏角色信息
 *
 */
public class GameRoleInfo extends BaseBean implements Serializable {
    /**
     * Role event codes 0, 1 and 2 are distinct int values named for role creation, server login
     * and level-up, and no field of this class holds one.
     */
    public static final int CREATE_ROLE = 0;
    public static final int LOGIN_SERVER = 1;
    public static final int ROLE_UPGRADE_LEVEL = 2;
    /**
     * 用户ID
     */
    private String userID;
    /**
     * A free-form role string that stands apart from the separate ID, name and level fields, so
     * setting it does not fill those fields in.
     */
    private String roleInfo;
    /**
     * 区服ID
     */
    private String serverID;
    /**
     * 区服名称
     */
    private String serverName;
    /**
     * 游戏角色名称
     */
    private String gameRoleName;
    /**
     * 游戏角色ID
     */
    private String gameRoleID;
    /**
     * 游戏角色等级
     */
    private String gameUserLevel;
    /**
     * 角色创建时间
     */
    private String roleCreateTime;
    /**
     * 所在帮会ID
     */

    private String partyId;
    /**
     * 所在帮会名称
     */
    private String partyName;
    /**
     * 所在帮会成员角色
     */

    private String partyRoleId;
    /**
     * 所在帮会成员角色名称
     */

    private String partyRoleName;
    /**
     * 职业ID
     */
    private String professionId;
    /**
     * 职业名称
     */
    private String profession;
    /**
     * 角色性别
     */
    private String gameRoleGender;
    /**
     * 角色战力
     */
    private String gameRolePower;
    /**
     * 元宝余额
     */
    private String gameBalance;
    /**
     * 角色vip等级
     */
    private String vipLevel;
    /**
     * 角色等级
     */
    private String gameRoleLevel;
    /**
     * 社交关系
     */
    private String friendlist;

    /**
     * Each getter and setter pair stores and returns the value exactly as given, with no trimming
     * or null check.
     */
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(String roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    /**
     * gameUserLevel is a separate field from gameRoleLevel further down. Writing one leaves the
     * other unchanged, so code that fills only one will read null from the other.
     */
    public String getGameUserLevel() {
        return gameUserLevel;
    }

    public void setGameUserLevel(String gameUserLevel) {
        this.gameUserLevel = gameUserLevel;
    }


    public String getGameRoleGender() {
        return gameRoleGender;
    }

    public void setGameRoleGender(String gameRoleGender) {
        this.gameRoleGender = gameRoleGender;
    }

    /**
     * Power, balance, VIP level and both levels are kept as strings. Any arithmetic or ordering
     * must parse them first, and a non-numeric value is stored as is.
     */
    public String getGameRolePower() {
        return gameRolePower;
    }

    public void setGameRolePower(String gameRolePower) {
        this.gameRolePower = gameRolePower;
    }

    public String getGameBalance() {
        return gameBalance;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public void setGameRoleLevel(String gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * The creation time is an opaque string, and no format or time zone is imposed here.
     */
    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    /**
     * The social list is a single string rather than a collection, so splitting it into entries is
     * left to the code that reads it.
     */
    public String getFriendlist() {
        return friendlist;
    }

    public void setFriendlist(String friendlist) {
        this.friendlist = friendlist;
    }
}
