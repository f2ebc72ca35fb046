package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A mail as read or written; the sender's name and id prefill a new mail.
 */
public class MOAEmailDetailModel implements Serializable {
    public String FROMDISPNAME = "";
    public String FromUserGuid = "";
    public String Subject = "";
    public String MailContent = "";
    public String SENDTIME = "";
    public String ToUserDispNameList = "";
    public String ChaoSongUserDispNameList = "";
    public String SecretUserDispNameList = "";
    public String NeedTaskMonitor = "";
    /** null when the mail has no attachments. */
    public java.util.List<MOAEmailAttachModel> attachList;
}
