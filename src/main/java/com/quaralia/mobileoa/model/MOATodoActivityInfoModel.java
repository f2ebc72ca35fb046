package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * The workflow step that a to-do waits in; SplitType "20" offers several routes.
 */
public class MOATodoActivityInfoModel implements Serializable {
    public String ActivityGuid = "";
    public String ActivityName = "";
    public String ActivityDispName = "";
    public String SplitType = "";
    public String CanPDFSign = "";
}
