package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A system alert: feedback from DisplayName on the mail MailGuid (Subject) at FeedBackTime.
 */
public class MOAMessageInfoModel implements Serializable {
    public String InfoGuid = "";
    public String MailGuid = "";
    public String Subject = "";
    public String Content = "";
    public String DisplayName = "";
    public String FeedBackTime = "";
}
