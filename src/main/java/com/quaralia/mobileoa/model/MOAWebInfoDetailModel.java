package com.quaralia.mobileoa.model;

import java.io.Serializable;
import java.util.List;

/**
 * A news item as read: infoProperty content, link (LinkUrl) or attach.
 */
public class MOAWebInfoDetailModel implements Serializable {
    public String title = "";
    public String postUserName = "";
    public String infoDate = "";
    public String content = "";
    public String infoProperty = "";
    public String LinkUrl = "";
    /** null when the item has no attachments. */
    public List<MOAWebInfoAttachModel> attachList;
}
