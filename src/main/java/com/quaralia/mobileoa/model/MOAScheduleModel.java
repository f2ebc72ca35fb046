package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A schedule entry; times are "yyyy-MM-dd HH:mm", IFNotice "1" sends a reminder to TXMobile at
 * SendTime.
 */
public class MOAScheduleModel implements Serializable {
    public String ActivityID = "";
    public String Subject = "";
    public String Location = "";
    public String Importance = "";
    public String ActivityDescription = "";
    public String FromDateTime = "";
    public String ToDateTime = "";
    public String TXMobile = "";
    public String SendTime = "";
    public String IFNotice = "";
}
