/*
 * User data filled from the login reply's UserArea, plus the login id and password that
 * LoginRequest stores.
 */
package com.quaralia.frame.webapi.model;

/**
 * 用户登录信息
 */
public class UserAreaInfo
{
    /**
     * 登录id
     */
    public String loginId;
    /**
     * 密码
     */
    public String password;
    public String areaField1, areaField2, areaField3;
    /**
     * 是否登录成功
     */
    public String valid;
}
