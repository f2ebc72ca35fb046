package com.quaralia.mobileoa.model;

/**
 * A file or folder (IsFolder "1") of the net disk; ShareType "" unshared, "0" department, "1"
 * public.
 */
public class MOANetDiskFileInfoModel {
    public String Guid = "";
    public String Name = "";
    public String IsFolder = "";
    public String DownLoadUrl = "";
    public String FileSize = "";
    public String ShareType = "";
}
