/*
 * Serializable record of one directory user; every field is a string that starts empty, so an
 * unfilled field reads as "" rather than null.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A user of the directory (MOA_User).
 */
public class MOAUserModel implements Serializable {
    public String UserGuid = "";
    public String LoginID = "";
    public String DisplayName = "";
    public String OUGuid = "";
    /**
     * Order numbers are text, so sorting on this field directly compares strings, which puts "10"
     * before "9".
     */
    public String OrderNumber = "";
    public String Title = "";
    public String TelephoneOffice = "";
    public String TelephoneHome = "";
    public String Mobile = "";
    public String Email = "";
    public String Sex = "";
    public String Fax = "";
    public String PostalAddress = "";
    public String PostalCode = "";
    public String PhotoUrl = "";
    public String Description = "";
    public String ShortMobile = "";
    public String QQNumber = "";
    public String NTXExtNumber = "";
    public String NamePYShou = "";
    public String SequenceId = "";
    public String Mark = "";
}
