package com.quaralia.mobileoa.model;

/**
 * A common app offered for download: its name, icon and package address.
 */
public class MOACommonAppModel {
    public String name = "";
    public String icon = "";
    public String url = "";
}
