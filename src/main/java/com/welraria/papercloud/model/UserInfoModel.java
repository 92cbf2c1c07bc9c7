/*
 * Holds the signed-in user's profile, filled by fastjson through the setters from the login and
 * user-info replies. loginName is the value SignatureManager sends as userId.
 */
package com.welraria.papercloud.model;

/**
 * The signed-in user, from userLogin's data.sysUser and from getUserInfo's data.
 */
public class UserInfoModel {
    // user id, sent as userId and matched against a file's createUsers
    private String loginName;
    private String name;
    // organisation name
    private String oname;
    // avatar image url
    private String avatar;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOname() {
        return oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
