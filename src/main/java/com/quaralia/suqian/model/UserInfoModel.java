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
    /** The user's number on the IM service (its message ids and MQTT client id use it). */
    public String SequenceId;
}
