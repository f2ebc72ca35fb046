package com.quaralia.mobileim.model;

/**
 * A member of a group or room, as the IM server lists it.
 */
public class IMGroupMemberModel {
    public String memberid = "";
    public String name = "";
    public String groupid = "";
    public String ismanager = "";
    public String jointime = "";
    public String card_nname = "";
    public String type = "";
}
