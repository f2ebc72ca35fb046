package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A step of a workflow's history.
 */
public class MOAFlowInfoModel implements Serializable {
    public String ActivityName = "";
    public String HandleUserName = "";
    public String HandleDateTime = "";
    public String Opinion = "";
}
