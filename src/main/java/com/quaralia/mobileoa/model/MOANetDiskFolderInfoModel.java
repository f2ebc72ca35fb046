package com.quaralia.mobileoa.model;

/**
 * A root folder of the net disk: "user" (my files), "myshare" (what I share) or a shared area.
 */
public class MOANetDiskFolderInfoModel {
    public String FolderID = "";
    public String FolderName = "";
}
