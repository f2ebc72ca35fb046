package com.quaralia.mobileim.model;

import java.io.Serializable;

/**
 * One chat message, as stored in im_imessage. chattype: "0" one-to-one, "1" group, "2" room.
 */
public class IMChatMsgModel implements Serializable, Comparable<IMChatMsgModel> {
    public int rowid;
    public String msgid = "";
    public String sender_userid = "";
    public String receiver_userid = "";
    public String sendtime = "";
    public String content = "";
    public String duration = "";
    public String msgtype = "0";
    public String issend = "1";
    public String isshow = "0";
    public String filesize = "";
    public String filestate = "";
    public String chattype = "0";

    /** Newest first, by send time. */
    @Override
    public int compareTo(IMChatMsgModel other) {
        return other.sendtime.compareTo(sendtime);
    }
}
