package com.quaralia.frame.model;

/**
 * The update XML's version, notes and package address.
 */
public class UpdateInfo {
    public String version;
    public String description;
    public String apkUrl;
}
