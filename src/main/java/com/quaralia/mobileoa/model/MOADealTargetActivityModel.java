package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A chosen target step and the handlers sent with it.
 */
public class MOADealTargetActivityModel implements Serializable {
    public String ActivityGuid = "";
    public String HandlePerson = "";
}
