package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A reader's feedback on a news item.
 */
public class MOAWebInfoFeedBackModel implements Serializable {
    public String UserGuid = "";
    public String DispName = "";
    public String FeedBackContent = "";
    public String BackTime = "";
}
