package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * Who handles a target step (guids and names, ";" separated).
 */
public class MOATransactorModel implements Serializable {
    public String UserGuid = "";
    public String UserName = "";
}
