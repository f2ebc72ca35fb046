package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A mail in a mail list; haveread "1" once read, HasAttach "1" with attachments.
 */
public class MOAEmailListModel implements Serializable {
    public String MAILGUID = "";
    public String Subject = "";
    public String FROMDISPNAME = "";
    public String ToUserDispNameList = "";
    public String SENDTIME = "";
    public String haveread = "";
    public String HasAttach = "";
}
