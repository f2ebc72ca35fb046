package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * A to-do or done item in the lists; CanHanle "0" is handled on a PC only.
 */
public class MOATodoHandleModel implements Serializable {
    public String MessageItemGuid = "";
    public String Title = "";
    public String FromDispName = "";
    public String GenerateDate = "";
    public String CanHanle = "";
}
