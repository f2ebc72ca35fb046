package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A mail in a mail list.
 */
public class MOAEmaiListlModel implements Serializable {
    public String MailGuid = "";
    public String Subject = "";
    public String FROMDISPNAME = "";
    public String SENDTIME = "";
    public String IsRead = "";
    public String HasAttach = "";
}
