/*
 * Holds one reply's fields as strings defaulting to ""; Serializable for Intent extras.
 */
package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A reply to a mail.
 */
public class MOAEmailFeedBackModel implements Serializable {
    public String UserGuid = "";
    public String DISPNAME = "";
    public String Content = "";
    public String BackTime = "";
}
