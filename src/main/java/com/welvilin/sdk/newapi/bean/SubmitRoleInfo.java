package com.welvilin.sdk.newapi.bean;

/**
 * 上报角色时嵌入roleInfo字段的角色信息
 */
public class SubmitRoleInfo {
    private String roleID;
    private String roleName;

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
