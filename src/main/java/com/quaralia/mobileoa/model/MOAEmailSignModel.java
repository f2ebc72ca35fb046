package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A receiver of a sent mail, and whether he has read it.
 */
public class MOAEmailSignModel implements Serializable {
    public String UserGuid = "";
    public String DISPNAME = "";
    public String IsRead = "";
    public String ReadTime = "";
}
