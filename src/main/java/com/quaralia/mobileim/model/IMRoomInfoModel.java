package com.quaralia.mobileim.model;

/**
 * A room as the IM server lists it.
 */
public class IMRoomInfoModel {
    public String roomid = "";
    public String roomname = "";
    public String introduction = "";
    public String notice = "";
    public String creatorid = "";
    public String ownerid = "";
    public String createtime = "";
}
