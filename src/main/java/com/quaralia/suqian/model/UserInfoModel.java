package com.quaralia.suqian.model;

/**
 * The logged-in user, as UserLogin_V6's UserArea gives it.
 */
public class UserInfoModel {
    public String UserGuid;
    public String DisplayName;
    public String PicUrl;
    public String OuGuid;
    public String OuName;
    public String Mobile;
    public String userToken;
    public String ValidateType;
    public String LoginID;
    public String LoginType;
    public String Password;
}
