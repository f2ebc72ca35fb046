/*
 * Plain holder of the platform check's reply; no field has a default, so an unset one stays null.
 */
package com.quaralia.mobileoa.model;

/**
 * The platform check's answer (checkLoginInfo).
 */
public class MOAPlatformLoginModel {
    public String Status;
    public String Description;
    public String BusinessWebServiceUrl;
    public String needHandwrite;
    public String mqttServer;
}
