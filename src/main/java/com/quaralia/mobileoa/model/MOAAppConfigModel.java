package com.quaralia.mobileoa.model;

/**
 * One app of the home grid, a row of Frame_AppInfo. Type "1"/"2" opens className in this app,
 * "3" an installed package.
 */
public class MOAAppConfigModel {
    public String moduleId;
    public String moduleName;
    public String type;
    public String className;
    public String packageName;
    public String imageUrl;
    public String webUrl;
    public String appUrl;
    public String params;
}
