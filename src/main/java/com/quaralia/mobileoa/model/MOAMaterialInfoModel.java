package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A file of a workflow; MaterialType "webflowattach" is the entry to its attachments.
 */
public class MOAMaterialInfoModel implements Serializable {
    public String MaterialInstanceGuid = "";
    public String MaterialInstanceName = "";
    public String MaterialType = "";
    public String DownLoadUrl = "";
    public String AttachLength = "";
    public String isBigFile = "";
}
