package com.quaralia.mobileim.model;

/**
 * A group, or a room listed with the groups (type "1" group, "2" room); fields take the IM
 * server's tag names.
 */
public class IMGroupInfoModel {
    public String groupid = "";
    public String groupname = "";
    public String introduction = "";
    public String notice = "";
    public String creatorid = "";
    public String ownerid = "";
    public String createtime = "";
    public String type = "1";
}
