/*
 * Holds one attachment's fields as strings defaulting to ""; being Serializable, it fits in Intent
 * extras.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * An attachment of a mail.
 */
public class MOAEmailAttachModel implements Serializable {
    public String AttachGuid = "";
    public String ATTACHFILENAME = "";
    public String AttachLength = "";
    public String DownLoadUrl = "";
    public String isBigFile = "";
}
