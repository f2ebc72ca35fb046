package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A part-time post of a user in another unit (MOA_PartTimeJober).
 */
public class MOASecondOUModel implements Serializable {
    public String UserGuid = "";
    public String OUGuid = "";
    public String OrderNumber = "";
    public String Tel = "";
    public String Title = "";
    public String User_OrderNumber = "";
}
