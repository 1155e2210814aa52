/*
 * Holds a smaller set of role fields than GameRoleInfo: server ID and name, role name, level, role
 * ID and creation time, all as strings, without extending BaseBean. All six are set together by
 * the constructor and can then be changed one at a time through setters.
 */
package com.welvilin.sdk.newapi.bean;

/**
 * 游戏角色信息
 */
public class TcRoleInfo {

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
     * 游戏角色等级
     */
    private String gameUserLevel;
    /**
     * 游戏角色ID
     */
    private String gameRoleID;
    /**
     * 角色创建时间
     */
    private String roleCreateTime;

    /**
     * This is the only constructor, so every instance starts with all six values supplied by the
     * caller. The parameter order is server ID, server name, role name, level, role ID, creation
     * time. All six are Strings, so swapped arguments still compile: passing the role ID before
     * the level silently stores the ID as the level.
     */
    public TcRoleInfo(String serverID,
                      String serverName,
                      String gameRoleName,
                      String gameUserLevel,
                      String gameRoleID,
                      String roleCreateTime
    ) {
        // No value is checked or defaulted, so a null argument is stored as null.
        this.serverID = serverID;
        this.serverName = serverName;
        this.gameRoleName = gameRoleName;
        this.gameUserLevel = gameUserLevel;
        this.gameRoleID = gameRoleID;
        this.roleCreateTime = roleCreateTime;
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

    public String getGameUserLevel() {
        return gameUserLevel;
    }

    public void setGameUserLevel(String gameUserLevel) {
        this.gameUserLevel = gameUserLevel;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }


    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}
