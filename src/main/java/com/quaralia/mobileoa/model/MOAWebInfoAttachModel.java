package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An attachment of a news item.
 */
public class MOAWebInfoAttachModel implements Serializable {
    public String AttFileName = "";
    public String DownLoadUrl = "";
    public String isBigFile = "";
    public String AttachLength = "";
}
